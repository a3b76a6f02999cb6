/*
 * Replaces the texture coordinates of a Sodium quad with ones computed by IchorQuadUv from the
 * block position and the quad's four vertex positions, reaching the quad's accessors through
 * method handles rather than compiled references. A per-class cache resolves the six accessors
 * once; map reads the sprite and vertex positions, then writes each computed coordinate back after
 * mapping it into the sprite's atlas region.
 */
package evvomex.thesift.client.compat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Optional;

import evvomex.thesift.client.render.IchorQuadUv;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;

/** Remaps Sodium's quad-local block UVs without linking against Sodium internals. */
public final class SodiumIchorQuad {
    /**
     * ClassValue computes the lookup once per quad class; an empty Optional records a class
     * lacking any accessor, so later calls on it return at once.
     */
    private static final ClassValue<Optional<Access>> ACCESS = new ClassValue<>() {
        @Override
        protected Optional<Access> computeValue(Class<?> type) {
            try {
                return Optional.of(new Access(
                        method(type, "getX", MethodType.methodType(float.class, int.class)),
                        method(type, "getY", MethodType.methodType(float.class, int.class)),
                        method(type, "getZ", MethodType.methodType(float.class, int.class)),
                        method(type, "getSprite", MethodType.methodType(TextureAtlasSprite.class)),
                        method(type, "setTexU", MethodType.methodType(void.class, int.class, float.class)),
                        method(type, "setTexV", MethodType.methodType(void.class, int.class, float.class))));
            } catch (ReflectiveOperationException | LinkageError exception) {
                return Optional.empty();
            }
        }
    };

    private SodiumIchorQuad() {
    }

    public static void map(Object quad, BlockPos pos) {
        Access access = ACCESS.get(quad.getClass()).orElse(null);
        if (access == null) {
            return;
        }
        try {
            TextureAtlasSprite sprite = (TextureAtlasSprite) access.sprite().invokeExact(quad);
            // A quad without a sprite has no atlas region to map into, so it keeps its
            // coordinates.
            if (sprite == null) {
                return;
            }
            IchorQuadUv uv = new IchorQuadUv(pos.getX(), pos.getY(), pos.getZ());
            // Feed all four vertex positions before reading back any UV.
            for (int i = 0; i < 4; i++) {
                // invokeExact needs the call site to match the handle's type exactly, hence the
                // float casts and the Object receiver.
                uv.blockVertex(i, (float) access.x().invokeExact(quad, i),
                        (float) access.y().invokeExact(quad, i), (float) access.z().invokeExact(quad, i));
            }
            for (int i = 0; i < 4; i++) {
                access.setU().invokeExact(quad, i, sprite.getU(uv.u(i)));
                access.setV().invokeExact(quad, i, sprite.getV(uv.v(i)));
            }
        } catch (RuntimeException | Error exception) {
            // Unchecked failures propagate unchanged; only checked throwables from invokeExact are
            // wrapped.
            throw exception;
        } catch (Throwable exception) {
            throw new IllegalStateException("Could not map Ichor vertices in Sodium", exception);
        }
    }

    /** Falls back to the "sodium$"-prefixed method when the plain name is missing. */
    private static MethodHandle method(Class<?> type, String name, MethodType signature)
            throws ReflectiveOperationException {
        MethodHandles.Lookup lookup = MethodHandles.publicLookup();
        MethodHandle handle;
        try {
            handle = lookup.findVirtual(type, name, signature);
        } catch (NoSuchMethodException missingUnprefixedName) {
            handle = lookup.findVirtual(type, "sodium$" + name, signature);
        }
        // Adapting the receiver type to Object lets map call every handle with a quad typed as
        // Object.
        return handle.asType(signature.insertParameterTypes(0, Object.class));
    }

    private record Access(MethodHandle x, MethodHandle y, MethodHandle z,
                          MethodHandle sprite, MethodHandle setU, MethodHandle setV) {
    }
}
