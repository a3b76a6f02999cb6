// Stand-in for Minecraft's EnvironmentAttributes: the attributes this mod reads, with the game's defaults.
package net.minecraft.world.attribute;

public final class EnvironmentAttributes {
    public static final EnvironmentAttribute<Float> CLOUD_HEIGHT = new EnvironmentAttribute<>("cloud_height", 192.33F);

    private EnvironmentAttributes() {}
}
