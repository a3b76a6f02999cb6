// Stand-in for Minecraft's Player: its abilities, reach, item cooldowns and gliding.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final Abilities abilities = new Abilities();
    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();

    protected Player(Level level) { super(EntityType.PLAYER, level); }

    public Abilities getAbilities() { return abilities; }
    public net.minecraft.world.item.ItemCooldowns getCooldowns() { return cooldowns; }

    /** Gliding starts only with a glider worn on the chest. */
    public boolean tryToStartFallFlying() {
        if (onGround() || isFallFlying() || getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST).get(net.minecraft.core.component.DataComponents.GLIDER) == null) return false;
        setFallFlying(true);
        return true;
    }

    public void stopFallFlying() { setFallFlying(false); }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    @Override
    protected void addAdditionalSaveData(net.minecraft.world.level.storage.ValueOutput output) { super.addAdditionalSaveData(output); }

    @Override
    protected void readAdditionalSaveData(net.minecraft.world.level.storage.ValueInput input) { super.readAdditionalSaveData(input); }
    public boolean isCreative() { return abilities.instabuild; }
    /**
     * Fixed at 4.5 here; the game reads the block interaction range attribute, which defaults to
     * 4.5.
     */
    public double blockInteractionRange() { return 4.5; }
}
