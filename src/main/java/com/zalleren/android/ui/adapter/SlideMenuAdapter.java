/*
 * Feeds the rows of a slide-out drawer menu from a list of DrawerItem objects, choosing each row's
 * title, separator and badge by the item's numeric id. Three setters hold the badge state: a cart
 * count string and two new-content flags. Each setter redraws the list only when its value
 * actually changes, and getView reads that state when it binds every row. The two flag setters
 * also hand the new value to FileUtil.saveBoolean under a fixed key before redrawing.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.DrawerItem;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class SlideMenuAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    List mObjects = null;
    private String mCartNum = "0";
    private Boolean bNewMsg = false;
    private Boolean bNewFlashSale = false;
    private Boolean existRecommendItem = false;

    public SlideMenuAdapter(Context context, List objects) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The caller's list is copied into a new ArrayList, so later changes to the caller's list
        // never reach the menu; every method reads only this copy.
        mObjects = new ArrayList<DrawerItem>(objects);
        existRecommendItem = isRecommendItemExist();
    }

    /**
     * Scans the copied items in order and returns true at the first one whose id is 12; an empty
     * or null list gives false.
     */
    public boolean isRecommendItemExist() {
        boolean ret = false;
        if (mObjects != null && mObjects.size() > 0) {
            for (int i = 0; i < mObjects.size(); i++) {
                if (((DrawerItem) mObjects.get(i)).getId() == 12) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        existRecommendItem = isRecommendItemExist();
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the item's own id, not its position, so click callbacks that receive an id
        // get the same numbers getView switches on.
        return ((DrawerItem) mObjects.get(position)).getId();

    }

    public void setCartNum(String cString) {
        // Equal text means nothing to redraw, so repeated calls with the same count trigger no
        // refresh.
        if (!mCartNum.equals(cString)) {
            mCartNum = cString;
            notifyDataSetChanged();
        }
    }

    public void setMsgStatus(boolean hasNewMsg) {
        // The flag is saved and the list redrawn only on a change, so calling setMsgStatus(true)
        // twice saves once; setFlashSaleStatus follows the same rule with its own key.
        if (bNewMsg != hasNewMsg) {
            bNewMsg = hasNewMsg;
            FileUtil.saveBoolean(mContext,
                    "shared_preferences_app_new_notifications", bNewMsg);
            notifyDataSetChanged();
        }
    }

    public void setFlashSaleStatus(boolean hasNewFlashSale) {
        if (bNewFlashSale != hasNewFlashSale) {
            bNewFlashSale = hasNewFlashSale;
            FileUtil.saveBoolean(mContext,
                    "shared_preferences_app_new_flash_sale", bNewFlashSale);
            notifyDataSetChanged();
        }
    }

    class ChildHolder {
        TextView title;
        ImageView icon;
        TextView cartNum;
        View rightView;
        ImageView redPoint;
        View split_view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DrawerItem item = (DrawerItem) mObjects.get(position);
        ChildHolder childHolder;
        // A null convertView means no row is available for reuse, so one is inflated and its
        // holder stored in the tag. Otherwise the holder from the tag is reused, and every visible
        // property below must be reset for this item.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_slide_menu, null);
            childHolder = new ChildHolder();
            childHolder.title = convertView.findViewById(R.id.title);
            childHolder.icon = convertView.findViewById(R.id.icon);
            childHolder.cartNum = convertView.findViewById(R.id.tv_cart_num);
            childHolder.rightView = convertView.findViewById(R.id.right_view);
            childHolder.redPoint = convertView.findViewById(R.id.red_point);
            childHolder.split_view = convertView.findViewById(R.id.split_view);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        childHolder.icon.setImageResource(item.getIcon());

        if (item.getId() == 7) {
            // The title resource for id 7 is used as a format pattern, with "Flash" filled into
            // its placeholder.
            String titleStr = String.format(mContext.getString(item.getTitle()), "Flash");
            childHolder.title.setText(titleStr);
            childHolder.split_view.setVisibility(View.VISIBLE);
        } else if (item.getId() == 5 || item.getId() == 9) {
            childHolder.title.setText(item.getTitle());
            childHolder.split_view.setVisibility(View.VISIBLE);
        } else {
            childHolder.title.setText(item.getTitle());
            childHolder.split_view.setVisibility(View.GONE);
        }

        // Badge: cart count, new message dot or new flash sale dot
        if (item.getId() == 5 && !TextUtils.isEmpty(mCartNum) && TextUtils.isDigitsOnly(mCartNum)) {
            // The isEmpty and isDigitsOnly checks run first so parseInt only sees non-empty digit
            // strings. For example, "3" gives 3 and shows the count with the dot hidden, while "0"
            // hides the badge area.
            int cnt = Integer.parseInt(mCartNum);
            if (cnt > 0) {
                childHolder.cartNum.setText(mCartNum);
                childHolder.rightView.setVisibility(View.VISIBLE);
                childHolder.redPoint.setVisibility(View.GONE);
                childHolder.cartNum.setVisibility(View.VISIBLE);
            } else {
                childHolder.rightView.setVisibility(View.GONE);
            }
        } else if (item.getId() == 4 && bNewMsg) {
            childHolder.cartNum.setText("1");
            // The message and flash sale badges show the red dot and hide the count text, the
            // reverse of the cart badge, so each branch sets both views.
            childHolder.rightView.setVisibility(View.VISIBLE);
            childHolder.redPoint.setVisibility(View.VISIBLE);
            childHolder.cartNum.setVisibility(View.GONE);
        } else if ((item.getId() == 1 || item.getTitle() == R.string.home) && bNewFlashSale) {
            childHolder.cartNum.setText("1");
            childHolder.rightView.setVisibility(View.VISIBLE);
            childHolder.redPoint.setVisibility(View.VISIBLE);
            childHolder.cartNum.setVisibility(View.GONE);
        } else {
            // Rows without a badge hide the whole right area, which a recycled row may have left
            // visible.
            childHolder.rightView.setVisibility(View.GONE);
        }

        return convertView;
    }
}
