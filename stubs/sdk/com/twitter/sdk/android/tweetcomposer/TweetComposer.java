// Stand-in for the Twitter SDK's TweetComposer kit: the builder hands the tweet text to the system share sheet.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

import java.net.URL;

import io.fabric.sdk.android.Kit;

public final class TweetComposer extends Kit {

    public static final class Builder {
        private final Context mContext;
        private String mText;
        private URL mUrl;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder text(String text) {
            mText = text;
            return this;
        }

        public Builder url(URL url) {
            mUrl = url;
            return this;
        }

        /**
         * Opens a chooser for any app, where the real builder targets the Twitter app or else the
         * web tweet form.
         */
        public void show() {
            String text = mText == null ? "" : mText;
            if (mUrl != null) {
                text = text.isEmpty() ? mUrl.toString() : text + " " + mUrl;
            }
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
            Intent chooser = Intent.createChooser(send, null);
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(chooser);
        }
    }
}
