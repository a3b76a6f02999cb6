// Stand-in for Minecraft's AreaEffectCloud: a cloud of effects with its particle, radius and lifetime; it leaves when its time is up.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;

public class AreaEffectCloud extends Entity {
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private ParticleOptions particle = ParticleTypes.ENTITY_EFFECT;
    private LivingEntity owner;
    private float radius = 3.0F;
    private float radiusOnUse;
    private float radiusPerTick;
    private int duration = 600;
    private int durationOnUse;
    private int waitTime = 20;

    public AreaEffectCloud(Level level, double x, double y, double z) {
        super(EntityType.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    public void addEffect(MobEffectInstance effect) { effects.add(effect); }
    public List<MobEffectInstance> getEffects() { return effects; }
    public ParticleOptions getParticle() { return particle; }
    public void setCustomParticle(ParticleOptions particle) { this.particle = particle; }
    public LivingEntity getOwner() { return owner; }
    public void setOwner(LivingEntity owner) { this.owner = owner; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public void setRadiusOnUse(float radiusOnUse) { this.radiusOnUse = radiusOnUse; }
    public void setRadiusPerTick(float radiusPerTick) { this.radiusPerTick = radiusPerTick; }
    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public void setDurationOnUse(int durationOnUse) { this.durationOnUse = durationOnUse; }
    public int getWaitTime() { return waitTime; }
    public void setWaitTime(int waitTime) { this.waitTime = waitTime; }

    /**
     * No entity is reached here, so the radiusOnUse and durationOnUse values are stored but never
     * used. Minecraft's cloud applies its effects to living entities inside the radius.
     */
    @Override
    public void tick() {
        super.tick();
        if (tickCount >= waitTime + duration) discard();
        else if (tickCount > waitTime) radius += radiusPerTick;
    }
}
