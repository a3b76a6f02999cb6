// Stand-in for Minecraft's EntityType: how to make the entity, its category and size.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<Entity> PLAYER = new EntityType<>((type, level) -> null, MobCategory.MISC, 0.6F, 1.8F, 1.62F, false);

    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = new EntityType<>((type, level) -> new AreaEffectCloud(level, 0, 0, 0), MobCategory.MISC, 6.0F, 0.5F, 0.425F, true);

    public static final EntityType<net.minecraft.world.entity.animal.allay.Allay> ALLAY = new EntityType<>(net.minecraft.world.entity.animal.allay.Allay::new, MobCategory.CREATURE, 0.35F, 0.6F, 0.36F, false);

    static {
        Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", "player"), PLAYER);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", "allay"), ALLAY);
        Registry.register(BuiltInRegistries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("minecraft", "area_effect_cloud"), AREA_EFFECT_CLOUD);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height, float eyeHeight, boolean fireImmune) {
        this.factory = factory;
        this.category = category;
        this.dimensions = EntityDimensions.scalable(width, height).withEyeHeight(eyeHeight);
        this.fireImmune = fireImmune;
    }

    public T create(Level level) { return factory.create(this, level); }
    public T create(Level level, EntitySpawnReason reason) { return create(level); }
    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.getNamespace() + "." + id.getPath();
    }

    /**
     * The holder is looked up in the registry on each call, so an unregistered type throws here.
     * Minecraft's type carries its own holder from construction.
     */
    @SuppressWarnings("unchecked")
    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.get(BuiltInRegistries.ENTITY_TYPE.getKey(this)).orElseThrow();
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;
        private float eyeHeight = -1;
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) { this.eyeHeight = eyeHeight; return this; }
        public Builder<T> fireImmune() { fireImmune = true; return this; }
        /**
         * The range is ignored here, while Minecraft's builder stores it as how far clients track
         * the entity.
         */
        public Builder<T> clientTrackingRange(int range) { return this; }

        /**
         * The key is ignored here, while Minecraft's build takes the description id and loot table
         * from it.
         */
        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(factory, category, width, height, eyeHeight < 0 ? height * 0.85F : eyeHeight, fireImmune);
        }
    }
}
