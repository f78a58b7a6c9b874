/*
 * Finds the launcher through the package manager instead of naming the splash class, so the test
 * follows whatever the manifest declares. Robolectric does not start the next activity by itself,
 * so the test polls until the splash has asked to start one, checks it is RootActivity, and builds
 * that activity from the same intent.
 */
package com.zalleren.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalleren.android.ScreenRecorder;
import com.zalleren.android.ShopServerTest;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the manifest's launcher activity opens, the splash hands over to RootActivity and
 * the home screen shows the shop's content. Each screen reached is written to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends ShopServerTest {

    @Test
    public void launcherOpensHomeWithTheShopsContent() throws Exception {
        Intent launch = AppUtil.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(AppUtil.getAppContext().getPackageName());
        assertNotNull("the manifest names a launcher", launch);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        ActivityController<? extends Activity> splash = Robolectric.buildActivity(launcher, launch).setup();
        ScreenRecorder.record(splash.get(), "1-splash");

        // A one-element array lets the lambda keep the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(splash.get()).peekNextStartedActivity()) != null);
        assertEquals(RootActivity.class.getName(), next[0].getComponent().getClassName());

        ActivityController<RootActivity> root = Robolectric.buildActivity(RootActivity.class, next[0]).setup();
        // Waits for the home content to load before recording, so the saved screen shows it.
        await(() -> ScreenRecorder.visibleTexts(root.get()).contains("Electronics"));
        ScreenRecorder.record(root.get(), "2-home");
        // The visible texts are the failure message, so a failing run shows what the screen held
        // instead.
        assertTrue(ScreenRecorder.visibleTexts(root.get()).toString(),
                ScreenRecorder.visibleTexts(root.get()).contains("Electronics"));
    }
}
