package com.zalleren.android.ui.adapter;

/**
 * Common type of the row holders of the product/category waterfall lists; a row's tag is one of
 * its subclasses, chosen by the row's item type.
 */
public class BaseBabyListViewHolder {
}
