// Stand-in for Minecraft's Shapes.
package net.minecraft.world.phys.shapes;

public final class Shapes {
    private Shapes() {}

    /**
     * Both return a new shape per call here, unlike Minecraft, which returns shared constants.
     */
    public static VoxelShape empty() { return new VoxelShape(0, 0, 0, 0, 0, 0); }
    public static VoxelShape block() { return new VoxelShape(0, 0, 0, 1, 1, 1); }
}
