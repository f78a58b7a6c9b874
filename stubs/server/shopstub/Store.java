// Part of the shop server stand-in: the data file (system lists and the catalogue) and the state
// kept in memory (sessions, users, uploaded files).
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Store {
    /**
     * The data file as read: countries, currencies, languages, knowledges, sorts, attributes,
     * categories, items, reviews, questions, promo, commerce. Change it only while holding the store's lock.
     */
    public final JsonObject data;
    public final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** Registered users by email. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Uploaded files by name, served under /files/. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> mItems = new LinkedHashMap<>();
    private final Map<String, JsonObject> mCategories = new LinkedHashMap<>();

    public Store(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("items")) mItems.put(Json.str(e.getAsJsonObject(), "item_id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("categories")) mCategories.put(Json.str(e.getAsJsonObject(), "cid"), e.getAsJsonObject());
    }

    /**
     * Reads the file named by the system property shopstub.data, else stubs/server/shop.json
     * under the working directory, else shop.json from the class path.
     */
    public static Store load() throws IOException {
        Path p = Paths.get(System.getProperty("shopstub.data", "stubs/server/shop.json"));
        InputStream in = Files.exists(p) ? Files.newInputStream(p) : Store.class.getResourceAsStream("/shop.json");
        if (in == null) throw new IOException("no data file: " + p.toAbsolutePath());
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(r).getAsJsonObject());
        }
    }

    public Session newSession() {
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
        sessions.put(s.sid, s);
        return s;
    }

    /** The session for sid; one the store does not know yet is made (e.g. after a restart). */
    public Session session(String sid) {
        return sessions.computeIfAbsent(sid, Session::new);
    }

    public JsonArray list(String key) {
        return data.getAsJsonArray(key);
    }

    /** The currency entry (with its USD rate) for a code, or null. */
    public JsonObject currency(String code) {
        for (JsonElement e : list("currencies")) {
            if (Json.str(e.getAsJsonObject(), "currency_code").equals(code)) return e.getAsJsonObject();
        }
        return null;
    }

    /** HTML of the knowledge page with that key, or null. */
    String page(String key) {
        for (Map.Entry<String, JsonElement> g : data.getAsJsonObject("knowledges").entrySet()) {
            JsonObject p = g.getValue().getAsJsonObject().getAsJsonObject(key);
            if (p != null) {
                return "<html><head><title>" + Json.str(p, "title") + "</title></head><body><h1>" + Json.str(p, "title")
                        + "</h1><p>" + Json.str(p, "text") + "</p></body></html>";
            }
        }
        return null;
    }

    /** HTML of an item's description page (its text and specifications), or null. */
    String desc(String id) {
        JsonObject it = item(id);
        if (it == null) return null;
        StringBuilder b = new StringBuilder("<html><head><title>" + Json.str(it, "item_name") + "</title></head><body><h1>"
                + Json.str(it, "item_name") + "</h1><p>" + Json.str(it, "desc") + "</p><table>");
        for (Map.Entry<String, JsonElement> e : it.getAsJsonObject("specs").entrySet()) {
            b.append("<tr><td>").append(e.getKey()).append("</td><td>").append(e.getValue().getAsString()).append("</td></tr>");
        }
        return b.append("</table></body></html>").toString();
    }

    public Iterable<JsonObject> items() {
        return mItems.values();
    }

    public JsonObject item(String id) {
        return mItems.get(id);
    }

    public Iterable<JsonObject> categories() {
        return mCategories.values();
    }

    public JsonObject category(String cid) {
        return mCategories.get(cid);
    }

    /** Sub-categories of cid, in sort order ("71" is the root: its children are the top level). */
    public List<JsonObject> children(String cid) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject c : mCategories.values()) if (Json.str(c, "parent_cid").equals(cid)) r.add(c);
        r.sort((a, b) -> a.get("sort_order").getAsInt() - b.get("sort_order").getAsInt());
        return r;
    }

    /** True when cid is category or one of its descendants. */
    public boolean within(String cid, String category) {
        for (JsonObject c = mCategories.get(cid); c != null; c = mCategories.get(Json.str(c, "parent_cid"))) {
            if (Json.str(c, "cid").equals(category)) return true;
        }
        return false;
    }

    /** Reviews or questions ("reviews" / "questions") of an item, newest first. */
    public synchronized List<JsonObject> of(String key, String itemId) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : list(key)) if (Json.str(e.getAsJsonObject(), "item_id").equals(itemId)) r.add(e.getAsJsonObject());
        r.sort((a, b) -> Json.str(b, "date").compareTo(Json.str(a, "date")));
        return r;
    }
}
