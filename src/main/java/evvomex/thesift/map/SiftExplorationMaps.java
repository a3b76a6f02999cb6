/*
 * Defines the four explorer map destinations and builds filled map items that point at them.
 * initialize() must run first: it registers a map decoration type and a MapItem for each kind,
 * plus the exploration_map loot function type, and until then each Kind's decoration and item stay
 * null. create() is the entry point from loot: it works only inside the Sift dimension, searches
 * for the nearest structure in the kind's tag and hands the target to createAt(), which fills in
 * the map data, the marker and the name.
 */
package evvomex.thesift.map;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

public final class SiftExplorationMaps {
    public enum Kind {
        WASTES("abandoned_camp_wastes", "abandoned_camp_wastes_map", 0xB8342C),
        OVERGROWN("abandoned_camp_overgrown", "abandoned_camp_overgrown_map", 0x98F4E4),
        CORAL("abandoned_camp_coral", "abandoned_camp_coral_map", 0xBACFD4),
        LAIR("sculkers_lair", "buried_sculkers_lair_map", 0x3D5B45);

        public final String structureId;
        public final String itemId;
        public final int color;
        /**
         * Null until initialize() registers them; decoration() and createAt() depend on them being
         * set.
         */
        private MapDecorationType decoration;
        private Item item;

        Kind(String structureId, String itemId, int color) {
            this.structureId = structureId;
            this.itemId = itemId;
            this.color = color;
        }

        public String translationKey() {
            return "item.the_sift." + itemId;
        }

        public String markerId() {
            return "the_sift:" + structureId;
        }

        /**
         * For WASTES this is the tag the_sift:on_abandoned_camp_wastes_maps, the set of structures
         * the map search may land on.
         */
        public TagKey<Structure> destination() {
            return TagKey.create(Registries.STRUCTURE, SiftExplorationMaps.id("on_" + structureId + "_maps"));
        }

        public ResourceKey<Structure> structureKey() {
            return ResourceKey.create(Registries.STRUCTURE, SiftExplorationMaps.id(structureId));
        }

        public Holder<MapDecorationType> decoration() {
            return BuiltInRegistries.MAP_DECORATION_TYPE.wrapAsHolder(decoration);
        }

        public Item item() {
            return item;
        }
    }

    /**
     * Makes repeated initialize() calls no-ops, so each id is registered once.
     */
    private static boolean initialized;

    private SiftExplorationMaps() {
    }

    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("the_sift", path);
    }

    public static Kind byId(String id) {
        for (Kind kind : Kind.values()) {
            if (kind.structureId.equals(id)) {
                return kind;
            }
        }
        throw new IllegalArgumentException("Unknown Sift explorer map destination: " + id);
    }

    /**
     * Inverse of markerId(), e.g. "the_sift:sculkers_lair" gives LAIR; unlike byId, it returns
     * null for unknown ids instead of throwing.
     */
    public static Kind fromMarkerId(String id) {
        for (Kind kind : Kind.values()) {
            if (kind.markerId().equals(id)) {
                return kind;
            }
        }
        return null;
    }

    public static void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;

        for (Kind kind : Kind.values()) {
            kind.decoration = Registry.register(
                    BuiltInRegistries.MAP_DECORATION_TYPE,
                    id(kind.structureId),
                    new MapDecorationType(id(kind.structureId), true, true)
            );
            kind.item = Registry.register(
                    BuiltInRegistries.ITEM,
                    id(kind.itemId),
                    new MapItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id(kind.itemId))))
            );
        }

        Registry.register(
                BuiltInRegistries.LOOT_FUNCTION_TYPE,
                id("exploration_map"),
                SiftExplorationMapFunction.CODEC
        );
    }

    public static ItemStack create(ServerLevel level, Kind kind, BlockPos origin) {
        // Maps made in any other dimension come out empty.
        if (!level.dimension().equals(TheSiftDimension.LEVEL_KEY)) {
            return ItemStack.EMPTY;
        }

        // getOrThrow fails if the kind's structure is not in the registry.
        Structure structure = level.registryAccess()
                .lookupOrThrow(Registries.STRUCTURE)
                .getOrThrow(kind.structureKey())
                .value();
        // Counts a reference on the structure containing the origin before the search below, which
        // runs with its skip-known-structures flag set.
        StructureStart source = level.structureManager().getStructureAt(origin, structure);
        if (source.isValid() && source.canBeReferenced()) {
            level.structureManager().addReference(source);
        }

        // Searches the kind's tag with a radius of 100 around the origin; no hit leaves an empty
        // stack.
        BlockPos located = level.findNearestMapStructure(kind.destination(), origin, 100, true);
        if (located == null) {
            return ItemStack.EMPTY;
        }

        BlockPos target = located;
        if (kind == Kind.LAIR) {
            // The lair is buried; point the map at the center of its root piece instead
            ChunkAccess chunk = level.getChunk(located.getX() >> 4, located.getZ() >> 4, ChunkStatus.STRUCTURE_STARTS);
            target = firstCorridorTarget(chunk.getStartForStructure(structure));
            if (target == null) {
                return ItemStack.EMPTY;
            }
        }
        return createAt(level, kind, target);
    }

    /**
     * Returns the center of the first piece's bounding box. It returns null when the start is
     * missing, invalid or empty, or when its first piece is not a pool element piece.
     */
    public static BlockPos firstCorridorTarget(StructureStart start) {
        if (start == null || !start.isValid() || start.getPieces().isEmpty()
                || !(start.getPieces().get(0) instanceof PoolElementStructurePiece root)) {
            return null;
        }
        return root.getBoundingBox().getCenter();
    }

    /**
     * Builds map data whose area covers the target at scale 2, where each pixel covers 4 by 4
     * blocks, with position tracking on. It then renders the biome preview, marks the target with
     * the kind's marker id and decoration, and sets the name, e.g.
     * item.the_sift.buried_sculkers_lair_map for LAIR.
     */
    public static ItemStack createAt(ServerLevel level, Kind kind, BlockPos target) {
        ItemStack stack = new ItemStack(kind.item());
        MapItem.applyNewSavedData(
                level,
                stack,
                target.getX(),
                target.getZ(),
                (byte) 2,
                true,
                true
        );
        MapItem.renderBiomePreviewMap(level, stack);
        MapItemSavedData.addTargetDecoration(stack, target, kind.markerId(), kind.decoration());
        stack.set(DataComponents.ITEM_NAME, Component.translatable(kind.translationKey()));
        return stack;
    }
}
