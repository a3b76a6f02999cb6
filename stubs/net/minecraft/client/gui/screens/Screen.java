// Stand-in for Minecraft's Screen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    /**
     * Preset to 854 by 480; Minecraft sets both when the screen is initialised.
     */
    public int width = 854;
    public int height = 480;

    protected Screen(Component title) { this.title = title; }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {}
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }
    public void onClose() { Minecraft.getInstance().gui.setScreen(null); }
}
