/*
 * Points the stalker's geckolib model at fixed the_sift resources: geometry and animation at
 * entity/stalker, and a texture under textures/entity/stalker. None depends on state or entity.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.StalkerEntity;

import net.minecraft.resources.Identifier;

public final class StalkerModel extends GeoModel<StalkerEntity> {
	@Override
	public Identifier getModelResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/stalker");
	}

	@Override
	public Identifier getTextureResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/stalker/stalker.png");
	}

	@Override
	public Identifier getAnimationResource(StalkerEntity animatable) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/stalker");
	}
}
