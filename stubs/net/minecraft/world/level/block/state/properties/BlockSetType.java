// Stand-in for Minecraft's BlockSetType: a named set of wooden door, button and plate blocks.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String name) {
    public static BlockSetType register(BlockSetType type) { return type; }
}
