// Stand-in for Fabric API's ParticleFactoryRegistry: hands each type's provider, made with its sprite set, to the particle engine.
package net.fabricmc.fabric.api.client.particle.v1;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.resources.model.sprite.SpriteId;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class ParticleFactoryRegistry {
    private static final ParticleFactoryRegistry INSTANCE = new ParticleFactoryRegistry();
    private static final Identifier PARTICLES = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/particles.png");

    private ParticleFactoryRegistry() {}

    public static ParticleFactoryRegistry getInstance() { return INSTANCE; }

    /** The sprite set holds one sprite named after the type's id. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, PendingParticleFactory<T> factory) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        Identifier name = id == null ? Identifier.fromNamespaceAndPath("minecraft", "missingno") : id;
        // Gives the same single atlas sprite for any random input, while Fabric API builds the set
        // from the type's particle definition.
        SpriteSet sprites = random -> Minecraft.getInstance().getAtlasManager().get(new SpriteId(PARTICLES, name));
        Minecraft.getInstance().particleEngine.register(type, factory.create(sprites));
    }

    public interface PendingParticleFactory<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
