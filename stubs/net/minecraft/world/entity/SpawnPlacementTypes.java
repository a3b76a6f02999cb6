// Stand-in for Minecraft's SpawnPlacementTypes.
package net.minecraft.world.entity;

public final class SpawnPlacementTypes {
    public static final SpawnPlacementType ON_GROUND = new SpawnPlacementType("on_ground");
    public static final SpawnPlacementType IN_WATER = new SpawnPlacementType("in_water");
    public static final SpawnPlacementType NO_RESTRICTIONS = new SpawnPlacementType("no_restrictions");

    private SpawnPlacementTypes() {}

    /**
     * It holds only a name and checks no spawn position, unlike the game's placement types.
     */
    public record SpawnPlacementType(String name) {}
}
