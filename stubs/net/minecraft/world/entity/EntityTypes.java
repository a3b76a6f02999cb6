// Stand-in for Minecraft's EntityTypes: the game's entity types this mod names.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.Animal;

public final class EntityTypes {
    public static final EntityType<Animal> CHICKEN = animal("chicken");
    public static final EntityType<Animal> COW = animal("cow");
    public static final EntityType<Animal> PIG = animal("pig");

    private EntityTypes() {}

    private static EntityType<Animal> animal(String name) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key,
                EntityType.Builder.<Animal>of((type, level) -> new Animal(type, level) {
                    @Override public boolean isFood(net.minecraft.world.item.ItemStack stack) { return false; }
                    @Override public net.minecraft.world.entity.AgeableMob getBreedOffspring(net.minecraft.server.level.ServerLevel server, net.minecraft.world.entity.AgeableMob partner) { return null; }
                }, MobCategory.CREATURE).build(key));
    }
}
