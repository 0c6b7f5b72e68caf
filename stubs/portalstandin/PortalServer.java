/*
 * Stand-in for the servers the app calls by name (portal.example, content-server.example,
 * files.example, sms-gateway.example): a small HTTP and HTTPS server on 127.0.0.1 that answers
 * from the data folder it is given. The licence endpoints always refuse.
 */
package portalstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Data folder: demo/KEY.json (demo content per demo key), classes.json, price.txt, files/ (note,
 * video and database files served by path); orders are appended to orders.txt.
 */
public class PortalServer {
    private final File data;
    private HttpServer http;
    private HttpsServer https;

    public PortalServer(File data) {
        this.data = data;
    }

    /** Starts HTTP on httpPort and, when keyStore is given (PKCS12), HTTPS on httpsPort. */
    public void start(int httpPort, int httpsPort, File keyStore, String password) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/", this::handle);
        http.start();
        if (keyStore != null) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(keyStore)) {
                ks.load(in, password.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", this::handle);
            https.start();
        }
    }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            switch (path) {
                case "/php/get_demo_content.php": {
                    File content = new File(data, "demo/" + new File(query.getOrDefault("uniqueKey", "")).getName() + ".json");
                    JSONObject answer = new JSONObject();
                    if (content.isFile()) {
                        answer.put("message", "valid").put("result", read(content));
                    } else {
                        answer.put("message", "No demo content for this key").put("result", "");
                    }
                    json(exchange, answer);
                    break;
                }
                case "/php/activation_check_new.php":
                case "/php/get_content.php":
                case "/php/get_video.php":
                    json(exchange, new JSONObject().put("message", "Licence key not accepted").put("result", ""));
                    break;
                case "/php/activation_now_new.php":
                    json(exchange, new JSONObject().put("result", "Licence key not accepted"));
                    break;
                case "/php/classes.php":
                    send(exchange, 200, "application/json", Files.readAllBytes(new File(data, "classes.json").toPath()));
                    break;
                case "/php/price.php":
                    json(exchange, new JSONObject().put("result", read(new File(data, "price.txt")).trim()));
                    break;
                case "/php/order.php": {
                    String order = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    File orders = new File(data, "orders.txt");
                    Files.write(orders.toPath(), (order + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                    long count = Files.readAllLines(orders.toPath()).size();
                    json(exchange, new JSONObject().put("result", "Order received (number " + count + "), we will contact you"));
                    break;
                }
                default: {
                    File file = new File(data, "files" + path);
                    if (!path.contains("..") && file.isFile()) {
                        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                    } else {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    }
                }
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void json(HttpExchange exchange, JSONObject body) throws IOException {
        send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
