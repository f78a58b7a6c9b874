// Part of the shop server stand-in: categories, item lists (filter, sort, paging) and item details,
// computed from the data file. Prices are kept in USD and answered in the asked currency.
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

class CatalogueApi implements Api {
    /** The root category: its children are the top level. */
    static final String ROOT = "71";
    /** When the catalogue's discounts end: three days after the start. */
    private static final long DISCOUNT_END = System.currentTimeMillis() + 3 * 86_400_000L;

    @Override
    public void register(ShopServer s) {
        s.on("vela.categories.get", this::categories);
        s.on("/categories/*/tree", c -> {
            JsonObject cat = c.store.category(c.arg(0));
            return cat == null ? c.fail(404, "no category " + c.arg(0)) : c.ok(one(node(c, cat, c.intParam("depth", 1))));
        });
        s.on("/categories/*/path", this::path);
        s.on("/categories/topNavCategories", this::topNav);
        s.on("/categories/VelaHomePageCategories", c -> c.ok(floors(c, ROOT, true)));
        s.on("/categories/VelaSecondThreeFloors", c -> c.ok(floors(c, c.param("categoryId", ROOT), false)));
        s.on("/categories/newarrivals", c -> {
            List<JsonObject> items = select(c, c.param("categoryId", ""), it -> true, by(c, "5d"));
            items = items.subList(0, Math.min(items.size(), c.intParam("count", 24)));
            List<String> ids = new ArrayList<>();
            for (JsonObject it : items) ids.add(Json.str(it, "item_id"));
            return c.ok(Json.obj("newArrivalProductsId", ids, "total", ids.size()));
        });
        s.on("vela.index.bestdeals.get", c -> c.ok(Json.obj("best_deals_items",
                list(c, select(c, "", it -> off(it) > 0, Comparator.comparingDouble(CatalogueApi::off).reversed())))));
        s.on("vela.index.freeshipping.get", c -> c.ok(Json.obj("free_shipping_items",
                list(c, select(c, "", it -> it.get("free_shipping").getAsBoolean(), by(c, "2d"))))));
        s.on("vela.recommend.newarrivals.get", c -> c.ok(Json.obj("new_arrivals_items",
                list(c, page(c, select(c, c.param("cid", ""), it -> true, by(c, "5d")))))));
        s.on("/homepages/latest/get", c -> {
            String cid = c.param("catid_1", "0");
            // Each item once: a page past the last is empty, which the app reads as the feed's end.
            List<JsonObject> items = page(c, select(c, cid, it -> true, by(c, "2d")));
            JsonArray a = list(c, items);
            // The reason a recommended item is in the feed (shown on a long-press).
            for (int i = 0; i < a.size(); i++) {
                a.get(i).getAsJsonObject().addProperty("explain", "Best seller in " + Json.str(c.store.category(Json.str(items.get(i), "cid")), "category_name"));
            }
            // A category's first page starts with its sub-categories as tiles (three images when it has two items).
            if (c.intParam("page_no", 1) == 1 && c.store.category(cid) != null && !ROOT.equals(cid)) {
                JsonArray tiles = new JsonArray();
                for (JsonObject k : c.store.children(cid)) {
                    String id = Json.str(k, "cid");
                    List<JsonObject> in = inCategory(c.store, id);
                    tiles.add(Json.obj("category_id", Integer.parseInt(id), "category_name", k.get("category_name"),
                            "category_position", tiles.size(), "category_url", "", "category_img1", c.url("img/cat/" + id + "_300x300.png"),
                            "category_img2", in.size() > 1 ? image(c, in.get(0), 1) : "", "category_img3", in.size() > 1 ? image(c, in.get(1), 1) : ""));
                }
                tiles.addAll(a);
                a = tiles;
            }
            return c.ok(Json.obj("items", a));
        });
        s.on("vela.items.get", c -> query(c, false));
        s.on("vela.ns.detail.get", c -> query(c, true));
        s.on("vela.item.get", c -> {
            JsonObject it = c.store.item(c.param("item_id", ""));
            return it == null ? c.fail(404, "no item " + c.param("item_id")) : c.ok(Json.obj("item", item(c, it, true)));
        });
    }

    // ---- categories

    private JsonObject categories(Call c) {
        JsonArray a = new JsonArray();
        for (String cid : c.param("cids", "").split(",")) {
            JsonObject cat = c.store.category(cid.trim());
            if (cat == null) continue;
            JsonObject o = node(c, cat, 0);
            o.addProperty("item_img_shape", "square");
            o.addProperty("is_narrow", !c.store.children(cid.trim()).isEmpty());
            JsonArray kids = new JsonArray();
            for (JsonObject k : c.store.children(cid.trim())) kids.add(Json.obj("id", k.get("cid"), "text", k.get("category_name")));
            o.add("children", kids);
            a.add(fields(c, o, "cid"));
        }
        return c.ok(Json.obj("item_cates", a));
    }

    /** A category with its sub-categories down to depth levels, in the tree form (cid keys). */
    private JsonObject node(Call c, JsonObject cat, int depth) {
        String cid = Json.str(cat, "cid");
        List<JsonObject> kids = c.store.children(cid);
        JsonObject o = Json.obj("cid", cid, "parent_cid", cat.get("parent_cid"), "category_name", cat.get("category_name"),
                "display_text", cat.get("category_name"), "is_parent", String.valueOf(!kids.isEmpty()),
                "count", String.valueOf(inCategory(c.store, cid).size()), "sort_order", cat.get("sort_order").getAsString(),
                "category_default_image", c.url("img/cat/" + cid + "_300x300.png"),
                "category_images", Json.obj("big_img_h_url", c.url("img/cat/" + cid + "_big_600x300.png")),
                "category_icons", Json.obj("stick_icon", Json.obj("icon", icon(c, cid, ""), "icon_active", icon(c, cid, "_active"),
                        "icon_2x", icon(c, cid, "_2x"), "icon_2x_active", icon(c, cid, "_2x_active"))));
        // Asked with isShowDefaultImage: the images of its first three items, for a tile.
        if ("true".equals(c.param("isShowDefaultImage"))) {
            List<String> imgs = new ArrayList<>();
            for (JsonObject it : inCategory(c.store, cid).subList(0, Math.min(3, inCategory(c.store, cid).size()))) imgs.add(image(c, it, 1));
            o.add("category_default_images", Json.arr(imgs));
        }
        if (depth > 0) {
            JsonArray a = new JsonArray();
            for (JsonObject k : kids) a.add(node(c, k, depth - 1));
            o.add("children", a);
        }
        return o;
    }

    private static String icon(Call c, String cid, String variant) {
        return c.url("img/cat/" + cid + "_icon" + variant + (variant.contains("2x") ? "_96x96.png" : "_48x48.png"));
    }

    /** The path from the top level down to the category, in "categories_path". */
    private JsonObject path(Call c) {
        JsonObject cat = c.store.category(c.arg(0));
        if (cat == null) return c.fail(404, "no category " + c.arg(0));
        JsonArray a = new JsonArray();
        for (; cat != null && !ROOT.equals(Json.str(cat, "cid")); cat = c.store.category(Json.str(cat, "parent_cid"))) {
            a.add(Json.obj("categories_id", cat.get("cid"), "categories_name", cat.get("category_name")));
        }
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        Collections.reverse(l);
        return c.ok(Json.obj("categories_path", l));
    }

    /** The home tab (-100, which the app reads as "0") and the top-level categories. */
    private JsonObject topNav(Call c) {
        JsonArray a = new JsonArray();
        a.add(Json.obj("categories_id", "-100", "categories_name", "Home", "categories_icon", c.url("img/cat/home_icon_48x48.png")));
        for (JsonObject k : c.store.children(ROOT)) {
            a.add(Json.obj("categories_id", k.get("cid"), "categories_name", k.get("category_name"),
                    "categories_icon", icon(c, Json.str(k, "cid"), "")));
        }
        return c.ok(Json.obj("new_categories", a));
    }

    /** Sub-categories of cid in the floor form (category_id keys), with their own children if deep. */
    private JsonArray floors(Call c, String cid, boolean deep) {
        JsonArray a = new JsonArray();
        for (JsonObject k : c.store.children(cid)) {
            String id = Json.str(k, "cid");
            List<JsonObject> items = inCategory(c.store, id);
            List<String> imgs = new ArrayList<>();
            for (JsonObject it : items.subList(0, Math.min(3, items.size()))) imgs.add(image(c, it, 1));
            JsonObject o = Json.obj("category_id", id, "category_name", k.get("category_name"), "parent_cid", cid,
                    "is_parent", String.valueOf(!c.store.children(id).isEmpty()), "product_count", items.size(),
                    "category_image_url", c.url("img/cat/" + id + "_300x300.png"),
                    "category_images", Json.obj("big_img_h_url", c.url("img/cat/" + id + "_big_600x300.png")),
                    "category_muti_images_url", imgs);
            if (deep) o.add("children", floors(c, id, false));
            a.add(o);
        }
        return a;
    }

    // ---- item lists

    /** vela.items.get (keyword, category or brand) and vela.ns.detail.get (narrow search). */
    private JsonObject query(Call c, boolean ns) {
        String q = c.param("query", "").trim().toLowerCase();
        List<JsonObject> base = new ArrayList<>();
        for (JsonObject it : inCategory(c.store, c.param("cid", ""))) {
            String text = (Json.str(it, "item_name") + " " + Json.str(it, "brand_name") + " " + Json.str(it, "short_desc") + " "
                    + pathNames(c.store, Json.str(it, "cid"))).toLowerCase();
            boolean hit = !(ns && "false".equals(c.param("is_contain_oos"))) || stock(it) > 0;
            for (String w : q.split("\\s+")) hit &= text.contains(w);
            if (c.param("brand_id") != null) hit &= c.param("brand_id").equals(Json.str(it, "brand_id"));
            double price = c.money(it.get("price").getAsDouble());
            hit &= price >= num(c.param("min_price"), 0) && price <= num(c.param("max_price"), Double.MAX_VALUE);
            if (hit) base.add(it);
        }
        Map<String, Set<String>> sel = selected(c.param(ns ? "selected_attributes" : "select_attributes", ""));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject it : base) if (passes(it, sel, null)) hits.add(it);
        hits.sort(by(c, c.param("sort_by")));
        JsonArray items = list(c, page(c, hits));
        if (ns) return c.ok(Json.obj("attributeGroup", groups(c, base, sel), "productInfo", items, "total", String.valueOf(hits.size())));
        JsonObject info = Json.obj("items", items, "total_results", String.valueOf(hits.size()));
        if ("true".equals(c.param("is_need_ns"))) info.add("attributesGroup", groups(c, base, sel));
        JsonObject big = "true".equals(c.param("is_big_words")) && q.length() > 2 ? bigWord(c.store, q) : null;
        if (big != null) {
            int level = 0;
            for (JsonObject p = big; p != null && !ROOT.equals(Json.str(p, "cid")); p = c.store.category(Json.str(p, "parent_cid"))) level++;
            info.add("bigWords", Json.obj("categoryId", big.get("cid"), "categoryName", big.get("category_name"), "level", level));
        }
        return c.ok(info);
    }

    /** The first category whose name holds the query. */
    private static JsonObject bigWord(Store st, String q) {
        for (JsonObject cat : st.categories()) {
            if (!ROOT.equals(Json.str(cat, "cid")) && Json.str(cat, "category_name").toLowerCase().contains(q)) return cat;
        }
        return null;
    }

    private static String pathNames(Store st, String cid) {
        StringBuilder b = new StringBuilder();
        for (JsonObject cat = st.category(cid); cat != null; cat = st.category(Json.str(cat, "parent_cid"))) {
            b.append(Json.str(cat, "category_name")).append(' ');
        }
        return b.toString();
    }

    /** {group: [{"attributesValuesId": id}, ...]} as the app sends it, to group -> value ids. */
    private static Map<String, Set<String>> selected(String json) {
        Map<String, Set<String>> r = new LinkedHashMap<>();
        if (json.isEmpty()) return r;
        for (Map.Entry<String, JsonElement> g : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
            Set<String> v = new HashSet<>();
            for (JsonElement e : g.getValue().getAsJsonArray()) v.add(Json.str(e.getAsJsonObject(), "attributesValuesId"));
            r.put(g.getKey(), v);
        }
        return r;
    }

    private static boolean has(JsonObject it, String attr, Set<String> values) {
        JsonArray a = it.getAsJsonObject("skus").getAsJsonArray(attr);
        if (a != null) for (JsonElement e : a) if (values.contains(e.getAsString())) return true;
        return false;
    }

    /** True when the item has one selected value of every group but except. */
    private static boolean passes(JsonObject it, Map<String, Set<String>> sel, String except) {
        for (Map.Entry<String, Set<String>> e : sel.entrySet()) {
            if (!e.getKey().equals(except) && !e.getValue().isEmpty() && !has(it, e.getKey(), e.getValue())) return false;
        }
        return true;
    }

    /** Filter groups (one per attribute) with each value's item count under the other groups' choice. */
    private static JsonObject groups(Call c, List<JsonObject> base, Map<String, Set<String>> sel) {
        JsonObject r = new JsonObject();
        for (Map.Entry<String, JsonElement> a : c.store.data.getAsJsonObject("attributes").entrySet()) {
            JsonObject attr = a.getValue().getAsJsonObject();
            Set<String> chosen = sel.getOrDefault(a.getKey(), Set.of());
            JsonArray values = new JsonArray();
            for (Map.Entry<String, JsonElement> v : attr.getAsJsonObject("values").entrySet()) {
                int n = 0;
                for (JsonObject it : base) if (passes(it, sel, a.getKey()) && has(it, a.getKey(), Set.of(v.getKey()))) n++;
                if (n == 0 && !chosen.contains(v.getKey())) continue;
                values.add(Json.obj("attr_value_id", v.getKey(), "attributesValuesId", v.getKey(), "attr_value_key", a.getKey(),
                        "attributesValuesTitle", v.getValue(), "count", String.valueOf(n),
                        "selected", chosen.contains(v.getKey()) ? "True" : "False"));
            }
            if (values.size() > 0) {
                r.add(a.getKey(), Json.obj("group", a.getKey(), "attributesTitle", attr.get("title"), "attributesValuesList", values));
            }
        }
        return r;
    }

    /** Items in category cid ("", "0", the root or 6829, the deals and recommendations one: all), in data order. */
    private static List<JsonObject> inCategory(Store st, String cid) {
        boolean all = cid.isEmpty() || "0".equals(cid) || ROOT.equals(cid) || "6829".equals(cid);
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject it : st.items()) if (all || st.within(Json.str(it, "cid"), cid)) r.add(it);
        return r;
    }

    private static List<JsonObject> select(Call c, String cid, Predicate<JsonObject> keep, Comparator<JsonObject> order) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject it : inCategory(c.store, cid)) if (keep.test(it)) r.add(it);
        r.sort(order);
        return r;
    }

    /**
     * Sort codes: digit = key (2 sold, 4 name, 5 date added, 6 price, 7 favourites; else data order),
     * then a (ascending) or d (descending).
     */
    private static Comparator<JsonObject> by(Call c, String code) {
        if (code == null || code.length() != 2) return (a, b) -> 0;
        Comparator<JsonObject> cmp;
        switch (code.charAt(0)) {
            case '2': cmp = Comparator.comparingDouble(number("sold")); break;
            case '4': cmp = Comparator.comparing(it -> Json.str(it, "item_name").toLowerCase()); break;
            case '5': cmp = Comparator.comparing(it -> Json.str(it, "added")); break;
            case '6': cmp = Comparator.comparingDouble(number("price")); break;
            case '7': cmp = Comparator.comparingDouble(it -> CartApi.times(c, Commerce.of(c.store), Json.str(it, "item_id"))); break;
            default: return (a, b) -> 0;
        }
        return code.charAt(1) == 'd' ? cmp.reversed() : cmp;
    }

    private static ToDoubleFunction<JsonObject> number(String key) {
        return it -> it.get(key).getAsDouble();
    }

    private static List<JsonObject> page(Call c, List<JsonObject> all) {
        int size = Math.max(1, c.intParam("page_size", 20));
        int from = Math.min(all.size(), (Math.max(1, c.intParam("page_no", 1)) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static double num(String s, double def) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return def;
        }
    }

    // ---- items

    private static JsonArray list(Call c, List<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject it : items) a.add(fields(c, item(c, it, false), "item_id"));
        return a;
    }

    /** Only the keys named by the "fields" parameter (and the id key), when it is given. */
    private static JsonObject fields(Call c, JsonObject o, String idKey) {
        String f = c.param("fields", "");
        if (f.isEmpty()) return o;
        JsonObject r = Json.pick(o, f.split(","));
        r.add(idKey, o.get(idKey));
        return r;
    }

    private static double off(JsonObject it) {
        return 1 - it.get("price").getAsDouble() / it.get("list_price").getAsDouble();
    }

    /** Units in stock of each SKU combination. */
    static int stock(JsonObject it) {
        return it.get("stock").getAsInt();
    }

    /** Units in stock of one SKU combination ("1_101|2_201"): its own count in sku_stock, else the item's. */
    static int stock(JsonObject it, String combination) {
        JsonObject own = it.getAsJsonObject("sku_stock");
        return own != null && own.has(combination) ? own.get(combination).getAsInt() : stock(it);
    }

    /** What a SKU value ("2_204") adds to the item's price in USD: its price in sku_prices, else 0. */
    static double extra(JsonObject it, String value) {
        JsonObject own = it.getAsJsonObject("sku_prices");
        return own != null && own.has(value) ? own.get(value).getAsDouble() : 0;
    }

    /** URL of the item's n-th image (1-based); its size is in the name. */
    static String image(Call c, JsonObject it, int n) {
        JsonArray wh = it.getAsJsonArray("img");
        return c.url("img/" + imagePath(it, n, wh.get(0).getAsInt(), wh.get(1).getAsInt()));
    }

    private static String imagePath(JsonObject it, int n, int w, int h) {
        return "item/" + Json.str(it, "item_id") + "_" + n + "_" + w + "x" + h + ".png";
    }

    /** The item in the form ProductInfo.parseItem reads; detail adds images, SKUs and texts. */
    static JsonObject item(Call c, JsonObject it, boolean detail) {
        String id = Json.str(it, "item_id");
        // A running lightning sale sets the price.
        JsonObject lightning = PromoApi.running(c, id);
        double usd = (lightning != null ? lightning : it).get("price").getAsDouble();
        double sale = c.money(usd);
        double orig = c.money(it.get("list_price").getAsDouble());
        int discount = (int) Math.round((1 - usd / it.get("list_price").getAsDouble()) * 100);
        JsonArray wh = it.getAsJsonArray("img");
        int w = wh.get(0).getAsInt(), h = wh.get(1).getAsInt();
        String shape = h > w ? "rectangle" : "square";
        List<JsonObject> reviews = c.store.of("reviews", id);
        int rating = 0;
        for (JsonObject r : reviews) rating += r.get("rating").getAsInt();
        JsonObject top = c.store.category(Json.str(it, "cid"));
        while (top != null && !ROOT.equals(Json.str(top, "parent_cid"))) top = c.store.category(Json.str(top, "parent_cid"));
        String main = image(c, it, 1);
        JsonObject shapes = Json.obj("square", c.url("img/" + imagePath(it, 1, w, w)), "rectangle", main);
        JsonObject o = Json.obj("item_id", id, "display_id", id, "item_name", it.get("item_name"), "display_text", it.get("item_name"),
                "is_show_name", true, "cid", it.get("cid"), "masterCategoryId", top == null ? 0 : top.get("cid").getAsInt(),
                "brand_id", it.get("brand_id"), "brand_name", it.get("brand_name"), "manufacturers_id", it.get("brand_id"),
                "theme_info", Json.obj("desc_shop_name", it.get("brand_name")),
                "currency", c.currency(), "sale_price", sale, "original_price", orig,
                "save_price", Math.round((orig - sale) * 100) / 100.0, "discount", discount, "is_discount", discount > 0,
                "main_img_url", main, "thumbnail_img_url", c.url("img/" + imagePath(it, 1, 100, 100 * h / w)),
                "item_img_shape", shape, "cate_show_imgs", Json.obj("list", shapes, "grid", shapes, "gallery", shapes),
                "product_images_info", Json.obj("width", w, "height", h, "images_url", imagePath(it, 1, w, h),
                        "images_url_pre", c.url("img/")),
                "imageUrlDto", Json.obj("smallImageUrl", c.url("img/" + imagePath(it, 1, 100, 100 * h / w))),
                "item_status", stock(it) > 0 ? "onsale" : "outofstock", "is_freeshipping", it.get("free_shipping"),
                "review_count", reviews.size(), "review_rating", reviews.isEmpty() ? 0 : Math.round((float) rating / reviews.size()),
                "favorite_times", CartApi.times(c, Commerce.of(c.store), id), "item_url", c.url("product/" + id + ".html"),
                "sales_type", it.has("custom") ? "custom" : "stock");
        if (discount > 0) o.addProperty("discount_end_timestamp", String.valueOf(DISCOUNT_END));
        PromoApi.decorate(c, id, o);
        if (!detail) return o;
        JsonArray imgs = new JsonArray(), small = new JsonArray();
        for (int n = 1; n <= it.get("images").getAsInt(); n++) {
            imgs.add(Json.obj("img_id", id + "_" + n, "img_url", image(c, it, n), "position", n));
            small.add(Json.obj("img_id", id + "_" + n, "img_url", c.url("img/" + imagePath(it, n, 100, 100 * h / w)), "position", n));
        }
        o.add("item_imgs", imgs);
        o.add("item_imgs_small", small);
        o.add("skus", skus(c, it));
        o.add("stock_available_skus", combinations(it));
        o.addProperty("reward_effect_value", it.has("reward") ? it.get("reward").getAsDouble() : 0);
        o.addProperty("qty_order_min", 1);
        o.addProperty("qty_order_max", Math.min(99, stock(it)));
        o.addProperty("qty_min_unit", 1);
        o.addProperty("desc_url", c.url("desc/" + id));
        o.add("short_desc", it.get("short_desc"));
        o.add("detail_desc", it.get("desc"));
        o.addProperty("stuff_status", "new");
        o.addProperty("shipping_time_min", "6");
        o.addProperty("shipping_time_max", "10");
        o.addProperty("shipping_time_type", "business days");
        return o;
    }

    private static JsonArray skus(Call c, JsonObject it) {
        JsonObject attrs = c.store.data.getAsJsonObject("attributes");
        JsonArray a = new JsonArray();
        for (Map.Entry<String, JsonElement> s : it.getAsJsonObject("skus").entrySet()) {
            JsonObject attr = attrs.getAsJsonObject(s.getKey());
            JsonArray values = new JsonArray();
            for (JsonElement v : s.getValue().getAsJsonArray()) {
                String title = Json.str(attr.getAsJsonObject("values"), v.getAsString());
                String value = s.getKey() + "_" + v.getAsString();
                int units = 0;
                for (String k : keys(it)) if (("|" + k + "|").contains("|" + value + "|")) units += stock(it, k);
                values.add(Json.obj("value_id", v, "sku_id", s.getKey(), "name", title, "title", title,
                        "price", Commerce.amount(c, c.money(extra(it, value))), "quantity", String.valueOf(units), "image_position", 1));
            }
            JsonObject sku = Json.obj("sku_id", s.getKey(), "parent_id", "0", "name", attr.get("title"), "title", attr.get("title"),
                    "mode", "select", "mode_key", s.getKey(), "allow_blank", "0", "values", values);
            JsonObject custom = it.has("custom") ? it.getAsJsonObject("custom").getAsJsonObject(s.getKey()) : null;
            if (custom != null) {
                // A made-to-measure choice instead of the values: one picker per option.
                JsonArray child = new JsonArray();
                for (Map.Entry<String, JsonElement> o : custom.getAsJsonObject("options").entrySet()) {
                    JsonArray items = new JsonArray();
                    for (JsonElement v : o.getValue().getAsJsonObject().getAsJsonArray("values")) {
                        items.add(Json.obj("value_id", v, "name", v, "title", v, "sku_id", s.getKey()));
                    }
                    child.add(Json.obj("title", o.getValue().getAsJsonObject().get("title"), "mode_key", o.getKey(), "items", items));
                }
                sku.add("custom_name", custom.get("name"));
                sku.add("custom_text", custom.get("text"));
                sku.add("child", child);
            }
            a.add(sku);
        }
        return a;
    }

    /** [["1_101|2_201", units], ...] over every combination of one value per SKU in stock, ordered by id. */
    private static JsonArray combinations(JsonObject it) {
        JsonArray a = new JsonArray();
        if (stock(it) > 0) for (String k : keys(it)) if (stock(it, k) > 0) a.add(Json.arr(List.of(k, stock(it, k))));
        return a;
    }

    /** "1_101|2_201", ... : every combination of one value per SKU, ordered by id; none without SKUs. */
    private static List<String> keys(JsonObject it) {
        List<String> keys = new ArrayList<>();
        keys.add("");
        List<Map.Entry<String, JsonElement>> skus = new ArrayList<>(it.getAsJsonObject("skus").entrySet());
        skus.sort(Comparator.comparingInt(e -> Integer.parseInt(e.getKey())));
        for (Map.Entry<String, JsonElement> s : skus) {
            List<String> next = new ArrayList<>();
            for (String k : keys) {
                for (JsonElement v : s.getValue().getAsJsonArray()) next.add((k.isEmpty() ? "" : k + "|") + s.getKey() + "_" + v.getAsString());
            }
            keys = next;
        }
        return skus.isEmpty() ? List.of() : keys;
    }

    private static JsonArray one(JsonObject o) {
        JsonArray a = new JsonArray();
        a.add(o);
        return a;
    }
}
