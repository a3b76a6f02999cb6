package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.SingerEntity;

import net.minecraft.resources.Identifier;

/**
 * Resource locations for the Singer. The model and animation share the id "entity/singer"; the
 * animation file holds the "emerge" and "dig" animations SingerAnimationController plays.
 */
public final class SingerModel extends GeoModel<SingerEntity> {
	@Override
	public Identifier getModelResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/singer");
	}

	@Override
	public Identifier getTextureResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/singer/singer.png");
	}

	@Override
	public Identifier getAnimationResource(SingerEntity animatable) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/singer");
	}
}
