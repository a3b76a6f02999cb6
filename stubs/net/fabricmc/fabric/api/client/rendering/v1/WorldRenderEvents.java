// Stand-in for Fabric API's world render events: listeners for the start of each frame's level rendering.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import org.joml.Matrix4fc;

public final class WorldRenderEvents {
    public static final Event<Start> START = new Event<>(listeners -> context -> listeners.forEach(l -> l.onStart(context)));

    private WorldRenderEvents() {}

    public interface Start { void onStart(WorldRenderContext context); }

    /** The frame being rendered: its view rotation. */
    public record WorldRenderContext(Matrix4fc positionMatrix) {}
}
