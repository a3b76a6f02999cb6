// Stand-in for Minecraft's Style: colour, underline and click action.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * The game's Style also holds bold, italic, font, hover and more.
 */
public record Style(ChatFormatting color, boolean underlined, ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null, false, null);

    public Style withColor(ChatFormatting color) { return new Style(color, underlined, clickEvent); }
    public Style withUnderlined(boolean underlined) { return new Style(color, underlined, clickEvent); }
    public Style withClickEvent(ClickEvent clickEvent) { return new Style(color, underlined, clickEvent); }
}
