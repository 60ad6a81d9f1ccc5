/*
 * Stand-in for the Google Maps web services (Places nearby search, Place details, Place photo and
 * Elevation), which can't be reached here: a small HTTP server over stubs/maps/places.json. It
 * answers in the services' JSON shapes and takes no key.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class MapsWebServices {
    private static final double EARTH_RADIUS = 6371000;
    private static String address;
    public static JSONObject data;

    /**
     * Starts the server once on a free loopback port and returns its address, for maps.url.
     */
    public static synchronized String start() throws IOException, JSONException {
        if (address == null) {
            data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/maps/places.json")), StandardCharsets.UTF_8));
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/maps/api/", MapsWebServices::handle);
            server.start();
            address = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        return address;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json";
        int code = 200;
        try {
            if (path.equals("/maps/api/place/photo")) {
                String reference = query.getOrDefault("photoreference", "");
                if (reference.isEmpty())
                    throw new IllegalArgumentException("photoreference");
                // Only photoreference is read; the Place Photo service also requires maxwidth or
                // maxheight, which are ignored here.
                body = photo(reference);
                type = "image/png";
            } else if (path.equals("/maps/api/place/nearbysearch/json"))
                body = bytes(nearby(query));
            else if (path.equals("/maps/api/place/details/json"))
                body = bytes(details(query.get("placeid")));
            else if (path.equals("/maps/api/elevation/json"))
                body = bytes(elevation(query.get("locations")));
            else {
                code = 404;
                body = bytes(new JSONObject().put("status", "NOT_FOUND"));
            }
        } catch (RuntimeException | JSONException e) {
            code = 400;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] bytes(JSONObject json) {
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static double[] latLng(String text) {
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
    }

    private static double[] where(JSONObject place) {
        JSONObject location = place.optJSONObject("geometry").optJSONObject("location");
        return new double[]{location.optDouble("lat"), location.optDouble("lng")};
    }

    /**
     * The places of the type within the radius of the location, nearest first. Details that the
     * search does not give are left out.
     */
    private static JSONObject nearby(Map<String, String> query) throws JSONException {
        if (!query.containsKey("location") || !query.containsKey("radius"))
            return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
        double[] origin = latLng(query.get("location"));
        double radius = Double.parseDouble(query.get("radius"));
        String type = query.get("type");
        List<JSONObject> found = new ArrayList<>();
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            if (distance(origin, where(place)) <= radius && (type == null || place.getJSONArray("types").toString().contains("\"" + type + "\""))) {
                JSONObject result = new JSONObject(place.toString());
                result.remove("adr_address");
                result.remove("international_phone_number");
                result.remove("opening_hours");
                found.add(result);
            }
        }
        // Results are always sorted by distance and every match is returned, whereas the Places
        // service ranks by prominence unless rankby=distance is asked and gives at most 20 results
        // per page.
        found.sort(Comparator.comparingDouble(place -> distance(origin, where(place))));
        return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", new JSONArray(found));
    }

    private static JSONObject details(String placeId) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++)
            if (places.getJSONObject(i).getString("place_id").equals(placeId))
                return new JSONObject().put("status", "OK").put("result", places.getJSONObject(i));
        return new JSONObject().put("status", "NOT_FOUND");
    }

    /**
     * The elevation of each location, interpolated in the grid; locations off the grid take its
     * nearest edge.
     */
    private static JSONObject elevation(String locations) throws JSONException {
        if (locations == null || locations.isEmpty())
            return new JSONObject().put("status", "INVALID_REQUEST").put("results", new JSONArray());
        JSONObject grid = data.getJSONObject("elevation");
        JSONArray rows = grid.getJSONArray("rows");
        double step = grid.getDouble("step");
        JSONArray results = new JSONArray();
        for (String location : locations.split("\\|")) {
            double[] point = latLng(location);
            double row = clamp((point[0] - grid.getDouble("lat")) / step, rows.length() - 1);
            double column = clamp((point[1] - grid.getDouble("lng")) / step, rows.getJSONArray(0).length() - 1);
            int r = (int) Math.min(row, rows.length() - 2), c = (int) Math.min(column, rows.getJSONArray(0).length() - 2);
            double fr = row - r, fc = column - c;
            double value = (1 - fr) * ((1 - fc) * rows.getJSONArray(r).getDouble(c) + fc * rows.getJSONArray(r).getDouble(c + 1))
                    + fr * ((1 - fc) * rows.getJSONArray(r + 1).getDouble(c) + fc * rows.getJSONArray(r + 1).getDouble(c + 1));
            results.put(new JSONObject().put("elevation", value).put("resolution", step * 111000)
                    .put("location", new JSONObject().put("lat", point[0]).put("lng", point[1])));
        }
        return new JSONObject().put("status", "OK").put("results", results);
    }

    private static double clamp(double value, int max) {
        return Math.max(0, Math.min(value, max));
    }

    /**
     * A plain picture in a colour of its own for each photo reference.
     */
    private static byte[] photo(String reference) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((reference.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                image.setRGB(x, y, colour.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
