// Stand-in for Minecraft's VoxelShape: a single box, or none.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public record VoxelShape(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public boolean isEmpty() { return maxX <= minX || maxY <= minY || maxZ <= minZ; }
    /**
     * An empty shape still gives a box here, where Minecraft throws instead.
     */
    public AABB bounds() { return new AABB(minX, minY, minZ, maxX, maxY, maxZ); }
    public List<AABB> toAabbs() { return isEmpty() ? List.of() : List.of(bounds()); }
    public VoxelShape move(double x, double y, double z) { return new VoxelShape(minX + x, minY + y, minZ + z, maxX + x, maxY + y, maxZ + z); }
}
