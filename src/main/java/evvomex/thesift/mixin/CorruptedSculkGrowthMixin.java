/*
 * Inside the the_sift:sculkers_lair structure, uncharged sculk growth always produces a sculk vein
 * on the floor instead of the vanilla pick. Charged growth, positions outside the structure and
 * non-server levels keep vanilla behaviour.
 */
package evvomex.thesift.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.SculkBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SculkBlock.class)
public abstract class CorruptedSculkGrowthMixin {
    @Inject(method = "getRandomGrowthState", at = @At("HEAD"), cancellable = true, require = 1)
    private void theSift$veinsOnly(LevelAccessor level, BlockPos pos, RandomSource random, boolean charging,
                             CallbackInfoReturnable<BlockState> cir) {
        // Charged growth and non-server levels return early with the vanilla choice.
        if (charging || !(level instanceof ServerLevel server)) return;
        // The structure is looked up by id on every call. If it is not registered, getValue yields
        // null and the override is skipped.
        Structure lair = server.registryAccess().lookupOrThrow(Registries.STRUCTURE)
                .getValue(Identifier.fromNamespaceAndPath("the_sift", "sculkers_lair"));
        // getStructureWithPieceAt tests the position against the structure's pieces, so only
        // blocks inside a piece are affected. Setting the DOWN face attaches the vein to the block
        // below.
        if (lair != null && server.structureManager().getStructureWithPieceAt(pos.getX(), pos.getY(), pos.getZ(), lair).isValid())
            cir.setReturnValue(Blocks.SCULK_VEIN.defaultBlockState().setValue(MultifaceBlock.getFaceProperty(Direction.DOWN), true));
    }
}
