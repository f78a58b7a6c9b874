// Part of the shop server stand-in: reviews and community posts (lists, photos, replies, likes,
// writing, editing, deleting, the photo upload), the product questions and answers, and reports of
// products, reviews and posts. Reviews and questions live in the data file's lists, changed under
// the store's lock; likes and reports are kept here.
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ReviewApi implements Api {
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US);
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    /** Who liked each review: user emails, or "device:"/"sid:" keys for signed-out likes. */
    private static final Map<String, Set<String>> LIKES = new ConcurrentHashMap<>();
    /** Reports sent: type (1 product, 2 review or post), object_id, text and who sent it (email, or "sid:" for a guest). */
    private static final List<JsonObject> REPORTS = new ArrayList<>();

    private interface UserHandler {
        JsonObject handle(String email, JsonObject user) throws Exception;
    }

    @Override
    public void register(ShopServer s) {
        s.on("/review/itemReviews", c -> {
            String id = c.param("item_id", "");
            List<JsonObject> all = reviews(c, r -> id.equals(Json.str(r, "item_id")));
            return c.ok(Json.obj("reviews", list(c, page(all, c.intParam("page_no", 1), c.intParam("page_size", 8)), false)));
        });
        s.on("/review/productPhotos", c -> photos(c, reviews(c, r -> c.param("productId", "").equals(Json.str(r, "item_id")) && shots(r) > 0)));
        s.on("/review/allPhotos", c -> {
            List<JsonObject> all = reviews(c, r -> shots(r) > 0);
            JsonObject info = photos(c, page(all, c.intParam("page", 1), c.intParam("size", 20)));
            info.getAsJsonObject("info").addProperty("total", all.size());
            return info;
        });
        s.on("/review/getProductReviewPhotosByCustomerId", c -> photos(c, reviews(c,
                r -> c.param("productId", "").equals(Json.str(r, "item_id")) && c.param("customerId", "").equals(Json.str(r, "customer_id")))));
        s.on("/review/getReviewByReviewId", c -> {
            JsonObject r = review(c, c.param("reviewId", ""));
            if (r == null) return c.fail(404, "No review " + c.param("reviewId"));
            JsonObject o = camel(c, r);
            snake(c, r).entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
            return c.ok(Json.obj("review", o));
        });
        s.on("/review/userReviews", this::userReviews);
        s.on("/review/removeReviewsByReviewId", c -> withUser(c, (email, u) -> {
            synchronized (c.store) {
                JsonObject r = review(c, c.param("reviewId", ""));
                if (r == null || !mine(r, u)) return c.fail(404, "No review " + c.param("reviewId") + " of yours");
                c.store.list("reviews").remove(r);
            }
            return c.ok(Json.obj("remove_status", "True"));
        }));
        s.on("/review/userShippedNeedReviews", c -> withUser(c, (email, u) -> {
            List<String[]> lines = shipped(c, email);
            lines.removeIf(l -> !reviews(c, r -> mine(r, u) && l[1].equals(Json.str(r, "item_id"))).isEmpty());
            JsonArray a = new JsonArray();
            for (String[] l : page(lines, c.intParam("page_no", 1), 10)) a.add(Json.obj("productId", l[1], "packageId", l[0], "orderId", l[0]));
            return c.ok(Json.obj("productReviewRefs", a));
        }));
        s.on("/review/itemReviews/submit", this::submit);
        s.on("/review/reply", this::reply);
        s.on("vela.item.review.like", this::like);
        s.on("/report/violation", c -> {
            String id = c.param("object_id", ""), text = c.param("text", "").trim(), email = UserApi.user(c);
            boolean product = "1".equals(c.param("type"));
            if (product ? c.store.item(id) == null : review(c, id) == null) return c.fail(404, "Nothing to report with id " + id);
            if (text.isEmpty()) return c.fail(1, "Please tell us what is wrong");
            synchronized (REPORTS) {
                REPORTS.add(Json.obj("type", product ? 1 : 2, "object_id", id, "text", text, "by", email != null ? email : "sid:" + c.param("sid", "")));
                return c.ok(Json.obj("status", "Thank you, we have received your report (#" + REPORTS.size() + ")"));
            }
        });
        s.on("/product_uploader/review_upload.php", this::upload);
        s.on("vela.item.qas.get", c -> {
            String id = c.param("item_id", "");
            List<JsonObject> all = questions(c, q -> id.equals(Json.str(q, "item_id")));
            JsonArray a = new JsonArray();
            for (JsonObject q : page(all, c.intParam("page_no", 1), c.intParam("page_size", 8))) a.add(question(q));
            return c.ok(Json.obj("qas", a));
        });
        s.on("vela.item.qa.submit", this::ask);
        s.on("/qas/qaReply", this::answer);
        s.on("/qas/userQAs", c -> withUser(c, (email, u) -> {
            List<JsonObject> all = questions(c, q -> Json.str(q, "customer_id").equals(Json.str(u, "user_id")));
            JsonArray a = new JsonArray();
            for (JsonObject q : page(all, c.intParam("page_no", 1), c.intParam("page_size", 10))) {
                JsonObject o = question(q);
                o.addProperty("has_imgs", false);
                o.addProperty("is_recommended", false);
                o.addProperty("photo_url", photo(c, q));
                a.add(o);
            }
            return c.ok(Json.obj("qas", a, "total_results", all.size()));
        }));
    }

    private static JsonObject withUser(Call c, UserHandler h) throws Exception {
        String email = UserApi.user(c);
        return email == null ? UserApi.signInFailure(c) : h.handle(email, c.store.users.get(email));
    }

    // ---- reviews

    /** Reviews (and posts) that pass keep, newest first, copied under the store's lock. */
    private static List<JsonObject> reviews(Call c, Predicate<JsonObject> keep) {
        return select(c, "reviews", keep);
    }

    private static List<JsonObject> questions(Call c, Predicate<JsonObject> keep) {
        return select(c, "questions", keep);
    }

    private static List<JsonObject> select(Call c, String key, Predicate<JsonObject> keep) {
        List<JsonObject> r = new ArrayList<>();
        synchronized (c.store) {
            for (JsonElement e : c.store.list(key)) if (keep.test(e.getAsJsonObject())) r.add(e.getAsJsonObject());
        }
        r.sort((a, b) -> Json.str(b, "date").compareTo(Json.str(a, "date")));
        return r;
    }

    private static JsonObject review(Call c, String id) {
        List<JsonObject> r = reviews(c, o -> id.equals(Json.str(o, "review_id")));
        return r.isEmpty() ? null : r.get(0);
    }

    /** [order id, item id] of each line of the user's shipped or delivered orders (Commerce's orders). */
    private static List<String[]> shipped(Call c, String email) {
        List<String[]> r = new ArrayList<>();
        Commerce k = Commerce.of(c.store);
        synchronized (k) {
            for (Map.Entry<String, JsonObject> o : k.orders.entrySet()) {
                int status = o.getValue().get("status").getAsInt();
                if (!Json.str(o.getValue(), "owner").equals("user:" + email) || status != 3 && status != 4) continue;
                for (JsonElement l : o.getValue().getAsJsonArray("lines")) r.add(new String[] {o.getKey(), Json.str(l.getAsJsonObject(), "item_id")});
            }
        }
        return r;
    }

    static <T> List<T> page(List<T> all, int pageNo, int size) {
        size = Math.max(1, size);
        int from = Math.min(all.size(), (Math.max(1, pageNo) - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static boolean mine(JsonObject r, JsonObject user) {
        return Json.str(r, "customer_id").equals(Json.str(user, "user_id"));
    }

    /** 1 for a community post (not about one item), else 0. */
    private static int type(JsonObject r) {
        return r.has("review_type") ? r.get("review_type").getAsInt() : 0;
    }

    /** Number of photos: generated ones ("images") or uploaded files ("photos"). */
    private static int shots(JsonObject r) {
        return r.has("photos") ? r.getAsJsonArray("photos").size() : r.get("images").getAsInt();
    }

    /** The "date" (yyyy-MM-dd HH:mm:ss) of a review, reply, question or answer as the app shows it. */
    private static String shown(JsonObject o) {
        return LocalDateTime.parse(Json.str(o, "date"), STAMP).format(SHOWN);
    }

    private static long seconds(JsonObject o) {
        return LocalDateTime.parse(Json.str(o, "date"), STAMP).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The registered user with that customer id, or null. */
    private static JsonObject customer(Store st, String id) {
        for (JsonObject u : st.users.values()) if (Json.str(u, "user_id").equals(id)) return u;
        return null;
    }

    /** Avatar of the author of o (a review, reply or question): the user's own photo, else a placeholder. */
    private static String photo(Call c, JsonObject o) {
        JsonObject u = customer(c.store, Json.str(o, "customer_id"));
        if (u == null) return o.has("customer_id") ? c.url("img/avatar/" + Json.str(o, "customer_id") + "_80x80.png") : "";
        String p = Json.str(u, "photo_url");
        return p.startsWith("/") ? c.url(p.substring(1)) : p;
    }

    /** Key of whoever calls: the user's email, else the device, else the sid. */
    private static String liker(Call c) {
        String email = UserApi.user(c);
        return email != null ? email : c.param("device") != null ? "device:" + c.param("device") : "sid:" + c.param("sid", "");
    }

    private static Set<String> likers(JsonObject r) {
        return LIKES.computeIfAbsent(Json.str(r, "review_id"), k -> ConcurrentHashMap.newKeySet());
    }

    private static int likes(JsonObject r) {
        return (r.has("likes") ? r.get("likes").getAsInt() : 0) + likers(r).size();
    }

    private static JsonArray replies(Call c, JsonObject r) {
        JsonArray a = new JsonArray();
        if (r.has("replies")) {
            for (JsonElement e : r.getAsJsonArray("replies")) {
                JsonObject p = e.getAsJsonObject();
                a.add(Json.obj("customer_id", p.get("customer_id"), "customer_name", p.get("customer_name"),
                        "customer_photo_url", photo(c, p), "customer_country_image_name", p.get("country"),
                        "formated_date", shown(p), "reply_text", p.get("text")));
            }
        }
        return a;
    }

    private static int replyCount(JsonObject r) {
        return r.has("replies") ? r.getAsJsonArray("replies").size() : 0;
    }

    /** The review's photos; full adds the sizes and ids ReviewImgs reads. Uploaded ones are served from /files/. */
    private static JsonArray imgs(Call c, JsonObject r, boolean full) {
        JsonArray a = new JsonArray();
        String id = Json.str(r, "review_id");
        for (int k = 1; k <= shots(r); k++) {
            String name = r.has("photos") ? r.getAsJsonArray("photos").get(k - 1).getAsString() : null;
            String base = "img/review/" + id + "_" + k + "_";
            Function<String, String> url = size -> c.url(name != null ? "files/" + name : base + size + ".png");
            JsonObject o = Json.obj("big_img_url", url.apply("500x500"), "mobile_image_url", url.apply("360x360"));
            if (full) {
                o.addProperty("middle_image_url", url.apply("240x240"));
                o.addProperty("small_image_url", url.apply("100x100"));
                o.addProperty("img_id", name != null ? name : Json.str(r, "date").substring(0, 7).replace("-", "") + "/" + id + "_" + k);
                o.addProperty("position", k);
            }
            a.add(o);
        }
        return a;
    }

    /** Height and width of each photo: 500 for all. */
    private static JsonArray sizes(JsonObject r) {
        JsonArray a = new JsonArray();
        for (int k = 0; k < shots(r); k++) a.add(500);
        return a;
    }

    /** The reviewed item's fields (from the catalogue's item form), or null for a post. */
    private static JsonObject product(Call c, JsonObject r, boolean detail, String... keys) {
        JsonObject it = c.store.item(Json.str(r, "item_id"));
        return it == null ? null : Json.pick(CatalogueApi.item(c, it, detail), keys);
    }

    /** The form BabyReview.parseItem reads. */
    private static JsonObject snake(Call c, JsonObject r) {
        return Json.obj("review_id", r.get("review_id"), "item_id", r.get("item_id"), "customer_id", r.get("customer_id"),
                "customer_name", r.get("customer_name"), "customer_country_image_name", r.get("country"), "photo_url", photo(c, r),
                "formated_date", shown(r), "review_text", r.get("content"), "review_rating", r.get("rating"), "order", r.get("order"),
                "approved", 1, "currentUserLike", likers(r).contains(liker(c)), "replyCount", replyCount(r), "likeCount", likes(r),
                "shareType", type(r) + 1, "shareUrl", c.url("review/" + Json.str(r, "review_id") + ".html"),
                "review_imgs", imgs(c, r, false), "review_replies", replies(c, r));
    }

    /** The form ReviewAllPhotosItemData.parseProductReviewItem reads. */
    private static JsonObject camel(Call c, JsonObject r) {
        JsonObject o = Json.obj("reviewId", r.get("review_id").getAsInt(), "productId", r.get("item_id").getAsInt(),
                "customerId", r.get("customer_id"), "customerName", r.get("customer_name"), "customerPhotoUrl", photo(c, r),
                "customer_country_image_name", r.get("country"), "rate", r.get("rating"), "dateAdded", String.valueOf(seconds(r)),
                "approved", 1, "content", r.get("content"), "order", r.get("order"), "reviewImgs", imgs(c, r, true),
                "reviewImgsHeightSizes", sizes(r), "reviewImgsWeightSizes", sizes(r), "currentUserLike", likers(r).contains(liker(c)),
                "replyCount", replyCount(r), "likeCount", likes(r), "reviewType", type(r), "reviewReplies", replies(c, r),
                "shareType", type(r) + 1, "shareUrl", c.url("review/" + Json.str(r, "review_id") + ".html"));
        JsonObject p = product(c, r, true, "item_id", "item_name", "item_imgs_small");
        if (p != null) o.add("productRetrenchedDto", p);
        return o;
    }

    private static JsonArray list(Call c, List<JsonObject> rs, boolean user) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rs) {
            JsonObject o = snake(c, r);
            if (user) {
                o.addProperty("has_imgs", shots(r) > 0);
                o.addProperty("reviewType", type(r));
                o.add("reviewImgsHeightSizes", sizes(r));
                o.add("reviewImgsWeightSizes", sizes(r));
                JsonObject p = product(c, r, false, "item_name", "cate_show_imgs");
                if (p != null) o.add("productRetrenchedDto", p);
            }
            a.add(o);
        }
        return a;
    }

    private static JsonObject photos(Call c, List<JsonObject> rs) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rs) a.add(camel(c, r));
        return c.ok(Json.obj("total", rs.size(), "reviews", a));
    }

    /** Another customer's reviews (customerId), or the signed-in user's, of one item (pid) or of one type. */
    private JsonObject userReviews(Call c) throws Exception {
        String other = c.param("customerId");
        if (other != null) return userList(c, reviews(c, r -> other.equals(Json.str(r, "customer_id"))));
        return withUser(c, (email, u) -> {
            String pid = c.param("pid"), type = c.param("review_type");
            return userList(c, reviews(c, r -> mine(r, u) && (pid == null || pid.equals(Json.str(r, "item_id")))
                    && (type == null || type.equals(String.valueOf(type(r))))));
        });
    }

    private static JsonObject userList(Call c, List<JsonObject> all) {
        return c.ok(Json.obj("total_results", all.size(), "reviews", list(c, page(all, c.intParam("page_no", 1), 10), true)));
    }

    /** Display name of a user: the nickname, else the email's local part. */
    private static String name(JsonObject u) {
        String nick = Json.str(u, "nick"), email = Json.str(u, "email");
        return nick.isEmpty() ? email.substring(0, email.indexOf('@')) : nick;
    }

    /** ISO 2 code of the user's country (profile country or default country), else the app's country_code. */
    private static String country(Call c, JsonObject u) {
        for (JsonElement e : c.store.list("countries")) {
            JsonObject k = e.getAsJsonObject();
            if (Json.str(k, "country_iso_code_3").equals(Json.str(u, "country"))
                    || Json.str(k, "country_id").equals(Json.str(u, "default_country_id"))) return Json.str(k, "country_iso_code_2");
        }
        return c.param("country_code", "US");
    }

    /** Uploaded photo names of a "|"-separated list of their URLs, the ones the store holds. */
    private static List<String> uploaded(Call c, String urls) {
        List<String> r = new ArrayList<>();
        for (String u : urls == null ? new String[0] : urls.split("\\|")) {
            String name = u.substring(u.indexOf("/files/") + 1).replaceFirst("^files/", "");
            if (c.store.files.containsKey(name)) r.add(name);
        }
        return r;
    }

    /** A new review (or post with review_type 1), or an edit of the user's review_id or of their review of that item. */
    private JsonObject submit(Call c) throws Exception {
        return withUser(c, (email, u) -> {
            boolean post = "1".equals(c.param("review_type"));
            String item = post ? "0" : c.param("item_id", "");
            int rating = c.intParam("review_rating", 0);
            String text = c.param("review_text", "").trim();
            if (!post && c.store.item(item) == null) return c.fail(404, "No item " + item);
            if (rating < 1 || rating > 5) return c.fail(1, "The rating is 1 to 5 stars");
            if (text.isEmpty()) return c.fail(1, "Please write your review");
            List<String> photos = uploaded(c, c.param("old_review_imgs"));
            photos.addAll(uploaded(c, c.param("review_imgs")));
            String id = c.param("review_id", "");
            boolean added, bought = false;
            for (String[] l : shipped(c, email)) bought |= l[1].equals(item);
            synchronized (c.store) {
                JsonObject r = null;
                for (JsonObject o : reviews(c, o -> mine(o, u))) {
                    if (id.isEmpty() ? !post && item.equals(Json.str(o, "item_id")) : id.equals(Json.str(o, "review_id"))) r = o;
                }
                if (!id.isEmpty() && r == null) return c.fail(404, "No review " + id + " of yours");
                added = r == null;
                if (added) {
                    int next = 5001;
                    for (JsonElement e : c.store.list("reviews")) next = Math.max(next, e.getAsJsonObject().get("review_id").getAsInt() + 1);
                    r = Json.obj("review_id", String.valueOf(next), "item_id", item, "review_type", post ? 1 : 0,
                            "customer_id", u.get("user_id").getAsInt(), "likes", 0, "order", bought ? 1 : 0, "replies", new JsonArray());
                    c.store.list("reviews").add(r);
                }
                r.addProperty("customer_name", c.param("customer_name", name(u)));
                r.addProperty("country", country(c, u));
                r.addProperty("rating", rating);
                r.addProperty("content", text);
                r.addProperty("date", LocalDateTime.now().format(STAMP));
                r.add("photos", Json.arr(photos));
            }
            if (added) PromoApi.grant(c, email, "review");
            return c.ok(Json.obj("submit_status", true));
        });
    }

    private JsonObject reply(Call c) throws Exception {
        return withUser(c, (email, u) -> {
            String text = c.param("reply_text", "").trim();
            if (text.isEmpty()) return c.fail(1, "Please write your reply");
            JsonObject p = Json.obj("customer_id", u.get("user_id").getAsInt(), "customer_name", name(u), "country", country(c, u),
                    "text", text, "date", LocalDateTime.now().format(STAMP));
            JsonObject r;
            synchronized (c.store) {
                r = review(c, c.param("review_id", ""));
                if (r == null) return c.fail(404, "No review " + c.param("review_id"));
                if (!r.has("replies")) r.add("replies", new JsonArray());
                r.getAsJsonArray("replies").add(p);
            }
            JsonObject owner = customer(c.store, Json.str(r, "customer_id"));
            if (owner != null && owner != u) {
                PromoApi.message(Json.str(owner, "email"), "REVW", name(u) + " replied to your review", text, Json.str(r, "review_id"));
            }
            JsonObject shown = replies(c, Json.obj("replies", Json.arr(List.of(p)))).get(0).getAsJsonObject();
            return c.ok(Json.obj("reply_result", shown, "result", "success"));
        });
    }

    private JsonObject like(Call c) {
        JsonObject r = review(c, c.param("review_id", ""));
        if (r == null) return c.fail(404, "No review " + c.param("review_id"));
        boolean like = !"false".equals(c.param("like"));
        if (like) likers(r).add(liker(c));
        else likers(r).remove(liker(c));
        return c.ok(Json.obj("like_status", String.valueOf(like)));
    }

    /**
     * The multipart upload of review photos: each image part kept in Store.files as "yyyyMM/name.ext"
     * and answered in the upload form, {"status": 0, "info": [URL of each photo]}.
     */
    private JsonObject upload(Call c) {
        String type = c.contentType == null ? "" : c.contentType;
        int b = type.indexOf("boundary=");
        List<String> urls = new ArrayList<>();
        if (b >= 0) {
            String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
            String body = new String(c.body, StandardCharsets.ISO_8859_1);
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0 || !part.substring(0, head).contains("filename=") || !part.endsWith("\r\n")) continue;
                String data = part.substring(head + 4, part.length() - 2);
                String ext = data.startsWith("\u0089PNG") ? ".png" : data.startsWith("\u00ff\u00d8") ? ".jpg" : data.startsWith("GIF8") ? ".gif"
                        : data.startsWith("RIFF") ? ".webp" : null;
                if (ext == null) return Json.obj("status", 1, "info", List.of("Not an image: " + fileName(part.substring(0, head))));
                String name = LocalDate.now().toString().substring(0, 7).replace("-", "") + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
                c.store.files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
                urls.add(c.url("files/" + name));
            }
        }
        return urls.isEmpty() ? Json.obj("status", 1, "info", List.of("No image file in the upload")) : Json.obj("status", 0, "info", urls);
    }

    private static String fileName(String head) {
        Matcher m = FILENAME.matcher(head);
        return m.find() ? m.group(1) : "";
    }

    // ---- questions and answers

    private static JsonObject question(JsonObject q) {
        JsonArray answers = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            answers.add(Json.obj("question_id", q.get("question_id").getAsString(), "customer_name", a.get("customer_name"),
                    "answer_text", a.get("answer_text"), "formated_date", shown(a), "answer_is_admin", a.get("answer_is_admin")));
        }
        return Json.obj("question_id", q.get("question_id"), "item_id", q.get("item_id"), "question_type", q.get("question_type"),
                "customer_name", q.get("customer_name"), "question_title", q.get("question_title"), "question_text", q.get("question_text"),
                "formated_date", shown(q), "answer_count", answers.size(), "answers", answers);
    }

    private JsonObject ask(Call c) throws Exception {
        return withUser(c, (email, u) -> {
            String item = c.param("item_id", ""), title = c.param("question_title", "").trim(), text = c.param("question_text", "").trim();
            if (c.store.item(item) == null) return c.fail(404, "No item " + item);
            if (title.isEmpty() || text.isEmpty()) return c.fail(1, "Please write the title and the details of your question");
            int next = 6001;
            synchronized (c.store) {
                for (JsonElement e : c.store.list("questions")) next = Math.max(next, e.getAsJsonObject().get("question_id").getAsInt() + 1);
                c.store.list("questions").add(Json.obj("question_id", next, "item_id", item, "customer_id", u.get("user_id"),
                        "customer_name", c.param("customer_name", name(u)), "question_type", c.param("question_type", "1"),
                        "question_title", title, "question_text", text, "date", LocalDateTime.now().format(STAMP), "answers", new JsonArray()));
            }
            return c.ok(new JsonObject());
        });
    }

    private JsonObject answer(Call c) throws Exception {
        return withUser(c, (email, u) -> {
            String text = c.param("reply_content", "").trim();
            if (text.isEmpty()) return c.fail(1, "Please write your answer");
            synchronized (c.store) {
                List<JsonObject> q = questions(c, o -> Json.str(o, "question_id").equals(c.param("question_id", "")));
                if (q.isEmpty()) return c.fail(404, "No question " + c.param("question_id"));
                q.get(0).getAsJsonArray("answers").add(Json.obj("customer_id", u.get("user_id"), "customer_name", c.param("customer_name", name(u)),
                        "answer_text", text, "date", LocalDateTime.now().format(STAMP), "answer_is_admin", false));
                return c.ok(new JsonObject());
            }
        });
    }
}
