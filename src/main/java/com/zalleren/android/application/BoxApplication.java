package com.zalleren.android.application;

import android.app.Application;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.CountryInitUtil;
import com.zalleren.android.util.CurrencyInitUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.LanguageInitUtil;
import com.zalleren.android.util.LatestRecord;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.PhoneCodeInitUtil;
import com.zalleren.android.util.Track;
import com.zalleren.android.util.ZonesInitUtil;

/**
 * The app's Application: the app context, the local broadcast bus, and at start the bundled
 * country/currency/phone-code/zone tables, the first-run country, currency and language, the
 * launch count and the locally kept favourites and records.
 */
public class BoxApplication extends Application {

    private static BoxApplication sInstance;

    private static LocalBroadcastManager sLocalBroadcastManager;

    public static BoxApplication getInstance() {
        return sInstance;
    }

    public static LocalBroadcastManager getLocalBroadcastManager() {
        return sLocalBroadcastManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        FacebookSdk.setApplicationId(Constants.FACEBOOK_ID);
        FacebookSdk.sdkInitialize(this);
        Track.getSingleton().initAnalytics(this);

        FileUtil.saveInt("shared_preferences_app_launch_time",
                Math.max(0, FileUtil.loadInt("shared_preferences_app_launch_time")) + 1);

        // The set* calls choose from the device locale, so they run only until a choice is stored.
        CountryInitUtil country = new CountryInitUtil();
        if (TextUtils.isEmpty(FileUtil.loadString("pref_country"))) {
            country.setCountry();
        } else {
            country.setCountryMap();
        }
        CurrencyInitUtil currency = new CurrencyInitUtil();
        if (TextUtils.isEmpty(FileUtil.loadString("pref_currency"))) {
            currency.setCurrency();
        } else {
            currency.setCurrencyMap();
        }
        if (TextUtils.isEmpty(FileUtil.loadString("pref_language"))) {
            new LanguageInitUtil().setAppLanguage();
        }
        new PhoneCodeInitUtil().setPhoneCodeMap();
        new ZonesInitUtil().setZoneMap();

        LocalFavorites.getInstance().load();
        LatestRecord.getInstance().load();
    }
}
