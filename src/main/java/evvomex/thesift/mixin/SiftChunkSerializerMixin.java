/*
 * Carries two terrain values, the terrain generation and the surface transition, between chunk NBT
 * and loaded chunks through a side tag held on each SerializableChunkData. On load, parse copies
 * whichever of the two keys the raw tag contains into the side tag. read then gives the side tag
 * and the built ProtoChunk to SiftTerrainUpgrade.load, and its result replaces the returned chunk.
 * On save, copyOf fills the side tag from the live chunk, but only in the Sift dimension. write
 * then copies the present keys into the outgoing NBT.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.world.TheSiftDimension;
import evvomex.thesift.worldgen.SiftTerrainUpgrade;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.ProtoChunk;
import net.minecraft.world.level.chunk.storage.RegionStorageInfo;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SerializableChunkData.class)
public abstract class SiftChunkSerializerMixin {
    /**
     * Null on instances made neither by a successful parse nor by copyOf in the Sift dimension.
     * Both read and write check for that null.
     */
    @Unique
    private CompoundTag theSift$generationTag;

    @Inject(method = "parse", at = @At("RETURN"), require = 1)
    private static void theSift$parseGeneration(LevelHeightAccessor level, PalettedContainerFactory palette,
            CompoundTag tag, CallbackInfoReturnable<SerializableChunkData> cir) {
        // A null parse result gets no side tag.
        if (cir.getReturnValue() != null) {
            CompoundTag generationTag = new CompoundTag();

            // Each key is copied only when present, so an absent key stays absent and does not
            // take the fallback. The fallback LEGACY or 0 only applies when the stored value
            // cannot be read as an int.
            if (tag.contains("the_sift:terrain_generation")) {
                generationTag.putInt(
                        "the_sift:terrain_generation",
                        tag.getIntOr("the_sift:terrain_generation", SiftTerrainUpgrade.LEGACY));
            }

            if (tag.contains("the_sift:surface_transition")) {
                generationTag.putInt(
                        "the_sift:surface_transition",
                        tag.getIntOr("the_sift:surface_transition", 0));
            }

            ((SiftChunkSerializerMixin) (Object) cir.getReturnValue()).theSift$generationTag = generationTag;
        }
    }

    @Inject(method = "read", at = @At("RETURN"), cancellable = true, require = 1)
    private void theSift$readGeneration(ServerLevel level, PoiManager poiManager, RegionStorageInfo storage,
            ChunkPos position, CallbackInfoReturnable<ProtoChunk> cir) {
        if (cir.getReturnValue() != null) {
            // A missing side tag is replaced by an empty one, so load always receives a tag.
            // Whatever chunk load returns becomes the result of read.
            cir.setReturnValue(SiftTerrainUpgrade.load(
                    level,
                    theSift$generationTag == null
                            ? new CompoundTag()
                            : theSift$generationTag,
                    cir.getReturnValue()));
        }
    }

    @Inject(method = "copyOf", at = @At("RETURN"), require = 1)
    private static void theSift$copyGeneration(ServerLevel level, ChunkAccess chunk,
            CallbackInfoReturnable<SerializableChunkData> cir) {
        // Chunks from other dimensions leave the side tag null, so write adds neither key for
        // them.
        if (level.dimension().equals(TheSiftDimension.LEVEL_KEY)) {
            CompoundTag generationTag = new CompoundTag();

            // write fills the tag from the chunk's current state, and the write hook below then
            // copies the values into the saved NBT.
            SiftTerrainUpgrade.write(level, generationTag, chunk);

            ((SiftChunkSerializerMixin) (Object) cir.getReturnValue()).theSift$generationTag = generationTag;
        }
    }

    @Inject(method = "write", at = @At("RETURN"), require = 1)
    private void theSift$writeGeneration(CallbackInfoReturnable<CompoundTag> cir) {
        // Each key is written only when the side tag exists and holds it, so chunks without
        // terrain data save exactly as vanilla does.
        if (theSift$generationTag != null
                && theSift$generationTag.contains("the_sift:terrain_generation")) {
            cir.getReturnValue().putInt(
                    "the_sift:terrain_generation",
                    theSift$generationTag.getIntOr("the_sift:terrain_generation", SiftTerrainUpgrade.LEGACY));
        }

        if (theSift$generationTag != null
                && theSift$generationTag.contains("the_sift:surface_transition")) {
            cir.getReturnValue().putInt(
                    "the_sift:surface_transition",
                    theSift$generationTag.getIntOr("the_sift:surface_transition", 0));
        }
    }
}
