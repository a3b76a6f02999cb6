// Stand-in for the game and Fabric Loader starting the mod: reads fabric.mod.json, calls its entrypoints and ticks a stand-in server and client.
package host;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class SiftHost {
    public static final String GAME_VERSION = "26.1";
    private static MinecraftServer server;

    private SiftHost() {}

    public static void main(String[] args) throws Exception {
        start();
        Minecraft client = Minecraft.getInstance();
        int ticks = Integer.getInteger("the_sift.hostTicks", 100);
        for (int i = 0; i < ticks; i++) {
            server.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            Thread.sleep(50);
        }
        System.out.println("Ran " + server.getTickCount() + " server and client ticks.");
        System.out.println("Registered: " + ServerTickEvents.END_SERVER_TICK.listeners.size() + " server tick listener(s), "
                + ClientTickEvents.END_CLIENT_TICK.listeners.size() + " client tick listener(s).");
        for (Component message : client.gui.hud.getChat().messages) System.out.println("Chat: " + message.getString());
    }

    /** Loads the mod as Fabric Loader does, once: its metadata, then its main and client entrypoints, then a server and client. */
    public static synchronized MinecraftServer start() throws Exception {
        if (server != null) return server;
        JsonObject mod = read("fabric.mod.json");
        String id = mod.get("id").getAsString();
        register("minecraft", GAME_VERSION);
        register(id, mod.get("version").getAsString());
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name.getAsString())).onInitialize();
            System.out.println("Started " + name.getAsString() + " (main)");
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name.getAsString())).onInitializeClient();
            System.out.println("Started " + name.getAsString() + " (client)");
        }
        server = new MinecraftServer();
        server.players.add(new ServerPlayer(server.overworld()));
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel();
        client.player = new LocalPlayer();
        return server;
    }

    private static void register(String id, String version) {
        ModMetadata metadata = new ModMetadata(id, (Version) () -> version);
        FabricLoader.getInstance().mods.put(id, () -> metadata);
    }

    private static Object create(String name) throws Exception {
        return Class.forName(name).getDeclaredConstructor().newInstance();
    }

    private static JsonObject read(String resource) throws Exception {
        try (InputStream in = SiftHost.class.getClassLoader().getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
