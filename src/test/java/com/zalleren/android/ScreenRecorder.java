/*
 * Captures an activity's screen for test output. record draws the window's decor view into a
 * bitmap, saves it as name.png under target/screens, and saves the texts from visibleTexts, one
 * per line, as name.txt beside it. visibleTexts walks the view tree depth first from a root,
 * keeping the trimmed, non-blank text of each TextView that is shown and has some part inside its
 * window. A hidden or off-window group prunes its whole subtree, so its children are never read.
 */
package com.zalleren.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Writes a PNG and the visible texts of a screen to target/screens/. */
public final class ScreenRecorder {
    /**
     * Only static helpers; no instances.
     */
    private ScreenRecorder() {
    }

    /** The texts a person sees on the screen, top to bottom as the views are laid out. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts a person sees in this part of the screen. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // getGlobalVisibleRect is false when no part of the view lies in its window; returning
        // here also skips every child, since a child can't show outside a hidden parent.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Whitespace-only text is dropped, and kept texts are trimmed, so "  Sign in " is
            // recorded as "Sign in".
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static void record(Activity activity, String name) throws IOException {
        File dir = new File("target/screens");
        dir.mkdirs();
        View root = activity.getWindow().getDecorView();
        // A window not yet laid out has width or height 0, and Bitmap.createBitmap throws for
        // sizes below 1; the minimum of 1 still gives a file.
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // try-with-resources closes the file even when compress throws.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Texts are joined with "\n" and no trailing newline, so a screen with no texts gives an
        // empty file.
        Files.write(new File(dir, name + ".txt").toPath(),
                String.join("\n", visibleTexts(activity)).getBytes(StandardCharsets.UTF_8));
    }
}
