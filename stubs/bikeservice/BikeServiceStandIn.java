// Stand-in for the Bizi (Zaragoza) and Bicing (Barcelona) web services, which can't be reached
// here. A small HTTP server on this machine's loopback that answers, from a stations data file,
//   .../select?q=category:Bizi&rows=N&wt=json  in the Bizi shape (response.docs, at most N), and
//   .../v2/stations                             in the Bicing shape (stations, updateTime).
// The app keeps its own URLs and reaches it as its HTTP proxy (http.proxyHost, http.proxyPort).
// Data file: a JSON array of {id, street, number, latitude, longitude, altitude, bikes, slots,
// open, electric}.
package bikeservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.unbescape.html.HtmlEscape;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BikeServiceStandIn implements HttpHandler {

    private static final int NEARBY_STATIONS = 3;

    private final JsonArray mStations;
    private final HttpServer mServer;

    public BikeServiceStandIn(InputStream stationsData) throws IOException {
        mStations = new JsonParser().parse(new InputStreamReader(stationsData, StandardCharsets.UTF_8))
                .getAsJsonArray();
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this);
    }

    /** Starts serving and makes this server the JVM's HTTP proxy. */
    public void start() {
        mServer.start();
        System.setProperty("http.proxyHost", mServer.getAddress().getHostString());
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject body;
        if (path.endsWith("/select")) {
            body = bizi(rows(exchange.getRequestURI().getRawQuery()));
        } else if (path.endsWith("/v2/stations")) {
            body = bicing();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static int rows(String query) {
        if (query != null) {
            for (String parameter : query.split("&")) {
                if (parameter.startsWith("rows=")) {
                    return Integer.parseInt(parameter.substring("rows=".length()));
                }
            }
        }
        return Integer.MAX_VALUE;
    }

    private JsonObject bizi(int rows) {
        JsonArray docs = new JsonArray();
        for (int i = 0; i < mStations.size() && i < rows; i++) {
            JsonObject station = mStations.get(i).getAsJsonObject();
            JsonObject doc = new JsonObject();
            doc.addProperty("id", String.valueOf(station.get("id").getAsInt()));
            String number = station.get("number").getAsString();
            doc.addProperty("title", station.get("street").getAsString() + (number.isEmpty() ? "" : ", " + number));
            doc.addProperty("coordenadas_p_0_coordinate", station.get("latitude").getAsDouble());
            doc.addProperty("coordenadas_p_1_coordinate", station.get("longitude").getAsDouble());
            doc.addProperty("bicisdisponibles_i", station.get("bikes").getAsInt());
            doc.addProperty("anclajesdisponibles_i", station.get("slots").getAsInt());
            doc.addProperty("estado_t", station.get("open").getAsBoolean() ? "OPN" : "CLS");
            docs.add(doc);
        }
        JsonObject response = new JsonObject();
        response.addProperty("numFound", mStations.size());
        response.add("docs", docs);
        JsonObject body = new JsonObject();
        body.add("response", response);
        return body;
    }

    private JsonObject bicing() {
        JsonArray stations = new JsonArray();
        for (JsonElement element : mStations) {
            JsonObject station = element.getAsJsonObject();
            JsonObject out = new JsonObject();
            out.addProperty("id", station.get("id").getAsString());
            out.addProperty("type", station.get("electric").getAsBoolean() ? "BIKE-ELECTRIC" : "BIKE");
            out.addProperty("latitude", station.get("latitude").getAsString());
            out.addProperty("longitude", station.get("longitude").getAsString());
            out.addProperty("streetName", HtmlEscape.escapeHtml4(station.get("street").getAsString()));
            out.addProperty("streetNumber", station.get("number").getAsString());
            out.addProperty("altitude", station.get("altitude").getAsString());
            out.addProperty("slots", station.get("slots").getAsString());
            out.addProperty("bikes", station.get("bikes").getAsString());
            out.addProperty("nearbyStations", nearby(station));
            out.addProperty("status", station.get("open").getAsBoolean() ? "OPN" : "CLS");
            stations.add(out);
        }
        JsonObject body = new JsonObject();
        body.add("stations", stations);
        body.addProperty("updateTime", System.currentTimeMillis() / 1000);
        return body;
    }

    /** The ids of the closest other stations, nearest first, as "id, id, id". */
    private String nearby(final JsonObject station) {
        List<JsonObject> others = new ArrayList<>();
        for (JsonElement element : mStations) {
            if (element != station) {
                others.add(element.getAsJsonObject());
            }
        }
        Collections.sort(others, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Double.compare(distance(station, a), distance(station, b));
            }
        });
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < others.size() && i < NEARBY_STATIONS; i++) {
            ids.append(i > 0 ? ", " : "").append(others.get(i).get("id").getAsString());
        }
        return ids.toString();
    }

    private static double distance(JsonObject a, JsonObject b) {
        return Math.hypot(a.get("latitude").getAsDouble() - b.get("latitude").getAsDouble(),
                a.get("longitude").getAsDouble() - b.get("longitude").getAsDouble());
    }
}
