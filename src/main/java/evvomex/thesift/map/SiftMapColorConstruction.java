/*
 * Creates extra map colors through an accessor to MapColor's constructor. During that call it
 * raises a per-thread flag, so other code can tell through isPrivate() that the color being built
 * comes from here.
 */
package evvomex.thesift.map;

import evvomex.thesift.mixin.MapColorInvoker;

import net.minecraft.world.level.material.MapColor;

public final class SiftMapColorConstruction {
    // Set while a map color is being constructed through create()
    private static final ThreadLocal<Boolean> PRIVATE = ThreadLocal.withInitial(() -> false);

    private SiftMapColorConstruction() {
    }

    public static boolean isPrivate() {
        return PRIVATE.get();
    }

    public static MapColor create(int rgb, MapColor fallback) {
        PRIVATE.set(true);
        try {
            return MapColorInvoker.theSift$create(fallback.id, rgb);
        } finally {
            PRIVATE.remove();
        }
    }
}
