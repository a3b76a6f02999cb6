// Stand-in for Minecraft's map texture manager: one texture per map; its update writes nothing here.
package net.minecraft.client.resources;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public class MapTextureManager {
    public MapInstance create(int id, MapItemSavedData data) { return new MapInstance(id, data); }

    public class MapInstance {
        private final MapItemSavedData data;
        private final NativeImage texture = new NativeImage(128, 128);

        MapInstance(int id, MapItemSavedData data) { this.data = data; }

        void updateTextureIfNeeded() {}
    }
}
