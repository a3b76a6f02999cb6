// Stand-in for Minecraft's MapDecorationType: a marker's art and how it shows.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.Identifier;

public record MapDecorationType(Identifier assetId, boolean showOnItemFrame, boolean trackCount) {}
