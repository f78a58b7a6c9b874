/*
 * Abstract FrameLayout base for tabs; subclasses must implement Checkable's isChecked, setChecked
 * and toggle.
 */
package com.zalleren.android.ui.widget.verticletablayout;

import android.content.Context;
import android.widget.Checkable;
import android.widget.FrameLayout;

public abstract class TabView extends FrameLayout implements Checkable {

    public TabView(Context context) {
        super(context);
    }
}
