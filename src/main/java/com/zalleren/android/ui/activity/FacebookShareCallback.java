/*
 * Closes the share activity when a share ends by success, cancel or error; on error it first shows
 * the generic request-failure toast.
 */
package com.zalleren.android.ui.activity;

import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.zalleren.android.R;

class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

    final FacebookShareActivity activity;

    FacebookShareCallback(FacebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        activity.finish();
    }

    @Override
    public void onCancel() {
        activity.finish();
    }

    @Override
    public void onError(FacebookException exception) {
        // The activity is still used as the toast's context before finish is called.
        Toast.makeText(activity, R.string.request_failure_msg, Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
