/*
 * Throws an ichor snowball from a player's hand, or builds one at a dispenser through
 * ProjectileItem.
 */
package evvomex.thesift.item;

import evvomex.thesift.entity.IchorSnowballEntity;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.level.Level;

/** Thrown by hand or fired from a dispenser as an ichor snowball. */
public final class IchorSnowballItem extends Item implements ProjectileItem {
    public IchorSnowballItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Runs on both sides. Passing a null player means the thrower hears the sound as well.
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.SNOWBALL_THROW, SoundSource.NEUTRAL, 0.5F, 0.4F);
        // Only the server creates the entity. The client just plays the sound and shrinks its copy
        // of the stack.
        if (level instanceof ServerLevel server) {
            // No roll offset, speed 1.5 and spread 1.0, taken from the player's facing.
            Projectile.spawnProjectileFromRotation(IchorSnowballEntity::new, server, stack, player, 0.0F, 1.5F, 1.0F);
        }
        // consume does not shrink the stack for a player with infinite materials, such as one in
        // creative mode.
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        // The entity is placed at the dispenser's given point, and the direction is not read here.
        return new IchorSnowballEntity(level, pos.x(), pos.y(), pos.z(), stack);
    }
}
