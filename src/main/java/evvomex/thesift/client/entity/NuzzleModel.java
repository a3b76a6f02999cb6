/*
 * Supplies fixed GeckoLib geometry, texture and animation locations under the_sift, so every
 * Nuzzle shares one skin and one animation set regardless of render state.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.NuzzleEntity;

import net.minecraft.resources.Identifier;

public final class NuzzleModel extends GeoModel<NuzzleEntity> {
    @Override public Identifier getModelResource(GeoRenderState renderState) {
        return Identifier.fromNamespaceAndPath("the_sift", "entity/nuzzle");
    }

    @Override public Identifier getTextureResource(GeoRenderState renderState) {
        return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/nuzzle/nuzzle.png");
    }

    @Override public Identifier getAnimationResource(NuzzleEntity nuzzle) {
        return Identifier.fromNamespaceAndPath("the_sift", "entity/nuzzle");
    }
}
