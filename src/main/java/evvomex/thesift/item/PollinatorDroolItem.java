/*
 * Lets a player throw pollinator drool, or a dispenser fire it, as a pollinator projectile marked
 * as player-thrown. Both paths build the same entity type. Only the hand throw sets an owner and
 * places the shot at the thrower's eyes.
 */
package evvomex.thesift.item;

import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.entity.PollinatorProjectileEntity;

import net.minecraft.core.Direction;
import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.level.Level;

/** Pollinator drool: thrown by hand like a snowball, or fired from a dispenser, as a player's shot. */
public final class PollinatorDroolItem extends Item implements ProjectileItem {
    public PollinatorDroolItem(Item.Properties props) { super(props); }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Holds the stack whose count is spent after the throw.
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel server) {
            // The factory ignores the passed stack and builds the shot itself. It sets the owner,
            // so hits can be credited to the thrower.
            Projectile.spawnProjectileFromRotation((serverLevel, shooter, drool) -> {
                PollinatorProjectileEntity shot = new PollinatorProjectileEntity(ModEntities.POLLINATOR_PROJECTILE, serverLevel);
                shot.setOwner(shooter);
                // Starts the shot 0.1 below eye height, at the thrower's feet-centred x and z.
                shot.setPos(shooter.getX(), shooter.getEyeY() - 0.1, shooter.getZ());
                // Marks the shot as a player's, as opposed to one spat by a pollinator.
                shot.setPlayerThrown();
                return shot;
            }, server, stack, player, 0.0F, 1.5F, 1.0F);
        }
        // Skipped for players with infinite materials, as with any consume call.
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public Projectile asProjectile(Level level, Position pos, ItemStack stack, Direction direction) {
        // A dispensed shot has no owner. Only the position and the player-thrown mark are set.
        PollinatorProjectileEntity shot = new PollinatorProjectileEntity(ModEntities.POLLINATOR_PROJECTILE, level);
        shot.setPos(pos.x(), pos.y(), pos.z());
        shot.setPlayerThrown();
        return shot;
    }
}
