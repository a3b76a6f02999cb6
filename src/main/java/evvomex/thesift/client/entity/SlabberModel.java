/*
 * Points the slabber's geckolib model at fixed the_sift resources: geometry and animation at
 * entity/slabber, and a texture under textures/entity/slabber. None depends on state or entity.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.SlabberEntity;

import net.minecraft.resources.Identifier;

public final class SlabberModel extends GeoModel<SlabberEntity> {
	@Override
	public Identifier getModelResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/slabber");
	}

	@Override
	public Identifier getTextureResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/slabber/slabber.png");
	}

	@Override
	public Identifier getAnimationResource(SlabberEntity animatable) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/slabber");
	}
}
