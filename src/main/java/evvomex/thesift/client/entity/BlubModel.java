package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.BlubEntity;
import evvomex.thesift.entity.BlubVariant;

import net.minecraft.resources.Identifier;

/**
 * Resource locations for the Blub. The model and animation share the id "entity/blub"; the
 * texture follows the variant BlubRenderer stores.
 */
public final class BlubModel extends GeoModel<BlubEntity> {
	@Override
	public Identifier getModelResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/blub");
	}

	@Override
	public Identifier getTextureResource(GeoRenderState state) {
		// A missing variant reads as DEFAULT, which has no suffix.
		BlubVariant variant = state.getOrDefaultGeckolibData(BlubRenderer.VARIANT, BlubVariant.DEFAULT);
		return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/blub/blub" + variant.resourceSuffix() + ".png");
	}

	@Override
	public Identifier getAnimationResource(BlubEntity animatable) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/blub");
	}
}
