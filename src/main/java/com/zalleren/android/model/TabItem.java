package com.zalleren.android.model;

import android.support.v4.app.Fragment;

/**
 * 切换tab的时候，承载tab信息的类
 * 
 */
public class TabItem {

    /**
     * 存放tab的标识id
     */
    private int id = 0;
    /**
     * 存放tab的文本Id
     */
    private int titleId = 0;
    /**
     * 存放tab的文本Icon
     */
    private int icon = 0;
    /**
     * 存放tab显示的fragment
     */
    private Fragment fragment = null;
    
    /**
     * The title and icon are stored as given ints, and fragment may be null until setFragment is
     * called.
     */
    public TabItem(int id, int titleId, int icon, Fragment fragment) {
        super();
        this.id = id;
        this.titleId = titleId;
        this.icon = icon;
        this.fragment = fragment;
    }

    /**
     * @return the icon
     */
    public int getIcon() {
        return icon;
    }

    /**
     * @return the title
     */
    public int getTitle() {
        // Returns the titleId passed to the constructor, not resolved text.
        return titleId;
    }

    /**
     * @return the fragment
     */
    public Fragment getFragment() {
        return fragment;
    }

    /**
     * @param fragment the fragment to set
     */
    public void setFragment(Fragment fragment) {
        // Replaces the fragment this tab shows.
        this.fragment = fragment;
    }
}
