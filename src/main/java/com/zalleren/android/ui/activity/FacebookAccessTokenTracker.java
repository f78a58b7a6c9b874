/*
 * Forwards every change of the current Facebook access token to the login activity given at
 * construction, passing only the new token to its getFBGraph; the old token is ignored.
 */
package com.zalleren.android.ui.activity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;

class FacebookAccessTokenTracker extends AccessTokenTracker {
    final LitbLoginActivity loginActivity;

    FacebookAccessTokenTracker(LitbLoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    protected void onCurrentAccessTokenChanged(
            AccessToken oldAccessToken,
            AccessToken currentAccessToken) {
        loginActivity.getFBGraph(currentAccessToken);
    }
}
