/*
 * Builds the lair by placing a randomly rotated first corridor at a chunk corner and attaching
 * each further template piece to a junction on an earlier piece. The layout is rejected if any two
 * piece bounding boxes overlap. findGenerationPoint draws the height, variant orders and crowded
 * flags from the context random. join computes each child's rotation and origin from its parent,
 * which it finds by index in the shared pieces list, so the order of join calls fixes each piece's
 * index.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureProcessorList;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

/**
 * Generates The Sculker's Lair as one rigid assembly of template pieces joined
 * at fixed junctions.
 */
public final class SculkersLairStructure extends Structure {
    /**
     * Only the common structure settings are serialized.
     */
    public static final MapCodec<SculkersLairStructure> CODEC = simpleCodec(SculkersLairStructure::new);

    public SculkersLairStructure(StructureSettings settings) {
        super(settings);
    }

    @Override
    public StructureType<?> type() {
        return ModWorldgen.SCULKERS_LAIR;
    }

    @Override
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) {
        WorldgenRandom random = context.random();
        // Y is drawn from 24 to 40 inclusive; x and z sit on the chunk's minimum corner.
        BlockPos origin = new BlockPos(
                context.chunkPos().getMinBlockX(),
                24 + random.nextInt(17),
                context.chunkPos().getMinBlockZ()
        );
        // Each permutation lists the variant numbers 1 to n in shuffled order, so the three
        // corridors, the two connectors and the three mini rooms each get distinct variants.
        int[] corridorVariants = permutation(6, random);
        int[] connectorVariants = permutation(4, random);
        int[] miniRoomVariants = permutation(6, random);

        // Throws if the the_sift:sculkers_lair processor list is not registered; every piece uses
        // this list.
        Holder.Reference<StructureProcessorList> processorList = context.registryAccess()
                .lookupOrThrow(Registries.PROCESSOR_LIST)
                .getOrThrow(ResourceKey.create(Registries.PROCESSOR_LIST,
                        Identifier.fromNamespaceAndPath("the_sift", "sculkers_lair")));
        StructureTemplateManager templates = context.structureTemplateManager();

        List<PoolElementStructurePiece> pieces = new ArrayList<>();
        // Builds a rigid single-template element and appends _crowded to the name when the flag is
        // true.
        BiFunction<String, Boolean, StructurePoolElement> element =
                (name, crowded) -> StructurePoolElement
                        .single("the_sift:sculkers_lair/parts/" + name
                                        + (crowded ? "_crowded" : ""),
                                processorList)
                        .apply(StructureTemplatePool.Projection.RIGID);

        StructurePoolElement first = element.apply(
                "first_corridor_" + corridorVariants[0], random.nextBoolean()
        );
        Rotation rotation = Rotation.getRandom(random);
        PoolElementStructurePiece root = new PoolElementStructurePiece(
                templates, first, origin, first.getGroundLevelDelta(), rotation,
                first.getBoundingBox(templates, origin, rotation),
                LiquidSettings.IGNORE_WATERLOGGING
        );
        pieces.add(root);

        // Parent indices follow insertion order: 0 is the root corridor, 1 the ending, 2 the first
        // connector, 3 the second corridor, 4 the third corridor, 5 the second connector and 6 the
        // monarch room. Reordering these calls changes what each index points to.
        join(context, pieces, 0, new BlockPos(4, 6, 16), Direction.SOUTH,
                element.apply("first_corridor_ending_1", false), new BlockPos(5, 6, 0), Direction.NORTH);
        join(context, pieces, 0, new BlockPos(4, 5, 0), Direction.NORTH,
                element.apply("first_connector_" + connectorVariants[0], random.nextBoolean()),
                new BlockPos(5, 5, 11), Direction.SOUTH);
        join(context, pieces, 2, new BlockPos(11, 5, 6), Direction.EAST,
                element.apply("second_corridor_" + corridorVariants[1], random.nextBoolean()),
                new BlockPos(5, 5, 16), Direction.SOUTH);
        join(context, pieces, 3, new BlockPos(4, 5, 0), Direction.NORTH,
                element.apply("third_corridor_" + corridorVariants[2], random.nextBoolean()),
                new BlockPos(5, 5, 16), Direction.SOUTH);
        join(context, pieces, 4, new BlockPos(6, 5, 0), Direction.NORTH,
                element.apply("second_connector_" + connectorVariants[1], random.nextBoolean()),
                new BlockPos(6, 5, 11), Direction.SOUTH);
        join(context, pieces, 5, new BlockPos(0, 5, 6), Direction.WEST,
                element.apply("monarch_room_1", random.nextBoolean()),
                new BlockPos(18, 5, 27), Direction.SOUTH);
        // Mini rooms attach to pieces 0, 3 and 4. The first gets the treasure variant, and the
        // third uses the other side of its corridor (x 10, facing east).
        for (int i = 0; i < 3; i++) {
            boolean mirrored = i == 2;
            join(context, pieces, new int[]{0, 3, 4}[i],
                    new BlockPos(mirrored ? 10 : 0, 5, 8),
                    mirrored ? Direction.EAST : Direction.WEST,
                    element.apply("mini_room_" + miniRoomVariants[i]
                            + (i == 0 ? "_treasure" : ""), random.nextBoolean()),
                    new BlockPos(17, 5, 8), Direction.EAST);
        }

        // Checks every pair of pieces; a single overlap returns empty, so no lair is placed for
        // this attempt.
        for (int i = 0; i < pieces.size(); i++) {
            for (int j = i + 1; j < pieces.size(); j++) {
                if (pieces.get(i).getBoundingBox().intersects(pieces.get(j).getBoundingBox())) {
                    // Reject layouts whose pieces overlap.
                    return Optional.empty();
                }
            }
        }

        return Optional.of(new GenerationStub(origin, builder -> pieces.forEach(builder::addPiece)));
    }

    /**
     * Fisher–Yates shuffle of 1 to length. For example, length 4 might yield [3, 1, 4, 2], with
     * each value appearing exactly once.
     */
    private static int[] permutation(int length, RandomSource random) {
        int[] result = new int[length];
        for (int i = 0; i < length; i++) {
            result[i] = i + 1;
        }
        for (int i = result.length - 1; i > 0; i--) {
            int swap = random.nextInt(i + 1);
            int value = result[i];
            result[i] = result[swap];
            result[swap] = value;
        }
        return result;
    }

    private static void join(
            GenerationContext context,
            List<PoolElementStructurePiece> pieces,
            int parentIndex,
            BlockPos parentJunction,
            Direction parentDirection,
            StructurePoolElement element,
            BlockPos elementJunction,
            Direction elementDirection
    ) {
        PoolElementStructurePiece parent = pieces.get(parentIndex);
        Direction worldParentDirection = parent.getRotation().rotate(parentDirection);
        Rotation rotation = Rotation.NONE;
        // Picks the rotation that turns the child's junction direction opposite to the parent's
        // world junction direction, so the two openings face each other; if none matches, rotation
        // stays NONE.
        for (Rotation candidate : Rotation.values()) {
            if (candidate.rotate(elementDirection) == worldParentDirection.getOpposite()) {
                rotation = candidate;
                break;
            }
        }
        // Places the child's junction one block beyond the parent's. For example, with an
        // unrotated root at P, a south-facing junction at (4,6,16) and a north-facing child
        // junction at (5,6,0), the origin is P + (4,6,16) + (0,0,1) - (5,6,0) = P + (-1,0,17).
        BlockPos origin = parent.getPosition()
                .offset(parentJunction.rotate(parent.getRotation()))
                .relative(worldParentDirection)
                .subtract(elementJunction.rotate(rotation));
        StructureTemplateManager templates = context.structureTemplateManager();
        pieces.add(new PoolElementStructurePiece(
                templates, element, origin, element.getGroundLevelDelta(), rotation,
                element.getBoundingBox(templates, origin, rotation),
                LiquidSettings.IGNORE_WATERLOGGING
        ));
    }
}
