// Stand-in for the app's shop API server: answers the Vela and Zeus methods from Store, serves
// placeholder images, knowledge pages, uploaded files and the web sign-in pages.
// Runs on 127.0.0.1 for the start and tests.
package shopstub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShopServer {
    /** Answers one call: an envelope made with c.ok(info) or c.fail(code, msg). */
    public interface Handler {
        JsonObject handle(Call c) throws Exception;
    }

    /** Handler groups, one per domain; each registers its methods in register(). */
    private static final Api[] APIS = {new SystemApi(), new CatalogueApi(), new UserApi(), new ReviewApi(), new PromoApi(), new ItemExtrasApi(), new CartApi(), new CheckoutApi(), new OrderApi(), new PaymentApi()};

    private static final String VELA = "/api/rest/app_server.php";
    private static final String ZEUS = "/api/v1";

    private final HttpServer mServer;
    private final ExecutorService mPool = Executors.newCachedThreadPool();
    private final Store mStore;
    private final Map<String, Handler> mHandlers = new ConcurrentHashMap<>();

    private ShopServer(Store store) throws IOException {
        mStore = store;
        for (Api api : APIS) api.register(this);
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(mPool);
        mServer.start();
    }

    /** Loads the data file (see Store.load) and starts on a free port. */
    public static ShopServer start() {
        try {
            return new ShopServer(Store.load());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start().host());
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    /** "127.0.0.1:port", the app's api host. */
    public String host() {
        return "127.0.0.1:" + port();
    }

    public Store store() {
        return mStore;
    }

    public void stop() {
        mServer.stop(0);
        mPool.shutdownNow();
    }

    /**
     * Registers a handler for a Vela method ("vela.sys.sessionid.get"), a Zeus path
     * ("/msgCenter/msgStatus") or any other path ("/upload/avatar"). A "*" segment matches any one
     * path segment, e.g. the id in the category tree path; Call.arg(i) reads it back.
     */
    public void on(String method, Handler h) {
        mHandlers.put(method, h);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", Images.png(path));
                return;
            }
            if (path.startsWith("/files/")) {
                byte[] file = mStore.files.get(path.substring(7));
                send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
                return;
            }
            if (path.startsWith("/page/") || path.startsWith("/desc/")) {
                String html = path.startsWith("/desc/") ? mStore.desc(path.substring(6)) : mStore.page(path.substring(6));
                send(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                        (html == null ? "not found" : html).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> params = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String method = path.equals(VELA) ? params.getOrDefault("method", "")
                    : path.startsWith(ZEUS + "/") ? path.substring(ZEUS.length()) : path;
            String host = ex.getRequestHeaders().getFirst("Host");
            Call call = new Call(this, method, params, body, type, host == null ? host() : host);
            if (path.matches("/[^/]+/(signin|forgot)")) {
                send(ex, 200, "text/html; charset=utf-8", UserApi.page(call).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (path.startsWith("/pay/")) {
                send(ex, 200, "text/html; charset=utf-8", PaymentApi.page(call).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler h = find(method, call.args);
            JsonObject answer;
            if (h == null) {
                answer = call.fail(404, "unknown method: " + method);
            } else {
                try {
                    answer = h.handle(call);
                } catch (Exception e) {
                    e.printStackTrace(); // a fault of the stand-in, not an answer the app should see: show it in the test log
                    answer = call.fail(500, String.valueOf(e));
                }
            }
            send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Handler find(String method, List<String> args) {
        Handler h = mHandlers.get(method);
        if (h != null) return h;
        String[] parts = method.split("/", -1);
        for (Map.Entry<String, Handler> e : mHandlers.entrySet()) {
            String[] pat = e.getKey().split("/", -1);
            if (pat.length != parts.length || !e.getKey().contains("*")) continue;
            List<String> found = new ArrayList<>();
            int i = 0;
            for (; i < pat.length; i++) {
                if (pat[i].equals("*")) found.add(parts[i]);
                else if (!pat[i].equals(parts[i])) break;
            }
            if (i == pat.length) {
                args.addAll(found);
                return e.getValue();
            }
        }
        return null;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(data);
        }
    }
}
