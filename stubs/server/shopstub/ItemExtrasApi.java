// Part of the shop server stand-in: the item methods beside the catalogue's lists (items by id,
// "ultimately bought", supplier products, specifications, key features, size chart, processing
// time) and the search helpers (autocomplete, top keywords), from the data file.
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class ItemExtrasApi implements Api {
    @Override
    public void register(ShopServer s) {
        s.on("/items/itemview/get", this::viewed);
        s.on("vela.item.ultimatelybuy.get", this::ultimatelyBought);
        s.on("/items/getSupplierRecommend", c -> {
            String top = c.param("topCategoryId", "");
            List<JsonObject> hits = new ArrayList<>();
            for (JsonObject it : c.store.items()) {
                if (Json.str(it, "brand_id").equals(c.param("supplierId"))
                        && (top.isEmpty() || "0".equals(top) || c.store.within(Json.str(it, "cid"), top))) hits.add(it);
            }
            hits.sort(order(c, c.param("sort_by", "")));
            return c.ok(Json.obj("productRetrenchedInfoDtos", items(c, ReviewApi.page(hits, c.intParam("pageNo", 1), c.intParam("pageSize", 20)))));
        });
        s.on("/items/specifications", this::specifications);
        s.on("/product/getProductDetails", this::details);
        s.on("/items/getOverseaSku", this::processing);
        s.on("vela.item.set.discountkey", c -> c.store.item(c.param("product_id", "")) == null || c.param("discount_key", "").isEmpty()
                ? c.fail(1, "Unknown item or discount key") : c.ok(new JsonObject()));
        s.on("vela.keywords.autocomplete.get", this::autocomplete);
        s.on("/topKeywords/keywords", c -> {
            List<String> words = new ArrayList<>();
            for (JsonElement e : c.store.data.getAsJsonObject("promo").getAsJsonArray("keywords")) words.add(e.getAsString());
            words.removeIf(w -> sold(c, w) == 0);
            words.sort(Comparator.comparingInt((String w) -> sold(c, w)).reversed());
            return c.ok(Json.obj("topKeywords", words));
        });
    }

    private static JsonObject item(Call c, String pid) {
        return c.store.item(pid == null ? "" : pid);
    }

    /** Items in the catalogue's list form, cut to the "fields" parameter (and item_id) when given. */
    private static JsonArray items(Call c, List<JsonObject> its) {
        String f = c.param("fields", "");
        JsonArray a = new JsonArray();
        for (JsonObject it : its) {
            JsonObject o = CatalogueApi.item(c, it, false);
            if (!f.isEmpty()) {
                JsonObject picked = Json.pick(o, f.split(","));
                picked.add("item_id", o.get("item_id"));
                o = picked;
            }
            a.add(o);
        }
        return a;
    }

    /** Sort codes as the catalogue reads them: 2 sold, 4 name, 5 added, 6 price, 7 favourites; a or d. */
    private static Comparator<JsonObject> order(Call c, String code) {
        if (code.length() != 2) return (a, b) -> 0;
        Comparator<JsonObject> cmp;
        switch (code.charAt(0)) {
            case '2': cmp = Comparator.comparingDouble(it -> it.get("sold").getAsDouble()); break;
            case '4': cmp = Comparator.comparing(it -> Json.str(it, "item_name").toLowerCase()); break;
            case '5': cmp = Comparator.comparing(it -> Json.str(it, "added")); break;
            case '6': cmp = Comparator.comparingDouble(it -> it.get("price").getAsDouble()); break;
            case '7': cmp = Comparator.comparingDouble(it -> CartApi.times(c, Commerce.of(c.store), Json.str(it, "item_id"))); break;
            default: return (a, b) -> 0;
        }
        return code.charAt(1) == 'd' ? cmp.reversed() : cmp;
    }

    /** The items of view_items ([{"item_id": 12, ...}, ...]) in that order, the known ones once each. */
    private JsonObject viewed(Call c) {
        Set<JsonObject> its = new LinkedHashSet<>();
        String v = c.param("view_items", "");
        if (!v.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(v).getAsJsonArray()) {
                JsonObject it = item(c, Json.str(e.getAsJsonObject(), "item_id"));
                if (it != null) its.add(it);
            }
        }
        return c.ok(Json.obj("items", items(c, new ArrayList<>(its))));
    }

    private static String top(Call c, JsonObject it) {
        JsonObject cat = c.store.category(Json.str(it, "cid"));
        while (cat != null && !CatalogueApi.ROOT.equals(Json.str(cat, "parent_cid"))) cat = c.store.category(Json.str(cat, "parent_cid"));
        return cat == null ? "" : Json.str(cat, "cid");
    }

    /** Other items, those of the same top category first, best sellers (newLike: most favoured) first. */
    private JsonObject ultimatelyBought(Call c) {
        JsonObject it = item(c, c.param("item_id"));
        if (it == null) return c.fail(404, "No item " + c.param("item_id"));
        String top = top(c, it);
        List<JsonObject> others = new ArrayList<>();
        for (JsonObject o : c.store.items()) if (o != it) others.add(o);
        others.sort(Comparator.comparing((JsonObject o) -> !top.equals(top(c, o)))
                .thenComparing(order(c, "true".equals(c.param("newLike")) ? "7d" : "2d")));
        List<JsonObject> page = ReviewApi.page(others, c.intParam("page_no", 1), c.intParam("page_size", 10));
        return c.ok(Json.obj("ultimately_buy", Json.obj("items", items(c, page)),
                "total_results", others.size()));
    }

    /**
     * The item's specs, then one entry per value of each of its SKU attributes; attribute_url
     * "attr_<attribute>" names the list filter group of those values.
     */
    private static List<JsonObject> specs(Call c, JsonObject it) {
        List<JsonObject> r = new ArrayList<>();
        int group = 1;
        for (Map.Entry<String, JsonElement> e : it.getAsJsonObject("specs").entrySet()) {
            r.add(Json.obj("group_id", group, "group_title", "Specifications", "values_title", e.getKey(), "values", e.getValue(),
                    "is_feature", 1, "is_narrow", false, "attribute_value_id", 0, "attribute_url", "", "attributes_values_title_url", ""));
        }
        JsonObject attrs = c.store.data.getAsJsonObject("attributes");
        for (Map.Entry<String, JsonElement> s : it.getAsJsonObject("skus").entrySet()) {
            JsonObject attr = attrs.getAsJsonObject(s.getKey());
            group++;
            for (JsonElement v : s.getValue().getAsJsonArray()) {
                r.add(Json.obj("group_id", group, "group_title", attr.get("title"), "values_title", attr.get("title"),
                        "values", attr.getAsJsonObject("values").get(v.getAsString()), "is_feature", 0, "is_narrow", true,
                        "attribute_value_id", v.getAsInt(), "attribute_url", "attr_" + s.getKey(), "attributes_values_title_url", ""));
            }
        }
        return r;
    }

    private JsonObject specifications(Call c) {
        JsonObject it = item(c, c.param("pid"));
        if (it == null) return c.fail(404, "No item " + c.param("pid"));
        Map<String, JsonArray> values = new LinkedHashMap<>();
        for (JsonObject s : specs(c, it)) {
            values.computeIfAbsent(Json.str(s, "values_title"), k -> new JsonArray())
                    .add(Json.obj("value", s.get("values"), "specTip", "", "highLight", ""));
        }
        JsonArray rows = new JsonArray();
        for (Map.Entry<String, JsonArray> e : values.entrySet()) {
            rows.add(Json.obj("thTitleClass", "", "listStyle", "", "specName", e.getKey(), "specValue", e.getValue()));
        }
        return c.ok(Json.obj("class_style", "", "showMoreSwitcher", rows.size() > 6 ? "1" : "0", "i_specifications", "Specifications",
                "i_showDetail", "Show more", "i_hideDetail", "Show less",
                "specificationsList", Json.arr(List.of(Json.obj("specItemName", "Specifications", "specItemList", rows)))));
    }

    /** Specification, key features (the item's specs) and, for items sold in sizes, the size chart. */
    private JsonObject details(Call c) {
        JsonObject it = item(c, c.param("pid"));
        if (it == null) return c.fail(404, "No item " + c.param("pid"));
        JsonArray spec = new JsonArray(), features = new JsonArray(), charts = new JsonArray();
        for (JsonObject s : specs(c, it)) {
            spec.add(s);
            if (s.get("is_feature").getAsInt() == 1) {
                features.add(Json.pick(s, "attribute_url", "group_id", "group_title", "is_feature", "values", "values_title"));
            }
        }
        JsonObject chart = c.store.data.getAsJsonObject("promo").getAsJsonObject("size_chart");
        JsonArray sizes = it.getAsJsonObject("skus").getAsJsonArray(Json.str(chart, "attribute"));
        if (sizes != null) {
            JsonArray data = new JsonArray();
            for (JsonElement v : sizes) data.add(chart.getAsJsonObject("rows").get(v.getAsString()));
            charts.add(Json.obj("head", chart.get("head"), "data", data));
        }
        return c.ok(Json.obj("info", Json.obj("specification", spec, "product_key_features", features, "product_size_chart", charts)));
    }

    /** Processing time (ms) and order limits of one SKU combination ([[1,101],[2,201]]) for the asked country. */
    private JsonObject processing(Call c) {
        JsonObject it = item(c, c.param("itemId"));
        if (it == null) return c.fail(404, "No item " + c.param("itemId"));
        String attrs = c.param("attributes", "");
        TreeMap<Integer, String> combination = new TreeMap<>();
        for (JsonElement e : attrs.isEmpty() ? new JsonArray() : JsonParser.parseString(attrs).getAsJsonArray()) {
            JsonArray pair = e.getAsJsonArray(), values = it.getAsJsonObject("skus").getAsJsonArray(pair.get(0).getAsString());
            if (values == null || !values.contains(new JsonPrimitive(pair.get(1).getAsString()))) return c.fail(1, "Unknown option " + pair);
            combination.put(pair.get(0).getAsInt(), pair.get(0).getAsString() + "_" + pair.get(1).getAsString());
        }
        JsonObject days = c.store.data.getAsJsonObject("promo").getAsJsonObject("processing_days");
        int stock = CatalogueApi.stock(it, String.join("|", combination.values()));
        boolean local = days.getAsJsonArray("local_countries").contains(new JsonPrimitive(c.param("country", "USA")));
        JsonArray d = days.getAsJsonArray(stock == 0 ? "backorder" : local ? "local" : "in_stock");
        long day = 86_400_000L;
        return c.ok(Json.obj("processTime", Json.obj("minProcessTime", String.valueOf(d.get(0).getAsLong() * day),
                "maxProcessTime", String.valueOf(d.get(1).getAsLong() * day)),
                "overseaSku", Json.obj("stockQuantityMin", 1, "stockQuantityMax", Math.max(1, Math.min(99, stock)))));
    }

    /** Units sold of the items whose name, brand or category holds the word. */
    private static int sold(Call c, String word) {
        int n = 0;
        for (JsonObject it : c.store.items()) if (text(c, it).contains(word.toLowerCase())) n += it.get("sold").getAsInt();
        return n;
    }

    private static String text(Call c, JsonObject it) {
        JsonObject cat = c.store.category(Json.str(it, "cid"));
        String name = cat == null ? "" : Json.str(cat, "category_name");
        return (Json.str(it, "item_name") + " " + Json.str(it, "brand_name") + " " + name).toLowerCase();
    }

    /** Keywords, category names, brands and item names that start a word with the typed text, best sellers first. */
    private JsonObject autocomplete(Call c) {
        String word = c.param("word", "").trim().toLowerCase();
        Set<String> found = new LinkedHashSet<>();
        if (!word.isEmpty()) {
            List<String> names = new ArrayList<>();
            for (JsonElement e : c.store.data.getAsJsonObject("promo").getAsJsonArray("keywords")) names.add(e.getAsString());
            for (JsonObject cat : c.store.categories()) {
                if (!CatalogueApi.ROOT.equals(Json.str(cat, "cid"))) names.add(Json.str(cat, "category_name"));
            }
            for (JsonObject it : c.store.items()) {
                names.add(Json.str(it, "brand_name"));
                names.add(Json.str(it, "item_name"));
            }
            for (String n : names) if ((" " + n.toLowerCase()).contains(" " + word)) found.add(n.toLowerCase());
        }
        List<String> words = new ArrayList<>(found);
        words.sort(Comparator.comparingInt((String w) -> sold(c, w)).reversed());
        JsonArray a = new JsonArray();
        for (String w : words.subList(0, Math.min(words.size(), c.intParam("count", 10)))) a.add(Json.obj("keyword", w));
        return c.ok(Json.obj("keywords", a));
    }
}
