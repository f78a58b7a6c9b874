// Part of the shop server stand-in: promotions from the data file's "promo" key (ads, flash sales,
// daily deals, slim banners, lightning sales, group buys, A/B branches, app config), the message
// centre and the rewards / store credit of each user, kept here in memory.
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

class PromoApi implements Api {
    /** Sale times are Los Angeles wall clock, as the app reads them. */
    private static final ZoneId LA = ZoneId.of("America/Los_Angeles");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MMM d", Locale.US);
    /** Group-buy groups are dated from the server's start. */
    private static final long START = System.currentTimeMillis();
    private static final String DEALS_CID = "6829";
    /** Messages of each user (by email), oldest first. */
    private static final Map<String, List<JsonObject>> MESSAGES = new ConcurrentHashMap<>();
    /** When each user (or sid) last read the message list, epoch ms. */
    private static final Map<String, Long> READ = new ConcurrentHashMap<>();
    /** How many of each user's messages were told as a notice, and the last notice id given. */
    private static final Map<String, Integer> NOTICED = new ConcurrentHashMap<>();
    private static final AtomicInteger NOTICE_ID = new AtomicInteger();
    /** Rewards of each user: type, desc, amount (USD), expire_date. */
    private static final Map<String, List<JsonObject>> REWARDS = new ConcurrentHashMap<>();
    /** Devices and users that claimed the app reward. */
    private static final Set<String> CLAIMED = ConcurrentHashMap.newKeySet();
    /** Lightning sale rule id to the users who joined / won it. */
    private static final Map<Integer, Set<String>> JOINED = new ConcurrentHashMap<>(), WON = new ConcurrentHashMap<>();

    @Override
    public void register(ShopServer s) {
        s.on("vela.ad.detail.get", this::ads);
        s.on("/categories/NavCategoriesGet", c -> {
            JsonArray a = new JsonArray();
            for (JsonObject top : c.store.children(CatalogueApi.ROOT)) {
                for (JsonObject f : sales(c, DEALS_CID, false)) {
                    if (c.store.within(Json.str(f, "cid"), Json.str(top, "cid"))) {
                        a.add(Json.obj("categoryId", top.get("cid"), "categoryName", top.get("category_name")));
                        break;
                    }
                }
            }
            return c.ok(Json.obj("NavCategories", a));
        });
        s.on("/flashsale/detail", this::flashSales);
        s.on("/homepages/flashsales/get", this::homeFlashSales);
        s.on("/homepages/dailydeals/get", this::dailyDeals);
        s.on("/promotions/getSlimBannerByCategory", this::slimBanner);
        s.on("/promotions/joinsupersale", this::join);
        s.on("/promotions/iswinner", this::winner);
        s.on("/items/getItemGroupBuyInfo", this::groupBuy);
        s.on("/abtest/user/features/group", c -> {
            JsonObject r = new JsonObject();
            for (String k : c.param("featureKeys", "").split(",")) {
                JsonElement b = promo(c).getAsJsonObject("abtest").get(k.trim());
                if (b != null) r.add(k.trim(), Json.obj("ratioBranch", b));
            }
            return c.ok(r);
        });
        s.on("/site/config/get", c -> "app_config".equals(c.param("type"))
                ? c.ok(promo(c).getAsJsonObject("app_config")) : c.fail(404, "No config of type " + c.param("type")));
        s.on("/msgCenter/msgList", this::messages);
        s.on("/msgCenter/msgStatus", this::messageStatus);
        s.on("/appreward/isShowRewardsPrompt", c -> c.ok(Json.obj("is_show_rewards_prompt",
                !CLAIMED.contains("device:" + c.param("device_id", "")))));
        s.on("/appreward/rewardStatus", c -> {
            String email = UserApi.user(c);
            return c.ok(Json.obj("reward_status", email == null ? 2 : claimed(c, email) ? 1 : 0));
        });
        s.on("/appreward/claim", c -> {
            String email = UserApi.user(c);
            if (email == null) return UserApi.signInFailure(c);
            synchronized (CLAIMED) {
                if (claimed(c, email)) return c.fail(1, "The app reward has already been claimed");
                CLAIMED.add("device:" + c.param("device_id", ""));
                CLAIMED.add(email);
            }
            grant(c, email, "app");
            return c.ok(Json.obj("is_claim_successful", true));
        });
        s.on("/rewardcredits/v2/userRewardCredits", this::credits);
    }

    private static JsonObject promo(Call c) {
        return c.store.data.getAsJsonObject("promo");
    }

    private static List<JsonObject> entries(Call c, String key) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonElement e : promo(c).getAsJsonArray(key)) r.add(e.getAsJsonObject());
        return r;
    }

    /** A USD amount as the app shows it in the asked currency, e.g. "US$3.00". */
    private static String price(Call c, double usd) {
        return Commerce.show(c, c.money(usd));
    }

    private static ZonedDateTime la(long ms) {
        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(ms), LA);
    }

    private static String wall(long ms) {
        return ReviewApi.STAMP.format(la(ms));
    }

    // ---- ads

    /** Ads of a page (cid -1 home, 0 mall) and, with ad_position_id, of that slot (120103 the splash). */
    private JsonObject ads(Call c) {
        JsonObject r = Json.obj("main_carousel", new JsonArray(), "main_slim", new JsonArray());
        for (JsonObject ad : entries(c, "ads")) {
            if (!Json.str(ad, "cid").equals(c.param("cid", "-1")) || !Json.str(ad, "position").equals(c.param("ad_position_id", ""))) continue;
            JsonObject it = ad.has("item_id") ? c.store.item(Json.str(ad, "item_id")) : null;
            if (ad.has("item_id") && (it == null || CatalogueApi.stock(it) == 0)) continue;
            JsonObject o = Json.obj("ad_img_url", c.url("img/ad/" + Json.str(ad, "id") + "_" + Json.str(ad, "size") + ".png"), "ad_gif_url", "");
            if (it != null) o.add("ad_link", Json.obj("api", "vela.item.get", "parameters", Json.obj("item_id", ad.get("item_id"))));
            if (ad.has("category")) o.add("ad_link", Json.obj("api", "vela.items.get", "parameters", Json.obj("cid", ad.get("category"))));
            if (ad.has("page")) o.addProperty("ad_url", c.url("page/" + Json.str(ad, "page")));
            r.getAsJsonArray(Json.str(ad, "place")).add(o);
        }
        return c.ok(r);
    }

    // ---- flash sales

    private static long startOf(JsonObject f) {
        return LocalDate.now(LA).plusDays(f.get("start_days").getAsInt()).atStartOfDay(LA).toInstant().toEpochMilli();
    }

    private static long endOf(JsonObject f) {
        return startOf(f) + f.get("days").getAsLong() * 86_400_000L;
    }

    /** Flash sales of categories within cid (the deals cid: all) running now, or starting later when upcoming. */
    private static List<JsonObject> sales(Call c, String cid, boolean upcoming) {
        long now = System.currentTimeMillis();
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject f : entries(c, "flash_sales")) {
            boolean in = DEALS_CID.equals(cid) || cid.isEmpty() || c.store.within(Json.str(f, "cid"), cid);
            if (in && (upcoming ? startOf(f) > now : startOf(f) <= now && now < endOf(f))) r.add(f);
        }
        r.sort(Comparator.comparingLong(PromoApi::startOf).reversed());
        return r;
    }

    /** Whole-percent discounts of the items in the sale's category, lowest and highest. */
    private static int[] discounts(Call c, JsonObject f) {
        int min = 100, max = 0;
        for (JsonObject it : c.store.items()) {
            if (!c.store.within(Json.str(it, "cid"), Json.str(f, "cid"))) continue;
            int off = (int) Math.round(100 * (1 - it.get("price").getAsDouble() / it.get("list_price").getAsDouble()));
            min = Math.min(min, off);
            max = Math.max(max, off);
        }
        return new int[] {Math.min(min, max), max};
    }

    private static String discountText(int[] d) {
        return d[1] == 0 ? "Special prices" : d[0] == d[1] ? d[1] + "% off" : "Up to " + d[1] + "% off";
    }

    /** Images of the first items of the sale's category. */
    private static List<String> shots(Call c, JsonObject f, int n) {
        List<String> r = new ArrayList<>();
        for (JsonObject it : c.store.items()) {
            if (r.size() < n && c.store.within(Json.str(it, "cid"), Json.str(f, "cid"))) r.add(CatalogueApi.image(c, it, 1));
        }
        return r;
    }

    private JsonObject flashSales(Call c) {
        long now = System.currentTimeMillis();
        String today = LocalDate.now(LA).toString(), size = c.intParam("img_w", 190) + "x" + c.intParam("img_h", 190);
        JsonObject r = Json.obj("today_arrival", new JsonArray(), "current_sales", new JsonArray(), "ending_soon", new JsonArray());
        for (JsonObject f : sales(c, c.param("cid", DEALS_CID), false)) {
            int[] d = discounts(c, f);
            String id = Json.str(f, "id"), start = wall(startOf(f)), end = wall(endOf(f));
            JsonArray imgs = new JsonArray();
            for (String u : shots(c, f, 4)) imgs.add(Json.obj("image_url", u));
            JsonObject o = Json.obj("display_text", f.get("title"), "categories_name", c.store.category(Json.str(f, "cid")).get("category_name"),
                    "cid", f.get("cid"), "flash_sales_logo", c.url("img/flash/" + id + "_logo_120x60.png"),
                    "backgroud_image", c.url("img/flash/" + id + "_" + size + ".png"), "discount_show_type", d[0] == d[1] ? "fixed" : "upto",
                    "discount_show_value", d[1], "discount_show_min", d[0], "discount_show_max", d[1], "discount_value", d[1],
                    "discount_text", discountText(d), "sale_ends_text", "Ends " + DAY.format(la(endOf(f) - 1)),
                    "display_date_range", DAY.format(la(startOf(f))) + " - " + DAY.format(la(endOf(f) - 1)),
                    "start_time", start, "end_time", end,
                    "hyaline_image", Json.obj("background_color", f.get("color"), "image_url", c.url("img/flash/" + id + "_hyaline_300x300.png")),
                    "category_muti_images", imgs);
            if (!Json.str(f, "tag").isEmpty()) o.add("superscript", Json.obj("text", f.get("tag"), "name", f.get("tag")));
            String list = endOf(f) - now < 86_400_000L ? "ending_soon" : start.startsWith(today) ? "today_arrival" : "current_sales";
            r.getAsJsonArray(list).add(o);
        }
        return c.ok(Json.obj("flash_sales", r));
    }

    /** The home block: running sales, then upcoming ones, at most count in all. */
    private JsonObject homeFlashSales(Call c) {
        int count = c.intParam("count", 18), pos = 0;
        JsonArray lists = new JsonArray();
        List<String> cids = new ArrayList<>();
        for (boolean upcoming : new boolean[] {false, true}) {
            JsonArray a = new JsonArray();
            for (JsonObject f : sales(c, DEALS_CID, upcoming)) {
                if (pos >= count) break;
                String id = Json.str(f, "id");
                cids.add(Json.str(f, "cid"));
                a.add(Json.obj("prodLink", c.url("flashsale/" + id), "prodImgSrc", String.join("", shots(c, f, 1)),
                        "prodImgHyaline", c.url("img/flash/" + id + "_hyaline_300x300.png"),
                        "logoImgSrc", c.url("img/flash/" + id + "_logo_120x60.png"),
                        "cpid", f.get("id"), "pos", ++pos, "brandTitleFull", f.get("title"),
                        "brandTitle", c.store.category(Json.str(f, "cid")).get("category_name"), "text", discountText(discounts(c, f)),
                        "dateRange", DAY.format(la(startOf(f))) + " - " + DAY.format(la(endOf(f) - 1)),
                        "endTime", ReviewApi.STAMP.format(la(upcoming ? startOf(f) : endOf(f)).withZoneSameInstant(ZoneId.systemDefault())),
                        "type", upcoming ? 2 : 1, "discountText", discountText(discounts(c, f)), "highlightText", f.get("tag"),
                        "hyalineBgColor", f.get("color")));
            }
            lists.add(a);
        }
        return c.ok(Json.obj("id", "flashsales", "flashsaleTitle", "Flash Sales", "ctr_cids", String.join(",", cids), "flashsaleList", lists));
    }

    /** Discounted items in stock, biggest discount first, turned by one place a day, in lists of "size". */
    private JsonObject dailyDeals(Call c) {
        JsonObject cfg = promo(c).getAsJsonObject("daily_deals");
        List<JsonObject> deals = new ArrayList<>();
        for (JsonObject it : c.store.items()) {
            if (CatalogueApi.stock(it) > 0 && it.get("price").getAsDouble() < it.get("list_price").getAsDouble()) deals.add(it);
        }
        deals.sort(Comparator.comparingDouble(it -> it.get("price").getAsDouble() / it.get("list_price").getAsDouble()));
        if (!deals.isEmpty()) Collections.rotate(deals, -(int) (LocalDate.now(LA).toEpochDay() % deals.size()));
        int size = cfg.get("size").getAsInt();
        JsonArray lists = new JsonArray();
        for (int i = 0; i < cfg.get("lists").getAsInt() && i * size < deals.size(); i++) {
            JsonArray items = new JsonArray();
            for (JsonObject it : deals.subList(i * size, Math.min(deals.size(), (i + 1) * size))) {
                double p = it.get("price").getAsDouble(), l = it.get("list_price").getAsDouble();
                items.add(Json.obj("product_id", it.get("item_id"), "product_name", it.get("item_name"), "product_img", CatalogueApi.image(c, it, 1),
                        "discount_text", Math.round(100 * (1 - p / l)) + "% OFF", "final_price", c.money(p), "listing_price", c.money(l)));
            }
            lists.add(Json.obj("items", items));
        }
        return c.ok(lists);
    }

    /** The banner of the nearest category at or above cid ("71": every category). */
    private JsonObject slimBanner(Call c) {
        String cid = c.param("cid", "0");
        JsonObject best = null;
        for (JsonObject b : entries(c, "slim_banners")) {
            boolean fits = CatalogueApi.ROOT.equals(Json.str(b, "cid")) || c.store.within(cid, Json.str(b, "cid"));
            if (fits && (best == null || CatalogueApi.ROOT.equals(Json.str(best, "cid")))) best = b;
        }
        if (best == null) return c.ok(new JsonObject());
        int lang = 1;
        for (JsonElement e : c.store.list("languages")) {
            if (Json.str(e.getAsJsonObject(), "language_code").equals(c.param("language"))) lang = e.getAsJsonObject().get("language_id").getAsInt();
        }
        long end = LocalDate.now(LA).plusDays(best.get("days").getAsInt()).atStartOfDay(LA).toInstant().toEpochMilli();
        return c.ok(Json.obj("slimbanner", Json.obj("id", Json.str(best, "id"), "categoryId", best.get("cid"), "content", best.get("content"),
                "endTimestamp", end, "languageId", lang, "name", best.get("name"),
                "redContent", best.has("amount") ? price(c, best.get("amount").getAsDouble()) : Json.str(best, "red"),
                "templateId", best.get("template"))));
    }

    // ---- lightning sales and group buys

    private static JsonObject rule(Call c, int ruleId, String pid) {
        for (JsonObject r : entries(c, "super_sales")) {
            if (r.get("rule_id").getAsInt() == ruleId && Json.str(r, "item_id").equals(pid)) return r;
        }
        return null;
    }

    private static long ruleStart(JsonObject r) {
        return START + r.get("start_hours").getAsLong() * 3_600_000L;
    }

    private static int remain(JsonObject r) {
        return r.get("quantity").getAsInt() - WON.computeIfAbsent(r.get("rule_id").getAsInt(), k -> ConcurrentHashMap.newKeySet()).size();
    }

    /** The item's lightning sale running now, or null. */
    static JsonObject running(Call c, String itemId) {
        long now = System.currentTimeMillis();
        for (JsonObject r : entries(c, "super_sales")) {
            long start = ruleStart(r);
            if (Json.str(r, "item_id").equals(itemId) && start <= now && now < start + r.get("hours").getAsLong() * 3_600_000L) return r;
        }
        return null;
    }

    /** The item's running lightning sale when the user (email) won it, else null. */
    static JsonObject won(Call c, String itemId, String email) {
        JsonObject r = running(c, itemId);
        return r != null && email != null && WON.getOrDefault(r.get("rule_id").getAsInt(), Set.of()).contains(email) ? r : null;
    }

    private JsonObject join(Call c) {
        String email = UserApi.user(c);
        if (email == null) return UserApi.signInFailure(c);
        JsonObject r = rule(c, c.intParam("ruleId", 0), c.param("pid", ""));
        if (r == null) return c.fail(404, "No lightning sale " + c.param("ruleId") + " for item " + c.param("pid"));
        long now = System.currentTimeMillis(), start = ruleStart(r);
        String why = now < start ? "The lightning sale has not started yet" : now >= start + r.get("hours").getAsLong() * 3_600_000L
                ? "The lightning sale has ended" : remain(r) <= 0 ? "The lightning sale is sold out" : null;
        if (why == null) JOINED.computeIfAbsent(r.get("rule_id").getAsInt(), k -> ConcurrentHashMap.newKeySet()).add(email);
        return c.ok(Json.obj("result", why == null, "info", why == null ? remain(r) + " left at " + price(c, r.get("price").getAsDouble()) : why));
    }

    /** 0 lost (not joined or sold out), 1 already won before, 2 won now. */
    private JsonObject winner(Call c) {
        String email = UserApi.user(c);
        if (email == null) return UserApi.signInFailure(c);
        JsonObject r = rule(c, c.intParam("ruleId", 0), c.param("pid", ""));
        if (r == null) return c.fail(404, "No lightning sale " + c.param("ruleId") + " for item " + c.param("pid"));
        int id = r.get("rule_id").getAsInt();
        synchronized (WON) {
            Set<String> won = WON.computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
            if (won.contains(email)) return c.ok(Json.obj("result", 1));
            boolean win = JOINED.getOrDefault(id, Set.of()).remove(email) && remain(r) > 0 && won.add(email);
            return c.ok(Json.obj("result", win ? 2 : 0));
        }
    }

    /** Open groups of an item's group buy (or the one groupbuy_id), with their members. */
    private JsonObject groupBuy(Call c) {
        String pid = c.param("product_ids", "").split(",")[0], gid = c.param("groupbuy_id", "");
        JsonArray info = new JsonArray();
        for (JsonObject g : entries(c, "group_buys")) {
            if (!pid.isEmpty() && !Json.str(g, "item_id").equals(pid)) continue;
            JsonArray groups = new JsonArray();
            int total = 0;
            for (JsonElement e : g.getAsJsonArray("groups")) {
                JsonObject grp = e.getAsJsonObject();
                JsonArray members = grp.getAsJsonArray("members"), customers = new JsonArray();
                total += members.size();
                if (!gid.isEmpty() && !gid.equals(Json.str(grp, "id"))) continue;
                for (JsonElement m : members) {
                    String id = m.getAsJsonArray().get(0).getAsString();
                    customers.add(Json.obj("customerId", id, "customerName", m.getAsJsonArray().get(1), "customerPhoto",
                            c.url("img/avatar/" + id + "_80x80.png"), "sponsor", customers.size() == 0));
                }
                long created = START - grp.get("hours_ago").getAsLong() * 3_600_000L;
                groups.add(Json.obj("groupbuyId", grp.get("id"), "createTime", String.valueOf(created),
                        "endTime", String.valueOf(created + g.get("hours").getAsLong() * 3_600_000L),
                        "needCount", Math.max(0, g.get("need").getAsInt() - members.size()), "customerInfoList", customers));
            }
            info.add(Json.obj("price", c.money(g.get("price").getAsDouble()), "productId", g.get("item_id"), "totalCount", total, "groups", groups));
        }
        return info.size() == 0 ? c.fail(404, "No group buy for item " + pid) : c.ok(Json.obj("groupbuyInfo", info));
    }

    /**
     * Group gid of the item's group buy as an order line's group_buying (OrderItem reads it), or
     * null when there is no such group. Status 1 open, 2 complete, 0 ended short of buyers.
     */
    static JsonObject group(Call c, String itemId, int gid) {
        for (JsonObject g : entries(c, "group_buys")) {
            if (!Json.str(g, "item_id").equals(itemId)) continue;
            for (JsonElement e : g.getAsJsonArray("groups")) {
                JsonObject grp = e.getAsJsonObject();
                if (grp.get("id").getAsInt() != gid) continue;
                int joined = grp.getAsJsonArray("members").size(), need = Math.max(0, g.get("need").getAsInt() - joined);
                long end = START + (g.get("hours").getAsLong() - grp.get("hours_ago").getAsLong()) * 3_600_000L;
                int status = need == 0 ? 2 : System.currentTimeMillis() < end ? 1 : 0;
                String name = status == 2 ? "Group complete" : status == 0 ? "Group buy failed"
                        : need + (need == 1 ? " more person needed" : " more people needed");
                return Json.obj("groupbuying_id", String.valueOf(gid), "group_buy_code", "G" + gid, "joined_nums", joined,
                        "accomplish_nums", g.get("need"), "is_sponsor", 0, "status", status, "status_name", name,
                        "status_tips", status == 1 ? "Ends " + wall(end) : "");
            }
        }
        return null;
    }

    /**
     * The lightning-sale and group-buy fields ProductInfo.parseItem reads, added to an item's JSON
     * while the sale runs (for the catalogue's item form).
     */
    static void decorate(Call c, String itemId, JsonObject out) {
        long now = System.currentTimeMillis();
        for (JsonObject r : entries(c, "super_sales")) {
            long start = ruleStart(r), end = start + r.get("hours").getAsLong() * 3_600_000L;
            if (!Json.str(r, "item_id").equals(itemId) || now >= end) continue;
            out.add("super_sale", Json.obj("rule_id", r.get("rule_id"), "bought", r.get("quantity").getAsInt() - remain(r), "remain", remain(r),
                    "start_time", String.valueOf(start), "end_time", String.valueOf(end), "version", 2));
            out.add("specialPromotionIcons", Json.arr(List.of("iconlightningsale")));
        }
        for (JsonObject g : entries(c, "group_buys")) {
            if (!Json.str(g, "item_id").equals(itemId)) continue;
            out.addProperty("is_groupbuying", true);
            out.addProperty("groupbuy_status", true);
            out.addProperty("groupbuying_price", c.money(g.get("price").getAsDouble()));
            out.addProperty("groupbuy_member_num", g.get("need").getAsInt());
            out.addProperty("groupbuy_promotion_end_timestamp", String.valueOf(START + g.get("hours").getAsLong() * 3_600_000L));
        }
    }

    // ---- messages

    /** Adds a message for a user: type PROM, REWD, ORDR, REVW, TICK or OTHR; extra is the order / review / category id. */
    static void message(String email, String type, String title, String body, String extra) {
        MESSAGES.computeIfAbsent(email, k -> new CopyOnWriteArrayList<>()).add(Json.obj("msg_title", title, "msg_body", body,
                "begin_valid_time", System.currentTimeMillis(), "msg_type", type, "template_variable", extra));
    }

    /** The user's messages and one PROM message per running flash sale, newest first. */
    private static List<JsonObject> inbox(Call c, String email) {
        List<JsonObject> r = new ArrayList<>(email == null ? List.of() : MESSAGES.getOrDefault(email, List.of()));
        for (JsonObject f : sales(c, DEALS_CID, false)) {
            r.add(Json.obj("msg_title", f.get("title"), "msg_body", discountText(discounts(c, f)) + ", until " + DAY.format(la(endOf(f) - 1)),
                    "begin_valid_time", startOf(f),
                    "msg_type", "PROM", "template_variable", f.get("cid"), "end_valid_time", wall(endOf(f)),
                    "pic_url", c.url("img/flash/" + Json.str(f, "id") + "_600x300.png")));
        }
        r.sort(Comparator.comparingLong((JsonObject m) -> m.get("begin_valid_time").getAsLong()).reversed());
        return r;
    }

    private JsonObject messages(Call c) {
        String email = UserApi.user(c);
        READ.put(email != null ? email : "sid:" + c.param("sid", ""), System.currentTimeMillis());
        return c.ok(Json.obj("msgList", ReviewApi.page(inbox(c, email), c.intParam("page_no", 1), c.intParam("page_size", 10))));
    }

    private JsonObject messageStatus(Call c) {
        String email = UserApi.user(c);
        long read = READ.getOrDefault(email != null ? email : "sid:" + c.param("sid", ""), 0L), seen;
        try {
            seen = Long.parseLong(c.param("flashSaleTime", "0"));
        } catch (NumberFormatException e) {
            seen = 0;
        }
        boolean news = false, sale = false;
        for (JsonObject m : inbox(c, email)) news |= m.get("begin_valid_time").getAsLong() > read;
        for (JsonObject f : sales(c, DEALS_CID, false)) sale |= startOf(f) > seen;
        JsonObject r = Json.obj("isHaveNewMsgs", news, "isHaveNewFlashSale", sale);
        List<JsonObject> own = email == null ? List.of() : MESSAGES.getOrDefault(email, List.of());
        if (!own.isEmpty() && own.size() > NOTICED.getOrDefault(email, 0)) { // the newest message, told once as a notice
            NOTICED.put(email, own.size());
            JsonObject m = own.get(own.size() - 1);
            r.add("info", Json.obj("msg_id", NOTICE_ID.incrementAndGet(), "msg_title", m.get("msg_title"), "msg_body", m.get("msg_body"),
                    "css_body", "[{\"type\":\"button\",\"text\":\"I know\"}]"));
        }
        return c.ok(r);
    }

    // ---- rewards and store credit

    private static boolean claimed(Call c, String email) {
        return CLAIMED.contains(email) || CLAIMED.contains("device:" + c.param("device_id", ""));
    }

    /** Gives the user the reward of a rule of promo.rewards ("app", "review") and tells them in a message. */
    static void grant(Call c, String email, String rule) {
        JsonObject r = promo(c).getAsJsonObject("rewards").getAsJsonObject(rule);
        LocalDate expires = LocalDate.now().plusDays(r.get("days").getAsInt());
        REWARDS.computeIfAbsent(email, k -> new CopyOnWriteArrayList<>()).add(Json.obj("type", r.get("type"), "desc", r.get("desc"),
                "amount", r.get("amount"), "expire_date", expires.toString()));
        message(email, "REWD", "You got " + price(c, r.get("amount").getAsDouble()) + " " + Json.str(r, "type"), Json.str(r, "desc"), rule);
    }

    /** Store credit the user was granted here (unexpired), in USD: for Commerce's checkout balance. */
    static double granted(String email) {
        double t = 0;
        for (JsonObject r : REWARDS.getOrDefault(email, List.of())) {
            if (!LocalDate.parse(Json.str(r, "expire_date")).isBefore(LocalDate.now())) t += r.get("amount").getAsDouble();
        }
        return t;
    }

    private static JsonObject reward(Call c, String type, String desc, double usd, LocalDate exp) {
        long left = exp.toEpochDay() - LocalDate.now().toEpochDay();
        int tipDays = promo(c).getAsJsonObject("rewards").get("tip_days").getAsInt();
        return Json.obj("type", type, "desc", desc, "amount_txt", price(c, usd), "expire_date", exp.toString(),
                "expire_tip", left <= tipDays ? "Expires in " + left + (left == 1 ? " day" : " days") : "", "action_link", "");
    }

    /** The user's granted rewards, the checkout's limit rewards (Commerce) and the store credit balance it can spend. */
    private JsonObject credits(Call c) {
        String email = UserApi.user(c);
        if (email == null) return UserApi.signInFailure(c);
        JsonArray list = new JsonArray(), limit = new JsonArray();
        for (JsonObject r : REWARDS.getOrDefault(email, List.of())) {
            LocalDate exp = LocalDate.parse(Json.str(r, "expire_date"));
            if (!exp.isBefore(LocalDate.now())) list.add(reward(c, Json.str(r, "type"), Json.str(r, "desc"), r.get("amount").getAsDouble(), exp));
        }
        Commerce k = Commerce.of(c.store);
        double credit;
        synchronized (k) {
            credit = k.credit(c, "user:" + email);
            LocalDate started = Instant.ofEpochMilli(START).atZone(ZoneId.systemDefault()).toLocalDate();
            for (JsonObject w : k.rewards(c, "user:" + email)) {
                limit.add(reward(c, "Reward", "For orders over " + price(c, w.get("limit_amount").getAsDouble()), w.get("amount").getAsDouble(),
                        started.plusDays(w.get("days").getAsInt())));
            }
        }
        JsonObject summary = Json.obj("store_credit", Json.obj("amount", Commerce.amount(c, c.money(credit)), "currency", c.currency(),
                "currency_order", "1", "display_txt", "Store credit: " + price(c, credit), "link", ""));
        return c.ok(Json.obj("summary", summary, "list", list, "limit", limit));
    }
}
