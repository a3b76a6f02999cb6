/*
 * Builds the Sift's main portal once per world and remembers where players arrive at it. The first
 * call to arrival picks the portal variant from the biome at the origin column. It then reserves
 * and saves a box, places the template on the surface, regrows the plants on the soil around it,
 * finds the arrival on an active portal block and saves again. Later calls return the stored
 * arrival. The static fields are reloaded from command storage whenever a different server object
 * asks for the arrival.
 */
package evvomex.thesift.world;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.worldgen.SiftPortalVegetation;
import evvomex.thesift.block.SiftPortalBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * The Sift's main portal: built once per world at the first arrival, on the surface of the origin
 * column. Its box and arrival are kept in command storage, as the rift lights are.
 */
public final class SiftPortalStructure {
    /**
     * Command storage key under which the box and the arrival are saved together in one tag.
     */
    private static final Identifier KEY = Identifier.fromNamespaceAndPath("the_sift", "main_portal");
    /**
     * Radius of the loaded-block search around the box's centre for an active portal block to
     * arrive on.
     */
    private static final int SEARCH_RADIUS = 24;
    /**
     * How many columns beyond each side of the template are scanned for soil and given their
     * plants back.
     */
    private static final int VEGETATION_MARGIN = 8;
    /**
     * The server the static fields were loaded for; comparing by identity makes a new server
     * reload them before use.
     */
    private static MinecraftServer loadedFor;
    private static BoundingBox reserved;
    private static BlockPos arrival;

    private SiftPortalStructure() {}

    /** The main portal's box, or null before there is one. */
    public static synchronized BoundingBox reservedArea() { return reserved; }

    /** Restores the saved box and arrival for this server. */
    public static synchronized void restoreReservation(MinecraftServer server) {
        loadedFor = server;
        CompoundTag saved = server.getCommandStorage().get(KEY);
        // A saved box must hold exactly six ints, the min corner then the max corner, as save
        // writes them; any other length, or no entry, leaves no box.
        reserved = saved.getIntArray("box").filter(box -> box.length == 6)
                .map(box -> new BoundingBox(box[0], box[1], box[2], box[3], box[4], box[5])).orElse(null);
        arrival = saved.getLong("arrival").map(BlockPos::of).orElse(null);
    }

    private static void save(MinecraftServer server) {
        CompoundTag data = new CompoundTag();
        // Each field is written only when set, so a world without a portal saves an empty tag and
        // restores both fields as null.
        if (reserved != null) data.putIntArray("box", new int[] {reserved.minX(), reserved.minY(), reserved.minZ(),
                reserved.maxX(), reserved.maxY(), reserved.maxZ()});
        if (arrival != null) data.putLong("arrival", arrival.asLong());
        server.getCommandStorage().set(KEY, data);
    }

    /** The main portal's arrival, building the portal at the first call of a world. */
    public static synchronized BlockPos arrival(ServerLevel sift) {
        MinecraftServer server = sift.getServer();
        if (loadedFor != server) restoreReservation(server);
        // A stored arrival means the portal already stands, so nothing is built again.
        if (arrival != null) return arrival;

        ChunkGenerator generator = sift.getChunkSource().getGenerator();
        RandomState random = sift.getChunkSource().randomState();
        // The generator's height estimate for the origin column needs no generated chunk, so it
        // serves both the biome lookup and the first box height.
        int estimate = generator.getBaseHeight(0, 0, Heightmap.Types.WORLD_SURFACE_WG, sift, random);
        // Noise biomes are sampled at quarter resolution, so the block height is shifted right by
        // two: 70 becomes 17.
        Holder<Biome> biome = generator.getBiomeSource().createUncachedResolver(random).getNoiseBiome(0, estimate >> 2, 0);
        String name = SiftPortalVariants.biome(biome.unwrapKey().map(key -> key.identifier().getPath()).orElse(""));
        Optional<StructureTemplate> template = server.getStructureManager().get(SiftPortalVariants.main(name));
        // Without the template the size is 1×1×1, so the box covers a single block and nothing is
        // placed.
        Vec3i size = template.map(StructureTemplate::getSize).orElse(new Vec3i(1, 1, 1));
        // The box is reserved, and saved, before the site's ground generates.
        reserved = box(new BlockPos(-size.getX() / 2, estimate, -size.getZ() / 2), size);
        save(server);

        // Loading chunk 0,0 makes its real surface available to the height read on the next line.
        sift.getChunk(0, 0);
        // The corner keeps the reserved box's x and z but takes the generated surface height of
        // the origin column.
        BlockPos corner = new BlockPos(reserved.minX(), sift.getHeight(Heightmap.Types.WORLD_SURFACE, 0, 0), reserved.minZ());
        template.ifPresent(portal -> portal.placeInWorld(sift, corner, corner, new StructurePlaceSettings(), sift.getRandom(), Block.UPDATE_CLIENTS));
        // The box is rebuilt at the real height, so the placement guard keeps features off the
        // placed portal rather than off the estimate.
        reserved = box(corner, size);
        // The soil floors round the platform are kept, and their plants grown again.
        for (BlockPos floor : BlockPos.betweenClosed(corner.offset(-VEGETATION_MARGIN, -3, -VEGETATION_MARGIN),
                corner.offset(size.getX() + VEGETATION_MARGIN - 1, 22, size.getZ() + VEGETATION_MARGIN - 1))) {
            // The scan runs from three blocks below the corner to twenty-two above it; every soil
            // floor found is registered before the restore on the next line regrows plants.
            if (SiftPortalVegetation.soil(sift.getBlockState(floor))) SiftPortalVegetation.register(floor);
        }
        SiftPortalVegetation.restore(sift, SiftPortalVegetation.around(corner, size.getX(), size.getZ(), VEGETATION_MARGIN));
        BlockPos center = reserved.getCenter();
        // The arrival is the lowest active portal block near the centre, with ties going to the
        // nearest one horizontally; with none found, it is the surface block above the centre.
        arrival = LoadedBlockSearch.find(sift, center, SEARCH_RADIUS,
                        state -> state.is(ModBlocks.SIFT_PORTAL) && state.getValue(SiftPortalBlock.ACTIVE))
                .flatMap(portals -> lowestNearest(portals, center))
                .orElse(new BlockPos(center.getX(), sift.getHeight(Heightmap.Types.WORLD_SURFACE, center.getX(), center.getZ()), center.getZ()));
        // Saving the arrival means later loads return it at once and skip the build.
        save(server);
        return arrival;
    }

    /** The arrival, or null before the first one of this world. */
    public static synchronized BlockPos mainPortal() {
        // Nothing is reloaded here; the value is whatever the last arrival or restore call left.
        return arrival;
    }

    /**
     * The max corner is inclusive: a corner at x -5 with a width of 11 ends at x 5, which also
     * centres the first box on x 0, since -11/2 is -5.
     */
    private static BoundingBox box(BlockPos corner, Vec3i size) {
        return new BoundingBox(corner.getX(), corner.getY(), corner.getZ(),
                corner.getX() + size.getX() - 1, corner.getY() + size.getY() - 1, corner.getZ() + size.getZ() - 1);
    }

    private static Optional<BlockPos> lowestNearest(List<BlockPos> portals, BlockPos center) {
        // Height decides first and horizontal distance only breaks ties, so a lower portal block
        // wins even when it lies farther away.
        return portals.stream().min(Comparator.comparingInt(BlockPos::getY)
                .thenComparingDouble(pos -> Math.pow(pos.getX() - center.getX(), 2) + Math.pow(pos.getZ() - center.getZ(), 2)));
    }
}
