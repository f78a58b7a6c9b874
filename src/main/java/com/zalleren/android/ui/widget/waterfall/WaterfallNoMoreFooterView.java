package com.zalleren.android.ui.widget.waterfall;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalleren.android.R;

/**
 * Footer shown in place of the load-more footer once the list has no more pages.
 */
public class WaterfallNoMoreFooterView extends LinearLayout {

    public WaterfallNoMoreFooterView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.waterfall_no_more_footer, this, true);
    }
}
