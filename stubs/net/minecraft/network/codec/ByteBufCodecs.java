// Stand-in for Minecraft's ByteBufCodecs: the codecs this mod builds payloads from.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override public Boolean decode(FriendlyByteBuf buffer) { return buffer.readBoolean(); }
        @Override public void encode(FriendlyByteBuf buffer, Boolean value) { buffer.writeBoolean(value); }
    };

    private ByteBufCodecs() {}
}
