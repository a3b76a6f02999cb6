/*
 * When Iris builds a program set, the source lookup function passed to its constructor is swapped
 * for the one SiftShaderpackSky.adaptSources returns, before the constructor uses it. The hook is
 * optional via @Pseudo and require = 0.
 */
package evvomex.thesift.client.mixin;

import java.util.function.Function;

import evvomex.thesift.client.compat.SiftShaderpackSky;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Pseudo
@Mixin(targets = "net.irisshaders.iris.shaderpack.programs.ProgramSet", remap = false)
public abstract class IrisSiftShaderSourceMixin {
    @ModifyVariable(method = "<init>", at = @At("HEAD"), argsOnly = true, require = 0)
    private static <T> Function<T, String> theSift$adaptSkyPrograms(
            Function<T, String> sources) {
        return SiftShaderpackSky.adaptSources(sources);
    }
}
