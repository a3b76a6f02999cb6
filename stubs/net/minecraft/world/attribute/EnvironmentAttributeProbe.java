// Stand-in for Minecraft's EnvironmentAttributeProbe: answers an attribute for a level; here, its default.
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;

public class EnvironmentAttributeProbe {
    private Level level;

    public void setLevel(Level level) { this.level = level; }

    public Object getValue(EnvironmentAttribute<?> attribute, float partialTick) { return attribute.defaultValue(); }
}
