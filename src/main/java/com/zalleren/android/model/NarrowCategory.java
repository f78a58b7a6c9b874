/*
 * Holds one filter option with its id, group, key, label, count, selected and focused flags, and
 * nested sub-options in subItemList.
 */
package com.zalleren.android.model;

import java.io.Serializable;
import java.util.ArrayList;

public class NarrowCategory implements Serializable
{
    public String cid = "";
    public String group = "";
    public String key = "";
    public String display_text;
    public String count;
    public boolean is_selected = false;
    public boolean is_focused = false;
    
    public ArrayList<NarrowCategory> subItemList = new ArrayList<NarrowCategory>();
    
    @Override
    public boolean equals(Object object) {
        if(object == null) {
            return false;
        }
        if(this == object) {
            return true;
        }
        // Only cid decides equality and hash. cid defaults to an empty string, so options whose
        // cid is never set all equal each other.
        return this.cid.equals(((NarrowCategory)object).cid);
    }
    @Override
    public int hashCode() {
        int hash = cid.hashCode();
        return hash;
    }
    @Override
    public String toString() {
        return super.toString();
    }
}
