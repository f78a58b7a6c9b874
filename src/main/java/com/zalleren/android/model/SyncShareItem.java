/*
 * Holds one share target for a picker: its name, two background drawables, a selected flag and an
 * id.
 */
package com.zalleren.android.model;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class SyncShareItem {

    //机具名称
    public String name;
    
    //活动背景
    public Drawable drawableNormal;
    public Drawable drawableActive;
    
    //是否选择
    public boolean selected;
    
    public ImageView icon;
    
    public int id;
    
    /**
     * The active drawable comes before the normal one here, the reverse of the field order. icon
     * is not set and stays null until assigned.
     */
    public SyncShareItem(String name, Drawable drawableActive, Drawable drawableNormal, boolean selected,int id) {
        super();
        this.name = name;
        this.drawableNormal = drawableNormal;
        this.drawableActive = drawableActive;
        this.selected = selected;
        this.id = id;
    }
    
}
