// Stand-in for Fabric API's FluidRenderHandlerRegistry: the render handler of each fluid.
package net.fabricmc.fabric.api.client.render.fluid.v1;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.material.Fluid;

public final class FluidRenderHandlerRegistry {
    public static final FluidRenderHandlerRegistry INSTANCE = new FluidRenderHandlerRegistry();
    public final Map<Fluid, FluidRenderHandler> handlers = new HashMap<>();

    private FluidRenderHandlerRegistry() {}

    /**
     * Gives null for any fluid not registered here, water and lava included; Fabric API has
     * built-in handlers for both.
     */
    public FluidRenderHandler get(Fluid fluid) { return handlers.get(fluid); }

    public void register(Fluid fluid, FluidRenderHandler handler) { handlers.put(fluid, handler); }

    public void register(Fluid still, Fluid flowing, FluidRenderHandler handler) {
        register(still, handler);
        register(flowing, handler);
    }
}
