/*
 * Blends a newly generated chunk into nearby legacy chunks that have already reached the features
 * stage. profile builds a per-column record and caches it on the chunk: distance to the nearest
 * legacy chunk and the heights to blend toward. apply uses that record once, before features, to
 * stretch or squash each column toward a target surface, then rebuilds the two worldgen
 * heightmaps. protects lets later feature placement consult the same record. The target moves from
 * the legacy edge height at the border to the generator's own interpolated surface 112 blocks
 * away.
 */
package evvomex.thesift.worldgen;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

public final class SiftSurfaceTransition {
    /**
     * apply stores REVISION in the chunk data after it runs; any stored revision above 0 stops
     * apply from running again.
     */
    public static final String REVISION_TAG="the_sift:surface_transition";
    public static final int REVISION=2;
    private static final double RANGE=112;
    /**
     * Each column uses STRIDE slots in the profile: nearest legacy height, effective distance,
     * nearest legacy x, nearest legacy z, and the weighted local anchor.
     */
    private static final int STRIDE=5;
    private SiftSurfaceTransition(){}

    private record Sample(int x,int z,int height){}
    private static int height(ChunkAccess chunk,int x,int z,Map<Long,Integer> cache){
        // Surfaces are cached by packed x and z, so each edge column is read once.
        return cache.computeIfAbsent(key(x,z),k->SiftTerrainUpgrade.surface(chunk,x,z));
    }
    /**
     * x fills the high 32 bits and z the low 32 bits; z is masked so a negative value doesn't
     * sign-extend over x.
     */
    private static long key(int x,int z){return((long)x<<32)^(z&0xFFFFFFFFL);}
    /**
     * Clamped smoothstep 3t²-2t³: 0 for t<=0, 1 for t>=1, 0.5 at t=0.5, and flat at both ends.
     */
    private static double smooth(double t){t=Math.max(0,Math.min(1,t));return t*t*(3-2*t);}
    private static double cubic(double a,double b,double c,double d,double t){
        // A Catmull-Rom spline that passes through b at t=0 and c at t=1, with a and d shaping the
        // slopes.
        return b+0.5*t*(c-a+t*(2*a-5*b+4*c-d+t*(3*(b-c)+d-a)));
    }
    /**
     * Estimates the generator's own surface at x, z. It samples base heights at a 4×4 set of
     * 16-block grid corners around the cell, interpolates along x and then along z, and clamps the
     * result to 8..250.
     */
    private static double rawSurface(WorldGenRegion region,NoiseBasedChunkGenerator generator,int x,int z,Map<Long,Integer> cache){
        int bx=Math.floorDiv(x,16),bz=Math.floorDiv(z,16);
        double tx=(x-bx*16)/16.0,tz=(z-bz*16)/16.0;
        double[]rows=new double[4];
        for(int oz=-1;oz<=2;oz++){
            double[]vals=new double[4];
            for(int ox=-1;ox<=2;ox++){
                int px=(bx+ox)*16,pz=(bz+oz)*16;
                vals[ox+1]=cache.computeIfAbsent(key(px,pz),k->generator.getBaseHeight(
                        px,pz,Heightmap.Types.WORLD_SURFACE_WG,region.getLevel(),
                        region.getLevel().getChunkSource().randomState())-1);
            }
            rows[oz+1]=cubic(vals[0],vals[1],vals[2],vals[3],tx);
        }
        return Math.max(8,Math.min(250,cubic(rows[0],rows[1],rows[2],rows[3],tz)));
    }

    /**
     * Returns the cached profile when present. An empty array means no legacy chunk at FEATURES or
     * later lies within 7 chunks; it is cached too, so later calls return at once.
     */
    public static double[] profile(WorldGenRegion region,ChunkAccess chunk){
        SiftChunkGenerationAccess data=SiftTerrainUpgrade.data(chunk);
        double[]cached=data.theSift$edgeProfile();
        if(cached!=null)return cached;
        int cx=chunk.getPos().x(),cz=chunk.getPos().z();
        List<ChunkAccess>old=new ArrayList<>();
        for(int z=-7;z<=7;z++)for(int x=-7;x<=7;x++)if(region.hasChunk(cx+x,cz+z)){
            ChunkAccess candidate=region.getChunk(cx+x,cz+z);
            if(SiftTerrainUpgrade.legacy(candidate)&&candidate.getPersistedStatus().isOrAfter(ChunkStatus.FEATURES))old.add(candidate);
        }
        if(old.isEmpty()){data.theSift$edgeProfile(new double[0]);return data.theSift$edgeProfile();}

        double[]result=new double[16*16*STRIDE];
        Map<Long,Integer>heights=new HashMap<>();
        List<Sample>samples=new ArrayList<>();
        Map<Long,Boolean>sampled=new HashMap<>();
        // Samples come from a legacy chunk's edge columns on each side that faces a loaded
        // non-legacy chunk; sampled drops columns already taken.
        for(ChunkAccess source:old)for(int[]side:new int[][]{{-1,0},{1,0},{0,-1},{0,1}}){
            int sx=source.getPos().getMinBlockX()>>4,sz=source.getPos().getMinBlockZ()>>4;
            if(region.hasChunk(sx+side[0],sz+side[1])&&!SiftTerrainUpgrade.legacy(region.getChunk(sx+side[0],sz+side[1])))
                for(int i=0;i<16;i++){
                    int x=source.getPos().getMinBlockX()+(side[0]<0?0:side[0]>0?15:i);
                    int z=source.getPos().getMinBlockZ()+(side[1]<0?0:side[1]>0?15:i);
                    if(sampled.putIfAbsent(key(x,z),true)==null)samples.add(new Sample(x,z,height(source,x,z,heights)));
                }
        }
        for(int z=0;z<16;z++)for(int x=0;x<16;x++){
            int wx=(cx<<4)+x,wz=(cz<<4)+z,index=(z*16+x)*STRIDE;
            ChunkAccess nearest=null;int nx=0,nz=0;double best=Double.POSITIVE_INFINITY;
            for(ChunkAccess candidate:old){
                // Clamping the column onto a legacy chunk's 16×16 footprint gives that chunk's
                // closest point, and the smallest squared distance wins.
                int px=Math.max(candidate.getPos().getMinBlockX(),Math.min(candidate.getPos().getMinBlockX()+15,wx));
                int pz=Math.max(candidate.getPos().getMinBlockZ(),Math.min(candidate.getPos().getMinBlockZ()+15,wz));
                double distance=(double)(wx-px)*(wx-px)+(double)(wz-pz)*(wz-pz);
                if(distance<best){best=distance;nearest=candidate;nx=px;nz=pz;}
            }
            double distance=Math.sqrt(best);
            // Subtracting one makes a column directly beside a legacy chunk count as distance 0; a
            // diagonal neighbour gets about 0.41.
            double effective=Math.max(0,distance-1);
            int anchorHeight=height(nearest,nx,nz,heights);
            double sum=0,weight=0;
            for(Sample sample:samples){
                double dx=wx-sample.x,dz=wz-sample.z,d2=dx*dx+dz*dz;
                if(d2<=RANGE*RANGE){
                    // The weight (1-d²/R²)²/d⁴ reaches zero at 112 and strongly favours near
                    // samples: d=10 gives about 9.8e-5 and d=20 about 5.9e-6.
                    double w=1-d2/(RANGE*RANGE);
                    w=w*w/(d2*d2);
                    sum+=sample.height*w;
                    weight+=w;
                }
            }
            // Border columns, and columns with no sample in range, take the nearest legacy height
            // directly.
            double localAnchor=effective<1e-6||weight==0?anchorHeight:sum/weight;
            result[index]=anchorHeight;
            result[index+1]=effective;
            result[index+2]=nx;
            result[index+3]=nz;
            result[index+4]=localAnchor;
        }
        data.theSift$edgeProfile(result);
        return result;
    }

    /**
     * Reshapes the columns of a new chunk near legacy chunks so its surface blends into their edge heights.
     * Columns on the legacy border follow the legacy terrain's solid and open blocks.
     */
    public static void apply(WorldGenRegion region,ChunkAccess chunk,ChunkGenerator generator){
        // apply runs only in the Sift dimension, on non-legacy chunks built by a noise generator.
        // It runs once, before features, and only while the chunk has no block entities.
        if(!region.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY)||SiftTerrainUpgrade.legacy(chunk))return;
        if(!(generator instanceof NoiseBasedChunkGenerator noise)||SiftTerrainUpgrade.data(chunk).theSift$surfaceRevision()>0
                ||chunk.getPersistedStatus().isOrAfter(ChunkStatus.FEATURES)||!chunk.getBlockEntitiesPos().isEmpty())return;
        double[]edge=profile(region,chunk);
        if(edge.length==0)return;
        Map<Long,Integer>raw=new HashMap<>();
        BlockPos.MutableBlockPos pos=new BlockPos.MutableBlockPos();
        BlockState[]original=new BlockState[256];
        for(int z=0;z<16;z++)for(int x=0;x<16;x++){
            int index=(z*16+x)*STRIDE;
            int wx=chunk.getPos().getMinBlockX()+x,wz=chunk.getPos().getMinBlockZ()+z;
            double distance=edge[index+1];
            if(distance>=RANGE)continue;
            int current=SiftTerrainUpgrade.surface(chunk,wx,wz);
            double anchor=edge[index+4];
            // The target slides from the local anchor at the border to the generator's raw surface
            // at distance 112. strength is 1 up to distance 40 and falls to 0 at 112. Example:
            // distance 76 gives smooth(0.68)≈0.76 toward the raw surface and a strength of 0.5, so
            // the column moves halfway to that blend.
            double t=distance/RANGE;
            double localTarget=anchor+(rawSurface(region,noise,wx,wz,raw)-anchor)*smooth(t);
            double strength=1-smooth((distance-40)/72);
            int target=(int)Math.round(Math.max(8,Math.min(250,current+(localTarget-current)*strength)));
            int delta=target-current;
            if(current<=4)continue;
            // Rows up to bottom keep their blocks. bottom lies at least 24 blocks, or twice the
            // shift, below the lower of the two surfaces, but never below 4.
            int bottom=Math.max(4,Math.min(current,target)-Math.max(24,Math.abs(delta)*2));
            // The column is copied first, so each row reads the unchanged blocks rather than rows
            // already rewritten.
            for(int y=0;y<256;y++)original[y]=chunk.getBlockState(pos.set(wx,y,wz));
            // Border columns are rewritten from y 5 upward, so their lower rows can also be
            // matched to the legacy column.
            for(int y=(distance<1e-6?4:bottom)+1;y<256;y++){
                double source;
                // The range bottom..target is remapped linearly onto bottom..current, and rows
                // above target shift by delta. Example: current 70 and target 80 give bottom 46; y
                // 80 reads row 70 and y 90 reads row 80. target is at least 4 above bottom, so the
                // division never hits zero.
                if(y<=bottom)source=y;
                else if(y<=target)source=bottom+(double)((y-bottom)*(current-bottom))/(target-bottom);
                else source=y-delta;
                int py=(int)Math.round(source);
                BlockState state=py<0||py>=256?Blocks.AIR.defaultBlockState():original[py];
                // Where the legacy block is terrain and the new block isn't, the default block is
                // placed. Where the legacy block is air or fluid and the new block is terrain, it
                // becomes air or that fluid's block.
                if(distance<1e-6){
                    // Shifting by 4 floors negative coordinates, which gives the chunk holding the
                    // stored legacy point.
                    ChunkAccess sourceChunk=region.getChunk((int)edge[index+2]>>4,(int)edge[index+3]>>4);
                    BlockState old=sourceChunk.getBlockState(new BlockPos((int)edge[index+2],y,(int)edge[index+3]));
                    if(SiftTerrainUpgrade.isTerrain(old)&&!SiftTerrainUpgrade.isTerrain(state))
                        state=noise.generatorSettings().value().defaultBlock();
                    else if((old.isAir()||!old.getFluidState().isEmpty())&&SiftTerrainUpgrade.isTerrain(state))
                        state=old.getFluidState().isEmpty()?Blocks.AIR.defaultBlockState():old.getFluidState().createLegacyBlock();
                }
                if(state!=original[y])chunk.setBlockState(pos.set(wx,y,wz),state,0);
            }
        }
        EnumSet<Heightmap.Types>maps=EnumSet.of(Heightmap.Types.WORLD_SURFACE_WG,Heightmap.Types.OCEAN_FLOOR_WG);
        // Both worldgen heightmaps are replaced with zeroed arrays of the same length and primed
        // again, because the surfaces moved.
        for(Heightmap.Types map:maps)chunk.setHeightmap(map,new long[chunk.getOrCreateHeightmapUnprimed(map).getRawData().length]);
        Heightmap.primeHeightmaps(chunk,maps);
        SiftTerrainUpgrade.data(chunk).theSift$surfaceRevision(REVISION);
    }

    /**
     * Tells later feature rules whether the unmodified legacy terrain is authoritative.
     */
    public static boolean protects(WorldGenRegion region,ChunkAccess chunk,BlockPos pos,boolean breaking){
        double[]edge=profile(region,chunk);
        if(edge.length==0)return false;
        int index=((pos.getZ()&15)*16+(pos.getX()&15))*STRIDE;
        double distance=edge[index+1];
        // Columns 48 or more blocks from legacy terrain are never protected.
        if(distance>=48)return false;
        if(distance<1e-6){
            ChunkAccess source=region.getChunk((int)edge[index+2]>>4,(int)edge[index+3]>>4);
            BlockState old=source.getBlockState(new BlockPos((int)edge[index+2],pos.getY(),(int)edge[index+3]));
            // At the border, breaking is refused where the legacy block at this y is terrain, and
            // placing where it is air or fluid.
            if(breaking&&SiftTerrainUpgrade.isTerrain(old))return true;
            if(!breaking&&(old.isAir()||!old.getFluidState().isEmpty()))return true;
        }
        double anchor=edge[index+4];
        // The allowance grows with distance: d=10 gives 25, so with an anchor of 70, breaking is
        // protected at y<=45 and placing above y 95. At d=0 the band shrinks to the anchor itself.
        double allowance=distance+0.15*distance*distance;
        return breaking?pos.getY()<=anchor-allowance:pos.getY()>anchor+allowance;
    }
}
