// Stand-in for Minecraft's AdvancementHolder: an advancement's id.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

public record AdvancementHolder(Identifier id) {}
