// Stand-in for Minecraft's QuadParticleRenderState: the quads the particles extracted for a frame.
package net.minecraft.client.renderer.state.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.joml.Quaternionf;

public class QuadParticleRenderState {
    public final List<Quad> quads = new ArrayList<>();

    public void add(Quad quad) { quads.add(quad); }

    public record Quad(SingleQuadParticle.Layer layer, double x, double y, double z, Quaternionf rotation, float size,
                       TextureAtlasSprite sprite, float alpha, int light) {}
}
