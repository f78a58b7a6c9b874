/*
 * Account tests run under Robolectric against the local shop server that the base class points the
 * app at. Each test builds real screens with open, drives them through tap, type and clickOpens,
 * and checks three things: the activity's result or next started intent, the prefs written through
 * FileUtil, and a fresh request to the server read through an Answer. Web pages, which
 * Robolectric's WebView can't run, are fetched over plain HTTP instead, and the JavaScript bridge
 * is then called with the arguments the page's script would pass. signUp makes a new account for
 * each call and leaves it signed in, so tests that need a signed-out start call AppUtil.logOff
 * after it.
 */
package com.zalleren.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.zalleren.android.R;
import com.zalleren.android.ShopServerTest;
import com.zalleren.android.javascriptinterface.LitbJavaScriptInterface;
import com.zalleren.android.model.NickNameAndDefaultName;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.request.user.GetNickNameAndDefaultNameRequest;
import com.zalleren.android.request.user.GetUserProfileImage;
import com.zalleren.android.request.user.LoadUserRecommendProfile;
import com.zalleren.android.request.user.LoginRequest;
import com.zalleren.android.request.user.RegisterRequest;
import com.zalleren.android.request.user.RegisterTokenRequest;
import com.zalleren.android.request.user.SaveUserProfileImage;
import com.zalleren.android.request.user.UserProfileGetRequest;
import com.zalleren.android.ui.activity.FaceBookLoginWithEmailActivity;
import com.zalleren.android.ui.activity.ForgotPassWordActivity;
import com.zalleren.android.ui.activity.JupiterForgotPasswordWebViewActivity;
import com.zalleren.android.ui.activity.JupiterRegistWebViewAcivity;
import com.zalleren.android.ui.activity.JupiterWebLoginActivity;
import com.zalleren.android.ui.activity.LitbLoginActivity;
import com.zalleren.android.ui.activity.LoginActivity;
import com.zalleren.android.ui.activity.MyAccountActivity;
import com.zalleren.android.ui.activity.MyLitbActivity;
import com.zalleren.android.ui.activity.MyOrderActitity;
import com.zalleren.android.ui.activity.MyOrderDetailWebViewActivity;
import com.zalleren.android.ui.activity.NickNameChangeActivity;
import com.zalleren.android.ui.activity.PasswordChangeActivity;
import com.zalleren.android.ui.activity.PersonalizeActivity;
import com.zalleren.android.ui.activity.PhotoActivity;
import com.zalleren.android.ui.activity.RegistActivity;
import com.zalleren.android.ui.activity.ReviewsPostsActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.view.LitbDatePicker;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.CookieHandler;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: sign in, sign up, reset password, my account and its edits, the menu header. */
public class AccountJobsTest extends ShopServerTest {
    /**
     * The password as typed into the screens; signUp and the direct LoginRequest calls send it
     * through AppUtil.encryptDES instead.
     */
    private static final String PWD = "secret12";
    /**
     * Counts signUp calls in this run; with System.nanoTime it keeps each address different.
     */
    private static int sUsers;

    /** A session id, as the splash gets one at start: without it the app drops its requests. */
    @Before
    public void haveASession() {
        // With no listener, a false result means no sid is stored yet and a request for one is
        // sent; the test then runs the looper until that answer has written pref_sid.
        if (!RequestUtil.getSessionId(AppUtil.getAppContext(), null)) {
            await(() -> !TextUtils.isEmpty(FileUtil.loadString("pref_sid")));
        }
    }

    /**
     * The native email sign-in reached from the sign-in entry screen finishes with RESULT_OK and
     * stores a default nickname.
     */
    @Test
    public void signInWithEmailAndPassword() {
        String email = signUp();
        AppUtil.logOff();
        LoginActivity login = open(LoginActivity.class, clickOpens(open(LitbLoginActivity.class, null), R.id.login_email));
        type(login, R.id.email, email);
        type(login, R.id.login_password, PWD);
        tap(login.findViewById(R.id.login_btn));
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(AppUtil.isLogin(login));
        assertEquals(email.substring(0, email.indexOf('@')), FileUtil.loadString("pref_nickname_or_defaultname"));
    }

    /**
     * Signed out, the orders row of My Account opens the web sign-in page; once signed in there,
     * the app goes on to the orders.
     */
    @Test
    public void webSignInPage() throws Exception {
        String email = signUp();
        AppUtil.logOff();
        JupiterWebLoginActivity web = signInPageFrom(R.id.my_litb_orders);
        WebView page = web.findViewById(R.id.webview);
        assertEquals("http://" + FileUtil.loadString("pref_api_host") + "/" + FileUtil.loadString("pref_language")
                + "/signin?part=1", shadowOf(page).getLastLoadedUrl());
        submitPage(page, "email=" + email + "&password=" + PWD);
        await(web::isFinishing);
        assertTrue(AppUtil.isLogin(web));
        // The bridge stores the password DES-encrypted, the same form signUp saves.
        assertEquals(AppUtil.encryptDES(PWD), FileUtil.loadString("pref_passwd"));
        assertEquals(email.substring(0, email.indexOf('@')), FileUtil.loadString("pref_nickname_or_defaultname"));
        assertEquals(MyOrderActitity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    // My Posts signed out comes back to the posts after signing in
    @Test
    public void signInFromMyPostsOpensThePosts() throws Exception {
        String email = signUp();
        AppUtil.logOff();
        JupiterWebLoginActivity web = signInPageFrom(R.id.my_litb_posts);
        submitPage(web.findViewById(R.id.webview), "email=" + email + "&password=" + PWD);
        await(web::isFinishing);
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(ReviewsPostsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("type_posts", next.getStringExtra("type"));
    }

    /**
     * Registration through the native screen; a fresh LoginRequest after logging off shows the
     * server kept the account.
     */
    @Test
    public void createAnAccount() {
        String email = "new" + System.nanoTime() + "@example.com";
        RegistActivity regist = open(RegistActivity.class, null);
        type(regist, R.id.email, email);
        type(regist, R.id.passwd, PWD);
        type(regist, R.id.pwd_confirm, PWD);
        tap(regist.findViewById(R.id.register_signin_btn));
        await(regist::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        // After a sign-up the app goes on to the personalize screen.
        assertEquals(PersonalizeActivity.class.getName(), shadowOf(regist).getNextStartedActivity().getComponent().getClassName());
        AppUtil.logOff();
        Answer again = new Answer();
        new LoginRequest(again).get(email, AppUtil.encryptDES(PWD));
        assertTrue("the new account signs in", again.await().success);
    }

    /**
     * Web registration: btn_title_search in the title bar of the web sign-in page starts the
     * registration page, which loads part=2 of the same address.
     */
    @Test
    public void webCreateAccount() throws Exception {
        String email = "web" + System.nanoTime() + "@example.com";
        JupiterWebLoginActivity signIn = signInPageFrom(R.id.my_litb_rewards);
        tap(signIn.findViewById(R.id.btn_title_search));
        JupiterRegistWebViewAcivity web = open(JupiterRegistWebViewAcivity.class, shadowOf(signIn).getNextStartedActivity());
        WebView page = web.findViewById(R.id.webview);
        assertEquals("http://" + FileUtil.loadString("pref_api_host") + "/" + FileUtil.loadString("pref_language")
                + "/signin?part=2", shadowOf(page).getLastLoadedUrl());
        submitPage(page, "email=" + email + "&password=" + PWD + "&confirm_password=" + PWD);
        await(web::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // The bridge call after registration saves the email as well as the default nickname.
        assertEquals(email, FileUtil.loadString("pref_email"));
        assertEquals(email.substring(0, email.indexOf('@')), FileUtil.loadString("pref_nickname_or_defaultname"));
    }

    /**
     * An unknown address gets the server's error as a toast and leaves the screen open; a known
     * one finishes it with the success message.
     */
    @Test
    public void resetAForgottenPassword() {
        String email = signUp();
        AppUtil.logOff();
        ForgotPassWordActivity forgot = open(ForgotPassWordActivity.class, clickOpens(open(LoginActivity.class, null), R.id.login_forget_pwd));
        // Prefixing "nobody" gives an address that was never registered.
        type(forgot, R.id.email, "nobody" + email);
        tap(forgot.findViewById(R.id.forgot_pwd_method_submit_btn));
        // Robolectric clears toasts between tests, so the first toast of this test is the server's
        // answer.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This email address is not registered", ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());
        type(forgot, R.id.email, email);
        tap(forgot.findViewById(R.id.forgot_pwd_method_submit_btn));
        await(forgot::isFinishing);
        assertEquals(forgot.getString(R.string.forgot_password_sucess_msg), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The forgot-password link on the web sign-in page is handled by the app, which starts its own
     * forgot-password screen; the link on the page that comes back after posting the email closes
     * it.
     */
    @Test
    public void webResetPassword() throws Exception {
        String email = signUp();
        AppUtil.logOff();
        JupiterWebLoginActivity signIn = signInPageFrom(R.id.my_litb_addresses);
        WebView signInPage = signIn.findViewById(R.id.webview);
        // The link is the last href in the sign-in page's HTML, made absolute against the page
        // address.
        String forgotUrl = link(shadowOf(signInPage).getLastLoadedUrl(), fetch(shadowOf(signInPage).getLastLoadedUrl(), null));
        // True means the app takes the link itself rather than letting the WebView load it.
        assertTrue(shadowOf(signInPage).getWebViewClient().shouldOverrideUrlLoading(signInPage, forgotUrl));
        JupiterForgotPasswordWebViewActivity forgot = open(JupiterForgotPasswordWebViewActivity.class,
                shadowOf(signIn).getNextStartedActivity());
        WebView page = forgot.findViewById(R.id.webview);
        assertEquals(forgotUrl, shadowOf(page).getLastLoadedUrl());
        // The form is posted here directly, as the page would; the screen stays open until its
        // client sees the link from the answer.
        String sent = fetch(forgotUrl, "email=" + email);
        assertFalse(forgot.isFinishing());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link(forgotUrl, sent));
        assertTrue(forgot.isFinishing());
    }

    /**
     * The email prompt shown for Facebook sign-in: a malformed address keeps it open, a valid one
     * finishes it with RESULT_OK and stores it.
     */
    @Test
    public void giveAnEmailForFacebookSignIn() {
        FaceBookLoginWithEmailActivity ask = open(FaceBookLoginWithEmailActivity.class, null);
        type(ask, R.id.email, "not-an-email");
        tap(ask.findViewById(R.id.forget_password));
        assertFalse(ask.isFinishing());
        type(ask, R.id.email, "fan@example.com");
        tap(ask.findViewById(R.id.forget_password));
        assertTrue(ask.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ask).getResultCode());
        assertEquals("fan@example.com", FileUtil.loadString("pref_facebook_email"));
    }

    /**
     * Runs with Robolectric's native graphics, so the bitmaps made and compressed here hold real
     * pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void seeAndEditMyAccount() {
        String email = signUp();
        MyAccountActivity account = openMyAccount();
        assertEquals(email, text(account, R.id.tv_email));
        assertEquals(email.substring(0, email.indexOf('@')), text(account, R.id.tv_nickname));

        tap(account.findViewById(R.id.rl_birthday));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May and the row then shows "1990-5-17", with no
        // zero padding.
        date.updateDate(1990, 4, 17);
        tap(date.getButton(DatePickerDialog.BUTTON_POSITIVE));
        await(() -> "1990-5-17".equals(text(account, R.id.tv_birthday)));

        tap(account.findViewById(R.id.rl_gender));
        AlertDialog gender = (AlertDialog) ShadowDialog.getLatestDialog();
        View wheel = gender.findViewById(R.id.wheel_view);
        shadowOf(Looper.getMainLooper()).idle();
        wheel.scrollTo(0, wheel.getHeight() / 3); // the wheel shows 3 rows: scroll one down, to Female
        // The finger-up lets the wheel settle on the row it is scrolled to, and the 200 ms of
        // looper time lets that settling run before OK is tapped.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        tap(gender.getButton(AlertDialog.BUTTON_POSITIVE));
        // Compared ignoring case, since the row's text and the string resource may differ in case.
        await(() -> account.getString(R.string.dialog_reccomend_female).equalsIgnoreCase(text(account, R.id.tv_gender)));

        Answer profile = new Answer();
        new LoadUserRecommendProfile(profile).post();
        JSONObject saved = (JSONObject) profile.await().value;
        // The server keeps the same date text, and the gender in lower case.
        assertEquals("1990-5-17", saved.optString("birth"));
        assertEquals("female", saved.optString("gender"));

        choosePhotoFromGallery(account);
        // After the upload the header image pref holds the new avatar's address.
        await(() -> FileUtil.loadString("pref_header_img_url").contains("/files/avatar_"));
        Answer photo = new Answer();
        new GetUserProfileImage(photo).get("LOCAL", FileUtil.loadInt("pref_user_id"));
        // The path the server returns for the user's image is the tail of the stored address.
        assertTrue(FileUtil.loadString("pref_header_img_url").endsWith((String) photo.await().value));

        // Sign-out asks for confirmation; OK on that dialog signs out and closes My Account.
        tap(account.findViewById(R.id.layout_logoff));
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        await(account::isFinishing);
        assertFalse(AppUtil.isLogin(account));
    }

    /**
     * The nickname is changed on its own screen, and the server's stored nickname is checked
     * afterwards.
     */
    @Test
    public void changeNickname() {
        signUp();
        MyAccountActivity account = openMyAccount();
        tap(account.findViewById(R.id.rl_nickname));
        Intent change = shadowOf(account).getNextStartedActivityForResult().intent;
        NickNameChangeActivity nick = open(NickNameChangeActivity.class, change);
        type(nick, R.id.change_name_edit, "Moonlight Shopper");
        tap(nick.findViewById(R.id.done_tv));
        await(nick::isFinishing);
        // Robolectric doesn't pass results between activities, so the change screen's result is
        // handed to My Account here, as the system would.
        shadowOf(account).receiveResult(change, shadowOf(nick).getResultCode(), shadowOf(nick).getResultIntent());
        assertEquals("Moonlight Shopper", text(account, R.id.tv_nickname));
        Answer names = new Answer();
        new GetNickNameAndDefaultNameRequest(names).get(FileUtil.loadInt("pref_user_id"));
        assertEquals("Moonlight Shopper", ((NickNameAndDefaultName) names.await().value).nickname);
    }

    @Test
    public void changePassword() throws Exception {
        // Every address the app asks for passes the cookie handler, query and all.
        List<URI> addresses = new CopyOnWriteArrayList<>();
        // The previous handler is kept so each call is passed on to it and the session cookies
        // keep working.
        CookieHandler cookies = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieHandler() {
            @Override
            public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException {
                addresses.add(uri);
                return cookies.get(uri, headers);
            }

            @Override
            public void put(URI uri, Map<String, List<String>> headers) throws IOException {
                cookies.put(uri, headers);
            }
        });
        String email = signUp();
        MyAccountActivity account = openMyAccount();
        tap(account.findViewById(R.id.layout_modify_pwd));
        PasswordChangeActivity change = open(PasswordChangeActivity.class, shadowOf(account).getNextStartedActivity());
        type(change, R.id.current_pwd_edit, PWD);
        type(change, R.id.new_password_edit, "another7");
        type(change, R.id.confirm_password_edit, "another7");
        tap(change.findViewById(R.id.common_done_bt));
        await(change::isFinishing);
        AppUtil.logOff();
        Answer old = new Answer();
        new LoginRequest(old).get(email, AppUtil.encryptDES(PWD));
        assertFalse("the old password no longer signs in", old.await().success);
        Answer now = new Answer();
        new LoginRequest(now).get(email, AppUtil.encryptDES("another7"));
        assertTrue("the new password signs in", now.await().success);
        // Sign-up, profile, password change and the two sign-ins reach the server, so fewer than
        // four addresses means requests went by the handler unseen.
        assertTrue(addresses.size() >= 4);
        for (URI address : addresses) {
            // A "&" is prepended so the first field matches too: query "pwd=x" becomes "&pwd=x",
            // and "a=1&new_pwd=x" also matches; a null query becomes "&null", which passes.
            assertFalse("a password in the address " + address, ("&" + address.getRawQuery()).matches(".*&\\w*pwd=.*"));
        }
    }

    /**
     * The personalize screen saves birthday and gender to prefs and to the server profile.
     */
    @Test
    public void personalize() {
        signUp();
        PersonalizeActivity personalize = open(PersonalizeActivity.class, null);
        ((LitbDatePicker) personalize.findViewById(R.id.birthday_picker)).updateDate(1985, 10, 3);
        tap(personalize.findViewById(R.id.select_male));
        tap(personalize.findViewById(R.id.personalize_submit));
        await(personalize::isFinishing);
        assertEquals("1985-11-3", FileUtil.loadString("pref_birthday"));
        // Prefs keep the gender capitalised as shown, the server lower case.
        assertEquals("Male", FileUtil.loadString("pref_gender"));
        Answer profile = new Answer();
        new LoadUserRecommendProfile(profile).post();
        JSONObject saved = (JSONObject) profile.await().value;
        assertEquals("1985-11-3", saved.optString("birth"));
        assertEquals("male", saved.optString("gender"));
    }

    /**
     * The menu drawer offers sign-in and sign-up while signed out; after signing in it shows the
     * nickname and loads the avatar saved on the server.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signInAndUpFromTheMenuShowsMyNameAndAvatar() {
        String email = signUp();
        Answer avatar = new Answer();
        // The avatar is set on the server before signing out, so the header has an image to load
        // after sign-in.
        new SaveUserProfileImage(avatar).post("/img/avatar_120x120.png", FileUtil.loadInt("pref_user_id"));
        assertTrue(avatar.await().success);
        AppUtil.logOff();
        RootActivity root = open(RootActivity.class, null);
        ((DrawerLayout) root.findViewById(R.id.DrawerLayout)).openDrawer(Gravity.START, false);
        assertEquals(View.VISIBLE, root.findViewById(R.id.slide_sign_layout).getVisibility());
        // Sign-up is only checked as far as the intent it starts.
        assertEquals(RegistActivity.class.getName(), clickOpens(root, R.id.slide_header_sign_up).getComponent().getClassName());
        LitbLoginActivity entry = open(LitbLoginActivity.class, clickOpens(root, R.id.slide_header_sign_in));
        LoginActivity login = open(LoginActivity.class, clickOpens(entry, R.id.login_email));
        type(login, R.id.email, email);
        type(login, R.id.login_password, PWD);
        tap(login.findViewById(R.id.login_btn));
        await(login::isFinishing);
        // The drawer hides the sign-in buttons once login finishes, without a restart of the root
        // screen.
        assertEquals(View.GONE, root.findViewById(R.id.slide_sign_layout).getVisibility());
        assertEquals(email.substring(0, email.indexOf('@')), text(root, R.id.slide_header_circle_photo_email));
        ImageView photo = root.findViewById(R.id.slide_header_circle_head_photo);
        await(() -> photo.getDrawable() instanceof BitmapDrawable);
    }

    // An order link opens the order once signed in
    @Test
    public void signInFromAnOrderLinkOpensTheOrder() throws Exception {
        String email = signUp();
        AppUtil.logOff();
        // deep_link_data is a pair of kind and id; a signed-out user gets the web sign-in first,
        // and the order opens after it.
        Intent link = new Intent(AppUtil.getAppContext(), RootActivity.class).putExtra("deep_link_data", new String[]{"order", "1001"});
        RootActivity root = open(RootActivity.class, link);
        shadowOf(Looper.getMainLooper()).idle();
        Intent signIn = shadowOf(root).getNextStartedActivity();
        assertEquals(JupiterWebLoginActivity.class.getName(), signIn.getComponent().getClassName());
        JupiterWebLoginActivity web = open(JupiterWebLoginActivity.class, signIn);
        submitPage(web.findViewById(R.id.webview), "email=" + email + "&password=" + PWD);
        await(web::isFinishing);
        Intent order = shadowOf(web).getNextStartedActivity();
        assertEquals(MyOrderDetailWebViewActivity.class.getName(), order.getComponent().getClassName());
        // The order screen's url extra ends with the id from the link.
        assertTrue(order.getStringExtra("url"), order.getStringExtra("url").endsWith("/order/1001"));
    }

    // Facebook
    @Test
    public void continueWithFacebookReachesTheSdk() {
        // The Facebook button starts the SDK's activity for a result; with no network the SDK ends
        // at once and the entry screen shows the app's failure toast and stays open.
        LitbLoginActivity hub = open(LitbLoginActivity.class, null);
        tap(hub.findViewById(R.id.login_facebook));
        ShadowActivity.IntentForResult login = shadowOf(hub).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> sdk = Robolectric.buildActivity(FacebookActivity.class, login.intent);
        // Setting the caller lets the SDK activity return its result to the entry screen.
        shadowOf(sdk.get()).setCallingActivity(hub.getComponentName());
        sdk.setup();
        assertTrue("the SDK's sign-in ends: no network here", sdk.get().isFinishing());
        shadowOf(hub).receiveResult(login.intent, shadowOf(sdk.get()).getResultCode(), shadowOf(sdk.get()).getResultIntent());
        assertEquals(hub.getString(R.string.request_failure_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(hub.isFinishing());
    }

    /** The web sign-in page, as a row of My Account opens it for a signed-out user. */
    private static JupiterWebLoginActivity signInPageFrom(int row) {
        // The row tapped decides where the app goes after the web sign-in.
        MyLitbActivity hub = open(MyLitbActivity.class, null);
        tap(hub.findViewById(row));
        return open(JupiterWebLoginActivity.class, shadowOf(hub).getNextStartedActivity());
    }

    /** The page's part, which Robolectric's WebView cannot run: posts its form, then calls the bridge as its answer's script does. */
    private static void submitPage(WebView page, String form) throws Exception {
        // The form is posted to the same address the WebView loaded, and the answer's script is
        // searched for its call to Android.onLocalLogin.
        String answer = fetch(shadowOf(page).getLastLoadedUrl(), form);
        Matcher call = Pattern.compile("Android\\.onLocalLogin\\((.*)\\);").matcher(answer);
        assertTrue(answer, call.find());
        // Wrapping the call's arguments in brackets parses them as a JSON array, e.g.
        // "a","b","c","d","e" gives five strings; the call is expected to pass exactly five quoted
        // values.
        JSONArray args = new JSONArray("[" + call.group(1) + "]");
        ((LitbJavaScriptInterface) shadowOf(page).getJavascriptInterface("Android")).onLocalLogin(
                args.getString(0), args.getString(1), args.getString(2), args.getString(3), args.getString(4));
    }

    /** The page at url from the stand-in, as the form (url-encoded fields) posts to it, or a plain load (form null). */
    private static String fetch(String url, String form) throws Exception {
        // Setting doOutput makes HttpURLConnection send a POST; without a form it is a GET.
        HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            http.setDoOutput(true);
            http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // An error status makes getInputStream throw, which fails the test.
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** The address of the page's (last) link. */
    private static String link(String url, String html) throws Exception {
        Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        String last = null;
        while (href.find()) {
            last = href.group(1);
        }
        return new URL(new URL(url), last).toString();
    }

    /** Photo row, then the gallery pick in PhotoActivity, whose answer goes back to My Account. */
    private static void choosePhotoFromGallery(MyAccountActivity account) {
        // Set before the photo row is tapped, so the photo screen sees external storage as
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        tap(account.findViewById(R.id.rl_photo));
        Intent photoIntent = shadowOf(account).getNextStartedActivityForResult().intent;
        PhotoActivity photo = open(PhotoActivity.class, photoIntent);
        Intent pick = clickOpens(photo, R.id.photo_pick);
        // A 640×480 solid-colour PNG is served for a media URI through Robolectric's content
        // resolver, so the photo screen reads real image bytes when it opens the picked item.
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(photo.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // The picked URI goes back to the photo screen as the gallery's answer; that screen
        // finishes, and its result is handed on to My Account, which uploads the image.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(photo.isFinishing());
        shadowOf(account).receiveResult(photoIntent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
    }

    /** Signs up a new account through the app's requests, as the sign-up screen does; stays signed in. */
    private static String signUp() {
        // The counter and the clock together make each address unique within the run.
        String email = "user" + (++sUsers) + "_" + System.nanoTime() + "@example.com";
        // The sign-up screen sends the password DES-encrypted, so the request gets the same form.
        String pwd = AppUtil.encryptDES(PWD);
        Answer token = new Answer();
        new RegisterTokenRequest(token).get();
        Answer registered = new Answer();
        new RegisterRequest(registered).get(email, email, pwd, pwd, (String) token.await().value, "223");
        assertTrue(String.valueOf(registered.value), registered.await().success);
        // The email and encrypted password are saved as the app saves them after signing up.
        FileUtil.saveString("pref_email", email);
        FileUtil.saveString("pref_passwd", pwd);
        new UserProfileGetRequest(new Answer()).get();
        // The profile answer stores the user id, which the avatar, nickname and photo requests
        // need.
        await(() -> FileUtil.loadInt("pref_user_id") > 0);
        return email;
    }

    private MyAccountActivity openMyAccount() {
        MyLitbActivity hub = open(MyLitbActivity.class, null);
        MyAccountActivity account = open(MyAccountActivity.class, clickOpens(hub, R.id.my_litb_account));
        // The tests compare the nickname row with the email's local part, so they wait until the
        // row holds no '@'.
        await(() -> text(account, R.id.tv_nickname).indexOf('@') < 0);
        return account;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, resume and visible; with no intent an
        // explicit one for the class is used.
        return Robolectric.buildActivity(type, intent == null ? new Intent(AppUtil.getAppContext(), type) : intent).setup().get();
    }

    /** Clicks a view and returns the intent of the screen it opened. */
    private static Intent clickOpens(Activity activity, int id) {
        tap(activity.findViewById(id));
        // getNextStartedActivity takes the intent off Robolectric's queue, so a later call sees
        // the next one; null means the tap started nothing.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue("a screen opens", next != null);
        return next;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
