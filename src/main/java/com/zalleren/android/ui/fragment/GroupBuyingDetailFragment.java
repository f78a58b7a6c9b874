/*
 * Shows the detail screen of one group-buy group. Arguments give the product, group and code ids,
 * the group status, currency and price. After the view is created, it requests the group info;
 * onSuccess renders the first group or closes the activity, and onFailure shows the no-result
 * view. Rendering depends on the status: a live group gets a countdown and a red needed-count,
 * while failed or ended groups get fixed texts, and all statuses get a five-per-row member grid
 * padded with empty slots. The join button either closes the activity or opens a share screen
 * carrying the end time and needed count stored during rendering.
 */
package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.GroupBuyGroupInfo;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.item.ItemGroupBuyInfoRequest;
import com.zalleren.android.ui.activity.LitbGroupBuyShareActivity;
import com.zalleren.android.ui.view.CustomScrollView;
import com.zalleren.android.ui.view.GroupBuyGuideCountingView;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;

/**
 * Acts as the request callback through HomeBaseFragment's onSuccess and onFailure, and as the
 * click listener of the join button.
 */
public class GroupBuyingDetailFragment extends HomeBaseFragment implements View.OnClickListener {

    private static final ILogger logger = LoggerFactory.getLogger("GroupBuyingDetailFragment");
    private View mView;
    private LoadingInfoView mLoadingInfoView;
    private View noResult;
    private CustomScrollView mContentLayout;
    private String mProductId;
    private String mGroupBuyingId;
    private String mGroupBuyCode;
    /**
     * mEndTime and mNeedCount are copied from the rendered group so inviteMoreFriends can pass
     * them on.
     */
    private String mEndTime;
    private int mNeedCount;
    /**
     * Group state from the arguments: 0 failed, 1 still open, 2 and 3 ended. It is 0 when the
     * argument is absent, because getInt defaults to zero.
     */
    private int mStatus;
    private LayoutInflater mFlater;
    private TextView mEndsinTimeHint;
    private GroupBuyGuideCountingView mEndsinTime;
    private TextView mNeedsCount;
    private TextView mGuideDetail;
    private LinearLayout mBoughtListView;
    private ImageView mJoinGroupButton;
    private TextView mJoinGroupText;
    private GlideImageLoader mImageLoader;
    private GroupBuyGroupInfo mGroupBuyGroupInfo;
    /**
     * Placeholder avatars for members without photos; obtained in onCreate and recycled in
     * onDestroy.
     */
    private TypedArray mRandomResArray;
    private String mCurrency;
    private String mPrice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every id stays null and mStatus stays 0.
        Bundle data = getArguments();
        if (data != null) {
            mProductId = data.getString("product_id");
            mGroupBuyingId = data.getString("groupbuying_id");
            mGroupBuyCode = data.getString("groupbuy_code");
            mStatus = data.getInt("status");
            mCurrency = data.getString("currency");
            mPrice = data.getString("price");
        }
        mFlater = LayoutInflater.from(mContext);
        mImageLoader = new GlideImageLoader(mContext, R.drawable.ic_user_avatar);
        // The array must be recycled exactly once, which onDestroy does.
        mRandomResArray = mContext.getResources().obtainTypedArray(R.array.random_img);
    }

    /**
     * The result comes back asynchronously through onSuccess or onFailure with
     * TYPE_ITEM_GROUP_BUY_INFO; the progress bar is hidden in both callbacks.
     */
    private void loadGroupBuyingListInfo() {
        ItemGroupBuyInfoRequest request = new ItemGroupBuyInfoRequest(this);
        request.get(mProductId, mGroupBuyingId);
        showProgressBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_group_buying_detail, container, false);
        return mView;
    }

    /**
     * Views must be looked up before the request starts, because the callbacks write to them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        loadGroupBuyingListInfo();
    }

    /**
     * Only the join button is clickable here; its tag is set later to the group id.
     */
    private void initViews() {
        noResult =  mView.findViewById(R.id.no_result);
        mLoadingInfoView = mView.findViewById(R.id.loading_info);

        mContentLayout = mView.findViewById(R.id.content_layout);

        mEndsinTimeHint = mView.findViewById(R.id.groupbuy_endsin_hint);
        mEndsinTime = mView.findViewById(R.id.group_buy_endsin_time);
        mNeedsCount = mView.findViewById(R.id.group_buy_needs_count);

        mGuideDetail = mView.findViewById(R.id.group_buy_guide_detail);

        mBoughtListView = mView.findViewById(R.id.groupby_buyinfo_list);
        mJoinGroupButton = mView.findViewById(R.id.group_buy_join_btn);
        mJoinGroupButton.setOnClickListener(this);
        mJoinGroupText = mView.findViewById(R.id.groupbuyinfo_join_now);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * A null result or an empty group list ends the activity instead of showing an empty screen;
     * otherwise only the first group is rendered.
     */
    @Override
    public void onSuccess(final RequestType type, final Object result) {
        switch (type) {
            case TYPE_ITEM_GROUP_BUY_INFO:
                mGroupBuyGroupInfo = (GroupBuyGroupInfo) result;
                hideProgressBar();
                if (mGroupBuyGroupInfo != null && mGroupBuyGroupInfo.groupList != null && mGroupBuyGroupInfo.groupList.size() > 0) {
                    initGroupDetailData(mGroupBuyGroupInfo, 0);
                } else {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads info.groupList.get(index); index also offsets the placeholder-avatar choice. Statuses
     * other than 0 to 3 leave the header views as the layout defines them.
     */
    public void initGroupDetailData(GroupBuyGroupInfo info, int index) {
        GroupBuyGroupInfo.GroupBuyGroup group = info.groupList.get(index);
        mEndTime = group.endTime;
        mNeedCount = group.needCount;
        Resources res = getActivity().getResources();
        // Status 0 and statuses 2 and 3 hide the countdown and show fixed texts in a large size;
        // status 1 shows the live countdown and the needed count.
        switch (mStatus) {
            case 0:
                mEndsinTime.setVisibility(View.GONE);
                mEndsinTimeHint.setText(R.string.group_buy_failed);
                mEndsinTimeHint.setTextColor(res.getColor(R.color.recommend_text_a));
                mNeedsCount.setText(R.string.group_buy_failed_reason);
                mNeedsCount.setTextColor(res.getColor(R.color.text_dark));
                mNeedsCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.group_buy_count_text_large));
                mJoinGroupText.setText(R.string.group_buy_start_new);
                break;
            case 1:
                // An empty endTime gives 0, and a time already past gives a non-positive value, so
                // in both cases the countdown stays in its layout state.
                long millseconds = TextUtils.isEmpty(group.endTime) ? 0L : Long.valueOf(group.endTime) - System.currentTimeMillis();
                if (!TextUtils.isEmpty(group.endTime)&&millseconds > 0) {
                    mEndsinTimeHint.setText(R.string.group_buy_ends_in);
                    mEndsinTimeHint.setTextColor(res.getColor(R.color.group_buy_hint_text));
                    mEndsinTime.setCountingMillSeconds(millseconds);
                    mEndsinTime.setVisibility(View.VISIBLE);
                }

                String text;
                int count_position;
                // The plural string is used above one; the number's position is then located so it
                // can be colored.
                if (group.needCount > 1) {
                    text = String.format(mContext.getString(R.string.group_buy_needs_more_one), group.needCount);
                    count_position = text.indexOf(String.valueOf(group.needCount));
                } else {
                    text = String.format(mContext.getString(R.string.group_buy_needs_more), group.needCount);
                    count_position = text.indexOf(String.valueOf(group.needCount));
                }
                // span_length is the digit count: 7 gives 1, 42 gives 2 and 150 gives 3.
                int span_length = 1;
                if (group.needCount >= 100) {
                    span_length = 3;
                } else if (group.needCount >= 10) {
                    span_length = 2;
                } else if (group.needCount >= 0) {
                    span_length = 1;
                }

                SpannableStringBuilder style = new SpannableStringBuilder(text);
                // When the text starts with the number, only two spans are needed.
                if (count_position == 0) {
                    style.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, span_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(0xFF000000), span_length, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    style.setSpan(new ForegroundColorSpan(0xFF000000), 0, count_position, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(0xFFFF0000), count_position, count_position + span_length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    style.setSpan(new ForegroundColorSpan(0xFF000000), count_position + span_length, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                mNeedsCount.setText(style);
                // The size is in raw pixels from a dimension resource, so it is smaller than the
                // large size used by the other statuses.
                mNeedsCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.spacing_small));
                mJoinGroupText.setText(R.string.group_buy_join_now);
                break;
            case 2:
            case 3:
                mEndsinTime.setVisibility(View.GONE);
                mEndsinTimeHint.setText(R.string.group_buy_ended);
                mEndsinTimeHint.setTextColor(res.getColor(R.color.recommend_text_a));
                mNeedsCount.setText(R.string.group_buy_full);
                mNeedsCount.setTextColor(res.getColor(R.color.text_dark));
                mNeedsCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.group_buy_count_text_large));
                mJoinGroupText.setText(R.string.group_buy_join_another);
                break;
        }

        // Slots are the current members plus the ones still needed. For example, 3 members and
        // needCount 4 give 7 slots: a row of 5 and a row of 2, with slots 3 to 6 empty. Rows are
        // appended to mBoughtListView, and its existing children are not removed.
        LinearLayout horizontalLayout = null;
        for (int i = 0; i < group.customInfosList.size() + group.needCount; i++) {
            // 每5个人一行
            if (i % 5 == 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so these margins do not scale with screen density.
                lp.setMargins(50, 0, 40, 0);
                horizontalLayout = new LinearLayout(mContext);
                horizontalLayout.setLayoutParams(lp);
                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                mBoughtListView.addView(horizontalLayout);
            }
            View view = mFlater.inflate(R.layout.item_group_buy_member, null);
            CircleImageView mHeaderView = view.findViewById(R.id.headerimage);
            ImageView mSponsorView = view.findViewById(R.id.flag);
            TextView mCustomerName = view.findViewById(R.id.name);
            // The first slots hold real members in list order; the rest are empty placeholders.
            if (i < group.customInfosList.size()) {
                GroupBuyGroupInfo.GroupBuyGroupCustomInfo item = group.customInfosList.get(i);
                mCustomerName.setText(item.customerName);
                if (item.sponsor) {
                    mSponsorView.setVisibility(View.VISIBLE);
                } else {
                    mSponsorView.setVisibility(View.INVISIBLE);
                }
                if (TextUtils.isEmpty(item.customerPhoto) || "null".equals(item.customerPhoto)) {
                    // A missing photo or the literal text "null" picks a placeholder by (index +
                    // i) % 8, falling back to ic_avatar_default when the array is null or the
                    // entry is not a resource.
                    mHeaderView.setImageResource(mRandomResArray != null ? mRandomResArray.getResourceId((index + i) % 8, R.drawable.ic_avatar_default) : R.drawable.ic_avatar_default);
                } else {
                    // Absolute URLs load as given; relative paths are prefixed with the image
                    // host.
                    if (item.customerPhoto.startsWith("http")) {
                        mImageLoader.loadImage(item.customerPhoto, mHeaderView);
                    } else {
                        String imgUrl = MatchInterfaceFactory.getMatchInterface().getImageHost()
                                + item.customerPhoto;
                        mImageLoader.loadImage(imgUrl, mHeaderView);
                    }
                }
            } else {
                // 空位
                mCustomerName.setVisibility(View.INVISIBLE);
                // INVISIBLE rather than GONE keeps every slot the same size, so the rows stay
                // aligned.
                mSponsorView.setVisibility(View.INVISIBLE);
                mHeaderView.setImageResource(R.drawable.ic_group_buy_empty_member);
            }
            // horizontalLayout is always set here because slot 0 creates the first row.
            horizontalLayout.addView(view);
        }
        // The tag exposes the group id on the button, though onClick routes by mStatus.
        mJoinGroupButton.setTag(group.groupbuyId);

        String fuString = AppConfigUtil.getInstance().getSymbold(mCurrency);
        // The price comes from the fragment arguments, not from the response, and the group size
        // is needCount + 1.
        String detail = String.format(mContext.getString(R.string.group_buy_price_detail), fuString + BabyTextUtil.getPriceText(mCurrency, mPrice), group.needCount + 1);
        detail += "\n\n" + mContext.getString(R.string.group_buy_how_it_works) + "\n\n 1." + mContext.getString(R.string.group_buy_rule_1) + "\n\n 2." + mContext.getString(R.string.group_buy_rule_2) + "\n\n 3." + mContext.getString(R.string.group_buy_rule_3) + "\n\n 4." + mContext.getString(R.string.group_buy_rule_4) + "\n";
        mGuideDetail.setText(detail);
        // The content stays hidden until rendering finishes.
        mContentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the group-info request is handled: the spinner is dropped and the no-result view shown,
     * while the content stays hidden.
     */
    @Override
    public void onFailure(final RequestType type, final Object result) {
        switch (type) {
            case TYPE_ITEM_GROUP_BUY_INFO:
                hideProgressBar();
                noResult.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Releases the array obtained in onCreate before the base class tears down.
        mRandomResArray.recycle();
        mRandomResArray = null;
        super.onDestroy();
    }

    /**
     * Statuses 0, 2 and 3 just close the screen; only an open group (status 1) leads to sharing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.group_buy_join_btn:
                switch (mStatus) {
                    case 0:
                        getActivity().finish();
                        break;
                    case 1:
                        inviteMoreFriends();
                        break;
                    case 2:
                    case 3:
                        getActivity().finish();
                        break;
                }
                break;
        }
    }

    /**
     * Does nothing unless both the product id and the group-buy code came in the arguments.
     */
    private void inviteMoreFriends() {
        if (!TextUtils.isEmpty(mProductId) && !TextUtils.isEmpty(mGroupBuyCode)) {
            // The saved language preference defaults to "en" when unset.
            String lang = FileUtil.loadString("pref_language");
            if (TextUtils.isEmpty(lang)) {
                lang = "en";
            }
            String shareUrl = String.format("http://%s/%s/groupbuy/%s/%s", MatchInterfaceFactory.getMatchInterface().getJupiterHost(), lang, mProductId, mGroupBuyCode);
            String description = getString(R.string.share_content);
            Intent intent = new Intent(mContext, LitbGroupBuyShareActivity.class);
            intent.putExtra("title", mContext.getString(R.string.group_buy_rules_title));
            intent.putExtra("description", description);
            intent.putExtra("url", shareUrl);
            // mEndTime and mNeedCount are only set after onSuccess has rendered a group; before
            // that they are null and 0.
            intent.putExtra("end_time", mEndTime);
            intent.putExtra("need_count", mNeedCount);
            intent.putExtra("scene", -1);
            intent.putExtra("type", "groupbuy");
            intent.putExtra("source", "order_detail_groupbuy");
            startActivity(intent);
        }
    }
}
