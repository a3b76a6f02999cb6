// Stand-in for Minecraft's NbtIo: a compound tag written compressed and read back (Java serialization, not the game's format).
package net.minecraft.nbt;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {}

    public static void writeCompressed(CompoundTag tag, OutputStream output) throws IOException {
        GZIPOutputStream zip = new GZIPOutputStream(output);
        new ObjectOutputStream(zip).writeObject(tag);
        zip.finish();
    }

    /**
     * The accounter's quota is ignored here; the game fails a read that goes over it.
     */
    public static CompoundTag readCompressed(InputStream input, NbtAccounter accounter) throws IOException {
        try {
            return (CompoundTag) new ObjectInputStream(new GZIPInputStream(input)).readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }
}
