// Stand-in for Minecraft's MapItemSavedData: a map's centre, scale, lock and 128 by 128 colours.
package net.minecraft.world.level.saveddata.maps;

import java.util.HashMap;
import java.util.Map;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike Minecraft's, the codec reads and writes only the four header numbers and not the colours.
 * updateColor marks nothing dirty. getUpdatePacket always returns a packet naming only the map id,
 * where Minecraft gives null for a player it does not track.
 */
public class MapItemSavedData {
    public static final Codec<MapItemSavedData> CODEC = new MapCodec<MapItemSavedData>() {
        @Override
        public <T> DataResult<MapItemSavedData> decode(DynamicOps<T> ops, Map<String, T> input) {
            int[] fields = new int[4];
            String[] names = {"xCenter", "zCenter", "scale", "locked"};
            for (int i = 0; i < fields.length; i++) {
                if (!input.containsKey(names[i])) return DataResult.error(() -> "Missing map field");
                DataResult<Number> value = ops.getNumberValue(input.get(names[i]));
                if (value.isError()) return DataResult.error(() -> "Bad map field");
                fields[i] = value.getOrThrow().intValue();
            }
            return DataResult.success(new MapItemSavedData(fields[0], fields[1], (byte) fields[2], fields[3] != 0));
        }

        @Override
        public <T> DataResult<Map<String, T>> encode(MapItemSavedData data, DynamicOps<T> ops, Map<String, T> prefix) {
            prefix.put("xCenter", ops.createNumeric(data.centerX));
            prefix.put("zCenter", ops.createNumeric(data.centerZ));
            prefix.put("scale", ops.createNumeric(data.scale));
            prefix.put("locked", ops.createNumeric(data.locked ? 1 : 0));
            return DataResult.success(prefix);
        }
    }.codec();

    public final int centerX;
    public final int centerZ;
    public final byte scale;
    public final boolean locked;
    public final byte[] colors = new byte[128 * 128];

    public MapItemSavedData(int centerX, int centerZ, byte scale, boolean locked) {
        this.centerX = centerX;
        this.centerZ = centerZ;
        this.scale = scale;
        this.locked = locked;
    }

    public MapItemSavedData locked() {
        MapItemSavedData copy = new MapItemSavedData(centerX, centerZ, scale, true);
        System.arraycopy(colors, 0, copy.colors, 0, colors.length);
        return copy;
    }

    public boolean updateColor(int x, int z, byte color) {
        if (colors[x + z * 128] == color) return false;
        colors[x + z * 128] = color;
        return true;
    }

    public Packet<?> getUpdatePacket(MapId id, Player player) { return new UpdatePacket(id); }

    public static void addTargetDecoration(ItemStack stack, BlockPos target, String id, Holder<MapDecorationType> type) {
        MapDecorations existing = stack.get(DataComponents.MAP_DECORATIONS);
        Map<String, MapDecorations.Entry> decorations = existing == null ? new HashMap<>() : new HashMap<>(existing.decorations());
        decorations.put(id, new MapDecorations.Entry(type, target.getX(), target.getZ(), 180.0F));
        stack.set(DataComponents.MAP_DECORATIONS, new MapDecorations(decorations));
    }

    /** The packet that tells a player what changed on a map. */
    public record UpdatePacket(MapId id) implements Packet<Object> {}
}
