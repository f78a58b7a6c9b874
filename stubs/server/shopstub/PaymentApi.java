// Part of the shop server stand-in: plain stand-ins for the payment gateways (wallet express and
// SDK, card iframe, gateway and bank pages, prepaid cards, saved cards). Their URLs are simple pages
// under /pay/ on this server, and their check and complete methods answer unpaid: the order stays
// awaiting payment.
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

class PaymentApi implements Api {
    private static final String UNPAID = "The payment was not completed: no payment is taken here, so the order stays awaiting payment.";

    @Override
    public void register(ShopServer s) {
        Commerce.on(s, "vela.paypalexpress.start", (c, k, o) -> {
            JsonObject pre = k.open(c, o);
            if (k.lines(pre).isEmpty()) {
                return c.ok(Json.obj("callback", Json.obj("api", "vela.shoppingcart.get", "parameters",
                        Json.arr(List.of(Json.obj("unique_preorder_id", ""), Json.obj("order_id", ""))), "result_message", "Your cart is empty")));
            }
            pre.addProperty("pm_code", "paypal");
            return c.ok(Json.obj("paypal_ec_detail", wallet(c, k, pre)));
        });
        Commerce.on(s, "vela.paypalexpress.detail.get", (c, k, o) -> {
            Integer id = k.walletTokens.get(c.param("ec_token", ""));
            JsonObject pre = id == null ? null : k.checkouts.get(id);
            if (pre == null || !Json.str(pre, "owner").equals(o)) return c.fail(1, "Unknown ec_token");
            pre.addProperty("pm_code", "paypal");
            return CheckoutApi.detail(c, k, pre, c.param("vela_8078") != null, "");
        });
        Commerce.on(s, "vela.paypalsdk.orders.collect", (c, k, o) -> {
            JsonObject order = k.orders.get(c.param("invoice_number", ""));
            if (order == null || !Json.str(order, "owner").equals(o)) return c.fail(1, "Unknown invoice_number");
            failed(o, order);
            return c.ok(Json.obj("order_id", order.get("order_id"), "payment_status", "unpaid"));
        });
        for (String gw : s.store().data.getAsJsonObject("commerce").getAsJsonObject("cards").keySet()) {
            Commerce.on(s, "vela.checkout." + gw + ".payment.detail.get", (c, k, o) -> detail(c, k, o, gw));
        }
        Commerce.on(s, "vela.checkout.realtime.iframe.get", (c, k, o) -> iframe(c, k, o, "realtime"));
        Commerce.on(s, "vela.checkout.gc.iframe.get", (c, k, o) -> iframe(c, k, o, "gc"));
        Commerce.on(s, "vela.checkout.astropay.url.get", (c, k, o) -> {
            JsonObject pre = k.checkout(c, o);
            if (pre == null) return c.fail(1, "No checkout " + c.param("unique_preorder_id"));
            if (card(c, "astropay") == null) return c.ok(Json.obj("detail", "Please choose a card"));
            return c.ok(Json.obj("addon", Json.obj("url", page(c, "astropay", pre) + "&card_id=" + enc(c.param("card_id"))
                    + "&return_url=" + enc(c.param("return_url", ""))), "detail", ""));
        });
        for (String gw : new String[] {"realtime", "cybersource", "astropay"}) Commerce.on(s, "vela.checkout." + gw + ".address.update", this::billing);
        for (String gw : new String[] {"cybersource", "wordpay", "ebanx"}) Commerce.on(s, "vela.checkout." + gw + ".payment.complete", this::complete);
        Commerce.on(s, "vela.checkout.cybersource.iframe.check", this::check);
        Commerce.on(s, "vela.checkout.astropay.payment.check", this::check);
        Commerce.on(s, "vela.checkout.wordpay.token.get", (c, k, o) -> c.ok(k.cards.containsKey(o) ? Json.obj("token", k.cards.get(o)) : new JsonObject()));
        Commerce.on(s, "vela.checkout.wordpay.token.remove", (c, k, o) -> {
            JsonObject card = k.cards.get(o);
            if (card == null || !Json.str(card, "subscription_id").equals(c.param("delete_token"))) return c.fail(1, "No such saved card");
            k.cards.remove(o);
            return c.ok(Json.obj("delete_status", true));
        });
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    private static String page(Call c, String name, JsonObject pre) {
        return c.url("pay/" + name + "?unique_preorder_id=" + Json.str(pre, "id") + "&currency=" + c.currency());
    }

    /** A new wallet token paying the checkout, with the wallet page and the return and cancel URLs the app watches for. */
    static JsonObject wallet(Call c, Commerce k, JsonObject pre) {
        // The EC- token is made here from random text and paypal_url points to a page on this
        // server that takes no payment. With PayPal Express Checkout, by contrast, PayPal issues
        // the token and the buyer is sent to PayPal's site to approve the payment.
        String token = "EC-" + Commerce.random().substring(0, 17).toUpperCase();
        k.walletTokens.put(token, pre.get("id").getAsInt());
        return Json.obj("paypal_url", c.url("pay/paypal?token=" + token + "&currency=" + c.currency()), "ec_token", token,
                "return_url", c.url("pay/paypal/return"), "cancel_url", c.url("pay/paypal/cancel"));
    }

    /** The chosen card_id of the gateway's cards (iDEAL needs an ideal_bank), or null. */
    private static JsonObject card(Call c, String gw) {
        for (JsonObject card : Commerce.list(Commerce.data(c).getAsJsonObject("cards").getAsJsonArray(gw))) {
            boolean bank = !"iDEAL".equals(Json.str(card, "card_name")) || !c.param("ideal_bank", "").isEmpty();
            if (Json.str(card, "card_id").equals(c.param("card_id")) && bank) return card;
        }
        return null;
    }

    private static JsonObject billingAddress(Commerce k, JsonObject pre) {
        JsonObject a = k.address(Json.str(pre, "owner"), Json.str(pre, "billing_id"));
        return a != null ? a : k.address(Json.str(pre, "owner"), Json.str(pre, "address_id"));
    }

    /** The payment detail as PaymentDetailRequest reads it for the gateway (realtime and gc share the "gc" keys). */
    private JsonObject detail(Call c, Commerce k, String owner, String gw) {
        JsonObject pre = k.checkout(c, owner);
        if (pre == null) return c.fail(1, "No checkout " + c.param("unique_preorder_id"));
        JsonObject bill = billingAddress(k, pre);
        if (bill == null) return c.fail(1, "Please add a shipping address first");
        String p = gw.equals("realtime") ? "gc" : gw, id = Json.str(pre, "id");
        JsonObject sum = k.sumOf(c, pre);
        JsonObject d = Json.obj("checkout_" + p + "_token", pre.get("token"), "unique_preorder_id", id, "billing_address_id", bill.get("address_book_id"),
                "billing_address", Json.arr(List.of(Commerce.addressJson(c, bill, true))), "order_totals", Commerce.totals(c, sum, k.lines(pre)),
                p + "_billing_cards", Commerce.data(c).getAsJsonObject("cards").getAsJsonArray(gw));
        if (gw.equals("cybersource")) {
            d.addProperty("token_enabled", true);
            if (k.cards.containsKey(owner)) d.add("token", k.cards.get(owner));
        }
        JsonObject r = Json.obj(p + "_payment_detail", d, "messages", new JsonArray());
        if (gw.equals("cybersource")) {
            r.add("iframe_info", Json.obj("action_url", c.url("pay/cybersource"), "post_fields", Json.obj("unique_preorder_id", id,
                    "amount", Commerce.amount(c, Commerce.local(c, sum, "ot_total", k.lines(pre))), "currency", c.currency(), "token", pre.get("token"))));
        }
        return c.ok(r);
    }

    /** The bank (realtime) or card gateway (gc) page URL for the chosen card. */
    private JsonObject iframe(Call c, Commerce k, String owner, String gw) {
        JsonObject pre = k.checkout(c, owner);
        if (pre == null) return c.fail(1, "No checkout " + c.param("unique_preorder_id"));
        boolean ok = card(c, gw) != null;
        String url = page(c, gw, pre) + "&card_id=" + enc(c.param("card_id"));
        JsonObject msg = Json.obj("text", ok ? "" : "Please choose a card" + (c.param("card_id", "").equals("809") ? " and a bank" : ""));
        if (gw.equals("realtime")) return c.ok(Json.obj("payment_response", Json.obj("success", ok, "addon", Json.obj("url", Json.obj("0", url)), "message", msg)));
        return c.ok(Json.obj("gc_payment_response", Json.obj("success", ok, "gc_addon", Json.obj("gc_addon_url", url,
                "gc_addon_return_url", c.url("pay/gc/return")), "message", msg)));
    }

    /** billing_address (JSON text) saved over billing_address_id, or as a new billing address; the checkout bills to it. */
    private JsonObject billing(Call c, Commerce k, String owner) {
        JsonObject pre = k.checkout(c, owner), a;
        if (pre == null) return c.fail(1, "No checkout " + c.param("unique_preorder_id"));
        try {
            a = Commerce.parseAddress(c.param("billing_address", ""), "bill");
        } catch (RuntimeException e) {
            return c.fail(1, "billing_address is not an address: " + e.getMessage());
        }
        String err = Commerce.check(c, a);
        if (err != null) return c.fail(1, err);
        a = k.save(owner, a, c.param("billing_address_id", ""));
        pre.add("billing_id", a.get("address_book_id"));
        return c.ok(Json.obj("billing_address_id", a.get("address_book_id")));
    }

    /** Card payment: the card is saved when asked (save_token=1), and the answer is unpaid. */
    private JsonObject complete(Call c, Commerce k, String owner) {
        JsonObject pre = k.checkout(c, owner);
        if (pre == null) return c.fail(1, "No checkout " + c.param("unique_preorder_id"));
        if ("1".equals(c.param("save_token"))) {
            String no = c.param("card_no", "");
            k.cards.put(owner, Json.obj("token_id", Integer.parseInt(k.id()), "subscription_id", Commerce.random(), "pid", c.param("card_id", ""),
                    "pname", c.param("card_name", c.param("card_brand", "")), "card_type", c.param("card_type", ""), "card_brand", c.param("card_brand", ""),
                    "card_no", no.substring(Math.max(0, no.length() - 4)), "valid_for_order", true));
        }
        failed(owner, pre);
        return c.ok(Json.obj("callback", Json.obj("api", "vela.checkout.detail.get", "result_code", 1, "result_message", UNPAID,
                "parameters", Json.obj("unique_preorder_id", Json.str(pre, "id")))));
    }

    /** The result the return page posts (JSON, values URL-encoded): unpaid, back to the checkout. */
    private JsonObject check(Call c, Commerce k, String owner) {
        String id = c.param("unique_preorder_id");
        if (id == null && c.body != null && c.body.length > 0) {
            JsonObject b = JsonParser.parseString(new String(c.body, StandardCharsets.UTF_8)).getAsJsonObject();
            id = URLDecoder.decode(Json.str(b, "unique_preorder_id"), StandardCharsets.UTF_8);
        }
        JsonObject pre = id == null || !id.matches("\\d+") ? null : k.checkouts.get(Integer.parseInt(id));
        if (pre == null || !Json.str(pre, "owner").equals(owner)) return c.fail(1, "No checkout " + id);
        failed(owner, pre);
        return c.ok(Json.obj("payment_response", Json.obj("api", "vela.checkout.detail.get", "result_message", UNPAID,
                "parameters", Json.obj("unique_preorder_id", id))));
    }

    /** Tells the owner that paying the order (of a placed checkout) failed. */
    private static void failed(String owner, JsonObject orderOrCheckout) {
        String id = Json.str(orderOrCheckout, "order_id");
        if (!id.isEmpty()) Commerce.tell(owner, id, "Payment of order " + id + " failed", UNPAID);
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String link(String url, String text) {
        return "<p><a href=\"" + esc(url) + "\">" + esc(text) + "</a></p>";
    }

    /** The pages under /pay/ (path in c.method): they show what is due and take no payment. */
    static String page(Call c) {
        Commerce k = Commerce.of(c.store);
        synchronized (k) {
            String path = c.method.substring(5), body;
            Integer id = path.equals("paypal") ? k.walletTokens.get(c.param("token", "")) : (Integer) c.intParam("unique_preorder_id", 0);
            JsonObject pre = id == null ? null : k.checkouts.get(id);
            String due = pre == null ? "" : "<p>Amount due: " + esc(Commerce.show(c, Commerce.local(c, k.sumOf(c, pre), "ot_total", k.lines(pre)))) + "</p>"
                    + "<p>No payment is taken here: the order stays awaiting payment.</p>";
            if (pre == null && List.of("paypal", "cybersource", "gc", "realtime", "astropay").contains(path)) {
                body = "<p>Unknown payment.</p>";
            } else if (path.equals("paypal")) {
                String token = enc(c.param("token"));
                body = due + (pre.has("order_id") ? "" : link(c.url("pay/paypal/return?token=" + token), "Continue to review the order"))
                        + link(c.url("pay/paypal/cancel?token=" + token), "Cancel and return to the shop");
            } else if (path.equals("cybersource")) {
                body = due + "<form method=\"post\" action=\"" + esc(c.url("pay/cybersource/return?unique_preorder_id=" + id)) + "\">"
                        + "<p>Card number <input name=\"card_no\"></p><p><input type=\"checkbox\" name=\"save_card\" value=\"1\"> Save this card</p>"
                        + "<p><input type=\"submit\" value=\"Pay by card\"></p></form>";
            } else if (path.equals("cybersource/return")) {
                String no = c.param("card_no", "").replaceAll("\\D", ""), brand = no.startsWith("4") ? "VISA" : no.startsWith("5") ? "MasterCard" : "Card";
                if (pre != null && "1".equals(c.param("save_card")) && no.length() > 4) {
                    k.cards.put(Json.str(pre, "owner"), Json.obj("token_id", Integer.parseInt(k.id()), "subscription_id", Commerce.random(), "pname", brand,
                            "card_type", brand.toLowerCase(), "card_brand", brand.toLowerCase(), "card_no", no.substring(no.length() - 4), "valid_for_order", true));
                }
                body = "<script>var result = {\"unique_preorder_id\":\"" + id + "\",\"decision\":\"UNPAID\"};</script><p>" + UNPAID + "</p>";
            } else if (path.equals("gc") || path.equals("realtime")) {
                body = due + link(c.url("pay/view_orders"), "View my orders") + link(c.url("pay/" + path + "?status=ERROR"), "Back");
            } else if (path.equals("astropay")) {
                body = due + link(c.param("return_url", c.url("")), "Back to the shop");
            } else {
                body = "<p>Returning to the shop.</p>";
            }
            return "<html><head><title>Payment</title></head><body><h1>Payment</h1>" + body + "</body></html>";
        }
    }
}
