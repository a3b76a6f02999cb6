// Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one textured quad.
package net.minecraft.client.particle;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.state.level.QuadParticleRenderState;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Quaternionf;

public abstract class SingleQuadParticle extends Particle {
    /**
     * Fixed at 0.1 in this stub, where the game gives each new quad particle a randomly scaled
     * size.
     */
    protected float quadSize = 0.1F;
    protected float alpha = 1.0F;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, TextureAtlasSprite sprite) {
        super(level, x, y, z, xd, yd, zd);
        this.sprite = sprite;
    }

    public void extract(QuadParticleRenderState state, Camera camera, float partialTick) {
        extractRotatedQuad(state, camera, camera.rotation(), partialTick);
    }

    protected void extractRotatedQuad(QuadParticleRenderState state, Camera camera, Quaternionf rotation, float partialTick) {
        state.add(new QuadParticleRenderState.Quad(getLayer(),
                xo + (x - xo) * partialTick - camera.position().x,
                yo + (y - yo) * partialTick - camera.position().y,
                zo + (z - zo) * partialTick - camera.position().z,
                new Quaternionf(rotation), quadSize, sprite, alpha, getLightCoords(partialTick)));
    }

    public float getQuadSize() { return quadSize; }
    public float getAlpha() { return alpha; }

    protected abstract Layer getLayer();

    public enum Layer { OPAQUE, TRANSLUCENT }
}
