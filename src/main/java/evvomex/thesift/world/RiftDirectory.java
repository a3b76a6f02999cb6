package evvomex.thesift.world;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import evvomex.thesift.entity.RiftEntity;

/** The rifts in server levels; each rift adds itself when it joins a level and leaves when it goes. */
public final class RiftDirectory {
    private static final Set<RiftEntity> RIFTS = new LinkedHashSet<>();

    private RiftDirectory() {}

    public static synchronized Iterable<RiftEntity> loaded() {
        return new ArrayList<>(RIFTS);
    }

    public static synchronized void add(RiftEntity rift) { RIFTS.add(rift); }

    public static synchronized void remove(RiftEntity rift) { RIFTS.remove(rift); }
}
