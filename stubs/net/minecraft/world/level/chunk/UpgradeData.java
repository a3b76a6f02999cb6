// Stand-in for Minecraft's UpgradeData: a chunk's pending upgrade; the stand-in has none but the empty one.
package net.minecraft.world.level.chunk;

public class UpgradeData {
    public static final UpgradeData EMPTY = new UpgradeData();

    private UpgradeData() {}
}
