// Stand-in for the YunBao backend (sdk.example, plugin-host.example): a small replacement server.
package yunbao.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens on 127.0.0.1:80 (HTTP) and, when the system properties yunbao.server.keystore and
 * yunbao.server.password name a PKCS12 key store, on 127.0.0.1:443 (HTTPS). Posted bodies are flat
 * JSON objects whose keys and values are Base64 (UTF-8) when "encryption" is 1.
 * POST /plugin/config answers {"error":0,"data":<apps/appId.json>}; a file with a top-level "error"
 * key is answered as it is, and an app id with no file gets {"error":1,"errmsg":"unknown app"}.
 * POST /plugin/online and /Log/logdata are recorded and answered {"error":0}.
 * GET /icons/* and /pages/* are served from the data folder (system property yunbao.backend.data,
 * default stubs/backend/data, relative to the working directory).
 */
public final class YunBaoBackend {
    private static YunBaoBackend instance;

    private final Path data = Paths.get(System.getProperty("yunbao.backend.data", "stubs/backend/data"));
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> onlines = new CopyOnWriteArrayList<>();

    private YunBaoBackend() {
    }

    /** Starts the servers once per JVM; later calls return the running one. */
    public static synchronized YunBaoBackend start() {
        if (instance == null) {
            YunBaoBackend backend = new YunBaoBackend();
            try {
                HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
                backend.serve(http);
                String keystore = System.getProperty("yunbao.server.keystore");
                String password = System.getProperty("yunbao.server.password");
                if (keystore != null && password != null) {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(serverContext(keystore, password.toCharArray())));
                    backend.serve(https);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            System.out.println("[yunbao-backend] started, data " + backend.data.toAbsolutePath());
            instance = backend;
        }
        return instance;
    }

    /** Every request as "METHOD scheme://host/path?query". */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** Decoded Log/logdata posts. */
    public List<Map<String, String>> logs() {
        return new ArrayList<>(logs);
    }

    /** Decoded plugin/online posts. */
    public List<Map<String, String>> onlines() {
        return new ArrayList<>(onlines);
    }

    public void clear() {
        requests.clear();
        logs.clear();
        onlines.clear();
    }

    private void serve(HttpServer server) {
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "yunbao-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    private static SSLContext serverContext(String keystore, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String scheme = ex instanceof HttpsExchange ? "https" : "http";
            requests.add(method + " " + scheme + "://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI());
            if ("POST".equals(method) && (path.equals("/plugin/config") || path.equals("/plugin/online")
                    || path.equals("/Log/logdata"))) {
                Map<String, String> params = decode(body);
                if (params == null) {
                    log(method, path, "bad body " + body);
                    send(ex, 400, "application/json", utf8("{\"error\":1,\"errmsg\":\"bad body\"}"));
                } else if (path.equals("/plugin/config")) {
                    log(method, path, "app=" + params.get("appId"));
                    send(ex, 200, "application/json", utf8(config(params.get("appId"))));
                } else {
                    (path.equals("/plugin/online") ? onlines : logs).add(params);
                    log(method, path, path.equals("/plugin/online") ? "online=" + params.get("online")
                            : "action=" + params.get("action"));
                    send(ex, 200, "application/json", utf8("{\"error\":0}"));
                }
            } else if ("GET".equals(method) && (path.startsWith("/icons/") || path.startsWith("/pages/"))) {
                Path file = data.resolve(path.substring(1));
                boolean found = Files.isRegularFile(file);
                log(method, path, found ? "200" : "404");
                if (found) {
                    send(ex, 200, path.startsWith("/icons/") ? "image/png" : "text/html; charset=utf-8",
                            Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", utf8("not found"));
                }
            } else {
                log(method, path, "404");
                send(ex, 404, "text/plain", utf8("not found"));
            }
        } finally {
            ex.close();
        }
    }

    /** The answer to plugin/config for this app id, from data/apps/appId.json. */
    private String config(String appId) throws IOException {
        Path file = data.resolve("apps").resolve(appId + ".json");
        if (appId == null || !Files.isRegularFile(file)) {
            return "{\"error\":1,\"errmsg\":\"unknown app\"}";
        }
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim();
        try {
            return new JSONObject(text).has("error") ? text : "{\"error\":0,\"data\":" + text + "}";
        } catch (JSONException e) {
            throw new IOException("bad config file " + file, e);
        }
    }

    /** The posted params, Base64-decoded when "encryption" is 1; null if the body is no JSON object. */
    private static Map<String, String> decode(String body) {
        Map<String, String> params = new LinkedHashMap<>();
        Base64.Decoder b64 = Base64.getDecoder();
        try {
            JSONObject raw = new JSONObject(body);
            boolean encrypted = "1".equals(String.valueOf(raw.remove("encryption")));
            for (Iterator<String> keys = raw.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String value = raw.getString(key);
                params.put(encrypted ? new String(b64.decode(key), StandardCharsets.UTF_8) : key,
                        encrypted ? new String(b64.decode(value), StandardCharsets.UTF_8) : value);
            }
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
        return params;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static void log(String method, String path, String what) {
        System.out.println("[yunbao-backend] " + method + " " + path + " " + what);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
