/*
 * Builds an Echo Golem from a carved pumpkin or jack o'lantern placed on polished soulshale.
 * hasBase tests the block under the pumpkin. trySpawn acts only on a server level: it checks the
 * pumpkin and spawns a persistent golem at the base. Only after the spawn succeeds does it remove
 * both blocks, show break particles, fire the summoned-entity trigger for nearby players and
 * update neighbours. It returns true once the shape has matched, even if the level refuses the
 * golem.
 */
package evvomex.thesift.entity;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LevelEvent;
import net.minecraft.world.level.block.state.BlockState;

public final class EchoGolemSummoning {
    private EchoGolemSummoning() {}

    public static boolean hasBase(LevelReader level, BlockPos pumpkinPos) {
        return level.getBlockState(pumpkinPos.below()).is(ModBlocks.POLISHED_SOULSHALE);
    }

    public static boolean trySpawn(Level level, BlockPos pumpkinPos) {
        if (!(level instanceof ServerLevel serverLevel) || !hasBase(level, pumpkinPos)) return false;
        BlockState pumpkin = level.getBlockState(pumpkinPos);
        if (!pumpkin.is(Blocks.CARVED_PUMPKIN) && !pumpkin.is(Blocks.JACK_O_LANTERN)) return false;
        BlockPos basePos = pumpkinPos.below();
        BlockState base = level.getBlockState(basePos);

        EchoGolemEntity golem = new EchoGolemEntity(ModEntities.ECHO_GOLEM, level);
        // Centres the golem on the base block, 0.05 above its bottom face, with yaw and pitch 0.
        golem.snapTo(basePos.getX() + 0.5, basePos.getY() + 0.05, basePos.getZ() + 0.5, 0.0F, 0.0F);
        golem.setPersistenceRequired();
        // If addFreshEntity refuses the golem, both blocks stay in place, yet true is returned
        // because the shape was recognised.
        if (!serverLevel.addFreshEntity(golem)) return true;

        // Blocks are cleared with UPDATE_CLIENTS only; neighbours are updated at the end, after
        // the particles and triggers.
        level.setBlock(pumpkinPos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.setBlock(basePos, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, pumpkinPos, Block.getId(pumpkin));
        level.levelEvent(LevelEvent.PARTICLES_DESTROY_BLOCK, basePos, Block.getId(base));
        // Every server player whose box meets the golem's bounding box grown by 5 blocks gets the
        // SUMMONED_ENTITY advancement trigger.
        for (ServerPlayer player : serverLevel.getEntitiesOfClass(ServerPlayer.class,
                golem.getBoundingBox().inflate(5.0)))
            CriteriaTriggers.SUMMONED_ENTITY.trigger(player, golem);
        level.updateNeighborsAt(pumpkinPos, Blocks.AIR);
        level.updateNeighborsAt(basePos, Blocks.AIR);
        return true;
    }
}
