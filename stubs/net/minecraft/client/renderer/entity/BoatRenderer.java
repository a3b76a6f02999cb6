// Stand-in for Minecraft's BoatRenderer: a boat drawn from a model layer and the texture named after it.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.entity.state.BoatRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.vehicle.AbstractBoat;

public class BoatRenderer extends EntityRenderer<AbstractBoat, BoatRenderState> {
    private final ModelLayerLocation layer;
    private final Identifier texture;

    public BoatRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer) {
        super(context);
        this.layer = layer;
        this.texture = Identifier.fromNamespaceAndPath(layer.model().getNamespace(), "textures/entity/" + layer.model().getPath() + ".png");
        this.shadowRadius = 0.8F;
    }

    public ModelLayerLocation layer() { return layer; }

    public Identifier texture() { return texture; }

    @Override
    public BoatRenderState createRenderState() { return new BoatRenderState(); }

    @Override
    public void extractRenderState(AbstractBoat boat, BoatRenderState state, float partialTick) {
        super.extractRenderState(boat, state, partialTick);
        // Takes the current yaw without blending by partialTick, and sets none of the game's hurt
        // or bubble state.
        state.yRot = boat.getYRot();
    }
}
