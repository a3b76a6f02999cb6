// Stand-in for Minecraft's Structure: a structure that lays out its pieces from a generation context.
package net.minecraft.world.level.levelgen.structure;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.WorldgenRandom;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class Structure {
    protected Structure() {}

    protected Structure(StructureSettings settings) {}

    /**
     * Decodes no settings here. Minecraft reads them from data.
     */
    protected static <S extends Structure> MapCodec<S> simpleCodec(Function<StructureSettings, S> factory) {
        return MapCodec.unit(() -> factory.apply(new StructureSettings()));
    }

    /**
     * Returns null here, whereas the method is abstract in Minecraft.
     */
    public StructureType<?> type() { return null; }

    /**
     * Returns empty here, whereas the method is abstract in Minecraft.
     */
    public Optional<GenerationStub> findGenerationPoint(GenerationContext context) { return Optional.empty(); }

    public record StructureSettings() {}

    public record GenerationContext(RegistryAccess registryAccess, StructureTemplateManager structureTemplateManager, ChunkPos chunkPos, WorldgenRandom random) {}

    public record GenerationStub(BlockPos position, Consumer<StructurePiecesBuilder> generator) {}
}
