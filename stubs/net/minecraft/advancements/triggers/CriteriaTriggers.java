// Stand-in for Minecraft's CriteriaTriggers: the triggers this mod fires or watches.
package net.minecraft.advancements.triggers;

public final class CriteriaTriggers {
    public static final ItemUsedOnLocationTrigger ITEM_USED_ON_BLOCK = new ItemUsedOnLocationTrigger();
    public static final ItemUsedOnLocationTrigger PLACED_BLOCK = new ItemUsedOnLocationTrigger();
    public static final UsedTotemTrigger USED_TOTEM = new UsedTotemTrigger();
    public static final SummonedEntityTrigger SUMMONED_ENTITY = new SummonedEntityTrigger();

    private CriteriaTriggers() {}
}
