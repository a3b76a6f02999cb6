/*
 * Sends a Blub to a ripe berry bush and harvests it. canUse searches for the nearest ripe bush
 * with a reachable path and stores its position and path; the first search comes 200 to 600 ticks
 * after construction, and later searches at most every 400 to 1200 ticks. start walks that path.
 * tick keeps looking at the fruit and re-paths once a second while out of reach; after 40 ticks in
 * reach it clears the bush's grown state, heals the Blub by 4 and plays effects. canContinueToUse
 * ends the goal after eating, after 240 ticks, or when foraging or ripeness fails, and stop pushes
 * the next search back.
 */
package evvomex.thesift.entity;

import java.util.EnumSet;

import evvomex.thesift.block.BlubbyBerriesBushBlock;
import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Now and then walks a Blub to a nearby ripe blubby berries bush, eats the berries after a short
 * delay and heals. Only runs while mob griefing is enabled.
 */
public final class BlubEatBerriesGoal extends Goal {
    private final BlubEntity blub;
    /**
     * Game time before which canUse does not search; both canUse and stop push it forward.
     */
    private long nextSearchTick;
    /**
     * Ripe bush block found by the scan, which may be either half of the plant; null outside a
     * run.
     */
    private BlockPos berryPos;
    private Path path;
    /**
     * Consecutive ticks in reach; reset to 0 whenever the fruit is out of reach, so the 40-tick
     * delay must be unbroken.
     */
    private int eatingTicks;
    /**
     * Ticks since start, capping a run at 240 ticks (12 seconds).
     */
    private int elapsedTicks;
    private boolean ate;

    public BlubEatBerriesGoal(BlubEntity blub) {
        this.blub = blub;
        // nextInt(401) gives 0 to 400, so the first search comes 200 to 600 ticks after creation.
        this.nextSearchTick = blub.level().getGameTime() + 200 + blub.getRandom().nextInt(401);
        // Claiming MOVE, LOOK and JUMP keeps other goals that use those controls from running
        // alongside this one.
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
    }

    /**
     * Requiring a ServerLevel keeps the goal off the client, and the mobGriefing rule is checked
     * because eating changes a block.
     */
    private boolean mayForage() {
        return blub.isAlive() && !blub.isOrderedToSit() && !blub.isBlubSitting()
                && blub.getTarget() == null && !blub.isAggressive() && !blub.isPassenger()
                && !blub.isInBlubTower() && !blub.isInWater() && !blub.isInLava()
                && !blub.isOnFire() && blub.level() instanceof ServerLevel level
                && level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    private boolean isRipe(BlockPos pos) {
        BlockState state = blub.level().getBlockState(pos);
        return state.is(ModBlocks.BLUBBY_BERRIES_BUSH)
                && state.getValue(BlubbyBerriesBushBlock.GROWN);
    }

    /** Lower half of the bush, used as the path target. */
    private BlockPos stemBase(BlockPos pos) {
        // getValue throws if the state lacks DoublePlantBlock's HALF property; callers pass only
        // positions that isRipe accepted.
        return blub.level().getBlockState(pos).getValue(DoublePlantBlock.HALF)
                == DoubleBlockHalf.UPPER ? pos.below() : pos;
    }

    @Override
    public boolean canUse() {
        // These early exits do not advance nextSearchTick, so a failed precondition is retried on
        // the next tick.
        if (!mayForage() || !blub.onGround() || blub.level().getGameTime() < nextSearchTick)
            return false;
        // Scheduling the next search before scanning limits the 17x5x17 scan to once per 400 to
        // 1200 ticks, whether or not a bush is found.
        nextSearchTick = blub.level().getGameTime() + 400 + blub.getRandom().nextInt(801);

        berryPos = null;
        path = null;
        double shortest = Double.MAX_VALUE;
        BlockPos origin = blub.blockPosition();

        // Nearest reachable ripe bush within 8 blocks horizontally and 2 vertically;
        // ties keep the first candidate found.
        for (BlockPos candidate : BlockPos.betweenClosed(origin.offset(-8, -2, -8),
                origin.offset(8, 2, 8))) {
            if (!blub.level().hasChunkAt(candidate) || !isRipe(candidate)) continue;
            double distance = blub.distanceToSqr(Vec3.atCenterOf(candidate));
            // Checking distance first means createPath runs only for candidates closer than the
            // current best.
            if (distance >= shortest) continue;

            // Paths to the lower half with accuracy 1, so ending next to the stem counts as
            // reaching it.
            Path attempt = blub.getNavigation().createPath(stemBase(candidate), 1);
            // canReach rejects partial paths that stop short of the bush.
            if (attempt != null && attempt.canReach()) {
                shortest = distance;
                // immutable() is needed because betweenClosed reuses one mutable position for
                // every iteration.
                berryPos = candidate.immutable();
                path = attempt;
            }
        }
        return berryPos != null;
    }

    @Override
    public boolean canContinueToUse() {
        // Ends the run after a meal, at 240 ticks, or once the bush is no longer ripe or foraging
        // is no longer allowed.
        return !ate && elapsedTicks < 240 && berryPos != null && mayForage() && isRipe(berryPos);
    }

    @Override
    public void start() {
        eatingTicks = 0;
        elapsedTicks = 0;
        ate = false;
        // Reuses the path found in canUse instead of pathing again.
        blub.getNavigation().moveTo(path, 1.0);
    }

    /**
     * Ticking every game tick counts the 40-tick eat delay and the 240-tick limit in real ticks.
     */
    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    /**
     * The fruit is in reach when its centre is within 1.5 blocks horizontally and 1.75 blocks
     * vertically of the eyes; dx 1.0 and dz 1.2 give 2.44, above 2.25, so that is out of reach.
     */
    private boolean canReachFruit() {
        Vec3 fruit = Vec3.atCenterOf(berryPos);
        double dx = fruit.x - blub.getX();
        double dz = fruit.z - blub.getZ();
        if (dx * dx + dz * dz > 1.5 * 1.5 || Math.abs(fruit.y - blub.getEyeY()) > 1.75)
            return false;

        // Needs a clear line of sight from the eyes to the fruit.
        HitResult hit = blub.level().clip(new ClipContext(blub.getEyePosition(), fruit,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, blub));
        // Only a MISS counts, so any colliding block between the eyes and the fruit centre
        // prevents eating.
        return hit.getType() == HitResult.Type.MISS;
    }

    @Override
    public void tick() {
        // Counted before the checks, so the 240-tick limit also runs while the goal is waiting.
        ++elapsedTicks;
        if (berryPos == null || !mayForage() || !isRipe(berryPos)) return;

        Vec3 fruit = Vec3.atCenterOf(berryPos);
        blub.getLookControl().setLookAt(fruit.x, fruit.y, fruit.z, 30.0F, 30.0F);
        if (!canReachFruit()) {
            eatingTicks = 0;
            // Re-paths to the centre of the stem once every 20 ticks rather than every tick.
            if (elapsedTicks % 20 == 0) {
                BlockPos stem = stemBase(berryPos);
                blub.getNavigation().moveTo(stem.getX() + 0.5, stem.getY(), stem.getZ() + 0.5, 1.0);
            }
            return;
        }

        blub.getNavigation().stop();
        // Eating needs 40 consecutive ticks (2 seconds) in reach.
        if (++eatingTicks < 40) return;

        BlockState harvested = blub.level().getBlockState(berryPos)
                .setValue(BlubbyBerriesBushBlock.GROWN, false);
        // UPDATE_CLIENTS sends the unripe state to clients without the neighbour-update flag.
        blub.level().setBlock(berryPos, harvested, Block.UPDATE_CLIENTS);
        blub.heal(4.0F);
        blub.playSound(SoundEvents.GENERIC_EAT.value(), 0.8F,
                0.9F + blub.getRandom().nextFloat() * 0.2F);
        // Emits an EAT game event with the Blub as source, so game-event listeners such as sculk
        // sensors can react.
        blub.level().gameEvent(GameEvent.EAT, berryPos,
                GameEvent.Context.of(blub, harvested));
        blub.triggerAnim("body", "happy");
        blub.triggerAnim("ears", "happy");
        // ate makes canContinueToUse return false, ending the goal at the next check.
        ate = true;
    }

    @Override
    public void stop() {
        blub.getNavigation().stop();
        // max keeps a later time that canUse has already set; otherwise the next search waits
        // another 400 to 1200 ticks from now.
        nextSearchTick = Math.max(nextSearchTick,
                blub.level().getGameTime() + 400 + blub.getRandom().nextInt(801));
        berryPos = null;
        path = null;
        eatingTicks = 0;
    }
}
