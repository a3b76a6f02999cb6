// Stand-in for Minecraft's BoatDispenseItemBehavior: puts the boat type in front of the dispenser.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.AbstractBoat;
import net.minecraft.world.item.ItemStack;

public class BoatDispenseItemBehavior implements DispenseItemBehavior {
    private final EntityType<? extends AbstractBoat> type;

    public BoatDispenseItemBehavior(EntityType<? extends AbstractBoat> type) { this.type = type; }

    @Override
    public ItemStack dispense(BlockSource source, ItemStack stack) {
        Entity boat = type.create(source.level(), EntitySpawnReason.DISPENSER);
        if (boat == null) return stack;
        BlockPos front = source.pos().relative(source.facing());
        // Unlike Minecraft, no water or free-space check is made, and the boat is not turned
        // toward the dispenser's facing.
        boat.setPos(front.getX() + 0.5, front.getY(), front.getZ() + 0.5);
        source.level().addFreshEntity(boat);
        stack.shrink(1);
        return stack;
    }
}
