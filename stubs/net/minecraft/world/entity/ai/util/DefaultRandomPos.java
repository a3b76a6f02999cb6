// Stand-in for Minecraft's DefaultRandomPos: a spot straight away from a danger.
package net.minecraft.world.entity.ai.util;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public final class DefaultRandomPos {
    private DefaultRandomPos() {}

    /**
     * Not random here: exactly horizontal blocks straight away, and vertical is ignored.
     */
    public static Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 danger) {
        Vec3 away = mob.position().subtract(danger);
        double length = Math.sqrt(away.x * away.x + away.z * away.z);
        if (length < 1.0E-4) return null;
        return mob.position().add(new Vec3(away.x / length * horizontal, 0, away.z / length * horizontal));
    }
}
