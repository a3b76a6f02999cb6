/*
 * Defines a tamable GeckoLib creature whose variant is a synced int; the variant is chosen from
 * the biome at spawn, copied to bred young and saved by name. mobInteract drives its state:
 * feeding berries on the server may tame it and order it to sit, and the owner's empty hand
 * toggles that order. SitWhenOrderedToGoal turns the order into the sitting pose that the body
 * animation reads. Two animation controllers run side by side, and the happy animation is
 * triggered on the ears controller.
 */
package evvomex.thesift.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import evvomex.thesift.item.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.BreedGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A small coral-land creature that eats ripe blubby berries. Berries feed and tame it; its owner's
 * empty hand sits it down or stands it up. Blubs stack into towers, each turning on its own.
 */
public final class BlubEntity extends TamableAnimal implements GeoEntity {
    public static final float WIDTH = 0.6F;
    public static final float HEIGHT = 0.6F;
    public static final float EYE_HEIGHT = 0.45F;
    /**
     * Synced from server to clients as the variant's int id.
     */
    private static final EntityDataAccessor<Integer> VARIANT = SynchedEntityData.defineId(BlubEntity.class, EntityDataSerializers.INT);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation SIT = RawAnimation.begin().thenLoop("sit");
    private static final RawAnimation HAPPY = RawAnimation.begin().thenPlay("happy");
    /**
     * GeckoLib's per-entity animation state, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public BlubEntity(EntityType<? extends BlubEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.createMobAttributes().add(Attributes.MAX_HEALTH, 10.0).add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    /** Blubs spawn where Slabbers do. */
    public static boolean checkBlubSpawnRules(EntityType<BlubEntity> type, ServerLevelAccessor level, EntitySpawnReason reason,
                                              BlockPos pos, RandomSource random) {
        // This delegates with the Slabber's entity type rather than this one, so the checks run
        // exactly as they do for a Slabber.
        return SlabberEntity.checkSlabberSpawnRules(ModEntities.SLABBER, level, reason, pos, random);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Each new Blub starts as DEFAULT until finalizeSpawn, breeding or a load sets its
        // variant.
        builder.define(VARIANT, BlubVariant.DEFAULT.id());
    }

    public BlubVariant getVariant() { return BlubVariant.fromId(getEntityData().get(VARIANT)); }

    public void setVariant(BlubVariant variant) { getEntityData().set(VARIANT, variant.id()); }

    /**
     * This reads the sitting pose, not the sit order; SitWhenOrderedToGoal turns the order into
     * the pose.
     */
    public boolean isBlubSitting() { return isInSittingPose(); }

    /** Riding a Blub or carrying one. */
    public boolean isInBlubTower() {
        // Both ends of a stack count: with three Blubs stacked, the middle one rides one Blub and
        // carries another.
        return getVehicle() instanceof BlubEntity || getFirstPassenger() instanceof BlubEntity;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers take priority, so floating in water comes first. An ordered sit holds the
        // move flag, which blocks the later goals that move, such as breeding, tempting, eating
        // and strolling.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new SitWhenOrderedToGoal(this));
        goalSelector.addGoal(2, new BreedGoal(this, 1.0));
        // Players holding berries draw it at speed 1.1, and the false means sudden player movement
        // does not scare it off.
        goalSelector.addGoal(3, new TemptGoal(this, 1.1, this::isFood, false));
        goalSelector.addGoal(4, new BlubEatBerriesGoal(this));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 1.0));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
    }

    @Override
    public boolean isFood(ItemStack stack) {
        return stack.is(ModItems.BLUBBY_BERRIES);
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only untamed Blubs take this branch; once tame, berries fall through to the inherited
        // handling at the end.
        if (isFood(stack) && !isTame()) {
            // The client only reports SUCCESS; the berry is used and the taming roll is made on
            // the server alone.
            if (level() instanceof ServerLevel) {
                stack.consume(1, player);
                // One berry in three tames it.
                if (getRandom().nextInt(3) == 0) {
                    tame(player);
                    // A newly tamed Blub is ordered to sit at once, and the happy animation plays
                    // on the ears controller.
                    setOrderedToSit(true);
                    triggerAnim("ears", "happy");
                }
            }
            return InteractionResult.SUCCESS;
        }
        if (stack.isEmpty() && isOwnedBy(player)) {
            // Only the server flips the order; the client just reports SUCCESS.
            if (!level().isClientSide()) setOrderedToSit(!isOrderedToSit());
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData group) {
        // The biome is read at the spawn position before the inherited setup runs.
        setVariant(BlubVariant.forBiome(level.getBiome(blockPosition()), getRandom()));
        return super.finalizeSpawn(level, difficulty, reason, group);
    }

    @Override
    public BlubEntity getBreedOffspring(ServerLevel level, AgeableMob partner) {
        BlubEntity child = ModEntities.BLUB.create(level, EntitySpawnReason.BREEDING);
        // create can return null, so the child is checked first. The child takes the variant of
        // the parent this is called on, not the partner's.
        if (child != null) child.setVariant(getVariant());
        return child;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The variant is saved by name rather than by id, and a missing Variant tag on load falls
        // back to DEFAULT.
        output.putString("Variant", getVariant().serializedName());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        setVariant(BlubVariant.fromName(input.getStringOr("Variant", BlubVariant.DEFAULT.serializedName())));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // With zero transition ticks, switching between sit and idle is immediate, and the choice
        // is made again each time the controller runs.
        controllers.add(new AnimationController<BlubEntity>("body", 0, state -> {
            state.controller().setAnimation(isBlubSitting() ? SIT : IDLE);
            return PlayState.CONTINUE;
        }).triggerableAnim("happy", HAPPY));
        // This controller plays nothing of its own and shows happy only when triggered, while the
        // body controller keeps looping.
        controllers.add(new AnimationController<BlubEntity>("ears", 0, state -> PlayState.STOP).triggerableAnim("happy", HAPPY));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
