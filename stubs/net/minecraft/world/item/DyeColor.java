// Stand-in for Minecraft's DyeColor.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    /**
     * Minecraft encodes the numeric id here.
     */
    public static final Codec<DyeColor> LEGACY_ID_CODEC = Codec.STRING.xmap(DyeColor::valueOf, DyeColor::name);

    public int getId() { return ordinal(); }
}
