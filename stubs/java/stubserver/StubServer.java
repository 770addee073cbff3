// Stand-in for the app's web server, which can't be had (README): on the JDK's HTTP server it
// serves config.txt, the menu, the sections and the skins from stubs/data, keeps the views and
// downloads that Skin posts in memory, answers as the IP service, and hands out any other file.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
    /** The fields that section.php sorts by, in the order of the app's sort array. */
    static final String[] SORT = {"id", "num_views", "num_downloads"};

    final File dir;
    final JSONArray skins;

    StubServer(File dir) throws IOException, JSONException {
        this.dir = dir;
        skins = new JSONArray(read("skins.json"));
    }

    static HttpServer running;

    /** Serves dir on 127.0.0.1:port, unless a server of this JVM already listens there. */
    public static void start(int port, File dir) throws IOException, JSONException {
        if (running != null) return;
        try {
            running = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException alreadyRunning) {
            return;
        }
        running.createContext("/", new StubServer(dir)::handle);
        running.start();
    }

    /** Takes the server down, as when it can't be reached. */
    public static void stop() {
        if (running != null) running.stop(0);
        running = null;
    }

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int status = 200;
        String type = "application/json";
        try {
            Map<String, String> params = params(exchange);
            String path = exchange.getRequestURI().getPath();
            JSONObject skin = skin(params.get("id"));
            switch (path) {
                case "/app/main.php":
                    body = read("menu.json").getBytes(StandardCharsets.UTF_8);
                    break;
                case "/app/section.php":
                    body = new JSONObject().put("items", section(params)).toString().getBytes(StandardCharsets.UTF_8);
                    break;
                case "/app/skin.php":
                case "/app/view.php":
                case "/app/download.php":
                    if (skin == null) throw new IOException("no skin " + params.get("id"));
                    if (path.equals("/app/view.php")) skin.put("num_views", skin.getInt("num_views") + 1);
                    if (path.equals("/app/download.php")) skin.put("num_downloads", skin.getInt("num_downloads") + 1);
                    body = skin.toString().getBytes(StandardCharsets.UTF_8);
                    break;
                case "/json": // the IP service
                    body = new JSONObject().put("status", "success")
                            .put("query", exchange.getRemoteAddress().getAddress().getHostAddress()).toString().getBytes(StandardCharsets.UTF_8);
                    break;
                default:
                    // Android's URL.getContent() gives a stream for any type, the JDK's only for this one
                    type = "application/octet-stream";
                    body = Files.readAllBytes(new File(dir, path).toPath());
            }
        } catch (IOException | JSONException | RuntimeException e) {
            status = 404;
            body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The query's and the form body's parameters. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : ((query == null ? "" : query) + "&" + form).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) params.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        return params;
    }

    JSONObject skin(String id) throws JSONException {
        for (int i = 0; i < skins.length(); i++)
            if (skins.getJSONObject(i).getString("id").equals(id)) return skins.getJSONObject(i);
        return null;
    }

    /** The skins of section "id", or those of the ids in "items"; titles hold "find"; sorted by "sort". */
    JSONArray section(Map<String, String> params) throws JSONException {
        List<String> ids = params.containsKey("items") ? Arrays.asList(params.get("items").split(",")) : null;
        String find = params.getOrDefault("find", "").toLowerCase();
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < skins.length(); i++) {
            JSONObject skin = skins.getJSONObject(i);
            boolean wanted = ids != null ? ids.contains(skin.getString("id")) : skin.getString("section").equals(params.get("id"));
            if (wanted && skin.getString("title").toLowerCase().contains(find)) items.add(skin);
        }
        String key = SORT[Integer.parseInt(params.getOrDefault("sort", "0"))];
        items.sort(Comparator.comparingInt((JSONObject skin) -> skin.optInt(key)).reversed());
        return new JSONArray(items);
    }
}
