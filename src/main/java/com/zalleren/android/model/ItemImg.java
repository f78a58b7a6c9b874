/*
 * Holds one serializable image entry: its position, URL and id.
 */
package com.zalleren.android.model;

import java.io.Serializable;

public class ItemImg implements Serializable
{
    public int postion;
    public String img_url;
    public String img_id;
}
