package com.zalleren.android.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of a category row with several images; the lists bind the second and third image. Filled
 * from outside.
 */
public class BabyListViewHolderForThreeImage extends BaseBabyListViewHolder {
    public ImageView secondImage;
    public ImageView thirdImage;
    public TextView categoryNameTv;
}
