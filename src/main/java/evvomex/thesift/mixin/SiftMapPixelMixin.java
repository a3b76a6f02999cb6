package evvomex.thesift.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import evvomex.thesift.map.SiftMapSampling;
import evvomex.thesift.map.SiftMapStorage;

import net.minecraft.world.item.MapItem;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * While a map updates, each pixel's shaded Sift colour is sampled with its packed id and stored in
 * the map's Sift layer with the pixel; other colours clear the layer's pixel.
 */
@Mixin(MapItem.class)
public abstract class SiftMapPixelMixin {
    @WrapOperation(method = "update", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/material/MapColor;getPackedId(Lnet/minecraft/world/level/material/MapColor$Brightness;)B"))
    private byte theSift$sample(MapColor color, MapColor.Brightness brightness, Operation<Byte> original) {
        return SiftMapSampling.sample(color, brightness);
    }

    @WrapOperation(method = "update", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/saveddata/maps/MapItemSavedData;updateColor(IIB)Z"))
    private boolean theSift$store(MapItemSavedData data, int x, int z, byte color, Operation<Boolean> original) {
        boolean changed = original.call(data, x, z, color);
        ((SiftMapStorage) data).theSift$colors().set(x, z, SiftMapSampling.take());
        return changed;
    }
}
