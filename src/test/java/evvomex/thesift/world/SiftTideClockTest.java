/*
 * Runs the tide clock on a started host server and checks four things. A marker file in the world
 * folder resumes a paused clock at server start. Time commands walk the tide clock through a blend
 * instead of jumping to the new time. SiftTideTransition steps in the way those walks follow.
 * Inside the sift, the tides override bed rules. setUp unpauses the tide clock before each test,
 * and the helpers tick the server or step a transition while recording every total-tick value they
 * pass.
 */
package evvomex.thesift.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import host.SiftHost;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.commands.TimeCommand;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.attribute.BedRule;
import net.minecraft.world.clock.ClockTimeMarker;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftTideClockTest {
    private MinecraftServer server;
    private ServerClockManager clocks;
    private Holder<WorldClock> tides;

    @BeforeEach
    void setUp() throws Exception {
        server = SiftHost.start();
        clocks = server.clockManager();
        tides = clock(SiftTides.CLOCK_ID);
        // Unpaused here so each test starts with a running tide clock, whatever an earlier test or
        // server start left behind.
        clocks.setPaused(tides, false);
    }

    private Holder<WorldClock> clock(Identifier id) {
        Registry<WorldClock> registry = server.registryAccess().lookupOrThrow(Registries.WORLD_CLOCK);
        // Registers a clock only when the id is absent, so calling this again with the same id
        // returns the existing holder instead of registering twice.
        if (!registry.containsKey(id)) Registry.register(registry, id, new WorldClock());
        return registry.getOrThrow(ResourceKey.create(Registries.WORLD_CLOCK, id));
    }

    @Test
    void aRequestedResumeUnpausesTheTideClockOnceTheSiftIsLoaded() throws Exception {
        Path marker = server.getWorldPath(LevelResource.ROOT).resolve("the_sift_resume_tides");
        clocks.setPaused(tides, true);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        assertTrue(clocks.getInstance(tides).isPaused());
        Files.createFile(marker);
        ServerLevel sift = server.levels.remove(TheSiftDimension.LEVEL_KEY);
        // The marker alone is not enough. With the sift level taken out of server.levels, the
        // start event keeps the marker on disk and the clock paused.
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        assertTrue(Files.exists(marker));
        assertTrue(clocks.getInstance(tides).isPaused());
        server.levels.put(TheSiftDimension.LEVEL_KEY, sift);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        // Once the sift is loaded, the event deletes the marker and unpauses the clock, so the
        // resume request is consumed.
        assertFalse(Files.exists(marker));
        assertFalse(clocks.getInstance(tides).isPaused());
    }

    private List<Long> walk() {
        List<Long> times = new ArrayList<>();
        // Seventy ticks cover a sixty-step transition plus ten ordinary ticks after it.
        for (int i = 0; i < 70; i++) {
            server.tick();
            times.add(clocks.getInstance(tides).totalTicks());
        }
        return times;
    }

    @Test
    void timeCommandsOnTheTideClockWalkThroughEachBlend() {
        CommandSourceStack source = new CommandSourceStack(server);
        clocks.setTotalTicks(tides, 100);
        TimeCommand.setTotalTicks(source, tides, 8500);
        // On the tide clock the command does not move the time at once; the value stays 100 until
        // the server ticks.
        assertEquals(100, clocks.getInstance(tides).totalTicks());
        List<Long> times = walk();
        // From 100 towards 8500, the first 59 ticks read 8341 up to 8399 and the 60th lands on
        // 8500. After that the clock counts up by one per tick.
        for (int i = 0; i < 59; i++) assertEquals(8341 + i, times.get(i));
        assertEquals(8500, times.get(59));
        assertEquals(8501, times.get(60));

        clocks.setTotalTicks(tides, 8500);
        // Adding 8400 to 8500 targets 16900. The walk starts at 16741 and lands on 16900 at the
        // 60th tick.
        TimeCommand.addTime(source, tides, 8400);
        times = walk();
        assertEquals(16741, times.get(0));
        assertEquals(16900, times.get(59));

        Registry<ClockTimeMarker> markers = server.registryAccess().lookupOrThrow(Registries.CLOCK_TIME_MARKER);
        Identifier dawn = Identifier.fromNamespaceAndPath("the_sift", "dawn");
        // Registers a dawn marker at tick 25200 when it is missing. Jumping to it from 16900
        // starts at 25141 and reaches 25200 on the 60th tick.
        if (!markers.containsKey(dawn)) Registry.register(markers, dawn, new ClockTimeMarker(25200));
        clocks.setTotalTicks(tides, 16900);
        TimeCommand.setTimeToTimeMarker(source, tides, ResourceKey.create(Registries.CLOCK_TIME_MARKER, dawn));
        times = walk();
        assertEquals(25141, times.get(0));
        assertEquals(25200, times.get(59));

        Holder<WorldClock> other = clock(Identifier.fromNamespaceAndPath("the_sift", "other_clock"));
        clocks.setTotalTicks(other, 100);
        // A clock other than the tides takes the set value immediately and keeps ticking from it.
        TimeCommand.setTotalTicks(source, other, 8500);
        assertEquals(8500, clocks.getInstance(other).totalTicks());
        server.tick();
        assertEquals(8501, clocks.getInstance(other).totalTicks());
    }

    private static List<Long> steps(long from, long to) {
        SiftTideTransition transition = new SiftTideTransition(from, to);
        // Collects every value advance returns until done, so the list ends on the value the
        // transition finishes at.
        List<Long> times = new ArrayList<>();
        while (!transition.done()) times.add(transition.advance());
        return times;
    }

    @Test
    void transitionsTakeTheShorterWayRoundTheTides() {
        // Going from 8500 back to 100 walks down from 8399 to 8341 and then lands on 100, 60
        // values in all.
        List<Long> back = steps(8500, 100);
        assertEquals(60, back.size());
        assertEquals(8399, back.get(0));
        assertEquals(8341, back.get(58));
        assertEquals(100, back.get(59));
        // From 17000, the shorter way to 100 runs forward past the end of the cycle: it starts at
        // 25141 and wraps onto 100.
        List<Long> forward = steps(17000, 100);
        assertEquals(25141, forward.get(0));
        assertEquals(100, forward.get(forward.size() - 1));
        assertEquals(60, forward.size());
        SiftTideTransition steady = new SiftTideTransition(1000, 5000);
        // A move that needs no walk is finished on creation and already reports its target.
        assertTrue(steady.done());
        assertEquals(5000, steady.time());
        // A start of -100 yields the same walk as 25100, so a negative start folds onto the same
        // point of the cycle.
        assertEquals(steps(25100, 8500), steps(-100, 8500));
        // A target one PERIOD_TICKS higher walks the same first 59 values, and its last value
        // keeps the raised target unreduced.
        assertEquals(steps(100, 8500).subList(0, 59), steps(100, 8500 + SiftTides.PERIOD_TICKS).subList(0, 59));
        assertEquals(8500 + SiftTides.PERIOD_TICKS, steps(100, 8500 + SiftTides.PERIOD_TICKS).get(59));
    }

    @Test
    void bedsInTheSiftFollowTheTides() {
        ServerLevel sift = server.getLevel(TheSiftDimension.LEVEL_KEY);
        BedRule never = new BedRule(false);
        // BedRule(false) on its own forbids sleep. In the sift, though, ten ticks into ENDURE
        // allows sleep, ten ticks into THRIVE refuses it, and thunder allows it again.
        clocks.setTotalTicks(tides, SiftTides.ENDURE_START + 10);
        assertTrue(never.canSleep(sift));
        clocks.setTotalTicks(tides, SiftTides.THRIVE_START + 10);
        assertFalse(never.canSleep(sift));
        sift.thundering = true;
        assertTrue(never.canSleep(sift));
        sift.thundering = false;
        // In the overworld the rule's own flag decides.
        assertFalse(never.canSleep(server.overworld()));
        assertTrue(new BedRule(true).canSleep(server.overworld()));
    }
}
