package com.zalleren.android.ui.widget.HomeAnimTools;

import android.view.View;
import android.view.ViewParent;

public class Tools {

	public static boolean isViewInsideLayout(View view, int layoutId) {
		return getParentLayout(view, layoutId) != null;
	}

	private static View getParentLayout(View view, int layoutId) {
		View ret = null;

		ViewParent parent = view.getParent();
		while (parent instanceof View) {
			int id = ((View) parent).getId();
			// Stops at the first ancestor with either the given id or the window content root id.
			// Returns the ancestor only when it has the given id; null otherwise.
			if (id == layoutId || id == android.R.id.content) {
				if (id == layoutId) {
					ret = (View) parent;
				}
				break;
			}
			parent = parent.getParent();
		}

		return ret;
	}

}
