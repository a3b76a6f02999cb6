// Stand-in for Minecraft's AtmosphericFogEnvironment: the fog colour blends toward the sunrise colour as the view turns to the sun.
package net.minecraft.client.renderer.fog.environment;

import org.joml.Vector3f;
import org.joml.Vector3fc;

public class AtmosphericFogEnvironment {
    /** How much of the sunrise colour tints fog seen looking along the direction, with the sun along +x. */
    public float getBaseColor(Vector3fc lookDirection) {
        Vector3fc sun = new Vector3f(1.0F, 0.0F, 0.0F);
        return Math.max(0.0F, lookDirection.dot(sun.x(), sun.y(), sun.z()));
    }
}
