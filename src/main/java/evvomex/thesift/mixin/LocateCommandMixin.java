/*
 * Intercepts structure locating so that the mod's landmarks are found by its own SiftLocateCommand
 * routines. The argument's printable id is matched first against abandoned portal variants, then
 * against three fixed ids. Anything else falls through to the vanilla search.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.world.SiftLocateCommand;
import evvomex.thesift.world.SiftPortalVariants;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.ResourceOrTagKeyArgument;
import net.minecraft.server.commands.LocateCommand;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LocateCommand.class)
public abstract class LocateCommandMixin {
    @Inject(method = "locateStructure", at = @At("HEAD"), cancellable = true)
    private static void theSift$locateDynamicLandmark(CommandSourceStack source,
                                                      ResourceOrTagKeyArgument.Result<Structure> structure,
                                                      CallbackInfoReturnable<Integer> cir) {
        String id = structure.asPrintable();
        // A non-null biome name means the id names an abandoned portal variant, which is then
        // located by that biome.
        String portalBiome = SiftPortalVariants.abandonedLocateBiome(id);
        if (portalBiome != null) {
            cir.setReturnValue(SiftLocateCommand.locateAbandonedPortal(source, portalBiome));
            return;
        }
        // Each matching id sets the command result from its routine and skips vanilla. Unmatched
        // ids keep the vanilla search.
        if ("the_sift:soulshale_shelter".equals(id)) cir.setReturnValue(SiftLocateCommand.locateSoulshaleShelter(source));
        else if ("the_sift:main_portal".equals(id)) cir.setReturnValue(SiftLocateCommand.locateMainPortal(source));
        else if ("the_sift:abandoned_main_portal".equals(id)) cir.setReturnValue(SiftLocateCommand.locateAbandonedPortal(source));
    }
}
