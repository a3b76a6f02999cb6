package evvomex.thesift.client.loading;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Shown while a portal or rift carries the player. It does not pause, since pausing would halt a
 * single-player server before the move, and Escape does not close it.
 */
public final class SiftTransitionScreen extends Screen {
    public SiftTransitionScreen() {
        super(Component.empty());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        SiftPixelLoadingBackground.draw(graphics, width, height);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean shouldCloseOnEsc() { return false; }
}
