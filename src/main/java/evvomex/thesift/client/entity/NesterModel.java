/*
 * Supplies fixed GeckoLib geometry, texture and animation locations under the_sift, so every
 * Nester shares one skin and one animation set.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.NesterEntity;

import net.minecraft.resources.Identifier;

public final class NesterModel extends GeoModel<NesterEntity> {
    @Override public Identifier getModelResource(GeoRenderState renderState) {
        return Identifier.fromNamespaceAndPath("the_sift", "entity/nester");
    }

    @Override public Identifier getTextureResource(GeoRenderState renderState) {
        return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/nester/nester.png");
    }

    @Override public Identifier getAnimationResource(NesterEntity nester) {
        return Identifier.fromNamespaceAndPath("the_sift", "entity/nester");
    }
}
