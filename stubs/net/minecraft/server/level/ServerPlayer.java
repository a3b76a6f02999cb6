// Stand-in for Minecraft's server-side player: its game mode, advancements, respawn point and the payloads sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
    private final PlayerAdvancements advancements = new PlayerAdvancements();
    public final List<CustomPacketPayload> inbox = new ArrayList<>();
    private GameType gameMode = GameType.SURVIVAL;

    public BlockPos respawnPosition;
    public ResourceKey<Level> respawnDimension = Level.OVERWORLD;

    public final net.minecraft.server.network.ServerGamePacketListenerImpl connection = new net.minecraft.server.network.ServerGamePacketListenerImpl(this);

    public ServerPlayer(ServerLevel level) { super(level); }

    public net.minecraft.world.entity.Entity getCamera() { return this; }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public ServerPlayer teleport(TeleportTransition transition) {
        setLevel(transition.newLevel());
        setPos(transition.position().x, transition.position().y, transition.position().z);
        setDeltaMovement(transition.deltaMovement());
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    /** To the respawn point set, or the overworld's spawn when there is none. */
    public TeleportTransition findRespawnPositionAndUseSpawnBlock(boolean keepInventory, TeleportTransition.PostTeleportTransition after) {
        // Trusts the stored point, where the game first checks the bed or anchor there and may use
        // up an anchor's charge.
        ServerLevel target = level().getServer().getLevel(respawnDimension);
        if (respawnPosition == null || target == null) {
            target = level().getServer().overworld();
            return new TeleportTransition(target, Vec3.atBottomCenterOf(target.spawnPos), Vec3.ZERO, 0.0F, 0.0F, after);
        }
        return new TeleportTransition(target, Vec3.atBottomCenterOf(respawnPosition), Vec3.ZERO, 0.0F, 0.0F, after);
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public PlayerAdvancements getAdvancements() { return advancements; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public boolean setGameMode(GameType mode) {
        gameMode = mode;
        // Always true here; the game gives false when the mode does not change.
        return true;
    }
}
