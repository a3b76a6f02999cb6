/*
 * Gives GeckoLib fixed resource ids for the Echo Golem. None of the three methods reads its
 * argument, so every golem shares one model, texture and animation set.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.EchoGolemEntity;

import net.minecraft.resources.Identifier;

/**
 * Resource locations for the Echo Golem. The model and animation share the id "entity/echo_golem".
 */
public final class EchoGolemModel extends GeoModel<EchoGolemEntity> {
	@Override
	public Identifier getModelResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/echo_golem");
	}

	@Override
	public Identifier getTextureResource(GeoRenderState state) {
		// Unlike the model and animation ids, the texture id spells out the full textures path and
		// file name.
		return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/echo_golem/echo_golem.png");
	}

	@Override
	public Identifier getAnimationResource(EchoGolemEntity animatable) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/echo_golem");
	}
}
