package evvomex.thesift.fluid;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.material.FluidState;

/**
 * The ichorlogged property and the ichor source state. This class loads while blocks bootstrap,
 * so it touches no registry.
 */
public final class IchorState {
    public static final BooleanProperty ICHORLOGGED = BooleanProperty.create("ichorlogged");
    /** Set once the ichor fluid is registered; null until then. */
    public static FluidState source;

    private IchorState() {}
}
