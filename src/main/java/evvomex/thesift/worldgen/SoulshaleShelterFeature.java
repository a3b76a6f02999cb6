/*
 * Places a soulshale shelter room from a 9×5×9 template, in chunks picked by a seeded selection
 * check. The room is sunk into solid rock of the soulshale caves, with a doorway that opens onto a
 * cave floor. place scans the chunk's columns for a floor entrance and tries each rotation and
 * each burial depth until fitsWall and decorationsHaveSupport both accept one. It then claims the
 * spot in SiftLandmarkTracker, reserves the footprint through SiftFeaturePlacementGuard and
 * records the footprint with SiftTerrainFeatureMemory before placeRoom writes any block. placeRoom
 * carves the room, places the template without its decorations and soulshale, restores the stone
 * those decorations need, and then re-adds the decorations. All positions are computed in template
 * space and mapped into the world by the at helper.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.block.OvergrownWillowVinesBlock;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** A soulshale shelter template buried into a cave wall of the soulshale caves. */
public final class SoulshaleShelterFeature implements Feature {
    /**
     * The feature takes no configuration, so the codec only rebuilds a new instance.
     */
    public static final MapCodec<SoulshaleShelterFeature> CODEC = MapCodec.unit(SoulshaleShelterFeature::new);

    /**
     * CELL_CHUNKS, SALT and CANDIDATES are only passed, with the world seed, to
     * SiftLandmarkPlacement.isSelectedChunk.
     */
    public static final int CELL_CHUNKS = 8;
    public static final int CANDIDATES = 1;
    public static final long SALT = 7670146607783890456L;
    /**
     * MIN_SEPARATION is the distance passed to both the nearest-shelter check and the shelter
     * claim.
     */
    public static final int MIN_SEPARATION = 96;

    /**
     * One entry per template variant, so the length of 12 fixes the range of the variant draw.
     * Each value is the template-space z of the door line, and the pattern 4, 3, 5 repeats.
     */
    private static final int[] DOOR_Z = {
            4, 3, 5, 4, 3, 5, 4, 3, 5, 4, 3, 5
    };
    /**
     * Burial pushes the room's front up to three blocks further into the wall from the entrance,
     * which lengthens the doorway passage and the footprint in negative template x.
     */
    private static final int MAX_BURIAL = 3;

    @Override
    public MapCodec<SoulshaleShelterFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        // The chunk check runs before any random draw, so chunks that are not selected use no
        // randomness.
        if (!SiftLandmarkPlacement.isSelectedChunk(level.getSeed(), origin,
                CELL_CHUNKS, SALT, CANDIDATES)) return false;

        // Variant v loads the template soulshale_shelter_(v+1), so shelters 1 to 12 are used.
        int variant = random.nextInt(DOOR_Z.length);
        Optional<StructureTemplate> maybeTemplate = level.getLevel().getStructureTemplateManager().get(
                Identifier.fromNamespaceAndPath("the_sift", "soulshale_shelter_" + (variant + 1)));
        if (maybeTemplate.isEmpty()) return false;
        StructureTemplate template = maybeTemplate.get();

        // Every offset below assumes a 9×5×9 template, so a template of any other size is refused.
        if (template.getSize().getX() != 9 || template.getSize().getY() != 5 || template.getSize().getZ() != 9) return false;
        SiftWorldgenBounds bounds = SiftWorldgenBounds.aroundWithNeighbourMargin(origin);
        // Clearing the low four bits gives the chunk's minimum corner, and this also holds for
        // negatives: -5 & ~15 = -16.
        int minX = origin.getX() & ~15;
        int minZ = origin.getZ() & ~15;
        int start = random.nextInt(256);
        int firstRotation = random.nextInt(4);
        Rotation[] rotations = Rotation.values();

        // Visit the chunk's columns in a scrambled order and scan each from
        // the top down for a cave-floor entrance, then try every wall
        // orientation and burial depth from that entrance.
        for (int offset = 0; offset < 256; offset++) {
            // Because 73 is odd it shares no factor with 256, so the 256 steps reach each column
            // exactly once: with start 0 the order is 0, 73, 146, 219, 36 and so on. The low
            // nibble is x and the high nibble is z.
            int column = (start + offset * 73) & 255;
            int x = minX + (column & 15), z = minZ + (column >> 4);
            // The scan starts at least 6 blocks below the surface rock and 8 below the build
            // limit. It runs down to y = 12 or four above the minimum Y, whichever is higher.
            int top = Math.min(level.getMaxY() - 8, SiftCaveHabitat.surfaceRockBottom(level, x, z) - 6);
            for (int y = top; y >= Math.max(12, level.getMinY() + 4); y--) {
                BlockPos entrance = new BlockPos(x, y, z);
                // An entrance needs two clear blocks of headroom standing on rock.
                if (!clear(level, entrance) || !clear(level, entrance.above()) || !rock(level, entrance.below()))
                    continue;
                if (!SiftCaveHabitat.biome(level, entrance).is(TheSiftDimension.SOULSHALE_CAVES)) continue;
                // This is a quick check; tryClaimShelter below checks the same distance again when
                // it claims.
                if (SiftLandmarkTracker.nearestOther(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER,
                        entrance, MIN_SEPARATION, null).isPresent()) continue;

                for (int r = 0; r < 4; r++) {
                    Rotation rotation = rotations[(firstRotation + r) % 4];
                    for (int burial = 0; burial <= MAX_BURIAL; burial++) {
                        // The base is chosen so that template (-burial, 1, doorZ) lands on the
                        // entrance. With no rotation, burial 2, doorZ 4 and the entrance at (100,
                        // 30, 200), the base is (102, 29, 196).
                        BlockPos base = entrance.subtract(
                                transform(-burial, 1, DOOR_Z[variant], rotation));
                        if (!fitsWall(level, bounds, base, rotation, DOOR_Z[variant], burial, wide(variant))
                                || !decorationsHaveSupport(level, template, base, rotation)) continue;
                        // These are the template-space corners of the footprint plus its shell.
                        // Rotation can swap them on either axis, so the min and max are taken per
                        // axis before reserving.
                        BlockPos min = at(base, rotation, -burial - 3, -1, -1);
                        BlockPos max = at(base, rotation, 9, 5, 9);
                        // A failed claim ends the whole placement, not only this orientation.
                        if (!SiftLandmarkTracker.tryClaimShelter(entrance, MIN_SEPARATION)) return false;
                        if (!SiftFeaturePlacementGuard.tryReserveSolid(
                                Math.min(min.getX(), max.getX()), Math.min(min.getZ(), max.getZ()),
                                Math.max(min.getX(), max.getX()), Math.max(min.getZ(), max.getZ()))) {
                            // The claim is released so that the failed reservation does not block
                            // this entrance for later attempts.
                            SiftLandmarkTracker.forget(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, entrance);
                            continue;
                        }
                        // The protected columns cover template x from -burial-3 to 9 and z from -1
                        // to 9, from one below the base up to base + 5.
                        for (int mx = -burial - 3; mx <= 9; mx++) {
                            for (int mz = -1; mz <= 9; mz++) {
                                BlockPos footprint = at(base, rotation, mx, 0, mz);
                                SiftTerrainFeatureMemory.protectShelter(footprint.getX(), footprint.getZ(),
                                        base.getY() - 1, base.getY() + 5);
                            }
                        }
                        // When placement fails, only the tracker claim is released before
                        // returning false.
                        if (!placeRoom(level, template, base, rotation, random, variant, burial)) {
                            SiftLandmarkTracker.forget(SiftLandmarkTracker.Kind.SOULSHALE_SHELTER, entrance);
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the whole template-space layout. Negative x is the open approach, x 0 to 2 is the
     * front strip, x 3 to 9 is the buried room with its shell, and the doorway runs along doorZ
     * from -burial to 3. It rejects on the first failed check.
     */
    private static boolean fitsWall(WorldGenLevel level, SiftWorldgenBounds bounds, BlockPos base,
                                    Rotation rotation, int doorZ, int burial, boolean wide) {
        // Every footprint corner must lie within the writable bounds and
        // away from portals.
        for (int x : new int[]{-burial - 3, 9}) {
            for (int z : new int[]{-1, 9}) {
                BlockPos corner = at(base, rotation, x, 0, z);
                if (!bounds.contains(corner) || SiftFeaturePlacementGuard.intersectsPortal(corner, 1))
                    return false;
            }
        }

        // The room centre must be in grim cave habitat and clear of other
        // reserved landmarks.
        BlockPos room = at(base, rotation, 5, 2, 4);
        if (!SiftCaveHabitat.grim(level, room)
                || SiftFeaturePlacementGuard.intersectsReservedLandmark(room, 7)) return false;

        // The approach outside the door needs headroom and a floor at most
        // one step down.
        for (int mx = -burial - 2; mx <= -burial; mx++) {
            // The approach covers three cells in front of the buried front, at template x
            // -burial-2 to -burial, at door height.
            BlockPos door = at(base, rotation, mx, 1, doorZ);
            if (!clear(level, door) || !clear(level, door.above())) return false;
            BlockPos support = door.below();
            // The floor under the approach may be rock, or a clear block with rock beneath it,
            // which allows a single step down.
            if (!rock(level, support) && (!clear(level, support) || !rock(level, support.below())))
                return false;
        }
        // The wall facing the door line must be solid.
        if (!rock(level, at(base, rotation, 8, 2, doorZ))) return false;
        // The columns on either side of the door frame must be solid...
        for (int sz : new int[]{2, 6})
            for (int y = 0; y <= 3; y++)
                if (!rock(level, at(base, rotation, 2, y, sz))) return false;
        // ...and so must the floor beneath the frame.
        for (int sz = 3; sz <= 5; sz++) {
            // This checks template x = 2 at y = 0 for z 3 to 5.
            BlockPos foundation = at(base, rotation, 2, 0, sz);
            if (!rock(level, foundation)) return false;
        }

        // The room's volume, with a one-block shell, must be solid,
        // writable rock.
        for (int x = 3; x <= 9; x++)
            for (int z = -1; z <= 9; z++)
                for (int y = -1; y <= 5; y++) {
                    // It covers x 3 to 9, z -1 to 9 and y -1 to 5. Every block there must already
                    // be rock, so the room only fits inside solid wall.
                    BlockPos target = at(base, rotation, x, y, z);
                    if (!rock(level, target) || !writable(level, target)) return false;
                }
        // The front strip may be rock or open cave, but must be writable.
        for (int x = 0; x <= 2; x++)
            for (int z = 0; z <= 8; z++)
                for (int y = 0; y <= 4; y++) {
                    BlockPos cavity = at(base, rotation, x, y, z);
                    // A block with fluid or a block entity fails both rock and clear, so such
                    // blocks reject the site.
                    if (!writable(level, cavity) || (!rock(level, cavity) && !clear(level, cavity)))
                        return false;
                }
        // The doorway passage needs a rock floor and a writable opening.
        for (int mx = -burial; mx <= 3; mx++)
            for (int mz = doorZ; mz <= doorZ + (wide ? 1 : 0); mz++) {
                // For wide variants the passage spans doorZ and doorZ + 1.
                if (!rock(level, at(base, rotation, mx, 0, mz))) return false;
                for (int y = 1; y <= 2; y++) {
                    // The passage blocks at y 1 to 2 may be rock or open, because placeRoom carves
                    // them to air.
                    BlockPos doorway = at(base, rotation, mx, y, mz);
                    if (!writable(level, doorway)
                            || (!rock(level, doorway) && !clear(level, doorway))) return false;
                }
            }
        return true;
    }

    /**
     * Writes the shelter and returns false only when the template's placeInWorld fails. Carving,
     * stone restoration and decoration placement all use UPDATE_CLIENTS.
     */
    private static boolean placeRoom(WorldGenLevel level, StructureTemplate template, BlockPos base,
                                     Rotation rotation, RandomSource random, int variant, int burial) {
        List<Block> natural = decorationBlocks();
        // A copy is made because decorationBlocks returns an immutable List.of.
        List<Block> ignored = new ArrayList<>(natural);
        // With these blocks ignored, placeInWorld writes only the rest of the template. Air,
        // soulshale and the decorations are written by hand around it.
        ignored.add(Blocks.STRUCTURE_BLOCK);
        ignored.add(Blocks.AIR);
        ignored.add(ModBlocks.SOULSHALE);
        StructurePlaceSettings settings = new StructurePlaceSettings()
                .setRotation(rotation).setMirror(Mirror.NONE).setIgnoreEntities(true)
                .setKnownShape(false).setRandom(random)
                .addProcessor(new BlockIgnoreProcessor(ignored));
        // Record the template's authored air; it decides below whether the
        // space above a decoration is cleared too.
        List<StructureTemplate.StructureBlockInfo> naturalInfos = decorationInfos(template, base, settings);
        // The positions are world positions under the placement's rotation, so they can be
        // compared directly with the decoration positions.
        Set<BlockPos> airAboveNatural = new HashSet<>();
        for (var air : template.filterBlocks(base, settings, Blocks.AIR))
            airAboveNatural.add(air.pos());
        // Carve the authored air inside the rock shell, then open the doorway.
        for (var structureAir : template.filterBlocks(BlockPos.ZERO, new StructurePlaceSettings(), Blocks.AIR)) {
            BlockPos position = structureAir.pos();
            if (position.getX() < 3) continue;
            level.setBlock(at(base, rotation, position.getX(), position.getY(), position.getZ()),
                    Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        // This carves the same passage that fitsWall checked, at y 1 to 2 from -burial to 3, and
        // two blocks wide for wide variants.
        for (int mx = -burial; mx <= 3; mx++)
            for (int mz = DOOR_Z[variant]; mz <= DOOR_Z[variant] + (wide(variant) ? 1 : 0); mz++)
                for (int y = 1; y <= 2; y++)
                level.setBlock(at(base, rotation, mx, y, mz), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);

        // Clear the decoration positions, and the authored air above
        // non-vine decorations, before the template goes in.
        for (var info : naturalInfos) {
            level.setBlock(info.pos(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
            // Vine decorations do not clear the authored air above them.
            if (!info.state().is(ModBlocks.ASH_WILLOW_VINES) && airAboveNatural.contains(info.pos().above()))
                level.setBlock(info.pos().above(), Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS);
        }
        if (!template.placeInWorld(level, base, base, settings, random, Block.UPDATE_CLIENTS)) return false;

        // The processor skips soulshale, so restore the authored stone that
        // supports each decoration: beneath upright ones, behind vine faces.
        Map<BlockPos, BlockState> authoredStone = authoredStone(template, base, settings);
        for (var info : naturalInfos) {
            // For each face a vine has set, among the four sides and UP, the authored soulshale at
            // that neighbour is written back.
            if (info.state().is(ModBlocks.ASH_WILLOW_VINES)) {
                for (Direction face : new Direction[]{
                        Direction.NORTH, Direction.EAST, Direction.SOUTH,
                        Direction.WEST, Direction.UP}) {
                    BooleanProperty property = VineBlock.getPropertyForFace(face);
                    if (!info.state().hasProperty(property)
                            || !info.state().getValue(property)) continue;
                    BlockPos support = info.pos().relative(face);
                    BlockState stone = authoredStone.get(support);
                    if (stone != null) {
                        level.setBlock(support, stone, Block.UPDATE_CLIENTS);
                    }
                }
                continue;
            }
            // Authored soulshale is written downward for up to three blocks, stopping at the first
            // position without authored stone or after overwriting a block that was already rock.
            // For example, with a bush at y 10, soulshale authored at 9 and 8, air at 9 and rock
            // at 8, both 9 and 8 are written.
            for (int below = 1; below <= 3; below++) {
                BlockPos support = info.pos().below(below);
                BlockState stone = authoredStone.get(support);
                if (stone == null) break;
                boolean alreadyStone = rock(level, support);
                level.setBlock(support, stone, Block.UPDATE_CLIENTS);
                if (alreadyStone) break;
            }
        }

        // Put the decorations back from the top down, only where they can
        // survive.
        List<StructureTemplate.StructureBlockInfo> candidates = naturalInfos;
        // This sorts naturalInfos in place, highest Y first. A decoration is therefore placed
        // after any decoration above it, which its canSurvive check may depend on.
        candidates.sort(Comparator.comparingInt((StructureTemplate.StructureBlockInfo i) -> i.pos().getY()).reversed());
        for (var info : candidates) {
            // Positions that are now occupied, or where the state cannot survive, are left without
            // a decoration.
            if (!level.isEmptyBlock(info.pos()) || !info.state().canSurvive(level, info.pos())) continue;
            level.setBlock(info.pos(), info.state(), Block.UPDATE_CLIENTS);
        }
        // Refresh the bottom faces of willow vines against what ended up
        // beneath them.
        for (var info : candidates) {
            // The current state is read back because the decoration may have been skipped above.
            BlockState current = level.getBlockState(info.pos());
            if (current.is(ModBlocks.ASH_WILLOW_VINES)
                    || current.is(ModBlocks.ASH_WILLOW_VINES_PLANT)) {
                BlockState refreshed = OvergrownWillowVinesBlock.refreshBottomFaces(
                        current, level.getBlockState(info.pos().below()));
                // UPDATE_KNOWN_SHAPE is added to the flags for this rewrite.
                level.setBlock(info.pos(), refreshed, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
        return true;
    }

    /**
     * These blocks are both what the processor skips and what is re-added by hand in placeRoom.
     */
    private static List<Block> decorationBlocks() {
        return List.of(ModBlocks.GRIM_BUSH, ModBlocks.ASH_WILLOW_VINES,
                Blocks.DYED_CANDLE.black(), Blocks.DYED_CANDLE.white());
    }

    private static List<StructureTemplate.StructureBlockInfo> decorationInfos(
            StructureTemplate template, BlockPos base, StructurePlaceSettings settings) {
        List<StructureTemplate.StructureBlockInfo> infos = new ArrayList<>();
        for (Block block : decorationBlocks())
            infos.addAll(template.filterBlocks(base, settings, block));
        return infos;
    }

    /**
     * The map is keyed by world position under the given settings, so the same base and rotation
     * must be used as at the lookup.
     */
    private static Map<BlockPos, BlockState> authoredStone(
            StructureTemplate template, BlockPos base, StructurePlaceSettings settings) {
        Map<BlockPos, BlockState> states = new HashMap<>();
        for (var info : template.filterBlocks(base, settings, ModBlocks.SOULSHALE))
            states.put(info.pos(), info.state());
        return states;
    }

    private static boolean decorationsHaveSupport(WorldGenLevel level, StructureTemplate template,
                                                  BlockPos base, Rotation rotation) {
        // Only the rotation is set; the mirror stays at its default of NONE, which matches the
        // mirror placeRoom sets.
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(rotation);
        Map<BlockPos, BlockState> authoredStone = authoredStone(template, base, settings);
        for (var info : decorationInfos(template, base, settings)) {
            // Vines are skipped; their supports are restored after placement instead.
            if (info.state().is(ModBlocks.ASH_WILLOW_VINES)) continue;
            boolean grounded = false;
            // For example, a decoration at y 20 with soulshale authored at 19 and rock at 18
            // counts as grounded. Without the authored block at 19, the search stops at 19.
            for (int below = 1; below <= 3; below++) {
                BlockPos support = info.pos().below(below);
                if (rock(level, support)) {
                    grounded = true;
                    break;
                }
                // Authored stone may only bridge the gap while it is
                // contiguous below the decoration.
                if (!authoredStone.containsKey(support)) break;
            }
            if (!grounded) return false;
        }
        return true;
    }

    private static boolean wide(int variant) {
        // Variants 3, 5, 9 and 11 have a two-block-wide door.
        return (variant % 6) == 3 || (variant % 6) == 5;
    }

    private static boolean writable(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Besides requiring write access, blocks with entities, fluids or terrain marked protected
        // are refused.
        return level.ensureCanWrite(pos)
                && !state.hasBlockEntity() && state.getFluidState().isEmpty()
                && !SiftTerrainFeatureMemory.isProtectedTerrain(pos.getX(), pos.getY(), pos.getZ());
    }

    private static boolean rock(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        return SiftLandmarkTerrain.isGround(state) && state.getFluidState().isEmpty()
                && !state.hasBlockEntity();
    }

    private static boolean clear(WorldGenLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Air, or a replaceable non-ground block such as the cave's own plants.
        return state.getFluidState().isEmpty() && !state.hasBlockEntity()
                && (state.isAir()
                || (!SiftLandmarkTerrain.isGround(state)
                && (SiftLandmarkTerrain.canReplace(state) || state.is(ModBlocks.GRIM_BUSH)
                || state.is(ModBlocks.WHISPERBLOOM)
                || state.is(ModBlocks.ASH_WILLOW_VINES))));
    }

    private static BlockPos transform(int x, int y, int z, Rotation rotation) {
        // The rotation is applied around the template origin; at then shifts the result by the
        // base.
        return StructureTemplate.transform(new BlockPos(x, y, z), Mirror.NONE, rotation, BlockPos.ZERO);
    }

    private static BlockPos at(BlockPos base, Rotation rotation, int x, int y, int z) {
        return transform(x, y, z, rotation).offset(base);
    }
}
