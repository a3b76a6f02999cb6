// Stand-in for Minecraft's OffsetPlacement: moves the position by a triangular random offset.
package net.minecraft.world.level.levelgen.placement;

import java.util.stream.Stream;

public final class OffsetPlacement {
    private OffsetPlacement() {}

    public static PlacementModifier ofTriangle(int horizontal, int vertical) {
        return (level, random, pos) -> Stream.of(pos.offset(
                random.nextInt(horizontal + 1) - random.nextInt(horizontal + 1),
                random.nextInt(vertical + 1) - random.nextInt(vertical + 1),
                random.nextInt(horizontal + 1) - random.nextInt(horizontal + 1)));
    }
}
