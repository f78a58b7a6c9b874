package com.zalleren.android.ui.activity;

import android.content.Intent;

/**
 * Base of the main screen with the side drawer.
 */
public class NavigationDrawerBaseActivity extends BaseActivity {

    /** Leaves the app for the launcher's home screen; the caller finishes this screen. */
    protected void onHomePressed() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(home);
    }
}
