/*
 * A dyeable, grazing sheep variant rendered with a GeckoLib idle loop. It keeps Sheep's wool and
 * colour mechanics but sets its colour itself: red by default, rolled by biome on spawn, copied
 * from Sheep's inherited colour on breeding, and changeable by any dye-carrying item. Its
 * inherited tempt and eat-block goals are swapped for tag-driven ones. SiftGrazeGoal triggers
 * Sheep's eating event and calls ate() without touching the block.
 */
package evvomex.thesift.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import java.util.EnumSet;

import evvomex.thesift.sound.ModSounds;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.EatBlockGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;

public final class NuzzleEntity extends Sheep implements GeoEntity {
    public static final float WIDTH = 0.9F;
    public static final float HEIGHT = 1.25F;
    public static final float EYE_HEIGHT = 1.05F;
    public static final TagKey<Item> FOOD = TagKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("the_sift", "nuzzle_food"));
    private static final TagKey<Block> GRAZING = TagKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("the_sift", "nuzzle_grazing"));
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public NuzzleEntity(EntityType<? extends NuzzleEntity> type, Level level) {
        super(type, level);
        this.setColor(DyeColor.RED);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Saves that hold no Color entry are set back to red, matching the constructor's default.
        if (input.read("Color", DyeColor.LEGACY_ID_CODEC).isEmpty()) this.setColor(DyeColor.RED);
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // The inherited tempt and grass-eating goals are swapped for ones that accept only
        // FOOD-tagged items and GRAZING blocks.
        this.goalSelector.removeAllGoals(goal -> goal instanceof TemptGoal || goal instanceof EatBlockGoal);
        // The replacement goals keep priorities 3 and 5, so Sheep's remaining goals still slot
        // around them.
        this.goalSelector.addGoal(3, new TemptGoal(this, 1.1D, this::isFood, false));
        this.goalSelector.addGoal(5, new SiftGrazeGoal());
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        DyeColor color = stack.get(DataComponents.DYE);
        // Any stack with a DYE component recolours the Nuzzle, as long as it is alive, unsheared
        // and not already that colour. The sound is played on both sides, but the colour change
        // and the use of one item happen only on the server. Creative players keep their item.
        if (color != null && this.isAlive() && !this.isSheared() && this.getColor() != color) {
            this.level().playSound(player, this, SoundEvents.DYE_USE, SoundSource.PLAYERS, 1.0F, 1.0F);
            if (!this.level().isClientSide()) {
                this.setColor(color);
                if (!player.getAbilities().instabuild) stack.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    public boolean isFood(ItemStack stack) {
        return stack.is(FOOD);
    }

    // Shares the Slabber's spawn rules
    public static boolean checkNuzzleSpawnRules(EntityType<NuzzleEntity> type, ServerLevelAccessor level,
                                                EntitySpawnReason reason, BlockPos pos,
                                                RandomSource random) {
        // The Nuzzle type argument is not used; the check runs with the Slabber entity type.
        return SlabberEntity.checkSlabberSpawnRules(ModEntities.SLABBER, level, reason, pos, random);
    }

    public static DyeColor spawnColor(Holder<Biome> biome, RandomSource random) {
        // Uses a roll of 0–9. In each listed biome, 0 and 1 give that biome's two variant colours
        // (10% each) and 2–9 give red (80%). For example, an overgrown roll of 1 gives green.
        // Every other biome always gives red.
        int roll = random.nextInt(10);
        if (TheSiftDimension.isOvergrownBiome(biome)) {
            return roll == 0 ? DyeColor.CYAN : roll == 1 ? DyeColor.GREEN : DyeColor.RED;
        }
        if (TheSiftDimension.isCoralBiome(biome)) {
            return roll == 0 ? DyeColor.PINK : roll == 1 ? DyeColor.MAGENTA : DyeColor.RED;
        }
        if (biome.is(TheSiftDimension.ORGANIC_DESERT)) {
            return roll == 0 ? DyeColor.YELLOW : roll == 1 ? DyeColor.WHITE : DyeColor.RED;
        }
        return DyeColor.RED;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        EntitySpawnReason reason, SpawnGroupData group) {
        // The colour is set after Sheep's own spawn setup, so the biome roll replaces whatever
        // colour that setup chose.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, group);
        this.setColor(spawnColor(level.getBiome(this.blockPosition()), this.random));
        return result;
    }

    @Override
    public NuzzleEntity getBreedOffspring(ServerLevel level, AgeableMob partner) {
        // Sheep's offspring is used only to get the colour it mixed from the parents; a fresh
        // Nuzzle is created and takes that colour. If either creation returns null, the child is
        // either null or keeps the constructor's red.
        Sheep inherited = super.getBreedOffspring(level, partner);
        NuzzleEntity child = ModEntities.NUZZLE.create(level, EntitySpawnReason.BREEDING);
        if (child != null && inherited != null) child.setColor(inherited.getColor());
        return child;
    }

    @Override
    public EntityDimensions getDefaultDimensions(Pose pose) {
        // Babies use half the entity type's width and height.
        return this.getType().getDimensions().scale(this.isBaby() ? 0.5F : 1.0F);
    }

    @Override
    public SoundEvent getAmbientSound() {
        return ModSounds.NUZZLE_AMBIENT;
    }

    @Override
    public SoundEvent getHurtSound(DamageSource source) {
        return ModSounds.NUZZLE_HURT;
    }

    @Override
    public SoundEvent getDeathSound() {
        return ModSounds.NUZZLE_DEATH;
    }

    @Override
    public void playStepSound(BlockPos pos, BlockState state) {
        this.playSound(ModSounds.NUZZLE_STEP, 0.25F, 1.0F);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single controller always loops the idle clip, whether the mob is moving or grazing.
        controllers.add(new AnimationController<>("movement", 0, state -> {
            state.controller().setAnimation(IDLE);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    private final class SiftGrazeGoal extends Goal {
        /**
         * Ticks left in the current grazing bout. It is set to 40 on start, and the goal continues
         * only while it is above 0.
         */
        private int remaining;

        SiftGrazeGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            // Rolls 1 in 50 per check for babies and 1 in 1000 for adults, and also requires the
            // block underfoot to be in the grazing tag.
            return NuzzleEntity.this.random.nextInt(NuzzleEntity.this.isBaby() ? 50 : 1000) == 0
                    && this.canGraze();
        }

        private boolean canGraze() {
            return NuzzleEntity.this.level()
                    .getBlockState(NuzzleEntity.this.blockPosition().below()).is(GRAZING);
        }

        @Override
        public void start() {
            this.remaining = 40;
            NuzzleEntity.this.getNavigation().stop();
            // Entity event 10 is the byte that Sheep handles to start its eating head animation on
            // clients.
            NuzzleEntity.this.level().broadcastEntityEvent(NuzzleEntity.this, (byte) 10);
        }

        @Override
        public void stop() {
            this.remaining = 0;
        }

        @Override
        public boolean canContinueToUse() {
            return this.remaining > 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            // The counter hits 4 on the 36th tick of the bout. If the block underfoot is still
            // grazeable then, ate() is called; the block is left in place. At 0, canContinueToUse
            // ends the goal.
            if (--this.remaining == 4 && this.canGraze()) NuzzleEntity.this.ate();
        }
    }
}
