/*
 * Draws a small cooldown bar just above the crosshair while the local player wears the Monarch
 * elytra and its cooldown is running. It hooks the end of crosshair drawing and uses the crosshair
 * pipeline, so the bar is layered after the crosshair. A 16x4 background strip is drawn first. The
 * progress strip is then drawn over it, with a width that grows as the cooldown runs out.
 */
package evvomex.thesift.client.mixin;

import evvomex.thesift.item.ModItems;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Hud.class)
public abstract class MonarchFlightHudMixin {
    private static final Identifier BACKGROUND = Identifier.fromNamespaceAndPath(
            "the_sift",
            "textures/gui/sprites/hud/monarch_elytra_indicator_background.png"
    );
    private static final Identifier PROGRESS = Identifier.fromNamespaceAndPath(
            "the_sift",
            "textures/gui/sprites/hud/monarch_elytra_indicator_progress.png"
    );

    @Inject(method = "extractCrosshair", at = @At("RETURN"))
    private void theSift$cooldown(GuiGraphicsExtractor graphics, DeltaTracker delta, CallbackInfo ci) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        // Nothing is drawn in third person, in spectator mode, or when the chest slot holds
        // anything other than the Monarch elytra.
        if (
                player == null
                        || !client.options.getCameraType().isFirstPerson()
                        || player.isSpectator()
                        || !player.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.MONARCH_ELYTRA)
        ) {
            return;
        }
        // A fresh stack of the item is enough to look up its cooldown. Zero or less means no
        // cooldown is running, so the bar is hidden.
        float cooldown = player.getCooldowns().getCooldownPercent(new ItemStack(ModItems.MONARCH_ELYTRA), 0.0F);
        if (cooldown <= 0.0F) {
            return;
        }

        // x centres the 16-pixel strip, and y sits 12 pixels above screen centre. For example, a
        // 427x240 GUI gives x=205 and y=108.
        int x = graphics.guiWidth() / 2 - 8;
        int y = graphics.guiHeight() / 2 - 12;
        graphics.blit(
                RenderPipelines.CROSSHAIR,
                BACKGROUND,
                x,
                y,
                0.0F,
                0.0F,
                16,
                4,
                16,
                4
        );
        // The bar fills as the cooldown drains: cooldown 0.75 gives (0.25*16)=4 pixels. The
        // texture size stays 16, so the left part is cropped, and a width of 0 skips the draw.
        int width = Math.min(16, (int) ((1.0F - cooldown) * 16.0F));
        if (width > 0) {
            graphics.blit(
                    RenderPipelines.CROSSHAIR,
                    PROGRESS,
                    x,
                    y,
                    0.0F,
                    0.0F,
                    width,
                    4,
                    16,
                    4
            );
        }
    }
}
