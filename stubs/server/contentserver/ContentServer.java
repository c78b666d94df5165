// Stand-in for the app's content server, which lies outside the app: it answers
// GET .../content/list/<parent>/<group> with {"message": ..., "data": [items]}, the items of
// content.json (beside this folder) with that parent and groupid, in sort order, and serves the
// images in files/ under /files/<name>. "${base}" in an item's values becomes this server's address.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentServer {
    private static final Pattern LIST = Pattern.compile(".*/content/list/(\\d+)/(\\d+)/?");
    private final Path folder;
    private final HttpServer server;

    public ContentServer(Path folder, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** The scheme and host (with port) that the app's "ContentServer" setting takes. */
    public String base() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher list = LIST.matcher(path);
        Path file = folder.resolve("files").resolve(path.substring(path.lastIndexOf('/') + 1));
        byte[] body;
        String type = "application/json";
        int status = 200;
        try {
            if (list.matches()) {
                body = list(Integer.parseInt(list.group(1)), Integer.parseInt(list.group(2))).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/files/") && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = "image/png";
            } else {
                status = 404;
                body = "{\"message\": \"Not found\", \"data\": []}".getBytes(StandardCharsets.UTF_8);
            }
        } catch (JSONException e) {
            status = 500;
            body = e.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String list(int parent, int group) throws IOException, JSONException {
        String content = new String(Files.readAllBytes(folder.resolve("content.json")), StandardCharsets.UTF_8);
        JSONArray items = new JSONArray(content.replace("${base}", base()));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (item.getInt("parent") == parent && item.getInt("groupid") == group) {
                found.add(item);
            }
        }
        found.sort((a, b) -> Integer.compare(a.optInt("sortorder"), b.optInt("sortorder")));
        return new JSONObject().put("message", found.size() + " items").put("data", new JSONArray(found)).toString();
    }
}
