// Stand-in for Minecraft's ModelLayerLocation: a model id and the layer of it.
package net.minecraft.client.model.geom;

import net.minecraft.resources.Identifier;

public record ModelLayerLocation(Identifier model, String layer) {}
