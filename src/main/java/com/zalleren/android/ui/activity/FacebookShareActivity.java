/*
 * Sets up the Facebook SDK and a share dialog for the link in its extras, and forwards the
 * dialog's activity result to the callback. Any runtime failure during setup is reported to the
 * same callback as a FacebookException.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Windowless screen that shares a link (extras "title", "description", "url") through the Facebook
 * share dialog; FacebookShareCallback closes it on any outcome.
 */
public class FacebookShareActivity extends BaseActivity {

    private CallbackManager mCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the try so the catch block can report to it.
        FacebookShareCallback callback = new FacebookShareCallback(this);
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(getApplicationContext());
            }
            mCallbackManager = CallbackManager.Factory.create();
            ShareDialog dialog = new ShareDialog(this);
            dialog.registerCallback(mCallbackManager, callback);
            Intent intent = getIntent();
            // The dialog is shown only on the first creation. After a recreation its result still
            // comes back through onActivityResult to the newly registered callback.
            if (savedInstanceState == null) {
                dialog.show(new ShareLinkContent.Builder()
                        .setContentTitle(intent.getStringExtra("title"))
                        .setContentDescription(intent.getStringExtra("description"))
                        .setContentUrl(Uri.parse(intent.getStringExtra("url")))
                        .build());
            }
        } catch (RuntimeException e) {
            // No app id or no FacebookActivity declared: the share fails like any share error.
            callback.onError(e instanceof FacebookException ? (FacebookException) e : new FacebookException(e));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is null when setup threw before the manager was created. Without this forwarding
        // the registered callback would never learn the share's outcome.
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
