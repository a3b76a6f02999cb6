/*
 * Attaches a SiftMapLayer of extra colors to every map's saved data and carries it alongside the
 * vanilla data: to disk through the codec, into locked copies, and to players with each update
 * packet. The static codec is replaced after class initialization. Locked copies receive a
 * snapshot of the source layer. A non-null update packet for a server player also triggers a send
 * of the layer under the map's numeric id.
 */
package evvomex.thesift.mixin;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.IntStream;

import evvomex.thesift.map.SiftMapLayer;
import evvomex.thesift.map.SiftMapStorage;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.maps.MapId;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(MapItemSavedData.class)
public abstract class SiftMapDataMixin implements SiftMapStorage {
    /**
     * A fresh empty layer per map instance. A map decoded without the_sift_colors, or a new copy,
     * starts empty until load fills it.
     */
    @Unique
    private final SiftMapLayer theSift$mapColors = new SiftMapLayer();

    @Shadow
    @Mutable
    @Final
    public static Codec<MapItemSavedData> CODEC;

    @Override
    public SiftMapLayer theSift$colors() {
        return theSift$mapColors;
    }

    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void theSift$persistMapColors(CallbackInfo callback) {
        // The original codec is paired with an optional int list field. Decoding reads the vanilla
        // map first, then loads the list into that map's layer if the field exists. Encoding
        // snapshots the layer; an empty snapshot, such as a map with no extra colors, becomes
        // Optional.empty and writes no field.
        CODEC = Codec.pair(CODEC, Codec.INT_STREAM.optionalFieldOf("the_sift_colors").codec())
                .xmap(pair -> {
                    pair.getSecond().ifPresent(colors -> ((SiftMapStorage) pair.getFirst()).theSift$colors()
                            .load(colors.toArray()));
                    return pair.getFirst();
                }, map -> {
                    int[] colors = ((SiftMapStorage) map).theSift$colors().snapshot();
                    Optional<IntStream> encoded = colors.length == 0 ? Optional.empty() : Optional.of(Arrays.stream(colors));
                    return Pair.of(map, encoded);
                });
    }

    @Inject(method = "locked", at = @At("RETURN"))
    private void theSift$keepLockedMapColors(CallbackInfoReturnable<MapItemSavedData> callback) {
        ((SiftMapStorage) callback.getReturnValue()).theSift$colors().load(theSift$mapColors.snapshot());
    }

    @Inject(method = "getUpdatePacket", at = @At("RETURN"))
    private void theSift$synchronizeMapColors(MapId id, Player player, CallbackInfoReturnable<Packet<?>> callback) {
        // Colors are sent only when vanilla produced a packet for this player and the player is
        // server-side.
        if (callback.getReturnValue() != null && player instanceof ServerPlayer serverPlayer) {
            theSift$mapColors.send(serverPlayer, id.id());
        }
    }
}
