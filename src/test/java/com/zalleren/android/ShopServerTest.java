package com.zalleren.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.request.favorite.FavoritesGetRequest;
import com.zalleren.android.request.user.RegisterRequest;
import com.zalleren.android.request.user.RegisterTokenRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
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
     * Ends this test's requests: an answer that came after the test would run the old screens' code,
     * and write its prefs, in the next test.
     */
    @After
    public void dropRequests() {
        try {
            java.lang.reflect.Field queue = HttpManager.class.getDeclaredField("mRequestQueue");
            queue.setAccessible(true);
            RequestQueue requests = (RequestQueue) queue.get(HttpManager.getInstance());
            requests.cancelAll(request -> true);
            requests.stop();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, where Volley delivers, until the condition holds. Robolectric's clock
     * moves 50 ms a round; the rounds are counted, as the test's own clock is that fake one, and
     * run for at least 30 s of real time, which a busy machine needs for the stand-in's answers.
     */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        for (int round = 0; (round < 1500 || System.nanoTime() < deadline) && !condition.getAsBoolean(); round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("no answer in time", condition.getAsBoolean());
    }

    /**
     * Taps a control as a person would, and fails where a person could not: the view (scrolled into
     * sight first) must be shown and enabled, at least 16dp each way on screen, and say what it does
     * (a text, a hint, an image or a content description, of its own or of a shown child). The tap
     * is a finger's touch on the middle of its part on screen, sent through its window.
     */
    public static void tap(View view) {
        Rect onScreen = reach(view);
        float x = onScreen.exactCenterX();
        float y = onScreen.exactCenterY();
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds a finger on a control, which must be one a person can see and hit (see {@link #tap}). */
    public static void longPress(View view) {
        reach(view);
        assertTrue("nothing happens on a long press", view.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The keyboard's action key on a text box, shown and tappable: fails where the keyboard would show Enter instead. */
    public static void pressActionKey(EditText box) {
        reach(box);
        EditorInfo keyboard = new EditorInfo();
        InputConnection input = box.onCreateInputConnection(keyboard);
        assertTrue("the keyboard shows Enter, not an action key", (keyboard.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0);
        input.performEditorAction(keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the view into sight; the part of it on screen, in its window, once it is seen to be tappable. */
    private static Rect reach(View view) {
        assertTrue("no view to tap", view != null);
        shadowOf(Looper.getMainLooper()).idle(); // lays out what changed, so the scroll reads the view's place on screen
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        String name = view.getId() <= 0x00ffffff ? view.getClass().getSimpleName()
                : view.getResources().getResourceEntryName(view.getId());
        assertTrue(name + " is not shown", view.isShown() && view.isEnabled());
        Rect onScreen = new Rect();
        float least = 16 * view.getResources().getDisplayMetrics().density;
        assertTrue(name + " is too small to tap", view.getGlobalVisibleRect(onScreen)
                && onScreen.width() >= least && onScreen.height() >= least);
        assertTrue(name + " says nothing", says(view));
        return onScreen;
    }

    private static boolean says(View view) {
        if (!TextUtils.isEmpty(view.getContentDescription())) {
            return true;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            return !TextUtils.isEmpty(text.getText()) || !TextUtils.isEmpty(text.getHint())
                    || text.getCompoundDrawables()[0] != null || text.getCompoundDrawables()[1] != null;
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.isShown() && child.getWidth() > 0 && child.getHeight() > 0 && says(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Gets a session id, as the app does at its start: requests naming a sid wait for one. */
    protected static void guest() {
        Answer sid = new Answer();
        if (!RequestUtil.getSessionId(AppUtil.getAppContext(), sid)) {
            sid.await();
        }
    }

    /** Registers a new user through the app's requests; the app then holds the user's session. */
    protected static void signIn() {
        guest();
        Answer token = new Answer();
        new RegisterTokenRequest(token).get();
        String email = "user" + System.nanoTime() + "@example.com";
        Answer user = new Answer();
        new RegisterRequest(user).get(email, email, "secret12", "secret12", (String) token.await().value, "223");
        assertTrue(String.valueOf(user.await().value), user.success && AppUtil.isLogin(AppUtil.getAppContext()));
    }

    /** The ids of the user's favourites, each followed by a comma, as the app asks for them. */
    @SuppressWarnings("unchecked")
    protected static String favourites() {
        Answer fav = new Answer();
        new FavoritesGetRequest(fav).get(1, 20, "item_id");
        StringBuilder ids = new StringBuilder();
        for (ProductInfo p : (List<ProductInfo>) fav.await().value) {
            ids.append(p.item_id).append(',');
        }
        return ids.toString();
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
