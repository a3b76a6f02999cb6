// Stand-in for Minecraft's HUD: holds the chat.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;

public class Hud {
    private final ChatComponent chat = new ChatComponent();

    public ChatComponent getChat() { return chat; }

    /** The game draws the crosshair here; the stand-in draws nothing of its own. */
    public void extractCrosshair(GuiGraphicsExtractor graphics, net.minecraft.client.DeltaTracker delta) {}
}
