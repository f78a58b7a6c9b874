/*
 * The Builder gathers a message, a content view, button texts and View.OnClickListener callbacks;
 * create builds the dialog and adds each button only when its text was given. clickOf adapts each
 * listener to DialogInterface.OnClickListener and passes it the Button that was pressed. onCreate
 * colours the buttons once the platform has built them: one strong, one weak, swapped by colour
 * mode.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalleren.android.R;

/**
 * Confirm dialog with a message (or a content view) and up to two buttons whose View.OnClickListener
 * runs on a click, after which the dialog closes. The positive button is the highlighted one; colour
 * mode highlights the negative button instead.
 */
public class AlertDialog extends android.app.AlertDialog {

    /**
     * Copied from the builder by create before the dialog is shown, so onCreate sees it.
     */
    private boolean mColorMod;

    /**
     * Private, so dialogs are made only through Builder.create.
     */
    private AlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons exist only after super.onCreate has built the layout, which is why colours
        // are set here and not in create.
        int strong = getContext().getResources().getColor(R.color.view_text_strong);
        int weak = getContext().getResources().getColor(R.color.view_text_weak);
        Button positive = getButton(BUTTON_POSITIVE);
        Button negative = getButton(BUTTON_NEGATIVE);
        if (positive != null) {
            positive.setTextColor(mColorMod ? weak : strong);
        }
        if (negative != null) {
            negative.setTextColor(mColorMod ? strong : weak);
        }
    }

    public static class Builder {
        private Context mContext;
        private String mMessage;
        private View mContentView;
        private String mPositiveText;
        private String mNegativeText;
        private View.OnClickListener mPositiveListener;
        private View.OnClickListener mNegativeListener;
        private boolean mColorMod;

        public Builder(Context context) {
            mContext = context;
        }

        public void setDialogMessage(String message) {
            mMessage = message;
        }

        public void setContentView(View view) {
            mContentView = view;
        }

        public void setPositiveBut(String text, View.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
        }

        public void setNegativeBut(String text, View.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
        }

        public void setColorMod(boolean colorMod) {
            mColorMod = colorMod;
        }

        public AlertDialog create() {
            return create(true);
        }

        public AlertDialog create(boolean cancelable) {
            // Final so the listeners from clickOf can reach this dialog to look up the pressed
            // button.
            final AlertDialog dialog = new AlertDialog(mContext);
            dialog.mColorMod = mColorMod;
            dialog.setCancelable(cancelable);
            // A null message or content view leaves that part out of the dialog.
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mContentView != null) {
                dialog.setView(mContentView);
            }
            // A listener given with null text is never used; text with a null listener makes a
            // button whose click only closes the dialog.
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, clickOf(dialog, mPositiveListener));
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, clickOf(dialog, mNegativeListener));
            }
            return dialog;
        }

        private static DialogInterface.OnClickListener clickOf(final AlertDialog dialog,
                final View.OnClickListener listener) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so getButton hands the
                        // listener the pressed Button rather than the DialogInterface.
                        listener.onClick(dialog.getButton(which));
                    }
                }
            };
        }
    }
}
