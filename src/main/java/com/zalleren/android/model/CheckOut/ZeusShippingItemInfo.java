package com.zalleren.android.model.CheckOut;

import java.io.Serializable;

/**
 * Per-item shipping entry of a ZeusShippingMethod; only its sequence is kept.
 */
public class ZeusShippingItemInfo implements Serializable {
	public int sequence;
}
