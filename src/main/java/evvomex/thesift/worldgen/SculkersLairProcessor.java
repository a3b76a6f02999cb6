/*
 * Grows sculk colonies out of the soulshale walls of a placed lair template, puts up to two sculk
 * catalysts beside them and fringes them with sculk veins. finalizeProcessing copies the block
 * list into a position-to-state map and then runs its stages in a fixed order: fluid footprint,
 * exposed-surface detection, lobe fitting for each surface block, colony selection per connected
 * surface region, catalysts, then veins. Each stage reads the map edits made by the stages before
 * it. Randomness comes only from positional hashes keyed by the world seed, so the same world and
 * placement reproduce the layout. lobe, run and isExposed share the map to measure how far open
 * surface extends around a block.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.MultifaceBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

public final class SculkersLairProcessor implements StructureProcessor {
    /**
     * The processor has no configurable fields, so the unit codec just builds a fresh instance.
     */
    public static final MapCodec<SculkersLairProcessor> CODEC = MapCodec.unit(SculkersLairProcessor::new);

    @Override
    public MapCodec<SculkersLairProcessor> codec() {
        return CODEC;
    }

    /** Ellipsoid colony shape around a surface block, with the face it grows from. */
    private record Lobe(BlockPos center, double rx, double ry, double rz, Direction face) {}

    /** A fluid-footprint cell with its horizontal reach remaining. */
    private record Wet(BlockPos pos, int reach) {}

    /**
     * Positions in processed are world positions, but states are read as if still in template
     * orientation. The code therefore mirrors and rotates a state before checking its faces by
     * world direction, and converts new veins back with templateState. The returned list keeps
     * every input position and NBT in order and changes only states.
     */
    @Override
    public List<StructureTemplate.StructureBlockInfo> finalizeProcessing(
            ServerLevelAccessor level,
            BlockPos origin,
            BlockPos pivot,
            List<StructureTemplate.StructureBlockInfo> original,
            List<StructureTemplate.StructureBlockInfo> processed,
            StructurePlaceSettings settings
    ) {
        // With an empty list the min/max bounds would stay at their sentinel values, so the list
        // is returned unchanged.
        if (processed.isEmpty()) {
            return processed;
        }

        HashMap<BlockPos, BlockState> states = new HashMap<>();
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;

        for (StructureTemplate.StructureBlockInfo info : processed) {
            BlockPos p = info.pos();
            states.put(p, info.state());
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
            maxZ = Math.max(maxZ, p.getZ());
        }

        // Computed before any edits, so the catalyst and vein stages can avoid cells that fluid
        // from the template could reach.
        Set<BlockPos> wet = fluidFootprint(states);
        long layoutSeed = level.getLevel().getSeed() ^ 0x5343554c4b4c4149L; // "SCULKLAI"

        // ---- Colonies grow from structure walls only, never from layout air.
        HashSet<BlockPos> stone = new HashSet<>();
        HashSet<BlockPos> surface = new HashSet<>();
        for (StructureTemplate.StructureBlockInfo info : processed) {
            BlockPos pos = info.pos();
            BlockState state = info.state();
            // Each coordinate must lie at least two blocks inside the bounds. For example, with
            // minX 0 and maxX 20 only x from 2 to 18 qualifies, so the outer two shell layers
            // never become sculk.
            boolean interiorThickness = pos.getX() > minX + 1
                    && pos.getX() < maxX - 1
                    && pos.getY() > minY + 1
                    && pos.getY() < maxY - 1
                    && pos.getZ() > minZ + 1
                    && pos.getZ() < maxZ - 1;
            if (interiorThickness
                    && state.getFluidState().isEmpty()
                    && (state.is(ModBlocks.SOULSHALE)
                    || state.is(ModBlocks.SOULSHALE_SLAB)
                    || state.is(ModBlocks.SOULSHALE_STAIRS))) {
                stone.add(pos);
                // A stone block counts as surface when any of its six neighbours is air or
                // replaceable without fluid; neighbours outside the template never count.
                for (Direction direction : Direction.values()) {
                    if (isExposed(states, pos.relative(direction))) {
                        surface.add(pos);
                        break;
                    }
                }
            }
        }

        ArrayList<BlockPos> candidates = new ArrayList<>(surface);
        // The hash order gives a reproducible, seed-dependent order for lobe fitting and breaks
        // ties in the sort below.
        candidates.sort(Comparator.comparingLong(pos -> hash(pos, layoutSeed)));
        HashMap<BlockPos, Lobe> lobes = new HashMap<>();
        for (BlockPos candidate : candidates) {
            Lobe lobe = lobe(candidate, surface, states);
            if (lobe != null) {
                lobes.put(candidate, lobe);
            }
        }
        // Floor-grown lobes come first, then walls, then ceilings, and blocks with no valid lobe
        // (priority 3) come last; equal priorities keep their hash order.
        candidates.sort(Comparator
                .comparingInt((BlockPos pos) -> priority(lobes.get(pos)))
                .thenComparingLong(pos -> hash(pos, layoutSeed)));

        HashSet<BlockPos> visited = new HashSet<>();
        HashSet<BlockPos> colonies = new HashSet<>();
        ArrayList<BlockPos> selectedCenters = new ArrayList<>();
        // These counters are shared across all regions, so the whole structure gets at most two
        // floor colonies, two wall colonies and one ceiling colony.
        int[] selectedByPlane = new int[3]; // floor, wall, ceiling
        for (BlockPos seedPos : candidates) {
            // Flood-fills the six-connected surface region that holds this candidate; marking
            // blocks visited as they are queued keeps any region from being processed twice.
            if (!visited.add(seedPos)) {
                continue;
            }
            HashSet<BlockPos> component = new HashSet<>();
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(seedPos);
            while (!queue.isEmpty()) {
                BlockPos pos = queue.removeFirst();
                component.add(pos);
                for (Direction direction : Direction.values()) {
                    BlockPos next = pos.relative(direction);
                    if (surface.contains(next) && visited.add(next)) {
                        queue.addLast(next);
                    }
                }
            }
            // Regions with fewer than 12 surface blocks get no colony.
            if (component.size() < 12) {
                continue;
            }

            int componentColonies = 0;
            // Walking the full candidate list rather than the region picks centers inside the
            // region in priority-then-hash order.
            for (BlockPos center : candidates) {
                if (!component.contains(center)) {
                    continue;
                }
                // A center must be at least 7 blocks (squared distance 49) from every center
                // already chosen in any region.
                if (selectedCenters.stream().anyMatch(previous -> previous.distSqr(center) < 49.0)) {
                    continue;
                }
                Lobe lobe = lobes.get(center);
                if (lobe == null) {
                    continue;
                }
                int plane = priority(lobe);
                int maxForPlane = plane == 2 ? 1 : 2;
                if (selectedByPlane[plane] >= maxForPlane) {
                    continue;
                }
                HashSet<BlockPos> proposed = new HashSet<>();
                // The scan box rounds each radius up, so rx 2.65 scans x offsets -3 to 3; the
                // ellipsoid test below trims the corners.
                int rx = (int) Math.ceil(lobe.rx());
                int ry = (int) Math.ceil(lobe.ry());
                int rz = (int) Math.ceil(lobe.rz());
                for (int x = -rx; x <= rx; x++) {
                    for (int y = -ry; y <= ry; y++) {
                        for (int z = -rz; z <= rz; z++) {
                            BlockPos pos = center.offset(x, y, z);
                            if (!stone.contains(pos)) {
                                continue;
                            }
                            double radial = (x * x) / (lobe.rx() * lobe.rx())
                                    + (y * y) / (lobe.ry() * lobe.ry())
                                    + (z * z) / (lobe.rz() * lobe.rz());
                            // The threshold wobbles around 0.90 with noise sampled at a 1/2.9
                            // block scale, which gives a ragged ellipsoid edge; only stone blocks
                            // are ever proposed.
                            double edge = 0.90 + 0.16 * SiftOrganicNoise.sample(
                                    layoutSeed ^ 0x1f,
                                    pos.getX() / 2.9,
                                    pos.getY() / 2.9,
                                    pos.getZ() / 2.9
                            );
                            if (radial < edge) {
                                proposed.add(pos);
                            }
                        }
                    }
                }

                // Keep only the part of the colony connected to its center.
                HashSet<BlockPos> connected = new HashSet<>();
                // The queue is empty after the region flood fill and is reused here. Positions
                // outside the proposed set are dropped when dequeued, so the fill stays inside the
                // ellipsoid.
                queue.add(center);
                while (!queue.isEmpty()) {
                    BlockPos pos = queue.removeFirst();
                    if (!proposed.contains(pos) || !connected.add(pos)) {
                        continue;
                    }
                    for (Direction direction : Direction.values()) {
                        queue.addLast(pos.relative(direction));
                    }
                }
                // Only exposed blocks are counted, so a lobe that mostly sinks into the wall
                // thickness is rejected even if it covers many stone blocks.
                long remainingSurface = connected.stream().filter(surface::contains).count();
                if (remainingSurface < 12) {
                    continue;
                }

                colonies.addAll(connected);
                selectedCenters.add(center);
                selectedByPlane[plane]++;
                // A region with more than 180 surface blocks may hold up to four colonies and
                // smaller ones two, still within the per-plane limits.
                if (++componentColonies >= (component.size() > 180 ? 4 : 2)) {
                    break;
                }
            }
        }
        // Later stages read these sculk blocks from the map, for example the catalyst support test
        // and the vein support test.
        for (BlockPos pos : colonies) {
            states.put(pos, Blocks.SCULK.defaultBlockState());
        }

        // ---- Catalysts sit on surface blocks near colonies, enclosed by at
        // least two walls.
        ArrayList<BlockPos> floorCandidates = new ArrayList<>(surface);
        // Hash order decides which qualifying spots win the two catalyst slots.
        floorCandidates.sort(Comparator.comparingLong(pos -> hash(pos, layoutSeed)));
        ArrayList<BlockPos> catalysts = new ArrayList<>();
        for (BlockPos floor : floorCandidates) {
            BlockPos pos = floor.above();
            // The catalyst goes in the block above a surface block. That block must be air and
            // must not be in or next to a fluid-footprint cell.
            if (!isAir(states, pos) || nearWet(wet, pos)) {
                continue;
            }
            BlockState below = states.get(floor);
            if (!below.isFaceSturdy(level, floor, Direction.UP)) {
                continue;
            }
            // Some colony block must lie within 3 blocks (squared distance 9) of the supporting
            // block.
            if (colonies.stream().noneMatch(colony -> colony.distSqr(floor) <= 9.0)) {
                continue;
            }
            int enclosing = 0;
            // Neighbours missing from the template are not air, so they count as enclosing walls.
            for (Direction horizontal : Direction.Plane.HORIZONTAL) {
                if (!isAir(states, pos.relative(horizontal))) {
                    enclosing++;
                }
            }
            if (enclosing < 2) {
                continue;
            }
            // Catalysts are capped at two and must be at least 6 blocks apart; later candidates
            // still loop but place nothing.
            if (catalysts.size() < 2 && catalysts.stream().noneMatch(catalyst -> catalyst.distSqr(pos) < 36.0)) {
                states.put(pos, Blocks.SCULK_CATALYST.defaultBlockState());
                catalysts.add(pos);
            }
        }

        // Veins fringe the colonies, denser close to them, and stay away from
        // fluids.
        HashMap<BlockPos, Integer> influence = new HashMap<>();
        // Records the smallest squared distance from any colony block for every position within
        // squared distance 5. For example, offset (2,1,0) stores 5, while (2,1,1) at 6 is left
        // out.
        for (BlockPos colony : colonies) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dy = -2; dy <= 2; dy++) {
                    for (int dz = -2; dz <= 2; dz++) {
                        int distance = dx * dx + dy * dy + dz * dz;
                        if (distance <= 5) {
                            influence.merge(colony.offset(dx, dy, dz), distance, Math::min);
                        }
                    }
                }
            }
        }
        for (StructureTemplate.StructureBlockInfo info : processed) {
            BlockPos pos = info.pos();
            BlockState state = states.get(pos);
            // Only air or existing veins without fluid may become veins. Existing veins are
            // re-evaluated, so they can gain faces or be removed.
            if ((!state.isAir() && !state.is(Blocks.SCULK_VEIN)) || !state.getFluidState().isEmpty()) {
                continue;
            }
            boolean previousVein = state.is(Blocks.SCULK_VEIN);
            boolean wallSlot = false;
            if (nearWet(wet, pos)) {
                continue;
            }
            BlockState worldState = state.mirror(settings.getMirror()).rotate(settings.getRotation());
            BlockState vein = Blocks.SCULK_VEIN.defaultBlockState();
            for (Direction direction : Direction.values()) {
                BlockPos support = pos.relative(direction);
                BlockState supportState = states.get(support);
                if (supportState == null || !supportState.getFluidState().isEmpty()) {
                    continue;
                }
                boolean existingFace = previousVein
                        && worldState.getValue(MultifaceBlock.getFaceProperty(direction));
                int distance = influence.getOrDefault(support, 99);
                // Density falls with distance: 0.60 at squared distance 1, about 0.50 at 2, 0.35
                // at 4 and about 0.29 at 5. Faces against colony blocks themselves use 0.20, and
                // supports with no influence entry (default 99) never qualify.
                double density = distance == 0 ? 0.20 : 0.85 - Math.sqrt(distance) * 0.25;
                // Shifting out 11 bits leaves 53 bits, and scaling by 2^-53 maps them into [0, 1).
                // XORing the direction ordinal into the seed gives each face its own roll.
                double noise = (hash(pos.relative(direction), layoutSeed ^ direction.ordinal()) >>> 11)
                        * 0x1.0p-53;
                // Because && binds tighter than ||, a face already present in the template is kept
                // regardless of density. Every face, old or new, still needs a sturdy support side
                // facing this block.
                if ((existingFace || distance <= 5 && noise < density)
                        && supportState.mirror(settings.getMirror()).rotate(settings.getRotation())
                        .isFaceSturdy(level, support, direction.getOpposite())) {
                    vein = vein.setValue(MultifaceBlock.getFaceProperty(direction), true);
                    wallSlot = true;
                }
            }
            // A former vein left with no supported face becomes air rather than staying as a
            // faceless vein.
            if (wallSlot) {
                states.put(pos, templateState(vein, settings));
            } else if (previousVein) {
                states.put(pos, Blocks.AIR.defaultBlockState());
            }
        }

        // Rebuilds the list in input order, keeping each position and its NBT.
        List<StructureTemplate.StructureBlockInfo> result = new ArrayList<>(processed.size());
        for (StructureTemplate.StructureBlockInfo info : processed) {
            result.add(new StructureTemplate.StructureBlockInfo(info.pos(), states.get(info.pos()), info.nbt()));
        }
        return result;
    }

    /** Fits an ellipsoid to the exposed surface around a block and chooses the face it grows from. */
    private static Lobe lobe(BlockPos root, Set<BlockPos> surface, Map<BlockPos, BlockState> states) {
        Lobe best = null;
        double bestVolume = 0;
        // Faces are tried floor-first (UP), then the four walls, then the ceiling, matching
        // priority. Only faces whose neighbour in that direction is exposed are considered.
        for (Direction face : new Direction[]{
                Direction.UP,
                Direction.NORTH,
                Direction.SOUTH,
                Direction.WEST,
                Direction.EAST,
                Direction.DOWN
        }) {
            if (!isExposed(states, root.relative(face))) {
                continue;
            }
            Direction.Axis normal = face.getAxis();
            // The axis normal to the face keeps radius 1.80, which sets a fixed depth into the
            // wall.
            double[] radii = {1.80, 1.80, 1.80};
            double volume = 1.0;
            for (Direction.Axis axis : Direction.Axis.values()) {
                if (axis == normal) {
                    continue;
                }
                Direction positive = Direction.fromAxisAndDirection(
                        axis,
                        Direction.AxisDirection.POSITIVE
                );
                int reachPositive = run(root, positive, face, surface, states);
                int reachNegative = run(root, positive.getOpposite(), face, surface, states);
                // The radius is the shorter reach minus 0.35, capped at 3.80: reach 2 gives 1.65,
                // 3 gives 2.65, 4 gives 3.65, and 5 or more hits the cap.
                double radius = Math.min(3.80, Math.min(reachPositive, reachNegative) - 0.35);
                radii[axis.ordinal()] = radius;
                volume *= radius;
            }
            // Volume multiplies only the two in-plane radii. Reaches 3 and 3 give about 7.0 and
            // pass 5.5, while 2 and 3 give about 4.4 and fail. A lower-priority face wins
            // outright; among walls the larger volume wins, and on a tie the earlier wall in the
            // array wins.
            if (volume >= 5.5 && radii[0] > 0 && radii[1] > 0 && radii[2] > 0
                    && (best == null || priority(face) < priority(best.face())
                    || priority(face) == priority(best.face()) && volume > bestVolume)) {
                bestVolume = volume;
                best = new Lobe(root, radii[0], radii[1], radii[2], face);
            }
        }
        return best;
    }

    /**
     * Blocks with no lobe rank 3, after floor (0), wall (1) and ceiling (2).
     */
    private static int priority(Lobe lobe) {
        return lobe == null ? 3 : priority(lobe.face());
    }

    private static int priority(Direction face) {
        return face == Direction.UP ? 0 : face == Direction.DOWN ? 2 : 1;
    }

    /**
     * Counts consecutive steps along direction, up to 6, that still have exposed surface facing
     * the same way. Each step checks the block in line plus one block on each side along the face
     * normal, so the run survives single-block steps in a floor or wall. Returns 0 when the first
     * step fails.
     */
    private static int run(
            BlockPos origin,
            Direction direction,
            Direction exposure,
            Set<BlockPos> surface,
            Map<BlockPos, BlockState> states
    ) {
        int distance;
        for (distance = 0; distance < 6; distance++) {
            BlockPos center = origin.relative(direction, distance + 1);
            boolean exposed = false;
            for (int offset = -1; offset <= 1; offset++) {
                BlockPos probe = center.relative(exposure, offset);
                if (surface.contains(probe) && isExposed(states, probe.relative(exposure))) {
                    exposed = true;
                    break;
                }
            }
            if (!exposed) {
                break;
            }
        }
        return distance;
    }

    /**
     * Positions outside the template map are never exposed, so surfaces are judged only against
     * the template's own blocks.
     */
    private static boolean isExposed(Map<BlockPos, BlockState> states, BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null && state.getFluidState().isEmpty()
                && (state.isAir() || state.canBeReplaced());
    }

    /**
     * Positions missing from the map count as not air.
     */
    private static boolean isAir(Map<BlockPos, BlockState> states, BlockPos pos) {
        BlockState state = states.get(pos);
        return state != null && state.isAir();
    }

    /**
     * Estimates where template fluid could flow. Each fluid block starts with reach 7; horizontal
     * moves lose 1, downward moves reset to 7, and upward moves are skipped. Spread enters only
     * air or vein blocks in the map, and only with a higher reach than a cell already holds. For
     * example, water on a flat floor marks air up to 7 blocks sideways, and dropping off a ledge
     * restores reach 7. The result includes the fluid blocks themselves.
     */
    private static Set<BlockPos> fluidFootprint(Map<BlockPos, BlockState> states) {
        HashMap<BlockPos, Integer> reach = new HashMap<>();
        ArrayDeque<Wet> queue = new ArrayDeque<>();
        for (Map.Entry<BlockPos, BlockState> entry : states.entrySet()) {
            if (!entry.getValue().getFluidState().isEmpty()) {
                reach.put(entry.getKey(), 7);
                queue.add(new Wet(entry.getKey(), 7));
            }
        }
        while (!queue.isEmpty()) {
            Wet wet = queue.removeFirst();
            for (Direction direction : Direction.values()) {
                if (direction == Direction.UP) {
                    continue;
                }
                int next = direction == Direction.DOWN ? 7 : wet.reach() - 1;
                if (next < 0) {
                    continue;
                }
                BlockPos neighbor = wet.pos().relative(direction);
                BlockState state = states.get(neighbor);
                if (state == null || !state.isAir() && !state.is(Blocks.SCULK_VEIN)
                        || reach.getOrDefault(neighbor, -1) >= next) {
                    continue;
                }
                reach.put(neighbor, next);
                queue.addLast(new Wet(neighbor, next));
            }
        }
        return reach.keySet();
    }

    /**
     * True when the position or any of its six neighbours is in the footprint.
     */
    private static boolean nearWet(Set<BlockPos> wet, BlockPos pos) {
        if (wet.contains(pos)) {
            return true;
        }
        for (Direction direction : Direction.values()) {
            if (wet.contains(pos.relative(direction))) {
                return true;
            }
        }
        return false;
    }

    /** Stores a world-space block state in the template's original coordinate space. */
    private static BlockState templateState(BlockState worldState, StructurePlaceSettings settings) {
        // The two quarter turns are swapped to invert them, while NONE and the half turn are their
        // own inverses. Undoing rotation before mirror reverses the mirror-then-rotate order used
        // when reading states.
        Rotation inverse = switch (settings.getRotation()) {
            case CLOCKWISE_90 -> Rotation.COUNTERCLOCKWISE_90;
            case COUNTERCLOCKWISE_90 -> Rotation.CLOCKWISE_90;
            default -> settings.getRotation();
        };
        return worldState.rotate(inverse).mirror(settings.getMirror());
    }

    /** Deterministic positional hash. */
    private static long hash(BlockPos pos, long seed) {
        // Each coordinate is scaled by its own large odd multiplier and added to the seed, and the
        // sum is then mixed by SiftTerrainShapeNoise.hash.
        return SiftTerrainShapeNoise.hash(
                seed
                        + pos.getX() * -7046029254386353131L
                        + pos.getY() * 7146057691288625177L
                        + pos.getZ() * -7723592293110705685L
        );
    }
}
