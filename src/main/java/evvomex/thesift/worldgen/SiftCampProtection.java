/*
 * Builds keep-out regions from the structure starts of six camp and dome structures plus the lair,
 * reading only chunks that are already present. The regions are stored in three lists: padded
 * boxes for camps and the lair, dome boxes tested against a circular footprint, and raw camp boxes
 * used as ground for decoration. During feature decoration, a thread-local instance is installed
 * by beginDecoration, checked through protectsDecoration, and restored by endDecoration. The
 * static intersects and near methods, and decorateCampGround, build a fresh instance on every
 * call.
 */
package evvomex.thesift.worldgen;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Collects the bounds of camps, domes and lairs so decoration can keep out of them. */
public final class SiftCampProtection {
    /**
     * Registry keys for these names; structures absent from the registry are dropped later by the
     * nonNull filter.
     */
    private static final List<ResourceKey<Structure>> CAMPS = Stream
        .of("abandoned_camp_coral", "abandoned_camp_wastes", "abandoned_camp_overgrown",
            "ichor_dome_coral", "ichor_dome_overgrown", "ichor_dome_organic_desert")
        .map(family -> ResourceKey.create(Registries.STRUCTURE,
            Identifier.fromNamespaceAndPath("the_sift", family)))
        .toList();
    /**
     * Holds the protection for decoration running on the current thread; a nested beginDecoration
     * keeps the outer value.
     */
    private static final ThreadLocal<SiftCampProtection> DECORATION = new ThreadLocal<>();

    private final List<BoundingBox> pieces;
    private final List<BoundingBox> domes;
    private final List<BoundingBox> campGround;

    private SiftCampProtection(List<BoundingBox> pieces) {
        this(pieces, List.of(), List.of());
    }

    private SiftCampProtection(List<BoundingBox> pieces, List<BoundingBox> domes, List<BoundingBox> campGround) {
        this.pieces = pieces;
        this.domes = domes;
        this.campGround = campGround;
    }

    /** Uses structure starts only. */
    public static SiftCampProtection around(WorldGenLevel level, int minX, int minZ, int maxX, int maxZ) {
        Registry<Structure> registry = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
        List<Structure> camps = CAMPS.stream().map(registry::getValue).filter(Objects::nonNull).toList();
        ResourceKey<Structure> lairKey = ResourceKey.create(Registries.STRUCTURE,
            Identifier.fromNamespaceAndPath("the_sift", "sculkers_lair"));
        Structure lair = registry.getValue(lairKey.identifier());
        // With none of these structures registered, the result protects nothing.
        if (camps.isEmpty() && lair == null) return new SiftCampProtection(List.of());

        // A set, because the same start can be reached through its own chunk and through
        // references from several neighbours.
        Set<StructureStart> starts = new HashSet<>();
        List<BoundingBox> pieces = new ArrayList<>();
        List<BoundingBox> domes = new ArrayList<>();
        List<BoundingBox> campGround = new ArrayList<>();
        // Only chunks that are already present are read; nothing is loaded or generated here.
        for (int cx = (minX >> 4) - 2; cx <= (maxX >> 4) + 2; cx++) {
            for (int cz = (minZ >> 4) - 2; cz <= (maxZ >> 4) + 2; cz++) {
                ChunkAccess chunk = availableChunk(level, cx, cz);
                if (chunk == null) continue;
                if (lair != null) {
                    // Follow the Lair references stored in this chunk to their owning starts.
                    StructureStart local = chunk.getStartForStructure(lair);
                    if (local != null) starts.add(local);
                    // Set when any lair reference in this chunk points at a chunk that is not
                    // available.
                    boolean unavailableOwner = false;
                    for (long reference : chunk.getReferencesForStructure(lair)) {
                        ChunkAccess owner = availableChunk(level, ChunkPos.getX(reference), ChunkPos.getZ(reference));
                        if (owner == null) { unavailableOwner = true; continue; }
                        StructureStart start = owner.getStartForStructure(lair);
                        if (start != null) starts.add(start);
                    }
                    // A reference whose owner chunk is missing fences this whole chunk column.
                    if (unavailableOwner) pieces.add(new BoundingBox(cx << 4, level.getMinY(), cz << 4, (cx << 4) + 15, level.getMaxY() - 1, (cz << 4) + 15));
                }
                for (Structure camp : camps) {
                    StructureStart start = chunk.getStartForStructure(camp);
                    if (start != null) starts.add(start);
                }
            }
        }

        for (StructureStart start : starts) {
            // Invalid starts have no pieces to protect.
            if (!start.isValid()) continue;
            for (StructurePiece piece : start.getPieces()) {
                BoundingBox box = piece.getBoundingBox();
                // Domes are checked against their circular footprint rather than the whole box.
                if (registry.getKey(start.getStructure()).getPath().startsWith("ichor_dome_")) {
                    domes.add(new BoundingBox(box.minX(), box.minY() - 5, box.minZ(), box.maxX(), box.maxY() + 2, box.maxZ()));
                    continue;
                }
                // Only camp pieces become camp ground, and they are kept unpadded.
                if (start.getStructure() != lair) campGround.add(box);
                // Lair pieces get a one-block margin, camp pieces none.
                int margin = start.getStructure() == lair ? 1 : 0;
                // Every padded box reaches 5 blocks below the piece and 2 above it.
                pieces.add(new BoundingBox(box.minX() - margin, box.minY() - 5, box.minZ() - margin, box.maxX() + margin, box.maxY() + 2, box.maxZ() + margin));
            }
        }
        return new SiftCampProtection(pieces, domes, campGround);
    }

    private static ChunkAccess availableChunk(WorldGenLevel level, int x, int z) {
        // Returns the chunk only if it is present and has reached STRUCTURE_STARTS, without loading it.
        if (!level.hasChunk(x, z)) return null;
        return level.getChunk(x, z, ChunkStatus.STRUCTURE_STARTS, false);
    }

    /** Installs protection around the origin's chunk for this thread and returns the one to restore. */
    public static SiftCampProtection beginDecoration(WorldGenLevel level, BlockPos origin) {
        // A non-null value means decoration is already in progress on this thread, so it is left
        // in place.
        SiftCampProtection previous = DECORATION.get();
        if (previous == null && level.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)) {
            // Masking with ~15 gives the chunk's minimum corner: origin x = 37 becomes 32, and the
            // range 16..63 spans that chunk plus one neighbour on each side.
            int x = origin.getX() & ~15, z = origin.getZ() & ~15;
            DECORATION.set(around(level, x - 16, z - 16, x + 31, z + 31));
        }
        // The caller must pass this value to endDecoration, even when it is null, so the
        // thread-local is cleared or restored.
        return previous;
    }

    public static void endDecoration(SiftCampProtection previous) {
        if (previous == null) DECORATION.remove();
        else DECORATION.set(previous);
    }

    public static boolean protectsDecoration(BlockPos pos) {
        SiftCampProtection guard = DECORATION.get();
        return guard != null && guard.contains(pos);
    }

    /** Decorates the open camp floor columns inside the chunk starting at the given corner. */
    public static void decorateCampGround(WorldGenLevel level, int minX, int minZ) {
        // Decoration runs only in the Sift dimension.
        if (!level.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)) return;
        SiftCampProtection protection = around(level, minX, minZ, minX + 15, minZ + 15);
        for (BoundingBox box : protection.campGround) {
            // Clamps each camp box to this chunk so that only its own columns are decorated.
            for (int x = Math.max(minX, box.minX()); x <= Math.min(minX + 15, box.maxX()); x++) {
                for (int z = Math.max(minZ, box.minZ()); z <= Math.min(minZ + 15, box.maxZ()); z++) {
                    // The floor is the bottom layer of the camp piece, and only the three soil and
                    // sculk blocks listed qualify.
                    BlockPos floor = new BlockPos(x, box.minY(), z);
                    BlockState state = level.getBlockState(floor);
                    if (!state.is(ModBlocks.CORAL_SOIL) && !state.is(ModBlocks.HEALTHY_SCULK)
                        && !state.is(ModBlocks.DRY_HEALTHY_SCULK)) continue;
                    if (protection.isOpenCampColumn(level, floor, box.maxY())) {
                        // The seed mixes the world seed with the floor position, so a column
                        // decorates the same way whatever the order of chunks.
                        RandomSource random = RandomSource.create(level.getSeed() ^ floor.asLong() ^ 0x6a14cd37L);
                        SiftSurfaceDecorator.decorateCampGround(level, random, floor);
                    }
                }
            }
        }
    }

    /**
     * A column is open when every block from just above the floor up to the highest overlapping
     * camp top is air, with a minimum of the two blocks above the floor; for example, floor y = 64
     * with top 64 checks y = 65 and 66.
     */
    private boolean isOpenCampColumn(WorldGenLevel level, BlockPos floor, int defaultTop) {
        // Raise the top to any camp box over this column that starts at or below the floor's next block.
        int x = floor.getX(), z = floor.getZ(), top = defaultTop;
        for (BoundingBox box : campGround) {
            if (x >= box.minX() && x <= box.maxX() && z >= box.minZ() && z <= box.maxZ()
                && box.minY() <= floor.getY() + 1) top = Math.max(top, box.maxY());
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int y = floor.getY() + 1; y <= Math.max(floor.getY() + 2, top); y++) {
            if (!level.isEmptyBlock(pos.set(x, y, z))) return false;
        }
        return true;
    }

    /**
     * Dome boxes also require the position to fall inside the dome's circular footprint.
     */
    public boolean contains(BlockPos pos) {
        for (BoundingBox box : pieces) if (box.isInside(pos)) return true;
        for (BoundingBox box : domes) if (box.isInside(pos) && inDomeColumn(box, pos.getX(), pos.getZ())) return true;
        return false;
    }

    public boolean intersects(BoundingBox candidate) {
        for (BoundingBox box : pieces) if (box.intersects(candidate)) return true;
        for (BoundingBox box : domes) {
            if (!box.intersects(candidate)) continue;
            // Test the candidate's point nearest the dome centre against the circular footprint.
            int x = Math.max(candidate.minX(), Math.min(candidate.maxX(), (box.minX() + box.maxX()) / 2));
            int z = Math.max(candidate.minZ(), Math.min(candidate.maxZ(), (box.minZ() + box.maxZ()) / 2));
            if (inDomeColumn(box, x, z)) return true;
        }
        return false;
    }

    /**
     * Doubled coordinates keep the centre exact for even spans. Comparing against the doubled
     * radius, which is the X span, tests a circle of radius span / 2. Example: minX 0, maxX 10, x
     * = 10 gives dx = 10, which is within 11.
     */
    private static boolean inDomeColumn(BoundingBox box, int x, int z) {
        int dx = 2 * x - box.minX() - box.maxX();
        int dz = 2 * z - box.minZ() - box.maxZ();
        int diameter = box.getXSpan();
        return dx * dx + dz * dz <= diameter * diameter;
    }

    public static boolean intersects(WorldGenLevel level, BoundingBox candidate) {
        // Each call rescans the registry and nearby chunks through around.
        return around(level, candidate.minX(), candidate.minZ(), candidate.maxX(), candidate.maxZ()).intersects(candidate);
    }

    /**
     * Tests a square of side 2 * radius + 1, centred on x and z, over the whole build height.
     */
    public static boolean near(WorldGenLevel level, int x, int z, int radius) {
        return intersects(level, new BoundingBox(x - radius, level.getMinY(), z - radius,
            x + radius, level.getMaxY() - 1, z + radius));
    }
}
