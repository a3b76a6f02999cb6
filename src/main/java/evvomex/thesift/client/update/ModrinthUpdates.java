/*
 * Queries the Modrinth versions API for this project, filtered by game version and loader, and
 * picks the newest listed release strictly newer than the installed version. fetch first parses
 * the installed version and builds the query URL. It then performs one GET without following
 * redirects, under connect and read timeouts, reads at most 1 MiB and hands a JSON array to
 * select. select can also be called directly with an already parsed array. A non-200 status, an
 * oversized body, an I/O error or a JSON syntax error yields an empty Optional rather than an
 * exception.
 */
package evvomex.thesift.client.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Bounded HTTPS lookup for The Sift's Modrinth listing. */
final class ModrinthUpdates {
    private static final String PROJECT_ID = "PROJECT_ID";
    private static final String PROJECT_PAGE = "https://modrinth.com/mod/example-the-sift";
    private static final String USER_AGENT = "ExampleDev/The-Sift update checker (" + PROJECT_PAGE + ")";
    /**
     * Cap on the response body; fetch reads one byte more than this to detect a larger body.
     */
    private static final int MAX_RESPONSE_BYTES = 1024 * 1024;
    /**
     * Exactly three dot-separated groups of 1 to 9 digits, so Integer.parseInt cannot overflow (at
     * most 999,999,999); a suffix such as -beta makes matches() fail.
     */
    private static final Pattern VERSION = Pattern.compile("([0-9]{1,9})[.]([0-9]{1,9})[.]([0-9]{1,9})");
    /**
     * Version ids must be exactly 8 ASCII letters or digits before they are put into the page URI
     * path.
     */
    private static final Pattern VERSION_ID = Pattern.compile("[a-zA-Z0-9]{8}");
    /**
     * Compares numerically part by part, so 1.10.0 ranks above 1.9.5, which plain string order
     * would not.
     */
    private static final Comparator<Version> VERSION_ORDER = Comparator.comparingInt(Version::major)
            .thenComparingInt(Version::minor).thenComparingInt(Version::patch);

    record Update(String version, URI page) {}
    private ModrinthUpdates() {}

    static Optional<Update> fetch(String game, String loader, String installed) {
        // Installed versions that are not plain major.minor.patch are never checked.
        if (parseVersion(installed) == null) return Optional.empty();
        // The base URL can be replaced through the the_sift.updateApi system property; the project
        // id and /version are appended directly, so a replacement needs a trailing slash like the
        // default.
        URI endpoint = URI.create(System.getProperty("the_sift.updateApi", "https://api.modrinth.com/v2/project/") + PROJECT_ID + "/version"
                + "?include_changelog=false&game_versions=" + filter(game)
                + "&loaders=" + filter(loader));
        try {
            HttpURLConnection connection = (HttpURLConnection) endpoint.toURL().openConnection();
            try {
                // Redirects are not followed, so a 3xx response fails the status check below and
                // returns empty.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(4_000);
                connection.setReadTimeout(5_000);
                connection.setRequestProperty("Accept", "application/json");
                connection.setRequestProperty("User-Agent", USER_AGENT);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return Optional.empty();
                try (InputStream response = connection.getInputStream()) {
                    // Reading one extra byte tells an exactly-1 MiB body apart from a larger one:
                    // a 1,048,577-byte body returns 1,048,577 bytes and is rejected.
                    byte[] bytes = response.readNBytes(MAX_RESPONSE_BYTES + 1);
                    if (bytes.length > MAX_RESPONSE_BYTES) return Optional.empty();
                    JsonElement json = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
                    return json.isJsonArray()
                            ? select(json.getAsJsonArray(), game, loader, installed)
                            : Optional.empty();
                }
            } finally { connection.disconnect(); }
        } catch (IOException | JsonParseException ignored) { return Optional.empty(); }
    }

    /** Selects the newest listed release, newer than the installed one, for both the game and loader. */
    static Optional<Update> select(JsonArray versions, String game, String loader, String installed) {
        // Parsed again here because select can be called without fetch.
        Version local = parseVersion(installed);
        if (local == null) return Optional.empty();
        // best starts at the installed version, so only strictly greater candidates replace it; if
        // none do, newest stays null and the result is empty.
        Update newest = null; Version best = local;
        for (JsonElement element : versions) {
            if (!element.isJsonObject()) continue;
            JsonObject entry = element.getAsJsonObject();
            String number = string(entry, "version_number");
            Version candidate = parseVersion(number);
            String channel = string(entry, "version_type");
            String id = string(entry, "id");
            // Missing or non-string fields read as an empty string, which fails the release,
            // listed and id checks.
            if (candidate == null || !channel.equals("release")
                    || !string(entry, "status").equals("listed")
                    || !contains(entry.get("game_versions"), game)
                    || !contains(entry.get("loaders"), loader) || !VERSION_ID.matcher(id).matches()) continue;
            // Strict comparison keeps the first of equal versions; with installed 1.2.0 and
            // entries 1.3.0 then 1.2.5, 1.3.0 is chosen and 1.2.5 is skipped.
            if (VERSION_ORDER.compare(candidate, best) > 0) {
                best = candidate;
                newest = new Update(number, URI.create(
                        PROJECT_PAGE + "/version/" + id));
            }
        }
        return Optional.ofNullable(newest);
    }

    /**
     * Wraps the value as a one-element JSON array, so 1.21 becomes ["1.21"] with JSON quoting and
     * escaping, then URL-encodes it for the query string.
     */
    private static String filter(String value) {
        return URLEncoder.encode("[" + new JsonPrimitive(value) + "]", StandardCharsets.UTF_8);
    }

    private static Version parseVersion(String text) {
        // matches() requires the whole text to fit the pattern, not just a prefix.
        Matcher match = VERSION.matcher(text);
        return match.matches() ? new Version(Integer.parseInt(match.group(1)),
                Integer.parseInt(match.group(2)), Integer.parseInt(match.group(3))) : null;
    }

    /**
     * Returns an empty string when the key is missing, holds JSON null, or is not a JSON string,
     * so callers can call equals without null checks.
     */
    private static String string(JsonObject entry, String key) {
        JsonElement value = entry.get(key);
        return value != null && value.isJsonPrimitive()
                && value.getAsJsonPrimitive().isString() ? value.getAsString() : "";
    }

    /**
     * JsonArray.contains uses element equality, so only a string entry equal to the value matches;
     * a missing or non-array field counts as no match.
     */
    private static boolean contains(JsonElement array, String value) {
        if (array == null || !array.isJsonArray()) return false;
        JsonPrimitive expected = new JsonPrimitive(value);
        return array.getAsJsonArray().contains(expected);
    }

    private record Version(int major, int minor, int patch) {}
}
