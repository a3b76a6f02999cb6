/*
 * Defines one shared block sound type for soulshale, with volume and pitch of 1.0. The deepslate
 * sounds passed to the parent constructor are never returned, because every getter is overridden
 * to return the soulshale sounds from ModSounds.
 */
package evvomex.thesift.sound;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.level.block.SoundType;

public final class SoulshaleSoundType extends SoundType {
    public static final SoulshaleSoundType INSTANCE = new SoulshaleSoundType();

    private SoulshaleSoundType() {
        super(1.0F, 1.0F, DEEPSLATE.getBreakSound(), DEEPSLATE.getStepSound(),
                DEEPSLATE.getPlaceSound(), DEEPSLATE.getHitSound(), DEEPSLATE.getFallSound());
    }

    @Override public SoundEvent getBreakSound() { return ModSounds.SOULSHALE_BREAK; }
    @Override public SoundEvent getStepSound() { return ModSounds.SOULSHALE_STEP; }
    @Override public SoundEvent getPlaceSound() { return ModSounds.SOULSHALE_PLACE; }
    @Override public SoundEvent getHitSound() { return ModSounds.SOULSHALE_HIT; }
    /**
     * There is no separate fall sound, so falling reuses the step sound.
     */
    @Override public SoundEvent getFallSound() { return ModSounds.SOULSHALE_STEP; }
}
