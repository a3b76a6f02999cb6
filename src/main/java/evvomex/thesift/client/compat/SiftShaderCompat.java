package evvomex.thesift.client.compat;

import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;

/** Whether Iris has a shader pack in use, or is drawing its shadow pass, asked of Iris's public API by reflection. */
public final class SiftShaderCompat {
    private static final Method PACK_IN_USE = irisMethod("isShaderPackInUse");
    private static final Method SHADOW_PASS = irisMethod("isRenderingShadowPass");

    private SiftShaderCompat() {}

    public static boolean isShaderPackInUse() {
        return ask(PACK_IN_USE);
    }

    public static boolean isRenderingShadowPass() {
        return ask(SHADOW_PASS);
    }

    /** Looked up once; null without Iris. */
    private static Method irisMethod(String name) {
        if (!FabricLoader.getInstance().isModLoaded("iris")) return null;
        try {
            return Class.forName("net.irisshaders.iris.api.v0.IrisApi").getMethod(name);
        } catch (ReflectiveOperationException missing) {
            return null;
        }
    }

    private static boolean ask(Method method) {
        if (method == null) return false;
        try {
            return (Boolean) method.invoke(method.getDeclaringClass().getMethod("getInstance").invoke(null));
        } catch (ReflectiveOperationException | ClassCastException failed) {
            return false;
        }
    }
}
