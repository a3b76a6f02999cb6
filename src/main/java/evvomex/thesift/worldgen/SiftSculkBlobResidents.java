/*
 * Spawns a fixed group of residents for each sculk blob marked pending, and blocks natural spawns
 * on sculk outside the corrupted biome. record marks blobs pending. tick, every 100 game ticks
 * when not peaceful and the spawn budget allows, walks pending blobs near players in rotating
 * order and places missing members slot by slot. Progress lives in landmark records: one per slot,
 * plus a spawned record that ends the pending state. Each slot has a fixed UUID, so a member
 * already in the level is counted instead of spawned again.
 */
package evvomex.thesift.worldgen;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import evvomex.thesift.entity.DarkSnifferEntity;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.entity.ScavengerEntity;
import evvomex.thesift.entity.StalkerEntity;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;

public final class SiftSculkBlobResidents {
	private SiftSculkBlobResidents() {
	}

	/**
	 * True in the Sift dimension when pos is outside the corrupted biome and stands on vanilla
	 * sculk.
	 */
	public static boolean blocksNaturalSpawn(ServerLevelAccessor level, BlockPos pos) {
		return level.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)
			&& !level.getBiome(pos).is(TheSiftDimension.CORRUPTED_SIFT)
			&& level.getBlockState(pos.below()).is(Blocks.SCULK);
	}

	/**
	 * Already completed blobs are not marked pending again.
	 */
	public static void record(BlockPos center) {
		if (!SiftLandmarkTracker.hasRecorded(
			SiftLandmarkTracker.Kind.SCULK_BLOB_RESIDENT_SPAWNED, center)) {
			SiftLandmarkTracker.record(SiftLandmarkTracker.Kind.SCULK_BLOB_RESIDENT_PENDING, center);
		}
	}

	/**
	 * One or two dark sniffers, fixed by world seed and center.
	 */
	static int darkSnifferCount(long seed, BlockPos center) {
		return 1 + RandomSource.create(seed ^ center.asLong()).nextInt(2);
	}

	public static void tick(ServerLevel level) {
		if (level.getGameTime() % 100 != 0 || level.getDifficulty() == Difficulty.PEACEFUL
			|| !SiftSpawnBudget.enabled(level)) {
			return;
		}
		int inspected = 0;
		int spawned = 0;
		var pending = SiftLandmarkTracker.nearPlayers(
			SiftLandmarkTracker.Kind.SCULK_BLOB_RESIDENT_PENDING, level, 128);
		if (pending.isEmpty()) {
			return;
		}
		// Rotates the starting entry so every pending blob gets a turn.
		int start = Math.floorMod(level.getGameTime() / 100, pending.size());
		for (int offset = 0; offset < pending.size(); offset++) {
			var original = pending.get((start + offset) % pending.size());
			// A pending entry may sit at a different position than the blob's resident center; it
			// is moved to the resident center before use.
			var center = SiftSurfaceSculkRegionFeature.residentCenter(level.getSeed(), original);
			if (!center.equals(original)) {
				SiftLandmarkTracker.forget(SiftLandmarkTracker.Kind.SCULK_BLOB_RESIDENT_PENDING, original);
				record(center);
			}
			if (SiftLandmarkTracker.hasRecorded(
				SiftLandmarkTracker.Kind.SCULK_BLOB_RESIDENT_SPAWNED, center)) {
				SiftLandmarkTracker.forget(SiftLandmarkTracker.Kind.SCULK_BLOB_RESIDENT_PENDING, center);
				continue;
			}
			// Blobs without a live non-spectator player within 128 are skipped and don't count
			// toward the limits.
			var anchor = level.getNearestPlayer(center.getX(), center.getY(), center.getZ(),
				128, player -> player.isAlive() && !player.isSpectator());
			if (anchor == null) {
				continue;
			}
			// At most 8 blobs inspected and 2 mobs spawned per run; hitting either ends the whole
			// run.
			if (++inspected > 8 || spawned >= 2) {
				return;
			}
			int sniffers = darkSnifferCount(level.getSeed(), center);
			// Slots run dark sniffers, then two stalkers, then one scavenger: with 2 sniffers,
			// slots 0-1 are sniffers, 2-3 stalkers, 4 the scavenger.
			int total = sniffers + 3;
			var shape = SiftSurfaceSculkRegionFeature.blobShape(level.getSeed(), center);
			boolean complete = true;
			for (int slot = 0; slot < total; slot++) {
				// center.above(slot) gives each slot its own landmark key.
				var marker = center.above(slot);
				var kind = SiftLandmarkTracker.Kind.SCULK_BLOB_MEMBER_SPAWNED;
				if (SiftLandmarkTracker.hasRecorded(kind, marker)) {
					continue;
				}
				// Deterministic UUID per blob slot, so an existing resident is recognised.
				var id = UUID.nameUUIDFromBytes(("the_sift:sculk_blob:" + level.getSeed()
					+ ":" + center.asLong() + ":" + slot).getBytes(StandardCharsets.UTF_8));
				if (level.getEntity(id) != null) {
					SiftLandmarkTracker.record(kind, marker);
					continue;
				}
				// Past the spawn cap, later slots are still checked for existing members but leave
				// the blob incomplete.
				if (spawned >= 2) {
					complete = false;
					continue;
				}
				Mob resident = slot < sniffers
					? new DarkSnifferEntity(ModEntities.DARK_SNIFFER, level)
					: slot < sniffers + 2 ? new StalkerEntity(ModEntities.STALKER, level)
					: new ScavengerEntity(ModEntities.SCAVENGER, level);
				// Game time in the seed gives a slot that failed different columns on later runs.
				var random = RandomSource.create(center.asLong() ^ ((long) slot << 32) ^ level.getGameTime());
				boolean added = false;
				for (int attempt = 0; attempt < 96 && !added; attempt++) {
					// nextInt(121) - 60 yields offsets from -60 to 60.
					int x = center.getX() + random.nextInt(121) - 60;
					int z = center.getZ() + random.nextInt(121) - 60;
					if (level.getChunkSource().getChunkNow(x >> 4, z >> 4) == null
						|| !level.areEntitiesLoaded(ChunkPos.pack(x >> 4, z >> 4))) {
						continue;
					}
					// Searches from 32 above the center down to 32 below, kept inside build
					// height, so the highest fitting spot wins.
					for (int y = Math.min(level.getMaxY() - 2, center.getY() + 32);
						y >= Math.max(level.getMinY() + 1, center.getY() - 32); y--) {
						var pos = new BlockPos(x, y, z);
						if (!shape.test(pos.below())
							|| level.getBiome(pos).is(TheSiftDimension.CORRUPTED_SIFT)
							|| !level.getBlockState(pos.below()).is(Blocks.SCULK)
							|| !level.getFluidState(pos).isEmpty()
							|| !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
							|| !level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
							continue;
						}
						resident.setPos(x + 0.5, y, z + 0.5);
						// The block checks cover feet and head; noCollision tests the mob's own
						// box.
						if (!level.noCollision(resident)) {
							continue;
						}
						resident.setUUID(id);
						resident.setYRot(random.nextFloat() * 360.0F);
						resident.finalizeSpawn(level, level.getCurrentDifficultyAt(pos),
							EntitySpawnReason.STRUCTURE, null);
						resident.setPersistenceRequired();
						// When adding fails, the search continues lower in the same column.
						if (!level.addFreshEntity(resident)) {
							continue;
						}
						SiftLandmarkTracker.record(kind, marker);
						spawned++;
						added = true;
						break;
					}
				}
				if (!added) {
					resident.discard();
					complete = false;
				}
			}
			// Only a blob with every slot accounted for leaves the pending list.
			if (complete) {
				SiftLandmarkTracker.record(SiftLandmarkTracker.Kind.SCULK_BLOB_RESIDENT_SPAWNED, center);
				SiftLandmarkTracker.forget(SiftLandmarkTracker.Kind.SCULK_BLOB_RESIDENT_PENDING, center);
			}
		}
	}
}
