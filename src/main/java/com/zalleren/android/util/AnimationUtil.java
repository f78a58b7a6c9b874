/*
 * Builds 200 ms vertical slide animations measured in the view's own height, with X fixed at 0.
 */
package com.zalleren.android.util;

import android.view.animation.TranslateAnimation;

public class AnimationUtil {

    private static final String TAG = AnimationUtil.class.getSimpleName();

    public static TranslateAnimation moveToViewBottom() {
        // Y moves from 0 to 1.0 of the view's height, sliding the view down out of its place.
        TranslateAnimation mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,TranslateAnimation.RELATIVE_TO_SELF,1.0f);
        mHiddenAction.setDuration(200);
        return mHiddenAction;
    }

    public static TranslateAnimation moveToViewLocation() {
        // The reverse slide: it starts one view height below and ends at the laid-out position.
        TranslateAnimation mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,TranslateAnimation.RELATIVE_TO_SELF,
                1.0f,TranslateAnimation.RELATIVE_TO_SELF,0.0f);
        mHiddenAction.setDuration(200);
        return mHiddenAction;
    }
}
