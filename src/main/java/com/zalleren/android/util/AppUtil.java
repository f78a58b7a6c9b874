package com.zalleren.android.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Base64;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.Category;
import com.zalleren.android.model.CategoryTreeItem;
import com.zalleren.android.model.Country;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.PromotionItem;
import com.zalleren.android.request.system.DeviceRequest;
import com.zalleren.android.request.user.ContinuousLoginRequest;
import com.zalleren.android.request.user.LoadUserRecommendProfile;
import com.zalleren.android.ui.activity.JupiterWebLoginActivity;
import com.zalleren.android.ui.activity.LitbWebViewActivity;

import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * App-wide helpers: the app context and device facts, the session key (the signed-in state) and
 * the sign-in screen, signing and password encryption, reminder alarms, the app's language,
 * currency and country, dates and texts for display, and the product filters the lists apply.
 */
public class AppUtil {

    /** Server error texts that mean the session key is no longer valid. */
    private static final Pattern INVALID_SESSION = Pattern.compile("(?i).*invalid\\s*session\\s*_?key.*");

    /** A "www." link with no scheme before it. */
    private static final Pattern BARE_WWW = Pattern.compile("(?<![\\w./:@-])(www\\.)");

    public static Context getAppContext() {
        return BoxApplication.getInstance();
    }

    public static String getAppVersion() {
        try {
            Context c = getAppContext();
            String name = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String MD5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The session key kept in "pref_sessionkey". Mode 0 reads it (sessionKey is ignored); mode 1
     * stores sessionKey (null removes it, i.e. signs out) and returns it.
     */
    public static String handleSessionKey(Context context, int mode, String sessionKey) {
        if (mode == 1) {
            FileUtil.saveString(context, "pref_sessionkey", sessionKey);
            return sessionKey;
        }
        return FileUtil.loadString(context, "pref_sessionkey");
    }

    public static String handleSessionKey(int mode, String sessionKey) {
        return handleSessionKey(null, mode, sessionKey);
    }

    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(handleSessionKey(context, 0, null));
    }

    public static boolean matchInvalidSessionKey(String error) {
        return error != null && INVALID_SESSION.matcher(error).matches();
    }

    /** Forgets the session and the signed-in user's data, then tells the app (action.user.logout). */
    public static void logOff() {
        handleSessionKey(null, 1, null);
        for (String key : new String[]{"pref_user_id", "pref_user_group_id", "pref_passwd", "pref_facebook",
                "pref_header_img_url", "pref_header_img_saved", "pref_nickname_or_defaultname",
                "pref_birthday", "pref_gender"}) {
            FileUtil.clearValue(key);
        }
        if (BoxApplication.getLocalBroadcastManager() != null) {
            BoxApplication.getLocalBroadcastManager().sendBroadcast(new Intent("action.user.logout"));
        }
    }

    /** Tells the server about this device after a sign-in (push token from "registration_id"). */
    public static void registerDevice(Context context) {
        new DeviceRequest().get(getUniqueId(context), FileUtil.loadString(context, "registration_id"),
                "android", Build.VERSION.RELEASE, Build.MODEL, TimeZone.getDefault().getID());
    }

    /** Reports a day of use by the signed-in user, so the server can count consecutive logins. */
    public static void continuousLogin(Context context) {
        new ContinuousLoginRequest().get();
    }

    /** An id of this installation, made once and kept in "pref_unique_id". */
    public static String getUniqueId(Context context) {
        String id = FileUtil.loadString(context, "pref_unique_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            FileUtil.saveString(context, "pref_unique_id", id);
        }
        return id;
    }

    public static boolean isEmail(String s) {
        return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
    }

    /** A password as sent to and kept for the server: DES (ECB, PKCS5) with the build's key, Base64. */
    public static String encryptDES(String s) {
        try {
            byte[] key = getAppContext().getString(R.string.des_key).getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)));
            return Base64.encodeToString(cipher.doFinal(s.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getScreenWidth() {
        return getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    /** "WIFI", the mobile network's subtype (e.g. "LTE") or "MOBILE", or "" without a connection. */
    public static String getNetWorkType() {
        ConnectivityManager cm = (ConnectivityManager) getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        return TextUtils.isEmpty(info.getSubtypeName()) ? "MOBILE" : info.getSubtypeName();
    }

    /**
     * Arms reminder alarm 0 (cart) or 1 (come back) and keeps its time, so MyCartReceiver can
     * re-arm it after a reboot.
     */
    public static void setAlarm(int type, PendingIntent pendingIntent, long time) {
        AlarmManager am = (AlarmManager) getAppContext().getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        if (type == 0) {
            FileUtil.saveLong(null, "cart_notification_time", time);
            FileUtil.saveBoolean("is_set_alarm", true);
        } else {
            FileUtil.saveLong(null, "return_notification_time", time);
        }
    }

    public static void cancelAlarm(int type, PendingIntent pendingIntent) {
        AlarmManager am = (AlarmManager) getAppContext().getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
        if (type == 0) {
            FileUtil.saveLong(null, "cart_notification_time", 0);
            FileUtil.saveBoolean("is_set_alarm", false);
        } else {
            FileUtil.saveLong(null, "return_notification_time", 0);
        }
    }

    public static boolean isNumric(String s) {
        return !TextUtils.isEmpty(s) && TextUtils.isDigitsOnly(s);
    }

    /** A user who has opened the app before (sent to the A/B test service as userType 1). */
    public static boolean isOldDriver() {
        return FileUtil.loadInt("shared_preferences_app_launch_time") > 1;
    }

    /** Keeps the list paging and image preloading numbers the server configures. */
    public static void updatePreloadConfig(int pageSize, int picNum, int pageSizeF, int preloadTriggerNum) {
        FileUtil.saveInt("pref_a_pagesize", pageSize);
        FileUtil.saveInt("pre_a_picnum", picNum);
        FileUtil.saveInt("pref_a_pagesize_f", pageSizeF);
        FileUtil.saveInt("pref_a_preload_trigger_num", preloadTriggerNum);
    }

    public static boolean isOutofStockOrSoldOut(ProductInfo p) {
        return p != null && ("outofstock".equalsIgnoreCase(p.item_status) || "soldout".equalsIgnoreCase(p.item_status));
    }

    private static boolean isBlockedCid(String cid) {
        if (TextUtils.isEmpty(cid)) {
            return false;
        }
        String blocked = getAppContext().getString(R.string.blocked_cids);
        return Arrays.asList(blocked.split(",")).contains(cid.trim());
    }

    /** Products of a blocked category (settings.xml blocked_cids) are never shown. */
    public static boolean isNudityProduct(ProductInfo p) {
        return p != null && (isBlockedCid(p.cid) || isBlockedCid(String.valueOf(p.mCategoryId))
                || isBlockedCid(String.valueOf(p.mMasterCategoryId)));
    }

    public static boolean isNudityPromotionItem(PromotionItem item) {
        return item != null && isBlockedCid(item.cid);
    }

    public static boolean isNuditySalesCategory(Category item) {
        return item != null && isBlockedCid(item.cid);
    }

    public static boolean isBelongToNudityCategory(CategoryTreeItem item) {
        return item != null && (isBlockedCid(item.cid) || isBlockedCid(item.parent_cid));
    }

    private static void sendLocalBroadcast(String action) {
        if (BoxApplication.getLocalBroadcastManager() != null) {
            BoxApplication.getLocalBroadcastManager().sendBroadcast(new Intent(action));
        }
    }

    /** Tells the app that a user has signed in or their profile changed (action.user.login). */
    public static void sendLoginIntent() {
        sendLocalBroadcast("action.user.login");
    }

    /** Tells the order lists that an order was placed or paid (action.refresh.orders). */
    public static void sendCheckOutSuccessIntent() {
        sendLocalBroadcast("action.refresh.orders");
    }

    /** Opens the web sign-in page; after signing in it goes on to what fromType names (may be null). */
    public static void login(Context context, String fromType) {
        Intent intent = new Intent(context, JupiterWebLoginActivity.class);
        intent.putExtra("fromtype", fromType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** False when signed in (the caller goes on); else opens the sign-in screen and returns true. */
    public static boolean jumpLogin(Activity activity, String fromType) {
        if (isLogin(activity)) {
            return false;
        }
        login(activity, fromType);
        return true;
    }

    public static boolean jumpLogin(Activity activity) {
        return jumpLogin(activity, null);
    }

    /** As jumpLogin, the sign-in page answering the caller's requestCode (RESULT_OK when signed in). */
    public static boolean jumpLoginForResult(Activity activity, String fromType, int requestCode) {
        if (isLogin(activity)) {
            return false;
        }
        Intent intent = new Intent(activity, JupiterWebLoginActivity.class);
        intent.putExtra("fromtype", fromType);
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /** As jumpLogin; after signing in the order (or pre-order, "-1" for none) is opened. */
    public static boolean jumpLoginForOrderDetail(Activity activity, String fromType, String orderId, String preorderId) {
        if (isLogin(activity)) {
            return false;
        }
        Intent intent = new Intent(activity, JupiterWebLoginActivity.class);
        intent.putExtra("fromtype", fromType);
        intent.putExtra("order_id", orderId);
        intent.putExtra("unique_preorder_id", preorderId);
        activity.startActivity(intent);
        return true;
    }

    /** Broadcasts action.change.language; the caller has saved pref_language, RootActivity applies it. */
    public static void changeAppLanguage() {
        sendLocalBroadcast("action.change.language");
    }

    public static void changeAppCurrency(Context context, String code, String text) {
        FileUtil.saveString(context, "pref_currency", code);
        FileUtil.saveString(context, "pref_currency_text", text);
        sendLocalBroadcast("action.change.currency");
    }

    public static void changeAppCountry(Context context, String countryId, String countryName, String iso3) {
        FileUtil.saveString(context, "pref_country", countryId);
        FileUtil.saveString(context, "pref_country_name", countryName);
        if (!TextUtils.isEmpty(iso3)) {
            FileUtil.saveString(context, "pref_country_code3", iso3);
        }
    }

    /** The ISO3 code comes from the bundled country table when it knows the id. */
    public static void changeAppCountry(Context context, String countryId, String countryName) {
        Country country = AppConfigUtil.getInstance().getCountryMap() == null ? null
                : AppConfigUtil.getInstance().getCountryMap().get(countryId);
        changeAppCountry(context, countryId, countryName, country == null ? null : country.country_iso_code_3);
    }

    /** The debug switch of personalised recommendations (sent as "debug" with the home list). */
    public static boolean getRecommendState() {
        return FileUtil.loadBoolean("pref_recommend_debug", false);
    }

    public static void setRecommendState(boolean state) {
        FileUtil.saveBoolean("pref_recommend_debug", state);
    }

    /**
     * Personalised recommendations use the user's birthday or gender: true when one is known.
     * For a signed-in user without them they are loaded (LoadUserRecommendProfile keeps them).
     */
    public static boolean isAvailableToRecommend() {
        boolean known = !TextUtils.isEmpty(FileUtil.loadString("pref_birthday"))
                || !TextUtils.isEmpty(FileUtil.loadString("pref_gender"));
        if (!known && isLogin(null) && FileUtil.loadBoolean("feature_ab_personalize_recommend", true)) {
            new LoadUserRecommendProfile(null).post();
        }
        return known;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True for the text a request fails with when the server cannot be reached. */
    public static boolean matchNetworkErrMsg(String msg) {
        return msg != null && msg.equals(getAppContext().getString(R.string.network_error));
    }

    /** Whether the app with this package name is installed. */
    public static boolean isAvilible(String packageName) {
        try {
            getAppContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's drawable of that name, or 0. */
    public static int getResId(String drawableName) {
        Context c = getAppContext();
        return c.getResources().getIdentifier(drawableName, "drawable", c.getPackageName());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static void hideKeyboard(Activity activity) {
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** True when v is an edit field and the touch is outside it. */
    public static boolean isShouldHideInputMethod(View v, MotionEvent event) {
        if (!(v instanceof EditText)) {
            return false;
        }
        int[] location = new int[2];
        v.getLocationInWindow(location);
        Rect r = new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
        return !r.contains((int) event.getX(), (int) event.getY());
    }

    /** A price that shows as zero. */
    public static boolean isAllZero(double value) {
        return Math.abs(value) < 0.005;
    }

    /** The locale of the app's language (pref_language), else the device's. */
    private static Locale appLocale() {
        String language = FileUtil.loadString("pref_language");
        return TextUtils.isEmpty(language) ? Locale.getDefault() : new Locale(language);
    }

    public static String stringToUpperCase(String s) {
        return s == null ? null : s.toUpperCase(appLocale());
    }

    /** A time in seconds as a date, e.g. "Jan 5, 2024"; "" for none, the text itself when it is no number. */
    public static String getDate(String seconds) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        try {
            return DateFormat.getDateInstance(DateFormat.MEDIUM, appLocale()).format(new Date(Long.parseLong(seconds.trim()) * 1000));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    /** A message time (milliseconds or seconds): the time of day for today, else the date; other texts as they are. */
    public static String getDisplayDate(String time) {
        if (!isNumric(time)) {
            return time;
        }
        long ms = Long.parseLong(time);
        if (ms < 100000000000L) {
            ms *= 1000;
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(ms);
        Calendar now = Calendar.getInstance();
        boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
        DateFormat format = today ? DateFormat.getTimeInstance(DateFormat.SHORT, appLocale())
                : DateFormat.getDateInstance(DateFormat.MEDIUM, appLocale());
        return format.format(new Date(ms));
    }

    /** Puts "http://" before links written as "www...." so they can be linked; other text unchanged. */
    public static String addSchemeForUrl(String text) {
        return TextUtils.isEmpty(text) ? text : BARE_WWW.matcher(text).replaceAll("http://$1");
    }

    /** Makes the web links in the text clickable; a click opens the page in the app. */
    public static void addLinkForTextView(TextView textView, Context context) {
        Linkify.addLinks(textView, Linkify.WEB_URLS);
        CharSequence text = textView.getText();
        if (!(text instanceof Spannable)) {
            return;
        }
        Spannable spannable = (Spannable) text;
        for (URLSpan span : spannable.getSpans(0, spannable.length(), URLSpan.class)) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            spannable.removeSpan(span);
            spannable.setSpan(new InAppUrlSpan(span.getURL(), context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static class InAppUrlSpan extends URLSpan {
        private final Context mContext;

        InAppUrlSpan(String url, Context context) {
            super(url);
            mContext = context;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(mContext, LitbWebViewActivity.class);
            intent.putExtra("url", getURL());
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            mContext.startActivity(intent);
        }
    }
}
