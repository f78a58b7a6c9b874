package com.zalleren.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Round avatar image; the drawing is done by the circleimageview library.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
