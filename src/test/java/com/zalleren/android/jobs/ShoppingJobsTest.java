/*
 * Drives the shop's cart, checkout, payment, order, address, ticket and favourite screens under
 * Robolectric against the test server that ShopServerTest provides, and checks what each screen
 * shows and which screen it starts next. Each test seeds state through the app's own request
 * classes (cart adds, addresses, favourites) and then opens activities with open(), which builds
 * and resumes them and drains the main looper. It follows navigation with next(), which consumes
 * the started intent so that successive calls see successive screens. Payment pages are fetched
 * straight over HTTP so that their amounts and links can be read, and web-view links and script
 * hooks are replayed by hand. Most payment tests end with awaitingPayment() to confirm that the
 * order is still pending and payable.
 */
package com.zalleren.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.zalleren.android.R;
import com.zalleren.android.ScreenRecorder;
import com.zalleren.android.ShopServerTest;
import com.zalleren.android.javascriptinterface.LitbCybersourceJavaScriptInterface;
import com.zalleren.android.javascriptinterface.LitbJavaScriptInterface;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.Address;
import com.zalleren.android.model.Order.Order;
import com.zalleren.android.request.checkout.CheckoutAddressAddRequest;
import com.zalleren.android.request.favorite.FavoriteAddRequest;
import com.zalleren.android.request.order.OrdersGetRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartAddRequest;
import com.zalleren.android.ui.activity.AstropayPaymentActivity;
import com.zalleren.android.ui.activity.CheckoutSuccessActivity;
import com.zalleren.android.ui.activity.CybersourcePaymentActivity;
import com.zalleren.android.ui.activity.GCPaymentActivity;
import com.zalleren.android.ui.activity.GCPaymentWebViewActivity;
import com.zalleren.android.ui.activity.JupiterWebCheckoutActivity;
import com.zalleren.android.ui.activity.JupiterWebLoginActivity;
import com.zalleren.android.ui.activity.ManagePaymentActivity;
import com.zalleren.android.ui.activity.MyAddressBookActivity;
import com.zalleren.android.ui.activity.MyFavoritesActivity;
import com.zalleren.android.ui.activity.MyOrderActitity;
import com.zalleren.android.ui.activity.MyOrderDetailWebViewActivity;
import com.zalleren.android.ui.activity.PayPalWebViewActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.ShipAddressListActivity;
import com.zalleren.android.ui.activity.ShoppingCartActivity;
import com.zalleren.android.ui.activity.TicketsWebView;
import com.zalleren.android.ui.fragment.MyFavoritesFragment;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart, checkout, payments, orders and favourites jobs, run through their screens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShoppingJobsTest extends ShopServerTest {
    /**
     * Product name that every cart, checkout and order assertion looks for; item 2001 is the one
     * that renders under this name.
     */
    private static final String DRESS = "Floral Print Summer Dress";

    @Test
    public void viewMyCartAndItsTotal() {
        // A guest cart is used, so no sign-in is needed to read it back.
        guest();
        addToCart("2001", "{\"1\":\"103\",\"2\":\"201\"}", 2);
        addToCart("2007", "{\"1\":\"101\"}", 1);
        Activity cart = open(new Intent(AppUtil.getAppContext(), ShoppingCartActivity.class));
        awaitTexts(cart, "Clear Shockproof Phone Case");
        List<String> texts = texts(cart);
        // The dress was added with quantity 2, which the row shows as the text "2".
        assertTrue(texts.toString(), texts.containsAll(List.of(DRESS, "Clear Shockproof Phone Case", "Color: Red", "Size: S", "2")));
        // Two dresses at 24.99 plus one case at 7.49 give 49.98 + 7.49 = 57.47.
        assertTrue(texts.toString(), texts.contains("Order Total: USD $57.47"));
    }

    @Test
    public void changeACartItemsQuantity() {
        guest();
        addToCart("2001", "{\"1\":\"103\",\"2\":\"201\"}", 2);
        Activity cart = open(new Intent(AppUtil.getAppContext(), ShoppingCartActivity.class));
        // Only the dress is in the cart, so the total tracks its quantity: plus goes from 2 to 3,
        // giving 3 × 24.99 = 74.97.
        tap(cartRow(cart).findViewById(R.id.cb_plus));
        awaitTexts(cart, "Order Total: USD $74.97");
        assertTrue(texts(cart).contains("3"));
        // Minus returns the quantity to 2, giving 2 × 24.99 = 49.98.
        tap(cartRow(cart).findViewById(R.id.cb_minus));
        awaitTexts(cart, "Order Total: USD $49.98");
    }

    @Test
    public void removeAnItemFromTheCart() {
        guest();
        addToCart("2001", "{\"1\":\"103\",\"2\":\"201\"}", 1);
        addToCart("2007", "{\"1\":\"101\"}", 1);
        Activity cart = open(new Intent(AppUtil.getAppContext(), ShoppingCartActivity.class));
        // Waits until the dress row exists before the title's right view is tapped; without this
        // wait the row and its delete button may not be laid out yet.
        cartRow(cart);
        tap(cart.findViewById(R.id.my_title_rightview));
        // The delete button of the first row of the cart's own list, which cartRow() just showed
        // holds the dress.
        tap(((ViewGroup) cart.findViewById(R.id.ship_to_address)).getChildAt(0).findViewById(R.id.btn_delete));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The title's right view is tapped a second time once the deletion has been confirmed.
        tap(cart.findViewById(R.id.my_title_rightview));
        // The 7.49 left is the phone case on its own.
        await(() -> !texts(cart).contains(DRESS) && texts(cart).contains("Order Total: USD $7.49"));
        // A fresh cart screen shows that the removal reached the server and not only the open
        // view.
        Activity again = open(new Intent(AppUtil.getAppContext(), ShoppingCartActivity.class));
        awaitTexts(again, "Clear Shockproof Phone Case");
        assertFalse(texts(again).contains(DRESS));
    }

    @Test
    public void moveACartItemToFavourites() {
        // A signed-in buyer is used because favourites are read back for the account.
        signIn();
        addToCart("2001", "{\"1\":\"103\",\"2\":\"201\"}", 1);
        addToCart("2007", "{\"1\":\"101\"}", 1);
        Activity cart = open(new Intent(AppUtil.getAppContext(), ShoppingCartActivity.class));
        // Entry 0 of the long-press menu moves the dress out of the cart and into favourites.
        cartMenu(cart, 0);
        await(() -> !texts(cart).contains(DRESS) && texts(cart).contains("Order Total: USD $7.49"));
        await(() -> favourites().contains("2001"));
    }

    @Test
    public void checkOutFromTheCart() {
        guest();
        addToCart("2001", "{\"1\":\"103\",\"2\":\"201\"}", 1);
        Activity cart = open(new Intent(AppUtil.getAppContext(), ShoppingCartActivity.class));
        awaitTexts(cart, DRESS);
        tap(cart.findViewById(R.id.shopping_cart_go_to_check));
        // A guest who checks out is sent to the web login first; next() consumes that intent, so
        // the later next() calls see only what comes after sign-in.
        assertEquals(JupiterWebLoginActivity.class.getName(), next(cart).getComponent().getClassName());

        signIn();
        tap(cart.findViewById(R.id.shopping_cart_go_to_check));
        // Once signed in, the same button opens the web checkout, because the checkout flag has
        // not been switched off yet at this point.
        Intent web = next(cart);
        assertEquals(JupiterWebCheckoutActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getBooleanExtra("fromType", false));

        // With this preference false, a freshly opened cart takes the native checkout path checked
        // below.
        FileUtil.saveBoolean("feature_ab_jupiter_checkout", false);
        Activity nativeCart = open(new Intent(AppUtil.getAppContext(), ShoppingCartActivity.class));
        awaitTexts(nativeCart, DRESS);
        tap(nativeCart.findViewById(R.id.payment_go_to_check));
        Intent express = next(nativeCart);
        assertEquals(PayPalWebViewActivity.class.getName(), express.getComponent().getClassName());
        // The PayPal button passes a PayPal express-checkout token, which the test expects to
        // begin with "EC-".
        assertTrue(express.getStringExtra("paypal_ec_token").startsWith("EC-"));
        tap(nativeCart.findViewById(R.id.shopping_cart_go_to_check));
        Activity checkout = open(next(nativeCart));
        // One line of the native checkout's order summary: name, options, then quantity × unit
        // price.
        awaitTexts(checkout, DRESS + "\nColor - Red, Size - S\n1 x USD 24.99");
    }

    // Native checkout placing the order
    @Test
    public void payWithPayPalLeavesTheOrderUnpaid() throws Exception {
        Intent pay = placeOrder("paypal");
        assertEquals(PayPalWebViewActivity.class.getName(), pay.getComponent().getClassName());
        Activity paypal = open(pay);
        WebView web = paypal.findViewById(R.id.webview);
        // Checks that the payment screen loaded exactly the URL it was handed in its "url" extra.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(pay.getStringExtra("url"), url);
        // The page is fetched directly because the shadow web view does not render it; its text is
        // then searched for the amount and links.
        String page = page(url);
        assertTrue(page, page.contains("Amount due: " + awaitingPayment().display_order_total));
        // Leaving PayPal through the cancel link must bring the buyer home and close the payment
        // screen.
        follow(web, link(page, "Cancel and return to the shop"));
        assertEquals(RootActivity.class.getName(), next(paypal).getComponent().getClassName());
        assertTrue(paypal.isFinishing());
        // Checked again after cancelling: the order is still pending and payable.
        awaitingPayment();
    }

    @Test
    public void emptyCartShowsPendingOrdersAndShopNow() {
        // placeOrder() already signed in and filled the cart; the order it places then empties the
        // cart.
        placeOrder("paypal");
        Order order = awaitingPayment();
        Activity cart = open(new Intent(AppUtil.getAppContext(), ShoppingCartActivity.class));
        awaitTexts(cart, "Your cart is empty", "Pending Orders", order.display_order_id, DRESS, "Pending", "You Might Also Like");
        // Tapping a pending order row leads home with the "go_home" action rather than to an order
        // screen.
        tap(cart.findViewById(R.id.recent_order_list).findViewById(R.id.drop_detail_container));
        Intent home = next(cart);
        assertEquals(RootActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("go_home", home.getStringExtra("on_new_intent"));
    }

    // Native checkout refusing a coupon
    @Test
    public void aRefusedCouponSaysWhy() {
        Activity checkout = nativeCheckout();
        ((EditText) checkout.findViewById(R.id.place_order_coupon)).setText("NOSUCH");
        tap(checkout.findViewById(R.id.place_order_coupon_btn));
        // The refusal comes back as a toast naming the code that was entered.
        await(() -> "The coupon code NOSUCH is not valid".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void webCheckoutPageAndItsBridge() {
        signIn();
        addToCart("2001", "{\"1\":\"103\",\"2\":\"201\"}", 1);
        Activity cart = open(new Intent(AppUtil.getAppContext(), ShoppingCartActivity.class));
        awaitTexts(cart, DRESS);
        tap(cart.findViewById(R.id.shopping_cart_go_to_check));
        Activity checkout = open(next(cart));
        WebView web = checkout.findViewById(R.id.webview);
        // The web checkout loads over https at the storefront host, under the language path stored
        // in preferences.
        assertEquals("https://" + jupiter() + "/" + FileUtil.loadString("pref_language") + "/checkout",
                shadowOf(web).getLastLoadedUrl());
        // The page reaches the app through a JavaScript interface registered under the name
        // "Android".
        LitbJavaScriptInterface bridge = (LitbJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android");
        // Passes item 2001 with the same option values it was added with, as the page would when
        // sending the buyer back to the cart.
        bridge.onCallBackToCart("[2001:1_103-2_201]", "");
        // The bridge's effects are posted to the main thread, so the looper is drained before the
        // next screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        Activity flagged = open(next(checkout));
        awaitTexts(flagged, DRESS);
        // The cart opened from the bridge asks the buyer to choose this item's options again.
        assertTrue(texts(flagged).toString(), texts(flagged).contains("Please choose the options of this item again"));
    }

    @Test
    public void payThroughABankGatewayLeavesTheOrderUnpaid() throws Exception {
        Intent pay = placeOrder("realtimebank");
        assertEquals(GCPaymentActivity.class.getName(), pay.getComponent().getClassName());
        Activity gateway = open(pay);
        // "Hans Muster" is the shipping address that nativeCheckout() saved, so this shows that
        // the gateway screen has loaded the checkout.
        awaitTexts(gateway, "Hans Muster");
        GridView cards = gateway.findViewById(R.id.checkout_card_list);
        // Picks the second entry of the card grid; tapRow() waits out the pressed state so that
        // the click is delivered.
        tapRow(cards.getChildAt(1));
        tap(gateway.findViewById(R.id.checkout_continue_button));
        Intent next = next(gateway);
        assertEquals(GCPaymentWebViewActivity.class.getName(), next.getComponent().getClassName());
        Activity bank = open(next);
        WebView web = bank.findViewById(R.id.webview);
        String page = page(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("Amount due: " + awaitingPayment().display_order_total));
        // The bank page's "View my orders" link opens the orders list.
        follow(web, link(page, "View my orders"));
        assertEquals(MyOrderActitity.class.getName(), next(bank).getComponent().getClassName());
        awaitingPayment();
    }

    @Test
    public void payWithAstropayLeavesTheOrderUnpaid() throws Exception {
        Intent pay = placeOrder("astropay_credit");
        assertEquals(AstropayPaymentActivity.class.getName(), pay.getComponent().getClassName());
        Activity astropay = open(pay);
        awaitTexts(astropay, "Hans Muster");
        tap(astropay.findViewById(R.id.continue_button));
        Activity card = open(next(astropay));
        WebView web = card.findViewById(R.id.webview);
        String page = page(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains("Amount due: " + awaitingPayment().display_order_total));
        String back = link(page, "Back to the shop");
        follow(web, back);
        // The client's onPageFinished is invoked by hand so that its page hook runs;
        // runPageScript() then reads the javascript: URL that the hook loaded.
        shadowOf(web).getWebViewClient().onPageFinished(web, back);
        // Hands the card gateway's return-page head to the bridge named in that hook, which makes
        // the screen finish.
        runPageScript(web, returnPageHead(pay));
        await(card::isFinishing);
        awaitingPayment();
    }

    @Test
    public void payByCardLeavesTheOrderUnpaid() throws Exception {
        Intent pay = placeOrder("cybersource");
        assertEquals(CybersourcePaymentActivity.class.getName(), pay.getComponent().getClassName());
        Activity card = open(pay);
        awaitTexts(card, "Hans Muster");
        WebView iframe = card.findViewById(R.id.cyber_source_iframe);
        // The card form sits in an iframe web view whose bridge is registered under the name
        // "parent".
        LitbCybersourceJavaScriptInterface bridge =
                (LitbCybersourceJavaScriptInterface) shadowOf(iframe).getJavascriptInterface("parent");
        // Delivers the return page's head straight to the bridge, as the iframe's script would
        // after payment.
        bridge.cybersource_showhtml(returnPageHead(pay));
        await(card::isFinishing);
        awaitingPayment();
    }

    @Test
    public void seeMyOrderConfirmation() {
        Intent pay = placeOrder("globalcollect");
        Order order = awaitingPayment();
        // The confirmation screen is opened directly, keyed by the session key of the checkout
        // that placed the order.
        Intent success = new Intent(AppUtil.getAppContext(), CheckoutSuccessActivity.class)
                .putExtra("checkoutsessionkey", pay.getStringExtra("checkoutsessionkey")).putExtra("from_type", "gc_payment");
        Activity done = open(success);
        // The order id, the total, the payment method's label and the item must all appear
        // together.
        awaitTexts(done, order.display_order_id, order.display_order_total, "Card (Payment Gateway)", DRESS);
    }

    @Test
    public void saveACardAndManageIt() throws Exception {
        Intent pay = placeOrder("cybersource");
        String form = page(FileUtil.loadString("pref_api_host").replaceAll("^(?!http)", "http://")
                + "/pay/cybersource?unique_preorder_id=" + pay.getIntExtra("unique_preorder_id", 0));
        // Submits the card form as the browser would, asking for the card to be saved.
        submit(form, "card_no=4111111111111111&save_card=1");
        awaitingPayment();
        Activity cards = open(new Intent(AppUtil.getAppContext(), ManagePaymentActivity.class));
        // The saved test card is listed by brand and masked down to its last four digits.
        awaitTexts(cards, "Saved cards", "VISA", "***1111");
        tap(cards.findViewById(R.id.checkout_edit));
        tap(cards.findViewById(R.id.payment_delete));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Deleting the last saved card closes the manage screen.
        await(cards::isFinishing);
        Activity again = open(new Intent(AppUtil.getAppContext(), ManagePaymentActivity.class));
        awaitTexts(again, again.getString(R.string.manage_payment_none));
        assertFalse(texts(again).contains("***1111"));
    }

    @Test
    public void addPickAndEditAShippingAddress() {
        signIn();
        Activity list = open(new Intent(AppUtil.getAppContext(), ShipAddressListActivity.class));
        // The title's right button starts the add-address form.
        tap(list.findViewById(R.id.right));
        Intent add = next(list);
        Activity form = open(add);
        fillAddress(form, "Hans", "Muster", "Hauptstrasse 1", "Berlin", "301234567");
        tap(form.findViewById(R.id.address_save));
        await(form::isFinishing);
        // Robolectric does not pass an activity's result back to its caller, so the form's result
        // is handed to the list by hand.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        awaitTexts(list, "Hans Muster");

        // The same address is then edited from the user-centre address book.
        Activity book = open(new Intent(AppUtil.getAppContext(), MyAddressBookActivity.class).putExtra("type", "TYPE_USER_CENTER"));
        awaitTexts(book, "Hans Muster");
        ListView rows = book.findViewById(R.id.recipient_list);
        tapRow(rows.getChildAt(0));
        Intent edit = next(book);
        Activity editForm = open(edit);
        // The edit form opens pre-filled with the saved street.
        assertEquals("Hauptstrasse 1", ((EditText) editForm.findViewById(R.id.address_street)).getText().toString());
        ((EditText) editForm.findViewById(R.id.address_street)).setText("Gartenweg 5");
        tap(editForm.findViewById(R.id.address_save));
        await(editForm::isFinishing);
        // As with the add form, the edit result is delivered to the book by hand.
        shadowOf(book).receiveResult(edit, Activity.RESULT_OK, shadowOf(editForm).getResultIntent());
        awaitTexts(book, "Gartenweg 5");

        ListView picks = list.findViewById(R.id.recipient_list);
        // A tap in the picker list, opened without the user-centre type, returns the chosen
        // address to the caller instead of opening the editor.
        tapRow(picks.getChildAt(0));
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The chosen address travels in the result under "SelectKey".
        assertEquals("Hans", ((Address) shadowOf(list).getResultIntent().getSerializableExtra("SelectKey")).firstname);
    }

    @Test
    public void seeMyOrdersAndAnOrdersDetail() {
        placeOrder("paypal");
        Order order = awaitingPayment();
        // orderType 1 is the list that shows this pending order; orderType 3 below shows none.
        Activity orders = open(new Intent(AppUtil.getAppContext(), MyOrderActitity.class).putExtra("orderType", 1));
        awaitTexts(orders, order.display_order_id);
        assertTrue(texts(orders).toString(), texts(orders).containsAll(List.of("Pending", DRESS, order.display_order_total)));
        ListView rows = orders.findViewById(R.id.listView_myorders);
        // Header views occupy the first child positions, so the first order row sits just after
        // them.
        int first = rows.getHeaderViewsCount();
        tapRow(rows.getChildAt(first));
        Intent detail = next(orders);
        assertEquals(MyOrderDetailWebViewActivity.class.getName(), detail.getComponent().getClassName());
        Activity page = open(detail);
        WebView web = page.findViewById(R.id.webview);
        // The order detail loads over plain http at the storefront host for the order's unique
        // preorder id.
        assertEquals("http://" + jupiter() + "/" + FileUtil.loadString("pref_language") + "/order/"
                + order.unique_preorder_id + "/preorder", shadowOf(web).getLastLoadedUrl());
        // The web view must carry the app's session key as a cookie so that the page is served to
        // this buyer.
        assertTrue(CookieManager.getInstance().getCookie(shadowOf(web).getLastLoadedUrl()).contains("sessionKey="
                + AppUtil.handleSessionKey(AppUtil.getAppContext(), 0, null)));
        ((LitbJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).goOrders();
        shadowOf(Looper.getMainLooper()).idle();
        // goOrders() starts a screen whose intent carries the "go_order" action.
        assertEquals("go_order", next(page).getStringExtra("on_new_intent"));

        Activity shipped = open(new Intent(AppUtil.getAppContext(), MyOrderActitity.class).putExtra("orderType", 3));
        // An empty list shows the no-result layout.
        await(() -> shipped.findViewById(R.id.layout_noresult).isShown());
        assertFalse(texts(shipped).contains(order.display_order_id));
    }

    @Test
    public void payForOrCancelAnOrder() {
        placeOrder("paypal");
        Order order = awaitingPayment();
        Activity orders = open(new Intent(AppUtil.getAppContext(), MyOrderActitity.class));
        awaitTexts(orders, order.display_order_id);
        tap(orders.findViewById(R.id.btn_checkout));
        Intent web = next(orders);
        assertEquals(JupiterWebCheckoutActivity.class.getName(), web.getComponent().getClassName());
        // Paying again opens the web checkout for this order's preorder.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/checkout/" + order.unique_preorder_id + "/preorder"));

        tap(orders.findViewById(R.id.btn_deleteOrder));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitTexts(orders, "Cancelled");
        // After the screen shows "Cancelled", the server reports status id 12 for the latest
        // order.
        assertEquals(12, latestOrder().current_order_status_id);
    }

    @Test
    public void seeMySupportTickets() {
        signIn();
        String url = jupiter() + "/" + FileUtil.loadString("pref_language") + "/ticket/list";
        Activity tickets = open(new Intent(AppUtil.getAppContext(), TicketsWebView.class).putExtra("url", url)
                .putExtra("title", "My Tickets"));
        WebView web = tickets.findViewById(R.id.webview);
        assertEquals("http://" + url, shadowOf(web).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie("http://" + url).contains("sessionKey="
                + AppUtil.handleSessionKey(AppUtil.getAppContext(), 0, null)));
        // An orders link inside the ticket page opens the native orders list rather than loading
        // in the web view.
        follow(web, "https://" + jupiter() + "/" + FileUtil.loadString("pref_language") + "/orders");
        Intent orders = next(tickets);
        assertEquals(MyOrderActitity.class.getName(), orders.getComponent().getClassName());
        // An order link closes the ticket screen with RESULT_OK.
        follow(web, "https://" + jupiter() + "/" + FileUtil.loadString("pref_language") + "/order/1001");
        assertTrue(tickets.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tickets).getResultCode());
    }

    @Test
    public void deleteSomeOfMyFavourites() {
        signIn();
        Answer add = new Answer();
        // Adds three favourites in one request from a comma-separated id list.
        new FavoriteAddRequest(add).addItems("2001,2004,2007");
        assertTrue(add.await().success);
        Activity favs = open(new Intent(AppUtil.getAppContext(), MyFavoritesActivity.class));
        MyFavoritesFragment list = (MyFavoritesFragment) ((FragmentActivity) favs).getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Waits until the fragment has loaded all three items before editing.
        await(() -> list.getListDataSize() == 3);
        WaterfallPullRefreshListView grid = list.getView().findViewById(R.id.listview);
        tap(favs.findViewById(R.id.edit));
        tapRow(grid.getChildAt(0));
        tapRow(grid.getChildAt(1));
        tap(favs.findViewById(R.id.btn_delete));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // After the first two rows are deleted only 2001 is left, and favourites() reports it with
        // a trailing comma.
        await(() -> favourites().equals("2001,"));
    }

    // ---- helpers

    /** Waits until the screen shows all the texts. */
    private static void awaitTexts(Activity activity, String... expected) {
        // On timeout a screenshot is attempted, and any failure to record it is ignored, so the
        // original failure is the one reported.
        try {
            await(() -> texts(activity).containsAll(List.of(expected)));
        } catch (AssertionError e) {
            try { ScreenRecorder.record(activity, "fail-" + activity.getClass().getSimpleName()); } catch (Exception x) { }
            // The error message lists what the screen did show, which makes a missing text easy to
            // diagnose.
            throw new AssertionError(texts(activity).toString(), e);
        }
    }

    /**
     * Lists the texts currently visible on the activity's screen.
     */
    private static List<String> texts(Activity activity) {
        return ScreenRecorder.visibleTexts(activity);
    }

    /**
     * Requires an intent with an explicit component; the activity class is loaded from that
     * component's name.
     */
    private static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() creates, starts and resumes the activity and makes it visible.
            Activity a = Robolectric.buildActivity(type, intent).setup().get();
            // Drains the main looper so that work posted during startup has run before the caller
            // reads the screen.
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            // An unknown activity class fails the test instead of being thrown as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The next screen the activity starts. */
    private static Intent next(Activity activity) {
        // peek only waits without consuming; the get below removes the intent, so each call
        // returns the next screen in order.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The storefront host the app is configured with, without a scheme.
     */
    private static String jupiter() {
        return MatchInterfaceFactory.getMatchInterface().getJupiterHost();
    }



    /**
     * Adds the item with its option JSON and quantity through the app's own cart request; the last
     * argument is always 0 here.
     */
    private static void addToCart(String item, String skus, int qty) {
        Answer add = new Answer();
        new ShopingCartAddRequest(add).get(item, skus, qty, 0);
        // On failure the message shows the request's returned value.
        assertTrue(String.valueOf(add.await().value), add.success);
    }

    /**
     * The first row of the cart's own list, once it shows the dress (the empty cart's suggestions may
     * show it too). That list sits in the cart list's header, a child only once the cart list has laid out.
     */
    private static View cartRow(Activity cart) {
        await(() -> {
            ViewGroup list = cart.findViewById(R.id.ship_to_address);
            // The header list may be absent or still empty before layout, so each condition is
            // checked before its child is read.
            return list != null && list.getChildCount() > 0 && ScreenRecorder.visibleTexts(list.getChildAt(0)).contains(DRESS);
        });
        return ((ViewGroup) cart.findViewById(R.id.ship_to_address)).getChildAt(0);
    }

    /** Long-presses the first cart row and taps an entry of its menu (0 favourites, 1 delete). */
    private static void cartMenu(Activity cart, int entry) {
        // The long-press lands on the row's inner click layout, which opens the menu dialog.
        longPress(cartRow(cart).findViewById(R.id.item_click_layout));
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.menu_list);
        tapRow(items.getChildAt(entry));
        // Lets the menu action's posted work run before the caller checks the cart.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in, fills the cart, adds an address and opens the native checkout from the cart, once it has loaded. */
    private static Activity nativeCheckout() {
        // Signed in so that the checkout can save and use an address for the account.
        signIn();
        addToCart("2001", "{\"1\":\"103\",\"2\":\"201\"}", 1);
        Answer address = new Answer();
        // Saves a German shipping address directly, so the native checkout opens with an address
        // already chosen.
        new CheckoutAddressAddRequest(address).get("0", "{\"firstname\":\"Hans\",\"lastname\":\"Muster\",\"address\":\"Hauptstrasse 1\","
                + "\"address_extra\":\"\",\"state\":\"Berlin\",\"country_id\":\"81\",\"phone_area_code\":\"49\",\"phone_number\":\"301234567\"}", 0);
        assertTrue(String.valueOf(address.await().value), address.success);
        // Switches off the web checkout so that the cart's check-out button opens the native
        // checkout.
        FileUtil.saveBoolean("feature_ab_jupiter_checkout", false);
        Activity cart = open(new Intent(AppUtil.getAppContext(), ShoppingCartActivity.class));
        awaitTexts(cart, DRESS);
        tap(cart.findViewById(R.id.shopping_cart_go_to_check));
        Activity checkout = open(next(cart));
        // The submit button is enabled only once the checkout has loaded, so callers can place the
        // order at once.
        await(() -> checkout.findViewById(R.id.place_order_submit).isEnabled());
        return checkout;
    }

    /** Places the order in the native checkout with the payment method: the payment screen it opens. */
    private static Intent placeOrder(String pmCode) {
        Activity checkout = nativeCheckout();
        RadioGroup methods = checkout.findViewById(R.id.place_order_payment);
        // Payment methods are radio buttons tagged with their method code.
        RadioButton chosen = methods.findViewWithTag(pmCode);
        if (!chosen.isChecked()) {
            tap(chosen);
            // The group's buttons are built again after a choice, so a different button object
            // carrying the tag and being checked shows that the choice has taken effect.
            await(() -> methods.findViewWithTag(pmCode) != chosen && ((RadioButton) methods.findViewWithTag(pmCode)).isChecked());
        }
        tap(checkout.findViewById(R.id.place_order_submit));
        // Returns the intent of the payment screen that placing the order starts, without opening
        // it.
        return next(checkout);
    }

    @SuppressWarnings("unchecked")
    private static Order latestOrder() {
        Answer orders = new Answer();
        // Reads the buyer's orders and takes the first one as the latest.
        new OrdersGetRequest(orders).get(1, 10);
        return ((List<Order>) orders.await().value).get(0);
    }

    /** The buyer's latest order, checked to be pending and payable. */
    private static Order awaitingPayment() {
        Order order = latestOrder();
        // Status 1 together with allow_complete_payment is what these tests treat as pending and
        // payable.
        assertEquals(1, order.current_order_status_id);
        assertTrue(order.allow_complete_payment);
        return order;
    }

    /**
     * Reads the whole response body as UTF-8 text; the stream is closed even if reading fails.
     */
    private static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String link(String page, String text) {
        // Matches an anchor whose text directly follows its href; for example
        // href="/back?a=1&amp;b=2">Back to the shop< yields "/back?a=1&b=2". The text is quoted,
        // so any regex characters in it are taken literally.
        Matcher m = Pattern.compile("href=\"([^\"]*)\">" + Pattern.quote(text) + "<").matcher(page);
        // Fails with the whole page as the message when no such link exists.
        assertTrue(page, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** Follows a link of the page as the web view does when it is tapped. */
    private static void follow(WebView web, String url) {
        // When the client handles the URL itself, for example by starting a screen, nothing is
        // loaded; otherwise the web view loads it as a normal navigation.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
        // Lets the client's posted work, such as a started activity or finish, take effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The head of the card gateway's return page for the payment's checkout, as the page's script hands it over. */
    private static String returnPageHead(Intent pay) throws Exception {
        String page = page(FileUtil.loadString("pref_api_host").replaceAll("^(?!http)", "http://")
                + "/pay/cybersource/return?unique_preorder_id=" + pay.getIntExtra("unique_preorder_id", 0));
        // The 8 skipped is the length of "<script>", so the head wraps only the body of the first
        // script: "<script>X</script>" gives "<head>X</head>".
        return "<head>" + page.substring(page.indexOf("<script>") + 8, page.indexOf("</script>")) + "</head>";
    }

    /** Runs the script a page hook loaded into the web view, as its JavaScript would: the bridge named gets the head of the page's script. */
    private static void runPageScript(WebView web, String head) throws Exception {
        // The page hook loads a javascript: URL, which the shadow web view records as its last
        // loaded URL.
        String js = shadowOf(web).getLastLoadedUrl();
        // Captures the window property holding the bridge and the method called on it; for example
        // "javascript:window.foo.bar('<head>'+document..." gives bridge foo and method bar.
        Matcher m = Pattern.compile("^javascript:window\\.(\\w+)\\.(\\w+)\\('<head>'\\+document\\.getElementsByTagName\\('script'\\)\\[0\\]").matcher(js);
        assertTrue(js, m.find());
        Object bridge = shadowOf(web).getJavascriptInterface(m.group(1));
        // Calls the bridge method by reflection with the head as its single String argument.
        bridge.getClass().getMethod(m.group(2), String.class).invoke(bridge, head);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends the page's form with the fields, as the web view does when it is submitted. */
    private static void submit(String page, String fields) throws Exception {
        Matcher m = Pattern.compile("<form method=\"post\" action=\"([^\"]*)\">").matcher(page);
        assertTrue(page, m.find());
        // Posts to the form's action, with HTML-escaped ampersands restored.
        HttpURLConnection post = (HttpURLConnection) new URL(m.group(1).replace("&amp;", "&")).openConnection();
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        post.getOutputStream().write(fields.getBytes(StandardCharsets.UTF_8));
        // getResponseCode() sends the request; the server must answer 200.
        assertEquals(200, post.getResponseCode());
    }

    private static void fillAddress(Activity form, String first, String last, String street, String state, String phone) {
        ((EditText) form.findViewById(R.id.address_first_name)).setText(first);
        ((EditText) form.findViewById(R.id.address_last_name)).setText(last);
        ((EditText) form.findViewById(R.id.address_street)).setText(street);
        Spinner countries = form.findViewById(R.id.address_country);
        // Selects the entry whose text is "Germany"; if none matches the spinner keeps its current
        // selection.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("Germany".equals(countries.getItemAtPosition(i))) {
                countries.setSelection(i);
            }
        }
        // A spinner reports selection changes through the message queue, so idling delivers the
        // change before the remaining fields are filled.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.address_state)).setText(state);
        ((EditText) form.findViewById(R.id.address_phone)).setText(phone);
    }

    /** Taps a row of a list: its click comes once the row has shown that it is pressed. */
    private static void tapRow(View row) {
        tap(row);
        // A list delivers a row's click only after its pressed state has shown, so the looper is
        // advanced by exactly that duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    private static void clickDialogButton(int which) {
        // The latest dialog must be an AlertDialog; the test fails with a cast error otherwise.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        tap(dialog.getButton(which));
        // Runs the button's posted handler before the caller checks its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
