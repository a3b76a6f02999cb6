// Stand-in for Minecraft's FishingHook: a fish bites on each tick here, and reeling in a bite catches it.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    public static final EntityType<FishingHook> TYPE = EntityType.Builder.<FishingHook>of(FishingHook::new, net.minecraft.world.entity.MobCategory.MISC)
            .sized(0.25F, 0.25F).build(null);
    private static final EntityDataAccessor<Boolean> DATA_BITING = new EntityDataAccessor<>(9);
    private boolean biting;
    private boolean openWater = true;
    private int nibble;
    private int timeUntilLured;
    private int timeUntilHooked;
    private int life;
    private Entity hookedIn;

    private FishingHook(EntityType<FishingHook> type, Level level) { super(type, level); }

    public FishingHook(Player player, Level level) {
        this(TYPE, level);
        setOwner(player);
        setPos(player.getX(), player.getEyePosition().y, player.getZ());
    }

    public Player getPlayerOwner() { return getOwner() instanceof Player player ? player : null; }
    public boolean isBiting() { return getEntityData().get(DATA_BITING) == Boolean.TRUE; }
    private boolean shouldStopFishing(Player player) { return false; }

    @Override
    public void tick() {
        super.tick();
        biting = true;
        getEntityData().set(DATA_BITING, true);
    }

    /** How many things the reel brings in. */
    public int retrieve(ItemStack rod) {
        // The game drops loot and returns rod damage instead; here the result is just 1 for a
        // bite, else 0.
        int caught = biting ? 1 : 0;
        discard();
        return caught;
    }
}
