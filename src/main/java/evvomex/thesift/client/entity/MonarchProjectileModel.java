/*
 * Resolves assets for the Monarch's projectiles, which reuse the pollinator_projectile geometry
 * and animations but have their own textures.
 */
package evvomex.thesift.client.entity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import evvomex.thesift.entity.MonarchProjectileEntity;

import net.minecraft.resources.Identifier;

public final class MonarchProjectileModel extends GeoModel<MonarchProjectileEntity> {
    /**
     * Fixed per instance; MonarchProjectileRenderer builds a separate model with this flag for
     * each renderer.
     */
    private final boolean variant;

    public MonarchProjectileModel(boolean variant) {
        this.variant = variant;
    }

    @Override public Identifier getModelResource(GeoRenderState renderState) {
        return Identifier.fromNamespaceAndPath("the_sift", "entity/pollinator_projectile");
    }

    @Override public Identifier getTextureResource(GeoRenderState renderState) {
        // True gives the summon projectile texture and false the explosion projectile texture,
        // whatever the render state holds.
        return variant
            ? Identifier.fromNamespaceAndPath("the_sift", "textures/entity/monarch/monarch_summon_projectile.png")
            : Identifier.fromNamespaceAndPath("the_sift", "textures/entity/monarch/monarch_explosion_projectile.png");
    }

    @Override public Identifier getAnimationResource(MonarchProjectileEntity projectile) {
        return Identifier.fromNamespaceAndPath("the_sift", "entity/pollinator_projectile");
    }
}
