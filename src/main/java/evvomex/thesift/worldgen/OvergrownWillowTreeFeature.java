package evvomex.thesift.worldgen;

import java.util.List;
import java.util.Optional;

import evvomex.thesift.block.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/** An overgrown willow grown from its template, its trunk grounded down to the floor. */
public final class OvergrownWillowTreeFeature {
    private static final Identifier TEMPLATE = Identifier.fromNamespaceAndPath("the_sift", "overgrown_willow");

    private OvergrownWillowTreeFeature() {}

    /**
     * Places the template at a random turn with its base at the root, only when every block lies in
     * bounds and the trunk can be grounded. False without the template.
     */
    public static boolean placeAt(WorldGenLevel level, RandomSource random, BlockPos root, SiftWorldgenBounds bounds, boolean unused) {
        Optional<StructureTemplate> template = level.getLevel().getServer().getStructureManager().get(TEMPLATE);
        if (template.isEmpty()) return false;
        StructurePlaceSettings settings = new StructurePlaceSettings().setRotation(Rotation.getRandom(random));
        BoundingBox box = template.get().getBoundingBox(settings, root);
        if (!bounds.contains(box.minX(), box.minZ()) || !bounds.contains(box.maxX(), box.maxZ())) return false;
        List<BlockPos> extensions = WillowTrunkGrounding.plan(level, bounds, template.get().filterBlocks(root, settings, ModBlocks.OVERGROWN_WILLOW_LOG));
        if (extensions == null) return false;
        template.get().placeInWorld(level, root, root, settings, random, Block.UPDATE_CLIENTS);
        WillowTrunkGrounding.place(level, extensions, ModBlocks.OVERGROWN_WILLOW_LOG);
        return true;
    }
}
