/*
 * Renders the Sifter cap as its own model that mirrors a wrapped vanilla armor model, copying its
 * root and head transforms and visibility each frame so the cap moves and hides with the head.
 */
package evvomex.thesift.client.armor;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

/** Layers the Sifter-cap model inside the vanilla helmet slot. */
public final class SifterCapRenderer extends Model<HumanoidRenderState> {
    private final HumanoidModel<HumanoidRenderState> armor;
    private final ModelPart head;

    public SifterCapRenderer(HumanoidModel<?> armor) {
        super(SifterCapModel.bake(), armor.renderType());
        this.armor = (HumanoidModel<HumanoidRenderState>) armor;
        this.head = root().getChild("head");
    }

    @Override
    public void setupAnim(HumanoidRenderState state) {
        // The wrapped model is animated first; otherwise the poses copied below would be whatever
        // it was last left in.
        armor.setupAnim(state);

        ModelPart armorRoot = armor.root();
        ModelPart armorHead = armor.getHead();
        root().loadPose(armorRoot.storePose());
        root().visible = armorRoot.visible;
        head.loadPose(armorHead.storePose());
        head.visible = armorHead.visible;
    }
}
