// Stand-in for Minecraft's SpellParticle: a plain quad particle that moves by its motion.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

public class SpellParticle extends SingleQuadParticle {
    protected SpellParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd, SpriteSet sprites) {
        // Keeps one randomly picked sprite, unlike the game's spell particle, which changes sprite
        // with age and sets its own lifetime and friction.
        super(level, x, y, z, xd, yd, zd, sprites.get(level.getRandom()));
    }

    @Override protected Layer getLayer() { return Layer.OPAQUE; }

    public static class Provider implements ParticleProvider<SimpleParticleType> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) { this.sprites = sprites; }

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z, double xd, double yd, double zd, RandomSource random) {
            return new SpellParticle(level, x, y, z, xd, yd, zd, sprites);
        }
    }
}
