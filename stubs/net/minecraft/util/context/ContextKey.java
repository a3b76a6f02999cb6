// Stand-in for Minecraft's ContextKey: a named parameter of a context.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public record ContextKey<T>(Identifier name) {}
