// Stand-in for Minecraft's SoundEvents: the game sounds this mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent GROWING_PLANT_CROP = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", "block.growing_plant.crop"));

    private SoundEvents() {}
}
