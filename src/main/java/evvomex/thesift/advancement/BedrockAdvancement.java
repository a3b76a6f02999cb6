/*
 * Awards an advancement to players in the sift dimension who look, within block reach and with no
 * entity in the way, at bedrock in the bottom floor band that has not been recorded as placed.
 * `tick` scans players each time it is called, and `isNaturalFloor` checks the block and a
 * depth-based positional random rule against per-chunk records in command storage. `blockChanged`
 * keeps those records up to date as blocks change. Both paths share `matchesFloorRule`,
 * `changedFloorKey` and `key`, so a recorded position is looked up under the same chunk identifier
 * and string key it was written with.
 */
package evvomex.thesift.advancement;

import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.CommandStorage;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class BedrockAdvancement {
    private static final Identifier ADVANCEMENT = Identifier.fromNamespaceAndPath(
            "the_sift", "the_sift/make_it_for_bedrock");
    private static final Identifier FLOOR_RANDOM = Identifier.fromNamespaceAndPath(
            "the_sift", "bedrock_floor");
    /**
     * Number of layers above the minimum build height that count as floor, so depths 0 to 4
     * qualify.
     */
    private static final int FLOOR_DEPTH = 5;

    private BedrockAdvancement() {
    }

    public static void tick(MinecraftServer server) {
        ServerLevel level = server.getLevel(TheSiftDimension.LEVEL_KEY);
        // Nothing to do when the dimension is not loaded or holds no players.
        if (level == null || level.players().isEmpty()) {
            return;
        }
        AdvancementHolder advancement = server.getAdvancements().get(ADVANCEMENT);
        if (advancement == null) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (player.isSpectator() || !player.isAlive()) {
                continue;
            }
            double blockReach = player.blockInteractionRange();
            Vec3 eyes = player.getEyePosition();
            // Cheap filter before ray casting: the eyes must be within reach of the top floor
            // layer. For example, with min Y -64 and reach 4.5, eyes above -54.5 are skipped;
            // players who already completed the advancement are skipped too.
            if (eyes.y > level.getMinY() + FLOOR_DEPTH + blockReach
                    || player.getAdvancements().getOrStartProgress(advancement).isDone()) {
                continue;
            }
            // The third argument of `pick` is false, so fluids do not stop the ray, and only a
            // block hit on qualifying floor bedrock goes on to the entity check.
            if (!(player.pick(blockReach, 1.0F, false) instanceof BlockHitResult hit)
                    || hit.getType() != HitResult.Type.BLOCK
                    || !isNaturalFloor(level, hit.getBlockPos())) {
                continue;
            }
            Vec3 hitLocation = hit.getLocation();
            // The award is given only when no pickable, non-spectator entity lies between the eyes
            // and the hit point, so looking at bedrock through a mob does not count. The search
            // box is the player's box swept along the look vector and grown by one block.
            if (ProjectileUtil.getEntityHitResult(player, eyes, hitLocation,
                    player.getBoundingBox().expandTowards(hitLocation.subtract(eyes)).inflate(1.0),
                    entity -> !entity.isSpectator() && entity.isPickable(),
                    eyes.distanceToSqr(hitLocation)) == null) {
                player.getAdvancements().award(advancement, "event");
            }
        }
    }

    private static boolean isNaturalFloor(ServerLevel level, BlockPos pos) {
        // Bedrock qualifies only if it is bedrock now, sits where the floor rule says it would,
        // and has no placed-bedrock record in its chunk's storage entry.
        return level.getBlockState(pos).is(Blocks.BEDROCK)
                && matchesFloorRule(level, pos)
                && !level.getServer().getCommandStorage().get(changedFloorKey(pos)).contains(key(pos));
    }

    private static boolean matchesFloorRule(ServerLevel level, BlockPos pos) {
        // Depth 0 always matches, and depth d matches with chance 1 - d/5, so 0.8 at depth 1 and
        // 0.2 at depth 4. The random is taken at the position, so repeated calls for the same
        // position give the same result.
        int depth = pos.getY() - level.getMinY();
        return depth >= 0 && depth < FLOOR_DEPTH && (depth == 0
                || level.getChunkSource().randomState()
                        .getOrCreateRandomFactory(FLOOR_RANDOM).at(pos)
                        .nextFloat() < 1.0 - depth / (double)FLOOR_DEPTH);
    }

    // Bedrock placed on floor positions is recorded per chunk in command storage.
    public static void blockChanged(ServerLevel level, BlockPos pos, BlockState state) {
        // Positions outside the floor rule are never recorded, since `isNaturalFloor` rejects them
        // before it reads storage.
        if (!level.dimension().equals(TheSiftDimension.LEVEL_KEY) || !matchesFloorRule(level, pos)) {
            return;
        }
        CommandStorage storage = level.getServer().getCommandStorage();
        Identifier chunkKey = changedFloorKey(pos);
        CompoundTag changes = storage.get(chunkKey);
        String key = key(pos);
        // Placed bedrock adds a mark, and any other block removes an existing mark. When neither
        // applies, the return skips writing storage back.
        if (state.is(Blocks.BEDROCK)) {
            changes.putBoolean(key, true);
        } else if (changes.contains(key)) {
            changes.remove(key);
        } else {
            return;
        }
        storage.set(chunkKey, changes);
    }

    private static Identifier changedFloorKey(BlockPos pos) {
        // Chunk coordinates come from an arithmetic shift by 4, so x = -17 maps to chunk -2.
        return Identifier.fromNamespaceAndPath("the_sift",
                "placed_bedrock/" + (pos.getX() >> 4) + "/" + (pos.getZ() >> 4));
    }

    private static String key(BlockPos pos) {
        // The packed long form of the position gives each block its own key within the chunk's
        // tag.
        return Long.toString(pos.asLong());
    }
}
