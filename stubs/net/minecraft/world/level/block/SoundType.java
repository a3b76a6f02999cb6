// Stand-in for Minecraft's SoundType: the five sounds of a block.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType EMPTY = of("empty");
    public static final SoundType STONE = of("stone");
    public static final SoundType DEEPSLATE = of("deepslate");
    public static final SoundType GRAVEL = of("gravel");
    public static final SoundType MOSS = of("moss");
    public static final SoundType SCULK = of("sculk");
    public static final SoundType AZALEA_LEAVES = of("azalea_leaves");
    public static final SoundType GRASS = of("grass");
    public static final SoundType VINE = of("vine");
    public static final SoundType SWEET_BERRY_BUSH = of("sweet_berry_bush");
    public static final SoundType SNOW = of("snow");
    public static final SoundType WOOD = of("wood");
    public static final SoundType GLASS = of("glass");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    /**
     * Sounds here are new events named minecraft:block.NAME.ACTION at volume and pitch one, not
     * the game's registered ones; some of the game's types mix sounds, such as grass steps for the
     * sweet berry bush.
     */
    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, event(name, "break"), event(name, "step"), event(name, "place"), event(name, "hit"), event(name, "fall"));
    }

    private static SoundEvent event(String name, String action) {
        return SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("minecraft", "block." + name + "." + action));
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getBreakSound() { return breakSound; }
    public SoundEvent getStepSound() { return stepSound; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
    public SoundEvent getFallSound() { return fallSound; }
}
