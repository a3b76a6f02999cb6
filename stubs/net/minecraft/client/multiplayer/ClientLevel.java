// Stand-in for Minecraft's client-side level.
package net.minecraft.client.multiplayer;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level implements net.minecraft.client.renderer.block.BlockAndTintGetter {
    private final RegistryAccess registryAccess;
    public int skyColor = 0xFF78A7FF;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        super(dimension, true, -64, 384);
        this.registryAccess = registryAccess;
    }

    @Override public RegistryAccess registryAccess() { return registryAccess; }

    /**
     * Gives the fixed field here; the game works the colour out from biome, time and weather.
     */
    public int getSkyColor(net.minecraft.world.phys.Vec3 position, float partialTick) { return skyColor; }

    /** Also makes the particle through the engine's provider for the type, when it has one. */
    @Override
    public void addParticle(net.minecraft.core.particles.ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {
        super.addParticle(options, x, y, z, dx, dy, dz);
        net.minecraft.client.Minecraft.getInstance().particleEngine.createParticle(this, options, x, y, z, dx, dy, dz);
    }
}
