/*
 * Decides which array the MapColor constructor registers a new color into, based on whether
 * SiftMapColorConstruction reports a private construction in progress.
 */
package evvomex.thesift.mixin;

import evvomex.thesift.map.SiftMapColorConstruction;

import net.minecraft.world.level.material.MapColor;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(MapColor.class)
public abstract class SiftMapColorConstructionMixin {
    @Shadow
    @Final
    private static MapColor[] MATERIAL_COLORS;

    /**
     * Only the constructor's GETSTATIC of MATERIAL_COLORS is swapped. Every private color gets its
     * own new 64-slot array, while all other colors still receive the real shared array.
     */
    @Redirect(
            method = "<init>",
            at = @At(value = "FIELD", target = "Lnet/minecraft/world/level/material/MapColor;MATERIAL_COLORS:[Lnet/minecraft/world/level/material/MapColor;", opcode = Opcodes.GETSTATIC)
    )
    private MapColor[] theSift$keepPrivateColorsOutOfVanillaPalette() {
        // Private colors register into a throwaway array so the vanilla palette stays untouched
        return SiftMapColorConstruction.isPrivate() ? new MapColor[64] : MATERIAL_COLORS;
    }
}
