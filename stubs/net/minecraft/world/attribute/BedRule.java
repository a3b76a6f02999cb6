// Stand-in for Minecraft's BedRule: whether beds may be slept in, one fixed answer here.
package net.minecraft.world.attribute;

import net.minecraft.world.level.Level;

public record BedRule(boolean sleepAllowed) {
    public boolean canSleep(Level level) { return sleepAllowed; }
}
