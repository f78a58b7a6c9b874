/*
 * Builder setters record a title, a message, a content view and button texts with DialogInterface
 * listeners, each returning the builder so calls can be chained. The resource-id overloads look
 * their text up through the context at the time they are called. create builds the dialog, sets
 * only the parts that were given, and is cancelable unless create(false) is used. Listeners reach
 * the platform unchanged.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Dialog with an optional title, a message and/or a content view, and up to two buttons that pass
 * the dialog and BUTTON_POSITIVE / BUTTON_NEGATIVE to their listener. A button without a listener
 * just closes the dialog.
 */
public class CustomDialog extends android.app.AlertDialog {

    /**
     * Private, so dialogs are made only through Builder.create.
     */
    private CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mContentView;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int title) {
            // getText keeps any styling of the string resource, whereas the button overloads use
            // getString, which returns plain text.
            mTitle = mContext.getText(title);
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Either setMessage overload replaces a message set earlier.
         */
        public Builder setMessage(int message) {
            mMessage = mContext.getText(message);
            return this;
        }

        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            // The int overloads defer to the String ones, so both forms fill the same fields.
            return setPositiveButton(mContext.getString(text), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getString(text), listener);
        }

        public CustomDialog create() {
            return create(true);
        }

        public CustomDialog create(boolean cancelable) {
            CustomDialog dialog = new CustomDialog(mContext);
            // With false the back key does not cancel the dialog; a button or dismiss has to close
            // it.
            dialog.setCancelable(cancelable);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mContentView != null) {
                dialog.setView(mContentView);
            }
            // A button is added only when its text was set; a listener given with null text is
            // dropped.
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            return dialog;
        }
    }
}
