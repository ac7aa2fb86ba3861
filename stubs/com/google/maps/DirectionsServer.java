/*
 * Stand-in for the Google Directions web API server, which cannot be had here: a local HTTP server that
 * answers the google-maps-services client's GET /maps/api/directions/json?origin=lat,lng&destination=lat,lng
 * with one route of one leg computed from the request: the great-circle distance in metres, a duration
 * at a fixed driving speed, and an overview polyline from origin to destination in Google's encoding.
 * A request without a lat,lng origin or destination gets INVALID_REQUEST. No API key is checked.
 * RouteService reaches it through the DIRECTIONS_BASE_URL meta-data setting.
 */
package com.google.maps;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class DirectionsServer {
    private static final double EARTH_RADIUS_METERS = 6371008.8;
    private static final double DRIVING_SPEED_MPS = 13.4112; // 30 mph

    private final HttpServer server;

    private DirectionsServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on a free loopback port. */
    public static DirectionsServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/directions/json", DirectionsServer::handle);
        server.start();
        return new DirectionsServer(server);
    }

    /** The address to give the client as its base URL. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8.name()));
        }
        String body;
        try {
            body = route(latLng(query.get("origin")), latLng(query.get("destination")));
        } catch (IllegalArgumentException badRequest) {
            body = "{\"status\":\"INVALID_REQUEST\",\"error_message\":\"origin and destination must be lat,lng\",\"routes\":[]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static double[] latLng(String value) {
        if (value == null) throw new IllegalArgumentException("missing");
        String[] parts = value.split(",");
        if (parts.length != 2) throw new IllegalArgumentException(value);
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static String route(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        long meters = Math.round(2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(h)));
        long seconds = Math.round(meters / DRIVING_SPEED_MPS);
        StringBuilder points = new StringBuilder();
        long lat = Math.round(from[0] * 1e5);
        long lng = Math.round(from[1] * 1e5);
        encode(lat, points);
        encode(lng, points);
        encode(Math.round(to[0] * 1e5) - lat, points);
        encode(Math.round(to[1] * 1e5) - lng, points);
        // Legs carry no steps and geocoded_waypoints stays empty, where the API fills both for a
        // found route.
        return String.format(Locale.ROOT,
                "{\"status\":\"OK\",\"geocoded_waypoints\":[],\"routes\":[{\"summary\":\"\",\"legs\":[{"
                        + "\"distance\":{\"value\":%d,\"text\":\"%.1f km\"},\"duration\":{\"value\":%d,\"text\":\"%d mins\"},"
                        + "\"start_location\":{\"lat\":%f,\"lng\":%f},\"end_location\":{\"lat\":%f,\"lng\":%f},\"steps\":[]}],"
                        + "\"overview_polyline\":{\"points\":\"%s\"},\"warnings\":[],\"waypoint_order\":[]}]}",
                meters, meters / 1000.0, seconds, Math.round(seconds / 60.0), from[0], from[1], to[0], to[1],
                points.toString().replace("\\", "\\\\"));
    }

    /** One signed value of Google's encoded polyline format. */
    private static void encode(long value, StringBuilder out) {
        long rest = value < 0 ? ~(value << 1) : value << 1;
        while (rest >= 0x20) {
            out.append((char) ((0x20 | (rest & 0x1f)) + 63));
            rest >>= 5;
        }
        out.append((char) (rest + 63));
    }
}
