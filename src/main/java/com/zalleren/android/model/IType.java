package com.zalleren.android.model;

/**
 * Marks the item types the waterfall lists and their adapters can hold.
 */
public interface IType {
}
