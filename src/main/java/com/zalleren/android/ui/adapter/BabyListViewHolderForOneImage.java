package com.zalleren.android.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a category row with one big image. Filled from outside.
 */
public class BabyListViewHolderForOneImage extends BaseBabyListViewHolder {
    public ImageView oneBigImage;
    public TextView categoryName;
}
