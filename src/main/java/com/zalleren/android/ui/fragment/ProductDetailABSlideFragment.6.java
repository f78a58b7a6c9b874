package com.zalleren.android.ui.fragment;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.CategoryPath;
import com.zalleren.android.model.FavoriteAddStatus;
import com.zalleren.android.model.FavoriteRemoveStatus;
import com.zalleren.android.model.GroupBuyGroupInfo;
import com.zalleren.android.model.IsMyFavorite;
import com.zalleren.android.model.JoinSuperSaleInfo;
import com.zalleren.android.model.KeyFeature;
import com.zalleren.android.model.OverseaSkuItem;
import com.zalleren.android.model.ProductDetails;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.model.PromotionInfor;
import com.zalleren.android.model.ReviewAllPhotosData;
import com.zalleren.android.model.SizeChart;
import com.zalleren.android.model.SpecificationNew;
import com.zalleren.android.model.Specifications;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.item.ItemItemViewGetRequest;
import com.zalleren.android.request.item.ItemUltimatelyBuyGetRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartAddRequest;
import com.zalleren.android.ui.adapter.BabyDetailTopImgPagerAdapter;
import com.zalleren.android.ui.adapter.BabyReviewsAdapter;
import com.zalleren.android.ui.adapter.KeyFeatureAdpter;
import com.zalleren.android.ui.adapter.NewArrivalHorizontalRecyclerViewAdapter;
import com.zalleren.android.ui.adapter.SpecificationsAdpter;
import com.zalleren.android.ui.adapter.UltiBuyHorizontalRecyclerViewAdapter;
import com.zalleren.android.ui.view.CustomScrollView;
import com.zalleren.android.ui.view.GroupBuyDetailCountingView;
import com.zalleren.android.ui.view.PromotionRelaytiveLayout;
import com.zalleren.android.ui.view.SkuContentView;
import com.zalleren.android.ui.view.TBLayout;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.ui.widget.InbuiltListView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BrowseHistory;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.LatestRecord;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.Track;
import java.util.ArrayList;

/**
 * Product detail page that handles the responses of every request it starts in a single onSuccess
 * switch, and reacts to scroll, page-change and pull events.
 */
public class ProductDetailABSlideFragment extends BaseFragment implements CustomScrollView.OnScrollViewListener,
        TBLayout.OnPageChangedListener, TBLayout.OnPullListener {
    private GlideImageLoader mImageLoader;
    private LayoutInflater mInflater;
    private BabyDetailTopImgPagerAdapter mTopImgPagerAdapter;
     private  BabyReviewsAdapter mBabyReviewsAdapter;
    private TextView mBrandName;
    private LinearLayout mSupplierLayout;
    private LinearLayout mThirdPartyShopLayout;
    private TextView mThirdPartyShopName;
    private LinearLayout mBrandLayout;
    private FrameLayout mDetailHeaderView;
    private ImageView mAddCart;
    private LinearLayout mBlockViewLayout;
    private ImageView mBrandImage;
    private ImageView mCategoryPathDivider;
    private TextView mCategoryPathFirst;
    private LinearLayout mCategoryPathLayout;
    private TextView mCategoryPathSecond;
    private GoogleApiClient mClient;
    private CategoryPath mCurrentPath;
    private LinearLayout mFreeGiftLayout;
    private LinearLayout mGroupBuyBuyingList;
    private RelativeLayout mGroupBuyBuyingListLayout;
    private GroupBuyGroupInfo mGroupBuyGroupInfo;
    private KeyFeature mKeyFeature;
    private KeyFeatureAdpter mKeyFeatureAdpter;
    private LinearLayout mKeyFeatureLayout;
    private RecyclerView mNewArrivalHorizontalRecyclerView;
    private NewArrivalHorizontalRecyclerViewAdapter mNewArrivalHorizontalRecyclerViewAdapter;
    private LinearLayout mNewArrivalLayout;
    private ProductDetails mProductDetails;
    private ProductInfo mProductInfo;
    private ArrayList<ProductPhotoItem> mProductPhotoList;
    private PromotionRelaytiveLayout mPromotionRelaytiveLayout;
    private TypedArray mRandomResArray;
    private ArrayList<BabyReview> mReviewDataList;
    private LinearLayout mReviewLayout;
    private InbuiltListView mReviewList;
    private int mScreenWidth;
    private SizeChart mSizeChart;
    private LinearLayout mSizeChartLayout;
    private SkuContentView mSkuContentView;
    private TextView mSoldAmount;
    private SpecificationNew mSpecificationNew;
    private Specifications mSpecifications;
    private SpecificationsAdpter mSpecificationsAdpter;
    private LinearLayout mSpecificationsLayout;
    private TBLayout mTBLayout;
    private String mTopCategoryId;
    private TextView mTopImgPageNum;
    private RecyclerView mUltiBuyHorizontalRecyclerView;
    private UltiBuyHorizontalRecyclerViewAdapter mUltiBuyHorizontalRecyclerViewAdapter;
    private LinearLayout mUltiBuyLayout;
    private TextView mUltiBuyViewAll;
    private Action mViewAction;
    private ArrayList<GroupBuyGroupInfo.GroupBuyGroup> mGroupsArray = new ArrayList<>();
    private String mProductID = "";
    private ArrayList<Integer> likeList = new ArrayList<>();
    private boolean mIsProductPhotoDataLoaded = false;
    private boolean mIsProductPhotoSuccessResponse = true;
    private boolean mIsSpecificationsResponse = false;
    private boolean mIsKeyFeatureRponse = true;
    private boolean mIsProductDetailLoaded = true;
    private boolean mIsReviewResponse = false;
    private boolean mIsDetailSuccessResponse = false;
    private boolean mIsFreeGiftEmpty = true;
    private boolean isLightningSale = false;
    private boolean mIsAddToCartDone;
    protected WebView mWebView;
    private NewArrivalHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener mListener;
    private UltiBuyHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener mUltiBuyListener;
    private NoDoubleClickListener mOnclickListener;
    private View.OnClickListener likeClickListener;

    @Override
	public void onSuccess(RequestType type, Object data) {
		switch (type) {
		case TYPE_ITEM_GET:
			mProductInfo = (ProductInfo) data;
            // A blocked product returns before mIsDetailSuccessResponse is set, so no later
            // response can pass the progress check. The bar is hidden here directly and the whole
            // TBLayout is left invisible.
            if (mProductInfo != null && AppUtil.isNudityProduct(mProductInfo)) {
                mTBLayout.setVisibility(View.INVISIBLE);
                hideProgressBar();
                mBlockViewLayout.setVisibility(View.VISIBLE);
                return;
            } else {
                mBlockViewLayout.setVisibility(View.GONE);
            }

			mIsDetailSuccessResponse = true;
            mTBLayout.setVisibility(View.VISIBLE);
			if (mProductInfo != null) {
                if(mProductInfo.brand_id>0) {
                    mBrandName.setText(mProductInfo.brand_name);
                    if (!TextUtils.isEmpty(mProductInfo.brand_logo_url)) {
                        mImageLoader.setPlaceHolderResId(-1);
                        mImageLoader.loadImage(mProductInfo.brand_logo_url, mBrandImage);
                    }
                    mBrandLayout.setVisibility(View.VISIBLE);
                }

                if (mProductInfo.item_url != null) {
                    String language = FileUtil.loadString("pref_language");
                    if(TextUtils.isEmpty(language)){
                        language="en";
                    }

                    // The host text in item_url is replaced by the Jupiter host plus the language
                    // segment. For example, language "fr" yields host + "/fr". The language falls
                    // back to "en" when none is stored.
                    String jupH = MatchInterfaceFactory.getMatchInterface().getJupiterHost()+"/"+language;
                    String url= mProductInfo.item_url;
                    url = url.replace("api.shop.example",jupH);
                    mViewAction = Action.newAction(
                            Action.TYPE_VIEW,
                            mProductInfo.item_name,
                            Uri.parse(url),
                            Uri.parse("android-app://com.example.shop/shop/product/"
                                    + mProductID));
                    AppIndex.AppIndexApi.start(mClient, mViewAction);
                }

                    if (mProductInfo.item_url != null) {
                        String loadUrl = mProductInfo.desc_url;

                        if (loadUrl != null && !loadUrl.startsWith("http")) {
                            loadUrl = "http://" + loadUrl;
                        }

                        Log.d("tag", "--- loadUrl = " + loadUrl);

                        // Cookies are synced before loadUrl so the first page request carries
                        // them.
                        synCookies(mContext, loadUrl);
                        mWebView.loadUrl(loadUrl);
                    }


            }

            //显示promotion
			if (mProductInfo.promotionInfor != null && !mProductInfo.promotionInfor.promotionArrayList.isEmpty()) {
                //如果没有reward_effect_value类型的promotion，就根据reward_effect_value创建一个并补上
                boolean find=false;
                // If no promotion has type reward_effect_value, one is built from the product's
                // reward_effect_value and appended, so that entry appears once at most.
                for (int i = 0; i < mProductInfo.promotionInfor.promotionArrayList.size(); i++) {
                    PromotionInfor.Promotion tempPromotion = mProductInfo.promotionInfor.promotionArrayList.get(i);
                    if ("reward_effect_value".equals(tempPromotion.promotionType)) {
                        find=true;
                        break;
                    }
                }

                if(!find){
                    PromotionInfor promotionInfor = new PromotionInfor(null, mProductInfo.reward_effect_value);
                    mProductInfo.promotionInfor.promotionArrayList.addAll(promotionInfor.promotionArrayList);
                }
                mPromotionRelaytiveLayout.setData(mProductInfo);
                mPromotionRelaytiveLayout.showFirstThree();
            } else {
                // With no promotions at all, promotionInfor is replaced by one built only from
                // reward_effect_value, so the layout always gets a non-null promotion list.
                PromotionInfor promotionInfor = new PromotionInfor(null,mProductInfo.reward_effect_value);
                mProductInfo.promotionInfor=promotionInfor;
                mPromotionRelaytiveLayout.setData(mProductInfo);
                mPromotionRelaytiveLayout.showFirstThree();
            }
			if (!TextUtils.isEmpty(mProductInfo.cid)) {
				loadCategoryPath(mProductInfo.cid);
			}


			initGroupBuyInfoView(mProductInfo.is_group_buying);
            setLightingLogoStatus();

            loadFavoriteStatus();
            initSelectAttributesView();
            initSkuViewData();
            setBabyDetailInfo();
            initUserReview();
            loadUltimatelyBuyList();

            initBottomAddCartLayout(mProductInfo.is_group_buying);

            loadNewArrival(mProductInfo.cid);
			LatestRecord.getInstance().record(mProductInfo.cid,
					mProductInfo.item_id);
			BrowseHistory.getInstance().update(mProductID);
            // The progress bar stays until all six flags are true. Photos, key features and
            // product detail start as true, so in practice it waits for this item response, the
            // reviews, and either the specifications or the product details response, which both
            // set mIsSpecificationsResponse.
            if (mIsDetailSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded ) {
                hideProgressBar();
            }
            mDetailHeaderView.setVisibility(View.VISIBLE);

            break;
		case TYPE_ITEM_GROUP_BUY_INFO:
			mGroupBuyGroupInfo = (GroupBuyGroupInfo) data;
			if (mGroupBuyGroupInfo != null) {
                    // The sold count is shown only when it is above 0.
                    if(mGroupBuyGroupInfo.totalCount>0)
                    {
                        mSoldAmount.setText(String.format(mContext.getResources().getString(R.string.group_buy_sold_item), mGroupBuyGroupInfo.totalCount));
                        mSoldAmount.setVisibility(View.VISIBLE);
                    }

				if (mGroupBuyGroupInfo.groupList != null
						&& mGroupBuyGroupInfo.groupList.size() > 0) {
					// The old rows and groups are cleared before rebuilding, so a repeated
					// response does not duplicate rows.
					mGroupBuyBuyingList.removeAllViews();
					mGroupsArray.clear();
					mGroupsArray.addAll(mGroupBuyGroupInfo.groupList);
					for (int i = 0; i < mGroupsArray.size(); i++) {
						View item = mInflater.inflate(R.layout.sale_buy_other_list_item, null);
						GroupHolder holder = new GroupHolder();
						holder.mHeaderIcon = (CircleImageView) item.findViewById(R.id.sale_buy_other_item_img);
						holder.mNeedCount = (TextView) item.findViewById(R.id.sale_buy_other_item_count);
						holder.mCountDownView = (GroupBuyDetailCountingView) item.findViewById(R.id.mCountDownView);
						holder.mJoinGroupLayout = (RelativeLayout) item.findViewById(R.id.sale_buy_other_item_go_group);
						holder.mJoinGroupLayout.setOnClickListener(mOnclickListener);
						holder.mGroupDetailLayout = (RelativeLayout) item.findViewById(R.id.mGroupDetailLayout);
						holder.mGroupDetailLayout.setOnClickListener(mOnclickListener);
						GroupBuyGroupInfo.GroupBuyGroup group = mGroupsArray.get(i);
						if (group != null && group.customInfosList != null && group.customInfosList.size() > 0) {
                            ArrayList<GroupBuyGroupInfo.GroupBuyGroupCustomInfo> customInfoList = group.customInfosList;
                            for (int j = 0; j < customInfoList.size(); j++) {
                                GroupBuyGroupInfo.GroupBuyGroupCustomInfo subitem = customInfoList.get(j);
                                // Only the first sponsor's photo is used; non-sponsors are skipped
                                // and the loop breaks after the sponsor. Groups without a sponsor
                                // keep the layout's default image.
                                if (!subitem.sponsor)
                                    continue;
                                // A missing photo or the literal text "null" picks one of the
                                // resource-array icons by row index modulo 7, for example row 9
                                // uses entry 2. If that entry has no resource, the fallback is
                                // default_user_icon_max.
                                if (TextUtils.isEmpty(subitem.customerPhoto) || "null".equals(subitem.customerPhoto)) {
                                    holder.mHeaderIcon.setImageResource(mRandomResArray.getResourceId(i % 7, R.drawable.default_user_icon_max));
                                } else {
                                    
                                        // The image loader is shared, so the placeholder must be
                                        // set before each load. The brand logo load sets -1 on the
                                        // same loader.
                                        mImageLoader.setPlaceHolderResId(R.drawable.group_buy_user_place_holder_img);
                                        if (subitem.customerPhoto.startsWith("http")) {
                                            mImageLoader.loadImage(subitem.customerPhoto, holder.mHeaderIcon);
                                        } else {
                                            // Photo paths without an "http" prefix are relative
                                            // and are joined to the image host.
                                            String imgUrl = MatchInterfaceFactory.getMatchInterface().getImageHost() + subitem.customerPhoto;
                                            mImageLoader.loadImage(imgUrl, holder.mHeaderIcon);
                                        }
                                   
                                }
                                break;
                            }

                            String text;
                            int count_position;
                            if (group.needCount > 1) {
                                text = String.format(mContext.getString(R.string.sale_buy_other_item), group.needCount);
                                count_position = text.indexOf(String.valueOf(group.needCount));
                            } else {
                                text = String.format(mContext.getString(R.string.sale_buy_other_item_3), group.needCount);
                                count_position = text.indexOf(String.valueOf(group.needCount));
                            }
                            int span_length;
                            // span_length is the digit count of needCount for 0 to 999, so only
                            // the number gets the red span; for example 45 gives 2 and 7 gives 1.
                            // Values of 1000 or more still color only 3 characters, and negatives
                            // color 1.
                            if (group.needCount >= 100) {
                                span_length = 3;
                            } else if (group.needCount >= 10) {
                                span_length = 2;
                            } else if (group.needCount >= 0) {
                                span_length = 1;
                            } else {
                                span_length = 1;
                            }
                            SpannableStringBuilder style = new SpannableStringBuilder(text);
                            // count_position is 0 when the number opens the text and -1 when
                            // indexOf does not find it; both cases color the first span_length
                            // characters red and the rest black.
                            if (count_position <= 0) {
                                style.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, span_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                style.setSpan(new ForegroundColorSpan(0xFF000000), span_length, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                style.setSpan(new ForegroundColorSpan(0xFF000000), 0, count_position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                style.setSpan(new ForegroundColorSpan(0xFFFF0000), count_position, count_position + span_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                style.setSpan(new ForegroundColorSpan(0xFF000000), count_position + span_length, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                          
                            holder.mNeedCount.setText(style);

                            // endTime must be epoch milliseconds in numeric form, because
                            // Long.valueOf throws NumberFormatException on other text. The
                            // remaining time is negative once the group has ended.
                            if (!TextUtils.isEmpty(group.endTime)) {
                                long millseconds = Long.valueOf(group.endTime) - System.currentTimeMillis();
                                holder.mCountDownView.setCountingMillSeconds(millseconds);
                            }
						    // The join button carries the group-buy id for the click listener
						    // shared by all rows.
						    holder.mJoinGroupLayout.setTag(group.groupbuyId);
						    // The detail row is tagged with its index into mGroupsArray, not with
						    // the group id, so the click handler can look the group up there. Rows
						    // for groups without custom info are not added, but the indexes still
						    // match mGroupsArray.
						    holder.mGroupDetailLayout.setTag(i);
						    mGroupBuyBuyingList.addView(item);
                        }
					}
					// The list section is shown even when every group was skipped and no row was
					// added.
					mGroupBuyBuyingListLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
        case TYPE_ITEM_GROUP_BUY_INFO_BY_ID:
            GroupBuyGroupInfo groupInfo = (GroupBuyGroupInfo) data;
            if(groupInfo!=null&&groupInfo.groupList!=null&&groupInfo.groupList.size()>0)
            {
                GroupBuyGroupInfo.GroupBuyGroup group = groupInfo.groupList.get(0);
                // The checks run in this order: the product's group-buy end time first, then
                // needCount of 0, which shows the failure dialog, then the group's own end time.
                // Only when all pass does it add to cart. Only the first group in the response is
                // checked.
                long endTime = Long.valueOf(mProductInfo.groupbuy_end_time) - System.currentTimeMillis();
                if(endTime <= 0){
                    showGroupBuyFailedReasonDialog(R.string.notifycation,R.string.sale_buy_timeout);
                }else{
                    if(group.needCount==0)
                    {
                        showGroupBuyFailedReasonDialog(R.string.sale_buy_failed_title,R.string.sale_buy_failed_tip);
                    }else{
                        long  groupFinishTime=  Long.valueOf(group.endTime) - System.currentTimeMillis();
                        if(groupFinishTime<=0)
                        {
                            showGroupBuyFailedReasonDialog(R.string.notifycation,R.string.sale_buy_timeout);
                        } else{
                            addToCartBtnClick();
                        }
                    }
                }
            }

            break;
		case TYPE_ITEMS_PRODUCT_DETAILS:
			// This case and TYPE_ITEMS_SPECIFICATIONS set the same flag, so either response
			// satisfies the progress check.
			mIsSpecificationsResponse = true;
			mProductDetails = (ProductDetails) data;
			// These sections are only ever made visible here, never hidden. The progress check
			// runs only when the response is non-null.
			if (mProductDetails != null) {

                if (mProductDetails.specification != null && mProductDetails.specification.specificationItemList != null && mProductDetails.specification.specificationItemList.size() > 0) {
                    mSpecificationNew = mProductDetails.specification;
                    mSpecificationsLayout.setVisibility(View.VISIBLE);
                }
                if (mProductDetails.keyfeature != null && mProductDetails.keyfeature.keyfeatureItemList != null && mProductDetails.keyfeature.keyfeatureItemList.size() > 0) {
                    mKeyFeature = mProductDetails.keyfeature;
                    mKeyFeatureLayout.setVisibility(View.VISIBLE);
                }
                if (mProductDetails.sizeChart != null && mProductDetails.sizeChart.items != null && mProductDetails.sizeChart.items.size() > 0) {
                    mSizeChart = mProductDetails.sizeChart;
                    mSizeChartLayout.setVisibility(View.VISIBLE);
                }
                if (mIsDetailSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded ) {
                    hideProgressBar();
                }
            }

			break;
		case TYPE_CATEGORIES_NEW_ARRIVAL:

			// New arrivals load in two steps: this response gives item ids, and TYPE_ITEM_VIEW_GET
			// then supplies the display fields listed in the request.
			if (data == null || ((String[]) data).length == 0) {
				mNewArrivalLayout.setVisibility(View.GONE);
				break;
			}

			String[] ids = (String[]) data;
			ItemItemViewGetRequest itemItemViewGetRequest = new ItemItemViewGetRequest(this);
			itemItemViewGetRequest.get(ids,"item_id,display_text,item_icons,imageUrlDto,sale_price,original_price,is_discount,currency");
			break;
		case TYPE_ITEM_VIEW_GET:
			if (data == null || ((ArrayList) data).size() == 0) {
				mNewArrivalLayout.setVisibility(View.GONE);
				break;
			}
            mNewArrivalLayout.setVisibility(View.VISIBLE);
			mNewArrivalHorizontalRecyclerViewAdapter = new NewArrivalHorizontalRecyclerViewAdapter(mContext, (ArrayList) data);
            mNewArrivalHorizontalRecyclerViewAdapter.setOnRecyclerItemClickListener(mListener);
			mNewArrivalHorizontalRecyclerView.setAdapter(mNewArrivalHorizontalRecyclerViewAdapter);
			break;
        case TYPE_ITEM_ULTIMATELY_BUY_GET:
            if (data == null || ((ItemUltimatelyBuyGetRequest.UltimatelyBuy) data).items.size() == 0) {
                mUltiBuyLayout.setVisibility(View.GONE);
                break;
            }
            ArrayList<ProductInfo> ulti_buy_items = ((ItemUltimatelyBuyGetRequest.UltimatelyBuy) data).items;
            // "View all" is hidden below 12 items, so 11 hides it and 12 keeps it. Nothing here
            // shows it again.
            if(ulti_buy_items.size()<12)
            {
                mUltiBuyViewAll.setVisibility(View.GONE);
            }
            mUltiBuyLayout.setVisibility(View.VISIBLE);
            mUltiBuyHorizontalRecyclerViewAdapter = new UltiBuyHorizontalRecyclerViewAdapter(mContext, ulti_buy_items);
            mUltiBuyHorizontalRecyclerViewAdapter.setOnRecyclerItemClickListener(mUltiBuyListener);
            mUltiBuyHorizontalRecyclerView.setAdapter(mUltiBuyHorizontalRecyclerViewAdapter);
            // Nested scrolling is turned off so the horizontal list does not take part in the
            // enclosing scroll view's nested scrolling.
            mUltiBuyHorizontalRecyclerView.setNestedScrollingEnabled(false);
            break;

		case TYPE_CATEGORIES_PATH_GET:
			CategoryPath categoryPath;
			ArrayList<CategoryPath> categoryPathList = (ArrayList<CategoryPath>) data;
			if ((categoryPathList != null) && (categoryPathList.size() > 0)) {

				    // The first path entry is the top-level category. The literal text "null"
				    // counts as missing here.
				    mTopCategoryId = categoryPathList.get(0).categories_id;

                    // The third-party shop row needs a third-party product, manufacturer id above
                    // 0, a shop name and a valid top category. Otherwise the supplier row is shown
                    // when the category is valid and the manufacturer id is above 0.
                    if (mProductInfo.is_third_product &&  mProductInfo.manufacturers_id>0 && !TextUtils.isEmpty(mProductInfo.shop_name) && !TextUtils.isEmpty(mTopCategoryId) && !"null".equals(mTopCategoryId)) {
                        mThirdPartyShopName.setText(mProductInfo.shop_name);
                        mThirdPartyShopLayout.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(mTopCategoryId) && !"null".equals(mTopCategoryId) && mProductInfo.manufacturers_id>0){
                        mSupplierLayout.setVisibility(View.VISIBLE);
                    }


				int length = categoryPathList.size();
				// With two or more levels, only the last two are shown: the second-to-last as the
				// first label and the leaf as the second. The leaf becomes mCurrentPath.
				if (length >= 2) {
					categoryPath = categoryPathList.get(length - 1);
					if (categoryPath != null) {
						mCategoryPathSecond.setText(categoryPath.categories_name);
						mCategoryPathSecond.setTag(categoryPath.categories_id);
					}
					categoryPath = categoryPathList.get(length - 2);
					if (categoryPath != null) {
						mCategoryPathFirst.setText(categoryPath.categories_name);
						mCategoryPathFirst.setTag(categoryPath.categories_id);
                        try {

                                TextPaint paint = mCategoryPathSecond.getPaint();

                                String str = mCategoryPathSecond.getText().toString();
                               if (str != null) {
                                    float textLength = Layout.getDesiredWidth(str, 0, str.length(), paint);
                                    // Width budget for the breadcrumb. If the leaf name is at
                                    // least screen width minus divider minus 250 px, the parent
                                    // label and divider are hidden. Otherwise the parent is capped
                                    // at screen minus divider minus leaf width minus 180. For
                                    // example, 1080 screen, 20 divider and 400 leaf gives a max
                                    // width of 480.
                                    if (textLength >= mScreenWidth - mCategoryPathDivider.getWidth() - 250) {
                                        mCategoryPathFirst.setVisibility(View.GONE);
                                        mCategoryPathDivider.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        mCategoryPathFirst.setMaxWidth((int)(mScreenWidth - mCategoryPathDivider.getWidth() - textLength-180));
                                    }
                                }
                       }
                        catch (NoSuchMethodError e)
                        {
                            e.printStackTrace();
                        }
					}
					mCurrentPath = categoryPathList.get(length - 1);
				} else {
					categoryPath = categoryPathList.get(0);
					if (categoryPath != null) {
						mCategoryPathFirst.setText(categoryPath.categories_name);
						mCategoryPathFirst.setTag(categoryPath.categories_id);
					}
					mCurrentPath = categoryPath;
					mCategoryPathSecond.setVisibility(View.GONE);
					mCategoryPathDivider.setVisibility(View.GONE);
				}
				mCategoryPathLayout.setVisibility(View.VISIBLE);
			}
			break;
        case TYPE_ITEM_REVIEWS_GET://评论

            mIsReviewResponse = true;
            mReviewDataList = (ArrayList<BabyReview>)data;
            // An empty or null review list hides the whole review section.
            if (mReviewDataList != null&&mReviewDataList.size()>0) {
                mBabyReviewsAdapter = new BabyReviewsAdapter(mContext, mReviewDataList, likeClickListener);
                mBabyReviewsAdapter.setmProductId(mProductID);
                mReviewList.setAdapter(mBabyReviewsAdapter);
                mReviewList.setOnItemClickListener(mBabyReviewsAdapter);
                // 更新数据
                mBabyReviewsAdapter.notifyDataSetChanged();
                mReviewLayout.setVisibility(View.VISIBLE);
            } else {
                mReviewLayout.setVisibility(View.GONE);
            }

            if (mIsDetailSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded ) {
                hideProgressBar();
            }

            break;
        case TYPE_ITEMS_SPECIFICATIONS:
            mIsSpecificationsResponse = true;
            mSpecifications = (Specifications) data;
            if(mSpecifications!=null&&mSpecifications.specificationsList!=null&&mSpecifications.specificationsList.size()>0) {
                mSpecificationsAdpter = new SpecificationsAdpter(mSpecifications, mContext);
                mSpecificationsLayout.setVisibility(View.VISIBLE);
            }else
            {
                mSpecificationsLayout.setVisibility(View.GONE);
            }

            if (mIsDetailSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded ) {
                hideProgressBar();
                // The free-gift section is revealed only when everything has loaded, and only from
                // the specifications or key-feature response.
                if(!mIsFreeGiftEmpty)
                {
                    mFreeGiftLayout.setVisibility(View.VISIBLE);
                }
            }

            break;
		case TYPE_ITEMS_KEYFEATURE:
			mIsKeyFeatureRponse = true;
			mKeyFeature = (KeyFeature) data;
            if(mKeyFeature!=null&&mKeyFeature.keyfeatureItemList!=null&&mKeyFeature.keyfeatureItemList.size()>0) {
                mKeyFeatureAdpter = new KeyFeatureAdpter(mKeyFeature, mContext);
                mKeyFeatureLayout.setVisibility(View.VISIBLE);
            }else
            {
                mKeyFeatureLayout.setVisibility(View.GONE);
            }

            if (mIsDetailSuccessResponse && mIsReviewResponse && mIsKeyFeatureRponse && mIsProductPhotoSuccessResponse && mIsProductDetailLoaded && mIsSpecificationsResponse) {
                hideProgressBar();
                if(!mIsFreeGiftEmpty)
                {
                    mFreeGiftLayout.setVisibility(View.VISIBLE);
                }
            }
			break;
        case TYPE_REVIEW_PRODUCT_PHOTO:
            mIsProductPhotoSuccessResponse = true;
            if (mProductPhotoList == null) {
                mProductPhotoList = new ArrayList<ProductPhotoItem>();
            }
            // mIsProductPhotoDataLoaded keeps a repeated response from appending the same photos
            // twice. The list is created even when the data is unusable, so the page count below
            // reads 0 instead of failing.
            if (data != null && data instanceof ReviewAllPhotosData && !mIsProductPhotoDataLoaded) {
                ReviewAllPhotosData temp = (ReviewAllPhotosData) data;
                mProductPhotoList.addAll(temp.mUserReviewPhotos);
                if (mTopImgPagerAdapter != null) {
                    mTopImgPagerAdapter.notifyDataSetChanged();
                }
                mIsProductPhotoDataLoaded = true;
            }
            if (mIsDetailSuccessResponse) {
                mTopImgPageNum.setVisibility(View.VISIBLE);
                // The counter always starts at page 1 of the current photo count, and only after
                // the item has loaded.
                mTopImgPageNum.setText(String.format(mContext.getResources().getString(R.string.top_img_page_num), 1, mProductPhotoList.size()));
            }

            if (mIsDetailSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded ) {
                hideProgressBar();
            }
            break;

            case TYPE_USER_FAVORITE_ISMY:
                IsMyFavorite myFav = (IsMyFavorite) data;
                if (myFav != null) {
                    // Favorite responses update the cached product first, so setFavoriteStatus
                    // renders the server's state.
                    mProductInfo.is_favorited = myFav.is_favorited;
                    mProductInfo.favorite_times = myFav.favorite_times;
                }
                setFavoriteStatus(false);
                break;
            case TYPE_USER_FAVORITE_ADD:
                FavoriteAddStatus addStatus = (FavoriteAddStatus) data;
                if (addStatus != null) {
                    mProductInfo.is_favorited = addStatus.add_status;
                    mProductInfo.favorite_times = addStatus.favorite_times;
                }
                setFavoriteStatus(false);
                break;
            case TYPE_USER_FAVORITE_REMOVE:
                FavoriteRemoveStatus removeStatus = (FavoriteRemoveStatus) data;
                if (removeStatus != null) {
                    // The remove response reports success as delete_status, so favorited is its
                    // inverse.
                    mProductInfo.is_favorited = !removeStatus.delete_status;
                    mProductInfo.favorite_times = removeStatus.favorite_times;
                }
                setFavoriteStatus(false);

                // A system-wide broadcast tells the favorites list to drop this product id. The
                // cart and like updates use the local broadcast manager instead.
                Intent it = new Intent();
                it.putExtra(MyFavoritesFragment.REMOVE_FAVOURITE_PID, mProductID);
                it.setAction(MyFavoritesFragment.REMOVE_FAVOURITE);
                it.addCategory(Intent.CATEGORY_DEFAULT);
                mContext.sendBroadcast(it);
                break;
            case TYPE_SHOPPINGCART_ADD:
                if (data instanceof String) {
                    final String count = (String) data;
                    // The preorder id is reset and the cart count is stored before the local
                    // broadcast, so receivers read the new count.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ShoppingCartFragment.reSetUnPreorderId(0);
                            Constants.CART_COUNT = count;
                            Intent intent = new Intent();
                            intent.setAction("ACTION_REFRESH_CART_DATA");
                            intent.putExtra("ACTION_REFRESH_CART_DATA", ""+count);
                            intent.putExtra("ACTION_AUTO_SCROLL_MIGHT_LIKE", true);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                        }
                    }).start();
                }
                hideProgressBar();
                mIsAddToCartDone = true;
                // Only lightning sale version 2 jumps straight to the cart; every other add closes
                // the SKU popup.
                if (isLightningSale && mProductInfo.lightningSaleVersion == 2) {
                    skipToShoppingCartActivity();
                } else {
                    hidePopUpSkuView();
                }

                // Logs the standard add-to-cart app event with the sale price as its value.
                Bundle fbParams = new Bundle();
                fbParams.putString("fb_content_type", mProductInfo.item_id);
                fbParams.putString("fb_currency", mProductInfo.currency);
                Track.getSingleton().getAppEventsLogger().logEvent(
                        "fb_mobile_add_to_cart",
                        mProductInfo.sale_price,
                        fbParams
                );

                break;
            case TYPE_ITEM_REVIEW_LIKE:
                // likeList queues review positions waiting for a like response. Each response
                // toggles the oldest one, adjusts review_like by one and removes it from the
                // queue.
                if (likeList.size() > 0) {
                    int pos = likeList.get(0);
                    mReviewDataList.get(pos).isLike = !mReviewDataList.get(pos).isLike;
                    if (mReviewDataList.get(pos).isLike) {
                        mReviewDataList.get(pos).review_like++;
                    } else {
                        mReviewDataList.get(pos).review_like--;
                    }
                    likeList.remove(0);
                    mBabyReviewsAdapter.notifyDataSetChanged();
                    //发送给列表页更新like
                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_LIKE");
                    intent.putExtra("reviewId", mReviewDataList.get(pos).review_id);
                    intent.putExtra("reply", mReviewDataList.get(pos).reply_count);
                    intent.putExtra("like", mReviewDataList.get(pos).review_like);
                    intent.putExtra("isLike", mReviewDataList.get(pos).isLike);
                    BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                }
                break;
            case TYPE_PROMOTION_JOIN_SUPER_SALE:
                JoinSuperSaleInfo joinSuperSaleInfo = (JoinSuperSaleInfo) data;
                showLightningCown(joinSuperSaleInfo);
                break;
            case TYPE_PROMOTION_ISWINNER:
                int winnerStatus = (Integer)data;
                // Status 2 reserves the purchase and adds the current SKU and quantity with a
                // freshly reset preorder id. Statuses 1 and 0 show a toast and make the
                // add-to-cart button clickable again. Any other value leaves the button as it is.
                switch (winnerStatus) {
                    case 2://winner
                        ShoppingCartFragment.reSetUnPreorderId(0);
                        ShopingCartAddRequest request = new ShopingCartAddRequest(this);
                        request.get(mProductInfo.item_id, mSkuContentView.getUpdateSkuValue(), mSkuContentView.getQty(), ShoppingCartFragment.unique_preorder_id);
                        break;
                    case 1://buyer
                        Toast.makeText(mContext, "You already bought it.", Toast.LENGTH_LONG).show();
                        mAddCart.setClickable(true);
                        break;
                    case 0://notWinner
                        Toast.makeText(mContext, getResources().getText(R.string.lightning_buy_failed_sorry), Toast.LENGTH_LONG).show();
                        mAddCart.setClickable(true);
                        break;
                }
                break;
            case TYPE_ITEMS_OVERSEASKU_GET:
                OverseaSkuItem overseaSkuItem = (OverseaSkuItem) data;
                if (overseaSkuItem != null) {
                    // The processing time and quantity bounds are applied before updateSkuText so
                    // the text shows the new limits.
                    mSkuContentView.updateProcessingTime(overseaSkuItem.time);
                    mSkuContentView.setSkuMaxQty(overseaSkuItem.stockQuantityMax);
                    mSkuContentView.setSkuMinQty(overseaSkuItem.stockQuantityMin);
                    mSkuContentView.updateSkuText();
                }
                break;
		default:
			break;
		}
	}

    /**
     * Holds one group row's views while it is built. The holder is not stored on the row, so it is
     * not reused.
     */
    static final class GroupHolder {
        public GroupBuyDetailCountingView mCountDownView;
        public TextView mNeedCount;
        public CircleImageView mHeaderIcon;
        public RelativeLayout mJoinGroupLayout;
        public RelativeLayout mGroupDetailLayout;
    }

}//end
