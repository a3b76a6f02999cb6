/*
 * Registers the mod's entity types in the built-in registry under the "the_sift" namespace as
 * static fields, so they are created when the class is first loaded. register() then attaches
 * default attributes to every mob type and ground spawn rules to the naturally spawning ones.
 * Because register() reads those fields, calling it is what triggers the loading. Mobs go through
 * mob(), which takes their size from each entity class. Boats, projectiles and the rift go through
 * register() with a builder sized here. Boat factories capture a supplier of their item, so
 * ModItems is read only when a boat is built.
 */
package evvomex.thesift.entity;

import java.util.function.Supplier;

import evvomex.thesift.item.ModItems;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.animal.sheep.Sheep;
import net.minecraft.world.entity.animal.sniffer.Sniffer;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.entity.vehicle.ChestBoat;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.levelgen.Heightmap;

/** The Sift's entity types, with their attributes and spawn placements; each boat drops its own item. */
public final class ModEntities {
    /**
     * All four boats share one size, 1.375 wide and 0.5625 high; each factory carries the matching
     * ModItems item as its drop.
     */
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

    /**
     * RiftEntity builds its own bounding box, 7 long, 1 across and 5 high, from its anchor and
     * axis, so this 1 by 5 size does not set its opening.
     */
    public static final EntityType<RiftEntity> RIFT = register("rift",
            EntityType.Builder.<RiftEntity>of(RiftEntity::new, MobCategory.MISC).sized(1.0F, 5.0F));

    /**
     * Hostile mobs use MONSTER and passive ones CREATURE; the dark sniffer is a MONSTER even
     * though it extends the vanilla sniffer.
     */
    public static final EntityType<SeedlingEntity> SEEDLING = mob("seedling", SeedlingEntity::new, MobCategory.MONSTER,
            SeedlingEntity.WIDTH, SeedlingEntity.HEIGHT, SeedlingEntity.EYE_HEIGHT);
    public static final EntityType<NesterEntity> NESTER = mob("nester", NesterEntity::new, MobCategory.MONSTER,
            NesterEntity.WIDTH, NesterEntity.HEIGHT, NesterEntity.EYE_HEIGHT);
    public static final EntityType<PollinatorEntity> POLLINATOR = mob("pollinator", PollinatorEntity::new, MobCategory.MONSTER,
            PollinatorEntity.WIDTH, PollinatorEntity.HEIGHT, PollinatorEntity.EYE_HEIGHT);
    public static final EntityType<StalkerEntity> STALKER = mob("stalker", StalkerEntity::new, MobCategory.MONSTER,
            StalkerEntity.WIDTH, StalkerEntity.HEIGHT, StalkerEntity.EYE_HEIGHT);
    public static final EntityType<ScavengerEntity> SCAVENGER = mob("scavenger", ScavengerEntity::new, MobCategory.MONSTER,
            ScavengerEntity.WIDTH, ScavengerEntity.HEIGHT, ScavengerEntity.EYE_HEIGHT);
    public static final EntityType<DarkSnifferEntity> DARK_SNIFFER = mob("dark_sniffer", DarkSnifferEntity::new, MobCategory.MONSTER,
            DarkSnifferEntity.WIDTH, DarkSnifferEntity.HEIGHT, DarkSnifferEntity.EYE_HEIGHT);
    public static final EntityType<SlabberEntity> SLABBER = mob("slabber", SlabberEntity::new, MobCategory.CREATURE,
            SlabberEntity.WIDTH, SlabberEntity.HEIGHT, SlabberEntity.EYE_HEIGHT);
    public static final EntityType<NuzzleEntity> NUZZLE = mob("nuzzle", NuzzleEntity::new, MobCategory.CREATURE,
            NuzzleEntity.WIDTH, NuzzleEntity.HEIGHT, NuzzleEntity.EYE_HEIGHT);
    public static final EntityType<BlubEntity> BLUB = mob("blub", BlubEntity::new, MobCategory.CREATURE,
            BlubEntity.WIDTH, BlubEntity.HEIGHT, BlubEntity.EYE_HEIGHT);
    /**
     * The golem and the singer are MISC, and neither receives a spawn placement in register().
     */
    public static final EntityType<EchoGolemEntity> ECHO_GOLEM = mob("echo_golem", EchoGolemEntity::new, MobCategory.MISC,
            EchoGolemEntity.WIDTH, EchoGolemEntity.HEIGHT, EchoGolemEntity.EYE_HEIGHT);
    public static final EntityType<SingerEntity> SINGER = mob("singer", SingerEntity::new, MobCategory.MISC,
            SingerEntity.WIDTH, SingerEntity.HEIGHT, SingerEntity.EYE_HEIGHT);
    public static final EntityType<PollinatorProjectileEntity> POLLINATOR_PROJECTILE = register("pollinator_projectile",
            EntityType.Builder.<PollinatorProjectileEntity>of(PollinatorProjectileEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ScavengerProjectileEntity> SCAVENGER_PROJECTILE = register("scavenger_projectile",
            EntityType.Builder.<ScavengerProjectileEntity>of(ScavengerProjectileEntity::new, MobCategory.MISC).sized(0.3125F, 0.3125F));
    /**
     * MONARCH and MONARCH_ECHO share the MonarchEntity class and size; they differ in type id and
     * in attributes, createAttributes versus createEchoAttributes.
     */
    public static final EntityType<MonarchEntity> MONARCH = mob("monarch", MonarchEntity::new, MobCategory.MONSTER,
            MonarchEntity.WIDTH, MonarchEntity.HEIGHT, MonarchEntity.EYE_HEIGHT);
    public static final EntityType<MonarchEntity> MONARCH_ECHO = mob("monarch_echo", MonarchEntity::new, MobCategory.MONSTER,
            MonarchEntity.WIDTH, MonarchEntity.HEIGHT, MonarchEntity.EYE_HEIGHT);
    /**
     * Two projectile types over one class and one 0.5 size, told apart only by their type.
     */
    public static final EntityType<MonarchProjectileEntity> MONARCH_SUMMON_PROJECTILE = register("monarch_summon_projectile",
            EntityType.Builder.<MonarchProjectileEntity>of(MonarchProjectileEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<MonarchProjectileEntity> MONARCH_EXPLOSION_PROJECTILE = register("monarch_explosion_projectile",
            EntityType.Builder.<MonarchProjectileEntity>of(MonarchProjectileEntity::new, MobCategory.MISC).sized(0.5F, 0.5F));

    /**
     * Holds only static members, so it is never instantiated.
     */
    private ModEntities() {}

    /** Loading this class registers the entity types; their attributes and spawn placements follow. */
    public static void register() {
        // Each of the thirteen types built by mob() gets its default attributes here; the dark
        // sniffer uses the vanilla sniffer's and the nuzzle the vanilla sheep's instead of its own
        // class.
        FabricDefaultAttributeRegistry.register(SEEDLING, SeedlingEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(NESTER, NesterEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(POLLINATOR, PollinatorEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(STALKER, StalkerEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(SCAVENGER, ScavengerEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(DARK_SNIFFER, Sniffer.createAttributes());
        FabricDefaultAttributeRegistry.register(SLABBER, SlabberEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(NUZZLE, Sheep.createAttributes());
        FabricDefaultAttributeRegistry.register(BLUB, BlubEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(ECHO_GOLEM, EchoGolemEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(SINGER, SingerEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(MONARCH, MonarchEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(MONARCH_ECHO, MonarchEntity.createEchoAttributes());
        // Nine types get ground spawn rules; the golem, the singer and both monarch types have no
        // spawn placement.
        onGround(SEEDLING, SeedlingEntity::checkSeedlingSpawnRules);
        onGround(NESTER, NesterEntity::checkNesterSpawnRules);
        onGround(POLLINATOR, PollinatorEntity::checkPollinatorSpawnRules);
        onGround(STALKER, StalkerEntity::checkStalkerSpawnRules);
        onGround(SCAVENGER, ScavengerEntity::checkScavengerSpawnRules);
        onGround(DARK_SNIFFER, DarkSnifferEntity::checkDarkSnifferSpawnRules);
        onGround(SLABBER, SlabberEntity::checkSlabberSpawnRules);
        onGround(NUZZLE, NuzzleEntity::checkNuzzleSpawnRules);
        onGround(BLUB, BlubEntity::checkBlubSpawnRules);
    }

    /**
     * Every placement spawns on the ground, at the heightmap of motion-blocking blocks that
     * ignores leaves, and the type's own rule decides the rest.
     */
    private static <T extends Mob> void onGround(EntityType<T> type, SpawnPlacements.SpawnPredicate<T> rule) {
        SpawnPlacements.register(type, SpawnPlacementTypes.ON_GROUND, Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, rule);
    }

    /**
     * Width, height and eye height come from each entity class's constants, so a class's hitbox is
     * defined next to its code.
     */
    private static <T extends Entity> EntityType<T> mob(String name, EntityType.EntityFactory<T> factory, MobCategory category,
                                                        float width, float height, float eyeHeight) {
        return register(name, EntityType.Builder.of(factory, category).sized(width, height).eyeHeight(eyeHeight));
    }

    /**
     * The factory captures the supplier rather than the item, so the ModItems field is read when a
     * boat is constructed, not while this class initialises.
     */
    private static EntityType.EntityFactory<Boat> boat(Supplier<Item> drop) {
        return (type, level) -> new Boat(type, level, drop);
    }

    private static EntityType.EntityFactory<ChestBoat> chestBoat(Supplier<Item> drop) {
        return (type, level) -> new ChestBoat(type, level, drop);
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        // The key is created first because build takes it; the name "rift" becomes the id
        // "the_sift:rift".
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("the_sift", name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
