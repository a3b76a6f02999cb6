// Stand-in for the game and Fabric Loader starting the mod: reads fabric.mod.json, calls its entrypoints and ticks a stand-in server and client.
package host;

import java.io.File;
import java.nio.file.Files;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTabOutput;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.item.v1.DefaultItemComponentEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.triggers.Criterion;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.item.enchantment.Enchantment;

public final class SiftHost {
    public static final String GAME_VERSION = "26.1";
    private static final String MOD_ID = "the_sift";
    private static MinecraftServer server;

    private SiftHost() {}

    public static void main(String[] args) throws Exception {
        start();
        Minecraft client = Minecraft.getInstance();
        // The run ends after a fixed tick count, taken from the the_sift.hostTicks property or
        // 100, not when the game is closed.
        int ticks = Integer.getInteger("the_sift.hostTicks", 100);
        for (int i = 0; i < ticks; i++) {
            server.tick();
            server.levels.values().forEach(ServerTickEvents.END_WORLD_TICK.invoker()::onEndTick);
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
            // The client ticks once after each server tick on this one thread; in the game the
            // integrated server has its own thread, so the two are not in step.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            Thread.sleep(50);
        }
        System.out.println("Ran " + server.getTickCount() + " server and client ticks.");
        for (Map.Entry<String, MappedRegistry<?>> registry : new TreeMap<>(Map.<String, MappedRegistry<?>>ofEntries(Map.entry("blocks", BuiltInRegistries.BLOCK),
                Map.entry("items", BuiltInRegistries.ITEM), Map.entry("sounds", BuiltInRegistries.SOUND_EVENT), Map.entry("entity types", BuiltInRegistries.ENTITY_TYPE),
                Map.entry("block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE), Map.entry("fluids", BuiltInRegistries.FLUID),
                Map.entry("particle types", BuiltInRegistries.PARTICLE_TYPE), Map.entry("map decoration types", BuiltInRegistries.MAP_DECORATION_TYPE),
                Map.entry("loot function types", BuiltInRegistries.LOOT_FUNCTION_TYPE), Map.entry("features", BuiltInRegistries.FEATURE),
                Map.entry("structure processor types", BuiltInRegistries.STRUCTURE_PROCESSOR), Map.entry("structure types", BuiltInRegistries.STRUCTURE_TYPE))).entrySet()) {
            List<String> ids = registry.getValue().keySet().stream().filter(id -> id.getNamespace().equals(MOD_ID)).map(Identifier::getPath).sorted().toList();
            System.out.println("Registered " + ids.size() + " " + registry.getKey() + ": " + String.join(", ", ids));
        }
        System.out.println("Attributes for " + ids(net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry.ATTRIBUTES.keySet())
                + "; spawn placements for " + ids(net.minecraft.world.entity.SpawnPlacements.types()));
        System.out.println("Dispenser behaviours for " + net.minecraft.world.level.block.DispenserBlock.DISPENSER_REGISTRY.keySet().stream()
                .map(item -> BuiltInRegistries.ITEM.getKey(item).getPath()).sorted().toList());
        System.out.println("Levels: " + server.levels.keySet().stream().map(key -> key.identifier().toString()).toList());
        System.out.println("Functional blocks tab adds: " + creativeTab(CreativeModeTabs.FUNCTIONAL_BLOCKS).stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + stack.get(net.minecraft.core.component.DataComponents.PAINTING_VARIANT).value().assetId()).toList());
        System.out.println("Ingredients tab adds: " + creativeTab(CreativeModeTabs.INGREDIENTS).stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + stack.get(net.minecraft.core.component.DataComponents.STORED_ENCHANTMENTS).levels().values()).toList());
        Holder<WorldClock> tides = server.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK)
                .getOrThrow(ResourceKey.create(Registries.WORLD_CLOCK, Identifier.fromNamespaceAndPath(MOD_ID, MOD_ID)));
        System.out.println("Tide clock " + MOD_ID + ":" + MOD_ID + " at " + server.clockManager().getInstance(tides).totalTicks()
                + (server.clockManager().getInstance(tides).isPaused() ? ", paused" : ", running") + "; "
                + ServerLifecycleEvents.SERVER_STARTED.listeners.size() + " server-started listener(s).");
        System.out.println("Payload types: " + PayloadTypeRegistry.clientboundPlay().types().stream().map(type -> type.id().toString()).sorted().toList()
                + " clientbound, " + PayloadTypeRegistry.serverboundPlay().types().stream().map(type -> type.id().toString()).sorted().toList()
                + " serverbound; client receivers for " + ClientPlayNetworking.RECEIVERS.keySet().stream().map(type -> type.id().toString()).sorted().toList()
                + ", server receivers for " + net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.RECEIVERS.keySet().stream().map(type -> type.id().toString()).sorted().toList()
                + "; " + ClientPlayConnectionEvents.DISCONNECT.listeners.size() + " disconnect listener(s).");
        System.out.println("Renderers: block entities " + BlockEntityRenderers.PROVIDERS.keySet().stream()
                .map(type -> BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type).toString()).sorted().toList() + ", entities "
                + EntityRenderers.PROVIDERS.keySet().stream().map(type -> BuiltInRegistries.ENTITY_TYPE.getKey(type).toString()).sorted().toList());
        System.out.println("Armour renderers for " + net.fabricmc.fabric.api.client.rendering.v1.ArmorRenderer.FACTORIES.keySet().stream()
                .map(item -> BuiltInRegistries.ITEM.getKey(item.asItem()).getPath()).sorted().toList() + "; model layers "
                + net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry.PROVIDERS.keySet().stream().map(layer -> layer.model() + "#" + layer.layer()).sorted().toList());
        System.out.println("Particle providers for " + client.particleEngine.providers.keySet().stream()
                .map(type -> BuiltInRegistries.PARTICLE_TYPE.getKey(type).getPath()).sorted().toList() + "; fluid handlers for "
                + net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderHandlerRegistry.INSTANCE.handlers.keySet().stream()
                .map(fluid -> BuiltInRegistries.FLUID.getKey(fluid).getPath()).sorted().toList() + ", drawn "
                + net.minecraft.client.renderer.ItemBlockRenderTypes.FLUIDS.values().stream().distinct().toList());
        System.out.println("Hooks: " + DefaultItemComponentEvents.MODIFY.listeners.size() + " item component, "
                + LootTableEvents.MODIFY.listeners.size() + " loot table, "
                + CreativeModeTabEvents.modifyOutputEvent(CreativeModeTabs.FUNCTIONAL_BLOCKS).listeners.size() + " creative tab listener(s).");
        System.out.println("Level-render start listeners: " + net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents.START.listeners.size() + ".");
        System.out.println("Registered: " + ServerTickEvents.END_SERVER_TICK.listeners.size() + " server tick listener(s), "
                + ServerTickEvents.END_WORLD_TICK.listeners.size() + " world tick listener(s), " + ClientTickEvents.END_CLIENT_TICK.listeners.size() + " client tick listener(s).");
        for (Component message : client.gui.hud.getChat().messages) System.out.println("Chat: " + message.getString());
        // Saving comes before SERVER_STOPPING here; in the game that event fires as the server
        // starts to stop, before the final save.
        server.saveEverything();
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
        System.out.println("Saved and stopped; " + ServerLifecycleEvents.SERVER_STOPPING.listeners.size() + " server-stopping and "
                + ServerLifecycleEvents.SERVER_STOPPED.listeners.size() + " server-stopped listener(s).");
    }

    private static List<String> ids(java.util.Collection<? extends net.minecraft.world.entity.EntityType<?>> types) {
        return types.stream().map(type -> BuiltInRegistries.ENTITY_TYPE.getKey(type).getPath()).sorted().toList();
    }

    /** Loads the mod as Fabric Loader does, once: its metadata, then its main and client entrypoints, then a server and client. */
    public static synchronized MinecraftServer start() throws Exception {
        if (server != null) return server;
        JsonObject mod = read("fabric.mod.json");
        String id = mod.get("id").getAsString();
        // Only the game and this mod are listed, and no depends block is checked; Fabric Loader
        // also lists Java and itself and stops a launch whose dependencies are unmet.
        register("minecraft", GAME_VERSION);
        register(id, mod.get("version").getAsString());
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Entrypoints must be plain class name strings, and a missing main or client list throws;
        // Fabric Loader also accepts objects naming an adapter and treats a missing list as empty.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) create(name.getAsString())).onInitialize();
            System.out.println("Started " + name.getAsString() + " (main)");
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) create(name.getAsString())).onInitializeClient();
            System.out.println("Started " + name.getAsString() + " (client)");
        }
        modifyItemComponents();
        server = new MinecraftServer(Files.createTempDirectory("the_sift_world"));
        loadData(id);
        register(Registries.ENCHANTMENT, "minecraft", "looting", new Enchantment(3));
        // A player has joined before SERVER_STARTED fires here, and SERVER_STARTING never fires;
        // in the game SERVER_STARTING comes first and players join only after start.
        server.players.add(new ServerPlayer(server.overworld()));
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        Minecraft client = Minecraft.getInstance();
        client.level = new ClientLevel(net.minecraft.world.level.Level.OVERWORLD, server.registryAccess());
        client.player = new LocalPlayer(client.level);
        return server;
    }

    /** Fires the default item component event as the game does once items exist: each change replaces the item's components. */
    public static void modifyItemComponents() {
        DefaultItemComponentEvents.MODIFY.invoker().modify((item, change) -> {
            DataComponentMap.Builder builder = DataComponentMap.builder().addAll(item.components());
            change.accept(builder);
            item.setComponents(builder.build());
        });
    }

    /** The stacks that mods add to a creative tab, as the game asks when it fills the tab. */
    public static List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> tab) {
        FabricCreativeModeTabOutput output = new FabricCreativeModeTabOutput(new CreativeModeTab.ItemDisplayParameters(server.registryAccess()));
        CreativeModeTabEvents.modifyOutputEvent(tab).invoker().modifyOutput(output);
        return output.stacks;
    }

    /** Loads the mod's data-driven entries: biomes, structures, painting variants, and a level per dimension. */
    private static void loadData(String namespace) throws Exception {
        // Only the fields read below are taken from each file; the game decodes the whole file
        // with the entry's codec and rejects invalid data.
        for (Map.Entry<String, JsonObject> biome : list("data/" + namespace + "/worldgen/biome").entrySet()) {
            register(Registries.BIOME, namespace, biome.getKey(), new Biome(biome.getValue().get("has_precipitation").getAsBoolean()));
        }
        for (Map.Entry<String, JsonObject> enchantment : list("data/" + namespace + "/enchantment").entrySet()) {
            register(Registries.ENCHANTMENT, namespace, enchantment.getKey(), new Enchantment(enchantment.getValue().get("max_level").getAsInt()));
        }
        for (Map.Entry<String, JsonObject> damage : list("data/" + namespace + "/damage_type").entrySet()) {
            register(Registries.DAMAGE_TYPE, namespace, damage.getKey(), new DamageType(damage.getValue().get("message_id").getAsString()));
        }
        loadAdvancements(namespace, "");
        // A structure is read with its type's codec; a type the stand-in lacks (jigsaw) gives a plain structure.
        for (Map.Entry<String, JsonObject> structure : list("data/" + namespace + "/worldgen/structure").entrySet()) {
            StructureType<?> type = BuiltInRegistries.STRUCTURE_TYPE.getValue(Identifier.parse(structure.getValue().get("type").getAsString()));
            register(Registries.STRUCTURE, namespace, structure.getKey(), type == null ? new Structure() {}
                    : type.codec().codec().parse(JsonOps.INSTANCE, structure.getValue()).getOrThrow());
        }
        // Tags come only from the minecraft namespace and the mod's own; the game loads them from
        // every namespace of every data pack.
        for (String tagNamespace : List.of("minecraft", namespace)) {
            loadTags(tagNamespace, "fluid", BuiltInRegistries.FLUID);
            loadTags(tagNamespace, "entity_type", BuiltInRegistries.ENTITY_TYPE);
            loadTags(tagNamespace, "block", BuiltInRegistries.BLOCK);
            loadTags(tagNamespace, "item", BuiltInRegistries.ITEM);
            loadTags(tagNamespace, "worldgen/structure", (MappedRegistry<Structure>) server.registryAccess().<Structure>lookupOrThrow(Registries.STRUCTURE));
        }
        for (Map.Entry<String, JsonObject> painting : list("data/" + namespace + "/painting_variant").entrySet()) {
            JsonObject json = painting.getValue();
            String[] asset = json.get("asset_id").getAsString().split(":", 2);
            register(Registries.PAINTING_VARIANT, namespace, painting.getKey(), new PaintingVariant(json.get("width").getAsInt(),
                    json.get("height").getAsInt(), Identifier.fromNamespaceAndPath(asset[0], asset[1])));
        }
        for (String clock : list("data/" + namespace + "/world_clock").keySet()) {
            register(Registries.WORLD_CLOCK, namespace, clock, new WorldClock());
            // A new world starts each clock at 0.
            server.clockManager().setTotalTicks(server.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK)
                    .getOrThrow(ResourceKey.create(Registries.WORLD_CLOCK, Identifier.fromNamespaceAndPath(namespace, clock))), 0);
        }
        for (Map.Entry<String, JsonObject> dimension : list("data/" + namespace + "/dimension").entrySet()) {
            String[] type = dimension.getValue().get("type").getAsString().split(":", 2);
            JsonObject typeJson = read("data/" + type[0] + "/dimension_type/" + type[1] + ".json");
            ResourceKey<net.minecraft.world.level.Level> key = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(namespace, dimension.getKey()));
            Holder<WorldClock> clock = null;
            if (typeJson.has("default_clock")) {
                String[] clockId = typeJson.get("default_clock").getAsString().split(":", 2);
                clock = server.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK)
                        .getOrThrow(ResourceKey.create(Registries.WORLD_CLOCK, Identifier.fromNamespaceAndPath(clockId[0], clockId[1])));
            }
            server.levels.put(key, new ServerLevel(server, key, typeJson.get("min_y").getAsInt(), typeJson.get("height").getAsInt(), clock));
        }
    }

    /** Advancements by id, each criterion its own requirement unless the file lists requirements. */
    private static void loadAdvancements(String namespace, String folder) throws Exception {
        String path = "data/" + namespace + "/advancement" + folder;
        for (Map.Entry<String, JsonObject> file : list(path).entrySet()) {
            Map<String, Criterion<?>> criteria = new TreeMap<>();
            for (String name : file.getValue().getAsJsonObject("criteria").keySet()) criteria.put(name, new Criterion<>(name, null));
            List<List<String>> requirements = criteria.keySet().stream().map(List::of).toList();
            Identifier id = Identifier.fromNamespaceAndPath(namespace, (folder + "/" + file.getKey()).substring(1));
            // Parent, display, rewards and criterion triggers are not read from the file here; the
            // game builds them all from it.
            server.getAdvancements().advancements.put(id, new AdvancementHolder(id, new Advancement(Optional.empty(), Optional.empty(),
                    AdvancementRewards.EMPTY, criteria, new AdvancementRequirements(requirements), false)));
        }
        for (String child : folders(path)) loadAdvancements(namespace, folder + "/" + child);
    }

    private static <T> void loadTags(String namespace, String folder, MappedRegistry<T> registry) throws Exception {
        for (Map.Entry<String, JsonObject> tag : list("data/" + namespace + "/tags/" + folder).entrySet()) {
            java.util.Set<T> values = new java.util.HashSet<>();
            for (JsonElement value : tag.getValue().getAsJsonArray("values")) {
                boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required") || value.getAsJsonObject().get("required").getAsBoolean();
                // A value naming another tag with # is not expanded, and the replace field is
                // ignored; the game adds that tag's entries and applies replace across packs.
                String[] id = (value.isJsonObject() ? value.getAsJsonObject().get("id") : value).getAsString().split(":", 2);
                T entry = registry.getValue(Identifier.fromNamespaceAndPath(id[0], id[1]));
                // An entry that is not required is left out while it does not exist.
                if (entry != null) values.add(entry);
                else if (required) throw new IllegalStateException("Missing tag entry " + value + " in " + tag.getKey());
            }
            registry.addToTag(TagKey.create(registry.key(), Identifier.fromNamespaceAndPath(namespace, tag.getKey())), values);
        }
    }

    private static List<String> folders(String folder) throws Exception {
        URL url = SiftHost.class.getClassLoader().getResource(folder);
        File[] children = url == null ? null : new File(url.toURI()).listFiles(File::isDirectory);
        return children == null ? List.of() : java.util.Arrays.stream(children).map(File::getName).sorted().toList();
    }

    private static <T> void register(ResourceKey<? extends Registry<T>> registry, String namespace, String path, T value) {
        Registry.register(server.registryAccess().<T>lookupOrThrow(registry), Identifier.fromNamespaceAndPath(namespace, path), value);
    }

    /** The JSON files of a resource folder on the class path, by name without ".json". */
    private static Map<String, JsonObject> list(String folder) throws Exception {
        Map<String, JsonObject> files = new TreeMap<>();
        URL url = SiftHost.class.getClassLoader().getResource(folder);
        // Only the top level of one class path directory is read, and a folder inside a jar fails
        // at new File; the game also reads subfolders and merges the folder from every pack.
        File[] children = url == null ? null : new File(url.toURI()).listFiles((dir, name) -> name.endsWith(".json"));
        if (children != null) for (File child : children) files.put(child.getName().replace(".json", ""), read(folder + "/" + child.getName()));
        return files;
    }

    private static void register(String id, String version) {
        ModMetadata metadata = new ModMetadata(id, (Version) () -> version);
        FabricLoader.getInstance().mods.put(id, () -> metadata);
    }

    /**
     * Only a class with a no-argument constructor works here; Fabric Loader's default adapter also
     * takes a static field or method written as Class::name.
     */
    private static Object create(String name) throws Exception {
        return Class.forName(name).getDeclaredConstructor().newInstance();
    }

    private static JsonObject read(String resource) throws Exception {
        try (InputStream in = SiftHost.class.getClassLoader().getResourceAsStream(resource)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
