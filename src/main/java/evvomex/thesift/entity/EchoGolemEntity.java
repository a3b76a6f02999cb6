/*
 * A slow-walking golem with a GeckoLib idle loop and one synced flag that records whether it has
 * been given a soul block. mobInteract sets the flag on the server and takes one item from the
 * player's hand. SynchedEntityData carries the flag to clients, and it is saved and read back
 * under the "SoulBlock" key so it survives a reload. Movement uses EchoGolemNavigation instead of
 * the default ground navigation, and three goals make it wander on land, watch players within 6
 * blocks and look around at random.
 */
package evvomex.thesift.entity;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.entity.ai.EchoGolemNavigation;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.golem.AbstractGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A golem summoned from polished soulshale; a soul block given to it makes it glow. */
public final class EchoGolemEntity extends AbstractGolem implements GeoEntity {
    public static final float WIDTH = 1.4F;
    public static final float HEIGHT = 2.7F;
    public static final float EYE_HEIGHT = 2.3F;
    /**
     * The soul-block flag, synced so clients can read it through hasSoulBlock; it is defined false
     * and only mobInteract or saved data set it.
     */
    private static final EntityDataAccessor<Boolean> SOUL_BLOCK = SynchedEntityData.defineId(EchoGolemEntity.class, EntityDataSerializers.BOOLEAN);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public EchoGolemEntity(EntityType<EchoGolemEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base mob attributes with 100 health and 0.25 movement speed; ModEntities registers this
        // builder as the echo golem's default attributes.
        return AbstractGolem.createMobAttributes().add(Attributes.MAX_HEALTH, 100.0).add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Called after super so the base entity's synced values are defined too; a new golem
        // starts without a soul block.
        builder.define(SOUL_BLOCK, false);
    }

    public boolean hasSoulBlock() { return getEntityData().get(SOUL_BLOCK); }

    @Override
    protected void registerGoals() {
        // Lower numbers take precedence: the stroll, at 0.6 times its speed and avoiding water,
        // drives movement, while a player within 6 blocks is watched in preference to random
        // glances.
        goalSelector.addGoal(1, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(2, new LookAtPlayerGoal(this, Player.class, 6.0F));
        goalSelector.addGoal(3, new RandomLookAroundGoal(this));
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        return new EchoGolemNavigation(this, level);
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Anything other than a soul block, or a second soul block once the golem has one, falls
        // through to the default interaction, so a golem takes at most one.
        if (!stack.is(ModBlocks.SOUL_BLOCK.asItem()) || hasSoulBlock()) return super.mobInteract(player, hand);
        // Only the server sets the flag and uses up the item; the client still returns SUCCESS so
        // both sides give the same answer, and the flag reaches it through syncing.
        if (!level().isClientSide()) {
            getEntityData().set(SOUL_BLOCK, true);
            // consume leaves the stack untouched for a player in creative mode.
            stack.consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putBoolean("SoulBlock", hasSoulBlock());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A golem saved without the key loads without a soul block.
        getEntityData().set(SOUL_BLOCK, input.getBooleanOr("SoulBlock", false));
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A single "body" controller with zero transition ticks that plays the idle loop at all
        // times.
        controllers.add(new AnimationController<>("body", 0, state -> {
            state.controller().setAnimation(IDLE);
            return PlayState.CONTINUE;
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
