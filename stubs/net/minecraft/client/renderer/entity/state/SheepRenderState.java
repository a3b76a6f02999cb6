// Stand-in for Minecraft's SheepRenderState: the wool colour a sheep is drawn with.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.util.ARGB;
import net.minecraft.world.item.DyeColor;

public class SheepRenderState extends LivingEntityRenderState {
    public DyeColor woolColor = DyeColor.WHITE;
    public boolean isJebSheep;

    // The dye shown, as an opaque colour keyed by its id; a "jeb_" sheep steps through the dyes every 25 ticks.
    public int getWoolColor() {
        DyeColor shown = isJebSheep ? DyeColor.values()[(int) (ageInTicks / 25.0F) % DyeColor.values().length] : woolColor;
        return ARGB.opaque(shown.getId());
    }
}
