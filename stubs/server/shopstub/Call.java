// Part of the shop server stand-in: one API call (its method, parameters, session) and the
// envelope helpers BaseJsonObjectRequest.parseRequestResult reads.
package shopstub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Call {
    public final Store store;
    /** Vela method, Zeus path after /api/v1, or the request path. */
    public final String method;
    /** Query parameters, and form fields of a form-encoded body. */
    public final Map<String, String> params;
    public final byte[] body;
    public final String contentType;
    final List<String> args = new ArrayList<>();
    private final String mHost;

    Call(ShopServer server, String method, Map<String, String> params, byte[] body, String contentType, String host) {
        this.store = server.store();
        this.method = method;
        this.params = params;
        this.body = body;
        this.contentType = contentType;
        mHost = host;
    }

    public String param(String key) {
        return params.get(key);
    }

    public String param(String key, String def) {
        String v = params.get(key);
        return v == null || v.isEmpty() ? def : v;
    }

    public int intParam(String key, int def) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** The i-th "*" segment of the registered path. */
    public String arg(int i) {
        return args.get(i);
    }

    /** The session of the "sid" parameter (made on first use), or a new unlisted one without sid. */
    public Session session() {
        String sid = params.get("sid");
        return sid == null || sid.isEmpty() ? new Session("") : store.session(sid);
    }

    /** Absolute URL of a path on this server, e.g. url("img/item/1001_1.png"). */
    public String url(String path) {
        return "http://" + mHost + "/" + path;
    }

    /** The currency the app asked for, when the store knows it, else USD. */
    public String currency() {
        String code = param("currency", "USD");
        return store.currency(code) == null ? "USD" : code;
    }

    /** A USD amount in the asked currency, rounded to its decimal places. */
    public double money(double usd) {
        JsonObject cur = store.currency(currency());
        double scale = Math.pow(10, cur.get("decimal_places").getAsInt());
        return Math.round(usd * cur.get("rate").getAsDouble() * scale) / scale;
    }

    public JsonObject ok(JsonElement info) {
        return Json.obj("code", 0, "result", "success", "info", info);
    }

    public JsonObject fail(int code, String msg) {
        return Json.obj("code", code, "result", "fail", "error_msg", msg);
    }
}
