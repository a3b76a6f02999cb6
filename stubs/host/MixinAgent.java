// Stand-in for Fabric Loader's class transformation: a Java agent that applies the mod's mixin configs with the served Mixin.
package host;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.Set;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent implements ClassFileTransformer {
    private static final String[] HOST_PACKAGES = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/llamalad7/", "com/google/", "host/", "org/junit/", "org/apache/", "org/slf4j/"};
    private static final Method DEFINE_CLASS;
    private final IMixinTransformer transformer;

    static {
        try {
            DEFINE_CLASS = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class);
        } catch (NoSuchMethodException error) {
            throw new ExceptionInInitializerError(error);
        }
    }
    private final ThreadLocal<Boolean> busy = ThreadLocal.withInitial(() -> false);

    private MixinAgent(IMixinTransformer transformer) { this.transformer = transformer; }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        MixinBootstrap.init();
        // The two config names are fixed here; Fabric Loader takes each mod's configs from the
        // mixins list of its fabric.mod.json.
        Mixins.addConfiguration("the_sift.mixins.json");
        Mixins.addConfiguration("the_sift.client.mixins.json");
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformer transformer = HostMixinService.factory.createTransformer();
        MixinExtrasBootstrap.init();
        // Mixin copies a mixin's own nested classes under new names; defining them in the target's loader needs ClassLoader.defineClass.
        instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(), Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        DEFINE_CLASS.setAccessible(true);
        instrumentation.addTransformer(new MixinAgent(transformer));
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        if (loader == null || name == null || busy.get()) return null;
        for (String prefix : HOST_PACKAGES) if (name.startsWith(prefix)) return null;
        busy.set(true);
        try {
            String className = name.replace('/', '.');
            byte[] out = transformer.transformClassBytes(className, className, bytes);
            if (out == bytes) return null;
            defineGenerated(loader, name, out);
            return out;
        } catch (Throwable error) {
            // The error is printed and rethrown, and the JVM then loads the class without this
            // change, as it does for any transformer that throws; under Fabric Loader the failure
            // reaches the code loading the class.
            error.printStackTrace();
            throw error;
        } finally {
            busy.set(false);
        }
    }

    /** Defines the classes Mixin generated for this one: those it names under its own name + '$' that the class path lacks. */
    private void defineGenerated(ClassLoader loader, String name, byte[] bytes) {
        ClassReader reader = new ClassReader(bytes);
        char[] buffer = new char[reader.getMaxStringLength()];
        for (int item = 1; item < reader.getItemCount(); item++) {
            int offset = reader.getItem(item);
            if (offset <= 0 || reader.readByte(offset - 1) != 7) continue;
            String referenced = reader.readUTF8(offset, buffer);
            if (!referenced.startsWith(name + "$") || loader.getResource(referenced + ".class") != null) continue;
            String className = referenced.replace('/', '.');
            byte[] generated = transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), className);
            if (generated == null) continue;
            try {
                DEFINE_CLASS.invoke(loader, className, generated, 0, generated.length);
            } catch (ReflectiveOperationException error) {
                throw new IllegalStateException("Cannot define " + className, error);
            }
        }
    }
}
