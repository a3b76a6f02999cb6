// Stand-in for Minecraft's MapDecorations component: the markers a map item carries.
package net.minecraft.world.level.saveddata.maps;

import java.util.Map;

import net.minecraft.core.Holder;

public record MapDecorations(Map<String, Entry> decorations) {
    public record Entry(Holder<MapDecorationType> type, double x, double z, float rotation) {}
}
