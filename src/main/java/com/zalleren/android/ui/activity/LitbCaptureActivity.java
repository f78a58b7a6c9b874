/*
 * Declares a swipe-back activity that adds nothing to its base class.
 */
package com.zalleren.android.ui.activity;

public class LitbCaptureActivity extends SwipeBackBaseActivity{
}
