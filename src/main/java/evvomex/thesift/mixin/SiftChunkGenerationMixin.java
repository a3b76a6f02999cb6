/*
 * Gives every chunk extra generation state through SiftChunkGenerationAccess: a terrain generation
 * number, an edge profile array and a surface revision. It also adds a setter that replaces the
 * chunk's blending data. Other world-gen code reads and writes these fields only through the
 * interface methods.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.worldgen.SiftChunkGenerationAccess;
import evvomex.thesift.worldgen.SiftTerrainUpgrade;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.blending.BlendingData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(ChunkAccess.class)
public abstract class SiftChunkGenerationMixin implements SiftChunkGenerationAccess {
    /**
     * Chunks start as CURRENT, so a chunk counts as current unless other code assigns a different
     * generation. volatile makes a write on one thread visible to reads on others.
     */
    @Unique
    private volatile int theSift$generation = SiftTerrainUpgrade.CURRENT;

    /**
     * Stays null until a profile is assigned, so readers must handle null.
     */
    @Unique
    private volatile double[] theSift$edgeProfile;

    /**
     * Starts at 0 until assigned. Unlike the other two fields, it is not volatile.
     */
    @Unique
    private int theSift$surfaceRevision;

    @Shadow
    @Final
    @Mutable
    protected BlendingData blendingData;

    @Override
    public double[] theSift$edgeProfile() {
        return theSift$edgeProfile;
    }

    @Override
    public void theSift$edgeProfile(double[] value) {
        theSift$edgeProfile = value;
    }

    @Override
    public int theSift$surfaceRevision() {
        return theSift$surfaceRevision;
    }

    @Override
    public void theSift$surfaceRevision(int value) {
        theSift$surfaceRevision = value;
    }

    @Override
    public int theSift$generation() {
        return theSift$generation;
    }

    @Override
    public void theSift$generation(int value) {
        theSift$generation = value;
    }

    @Override
    public void theSift$legacyBlending(BlendingData data) {
        blendingData = data;
    }
}
