/*
 * Describes one drawer entry: an id, an int title value, an icon value and the Fragment it shows,
 * which setFragment can replace later. The second constructor also marks the entry as a cart item,
 * while the first leaves that flag false.
 */
package com.zalleren.android.model;

import android.support.v4.app.Fragment;

public class DrawerItem
{
    private int id = 0;
    private int titleId = 0;
    /**
     * The counter, group-title flag and tag color keep these defaults because neither constructor
     * sets them.
     */
    private int counter = 0;
    private boolean isGroupTitle = false;
    private int icon = 0;
    private String tagColor = null;

    private Fragment fragment = null;
    
    private boolean isCartItem = false;
    
    public DrawerItem(int id, int title, int icon, Fragment fragment)
    {
        this.id = id;
        this.titleId = title;
        this.icon = icon;
        this.fragment = fragment;
    }

    public DrawerItem(int id, int title, int icon, Fragment fragment, boolean isCartItem)
    {
        this.id = id;
        this.titleId = title;
        this.icon = icon;
        this.isCartItem = isCartItem;
        this.fragment = fragment;
    }

    public int getId()
    {
        return this.id;
    }

    public int getTitle()
    {
        return this.titleId;
    }

    public int getIcon()
    {
        return this.icon;
    }

    public Fragment getFragment()
    {
        return this.fragment;
    }

    public void setFragment(Fragment fragment)
    {
        this.fragment = fragment;
    }
}
