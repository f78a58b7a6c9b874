// Part of the shop server stand-in: session and system methods (vela.sys.*), from the data file.
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class SystemApi implements Api {
    private static final String[] COUNTRY = {"country_id", "country_name", "country_title", "country_iso_code_2", "country_iso_code_3"};
    private static final String[] CURRENCY = {"currency_code", "currency_text", "symbol_left", "currency_symbol",
            "decimal_point", "thousands_point", "decimal_places", "position"};

    @Override
    public void register(ShopServer s) {
        s.on("vela.sys.sessionid.get", c -> c.ok(Json.obj("sid", c.store.newSession().sid)));
        s.on("vela.sys.countries.get", this::countries);
        s.on("vela.sys.currencies.get", c -> {
            JsonArray a = new JsonArray();
            for (JsonElement e : c.store.list("currencies")) a.add(Json.pick(e.getAsJsonObject(), CURRENCY));
            return c.ok(Json.obj("currencies", a));
        });
        s.on("vela.sys.languages.get", c -> c.ok(Json.obj("languages", c.store.list("languages"))));
        s.on("vela.sys.zones.get", c -> c.ok(Json.obj("zones", byCountry(c, "zones"))));
        s.on("vela.sys.country.phonecodes.get", c -> c.ok(Json.obj("country_phone_codes", byCountry(c, "phone_code"))));
        s.on("vela.sys.knowledges.get", this::knowledges);
        s.on("vela.sys.sorts.get", this::sorts);
        s.on("vela.sys.device.register", this::device);
    }

    /** The app reads the entries after the first one without id or name: one titled entry leads. */
    private JsonObject countries(Call c) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : c.store.list("countries")) all.add(Json.pick(e.getAsJsonObject(), COUNTRY));
        all.sort((a, b) -> Json.str(a, "country_name").compareToIgnoreCase(Json.str(b, "country_name")));
        JsonArray a = new JsonArray();
        a.add(Json.obj("country_id", "", "country_name", "", "country_title", "All countries"));
        for (JsonObject o : all) a.add(o);
        return c.ok(Json.obj("countries", a));
    }

    /** {country_id: value of key} over the countries that have key. */
    private static JsonObject byCountry(Call c, String key) {
        JsonObject r = new JsonObject();
        for (JsonElement e : c.store.list("countries")) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key)) r.add(Json.str(o, "country_id"), o.get(key));
        }
        return r;
    }

    /** {group: {key: url of the page}}; the pages are served under /page/. */
    private JsonObject knowledges(Call c) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> g : c.store.data.getAsJsonObject("knowledges").entrySet()) {
            JsonObject urls = new JsonObject();
            for (String key : g.getValue().getAsJsonObject().keySet()) urls.addProperty(key, c.url("page/" + key));
            r.add(g.getKey(), urls);
        }
        return c.ok(Json.obj("knowledges", r));
    }

    private JsonObject sorts(Call c) {
        JsonObject sorts = c.store.data.getAsJsonObject("sorts");
        JsonObject labels = sorts.getAsJsonObject("labels");
        JsonObject r = new JsonObject();
        for (String list : new String[] {"ns_sorts", "category_sorts", "search_sorts"}) {
            JsonArray a = new JsonArray();
            for (JsonElement code : sorts.getAsJsonArray(list)) {
                a.add(Json.obj("text", labels.get(code.getAsString()), "code", code));
            }
            r.add(list, a);
        }
        return c.ok(Json.obj("sorts", r));
    }

    private JsonObject device(Call c) {
        if (c.param("device_uid", null) == null) return c.fail(1, "device_uid is required");
        JsonObject d = new JsonObject();
        for (String k : new String[] {"device_uid", "device_token", "device_os", "device_version", "device_name", "timezone"}) {
            d.addProperty(k, c.param(k, ""));
        }
        c.session().device = d;
        return c.ok(Json.obj("save_status", "ok"));
    }
}
