// Stand-in for Minecraft's SnifferRenderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.SnifferRenderState;
import net.minecraft.world.entity.animal.sniffer.Sniffer;

public class SnifferRenderer extends LivingEntityRenderer<Sniffer, SnifferRenderState> {
    public SnifferRenderer(EntityRendererProvider.Context context) {
        // Draws no model in this stub, unlike the game's sniffer renderer.
        super(context, 1.1F);
    }

    @Override
    public SnifferRenderState createRenderState() { return new SnifferRenderState(); }
}
