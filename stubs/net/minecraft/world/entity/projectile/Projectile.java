// Stand-in for Minecraft's Projectile: an entity with an owner that reports what it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    /**
     * roll and inaccuracy are ignored, so there is no random spread as in the game.
     */
    public static <T extends Projectile> T spawnProjectileFromRotation(ProjectileFactory<T> factory, ServerLevel level, ItemStack stack,
                                                                       LivingEntity shooter, float roll, float velocity, float inaccuracy) {
        T projectile = factory.create(level, shooter, stack);
        projectile.setDeltaMovement(shooter.getViewVector(1.0F).scale(velocity));
        level.addFreshEntity(projectile);
        return projectile;
    }

    /** Not the owner, and something that can be hit. */
    protected boolean canHitEntity(Entity entity) { return entity != owner && !entity.isSpectator() && entity.isAlive() && entity.isPickable(); }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
    }

    protected void onHitEntity(EntityHitResult result) {}

    /** Reports a hit, as the game does when the projectile's path meets something. */
    public void hit(HitResult result) { onHit(result); }

    public interface ProjectileFactory<T extends Projectile> {
        T create(ServerLevel level, LivingEntity shooter, ItemStack stack);
    }
}
