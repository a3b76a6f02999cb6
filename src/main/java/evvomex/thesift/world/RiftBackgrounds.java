package evvomex.thesift.world;

import java.util.UUID;

/** Chooses a deterministic background variant from the Rift UUID. */
public final class RiftBackgrounds {
    public static final int VARIANT_COUNT = 8;
    private RiftBackgrounds() {}

    public static int variant(UUID riftId) {
        // floorMod keeps the result in 0..7 even for negative hashes, so one UUID always maps to
        // the same variant.
        return Math.floorMod(riftId.hashCode(), VARIANT_COUNT);
    }
}
