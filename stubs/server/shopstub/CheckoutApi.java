// Part of the shop server stand-in: the checkout of the cart (the vela.checkout.* methods and the
// Zeus /checkout/* ones answer the same checkout in two forms), the buyer's addresses, and placing
// the order, which leaves it awaiting payment.
package shopstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

class CheckoutApi implements Api {
    private static final String[] VELA = {"detail.get", "address.change", "shipping.update", "shipping.insurance.update",
            "duty.insurance.update", "coupon.update", "coupon.remove", "payment.update", "limit_reward.update"};
    private static final String[] ZEUS = {"details", "address/change", "shipping/update", "shippingInsurance/update",
            "tariffInsurance/update", "coupon/update", "coupon/remove", "payment/update", "limitReward/update"};
    private static final long DAY = 24L * 3600 * 1000;

    @Override
    public void register(ShopServer s) {
        for (String m : VELA) Commerce.on(s, "vela.checkout." + m, (c, k, o) -> update(c, k, o, false));
        for (String m : ZEUS) Commerce.on(s, "/checkout/" + m, (c, k, o) -> update(c, k, o, true));
        Commerce.on(s, "vela.checkout.address.add", this::addAddress);
        Commerce.on(s, "vela.checkout.placeorder", this::place);
        Commerce.on(s, "vela.user.addresses.get", (c, k, o) -> {
            String type = c.param("address_type", "ship");
            List<JsonObject> all = new ArrayList<>(), ship = new ArrayList<>();
            for (JsonObject a : k.addresses(o)) (type.equals(Json.str(a, "address_type")) ? all : ship).add(a);
            if (all.isEmpty() && type.equals("bill")) all = ship;
            int size = Math.max(1, c.intParam("page_size", 20));
            int from = Math.min(all.size(), (Math.max(1, c.intParam("page_no", 1)) - 1) * size);
            JsonArray a = new JsonArray();
            for (JsonObject x : all.subList(from, Math.min(all.size(), from + size))) {
                a.add(Commerce.addressJson(c, x, "true".equals(c.param("is_format"))));
            }
            return c.ok(Json.obj("addresses", a));
        });
    }

    private JsonObject update(Call c, Commerce k, String owner, boolean zeus) {
        JsonObject pre = k.checkout(c, owner);
        return pre == null ? c.fail(1, "No checkout " + c.param("unique_preorder_id")) : detail(c, k, pre, zeus, apply(c, k, pre));
    }

    private static void flag(Call c, JsonObject pre, String key, String param) {
        String v = c.param(param);
        if (v != null) pre.addProperty(key, v.equals("1") || v.equalsIgnoreCase("true"));
    }

    /**
     * Takes the choices the call sends (a placed order changes only its payment method); the
     * message for a refused one, or "".
     */
    static String apply(Call c, Commerce k, JsonObject pre) {
        String owner = Json.str(pre, "owner"), msg = "";
        String pm = c.param("pm_code", c.param("payment_method"));
        if (pm != null) {
            boolean known = false;
            for (JsonObject m : Commerce.list(Commerce.data(c).getAsJsonArray("payment_methods"))) known |= Json.str(m, "pm_code").equals(pm);
            if (known) pre.addProperty("pm_code", pm);
            else msg = "Unknown payment method " + pm;
        }
        if (pre.has("order_id")) return msg;
        flag(c, pre, "insurance", "insurance_selected");
        flag(c, pre, "duty", "duty_selected");
        flag(c, pre, "duty_insurance", "duty_insurance_selected");
        flag(c, pre, "duty_insurance", "tariff_insurance_selected");
        flag(c, pre, "credit", "part_storecredit_mark");
        String sm = c.param("sm_code");
        if (sm != null && Commerce.method(c, sm) != null) pre.addProperty("sm_code", sm);
        else if (sm != null) msg = "Unknown shipping method " + sm;
        String address = c.param("shipping_address_id");
        if (address != null && k.address(owner, address) != null) pre.addProperty("address_id", address);
        else if (address != null) msg = "Please choose one of your addresses";
        String snap = c.param("snapshot_id");
        boolean none = snap == null || snap.isEmpty() || snap.equals("-1") || snap.equals("0");
        if (snap != null && (none || k.reward(c, owner, snap) != null)) pre.addProperty("snapshot", none ? "" : snap);
        else if (snap != null) msg = "This reward is not available";
        if (c.method.endsWith("coupon.remove") || c.method.endsWith("coupon/remove")) {
            pre.addProperty("coupon", "");
        } else if (c.param("coupon_code") != null) {
            JsonObject cp = Commerce.coupon(c, c.param("coupon_code").trim());
            if (cp == null) return "The coupon code " + c.param("coupon_code") + " is not valid";
            pre.add("coupon", cp.get("coupon_code"));
            if (Commerce.couponOff(cp, Commerce.items(c, k.lines(pre))) == 0) {
                msg = "The coupon needs a subtotal of at least " + Commerce.show(c, c.money(cp.get("min_subtotal").getAsDouble()));
            }
        }
        return msg;
    }

    private static JsonObject callback(Call c, JsonObject pre, String msg) {
        return c.ok(Json.obj("callback", Json.obj("api", "vela.checkout.detail.get", "parameters",
                Json.obj("unique_preorder_id", Json.str(pre, "id")), "result_message", msg)));
    }

    private static JsonObject priced(Call c, double usd, Object... kv) {
        JsonObject o = Json.obj(kv);
        o.addProperty("price", Commerce.amount(c, c.money(usd)));
        o.addProperty("base_price", Commerce.usd(usd));
        o.addProperty("currency", c.currency());
        return o;
    }

    /** The checkout as CheckOutDetailRequest (Vela) or ZeusCheckOutDetailRequest reads it; an empty cart sends the app back to it. */
    static JsonObject detail(Call c, Commerce k, JsonObject pre, boolean zeus, String msg) {
        String owner = Json.str(pre, "owner");
        List<JsonObject> lines = k.lines(pre);
        if (lines.isEmpty()) {
            return c.ok(Json.obj("callback", Json.obj("api", "vela.shoppingcart.get", "parameters", Json.obj("unique_preorder_id", ""),
                    "result_message", "Your cart is empty")));
        }
        JsonObject sum = k.sumOf(c, pre), d = Commerce.data(c);
        JsonObject addr = k.address(owner, Json.str(pre, "address_id"));
        double rate = k.dutyRate(c, pre), items = Commerce.items(c, lines);
        int units = Commerce.units(lines);
        JsonObject o = new JsonObject();
        o.add(zeus ? "checkout_sessionKey" : "checkout_sessionkey", pre.get("key"));
        o.add("checkout_token", pre.get("token"));
        o.addProperty("unique_preorder_id", Json.str(pre, "id"));
        o.addProperty("total_items_count", units);
        o.add("selected_coupon_code", pre.get("coupon"));
        o.addProperty("selected_country_id", addr == null ? "" : Json.str(addr, "country_id"));
        o.add("selected_shipping_address_id", pre.get("address_id"));
        o.add(zeus ? "select_shipping_method_code" : "selected_shipping_method_code", pre.get("sm_code"));
        o.add("selected_payment_method_code", pre.get("pm_code"));
        List<String> duties = new ArrayList<>();
        if (rate > 0) {
            duties.add("Import duty of " + Math.round(rate * 100) + "% applies in " + Json.str(Commerce.country(c, Json.str(addr, "country_id")), "country_title"));
        }
        o.add("shipping_duties", Json.arr(duties));
        o.add("shipping_duty_selected", pre.get("duty"));
        o.addProperty("is_addres", addr != null && Commerce.check(c, addr) == null);
        JsonArray a = new JsonArray();
        for (JsonObject l : lines) a.add(Commerce.cartLine(c, l, zeus));
        o.add("cart_items", a);
        a = new JsonArray();
        for (JsonObject cp : Commerce.list(d.getAsJsonArray("coupons"))) {
            if (Commerce.coupon(c, Json.str(cp, "coupon_code")) == null) continue;
            a.add(Json.obj("coupon_id", cp.get("coupon_id"), "coupon_code", cp.get("coupon_code"), "coupon_expire_date", cp.get("expire"),
                    "coupon_amount", Commerce.amount(c, c.money(Commerce.couponOff(cp, items))), "currency", c.currency()));
        }
        o.add("coupons", a);
        a = new JsonArray();
        for (JsonObject x : k.addresses(owner)) if ("ship".equals(Json.str(x, "address_type"))) a.add(Commerce.addressJson(c, x, true));
        o.add("shipping_addresses", a);
        a = new JsonArray();
        for (JsonObject m : Commerce.list(d.getAsJsonArray("payment_methods"))) {
            JsonObject p = Json.pick(m, "pm_id", "pm_code", "title");
            p.addProperty("img_url", c.url("img/pay/" + Json.str(m, "pm_code") + "_120x40.png"));
            p.addProperty("sort_order", a.size() + 1);
            a.add(p);
        }
        o.add("payment_methods", a);
        o.add("order_totals", Commerce.totals(c, sum, lines));
        a = new JsonArray();
        for (JsonObject m : Commerce.list(d.getAsJsonArray("shipping_methods"))) {
            double usd = Commerce.shipping(c, m, lines), full = m.get("base").getAsDouble() + m.get("per_item").getAsDouble() * (units - 1);
            JsonObject j = priced(c, usd, "sm_id", m.get("sm_id"), "sm_code", m.get("sm_code"), "title", m.get("title"),
                    "description", m.get("description"), "discount", Commerce.amount(c, c.money(full - usd)), "sort_order", a.size() + 1);
            if (zeus) {
                JsonArray seq = new JsonArray();
                for (int i = 1; i <= lines.size(); i++) seq.add(Json.obj("sequence", i));
                j.addProperty("valid", true);
                j.add("item_shipping_info", seq);
            }
            a.add(j);
        }
        o.add("shipping_methods", zeus ? Json.obj("localFormatedShippingMethods", new JsonArray(), "chinaFormatedShippingMethods", a) : a);
        JsonObject si = d.getAsJsonObject("shipping_insurance");
        JsonObject ins = priced(c, Commerce.insurance(c, items + Commerce.shipping(c, Commerce.method(c, Json.str(pre, "sm_code")), lines)),
                "si_id", si.get("si_id"), "si_code", si.get("si_code"), "title", si.get("title"), "description", si.get("description"));
        o.add("shipping_insurances", zeus ? Json.arr(List.of(ins)) : ins);
        o.addProperty("shipping_insurance_selected", pre.get("insurance").getAsBoolean() ? 1 : 0);
        duty(c, o, pre, rate, items, zeus);
        if (owner.startsWith("user:")) credit(c, k, o, pre, sum, items, zeus);
        return c.ok(Json.obj("checkout_detail", o, "result_message", msg, "messages", new JsonArray()));
    }

    /** Duty insurance offered where import duty applies; Zeus also shows the duty as VAT. */
    private static void duty(Call c, JsonObject o, JsonObject pre, double rate, double items, boolean zeus) {
        boolean selected = pre.get("duty_insurance").getAsBoolean();
        if (zeus) o.addProperty("duty_insurance_selected", selected);
        else {
            o.addProperty("is_show_duty_insurance", rate > 0);
            o.addProperty("duty_insurance_selected", selected ? 1 : 0);
        }
        if (rate <= 0) return;
        JsonObject di = Commerce.data(c).getAsJsonObject("duty_insurance");
        JsonObject dj = priced(c, Commerce.r2(items * di.get("rate").getAsDouble()), "di_id", di.get("di_id"), "di_code", di.get("di_code"),
                "title", di.get("title"), "description", di.get("description"));
        JsonObject max = Json.obj("title", "Maximum compensation", "description", "The most duty refunded for one order",
                "max_compensation_value", Commerce.amount(c, c.money(di.get("max_compensation").getAsDouble())), "currency", c.currency());
        if (!zeus) {
            o.add("duty_insurances", dj);
            o.add("max_duty_insurance_compensation", max);
            return;
        }
        double duty = Commerce.r2(items * rate);
        o.add("formated_tariff_insurance_array", Json.obj("formatedDutyInsurancesDto", dj, "maxDutyInsuranceCompensationDto", max));
        o.addProperty("vat_description", "Import duty (" + Math.round(rate * 100) + "%)");
        o.addProperty("vat_currency", c.currency());
        o.addProperty("vat_total", Commerce.amount(c, c.money(duty)));
        o.addProperty("vat_total_usd", Commerce.usd(duty));
    }

    /** A signed-in buyer's store credit and limit rewards. */
    private static void credit(Call c, Commerce k, JsonObject o, JsonObject pre, JsonObject sum, double items, boolean zeus) {
        String owner = Json.str(pre, "owner"), snap = Json.str(pre, "snapshot");
        double balance = k.credit(c, owner);
        JsonElement used = sum.get("ot_storecredit");
        double usable = used != null ? -used.getAsDouble() : Math.min(balance, sum.get("ot_total").getAsDouble());
        String local = Commerce.amount(c, c.money(usable)), left = Commerce.amount(c, c.money(balance));
        JsonArray a = new JsonArray();
        for (JsonObject w : k.rewards(c, owner)) {
            double amount = w.get("amount").getAsDouble(), limit = w.get("limit_amount").getAsDouble();
            if (zeus) {
                a.add(Json.obj("amount", Commerce.amount(c, c.money(amount)), "currency", c.currency(), "limit_amount", Commerce.amount(c, c.money(limit)),
                        "snapshotId", w.get("snapshot_id"), "expire_date", System.currentTimeMillis() + w.get("days").getAsLong() * DAY, "valid", items >= limit));
            } else if (items >= limit) {
                a.add(Json.obj("amount", Commerce.amount(c, c.money(amount)), "limit_amount", Commerce.amount(c, c.money(limit)), "snapshot_id", w.get("snapshot_id"),
                        "desc", Commerce.show(c, c.money(amount)) + " off orders of " + Commerce.show(c, c.money(limit)) + " or more"));
            }
        }
        if (zeus) {
            o.add("store_credit", Json.obj("type", "storecredit", "currency", c.currency(), "storecredit_balance", left, "balance", left,
                    "base_payment_amount", Commerce.usd(usable), "storecredit_used_currency_value", local, "storecredit_used_value", Commerce.usd(usable),
                    "default_snapshot_id", snap.isEmpty() ? -1 : Long.parseLong(snap)));
            o.add("all_limit_rewards", a);
            return;
        }
        o.add("store_credits", Json.obj("type", "storecredit", "currency", c.currency(), "balance", left, "payment_amount", local,
                "base_payment_amount", Commerce.usd(usable), "extra_amount", Commerce.amount(c, c.money(Math.max(0, balance - usable)))));
        o.addProperty("selected_limit_reward_snapshot_id", snap.isEmpty() ? "-1" : snap);
        o.add("limit_rewards", a);
    }

    /** shipping_address: the address as JSON text (its address_book_id: an edit of that one); it becomes the checkout's address. */
    private JsonObject addAddress(Call c, Commerce k, String owner) {
        JsonObject pre = k.checkout(c, owner), a;
        String id;
        if (pre == null) return c.fail(1, "No checkout " + c.param("unique_preorder_id"));
        try {
            a = Commerce.parseAddress(c.param("shipping_address", ""), "ship");
            id = Json.str(JsonParser.parseString(c.param("shipping_address", "")).getAsJsonObject(), "address_book_id");
        } catch (RuntimeException e) {
            return c.fail(1, "shipping_address is not an address: " + e.getMessage());
        }
        String err = Commerce.check(c, a);
        if (err != null) return c.fail(1, err);
        a = k.save(owner, a, id);
        if (!pre.has("order_id")) pre.add("address_id", a.get("address_book_id"));
        flag(c, pre, "insurance", "insurance_selected");
        JsonObject r = detail(c, k, pre, false, "");
        r.getAsJsonObject("info").add("address_book_id", a.get("address_book_id"));
        return r;
    }

    /**
     * Turns the checkout's cart lines (all of them: nothing in the app unchecks one) into an order
     * awaiting payment, empties them from the cart and answers where to pay.
     */
    private JsonObject place(Call c, Commerce k, String owner) {
        JsonObject pre = k.checkout(c, owner);
        if (pre == null) return c.fail(1, "No checkout " + c.param("unique_preorder_id"));
        if (!Json.str(pre, "token").equals(c.param("checkout_token", ""))) return callback(c, pre, "Your checkout has changed, please review it");
        String msg = apply(c, k, pre);
        if (pre.has("order_id")) return msg.isEmpty() ? payStep(c, k, pre) : callback(c, pre, msg);
        pre.addProperty("credit", !c.param("storecredit_type", "").isEmpty());
        if (!"limit_reward".equals(c.param("limit_reward_type"))) pre.addProperty("snapshot", "");
        List<JsonObject> lines = k.lines(pre);
        JsonObject addr = k.address(owner, Json.str(pre, "address_id"));
        if (msg.isEmpty() && addr == null) msg = "Please add a shipping address";
        if (msg.isEmpty()) msg = lines.isEmpty() ? "Your cart is empty" : Commerce.check(c, addr);
        if (msg != null) return callback(c, pre, msg);
        JsonArray snap = new JsonArray();
        for (JsonObject l : lines) {
            JsonObject s = l.deepCopy();
            s.addProperty("price", Commerce.price(c, l, "price"));
            s.addProperty("list_price", Commerce.price(c, l, "list_price"));
            snap.add(s);
        }
        String id = k.id();
        long now = System.currentTimeMillis();
        k.orders.put(id, Json.obj("order_id", id, "checkout", pre.get("id"), "owner", owner, "date", now, "status", 1, "lines", snap,
                "sum", k.sum(c, pre, lines), "address", addr.deepCopy(), "sm_code", pre.get("sm_code"), "coupon", pre.get("coupon"),
                "snapshot", pre.get("snapshot"), "history", Json.arr(List.of(Json.obj("status", 1, "date", now)))));
        pre.addProperty("order_id", id);
        k.cart(owner).clear();
        Commerce.tell(owner, id, "Order " + id + " placed", "We have your order " + id + ". It awaits your payment.");
        return payStep(c, k, pre);
    }

    /** Where the buyer pays a placed checkout: the wallet page, or the card gateway's payment detail. */
    static JsonObject payStep(Call c, Commerce k, JsonObject pre) {
        String pm = Json.str(pre, "pm_code");
        if (pm.startsWith("paypal")) {
            JsonObject w = PaymentApi.wallet(c, k, pre);
            w.remove("ec_token");
            w.addProperty("shopping_url", c.url(""));
            w.add("invoice", pre.get("order_id"));
            return c.ok(Json.obj("paypal_detail", w));
        }
        return c.ok(Json.obj("creditcard_billing_detail", Json.obj("api", "vela.checkout." + Commerce.GATEWAYS.get(pm) + ".payment.detail.get",
                "parameters", Json.obj("unique_preorder_id", Json.str(pre, "id")))));
    }
}
