/*
 * Sets up dispenser behaviours for the mod's items when register is called. Two throwable items
 * are fired as projectiles, and the ichor bucket reuses the water bucket's behaviour. Each of the
 * four willow boat items places its matching boat entity.
 */
package evvomex.thesift.item;

import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.fluid.ModFluids;

import net.minecraft.core.dispenser.BoatDispenseItemBehavior;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.DispenserBlock;

public final class ModDispensers {
    private ModDispensers() {
    }

    public static void register() {
        DispenserBlock.registerProjectileBehavior(ModItems.POLLINATOR_DROOL);
        DispenserBlock.registerProjectileBehavior(ModItems.ICHOR_SNOWBALL);
        // The water bucket's behaviour object is read once, when register runs, and the ichor
        // bucket is given that same instance.
        DispenserBlock.registerBehavior(ModFluids.ICHOR_BUCKET,
                DispenserBlock.DISPENSER_REGISTRY.get(Items.WATER_BUCKET));
        DispenserBlock.registerBehavior(ModItems.OVERGROWN_WILLOW_BOAT,
                new BoatDispenseItemBehavior(ModEntities.OVERGROWN_WILLOW_BOAT));
        DispenserBlock.registerBehavior(ModItems.OVERGROWN_WILLOW_CHEST_BOAT,
                new BoatDispenseItemBehavior(ModEntities.OVERGROWN_WILLOW_CHEST_BOAT));
        DispenserBlock.registerBehavior(ModItems.ASH_WILLOW_BOAT,
                new BoatDispenseItemBehavior(ModEntities.ASH_WILLOW_BOAT));
        DispenserBlock.registerBehavior(ModItems.ASH_WILLOW_CHEST_BOAT,
                new BoatDispenseItemBehavior(ModEntities.ASH_WILLOW_CHEST_BOAT));
    }
}
