/*
 * Points the scavenger's geckolib model at fixed the_sift resources: geometry and animation at
 * entity/scavenger, and a texture under textures/entity/scavenger. None of the lookups depends on
 * the state or entity.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.ScavengerEntity;

import net.minecraft.resources.Identifier;

public final class ScavengerModel extends GeoModel<ScavengerEntity> {
	@Override
	public Identifier getModelResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/scavenger");
	}

	@Override
	public Identifier getTextureResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/scavenger/scavenger.png");
	}

	@Override
	public Identifier getAnimationResource(ScavengerEntity animatable) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/scavenger");
	}
}
