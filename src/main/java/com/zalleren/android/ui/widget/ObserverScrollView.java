package com.zalleren.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Scroll container of the post detail page.
 */
public class ObserverScrollView extends ScrollView {

    public ObserverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
