/*
 * Scatters surface decoration down through each chunk's columns, to y 16. About 58% of columns are
 * tried. In each tried column, a ground block with two empty blocks above, outside the overgrown
 * and siftslate cave biomes, is passed to SiftSurfaceDecorator.decorate with strength 1.35.
 */
package evvomex.thesift.worldgen;

import com.mojang.serialization.MapCodec;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class SiftStrataUndergrowthFeature
        implements Feature {
    public static final MapCodec<SiftStrataUndergrowthFeature> CODEC =
            MapCodec.unit(SiftStrataUndergrowthFeature::new);

    @Override public MapCodec<SiftStrataUndergrowthFeature> codec(){return CODEC;}

    @Override
    public boolean place(
            WorldGenLevel level,ChunkGenerator generator,RandomSource random,BlockPos origin
    ) {
        // Masking off the low four bits snaps to the chunk's minimum corner; for example, x -5
        // becomes -16.
        int startX=origin.getX()&~15;
        int startZ=origin.getZ()&~15;
        boolean placed=false;
        BlockPos.MutableBlockPos cursor=new BlockPos.MutableBlockPos();
        for(int x=startX;x<startX+16;x++)for(int z=startZ;z<startZ+16;z++){
            if(random.nextFloat()>.58f)continue;
            if(SiftFeaturePlacementGuard.intersectsPortal(new BlockPos(x,0,z),1))continue;
            int surface=level.getHeight(Heightmap.Types.WORLD_SURFACE_WG,x,z)-1;
            // The scan starts at whichever is lower: the surface block, or one below the rock
            // bottom reported by SiftCaveHabitat.
            int ceiling=SiftCaveHabitat.surfaceRockBottom(level,x,z)-1;
            for(int y=Math.min(surface,ceiling);y>=16;y--){
                cursor.set(x,y,z);
                if(!SiftLandmarkTerrain.isGround(level.getBlockState(cursor))
                        ||!level.isEmptyBlock(cursor.above())
                        ||!level.isEmptyBlock(cursor.above(2)))continue;
                if(level.getBiome(cursor).is(TheSiftDimension.OVERGROWN_CAVES)
                        ||level.getBiome(cursor).is(TheSiftDimension.SIFTSLATE_CAVES))continue;
                placed|=SiftSurfaceDecorator.decorate(level,random,cursor.immutable(),1.35f);
                // Together with the loop's own decrement, this skips five blocks after each
                // candidate, whether or not decorate placed anything.
                y-=4;
            }
        }
        return placed;
    }
}
