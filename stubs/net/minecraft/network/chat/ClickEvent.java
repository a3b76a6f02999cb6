// Stand-in for Minecraft's ClickEvent: what a click on a chat text does.
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {}

    record SuggestCommand(String command) implements ClickEvent {}
}
