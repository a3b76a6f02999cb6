/*
 * Checks for and performs a ritual that summons a MonarchEntity from a vertical stack. The stack
 * is a sculkflower on royal sculk, on a soulshale totem, on a soul block ringed by eight ichor
 * source blocks. trySummon checks the whole pattern, spawns the Monarch at the soul block aimed at
 * the nearest player, then clears the stack and the ring with particles. It returns false, leaving
 * the world unchanged, on peaceful, on a pattern mismatch or on a failed spawn.
 */
package evvomex.thesift.entity;

import evvomex.thesift.advancement.ModAdvancements;
import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.fluid.IchorWaterlogging;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;

public final class MonarchRitual {
    private MonarchRitual() {}

    public static boolean matches(ServerLevel level, BlockPos flower) {
        return level.getBlockState(flower).is(ModBlocks.SCULKFLOWER)
                && matchesPedestal(level, flower.below());
    }

    public static boolean matchesPedestal(ServerLevel level, BlockPos royal) {
        // The soul block sits two below the royal sculk.
        BlockPos soul = royal.below(2);
        if (!level.getBlockState(royal).is(ModBlocks.ROYAL_SCULK)
                || !level.getBlockState(royal.below()).is(ModBlocks.SOULSHALE_TOTEM)
                || !level.getBlockState(soul).is(ModBlocks.SOUL_BLOCK)) return false;
        // The soul block must be ringed by ichor source blocks
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos liquid = soul.offset(dx, 0, dz);
                // A neighbour in an unloaded chunk fails the check rather than being read.
                if (!level.hasChunkAt(liquid)
                        || !IchorWaterlogging.isIchor(level.getFluidState(liquid).getType())
                        || !level.getFluidState(liquid).isSource()) return false;
            }
        }
        return true;
    }

    public static boolean trySummon(ServerLevel level, BlockPos flower) {
        if (level.getDifficulty() == Difficulty.PEACEFUL || !matches(level, flower)) return false;
        MonarchEntity monarch = ModEntities.MONARCH.create(level, EntitySpawnReason.MOB_SUMMONED);
        if (monarch == null) return false;
        // The origin is the soul block, three below the flower.
        BlockPos origin = flower.below(3);
        monarch.setPos(origin.getX() + 0.5D, origin.getY() + 0.05D, origin.getZ() + 0.5D);
        // The nearest player within 64 blocks, which may be null.
        monarch.setTarget(level.getNearestPlayer(monarch, 64.0D));
        // No block has changed yet, so a failed spawn leaves the pattern intact.
        if (!level.addFreshEntity(monarch)) return false;
        ModAdvancements.awardNearby(level, monarch.position(), 16.0D,
                "the_sift/thats_the_guy_from_the_painting");

        // Clears from y=3 down to 0: flower, royal sculk, totem and soul block; the break
        // particles are sent first because they need the block's state id before it becomes air.
        for (int y = 3; y >= 0; y--) {
            BlockPos pos = origin.above(y);
            level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pos, Block.getId(level.getBlockState(pos)));
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if (dx == 0 && dz == 0) continue;
                BlockPos pos = origin.offset(dx, 0, dz);
                BlockState state = level.getBlockState(pos);
                // Blocks holding ichor as their fluid keep the block and lose only the ichor,
                // while anything else, such as a plain ichor source, becomes air.
                level.setBlock(pos, IchorWaterlogging.isIchorlogged(state)
                        ? IchorWaterlogging.setFluidlogged(state, false)
                        : Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5D,
                        pos.getY() + 0.5D, pos.getZ() + 0.5D, 8, 0.25D, 0.25D, 0.25D, 0.025D);
            }
        }
        level.sendParticles(ParticleTypes.SCULK_SOUL, monarch.getX(), monarch.getY() + 1.5D,
                monarch.getZ(), 100, 1.4D, 1.5D, 1.4D, 0.15D);
        return true;
    }
}
