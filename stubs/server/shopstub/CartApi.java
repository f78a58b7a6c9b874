// Part of the shop server stand-in: favourites, recently viewed and bought-together items, and the
// shopping cart (a cart and favourites belong to the sid, and to the user once signed in).
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;

class CartApi implements Api {
    @Override
    public void register(ShopServer s) {
        Commerce.on(s, "vela.user.favorite.add", (c, k, o) -> favourite(c, k, o, true));
        Commerce.on(s, "vela.user.favorite.remove", (c, k, o) -> favourite(c, k, o, false));
        Commerce.on(s, "vela.user.favorite.isMy", (c, k, o) -> {
            String id = c.param("item_id", "");
            return c.store.item(id) == null ? c.fail(1, "No item " + id)
                    : c.ok(Json.obj("is_favorited", k.favourites(o).contains(id), "favorite_times", times(c, k, id)));
        });
        Commerce.on(s, "vela.user.favorites.get", (c, k, o) -> {
            List<JsonObject> items = new ArrayList<>();
            for (String id : k.favourites(o)) items.add(c.store.item(id));
            Collections.reverse(items);
            int size = Math.max(1, c.intParam("page_size", 20));
            int from = Math.min(items.size(), (Math.max(1, c.intParam("page_no", 1)) - 1) * size);
            return c.ok(Json.obj("favorite_items", list(c, items.subList(from, Math.min(items.size(), from + size)))));
        });
        Commerce.on(s, "/favorites/search", (c, k, o) -> {
            List<String> r = new ArrayList<>();
            for (String id : c.param("itemIds", "").split(",")) if (k.favourites(o).contains(id.trim())) r.add(id.trim());
            return c.ok(Json.obj("favorites_item_ids", r));
        });
        Commerce.on(s, "/boughttogethers/recentlyview/get", (c, k, o) -> {
            List<JsonObject> items = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(c.param("view_items", "[]")).getAsJsonArray()) {
                JsonObject it = c.store.item(Json.str(e.getAsJsonObject(), "item_id"));
                if (it != null) items.add(it);
            }
            return c.ok(Json.obj("items", list(c, items)));
        });
        Commerce.on(s, "/boughttogethers/get", this::together);
        Commerce.on(s, "vela.shoppingcart.add", this::add);
        Commerce.on(s, "vela.shoppingcart.get", (c, k, o) -> cart(c, k, o));
        Commerce.on(s, "vela.shoppingcart.update", (c, k, o) -> {
            JsonObject l = k.line(o, c.param("cart_item_key", ""));
            if (l == null) return c.fail(1, "This item is no longer in your cart");
            int qty = c.intParam("qty", 0), max = Commerce.maxQty(c.store.item(Json.str(l, "item_id")));
            if (qty > max) return c.fail(1, "Only " + max + " of this item can be ordered");
            if (qty < 1) k.cart(o).remove(l);
            else l.addProperty("qty", qty);
            return cart(c, k, o);
        });
        Commerce.on(s, "vela.shoppingcart.remove", (c, k, o) -> {
            JsonObject l = k.line(o, c.param("cart_item_key", ""));
            if (l == null) return c.fail(1, "This item is no longer in your cart");
            k.cart(o).remove(l);
            return cart(c, k, o);
        });
    }

    /** Times an item is a favourite: the data file's count plus the owners here who chose it. */
    static int times(Call c, Commerce k, String id) {
        int n = c.store.item(id).get("favorites").getAsInt();
        synchronized (k) {
            for (Set<String> f : k.favourites.values()) if (f.contains(id)) n++;
        }
        return n;
    }

    /** item_id, or the comma-separated item_ids. */
    private JsonObject favourite(Call c, Commerce k, String owner, boolean add) {
        List<String> ids = new ArrayList<>();
        for (String id : c.param("item_id", c.param("item_ids", "")).split(",")) if (!id.trim().isEmpty()) ids.add(id.trim());
        if (ids.isEmpty()) return c.fail(1, "item_id is required");
        for (String id : ids) if (c.store.item(id) == null) return c.fail(1, "No item " + id);
        boolean changed = false;
        for (String id : ids) changed |= add ? k.favourites(owner).add(id) : k.favourites(owner).remove(id);
        return c.ok(Json.obj("favorite_times", times(c, k, ids.get(0)), add ? "add_status" : "delete_status", changed));
    }

    /** Items in list form, only the keys of the "fields" parameter (and item_id) when it is given. */
    private static JsonArray list(Call c, List<JsonObject> items) {
        JsonArray a = new JsonArray();
        String f = c.param("fields", "");
        for (JsonObject it : items) {
            JsonObject o = CatalogueApi.item(c, it, false);
            if (!f.isEmpty()) {
                o = Json.pick(o, (f + ",item_id").split(","));
            }
            a.add(o);
        }
        return a;
    }

    /**
     * Items to go with the cart: in stock, not in it, from the parent categories of its items,
     * best sellers first; with an empty cart (or nothing related), the best sellers.
     */
    private JsonObject together(Call c, Commerce k, String owner) {
        Set<String> inCart = new HashSet<>(), parents = new HashSet<>();
        for (JsonObject l : k.cart(owner)) {
            JsonObject it = c.store.item(Json.str(l, "item_id"));
            inCart.add(Json.str(it, "item_id"));
            parents.add(Json.str(c.store.category(Json.str(it, "cid")), "parent_cid"));
        }
        List<JsonObject> related = new ArrayList<>(), other = new ArrayList<>();
        for (JsonObject it : c.store.items()) {
            if (inCart.contains(Json.str(it, "item_id")) || CatalogueApi.stock(it) <= 0) continue;
            boolean near = false;
            for (String p : parents) near |= !p.equals(CatalogueApi.ROOT) && c.store.within(Json.str(it, "cid"), p);
            (near ? related : other).add(it);
        }
        List<JsonObject> r = related.isEmpty() ? other : related;
        r.sort(Comparator.comparingInt((JsonObject it) -> it.get("sold").getAsInt()).reversed());
        return c.ok(Json.obj("items", list(c, r)));
    }

    /** skus: {"<attribute id>": "<value id>", ...}, one value of each option the item has. */
    private JsonObject add(Call c, Commerce k, String owner) {
        JsonObject it = c.store.item(c.param("item_id", ""));
        if (it == null) return c.fail(1, "No item " + c.param("item_id"));
        if (CatalogueApi.stock(it) <= 0) return c.fail(1, "Sorry, " + Json.str(it, "item_name") + " is out of stock");
        String text = c.param("skus", "").trim();
        JsonObject chosen;
        try {
            chosen = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return c.fail(1, "skus is not a JSON object: " + text);
        }
        JsonObject skus = it.getAsJsonObject("skus"), attrs = c.store.data.getAsJsonObject("attributes");
        JsonObject customs = it.has("custom") ? it.getAsJsonObject("custom") : new JsonObject(), custom = new JsonObject();
        for (String a : chosen.keySet()) if (!skus.has(a) && !custom(customs, a)) return c.fail(1, "This item has no option " + a);
        TreeMap<Integer, String> pick = new TreeMap<>();
        for (Map.Entry<String, JsonElement> e : skus.entrySet()) {
            String v = Json.str(chosen, e.getKey());
            if (v.isEmpty() && customs.has(e.getKey())) {
                // Made to measure: every option of the custom choice, with one of its values.
                for (Map.Entry<String, JsonElement> o : customs.getAsJsonObject(e.getKey()).getAsJsonObject("options").entrySet()) {
                    JsonObject opt = o.getValue().getAsJsonObject();
                    if (!opt.getAsJsonArray("values").contains(Json.of(Json.str(chosen, o.getKey())))) {
                        return c.fail(1, "Please choose a " + Json.str(opt, "title"));
                    }
                    custom.add(Json.str(opt, "title"), chosen.get(o.getKey()));
                }
                continue;
            }
            if (!e.getValue().getAsJsonArray().contains(Json.of(v))) {
                return c.fail(1, "Please choose a " + Json.str(attrs.getAsJsonObject(e.getKey()), "title"));
            }
            pick.put(Integer.parseInt(e.getKey()), v);
        }
        JsonObject sel = new JsonObject();
        StringJoiner options = new StringJoiner("-");
        double extra = 0;
        for (Map.Entry<Integer, String> e : pick.entrySet()) {
            sel.addProperty(String.valueOf(e.getKey()), e.getValue());
            options.add(e.getKey() + "_" + e.getValue());
            extra += CatalogueApi.extra(it, e.getKey() + "_" + e.getValue());
        }
        int units = CatalogueApi.stock(it, options.toString().replace('-', '|'));
        if (units <= 0) return c.fail(1, "Sorry, " + Json.str(it, "item_name") + " is sold out in this choice");
        JsonObject group = null;
        if (c.intParam("add_type", 0) > 0) {
            for (JsonElement g : c.store.data.getAsJsonObject("promo").getAsJsonArray("group_buys")) {
                if (Json.str(g.getAsJsonObject(), "item_id").equals(Json.str(it, "item_id"))) group = g.getAsJsonObject();
            }
            if (group == null) return c.fail(1, Json.str(it, "item_name") + " is not sold in a group buy");
        }
        // A winner of the item's running lightning sale buys one unit at the sale's price.
        JsonObject sale = group == null ? PromoApi.won(c, Json.str(it, "item_id"), UserApi.user(c)) : null;
        String key = Json.str(it, "item_id") + ":" + options + (group == null ? "" : ":g" + c.intParam("group_buy_id", 0))
                + (sale == null ? "" : ":s" + sale.get("rule_id")) + (custom.size() == 0 ? "" : ":" + custom);
        int qty = sale != null ? 1 : c.intParam("qty", 1), max = sale != null ? 1 : Math.min(units, Commerce.maxQty(it));
        JsonObject same = k.line(owner, key);
        if (qty < 1) return c.fail(1, "qty must be at least 1");
        if (qty + (same == null ? 0 : same.get("qty").getAsInt()) > max) return c.fail(1, "Only " + max + " of this item can be ordered");
        JsonObject line = Json.obj("key", key, "item_id", it.get("item_id"), "skus", sel, "qty", qty);
        if (custom.size() > 0) line.add("custom", custom);
        if (group != null) {
            // add_type 1 starts a group (group_buy_id 0), 2 joins one; the line costs the group price.
            line.addProperty("group_buy_id", c.intParam("group_buy_id", 0));
            line.add("price", group.get("price"));
        }
        if (sale != null) line.add("price", sale.get("price"));
        // A value with a price of its own adds it to the line's price.
        if (extra > 0) line.addProperty("price", Commerce.price(c, line, "price") + extra);
        k.addLine(c, owner, line);
        return c.ok(Json.obj("total_results", Commerce.units(k.cart(owner))));
    }

    /** True when key names an option of one of the item's made-to-measure choices. */
    private static boolean custom(JsonObject customs, String key) {
        for (Map.Entry<String, JsonElement> e : customs.entrySet()) if (e.getValue().getAsJsonObject().getAsJsonObject("options").has(key)) return true;
        return false;
    }

    /** The cart as ShopingCartListRequest reads it; its total counts the items only. */
    static JsonObject cart(Call c, Commerce k, String owner) {
        List<JsonObject> lines = k.cart(owner);
        JsonArray items = new JsonArray();
        double total = 0;
        for (JsonObject l : lines) {
            JsonObject o = Commerce.cartLine(c, l, false);
            o.addProperty("is_group_buying", l.has("group_buy_id"));
            items.add(o);
            total += Commerce.lineTotal(c, l);
        }
        JsonArray totals = new JsonArray();
        totals.add(Commerce.total(c, "cart-total", "Total", 1, Commerce.round(c, total), Commerce.r2(Commerce.items(c, lines))));
        return c.ok(Json.obj("cart_items", items, "special_offers", new JsonArray(), "messages", new JsonArray(),
                "total_results", Commerce.units(lines), "cart_totals", totals));
    }
}
