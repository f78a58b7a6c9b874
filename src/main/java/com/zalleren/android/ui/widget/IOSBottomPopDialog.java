/*
 * Shows a given view as the content of a dialog anchored to the bottom of the screen, which a
 * touch outside can cancel, and returns the shown dialog.
 */
package com.zalleren.android.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalleren.android.R;
import com.zalleren.android.util.AppUtil;

/**
 * @Description:  iOS 底部弹出式Dialog
 */
public class IOSBottomPopDialog extends Dialog {

    protected IOSBottomPopDialog() {
        super(null);
    }

    public static Dialog showAlert(final View view) {
        Context context = view.getContext();

        //在这里构造了一个Dialog对象，它的主题就应该传入我们刚刚为它设计好的style
        final Dialog dialog = new Dialog(context, R.style.IOSBottomDialogTheme);

        view.setMinimumWidth(AppUtil.getScreenHeight());
        Window window = dialog.getWindow();
        // The attributes object is edited in place; gravity BOTTOM places the window at the bottom
        // edge of the screen.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.x = 0;
        lp.y = -AppUtil.getScreenHeight();
        lp.gravity = Gravity.BOTTOM;
        dialog.onWindowAttributesChanged(lp);
        // The caller gets the shown dialog back and is responsible for dismissing it when needed.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.show();
        return dialog;
    }
}
