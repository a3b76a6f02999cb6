/*
 * Points the seedling's geckolib model at fixed the_sift resources: geometry and animation at
 * entity/seedling, and a texture under textures/entity/seedling. None depends on state or entity.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.SeedlingEntity;

import net.minecraft.resources.Identifier;

public final class SeedlingModel extends GeoModel<SeedlingEntity> {
	@Override
	public Identifier getModelResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/seedling");
	}

	@Override
	public Identifier getTextureResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/seedling/seedling.png");
	}

	@Override
	public Identifier getAnimationResource(SeedlingEntity animatable) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/seedling");
	}
}
