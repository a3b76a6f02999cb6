/*
 * Runs a one-off repair when a the_sift_resume_tides marker file sits in the world root and the
 * Sift dimension is loaded. It unpauses the Sift world clock, then deletes the marker so later
 * calls return early, and logs the result.
 */
package evvomex.thesift.world;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import evvomex.thesift.TheSiftMod;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.LevelResource;

public final class SiftTideResumeMigration {
    private SiftTideResumeMigration() {}

    public static void resumeRequestedClock(MinecraftServer server) {
        Path marker = server.getWorldPath(LevelResource.ROOT).resolve("the_sift_resume_tides");
        if (!Files.isRegularFile(marker)) {
            return;
        }
        ServerLevel level = server.getLevel(TheSiftDimension.LEVEL_KEY);
        if (level == null) {
            return;
        }
        var clock = level.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK)
                .getOrThrow(ResourceKey.create(Registries.WORLD_CLOCK, SiftTides.CLOCK_ID));
        server.clockManager().setPaused(clock, false);
        // A failed delete is only logged, so the marker stays and the clock is unpaused again on
        // the next call.
        try {
            Files.delete(marker);
        } catch (IOException error) {
            TheSiftMod.LOGGER.warn("Could not remove the Sift clock repair marker", error);
        }
        TheSiftMod.LOGGER.info("Resumed the saved Sift Tide clock after the requested repair.");
    }
}
