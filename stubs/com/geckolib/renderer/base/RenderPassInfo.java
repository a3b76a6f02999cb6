// Stand-in for GeckoLib's RenderPassInfo: one render pass of a render state.
package com.geckolib.renderer.base;

import com.geckolib.constant.DataTickets;
import com.geckolib.constant.dataticket.DataTicket;
import com.mojang.blaze3d.vertex.PoseStack;

public record RenderPassInfo<R extends GeoRenderState>(R renderState, PoseStack poseStack, boolean willRender) {
    public <D> D getOrDefaultGeckolibData(DataTicket<D> ticket, D fallback) { return renderState.getOrDefaultGeckolibData(ticket, fallback); }
    public int packedLight() { return renderState.getOrDefaultGeckolibData(DataTickets.PACKED_LIGHT, 0); }
}
