// Stand-in for Minecraft's DispenserBlock: the behaviour for each item; the game's water bucket one places water in front.
package net.minecraft.world.level.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.dispenser.DispenseItemBehavior;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileItem;
import net.minecraft.world.level.ItemLike;

/**
 * A static registry here, not a block; the game's DispenserBlock is a block with a block entity.
 */
public final class DispenserBlock {
    public static final Map<Item, DispenseItemBehavior> DISPENSER_REGISTRY = new IdentityHashMap<>();

    static {
        registerBehavior(Items.WATER_BUCKET, (source, stack) -> {
            BlockPos front = source.pos().relative(source.facing());
            if (!(stack.getItem() instanceof BucketItem bucket)) return stack;
            // Replaces the front block unconditionally; the game's bucket behaviour only empties
            // where placement succeeds, and otherwise dispenses the item normally.
            source.level().setBlockAndUpdate(front, bucket.getContent().defaultFluidState().createLegacyBlock());
            return new ItemStack(Items.BUCKET);
        });
    }

    private DispenserBlock() {}

    public static void registerBehavior(ItemLike item, DispenseItemBehavior behavior) { DISPENSER_REGISTRY.put(item.asItem(), behavior); }

    /** Only projectile items may be fired; the shot leaves the front face along the facing. */
    public static void registerProjectileBehavior(ItemLike item) {
        if (!(item.asItem() instanceof ProjectileItem projectileItem)) throw new IllegalArgumentException("Not a projectile item: " + item);
        registerBehavior(item, (source, stack) -> {
            BlockPos front = source.pos().relative(source.facing());
            Projectile shot = projectileItem.asProjectile(source.level(), net.minecraft.world.phys.Vec3.atCenterOf(front), stack, source.facing());
            shot.setDeltaMovement(source.facing().getStepX() * 1.1, source.facing().getStepY() * 1.1 + 0.1, source.facing().getStepZ() * 1.1);
            source.level().addFreshEntity(shot);
            stack.shrink(1);
            return stack;
        });
    }
}
