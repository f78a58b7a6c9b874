// Part of the shop server stand-in: the commerce state of one store (carts, favourites, addresses,
// checkouts, orders, saved cards) and what the cart, checkout, order and payment handlers share:
// the owner of a call, cart lines, checkout sums and their JSON forms. Amounts are kept in USD and
// answered in the asked currency.
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

final class Commerce {
    interface Op {
        JsonObject handle(Call c, Commerce k, String owner) throws Exception;
    }

    /** Order status ids and the names the app shows (its order tabs filter by these names). */
    static final Map<Integer, String> STATUS = Map.of(0, "Draft", 1, "Pending", 3, "Shipped", 4, "Delivered", 12, "Cancelled");
    /** Payment method code to the gateway part of its vela.checkout.<gateway>.* methods. */
    static final Map<String, String> GATEWAYS = Map.of("cybersource", "cybersource", "globalcollect", "gc", "realtimebank", "realtime",
            "astropay_credit", "astropay", "wordpay", "wordpay", "ebanx_credit", "ebanx");
    private static final Map<String, String> TITLES = Map.of("ot_subtotal", "Subtotal", "ot_shipping", "Shipping",
            "ot_insurance", "Shipping Insurance", "ot_duty", "Import Duty", "ot_duty_insurance", "Duty Insurance", "ot_coupon", "Coupon",
            "ot_limit_reward", "Reward", "ot_storecredit", "Store Credit", "ot_total", "Total");
    private static final String[] ADDRESS = {"firstname", "lastname", "address", "address_extra", "state", "tax_code_type", "tax_code",
            "phone_area_code", "phone_number"};
    private static final Map<Store, Commerce> STATES = new WeakHashMap<>();

    final Map<String, List<JsonObject>> carts = new HashMap<>();
    /** Favourite item ids in the order they were added. */
    final Map<String, Set<String>> favourites = new HashMap<>();
    final Map<String, List<JsonObject>> addresses = new HashMap<>();
    /** Checkouts (unique_preorder_id) with the buyer's choices; a placed one has its order_id. */
    final Map<Integer, JsonObject> checkouts = new LinkedHashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    /** The card saved at a card payment, by owner. */
    final Map<String, JsonObject> cards = new HashMap<>();
    /** Wallet payment tokens to the checkout they pay. */
    final Map<String, Integer> walletTokens = new HashMap<>();
    private int mNextId = 1001;

    static Commerce of(Store s) {
        synchronized (STATES) {
            return STATES.computeIfAbsent(s, x -> new Commerce());
        }
    }

    /** Registers a handler that runs holding the store's commerce state, with the caller's owner key. */
    static void on(ShopServer s, String method, Op op) {
        s.on(method, c -> {
            Commerce k = of(c.store);
            synchronized (k) {
                String owner = k.owner(c);
                return owner == null ? c.fail(1, "sid is required") : op.handle(c, k, owner);
            }
        });
    }

    static JsonObject data(Call c) {
        return c.store.data.getAsJsonObject("commerce");
    }

    static List<JsonObject> list(JsonArray a) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : a) r.add(e.getAsJsonObject());
        return r;
    }

    String id() {
        return String.valueOf(mNextId++);
    }

    static String random() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * "user:<email>" when signed in (the guest cart and favourites of the sid move there), else
     * "sid:<sid>"; null without either.
     */
    private String owner(Call c) {
        String sid = c.param("sid", ""), email = UserApi.user(c);
        if (email == null) return sid.isEmpty() ? null : "sid:" + sid;
        String user = "user:" + email;
        List<JsonObject> guest = carts.remove("sid:" + sid);
        if (guest != null) for (JsonObject l : guest) addLine(c, user, l);
        Set<String> fav = favourites.remove("sid:" + sid);
        if (fav != null) favourites(user).addAll(fav);
        return user;
    }

    List<JsonObject> cart(String owner) {
        return carts.computeIfAbsent(owner, o -> new ArrayList<>());
    }

    Set<String> favourites(String owner) {
        return favourites.computeIfAbsent(owner, o -> new LinkedHashSet<>());
    }

    List<JsonObject> addresses(String owner) {
        return addresses.computeIfAbsent(owner, o -> new ArrayList<>());
    }

    static int maxQty(JsonObject it) {
        return Math.min(99, CatalogueApi.stock(it));
    }

    JsonObject line(String owner, String key) {
        for (JsonObject l : cart(owner)) if (Json.str(l, "key").equals(key)) return l;
        return null;
    }

    /** Adds a line (or its qty to the same line) to the owner's cart, up to the item's maximum. */
    void addLine(Call c, String owner, JsonObject line) {
        int max = maxQty(c.store.item(Json.str(line, "item_id")));
        JsonObject same = line(owner, Json.str(line, "key"));
        if (same == null) cart(owner).add(same = line.deepCopy());
        else same.addProperty("qty", same.get("qty").getAsInt() + line.get("qty").getAsInt());
        same.addProperty("qty", Math.min(max, same.get("qty").getAsInt()));
    }

    static int units(List<JsonObject> lines) {
        int n = 0;
        for (JsonObject l : lines) n += l.get("qty").getAsInt();
        return n;
    }

    // ---- checkouts

    /** The owner's open checkout of the cart, made on first use. */
    JsonObject open(Call c, String owner) {
        for (JsonObject p : checkouts.values()) if (Json.str(p, "owner").equals(owner) && !p.has("order_id")) return p;
        String address = "";
        for (JsonObject a : addresses(owner)) if (address.isEmpty() && "ship".equals(Json.str(a, "address_type"))) address = Json.str(a, "address_book_id");
        JsonObject p = Json.obj("id", Integer.parseInt(id()), "owner", owner, "token", random(), "key", random(), "date", System.currentTimeMillis(),
                "address_id", address, "billing_id", "", "sm_code", Json.str(method(c, ""), "sm_code"),
                "pm_code", Json.str(data(c).getAsJsonArray("payment_methods").get(0).getAsJsonObject(), "pm_code"),
                "insurance", false, "duty", true, "duty_insurance", false, "coupon", "", "snapshot", "", "credit", false);
        checkouts.put(p.get("id").getAsInt(), p);
        return p;
    }

    /** The checkout of the unique_preorder_id parameter (0 or none: the open one), or null when not the owner's. */
    JsonObject checkout(Call c, String owner) {
        int id = c.intParam("unique_preorder_id", 0);
        if (id == 0) return open(c, owner);
        JsonObject p = checkouts.get(id);
        return p != null && Json.str(p, "owner").equals(owner) ? p : null;
    }

    JsonObject orderOf(JsonObject pre) {
        return pre.has("order_id") ? orders.get(Json.str(pre, "order_id")) : null;
    }

    /** The lines a checkout buys: its order's, once placed, else the owner's cart. */
    List<JsonObject> lines(JsonObject pre) {
        JsonObject o = orderOf(pre);
        return o != null ? list(o.getAsJsonArray("lines")) : cart(Json.str(pre, "owner"));
    }

    /** The checkout's sum: its order's, once placed, else computed now. */
    JsonObject sumOf(Call c, JsonObject pre) {
        JsonObject o = orderOf(pre);
        return o != null ? o.getAsJsonObject("sum") : sum(c, pre, lines(pre));
    }

    /** Puts an order message (ORDR, extra: the order id) in a signed-in owner's inbox. */
    static void tell(String owner, String orderId, String title, String body) {
        if (owner.startsWith("user:")) PromoApi.message(owner.substring(5), "ORDR", title, body, orderId);
    }

    static JsonObject method(Call c, String code) {
        List<JsonObject> all = list(data(c).getAsJsonArray("shipping_methods"));
        for (JsonObject m : all) if (Json.str(m, "sm_code").equals(code)) return m;
        return code.isEmpty() ? all.get(0) : null;
    }

    static double shipping(Call c, JsonObject m, List<JsonObject> lines) {
        boolean free = m.has("free_for_free_shipping_items");
        for (JsonObject l : lines) free &= c.store.item(Json.str(l, "item_id")).get("free_shipping").getAsBoolean();
        int n = units(lines);
        return free || n == 0 ? 0 : m.get("base").getAsDouble() + m.get("per_item").getAsDouble() * (n - 1);
    }

    static double price(Call c, JsonObject line, String key) {
        return (line.has(key) ? line : c.store.item(Json.str(line, "item_id"))).get(key).getAsDouble();
    }

    static double items(Call c, List<JsonObject> lines) {
        double t = 0;
        for (JsonObject l : lines) t += price(c, l, "price") * l.get("qty").getAsInt();
        return t;
    }

    /** Import duty rate of the country of the checkout's address (0: none). */
    double dutyRate(Call c, JsonObject pre) {
        JsonObject a = address(Json.str(pre, "owner"), Json.str(pre, "address_id"));
        JsonElement r = a == null ? null : data(c).getAsJsonObject("duty_rates").get(Json.str(a, "country_id"));
        return r == null ? 0 : r.getAsDouble();
    }

    static JsonObject coupon(Call c, String code) {
        for (JsonObject cp : list(data(c).getAsJsonArray("coupons"))) {
            if (Json.str(cp, "coupon_code").equalsIgnoreCase(code) && Json.str(cp, "expire").compareTo(java.time.LocalDate.now().toString()) >= 0) return cp;
        }
        return null;
    }

    static double couponOff(JsonObject cp, double items) {
        if (cp == null || items < cp.get("min_subtotal").getAsDouble()) return 0;
        return cp.has("percent") ? items * cp.get("percent").getAsDouble() / 100 : Math.min(items, cp.get("amount").getAsDouble());
    }

    /** Store credit left to a signed-in owner: the data file's grant and PromoApi's rewards less what placed orders use. */
    double credit(Call c, String owner) {
        if (!owner.startsWith("user:")) return 0;
        double b = data(c).get("store_credit").getAsDouble() + PromoApi.granted(owner.substring(5));
        for (JsonObject o : orders.values()) {
            JsonElement used = o.getAsJsonObject("sum").get("ot_storecredit");
            if (Json.str(o, "owner").equals(owner) && o.get("status").getAsInt() != 12 && used != null) b += used.getAsDouble();
        }
        return Math.max(0, r2(b));
    }

    /** Limit rewards of a signed-in owner that no live order has used. */
    List<JsonObject> rewards(Call c, String owner) {
        List<JsonObject> r = new ArrayList<>();
        if (!owner.startsWith("user:")) return r;
        for (JsonObject w : list(data(c).getAsJsonArray("limit_rewards"))) {
            boolean used = false;
            for (JsonObject o : orders.values()) {
                used |= Json.str(o, "owner").equals(owner) && o.get("status").getAsInt() != 12 && Json.str(o, "snapshot").equals(Json.str(w, "snapshot_id"));
            }
            if (!used) r.add(w);
        }
        return r;
    }

    JsonObject reward(Call c, String owner, String snapshot) {
        for (JsonObject w : rewards(c, owner)) if (Json.str(w, "snapshot_id").equals(snapshot)) return w;
        return null;
    }

    static double insurance(Call c, double base) {
        JsonObject si = data(c).getAsJsonObject("shipping_insurance");
        return r2(Math.max(si.get("min").getAsDouble(), base * si.get("rate").getAsDouble()));
    }

    /** The checkout's amounts in USD by total id (discounts negative), ending with ot_total. */
    JsonObject sum(Call c, JsonObject pre, List<JsonObject> lines) {
        String owner = Json.str(pre, "owner");
        double items = items(c, lines), rate = dutyRate(c, pre);
        double ship = shipping(c, method(c, Json.str(pre, "sm_code")), lines);
        JsonObject r = new JsonObject();
        r.addProperty("ot_subtotal", r2(items));
        r.addProperty("ot_shipping", r2(ship));
        if (pre.get("insurance").getAsBoolean()) r.addProperty("ot_insurance", insurance(c, items + ship));
        if (rate > 0 && pre.get("duty").getAsBoolean()) r.addProperty("ot_duty", r2(items * rate));
        if (rate > 0 && pre.get("duty_insurance").getAsBoolean()) {
            r.addProperty("ot_duty_insurance", r2(items * data(c).getAsJsonObject("duty_insurance").get("rate").getAsDouble()));
        }
        double off = r2(couponOff(coupon(c, Json.str(pre, "coupon")), items));
        if (off > 0) r.addProperty("ot_coupon", -off);
        JsonObject w = reward(c, owner, Json.str(pre, "snapshot"));
        if (w != null && items >= w.get("limit_amount").getAsDouble()) r.addProperty("ot_limit_reward", -w.get("amount").getAsDouble());
        double total = 0;
        for (Map.Entry<String, JsonElement> e : r.entrySet()) total += e.getValue().getAsDouble();
        double used = pre.get("credit").getAsBoolean() ? Math.min(credit(c, owner), Math.max(0, r2(total))) : 0;
        if (used > 0) r.addProperty("ot_storecredit", -used);
        r.addProperty("ot_total", Math.max(0, r2(total - used)));
        return r;
    }

    // ---- money

    static double r2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    static int places(Call c) {
        return c.store.currency(c.currency()).get("decimal_places").getAsInt();
    }

    /** A local amount rounded to the asked currency's places. */
    static double round(Call c, double local) {
        double s = Math.pow(10, places(c));
        return Math.round(local * s) / s;
    }

    static String amount(Call c, double local) {
        return String.format(Locale.US, "%." + places(c) + "f", local);
    }

    static String usd(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** A local amount for display, e.g. "US$1,234.50" or "€12,50". */
    static String show(Call c, double local) {
        JsonObject cur = c.store.currency(c.currency());
        String s = String.format(Locale.US, "%,." + places(c) + "f", local).replace(',', '\u0001')
                .replace(".", Json.str(cur, "decimal_point")).replace("\u0001", Json.str(cur, "thousands_point"));
        return Json.str(cur, "symbol_left") + s;
    }

    static double lineTotal(Call c, JsonObject l) {
        return round(c, c.money(price(c, l, "price")) * l.get("qty").getAsInt());
    }

    /** A sum entry in the asked currency; the subtotal adds up the lines and the total the entries. */
    static double local(Call c, JsonObject sum, String key, List<JsonObject> lines) {
        if (key.equals("ot_subtotal")) {
            double t = 0;
            for (JsonObject l : lines) t += lineTotal(c, l);
            return round(c, t);
        }
        if (!key.equals("ot_total")) return c.money(sum.get(key).getAsDouble());
        double t = 0;
        for (String k : sum.keySet()) if (!k.equals("ot_total")) t += local(c, sum, k, lines);
        return Math.max(0, round(c, t));
    }

    static JsonObject total(Call c, String id, String title, int position, double local, double usd) {
        return Json.obj("ot_id", id, "ot_code", id, "name", id, "title", title, "description", "", "price", amount(c, local),
                "base_price", usd(usd), "currency", c.currency(), "position", position);
    }

    static JsonArray totals(Call c, JsonObject sum, List<JsonObject> lines) {
        JsonArray a = new JsonArray();
        for (String k : sum.keySet()) a.add(total(c, k, TITLES.get(k), a.size() + 1, local(c, sum, k, lines), sum.get(k).getAsDouble()));
        return a;
    }

    // ---- lines

    /** "Color - Red" (sep " - ") texts of a line's chosen options. */
    static List<String> options(Call c, JsonObject line, String sep) {
        JsonObject attrs = c.store.data.getAsJsonObject("attributes");
        List<String> r = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : line.getAsJsonObject("skus").entrySet()) {
            JsonObject a = attrs.getAsJsonObject(e.getKey());
            r.add(Json.str(a, "title") + sep + Json.str(a.getAsJsonObject("values"), e.getValue().getAsString()));
        }
        if (line.has("custom")) for (Map.Entry<String, JsonElement> e : line.getAsJsonObject("custom").entrySet()) r.add(e.getKey() + sep + e.getValue().getAsString());
        return r;
    }

    /** A cart or checkout line as the app's CartItem reads it (the Zeus checkout names three flags with "_"). */
    static JsonObject cartLine(Call c, JsonObject l, boolean zeus) {
        JsonObject it = c.store.item(Json.str(l, "item_id"));
        double sale = price(c, l, "price"), orig = price(c, l, "list_price");
        int discount = (int) Math.round((1 - sale / orig) * 100);
        JsonObject o = Json.obj("cart_item_id", l.get("key"), "cart_item_key", l.get("key"), "item_id", it.get("item_id"),
                "item_name", it.get("item_name"), "item_title", it.get("item_name"), "thumbnail_img_url", CatalogueApi.image(c, it, 1),
                "currency", c.currency(), "original_price", c.money(orig), "sale_price", c.money(sale),
                "save_price", round(c, c.money(orig) - c.money(sale)), "total_price", lineTotal(c, l), "item_qty", l.get("qty"),
                "qty_order_min", 1, "qty_order_max", maxQty(it), "display_skus", Json.arr(options(c, l, " - ")).toString());
        o.addProperty(zeus ? "_discount" : "is_discount", discount > 0);
        o.addProperty(zeus ? "_free_gift" : "is_free_gift", false);
        o.addProperty(zeus ? "_special_offer" : "is_special_offer", false);
        if (!zeus) o.addProperty("discount", discount);
        return o;
    }

    // ---- addresses

    JsonObject address(String owner, String id) {
        for (JsonObject a : addresses(owner)) if (Json.str(a, "address_book_id").equals(id)) return a;
        return null;
    }

    static JsonObject country(Call c, String id) {
        for (JsonObject o : list(c.store.list("countries"))) if (Json.str(o, "country_id").equals(id)) return o;
        return null;
    }

    /** The address the app sends as JSON text (flat keys, or zone/country objects with their ids). */
    static JsonObject parseAddress(String json, String type) {
        JsonObject in = JsonParser.parseString(json).getAsJsonObject();
        JsonObject a = Json.obj("address_type", type);
        for (String k : ADDRESS) a.addProperty(k, Json.str(in, k).trim());
        for (String k : new String[] {"zone", "country"}) {
            JsonElement o = in.get(k);
            a.addProperty(k + "_id", in.has(k + "_id") ? Json.str(in, k + "_id") : o != null && o.isJsonObject() ? Json.str(o.getAsJsonObject(), k + "_id") : "");
        }
        return a;
    }

    /** Why an address cannot be shipped to, or null. */
    static String check(Call c, JsonObject a) {
        for (String k : new String[] {"firstname", "lastname", "address", "phone_number"}) {
            if (Json.str(a, k).isEmpty()) return "Please enter the " + k.replace('_', ' ');
        }
        JsonObject country = country(c, Json.str(a, "country_id"));
        if (country == null) return "Please choose a country";
        JsonObject zones = country.getAsJsonObject("zones");
        return zones != null && !zones.has(Json.str(a, "zone_id")) ? "Please choose a state or province" : null;
    }

    /** Saves an address: over the owner's address with that id (keeping its type), else as a new one. */
    JsonObject save(String owner, JsonObject a, String id) {
        JsonObject old = address(owner, id);
        if (old != null) {
            a.add("address_type", old.get("address_type"));
            for (Map.Entry<String, JsonElement> e : a.entrySet()) old.add(e.getKey(), e.getValue());
            return old;
        }
        a.addProperty("address_book_id", id());
        addresses(owner).add(a);
        return a;
    }

    /** An address as the app's Address reads it, or (format) as AddressFormat. */
    static JsonObject addressJson(Call c, JsonObject a, boolean format) {
        JsonObject country = country(c, Json.str(a, "country_id"));
        JsonObject zones = country == null ? null : country.getAsJsonObject("zones");
        String zone = zones == null ? "" : Json.str(zones, Json.str(a, "zone_id"));
        if (!format) {
            JsonObject o = Json.pick(a, ADDRESS);
            o.add("address_book_id", a.get("address_book_id"));
            if (!zone.isEmpty()) o.add("zone", Json.obj("zone_id", a.get("zone_id"), "country_id", a.get("country_id"), "zone_name", zone));
            if (country != null) {
                o.add("country", Json.pick(country, "country_id", "country_name", "country_title", "country_iso_code_2", "country_iso_code_3"));
            }
            return o;
        }
        String name = Json.str(a, "firstname") + " " + Json.str(a, "lastname");
        String title = country == null ? "" : Json.str(country, "country_title");
        String area = Json.str(a, "phone_area_code");
        return Json.obj("address_book_id", a.get("address_book_id"), "address_type", a.get("address_type"), "full_name", name,
                "full_address", join(Json.str(a, "address"), Json.str(a, "state"), zone), "full_address_extra", a.get("address_extra"),
                "country_title", title, "full_phone", (area.isEmpty() ? "" : "+" + area + " ") + Json.str(a, "phone_number"),
                "single_line_address", join(name, Json.str(a, "address"), Json.str(a, "address_extra"), Json.str(a, "state"), zone, title),
                "is_valid", check(c, a) == null);
    }

    private static String join(String... parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) if (!p.isEmpty()) b.append(b.length() == 0 ? "" : ", ").append(p);
        return b.toString();
    }
}
