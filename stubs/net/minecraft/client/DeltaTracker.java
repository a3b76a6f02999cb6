// Stand-in for Minecraft's DeltaTracker: how far the frame is into the tick.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = () -> 0.0F;

    float getGameTimeDeltaPartialTick();

    default float getGameTimeDeltaPartialTick(boolean runsNormally) { return getGameTimeDeltaPartialTick(); }
}
