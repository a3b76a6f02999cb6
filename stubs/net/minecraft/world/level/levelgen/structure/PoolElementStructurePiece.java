// Stand-in for Minecraft's PoolElementStructurePiece: a pool element placed at a position with a rotation.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class PoolElementStructurePiece extends StructurePiece {
    private final StructureTemplateManager templates;
    private final StructurePoolElement element;
    private final BlockPos position;
    private final Rotation rotation;

    /**
     * Minecraft has no such constructor. The piece it builds has no element, so postProcess places
     * nothing.
     */
    public PoolElementStructurePiece(BoundingBox boundingBox) { this(null, null, new BlockPos(boundingBox.minX(), boundingBox.minY(), boundingBox.minZ()), 0, Rotation.NONE, boundingBox, LiquidSettings.IGNORE_WATERLOGGING); }

    public PoolElementStructurePiece(StructureTemplateManager templates, StructurePoolElement element, BlockPos position, int groundLevelDelta,
                                     Rotation rotation, BoundingBox boundingBox, LiquidSettings liquidSettings) {
        // groundLevelDelta and liquidSettings are dropped here. Minecraft keeps both on the piece.
        super(boundingBox);
        this.templates = templates;
        this.element = element;
        this.position = position;
        this.rotation = rotation;
    }

    public BlockPos getPosition() { return position; }
    public Rotation getRotation() { return rotation; }

    @Override
    public void postProcess(WorldGenLevel level, StructureManager structures, ChunkGenerator generator, RandomSource random, BoundingBox chunkBox, ChunkPos chunk, BlockPos pivot) {
        // Only the position, rotation and chunk box reach the element. Minecraft also passes the
        // generator, random, pivot and liquid settings.
        if (element != null) element.place(templates, level, position, rotation, chunkBox);
    }
}
