/*
 * Answers locate requests for Sift landmarks by finding a recorded position and replying in the
 * game's own locate format. Shelters and abandoned portals come from the landmark tracker's
 * records, which are loaded for the current server before each search. The main portal comes from
 * its stored arrival instead. Outside the Sift every request finds nothing and ends in the
 * not-found failure.
 */
package evvomex.thesift.world;

import java.util.Comparator;

import evvomex.thesift.worldgen.SiftLandmarkTracker;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** /locate structure for the Sift's landmarks, answered from their records as the game answers for structures. */
public final class SiftLocateCommand {
    private SiftLocateCommand() {}

    public static int locateSoulshaleShelter(CommandSourceStack source) {
        return reply(source, "the_sift:soulshale_shelter", nearest(source, SiftLandmarkTracker.Kind.SOULSHALE_SHELTER));
    }

    public static int locateMainPortal(CommandSourceStack source) {
        return reply(source, "the_sift:main_portal", inSift(source) ? SiftPortalStructure.mainPortal() : null);
    }

    public static int locateAbandonedPortal(CommandSourceStack source) {
        return reply(source, "the_sift:abandoned_main_portal", nearest(source, SiftLandmarkTracker.Kind.ABANDONED_MAIN_PORTAL));
    }

    /**
     * The biome name picks both the id shown in the reply and the tracker kind searched, so each
     * variant's reply names what was actually looked up.
     */
    public static int locateAbandonedPortal(CommandSourceStack source, String biome) {
        return reply(source, SiftPortalVariants.abandonedLocateId(biome), nearest(source, SiftPortalVariants.abandonedKind(biome)));
    }

    private static boolean inSift(CommandSourceStack source) {
        return source.getLevel().dimension().equals(TheSiftDimension.LEVEL_KEY);
    }

    /**
     * Null outside the Sift or when nothing of that kind is recorded; otherwise the position with
     * the smallest horizontal distance, with height ignored.
     */
    private static BlockPos nearest(CommandSourceStack source, SiftLandmarkTracker.Kind kind) {
        if (!inSift(source)) return null;
        // Loading here lets the search see positions saved with the world, even before any feature
        // has recorded one this session.
        SiftLandmarkTracker.initialize(source.getServer());
        Vec3 from = source.getPosition();
        return SiftLandmarkTracker.snapshot(kind).stream()
                .min(Comparator.comparingDouble(pos -> horizontalDistanceSqr(from, pos))).orElse(null);
    }

    /**
     * Squared, so comparisons need no square root: a caller at x 0.5, z 0.5 and a landmark at 3, 4
     * give 2.5² + 3.5² = 18.5.
     */
    private static double horizontalDistanceSqr(Vec3 from, BlockPos pos) {
        double dx = pos.getX() - from.x, dz = pos.getZ() - from.z;
        return dx * dx + dz * dz;
    }

    /** The game's structure reply: the id, clickable coordinates and the distance, which is returned. */
    private static int reply(CommandSourceStack source, String id, BlockPos found) {
        if (found == null) {
            source.sendFailure(Component.translatable("commands.locate.structure.not_found", id));
            return 0;
        }
        // The horizontal distance floored: √18.5 ≈ 4.30 gives 4. It is also the command's result,
        // so a landmark straight above or below the caller returns 0, the same as a failure.
        int distance = Mth.floor(Math.sqrt(horizontalDistanceSqr(source.getPosition(), found)));
        // Clicking suggests a teleport to the landmark's x and z that keeps the caller's own
        // height.
        Component coordinates = Component.translatable("chat.coordinates", found.getX(), "~", found.getZ())
                .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent.SuggestCommand("/tp @s " + found.getX() + " ~ " + found.getZ())));
        source.sendSuccess(() -> Component.translatable("commands.locate.structure.success", id, coordinates, distance), false);
        return distance;
    }
}
