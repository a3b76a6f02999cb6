// Stand-in for Minecraft's Model: a root part and how its texture is drawn.
package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

public abstract class Model<S> {
    private final ModelPart root;
    private final Function<Identifier, RenderType> renderType;

    protected Model(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public final ModelPart root() { return root; }

    public final Function<Identifier, RenderType> renderType() { return renderType; }

    public final RenderType renderType(Identifier texture) { return renderType.apply(texture); }

    /**
     * Empty here; Minecraft's version first resets every part to its initial pose.
     */
    public void setupAnim(S state) {}
}
