/*
 * Registers the Sift's plain particle types as this class loads. register() is empty and exists
 * only to trigger that loading.
 */
package evvomex.thesift.particle;

import net.fabricmc.fabric.api.particle.v1.FabricParticleTypes;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The Sift's particle types. */
public final class ModParticles {
    /**
     * The particles follow two themes: ichor and pollinator drool.
     */
    public static final SimpleParticleType ICHOR_BUBBLE = register("ichor_bubble");
    public static final SimpleParticleType ICHOR_SPLASH = register("ichor_splash");
    public static final SimpleParticleType ICHOR_SOUL_BODY = register("ichor_soul_body");
    public static final SimpleParticleType ICHOR_SOUL_SURFACE = register("ichor_soul_surface");
    public static final SimpleParticleType ICHOR_SOUL_RISING = register("ichor_soul_rising");
    /**
     * Is the drool's own particle, separate from the four ichor ones.
     */
    public static final SimpleParticleType POLLINATOR_DROOL = register("pollinator_drool");

    private ModParticles() {}

    /** Loading this class registers the particle types. */
    public static void register() {}

    /**
     * Creates a simple type that carries no extra data and registers it under the_sift:<name>.
     */
    private static SimpleParticleType register(String name) {
        return Registry.register(BuiltInRegistries.PARTICLE_TYPE, Identifier.fromNamespaceAndPath("the_sift", name), FabricParticleTypes.simple());
    }
}
