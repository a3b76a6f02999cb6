/*
 * Points the pollinator's geckolib model at fixed the_sift resources: geometry and animation at
 * entity/pollinator, and a texture under textures/entity/pollinator. None of the three lookups
 * depends on the state or entity passed in.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.PollinatorEntity;

import net.minecraft.resources.Identifier;

public final class PollinatorModel extends GeoModel<PollinatorEntity> {
	@Override
	public Identifier getModelResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/pollinator");
	}

	@Override
	public Identifier getTextureResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/pollinator/pollinator.png");
	}

	@Override
	public Identifier getAnimationResource(PollinatorEntity animatable) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/pollinator");
	}
}
