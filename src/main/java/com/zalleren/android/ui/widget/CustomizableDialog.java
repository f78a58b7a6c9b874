/*
 * A Dialog whose nested Builder collects texts, paddings, size limits and click listeners, then
 * create() inflates one layout and fills in its title, message and buttons from those values. The
 * title and message areas each show text if it is non-empty, otherwise a supplied custom view, and
 * are hidden if there is neither. Each button is hidden along with a divider when its text is
 * null. The setters return the builder for chaining, and create() reads the fields only when it
 * runs, so later setter calls do not affect a dialog that has already been built.
 */
package com.zalleren.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;

public class CustomizableDialog extends Dialog {

    /**
     * theme is a style resource handed to Dialog; create() always passes R.style.Dialog.
     */
    public CustomizableDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Holds the configuration until create(), which builds a new view tree and a new dialog on
     * each call.
     */
    public static class Builder {
        private Context mContext;

        private String mTitle;
        private String mMessage;
        private String mPositiveBtnText;
        private String mNegativeBtnText;
        private String mNeutralBtnText;

        private OnClickListener mPositiveBtnClickListener;
        private OnClickListener mNegativeBtnClickListener;
        private OnClickListener mNeutralBtnClickListener;

        private View mTitleContentView;  // used only when the title is empty
        private View mMessageContentView;  // used only when the message is empty

        /**
         * Passed to LimitLinearLayout as -1 when no limit is set; height has no setter in the
         * builder, so it always stays -1.
         */
        private int mLayoutMaxWidth = -1;
        private int mLayoutMaxHeight = -1;

        /**
         * Applied through the paint's fake-bold flag rather than by changing the typeface.
         */
        private boolean mTitleTextBold = true;

        /**
         * These values go straight to setPadding, which takes pixels, so 20 means 20 px at any
         * screen density.
         */
        private int mTitleLeftPadding = 20;
        private int mTitleTopPadding = 10;
        private int mTitleRightPadding = 20;
        private int mTitleBottomPadding = 10;
        private int mMessageLeftPadding = 20;
        private int mMessageTopPadding = 20;
        private int mMessageRightPadding = 20;
        private int mMessageBottomPadding = 20;

        public Builder(Context c) {
            this.mContext = c;
        }

        public Builder setLayoutMaxWidth(int width) {
            mLayoutMaxWidth = width;
            return this;
        }

        public Builder setMessage(int msgId) {
            this.mMessage = (String) mContext.getText(msgId);
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        /**
         * Values are in pixels and take effect only when message text is set, because only the
         * text branch of initMessage applies them.
         */
        public Builder setMessagePadding(int left, int top, int right, int bottom) {
            mMessageLeftPadding = left;
            mMessageTopPadding = top;
            mMessageRightPadding = right;
            mMessageBottomPadding = bottom;
            return this;
        }

        /**
         * With a null listener, a click on the button only dismisses the dialog. A listener
         * replaces that behaviour and receives the dialog, so it must call dismiss itself if it
         * wants the dialog closed.
         */
        public Builder setPositiveButton(int textId, OnClickListener listener) {
            this.mPositiveBtnText = (String) mContext.getText(textId);
            this.mPositiveBtnClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, OnClickListener listener) {
            this.mPositiveBtnText = text;
            this.mPositiveBtnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, OnClickListener listener) {
            this.mNegativeBtnText = (String) mContext.getText(textId);
            this.mNegativeBtnClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, OnClickListener listener) {
            this.mNegativeBtnText = text;
            this.mNegativeBtnClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomizableDialog create() {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // inflate the dialog layout
            final View contentView = inflater.inflate(R.layout.layout_dialog_customizable, null);
            // The size limits are applied to this inner layout and not to the dialog window.
            LimitLinearLayout llll = contentView.findViewById(R.id.test_layout);
            llll.setMaxWidth(mLayoutMaxWidth);
            llll.setMaxHeight(mLayoutMaxHeight);

            final CustomizableDialog dialog = new CustomizableDialog(mContext, R.style.Dialog);
            dialog.addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The buttons are filled last because initButtons needs the dialog instance: its click
            // handlers pass the dialog to listeners or dismiss it.
            initTitle(contentView);
            initMessage(contentView);
            initButtons(contentView, dialog);

            dialog.setContentView(contentView);
            return dialog;
        }

        private void initTitle(View contentView) {
            // Text wins over a custom view; the bold flag and padding apply only in this text
            // branch.
            if (!TextUtils.isEmpty(mTitle)) {
                TextView titleView = contentView.findViewById(R.id.txt_title);
                titleView.setText(mTitle);
                titleView.getPaint().setFakeBoldText(mTitleTextBold);
                titleView.setPadding(mTitleLeftPadding, mTitleTopPadding, mTitleRightPadding, mTitleBottomPadding);
            } else if (mTitleContentView != null) {
                RelativeLayout titleContentView = contentView.findViewById(R.id.title);
                // Removing the container's children first lets the custom view replace the
                // layout's default title content instead of sitting beside it.
                titleContentView.removeAllViews();
                titleContentView.addView(mTitleContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                RelativeLayout titleContentView = contentView.findViewById(R.id.title);
                // With neither text nor a custom view, the whole title container is removed from
                // layout.
                titleContentView.setVisibility(View.GONE);
            }
        }

        private void initMessage(View contentView) {
            // Uses the same precedence as the title: text first, then a custom view, otherwise the
            // container is hidden.
            if (!TextUtils.isEmpty(mMessage)) {
                TextView messageView = contentView.findViewById(R.id.txt_message);
                messageView.setText(mMessage);
                messageView.setPadding(mMessageLeftPadding, mMessageTopPadding, mMessageRightPadding, mMessageBottomPadding);
            } else if (mMessageContentView != null) {
                RelativeLayout messageContentView = contentView.findViewById(R.id.message_container);
                messageContentView.removeAllViews();
                messageContentView.addView(mMessageContentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                RelativeLayout messageContentView = (RelativeLayout) contentView
                        .findViewById(R.id.message_container);
                messageContentView.setVisibility(View.GONE);
            }
        }

        private void initButtons(View contentView, final CustomizableDialog dialog) {
            // set the cancel button
            TextView negativeButton = contentView.findViewById(R.id.btn_nagetive);
            // Only null hides the button, so an empty string still shows a button with no label.
            if (mNegativeBtnText != null) {
                negativeButton.setText(mNegativeBtnText);
                if (mNegativeBtnClickListener != null) {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The listener receives the dialog and BUTTON_NEGATIVE; nothing here
                            // dismisses the dialog after it runs.
                            mNegativeBtnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                } else {
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // if no negative button specified, then hide it and its divider
                negativeButton.setVisibility(View.GONE);
                // The line1 divider is hidden together with the negative button so no stray
                // separator is left.
                contentView.findViewById(R.id.line1).setVisibility(View.GONE);
            }

            // set the confirm button
            TextView positiveButton = contentView.findViewById(R.id.btn_positive);
            if (mPositiveBtnText != null) {
                positiveButton.setText(mPositiveBtnText);
                if (mPositiveBtnClickListener != null) {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mPositiveBtnClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                } else {
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // if no positive button specified, then hide it and its divider
                positiveButton.setVisibility(View.GONE);
                // line2 is hidden when either the positive or the neutral button is absent.
                contentView.findViewById(R.id.line2).setVisibility(View.GONE);
            }

            // set the neutral button
            TextView neutralButton = contentView.findViewById(R.id.btn_neutral);
            if (mNeutralBtnText != null) {
                neutralButton.setText(mNeutralBtnText);
                if (mNeutralBtnClickListener != null) {
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            mNeutralBtnClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                } else {
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // if no neutral button specified, then hide it and the divider
                neutralButton.setVisibility(View.GONE);
                contentView.findViewById(R.id.line2).setVisibility(View.GONE);
            }
        }
    }
}
