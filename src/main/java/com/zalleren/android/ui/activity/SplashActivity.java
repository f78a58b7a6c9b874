package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zalleren.android.R;
import com.zalleren.android.model.Advertisement;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.request.advertisement.AdvertisementRequest;
import com.zalleren.android.service.PollingService;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;

/**
 * The launcher: gets the session id (from the server on the first start), shows the splash ad
 * with a countdown, then opens RootActivity with the extras it was started with (deep links,
 * reminders) or the target of the tapped ad. With the debug pref "pref_debug_network_choice" it
 * first offers the network (SplashHttpNetworkListener, SplashNormalNetworkListener and
 * SplashTestNetworkListener, the last two of which build the splash screen); else it goes on with
 * the network already set.
 */
public class SplashActivity extends BaseActivity {

    private static final long TICK_MS = 1000;
    private static final long SID_RETRY_MS = 3000;

    ImageView mADImage;
    GlideDrawableImageViewTarget mGlideDrawableADImage;
    ImageView mLogo;
    ImageView mSlogan;
    TextView mCountDown;
    GlideImageLoader mImageLoader;
    boolean mCacheExisted;

    private final Handler mHandler = new Handler();
    private final Runnable mTick = new Tick();
    private final Runnable mRetrySid = new RetrySessionId();
    private int mSecondsLeft = 3;
    private boolean mHandedOver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FileUtil.loadBoolean("pref_debug_network_choice", false)) {
            setContentView(R.layout.activity_splash_network);
            findViewById(R.id.splash_network_http).setOnClickListener(new SplashHttpNetworkListener(this));
            findViewById(R.id.splash_network_normal).setOnClickListener(new SplashNormalNetworkListener(this));
            findViewById(R.id.splash_network_test).setOnClickListener(new SplashTestNetworkListener(this));
        } else {
            // Keeps the network already chosen: the normal one unless a test has set the test network.
            View.OnClickListener start = HttpManager.getInstance().isTestEnvironment()
                    ? new SplashTestNetworkListener(this) : new SplashNormalNetworkListener(this);
            start.onClick(null);
        }
    }

    /** Asks for the splash ad (position 120103, cached 4 hours as RootActivity preloads it). */
    void getAdvertiseDataList() {
        AdvertisementRequest request = new AdvertisementRequest(this);
        request.setHoursCache(4);
        request.setPositionId("120103");
        request.get();
    }

    /** Starts the countdown to RootActivity; meanwhile checks the sign-in, the message-centre notice, and loads the A/B features and list settings. */
    void startDelay() {
        RequestUtil.isUserLogin(null);
        startService(new Intent(this, PollingService.class));
        RequestUtil.getFlashHomeAbTest(null);
        RequestUtil.getItemPreloadConfig();
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private void tick() {
        if (--mSecondsLeft <= 0) {
            handOver(null);
        } else {
            mCountDown.setText(getString(R.string.splash_skip, mSecondsLeft));
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    private void retrySessionId() {
        mCacheExisted = RequestUtil.getSessionId(this, this);
        if (mCacheExisted) {
            getAdvertiseDataList();
            startDelay();
        }
    }

    private void showAd(Advertisement.AdvertisementItem item) {
        if (!BabyTextUtil.isEmptyOrEqualsNull(item.ad_gif_url)) {
            Glide.with(this).load(item.ad_gif_url).diskCacheStrategy(DiskCacheStrategy.ALL).into(mGlideDrawableADImage);
        } else if (!BabyTextUtil.isEmptyOrEqualsNull(item.ad_img_url)) {
            mImageLoader.loadImage(item.ad_img_url, mADImage, true);
        } else {
            return;
        }
        mADImage.setVisibility(View.VISIBLE);
        mADImage.setOnClickListener(new HandOver(item));
        mCountDown.setText(getString(R.string.splash_skip, mSecondsLeft));
        mCountDown.setVisibility(View.VISIBLE);
        mCountDown.setOnClickListener(new HandOver(null));
    }

    /** Opens RootActivity with this screen's extras and, for a tapped ad, its target. */
    private void handOver(Advertisement.AdvertisementItem ad) {
        if (mHandedOver) {
            return;
        }
        mHandedOver = true;
        mHandler.removeCallbacksAndMessages(null);
        Intent intent = new Intent(this, RootActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        if (ad != null && !TextUtils.isEmpty(ad.adUrl)) {
            intent.putExtra("deep_link_data", new String[]{"web", ad.adUrl});
        } else if (ad != null && !TextUtils.isEmpty(ad.ad_type)) {
            intent.putExtra("from_type", ad.ad_type);
            intent.putExtra("category_id", ad.ad_id);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        if (mHandedOver) {
            return;
        }
        if (requestType == RequestType.TYPE_SYS_SID_GET) {
            if (result == null) {
                onFailure(requestType, null);
            } else if (!mCacheExisted) {
                mCacheExisted = true;
                getAdvertiseDataList();
                startDelay();
            }
        } else if (requestType == RequestType.TYPE_AD_DETAIL_GET && result instanceof Advertisement) {
            Advertisement ad = (Advertisement) result;
            if (!ad.main_carouselList.isEmpty() && ad.main_carouselList.get(0) != null) {
                showAd(ad.main_carouselList.get(0));
            }
        }
    }

    /** Without a session id nothing works: it is asked for again after a while. A missing ad is no error. */
    @Override
    public void onFailure(RequestType requestType, Object result) {
        if (requestType == RequestType.TYPE_SYS_SID_GET && !mHandedOver) {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
            mHandler.postDelayed(mRetrySid, SID_RETRY_MS);
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private class Tick implements Runnable {
        @Override
        public void run() {
            tick();
        }
    }

    private class RetrySessionId implements Runnable {
        @Override
        public void run() {
            retrySessionId();
        }
    }

    /** Hands over to RootActivity, with the ad's target when the ad was tapped. */
    private class HandOver implements View.OnClickListener {
        private final Advertisement.AdvertisementItem mAd;

        HandOver(Advertisement.AdvertisementItem ad) {
            mAd = ad;
        }

        @Override
        public void onClick(View v) {
            handOver(mAd);
        }
    }
}
