/*
 * Serializes a map color layer for the network: encode() writes each int in order through a
 * deflate stream, and decode() inflates the data and reads the ints back. On both sides, an empty
 * array stands for an empty layer.
 */
package evvomex.thesift.map;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class SiftMapEncoding {
    /**
     * This is 131072 bytes, double the 65536 raw bytes of a full layer, and it caps the compressed
     * input before inflating.
     */
    public static final int MAX_PACKET_BYTES = 128 * 128 * 8;

    private SiftMapEncoding() {
    }

    public static byte[] encode(int[] colors) {
        if (colors.length == 0) {
            return new byte[0];
        }
        if (colors.length != SiftMapLayer.SIZE) {
            throw new IllegalArgumentException("Invalid map layer size");
        }

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Closing the stream at the end of this block finishes the deflater, so only after
            // that does toByteArray hold the complete data.
            try (DataOutputStream output = new DataOutputStream(new DeflaterOutputStream(bytes))) {
                for (int color : colors) {
                    output.writeInt(color);
                }
            }
            return bytes.toByteArray();
        } catch (IOException failure) {
            throw new IllegalStateException("Could not encode map colors", failure);
        }
    }

    public static int[] decode(byte[] bytes) throws IOException {
        if (bytes.length == 0) {
            return new int[0];
        }
        if (bytes.length > MAX_PACKET_BYTES) {
            throw new IOException("Oversized map color packet");
        }

        int[] colors = new int[SiftMapLayer.SIZE];
        try (DataInputStream input = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(bytes)))) {
            for (int i = 0; i < colors.length; i++) {
                colors[i] = input.readInt();
            }
            // A short stream fails in readInt, and leftover bytes after SIZE ints are rejected as
            // well.
            if (input.read() != -1) {
                throw new IOException("Oversized map color layer");
            }
        }
        return colors;
    }
}
