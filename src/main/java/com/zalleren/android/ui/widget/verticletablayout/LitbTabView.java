/*
 * A tab made of one centred TextView whose look is derived from the checked flag. setTitle,
 * setTabBackground and setChecked each store their input and then call refresh. refresh applies
 * the selected state and the title's colour for that state. Unless a background resource was
 * given, it also sets one of two resource colours as the background. Because every call ends in
 * refresh, they may come in any order.
 */
package com.zalleren.android.ui.widget.verticletablayout;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.zalleren.android.R;

/**
 * Tab of a {@link VerticalTabLayout}: a centred title whose colour (and, without an own
 * background, the tab's background) shows whether the tab is checked.
 */
public class LitbTabView extends TabView {

    private final TextView mTitleView;

    /**
     * Null until setTitle is called; while it is null, the text colour is left alone.
     */
    private TabTitle mTitle;

    private boolean mChecked;

    /**
     * True while a non-zero background resource is set; refresh then leaves the background to that
     * drawable.
     */
    private boolean mOwnBackground;

    public LitbTabView(Context context) {
        super(context);
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.vertical_tab_text_size));
        int padding = getResources().getDimensionPixelSize(R.dimen.vertical_tab_padding);
        mTitleView.setPadding(padding, padding, padding, padding);
        mTitleView.setMinHeight(getResources().getDimensionPixelSize(R.dimen.vertical_tab_min_height));
        addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Runs before any title is set, so only the unchecked background colour is applied.
        refresh();
    }

    void setTitle(TabTitle title) {
        mTitle = title;
        mTitleView.setText(title == null ? null : title.mContent);
        refresh();
    }

    /**
     * A drawable resource (a selector can use the checked state); 0 keeps the default colours.
     */
    void setTabBackground(int resId) {
        // Passing 0 after a resource drops back to the colour backgrounds, and refresh paints a
        // colour over the old drawable.
        mOwnBackground = resId != 0;
        if (mOwnBackground) {
            setBackgroundResource(resId);
        }
        refresh();
    }

    @Override
    public void setChecked(boolean checked) {
        // Only a real change refreshes, so repeated calls with the same state do no work.
        if (mChecked != checked) {
            mChecked = checked;
            refresh();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    private void refresh() {
        // setSelected carries the checked flag to this view and its children, for state-based
        // drawables and colours.
        setSelected(mChecked);
        if (mTitle != null) {
            mTitleView.setTextColor(mChecked ? mTitle.mSelectedColor : mTitle.mNormalColor);
        }
        if (!mOwnBackground) {
            setBackgroundColor(getResources().getColor(mChecked
                    ? R.color.vertical_tab_background_selected : R.color.vertical_tab_background_normal));
        }
    }

    /**
     * Icon of a tab. The tab adapters show no icons, so this carries nothing.
     */
    public static class TabIcon {
    }

    /**
     * Text of a tab and its colours when checked and when not.
     */
    public static class TabTitle {

        final String mContent;
        final int mSelectedColor;
        final int mNormalColor;

        private TabTitle(Builder builder) {
            mContent = builder.mContent;
            mSelectedColor = builder.mSelectedColor;
            mNormalColor = builder.mNormalColor;
        }

        /**
         * Starts from the default checked and unchecked text colours in resources. setTextColor
         * replaces both, and the content stays null unless it is set.
         */
        public static class Builder {

            private String mContent;
            private int mSelectedColor;
            private int mNormalColor;

            public Builder(Context context) {
                mSelectedColor = context.getResources().getColor(R.color.vertical_tab_text_selected);
                mNormalColor = context.getResources().getColor(R.color.vertical_tab_text_normal);
            }

            public Builder setContent(String content) {
                mContent = content;
                return this;
            }

            /**
             * These are colour values, not resource ids, since they go straight to setTextColor.
             */
            public Builder setTextColor(int selectedColor, int normalColor) {
                mSelectedColor = selectedColor;
                mNormalColor = normalColor;
                return this;
            }

            public TabTitle build() {
                return new TabTitle(this);
            }
        }
    }
}
