/*
 * Launches the host program in a separate JVM with the same java agent and class path, lets it run
 * three ticks with the update check off, and checks its exit code and the lines it printed about
 * entrypoints, ticks, registrations and listeners.
 */
package evvomex.thesift;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class TheSiftModTest {
    @Test
    void hostStartsBothEntrypointsAndTicksThem() throws Exception {
        // The child JVM gets this JVM's -javaagent argument; orElseThrow fails the test at once if
        // the test JVM was started without one.
        String agent = ManagementFactory.getRuntimeMXBean().getInputArguments().stream()
                .filter(arg -> arg.startsWith("-javaagent:")).findFirst().orElseThrow();
        // hostTicks=3 matches the "Ran 3 server and client ticks." line checked below, and merging
        // stderr into stdout lets one read capture everything the child prints.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), agent,
                "-Dthe_sift.checkForUpdates=false", "-Dthe_sift.hostTicks=3",
                "-cp", System.getProperty("java.class.path"), "host.SiftHost").redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe, and each
        // assertion message carries the whole output.
        List<String> lines = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        assertEquals(0, process.waitFor(), String.join("\n", lines));
        // Both the main and the client entrypoint must report their start, each on its own line.
        assertTrue(lines.contains("Started evvomex.thesift.TheSiftMod (main)"), String.join("\n", lines));
        assertTrue(lines.contains("Started evvomex.thesift.client.TheSiftClient (client)"), String.join("\n", lines));
        assertTrue(lines.contains("Ran 3 server and client ticks."), String.join("\n", lines));
        // Listener counts are compared as whole lines, so adding or removing a tick listener means
        // changing this text.
        assertTrue(lines.contains("Registered: 3 server tick listener(s), 1 world tick listener(s), 2 client tick listener(s)."), String.join("\n", lines));
        // Each entry is matched as a line prefix: entries ending in ": " pin only the count, while
        // entries with the names written out pin those names and their order.
        for (String registered : List.of("Registered 97 blocks: ", "Registered 111 items: ",
                "Registered 4 map decoration types: ", "Registered 19 features: ", "Registered 2 structure processor types: camp_coral_vines, sculkers_lair",
                "Registered 1 structure types: sculkers_lair", "Registered 1 loot function types: exploration_map",
                "Payload types: [the_sift:map_colors, the_sift:rift_loading] clientbound, [the_sift:monarch_flight] serverbound; client receivers for [the_sift:map_colors, the_sift:rift_loading], server receivers for [the_sift:monarch_flight]; 1 disconnect listener(s).", "Registered 64 sounds: ", "Registered 23 entity types: ",
                "Registered 2 block entity types: ichor_cauldron, sift_portal", "Registered 2 fluids: flowing_ichor, ichor",
                "Registered 6 particle types: ", "Ingredients tab adds: [minecraft:enchanted_book [1], minecraft:enchanted_book [2]]",
                "Tide clock the_sift:the_sift at 3, running; 2 server-started listener(s).", "Saved and stopped; 1 server-stopping and 2 server-stopped listener(s).",
                "Renderers: block entities [the_sift:ichor_cauldron, the_sift:sift_portal], entities [the_sift:ash_willow_boat, the_sift:ash_willow_chest_boat, the_sift:blub, the_sift:dark_sniffer, the_sift:echo_golem, the_sift:ichor_snowball, the_sift:monarch, the_sift:monarch_echo, the_sift:monarch_explosion_projectile, the_sift:monarch_summon_projectile, the_sift:nester, the_sift:nuzzle, the_sift:overgrown_willow_boat, the_sift:overgrown_willow_chest_boat, the_sift:pollinator, the_sift:pollinator_projectile, the_sift:rift, the_sift:scavenger, the_sift:scavenger_projectile, the_sift:seedling, the_sift:singer, the_sift:slabber, the_sift:stalker]",
                "Armour renderers for [sifter_cap]; model layers [the_sift:boat/ash_willow#main, the_sift:boat/overgrown_willow#main, the_sift:chest_boat/ash_willow#main, the_sift:chest_boat/overgrown_willow#main]", "Levels: [minecraft:overworld, the_sift:the_sift]",
                "Functional blocks tab adds: [minecraft:painting the_sift:monarch]", "Level-render start listeners: 1.",
                "Particle providers for [ichor_bubble, ichor_soul_body, ichor_soul_rising, ichor_soul_surface, ichor_splash, pollinator_drool]; fluid handlers for [flowing_ichor, ichor], drawn [TRANSLUCENT]",
                "Attributes for [blub, dark_sniffer, echo_golem, monarch, monarch_echo, nester, nuzzle, pollinator, scavenger, seedling, singer, slabber, stalker]; spawn placements for [blub, dark_sniffer, nester, nuzzle, pollinator, scavenger, seedling, slabber, stalker]",
                "Dispenser behaviours for [ash_willow_boat, ash_willow_chest_boat, ichor_bucket, ichor_snowball, overgrown_willow_boat, overgrown_willow_chest_boat, pollinator_drool, water_bucket]", "Hooks: 1 item component, 1 loot table, 1 creative tab listener(s).")) {
            // Because only startsWith is tested, a line may carry extra text after a fully written
            // entry and still pass.
            assertTrue(lines.stream().anyMatch(line -> line.startsWith(registered)), registered + "\n" + String.join("\n", lines));
        }
    }
}
