// Stand-in for the Twitter SDK's TwitterAuthConfig: only the constructor the app calls.
package com.twitter.sdk.android.core;

public final class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
