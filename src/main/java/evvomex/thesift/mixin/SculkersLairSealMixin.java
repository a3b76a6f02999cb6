/*
 * After a structure places its part in one chunk, checks whether it is the_sift:sculkers_lair and,
 * if so, seals it. Air and fluid blocks in the one-block shell around each piece become corrupted
 * sift stone, except where another piece's box covers them. The work is clipped to the chunk box,
 * so each chunk the structure touches seals only its own share.
 */
package evvomex.thesift.mixin;

import java.util.List;

import evvomex.thesift.worldgen.CorruptedSiftStone;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(StructureStart.class)
public abstract class SculkersLairSealMixin {
	@Inject(method = "placeInChunk", at = @At("RETURN"), require = 1)
	private void theSift$sealLair(
		WorldGenLevel level,
		StructureManager structures,
		ChunkGenerator generator,
		RandomSource random,
		BoundingBox chunkBox,
		ChunkPos chunk,
		CallbackInfo callback
	) {
		StructureStart start = (StructureStart) (Object) this;
		Identifier id = level.registryAccess()
			.lookupOrThrow(Registries.STRUCTURE)
			.getKey(start.getStructure());
		// A structure with no registry key gives null and is skipped like any other structure.
		if (id == null || !id.toString().equals("the_sift:sculkers_lair")) return;
		List<StructurePiece> pieces = start.getPieces();
		BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

		// Fill air and fluids in the one-block shell around each piece that no other piece covers
		for (StructurePiece piece : pieces) {
			BoundingBox box = piece.getBoundingBox();
			// Each bound widens the piece box by one and clamps it to the chunk box. For example,
			// a piece spanning x 10 to 20 in a chunk box of x 16 to 31 is scanned for x 16 to 21.
			int minX = Math.max(chunkBox.minX(), box.minX() - 1);
			int maxX = Math.min(chunkBox.maxX(), box.maxX() + 1);
			int minZ = Math.max(chunkBox.minZ(), box.minZ() - 1);
			int maxZ = Math.min(chunkBox.maxZ(), box.maxZ() + 1);
			int minY = Math.max(chunkBox.minY(), box.minY() - 1);
			int maxY = Math.min(chunkBox.maxY(), box.maxY() + 1);

			for (int x = minX; x <= maxX; x++)
				for (int z = minZ; z <= maxZ; z++)
					for (int y = minY; y <= maxY; y++) {
						if (
							x >= box.minX() && x <= box.maxX()
							&& y >= box.minY() && y <= box.maxY()
							&& z >= box.minZ() && z <= box.maxZ()
						) continue;

						cursor.set(x, y, z);
						boolean inside = false;
						// A shell cell inside a neighbouring piece, such as where two pieces join,
						// is left as placed, so openings between pieces stay open.
						for (StructurePiece other : pieces) {
							if (other.getBoundingBox().isInside(cursor)) {
								inside = true;
								break;
							}
						}

						if (inside) continue;
						BlockState state = level.getBlockState(cursor);
						// Solid blocks are kept. Only air and blocks holding any fluid,
						// waterlogged ones included, are replaced.
						if (state.isAir() || !state.getFluidState().isEmpty()) {
							// UPDATE_CLIENTS updates clients without neighbour updates, so nearby fluids
							// aren't set flowing during generation. The stone depends only on
							// position and seed, so neighbouring chunks agree.
							level.setBlock(
								cursor,
								CorruptedSiftStone.at(cursor, level.getSeed()),
								Block.UPDATE_CLIENTS
							);
						}
					}
		}
	}
}
