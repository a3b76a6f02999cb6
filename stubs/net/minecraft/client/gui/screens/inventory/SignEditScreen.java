// Stand-in for Minecraft's sign editing screen: the board texture it draws.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignTextSlot;

public class SignEditScreen {
    private final Identifier texture;

    public SignEditScreen(SignBlockEntity sign, SignTextSlot slot, boolean filtered) {
        texture = Identifier.fromNamespaceAndPath("minecraft", "textures/gui/signs/oak.png");
    }
}
