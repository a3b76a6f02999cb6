/*
 * Tracks which terrain generation version shaped each chunk in the Sift dimension and keeps it,
 * with a surface revision, in chunk NBT. load runs on each loaded chunk: a legacy chunk with
 * terrain but no features, block entities or entities is replaced by a fresh proto chunk keeping
 * only structure data; every other chunk goes through read. protects combines the version, the
 * block kinds in TerrainBlocks and SiftSurfaceTransition to judge one block change. Other
 * dimensions are left untouched.
 */
package evvomex.thesift.worldgen;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Optional;
import java.util.Set;

import evvomex.thesift.mixin.SiftBlendingDataInvoker;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ImposterProtoChunk;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.UpgradeData;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/** Tracks which terrain generation shaped a chunk in the Sift dimension. */
public final class SiftTerrainUpgrade {
  public static final String GENERATION_TAG = "the_sift:terrain_generation";
  /**
   * A chunk whose tag lacks GENERATION_TAG counts as LEGACY.
   */
  public static final int LEGACY = 1;
  public static final int CURRENT = 2;

  private SiftTerrainUpgrade() {}

  /**
   * Imposter chunks forward to the chunk they wrap, so version data is kept on that one object.
   */
  public static ChunkAccess unwrap(ChunkAccess chunk) {
    return chunk instanceof ImposterProtoChunk imposter ? imposter.getWrapped() : chunk;
  }

  public static SiftChunkGenerationAccess data(ChunkAccess chunk) {
    return (SiftChunkGenerationAccess) unwrap(chunk);
  }

  public static boolean legacy(ChunkAccess chunk) {
    return data(chunk).theSift$generation() == LEGACY;
  }

  public static ProtoChunk load(ServerLevel level, CompoundTag tag, ProtoChunk chunk) {
    int saved = tag.getIntOr(GENERATION_TAG, LEGACY);
    if (level.dimension().equals(TheSiftDimension.LEVEL_KEY)
        && saved <= LEGACY
        && chunk.getPersistedStatus().isOrAfter(ChunkStatus.TERRAIN)
        && !chunk.getPersistedStatus().isOrAfter(ChunkStatus.FEATURES)
        && chunk.getBlockEntitiesPos().isEmpty()
        && chunk.getEntities().isEmpty()) {
      // Legacy terrain without features, block entities or entities is rebuilt
      // from its structure starts and references.
      ProtoChunk fresh = new ProtoChunk(chunk.getPos(), UpgradeData.EMPTY, level,
          level.palettedContainerFactory(), null);
      // Structure starts and references go into new maps, so the fresh chunk keeps structure
      // placement while its terrain is generated again.
      fresh.setAllStarts(new HashMap<>(chunk.getAllStarts()));
      fresh.setAllReferences(new HashMap<>(chunk.getAllReferences()));
      fresh.setPersistedStatus(ChunkStatus.STRUCTURE_REFERENCES);
      // With STRUCTURE_REFERENCES, which comes before TERRAIN, read assigns CURRENT.
      read(level, new CompoundTag(), fresh);
      fresh.markUnsaved();
      return fresh;
    }
    read(level, tag, chunk);
    return chunk;
  }

  public static void read(ServerLevel level, CompoundTag tag, ChunkAccess chunk) {
    if (!level.dimension().equals(TheSiftDimension.LEVEL_KEY)) return;
    chunk = unwrap(chunk);
    // A chunk not yet at TERRAIN gets CURRENT whatever the tag says; a shaped chunk takes the
    // saved value, defaulting to LEGACY, and zero or negative values also become LEGACY.
    int version = chunk.getPersistedStatus().isOrAfter(ChunkStatus.TERRAIN)
        ? tag.getIntOr(GENERATION_TAG, LEGACY) : CURRENT;
    if (version <= 0) version = LEGACY;
    // A missing key means the value was inferred, so the chunk is marked unsaved and write stores
    // it explicitly.
    boolean changed = !tag.contains(GENERATION_TAG);
    data(chunk).theSift$generation(version);
    data(chunk).theSift$surfaceRevision(tag.getIntOr("the_sift:surface_transition", 0));
    if (version == LEGACY && chunk.getBlendingData() == null) {
      data(chunk).theSift$legacyBlending(SiftBlendingDataInvoker.theSift$create(0, 16, Optional.empty()));
      changed = true;
    }
    if (changed) chunk.markUnsaved();
  }

  public static void write(ServerLevel level, CompoundTag tag, ChunkAccess chunk) {
    if (level.dimension().equals(TheSiftDimension.LEVEL_KEY)) {
      tag.putInt(GENERATION_TAG, data(chunk).theSift$generation());
      // Written only when positive; read defaults it to 0, so a missing entry round-trips as 0.
      if (data(chunk).theSift$surfaceRevision() > 0)
          tag.putInt("the_sift:surface_transition", data(chunk).theSift$surfaceRevision());
    }
  }

  /**
   * Checks up to (2 * range + 1) squared chunks, nine for range 1; chunks the region lacks are
   * skipped.
   */
  public static boolean hasLegacyAround(WorldGenRegion region, ChunkPos center, int range) {
    for (int z = center.z() - range; z <= center.z() + range; z++)
      for (int x = center.x() - range; x <= center.x() + range; x++)
        if (region.hasChunk(x, z) && legacy(region.getChunk(x, z))) return true;
    return false;
  }

  public static boolean protects(WorldGenRegion region, BlockPos pos, BlockState replacement) {
    if (!region.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)
        || !region.hasChunk(pos.getX() >> 4, pos.getZ() >> 4)) return false;
    ChunkAccess chunk = region.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    boolean old = legacy(chunk);
    // A legacy chunk that already has features protects every position, whatever the change.
    if (old && chunk.getPersistedStatus().isOrAfter(ChunkStatus.FEATURES)) return true;
    if (!old) {
      double[] edge = data(chunk).theSift$edgeProfile();
      // An empty edge profile never protects the chunk.
      if (edge != null && edge.length == 0) return false;
    }
    BlockState previous = chunk.getBlockState(pos);
    // Only swaps between terrain and air count: stone to air removes ground, air to dirt fills
    // air, and stone to water is neither, so it returns false.
    boolean removesGround = isTerrain(previous) && replacement.isAir();
    boolean fillsAir = previous.isAir() && isTerrain(replacement);
    if (!removesGround && !fillsAir) return false;
    // Legacy chunks protect both kinds of change; other chunks defer to SiftSurfaceTransition with
    // the direction of the change.
    if (old) return true;
    return SiftSurfaceTransition.protects(region, chunk, pos, removesGround);
  }

  public static boolean isTerrain(BlockState state) {
    return TerrainBlocks.VALUES.contains(state.getBlock());
  }

  /**
   * Scans down from y = 255; a column with no terrain block returns 0, the same as terrain only at
   * y = 0.
   */
  public static int surface(ChunkAccess chunk, int x, int z) {
    BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    for (int y = 255; y >= 0; y--)
      if (isTerrain(chunk.getBlockState(pos.set(x, y, z)))) return y;
    return 0;
  }

  /**
   * VALUES is built once on first use of isTerrain, from the blocks registered at that moment.
   */
  private static final class TerrainBlocks {
    private static final Set<Block> VALUES = create();

    private static Set<Block> create() {
      Set<Block> result = Collections.newSetFromMap(new IdentityHashMap<>());
      Set<String> vanilla = Set.of("stone", "deepslate", "tuff", "granite", "diorite", "andesite",
          "dirt", "coarse_dirt", "rooted_dirt", "grass_block", "podzol", "mycelium", "gravel",
          "sand", "red_sand", "terracotta", "soul_sand", "soul_soil", "snow_block", "packed_ice",
          "ice", "blue_ice", "sculk", "clay", "bedrock");
      Set<String> sift = Set.of("siftslate", "cobbled_siftslate", "siftslate_growth",
          "soulshale", "soulshale_growth", "coral_soil", "coral_growth", "bright_coral_growth",
          "healthy_sculk", "dry_healthy_sculk", "soul_block", "snowy_sculk", "snowy_healthy_sculk",
          "ichor_snow_block", "sift_rubble");
      for (Block block : BuiltInRegistries.BLOCK) {
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        // Takes listed minecraft and the_sift blocks plus any block of either namespace whose path
        // ends in _ore.
        if ((id.getNamespace().equals("minecraft")
            && (vanilla.contains(id.getPath()) || id.getPath().endsWith("_ore")))
            || (id.getNamespace().equals("the_sift")
            && (sift.contains(id.getPath()) || id.getPath().endsWith("_ore")))) result.add(block);
      }
      return result;
    }
  }
}
