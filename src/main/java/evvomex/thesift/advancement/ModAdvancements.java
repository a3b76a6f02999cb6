/*
 * Turns game events into advancement grants. The planting and jukebox hooks check their own
 * conditions and then call award, which looks the advancement up on the server and grants its
 * "event" criterion. awardNearby sends one grant to every player in the level who is within a
 * sphere around a point.
 */
package evvomex.thesift.advancement;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.world.TheSiftDimension;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.Vec3;

/** Grants The Sift's advancements, each through its one "event" criterion. */
public final class ModAdvancements {
    /**
     * Radius in blocks for the wellspring grant; awardNearby squares it, so 64 becomes 4096.
     */
    private static final double JUKEBOX_RANGE = 64.0D;

    private ModAdvancements() {}

    /** Grants the_sift:path; an advancement that is not loaded is skipped. */
    public static void award(ServerPlayer player, String path) {
        // The lookup goes through the server's loaded advancements, so a data pack that drops the
        // id turns this into a no-op rather than an error.
        AdvancementHolder advancement = player.level().getServer().getAdvancements()
                .get(Identifier.fromNamespaceAndPath("the_sift", path));
        if (advancement != null) player.getAdvancements().award(advancement, "event");
    }

    public static void awardNearby(ServerLevel level, Vec3 center, double radius, String path) {
        for (ServerPlayer player : level.players()) {
            // The squared distance is compared with the squared radius, which avoids a square
            // root. A player exactly 64 blocks away (4096 against 4096) still qualifies.
            if (player.position().distanceToSqr(center) <= radius * radius) award(player, path);
        }
    }

    public static void onSeedsPlanted(ServerPlayer player, BlockPos pos) {
        // The block at pos is read after planting, so only a planting that left a sculkflower
        // there counts.
        if (player.level().getBlockState(pos).is(ModBlocks.SCULKFLOWER)) award(player, "the_sift/living_soil");
    }

    public static void onJukeboxTick(Level level, BlockPos pos, JukeboxBlockEntity jukebox) {
        // Returns early for client ticks, for levels other than the Sift and for jukeboxes that
        // are not playing. A playing jukebox calls awardNearby on every tick this hook receives.
        if (!(level instanceof ServerLevel server) || !server.dimension().equals(TheSiftDimension.LEVEL_KEY)
                || !jukebox.getSongPlayer().isPlaying()) return;
        awardNearby(server, Vec3.atCenterOf(pos), JUKEBOX_RANGE, "the_sift/wellspring");
    }
}
