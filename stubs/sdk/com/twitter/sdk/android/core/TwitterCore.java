// Stand-in for the Twitter SDK's TwitterCore kit: only the constructor the app calls; signs nobody in.
package com.twitter.sdk.android.core;

import io.fabric.sdk.android.Kit;

public final class TwitterCore extends Kit {
    public TwitterCore(TwitterAuthConfig authConfig) {
    }
}
