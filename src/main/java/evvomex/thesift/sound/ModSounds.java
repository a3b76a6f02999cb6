/*
 * Registers every sound event the Sift plays as this class loads, in declaration order. Each name,
 * such as "entity.monarch.ambient", becomes the path of the event's id in the the_sift namespace.
 * Resource packs must give sounds under that same key for anything to be heard. register() is
 * empty and only forces the class to load.
 */
package evvomex.thesift.sound;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/** The Sift's sound events, named as in sounds.json. */
public final class ModSounds {
    /**
     * Soulshale's block sounds. The break, step, place and hit events are what a block sound type
     * needs.
     */
    public static final SoundEvent SOULSHALE_BREAK = register("block.soulshale.break");
    public static final SoundEvent SOULSHALE_STEP = register("block.soulshale.step");
    public static final SoundEvent SOULSHALE_PLACE = register("block.soulshale.place");
    public static final SoundEvent SOULSHALE_HIT = register("block.soulshale.hit");
    /**
     * The Monarch's own sounds, along with the launch, loop and burst of its projectile.
     */
    public static final SoundEvent MONARCH_AMBIENT = register("entity.monarch.ambient");
    public static final SoundEvent MONARCH_ATTACK = register("entity.monarch.attack");
    public static final SoundEvent MONARCH_DASH = register("entity.monarch.dash");
    public static final SoundEvent MONARCH_DEATH = register("entity.monarch.death");
    public static final SoundEvent MONARCH_HURT = register("entity.monarch.hurt");
    public static final SoundEvent MONARCH_PROJECTILE_EXPLODE = register("entity.monarch.projectile_explode");
    public static final SoundEvent MONARCH_PROJECTILE_LAUNCH = register("entity.monarch.projectile_launch");
    /**
     * A looping sound, played while the projectile is in flight rather than once.
     */
    public static final SoundEvent MONARCH_PROJECTILE_LOOP = register("entity.monarch.projectile_loop");
    public static final SoundEvent MONARCH_STEP = register("entity.monarch.step");
    /**
     * Royal sculk has a pair of events for switching on and switching off.
     */
    public static final SoundEvent ROYAL_SCULK_ACTIVATE = register("block.royal_sculk.activate");
    public static final SoundEvent ROYAL_SCULK_DEACTIVATE = register("block.royal_sculk.deactivate");
    /**
     * The nester's sounds include two stages of anger, aggressive and enraged, each with its own
     * event.
     */
    public static final SoundEvent NESTER_AGGRESSIVE = register("entity.nester.aggressive");
    public static final SoundEvent NESTER_AMBIENT = register("entity.nester.ambient");
    public static final SoundEvent NESTER_ATTACK = register("entity.nester.attack");
    public static final SoundEvent NESTER_DEATH = register("entity.nester.death");
    public static final SoundEvent NESTER_ENRAGED = register("entity.nester.enraged");
    public static final SoundEvent NESTER_HURT = register("entity.nester.hurt");
    public static final SoundEvent NESTER_STEP = register("entity.nester.step");
    /**
     * The nuzzle has only an ambient sound, a death, a hurt and a step, with no attack sound.
     */
    public static final SoundEvent NUZZLE_AMBIENT = register("entity.nuzzle.ambient");
    public static final SoundEvent NUZZLE_DEATH = register("entity.nuzzle.death");
    public static final SoundEvent NUZZLE_HURT = register("entity.nuzzle.hurt");
    public static final SoundEvent NUZZLE_STEP = register("entity.nuzzle.step");
    /**
     * The pollinator's drool has three events of its own: fire, land and explosion. The breath
     * sounds are inhale and exhale.
     */
    public static final SoundEvent POLLINATOR_AGGRESSIVE = register("entity.pollinator.aggressive");
    public static final SoundEvent POLLINATOR_AMBIENT = register("entity.pollinator.ambient");
    public static final SoundEvent POLLINATOR_DEATH = register("entity.pollinator.death");
    public static final SoundEvent POLLINATOR_DROOL_EXPLOSION = register("entity.pollinator.drool_explosion");
    public static final SoundEvent POLLINATOR_DROOL_FIRE = register("entity.pollinator.drool_fire");
    public static final SoundEvent POLLINATOR_DROOL_LAND = register("entity.pollinator.drool_land");
    public static final SoundEvent POLLINATOR_EXHALE = register("entity.pollinator.exhale");
    public static final SoundEvent POLLINATOR_HURT = register("entity.pollinator.hurt");
    public static final SoundEvent POLLINATOR_INHALE = register("entity.pollinator.inhale");
    public static final SoundEvent POLLINATOR_RUN = register("entity.pollinator.run");
    public static final SoundEvent POLLINATOR_STEP = register("entity.pollinator.step");
    /**
     * The scavenger uses a movement sound instead of a step, along with a projectile set that
     * mirrors the Monarch's.
     */
    public static final SoundEvent SCAVENGER_AMBIENT = register("entity.scavenger.ambient");
    public static final SoundEvent SCAVENGER_DEATH = register("entity.scavenger.death");
    public static final SoundEvent SCAVENGER_HURT = register("entity.scavenger.hurt");
    public static final SoundEvent SCAVENGER_MOVEMENT = register("entity.scavenger.movement");
    public static final SoundEvent SCAVENGER_PROJECTILE_EXPLODE = register("entity.scavenger.projectile_explode");
    public static final SoundEvent SCAVENGER_PROJECTILE_LAUNCH = register("entity.scavenger.projectile_launch");
    public static final SoundEvent SCAVENGER_PROJECTILE_LOOP = register("entity.scavenger.projectile_loop");
    /**
     * The seedling's sounds include an open-mouth cue and a run sound besides its step.
     */
    public static final SoundEvent SEEDLING_AGGRESSIVE = register("entity.seedling.aggressive");
    public static final SoundEvent SEEDLING_AMBIENT = register("entity.seedling.ambient");
    public static final SoundEvent SEEDLING_ATTACK = register("entity.seedling.attack");
    public static final SoundEvent SEEDLING_DEATH = register("entity.seedling.death");
    public static final SoundEvent SEEDLING_HURT = register("entity.seedling.hurt");
    public static final SoundEvent SEEDLING_OPEN_MOUTH = register("entity.seedling.open_mouth");
    public static final SoundEvent SEEDLING_RUN = register("entity.seedling.run");
    public static final SoundEvent SEEDLING_STEP = register("entity.seedling.step");
    /**
     * The singer has only two sounds: digging in and emerging.
     */
    public static final SoundEvent SINGER_DIG = register("entity.singer.dig");
    public static final SoundEvent SINGER_EMERGE = register("entity.singer.emerge");
    /**
     * The slabber has only the basic four: ambient, death, hurt and step.
     */
    public static final SoundEvent SLABBER_AMBIENT = register("entity.slabber.ambient");
    public static final SoundEvent SLABBER_DEATH = register("entity.slabber.death");
    public static final SoundEvent SLABBER_HURT = register("entity.slabber.hurt");
    public static final SoundEvent SLABBER_STEP = register("entity.slabber.step");
    /**
     * The stalker's sounds include a dash, as the Monarch's do.
     */
    public static final SoundEvent STALKER_AMBIENT = register("entity.stalker.ambient");
    public static final SoundEvent STALKER_ATTACK = register("entity.stalker.attack");
    public static final SoundEvent STALKER_DASH = register("entity.stalker.dash");
    public static final SoundEvent STALKER_DEATH = register("entity.stalker.death");
    public static final SoundEvent STALKER_HURT = register("entity.stalker.hurt");
    public static final SoundEvent STALKER_STEP = register("entity.stalker.step");

    /**
     * Static holder; no instances.
     */
    private ModSounds() {}

    /** Loading this class registers the sounds. */
    public static void register() {}

    /**
     * The same id names the registry entry and the event. A variable-range event has no fixed
     * range, so how far it carries follows the volume it is played at.
     */
    private static SoundEvent register(String name) {
        Identifier id = Identifier.fromNamespaceAndPath("the_sift", name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }
}
