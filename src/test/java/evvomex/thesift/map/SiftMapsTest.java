/*
 * Covers the Sift's map features end to end. These are exploration-map loot that points at the
 * nearest Sift structure, and a per-pixel colour layer kept beside vanilla map data. The layer is
 * filled by the sampler, saved in the map codec, copied when a map is locked, sent to players as
 * MapColorsPayload, and cached on the client by map id. The compressed colour encoding is also
 * checked against bad sizes and bad payloads. setUp clears the Sift's structure starts and the
 * static client colour cache, because tests add starts and received colours that would otherwise
 * be seen by later tests.
 */
package evvomex.thesift.map;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import evvomex.thesift.block.SiftMapColors;
import evvomex.thesift.client.map.SiftMapClientColors;
import evvomex.thesift.network.MapColorsPayload;
import evvomex.thesift.world.TheSiftDimension;

import host.SiftHost;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapDecorations;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftMapsTest {
    /**
     * Packed colour the sampler records for SIFTSLATE at normal brightness. Tests also use it as
     * an ordinary non-blank pixel value.
     */
    private static final int SIFTSLATE_SHADE = 0xFF922F2F;
    private MinecraftServer server;
    private ServerLevel sift;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        sift = server.getLevel(TheSiftDimension.LEVEL_KEY);
        sift.structureManager().starts.clear();
        SiftMapClientColors.clear();
    }

    /**
     * Wraps the destination in the JSON shape of an exploration_map loot function and parses it
     * with the codec registered for that function type. The string is inserted without escaping,
     * so only plain ids work.
     */
    private SiftExplorationMapFunction decode(String destination) {
        JsonElement json = JsonParser.parseString("{\"function\":\"the_sift:exploration_map\",\"destination\":\"" + destination + "\"}");
        return (SiftExplorationMapFunction) BuiltInRegistries.LOOT_FUNCTION_TYPE.getValue(SiftExplorationMaps.id("exploration_map"))
                .codec().parse(JsonOps.INSTANCE, json).getOrThrow();
    }

    /** The structure the start loaded from the mod's data, in the map tag the start loaded too. */
    private Structure structure(SiftExplorationMaps.Kind kind) {
        return server.registryAccess().lookupOrThrow(Registries.STRUCTURE).getOrThrow(kind.structureKey()).value();
    }

    /**
     * Wraps the given pieces in a start for the structure. With no pieces the start has an empty
     * piece list.
     */
    private static StructureStart start(Structure structure, StructurePiece... pieces) { return new StructureStart(structure, List.of(pieces)); }

    /**
     * A 10 by 10 by 10 piece from (x, 60, z) to (x+9, 69, z+9). Its box centre is x+5 on each
     * axis, for example 165 for x = 160.
     */
    private static StructurePiece piece(int x, int z) { return new StructurePiece(new BoundingBox(x, 60, z, x + 9, 69, z + 9)); }

    /**
     * Runs the function on a painting stack, so a map result shows the function replaced the item.
     * A null origin gives a context with no parameters at all.
     */
    private ItemStack loot(SiftExplorationMapFunction function, ServerLevel level, Vec3 origin) {
        return function.apply(new ItemStack(Items.PAINTING), new LootContext(level, origin == null ? Map.of() : Map.of(LootContextParams.ORIGIN, origin)));
    }

    @Test
    void theExplorerMapsAreRegisteredAtStart() {
        // For every kind, the map item is a registered MapItem and the same instance kind.item()
        // returns, and a decoration type is registered under the kind's structure id.
        for (SiftExplorationMaps.Kind kind : SiftExplorationMaps.Kind.values()) {
            assertInstanceOf(MapItem.class, BuiltInRegistries.ITEM.getValue(SiftExplorationMaps.id(kind.itemId)));
            assertSame(kind.item(), BuiltInRegistries.ITEM.getValue(SiftExplorationMaps.id(kind.itemId)));
            assertTrue(BuiltInRegistries.MAP_DECORATION_TYPE.containsKey(SiftExplorationMaps.id(kind.structureId)));
        }
        assertSame(SiftExplorationMaps.Kind.LAIR, decode("sculkers_lair").destination);
        JsonElement unknown = JsonParser.parseString("{\"destination\":\"nowhere\"}");
        // An unknown destination makes parsing return an error result instead of throwing.
        assertTrue(SiftExplorationMapFunction.CODEC.codec().parse(JsonOps.INSTANCE, unknown).isError());
    }

    @Test
    void aCoralMapLeadsToTheNearestOtherCamp() {
        Structure camp = structure(SiftExplorationMaps.Kind.CORAL);
        // Camps at x = 0, 160 and 640. The origin (3, 64, 3) lies inside the camp at 0, so the
        // nearest other camp is the one at 160, whose box centre is 160 + 5 = 165.
        sift.structureManager().starts.add(start(camp, piece(0, 0)));
        sift.structureManager().starts.add(start(camp, piece(160, 0)));
        sift.structureManager().starts.add(start(camp, piece(640, 0)));
        ItemStack map = loot(decode("abandoned_camp_coral"), sift, new Vec3(3, 64, 3));
        assertSame(SiftExplorationMaps.Kind.CORAL.item(), map.getItem());
        // The name is checked by its translation key, which is what getString returns here.
        assertEquals("item.the_sift.abandoned_camp_coral_map", ((MutableComponent) map.get(DataComponents.ITEM_NAME)).getString());
        MapDecorations.Entry marker = map.get(DataComponents.MAP_DECORATIONS).decorations().get("the_sift:abandoned_camp_coral");
        assertEquals(165, marker.x());
        assertSame(SiftExplorationMaps.Kind.CORAL.decoration().value(), marker.type().value());
        // The map data made for the loot is stored in the level's maps under the stack's map id,
        // at scale 2.
        assertEquals(2, sift.maps.get(map.get(DataComponents.MAP_ID)).scale);
    }

    @Test
    void explorerMapsFindNothingWithoutAnOriginOutsideTheSiftOrFarAway() {
        Structure lair = structure(SiftExplorationMaps.Kind.LAIR);
        SiftExplorationMapFunction function = decode("sculkers_lair");
        // No origin gives an empty stack, and so does a Sift with no lair started yet.
        assertTrue(loot(function, sift, null).isEmpty());
        assertTrue(loot(function, sift, Vec3.ZERO).isEmpty());
        // The lair's piece starts at 100 * 16 + 320 = 1920 blocks east of the origin, which is too
        // far for the search, so the result is still empty.
        sift.structureManager().starts.add(start(lair, piece(100 * 16 + 320, 0)));
        assertTrue(loot(function, sift, Vec3.ZERO).isEmpty());
        // The same origin in the overworld finds nothing, since the lair start was added only to
        // the Sift.
        assertTrue(loot(function, server.overworld(), Vec3.ZERO).isEmpty());
        ItemStack empty = ItemStack.EMPTY;
        // An empty input stack comes back as that same instance, not as a new empty stack.
        assertSame(empty, function.apply(empty, new LootContext(sift, Map.of(LootContextParams.ORIGIN, Vec3.ZERO))));
        assertEquals(Set.of(LootContextParams.ORIGIN), function.getReferencedContextParams());
    }

    @Test
    void lairMapsPointAtTheRootCorridor() {
        Structure lair = structure(SiftExplorationMaps.Kind.LAIR);
        // A pool-element piece spanning 40..49 on x and z has its centre at (45, 45). The plain
        // piece at 30 would centre at 35, so the marker shows which piece was chosen.
        StructurePiece root = new PoolElementStructurePiece(new BoundingBox(40, 20, 40, 49, 29, 49));
        sift.structureManager().starts.add(start(lair, root, piece(30, 30)));
        ItemStack map = loot(decode("sculkers_lair"), sift, Vec3.ZERO);
        MapDecorations.Entry marker = map.get(DataComponents.MAP_DECORATIONS).decorations().get("the_sift:sculkers_lair");
        assertEquals(45, marker.x());
        assertEquals(45, marker.z());
        // firstCorridorTarget gives null for a null start, the invalid start, a start with no
        // pieces, and a start whose first piece is a plain piece even if a pool piece follows.
        // Only the first piece is considered.
        assertNull(SiftExplorationMaps.firstCorridorTarget(null));
        assertNull(SiftExplorationMaps.firstCorridorTarget(StructureStart.INVALID_START));
        assertNull(SiftExplorationMaps.firstCorridorTarget(start(lair)));
        assertNull(SiftExplorationMaps.firstCorridorTarget(start(lair, piece(0, 0), root)));
        sift.structureManager().starts.clear();
        // A lair made only of a plain piece yields an empty stack, with no fallback to the piece's
        // box.
        sift.structureManager().starts.add(start(lair, piece(40, 40)));
        assertTrue(loot(decode("sculkers_lair"), sift, Vec3.ZERO).isEmpty());
    }

    @Test
    void siftColoursAreSampledWithTheirShadeAndGameColoursAreNot() {
        // sample returns the vanilla packed id unchanged and keeps the Sift shade aside. take
        // hands that shade out once, and returns 0 after that or after a vanilla colour such as
        // stone.
        assertEquals(SiftMapColors.SIFTSLATE.getPackedId(MapColor.Brightness.NORMAL), SiftMapSampling.sample(SiftMapColors.SIFTSLATE, MapColor.Brightness.NORMAL));
        assertEquals(SIFTSLATE_SHADE, SiftMapSampling.take());
        assertEquals(0, SiftMapSampling.take());
        SiftMapSampling.sample(MapColor.STONE, MapColor.Brightness.HIGH);
        assertEquals(0, SiftMapSampling.take());
        // The saved map data carries a colour layer reached through the SiftMapStorage cast.
        SiftMapLayer layer = ((SiftMapStorage) new MapItemSavedData(0, 0, (byte) 0, false)).theSift$colors();
        // set returns true only when the pixel changes. Pixels are stored at x + z * 128, so (5,
        // 2) is index 261. Writing the same shade again, or 0 over a blank pixel, returns false.
        assertTrue(layer.set(5, 2, SIFTSLATE_SHADE));
        assertEquals(SIFTSLATE_SHADE, layer.get(5 + 2 * 128));
        assertFalse(layer.set(5, 2, SIFTSLATE_SHADE));
        assertFalse(layer.set(6, 2, 0));
        // After the only coloured pixel is cleared, the snapshot is a zero-length array rather
        // than a full blank one.
        assertTrue(layer.set(5, 2, 0));
        assertEquals(0, layer.snapshot().length);
    }

    @Test
    void theColoursAreSavedWithTheMapAndKeptWhenLocked() {
        // Centre (64, -64) at scale 2. Pixel (1, 1) is index 1 + 1 * 128 = 129.
        MapItemSavedData data = new MapItemSavedData(64, -64, (byte) 2, false);
        ((SiftMapStorage) data).theSift$colors().set(1, 1, SIFTSLATE_SHADE);
        JsonElement saved = MapItemSavedData.CODEC.encodeStart(JsonOps.INSTANCE, data).getOrThrow();
        assertTrue(saved.getAsJsonObject().has("the_sift_colors"));
        MapItemSavedData loaded = MapItemSavedData.CODEC.parse(JsonOps.INSTANCE, saved).getOrThrow();
        assertEquals(-64, loaded.centerZ);
        assertEquals(SIFTSLATE_SHADE, ((SiftMapStorage) loaded).theSift$colors().get(129));
        // The locked copy of the map keeps the layer's colours.
        assertEquals(SIFTSLATE_SHADE, ((SiftMapStorage) data.locked()).theSift$colors().get(129));
        JsonElement plain = MapItemSavedData.CODEC.encodeStart(JsonOps.INSTANCE, new MapItemSavedData(0, 0, (byte) 0, false)).getOrThrow();
        assertFalse(plain.getAsJsonObject().has("the_sift_colors"));
    }

    /**
     * Round-trips the payload through its stream codec and hands the decoded copy to the client
     * receiver registered for the payload type, as a real client connection would.
     */
    private void receive(MapColorsPayload payload) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(server.registryAccess());
        MapColorsPayload.CODEC.encode(buffer, payload);
        @SuppressWarnings("unchecked")
        ClientPlayNetworking.PlayPayloadHandler<MapColorsPayload> receiver =
                (ClientPlayNetworking.PlayPayloadHandler<MapColorsPayload>) ClientPlayNetworking.RECEIVERS.get(MapColorsPayload.TYPE);
        receiver.receive(MapColorsPayload.CODEC.decode(buffer), Minecraft::getInstance);
    }

    @Test
    void playersReceiveTheColoursOncePerChangeAndTheClientDrawsThem() {
        MapItemSavedData data = new MapItemSavedData(0, 0, (byte) 0, false);
        SiftMapLayer layer = ((SiftMapStorage) data).theSift$colors();
        ServerPlayer player = new ServerPlayer(sift);
        ServerPlayer newcomer = new ServerPlayer(sift);
        // A blank layer sends nothing.
        data.getUpdatePacket(new MapId(7), player);
        assertTrue(player.inbox.isEmpty());
        layer.set(5, 2, SIFTSLATE_SHADE);
        // Two update calls after one change queue a single payload, so colours go out once per
        // change rather than once per call.
        data.getUpdatePacket(new MapId(7), player);
        data.getUpdatePacket(new MapId(7), player);
        assertEquals(1, player.inbox.size());
        receive((MapColorsPayload) player.inbox.get(0));
        // get takes the map id, x, z and a fallback. It gives the fallback for pixels with no
        // colour and for map ids never received, such as 8.
        assertEquals(SIFTSLATE_SHADE, SiftMapClientColors.get(7, 5, 2, 0xFF000000));
        assertEquals(0xFF000000, SiftMapClientColors.get(7, 6, 2, 0xFF000000));
        assertEquals(0xFF000000, SiftMapClientColors.get(8, 5, 2, 0xFF000000));
        layer.set(5, 2, 0);
        data.getUpdatePacket(new MapId(7), player);
        // After the clear the layer is blank, so a player who never had the colours gets no
        // payload, while the existing player gets one that clears the pixel.
        data.getUpdatePacket(new MapId(7), newcomer);
        assertTrue(newcomer.inbox.isEmpty());
        receive((MapColorsPayload) player.inbox.get(1));
        assertEquals(0xFF000000, SiftMapClientColors.get(7, 5, 2, 0xFF000000));
        receive((MapColorsPayload) player.inbox.get(0));
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), Minecraft.getInstance());
        assertEquals(0xFF000000, SiftMapClientColors.get(7, 5, 2, 0xFF000000));
    }

    @Test
    void layersLoadOnlyWholeMapsAndStoreBlankOnesAsEmpty() {
        SiftMapLayer layer = new SiftMapLayer();
        layer.load(new int[5]);
        assertEquals(0, layer.snapshot().length);
        layer.load(new int[SiftMapLayer.SIZE]);
        assertEquals(0, layer.snapshot().length);
        int[] colors = new int[SiftMapLayer.SIZE];
        colors[3] = SIFTSLATE_SHADE;
        layer.load(colors);
        assertArrayEquals(colors, layer.snapshot());
        layer.load(new int[7]);
        assertArrayEquals(colors, layer.snapshot());
    }

    /**
     * Writes the ints 0 to ints-1, then extraBytes bytes of 1, through a deflate stream. This lets
     * a test build compressed input that is one int short or one byte too long.
     */
    private static byte[] deflated(int ints, int extraBytes) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(new DeflaterOutputStream(bytes))) {
            for (int i = 0; i < ints; i++) out.writeInt(i);
            for (int i = 0; i < extraBytes; i++) out.write(1);
        }
        return bytes.toByteArray();
    }

    @Test
    void encodingRejectsBadSizesAndBadPayloadsKeepTheOldColours() throws IOException {
        int[] colors = new int[SiftMapLayer.SIZE];
        colors[100] = SIFTSLATE_SHADE;
        assertArrayEquals(colors, SiftMapEncoding.decode(SiftMapEncoding.encode(colors)));
        // Empty maps to empty in both directions, while any other length that isn't SIZE cannot be
        // encoded.
        assertEquals(0, SiftMapEncoding.encode(new int[0]).length);
        assertEquals(0, SiftMapEncoding.decode(new byte[0]).length);
        assertThrows(IllegalArgumentException.class, () -> SiftMapEncoding.encode(new int[3]));
        // Input over MAX_PACKET_BYTES is rejected, as is compressed data that decodes to one int
        // too few or to trailing bytes after SIZE ints.
        assertThrows(IOException.class, () -> SiftMapEncoding.decode(new byte[SiftMapEncoding.MAX_PACKET_BYTES + 1]));
        assertThrows(IOException.class, () -> SiftMapEncoding.decode(deflated(SiftMapLayer.SIZE - 1, 0)));
        assertThrows(IOException.class, () -> SiftMapEncoding.decode(deflated(SiftMapLayer.SIZE, 1)));
        receive(new MapColorsPayload(3, SiftMapEncoding.encode(colors)));
        // A payload cut to 10 bytes fails to decode, but the client keeps the colours from the
        // good payload before it, so pixel (100, 0) of map 3 still has the shade.
        receive(new MapColorsPayload(3, Arrays.copyOf(SiftMapEncoding.encode(colors), 10)));
        assertEquals(SIFTSLATE_SHADE, SiftMapClientColors.get(3, 100, 0, 0));
        SiftMapClientColors.clear();
        assertEquals(0, SiftMapClientColors.get(3, 100, 0, 0));
    }
}
