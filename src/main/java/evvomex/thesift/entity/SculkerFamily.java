/*
 * Classifies entities for Sculker checks using instanceof tests and an entity type tag.
 * isSifterEnemy picks out the three Sculker classes that Sifters hunt. contains widens that set to
 * the Monarch, the Warden and any type tagged the_sift:sculkers, so datapacks can add members.
 */
package evvomex.thesift.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.warden.Warden;

/**
 * Living Sculker membership data.
 */
public final class SculkerFamily {
    public static final TagKey<EntityType<?>> SCULKERS = TagKey.create(
            Registries.ENTITY_TYPE, Identifier.fromNamespaceAndPath("the_sift", "sculkers"));

    private SculkerFamily() {
    }

    /**
     * Leaves out MonarchEntity and the Warden, so the Seedling goal that uses this check targets
     * only Scavengers, Stalkers and Dark Sniffers.
     */
    public static boolean isSifterEnemy(Entity entity) {
        return entity instanceof ScavengerEntity
                || entity instanceof StalkerEntity
                || entity instanceof DarkSnifferEntity;
    }

    /** True for the mod's Sculkers, the Warden, and entity types tagged as Sculkers. */
    public static boolean contains(Entity entity) {
        // The null check guards only the tag lookup, because instanceof is already false for null.
        return entity instanceof MonarchEntity
                || entity instanceof StalkerEntity
                || entity instanceof ScavengerEntity
                || entity instanceof DarkSnifferEntity
                || entity instanceof Warden
                || entity != null && entity.getType().builtInRegistryHolder().is(SCULKERS);
    }
}
