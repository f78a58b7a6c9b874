/*
 * Holds the views of one product list row (image, name, sale and original price, favorite button,
 * lightning counting view, promotion icon and text, select image and content layout) on top of
 * what BaseBabyListViewHolder supplies.
 */
package com.zalleren.android.ui.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.ui.widget.FavoriteButtonView;
import com.zalleren.android.ui.widget.xlistview.LightningCountingView;

public class BabyListViewHolder extends BaseBabyListViewHolder{
    public ImageView image;
    public TextView productNameTv;
    public TextView salePrice;
    public TextView originalPrice;
    public FavoriteButtonView favoriteButton;
    public LightningCountingView lightning_counting_tv;
    public ImageView promotionInfoIv;
    public TextView promotionInfoTv;
    public ImageView selectView;
    public RelativeLayout contentLayout;
}
