package com.zalleren.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.ui.view.ProcessDialog;
import com.zalleren.android.util.NoDoubleClickListener;

/**
 * Base of the app's screens: resources and inflater, a loading dialog, back listeners, default
 * request callbacks, and the onLogin() hook called when a user logs in anywhere in the app.
 */
public class BaseActivity extends FragmentActivity implements RequestResultListener {

    private static final long FINISH_DELAY = 500;

    protected Resources mResources;
    protected LayoutInflater mInflater;
    protected ProcessDialog mProgress;
    protected int mRetryCount = 0;

    /** Closes the screen through onBackPressed, so screens that handle back keep their rules. */
    protected View.OnClickListener mBackListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            onBackPressed();
        }
    };

    /** Closes the screen with the slide-out transition; may be called with a null view. */
    protected View.OnClickListener mBackListener1 = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            finish();
            overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_slide_out_right);
        }
    };

    private final BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLogin();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = getResources();
        mInflater = LayoutInflater.from(this);
        BoxApplication.getLocalBroadcastManager().registerReceiver(mLoginReceiver,
                new IntentFilter("action.user.login"));
    }

    @Override
    protected void onDestroy() {
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mLoginReceiver);
        hideProgressBar();
        super.onDestroy();
    }

    /** Called when a user has logged in (broadcast "action.user.login"). */
    protected void onLogin() {
    }

    protected void showProgressBar() {
        if (mProgress == null) {
            mProgress = new ProcessDialog(this);
        }
        mProgress.setCancelable(false);
        if (!isFinishing() && !mProgress.isShowing()) {
            mProgress.show();
        }
    }

    protected void hideProgressBar() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    /** Finishes a little later, so the transition to the screen just started can run first. */
    protected void delayedFinish() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, FINISH_DELAY);
    }

    @Override
    public void onSuccess(RequestType requestType, Object response) {
        hideProgressBar();
    }

    @Override
    public void onFailure(RequestType requestType, Object response) {
        hideProgressBar();
        if (response instanceof String && !TextUtils.isEmpty((String) response)) {
            Toast.makeText(this, (String) response, Toast.LENGTH_SHORT).show();
        }
    }
}
