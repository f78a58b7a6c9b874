/*
 * Drives the product screens end to end under Robolectric against the shared test shop server.
 * Each test opens a screen with an Intent, taps views through click and withText, and waits on the
 * texts gathered by shown. It then checks the Intents the screen starts, the toasts, dialogs and
 * popups it shows, or the cart the server returns through cart(). Robolectric only records the
 * screens a tap starts, so tests take the recorded Intent and build the next activity from it.
 * Every tap goes through click, which keeps taps over a second apart by the wall clock using the
 * static sLastClick, shared by all tests in the run.
 */
package com.zalleren.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ScreenRecorder;
import com.zalleren.android.ShopServerTest;
import com.zalleren.android.model.CartItem;
import com.zalleren.android.model.ShoppingCartListBean;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.checkout.CheckOutDetailRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartAddRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartListRequest;
import com.zalleren.android.ui.activity.BabyDetailImageGalleryActivity;
import com.zalleren.android.ui.activity.BabyReviewActivity;
import com.zalleren.android.ui.activity.FacebookShareActivity;
import com.zalleren.android.ui.activity.GroupBuyingDetailActivity;
import com.zalleren.android.ui.activity.KeyFeaturesActivity;
import com.zalleren.android.ui.activity.LitbGroupBuyShareActivity;
import com.zalleren.android.ui.activity.JupiterWebLoginActivity;
import com.zalleren.android.ui.activity.MyOrderActitity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.ProductDetailActivity;
import com.zalleren.android.ui.activity.ProductQAListActivity;
import com.zalleren.android.ui.activity.ReportViolationsActivity;
import com.zalleren.android.ui.activity.ShoppingCartActivity;
import com.zalleren.android.ui.activity.SizeChartActivity;
import com.zalleren.android.ui.activity.SkuCustomActivity;
import com.zalleren.android.ui.activity.SpecificationActivity;
import com.zalleren.android.ui.activity.VKShareActivity;
import com.zalleren.android.ui.activity.WebViewCookiesBaseActivity;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.LocalFavorites;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The product page jobs, run through ProductDetailABActivity (the screen the app opens) and the screens it leads to. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductJobsTest extends ShopServerTest {
    /**
     * Full title as the current product page shows it, with the product number; the older screen's
     * test checks the bare name instead.
     */
    private static final String DRESS = "Floral Print Summer Dress #2001";

    @Test
    public void viewProductDetails() throws Exception {
        ProductDetailABActivity page = open("2001");
        // open returns once the name and category path are shown, which need not include the
        // reviews, so this waits for a review text before the screen is recorded and checked.
        await(() -> shown(page).contains("Colours as shown, runs a little large."));
        ScreenRecorder.record(page, "product-detail");
        List<String> texts = shown(page);
        // containsAll compares whole trimmed texts, so each entry must equal one TextView's text
        // exactly; the message prints every shown text so a mismatch can be read off.
        assertTrue(texts.toString(), texts.containsAll(List.of(DRESS, "USD $24.99", "$39.99", "Casual Dresses", "Meadow", "(2)",
                "Colours as shown, runs a little large.", "Specifications", "Add to Cart", "Earn 5 percent back in rewards")));
    }

    // The older screen, opened from the category and ReUI product lists
    @Test
    public void viewProductDetailsOnTheOlderScreen() throws Exception {
        guest();
        // The older screen reads the same product_id extra as the current one, but it is built
        // here by hand, so the guest() call in open has to be made directly.
        Intent i = new Intent(AppUtil.getAppContext(), ProductDetailActivity.class).putExtra("product_id", "2001");
        // setup() takes the activity through create, start and resume, so its loading has begun
        // when get() returns it.
        ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, i).setup().get();
        await(() -> shown(page).containsAll(List.of("Floral Print Summer Dress", "Colours as shown, runs a little large.")));
        ScreenRecorder.record(page, "product-detail-older");
        // Unlike the current page, the older screen prefixes both prices with USD and shows the
        // discount: 1 - 24.99 / 39.99 is about 0.375, which the screen shows as 38% off.
        assertTrue(shown(page).toString(), shown(page).containsAll(List.of("USD $24.99", "USD $39.99", "38% off", "Material", "Cotton", "Add to Cart")));
    }

    @Test
    public void shareProductViaASocialChannel() {
        ProductDetailABActivity page = open("2001");
        View share = page.findViewById(R.id.product_detail_share_img);
        // The share icon is only shown once the page has loaded enough, and a hidden view would be
        // found but not reacted to.
        await(() -> share.getVisibility() == View.VISIBLE);
        click(share);
        // The share grid opens in a popup window rather than in the activity's own view tree, so
        // the grid is searched from the popup's content view and not from the page.
        PopupWindow popup = shadowOf(page.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        View grid = popup.getContentView();
        assertTrue(texts(grid).toString(), texts(grid).containsAll(List.of("Facebook", "Twitter", "VK", "Copy Link")));
        // Tail that each shared link must end with: OS, source and type parameters, after which
        // each channel adds its own share_statistics_platform value.
        String link = "/product/2001.html?&share_statistics_OS=Android&share_statistics_source=product_detail&share_statistics_type=product";
        click(withText(grid, "Facebook"));
        // Two of the channels go to screens of the app, with the link in the url extra; Twitter
        // and More go through the system chooser, which sharedText reads below.
        Intent facebook = shadowOf(page).getNextStartedActivity();
        assertEquals(FacebookShareActivity.class.getName(), facebook.getComponent().getClassName());
        assertTrue(facebook.getStringExtra("url"), facebook.getStringExtra("url").endsWith(link + "&share_statistics_platform=Facebook"));
        click(withText(grid, "VK"));
        Intent vk = shadowOf(page).getNextStartedActivity();
        assertEquals(VKShareActivity.class.getName(), vk.getComponent().getClassName());
        assertTrue(vk.getStringExtra("url"), vk.getStringExtra("url").endsWith(link + "&share_statistics_platform=VK"));
        click(withText(grid, "Twitter"));
        // sharedText takes the next started Intent off the queue, so each channel's tap must be
        // checked before the next one is made.
        assertTrue(sharedText(page).contains(link + "&share_statistics_platform=Twitter"));
        click(withText(grid, "More"));
        assertTrue(sharedText(page).contains(link + "&share_statistics_platform=More"));
    }

    // Report
    @Test
    public void reportAProductOnceSignedIn() {
        ProductDetailABActivity page = open("2001");
        // As a guest, the report icon leads to the login screen instead of the report form.
        click(page.findViewById(R.id.product_detail_report_img));
        assertEquals(JupiterWebLoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        signIn();
        // The page stays open while the sign-in happens, so the same icon is tapped again on the
        // same page.
        click(page.findViewById(R.id.product_detail_report_img));
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(ReportViolationsActivity.class.getName(), intent.getComponent().getClassName());
        // The report form is built from the Intent the page started, so it gets whatever extras
        // the page passed.
        ReportViolationsActivity report = Robolectric.buildActivity(ReportViolationsActivity.class, intent).setup().get();
        ((TextView) report.findViewById(R.id.edittext_reply)).setText("The photos show another dress.");
        click(report.findViewById(R.id.post_send_btn));
        // The toast carries a report number from the server, so only its start is matched;
        // String.valueOf turns a missing toast into the text null, making startsWith false instead
        // of throwing.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thank you, we have received your report (#"));
        // Moves the main looper's clock on three seconds so the form's delayed close runs before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(report.isFinishing());
    }

    @Test
    public void chooseOptionsAndQuantityThenAddToCart() {
        ProductDetailABActivity page = open("2001");
        // On this page the add-to-cart button opens the options panel instead of adding at once.
        click(page.findViewById(R.id.iv_add_cart));
        View panel = page.findViewById(R.id.sku_content_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(withText(panel, "Blue"));
        click(withText(panel, "M"));
        // sku_time_info gets text once both choices are in, which serves as the sign that the Blue
        // and M choice has been applied.
        await(() -> ((TextView) panel.findViewById(R.id.sku_time_info)).getText().length() > 0);
        click(panel.findViewById(R.id.sku_qty_add));
        // The quantity starts at 1, so one tap on plus gives 2.
        assertEquals("2", ((TextView) withText(panel, "2")).getText().toString());
        addFromPanel(page);
        List<CartItem> cart = cart();
        assertEquals(1, cart.size());
        assertEquals("2001", cart.get(0).item_id);
        assertEquals(2, cart.get(0).item_qty);
        assertTrue(cart.get(0).display_skus, cart.get(0).display_skus.contains("Blue") && cart.get(0).display_skus.contains("M"));
        // The cart badge shows the quantity in the cart, 2, not the number of lines, which is 1.
        assertEquals("2", ((TextView) page.findViewById(R.id.cart_num)).getText().toString());
        // started skips any other screens queued before the cart, so only a cart screen started at
        // some point counts.
        assertNotNull(started(page, ShoppingCartActivity.class));
    }

    // An option with a price and stock of its own
    @Test
    public void chooseAnOptionThatCostsMore() {
        ProductDetailABActivity page = open("2005");
        click(page.findViewById(R.id.iv_add_cart));
        View panel = page.findViewById(R.id.sku_content_view);
        click(withText(panel, "White"));
        click(withText(panel, "XL"));
        // White in XL is a choice the add button is turned off for.
        assertFalse(page.findViewById(R.id.iv_add_cart).isEnabled());
        // Switching the colour keeps XL chosen, so the line added is Blue in XL, whose own sale
        // price is 36.0.
        click(withText(panel, "Blue"));
        addFromPanel(page);
        assertEquals(36.0, cart().get(0).sale_price, 0.001);
    }

    // A choice with little stock cuts the quantity; a choice with more lets it rise again
    @Test
    public void raiseTheQuantityAgainAfterAChoiceLowInStock() {
        ProductDetailABActivity page = open("2003");
        click(page.findViewById(R.id.iv_add_cart));
        View panel = page.findViewById(R.id.sku_content_view);
        View add = panel.findViewById(R.id.sku_qty_add);
        // The quantity field is looked up through the plus button's parent, the row holding both.
        TextView qty = ((View) add.getParent()).findViewById(R.id.sku_edit);
        click(withText(panel, "Red"));
        click(withText(panel, "M"));
        click(add);
        click(add);
        // From the starting 1, two taps on plus give 3.
        assertEquals("3", qty.getText().toString());
        click(withText(panel, "S"));
        // Red in S has less stock, so the quantity drops from 3 to 2.
        assertEquals("2", qty.getText().toString());
        click(withText(panel, "M"));
        // Going back to M enables the button again, and plus can take the quantity from 2 back to
        // 3.
        assertTrue(page.findViewById(R.id.iv_add_cart).isEnabled());
        click(add);
        assertEquals("3", qty.getText().toString());
        addFromPanel(page);
        assertEquals(3, cart().get(0).item_qty);
    }

    @Test
    public void buyInALightningSale() {
        // The property is set only for this test and cleared in finally, even when an assertion
        // fails, so the other tests run without it.
        System.setProperty("robolectric.useRealCountDownTimer", "true");
        try {
            buyTheLightningSaleItem();
        } finally {
            System.clearProperty("robolectric.useRealCountDownTimer");
        }
    }

    private void buyTheLightningSaleItem() {
        ProductDetailABActivity page = open("2009");
        // The lightning sale badge and the sale price of 19.99 are both on the page before
        // anything is tapped.
        assertTrue(page.findViewById(R.id.lighting_sale_logo).isShown());
        assertTrue(shown(page).toString(), shown(page).contains("USD $19.99"));
        click(page.findViewById(R.id.iv_add_cart));
        // As a guest, add-to-cart starts login for a result; that Intent is kept so the result can
        // be returned to the page.
        ShadowActivity.IntentForResult login = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(JupiterWebLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        signIn();
        // Returning RESULT_OK for the login Intent makes the page go on and open the options
        // panel, as the next assertion checks.
        shadowOf(page).receiveResult(login.intent, Activity.RESULT_OK, new Intent());
        View panel = page.findViewById(R.id.sku_content_view);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The open panel stretches the button behind it; a person taps its label.
        click(page.findViewById(R.id.tv_add_to_cart));
        // Adding shows a dialog first, and its texts include 10, before the cart screen starts.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("10"));
        // The one-element array lets the lambda keep the Intent it found. Once the Intent is set,
        // the || short-circuits, because started takes Intents off the queue and a second call
        // would no longer find it.
        Intent[] next = new Intent[1];
        await(() -> next[0] != null || (next[0] = started(page, ShoppingCartActivity.class)) != null);
        assertEquals("2009", cart().get(0).item_id);
        assertEquals(19.99, cart().get(0).sale_price, 0.001);
    }

    @Test
    public void joinOrStartAGroupBuyOrBuyAlone() {
        // The group-buy actions are tried by a signed-in user.
        signIn();
        ProductDetailABActivity page = open("2004");
        await(() -> shown(page).contains("1 more person needed"));
        // The page lists open groups: one needing 1 more person and one needing 2, at the group
        // price of 6.99.
        assertTrue(shown(page).toString(), shown(page).containsAll(List.of("USD $6.99", "2 more people needed")));
        // Tapping into a group opens the options panel, which also shows the group's members.
        click(page.findViewById(R.id.sale_buy_other_item_go_group));
        View panel = page.findViewById(R.id.sku_content_view);
        await(() -> panel.getVisibility() == View.VISIBLE);
        assertTrue(shown(page).toString(), shown(page).contains("Anna"));
        click(withText(panel, "M"));
        // First line: joining the shown group.
        addFromPanel(page);
        // Second line: starting a new group, then buying alone, each through the options panel
        // with the choice of M still in place.
        click(page.findViewById(R.id.rl_add_group));
        addFromPanel(page);
        click(page.findViewById(R.id.rl_add_alone));
        addFromPanel(page);
        List<CartItem> cart = cart();
        assertEquals(3, cart.size());
        // Lines come back in the order they were added: the first two are group buys at 6.99 and
        // the third, bought alone, is at the normal 9.99.
        for (int i = 0; i < 3; i++) {
            assertEquals("2004", cart.get(i).item_id);
            assertEquals(i < 2, cart.get(i).is_group_buying);
            assertEquals(i < 2 ? 6.99 : 9.99, cart.get(i).sale_price, 0.001);
        }
    }

    @Test
    public void checkMyGroupBuyAndInviteFriends() {
        guest();
        // The group detail screen takes the product, the group's id, status, code, currency and
        // price as extras, the same set the orders screen is checked to pass on below.
        Intent detail = new Intent(AppUtil.getAppContext(), GroupBuyingDetailActivity.class).putExtra("product_id", "2004")
                .putExtra("groupbuying_id", "9102").putExtra("status", 1).putExtra("groupbuy_code", "G9102")
                .putExtra("currency", "USD").putExtra("price", "6.99");
        Activity group = Robolectric.buildActivity(GroupBuyingDetailActivity.class, detail).setup().get();
        await(() -> shown(group).contains("Fay"));
        assertTrue(shown(group).toString(), shown(group).containsAll(List.of("2 more people needed", "Ends in", "Join Now")));
        click(group.findViewById(R.id.group_buy_join_btn));
        Intent invite = shadowOf(group).getNextStartedActivity();
        assertEquals(LitbGroupBuyShareActivity.class.getName(), invite.getComponent().getClassName());
        // The invitation link ends with the product id and then the group's code from the
        // groupbuy_code extra.
        assertTrue(invite.getStringExtra("url"), invite.getStringExtra("url").endsWith("/en/groupbuy/2004/G9102"));
        // need_count matches the 2 more people the screen showed.
        assertEquals(2, invite.getIntExtra("need_count", 0));
    }

    // On a denser screen the needs count keeps the size the screen sets, not scaled a second time.
    @Test
    @Config(qualifiers = "xxhdpi")
    public void theGroupBuyNeedsCountIsShownAtItsSize() {
        guest();
        Intent detail = new Intent(AppUtil.getAppContext(), GroupBuyingDetailActivity.class).putExtra("product_id", "2004")
                .putExtra("groupbuying_id", "9102").putExtra("status", 1).putExtra("groupbuy_code", "G9102")
                .putExtra("currency", "USD").putExtra("price", "6.99");
        Activity group = Robolectric.buildActivity(GroupBuyingDetailActivity.class, detail).setup().get();
        await(() -> shown(group).contains("2 more people needed"));
        TextView needs = group.findViewById(R.id.group_buy_needs_count);
        // getDimension already gives pixels scaled for the density. Scaling again at xxhdpi, a
        // factor of 3, would make the text three times as large, so a half-pixel tolerance catches
        // that.
        assertEquals(group.getResources().getDimension(R.dimen.spacing_small), needs.getTextSize(), 0.5f);
    }

    // From my orders
    @Test
    public void openMyGroupBuyFromMyOrders() {
        signIn();
        // The group-buy order is set up through the server requests directly rather than through
        // the screens. Each answer is awaited before the next step, so the server holds the line
        // and the checkout before the orders screen asks for them.
        Answer add = new Answer();
        new ShopingCartAddRequest(add).get("2004", "{\"1\":\"101\",\"2\":\"202\"}", 1, 0, 2, 9102);
        // The message shows the answer's value when the add did not succeed.
        assertTrue(String.valueOf(add.await().value), add.success);
        Answer draft = new Answer();
        new CheckOutDetailRequest(draft).get(0, 0);
        draft.await();
        Activity orders = Robolectric.buildActivity(MyOrderActitity.class).setup().get();
        // The header view may not be inflated until the orders have loaded, so it is checked for
        // null before isShown.
        await(() -> orders.findViewById(R.id.group_buying_header) != null && orders.findViewById(R.id.group_buying_header).isShown());
        assertTrue(shown(orders).toString(), shown(orders).contains("2 more people needed"));
        click(orders.findViewById(R.id.group_buying_header));
        // The orders screen passes its own extras; the group screen is built from exactly what it
        // started.
        Intent detail = started(orders, GroupBuyingDetailActivity.class);
        Activity group = Robolectric.buildActivity(GroupBuyingDetailActivity.class, detail).setup().get();
        await(() -> shown(group).contains("Fay"));
        assertTrue(shown(group).toString(), shown(group).containsAll(List.of("2 more people needed", "Ends in", "Join Now")));
    }

    // A group buy that cannot be loaded says so
    @Test
    public void aGroupBuyThatCannotBeLoadedShowsNoResult() {
        guest();
        // Group id 1 on this product is one the server cannot load.
        Intent detail = new Intent(AppUtil.getAppContext(), GroupBuyingDetailActivity.class).putExtra("product_id", "2001")
                .putExtra("groupbuying_id", "1").putExtra("status", 1);
        Activity group = Robolectric.buildActivity(GroupBuyingDetailActivity.class, detail).setup().get();
        await(() -> group.findViewById(R.id.no_result).isShown());
    }

    @Test
    public void shareAGroupBuyInvitation() {
        guest();
        Intent invite = new Intent(AppUtil.getAppContext(), LitbGroupBuyShareActivity.class).putExtra("title", "Group Buy Rules")
                .putExtra("description", "Join my group").putExtra("url", "http://shop.example/en/groupbuy/2004/G9102")
                .putExtra("end_time", String.valueOf(System.currentTimeMillis() + 3_600_000L)).putExtra("need_count", 2)
                .putExtra("scene", -1).putExtra("type", "groupbuy").putExtra("source", "order_detail_groupbuy");
        Activity share = Robolectric.buildActivity(LitbGroupBuyShareActivity.class, invite).setup().get();
        assertTrue(shown(share).toString(), shown(share).containsAll(List.of("Group Buy Rules", "Ends in", "2 more people needed", "Facebook", "Copy Link")));
        click(withText(share.getWindow().getDecorView(), "Copy Link"));
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // Copy Link puts the invitation URL on the clipboard with the share parameters appended
        // after ?&, the same form as the product links.
        assertTrue(copied, copied.contains("http://shop.example/en/groupbuy/2004/G9102?&share_statistics_OS=Android"));
    }

    @Test
    public void favouriteThenUnfavouriteThisProduct() {
        signIn();
        ProductDetailABActivity page = open("2001");
        TextView count = page.findViewById(R.id.favorite_text);
        await(() -> count.getText().length() > 0);
        // The count reads like " (5)"; removing every non-digit leaves 5.
        int before = Integer.parseInt(count.getText().toString().replaceAll("\\D", ""));
        click(page.findViewById(R.id.favorite_layout));
        await(() -> favourites().contains("2001"));
        // The text is compared untrimmed, so the leading space and the brackets are part of what
        // the page must show.
        assertEquals(" (" + (before + 1) + ")", count.getText().toString());
        click(page.findViewById(R.id.favorite_layout));
        await(() -> !favourites().contains("2001"));
        assertEquals(" (" + before + ")", count.getText().toString());
    }

    // As a guest, whose favourites the app keeps on the phone across starts
    @Test
    public void unfavouriteAsAGuestStaysAfterARestart() throws Exception {
        // Starts from favourites freshly loaded from the phone; the first tap marks 2001 as a
        // guest.
        startApp();
        click(open("2001").findViewById(R.id.favorite_layout));
        LocalFavorites.getInstance().save(); // the app closes (RootActivity.onDestroy)
        startApp();
        ProductDetailABActivity page = open("2001");
        // After the simulated restart the favourite has come back from storage.
        assertTrue(LocalFavorites.getInstance().contains("2001"));
        click(page.findViewById(R.id.favorite_layout));
        LocalFavorites.getInstance().save();
        startApp();
        // Once the only favourite is removed and the app restarts, there is no list at all; the
        // message shows the map's keys when there is one.
        assertNull(String.valueOf(LocalFavorites.getInstance().getFavoriteMap().keySet()), LocalFavorites.getInstance().getFavoriteList());
    }

    @Test
    public void likeAReviewOnTheProductPage() {
        String review = "Colours as shown, runs a little large.";
        ProductDetailABActivity page = open("2001");
        TextView likes = likes(page, review);
        // The count is a bare number, so it is parsed whole.
        int before = Integer.parseInt(likes.getText().toString());
        click(((View) likes.getParent()).findViewById(R.id.iv_ilike));
        await(() -> String.valueOf(before + 1).equals(likes.getText().toString()));
        // Opening the page again loads the reviews anew, so the raised count is checked as stored,
        // not only as shown.
        assertEquals(String.valueOf(before + 1), likes(open("2001"), review).getText().toString());
    }

    @Test
    public void readMoreAboutTheProduct() {
        ProductDetailABActivity page = open("2001");
        // Each tap takes the next started Intent, so each entry must start a screen before the
        // next one is tapped.
        Intent specs = tap(page, "Specifications");
        assertEquals(SpecificationActivity.class.getName(), specs.getComponent().getClassName());
        assertEquals("1111", specs.getStringExtra("categories_id"));
        assertNotNull(specs.getSerializableExtra("items"));
        assertEquals(KeyFeaturesActivity.class.getName(), tap(page, "Key Features").getComponent().getClassName());
        assertEquals(SizeChartActivity.class.getName(), tap(page, "Size Chart").getComponent().getClassName());
        Intent desc = tap(page, "Description");
        assertEquals(WebViewCookiesBaseActivity.class.getName(), desc.getComponent().getClassName());
        assertTrue(desc.getStringExtra("url"), desc.getStringExtra("url").endsWith("/desc/2001"));
        Intent qa = tap(page, "Q&A");
        assertEquals(ProductQAListActivity.class.getName(), qa.getComponent().getClassName());
        assertEquals("2001", qa.getStringExtra("item_id"));
        Intent reviews = tap(page, "View All");
        assertEquals(BabyReviewActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("2001", ((UserReview) reviews.getParcelableExtra("user_review")).pid);
    }

    @Test
    public void readTheFullSpecifications() {
        // The screens below are built from the Intent the product page starts, so they get the
        // extras the page passes, such as the items checked above.
        Activity specs = Robolectric.buildActivity(SpecificationActivity.class, tap(open("2001"), "Specifications")).setup().get();
        List<String> texts = shown(specs);
        assertTrue(texts.toString(), texts.containsAll(List.of("Specifications", "Material", "Cotton", "Sleeve", "Short", "Length", "Knee")));
    }

    @Test
    public void readTheKeyFeatures() {
        Activity features = Robolectric.buildActivity(KeyFeaturesActivity.class, tap(open("2001"), "Key Features")).setup().get();
        List<String> texts = shown(features);
        assertTrue(texts.toString(), texts.containsAll(List.of("Material", "Cotton", "Length", "Knee")));
        assertFalse("no \"no result\" image beside the key features", features.findViewById(R.id.no_result_img).isShown());
    }

    @Test
    public void seeTheSizeChart() {
        Activity chart = Robolectric.buildActivity(SizeChartActivity.class, tap(open("2001"), "Size Chart")).setup().get();
        WebView web = findFirst(chart.getWindow().getDecorView(), WebView.class);
        // The chart is loaded into the WebView as HTML data, which Robolectric's WebView shadow
        // records, so the table's header and cells are read from that data.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<th>Bust (cm)</th>") && html.contains(">M</td>") && html.contains(">88</td>"));
    }

    @Test
    public void readTheProductDescriptionPage() {
        Intent desc = tap(open("2001"), "Description");
        Activity page = Robolectric.buildActivity(WebViewCookiesBaseActivity.class, desc).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The page loads the exact url it was given in its extra.
        assertEquals(desc.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        assertTrue(shown(page).contains(page.getString(R.string.product_description_title)));
        String cookies = CookieManager.getInstance().getCookie(desc.getStringExtra("url"));
        // The screen sets cookies for the description's url before loading it; the currency and
        // the session cookie are both checked.
        assertTrue(cookies, cookies.contains("ci-currency=USD") && cookies.contains("ci_sid="));
    }

    @Test
    public void fillInAProductsCustomOptions() {
        ProductDetailABActivity page = open("2003");
        click(page.findViewById(R.id.iv_add_cart));
        View panel = page.findViewById(R.id.sku_content_view);
        // Custom Size opens a separate form for a result instead of a value in the panel.
        click(withText(panel, "Custom Size"));
        ShadowActivity.IntentForResult custom = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(SkuCustomActivity.class.getName(), custom.intent.getComponent().getClassName());
        SkuCustomActivity form = Robolectric.buildActivity(SkuCustomActivity.class, custom.intent).setup().get();
        assertTrue(shown(form).toString(), shown(form).containsAll(List.of("Custom Size", "Made to your measurements.", "Bust (cm)", "Waist (cm)")));
        // Picks are by position in the dialog's list, counted from 0: the second bust value, then
        // the third waist value.
        pick(form, "Bust (cm)", 1);
        click(form.findViewById(R.id.sku_btn_close));
        // Closing with only one of the two measures filled keeps the form open and shows a popup
        // naming the missing one.
        assertFalse(form.isFinishing());
        assertTrue(texts(shadowOf(form.getApplication()).getLatestPopupWindow().getContentView()).contains("Waist (cm)"));
        pick(form, "Waist (cm)", 2);
        click(form.findViewById(R.id.sku_btn_close));
        assertTrue(form.isFinishing());
        Intent result = shadowOf(form).getResultIntent();
        // The result is a JSON fragment of the two measures without the surrounding braces.
        assertEquals("\"bust\":\"84\",\"waist\":\"70\"", result.getStringExtra("custom_sku"));
        // Returning the form's own result to the page puts the custom measures into the chosen
        // options before adding.
        shadowOf(page).receiveResult(custom.intent, Activity.RESULT_OK, result);
        addFromPanel(page);
        CartItem line = cart().get(0);
        assertEquals("2003", line.item_id);
        assertTrue(line.display_skus, line.display_skus.contains("Bust (cm) - 84") && line.display_skus.contains("Waist (cm) - 70"));
    }

    @Test
    public void zoomThroughTheProductPhotos() {
        ProductDetailABActivity page = open("2001");
        ViewPager top = page.findViewById(R.id.viewpager);
        click(top.getChildAt(0));
        // The photo gallery is started for a result, so that the page learns which photo was last
        // shown.
        Intent zoom = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(BabyDetailImageGalleryActivity.class.getName(), zoom.getComponent().getClassName());
        BabyDetailImageGalleryActivity gallery = Robolectric.buildActivity(BabyDetailImageGalleryActivity.class, zoom).setup().get();
        TextView number = gallery.findViewById(R.id.activity_page_number);
        // The page number counts from 1, so position 0 of 5 photos reads 1/5 and position 3 reads
        // 4/5.
        assertEquals("1/5", number.getText().toString());
        ((ViewPager) gallery.findViewById(R.id.activity_image_gallery_pager)).setCurrentItem(3);
        assertEquals("4/5", number.getText().toString());
        assertTrue(shown(gallery).toString(), shown(gallery).contains("Anna"));
        // Back from the gallery sets the result to the photo index, 3, which the page then moves
        // its own pager to.
        gallery.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(3, shadowOf(gallery).getResultIntent().getIntExtra("index", -1));
        shadowOf(page).receiveResult(zoom, Activity.RESULT_OK, shadowOf(gallery).getResultIntent());
        assertEquals(3, top.getCurrentItem());
    }

    /** The guest's favourites as at the app's start, where BoxApplication loads them from the phone. */
    private static void startApp() throws ReflectiveOperationException {
        // Clearing the private static mInstance by reflection makes the next getInstance build a
        // fresh instance, and load then reads the favourites from storage as at a start.
        Field instance = LocalFavorites.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        LocalFavorites.getInstance().load();
    }

    /** The like count of the review with that text, once the page's reviews have come. */
    private static TextView likes(Activity page, String review) {
        View list = page.findViewById(R.id.product_leave_reviews_list);
        // Reviews arrive after the page, so the lookup waits for the review's text before reading
        // its row.
        await(() -> withText(list, review) != null);
        // The like count is a sibling of the review text, found through their shared parent.
        return ((View) withText(list, review).getParent()).findViewById(R.id.tv_ilike);
    }

    /** Opens the product page as the lists do (extra product_id) and waits until it has loaded. */
    private static ProductDetailABActivity open(String id) {
        guest();
        Intent i = new Intent(AppUtil.getAppContext(), ProductDetailABActivity.class).putExtra("product_id", id);
        ProductDetailABActivity page = Robolectric.buildActivity(ProductDetailABActivity.class, i).setup().get();
        TextView name = page.findViewById(R.id.product_detail_product_description);
        // Both the name and the category path must be in before a test goes on; the name alone can
        // be in before the rest of the page is.
        await(() -> name.getText().length() > 0 && page.findViewById(R.id.ll_category_path).isShown());
        return page;
    }

    /** The text handed to the system share sheet the page started last. */
    private static String sharedText(Activity page) {
        Intent chooser = shadowOf(page).getNextStartedActivity();
        // Channels without a screen of their own go through the system chooser, which wraps the
        // real share Intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Opens the picker of a custom option and picks its n-th value. */
    private static void pick(Activity form, String option, int n) {
        // The option's row is the parent of its label, and the row's sku_edit opens a dialog of
        // values.
        View row = (View) withText(form.getWindow().getDecorView(), option).getParent();
        click(row.findViewById(R.id.sku_edit));
        ListView values = ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
        // getChildAt counts only the list rows created so far, from 0.
        click(values.getChildAt(n));
    }

    /** Taps Add to Cart in the open options panel and waits until it has closed. */
    private static void addFromPanel(Activity page) {
        View panel = page.findViewById(R.id.sku_content_view);
        // Fails at once if no panel is open, instead of tapping a button the panel does not cover.
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(page.findViewById(R.id.tv_add_to_cart));
        // The panel goes GONE once the add has been handled, so the cart can be read safely after
        // this returns.
        await(() -> panel.getVisibility() == View.GONE);
    }

    /** The next started screen of that class, skipping others. */
    private static Intent started(Activity a, Class<?> type) {
        // Each call takes one Intent off the shadow's queue, so skipped screens are gone
        // afterwards; null means the queue ran out without a match.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity()) {
            // Intents without a component, such as a chooser, are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Taps the entry with that text on the product page and returns the screen it starts. */
    private static Intent tap(Activity page, String text) {
        click(withText(page.getWindow().getDecorView(), text));
        Intent next = shadowOf(page).getNextStartedActivity();
        // The message names the tapped text when it started nothing.
        assertNotNull(text, next);
        return next;
    }

    /**
     * Depth-first, parent before children, so it returns the first view of the type in layout
     * order, or null when there is none.
     */
    private static <T extends View> T findFirst(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = findFirst(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * Wall-clock milliseconds of the last tap, shared by all tests; at 0 the first tap waits for
     * nothing, since 0 + 1050 minus the current time is negative.
     */
    private static long sLastClick;

    /**
     * Taps a view as a person would: more than a second after the last tap (the product page drops
     * quicker taps, timed by the wall clock), then lets the screen react.
     */
    private static void click(View v) {
        assertNotNull(v);
        // Example: a tap 300 ms after the last one sleeps 1050 - 300 = 750 ms of real time, giving
        // the page's wall-clock check a 50 ms margin over a second.
        long wait = sLastClick + 1050 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Also moves the main looper's own clock on 1.1 s, so messages the page delayed by up to
        // that long run before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        tap(v);
        // The time is taken after the tap, so the spacing counts from when it was made.
        sLastClick = System.currentTimeMillis();
        // settle lets the tap's effects run before the caller looks at the screen.
        settle();
    }

    /** Lets the option rows rebuild themselves (50 ms after they are shown) before a view is looked up. */
    private static void settle() {
        // Runs what is already posted, sleeps 100 ms of real time, twice the 50 ms, then runs
        // whatever came due in between.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Texts of the screen's shown views, including those a person scrolls to. */
    private static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static List<String> texts(View v) {
        List<String> r = new ArrayList<>();
        // A hidden view adds nothing, and its children are not visited.
        if (!v.isShown()) {
            return r;
        }
        // Texts are trimmed and blank ones dropped, so callers compare against trimmed texts.
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0) {
            r.add(((TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                r.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return r;
    }

    /** The shown view with that text, or its nearest clickable parent. */
    private static View withText(View root, String text) {
        // Runs pending work first, so the rows being searched have been rebuilt.
        settle();
        return find(root, text);
    }

    private static View find(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            View v = root;
            // Climbs from the matching text to its nearest clickable ancestor, stopping at the
            // root view.
            while (!v.isClickable() && v.getParent() instanceof View && v != root.getRootView()) {
                v = (View) v.getParent();
            }
            // When nothing above is clickable, the text view itself is returned.
            return v.isClickable() ? v : root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }



    private static List<CartItem> cart() {
        Answer a = new Answer();
        // Asks the server for the cart rather than reading the screen, so what was really added is
        // checked; the lines come in the order the server returns them.
        new ShopingCartListRequest(a).get(0);
        return ((ShoppingCartListBean) a.await().value).cart_items;
    }
}
