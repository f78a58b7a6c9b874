/*
 * Accepts a click only when more than 1000 ms have passed since the last accepted one.
 * onNoDoubleClick runs just for accepted clicks, and the first click always passes.
 */
package com.zalleren.android.util;

import android.view.View;

public abstract class NoDoubleClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View view) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime > 1000) {
            lastClickTime = currentTime;
            onNoDoubleClick(view);
        }
    }

    public abstract void onNoDoubleClick(View view);

}
