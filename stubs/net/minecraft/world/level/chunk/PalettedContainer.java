// Stand-in for Minecraft's PalettedContainer: asks its section whether a state may be present.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

public final class PalettedContainer<T> {
    private final Predicate<Predicate<T>> anyMatch;

    PalettedContainer(Predicate<Predicate<T>> anyMatch) { this.anyMatch = anyMatch; }

    public boolean maybeHas(Predicate<T> predicate) { return anyMatch.test(predicate); }
}
