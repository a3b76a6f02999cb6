// Stand-in for Minecraft's client: its player, level and chat.
package net.minecraft.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    public LocalPlayer player;
    public net.minecraft.world.entity.Entity cameraEntity;
    public ClientLevel level;
    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final net.minecraft.client.renderer.GameRenderer gameRenderer = new net.minecraft.client.renderer.GameRenderer();
    private final net.minecraft.client.sounds.MusicManager musicManager = new net.minecraft.client.sounds.MusicManager(this);
    /**
     * Never replaced, so the partial tick stays zero; the game's tracker follows frame time.
     */
    private DeltaTracker deltaTracker = DeltaTracker.ZERO;

    public net.minecraft.client.sounds.MusicManager getMusicManager() { return musicManager; }
    public DeltaTracker getDeltaTracker() { return deltaTracker; }
    public final net.minecraft.client.particle.ParticleEngine particleEngine = new net.minecraft.client.particle.ParticleEngine();
    private final net.minecraft.client.resources.model.AtlasManager atlasManager = new net.minecraft.client.resources.model.AtlasManager();
    private final net.minecraft.client.sounds.SoundManager soundManager = new net.minecraft.client.sounds.SoundManager();

    public net.minecraft.client.sounds.SoundManager getSoundManager() { return soundManager; }

    public static Minecraft getInstance() { return INSTANCE; }
    public net.minecraft.client.resources.model.AtlasManager getAtlasManager() { return atlasManager; }

    /**
     * Falls back to the player when unset; Minecraft returns the field, which may be null.
     */
    public net.minecraft.world.entity.Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }

    /** Runs the task on the client thread; the stand-in has only the one thread. */
    public void execute(Runnable task) { task.run(); }
}
