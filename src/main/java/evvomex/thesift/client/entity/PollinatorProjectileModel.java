/*
 * Points the pollinator projectile's geckolib model at fixed the_sift resources: geometry and
 * animation at entity/pollinator_projectile, and a texture in the pollinator texture folder. No
 * lookup varies with the state or entity passed in.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.PollinatorProjectileEntity;

import net.minecraft.resources.Identifier;

public final class PollinatorProjectileModel extends GeoModel<PollinatorProjectileEntity> {
	@Override
	public Identifier getModelResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/pollinator_projectile");
	}

	@Override
	public Identifier getTextureResource(GeoRenderState state) {
		return Identifier.fromNamespaceAndPath("the_sift", "textures/entity/pollinator/pollinator_projectile.png");
	}

	@Override
	public Identifier getAnimationResource(PollinatorProjectileEntity animatable) {
		return Identifier.fromNamespaceAndPath("the_sift", "entity/pollinator_projectile");
	}
}
