// Stand-in for Minecraft's AtlasManager: the sprites of the atlases, made on first ask, each spanning its whole atlas.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.texture.SpriteContents;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.sprite.SpriteId;

public class AtlasManager {
    public final Map<SpriteId, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite get(SpriteId id) {
        return sprites.computeIfAbsent(id, key -> new TextureAtlasSprite(new SpriteContents(key.texture()), 0, 1, 0, 1));
    }
}
