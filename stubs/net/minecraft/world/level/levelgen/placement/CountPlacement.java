// Stand-in for Minecraft's CountPlacement: repeats the position.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

public final class CountPlacement {
    private CountPlacement() {}

    public static PlacementModifier of(int count) { return (level, random, pos) -> Stream.generate(() -> pos).limit(count); }
}
