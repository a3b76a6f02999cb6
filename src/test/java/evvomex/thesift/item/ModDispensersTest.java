/*
 * Checks the dispenser behaviours the mod registers in the overworld. Its projectiles are fired,
 * the ichor bucket shares the water bucket's behaviour and so places fluid, and each willow boat
 * item spawns its own boat entity. It also checks that projectile registration rejects an item
 * that is not a projectile. Blocks and entities are cleared before each test so newly spawned
 * entities can be found by index.
 */
package evvomex.thesift.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import evvomex.thesift.entity.IchorSnowballEntity;
import evvomex.thesift.entity.ModEntities;
import evvomex.thesift.entity.PollinatorProjectileEntity;
import evvomex.thesift.fluid.ModFluids;

import host.SiftHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.DispenserBlock;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ModDispensersTest {
    private static final BlockPos DISPENSER = new BlockPos(40, 70, 40);
    /**
     * The dispenser faces east, so FRONT is the block it shoots into and places fluid or boats in.
     */
    private static final BlockPos FRONT = DISPENSER.relative(Direction.EAST);
    private ServerLevel level;

    @BeforeEach
    void setUp() throws Exception {
        level = SiftHost.start().overworld();
        level.blocks.clear();
        level.entities.clear();
    }

    /**
     * Runs the registered behaviour for a fresh single stack, facing east. It returns the first
     * entity added by that call, found at the old list size, or null when nothing spawned.
     */
    private Entity dispense(Item item) {
        int before = level.entities.size();
        DispenserBlock.DISPENSER_REGISTRY.get(item).dispense(new BlockSource(level, DISPENSER, Direction.EAST), new ItemStack(item));
        return level.entities.size() > before ? level.entities.get(before) : null;
    }

    @Test
    void dispensersFireSiftShotsPourIchorAndPlaceWillowBoats() {
        PollinatorProjectileEntity drool = assertInstanceOf(PollinatorProjectileEntity.class, dispense(ModItems.POLLINATOR_DROOL));
        // The projectile starts in the middle of the front block on the x axis.
        assertEquals(FRONT.getX() + 0.5, drool.getX());
        assertInstanceOf(IchorSnowballEntity.class, dispense(ModItems.ICHOR_SNOWBALL));
        // The ichor bucket is given the very same behaviour object as the water bucket, and that
        // behaviour then puts the ichor fluid block at FRONT.
        assertSame(DispenserBlock.DISPENSER_REGISTRY.get(Items.WATER_BUCKET), DispenserBlock.DISPENSER_REGISTRY.get(ModFluids.ICHOR_BUCKET));
        dispense(ModFluids.ICHOR_BUCKET);
        assertSame(ModFluids.ICHOR_BLOCK, level.getBlockState(FRONT).getBlock());
        Map<Item, EntityType<?>> boats = Map.of(ModItems.OVERGROWN_WILLOW_BOAT, ModEntities.OVERGROWN_WILLOW_BOAT,
                ModItems.OVERGROWN_WILLOW_CHEST_BOAT, ModEntities.OVERGROWN_WILLOW_CHEST_BOAT,
                ModItems.ASH_WILLOW_BOAT, ModEntities.ASH_WILLOW_BOAT, ModItems.ASH_WILLOW_CHEST_BOAT, ModEntities.ASH_WILLOW_CHEST_BOAT);
        // Each boat and chest-boat item must spawn the entity type paired with it in the map.
        boats.forEach((item, type) -> assertSame(type, dispense(item).getType()));
    }

    @Test
    void onlyProjectileItemsMayBeFired() {
        // A boat item is not a projectile, so registering it as one throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> DispenserBlock.registerProjectileBehavior(ModItems.OVERGROWN_WILLOW_BOAT));
    }
}
