// Stand-in for Minecraft's AdvancementRewards.
package net.minecraft.advancements;

public class AdvancementRewards {
    public static final AdvancementRewards EMPTY = new AdvancementRewards();
}
