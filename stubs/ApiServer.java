/*
 * Stand-in for the game's server, which can't be had here: a small working replacement of the two
 * calls that the home screen makes, run by the JDK alone from the project's root:
 *     java stubs/ApiServer.java 8080
 * AppOnDate tells whether a user opens the app for the first time today; AdIds lists the ad units
 * in stubs/ads.csv. It keeps the users' dates in memory and prints each request with its answer.
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;

public class ApiServer {

    /** The day on which each user id last opened the app. */
    private static final Map<String, LocalDate> lastOpened = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/api/apiusers/AppOnDate", ApiServer::appOnDate);
        server.createContext("/api/apiusers/AdIds", ApiServer::adIds);
        server.start();
        System.out.println("Listening on http://localhost:" + port);
    }

    /** "Changed" on a user's first contact of the day, "UnChanged" after it. */
    private static void appOnDate(HttpExchange exchange) throws IOException {
        String uid = form(exchange.getRequestURI().getRawQuery()).getOrDefault("uid", "");
        LocalDate today = LocalDate.now();
        boolean changed = !today.equals(lastOpened.put(uid, today));
        answer(exchange, "{\"status\":\"" + (changed ? "Changed" : "UnChanged") + "\"}");
    }

    /** The ad units of the posted AdsType, or all of them when it is empty, on one line. */
    private static void adIds(HttpExchange exchange) throws IOException {
        String type = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getOrDefault("AdsType", "");
        List<String> lines = Files.readAllLines(Path.of("stubs", "ads.csv"), UTF_8);
        String[] names = lines.get(0).split(",");
        StringJoiner list = new StringJoiner(",", "{\"Adlist\":[", "]}");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",");
            if (type.isEmpty() || type.equals(values[0])) {
                StringJoiner entry = new StringJoiner(",", "{", "}");
                for (int i = 0; i < names.length; i++) {
                    entry.add(quote(names[i]) + ":" + quote(values[i]));
                }
                list.add(entry.toString());
            }
        }
        answer(exchange, list.toString());
    }

    /** Reads key=value pairs joined by &, URL-encoded as UTF-8. */
    private static Map<String, String> form(String encoded) {
        Map<String, String> pairs = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                pairs.put(URLDecoder.decode(keyValue[0], UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
            }
        }
        return pairs;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + body);
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
