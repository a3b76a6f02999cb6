/*
 * Runs a one-time update check from the client tick. The first tick with a player and a level
 * starts fetch on the common pool, and later ticks poll until the future finishes. It then posts
 * at most one chat message with a clickable download link and stays idle for the life of this
 * object. Setting the_sift.checkForUpdates to anything other than true, ignoring case, disables it
 * from the start.
 */
package evvomex.thesift.client.update;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Performs the network lookup off-thread and exposes only a completed chat result to
 * the client tick. Any missing release, timeout, malformed response, or non-release installed
 * version resolves to no update available without affecting gameplay.
 */
public final class SiftUpdateNotifier {
    /**
     * Null before the lookup starts and again after its result has been handled.
     */
    private CompletableFuture<Optional<ModrinthUpdates.Update>> request;
    /**
     * Once true, tick returns at once; set when the property disables checking or after the result
     * is handled.
     */
    private boolean done;
    private final String game;
    private final String loader;
    private final String installed;

    public SiftUpdateNotifier(String game, String loader, String installed) {
        this.game = game;
        this.loader = loader;
        this.installed = installed;
        done = !Boolean.parseBoolean(System.getProperty("the_sift.checkForUpdates", "true"));
    }

    public void tick(Minecraft client) {
        if (done || client.player == null || client.level == null) return;
        if (request == null) {
            // completeOnTimeout supplies empty after 12 seconds and exceptionally turns a thrown
            // error into empty, so the result read below is an Optional rather than an exception.
            request = CompletableFuture.supplyAsync(
                            () -> ModrinthUpdates.fetch(game, loader, installed))
                    .completeOnTimeout(Optional.empty(), 12, TimeUnit.SECONDS)
                    .exceptionally(error -> Optional.empty());
            // The result is read on a later tick at the earliest.
            return;
        }
        // Polling isDone keeps join from blocking the client thread.
        if (!request.isDone()) return;
        done = true;
        request.join().ifPresent(update -> {
            MutableComponent link = Component.translatable("message.the_sift.update_download")
                    .withStyle(style -> style.withColor(ChatFormatting.AQUA).withUnderlined(true)
                            .withClickEvent(new ClickEvent.OpenUrl(update.page())));
            client.gui.hud.getChat().addClientSystemMessage(
                    Component.translatable("message.the_sift.update_available", update.version(), link));
        });
        request = null;
    }
}
