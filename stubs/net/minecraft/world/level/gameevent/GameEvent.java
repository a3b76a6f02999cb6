// Stand-in for Minecraft's GameEvent.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

public class GameEvent {
    /**
     * These are direct holders, whereas Minecraft's are registered references.
     */
    public static final Holder<GameEvent> BLOCK_CHANGE = Holder.direct(new GameEvent());
    public static final Holder<GameEvent> EAT = Holder.direct(new GameEvent());

    public record Context(Entity sourceEntity, BlockState affectedState) {
        public static Context of(Entity source, BlockState state) { return new Context(source, state); }
    }
}
