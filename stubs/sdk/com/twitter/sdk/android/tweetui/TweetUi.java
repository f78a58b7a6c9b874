// Stand-in for the Twitter SDK's TweetUi kit: only the constructor the app calls.
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public final class TweetUi extends Kit {
}
