/*
 * Stand-in for the app's own servers, which can't be had here: the speed-test download
 * (cdn.download.example), the speed-test config (cdn.files-global.example, cdn.files-cn.example),
 * the promotion endpoint (ad.promotion.example) and its images (img.promotion.example), the push
 * registration (regist.push-global.example, regist.push-cn.example) and the ad-button strategy
 * (strategy.adbutton.example). One JDK HTTP server on port 80 of -Dstub.ip (default 127.0.0.1),
 * and for the push registration an HTTPS server on port 443 whose certificate (data/localserver.p12,
 * password "localserver") the test JVM trusts (-Djavax.net.ssl.trustStore); the host names reach
 * them through the hosts file the JVM reads (-Djdk.net.hosts.file). It answers by path, whatever
 * the host. Data comes from stubs/server/data (on the test class path under
 * localserver/); tests may replace what a data file holds with setData.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {
    /** Size of the speed-test download, made at start. */
    static final int DOWNLOAD_BYTES = 8 * 1024 * 1024;

    private static HttpServer server;
    private static HttpsServer secureServer;
    private static byte[] download;
    private static volatile boolean downloadServed = true;
    private static final Map<String, String> dataOverrides = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private LocalServer() {}

    /** Starts the server once per JVM; later calls do nothing. */
    public static void start() {
        home("doStart");
    }

    /** Serves json in place of data file {@code file} (e.g. "speed_test_config.json"); null goes back to the file. */
    public static void setData(String file, String json) {
        home("doSetData", file, json);
    }

    /** While false, the speed-test download answers 404, as from a server that has lost the file. */
    public static void setDownloadServed(boolean served) {
        home("doSetDownloadServed", served);
    }

    /** The form fields of every push registration received so far, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> registrations() {
        return (List<Map<String, String>>) home("doRegistrations");
    }

    /**
     * Robolectric loads test classes again in each sandbox, each copy with its own statics. Every
     * call goes to the one copy the class path loader holds (the loader of Robolectric's own
     * classes), so the JVM has one server and one state.
     */
    private static Object home(String name, Object... args) {
        try {
            ClassLoader loader = org.robolectric.internal.bytecode.SandboxClassLoader.class.getClassLoader();
            for (Method m : Class.forName(LocalServer.class.getName(), true, loader).getDeclaredMethods()) {
                if (m.getName().equals(name)) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
            throw new NoSuchMethodException(name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized void doStart() throws Exception {
        if (server != null) {
            return;
        }
        download = new byte[DOWNLOAD_BYTES];
        new Random().nextBytes(download);
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        server = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "localserver");
            t.setDaemon(true);
            return t;
        }));
        // The body is random bytes made once at start, not a zip archive, though it is sent as
        // application/zip.
        server.createContext("/androidtools/speedtestfile.zip", ex -> send(ex, downloadServed ? 200 : 404,
                "application/zip", downloadServed ? download : new byte[0]));
        server.createContext("/androidtools/speed_test_config.json", json("speed_test_config.json"));
        server.createContext("/adbutton/strategy.json", json("adbutton_strategy.json"));
        server.createContext("/promotion/get", LocalServer::promotion);
        server.createContext("/", LocalServer::image);
        secureServer = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        secureServer.setExecutor(server.getExecutor());
        secureServer.createContext("/pushregist/", LocalServer::register);
        // The dispatcher threads take their daemon state from the thread that starts them.
        Thread starter = new Thread(() -> {
            server.start();
            secureServer.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "localserver".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(LocalServer.class.getResourceAsStream("/localserver/localserver.p12"), password);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static void doSetData(String file, String json) {
        if (json == null) {
            dataOverrides.remove(file);
        } else {
            dataOverrides.put(file, json);
        }
    }

    private static void doSetDownloadServed(boolean served) {
        downloadServed = served;
    }

    private static List<Map<String, String>> doRegistrations() {
        synchronized (registrations) {
            return new ArrayList<>(registrations);
        }
    }

    private static HttpHandler json(String file) {
        return ex -> send(ex, 200, "application/json", data(file).getBytes(StandardCharsets.UTF_8));
    }

    /** POST package, version, installationId, adId, size (JSON or form): at most size ads kept for adId. */
    private static void promotion(HttpExchange ex) throws IOException {
        Map<String, String> params = params(ex);
        JsonObject all = JsonParser.parseString(data("promotion_ads.json")).getAsJsonObject();
        // Only adId and size shape the answer, and package, version and installationId are never
        // read. An adId missing from the data gives an empty list, and a missing or non-numeric
        // size makes parseInt throw.
        JsonArray ads = all.has(params.get("adId")) ? all.getAsJsonArray(params.get("adId")) : new JsonArray();
        int size = Integer.parseInt(params.get("size"));
        JsonArray answer = new JsonArray();
        for (int i = 0; i < ads.size() && i < size; i++) {
            answer.add(ads.get(i));
        }
        JsonObject body = new JsonObject();
        body.add("data", answer);
        send(ex, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void register(HttpExchange ex) throws IOException {
        // Every request is recorded and answered "ok", whatever fields it holds, and nothing is
        // validated.
        registrations.add(params(ex));
        send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** GET /<file>: a picture from data/img, 404 when there is none. */
    private static void image(HttpExchange ex) throws IOException {
        InputStream in = LocalServer.class.getResourceAsStream("/localserver/img" + ex.getRequestURI().getPath());
        if (in == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        // The Content-Type is always image/png, whatever the file's real type.
        send(ex, 200, "image/png", readAll(in));
    }

    /** The request body's fields, from a JSON object or a urlencoded form. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        Map<String, String> params = new LinkedHashMap<>();
        if (body.startsWith("{")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        } else if (!body.isEmpty()) {
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String data(String file) {
        String json = dataOverrides.get(file);
        if (json != null) {
            return json;
        }
        try {
            return new String(readAll(LocalServer.class.getResourceAsStream("/localserver/" + file)), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
