package evvomex.thesift.world;

import evvomex.thesift.block.ModBlocks;
import evvomex.thesift.block.SiftPortalBlock;
import evvomex.thesift.network.RiftLoadingPayload;
import evvomex.thesift.worldgen.SiftLayeredWalkSurface;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Carries players through active Sift portals and rifts, between the Overworld and the Sift. */
public final class SiftTeleportManager {
    private static final double EDGE = 1.0E-7;
    private static final int ARRIVAL_RANGE = 8;

    private SiftTeleportManager() {}

    /** A move counts only as an entry: the box at the start touched no active portal and the swept box does. */
    public static void onPlayerMovement(ServerPlayer player, Vec3 from) {
        ServerLevel level = player.level();
        if (player.isSpectator() || !(level.dimension().equals(Level.OVERWORLD) || level.dimension().equals(TheSiftDimension.LEVEL_KEY))) return;
        AABB before = player.getBoundingBox().move(from.subtract(player.position()));
        if (touchesActivePortal(level, before) || !touchesActivePortal(level, before.expandTowards(player.position().subtract(from)))) return;
        transfer(player, false);
    }

    /** Reads only the player's level, so the client's player may ask too. */
    public static boolean isTouchingPortal(Player player) {
        return touchesActivePortal(player.level(), player.getBoundingBox());
    }

    private static boolean touchesActivePortal(Level level, AABB box) {
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - EDGE, box.maxY - EDGE, box.maxZ - EDGE))) {
            BlockState state = level.getBlockState(pos);
            if (state.is(ModBlocks.SIFT_PORTAL) && state.getValue(SiftPortalBlock.ACTIVE)) return true;
        }
        return false;
    }

    /** From the Sift to the player's respawn point, as the End's exit does; otherwise into the Sift's main portal. */
    public static void transfer(ServerPlayer player, boolean rift) {
        RiftLoadingPayload.send(player, true, rift);
        if (player.level().dimension().equals(TheSiftDimension.LEVEL_KEY)) {
            player.teleport(player.findRespawnPositionAndUseSpawnBlock(false, TeleportTransition.DO_NOTHING));
            return;
        }
        ServerLevel sift = player.level().getServer().getLevel(TheSiftDimension.LEVEL_KEY);
        if (sift == null) {
            // The transfer does not happen, so the announced screen is called off.
            RiftLoadingPayload.send(player, false, rift);
            return;
        }
        BlockPos target = SiftPortalStructure.arrival(sift);
        // The arrival stands on the walkable layer nearest the target's height, with room to stand.
        BlockPos feet = SiftLayeredWalkSurface.findFeet(sift, target.getX(), target.getZ(), target.getY(), ARRIVAL_RANGE, 2);
        Vec3 arrival = Vec3.atBottomCenterOf(feet != null ? feet : target);
        player.teleport(new TeleportTransition(sift, arrival, Vec3.ZERO, player.getYRot(), player.getXRot(), TeleportTransition.DO_NOTHING));
    }
}
