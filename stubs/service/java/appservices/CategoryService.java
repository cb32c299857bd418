/*
 * start binds the loopback address only and routes every path through answer. The categories
 * script returns the JSON file for the first appname in the query, URL-decoded. A path under
 * /images/ returns that file under the data folder, and anything else gets 404 with a plain-text
 * body.
 */
package appservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the app's category web service (www.appservices.example), which cannot be reached
 * here. app-categories-json.php answers the data file named after its appname parameter
 * (data/<appname>.json); an app with no data file gets 404 and a JSON message. /images/<file>
 * serves the image files that the data names. The app reaches it as an HTTP proxy:
 * http.proxyHost=127.0.0.1, http.proxyPort=its port.
 *
 * Alone: java -cp target/test-classes appservices.CategoryService [port] [data folder]
 */
public class CategoryService {

    public static HttpServer start(int port, File dataDir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> answer(exchange, dataDir));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, File dataDir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/app-categories-json.php")) {
            String appName = parameter(exchange.getRequestURI().getRawQuery(), "appname");
            File data = new File(dataDir, appName + ".json");
            if (appName != null && data.isFile()) {
                send(exchange, 200, "application/json", Files.readAllBytes(data.toPath()));
            } else {
                send(exchange, 404, "application/json",
                        "{\"message\":\"No categories found for this app.\"}".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/images/") && new File(dataDir, path).isFile()) {
            send(exchange, 200, "image/gif", Files.readAllBytes(new File(dataDir, path).toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts.length == 2 && parts[0].equals(name)) {
                    return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File dataDir = new File(args.length > 1 ? args[1] : "stubs/service/data");
        HttpServer server = start(port, dataDir);
        System.out.println("Category service stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }
}
