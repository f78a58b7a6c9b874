package com.zalleren.android.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.CategoryPath;
import com.zalleren.android.model.FreeGift;
import com.zalleren.android.model.GroupBuyGroupInfo;
import com.zalleren.android.model.ItemImg;
import com.zalleren.android.model.KeyFeature;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.model.PromotionInfor;
import com.zalleren.android.model.SizeChart;
import com.zalleren.android.model.Sku;
import com.zalleren.android.model.SpecificationNew;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.ui.activity.BabyDetailImageGalleryActivity;
import com.zalleren.android.ui.activity.BabyReviewActivity;
import com.zalleren.android.ui.activity.CategoryThreeFloorActivity;
import com.zalleren.android.ui.activity.CategoryTreeMenuActivity;
import com.zalleren.android.ui.activity.KeyFeaturesActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.ProductQAListActivity;
import com.zalleren.android.ui.activity.ProductQaSubmitActivity;
import com.zalleren.android.ui.activity.SizeChartActivity;
import com.zalleren.android.ui.activity.SkuCustomActivity;
import com.zalleren.android.ui.activity.SpecificationActivity;
import com.zalleren.android.ui.activity.SupplierProductsActivity;
import com.zalleren.android.ui.activity.ViewAllUltiBuyProductActivity;
import com.zalleren.android.ui.activity.WebViewCookiesBaseActivity;
import com.zalleren.android.ui.adapter.BabyDetailTopImgPagerAdapter;
import com.zalleren.android.ui.adapter.NewArrivalHorizontalRecyclerViewAdapter;
import com.zalleren.android.ui.adapter.UltiBuyHorizontalRecyclerViewAdapter;
import com.zalleren.android.ui.view.CustomScrollView;
import com.zalleren.android.ui.view.SkuContentView;
import com.zalleren.android.ui.view.TBLayout;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.EndTime;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.Track;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class ProductDetailABSlideFragment extends BaseFragment implements CustomScrollView.OnScrollViewListener,
																		  TBLayout.OnPageChangedListener, TBLayout.OnPullListener {
	
	private final String FIELDS = "item_id,display_text,item_icons,imageUrlDto,sale_price,original_price,is_discount,currency";
	
	private View mRootView;
	private SkuContentView mSkuContentView;
	private View mSkuPopShadowView;
	private int mAddToCartBtnType = 2;
	private ImageView mAddCart;
	private int mTopImgWidth;
	private int mTopImgHeight;
	private RelativeLayout mTopImgs;
	private TextView mTopImgPageNum;
	private TextView mRatingCount;
	private RatingBar mRatingBar;
	private boolean mIsAddToCartDone = false;
	private TextView mNumHint;

	private OnTitleBarAlphaChangeListener mTitleBarAlphaChangeListener;
	private ArrayList<Integer> likeList;
	private Map mCategoryMap;
	private GroupBuyGuidePopupWindow mGroupDetailPopupWindow;
	private Dialog mMadeOrderDialog;
	private CategoryPath mCurrentPath;
	private ViewGroup mScrollCurrView;
	private ViewGroup mScrollNextView;
	protected WebView mWebView = null;
	
	private String mTopCategoryId;
	
	private boolean mIsProductPhotoSuccessResponse;
	private boolean mIsSpecificationsResponse;
	private boolean mIsProductDetailLoaded;
	private boolean mIsReviewResponse;
	private boolean mIsDetailSuccessResponse;
	private boolean mIsFreeGiftEmpty;

	private ProductInfo mProductInfo;
	private SpecificationNew mSpecificationNew;
	private ArrayList<BabyReview> mReviewDataList;
	private ArrayList<ProductPhotoItem> mProductPhotoList;
	private KeyFeature mKeyFeature;
	private SizeChart mSizeChart;
	private GroupBuyGroupInfo mGroupBuyGroupInfo;
	/**
	 * Group-buy state is one of three triples: plain add (false, 0, 0), start a new group (true,
	 * 0, 1), or join the group whose id is in the button tag (true, id, 2).
	 */
	private boolean mAddToCartGroupBuy = false;
	private int mSelectedGroupId = 0;
	private int mAddType = 0;
	private UserReview userReview;
	private String mProductID = "";

	private NewArrivalHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener mListener = new NewArrivalHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener() {
		@Override
		public void onItemClick(View view) {
			// The tag holds the target product id as a String.
			String item_id = (String) view.getTag();
			Intent i = new Intent(mContext, ProductDetailABActivity.class);
			i.putExtra("product_id", item_id);
			startActivity(i);
			// google analysic code
			Track.getSingleton().GAEventTrack(mContext, "product", "new_arrival",
					"single_product", "单品页新品点击", null);

			getActivity().overridePendingTransition(2130968604, 2130968605);
		}
	};

	private UltiBuyHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener mUltiBuyListener = new UltiBuyHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener() {
		@Override
		public void onItemClick(View view) {
			String item_id = (String) view.getTag();
			Intent i = new Intent(mContext, ProductDetailABActivity.class);
			i.putExtra("product_id", item_id);
			startActivity(i);
			// google analysic code
			Track.getSingleton().GAEventTrack(mContext, "product", "YMAL",
					"single_product", "单品页推荐商品点击", null);

			getActivity().overridePendingTransition(2130968604, 2130968605);
		}
	};

	private NoDoubleClickListener mOnclickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            // Every click is ignored until product info has loaded, including the buttons that
            // close popups.
            if (mProductInfo != null) {
                switch (view.getId())
                {
                    case 2131755306:
                    case 2131756455:
                    case 2131756477:
                        // With button type 2, the ordinary add-to-cart buttons clear any group-buy
                        // choice left from an earlier click, so the add is a plain one.
                        if (mAddToCartBtnType == 2) {
                            mAddToCartGroupBuy = false;
                            mSelectedGroupId = 0;
                            mAddType = 0;
                        }
                        // Once a lightning sale has begun, a non-group-buy add requires login. The
                        // break skips the add, so the user has to tap again after logging in.
                        if(EndTime.isLightningSaleBegin(mProductInfo.lightningSaleStartTime) && !mProductInfo.is_group_buying) {
                            if(!AppUtil.isLogin(mContext)){
								AppUtil.jumpLoginForResult((Activity) mContext, "fromProductDetail", 9529);
								break;
                            }
                        }

                        addToCartBtnClick();
                        break;
                    case 2131755307:
                        skipToShoppingCartActivity();
                        // google analysic code
                        Track.getSingleton().GAEventTrack(mContext, "product", "cart",
                                "cart", "单品页购物车按钮点击", null);
                        break;
                    case 2131755274:
                        // The favorite flag and count change locally before the request is sent,
                        // so the screen updates at once.
                        if (mProductInfo.is_favorited) {
                            mProductInfo.is_favorited = false;
                            mProductInfo.favorite_times--;
                            favoriteRemove(mProductID);
                            setFavoriteStatus(true);
                            Track.getSingleton().GAEventTrack(mContext, "product", "favorite_number", "unfavorite", "单品页取消收藏", null);
                        } else {
                            mProductInfo.is_favorited = true;
                            mProductInfo.favorite_times++;
                            favoriteAdd(mProductID, mProductInfo);
                            setFavoriteStatus(true);
                            // google analysic code
                            Track.getSingleton().GAEventTrack(mContext, "product", "favorite_number", "favorite", "单品页收藏", null);
                        }
                        break;
                    case 2131755270:
                    case 2131755294:
                        Intent intentToReviews = new Intent(mContext, BabyReviewActivity.class);
                        UserReview userReview = new UserReview();
                        userReview.pid = mProductID;
                        userReview.item_url_pc = mProductInfo.item_url_pc;
                        userReview.productDetail = mProductInfo.display_text;
                        userReview.productImgUrl = mProductInfo.item_imgs_small.get(0).img_url;
                        // The text is the currency code, a space, then the symbol and the
                        // formatted price from the helpers.
                        userReview.productPrice = mProductInfo.currency + " " + AppConfigUtil.getInstance().getSymbold(mProductInfo.currency)
                                + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.sale_price);
                        intentToReviews.putExtra("user_review", userReview);
                        startActivity(intentToReviews);
                        Track.getSingleton().GAEventTrack(mContext, "product", "resent_reviews", "view_all",
                                "单品页最近评论查看全部", null);
                        if(getActivity() != null){
                            getActivity().overridePendingTransition(2130968604, 2130968605);
                        }
                        break;
                    case 2131755296:
                        Intent intent = new Intent(mContext, SpecificationActivity.class);
                        Bundle bundle = new Bundle();
                        // The specification screen needs a category id. The chosen category path
                        // comes first, then the product's cid with an empty name, and with neither
                        // nothing opens.
                        if(mCurrentPath!=null && !TextUtils.isEmpty(mCurrentPath.categories_id)){
                            intent.putExtra("categories_id", mCurrentPath.categories_id);
                            intent.putExtra("categories_name", mCurrentPath.categories_name);
                        } else if(!TextUtils.isEmpty(mProductInfo.cid)){
                            intent.putExtra("categories_id", mProductInfo.cid);
                            intent.putExtra("categories_name", "");
                        }else{
                            break;
                        }
                        bundle.putSerializable("items", mSpecificationNew);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        if(getActivity() != null){
                            getActivity().overridePendingTransition(2130968604, 2130968605);
                        }
                        break;

                    case 2131755259:
                    case 2131756503:
                        intent = new Intent(mContext, WebViewCookiesBaseActivity.class);
                        intent.putExtra("url", mProductInfo.desc_url);
                        intent.putExtra("title", getString(2131231546));
                        startActivity(intent);
                        if(getActivity() != null){
                            getActivity().overridePendingTransition(2130968604, 2130968605);
                        }
                        break;
                    case 2131756500:
                        intent = new Intent(mContext, KeyFeaturesActivity.class);
                        bundle = new Bundle();
                        bundle.putSerializable("items", mKeyFeature);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        if(getActivity() != null){
                            getActivity().overridePendingTransition(2130968604, 2130968605);
                        }
                        break;
                    case 2131756505:
                        // Only the first size chart item is shown, and nothing happens when there
                        // are none.
                        if(mSizeChart != null && mSizeChart.items != null
                                && mSizeChart.items.size()>0){
                            SizeChart.SizeChartItem item = mSizeChart.items.get(0);
                            intent = new Intent(mContext, SizeChartActivity.class);
                            bundle = new Bundle();
                            bundle.putSerializable("item", item);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            if(getActivity() != null){
                                getActivity().overridePendingTransition(2130968604, 2130968605);
                            }
                        }

                        break;
                    case 2131756507:
                    case 2131756531:
                    case 2131756534:
                        String img_url = "";
                        if (mProductInfo.item_imgs_small.size() > 0) {
                            img_url = mProductInfo.item_imgs_small.get(0).img_url;
                        }
                        String fuString = AppConfigUtil.getInstance().getSymbold(mProductInfo.currency);
                        String salePrice = mProductInfo.currency + " " + fuString + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.sale_price);
                        UserReview itemInfo = new UserReview();
                        itemInfo.pid = mProductID;
                        itemInfo.productDetail = mProductInfo.item_name;
                        itemInfo.productPrice = salePrice;
                        itemInfo.productImgUrl = img_url;
                        intent = new Intent();
                        // Two of the three ids open the Q&A list. The third opens the question
                        // form.
                        if(2131756534 == view.getId() || 2131756507 == view.getId()) {
                            intent.setClass(mContext, ProductQAListActivity.class);
                            intent.putExtra("item_id", mProductID);
                            Track.getSingleton().GAEventTrack(mContext, "product", "Q&A", "view_all", "单品页最近Q&A查看全部", null);
                        } else if(2131756531 == view.getId()) {
                            // When this returns true, the question form is not opened.
                            if(AppUtil.jumpLoginForResult((Activity) mContext, "fromQaList", 9528)){
                                break;
                            }
                            intent.setClass(mContext, ProductQaSubmitActivity.class);
                            Track.getSingleton().GAEventTrack(mContext, "product", "Q&A", "ask_a_new_question", "单品页提新问题", null);
                        }
                        intent.putExtra("item_info", itemInfo);
                        startActivity(intent);
                        if(getActivity() != null){
                            getActivity().overridePendingTransition(2130968604, 2130968605);
                        }
                        break;
                    case 2131756487:
                        Intent shopIntent = new Intent(mContext, SupplierProductsActivity.class);
                        shopIntent.putExtra("type", 0);
                        shopIntent.putExtra("shop_name", mProductInfo.shop_name);
                        shopIntent.putExtra("top_category_id", mTopCategoryId);
                        shopIntent.putExtra("supplier_id", mProductInfo.manufacturers_id);
                        startActivity(shopIntent);
                        getActivity().overridePendingTransition(2130968604, 2130968605);
                        break;
                    case 2131756483:
                        Intent brand = new Intent(mContext, SupplierProductsActivity.class);
                        brand.putExtra("type", 1);
                        brand.putExtra("brand_name", mProductInfo.brand_name);
                        brand.putExtra("brand_id", mProductInfo.brand_id);
                        startActivity(brand);
                        getActivity().overridePendingTransition(2130968604, 2130968605);
                        break;
                    case 2131756492:
                        Intent supplierIntent = new Intent(mContext, SupplierProductsActivity.class);
                        supplierIntent.putExtra("type", 2);
                        supplierIntent.putExtra("top_category_id", mTopCategoryId);
                        supplierIntent.putExtra("supplier_id", mProductInfo.manufacturers_id);
                        startActivity(supplierIntent);
                        getActivity().overridePendingTransition(2130968604, 2130968605);
                        break;
                    case 2131756480:
                        String first_category_id = (String) view.getTag();
                        Intent intent1 = new Intent(mContext, CategoryTreeMenuActivity.class);
                        intent1.putExtra("title", ((TextView)view).getText());
                        intent1.putExtra("cid", first_category_id);
                        if(getActivity() != null){
                            getActivity().startActivity(intent1);
                            getActivity().overridePendingTransition(2130968604, 2130968605);
                        }
                        break;
                    case 2131756482:
                        String second_category_id = (String) view.getTag();
                        Intent intent2 = new Intent(mContext, CategoryThreeFloorActivity.class);
                        intent2.putExtra("title", ((TextView)view).getText());
                        intent2.putExtra("cid", second_category_id);
                        if(getActivity() != null){
                            getActivity().startActivity(intent2);
                            getActivity().overridePendingTransition(2130968604, 2130968605);
                        }
                        break;

                    case 2131756498:
                        showGroupBuyGuideDetailDialog();
                        break;

                    case 2131755998:
                        if(mGroupDetailPopupWindow != null){
                            mGroupDetailPopupWindow.dismiss();
                        }
                        break;
                    case 2131756580:
                        PromotionInfor.Promotion promotion = (PromotionInfor.Promotion) view.getTag();
                        // Promotions whose category id is not in the map do nothing. The map
                        // starts empty in the constructor.
                        if (mCategoryMap.containsKey(promotion.category_id)) {
                            // "1": top level category, "2": product list of the category
                            switch ((String) mCategoryMap.get(promotion.category_id)) {
                                case "1":
                                    Intent categoryIntent = new Intent(mContext, CategoryTreeMenuActivity.class);
                                    categoryIntent.putExtra("title", promotion.category_name);
                                    categoryIntent.putExtra("cid", promotion.category_id);
                                    if(getActivity() != null){
                                        getActivity().startActivity(categoryIntent);
                                        getActivity().overridePendingTransition(2130968604, 2130968605);
                                    }
                                    break;
                                case "2":
                                    ProductListData productListData = new ProductListData();
                                    productListData.mCId = promotion.category_id;
                                    productListData.mTitle = promotion.category_name;
                                    productListData.mFromType = "category_type";
                                    productListData.isNARROW = false;
                                    if(getActivity() != null){
                                        Intent listIntent = new Intent(mContext, ProductListActivity.class);
                                        listIntent.putExtra("data", productListData);
                                        startActivity(listIntent);
                                        getActivity().overridePendingTransition(2130968604, 2130968605);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;

                    case 2131755923:
                        // The group-buy path continues only when jumpLogin returns false. The view
                        // tag must hold an Integer group id.
                        if (!AppUtil.jumpLogin(getActivity(), "fromProductDetail")) {
                            mAddToCartGroupBuy = true;
                            mSelectedGroupId = (Integer)view.getTag();
                            mAddType = 2;
                            loadGroupBuyInfoById();
                        }
                        break;

                    case 2131755952:
                        if (!AppUtil.jumpLogin(getActivity(), "fromProductDetail")) {
                            mAddToCartGroupBuy = true;
                            mSelectedGroupId = (Integer)view.getTag();
                            mAddType = 2;
                            if(mGroupDetailPopupWindow != null){
                                mGroupDetailPopupWindow.dismiss();
                            }
                            loadGroupBuyInfoById();
                        }
                        break;

                    case 2131756458:
                        if (!AppUtil.jumpLogin(getActivity(), "fromProductDetail")) {
                            mAddToCartGroupBuy = true;
                            mSelectedGroupId = 0;
                            mAddType = 1;
                            addToCartBtnClick();
                        }
                        break;

                    case 2131756059:
                        mMadeOrderDialog.dismiss();
                        break;

                    case 2131755278:
                        showMadeToOrderDialog();
                        break;

                    case 2131755919:
                        // The tag must hold an Integer. Only the upper bound of the group list is
                        // checked here.
                        int index = (Integer) view.getTag();
                        if (index < mGroupBuyGroupInfo.groupList.size()) {
                            showGroupDetailPopupWindow(index);
                        }
                        break;

                    case 2131756515:
                        Intent intentViewAll = new Intent(mContext, ViewAllUltiBuyProductActivity.class);
                        intentViewAll.putExtra("product_id", mProductID);
                        startActivity(intentViewAll);
                        // google analysic code
                        Track.getSingleton().GAEventTrack(mContext, "product", "YMAL", "view_all",
                                "单品页推荐商品查看全部", null);
                        getActivity().overridePendingTransition(2130968604, 2130968605);
                        break;

                    default:
                        break;
                }
            }
        }
    };

	private BabyDetailTopImgPagerAdapter.OnGalleryItemClickListener mTopImgsItemClickListener =
			new BabyDetailTopImgPagerAdapter.OnGalleryItemClickListener() {
				@Override
				public void onItemClicked(View v, int position) {

					// Index i below the product's item_imgs size takes that product image's URL,
					// so mProductPhotoList must start with the product photos in the same order,
					// followed by review photos. With 3 product images and 5 photos, entries 0 to
					// 2 come from item_imgs and entries 3 and 4 keep the review URL.
					if (mProductPhotoList == null || getActivity() == null) {
						return;
					}
					ArrayList<ProductPhotoItem> photoList = new ArrayList<ProductPhotoItem>();
					for (int i = 0; i < mProductPhotoList.size(); i++) {
						ProductPhotoItem item = new ProductPhotoItem();
						// 1. The product detail photo
						if (i < mProductInfo.item_imgs.size()) {
							item.reviewImg.bigimage = mProductInfo.item_imgs.get(i).img_url;
						}
						// 2. The User Review photo
						else {
							item.reviewImg.bigimage = mProductPhotoList.get(i).reviewImg.bigimage;
						}
						ProductPhotoItem photoItem = mProductPhotoList.get(i);
						item.approved = photoItem.approved;
						item.isUserReviewPhoto = photoItem.isUserReviewPhoto;
						item.customerName = photoItem.customerName;
						item.customerPhotoUrl = photoItem.customerPhotoUrl;
						photoList.add(item);
					}

					Intent intent = new Intent(mContext,
																BabyDetailImageGalleryActivity.class);
					intent.putExtra("product_photo_list", photoList);
					intent.putExtra("product_photo_list_index", position);
					// Started through the activity, so the result with request code 1 goes to the
					// activity's onActivityResult, not to this fragment.
					getActivity().startActivityForResult(intent, 1);
					getActivity().overridePendingTransition(2130968623, 0);
				}
			};

	private ViewPager.OnPageChangeListener mTopImgPageChangeListener =
			new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset,
										   int positionOffsetPixels) {
					onViewPageScrollAlphaAnimation(position, positionOffset, positionOffsetPixels);
				}

				@Override
				public void onPageSelected(int position) {
					// The label is 1-based, so position 0 of 5 photos passes 1 and 5 to the format
					// string.
					mTopImgPageNum.setText(String
								.format(mContext.getResources().getString(2131231566),
                                        (position + 1), mProductPhotoList.size()));
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {
					// State 0 is the idle state. Both views get full opacity back and are dropped,
					// so the next swipe picks its own pair.
					if (arg0 == 0){
						// Stop scroll
						alphaAnimationView(1.0f, mScrollNextView);
						alphaAnimationView(1.0f, mScrollCurrView);
						mScrollCurrView = null;
						mScrollNextView = null;
					}
				}
			};

	private AdapterView.OnItemClickListener mOnGiftListItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			BaseAdapter adapter = (BaseAdapter)adapterView.getAdapter();
			if (adapter == null) {
				return;
			}
			if (position >= 0 && position < adapter.getCount()) {
				FreeGift gift = (FreeGift)adapter.getItem(position);
				if (gift != null) {
					Intent i = new Intent(mContext, ProductDetailABActivity.class);
					i.putExtra("product_id", gift.item_id);
					startActivity(i);
					if (getActivity() != null) {
						getActivity().overridePendingTransition(2130968604,
																		 2130968605);
					}
				}
			}
		}
	};
	
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_REFRESH_CART_DATA")) {
				String cString = intent.getStringExtra("ACTION_REFRESH_CART_DATA");
				refreshCartIcon(cString, mNumHint);
			} else if (action.equals("ACTION_REFRESH_USER_REVIEW")) {
				if (mProductInfo != null) {
					mProductInfo.review_count++;
					mRatingCount.setText("(" + mProductInfo.review_count + ")");
					// The bar shows the larger of the stored average and the new rating. With an
					// average of 4, a new 5 shows 5 and a new 3 shows 4.
					int rating = intent.getIntExtra("Rating", 0);
					if (rating > 0) {
						mRatingBar.setRating((mProductInfo.review_rating > rating) ?
														 (float) mProductInfo.review_rating :
														 rating);
					}
				}
			} else if (action.equals("ACTION_REFRESH_RATE")) {
				int rating = intent.getIntExtra("Rating", 0);
				// With more than one review the larger value is kept. Otherwise the new rating
				// replaces the bar value.
				if (mProductInfo.review_count > 1) {
					mRatingBar.setRating((mProductInfo.review_rating > rating)
																 ? (float) mProductInfo.review_rating
																 : rating);
				} else {
					mRatingBar.setRating(rating);
				}
			} else if (action.equals("com.zalleren.ACTION_REFRESH_QA_ANSWER")) {
				loadQas();
			}
		}
	};

	private LoadingInfoView.RefreshListener mRefreshListener =
			new LoadingInfoView.RefreshListener() {
				@Override
				public void onRefresh() {
					// The flags go back to their constructor values before all five loads restart.
					mIsProductPhotoSuccessResponse = true;
					mIsDetailSuccessResponse = false;
					mIsSpecificationsResponse = false;
					mIsProductDetailLoaded = true;
					mIsReviewResponse = false;
					mIsFreeGiftEmpty = true;
					hideContentView();
					showProgressBar();
					loadBabyDetail();
					loadBabyReviews();
					loadProductDetails();
					loadQas();
					loadUserProductPhotos();
				}
			};

	private PLA_AbsListView.OnWaterfallScrollChangeListener mOnScrollChangeListener = new PLA_AbsListView.OnWaterfallScrollChangeListener() {
		@Override
		public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

		}
		
		@Override
		public void onScrollChange(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int dy) {
			// Fades are only computed while the first waterfall item is visible. Past that, the
			// title bar is fully opaque and the lightning-sale bar is hidden.
			if (firstVisibleItem < 1) {
				int scrollY = getScrollY(view);

				int alphaHeight;
				float alpha;
				// The title bar fade starts this many pixels down, because getDimension returns
				// pixels. With a 1000 px image and dimensions of 100 and 50, it starts at 850.
				// With an alphaHeight of 100, scrollY 900 gives alpha 0.5 and scrollY 950 or more
				// gives 1.
				int alphaStartY = (int) (mTopImgs.getHeight() - mContext.getResources().getDimension(2131427403) - mContext.getResources().getDimension(2131427503));
				// The lightning-sale fade has its own start point, which subtracts three
				// dimensions, but it uses the same fade height as the title bar.
				int betaStartY = (int) (mTopImgs.getHeight() - mContext.getResources().getDimension(2131427442) - mContext.getResources().getDimension(2131427381) - mContext.getResources().getDimension(2131427503));

				//透明度过渡
				if (scrollY >= alphaStartY) {
					alphaHeight = (int) mContext.getResources().getDimension(2131427403);
					// If the image is no taller than the offsets, the start is not positive and
					// alpha stays 0 in this branch.
					if (alphaStartY > 0) {
						alpha = (float) (scrollY - alphaStartY) / alphaHeight;
					} else {
						alpha = 0;
					}
					if (alpha > 1) {
						alpha = 1;
					} else if (alpha < 0) {
						alpha = 0;
					}
					if (null != mTitleBarAlphaChangeListener) {
						mTitleBarAlphaChangeListener.onAlphaChangeListener(alpha);
					}
				} else {
					if (null != mTitleBarAlphaChangeListener) {
						mTitleBarAlphaChangeListener.onAlphaChangeListener(0.0f);
					}
				}

				//秒杀透明度过渡
				if (scrollY >= betaStartY) {
					alphaHeight = (int) mContext.getResources().getDimension(2131427403);
					if (betaStartY > 0) {
						alpha = (float) (scrollY - betaStartY) / alphaHeight;
					} else {
						alpha = 0;
					}
					if (alpha > 1) {
						alpha = 1;
					} else if (alpha < 0) {
						alpha = 0;
					}
					if (null != mTitleBarAlphaChangeListener) {
						mTitleBarAlphaChangeListener.onLightningSaleListener(alpha);
					}
				} else {
					if (null != mTitleBarAlphaChangeListener) {
						mTitleBarAlphaChangeListener.onLightningSaleListener(0.0f);
					}
				}

				//视差
				if (null != mTopImgs) {
					// Parallax: the images move down by half the scroll, so a 200 px scroll shifts
					// them 100 px and they appear to scroll at half speed.
					ViewCompat.setTranslationY(mTopImgs, scrollY * 0.5f);
				}
			} else {
				if (null != mTitleBarAlphaChangeListener) {
					mTitleBarAlphaChangeListener.onAlphaChangeListener(1.0f);
					mTitleBarAlphaChangeListener.onLightningSaleListener(0.0f);
				}
			}
		}

		@Override
		public void onScrollToTopDirectly() {
			if (null != mTitleBarAlphaChangeListener) {
				mTitleBarAlphaChangeListener.onAlphaChangeListener(0.0f);
				mTitleBarAlphaChangeListener.onLightningSaleListener(1.0f);
			}
			if (null != mTopImgs) {
				ViewCompat.setTranslationY(mTopImgs, 0.0f);
			}
		}
	};

	private boolean isSquare = true;
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener =
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					RelativeLayout tabLayout = 
							(RelativeLayout) mRootView.findViewById(2131755305);
					// Both bar heights are subtracted from mTopImgHeight in place, so this must
					// run only once for each starting height. The listener removes itself at the
					// end for that reason.
					mTopImgHeight -= tabLayout.getHeight();
					
					RelativeLayout descripLayout = (RelativeLayout) mRootView.findViewById(2131755259);
					mTopImgHeight -= descripLayout.getHeight();

					// A non-square image is 1.335 times its width tall. A width of 720 px gives
					// 961 px.
					int size = isSquare ? mTopImgWidth : (int)(mTopImgWidth* 1.335f);
					// The top image area is only ever shrunk to the remaining height, never
					// enlarged.
					if (size > mTopImgHeight) {
						ViewGroup.LayoutParams layoutParams = 
								mTopImgs.getLayoutParams();
						layoutParams.height = mTopImgHeight;
						mTopImgs.setLayoutParams(layoutParams);
					}
					
					final ViewTreeObserver vto = mRootView.getViewTreeObserver();
					if (vto.isAlive()) {
						// removeOnGlobalLayoutListener exists from API 16. Older devices need the
						// deprecated name, which is why deprecation warnings are suppressed on the
						// class.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							vto.removeOnGlobalLayoutListener(this);
						} else {
							vto.removeGlobalOnLayoutListener(this);
						}
					}
				}
			};

	
	private WebViewClient mWebViewClient = new WebViewClient() {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webViewLoadComplete(view);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Detail content counts as loaded as soon as the page starts, or once progress reaches
			// 20, without waiting for the page to finish.
			mIsProductDetailLoaded = true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};

	private WebChromeClient mWebChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			if (newProgress >= 20) {
				mIsProductDetailLoaded = true;
			}
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}
		
		@Override
	    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return true;
        }
	};
	
	private Animation.AnimationListener mSkuAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Runs when the SKU panel's closing animation ends. It clears the back-animation flag,
			// hides the panel and shadow, and opens the cart if an add completed.
			mIsBackAnimation = false;
			mSkuContentView.setAnimation(null);
			mSkuContentView.setVisibility(View.GONE);

			mSkuPopShadowView.setAnimation(null);
			mSkuPopShadowView.setVisibility(View.GONE);
			if (mIsAddToCartDone) {
				// Reset first so the cart is opened only once for each completed add.
				mIsAddToCartDone = false;
				skipToShoppingCartActivity();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	private SkuContentView.IWrapViewItemClickListener mWrapViewItemClickListener = new SkuContentView.IWrapViewItemClickListener() {
		@Override
		public void onWrapViewItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mSkuContentView != null) {
				// id is the index of the SKU attribute, and position is the index of a value
				// within it. A position equal to the value count is the extra custom entry after
				// the real values.
				SkuContentView.SelectSku sk = (SkuContentView.SelectSku) mSkuContentView.getSelectedSku().get((int) id);
				Sku sku = mProductInfo.skus.get((int) id);

				if (position < sku.values.size()) {
					int image_position = sku.values.get(position).image_position;
					// A positive image_position links the value to the first small image with a
					// matching postion, and that image becomes the panel thumbnail.
					if (image_position > 0) {
						String imageUrl = "";
						ArrayList<ItemImg> imgs = mProductInfo.item_imgs_small;
						for (ItemImg item : imgs) {
							if (item != null && item.postion == image_position) {
								imageUrl = item.img_url;
								mSkuContentView.updateProductThumbImage(imageUrl, mProductInfo.item_img_shape);
								break;
							}
						}
					}
				}

				if (position == sku.values.size()) {
					mSkuContentView.setCurrentSelectSku(sk);
					// The custom SKU screen reads its input from these static fields, so they must
					// be set before it starts.
					SkuCustomActivity.CustomeSku = sku;
					SkuCustomActivity.mCustomString = sk.customsku;
					Intent intent = new Intent(mContext, SkuCustomActivity.class);
					SkuCustomActivity.mPinf = mProductInfo;
					if(getActivity() != null){
						getActivity().startActivityForResult(intent,0);
						getActivity().overridePendingTransition(2130968604, 2130968605);
					}
				} else {
					sk.valueid = sku.values.get(position).value_id;
					
					// Availability is checked only once the selection string is non-empty. Sales
					// types other than the two below leave the button as it was.
					if (!TextUtils.isEmpty(mSkuContentView.getSelectSkuValue())) {
						String CombineSku = mSkuContentView.getSelectSkuValue();

						if ("distribute".equals(mProductInfo.sales_type)) {
							// For "distribute", only combinations listed as unavailable disable
							// adding to the cart.
							if (mProductInfo.distribute_unavailble_skus != null && mProductInfo.distribute_unavailble_skus.contains(CombineSku)) {
								mSkuContentView.showPopMsg(mResources.getString(2131231016));
								mAddCart.setClickable(false);
								mAddCart.setEnabled(false);
							} else {
								loadProcessingTime(mSkuContentView.getNewSkuValue());
								mAddCart.setClickable(true);
								mAddCart.setEnabled(true);
							}
						} else if ("stock".equals(mProductInfo.sales_type)) {
							HashMap<String, Integer> mAvaiLbelSkus =
									mSkuContentView.getAvaiLbelSkus();
							// For "stock", the combination must be a key of the available map. A
							// null map counts every combination as available.
							if (mAvaiLbelSkus == null || mAvaiLbelSkus.containsKey(CombineSku)) {
								loadProcessingTime(mSkuContentView.getNewSkuValue());
								mAddCart.setClickable(true);
								mAddCart.setEnabled(true);
							} else {
								mSkuContentView.showPopMsg(mResources.getString(2131231016));
								mAddCart.setClickable(false);
								mAddCart.setEnabled(false);
							}
						}

					}
				}
			}
		}
	};

	private float mScaleRatio = -1.0f;
	private float mScaleYRatio = -1.0f;

	private boolean mIsBackAnimation = false;

    /**
     * Loading flags start with photos and detail marked done and the other responses pending. The
     * refresh listener repeats these values.
     */
    public ProductDetailABSlideFragment() {
        mCategoryMap = new HashMap<String, String>();
		likeList =  new ArrayList<Integer>();

        mIsProductPhotoSuccessResponse = true;
        mIsSpecificationsResponse = false;
        mIsProductDetailLoaded = true;
        mIsReviewResponse = false;
        mIsDetailSuccessResponse = false;
        mIsFreeGiftEmpty = true;
    }



	private View.OnClickListener likeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// The tag must hold the review position as an Integer. Positions outside the list or
			// with null entries are ignored.
			int position = (int) v.getTag();

			if (mReviewDataList == null || mReviewDataList.size() <= position
					|| mReviewDataList.get(position) == null)
				return;
			ReviewLikeRequest request = new ReviewLikeRequest(ProductDetailABSlideFragment.this);
			BabyReview br = mReviewDataList.get(position);
			// Sends the opposite of the current like state. isLike itself is not changed here.
			request.get(br.item_id, br.review_id, !br.isLike);
            // Positions are appended without a check, so the same position can appear more than
            // once.
            likeList.add(position);
			Track.getSingleton().GAEventTrack(mContext, "product", "resent_reviews",
											  "like", "单品页review点赞", null);

		}
	};
}
