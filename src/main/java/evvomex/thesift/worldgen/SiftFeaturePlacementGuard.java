package evvomex.thesift.worldgen;

import evvomex.thesift.world.SiftPortalStructure;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Keeps features off the main portal and off each other's reserved ground. */
public final class SiftFeaturePlacementGuard {
    private SiftFeaturePlacementGuard() {}

    /** Inside the main portal's box. */
    public static boolean protectsPortalTerrain(BlockPos pos) {
        BoundingBox box = SiftPortalStructure.reservedArea();
        return box != null && box.isInside(pos);
    }

    /** The column square of the given margin around the position meets the portal's footprint. */
    public static boolean intersectsPortal(BlockPos pos, int margin) {
        return meetsPortal(pos.getX() - margin, pos.getZ() - margin, pos.getX() + margin, pos.getZ() + margin);
    }

    public static boolean intersectsReservedLandmark(BlockPos pos, int margin) {
        return SiftTerrainFeatureMemory.intersectsReservation(pos.getX() - margin, pos.getZ() - margin, pos.getX() + margin, pos.getZ() + margin);
    }

    public static boolean tryReserveSolid(int minX, int minZ, int maxX, int maxZ) {
        return !meetsPortal(minX, minZ, maxX, maxZ) && SiftTerrainFeatureMemory.reserve(minX, minZ, maxX, maxZ);
    }

    public static boolean tryReserveCarver(int minX, int minZ, int maxX, int maxZ) {
        return tryReserveSolid(minX, minZ, maxX, maxZ);
    }

    /** Distance from the column to the portal's footprint, no more than max. */
    public static double clearance(int x, int z, double max) {
        BoundingBox box = SiftPortalStructure.reservedArea();
        if (box == null) return max;
        int dx = Math.max(0, Math.max(box.minX() - x, x - box.maxX())), dz = Math.max(0, Math.max(box.minZ() - z, z - box.maxZ()));
        return Math.min(max, Math.sqrt(dx * dx + dz * dz));
    }

    private static boolean meetsPortal(int minX, int minZ, int maxX, int maxZ) {
        BoundingBox box = SiftPortalStructure.reservedArea();
        return box != null && maxX >= box.minX() && minX <= box.maxX() && maxZ >= box.minZ() && minZ <= box.maxZ();
    }
}
