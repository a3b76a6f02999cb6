// Stand-in for Minecraft's HumanoidModel: a root with a head that turns with the state's head angles.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

public class HumanoidModel<S extends HumanoidRenderState> extends Model<S> {
    private final ModelPart head;

    public HumanoidModel(ModelPart root) {
        super(root, RenderTypes::entityCutoutNoCull);
        this.head = root.getChild("head");
    }

    public ModelPart getHead() { return head; }

    @Override
    public void setupAnim(S state) {
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD;
    }
}
