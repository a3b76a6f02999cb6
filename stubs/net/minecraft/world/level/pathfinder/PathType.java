// Stand-in for Minecraft's PathType: kinds of path node and the game's default cost of each.
package net.minecraft.world.level.pathfinder;

public enum PathType {
    OPEN(0.0F), WALKABLE(0.0F), BLOCKED(-1.0F), WATER(8.0F), WATER_BORDER(8.0F), LAVA(-1.0F), DANGER_FIRE(8.0F), DAMAGE_FIRE(16.0F);

    private final float malus;

    PathType(float malus) { this.malus = malus; }

    public float getMalus() { return malus; }
}
