package com.zalleren.android.ui.fragment;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalleren.android.R;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.Sku;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.ProductReviewPhotoRequest;
import com.zalleren.android.request.category.CategoriesNewArrivalsZeusRequest;
import com.zalleren.android.request.category.CategoriesPathRequest;
import com.zalleren.android.request.favorite.FavoriteIsMyRequest;
import com.zalleren.android.request.item.ItemGetRequest;
import com.zalleren.android.request.item.ItemGroupBuyInfoByIDRequest;
import com.zalleren.android.request.item.ItemGroupBuyInfoRequest;
import com.zalleren.android.request.item.ItemQAsGetRequest;
import com.zalleren.android.request.item.ItemReviewsGetRequest;
import com.zalleren.android.request.item.ItemUltimatelyBuyGetRequest;
import com.zalleren.android.request.item.ItemsOverseaSkuGet;
import com.zalleren.android.request.item.ProductDetailsZeusRequest;
import com.zalleren.android.ui.view.CustomScrollView;
import com.zalleren.android.ui.view.PromotionRelaytiveLayout;
import com.zalleren.android.ui.view.SkuContentView;
import com.zalleren.android.ui.view.TBLayout;
import com.zalleren.android.ui.widget.InbuiltListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.xlistview.LightningCountingView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.NoDoubleClickListener;
import java.util.HashMap;

public class ProductDetailABSlideFragment extends BaseFragment implements CustomScrollView.OnScrollViewListener, TBLayout.OnPageChangedListener, TBLayout.OnPullListener{
	private int mSelectedGroupId = 0;
	private String mProductID = "";
	private String mEdmKey;
	private ProductInfo mProductInfo;

	private int mAddToCartBtnType;// 1 = select sku; 2 = add to cart

	protected int mPageNo;
	/**
	 * Items requested per page of the "ultimately bought" list.
	 */
	protected int mPageSize = 12;
	private boolean mABLikeRecommend = false;

	private boolean mIsBackAnimation;
	private boolean mIsAddToCartDone;

	private NoDoubleClickListener mOnclickListener;
	private SkuContentView.IWrapViewItemClickListener mWrapViewItemClickListener;

	// new arrival recycleview
	private RecyclerView mNewArrivalHorizontalRecyclerView;
	private LinearLayout mNewArrivalLayout;
	private LinearLayout mFreeGiftLayout;
	// free gift listview
	private InbuiltListView mFreeGiftList;

	//header view dynamic height
	private FrameLayout mDetailHeaderView;
	//articles
	private TextView mSpecialPrice;
	private TextView mOriginalPrice;
	private TextView mOriginalPriceOff;
	private LinearLayout mEdmPriceView;
	private TextView mEdmPrice;
	private ImageView mFavoriteHeart;
	private TextView mFavorite;
	private TextView mName;
	private RelativeLayout mTopImgs;
	private ViewPager mTopImgsViewPager;
	private TextView mTopImgPageNum;

	private SkuContentView mSkuContentView;

	//Leave a review on this product
	private LinearLayout mReviewLayout;
	private InbuiltListView mReviewList;

	// ultimately bought layout
	private LinearLayout mUltiBuyLayout;
	// ultimately bought recyclerview
	private RecyclerView mUltiBuyHorizontalRecyclerView;
	// view all
	private TextView mUltiBuyViewAll;
	// ultimately bought title
	private TextView mUltiBuyView;
	// made to order
	private LinearLayout mMadeToOrderLayout;
	// specifications and features
	private LinearLayout mSpecificationsLayout;
	// key features
	private LinearLayout mKeyFeatureLayout;
	// selected attributes
	private TextView mSelectAttrsText;
	// size chart
	private LinearLayout mSizeChartLayout;
	// details
	private LinearLayout mDetailLayout;
	// QA
	private LinearLayout mQALayout;
	// 24hrs shipping
	private LinearLayout mShipping24HrsLayout;
	private LinearLayout mSelectAttrsLayout;
	// local shipping
	private LinearLayout mShippingLocalLayout;

	private ImageView mAddCart;
	private TextView mAddToCartTv;
	private View mShipOneDay;
	private TextView mRatingCount;
	private RatingBar mRatingBar;
	private UserReview userReview;

	// edm group end time count
	private LightningCountingView mEndTimeText;

	private LinearLayout mSupplierLayout;
	private LinearLayout mThirdPartyShopLayout;
	private TextView mThirdPartySoldBy;
	private TextView mThirdPartyShopName;
	private LinearLayout mBrandLayout;
	private TextView mBrandText;
	private TextView mBrandName;
	private ImageView mBrandImage;
	private LinearLayout mThirtyDatLayout;

	private FrameLayout mFragmentContainerLayout;
	private LoadingInfoView mLoadingInfoView;
	private RelativeLayout mBuyCarContainer;
	private RelativeLayout mGroupAddCartLayout;

	private PromotionRelaytiveLayout mPromotionRelaytiveLayout;

	/**
	 * sku animation
	 */
	private Animation mSkuInAnimation;
	private Animation mSkuOutAnimation;
	private View mSkuPopShadowView;

	// screen data
	private int mScreenWidth;
	private int mScreenHeight;
	private int mTopImgWidth;
	// add to cart button scale while the sku view is shown
	private float mScaleYRatio;
	private float mScaleRatio;

	private Animation.AnimationListener mSkuAnimationListener;

	/**
	 * Must run after mOnclickListener and mTopImgWidth are assigned. The listener reference is
	 * read at each setOnClickListener call, so a null listener here leaves those views without
	 * click handling.
	 */
	private void initBodyListItems(View view){
		initTopImgsViewflow(view);

		// Header layout
		mDetailHeaderView = (FrameLayout) view.findViewById(R.id.product_detail_header_layout);
		mSpecialPrice = (TextView) view.findViewById(R.id.product_detail_price_text);
		mOriginalPrice = (TextView) view.findViewById(R.id.product_detail_original_price_text);
		mOriginalPriceOff = (TextView) view.findViewById(R.id.product_detail_original_price_off_text);
		// setFlags replaces every paint flag, so anti-aliasing has to be passed along with the
		// strike-through.
		mOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mEdmPriceView = (LinearLayout) view.findViewById(R.id.product_detail_edm_price_layout);
		mEdmPrice = (TextView) view.findViewById(R.id.product_detail_edm_price_text);
		mMadeToOrderLayout = (LinearLayout) view.findViewById(R.id.product_detail_made_to_order_layout);
		mMadeToOrderLayout.setOnClickListener(mOnclickListener);
		mThirtyDatLayout = (LinearLayout) view.findViewById(R.id.product_detail_30_dat_layout);
		mShipping24HrsLayout = (LinearLayout) view.findViewById(R.id.product_detail_24hrs_ship_layout);
		mSelectAttrsText = (TextView) view.findViewById(R.id.product_detail_select_attr_text);
		mSelectAttrsLayout = (LinearLayout) view.findViewById(R.id.product_detail_select_attr_layout);
		mSelectAttrsLayout.setOnClickListener(mOnclickListener);
		mShippingLocalLayout = (LinearLayout) view.findViewById(R.id.product_detail_ship_local_layout);
		mShipOneDay = (View) view.findViewById(R.id.product_detail_ship_one_day_layout);
		// New Arrival
		TextView new_arrival_textview = (TextView) view.findViewById(R.id.new_arrival_textview);
		new_arrival_textview.setText(mResources.getString(R.string.product_detail_new_arrival));
		mNewArrivalLayout = (LinearLayout) view.findViewById(R.id.product_new_arrival_layout);

		mNewArrivalHorizontalRecyclerView = (RecyclerView) view.findViewById(R.id.new_arrival_recyleview);
		// One horizontal row of new arrivals.
		mNewArrivalHorizontalRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		// UltiBuy
		TextView ultibuy_textview = (TextView) view.findViewById(R.id.ultimately_buy_textview);
		ultibuy_textview.setText(mResources.getString(R.string.cart_you_may_interest));
		mUltiBuyLayout = (LinearLayout) view.findViewById(R.id.product_ultibuy_layout);
		mUltiBuyHorizontalRecyclerView = (RecyclerView) view.findViewById(R.id.ultimately_buy_recycleview);
		// Two horizontal rows, so items fill column by column.
		mUltiBuyHorizontalRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
		mUltiBuyViewAll = (TextView) view.findViewById(R.id.ultimately_view_all);
		mUltiBuyViewAll.setOnClickListener(mOnclickListener);
		// Fress gift
		mFreeGiftLayout = (LinearLayout) view.findViewById(R.id.product_detail_free_gift_layout);
		mFreeGiftList = (InbuiltListView) view.findViewById(R.id.product_detail_free_gift_listview);
		TextView freeGiftTxt = (TextView)view.findViewById(R.id.product_detail_free_gift_title_txt);
		freeGiftTxt.setText(mResources.getString(R.string.review_item_free_gift));
		//Specifications & Features
		mSpecificationsLayout = (LinearLayout) view.findViewById(R.id.description_specifications_layout);
		mSpecificationsLayout.setOnClickListener(mOnclickListener);
		mKeyFeatureLayout = (LinearLayout) view.findViewById(R.id.description_key_feature_layout);
		mKeyFeatureLayout.setOnClickListener(mOnclickListener);
		mSizeChartLayout = (LinearLayout) view.findViewById(R.id.description_size_chart_layout);
		mSizeChartLayout.setOnClickListener(mOnclickListener);
		mDetailLayout = (LinearLayout) view.findViewById(R.id.description_detail_layout);
		mDetailLayout.setOnClickListener(mOnclickListener);
		mQALayout = (LinearLayout) view.findViewById(R.id.description_qa_layout);
		mQALayout.setOnClickListener(mOnclickListener);
		// Third Party Shop
		mThirdPartyShopLayout = (LinearLayout) view.findViewById(R.id.description_third_party_layout);
		mThirdPartyShopLayout.setOnClickListener(mOnclickListener);
		mThirdPartySoldBy = (TextView) view.findViewById(R.id.description_third_party_sold_by);
		mThirdPartySoldBy.setText(mContext.getString(R.string.product_detail_sold_by) + ":");
		mThirdPartyShopName = (TextView) view.findViewById(R.id.description_third_party_text);
		// Replaces all existing paint flags with underline only.
		mThirdPartyShopName.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Brand
		mBrandLayout = (LinearLayout) view.findViewById(R.id.description_brand_layout);
		mBrandLayout.setOnClickListener(mOnclickListener);
		mBrandText = (TextView) view.findViewById(R.id.description_brand_text);
		mBrandText.setText(mContext.getString(R.string.product_detail_brand) + ":");
		mBrandName = (TextView) view.findViewById(R.id.description_brand_name);
		mBrandImage = (ImageView) view.findViewById(R.id.description_brand_img);

		// Supplier
		mSupplierLayout = (LinearLayout) view.findViewById(R.id.product_detail_supplier_layout);
		mSupplierLayout.setOnClickListener(mOnclickListener);

		//Leave a review on this product
		mReviewList = (InbuiltListView) view.findViewById(R.id.product_leave_reviews_list);
		mReviewLayout = (LinearLayout) view.findViewById(R.id.product_leave_reveiws_layout);
		TextView viewAll = (TextView) view.findViewById(R.id.product_leave_review_view_all);
		viewAll.setOnClickListener(mOnclickListener);
		TextView recentReviewsTitle = (TextView) view.findViewById(R.id.recent_reviews_title);
		recentReviewsTitle.setText(getString(R.string.recent_reviews));

		// lighting Countdown
		mEndTimeText = (LightningCountingView) view.findViewById(R.id.product_detail_end_time_text);

		// share button & evaluate and wish list
		view.findViewById(R.id.product_detail_share_img).setOnClickListener(mOnclickListener);

		mRatingBar = (RatingBar) view.findViewById(R.id.product_item_ratingbar);
		mRatingCount = (TextView) view.findViewById(R.id.product_detail_rating_num);

		mFavoriteHeart = (ImageView) view.findViewById(R.id.favorite_heart);
		mFavorite = (TextView) view.findViewById(R.id.favorite_text);
		view.findViewById(R.id.favorite_layout).setOnClickListener(mOnclickListener);

		//Product name, Sale Price, Original Price
		mName = (TextView) view.findViewById(R.id.product_detail_product_description);
		// Promotion
		mPromotionRelaytiveLayout = (PromotionRelaytiveLayout) view.findViewById(R.id.product_detail_promotions_layout);
		mPromotionRelaytiveLayout.setIntentOnClickListener(mOnclickListener);
		RelativeLayout info_view = (RelativeLayout) view.findViewById(R.id.product_detail_header_info_layout);
		mUltiBuyView = (TextView)view.findViewById(R.id.ultimately_buy_textview);
		mUltiBuyView.setText(getString(R.string.cart_you_may_interest));
	}
	private void initTopImgsViewflow(View view) {
		mTopImgPageNum = (TextView) view.findViewById(R.id.product_detail_top_img_num);
		mTopImgs = (RelativeLayout) view.findViewById(R.id.viewflow_layout);

		// Makes the top image area square: height copies the width.
		ViewGroup.LayoutParams lp = mTopImgs.getLayoutParams();
		lp.width = mTopImgWidth;
		lp.height = lp.width;
		mTopImgs.setLayoutParams(lp);
		mTopImgsViewPager = (ViewPager) view.findViewById(R.id.viewpager);
	}

	/**
	 * mSkuAnimationListener, mSkuPopShadowView and mSkuContentView must be set before this runs.
	 * Only the out-animation reports its end.
	 */
	private void initPopUpWindowSkuView() {
		// Animation

		mSkuInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.sku_in);
		mSkuOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.sku_out);
		mSkuOutAnimation.setAnimationListener(mSkuAnimationListener);

		mSkuPopShadowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mIsBackAnimation is true from hidePopUpSkuView until the next show, so taps on
				// the mask during the out-animation don't restart it.
				if (!mIsBackAnimation) {
					hidePopUpSkuView();
				}
			}
		});

		mSkuContentView.setWrapViewItemClickListener(mWrapViewItemClickListener);
	}

	/**
	 * The add-cart button is enabled even when product info is absent. For products without SKUs,
	 * processing time is requested with an empty attribute string.
	 */
	private void initSkuViewData() {
		if (mProductInfo != null) {
			mSkuContentView.initSkuList(mProductInfo);
			mSkuContentView.initAvailBelSkus(mProductInfo);
			if (mSkuContentView.isNosku()) {
				loadProcessingTime("");
			}
		}
		mAddCart.setEnabled(true);
	}

	private void initSelectAttributesView() {
		// Joins SKU names with commas and no spaces, e.g. "Color" and "Size" give "<label>:
		// Color,Size". An empty result or an empty SKU list hides the row.
		if (mProductInfo != null && mProductInfo.skus != null && mProductInfo.skus.size() > 0) {
			StringBuilder attrs = new StringBuilder();
			int skuSize = mProductInfo.skus.size();
			for (int i = 0; i < skuSize; i++) {
				Sku sku = mProductInfo.skus.get(i);
				attrs.append(sku.name);
				if (i < skuSize - 1) {
					attrs.append(",");
				}
			}

			if (!TextUtils.isEmpty(attrs.toString())) {
				mSelectAttrsText.setText(mContext.getResources().getString(R.string.product_item_select_small) + ": " + attrs.toString());
				mSelectAttrsLayout.setVisibility(View.VISIBLE);
			} else {
				mSelectAttrsLayout.setVisibility(View.GONE);
			}
		} else {
			mSelectAttrsLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Requires mProductInfo to be non-null with at least one small image, since get(0) throws on
	 * an empty list.
	 */
	private void initUserReview() {
		//init user review
		userReview = new UserReview();
		userReview.pid = mProductID;
		userReview.productDetail = mProductInfo.display_text;
		userReview.productImgUrl = mProductInfo.item_imgs_small.get(0).img_url;
		// Currency code, a space, the symbol, then the formatted price, e.g. "USD $12.99".
		userReview.productPrice = mProductInfo.currency + " " + AppConfigUtil.getInstance().getSymbold(mProductInfo.currency) + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.sale_price);
	}

	private void showPopUpWindowSkuView() {
		// 1 marks the button as "select SKU" while the popup is open. hidePopUpSkuView sets it
		// back to 2.
		mAddToCartBtnType = 1;
		mIsAddToCartDone = false;
		mIsBackAnimation = false;
		// The bottom buy bar is hidden and made unclickable while the popup covers it.
		// hidePopUpSkuView restores all three states.
		mBuyCarContainer.setVisibility(View.GONE);
		mBuyCarContainer.setEnabled(false);
		mBuyCarContainer.setClickable(false);
		mSkuContentView.setVisibility(View.VISIBLE);
		mGroupAddCartLayout.setVisibility(View.INVISIBLE);
		mAddCart.setVisibility(View.VISIBLE);
		mAddToCartTv.setVisibility(View.VISIBLE);
		// Only group-buying products refresh the buy-bar status here.
		if (mProductInfo != null && mProductInfo.is_group_buying)
			setBuyCarStatus();
		// With no SKU chosen yet, the default choice is clicked. Otherwise the add-cart button is
		// gated on the chosen combination. Any sales type other than "distribute" or "stock"
		// leaves the button state as it was.
		if (TextUtils.isEmpty(mSkuContentView.getSelectSkuValue())) {
			mSkuContentView.setDefaultClick();
		} else {
			String combineSku = mSkuContentView.getSelectSkuValue();
			if ("distribute".equals(mProductInfo.sales_type)) {
				// For "distribute" products, a combination in distribute_unavailble_skus blocks
				// adding to cart. A null list blocks nothing.
				if (mProductInfo.distribute_unavailble_skus != null && mProductInfo.distribute_unavailble_skus.contains(combineSku)) {
					mSkuContentView.showPopMsg(mResources.getString(R.string.message_sku_one_day));
					mAddCart.setClickable(false);
					mAddCart.setEnabled(false);
				} else {
					mAddCart.setClickable(true);
					mAddCart.setEnabled(true);
				}
			} else if ("stock".equals(mProductInfo.sales_type)) {
				HashMap<String, Integer> mAvaiLbelSkus = mSkuContentView.getAvaiLbelSkus();
				// For "stock" products, a combination missing from the availability map blocks
				// adding to cart. A null map leaves the button enabled.
				if (mAvaiLbelSkus != null && !mAvaiLbelSkus.containsKey(combineSku)) {
					mSkuContentView.showPopMsg(mResources.getString(R.string.message_sku_one_day));
					mAddCart.setClickable(false);
					mAddCart.setEnabled(false);
				} else {
					mAddCart.setClickable(true);
					mAddCart.setEnabled(true);
				}
			}
		}
		// Anim of sku layout
		mSkuContentView.startAnimation(mSkuInAnimation);
		mSkuPopShadowView.setVisibility(View.VISIBLE);
		// Anim of mask layout
		AlphaAnimation alphaShow = new AlphaAnimation(0.0f, 1.0f);
		alphaShow.setInterpolator(new DecelerateInterpolator());
		alphaShow.setDuration(300);
		mSkuPopShadowView.startAnimation(alphaShow);

		// Property animation through ViewCompat.animate only runs from API 11, so on older devices
		// the button keeps its size. The ratios are worked out only while mScaleRatio is negative,
		// and later opens reuse the cached values. The button must already be laid out, because
		// its width and height are the divisors.
		if (Build.VERSION.SDK_INT >= 11) {
			if (mScaleRatio < 0) {
				float length = mScreenWidth;
				float height = mScreenHeight;
				float btnWidth = mAddCart.getWidth();
				float btnHeight = mAddCart.getHeight();

				if (btnWidth <= length ) {
					// Stretches the button to the full screen width, e.g. a 1080 px screen and a
					// 360 px button give a ratio of 3.0. A button wider than the screen falls back
					// to 1 and is not shrunk.
					mScaleRatio = length / btnWidth;
				}else {
					mScaleRatio = 1f;
				}
				if (btnHeight <= height ) {
					mScaleYRatio = height / btnHeight;
				}else {
					mScaleYRatio = 1f;
				}
			}
			// Scales the button so it visually fills the screen behind the SKU panel over 300 ms.
			ViewCompat.animate(mAddCart).scaleX(mScaleRatio).scaleY(mScaleYRatio).setDuration(300).setInterpolator(new DecelerateInterpolator());
		}
	}

	public void hidePopUpSkuView() {
		mAddCart.setClickable(true);
		mAddCart.setEnabled(true);
		mBuyCarContainer.setEnabled(true);
		mBuyCarContainer.setClickable(true);
		mIsBackAnimation = true;
		// Flag and type are set before the out-animation starts, so the mask click guard applies
		// immediately.
		mAddToCartBtnType = 2;
		// Anim of sku layout
		mSkuContentView.startAnimation(mSkuOutAnimation);
		// Anim of mask layout
		AlphaAnimation alphaHide = new AlphaAnimation(1.0f, 0.0f);
		alphaHide.setInterpolator(new AccelerateInterpolator());
		alphaHide.setDuration(300);
		mSkuPopShadowView.startAnimation(alphaHide);
		if (Build.VERSION.SDK_INT >= 11) {
			// Shrinks the button back to its normal size over the same 300 ms that the mask fades.
			ViewCompat.animate(mAddCart).scaleX(1.0F).scaleY(1.0F).setDuration(300).setInterpolator(new AccelerateInterpolator());
		}
		// Requires mProductInfo to be non-null. The bottom bar is rebuilt before it becomes
		// visible again.
		initBottomAddCartLayout(mProductInfo.is_group_buying);
		mBuyCarContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * load user upload product photos
	 */
	private void loadUserProductPhotos() {
		ProductReviewPhotoRequest request = new ProductReviewPhotoRequest(this);
		request.get(mProductID);
	}

	/**
	 * special oversea sku get request
	 */
	private void loadProcessingTime(String attrs) {
		ItemsOverseaSkuGet request = new ItemsOverseaSkuGet(this);
		request.get(mProductInfo.item_id, attrs);
	}

	private void loadUltimatelyBuyList() {
		ItemUltimatelyBuyGetRequest request = new ItemUltimatelyBuyGetRequest(this);
		// mPageNo selects the page. mABLikeRecommend switches the recommendation variant.
		request.get(mProductID, mPageNo, mPageSize, mABLikeRecommend);
	}

	private void loadBabyDetail() {
		ItemGetRequest itemRequest = new ItemGetRequest(this);
		itemRequest.get(mProductID, mEdmKey);
	}

	private void loadBabyReviews() {
		ItemReviewsGetRequest request = new ItemReviewsGetRequest(this);
		// First page, two reviews only, as a preview.
		request.get(mProductID, 1, 2);
	}

	private void loadCategoryPath(String reqeustCid) {
		CategoriesPathRequest request = new CategoriesPathRequest(this);
		request.get(reqeustCid);
	}

	private void loadProductDetails() {
		ProductDetailsZeusRequest request = new ProductDetailsZeusRequest(this);
		request.get(mProductID);
	}

	private void loadGroupBuyingListInfo() {
		ItemGroupBuyInfoRequest request = new ItemGroupBuyInfoRequest(this);
		// A null second argument requests group info without choosing a group.
		request.get(mProductID, null);
	}

	private void loadGroupBuyInfoById() {
		ItemGroupBuyInfoByIDRequest request = new ItemGroupBuyInfoByIDRequest(this);
		// Sends the selected group id as text; it defaults to "0" when no group has been chosen.
		request.get(mProductID, String.valueOf(mSelectedGroupId));
	}

	private void loadNewArrival(String cid) {
		CategoriesNewArrivalsZeusRequest request = new CategoriesNewArrivalsZeusRequest(this);
		request.get(cid);
	}

	private void loadQas() {
		ItemQAsGetRequest request = new ItemQAsGetRequest(this);
		// First page, two Q&As only, as a preview.
		request.get(mProductID, 1, 2);
	}

	private void loadFavoriteStatus() {
		// Logged-in users get their favorite state from the server. Logged-out users get it from
		// the local favorites store, and the view is updated right away.
		if(AppUtil.isLogin(mContext)) {
			FavoriteIsMyRequest request = new FavoriteIsMyRequest(this);
			request.get(mProductID);
		} else {
			ProductInfo productInfo = LocalFavorites.getInstance().get(mProductID);
			if(productInfo != null) {
				// Counts the local favorite once more each time this branch runs for a stored
				// product. Requires mProductInfo to be non-null.
				mProductInfo.favorite_times++;
				mProductInfo.is_favorited = true;
			} else {
				mProductInfo.is_favorited = false;
			}
			setFavoriteStatus(false);
		}
	}

	/**
	 * The container may be absent, but mLoadingInfoView must exist.
	 */
	private void showErrorView() {
		if (mFragmentContainerLayout != null) {
			mFragmentContainerLayout.setVisibility(View.GONE);
		}
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showError(true);
	}

	/**
	 * Hides both the content and the loading/error view.
	 */
	private void hideContentView() {
		if (mFragmentContainerLayout != null) {
			mFragmentContainerLayout.setVisibility(View.GONE);
		}
		mLoadingInfoView.setVisibility(View.GONE);
	}
}
