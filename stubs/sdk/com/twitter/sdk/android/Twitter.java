// Stand-in for the Twitter SDK's Twitter kit: only the constructor the app calls.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public final class Twitter extends Kit {
    public Twitter(TwitterAuthConfig authConfig) {
    }
}
