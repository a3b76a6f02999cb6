// Stand-in for Minecraft's SoundEvents: the game sounds this mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

/**
 * These sounds are built but never registered; the game registers each one in its sound registry.
 */
public final class SoundEvents {
    public static final SoundEvent GROWING_PLANT_CROP = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", "block.growing_plant.crop"));

    public static final SoundEvent BUCKET_EMPTY = event("item.bucket.empty");
    public static final SoundEvent DYE_USE = event("item.dye.use");
    public static final net.minecraft.core.Holder<SoundEvent> GENERIC_EAT = net.minecraft.core.Holder.direct(event("entity.generic.eat"));
    public static final net.minecraft.core.Holder<SoundEvent> SHIELD_BLOCK = net.minecraft.core.Holder.direct(event("item.shield.block"));
    public static final SoundEvent BUCKET_FILL = event("item.bucket.fill");
    public static final SoundEvent BOTTLE_EMPTY = event("item.bottle.empty");
    public static final SoundEvent BOTTLE_FILL = event("item.bottle.fill");
    public static final SoundEvent SNOWBALL_THROW = event("entity.snowball.throw");

    private static SoundEvent event(String name) { return SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", name)); }

    private SoundEvents() {}
}
