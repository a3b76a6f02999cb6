/*
 * Stores per-chunk worldgen geometry so later generation steps can query what earlier ones
 * recorded: support volumes, rib-exclusion spans, protected and shelter spans, ravine bank
 * heights, organic plant positions and rectangular reservations. Each chunk's marks sit in an
 * access-ordered cache. A miss loads the chunk from a compressed NBT file, and inserting past the
 * limit writes back and drops the least recently used chunk. Every change passes through writable,
 * which sets the dirty flag that save checks. initialize must set storage before anything reaches
 * disk; tick saves a few dirty chunks periodically and flush saves all cached ones.
 */
package evvomex.thesift.worldgen;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.LongStream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Geometry shared by carving and decorating without holding every chunk forever. */
public final class SiftTerrainFeatureMemory {
  private static final int CHUNK_SHIFT = 4;            // 16-block chunk columns
  /**
   * Most chunks kept in memory; loading one more writes back and drops the least recently used.
   */
  private static final int CACHE_LIMIT = 4096;
  /**
   * While null, load returns empty marks and save writes nothing; initialize sets it and clear
   * resets it.
   */
  private static Path storage;
  /**
   * readable moves each hit to the end, so the first key is always the least recently used chunk.
   */
  private static final Long2ObjectLinkedOpenHashMap<Marks> CHUNKS = new Long2ObjectLinkedOpenHashMap<>(128);

  private SiftTerrainFeatureMemory() {}

  /**
   * Puts the block's chunk x in the high 32 bits and chunk z in the low 32, so every block of one
   * chunk gives the same key; block (-1, 5) gives chunk (-1, 0), key 0xFFFFFFFF00000000.
   */
  private static long key(int x, int z) {
    return ((long) (x >> 4) << 32) ^ ((long) z >> 4 & 0xFFFFFFFFL);
  }

  /**
   * Column index 0 to 255 within the chunk; the mask keeps negative coordinates in range, so x =
   * -1, z = 5 gives 15 * 16 + 5 = 245.
   */
  private static int column(int x, int z) {
    return (x & 15) * 16 + (z & 15);
  }

  private record Volume(long salt, SiftStrataSupportShape.Support support) {}
  /**
   * Inclusive vertical range; every lookup tests bottom <= y <= top.
   */
  private record Span(int bottom, int top) {}

  private static final class Marks {
    /**
     * Set by writable and cleared only after a successful save, so save skips chunks with nothing
     * new.
     */
    boolean dirty;

    // Rectangular reservations.
    final List<int[]> reservations = new ArrayList<>(); // minX,minZ,maxX,maxZ

    // Packed positions of generated organic plants.
    final Set<Long> organicPlants = new HashSet<>();

    // Support volumes touching this chunk.
    final List<Volume> supports = new ArrayList<>();

  // Spans per column in which canyon ribs are excluded.
  final Map<Integer, List<Span>> canyons = new HashMap<>();

  // Ravine bank height per column.
  final Map<Integer, Integer> ravineBanks = new HashMap<>();

    final Map<Integer, List<Span>> protectedTerrain = new HashMap<>();
    /**
     * Per-column spans read by isShelter; protectShelter also adds the same bounds to protected
     * terrain and rib exclusion.
     */
    final Map<Integer, List<Span>> shelters = new HashMap<>();
  }

  /** Records a support volume in every chunk within eight blocks of its center. */
  static synchronized void support(long salt, SiftStrataSupportShape.Support support) {
    Volume volume = new Volume(salt, support);
    // The radius spans 17 blocks, so the shared Volume lands in one to four chunks; center x = 20
    // covers chunk columns 12 >> 4 = 0 through 28 >> 4 = 1.
    int r = 8;
    for (int x = (support.x() - r) >> 4; x <= (support.x() + r) >> 4; x++) {
      for (int z = (support.z() - r) >> 4; z <= (support.z() + r) >> 4; z++) {
        writable(key(x << 4, z << 4)).supports.add(volume);
      }
    }
  }

  /** Whether the position lies inside a recorded support shape. */
  static synchronized boolean isSupport(int x, int y, int z) {
    Marks marks = readable(key(x, z));
    if (marks == null) return false;
    for (Volume volume : marks.supports) {
      var support = volume.support();
  // Cheap vertical band check before the exact shape test.
  if (y >= support.floor() - 4
    && y <= support.ceiling() + 14
    && SiftStrataSupportShape.contains(
    volume.salt(), support.x(), support.z(), support.floor(), support.ceiling(),
    x, y, z)) return true;
    }
    return false;
  }

  /** Excludes ribs from a canyon column and protects its terrain. */
  static synchronized void canyon(int x, int z, int floor, int bank) {
    // Both ranges reach two blocks below the floor and one above the bank.
    excludeRibs(x, z, floor - 2, bank + 1);
    protectTerrain(x, z, floor - 2, bank + 1);
  }

  /** Excludes ribs from a ravine column and records its bank height. */
  static synchronized void ravine(int x, int z, int floor, int bank) {
    excludeRibs(x, z, floor - 2, bank + 1);
    // Stored through readable, so this chunk is flagged dirty by the excludeRibs call just before,
    // which touches the same chunk.
    readable(key(x, z)).ravineBanks.put(column(x, z), bank);
  }

  /** Recorded ravine bank of the column, or Integer.MIN_VALUE when none. */
  static synchronized int ravineBank(int x, int z) {
    Marks marks = readable(key(x, z));
    return marks == null ? Integer.MIN_VALUE
      : marks.ravineBanks.getOrDefault(column(x, z), Integer.MIN_VALUE);
  }

  static synchronized void protectShelter(int x, int z, int bottom, int top) {
    protectTerrain(x, z, bottom, top);
    excludeRibs(x, z, bottom, top);
    writable(key(x, z)).shelters.computeIfAbsent(column(x, z),
      k -> new ArrayList<>()).add(new Span(bottom, top));
  }

  static synchronized boolean isShelter(BlockPos pos) {
    Marks marks = readable(key(pos.getX(), pos.getZ()));
    if (marks == null) return false;
    List<Span> spans = marks.shelters.get(column(pos.getX(), pos.getZ()));
    if (spans != null) for (Span span : spans) {
      if (pos.getY() >= span.bottom() && pos.getY() <= span.top()) return true;
    }
    return false;
  }

  // Protected spans; floors allowed by portal vegetation are exempt when checked.
  static synchronized void protectTerrain(int x, int z, int bottom, int top) {
    writable(key(x, z)).protectedTerrain.computeIfAbsent(column(x, z),
        k -> new ArrayList<>()).add(new Span(bottom, top));
  }

  static synchronized boolean isProtectedTerrain(int x, int y, int z) {
    Marks marks = readable(key(x, z));
    if (marks == null) return false;
    List<Span> spans = marks.protectedTerrain.get(column(x, z));
    if (spans != null) for (Span span : spans) {
      // The first span containing y decides the answer, as the opposite of
      // SiftPortalVegetation.allowsFloor; later overlapping spans are not consulted.
      if (y >= span.bottom() && y <= span.top())
        return !SiftPortalVegetation.allowsFloor(new BlockPos(x, y, z));
    }
    return false;
  }

  /** Records a span of the column in which canyon ribs are excluded. */
  static synchronized void excludeRibs(int x, int z, int bottom, int top) {
    writable(key(x, z)).canyons.computeIfAbsent(column(x, z),
    k -> new ArrayList<>()).add(new Span(bottom, top));
  }

  /** Checks the column and a two-column margin around it. */
  static synchronized boolean isCanyonWall(int x, int y, int z) {
    // Starts from the corner column's chunk so marks are fetched again only when a column crosses
    // into another chunk; readable always returns a Marks, loading or creating one.
    long lastKey = key(x - 2, z - 2);
    Marks marks = readable(lastKey);
    // Covers the 5 by 5 columns centred on (x, z); a span in any of them containing y gives true.
    for (int dx = -2; dx <= 2; dx++) for (int dz = -2; dz <= 2; dz++) {
      long chunkKey = key(x + dx, z + dz);
      if (chunkKey != lastKey) {
        marks = readable(chunkKey);
        lastKey = chunkKey;
      }
      List<Span> spans = marks.canyons.get(column(x + dx, z + dz));
      if (spans != null) for (Span span : spans) {
        if (y >= span.bottom() && y <= span.top()) return true;
      }
    }
    return false;
  }

  static synchronized void organicPlant(BlockPos pos) {
    writable(key(pos.getX(), pos.getZ())).organicPlants.add(pos.asLong());
  }

  static synchronized boolean isOrganicPlant(BlockPos pos) {
    Marks marks = readable(key(pos.getX(), pos.getZ()));
    return marks != null && marks.organicPlants.contains(pos.asLong());
  }

  /**
   * Drops cached marks without saving and unsets storage, so nothing is saved until initialize
   * runs again.
   */
  static synchronized void clear() {
    CHUNKS.clear();
    storage = null;
  }

  /**
   * Each reservation is copied into every chunk it touches, so scanning only the chunks under the
   * query finds every overlap; bounds are inclusive, so [0,0,15,15] and [15,3,20,9] intersect at x
   * = 15.
   */
  static synchronized boolean intersectsReservation(
      int minX, int minZ, int maxX, int maxZ) {
    for (int x = minX >> CHUNK_SHIFT; x <= maxX >> CHUNK_SHIFT; x++) {
      for (int z = minZ >> CHUNK_SHIFT; z <= maxZ >> CHUNK_SHIFT; z++) {
        for (int[] r : readable(key(x << CHUNK_SHIFT, z << CHUNK_SHIFT)).reservations) {
          if (maxX >= r[0] && minX <= r[2] && maxZ >= r[1] && minZ <= r[3]) return true;
        }
      }
    }
    return false;
  }

  /**
   * Records nothing and returns false on overlap; otherwise stores a separate array copy in each
   * covered chunk.
   */
  static synchronized boolean reserve(int minX, int minZ, int maxX, int maxZ) {
    if (intersectsReservation(minX, minZ, maxX, maxZ)) return false;
    for (int x = minX >> CHUNK_SHIFT; x <= maxX >> CHUNK_SHIFT; x++) {
      for (int z = minZ >> CHUNK_SHIFT; z <= maxZ >> CHUNK_SHIFT; z++) {
        writable(key(x << CHUNK_SHIFT, z << CHUNK_SHIFT))
            .reservations.add(new int[] {minX, minZ, maxX, maxZ});
      }
    }
    return true;
  }

  /**
   * When a different world's path was active, its cached marks are discarded unsaved.
   */
  public static synchronized void initialize(MinecraftServer server) {
    Path root = server.getWorldPath(LevelResource.ROOT)
        .resolve("data/the_sift/worldgen_geometry").toAbsolutePath().normalize();
    if (storage != null && !storage.equals(root)) CHUNKS.clear();
    storage = root;
  }

  public static synchronized void flush(MinecraftServer server) {
    for (Long2ObjectMap.Entry<Marks> entry : CHUNKS.long2ObjectEntrySet())
      save(entry.getLongKey(), entry.getValue());
  }

  public static synchronized void tick(MinecraftServer server) {
    // Every 100 ticks, save at most eight dirty chunks.
    if (server.overworld().getGameTime() % 100 != 0) return;
    int budget = 8;
    // Iteration runs from least to most recently used, so the stalest dirty chunks are written
    // first.
    for (Long2ObjectMap.Entry<Marks> entry : CHUNKS.long2ObjectEntrySet()) {
      if (!entry.getValue().dirty) continue;
      save(entry.getLongKey(), entry.getValue());
      if (--budget == 0) break;
    }
  }

  private static Marks writable(long key) {
    Marks marks = readable(key);
    marks.dirty = true;
    return marks;
  }

  /**
   * A miss loads and caches the chunk; inserting the 4097th entry saves the oldest if dirty and
   * evicts it, so even a lookup can write a file.
   */
  private static Marks readable(long key) {
    Marks marks = CHUNKS.getAndMoveToLast(key);
    if (marks != null) return marks;
    marks = load(key);
    CHUNKS.put(key, marks);
    if (CHUNKS.size() > CACHE_LIMIT) {
      long oldest = CHUNKS.firstLongKey();
      save(oldest, CHUNKS.get(oldest));
      CHUNKS.removeFirst();
    }
    return marks;
  }

  private static Path file(long key) {
    // Chunk (1, 2) gives key 0x100000002 and file 100000002.nbt.
    return storage.resolve(Long.toUnsignedString(key, 16) + ".nbt");
  }

  private static Marks load(long key) {
    Marks marks = new Marks();
    // Each array holds fixed-size groups in the order save writes them; the loop conditions skip
    // any trailing partial group, and read errors become UncheckedIOException.
    if (storage == null || !Files.isRegularFile(file(key))) return marks;
    try (InputStream input = Files.newInputStream(file(key))) {
      CompoundTag tag = NbtIo.readCompressed(input, NbtAccounter.create(8 * 1024 * 1024));
      long[] values = tag.getLongArray("supports").orElse(new long[0]);
      for (int i = 0; i + 4 < values.length; i += 5) {
        marks.supports.add(new Volume(values[i], new SiftStrataSupportShape.Support(
          (int) values[i+1], (int) values[i+2],
          (int) values[i+3], (int) values[i+4])));
      }
      readSpans(marks.canyons, tag.getLongArray("canyons").orElse(new long[0]));
      readSpans(marks.protectedTerrain, tag.getLongArray("protected").orElse(new long[0]));
      readSpans(marks.shelters, tag.getLongArray("shelters").orElse(new long[0]));

      values = tag.getLongArray("banks").orElse(new long[0]);
      for (int i = 0; i + 1 < values.length; i += 2)
        marks.ravineBanks.put((int) values[i], (int) values[i + 1]);

      for (long value : tag.getLongArray("plants").orElse(new long[0]))
        marks.organicPlants.add(value);
      values = tag.getLongArray("reservations").orElse(new long[0]);
      for (int i = 0; i + 3 < values.length; i += 4) {
        marks.reservations.add(new int[] {
            (int) values[i], (int) values[i + 1], (int) values[i + 2], (int) values[i + 3]});
      }
      return marks;
    } catch (IOException error) {
      throw new UncheckedIOException("Cannot read worldgen geometry " + file(key), error);
    }
  }

  // Spans are stored as column, bottom, top triples.
  private static void readSpans(Map<Integer, List<Span>> target, long[] values) {
    // Values [245, 60, 72] give column 245 the span 60..72.
    for (int i = 0; i + 2 < values.length; i += 3) {
      target.computeIfAbsent((int)values[i], k -> new ArrayList<>())
        .add(new Span((int)values[i+1], (int)values[i+2]));
    }
  }

  private static long[] spans(Map<Integer, List<Span>> source) {
    ArrayList<Long> values = new ArrayList<>();
    source.forEach((column, spans) -> spans.forEach(span -> {
      values.add((long)column);
      values.add((long)span.bottom());
      values.add((long)span.top());
    }));
    return values.stream().mapToLong(Long::longValue).toArray();
  }

  private static void save(long key, Marks marks) {
    if (!marks.dirty || storage == null) return;
    CompoundTag tag = new CompoundTag();
    tag.putLongArray("supports", marks.supports.stream().flatMapToLong(
      v -> LongStream.of(v.salt(), v.support().x(),
        v.support().z(), v.support().floor(), v.support().ceiling())).toArray());
    tag.putLongArray("canyons", spans(marks.canyons));
    tag.putLongArray("protected", spans(marks.protectedTerrain));
    tag.putLongArray("shelters", spans(marks.shelters));
    tag.putLongArray("banks", marks.ravineBanks.entrySet().stream().flatMapToLong(
      e -> LongStream.of(e.getKey(), e.getValue())).toArray());
    tag.putLongArray("plants", marks.organicPlants.stream().mapToLong(Long::longValue).toArray());
    tag.putLongArray("reservations", marks.reservations.stream()
        .flatMapToLong(r -> Arrays.stream(r).asLongStream()).toArray());
    try {
      Files.createDirectories(storage);
      // The .tmp file is moved over the .nbt file so it is replaced in one step where atomic moves
      // are supported, falling back to a plain replace otherwise.
      Path temporary = storage.resolve(Long.toUnsignedString(key, 16) + ".tmp");
      try (OutputStream output = Files.newOutputStream(temporary)) {
        NbtIo.writeCompressed(tag, output);
      }
      try {
        Files.move(temporary, file(key), StandardCopyOption.REPLACE_EXISTING,
            StandardCopyOption.ATOMIC_MOVE);
      } catch (AtomicMoveNotSupportedException ignored) {
        Files.move(temporary, file(key), StandardCopyOption.REPLACE_EXISTING);
      }
      // Cleared only after the move succeeds, so a failed write leaves the chunk dirty for the
      // next attempt.
      marks.dirty = false;
    } catch (IOException error) {
      throw new UncheckedIOException("Cannot save worldgen geometry " + file(key), error);
    }
  }
}
