// Stand-in for Minecraft's FriendlyByteBuf: a growable byte buffer with the game's variable-length ints.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;

/**
 * Only boolean, VarInt and byte-array access exist here; the game's buffer wraps a Netty ByteBuf
 * and offers far more.
 */
public class FriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private byte[] readable = new byte[0];
    private int readerIndex;

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            written.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        written.write(value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte next = readByte();
            value |= (next & 0x7F) << shift;
            if ((next & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        written.write(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeByteArray(byte[] bytes) {
        writeVarInt(bytes.length);
        written.writeBytes(bytes);
        return this;
    }

    public byte[] readByteArray(int maxLength) {
        int length = readVarInt();
        if (length > maxLength) throw new IllegalStateException("ByteArray with size " + length + " is bigger than allowed " + maxLength);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) bytes[i] = readByte();
        return bytes;
    }

    private byte readByte() {
        if (readerIndex >= readable.length) {
            readable = written.toByteArray();
            if (readerIndex >= readable.length) throw new IndexOutOfBoundsException("Read past the end of the buffer");
        }
        return readable[readerIndex++];
    }
}
