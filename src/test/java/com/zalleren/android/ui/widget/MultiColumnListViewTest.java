/*
 * Builds a MultiColumnListView in a plain activity, feeds it four rows of fixed heights through an
 * ArrayAdapter whose getView ignores the item values, and measures and lays it out by hand at 200
 * by 400, so child positions are final without waiting for a frame. Each child's left and top are
 * then checked against a two-column layout.
 */
package com.zalleren.android.ui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.zalleren.android.ui.widget.waterfall.MultiColumnListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The waterfall that the product lists rest on puts each row into its shortest column. */
@RunWith(RobolectricTestRunner.class)
public class MultiColumnListViewTest {

    @Test
    public void eachRowGoesToTheShortestColumnLeftmostOnATie() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] heights = {100, 40, 60, 70};
        MultiColumnListView list = new MultiColumnListView(activity);
        list.setAdapter(new ArrayAdapter<Integer>(activity, 0, new Integer[] {0, 1, 2, 3}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(getContext());
                // The height comes from the position and convertView is ignored, so row i is
                // always heights[i] tall.
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heights[position]));
                return row;
            }
        });
        activity.setContentView(list, new FrameLayout.LayoutParams(200, 400));
        // Exact specs fix the width at 200, giving two columns 100 wide, as the expected lefts 0
        // and 100 show.
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 400);

        // Row 0 fills column 0 to 100; row 1 goes right; row 2 under it (40 < 100); then both
        // columns end at 100 and row 3 takes the leftmost.
        int[][] expected = {{0, 0}, {100, 0}, {100, 40}, {0, 100}};
        // All four rows fit: column 0 ends at 170 (100 + 70) and column 1 at 100 (40 + 60), both
        // within 400.
        assertEquals(4, list.getChildCount());
        for (int i = 0; i < 4; i++) {
            View child = list.getChildAt(i);
            assertEquals("left of row " + i, expected[i][0], child.getLeft());
            assertEquals("top of row " + i, expected[i][1], child.getTop());
        }
    }
}
