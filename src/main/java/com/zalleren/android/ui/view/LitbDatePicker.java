/*
 * Turns the platform DatePicker into a wheels-only picker and adds three setters that act on it
 * after it is built. setDate parses a text date and hands it to updateDate. setDividerColor and
 * setPickerMargin both reach the inner NumberPicker wheels through findPickers and change them in
 * place. None of the setters keeps state of its own.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Spinner-style date picker (year, month, day wheels, no calendar) whose wheel dividers and spacing
 * can be set, and which takes a stored "year-month-day" date with a 1-based month.
 */
public class LitbDatePicker extends DatePicker {
    private static final ILogger logger = LoggerFactory.getLogger("LitbDatePicker");

    public LitbDatePicker(Context context) {
        this(context, null);
    }

    public LitbDatePicker(Context context, AttributeSet attrs) {
        // With defStyleAttr 0, the platform Widget_DatePicker style is used directly instead of
        // whatever date picker style the theme supplies.
        super(context, attrs, 0, android.R.style.Widget_DatePicker);
        setCalendarViewShown(false);
    }

    public void setDate(String date) {
        // A null date throws here, before the try; only the parsing and updateDate failures below
        // are caught and logged.
        String[] values = date.split("-");
        try {
            // The middle field is 1-based and updateDate counts months from 0, so a month field of
            // 3 becomes month index 2.
            updateDate(Integer.parseInt(values[0].trim()), Integer.parseInt(values[1].trim()) - 1,
                    Integer.parseInt(values[2].trim()));
        } catch (RuntimeException e) {
            logger.e("bad date " + date);
        }
    }

    public void setDividerColor(int color) {
        for (NumberPicker picker : findPickers(this, new ArrayList<NumberPicker>())) {
            // Each wheel has its own try, so a failure on one wheel is logged and the loop still
            // tries the rest.
            try {
                Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
                field.setAccessible(true);
                field.set(picker, new ColorDrawable(color));
                // Without a redraw, the new divider drawable would only show on the wheel's next
                // invalidation.
                picker.invalidate();
            } catch (Exception e) {
                logger.e("divider colour not set: " + e);
            }
        }
    }

    /** Sets the space on each side of every wheel, in dp. */
    public void setPickerMargin(int margin) {
        // Converts dp to pixels and truncates: a margin of 5 at density 1.5 gives 7.5, stored as
        // 7.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin,
                getResources().getDisplayMetrics());
        for (NumberPicker picker : findPickers(this, new ArrayList<NumberPicker>())) {
            ViewGroup.LayoutParams lp = picker.getLayoutParams();
            // Wheels whose layout params carry no margins are left unchanged.
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).setMargins(px, 0, px, 0);
                // Setting the params again is what makes the parent lay the wheel out with the new
                // margins.
                picker.setLayoutParams(lp);
            }
        }
    }

    /**
     * Depth-first walk that appends every NumberPicker to out in child order and returns out, so
     * callers can pass a fresh list and iterate the result directly.
     */
    private static List<NumberPicker> findPickers(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findPickers(group.getChildAt(i), out);
            }
        }
        return out;
    }
}
