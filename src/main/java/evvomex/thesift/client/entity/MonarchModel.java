/*
 * Resolves the Monarch's GeckoLib assets: geometry and animations both come from entity/monarch,
 * and the variant flag fixed at construction picks the texture.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.MonarchEntity;

import net.minecraft.resources.Identifier;

public final class MonarchModel extends GeoModel<MonarchEntity> {
    private final boolean variant;

    public MonarchModel(boolean variant) {
        this.variant = variant;
    }

    @Override public Identifier getModelResource(GeoRenderState renderState) {
        return Identifier.fromNamespaceAndPath("the_sift", "entity/monarch");
    }

    @Override public Identifier getTextureResource(GeoRenderState renderState) {
        // True selects the echo texture and false the regular one; the render state is ignored, so
        // one model instance always draws one skin.
        return variant
            ? Identifier.fromNamespaceAndPath("the_sift", "textures/entity/monarch/monarch_echo.png")
            : Identifier.fromNamespaceAndPath("the_sift", "textures/entity/monarch/monarch.png");
    }

    @Override public Identifier getAnimationResource(MonarchEntity monarch) {
        return Identifier.fromNamespaceAndPath("the_sift", "entity/monarch");
    }
}
