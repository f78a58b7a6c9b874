// Stand-in for Google+ PlusShare: the builder makes a plain system share intent.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {
    private PlusShare() {
    }

    public static final class Builder {
        private final Intent mIntent = new Intent(Intent.ACTION_SEND);
        private CharSequence mText;
        private Uri mContentUrl;

        public Builder(Context context) {
        }

        public Builder setType(String mimeType) {
            mIntent.setType(mimeType);
            return this;
        }

        public Builder setText(CharSequence text) {
            mText = text;
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            mContentUrl = uri;
            return this;
        }

        public Intent getIntent() {
            String text = mText == null ? "" : mText.toString();
            if (mContentUrl != null) {
                text = text.isEmpty() ? mContentUrl.toString() : text + " " + mContentUrl;
            }
            // A chooser for any app, where the real builder targets the Google+ app and sends the
            // URL separately.
            return Intent.createChooser(new Intent(mIntent).putExtra(Intent.EXTRA_TEXT, text), null);
        }
    }
}
