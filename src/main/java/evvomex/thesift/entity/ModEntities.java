package evvomex.thesift.entity;

import java.util.function.Supplier;

import evvomex.thesift.item.ModItems;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.item.Item;

/** The Sift's entity types; each boat drops its own item. */
public final class ModEntities {
    public static final EntityType<Boat> OVERGROWN_WILLOW_BOAT = register("overgrown_willow_boat",
            EntityType.Builder.of(boat(() -> ModItems.OVERGROWN_WILLOW_BOAT), MobCategory.MISC).sized(1.375F, 0.5625F));
    public static final EntityType<ChestBoat> OVERGROWN_WILLOW_CHEST_BOAT = register("overgrown_willow_chest_boat",
            EntityType.Builder.of(chestBoat(() -> ModItems.OVERGROWN_WILLOW_CHEST_BOAT), MobCategory.MISC).sized(1.375F, 0.5625F));
    public static final EntityType<Boat> ASH_WILLOW_BOAT = register("ash_willow_boat",
            EntityType.Builder.of(boat(() -> ModItems.ASH_WILLOW_BOAT), MobCategory.MISC).sized(1.375F, 0.5625F));
    public static final EntityType<ChestBoat> ASH_WILLOW_CHEST_BOAT = register("ash_willow_chest_boat",
            EntityType.Builder.of(chestBoat(() -> ModItems.ASH_WILLOW_CHEST_BOAT), MobCategory.MISC).sized(1.375F, 0.5625F));

    public static final EntityType<IchorSnowballEntity> ICHOR_SNOWBALL = register("ichor_snowball",
            EntityType.Builder.<IchorSnowballEntity>of(IchorSnowballEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));

    public static final EntityType<RiftEntity> RIFT = register("rift",
            EntityType.Builder.<RiftEntity>of(RiftEntity::new, MobCategory.MISC).sized(1.0F, 5.0F));

    private ModEntities() {}

    /** Loading this class registers the entity types. */
    public static void register() {}

    private static EntityType.EntityFactory<Boat> boat(Supplier<Item> drop) {
        return (type, level) -> new Boat(type, level, drop);
    }

    private static EntityType.EntityFactory<ChestBoat> chestBoat(Supplier<Item> drop) {
        return (type, level) -> new ChestBoat(type, level, drop);
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("the_sift", name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
