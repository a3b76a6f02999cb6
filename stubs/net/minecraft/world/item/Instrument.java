// Stand-in for Minecraft's Instrument: a horn's sound, how long it plays and how far it carries.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public record Instrument(Holder<SoundEvent> soundEvent, float useDuration, float range) {}
