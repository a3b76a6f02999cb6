// Stand-in for Minecraft's Goal: something a mob may do, with the controls it takes.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

public abstract class Goal {
    private EnumSet<Flag> flags = EnumSet.noneOf(Flag.class);

    public abstract boolean canUse();
    public boolean canContinueToUse() { return canUse(); }
    public boolean isInterruptable() { return true; }
    public void start() {}
    public void stop() {}
    public boolean requiresUpdateEveryTick() { return false; }
    public void tick() {}
    public void setFlags(EnumSet<Flag> flags) { this.flags = EnumSet.copyOf(flags); }
    public EnumSet<Flag> getFlags() { return flags; }
    /**
     * This rounds down with a minimum of 1, while the game rounds up: 3 gives 2, not 1, and 0
     * gives 0.
     */
    protected int adjustedTickDelay(int ticks) { return requiresUpdateEveryTick() ? ticks : Math.max(1, ticks / 2); }

    public enum Flag { MOVE, LOOK, JUMP, TARGET }
}
