/*
 * Checks the update notifier against a local HTTP server and checks ModrinthUpdates.select on JSON
 * arrays built in memory. setUp starts a server on a free port that answers every request with the
 * current status and body, counts requests and keeps the last raw query. It points
 * the_sift.updateApi at that server and moves aside the tick listeners already registered, so only
 * the client started by the test is ticked. runClient initializes a client and ticks until a
 * request arrives and then until chat holds a message, with a cap on each wait; tearDown puts the
 * original listeners back and clears both properties.
 */
package evvomex.thesift.client.update;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import evvomex.thesift.client.TheSiftClient;

import host.SiftHost;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SiftUpdateNotifierTest {
    private HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the server thread reads status and body and writes query, while the test
     * thread sets and checks them.
     */
    private volatile int status = 200;
    private volatile String body = "[]";
    private volatile String query;
    /**
     * The tick listeners registered before the test, kept so tearDown can restore them.
     */
    private final List<ClientTickEvents.EndTick> started = new java.util.ArrayList<>();

    @BeforeEach
    void setUp() throws Exception {
        SiftHost.start();
        // Port 0 lets the system choose a free port, which is read back when the API property is
        // built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            query = exchange.getRequestURI().getRawQuery();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The header gives the exact byte length of the UTF-8 body, so the client reads a
            // fixed-length response.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("the_sift.updateApi", "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/project/");
        started.addAll(ClientTickEvents.END_CLIENT_TICK.listeners);
        ClientTickEvents.END_CLIENT_TICK.listeners.clear();
        // Emptied so chat size counts only messages posted by this test.
        chat().clear();
    }

    @AfterEach
    void tearDown() {
        server.stop(0);
        ClientTickEvents.END_CLIENT_TICK.listeners.clear();
        ClientTickEvents.END_CLIENT_TICK.listeners.addAll(started);
        System.clearProperty("the_sift.updateApi");
        System.clearProperty("the_sift.checkForUpdates");
    }

    private static List<Component> chat() { return Minecraft.getInstance().gui.hud.getChat().messages; }

    /**
     * Values are joined into the JSON without escaping, so none may contain a quote or backslash.
     */
    private static String entry(String version, String type, String status, String game, String loader, String id) {
        return "{\"version_number\":\"" + version + "\",\"version_type\":\"" + type + "\",\"status\":\"" + status
                + "\",\"game_versions\":[\"" + game + "\"],\"loaders\":[\"" + loader + "\"],\"id\":\"" + id + "\"}";
    }

    private static String release(String version) { return entry(version, "release", "listed", "26.1", "fabric", "AbCd1234"); }

    /** Starts the client's part as the host does and runs client ticks until the lookup has been answered. */
    private void runClient() throws Exception {
        new TheSiftClient().onInitializeClient();
        // With a 10 ms sleep per tick this waits about three seconds for the first request; a test
        // that expects no message always runs the full second loop.
        for (int i = 0; i < 300 && requests.get() == 0; i++) tick();
        for (int i = 0; i < 100 && chat().isEmpty(); i++) tick();
    }

    private static void tick() throws InterruptedException {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(Minecraft.getInstance());
        // The pause gives the background lookup time to progress between ticks.
        Thread.sleep(10);
    }

    @Test
    void aNewerReleaseIsPostedOnceAndTheCheckStops() throws Exception {
        // 1.0.0 is not newer than the running version, as the next test shows, so only 1.2.0 can
        // be chosen.
        body = "[" + release("1.0.0") + "," + release("1.2.0") + "]";
        runClient();
        assertEquals(1, chat().size());
        MutableComponent message = (MutableComponent) chat().get(0);
        assertTrue(message.getString().startsWith("message.the_sift.update_available[1.2.0, "), message.getString());
        // The second argument is the link, whose click event opens the version page built from the
        // entry id.
        MutableComponent link = (MutableComponent) message.getArgs()[1];
        assertEquals("https://modrinth.com/mod/example-the-sift/version/AbCd1234",
                ((ClickEvent.OpenUrl) link.getStyle().clickEvent()).uri().toString());
        // Game version and loader go out as URL-encoded JSON arrays, for example ["26.1"].
        assertTrue(query.contains("game_versions=%5B%2226.1%22%5D") && query.contains("loaders=%5B%22fabric%22%5D"), query);
        // Thirty more ticks bring no second message and no second request, so the check runs once.
        for (int i = 0; i < 30; i++) tick();
        assertEquals(1, chat().size());
        assertEquals(1, requests.get());
    }

    @Test
    void nothingIsPostedForNoNewerReleaseAnErrorOrABadResponse() throws Exception {
        // A newer release padded with a mebibyte of spaces is still not posted, so an oversized
        // body is dropped as a whole.
        String tooLarge = "[" + release("9.0.0") + " ".repeat(1024 * 1024) + "]";
        // The cases are: no newer release, a 404 holding a newer one, truncated JSON, the
        // oversized body, and an object in place of an array.
        for (String[] answer : new String[][] {{"200", "[" + release("1.0.0") + "]"}, {"404", "[" + release("2.0.0") + "]"},
                {"200", "[" + release("2.0.0")}, {"200", tooLarge}, {"200", "{}"}}) {
            status = Integer.parseInt(answer[0]);
            body = answer[1];
            // Reset for each case so exactly one request can be checked for each fresh client.
            requests.set(0);
            runClient();
            assertEquals(1, requests.get());
            assertEquals(List.of(), chat(), answer[0] + " " + answer[1].substring(0, Math.min(40, answer[1].length())));
        }
    }

    @Test
    void theCheckCanBeTurnedOff() throws Exception {
        // With the property set to false, thirty ticks pass without a single request or message.
        System.setProperty("the_sift.checkForUpdates", "false");
        body = "[" + release("2.0.0") + "]";
        new TheSiftClient().onInitializeClient();
        for (int i = 0; i < 30; i++) tick();
        assertEquals(0, requests.get());
        assertEquals(List.of(), chat());
    }

    private static Optional<String> select(String... entries) {
        JsonArray versions = JsonParser.parseString("[" + String.join(",", entries) + "]").getAsJsonArray();
        // Always compares against game 26.1, loader fabric and running version 1.9.5.
        return ModrinthUpdates.select(versions, "26.1", "fabric", "1.9.5").map(ModrinthUpdates.Update::version);
    }

    @Test
    void selectTakesOnlyListedReleasesForThisGameAndLoaderWithAValidId() {
        // Each entry fails on one field: a beta type, unlisted status, another game version,
        // another loader, a nine-character id, or an id containing a slash.
        assertEquals(Optional.empty(), select(entry("2.0.0", "beta", "listed", "26.1", "fabric", "AbCd1234")));
        assertEquals(Optional.empty(), select(entry("2.0.0", "release", "unlisted", "26.1", "fabric", "AbCd1234")));
        assertEquals(Optional.empty(), select(entry("2.0.0", "release", "listed", "1.21", "fabric", "AbCd1234")));
        assertEquals(Optional.empty(), select(entry("2.0.0", "release", "listed", "26.1", "forge", "AbCd1234")));
        assertEquals(Optional.empty(), select(entry("2.0.0", "release", "listed", "26.1", "fabric", "AbCd12345")));
        assertEquals(Optional.empty(), select(entry("2.0.0", "release", "listed", "26.1", "fabric", "AbCd/234")));
        // A two-part version, a bare number and a numeric version_number are all skipped without
        // an exception.
        assertEquals(Optional.empty(), select(release("2.0"), "7", "{\"version_number\":2}"));
    }

    @Test
    void selectTakesTheNewestStrictlyNewerVersionComparingNumbers() {
        // A version equal to 1.9.5 is not taken, so only strictly newer versions count.
        assertEquals(Optional.empty(), select(release("1.9.5"), release("1.9.4")));
        // Parts are compared as numbers, so 1.10.0 beats 1.9.9, and the array order does not
        // matter.
        assertEquals(Optional.of("1.10.0"), select(release("1.9.6"), release("1.10.0"), release("1.9.9")));
        // An empty array gives no update, even when the running version has a suffix.
        assertEquals(Optional.empty(), ModrinthUpdates.select(new JsonArray(), "26.1", "fabric", "1.0.0-beta"));
    }
}
