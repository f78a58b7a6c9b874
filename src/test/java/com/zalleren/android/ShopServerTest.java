package com.zalleren.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.util.FileUtil;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shopstub.ShopServer;

/** Base of the tests that talk to the shop server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopServerTest {
    private static ShopServer sServer;

    @Before
    public void pointAppAtServer() {
        synchronized (ShopServerTest.class) {
            if (sServer == null) {
                sServer = ShopServer.start();
            }
        }
        FileUtil.saveString("pref_api_host", sServer.host());
        // Each test has a new Application: a fresh HttpManager, whose context reads this test's prefs.
        try {
            java.lang.reflect.Field instance = HttpManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        HttpManager.getInstance().setInTestNetwork(true);
        HttpManager.getInstance().setInHttpsNetwork(false);
    }

    /**
     * Runs the main looper, where Volley delivers, until the condition holds. Robolectric's clock
     * moves 50 ms a round; the rounds are counted, as the test's own clock is that fake one.
     */
    protected static void await(BooleanSupplier condition) {
        for (int round = 0; round < 1500 && !condition.getAsBoolean(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("no answer in time", condition.getAsBoolean());
    }

    /** A listener that keeps the answer. */
    public static class Answer implements RequestResultListener {
        public RequestType type;
        public Object value;
        public boolean success;
        public volatile boolean done;

        @Override
        public void onFailure(RequestType requestType, Object response) {
            type = requestType;
            value = response;
            done = true;
        }

        @Override
        public void onSuccess(RequestType requestType, Object response) {
            type = requestType;
            value = response;
            success = true;
            done = true;
        }

        public Answer await() {
            ShopServerTest.await(() -> done);
            return this;
        }
    }
}
