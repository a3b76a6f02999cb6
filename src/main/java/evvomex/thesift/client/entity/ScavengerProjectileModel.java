/*
 * Gives the scavenger projectile the geometry and animation of the pollinator projectile,
 * entity/pollinator_projectile, with its own texture from the scavenger folder. All three
 * resources are fixed whatever state or entity is passed in.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.ScavengerProjectileEntity;

import net.minecraft.resources.Identifier;

public final class ScavengerProjectileModel extends GeoModel<ScavengerProjectileEntity> {
	@Override
	public Identifier getModelResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/pollinator_projectile");
	}

	@Override
	public Identifier getTextureResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/scavenger/scavenger_projectile.png");
	}

	@Override
	public Identifier getAnimationResource(ScavengerProjectileEntity animatable) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/pollinator_projectile");
	}
}
