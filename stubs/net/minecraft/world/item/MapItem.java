// Stand-in for Minecraft's MapItem: makes map data for a stack; its update draws nothing here.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapItem extends Item {
    public MapItem(Item.Properties properties) { super(properties); }

    public static void applyNewSavedData(ServerLevel level, ItemStack stack, int x, int z, byte scale, boolean trackingPosition, boolean unlimitedTracking) {
        MapId id = new MapId(level.maps.size());
        int size = 128 << scale;
        // Minecraft floors (x + 64) / size instead, so x = 100 at scale 0 centers there at 128,
        // here at 0.
        level.maps.put(id, new MapItemSavedData(Math.floorDiv(x, size) * size + size / 2 - 64, Math.floorDiv(z, size) * size + size / 2 - 64, scale, false));
        stack.set(DataComponents.MAP_ID, id);
    }

    public static void renderBiomePreviewMap(ServerLevel level, ItemStack stack) {}

    public void update(Level level, Entity viewer, MapItemSavedData data) {}
}
