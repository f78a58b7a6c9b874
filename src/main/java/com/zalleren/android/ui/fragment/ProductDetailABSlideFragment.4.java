package com.zalleren.android.ui.fragment;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.GroupBuyGroupInfo;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.ui.view.CustomDialog;
import com.zalleren.android.ui.view.CustomScrollView;
import com.zalleren.android.ui.view.GroupBuyCountingView;
import com.zalleren.android.ui.view.SkuContentView;
import com.zalleren.android.ui.view.TBLayout;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.NoDoubleClickListener;
import java.util.HashMap;
import java.util.Map;

/**
 * Product detail screen split into two sliding pages inside a TBLayout: a scrollable header page
 * and a footer page. It reacts to header scrolling, page changes and pulls between the pages.
 */
public class ProductDetailABSlideFragment extends BaseFragment implements CustomScrollView.OnScrollViewListener, TBLayout.OnPageChangedListener,
    TBLayout.OnPullListener {

    private ProductInfo mProductInfo;
    private CustomScrollView mSlidePageHeader;
    private ScrollView mSlidePageFooter;
    private LinearLayout mSlidePageHeaderContent;
    private LinearLayout mSlidePageFooterContent;

    private TextView mCategoryPathFirst;
    private TextView mCategoryPathSecond;
    private LinearLayout mCategoryPathLayout;
    private ImageView mCategoryPathDivider;
    private Map mCategoryMap = new HashMap();

    private int mScreenHeight;
    private int mScreenWidth;
    private int mTopImgHeight;
    private int mTopImgWidth;

    private RelativeLayout mGroupBuyInfoLayout;
    private TextView mGroupBuyPrice;
    private TextView mSoldAmount;
    private TextView mBuyAlonePrice;
    private GroupBuyCountingView mGroupCountDownView;


    private RelativeLayout mGroupBuyBuyingListLayout;

    private LinearLayout mGroupBuyBuyingList;
    private TextView mGroupDetailGuide;
    private GroupBuyGroupInfo mGroupBuyGroupInfo;

    private LinearLayout mBabyDetailPriceLayout;

    private RelativeLayout mBottomFooterLayout;
    private RelativeLayout mGroupAddCartLayout;
    private RelativeLayout mGroupAddAloneLayout;
    private TextView mAddAlonePrice;
    private RelativeLayout mGroupAddGroupLayout;
    private TextView mAddGroupPrice;

    private RelativeLayout mCountdownLayout;
    private TextView mCountdownHour;
    private TextView mCountdownMin;
    private TextView mCountdownSec;

    private TextView mNumOfBought;
    private TextView mBought;

    private TextView mNumOfRemain;
    private TextView mRemaining;

    protected WebView mWebView;
    private TextView mSlideMoreDetail;
    private LinearLayout mBlockViewLayout;
    private TBLayout mTBLayout;
    private FrameLayout mFragmentContainerLayout;

    private LoadingInfoView mLoadingInfoView;

    private TextView mAddToCartTv;
    private ImageView mAddCart;
    private TextView mNumHint;

    private RelativeLayout mBuyCarContainer;

    private GroupBuyGuidePopupWindow mGroupDetailPopupWindow;

    private SkuContentView mSkuContentView;
    private View mSkuPopShadowView;

    private LayoutInflater mInflater;

    private CustomDialog mGroupBuyGuideDialog;

    private OnTitleBarAlphaChangeListener mTitleBarAlphaChangeListener;

    private NoDoubleClickListener mOnclickListener;
    private BroadcastReceiver mRefreshReceiver;
    private LoadingInfoView.RefreshListener mRefreshListener;

    private void initView(View view) {
        // The top image fills the screen width and the height below the status bar. mScreenWidth
        // and mScreenHeight must be set before this runs, or both sizes come out wrong.
        mTopImgWidth = mScreenWidth;
        mTopImgHeight = mScreenHeight - AppUtil.getStatusBarHeight(mContext);
        mSkuContentView = (SkuContentView) view.findViewById(R.id.sku_content_view);
        mSkuPopShadowView = view.findViewById(R.id.v_sku_pop_up_shadow);

        mSkuPopShadowView.setVisibility(View.GONE);
        // Clears category entries left from an earlier view, so stale paths are not reused.
        mCategoryMap.clear();

        mLoadingInfoView = (LoadingInfoView) view.findViewById(R.id.loading_info_view);
        mLoadingInfoView.setRefreshListener(mRefreshListener);

        initBodyListItems(view);
        initPopUpWindowSkuView();

        mBlockViewLayout = (LinearLayout) view.findViewById(R.id.ll_block_view);
        mTBLayout = (TBLayout) view.findViewById(R.id.tb_layout);
        mTBLayout.setOnPullListener(this);
        mTBLayout.setOnContentChangeListener(this);
        mSlidePageHeader = (CustomScrollView) view.findViewById(R.id.slidescrollview);
        mSlidePageHeader.setOnScrollViewListener(this);
        mSlidePageFooter = (ScrollView) view.findViewById(R.id.slidescrollview_two);
        // This assumes each scroll view's single child is a LinearLayout; any other child type
        // makes the cast throw.
        mSlidePageHeaderContent = (LinearLayout) mSlidePageHeader.getChildAt(0);
        mSlidePageFooterContent = (LinearLayout) mSlidePageFooter.getChildAt(0);
        mWebView = (WebView) view.findViewById(R.id.wv_baby_detail);
        mSlideMoreDetail = (TextView) view.findViewById(R.id.tv_slide_more_detail);
        initWebView();
        mFragmentContainerLayout = (FrameLayout) view.findViewById(R.id.fragment_container_layout);

        mBabyDetailPriceLayout = (LinearLayout) view.findViewById(R.id.ll_price);
        mCategoryPathLayout = (LinearLayout) view.findViewById(R.id.ll_category_path);

        mCategoryPathFirst = (TextView) view.findViewById(R.id.tv_category_path_first);
        mCategoryPathFirst.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mCategoryPathFirst.setOnClickListener(mOnclickListener);

        mCategoryPathDivider = (ImageView) view.findViewById(R.id.iv_category_path_divider);

        mCategoryPathSecond = (TextView) view.findViewById(R.id.tv_category_path_second);
        mCategoryPathSecond.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mCategoryPathSecond.setOnClickListener(mOnclickListener);

        mGroupBuyInfoLayout = (RelativeLayout) view.findViewById(R.id.rl_group_buy_info);
        mGroupBuyPrice = (TextView) view.findViewById(R.id.tv_group_buy_price);
        mBuyAlonePrice = (TextView) view.findViewById(R.id.tv_buy_alone);
        // Paint.setFlags replaces every flag, so anti-aliasing is set again together with
        // strike-through.
        mBuyAlonePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mSoldAmount = (TextView) view.findViewById(R.id.tv_sold_amount);
        mGroupCountDownView = (GroupBuyCountingView) view.findViewById(R.id.tv_countdown);


        mGroupBuyBuyingListLayout = (RelativeLayout) view.findViewById(R.id.rl_group_buy_buying_list);

        mGroupBuyBuyingList = (LinearLayout) view.findViewById(R.id.ll_group_buy_buying);
        mGroupDetailGuide = (TextView) view.findViewById(R.id.tv_group_detail_guide);
        mGroupDetailGuide.setOnClickListener(mOnclickListener);


        mBottomFooterLayout = (RelativeLayout) view.findViewById(R.id.rl_baby_detail_bottom_bar);
        mBottomFooterLayout.setVisibility(View.GONE);
        mGroupAddCartLayout = (RelativeLayout) view.findViewById(R.id.rl_group_add_cart);
        mGroupAddAloneLayout = (RelativeLayout) view.findViewById(R.id.rl_add_alone);
        mGroupAddAloneLayout.setOnClickListener(mOnclickListener);
        mGroupAddGroupLayout = (RelativeLayout) view.findViewById(R.id.rl_add_group);
        mGroupAddGroupLayout.setOnClickListener(mOnclickListener);

        mAddAlonePrice = (TextView) view.findViewById(R.id.tv_single_price);
        mAddGroupPrice = (TextView) view.findViewById(R.id.tv_group_price);

        mCountdownLayout = (RelativeLayout) view.findViewById(R.id.ll_countdown_parent);
        mCountdownLayout.setVisibility(View.GONE);
        mCountdownHour = (TextView) view.findViewById(R.id.tv_countdown_hour);
        mCountdownMin = (TextView) view.findViewById(R.id.tv_countdown_minute);
        mCountdownSec = (TextView) view.findViewById(R.id.tv_countdown_second);

        mNumOfBought = (TextView) view.findViewById(R.id.tv_num_of_bought);
        mBought = (TextView) view.findViewById(R.id.tv_bought);

        mNumOfRemain = (TextView) view.findViewById(R.id.tv_num_of_remain);
        mRemaining = (TextView) view.findViewById(R.id.tv_remaining);

        mAddToCartTv = (TextView) view.findViewById(R.id.tv_add_to_cart);
        mAddCart = (ImageView) view.findViewById(R.id.iv_add_cart);
        mAddCart.setOnClickListener(mOnclickListener);
        mAddCart.setEnabled(false);

        mNumHint = (TextView) view.findViewById(R.id.cart_num);
        mBuyCarContainer = (RelativeLayout) view.findViewById(R.id.cart_container);
        mBuyCarContainer.setOnClickListener(mOnclickListener);

        // These actions reach the receiver only through the in-process LocalBroadcastManager. Each
        // call to initView registers mRefreshReceiver again.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_CART_DATA");
        intentFilter.addAction("ACTION_REFRESH_USER_REVIEW");
        intentFilter.addAction("ACTION_REFRESH_RATE");
        intentFilter.addAction("com.zalleren.ACTION_REFRESH_QA_ANSWER");
        // A filter matches only intents whose categories it all contains, so this lets broadcasts
        // tagged CATEGORY_DEFAULT through.
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        BoxApplication.getLocalBroadcastManager().registerReceiver(mRefreshReceiver,
            intentFilter);
        // The cart badge starts from the shared CART_COUNT value, not from this product's data.
        refreshCartIcon(Constants.CART_COUNT, mNumHint);
        // The listener is optional. When it is set, it receives an alpha of 0 and a lightning-sale
        // value of 1 as the starting state.
        if (mTitleBarAlphaChangeListener != null) {
            mTitleBarAlphaChangeListener.onAlphaChangeListener(0.0f);
            mTitleBarAlphaChangeListener.onLightningSaleListener(1f);
        }
    }

    /**
     * Switches between the group-buy price block and the normal price block, and restyles the
     * add-cart button to match. mProductInfo must be set, and in group-buy mode group_buying_price
     * must be non-null because it is unboxed.
     */
    private void initGroupBuyInfoView(boolean is_group_buy) {
        int sdk = Build.VERSION.SDK_INT;
        if (is_group_buy) {
            //start loading the data
            loadGroupBuyingListInfo();

            mBabyDetailPriceLayout.setVisibility(View.GONE);

            String currencySymbol = AppConfigUtil.getInstance().getSymbold(
                mProductInfo.currency);
            // The group price shows the currency code followed by the symbol. The struck-through
            // alone price shows only the symbol and uses original_price.
            mGroupBuyPrice.setText(mProductInfo.currency + " " + currencySymbol + BabyTextUtil
                .getPriceText(
                    mProductInfo.currency,
                    mProductInfo.group_buying_price.doubleValue()));
            mBuyAlonePrice.setText(currencySymbol
                + BabyTextUtil.getPriceText(
                mProductInfo.currency,
                mProductInfo.original_price));
            //the layout Counting down View
            mGroupBuyInfoLayout.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(mProductInfo.groupbuy_end_time)) {
                // groupbuy_end_time must be a numeric epoch time in milliseconds, or Long.valueOf
                // throws NumberFormatException. If the end is 90,000 ms away, 90,000 is passed. An
                // end time already past gives a negative count, which is passed unchanged.
                long millseconds = Long.valueOf(mProductInfo.groupbuy_end_time)
                    - System.currentTimeMillis();
                mGroupCountDownView.setCountingMillSeconds(millseconds);
            }
            final Drawable drawable;
            // The getDrawable overload that takes a Theme exists only from API 21; older versions
            // use the single-argument form.
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = mContext.getResources().getDrawable(R.drawable.btn_spacer_bg_h, null);
            } else {
                drawable = mContext.getResources().getDrawable(R.drawable.btn_spacer_bg_h);
            }

            // setBackground exists only from API 16; setBackgroundDrawable covers older versions.
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                mAddCart.setBackgroundDrawable(drawable);
            } else {
                mAddCart.setBackground(drawable);
            }
        } else {
            // The normal branch also calls setBuyCarStatus before restyling the button. The
            // group-buy branch starts loading the buying list instead.
            setBuyCarStatus();
            final Drawable drawable;
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = mContext.getResources().getDrawable(R.drawable.btn_spacer_bg,
                    null);
            } else {
                drawable = mContext.getResources().getDrawable(
                    R.drawable.btn_spacer_bg);
            }
            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                mAddCart.setBackgroundDrawable(drawable);
            } else {
                mAddCart.setBackground(drawable);
            }
            mBabyDetailPriceLayout.setVisibility(View.VISIBLE);
            mGroupBuyInfoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A new popup is created on every call. index is passed through unchanged together with the
     * group's member count, effective time and currency.
     */
    private void showGroupDetailPopupWindow(int index) {
        mGroupDetailPopupWindow = new GroupBuyGuidePopupWindow(mContext, mOnclickListener);
        mGroupDetailPopupWindow.initGroupDetailData(mGroupBuyGroupInfo, index,
            mProductInfo.groupbuy_member_num,
            mProductInfo.groupbuy_effective_time,
            mProductInfo.currency);
        // The popup is anchored to the bottom bar's window, at the bottom and centered
        // horizontally, with no offset.
        mGroupDetailPopupWindow.showAtLocation(mBottomFooterLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void showGroupBuyGuideDetailDialog() {
        // The dialog is built on the first call and reused afterwards, so its text reflects
        // mProductInfo as it was at that first call.
        if (mGroupBuyGuideDialog == null) {
            final View contentView = mInflater
                .inflate(R.layout.layout_common_dialog_group_buy_guide, null);
            String currency = AppConfigUtil.getInstance().getSymbold(
                mProductInfo.currency);
            TextView dialog_guide_title = (TextView) contentView
                .findViewById(R.id.tv_group_buying_guide_title);
            dialog_guide_title.setText(R.string.groupbuying_faq_title);
            dialog_guide_title.getPaint().setFakeBoldText(true);

            // The tips line is filled with the symbol plus the group price and the member count.
            // The FAQ headings follow, separated by blank lines.
            final String total = String.format(mContext
                    .getString(R.string.group_buy_tips_for_dialog),
                currency
                    + BabyTextUtil.getPriceText(
                    mProductInfo.currency,
                    mProductInfo.group_buying_price.doubleValue()),
                mProductInfo.groupbuy_member_num)
                + "\n\n" + mContext.getString(R.string.groupbuy_faq_header) +
                "\n\n 1." + mContext.getString(R.string.how_to_join) +
                "\n\n 2." + mContext.getString(R.string.does_groupbuying_lowest_price) +
                "\n\n 3." + mContext.getString(R.string.does_groupbuy_same_product) +
                "\n\n 4." + mContext.getString(R.string.does_groupbuying_failed_order) +
                "\n\n " + String.format(
                mContext.getString(R.string.group_buying_price_auto),
                (mProductInfo.groupbuy_member_num - 1),
                Long.valueOf(mProductInfo.groupbuy_effective_time) / 3600) +
                "\n\n " + mContext.getString(R.string.how_to_view_free_shipping_status);


            TextView dialog_guide_content = (TextView) contentView.findViewById(R.id.tv_dialog_guide_content);
            dialog_guide_content.setText(total);

            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
            builder.setContentView(contentView);
            builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            mGroupBuyGuideDialog = builder.create();
        }
        mGroupBuyGuideDialog.show();
    }

    /**
     * title and message are string resource ids, not text. A new dialog is inflated and shown on
     * every call.
     */
    public void showGroupBuyFailedReasonDialog(int title, int message) {
        View contentView = mInflater.inflate(R.layout.dialog_item_group_buy_failed_reason, null);
        TextView dialogContent = (TextView) contentView.findViewById(R.id.tv_dialog_group_buy_failed_reason);
        dialogContent.setText(message);
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setContentView(contentView);
        builder.setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setTitle(title);
        CustomDialog dialog = builder.create(true);
        dialog.show();

    }

    /**
     * Always shows the bottom bar. In group-buy mode it shows the two-button alone/group layout in
     * place of the single add-cart button.
     */
    private void initBottomAddCartLayout(boolean isGroupBuy) {

        mBottomFooterLayout.setVisibility(View.VISIBLE);
        if (isGroupBuy) {

            String currencySymbol = AppConfigUtil.getInstance().getSymbold(
                mProductInfo.currency);
            // The alone button uses sale_price, while the group-buy header shows original_price.
            mAddAlonePrice.setText(currencySymbol
                + BabyTextUtil.getPriceText(
                mProductInfo.currency,
                mProductInfo.sale_price));
            mAddGroupPrice.setText(currencySymbol
                + BabyTextUtil.getPriceText(
                mProductInfo.currency,
                mProductInfo.group_buying_price.doubleValue()));

            mGroupAddCartLayout.setVisibility(View.VISIBLE);
            // INVISIBLE hides these views but keeps their space in the layout, unlike GONE.
            mAddCart.setVisibility(View.INVISIBLE);
            mAddToCartTv.setVisibility(View.INVISIBLE);
        } else {
            mGroupAddCartLayout.setVisibility(View.INVISIBLE);
            mAddCart.setVisibility(View.VISIBLE);
            mAddToCartTv.setVisibility(View.VISIBLE);
        }
    }
}
