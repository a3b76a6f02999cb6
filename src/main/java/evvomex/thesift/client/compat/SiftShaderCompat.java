package evvomex.thesift.client.compat;

import net.fabricmc.loader.api.FabricLoader;

/** Whether Iris is loaded and has a shader pack in use, asked by reflection as SiftShaderpackSky asks. */
public final class SiftShaderCompat {
    private SiftShaderCompat() {}

    public static boolean isShaderPackInUse() {
        if (!FabricLoader.getInstance().isModLoaded("iris")) return false;
        try {
            Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = api.getMethod("getInstance").invoke(null);
            return (Boolean) api.getMethod("isShaderPackInUse").invoke(instance);
        } catch (ReflectiveOperationException | ClassCastException missing) {
            return false;
        }
    }
}
