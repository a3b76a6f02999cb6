package evvomex.thesift.fluid;

import evvomex.thesift.advancement.ModAdvancements;
import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.enchantment.SoulAbsorption;
import evvomex.thesift.particle.ModParticles;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**Regeneration and contact damage from The Sift's ichor.**/
public final class IchorRegeneration {
    public static final ResourceKey<DamageType> SOUL_DRAIN = ResourceKey.create(
            Registries.DAMAGE_TYPE, Identifier.fromNamespaceAndPath("the_sift", "ichor_soul_drain"));
    /**Entity types treated as having at least one level of soul absorption.**/
    public static final TagKey<EntityType<?>> ICHOR_IMMUNE = TagKey.create(
            Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("the_sift", "ichor_immune"));
    /**
     * This is one tick longer than the bottle, so the contact shape test in isContactEffect
     * accepts both.
     */
    private static final int DURATION = 101;
    private static final int BOTTLE_DURATION = 100;

    /**The regeneration effect given by drinking ichor, tracked so its body souls keep showing
     * while it lasts.**/
    private MobEffectInstance bottleEffect;
    private MobEffectInstance contactEffect;
    private boolean wasTouching;
    private boolean rainRegeneration;

    /**
     * A tagged type counts as level one. That protects it from drain, but it gets no regeneration,
     * which needs level two.
     */
    public static int absorptionLevel(LivingEntity entity) {
        return Math.max(SoulAbsorption.level(entity), entity.getType().builtInRegistryHolder().is(ICHOR_IMMUNE) ? 1 : 0);
    }

    /**Ticks since the last soul drain hit, capped at ten; -1 while no drain is being counted.**/
    private int damageTicks = -1;

    public void tick(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;

        // While counting, this advances once per tick and stops at ten. Leaving exposure does not
        // reset it, so coming back after ten or more ticks hurts on the first tick back.
        if (this.damageTicks >= 0) this.damageTicks = Math.min(10, this.damageTicks + 1);
        int soulAbsorption = absorptionLevel(entity);
        if (soulAbsorption > 0) this.damageTicks = -1;
        var existing = entity.getEffect(MobEffects.REGENERATION);
        // This uses the enchantment level alone, so tagged types below level two also lose any
        // regeneration with the contact shape, whatever gave it.
        if (SoulAbsorption.level(entity) < 2 && isContactEffect(existing)) {
            entity.removeEffect(MobEffects.REGENERATION);
            existing = null;
            this.wasTouching = false;
        }
        boolean contact = IchorRegeneration.isTouching(entity);
        boolean exposedToRain = !contact && isExposedToRain(entity);
        // A contact effect is recognised by its shape each tick, not by reference to a stored
        // instance.
        this.contactEffect = isContactEffect(existing) ? existing : null;
        // Rain ownership is forgotten once the effect has ended, no longer has the contact shape,
        // or was replaced by a longer one.
        if (this.rainRegeneration && (existing == null || existing != this.contactEffect
                || existing.getDuration() > DURATION)) {
            this.rainRegeneration = false;
        }
        if (this.rainRegeneration && !exposedToRain) {
            // Regeneration started by rain ends once the rain exposure stops, unless the fluid is touched.
            if (!contact && existing == this.contactEffect) {
                entity.removeEffect(MobEffects.REGENERATION);
                existing = null;
                this.contactEffect = null;
            }
            this.rainRegeneration = false;
        }
        if (this.wasTouching && !contact && existing != null && existing == this.contactEffect) {
            // Leaving the liquid delays expiry rather than allowing an already-low tail to end in air.
            refresh(entity);
            existing = entity.getEffect(MobEffects.REGENERATION);
            this.contactEffect = existing;
        }
        // This is set again below only while an entity of level two or more is exposed.
        this.wasTouching = false;
        if (this.bottleEffect != null) {
            if (existing == this.bottleEffect && soulAbsorption >= 2) {
                // Every fourth tick, with the phase offset by the entity id.
                if (!contact && !exposedToRain && entity.isAlive() && (entity.tickCount + entity.getId() & 3) == 0) bodySouls(level, entity, true, 1);
            } else this.bottleEffect = null;
        }
        if (!contact && !exposedToRain) return;
        if (soulAbsorption < 2) {
            if (existing != null && existing == this.contactEffect) entity.removeEffect(MobEffects.REGENERATION);
            this.contactEffect = null;
            this.rainRegeneration = false;
            this.wasTouching = false;
            // Entities without any absorption take soul drain damage every ten ticks of exposure.
            if (soulAbsorption == 0 && this.damageTicks < 0) this.damageTicks = 1;
            if (soulAbsorption == 0 && this.damageTicks >= 10) {
                this.damageTicks = 0;
                // Rain deals half the contact damage.
                float amount = contactDamage(level);
                // For example, Normal difficulty deals 1.5 by contact and 0.75 by rain.
                if (exposedToRain) amount *= 0.5f;
                entity.hurtServer(level, new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                        .getOrThrow(SOUL_DRAIN)), amount);
            } else if (soulAbsorption > 0) this.damageTicks = -1;
            return;
        }
        this.damageTicks = -1;
        this.wasTouching = contact;

        // This records whether rain rather than contact started the effect, so rain alone renews
        // only its own effect.
        if (existing == null) {
            refresh(entity);
            this.contactEffect = entity.getEffect(MobEffects.REGENERATION);
            this.rainRegeneration = exposedToRain;
            return;
        }
        // A regeneration that does not have the contact shape, or that lasts longer than 101
        // ticks, is left alone.
        if (existing != this.contactEffect || existing.getDuration() > Math.max(DURATION, BOTTLE_DURATION)) return;
        // Under rain alone, only regeneration that rain started is renewed.
        if (exposedToRain && !this.rainRegeneration) return;
        // Renew once about half of the contact duration has run out.
        if (existing.getDuration() > 51) return;

        refresh(entity);
    }

    private static float contactDamage(ServerLevel level) {
        return switch (level.getDifficulty()) {
            case PEACEFUL -> 0.5f;
            case EASY -> 1.0f;
            case NORMAL -> 1.5f;
            case HARD -> 2.0f;
        };
    }

    /**An ichor snowball drains entities without soul absorption and gives short regeneration to
     * those with absorption level two or more. Ichor-immune entity types are unaffected.**/
    public static void hitBySnowball(LivingEntity entity) {
        // Tagged types are skipped before the enchantment level is read, even if that level is two
        // or more.
        if (!(entity.level() instanceof ServerLevel level) || entity.getType().builtInRegistryHolder().is(ICHOR_IMMUNE)) return;
        int absorption = SoulAbsorption.level(entity);
        if (absorption == 0) {
            entity.hurtServer(level, new DamageSource(level.registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                    .getOrThrow(SOUL_DRAIN)), 1.0f);
            bodySouls(level, entity, false, 4);
        } else if (absorption >= 2) {
            // This has the same flags as the contact effect, so tick treats it as contact
            // regeneration.
            entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 60, 0, true, false, true));
            bodySouls(level, entity, true, 4);
            awardAbsorption(entity);
        }
    }

    private static void bodySouls(ServerLevel level, LivingEntity entity, boolean absorbed, int count) {
        var random = entity.getRandom();
        for (int i = 0; i < count; i++) {
            // The souls are spread across the width and between 20% and 85% of the height.
            double x = entity.getX() + (random.nextDouble() - 0.5) * entity.getBbWidth();
            double y = entity.getY() + entity.getBbHeight() * (0.2 + random.nextDouble() * 0.65);
            double z = entity.getZ() + (random.nextDouble() - 0.5) * entity.getBbWidth();
            // With a count of 0, the offset fields are sent as raw values at speed 1.0. They carry
            // the entity id and an absorbed flag of 1 or 0.
            level.sendParticles(ModParticles.ICHOR_SOUL_BODY, x, y, z, 0,
                    entity.getId(), absorbed ? 1.0 : 0.0, 0.0, 1.0);
        }
    }

    /**Drinking ichor acts like Instant Damage on entities without soul absorption and gives
     * regeneration to those with absorption level two or more.**/
    public static void drink(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level)) return;
        int absorption = SoulAbsorption.level(entity);
        if (absorption == 0) {
            // Souls only show when the drink actually took health.
            float before = entity.getHealth();
            MobEffects.INSTANT_DAMAGE.value().applyInstantaneousEffect(level, null, null, entity, 0, 1.0);
            if (entity.getHealth() < before) bodySouls(level, entity, false, 8);
        } else if (absorption >= 2) {
            entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, BOTTLE_DURATION, 0, true, false, true));
            var bottle = entity.getEffect(MobEffects.REGENERATION);
            // This is tracked only when the regeneration in place afterwards has the contact
            // shape. If a different effect remains, no body souls follow.
            if (entity instanceof Carrier carrier && isContactEffect(bottle)) carrier.theSift$ichorState().bottleEffect = bottle;
            awardAbsorption(entity);
        }
    }

    /**Implemented by entities that hold an ichor regeneration state.**/
    public interface Carrier {
        IchorRegeneration theSift$ichorState();
    }

    private static boolean isContactEffect(MobEffectInstance instance) {
        // The contact shape is amplifier 0, ambient, particles hidden, icon shown, and 1 to 101
        // ticks left.
        return instance != null && instance.getAmplifier() == 0 && instance.isAmbient()
                && !instance.isVisible() && instance.showIcon()
                && instance.getDuration() > 0
                && instance.getDuration() <= Math.max(DURATION, BOTTLE_DURATION);
    }

    private static void awardAbsorption(LivingEntity entity) {
        // Only players are awarded, and only at enchantment level two or more while any
        // regeneration is active.
        if (entity instanceof ServerPlayer player && SoulAbsorption.level(entity) >= 2 && entity.hasEffect(MobEffects.REGENERATION)) {
            ModAdvancements.award(player, "the_sift/soul_absorption");
        }
    }

    /**Reapplies the contact regeneration and checks the absorption advancement.**/
    private static void refresh(LivingEntity entity) {
        entity.addEffect(new MobEffectInstance(MobEffects.REGENERATION, DURATION, 0, true, false, true));
        awardAbsorption(entity);
    }

    /**Whether a bare-headed, non-spectator player stands under open sky during rain in The Sift.**/
    public static boolean isExposedToRain(LivingEntity entity) {
        if (!(entity instanceof Player player) || player.isSpectator() || !entity.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) {
            return false;
        }
        Level level = entity.level();
        if (!level.dimension().equals(TheSiftDimension.LEVEL_KEY) || !level.isRaining()) return false;
        // This is the block containing the top of the bounding box.
        BlockPos head = BlockPos.containing(entity.getX(), entity.getBoundingBox().maxY, entity.getZ());
        // The head must see the sky and be at or above the motion-blocking height.
        if (!level.hasChunkAt(head) || !level.canSeeSky(head)
                || level.getHeight(Heightmap.Types.MOTION_BLOCKING, head.getX(), head.getZ()) > head.getY()
        ) return false;
        var biome = level.getBiome(head);
        // Ichor snowy peaks count as exposed even when the biome itself has no precipitation.
        return biome.is(TheSiftDimension.ICHOR_SNOWY_PEAKS) || biome.value().hasPrecipitation();
    }

    /**Whether the entity's slightly shrunk bounds reach below the surface of ichor fluid or overlap
     * the filled part of an ichor cauldron.**/
    public static boolean isTouching(LivingEntity entity) {
        Level level = entity.level();
        // The slight shrink keeps a box that only rests against a neighbouring block from reaching
        // into it.
        AABB boxAabb = entity.getBoundingBox().deflate(0.001);
        for (BlockPos position : BlockPos.betweenClosed(
                BlockPos.containing(boxAabb.minX, boxAabb.minY, boxAabb.minZ),
                BlockPos.containing(boxAabb.maxX, boxAabb.maxY, boxAabb.maxZ))) {
            // Blocks in unloaded chunks count as not touching.
            if (!level.hasChunkAt(position)) continue;
            BlockState state = level.getBlockState(position);
            var fluid = state.getFluidState();
            if (fluid.getType() instanceof IchorFluid && boxAabb.minY < position.getY() + fluid.getHeight(level, position)) {
                return true;
            }
            if (state.is(ModBlocks.ICHOR_CAULDRON)) {
                int fill = state.getValue(LayeredCauldronBlock.LEVEL);
                // The surface lies at (6 + 3 * fill) / 16 of the block. Fill 1 gives 0.5625 and
                // fill 3 gives 0.9375.
                double surface = (6.0 + fill * 3.0) / 16.0;
                // The filled part is inset 0.125 on each side and starts 0.25 above the block
                // base.
                if (boxAabb.intersects(position.getX() + 0.125D, position.getY() + 0.25D,
                        position.getZ() + 0.125D, position.getX() + 0.875D,
                        position.getY() + surface, position.getZ() + 0.875D)) return true;
            }
        }
        return false;
    }

}
