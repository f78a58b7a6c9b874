/*
 * Pairs a slug with a list of Tracking checkpoints.
 */
package com.zalleren.android.model.Order;

import java.io.Serializable;
import java.util.ArrayList;

public class Trackings implements Serializable {
    public String slug;
    public ArrayList<Tracking> packageTrackingList;
}
