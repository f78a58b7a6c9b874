package com.zalleren.android.ui.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zalleren.android.R;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.ShoppingCartActivity;
import com.zalleren.android.ui.adapter.BabyDetailTopImgPagerAdapter;
import com.zalleren.android.ui.adapter.GiftListAdapter;
import com.zalleren.android.ui.view.AlertDialog;
import com.zalleren.android.ui.view.CustomScrollView;
import com.zalleren.android.ui.view.TBLayout;
import com.zalleren.android.ui.widget.InbuiltListView;
import com.zalleren.android.ui.widget.xlistview.LightningCountingView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.EndTime;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.ToastUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Product detail page with a top image pager, prices, reviews, free gifts and promotion badges. It
 * reacts to scroll, page-change and pull events from its custom layouts.
 */
public class ProductDetailABSlideFragment extends BaseFragment implements
        CustomScrollView.OnScrollViewListener, TBLayout.OnPageChangedListener, TBLayout.OnPullListener{

    private RelativeLayout mCountdownLayout;
    private TextView mCountdownHour;
    private TextView mCountdownMin;
    private TextView mCountdownSec;
    private TextView mNumOfBought;
    private TextView mNumOfRemain;
    private TextView mBought;
    private TextView mRemaining;
    private ImageView mAddCart;
    private TextView mAddToCartTv;
    private View mShipOneDay;
    private TextView mTopImgPageNum;

    private TextView mEdmPrice;

    private LinearLayout mReviewLayout;
    private RatingBar mRatingBar;
    private TextView mRatingCount;

    private TextView mName;
    private TextView mSpecialPrice;
    private TextView mOriginalPrice;
    private TextView mOriginalPriceOff;
    private ProductInfo mProductInfo;

    private LinearLayout mFreeGiftLayout;
    private InbuiltListView mFreeGiftList;
    private GiftListAdapter mGiftListAdapter;

    private ArrayList<ProductPhotoItem> mProductPhotoList;
    private BabyDetailTopImgPagerAdapter mTopImgPagerAdapter;

    private LinearLayout mSizeChartLayout;

    private LinearLayout mSpecificationsLayout;
    private LinearLayout mKeyFeatureLayout;

    private LightningCountingView mEndTimeText;

    private LinearLayout mEdmPriceView;

    private ArrayList<BabyReview> mReviewDataList;

    private LinearLayout mMadeToOrderLayout;
    private LinearLayout mThirtyDatLayout;
    private LinearLayout mShippingLocalLayout;
    private LinearLayout mShipping24HrsLayout;

    private OnTitleBarAlphaChangeListener mTitleBarAlphaChangeListener;


    private ViewPager mTopImgsViewPager;
    private RelativeLayout mTopImgs;
    private int mTopImgWidth;
    private boolean isSquare = true;

    private boolean isLightningSale = false; //Sale tag.detect isLightningSale;
    private EndTime.CountdownBean mBeans;

    private String mProductID = "";
    private ArrayList<Integer> likeList = new ArrayList<Integer>();

    private boolean mIsProductPhotoDataLoaded = false;
    private boolean mIsProductPhotoSuccessResponse = true;
    private boolean mIsSpecificationsResponse = false;
    private boolean mIsKeyFeatureRponse = true;
    private boolean mIsProductDetailLoaded = true;
    private boolean mIsReviewResponse = false;
    private boolean mIsDetailSuccessResponse = false;
    private boolean mIsFreeGiftEmpty = true;

    private BabyDetailTopImgPagerAdapter.OnGalleryItemClickListener mTopImgsItemClickListener;
    private ViewPager.OnPageChangeListener mTopImgPageChangeListener;
    private AdapterView.OnItemClickListener mOnGiftListItemClickListener;

    @Override
    public void onFailure(RequestType requestType, Object data) {
        switch (requestType) {
            case TYPE_ITEM_GET:

                mIsDetailSuccessResponse = false;
                mIsFreeGiftEmpty = true;
                hideProgressBar();

                if (data != null && data instanceof String) {
                    String error_msg = (String) data;
                    String sub_error_mag = "Item not found in our system";

                    // An "Item not found" message gets a dialog whose OK button closes the screen.
                    // The break inside this block skips clearing the photos and showing the error
                    // view, so the dialog is the only feedback.
                    if (error_msg.indexOf(sub_error_mag) != -1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setDialogMessage(error_msg);
                        builder.setPositiveBut(mContext.getResources().getString(R.string.common_dialog_button_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(getActivity() != null) {
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(2130968606, 2130968607);                                }
                            }
                        });
                        builder.create(false).show();
                        break;
                    }
                }

                if (mProductPhotoList != null) {
                    mProductPhotoList.clear();
                }
                mIsProductPhotoDataLoaded = false;

                showErrorView();
                break;
            // A product-details failure is handled the same way as a specifications failure.
            case TYPE_ITEMS_PRODUCT_DETAILS:
            case TYPE_ITEMS_SPECIFICATIONS:
                mIsSpecificationsResponse = true;

                mKeyFeatureLayout.setVisibility(View.GONE);
                mSpecificationsLayout.setVisibility(View.GONE);
                mSizeChartLayout.setVisibility(View.GONE);

                // The progress bar is hidden only once all six load flags are true. Each failure
                // branch sets its own flag first, so one failed request still counts as answered
                // and does not hold the bar up forever.
                if (mIsDetailSuccessResponse && mIsProductPhotoSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded) {
                    hideProgressBar();
                }
                break;
            case TYPE_ITEM_REVIEWS_GET:
                mIsReviewResponse = true;
                // The review section is hidden only when no review data has arrived at all.
                if (mReviewDataList == null) {
                    mReviewLayout.setVisibility(View.GONE);
                }

                if (mIsDetailSuccessResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse && mIsReviewResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded) {
                    hideProgressBar();
                }
                break;
            case TYPE_ITEMS_KEYFEATURE:
                mIsKeyFeatureRponse = true;
                mKeyFeatureLayout.setVisibility(View.GONE);
                if (mIsDetailSuccessResponse && mIsProductPhotoSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded) {
                    hideProgressBar();
                }
                break;
            case TYPE_REVIEW_PRODUCT_PHOTO:
                mIsProductPhotoSuccessResponse = true;
                // The page counter is updated only when the item request itself succeeded.
                if (mIsDetailSuccessResponse) {
                    if (mProductPhotoList != null) {

                        mTopImgPageNum.setVisibility(View.VISIBLE);
                        mTopImgPageNum.setText(String.format(mContext.getResources().getString(R.string.baby_detail_display_img_num), 1, mProductPhotoList.size()));
                    }
                    if (mIsDetailSuccessResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse && mIsReviewResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded) {
                        hideProgressBar();
                    }
                }
                break;
            case TYPE_USER_FAVORITE_ISMY:
                setFavoriteStatus(false);
                break;
            case TYPE_USER_FAVORITE_ADD:
                LocalFavorites.getInstance().add(mProductID, mProductInfo);
                mProductInfo.is_favorited = true;
                mProductInfo.favorite_times++;
                setFavoriteStatus(false);
                break;
            case TYPE_USER_FAVORITE_REMOVE:
                LocalFavorites.getInstance().remove(mProductID);
                mProductInfo.is_favorited = false;
                mProductInfo.favorite_times--;
                setFavoriteStatus(false);
                break;
            case TYPE_SHOPPINGCART_ADD:
                if (data != null && data instanceof String) {
                    ToastUtil.showMessage(mContext, (String)data);
                }
                hideProgressBar();
                break;
            case TYPE_ITEM_REVIEW_LIKE:
                if (data != null && data instanceof String) {
                    // likeList is consumed in order: each like failure takes the oldest queued
                    // review position and removes it. Which toast is shown depends on the network
                    // type and on whether that review is already marked as liked.
                    if (likeList.size() > 0) {
                        int position = likeList.get(0);
                        likeList.remove(0);
                        if (AppUtil.getNetWorkType().equalsIgnoreCase("")) {
                            ToastUtil.showMessage(mContext, getString(R.string.baby_product_network_error_warning));
                        } else {
                            if (mReviewDataList.get(position).isLike) {
                                ToastUtil.showMessage(mContext, getString(R.string.baby_product_like_hint_already_like));
                            }else {
                                ToastUtil.showMessage(mContext, getString(R.string.baby_product_network_error_warning));
                            }
                        }
                    }
                }

                break;
            case TYPE_PROMOTION_JOIN_SUPER_SALE:
                Toast.makeText(mContext, "Pleast try again later.", Toast.LENGTH_LONG).show();
                break;
            case TYPE_PROMOTION_ISWINNER:
                Toast.makeText(mContext, "Sorry,you failed in lightning sale", Toast.LENGTH_LONG).show();
                break;
            case TYPE_ITEMS_OVERSEASKU_GET:
                hideProgressBar();
                if (data != null && data instanceof String) {
                    String error_msg = (String) data;
                    String sub_error_mag = "sku not found in our system";
                    if (error_msg.indexOf(sub_error_mag) != -1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setDialogMessage(error_msg);
                        builder.setPositiveBut(mContext.getResources().getString(R.string.common_dialog_button_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        break;
                    }
                }
                showErrorView();
                break;
        }
    }

    /**
     * Fills the header views from mProductInfo, then sets the price, reviews, gifts, images and
     * badges. mProductInfo must be non-null here.
     */
    private void setBabyDetailInfo() {

        if (!TextUtils.isEmpty(mProductInfo.item_name)
                && !TextUtils.isEmpty(mProductInfo.item_id)) {
            String nameWithId = mProductInfo.item_name + " #"
                    + mProductInfo.item_id;
            SpannableStringBuilder style = new SpannableStringBuilder(
                    nameWithId);
            // The span starts one character before the id so the "#" is grayed too. For name
            // "Shirt" and id "123", the text is "Shirt #123", index is 7 and the span covers
            // "#123". indexOf returns the first match, so an id that also appears inside the name
            // grays from that earlier point. The index > 0 check keeps index - 1 from going
            // negative.
            int index = nameWithId.indexOf(mProductInfo.item_id);
            if (index > 0) {
                style.setSpan(
                        new ForegroundColorSpan(mContext.getResources()
                                .getColor(R.color.yj_community_gray)), index - 1,
                        nameWithId.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mName.setText(style);
        } else {
            mName.setText(mProductInfo.item_name);
        }

        setPrice();
        setReviewInfo();
        setFreeGift();
        setTopImgFlowView();
        setSpecialPromotionsInfo();

    }

    private void setTopImgFlowView() {
        // A missing shape counts as square. Only an explicit value other than "square" gives the
        // taller frame.
        isSquare = mProductInfo.item_img_shape !=null && !mProductInfo.item_img_shape.equalsIgnoreCase("square") ? false : true;
        // A non-square frame is 1.335 times the width. For example, a width of 720 gives a height
        // of 961.
        int height = isSquare ? mTopImgWidth : (int) ((mTopImgWidth) * 1.335f);
        ViewGroup.LayoutParams lp = mTopImgs.getLayoutParams();
        lp.height = height;
        mTopImgs.setLayoutParams(lp);
        initFlowViewData();
        if (mIsProductPhotoSuccessResponse) {
            mTopImgPageNum.setVisibility(View.VISIBLE);
            mTopImgPageNum.setText(String.format(mContext.getResources().getString(R.string.baby_detail_display_img_num), 1, mProductPhotoList.size()));
        }
    }

    private void initFlowViewData() {
        if (mProductPhotoList == null) {
            mProductPhotoList = new ArrayList<ProductPhotoItem>();
        }

        // Walking backwards and inserting at index 0 keeps the product images in their own order
        // while placing them ahead of anything already in the list. For images A, B, C the list
        // becomes A, B, C, then the earlier entries. item_imgs_small must have at least as many
        // entries as item_imgs.
        for (int i = mProductInfo.item_imgs.size() - 1; i >= 0; --i) {
            ProductPhotoItem item = new ProductPhotoItem();
            item.isUserReviewPhoto = false;
            item.reviewImg.bigimage = mProductInfo.item_imgs.get(i).img_url;
            item.reviewImg.smallimage = mProductInfo.item_imgs_small.get(i).img_url;
            mProductPhotoList.add(0, item);
        }

        mTopImgPagerAdapter = new BabyDetailTopImgPagerAdapter(mContext, mProductPhotoList, mTopImgsItemClickListener);
        mTopImgsViewPager.setAdapter(mTopImgPagerAdapter);
        mTopImgsViewPager.setOnPageChangeListener(mTopImgPageChangeListener);
        // Two pages on each side of the current one stay loaded.
        mTopImgsViewPager.setOffscreenPageLimit(2);
        mTopImgsViewPager.setCurrentItem(0);
    }

    /**
     * mTitleBarAlphaChangeListener must be set before this runs whenever mProductInfo is present.
     */
    private void setLightingLogoStatus() {
        if (mProductInfo != null) {
            if (mProductInfo.isShowProductInfo() && !mProductInfo.is_group_buying) {
                mTitleBarAlphaChangeListener.onLightningSaleVisibleListener(true);
            } else {
                mTitleBarAlphaChangeListener.onLightningSaleVisibleListener(false);
            }
        }
    }

    private void setBuyCarStatus() {

        if (mProductInfo != null) {

            // This condition matches setLightingLogoStatus, so the title-bar lightning logo and
            // the countdown block appear together.
            if (mProductInfo.isShowProductInfo() && !mProductInfo.is_group_buying) {

                isLightningSale = true;
                Resources res = getResources();
                mCountdownLayout.setVisibility(View.VISIBLE);
                List<TextView> mTimes = new ArrayList<TextView>();
                mTimes.add(mCountdownHour);
                mTimes.add(mCountdownMin);
                mTimes.add(mCountdownSec);
                mNumOfBought.setText(String.valueOf(mProductInfo.lightningSaleBought));
                mNumOfRemain.setText(String.valueOf(mProductInfo.lightningSaleRemain));
                mBought.setText(res.getString(R.string.product_detail_lightingsale_bought) + ",");
                mRemaining.setText(res.getString(R.string.product_detail_lightingsale_remaining) + "!");
                EndTime mEndTimes = new EndTime();
                mBeans = mEndTimes.new CountdownBean();
                mBeans.setIsTimeTvs(true);
                // lightningSaleEndTime must be a numeric string. Long.parseLong throws on null or
                // non-digit text.
                mBeans.setSeconds(EndTime.getDiffTime(Long.parseLong(mProductInfo.lightningSaleEndTime)));
                mBeans.setTimeTvs(mTimes);
                EndTime.MyHandler timesHandler = mEndTimes.new MyHandler(mBeans);
                // Message 1 is sent after one second, which starts the countdown ticking on the
                // hour, minute and second views.
                Message timeMessage = timesHandler.obtainMessage(1);
                timesHandler.removeMessages(1);
                timesHandler.sendMessageDelayed(timeMessage, 1000);
                if (mProductInfo.lightningSaleVersion == 2) {
                    Drawable imgLightningSale = res.getDrawable(R.drawable.bit_lightning_icon);
                    // setCompoundDrawables uses the drawable's existing bounds, so the bounds must
                    // be set here or the icon is drawn with empty size.
                    imgLightningSale.setBounds(0, 0, imgLightningSale.getMinimumWidth(), imgLightningSale.getMinimumHeight()); //获取左边Drawable的高和宽
                    mAddToCartTv.setText(R.string.cart_add_lue_btn);
                    mAddToCartTv.setCompoundDrawables(imgLightningSale, null, null, null);
                    mAddCart.setClickable(true);
                } else {
                    mAddToCartTv.setText(R.string.add_to_cart);
                    mAddCart.setClickable(true);
                }
            } else {

                // Only "onsale" leaves the cart button clickable. "outofstock" shows the
                // out-of-stock label, and any other status is shown as raw text with the button
                // disabled.
                if ("onsale".equals(mProductInfo.item_status)) {
                    //onsale
                    mAddToCartTv.setText(R.string.add_to_cart);
                    mAddCart.setClickable(true);
                } else if ("outofstock".equals(mProductInfo.item_status)) {
                    //outofstock
                    mAddToCartTv.setText(R.string.cart_out_of_stock_button_text);
                    mAddCart.setClickable(false);
                } else{
                    //others
                    mAddToCartTv.setText(mProductInfo.item_status);
                    mAddCart.setClickable(false);
                }
            }
        }
    }

    private void setPrice() {
        if (mProductInfo != null) {

            // An empty or null currency is normalized to "" so that the price text never starts
            // with "null".
            if (TextUtils.isEmpty(mProductInfo.currency)) {
                mProductInfo.currency = "";
            }

            String fuString = AppConfigUtil.getInstance().getSymbold(mProductInfo.currency);
            mSpecialPrice.setText(mProductInfo.currency + " " + fuString + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.sale_price));

            if (mProductInfo.discount <= 0) {
                mOriginalPrice.setVisibility(View.GONE);
                mOriginalPriceOff.setVisibility(View.GONE);
                mShipOneDay.setVisibility(View.GONE);
            } else {
                // The discount countdown shows only while the end timestamp is still in the future
                // and the product is neither a lightning sale nor group buying. Long.valueOf
                // throws if the timestamp is not numeric.
                if (mProductInfo.discount_end_timestamp != null && Long.valueOf(mProductInfo.discount_end_timestamp) - System.currentTimeMillis() > 0
                        && !mProductInfo.isShowProductInfo() && !mProductInfo.is_group_buying) {
                    // show discount countdown
                    mShipOneDay.setVisibility(View.VISIBLE);
                    // The counter starts one second before the current time.
                    mEndTimeText.setCountingSeconds(System.currentTimeMillis() - 1000,
                            Long.valueOf(mProductInfo.discount_end_timestamp));
                }

                mOriginalPrice.setText(fuString + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.original_price));
                mOriginalPrice.setVisibility(View.VISIBLE);
                mOriginalPriceOff.setVisibility(View.VISIBLE);
                // Shows the discount as a percentage, for example "  30% off" with the localized
                // suffix.
                mOriginalPriceOff.setText("  " + mProductInfo.discount + "% " + mResources.getString(R.string.baby_detail_price_off));
            }

            // The literal strings "null" and "(null)" are treated as no EDM price. In that case
            // the stored value under "pref_edm_key_" plus the item id is cleared instead of being
            // shown.
            if (!TextUtils.isEmpty(mProductInfo.edm_price)
                    && !"null".equalsIgnoreCase(mProductInfo.edm_price)
                    && !"(null)".equalsIgnoreCase(mProductInfo.edm_price)) {
                mEdmPriceView.setVisibility(View.VISIBLE);
                mEdmPrice.setText(String.format("%s %s %s", mProductInfo.currency, fuString, mProductInfo.edm_price));
            } else {
                FileUtil.clearValue("pref_edm_key_" + mProductInfo.item_id);
            }
        }
    }

    // add review count
    private void setReviewInfo() {
        // A rating of zero or less leaves the rating bar as it is.
        if (mProductInfo.review_rating > 0) {
            mRatingBar.setRating(mProductInfo.review_rating);
        }
        if (mProductInfo.review_count > 0) {
            mRatingCount.setVisibility(View.VISIBLE);
            mRatingCount.setText("(" + mProductInfo.review_count + ")");
        } else {
            mRatingCount.setVisibility(View.GONE);
        }
    }

    private void setFreeGift() {
        if (mProductInfo.free_gifts != null && mProductInfo.free_gifts.size() > 0) {
            mGiftListAdapter = new GiftListAdapter(mProductInfo.free_gifts, mContext, mProductInfo.currency);
            mFreeGiftList.setAdapter(mGiftListAdapter);
            mFreeGiftList.setOnItemClickListener(mOnGiftListItemClickListener);
            mFreeGiftLayout.setVisibility(View.VISIBLE);
            // mIsFreeGiftEmpty mirrors whether the gift section is visible.
            mIsFreeGiftEmpty = false;
        } else {
            mFreeGiftLayout.setVisibility(View.GONE);
            mIsFreeGiftEmpty = true;
        }
    }
    private void setSpecialPromotionsInfo() {
        // The made-to-order and thirty-day badges are only ever switched on here, never hidden.
        if (mProductInfo != null) {
            //'made to order'
            if (mProductInfo.is_made_to_order) {
                mMadeToOrderLayout.setVisibility(View.VISIBLE);
            }

            //'thirty day' icon
            if (mProductInfo.is_show_thiry_day_icon) {
                mThirtyDatLayout.setVisibility(View.VISIBLE);
            }

            //shipping layouts
            if (!mProductInfo.is_show_overseas_icon && !mProductInfo.is_show_ship_in_24_hrs_icon) {
                mShippingLocalLayout.setVisibility(View.GONE);
                mShipping24HrsLayout.setVisibility(View.GONE);
            }

            if (mProductInfo.is_show_overseas_icon) {
                mShippingLocalLayout.setVisibility(View.VISIBLE);
            }

            if (mProductInfo.is_show_ship_in_24_hrs_icon) {
                mShipping24HrsLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void skipToShoppingCartActivity() {
        int cart_index = 3;
        // When the feature flag is on and the root screen is already on tab 3, the existing
        // RootActivity is brought forward with an extra asking it to show the cart. Otherwise a
        // separate cart screen is opened.
        if (FileUtil.loadBoolean("feature_ab_ios_ui", false) && RootActivity.mCurrentPage == cart_index) {
            Intent intent = new Intent(mContext,RootActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("on_new_intent", "goo_root_cart");
            startActivity(intent);
        } else {
            Intent intent = new Intent(mContext, ShoppingCartActivity.class);
            startActivity(intent);
        }
        if(getActivity() != null) {
            getActivity().overridePendingTransition(2130968604, 2130968605);
        }
    }
}
