/*
 * Inflates a row of three tappable areas and a cart badge into this RelativeLayout, keeps
 * references to them, and lets callers attach click handlers and set the badge count. Each setter
 * null-checks the view it touches, so calls after a failed inflation do nothing.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;

public class TableHorizonMenuView extends RelativeLayout {

    /**
     * These stay null if initialize catches an IllegalStateException before reaching the lookups,
     * which is why every setter checks them before use.
     */
    private RelativeLayout mRecentView;
    private RelativeLayout mMyFavView;
    private RelativeLayout mCartView;

    private TextView mAddedCartNum;

    public TableHorizonMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    public TableHorizonMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public TableHorizonMenuView(Context context) {
        super(context);
        initialize(context, null);
    }

    private void initialize(Context c, AttributeSet attrs) {
        try {
            // Clearing first means the inflated container is the only child once initialize
            // returns.
            removeAllViews();

            // Inflated with a null parent, so the root's own layout attributes are not applied;
            // the WRAP_CONTENT params created next decide its size instead.
            LinearLayout container = (LinearLayout) LayoutInflater.from(c).inflate(R.layout.layout_table_horizon_menu_view, null);
            RelativeLayout.LayoutParams params_r = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(container, params_r);

            mRecentView = container.findViewById(R.id.recent_view);
            mMyFavView = container.findViewById(R.id.myfavorite_view);
            mCartView = container.findViewById(R.id.cart_view);
            // The badge is looked up inside the cart view rather than the whole container.
            mAddedCartNum = mCartView.findViewById(R.id.cart_added_num);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null listener is ignored rather than clearing one already set, so a handler cannot be
     * removed through this method; the other two setters behave the same way.
     */
    public void setRecentViewOnClickListener(OnClickListener onClickListener) {
        if (onClickListener != null && mRecentView != null) {
            mRecentView.setOnClickListener(onClickListener);
        }
    }

    public void setMyFavoriteViewOnClickListener(OnClickListener onClickListener) {
        if (onClickListener != null && mMyFavView != null) {
            mMyFavView.setOnClickListener(onClickListener);
        }
    }

    public void setCartViewOnClickListener(OnClickListener onClickListener) {
        if (onClickListener != null && mCartView != null) {
            mCartView.setOnClickListener(onClickListener);
        }
    }

    /**
     * The badge shows only for a non-empty all-digit string with a value above zero. For example,
     * "3" shows "3", while "0", "", null, "-1" (the minus sign fails isDigitsOnly) and "abc" all
     * clear the text and hide it.
     */
    public void setAddedCartNum(String cString) {    // cnt <= 0 or not a number: hidden
        if (!TextUtils.isEmpty(cString) && TextUtils.isDigitsOnly(cString)) {
            int cnt = Integer.parseInt(cString);
            if (cnt > 0) {
                if (mAddedCartNum != null) {
                    // The caller's string is shown rather than the parsed number, so "007" is
                    // displayed as "007".
                    mAddedCartNum.setText(cString);
                    mAddedCartNum.setVisibility(View.VISIBLE);
                }
            } else {
                if (mAddedCartNum != null) {
                    mAddedCartNum.setText("");
                    mAddedCartNum.setVisibility(View.GONE);
                }
            }
        }else{
            if (mAddedCartNum != null) {
                mAddedCartNum.setText("");
                mAddedCartNum.setVisibility(View.GONE);
            }
        }

    }

}
