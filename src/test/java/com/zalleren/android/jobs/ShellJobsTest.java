/*
 * Drives the app's shell screens under Robolectric from end to end: each test opens real
 * activities, taps real views, and then checks the intents they start, the alarms and
 * notifications they post, and what the shop's requests report afterwards. Tests share state
 * through FileUtil preferences and the static Constants.CART_COUNT, so freshStart resets the count
 * and waits for a saved session id before each test. The helpers below build and settle screens
 * (openRoot, settings, back), drain the queue of started intents until one matches (started), find
 * drawer and list rows by their shown text, and read the shadow alarm and notification managers.
 * Looper idling (idle, idleFor, frames) moves queued UI work forward, while pause sleeps on the
 * wall clock for listeners that time taps.
 */
package com.zalleren.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.zalleren.android.model.Message.DialogMessage;
import com.zalleren.android.model.Message.InboxMessage;
import com.zalleren.android.service.PollingService;
import com.zalleren.android.request.msgCenter.MsgStatusRequest;
import com.zalleren.android.request.reward.RewardClaimRequest;
import com.zalleren.android.model.CheckOut.ZeusCheckoutDetailModel;
import com.zalleren.android.request.checkout.CheckoutAddressAddRequest;
import com.zalleren.android.request.checkout.PlaceorderRequest;
import com.zalleren.android.request.checkout.ZeusCheckOutDetailRequest;
import com.zalleren.android.request.reward.RewardCreditsRequest;
import com.zalleren.android.request.user.LoadUserRecommendProfile;
import com.zalleren.android.ui.activity.CountrySelectActivity;
import com.zalleren.android.ui.activity.CurrencySelectActivity;
import com.zalleren.android.ui.activity.FeatureABChooseActivity;
import com.zalleren.android.ui.activity.LanguageSelectActivity;
import com.zalleren.android.ui.activity.RewardsAndCreditActivity;
import com.zalleren.android.ui.activity.WebViewActivity;
import com.zalleren.android.ui.fragment.CategoriesVerticalFragment;
import com.zalleren.android.ui.fragment.ShoppingCartFragment;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersListView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleren.android.ScreenRecorder;
import com.zalleren.android.ShopServerTest;
import com.zalleren.android.model.DrawerItem;
import com.zalleren.android.push.ParseDeepLinkActivity;
import com.zalleren.android.receiver.MyCartReceiver;
import com.zalleren.android.request.shoppingcart.ShopingCartAddRequest;
import com.zalleren.android.request.system.SessionIdRequest;
import com.zalleren.android.ui.activity.JupiterWebLoginActivity;
import com.zalleren.android.ui.activity.LitbLoginActivity;
import com.zalleren.android.ui.activity.NotificationActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.RecommendAppActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.SettingsActivity;
import com.zalleren.android.ui.activity.ShoppingCartActivity;
import com.zalleren.android.ui.activity.SplashActivity;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.FileUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** App shell, reminders, settings, notifications and rewards, run through the app's own screens. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ShellJobsTest extends ShopServerTest {

    /** As a fresh start of the app: a session id, and no cart count left from an earlier test. */
    @Before
    public void freshStart() {
        // CART_COUNT is static and outlives a single test, so a "1" left over from an earlier test
        // would let the cart-count waits pass before this test's own add is counted.
        Constants.CART_COUNT = "0";
        // The session request answers asynchronously, so the wait below holds every test back
        // until a non-empty "pref_sid" has been saved.
        new SessionIdRequest(new Answer()).get();
        await(() -> !android.text.TextUtils.isEmpty(FileUtil.loadString("pref_sid")));
    }

    @Test
    public void openTheAppAndGoToASectionFromTheSideMenu() {
        RootActivity root = openRoot(null).get();
        // Waiting for a home section's text means the root screen's content has loaded before the
        // drawer is opened.
        await(() -> ScreenRecorder.visibleTexts(root).contains("Electronics"));
        assertEquals(SettingsActivity.class.getName(), pickFromDrawer(root, "Settings").getComponent().getClassName());
        assertEquals(NotificationActivity.class.getName(), pickFromDrawer(root, "Notifications").getComponent().getClassName());
        assertEquals(ShoppingCartActivity.class.getName(), pickFromDrawer(root, "Shopping Cart").getComponent().getClassName());
        assertEquals(RecommendAppActivity.class.getName(), pickFromDrawer(root, "Shop More").getComponent().getClassName());
        // While signed out, the orders row opens the login screen instead and tags it with
        // "fromOrders", which is checked through the "fromtype" extra.
        Intent orders = pickFromDrawer(root, "My Orders");
        assertEquals("signed out: orders ask to sign in first", JupiterWebLoginActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals("fromOrders", orders.getStringExtra("fromtype"));
    }

    @Test
    public void jumpToASection() {
        ActivityController<RootActivity> root = openRoot(null);
        // Each jump sends the intent through onNewIntent and then takes the next started intent,
        // so each assertion reads only the activity that its own jump started.
        assertEquals(ShoppingCartActivity.class.getName(), jump(root, "go_cart").getComponent().getClassName());
        assertEquals(NotificationActivity.class.getName(), jump(root, "go_notification").getComponent().getClassName());
        assertEquals(JupiterWebLoginActivity.class.getName(), jump(root, "go_order").getComponent().getClassName());
    }

    @Test
    public void openADeepLinkOrAdTarget() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zalleren://product/2001")).addCategory(Intent.CATEGORY_BROWSABLE);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.zalleren.example/en/deals")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving through the package manager checks the manifest's filters: both the custom
        // scheme and the web address must land on ParseDeepLinkActivity.
        for (Intent outside : new Intent[]{link, web}) {
            assertEquals("a link from outside reaches the app", ParseDeepLinkActivity.class.getName(),
                    outside.resolveActivity(AppUtil.getAppContext().getPackageManager()).getClassName());
        }
        Activity parse = Robolectric.buildActivity(ParseDeepLinkActivity.class, link).setup().get();
        // The link screen only forwards to RootActivity, so that forwarded intent is fed to
        // openRoot to check that product id "2001" reaches the product page.
        Intent toRoot = shadowOf(parse).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), toRoot.getComponent().getClassName());
        Intent product = started(openRoot(toRoot).get(), ProductDetailABActivity.class);
        assertEquals("2001", product.getStringExtra("product_id"));

        // An ad intent carries a category id, which must show up as the mCId of the
        // ProductListData handed to the list screen.
        Intent ad = new Intent(AppUtil.getAppContext(), RootActivity.class)
                .putExtra("from_type", "ad_category").putExtra("category_id", "1002");
        Intent list = started(openRoot(ad).get(), ProductListActivity.class);
        assertEquals("1002", ((com.zalleren.android.model.ProductListData) list.getSerializableExtra("data")).mCId);

        Intent reward = new Intent(AppUtil.getAppContext(), RootActivity.class)
                .putExtra("deep_link_data", new String[]{"reward"});
        // A "reward" deep link, while signed out, leads to login tagged "fromRewards".
        assertEquals("fromRewards", started(openRoot(reward).get(), JupiterWebLoginActivity.class).getStringExtra("fromtype"));
    }

    @Test
    public void cartReminderOpensTheCart() {
        addToCart("2010", "{}");
        ActivityController<RootActivity> root = openRoot(null);
        await(() -> "1".equals(Constants.CART_COUNT));
        // The alarm is looked up only after the root screen has gone through pause, stop and
        // destroy.
        root.pause().stop().destroy();

        ShadowAlarmManager.ScheduledAlarm alarm = alarm("action.back.shopping_cart");
        // The bound is 23 hours rather than 24 so that time spent between arming and checking does
        // not fail the test. For example, an alarm armed 24 h ahead and checked 10 s later is
        // still 23 h 59 m 50 s away.
        assertTrue("armed a day ahead", alarm.triggerAtTime > System.currentTimeMillis() + 23 * 3600_000L);
        shadowOf(alarmManager()).fireAlarm(alarm);
        Notification n = posted("You left items in your cart. Check them out now!");
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // The flag is read after the alarm has fired and the notification has been posted.
        assertTrue(FileUtil.loadBoolean("is_already_notified", false));
        assertNotNull(started(openRoot(open).get(), ShoppingCartActivity.class));
    }

    @Test
    public void comeBackReminderOpensTheApp() {
        openRoot(null).pause().stop().destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = alarm("action.back.app");
        // As with the cart reminder, 14 days is used as the lower bound for an alarm meant to be
        // 15 days out, which leaves a day of slack.
        assertTrue("armed 15 days ahead", alarm.triggerAtTime > System.currentTimeMillis() + 14 * 24 * 3600_000L);
        // The test adds nothing to the cart, so find must return null for the cart action.
        assertNull("no cart reminder for an empty cart", find("action.back.shopping_cart"));
        shadowOf(alarmManager()).fireAlarm(alarm);
        Notification n = posted("We miss you! Come back and see what is new.");
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("from_alarm", open.getStringExtra("fromType"));
        // Reads the come-back alarm as it stands after firing, then cancels it, so that only the
        // boot broadcast can bring it back.
        ShadowAlarmManager.ScheduledAlarm again = alarm("action.back.app");
        alarmManager().cancel(again.operation);
        // setClass sends the boot broadcast straight to MyCartReceiver rather than to every
        // receiver that matches the action.
        AppUtil.getAppContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)
                .setClass(AppUtil.getAppContext(), MyCartReceiver.class));
        idle();
        // The re-armed alarm must keep the earlier trigger time, not start a fresh 15-day count
        // from the restart.
        assertEquals("re-armed after a restart", again.triggerAtTime, alarm("action.back.app").triggerAtTime);
    }

    @Test
    public void dailyNotificationsReminder() {
        openRoot(null).pause().stop().destroy();
        ShadowAlarmManager.ScheduledAlarm alarm = alarm("action.back.notifications");
        // The notifications reminder is a repeating alarm, so its interval, not just its first
        // trigger, is checked.
        assertEquals("daily", AlarmManager.INTERVAL_DAY, alarm.interval);
        shadowOf(alarmManager()).fireAlarm(alarm);
        Notification n = posted("You have new notifications waiting for you.");
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertNotNull(started(openRoot(open).get(), NotificationActivity.class));

        // Clears the posted notifications, then sends the same action again by hand, scoped to the
        // app's package, to show that a second firing on the same day posts nothing.
        notifications().cancelAll();
        Context app = AppUtil.getAppContext();
        app.sendBroadcast(new Intent("action.back.notifications").setPackage(app.getPackageName()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("at most one a day", 0, shadowOf(notifications()).getAllNotifications().size());
    }

    @Test
    public void messageCenterNoticeOpensNotifications() {
        signIn();
        Answer claim = new Answer();
        // Claiming a reward with the device's unique id makes the shop add a message that the
        // polling service then reports.
        new RewardClaimRequest(claim).post(AppUtil.getUniqueId(AppUtil.getAppContext()));
        assertTrue("the shop tells of the reward in a message", claim.await().success);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen starts PollingService but does not run it, so the service is built
        // from that exact intent and given one start command by hand.
        Intent polling = shadowOf(splash).getNextStartedService();
        assertEquals(PollingService.class.getName(), polling.getComponent().getClassName());
        Robolectric.buildService(PollingService.class, polling).create().startCommand(0, 1);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // The notice dialog's title text comes from the message and must start with "You got".
        assertTrue(((TextView) dialog.findViewById(com.zalleren.android.R.id.title)).getText().toString().startsWith("You got"));
        tap(dialog.findViewById(com.zalleren.android.R.id.dialog_btn));
        // The dialog's button starts NotificationActivity from the application context, so the
        // started intent is read from the Application's shadow, not from an activity.
        Intent open = shadowOf((android.app.Application) AppUtil.getAppContext()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());
        Answer again = new Answer();
        new MsgStatusRequest(again).get();
        // A msg_id of 0 from a second status request shows that the notice is not offered again.
        assertEquals("a notice is told once", 0, ((DialogMessage) again.await().value).msg_id);
    }

    @Test
    public void leaveTheAppFromHome() {
        RootActivity root = openRoot(null).get();
        root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on the home screen, when the rate dialog does not apply, finishes the activity and
        // sends the user to the launcher through a HOME-category intent.
        assertTrue(root.isFinishing());
        assertTrue(started(root, null).hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void rateTheAppOnTheFifthLaunch() {
        // Sets the stored launch count to 5 so that the back press shows the rate dialog instead
        // of leaving at once.
        FileUtil.saveInt("shared_preferences_app_launch_time", 5);
        RootActivity root = openRoot(null).get();
        root.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you enjoy our app? Please rate us.", shadowOf(dialog).getMessage().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        Intent rate = started(root, null);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The rate button opens the URL from the rate_app_url string resource with ACTION_VIEW and
        // then finishes the root screen.
        assertEquals(root.getString(com.zalleren.android.R.string.rate_app_url), rate.getDataString());
        assertTrue(root.isFinishing());
    }

    @Test
    public void forcedLoginGuideWhenSignedOut() {
        // With this flag on and no user signed in, the root screen shows its sign-in guide dialog
        // as soon as it opens.
        FileUtil.saveBoolean("feature_ab_flash_force_login", true);
        RootActivity root = openRoot(null).get();
        assertTrue(root.mGuideDialog.isShowing());
        tap(root.mGuideDialog.findViewById(com.zalleren.android.R.id.sign_in));
        assertNotNull(started(root, LitbLoginActivity.class));
        // Tapping sign-in both starts LitbLoginActivity and dismisses the guide.
        assertFalse(root.mGuideDialog.isShowing());
    }

    @Test
    public void switchBetweenBottomTabs() {
        // This flag turns on the bottom tab bar, where index 3 is the cart tab with a count badge,
        // index 1 shows categories and index 0 is home.
        FileUtil.saveBoolean("feature_ab_ios_ui", true);
        addToCart("2010", "{}");
        RootActivity root = openRoot(null).get();
        TabLayout tabs = root.findViewById(com.zalleren.android.R.id.root_tablayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        TextView cartBadge = tabs.getTabAt(3).getCustomView().findViewById(com.zalleren.android.R.id.num_tv);
        await(() -> cartBadge.getVisibility() == View.VISIBLE && "1".equals(cartBadge.getText().toString()));

        tabs.getTabAt(1).select();
        idle();
        assertTrue(shown(root) instanceof CategoriesVerticalFragment);
        tabs.getTabAt(3).select();
        idle();
        Fragment cart = shown(root);
        assertTrue(cart instanceof ShoppingCartFragment);
        await(() -> ScreenRecorder.visibleTexts(root).contains("Stainless Steel Knife Set"));
        tabs.getTabAt(0).select();
        idle();
        // Because the cart fragment is removed on leaving rather than hidden, the fragment held
        // from the earlier visit is no longer added.
        assertFalse("the cart tab is made anew on each visit", cart.isAdded());
        // The home fragment is found by the tag "0", matching its tab index.
        assertEquals("0", shown(root).getTag());
    }

    @Test
    public void cartCountAndNewMessageBadges() {
        addToCart("2010", "{}");
        addToCart("2007", "{\"1\":\"101\"}");
        RootActivity root = openRoot(null).get();
        // Two separate adds give a cart count of 2. drawerRow builds the row afresh from the
        // adapter, so the wait sees the badge as it would be drawn at that moment.
        await(() -> "2".equals(drawerRow(root, "Shopping Cart", com.zalleren.android.R.id.tv_cart_num)));
        await(() -> "shown".equals(drawerRow(root, "Notifications", com.zalleren.android.R.id.red_point)));

        ActivityController<NotificationActivity> inbox = Robolectric.buildActivity(NotificationActivity.class,
                pickFromDrawer(root, "Notifications")).setup();
        assertEquals(NotificationActivity.class, inbox.get().getClass());
        // Opening the inbox clears the new-message point, and drawerRow returns null once the
        // point or any of its parents is hidden.
        await(() -> drawerRow(root, "Notifications", com.zalleren.android.R.id.red_point) == null);
    }

    @Test
    public void openSettingsAndReadPolicies() {
        SettingsActivity settings = settings().get();
        tap(settings.findViewById(com.zalleren.android.R.id.txt_privacy_policy));
        Intent page = started(settings, WebViewActivity.class);
        assertEquals("Privacy Policy", page.getStringExtra("title"));
        // Only the ending of the URL is checked, so the test does not depend on the host the app
        // is set up with.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").endsWith("/page/privacy_policy"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The WebView is found by walking the view tree, and its last loaded URL must be exactly
        // the one passed in the intent.
        assertEquals(page.getStringExtra("url"), shadowOf(findWebView(web.getWindow().getDecorView())).getLastLoadedUrl());
        // While signed out, the sign-out row is GONE, which signOutFromSettings contrasts with the
        // signed-in case.
        assertEquals("signed out: no sign-out row", View.GONE, settings.findViewById(com.zalleren.android.R.id.txt_sign_out).getVisibility());
    }

    @Test
    public void signOutFromSettings() {
        signIn();
        SettingsActivity settings = settings().get();
        View signOut = settings.findViewById(com.zalleren.android.R.id.txt_sign_out);
        assertEquals(View.VISIBLE, signOut.getVisibility());
        tap(signOut);
        android.app.AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        tap(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        // Sign-out finishes asynchronously after the confirm button, so the test waits on
        // AppUtil.isLogin before checking the row.
        await(() -> !AppUtil.isLogin(settings));
        assertEquals(View.GONE, signOut.getVisibility());
        Answer rewards = new Answer();
        new RewardCreditsRequest(rewards).get();
        // A failed rewards request after sign-out shows that the shop has ended the session, not
        // just that the app forgot it locally.
        assertFalse("the shop has signed the user out", rewards.await().success);
    }

    @Test
    public void pickTheAppLanguage() {
        ActivityController<SettingsActivity> c = settings();
        tap(c.get().findViewById(com.zalleren.android.R.id.linear_language));
        Activity picker = Robolectric.buildActivity(LanguageSelectActivity.class,
                started(c.get(), LanguageSelectActivity.class)).setup().get();
        pickRow(picker.findViewById(com.zalleren.android.R.id.language_list), "Français");
        assertTrue(picker.isFinishing());
        // Picking a row finishes the picker and saves the language code under "pref_language".
        assertEquals("fr", FileUtil.loadString("pref_language"));
        // Settings reads the saved choices again only when it resumes, so back() must run before
        // its label is checked.
        back(c);
        assertEquals("Français", ((TextView) c.get().findViewById(com.zalleren.android.R.id.txt_language_name)).getText().toString());
    }

    @Test
    public void pickTheAppCurrency() {
        ActivityController<SettingsActivity> c = settings();
        tap(c.get().findViewById(com.zalleren.android.R.id.linear_currency));
        Activity picker = Robolectric.buildActivity(CurrencySelectActivity.class,
                started(c.get(), CurrencySelectActivity.class)).setup().get();
        pickRow(picker.findViewById(com.zalleren.android.R.id.currency_list), "Euro");
        assertTrue(picker.isFinishing());
        back(c);
        assertEquals("Euro", ((TextView) c.get().findViewById(com.zalleren.android.R.id.txt_currency_name)).getText().toString());
        // A price shown in euros, with the "€" sign, on the cart screen shows the currency choice
        // reaching prices that are loaded afterwards.
        addToCart("2010", "{}");
        Activity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
        await(() -> ScreenRecorder.visibleTexts(cart).contains("Stainless Steel Knife Set"));
        assertTrue(ScreenRecorder.visibleTexts(cart).toString(),
                ScreenRecorder.visibleTexts(cart).stream().anyMatch(t -> t.contains("€")));
    }

    @Test
    public void pickMyCountry() {
        signIn();
        ActivityController<SettingsActivity> c = settings();
        tap(c.get().findViewById(com.zalleren.android.R.id.linear_country));
        Activity picker = Robolectric.buildActivity(CountrySelectActivity.class,
                started(c.get(), CountrySelectActivity.class)).setup().get();
        StickyListHeadersListView list = picker.findViewById(com.zalleren.android.R.id.country_list);
        await(() -> list.getAdapter() != null);
        ((EditText) picker.findViewById(com.zalleren.android.R.id.country_search_edit)).setText("Fra");
        await(() -> list.getAdapter().getCount() == 1);
        // The sticky-header view wraps a plain ListView, and pickRow works on that inner list.
        pickRow(list.getWrappedList(), "France");
        assertTrue(picker.isFinishing());
        assertEquals("73", FileUtil.loadString("pref_country"));
        back(c);
        assertEquals("France", ((TextView) c.get().findViewById(com.zalleren.android.R.id.txt_country_name)).getText().toString());
        // The request runs again on each poll until the shop's profile reports the new country,
        // since saving it on the server finishes after the picker has closed.
        await(() -> {
            Answer profile = new Answer();
            new LoadUserRecommendProfile(profile).post();
            return "FRA".equals(((org.json.JSONObject) profile.await().value).optString("country"));
        });
    }

    @Test
    public void toggleABDebugFeatures() {
        ActivityController<SettingsActivity> c = settings();
        View version = c.get().findViewById(com.zalleren.android.R.id.txt_version);
        // Three taps on the version text open the A/B chooser.
        tap(version);
        tap(version);
        tap(version);
        Intent open = started(c.get(), FeatureABChooseActivity.class);
        Activity ab = Robolectric.buildActivity(FeatureABChooseActivity.class, open).setup().get();
        tap(ab.findViewById(com.zalleren.android.R.id.ab_choose_shipmethod_allternative1));
        // Waits on the wall clock for over a second between taps, so that each tap counts rather
        // than being dropped as a double tap.
        pause(1100);
        tap(ab.findViewById(com.zalleren.android.R.id.ab_choose_search_narrow_1));
        pause(1100);
        tap(ab.findViewById(com.zalleren.android.R.id.ab_choose_recommend_enable));
        assertTrue(FileUtil.loadBoolean("feature_ab_shipmethod_alternative", false));
        assertTrue(FileUtil.loadBoolean("feature_ab_search_narrow_filter", false));
        assertTrue(AppUtil.getRecommendState());
        // A second chooser built from the same intent shows that choices are read back from
        // storage, with the chosen option drawn in the feature_white color.
        Activity again = Robolectric.buildActivity(FeatureABChooseActivity.class, open).setup().get();
        TextView second = again.findViewById(com.zalleren.android.R.id.ab_choose_shipmethod_allternative1);
        assertEquals("the saved choice is highlighted", again.getResources().getColor(com.zalleren.android.R.color.feature_white),
                second.getCurrentTextColor());
    }

    @Test
    public void readMyNotifications() {
        signIn();
        ActivityController<NotificationActivity> c = Robolectric.buildActivity(NotificationActivity.class).setup();
        ListView list = c.get().findViewById(com.zalleren.android.R.id.msg_list);
        // A count above 2 waits until the messages themselves, not only header rows, are in the
        // adapter.
        await(() -> list.getVisibility() == View.VISIBLE && list.getAdapter() != null && list.getAdapter().getCount() > 2);
        assertFalse("the loading view is gone once the messages show",
                c.get().findViewById(com.zalleren.android.R.id.loading_info_view).isShown());
        int at = 0;
        // Scans for the first promotion message and skips other item types such as headers. The
        // scan has no upper bound, so it assumes the shop's inbox contains a promotion.
        while (!(list.getAdapter().getItem(at) instanceof InboxMessage)
                || ((InboxMessage) list.getAdapter().getItem(at)).type != InboxMessage.TYPE_PROMOTION) {
            at++;
        }
        InboxMessage sale = (InboxMessage) list.getAdapter().getItem(at);
        assertTrue(ScreenRecorder.visibleTexts(c.get()).toString(), ScreenRecorder.visibleTexts(c.get()).contains(sale.title));
        tap(shownRow(list, at));
        // A list row's click runs only after the pressed-state delay, so the looper is advanced by
        // that much before the started intent is read.
        idleFor(android.view.ViewConfiguration.getPressedStateDuration());
        Intent open = started(c.get(), ProductListActivity.class);
        // The promotion's extra field becomes the category id of the product list it opens.
        assertEquals(sale.extra, ((com.zalleren.android.model.ProductListData) open.getSerializableExtra("data")).mCId);
    }

    @Test
    public void seeMyRewardsAndStoreCredit() {
        signIn();
        Activity rewards = Robolectric.buildActivity(RewardsAndCreditActivity.class).setup().get();
        // Waits for the credit line, then checks that some line mentions the US$25.00 minimum
        // order.
        await(() -> ScreenRecorder.visibleTexts(rewards).contains("Store credit: US$5.00"));
        assertTrue(ScreenRecorder.visibleTexts(rewards).toString(),
                ScreenRecorder.visibleTexts(rewards).stream().anyMatch(t -> t.contains("For orders over US$25.00")));
    }

    // Rewards and credit, for a user who has spent both order rewards: the page says so, with no spinner left
    @Test
    public void rewardsPageWithNoRewardsLeftStopsLoading() {
        signIn();
        // Spends both order rewards, with snapshots 9001 and 9002, through real orders, so that
        // the rewards page has none left to list.
        spendOrderReward(9001);
        spendOrderReward(9002);
        Activity rewards = Robolectric.buildActivity(RewardsAndCreditActivity.class).setup().get();
        View none = rewards.findViewById(com.zalleren.android.R.id.rewardsxs_head1);
        View spinner = rewards.findViewById(com.zalleren.android.R.id.loadingInfoView);
        // The page must show the no-rewards head and also hide its loading view, so a spinner left
        // running fails the wait.
        await(() -> none.isShown() && !spinner.isShown());
    }

    /** Places an order from the cart that uses the order reward, through the app's checkout requests. */
    private static void spendOrderReward(long snapshot) {
        // Goes through the same order of requests as checkout in the app: cart add, then address,
        // then the checkout detail, and finally the order placement.
        Answer add = new Answer();
        new ShopingCartAddRequest(add).get("2001", "{\"1\":\"103\",\"2\":\"201\"}", 1, 0);
        assertTrue(String.valueOf(add.await().value), add.success);
        Answer address = new Answer();
        new CheckoutAddressAddRequest(address).get("0", "{\"firstname\":\"Hans\",\"lastname\":\"Muster\",\"address\":\"Hauptstrasse 1\","
                + "\"address_extra\":\"\",\"state\":\"Berlin\",\"country_id\":\"81\",\"phone_area_code\":\"49\",\"phone_number\":\"301234567\"}", 0);
        assertTrue(String.valueOf(address.await().value), address.success);
        Answer detail = new Answer();
        new ZeusCheckOutDetailRequest(detail).get(0, 0, false, false, false);
        ZeusCheckoutDetailModel checkout = (ZeusCheckoutDetailModel) detail.await().value;
        // Setting the snapshot id on the detail model selects which order reward the placed order
        // uses.
        checkout.selected_limit_reward_snapshot_id = snapshot;
        Answer placed = new Answer();
        new PlaceorderRequest(placed).get(checkout, 0, 0, false, true);
        assertTrue(String.valueOf(placed.await().value), placed.success);
    }

    @Test
    public void discoverOtherApps() {
        RecommendAppActivity apps = Robolectric.buildActivity(RecommendAppActivity.class).setup().get();
        idle();
        // The screen's first fragment has a ListView as its root view, and that list must hold
        // exactly two apps.
        ListView list = (ListView) apps.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(ScreenRecorder.visibleTexts(apps).contains(apps.getString(com.zalleren.android.R.string.recommend_mini)));
        // getView on position 1 builds the second row even if it is off screen, so its text can be
        // checked without scrolling.
        TextView second = list.getAdapter().getView(1, null, list).findViewById(com.zalleren.android.R.id.recommend_text);
        assertEquals(apps.getString(com.zalleren.android.R.string.recommend_flash), second.getText().toString());
        tap(list.getChildAt(0).findViewById(com.zalleren.android.R.id.recommend_text));
        Intent store = started(apps, null);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names the target app in its "id" query parameter, which must differ from
        // this app's own package.
        String other = store.getData().getQueryParameter("id");
        assertNotNull(other);
        assertFalse("another app than this one", apps.getPackageName().equals(other));
    }

    // ---- helpers

    private static void idle() {
        // Runs every task already due on the main looper without moving the fake clock.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void idleFor(long ms) {
        // Moves the main looper's fake clock forward by ms and runs whatever falls due, which is
        // how posted delays such as row clicks take effect.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** A pause of the person: taps closer than a second are taken as one (NoDoubleClickListener, on the wall clock). */
    private static void pause(long ms) {
        // Unlike idleFor, this sleeps for real, because the listener compares times on the wall
        // clock, not on the looper's fake clock.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so that an interrupt is not silently swallowed.
            Thread.currentThread().interrupt();
        }
    }


    /** Settings as it opens: its policy links asked for and answered. */
    private static ActivityController<SettingsActivity> settings() {
        // Settings asks for its links as it opens and shows a dialog while they load, so the test
        // waits for that dialog to close before returning.
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
        settle();
        return c;
    }

    /** Back on settings from a picker: it shows the saved choices and asks for its links again. */
    private static void back(ActivityController<SettingsActivity> c) {
        // A pause and resume is enough to trigger the refresh done in onResume without recreating
        // the activity.
        c.pause().resume();
        settle();
    }

    private static void settle() {
        // Passes when no dialog has been shown yet or the latest one is closed, which covers both
        // a fast and a slow answer.
        await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static Fragment shown(RootActivity root) {
        for (Fragment f : root.getSupportFragmentManager().getFragments()) {
            // Picks the visible fragment in the main content container. Hidden tabs and fragments
            // held elsewhere, such as the side menu, are skipped.
            if (f.isAdded() && !f.isHidden() && f.getId() == com.zalleren.android.R.id.main_content) {
                return f;
            }
        }
        return null;
    }

    /** A drawer row as it is drawn: the text of that badge view, "shown" for a non-text one, null when hidden. */
    private static String drawerRow(RootActivity root, String title, int badge) {
        ListView list = drawer(root);
        View row = list.getAdapter().getView(drawerPosition(root, title), null, list);
        View b = row.findViewById(badge);
        // Walks from the badge up to the row and returns null if any view along the way is not
        // VISIBLE, so a hidden parent hides the badge too.
        for (View v = b; v != row; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
        }
        // A non-text badge such as the red point has no text to compare, so it is reported as
        // "shown".
        return b instanceof TextView ? ((TextView) b).getText().toString() : "shown";
    }

    private static ListView drawer(RootActivity root) {
        // The side menu is the fragment tagged "LeftMenuFragment", and its root view is the
        // ListView.
        return (ListView) root.getSupportFragmentManager().findFragmentByTag("LeftMenuFragment").getView();
    }

    private static int drawerPosition(RootActivity root, String title) {
        ListAdapter adapter = drawer(root).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Items are matched by their title resource resolved in the current language, so a
            // test must pass the title text as shown, and rows that are not DrawerItems are
            // skipped.
            if (item instanceof DrawerItem && title.equals(root.getString(((DrawerItem) item).getTitle()))) {
                return i;
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** Waits for the list, then taps the row that shows that text. */
    private static void pickRow(ListView list, String text) {
        // Waits until the adapter exists and has rows, because pickers load their lists
        // asynchronously.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Reads each row's name from a freshly built view, so rows that are off screen are
            // found as well. The tap then goes to the row as it is actually shown.
            View row = adapter.getView(i, null, list);
            TextView name = row.findViewById(com.zalleren.android.R.id.select_item_name);
            if (text.equals(name.getText().toString())) {
                // Tapping the shown row goes through the list's own click path, which a view built
                // with getView would not.
                tap(shownRow(list, i));
                idleFor(android.view.ViewConfiguration.getPressedStateDuration());
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The row at that position as the list shows it. */
    private static View shownRow(ListView list, int at) {
        // Scrolls the position into view, then turns the adapter position into a child index by
        // subtracting the first visible position. For example, at 12 with 10 first visible gives
        // child 2.
        list.setSelection(at);
        // The selection is applied on a later layout pass, so the looper is advanced before the
        // children are read.
        idleFor(100);
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }

    private static android.webkit.WebView findWebView(View v) {
        // Depth-first search, returning the first WebView met, or null when there is none.
        if (v instanceof android.webkit.WebView) {
            return (android.webkit.WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.webkit.WebView w = findWebView(((android.view.ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    private static void addToCart(String itemId, String skus) {
        Answer a = new Answer();
        new ShopingCartAddRequest(a).get(itemId, skus, 1, 0);
        // The request's answer value goes into the failure message, so a rejected add shows the
        // shop's reply.
        assertTrue(String.valueOf(a.await().value), a.success);
    }

    private static ActivityController<RootActivity> openRoot(Intent intent) {
        ActivityController<RootActivity> c = Robolectric.buildActivity(RootActivity.class, intent).setup();
        // setup() leaves posted work queued, so the looper is idled once to let the root screen
        // run the work it posts on start, such as handling a deep link.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return c;
    }

    /** The started activity of the given class (any, when null), skipping the others. */
    private static Intent started(Activity activity, Class<?> cls) {
        Intent i;
        // Each call removes intents from the shadow's queue, so any non-matching intents skipped
        // here are lost to later calls in the same test.
        while ((i = shadowOf(activity).getNextStartedActivity()) != null) {
            // A null class matches any intent, even one with no component, such as the HOME or
            // ACTION_VIEW intents.
            if (cls == null || (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))) {
                return i;
            }
        }
        throw new AssertionError("nothing started: " + (cls == null ? "" : cls.getSimpleName()));
    }

    /** Opens the side menu with the action bar's left button and taps the row titled so. */
    private static Intent pickFromDrawer(RootActivity root, String title) {
        openDrawer(root);
        int at = drawerPosition(root, title);
        tap(shownRow(drawer(root), at));
        // The drawer closes by animation, so frames are drawn before checking that it is shut and
        // reading the started intent.
        frames(root);
        assertFalse(((DrawerLayout) root.findViewById(com.zalleren.android.R.id.DrawerLayout)).isDrawerOpen(Gravity.START));
        return shadowOf(root).getNextStartedActivity();
    }

    private static void openDrawer(RootActivity root) {
        // Opens the side menu the way a user would, with the action bar's left button, not by
        // calling DrawerLayout directly.
        tap(root.findViewById(com.zalleren.android.R.id.base_nav_left_btn));
        frames(root);
        assertTrue("the side menu is open",
                ((DrawerLayout) root.findViewById(com.zalleren.android.R.id.DrawerLayout)).isDrawerOpen(Gravity.START));
    }

    /** A second of the screen being drawn, which moves the side menu (its slide runs as the screen is drawn). */
    private static void frames(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        // The canvas is sized to the decor view, so the activity must already be laid out with a
        // non-zero size.
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // 20 frames at 50 ms each gives one second of drawing, plus one more step at the end so
        // that work posted by the last frame also runs.
        for (int frame = 0; frame < 20; frame++) {
            idleFor(50);
            screen.draw(canvas);
        }
        idleFor(50);
    }

    private static Intent jump(ActivityController<RootActivity> root, String where) {
        // Extras set on the new intent tell RootActivity where to jump, and newIntent delivers it
        // to the running instance instead of creating a new one.
        root.newIntent(new Intent(root.get(), RootActivity.class).putExtra("on_new_intent", where));
        return shadowOf(root.get()).getNextStartedActivity();
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) AppUtil.getAppContext().getSystemService(Context.ALARM_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppUtil.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowAlarmManager.ScheduledAlarm find(String action) {
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
            // Alarms are told apart by the action of the intent saved in their PendingIntent, and
            // the first one with that action is returned.
            Intent i = shadowOf(a.operation).getSavedIntent();
            if (action.equals(i.getAction())) {
                return a;
            }
        }
        return null;
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        // Unlike find, this fails the test at once when no alarm with that action is set.
        ShadowAlarmManager.ScheduledAlarm a = find(action);
        assertNotNull("no alarm " + action, a);
        return a;
    }

    /** Waits for the posted notification with that text. */
    private static Notification posted(String text) {
        // A one-element array lets the lambda store the match, since the lambda cannot assign to a
        // local variable.
        Notification[] found = new Notification[1];
        await(() -> {
            List<Notification> all = shadowOf(notifications()).getAllNotifications();
            for (Notification n : all) {
                // String.valueOf turns a missing text into "null", so notifications without text
                // never match. When several match, the last in the list is kept.
                if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
