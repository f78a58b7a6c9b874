// Part of the shop server stand-in: the buyer's orders (placed ones, and open checkouts as drafts),
// cancelling, deleting a draft, confirming delivery, the checkout success detail and the ticket
// reasons for an order. Orders stay pending: no payment ever completes here.
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class OrderApi implements Api {
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd"), TIME = DateTimeFormatter.ofPattern("HH:mm");

    @Override
    public void register(ShopServer s) {
        Commerce.on(s, "vela.orders.get", this::orders);
        Commerce.on(s, "vela.order.get", (c, k, o) -> {
            JsonObject order = own(k, o, c.param("order_id", ""));
            JsonObject pre = k.checkouts.get(order != null ? order.get("checkout").getAsInt() : c.intParam("unique_preorder_id", 0));
            return pre == null || !Json.str(pre, "owner").equals(o) ? c.fail(1, "No such order") : c.ok(Json.obj("order", order(c, k, pre)));
        });
        Commerce.on(s, "/orders/cancelPendingOrder", (c, k, o) -> {
            JsonObject order = own(k, o, c.param("order_id", ""));
            if (order == null || order.get("status").getAsInt() != 1) return c.fail(1, "Only a pending order of yours can be cancelled");
            status(order, 12);
            Commerce.tell(o, Json.str(order, "order_id"), "Order " + Json.str(order, "order_id") + " cancelled", "Your order has been cancelled.");
            return c.ok(Json.obj("message", "Order " + Json.str(order, "order_id") + " has been cancelled"));
        });
        Commerce.on(s, "/orders/deleteDraftOrder", (c, k, o) -> {
            JsonObject pre = k.checkouts.get(c.intParam("pre_order_id", 0));
            if (pre == null || pre.has("order_id") || !Json.str(pre, "owner").equals(o)) return c.fail(1, "No such draft order");
            k.checkouts.remove(pre.get("id").getAsInt());
            return c.ok(Json.obj("message", "The draft order has been deleted"));
        });
        Commerce.on(s, "/orders/confirmDelivery", (c, k, o) -> {
            JsonObject order = own(k, o, c.param("order_id", ""));
            if (order == null) return c.fail(1, "No such order");
            if (order.get("status").getAsInt() != 3) return c.fail(1, "Order " + Json.str(order, "order_id") + " has not been shipped");
            status(order, 4);
            return c.ok(Json.obj("message", "Thank you for confirming the delivery"));
        });
        Commerce.on(s, "vela.order.onlinepayment.complete", (c, k, o) -> {
            JsonObject order = own(k, o, c.param("order_id", ""));
            if (order == null || order.get("status").getAsInt() != 1) return c.fail(1, "Only a pending order of yours can be paid");
            return c.ok(Json.obj("callback", Json.obj("api", "vela.checkout.detail.get", "parameters",
                    Json.obj("unique_preorder_id", order.get("checkout")), "result_message", "Please complete the payment")));
        });
        Commerce.on(s, "vela.checkout.success.online.detail.get", this::success);
        Commerce.on(s, "/ticket/getTicketReasonsByOrderStatus", (c, k, o) -> {
            String id = c.param("order_id", "");
            if (!id.isEmpty() && !id.equals("-1") && own(k, o, id) == null) return c.fail(1, "No such order");
            JsonArray a = new JsonArray();
            for (JsonObject r : Commerce.list(Commerce.data(c).getAsJsonArray("ticket_reasons"))) {
                if (r.getAsJsonArray("statuses").contains(Json.of(c.intParam("order_status_id", 0)))) a.add(Json.pick(r, "id", "displayName", "tip"));
            }
            return c.ok(a);
        });
    }

    private static JsonObject own(Commerce k, String owner, String id) {
        JsonObject o = k.orders.get(id);
        return o != null && Json.str(o, "owner").equals(owner) ? o : null;
    }

    private static void status(JsonObject order, int status) {
        order.addProperty("status", status);
        order.getAsJsonArray("history").add(Json.obj("status", status, "date", System.currentTimeMillis()));
    }

    /** Placed orders and drafts (open checkouts of a non-empty cart), newest first; status_ids filters. */
    private JsonObject orders(Call c, Commerce k, String owner) {
        List<String> only = c.param("status_ids") == null ? null : Arrays.asList(c.param("status_ids").split(","));
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject pre : k.checkouts.values()) {
            JsonObject order = k.orderOf(pre);
            int status = order == null ? 0 : order.get("status").getAsInt();
            if (!Json.str(pre, "owner").equals(owner) || order == null && k.lines(pre).isEmpty()) continue;
            if (only == null || only.contains(String.valueOf(status))) all.add(pre);
        }
        all.sort((a, b) -> Long.compare(date(k, b), date(k, a)));
        int size = Math.max(1, c.intParam("page_size", 20));
        int from = Math.min(all.size(), (Math.max(1, c.intParam("page_no", 1)) - 1) * size);
        JsonArray a = new JsonArray();
        for (JsonObject pre : all.subList(from, Math.min(all.size(), from + size))) a.add(order(c, k, pre));
        return c.ok(Json.obj("orders", a));
    }

    private static long date(Commerce k, JsonObject pre) {
        JsonObject o = k.orderOf(pre);
        return (o != null ? o : pre).get("date").getAsLong();
    }

    private static String at(long ms, DateTimeFormatter f) {
        return f.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()));
    }

    /** A line as the app's OrderItem reads it. */
    private static JsonObject item(Call c, JsonObject l) {
        JsonObject it = c.store.item(Json.str(l, "item_id"));
        double sale = Commerce.price(c, l, "price"), orig = Commerce.price(c, l, "list_price");
        long discount = Math.round((1 - sale / orig) * 100);
        JsonObject o = Json.obj("item_id", it.get("item_id"), "item_name", it.get("item_name"), "item_title", it.get("item_name"),
                "thumbnail_img_url", CatalogueApi.image(c, it, 1), "item_qty", Json.str(l, "qty"), "currency", c.currency(),
                "original_price", Commerce.amount(c, c.money(orig)), "sale_price", Commerce.amount(c, c.money(sale)),
                "total_price", Commerce.amount(c, Commerce.lineTotal(c, l)), "is_discount", String.valueOf(discount > 0),
                "discount", String.valueOf(discount), "display_skus", Commerce.options(c, l, ":"));
        JsonObject group = l.has("group_buy_id") ? PromoApi.group(c, Json.str(it, "item_id"), l.get("group_buy_id").getAsInt()) : null;
        if (group != null) o.add("group_buying", group);
        return o;
    }

    private static String title(Call c, String list, String key, String code) {
        for (JsonObject m : Commerce.list(Commerce.data(c).getAsJsonArray(list))) if (Json.str(m, key).equals(code)) return Json.str(m, "title");
        return "";
    }

    /** A placed order, or a checkout not placed yet as a draft (order id "-1"), as the app's Order reads it. */
    static JsonObject order(Call c, Commerce k, JsonObject pre) {
        JsonObject o = k.orderOf(pre);
        List<JsonObject> lines = k.lines(pre);
        JsonObject sum = k.sumOf(c, pre);
        int status = o == null ? 0 : o.get("status").getAsInt();
        String id = o == null ? "-1" : Json.str(o, "order_id"), pm = Json.str(pre, "pm_code");
        JsonObject addr = o != null ? o.getAsJsonObject("address") : k.address(Json.str(pre, "owner"), Json.str(pre, "address_id"));
        JsonObject bill = k.address(Json.str(pre, "owner"), Json.str(pre, "billing_id"));
        JsonObject method = Commerce.method(c, Json.str(o != null ? o : pre, "sm_code"));
        JsonArray items = new JsonArray(), history = new JsonArray();
        JsonObject group = null;
        int groups = 0;
        for (JsonObject l : lines) {
            JsonObject i = item(c, l);
            if (i.has("group_buying")) {
                groups++;
                if (group == null) group = i.getAsJsonObject("group_buying");
            }
            items.add(i);
        }
        for (JsonElement e : o == null ? new JsonArray() : o.getAsJsonArray("history")) {
            JsonObject h = e.getAsJsonObject();
            String name = Commerce.STATUS.get(h.get("status").getAsInt());
            long t = h.get("date").getAsLong();
            history.add(Json.obj("status_id", h.get("status"), "status_name", name, "formated_date", at(t, DATE), "formated_time", at(t, TIME),
                    "display_text", name));
        }
        String name = Commerce.STATUS.get(status);
        JsonObject r = Json.obj("order_id", id, "unique_preorder_id", Json.str(pre, "id"), "display_order_id", id,
                "display_order_date", at(date(k, pre), DATE) + " " + at(date(k, pre), TIME),
                "display_order_total", Commerce.show(c, Commerce.local(c, sum, "ot_total", lines)), "total_items_count", Commerce.units(lines),
                "order_items_count", Commerce.units(lines), "display_shipping_method", Json.str(method, "title"),
                "display_payment_method", title(c, "payment_methods", "pm_code", pm), "payment_method_code", pm,
                "allow_complete_checkout", status == 0, "allow_edit", status == 0, "allow_complete_payment", status == 1,
                "order_totals", Commerce.totals(c, sum, lines), "order_items", items, "order_latest_status", List.of(name),
                "order_packages_count", 0, "order_packages", new JsonArray(), "order_statuses_history", history,
                "current_order_status", name, "current_order_status_id", status,
                "order_statuses_progress", Json.obj("current_progress", Json.obj("progress_message",
                        Json.obj("title", status == 1 ? "Awaiting payment" : name, "estimated_shipping_time", method.get("description")))));
        if (group != null) {
            int gs = group.get("status").getAsInt();
            r.add("group_buying", Json.obj("group_count", groups, "order_status", group.get("status_name"), "order_status_tips", group.get("status_tips"),
                    "order_status_code", gs == 1 ? "GROUPBUYING_ONGOING" : gs == 2 ? "GROUPBUYING_SUCCESS" : "GROUPBUYING_EXPIRED"));
        }
        if (addr != null) {
            r.add("formated_shipping_address", Commerce.addressJson(c, addr, true));
            r.add("formated_billing_address", Commerce.addressJson(c, bill != null ? bill : addr, true));
        }
        JsonElement off = sum.get("ot_coupon");
        if (off != null) {
            JsonObject cp = Commerce.coupon(c, Json.str(o != null ? o : pre, "coupon"));
            r.add("coupon", Json.obj("coupon_id", cp == null ? "" : cp.get("coupon_id"), "coupon_code", (o != null ? o : pre).get("coupon"),
                    "coupon_amount", Commerce.amount(c, -c.money(off.getAsDouble())), "currency", c.currency()));
        }
        return r;
    }

    /**
     * order_id: an order id, or the checkout session key the app passes instead, or empty for the
     * buyer's latest order.
     */
    private JsonObject success(Call c, Commerce k, String owner) {
        String key = c.param("order_id", "");
        JsonObject pre = null;
        for (JsonObject p : k.checkouts.values()) {
            boolean match = key.isEmpty() || key.equals(Json.str(p, "order_id")) || key.equals(Json.str(p, "key"));
            if (match && p.has("order_id") && Json.str(p, "owner").equals(owner) && (pre == null || date(k, p) >= date(k, pre))) pre = p;
        }
        if (pre == null) return c.fail(1, "No placed order found");
        JsonObject o = order(c, k, pre);
        JsonObject d = Json.pick(o, "order_id", "payment_method_code", "display_order_id", "display_order_total", "display_payment_method", "order_items");
        d.addProperty("order_total", Commerce.amount(c, Commerce.local(c, k.sumOf(c, pre), "ot_total", k.lines(pre))));
        d.addProperty("order_items_count", Json.str(o, "order_items_count"));
        String note = "Payment: order " + Json.str(o, "order_id") + " is " + Json.str(o, "current_order_status").toLowerCase()
                + (Json.str(o, "current_order_status_id").equals("1") ? " and awaits your payment." : ".");
        return c.ok(Json.obj("checkout_success_detail", d, "checkout_success_detail_extra", Json.obj("success_note", List.of(note))));
    }
}
