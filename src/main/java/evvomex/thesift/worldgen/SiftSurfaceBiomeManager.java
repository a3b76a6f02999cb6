/*
 * Wraps a BiomeManager so that lookups above a chunk's worldgen surface, or less than 8 blocks
 * below it, read the biome at a horizontally shifted position. This makes surface biome borders
 * follow noise. Lookups 8 or more blocks deep go straight to the wrapped manager.
 */
package evvomex.thesift.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.Heightmap;

public final class SiftSurfaceBiomeManager extends BiomeManager {
    private final BiomeManager original;
    private final ChunkAccess chunk;
    private final long seed;
    /**
     * lastX and lastZ record the column whose shifts are held in offsetX and offsetZ, so repeated
     * lookups in one column reuse them.
     */
    private int lastX=Integer.MIN_VALUE,lastZ=Integer.MIN_VALUE;
    private double offsetX,offsetZ;

    public SiftSurfaceBiomeManager(BiomeManager original,ChunkAccess chunk,long seed){
        super(original::getNoiseBiomeAtQuart,0L);
        this.original=original;
        this.chunk=chunk;
        this.seed=seed;
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos){
        int x=pos.getX(),z=pos.getZ();
        int depth=chunk.getHeight(Heightmap.Types.WORLD_SURFACE_WG,x&15,z&15)-pos.getY();
        if(depth>=8)return original.getBiome(pos);
        if(x!=lastX||z!=lastZ){
            lastX=x;
            lastZ=z;
            offsetX=offset(x,z,seed);
            offsetZ=offset(x,z,seed^0x5BE0CD19137E2179L);
        }
        // The shift is full down to depth 4 and fades to zero at depth 8; depth 6 gives 0.5.
        double strength=Math.min(1.0,(8-depth)/4.0);
        return original.getBiome(pos.offset(
                (int)Math.round(offsetX*strength),
                0,
                (int)Math.round(offsetZ*strength)
        ));
    }

    private static double offset(int x,int z,long seed){
        // Broad noise at an 18-block scale with amplitude 5 is added to finer noise at a 4.5-block
        // scale with amplitude 2.
        return 5*SiftOrganicNoise.sample(seed,x/18.0,0,z/18.0)
                +2*SiftOrganicNoise.sample(seed,x/4.5,13,z/4.5);
    }
}
