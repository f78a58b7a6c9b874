/*
 * Holds whether an item is favorited and how many times, starting at false and 0.
 */
package com.zalleren.android.model;

public class IsMyFavorite
{
    public boolean is_favorited;
    public int favorite_times;
    
    public IsMyFavorite()
    {
        is_favorited = false;
        favorite_times = 0;
    }
}
