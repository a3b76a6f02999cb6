package evvomex.thesift.sound;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** The Sift's sound events, named as in sounds.json. */
public final class ModSounds {
    public static final SoundEvent SOULSHALE_BREAK = register("block.soulshale.break");
    public static final SoundEvent SOULSHALE_STEP = register("block.soulshale.step");
    public static final SoundEvent SOULSHALE_PLACE = register("block.soulshale.place");
    public static final SoundEvent SOULSHALE_HIT = register("block.soulshale.hit");

    private ModSounds() {}

    /** Loading this class registers the sounds. */
    public static void register() {}

    private static SoundEvent register(String name) {
        Identifier id = Identifier.fromNamespaceAndPath("the_sift", name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
