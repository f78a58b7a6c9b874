/*
 * Shows a full-screen, dimmed popup that describes one group-buy group: a countdown to its end
 * time, a highlighted count of members still needed, the group's sponsor, and a price-and-rules
 * text. The constructor inflates the layout and wires the caller's click listener;
 * initGroupDetailData then fills the views from one entry of a GroupBuyGroupInfo. dismiss stops
 * the countdown and releases the avatar resource array, so data must be bound before the window is
 * dismissed.
 */
package com.zalleren.android.ui.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.GroupBuyGroupInfo;
import com.zalleren.android.ui.view.GroupBuyGuideCountingView;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.GlideImageLoader;

/**
 * The window is focusable and outside-touchable, so a touch outside it or the back key dismisses
 * it through the overridden dismiss.
 */
public class GroupBuyGuidePopupWindow extends PopupWindow {

    private Context mContext;
    private LayoutInflater mFlater;
    private GroupBuyGuideCountingView mEndsinTime;
    private TextView mNeedsCount;
    private TextView mGuideDetail;
    private LinearLayout mBoughtListView;
    private ImageView mJoinGroup;
    private RelativeLayout mSpaceContainer;
    private CircleImageView mHeaderImage;
    private ImageView mSponsor;
    private TextView mSponsorName;
    private View view;
    private GlideImageLoader mImageLoader;
    /**
     * Placeholder avatar drawables from R.array.random_img; it is obtained in the constructor and
     * recycled in dismiss.
     */
    private TypedArray mRandomResArray;

    /**
     * The same listener serves the join button and the space container, so the caller tells the
     * two apart by view id.
     */
    public GroupBuyGuidePopupWindow(Context context, View.OnClickListener listener) {
        this.mContext = context;
        this.mFlater = LayoutInflater.from(mContext);
        mImageLoader = new GlideImageLoader(context, R.drawable.ic_user_avatar);
        mRandomResArray = context.getResources().obtainTypedArray(R.array.random_img);
        // 初始化view内部的控件
        view = mFlater.inflate(R.layout.popup_group_buy_guide, null);

        mEndsinTime = view.findViewById(R.id.group_buy_endsin_time);
        mNeedsCount = view.findViewById(R.id.group_buy_needs_count);
        mGuideDetail = view.findViewById(R.id.group_buy_guide_detail);
        mBoughtListView = view.findViewById(R.id.groupby_buyinfo_list);
        mJoinGroup = view.findViewById(R.id.group_buy_join_btn);
        mJoinGroup.setOnClickListener(listener);
        mSpaceContainer = view.findViewById(R.id.guide_space_container);
        // Clicks on the surrounding space go to the caller's listener rather than closing the
        // popup directly.
        mSpaceContainer.setOnClickListener(listener);
        mHeaderImage = view.findViewById(R.id.headerimage);
        mSponsor = view.findViewById(R.id.flag);
        mSponsorName = view.findViewById((R.id.name));
        // 设置外部可点击
        this.setOutsideTouchable(true);
        // 设置视图
        this.setContentView(this.view);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可获得焦点
        this.setFocusable(true);
        // 设置半透明背景
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // A non-null background drawable is what lets the popup receive outside touches and
        // dismiss on them.
        this.setBackgroundDrawable(dw);
        // 设置点击窗口外边窗口消失
        this.setOutsideTouchable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupSlideBottomAnimation);
    }

    /**
     * Only info.groupList.get(index) is read, so index must be within the list. effective_time
     * must parse as a long number of seconds, and currency picks both the symbol and the price
     * formatting.
     */
    public void initGroupDetailData(GroupBuyGroupInfo info, int index,int member_count,String effective_time,String currency){
        GroupBuyGroupInfo.GroupBuyGroup group = info.groupList.get(index);
        if (!TextUtils.isEmpty(group.endTime)) {
            // endTime is epoch milliseconds; a non-numeric string throws NumberFormatException,
            // and a past end time gives a negative value that is still passed to the countdown.
            long millseconds = Long.valueOf(group.endTime) - System.currentTimeMillis();
            mEndsinTime.setCountingMillSeconds(millseconds);
        }

        String text;
        int count_position;
        // The plural string is used for counts above one; both branches then find where the
        // formatted number sits in the text.
        if (group.needCount>1) {
            text = String.format(mContext.getString(R.string.group_buy_needs_more_one), group.needCount);
            count_position = text.indexOf(String.valueOf(group.needCount));
        } else {
            text = String.format(mContext.getString(R.string.group_buy_needs_more), group.needCount);
            count_position = text.indexOf(String.valueOf(group.needCount));
        }
        // span_length is the digit count of needCount, so for a count of 12 it is 2 and only those
        // two characters turn red.
        int span_length = 1;
        if (group.needCount >= 100) {
            span_length = 3;
        } else if (group.needCount >= 10) {
            span_length = 2;
        } else if (group.needCount >= 0) {
            span_length = 1;
        }

        SpannableStringBuilder style = new SpannableStringBuilder(text);
        // The number opens the text, so it is red from 0 to span_length and the rest is black.
        if (count_position == 0) {
            style.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, span_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(0xFF000000), span_length, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }else {
            // For a text such as "Only 12 more", count_position is 5, giving black [0,5), red
            // [5,7) and black [7,end). The number must appear in the text, since a -1 position
            // makes setSpan throw.
            style.setSpan(new ForegroundColorSpan(0xFF000000), 0, count_position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(0xFFFF0000), count_position, count_position+span_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new ForegroundColorSpan(0xFF000000), count_position+span_length, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mNeedsCount.setText(style);

        // 只显示发起人
        for (int i = 0; i < group.customInfosList.size(); i++) {
            GroupBuyGroupInfo.GroupBuyGroupCustomInfo item = group.customInfosList.get(i);
            // Only the sponsor is shown in this popup; other members are skipped.
            if (!item.sponsor){
                continue;
            }
            mSponsorName.setText(item.customerName);
            // A missing photo or the literal text "null" falls back to a placeholder chosen by
            // index % 7, with ic_avatar_default if that entry is not a resource.
            if (TextUtils.isEmpty(item.customerPhoto) || "null".equals(item.customerPhoto)) {
                if (mRandomResArray != null && mRandomResArray.length() > 0) {
                    mHeaderImage.setImageResource(mRandomResArray.getResourceId(index % 7, R.drawable.ic_avatar_default));
                }
            } else {
                // Absolute URLs load as given; relative paths are prefixed with the image host.
                if (item.customerPhoto.startsWith("http")) {
                    mImageLoader.loadImage(item.customerPhoto,mHeaderImage );
                } else {
                    String imgUrl = MatchInterfaceFactory.getMatchInterface().getImageHost()
                            + item.customerPhoto;
                    mImageLoader.loadImage(imgUrl, mHeaderImage);
                }
            }
            // Stops at the first sponsor; if none is flagged, the sponsor views keep their layout
            // defaults.
            break;
        }

        // The tag carries the group id to the click listener.
        mJoinGroup.setTag(group.groupbuyId);

        String fuString = AppConfigUtil.getInstance().getSymbold(currency);
        String detail = String.format(mContext.getString(R.string.group_buy_price_detail), fuString + BabyTextUtil.getPriceText(currency,info.price) , member_count);
        // effective_time / 3600 gives whole hours, so 86400 becomes 24; member_count - 1 is the
        // number of people to invite besides the user.
        detail += "\n\n"+mContext.getString(R.string.group_buy_how_it_works)+"\n\n 1."+mContext.getString(R.string.group_buy_rule_1)+"\n\n 2."+mContext.getString(R.string.group_buy_rule_2)+"\n\n 3."+mContext.getString(R.string.group_buy_rule_3)+"\n\n 4."+mContext.getString(R.string.group_buy_rule_4)+"\n\n "+String.format(mContext.getString(R.string.group_buy_rule_time), member_count - 1 ,Long.valueOf(effective_time)/3600)+"\n\n "+mContext.getString(R.string.group_buy_rule_final)+"\n";
        mGuideDetail.setText(detail);
    }

    @Override
    public void dismiss() {
        // The countdown callbacks are removed so they no longer run after the popup is gone, and
        // the TypedArray is recycled once and nulled so a second dismiss skips it.
        super.dismiss();
        if (mEndsinTime != null){
            mEndsinTime.removeCallback();
            mEndsinTime=null;
        }
        if (mRandomResArray != null) {
            mRandomResArray.recycle();
        }
        mRandomResArray = null;
    }
}
