// Stand-in for Minecraft's LivingEntity: health, attributes, equipment, effects that count down each base tick, knockback and death.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new LinkedHashMap<>();
    private float health;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private float speed;
    protected boolean dead;
    private boolean fallFlying;
    protected boolean jumping;
    public float xxa;
    public float zza;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = FabricDefaultAttributeRegistry.ATTRIBUTES.get(type);
        if (supplier != null) supplier.values().forEach((attribute, value) -> attributes.put(attribute, new AttributeInstance(attribute, value)));
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance != null ? instance.getValue() : attribute.value().defaultValue();
    }

    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public void heal(float amount) { if (health > 0.0F) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
    @Override public boolean isPickable() { return !isRemoved(); }
    public boolean isBaby() { return false; }
    public boolean isFallFlying() { return fallFlying; }
    protected void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }

    /** The glide step: here the motion keeps going, slowed by the air. */
    protected Vec3 updateFallFlyingMovement(Vec3 motion) { return motion.multiply(0.99, 0.98, 0.99); }
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public void swing(InteractionHand hand) {}
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public boolean canAttack(LivingEntity target) { return !(target instanceof net.minecraft.world.entity.player.Player player && player.isCreative()); }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setXxa(float xxa) { this.xxa = xxa; }
    public void setZza(float zza) { this.zza = zza; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public float getVoicePitch() { return 1.0F; }
    protected float getSoundVolume() { return 1.0F; }
    public boolean isAffectedByPotions() { return true; }
    public boolean canBeAffected(MobEffectInstance effect) { return true; }
    public boolean canStandOnFluid(FluidState state) { return false; }
    protected boolean isAlwaysExperienceDropper() { return false; }
    public EntityDimensions getDefaultDimensions(Pose pose) { return getType().getDimensions(); }
    @Override public void setYBodyRot(float yRot) { yBodyRot = yRot; }
    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float yRot) { yHeadRot = yRot; }

    public List<MobEffectInstance> getActiveEffects() { return new ArrayList<>(effects.values()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect); }
    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }

    /** A new effect replaces the old one when it is stronger, or as strong and longer. */
    public boolean addEffect(MobEffectInstance effect) {
        // A weaker new effect is simply refused here. Minecraft keeps it as a hidden effect that
        // resumes when the stronger one ends.
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = effects.get(effect.getEffect());
        if (old != null && (effect.getAmplifier() < old.getAmplifier()
                || effect.getAmplifier() == old.getAmplifier() && effect.getDuration() <= old.getDuration())) return false;
        effects.put(effect.getEffect(), effect);
        return true;
    }

    /** Takes the damage unless invulnerable or dead; an attacker is remembered, and the blow pushes away from it. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // The raw amount is subtracted with no armor, effects or hurt cooldown, so two hits in one
        // tick both land. Minecraft reduces the damage and ignores repeat hits during
        // invulnerability time.
        if (isInvulnerableTo(level, source) || dead || isDeadOrDying()) return false;
        health -= amount;
        hurtTime = 10;
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            knockback(0.4, attacker.getX() - getX(), attacker.getZ() - getZ(), source, 1.0F);
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** Pushes away from the direction given, less by the knockback resistance. */
    public void knockback(double strength, double x, double z, DamageSource source, float attackStrength) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0 || x * x + z * z < 1.0E-5) return;
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
    }

    /** Dies once: drops its loot and leaves the level. */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        // Only dropCustomDeathLoot runs here, while Minecraft also drops the loot table, equipment
        // and experience.
        if (level() instanceof ServerLevel level) dropCustomDeathLoot(level, source, source.getEntity() instanceof net.minecraft.world.entity.player.Player);
        // The entity is removed at once here, while Minecraft keeps a dying entity through its
        // death animation and removes it later.
        remove(RemovalReason.KILLED);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean playerKill) {}

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        aiStep();
    }

    public void aiStep() { travel(new Vec3(xxa, 0.0, zza)); }

    /** Moves by the entity's motion; walking input is added at its speed, and a glide takes the glide step. */
    public void travel(Vec3 input) {
        if (fallFlying) {
            setDeltaMovement(updateFallFlyingMovement(getDeltaMovement()));
            move(MoverType.SELF, getDeltaMovement());
            return;
        }
        moveRelative(speed, input);
        move(MoverType.SELF, getDeltaMovement());
        // No gravity is added here, so an entity that is not fallFlying never falls. Minecraft's
        // travel pulls it down and uses block friction.
        setDeltaMovement(getDeltaMovement().multiply(0.5, 0.98, 0.5));
    }

    @Override
    public void baseTick() {
        super.baseTick();
        // Effects only count down here, so poison never hurts and regeneration never heals.
        // Minecraft applies each effect's tick as well.
        effects.values().removeIf(effect -> !effect.tick());
    }
}
