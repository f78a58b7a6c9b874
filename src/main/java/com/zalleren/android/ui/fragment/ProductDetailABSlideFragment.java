/*
 * Shows one product's detail screen: a header page (images, prices, promotions, reviews, group
 * buy) and a footer page that loads the product's description URL in a WebView. onCreateView
 * starts five requests (item, reviews, product details, Q&As, user photos), and every reply comes
 * back through onSuccess or onFailure, switched on its RequestType. The item reply fills most
 * views and starts the next requests: category path, new arrivals, "ultimately bought" items,
 * favorite status and group-buy groups. A set of boolean response flags keeps the progress bar up
 * until the item, reviews and product details have all answered. Adding to cart takes two taps:
 * the first opens the SKU panel and the second checks the choice and posts it, and a version-2
 * lightning sale first runs a join request, a countdown dialog and a winner check.
 */
package com.zalleren.android.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.zalleren.android.model.FreeGift;
import com.zalleren.android.model.GroupBuyGroupInfo;
import com.zalleren.android.model.IsMyFavorite;
import com.zalleren.android.model.ItemImg;
import com.zalleren.android.model.JoinSuperSaleInfo;
import com.zalleren.android.model.KeyFeature;
import com.zalleren.android.model.OverseaSkuItem;
import com.zalleren.android.model.ProductDetails;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.model.PromotionInfor;
import com.zalleren.android.model.ReviewAllPhotosData;
import com.zalleren.android.model.SizeChart;
import com.zalleren.android.model.Sku;
import com.zalleren.android.model.SpecificationNew;
import com.zalleren.android.model.Specifications;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.ProductReviewPhotoRequest;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.category.CategoriesNewArrivalsZeusRequest;
import com.zalleren.android.request.category.CategoriesPathRequest;
import com.zalleren.android.request.favorite.FavoriteAddRequest;
import com.zalleren.android.request.favorite.FavoriteIsMyRequest;
import com.zalleren.android.request.favorite.FavoriteRemoveRequest;
import com.zalleren.android.request.item.ItemGetRequest;
import com.zalleren.android.request.item.ItemGroupBuyInfoByIDRequest;
import com.zalleren.android.request.item.ItemGroupBuyInfoRequest;
import com.zalleren.android.request.item.ItemItemViewGetRequest;
import com.zalleren.android.request.item.ItemQAsGetRequest;
import com.zalleren.android.request.item.ItemReviewsGetRequest;
import com.zalleren.android.request.item.ItemSetEdmKeyRequest;
import com.zalleren.android.request.item.ItemUltimatelyBuyGetRequest;
import com.zalleren.android.request.item.ItemsOverseaSkuGet;
import com.zalleren.android.request.item.ProductDetailsZeusRequest;
import com.zalleren.android.request.promotion.PromotionIsWinnerRequest;
import com.zalleren.android.request.promotion.PromotionJoinSuperSaleRequest;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartAddRequest;
import com.zalleren.android.ui.activity.BabyDetailImageGalleryActivity;
import com.zalleren.android.ui.activity.BabyReviewActivity;
import com.zalleren.android.ui.activity.CategoryThreeFloorActivity;
import com.zalleren.android.ui.activity.CategoryTreeMenuActivity;
import com.zalleren.android.ui.activity.KeyFeaturesActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.ProductQAListActivity;
import com.zalleren.android.ui.activity.ProductQaSubmitActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.ShoppingCartActivity;
import com.zalleren.android.ui.activity.SizeChartActivity;
import com.zalleren.android.ui.activity.SkuCustomActivity;
import com.zalleren.android.ui.activity.SpecificationActivity;
import com.zalleren.android.ui.activity.SupplierProductsActivity;
import com.zalleren.android.ui.activity.ViewAllUltiBuyProductActivity;
import com.zalleren.android.ui.activity.WebViewCookiesBaseActivity;
import com.zalleren.android.ui.adapter.BabyDetailTopImgPagerAdapter;
import com.zalleren.android.ui.adapter.BabyReviewsAdapter;
import com.zalleren.android.ui.adapter.GiftListAdapter;
import com.zalleren.android.ui.adapter.KeyFeatureAdpter;
import com.zalleren.android.ui.adapter.NewArrivalHorizontalRecyclerViewAdapter;
import com.zalleren.android.ui.adapter.SpecificationsAdpter;
import com.zalleren.android.ui.adapter.UltiBuyHorizontalRecyclerViewAdapter;
import com.zalleren.android.ui.view.AlertDialog;
import com.zalleren.android.ui.view.CustomDialog;
import com.zalleren.android.ui.view.CustomScrollView;
import com.zalleren.android.ui.view.GroupBuyCountingView;
import com.zalleren.android.ui.view.GroupBuyDetailCountingView;
import com.zalleren.android.ui.view.PromotionRelaytiveLayout;
import com.zalleren.android.ui.view.SkuContentView;
import com.zalleren.android.ui.view.TBLayout;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.ui.widget.InbuiltListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;
import com.zalleren.android.ui.widget.xlistview.LightningCountingView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.BrowseHistory;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.EndTime;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.LatestRecord;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.ToastUtil;
import com.zalleren.android.util.Track;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for CustomScrollView scroll events and for TBLayout page-change and
 * pull callbacks, so any view bound to these methods calls back into this fragment.
 *
 * Product detail screen split into two sliding pages inside a TBLayout: a scrollable header page
 * and a footer page. It reacts to header scrolling, page changes and pulls between the pages.
 *
 * Product detail page that handles the responses of every request it starts in a single onSuccess
 * switch, and reacts to scroll, page-change and pull events.
 *
 * Product detail page with a top image pager, prices, reviews, free gifts and promotion badges. It
 * reacts to scroll, page-change and pull events from its custom layouts.
 */
@SuppressWarnings("deprecation")
public class ProductDetailABSlideFragment extends BaseFragment implements CustomScrollView.OnScrollViewListener, TBLayout.OnPageChangedListener, TBLayout.OnPullListener {
    /**
     * Saved in onCreateView and used later to inflate dialogs, the group-buy rows and the guide
     * text, so those later inflations need onCreateView to have run.
     */
    private LayoutInflater mInflater;
	// header
    private View mRootView;
	// new arrival recycleview
    private RecyclerView mNewArrivalHorizontalRecyclerView;
	// ultimately bought recyclerview
    private RecyclerView mUltiBuyHorizontalRecyclerView;
    /**
     * First child of the footer ScrollView; it holds the WebView, which destroyWebView removes
     * from it before destroying it.
     */
    private LinearLayout mSlidePageFooterContent;
	// details
    private LinearLayout mDetailLayout;
    /**
     * First child of the header ScrollView; headerFootReached compares its height with the scroll
     * position to tell when the header page has been scrolled to its end.
     */
    private LinearLayout mSlidePageHeaderContent;

    /**
     * Set to the screen width in initView; the top image area is this wide and is either this tall
     * (square) or 1.335 times this tall.
     */
    private int mTopImgWidth;
    /**
     * Starts as screen height minus status bar; the global layout listener subtracts the tab bar
     * and description bar heights once, and the remainder caps the top image height.
     */
    private int mTopImgHeight;

	/**
	 * Footer page that shows the product description; its URL and cookies are set in the item
	 * response, and it is torn down in onDestroy.
	 */
	protected WebView mWebView = null;
    /**
     * Holds the header and footer pages; it is made invisible when the product is blocked and
     * visible again when a normal product arrives.
     */
    private TBLayout mTBLayout;
    /**
     * Header scroll view whose scroll position drives the title bar fade and the image parallax
     * through onScrollChanged.
     */
    private CustomScrollView mSlidePageHeader;
    private TextView mSlideMoreDetail;
    private ViewPager mTopImgsViewPager;
    /**
     * Rebuilt by initFlowViewData on each item response; onDestroy calls clearResource and drops
     * it, so later code checks it for null.
     */
    private BabyDetailTopImgPagerAdapter mTopImgPagerAdapter;
    private NewArrivalHorizontalRecyclerViewAdapter mNewArrivalHorizontalRecyclerViewAdapter;
    private UltiBuyHorizontalRecyclerViewAdapter mUltiBuyHorizontalRecyclerViewAdapter;
    /**
     * Created only when the review response holds at least one review; like responses notify it
     * after changing a review's state.
     */
    private BabyReviewsAdapter mBabyReviewsAdapter;
	// ultimately bought title
    private TextView mUltiBuyView;
	// view all
    private TextView mUltiBuyViewAll;
    private InbuiltListView mReviewList;

	/**
	 * 随机资源数组
	 */
    private TypedArray mRandomResArray;

    private LoadingInfoView mLoadingInfoView;
    /**
     * Id of the first entry in the category path; it is handed to the shop and supplier screens,
     * and those rows are shown only when it is non-empty and not the text "null".
     */
    private String mTopCategoryId;
	// selected attributes
    private TextView mSelectAttrsText;

    /**
     * Container of the image pager; its height follows the image shape and it moves down by half
     * the scroll distance to make the parallax.
     */
    private RelativeLayout mTopImgs;
    private TextView mTopImgPageNum;
    private RelativeLayout mBottomFooterLayout;
    /**
     * Shown in place of the page when AppUtil.isNudityProduct flags the item.
     */
    private LinearLayout mBlockViewLayout;
    private TextView mName;
    private RelativeLayout mCountdownLayout;
    private TextView mCountDownTimmer;
    private TextView mRatingCount;
    private RatingBar mRatingBar;
    private TextView mOriginalPriceOff;
    private LinearLayout mEdmPriceView;
	// ultimately bought layout
    private LinearLayout mUltiBuyLayout;
    private LinearLayout mNewArrivalLayout;
    private LinearLayout mSelectAttrsLayout;
    private RelativeLayout mBuyCarContainer;
    private LinearLayout mThirtyDatLayout;
    private LinearLayout mFreeGiftLayout;
	// made to order
    private LinearLayout mMadeToOrderLayout;
	// 24hrs shipping
    private LinearLayout mShipping24HrsLayout;
    private LinearLayout mSupplierLayout;
    private LinearLayout mThirdPartyShopLayout;
	// local shipping
    private LinearLayout mShippingLocalLayout;
	//Leave a review on this product
    private LinearLayout mReviewLayout;
	// QA
    private LinearLayout mQALayout;
	// specifications and features
    private LinearLayout mSpecificationsLayout;
	// size chart
    private LinearLayout mSizeChartLayout;
	// key features
    private LinearLayout mKeyFeatureLayout;
    private LinearLayout mBrandLayout;
    private ImageView mCategoryPathDivider;
    private LinearLayout mCategoryPathLayout;
    private View mShipOneDay;
    private LinearLayout mBabyDetailPriceLayout;

    private TextView mBrandName;
    private TextView mBrandText;
    private ImageView mBrandImage;
    private TextView mCategoryPathFirst;
    private TextView mCategoryPathSecond;

    private TextView mRemaining;
    private TextView mSoldAmount;
    private TextView mOriginalPrice;
	//articles
    private TextView mSpecialPrice;
    private TextView mThirdPartyShopName;
    private TextView mThirdPartySoldBy;
    private TextView mEdmPrice;
    private TextView mAddToCartTv;
    /**
     * Read from preferences under "pref_edm_key_" plus the product id in onCreate and sent with
     * the item request; setPrice clears that preference when the item has no EDM price.
     */
    private String mEdmKey;
    private Dialog mLightningSaleCowntDownDialog;
    /**
     * Counts down the lightning sale dialog; onDestroy cancels it so onFinish cannot fire on a
     * torn-down fragment.
     */
    private CountDownTimer mLightningCountDownTimer;
    private Dialog mMadeOrderDialog;
	/**
	 * Read from the "end_time" argument in onCreate.
	 */
	private String mEndtimes; // 闪购商品剩余时间
	// edm group end time count
    private LightningCountingView mEndTimeText;
    /**
     * Set to true only in setBuyCarStatus, for a lightning sale item that is not group buying; the
     * cart-add success path and addToCartDone branch on it.
     */
    private boolean isLightningSale = false; //Sale tag.detect isLightningSale;
    /**
     * True while the lightning countdown dialog is up, so a second join response cannot open a
     * second dialog; onFinish clears it.
     */
    private boolean isLightningSaleCountOn = false;
    /**
     * Countdown state for the lightning sale hour, minute and second views; setBuyCarStatus
     * creates a new one each time it runs.
     */
    private EndTime.CountdownBean mBeans;

	/**
	 * 当前页号
	 */
    protected int mPageNo;
    /**
     * Page size of the "ultimately bought" request; the reply handler hides "view all" when fewer
     * than 12 items come back, matching this size.
     */
    protected int mPageSize = 12;

    private TextView mCountdownHour;
    private TextView mCountdownMin;
    private TextView mCountdownSec;

    /**
     * Maps each category id on the product's path to its index as a string ("0" for the first);
     * promotion taps look up the promotion's category here. Cleared in initView and refilled by
     * the category path reply.
     */
    private Map mCategoryMap = new HashMap();

    /**
     * One loader is shared by all images, and its placeholder is a setting on the loader, so each
     * caller sets the placeholder right before loading.
     */
    private GlideImageLoader mImageLoader;

    /**
     * App indexing client, built in onCreate, connected in onStart and disconnected in onStop; the
     * item reply starts a view action on it.
     */
    private GoogleApiClient mClient;

	/**
	 * 用户商品图片列表
	 */
    private ArrayList<ProductPhotoItem> mProductPhotoList;
    private Specifications mSpecifications;
    private SpecificationNew mSpecificationNew;
    private SizeChart mSizeChart;
    private KeyFeature mKeyFeature;
	// 评论数据
    private ArrayList<BabyReview> mReviewDataList;
    /**
     * Built by initUserReview from the loaded product: id, text, first small image and formatted
     * sale price.
     */
    private UserReview userReview;

    // Free gift
	// free gift listview
    private InbuiltListView mFreeGiftList;
    private GiftListAdapter mGiftListAdapter;
    /**
     * True when the product has no free gifts; the specification and key feature replies show the
     * gift block only when this is false.
     */
    private boolean mIsFreeGiftEmpty = true;

	/**
	 * sku animation
	 */
    private Animation mSkuInAnimation;
    /**
     * Its listener (mSkuAnimationListener) hides the SKU panel and shadow when it ends, and may go
     * on to the cart.
     */
    private Animation mSkuOutAnimation;

    /**
     * Dim layer behind the SKU panel; tapping it closes the panel unless the closing animation is
     * already running.
     */
    private View mSkuPopShadowView;

    /**
     * Disabled in initView and enabled by initSkuViewData, so it cannot be used before the product
     * and its SKUs are loaded; availability checks turn it off again.
     */
    private ImageView mAddCart;

    /**
     * Makes sure user review photos are appended to mProductPhotoList only once; the item failure
     * path resets it together with clearing the list.
     */
    private boolean mIsProductPhotoDataLoaded = false;

    /**
     * App indexing view action started from the item reply and ended in onStop; it stays null when
     * the item has no item_url.
     */
    private Action mViewAction;

    /**
     * Response flags: the progress bar is hidden only when all six are true. Photo, key feature
     * and description-loaded start true, so as set up here the gate waits for the item, review and
     * product-details replies.
     */
    private boolean mIsProductPhotoSuccessResponse = true;
    private CategoryPath mCurrentPath;
    private boolean mIsSpecificationsResponse = false;
    private boolean mIsKeyFeatureRponse = true;
    private boolean mIsReviewResponse = false;
    private boolean mIsDetailSuccessResponse = false;

    /**
     * Set to true by the WebView when a page starts or passes 20% progress; it is also one of the
     * progress-bar flags.
     */
    private boolean mIsProductDetailLoaded = true;

    private ProductDetails mProductDetails;

	/**
	 * 猜你喜欢list项集合
	 */
    private ArrayList<Integer> likeList = new ArrayList<Integer>();
    /**
     * Null until the item reply arrives; the click listener ignores every tap while it is null.
     */
    private ProductInfo mProductInfo;
    /**
     * Starts empty and is replaced by the "product_id" argument in onCreate; every request of this
     * screen is keyed by it.
     */
    private String mProductID = "";

    private CustomDialog mGroupBuyGuideDialog;

    /**
     * Read from the "feature_ab_like_recommend" preference in onCreate and passed to the
     * "ultimately bought" request.
     */
    private boolean mABLikeRecommend = false;

    /**
     * True unless item_img_shape is set and is not "square"; the layout listener uses it to choose
     * between width and 1.335 times width.
     */
    private boolean isSquare = true;

	private final String FIELDS = "item_id,display_text,item_icons,imageUrlDto,sale_price,original_price,is_discount,currency";

	/**
	 * Two-state switch for the add-to-cart button: showPopUpWindowSkuView sets 1 and
	 * hidePopUpSkuView sets 2. addToCartBtnClick opens the panel in state 2 and submits in state
	 * 1.
	 */
	private int mAddToCartBtnType = 2;// 1 = select sku; 2 = add to cart
	/**
	 * Set by a successful cart add; when the SKU panel's closing animation ends, the listener sees
	 * it, clears it and opens the cart.
	 */
	private boolean mIsAddToCartDone = false;

	//header view dynamic height
    private FrameLayout mDetailHeaderView;

	// TBLayout
    private ScrollView mSlidePageFooter;

	// user bottom
    private ViewGroup mScrollCurrView;
    private ViewGroup mScrollNextView;

    private PromotionRelaytiveLayout mPromotionRelaytiveLayout;

    private TextView mAddAlonePrice;
    private TextView mAddGroupPrice;

    private SpecificationsAdpter mSpecificationsAdpter;

    private KeyFeatureAdpter mKeyFeatureAdpter;

    private FrameLayout mFragmentContainerLayout;
    private int mScreenHeight;
	// screen data
    private int mScreenWidth;

    // Group buy
    private LinearLayout mGroupBuyBuyingList;
    private RelativeLayout mGroupBuyInfoLayout;
    /**
     * Latest group-buy list reply; group detail taps index into its groupList, and
     * addToCartBtnClick searches it for the joined group's sponsor.
     */
    private GroupBuyGroupInfo mGroupBuyGroupInfo;
    private TextView mGroupBuyPrice;
    private GroupBuyCountingView mGroupCountDownView;
    private TextView mBought;
    private TextView mNumHint;
    private TextView mNumOfBought;
    private TextView mNumOfRemain;
    /**
     * A new popup is made on each group detail tap; join taps and onDestroy dismiss it.
     */
    private GroupBuyGuidePopupWindow mGroupDetailPopupWindow;
    private ImageView mFavoriteHeart;
    private TextView mFavorite;
    private TextView mGroupDetailGuide;
    private SkuContentView mSkuContentView;
    private RelativeLayout mGroupAddAloneLayout;
    private RelativeLayout mGroupAddGroupLayout;
	/**
	 * True when the cart add should join or start a group; doAddToCartRequest sends the group id
	 * only in that case.
	 */
	private boolean mAddToCartGroupBuy = false;//is add group buy
    /**
     * 0 means a new group is started; otherwise it is the groupbuyId read from the tapped row or
     * popup button.
     */
    private int mSelectedGroupId = 0;
    private RelativeLayout mGroupAddCartLayout;
    private TextView mBuyAlonePrice;
    private RelativeLayout mGroupBuyBuyingListLayout;
    /**
     * Add mode sent with the cart request: 0 for a normal add, 1 for starting a group, 2 for
     * joining a group.
     */
    private int mAddType = 0;
    /**
     * Copy of the reply's groupList, rebuilt on each reply and used to build the rows.
     */
    private ArrayList<GroupBuyGroupInfo.GroupBuyGroup> mGroupsArray = new ArrayList<>();

	/**
	 * Tap on a new-arrival card: the card's tag is read as the item id, and a new detail activity
	 * is opened for it with a slide transition.
	 */
	private NewArrivalHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener mListener = new NewArrivalHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener() {
		@Override
		public void onItemClick(View view) {
			String item_id = (String) view.getTag();
			Intent i = new Intent(mContext, ProductDetailABActivity.class);
			i.putExtra("product_id", item_id);
			startActivity(i);
			// google analysic code
			Track.getSingleton().GAEventTrack(mContext, "product", "new_arrival",
					"single_product", "单品页新品点击", null);

			getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
		}
	};

	/**
	 * Same as the new-arrival tap but for "ultimately bought" cards, with a different analytics
	 * label.
	 */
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

			getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
		}
	};

	/**
	 * One handler for most taps on the page, switched on view id; it does nothing until the
	 * product has loaded.
	 */
	private NoDoubleClickListener mOnclickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            if (mProductInfo != null) {
                switch (view.getId())
                {
                    // The add button, the add-alone button and the attribute row all enter here;
                    // in state 2 (panel closed) the group-buy fields are reset so the add is a
                    // normal one.
                    case R.id.iv_add_cart:
                    case R.id.rl_add_alone:
                    case R.id.product_detail_select_attr_layout:
                        if (mAddToCartBtnType == 2) {
                            mAddToCartGroupBuy = false;
                            mSelectedGroupId = 0;
                            mAddType = 0;
                        }
                        // Once a lightning sale has started on a product that is not group buying,
                        // a guest is sent to login with request code 9529 and the panel is not
                        // opened.
                        if(EndTime.isLightningSaleBegin(mProductInfo.lightningSaleStartTime) && !mProductInfo.is_group_buying) {
                            if(!AppUtil.isLogin(mContext)){
								AppUtil.jumpLoginForResult((Activity) mContext, "fromProductDetail", 9529);
								break;
                            }
                        }

                        addToCartBtnClick();
                        break;
                    case R.id.cart_container:
                        skipToShoppingCartActivity();
                        // google analysic code
                        Track.getSingleton().GAEventTrack(mContext, "product", "cart",
                                "cart", "单品页购物车按钮点击", null);
                        break;
                    // Flips the favorite flag and count at once so the heart reacts without
                    // waiting; the server or local-store reply later overwrites both values and
                    // redraws without animation.
                    case R.id.favorite_layout:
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
                    case R.id.product_leave_review_view_all:
                    case R.id.product_detail_rating_layout:
                        // Passes a UserReview with price text such as currency, space, symbol and
                        // formatted sale price; an empty small-image list gives an empty image
                        // URL.
                        Intent intentToReviews = new Intent(mContext, BabyReviewActivity.class);
                        UserReview userReview = new UserReview();
                        userReview.pid = mProductID;
                        userReview.item_url_pc = mProductInfo.item_url_pc;
                        userReview.productDetail = mProductInfo.display_text;
                        userReview.productImgUrl = mProductInfo.item_imgs_small.isEmpty() ? "" : mProductInfo.item_imgs_small.get(0).img_url;
                        userReview.productPrice = mProductInfo.currency + " " + AppConfigUtil.getInstance().getSymbold(mProductInfo.currency)
                                + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.sale_price);
                        intentToReviews.putExtra("user_review", userReview);
                        startActivity(intentToReviews);
                        Track.getSingleton().GAEventTrack(mContext, "product", "resent_reviews", "view_all",
                                "单品页最近评论查看全部", null);
                        if(getActivity() != null){
                            getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                        }
                        break;
                    case R.id.description_specifications_layout:
                        // Uses the current leaf category when it has an id, otherwise the
                        // product's cid with an empty name; with neither, nothing is opened.
                        Intent intent = new Intent(mContext, SpecificationActivity.class);
                        Bundle bundle = new Bundle();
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
                            getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                        }
                        break;

                    case R.id.product_detail_description_bar:
                    case R.id.description_detail_layout:
                        // The description bar and the detail row both open desc_url in a
                        // cookie-aware web screen.
                        intent = new Intent(mContext, WebViewCookiesBaseActivity.class);
                        intent.putExtra("url", mProductInfo.desc_url);
                        intent.putExtra("title", getString(R.string.product_description_title));
                        startActivity(intent);
                        if(getActivity() != null){
                            getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                        }
                        break;
                    case R.id.description_key_feature_layout:
                        intent = new Intent(mContext, KeyFeaturesActivity.class);
                        bundle = new Bundle();
                        bundle.putSerializable("items", mKeyFeature);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        if(getActivity() != null){
                            getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                        }
                        break;
                    case R.id.description_size_chart_layout:
                        // Only the first size chart item is passed on, and only when the chart has
                        // at least one item.
                        if(mSizeChart != null && mSizeChart.items != null
                                && mSizeChart.items.size()>0){
                            SizeChart.SizeChartItem item = mSizeChart.items.get(0);
                            intent = new Intent(mContext, SizeChartActivity.class);
                            bundle = new Bundle();
                            bundle.putSerializable("item", item);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            if(getActivity() != null){
                                getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                            }
                        }

                        break;
                    case R.id.description_qa_layout:
                    case R.id.qa_add_new:
                    case R.id.qa_view_all:
                        // Shared product data for the Q&A list and the new-question screen; the
                        // image stays empty when there is no small image.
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
                        if(R.id.qa_view_all == view.getId() || R.id.description_qa_layout == view.getId()) {
                            intent.setClass(mContext, ProductQAListActivity.class);
                            intent.putExtra("item_id", mProductID);
                            Track.getSingleton().GAEventTrack(mContext, "product", "Q&A", "view_all", "单品页最近Q&A查看全部", null);
                        } else if(R.id.qa_add_new == view.getId()) {
                            // When jumpLoginForResult returns true (request code 9528), the
                            // question screen is not opened.
                            if(AppUtil.jumpLoginForResult((Activity) mContext, "fromQaList", 9528)){
                                break;
                            }
                            intent.setClass(mContext, ProductQaSubmitActivity.class);
                            Track.getSingleton().GAEventTrack(mContext, "product", "Q&A", "ask_a_new_question", "单品页提新问题", null);
                        }
                        intent.putExtra("item_info", itemInfo);
                        startActivity(intent);
                        if(getActivity() != null){
                            getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                        }
                        break;
                    case R.id.description_third_party_layout:
                        // The supplier screen takes a type of 0 for a shop, 1 for a brand and 2
                        // for a supplier, each with its own extras.
                        Intent shopIntent = new Intent(mContext, SupplierProductsActivity.class);
                        shopIntent.putExtra("type", 0);
                        shopIntent.putExtra("shop_name", mProductInfo.shop_name);
                        shopIntent.putExtra("top_category_id", mTopCategoryId);
                        shopIntent.putExtra("supplier_id", mProductInfo.manufacturers_id);
                        startActivity(shopIntent);
                        getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                        break;
                    case R.id.description_brand_layout:
                        Intent brand = new Intent(mContext, SupplierProductsActivity.class);
                        brand.putExtra("type", 1);
                        brand.putExtra("brand_name", mProductInfo.brand_name);
                        brand.putExtra("brand_id", mProductInfo.brand_id);
                        startActivity(brand);
                        getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                        break;
                    case R.id.product_detail_supplier_layout:
                        Intent supplierIntent = new Intent(mContext, SupplierProductsActivity.class);
                        supplierIntent.putExtra("type", 2);
                        supplierIntent.putExtra("top_category_id", mTopCategoryId);
                        supplierIntent.putExtra("supplier_id", mProductInfo.manufacturers_id);
                        startActivity(supplierIntent);
                        getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                        break;
                    case R.id.tv_category_path_first:
                        // The tag holds the category id set by the category path reply.
                        String first_category_id = (String) view.getTag();
                        Intent intent1 = new Intent(mContext, CategoryTreeMenuActivity.class);
                        intent1.putExtra("title", ((TextView)view).getText());
                        intent1.putExtra("cid", first_category_id);
                        if(getActivity() != null){
                            getActivity().startActivity(intent1);
                            getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                        }
                        break;
                    case R.id.tv_category_path_second:
                        String second_category_id = (String) view.getTag();
                        Intent intent2 = new Intent(mContext, CategoryThreeFloorActivity.class);
                        intent2.putExtra("title", ((TextView)view).getText());
                        intent2.putExtra("cid", second_category_id);
                        if(getActivity() != null){
                            getActivity().startActivity(intent2);
                            getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                        }
                        break;

                    case R.id.tv_group_detail_guide:
                        showGroupBuyGuideDetailDialog();
                        break;

                    case R.id.guide_space_container:
                        if(mGroupDetailPopupWindow != null){
                            mGroupDetailPopupWindow.dismiss();
                        }
                        break;
                    // The view's tag is read as the promotion to follow.
                    case R.id.textView_promotionText:
                        PromotionInfor.Promotion promotion = (PromotionInfor.Promotion) view.getTag();
                        // Promotions whose category id is not in the map do nothing. The map
                        // holds the categories of the product's path once it has loaded.
                        if (mCategoryMap.containsKey(promotion.category_id)) {
                            // "1": top level category, "2": product list of the category
                            switch ((String) mCategoryMap.get(promotion.category_id)) {
                                // Only index values "1" and "2" lead anywhere; "0" and deeper
                                // levels fall to default and open nothing.
                                case "1":
                                    Intent categoryIntent = new Intent(mContext, CategoryTreeMenuActivity.class);
                                    categoryIntent.putExtra("title", promotion.category_name);
                                    categoryIntent.putExtra("cid", promotion.category_id);
                                    if(getActivity() != null){
                                        getActivity().startActivity(categoryIntent);
                                        getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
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
                                        getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;

                    // Joining an open group from its row: after the login check, the row's
                    // groupbuyId is stored and that group's current state is fetched; the by-id
                    // reply decides whether the add can go on.
                    case R.id.sale_buy_other_item_go_group:
                        if (!AppUtil.jumpLogin(getActivity(), "fromProductDetail")) {
                            mAddToCartGroupBuy = true;
                            mSelectedGroupId = (Integer)view.getTag();
                            mAddType = 2;
                            loadGroupBuyInfoById();
                        }
                        break;

                    // Same join flow started from the group detail popup, which is closed first.
                    case R.id.group_buy_join_btn:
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

                    // Starting a new group uses group id 0 and add mode 1, and goes straight to
                    // the add flow without a by-id check.
                    case R.id.rl_add_group:
                        if (!AppUtil.jumpLogin(getActivity(), "fromProductDetail")) {
                            mAddToCartGroupBuy = true;
                            mSelectedGroupId = 0;
                            mAddType = 1;
                            addToCartBtnClick();
                        }
                        break;

                    case R.id.made_to_order_ok_btn:
                        mMadeOrderDialog.dismiss();
                        break;

                    case R.id.product_detail_made_to_order_layout:
                        showMadeToOrderDialog();
                        break;

                    case R.id.mGroupDetailLayout:
                        // The tag is the row index set when the rows were built; the size check
                        // guards against a list that has changed since.
                        int index = (Integer) view.getTag();
                        if (index < mGroupBuyGroupInfo.groupList.size()) {
                            showGroupDetailPopupWindow(index);
                        }
                        break;

                    case R.id.ultimately_view_all:
                        Intent intentViewAll = new Intent(mContext, ViewAllUltiBuyProductActivity.class);
                        intentViewAll.putExtra("product_id", mProductID);
                        startActivity(intentViewAll);
                        // google analysic code
                        Track.getSingleton().GAEventTrack(mContext, "product", "YMAL", "view_all",
                                "单品页推荐商品查看全部", null);
                        getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                        break;

                    default:
                        break;
                }
            }
        }
    };

	/**
	 * Builds a new photo list for the gallery, so the gallery gets its own copies of the shown
	 * items. It opens for result with request code 1 at the tapped position.
	 */
	private BabyDetailTopImgPagerAdapter.OnGalleryItemClickListener mTopImgsItemClickListener =
			new BabyDetailTopImgPagerAdapter.OnGalleryItemClickListener() {
				@Override
				public void onItemClicked(View v, int position) {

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
					getActivity().startActivityForResult(intent, 1);
					getActivity().overridePendingTransition(R.anim.gallery_zoom_in, 0);
				}
			};

	private ViewPager.OnPageChangeListener mTopImgPageChangeListener =
			new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset,
										   int positionOffsetPixels) {
					// Forwards every scroll step to the cross-fade of the bottom info layouts.
					onViewPageScrollAlphaAnimation(position, positionOffset, positionOffsetPixels);
				}

				@Override
				public void onPageSelected(int position) {
					// Shows a 1-based page number, e.g. position 2 of 7 photos shows 3 and 7.
					mTopImgPageNum.setText(String
								.format(mContext.getResources().getString(R.string.text_count_limit),
                                        (position + 1), mProductPhotoList.size()));
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					// Idle: both views get full opacity back and are dropped, so the next swipe
					// picks its own pair.
					if (state == ViewPager.SCROLL_STATE_IDLE){
						// Stop scroll
						alphaAnimationView(1.0f, mScrollNextView);
						alphaAnimationView(1.0f, mScrollCurrView);
						mScrollCurrView = null;
						mScrollNextView = null;
					}
				}
			};

	/**
	 * Opens the detail page of the tapped free gift; a missing adapter, a position out of range or
	 * a null gift does nothing.
	 */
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
						getActivity().overridePendingTransition(R.anim.page_enter_from_right,
																		 R.anim.page_exit_to_left);
					}
				}
			}
		}
	};

	/**
	 * Listens for four local broadcasts: registered in initView, unregistered and set to null in
	 * onDestroy.
	 */
	private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_REFRESH_CART_DATA")) {
				// The count arrives as a string and refreshCartIcon checks that it is digits only.
				String cString = intent.getStringExtra("ACTION_REFRESH_CART_DATA");
				refreshCartIcon(cString, mNumHint);
			} else if (action.equals("ACTION_REFRESH_USER_REVIEW")) {
				// Another screen posted a review: the count goes up by one, and the stars show the
				// larger of the stored average and the new rating, e.g. average 4 and new 5 shows
				// 5.
				if (mProductInfo != null) {
					mProductInfo.review_count++;
					mRatingCount.setText("(" + mProductInfo.review_count + ")");
					int rating = intent.getIntExtra("Rating", 0);
					if (rating > 0) {
						mRatingBar.setRating((mProductInfo.review_rating > rating) ?
														 (float) mProductInfo.review_rating :
														 rating);
					}
				}
			} else if (action.equals("ACTION_REFRESH_RATE")) {
				int rating = intent.getIntExtra("Rating", 0);
				// With more than one review the larger of average and new rating is shown; with
				// one review or no product the new rating is shown as is.
				if (mProductInfo != null && mProductInfo.review_count > 1) {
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

	/**
	 * Retry from the error view: the response flags go back to their constructor values, and the
	 * same five requests as in onCreateView are sent again.
	 */
	private LoadingInfoView.RefreshListener mRefreshListener =
			new LoadingInfoView.RefreshListener() {
				@Override
				public void onRefresh() {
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

	/**
	 * Scroll handler for a waterfall list, using the same fade and parallax math as
	 * onScrollChanged.
	 */
	private PLA_AbsListView.OnWaterfallScrollChangeListener mOnScrollChangeListener = new PLA_AbsListView.OnWaterfallScrollChangeListener() {
		@Override
		public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

		}
		
		@Override
		public void onScrollChange(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int dy) {
			// getScrollY only measures the first child, so the math runs only while item 0 is
			// still on screen.
			if (firstVisibleItem < 1) {
				int scrollY = getScrollY(view);

				int alphaHeight;
				float alpha;
				// Fade starts when the images' bottom reaches the title bar, e.g. images 1080,
				// title bar 144, status bar 72 gives 864.
				int alphaStartY = (int) (mTopImgs.getHeight() - mContext.getResources().getDimension(R.dimen.product_detail_title_bar_height) - mContext.getResources().getDimension(R.dimen.status_bar_height));
				int betaStartY = (int) (mTopImgs.getHeight() - mContext.getResources().getDimension(R.dimen.product_detail_tab_height) - mContext.getResources().getDimension(R.dimen.product_detail_price_bar_height) - mContext.getResources().getDimension(R.dimen.status_bar_height));

				//透明度过渡
				if (scrollY >= alphaStartY) {
					// The fade runs over one title bar height: with start 864 and height 144,
					// scrollY 936 gives (936-864)/144 = 0.5.
					alphaHeight = (int) mContext.getResources().getDimension(R.dimen.product_detail_title_bar_height);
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
					alphaHeight = (int) mContext.getResources().getDimension(R.dimen.product_detail_title_bar_height);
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
					ViewCompat.setTranslationY(mTopImgs, scrollY * 0.5f);
				}
			} else {
				// Past the first item the title bar is fully opaque and the lightning ribbon
				// hidden.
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

	/**
	 * After the first layout, the tab bar and description bar heights are taken off mTopImgHeight,
	 * and the image area is shrunk to that height when its desired size is taller.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener =
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					RelativeLayout tabLayout = 
							mRootView.findViewById(R.id.product_detail_tab_layout);
					mTopImgHeight -= tabLayout.getHeight();
					
					RelativeLayout descripLayout = mRootView.findViewById(R.id.product_detail_description_bar);
					mTopImgHeight -= descripLayout.getHeight();

					// For a non-square image 1080 wide the desired height is (int)(1080 * 1.335) =
					// 1441.
					int size = isSquare ? mTopImgWidth : (int)(mTopImgWidth* 1.335f);
					if (size > mTopImgHeight) {
						ViewGroup.LayoutParams layoutParams = 
								mTopImgs.getLayoutParams();
						layoutParams.height = mTopImgHeight;
						mTopImgs.setLayoutParams(layoutParams);
					}
					
					// The listener removes itself after its first run, since running again would
					// subtract the bar heights a second time.
					final ViewTreeObserver vto = mRootView.getViewTreeObserver();
					if (vto.isAlive()) {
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
			// Clears animation and drawing cache state once the description page has finished.
			webViewLoadComplete(view);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A started page counts as loaded for the progress-bar gate.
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
			// Reaching 20% progress also counts as loaded.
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

	/**
	 * When the SKU panel's closing animation ends, the panel and shadow are hidden and shadow taps
	 * are allowed again. If a cart add has just succeeded, the cart screen opens.
	 */
	private Animation.AnimationListener mSkuAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mIsBackAnimation = false;
			mSkuContentView.setAnimation(null);
			mSkuContentView.setVisibility(View.GONE);

			mSkuPopShadowView.setAnimation(null);
			mSkuPopShadowView.setVisibility(View.GONE);
			if (mIsAddToCartDone) {
				mIsAddToCartDone = false;
				skipToShoppingCartActivity();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * Tap on a SKU value cell: id is the SKU row index, position the value index in that row. The
	 * cell one past the last value opens the custom-value screen; any other cell records the value
	 * and checks the full combination.
	 */
	private SkuContentView.IWrapViewItemClickListener mWrapViewItemClickListener = new SkuContentView.IWrapViewItemClickListener() {
		@Override
		public void onWrapViewItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (mSkuContentView != null) {
				SkuContentView.SelectSku sk = mSkuContentView.getSelectedSku().get((int) id);
				Sku sku = mProductInfo.skus.get((int) id);

				if (position < sku.values.size()) {
					int image_position = sku.values.get(position).image_position;
					// A positive image_position swaps the panel thumbnail to the first small image
					// with that position.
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
					// The custom screen reads the SKU, the current custom text and the product
					// from static fields of SkuCustomActivity, so these are set before it starts.
					SkuCustomActivity.CustomeSku = sku;
					SkuCustomActivity.mCustomString = sk.customsku;
					Intent intent = new Intent(mContext, SkuCustomActivity.class);
					SkuCustomActivity.mPinf = mProductInfo;
					if(getActivity() != null){
						getActivity().startActivityForResult(intent,0);
						getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
					}
				} else {
					sk.valueid = sku.values.get(position).value_id;
					
					// Availability is checked only once every row has a value, i.e. when the
					// combined value is non-empty.
					if (!TextUtils.isEmpty(mSkuContentView.getSelectSkuValue())) {
						String CombineSku = mSkuContentView.getSelectSkuValue();

						// "distribute" items list unavailable combinations; a hit shows a message
						// and disables the button, otherwise the processing time is fetched for
						// the new value.
						if ("distribute".equals(mProductInfo.sales_type)) {
							if (mProductInfo.distribute_unavailble_skus != null && mProductInfo.distribute_unavailble_skus.contains(CombineSku)) {
								mSkuContentView.showPopMsg(mResources.getString(R.string.sku_unavailable_in_country));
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
							// "stock" items list the available combinations; a null map counts as
							// everything being available.
							if (mAvaiLbelSkus == null || mAvaiLbelSkus.containsKey(CombineSku)) {
								loadProcessingTime(mSkuContentView.getNewSkuValue());
								mAddCart.setClickable(true);
								mAddCart.setEnabled(true);
							} else {
								mSkuContentView.showPopMsg(mResources.getString(R.string.sku_unavailable_in_country));
								mAddCart.setClickable(false);
								mAddCart.setEnabled(false);
							}
						}

					}
				}
			}
		}
	};

	/**
	 * Scale factors for the add button while the panel is open; -1 means not computed yet, and
	 * they are computed once on the first opening.
	 */
	private float mScaleRatio = -1.0f;
	// add to cart button scale while the sku view is shown
	private float mScaleYRatio = -1.0f;
	/**
	 * True from hidePopUpSkuView until the closing animation ends; shadow taps are ignored during
	 * that time.
	 */
	private boolean mIsBackAnimation = false;
	/**
	 * Like tap on a review: the tag is the review position. The request asks for the opposite of
	 * the current like state, and the position is queued until the reply.
	 */
	private View.OnClickListener likeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			int position = (int) v.getTag();

			if (mReviewDataList == null || mReviewDataList.size() <= position
					|| mReviewDataList.get(position) == null)
				return;
			ReviewLikeRequest request = new ReviewLikeRequest(ProductDetailABSlideFragment.this);
			BabyReview br = mReviewDataList.get(position);
			request.get(br.item_id, br.review_id, !br.isLike);
            likeList.add(position);
			Track.getSingleton().GAEventTrack(mContext, "product", "resent_reviews",
											  "like", "单品页review点赞", null);

		}
	};

    /**
     * Supplied by the host through setTitleBarAlphaChangeListener; it gets the title bar fade, the
     * ribbon fade and the ribbon visibility.
     */
    private OnTitleBarAlphaChangeListener mTitleBarAlphaChangeListener;

    public ProductDetailABSlideFragment() {
        // Sets up the maps, the like queue and the response flags with the same values as the
        // field initializers; the refresh listener resets the flags to these values.
        mCategoryMap = new HashMap<String, String>();
		likeList =  new ArrayList<Integer>();

        mIsProductPhotoSuccessResponse = true;
        mIsSpecificationsResponse = false;
        mIsProductDetailLoaded = true;
        mIsReviewResponse = false;
        mIsDetailSuccessResponse = false;
        mIsFreeGiftEmpty = true;
    }

	/**
	 * 更新评论回复数量
	 * @param reviewId
	 * @param reply
	 */
	public void updateReply(int reviewId, int reply) {
		if (mReviewDataList != null) {
			for (BabyReview babyReview : mReviewDataList) {
				if (babyReview.review_id
						.equalsIgnoreCase(String.valueOf(reviewId))) {
					babyReview.reply_count = reply;
					mBabyReviewsAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * 对 "userInfomation " 的底部展开布局设置背景动效
	 *
	 * @param position
	 * @param positionOffset 页面移动百分比(在 OnPageChangeListener 对应于positionOffset)
	 * @param positionOffsetPixels 页面移动位置(在 OnPageChangeListener 对应于 positionOffsetPixels)
	 */
	private void onViewPageScrollAlphaAnimation(int position,
			float positionOffset, int positionOffsetPixels) {

		// An offset of 0 means no page is between positions, so there is nothing to fade.
		if (positionOffset == 0.0)
			return;
		if (mTopImgPagerAdapter == null)
			return;

		float alPhaRatio = 0;

		// The pair is looked up only at the start of a swipe and kept until the idle state clears
		// it.
		if (mScrollCurrView == null)
			mScrollCurrView = mTopImgPagerAdapter
					.getUserBottomLayoutForIndex(position);

		if (mScrollNextView == null)
			mScrollNextView = mTopImgPagerAdapter
					.getUserBottomLayoutForIndex(position + 1);

		if ((mScrollCurrView != null) && (mScrollNextView != null)) {
			int alphaStart = mTopImgWidth / 3;
			if (positionOffsetPixels > alphaStart) {
				int alphaHeight = mTopImgWidth - alphaStart;

				int length = positionOffsetPixels - alphaStart;

				alPhaRatio = (float) length / (float) alphaHeight;
			}

			alphaAnimationView(alPhaRatio, mScrollNextView);
			alphaAnimationView(1 - alPhaRatio, mScrollCurrView);
		}
	}

	/**
	 * 对"viewPager" 底部评论数,loves等信息的展开布局设置 alpha 动效("Bottom user info" / "包括用户信息 /  loves /  Reviews / 猜你喜欢"
	 * )
	 *
	 * @param alPhaRatio
	 * @param view
	 */
	private void alphaAnimationView(float alPhaRatio, View view) {
		if (view != null) {
			// create a alpha Animation,then set that to the view
			AlphaAnimation alphaUp = new AlphaAnimation(alPhaRatio, alPhaRatio);
			alphaUp.setDuration(0);
			alphaUp.setFillAfter(true);
			view.startAnimation(alphaUp);
		}
	}

	/**
	 * 返回列表第一个子 View 向上滚出的距离
	 *
	 * @return
	 */
	public int getScrollY(PLA_AbsListView listView) {
		// Only the first child's top is used, so the value is correct only while item 0 is
		// visible; with no child it is 0.
		View child = listView.getChildAt(0);
		if (child != null) {
			int top = child.getTop();
			return -top;
		} else {
			return 0;
		}
	}

	void webViewLoadComplete(WebView webView) {
		webView.clearAnimation();
		webView.clearDisappearingChildren();
		webView.destroyDrawingCache();
	}

	/**
	 * Writes locale, client and origin cookies for the URL, each lasting one year. Session and
	 * account cookies, plus the API "__cust" cookie, are added only when the URL's host is one of
	 * the two mobile hosts or a subdomain of one. Ends with a sync so the WebView gets them before
	 * loading.
	 */
	protected void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		String countryId = FileUtil.loadString("pref_country");
		String sessionKey = AppUtil.handleSessionKey(AppUtil.getAppContext(), 0, null);
		String language = FileUtil.loadString("pref_language");
		String currency = FileUtil.loadString("pref_currency");
		String sid = FileUtil.loadString("pref_sid");
		String email = FileUtil.loadString("pref_email");
		String host = "";
		// A null URL, or a host that matches neither domain, leaves the domain empty.
		String urlHost = url == null ? null : Uri.parse(url).getHost();
		if (urlHost != null) {
			urlHost = urlHost.toLowerCase();
			if (isHostOrSubdomain(urlHost, "m.shop.example")) {
				host = "m.shop.example";
			} else if (isHostOrSubdomain(urlHost, "mqa.shop.example")) {
				host = "mqa.shop.example";
			}
		}
		cookieManager.setCookie(url, "ci-language=" + language + ";domain=" + host + ";expires=" + cookieExpires() + ";path=/");
		cookieManager.setCookie(url, "ci-currency=" + currency + ";domain=" + host + ";expires=" + cookieExpires() + ";path=/");
		cookieManager.setCookie(url, "ci-country=" + countryId + ";domain=" + host + ";expires=" + cookieExpires() + ";path=/");
		cookieManager.setCookie(url, "ci-client=flash_android;domain=" + host + ";expires=" + cookieExpires() + ";path=/");
		cookieManager.setCookie(url, "case-origin=androidFlash;domain=" + host + ";expires=" + cookieExpires() + ";path=/");
		// With an empty domain only the first five general cookies are written.
		if (host.length() > 0) {
			cookieManager.setCookie(url, "ci_sid=" + sid + ";domain=" + host + ";expires=" + cookieExpires() + ";path=/");
			cookieManager.setCookie(url, "app_key=APP_KEY_PLACEHOLDER;domain=" + host + ";expires=" + cookieExpires() + ";path=/");
			cookieManager.setCookie(url, "app_secret=APP_SECRET_PLACEHOLDER;domain=" + host + ";expires=" + cookieExpires() + ";path=/");
			cookieManager.setCookie(url, "sessionKey=" + sessionKey + ";domain=" + host + ";expires=" + cookieExpires() + ";path=/");
			cookieManager.setCookie(url, "ci-email=" + email + ";domain=" + host + ";expires=" + cookieExpires() + ";path=/");

			// 将 API 域下的 __cust cookie 同步到 WebView
			List<HttpCookie> cookies = HttpManager.getInstance().getCookies();
			String apiHost = MatchInterfaceFactory.getMatchInterface().getApiHost();
			// Copies the first "__cust" cookie whose domain is part of the API host, as a
			// host-only cookie.
			if (cookies != null && cookies.size() > 0) {
				for (HttpCookie cookie : cookies) {
					if (cookie.getName().equals("__cust") && apiHost.contains(cookie.getDomain())) {
						cookieManager.setCookie(url, "__cust=" + cookie.getValue() + ";expires=" + cookieExpires() + ";path=/;HostOnly");
						break;
					}
				}
			}
		}
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * Matches the domain itself or a subdomain: with domain "b.c", "b.c" and "a.b.c" match but
	 * "xb.c" does not, thanks to the leading dot.
	 */
	private static boolean isHostOrSubdomain(String urlHost, String domain) {
		return urlHost.equals(domain) || urlHost.endsWith("." + domain);
	}

	/**
	 * Expiry date one year from now in the GMT form of Date.toGMTString.
	 */
	private static String cookieExpires() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, 1);
		return calendar.getTime().toGMTString();
	}

	// webView
	private void initWebView() {
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.clearHistory();
		WebSettings settings = mWebView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true); // 可用JS
		settings.setDomStorageEnabled(true);// 可用DOM
		settings.setDatabaseEnabled(true); // 可用数据库
		settings.setAllowFileAccess(true);// 可用数据文件
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(true);
		settings.setSavePassword(false);

		// Before API 19 the database path is set by hand under the app's data folder.
		if (Build.VERSION.SDK_INT < 19) {
			settings.setDatabasePath("/data/data/" + getActivity().getPackageName() + "/databases/");
		}
		// Remote WebView debugging is turned on only for debuggable builds on API 19 and up.
		if (Build.VERSION.SDK_INT >= 19
				&& (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	/**
	 * Clears every cookie held by the CookieManager, then stops and clears the WebView, takes it
	 * out of the footer content and destroys it.
	 */
	void destroyWebView(WebView webView) {

		// 1、清除 cookie 数据
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(mContext);

		cookieSyncMngr.startSync();
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.removeAllCookie();

		cookieSyncMngr.stopSync();

		// 2、清除 WebView 数据并销毁
		if (webView != null) {
			webView.stopLoading();
			webView.clearFormData();
			webView.clearAnimation();
			webView.clearDisappearingChildren();
			webView.clearHistory(); // 清除网页访问历史记录 -- 网页内的历史记录

			webView.destroyDrawingCache();// 清除绘制缓存

			mSlidePageFooterContent.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}

	}

	@Override
	public boolean headerFootReached(MotionEvent ev) {
		return mSlidePageHeader.getScrollY() + mSlidePageHeader.getHeight() >= mSlidePageHeaderContent
				.getHeight() ? true : false;
	}

	@Override
	public boolean footerHeadReached(MotionEvent ev) {
		return mSlidePageFooter.getScrollY() == 0 ? true : false;
	}

	@Override
	public void onPageChanged(int screenType) {
		switch (screenType) {
		case 11:
			Log.d("tag", "SCREEN_HEADER");
			break;

		case 12:
			Log.d("tag", "SCREEN_FOOTER");
			Track.getSingleton().GAEventTrack(mContext, "product", "product_detail", "product_detail",
					"单品页商品详情展示", null);
			break;
		}
	}

	@Override
	public void onScrollChanged(CustomScrollView v, int l, int t, int oldl,
			int oldt) {
		int alphaStartY = (int) (mTopImgs.getHeight()
				- mContext.getResources().getDimension(R.dimen.product_detail_title_bar_height) - mContext.getResources().getDimension(R.dimen.status_bar_height));
		int betaStartY = (int) (mTopImgs.getHeight()
				- mContext.getResources().getDimension(R.dimen.product_detail_tab_height) - mContext.getResources()
				.getDimension(R.dimen.product_detail_price_bar_height) - mContext.getResources().getDimension(R.dimen.status_bar_height));
		// translateAlpha
		if (t >= alphaStartY) {
			int alphaGrad = (int) mContext.getResources().getDimension(R.dimen.product_detail_title_bar_height);
			float alphaRatio = 0.0f;
			if (alphaStartY > 0) {
				alphaRatio = (t - alphaStartY) / (float) alphaGrad;
			}
			if (alphaRatio > 1.0f) {
				alphaRatio = 1.0f;
			} else if (alphaRatio < 0.0f) {
				alphaRatio = 0.0f;
			}
			if (mTitleBarAlphaChangeListener != null) {
				mTitleBarAlphaChangeListener.onAlphaChangeListener(alphaRatio);
			}
		} else {
			if (mTitleBarAlphaChangeListener != null) {
				mTitleBarAlphaChangeListener.onAlphaChangeListener(0);
			}
		}
		// translateBeta
		if (t >= betaStartY) {
			int betaGrad = (int) mContext.getResources().getDimension(R.dimen.product_detail_title_bar_height);
			float betaRatio = 0.0f;
			// A start point of 0 or less leaves the ratio at 0.
			if (betaStartY > 0) {
				betaRatio = (t - betaStartY) / (float) betaGrad;
			}
			if (betaRatio > 1.0f) {
				betaRatio = 1.0f;
			} else if (betaRatio < 0.0f) {
				betaRatio = 0.0f;
			}
			if (mTitleBarAlphaChangeListener != null) {
				mTitleBarAlphaChangeListener.onLightningSaleListener(betaRatio);
			}
		} else {
			if (mTitleBarAlphaChangeListener != null) {
				mTitleBarAlphaChangeListener.onLightningSaleListener(0);
			}
		}

		// 顶部图片视差滚动
		if (mTopImgs != null) {
			// Moving the images down by half the scroll distance makes them scroll at half speed.
			ViewCompat.setTranslationY(mTopImgs, t * 0.5f);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			mProductID = arg.getString("product_id");
			mEndtimes = arg.getString("end_time");
			mEdmKey = FileUtil.loadString("pref_edm_key_" + mProductID);
		}
		mScreenWidth = AppUtil.getScreenWidth();
		mScreenHeight = AppUtil.getScreenHeight();
		mPageNo = 1;
		mImageLoader = new GlideImageLoader(mContext);

		mRandomResArray = mContext.getResources().obtainTypedArray(
				R.array.random_img);

		mClient = new GoogleApiClient.Builder(mContext).addApi(AppIndex.API).build();

		mABLikeRecommend = FileUtil.loadBoolean("feature_ab_like_recommend", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mInflater = inflater;
		try {
			mRootView = mInflater.inflate(
					R.layout.fragment_product_detail_ab_slide, container, false);
		} catch (InflateException e) {
			getActivity().finish();
		}
		if (null != mRootView) {
			initView(mRootView);
		}

		if (mProductInfo == null) {
			loadBabyDetail();
			loadBabyReviews();
			loadProductDetails();
			loadQas();
			loadUserProductPhotos();
			showProgressBar();
		}

		return mRootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mProductInfo != null) {
			loadQas();
			loadBabyReviews();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		mClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mViewAction != null) {
			AppIndex.AppIndexApi.end(mClient, mViewAction);
		}
		mClient.disconnect();
	}

	@Override
	public void onDestroy() {
		BoxApplication.getLocalBroadcastManager().unregisterReceiver(
				mRefreshReceiver);
		if (mLightningCountDownTimer != null) {
			mLightningCountDownTimer.cancel();
		}
		if (mRandomResArray != null) {
			mRandomResArray.recycle();
		}
		if (likeList != null) {
			likeList.clear();
		}
		if (mReviewDataList != null) {
			mReviewDataList.clear();
		}
		if (mProductPhotoList != null) {
			mProductPhotoList.clear();
			mProductPhotoList = null;
		}
		if (mGroupBuyGuideDialog != null) {
			mGroupBuyGuideDialog.dismiss();
			mGroupBuyGuideDialog = null;
		}
		if (mGroupDetailPopupWindow != null) {
			mGroupDetailPopupWindow.dismiss();
			mGroupDetailPopupWindow = null;
		}
		if (mTopImgPagerAdapter != null) {
			mTopImgPagerAdapter.clearResource();
			mTopImgPagerAdapter = null;
		}
		if (mSkuContentView != null) {
			// The closing animation's listener is removed first, so a late animation end cannot
			// open the cart.
			mSkuOutAnimation.setAnimationListener(null);
			mSkuContentView.setAnimation(null);
			mSkuContentView.releaseResource();
		}
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			destroyWebView(mWebView);
		}
		if (mRootView != null) {
			ViewTreeObserver vto = mRootView.getViewTreeObserver();
			if (null != vto && vto.isAlive()) { // 已失效的 ViewTreeObserver 上操作监听会抛出 IllegalStateException
				if (Build.VERSION.SDK_INT >= 16) {
						vto.removeOnGlobalLayoutListener(mGlobalLayoutListener);
				} else {
						vto.removeGlobalOnLayoutListener(mGlobalLayoutListener);
				}
			}
		}
		// Dropping the layout listener and the receiver lets them be collected along with their
		// references to this fragment.
		mGlobalLayoutListener = null;
		mRefreshReceiver = null;
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

    /**
     * Finds and wires every view. mTopImgWidth is set before initBodyListItems because the top
     * image container uses it as its size, and the SKU panel and shadow are found before
     * initPopUpWindowSkuView uses them.
     */
    private void initView(View view) {
        mTopImgWidth = mScreenWidth;
        mTopImgHeight = mScreenHeight - AppUtil.getStatusBarHeight(mContext);
        mSkuContentView = view.findViewById(R.id.sku_content_view);
        mSkuPopShadowView = view.findViewById(R.id.v_sku_pop_up_shadow);

        mSkuPopShadowView.setVisibility(View.GONE);
        // Cleared so promotion taps only use categories from this view's path reply.
        mCategoryMap.clear();

        mLoadingInfoView = view.findViewById(R.id.loading_info_view);
        mLoadingInfoView.setRefreshListener(mRefreshListener);

        initBodyListItems(view);
        initPopUpWindowSkuView();

        mBlockViewLayout = view.findViewById(R.id.ll_block_view);
        mTBLayout = view.findViewById(R.id.tb_layout);
        // This fragment receives both pull and page-change callbacks from the two-page layout.
        mTBLayout.setOnPullListener(this);
        mTBLayout.setOnContentChangeListener(this);
        mSlidePageHeader = view.findViewById(R.id.slidescrollview);
        mSlidePageHeader.setOnScrollViewListener(this);
        mSlidePageFooter = view.findViewById(R.id.slidescrollview_two);
        mSlidePageHeaderContent = (LinearLayout) mSlidePageHeader.getChildAt(0);
        mSlidePageFooterContent = (LinearLayout) mSlidePageFooter.getChildAt(0);
        mWebView = view.findViewById(R.id.wv_baby_detail);
        mSlideMoreDetail = view.findViewById(R.id.tv_slide_more_detail);
        initWebView();
        mFragmentContainerLayout = view.findViewById(R.id.fragment_container_layout);

        mBabyDetailPriceLayout = view.findViewById(R.id.ll_price);
        mCategoryPathLayout = view.findViewById(R.id.ll_category_path);

        mCategoryPathFirst = view.findViewById(R.id.tv_category_path_first);
        mCategoryPathFirst.getPaint().setFlags(mCategoryPathFirst.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mCategoryPathFirst.setOnClickListener(mOnclickListener);

        mCategoryPathDivider = view.findViewById(R.id.iv_category_path_divider);

        mCategoryPathSecond = view.findViewById(R.id.tv_category_path_second);
        mCategoryPathSecond.getPaint().setFlags(mCategoryPathSecond.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mCategoryPathSecond.setOnClickListener(mOnclickListener);

        mGroupBuyInfoLayout = view.findViewById(R.id.rl_group_buy_info);
        mGroupBuyPrice = view.findViewById(R.id.tv_group_buy_price);
        mBuyAlonePrice = view.findViewById(R.id.tv_buy_alone);
        mBuyAlonePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mSoldAmount = view.findViewById(R.id.tv_sold_amount);
        mGroupCountDownView = view.findViewById(R.id.tv_countdown);


        mGroupBuyBuyingListLayout = view.findViewById(R.id.rl_group_buy_buying_list);

        mGroupBuyBuyingList = view.findViewById(R.id.ll_group_buy_buying);
        mGroupDetailGuide = view.findViewById(R.id.tv_group_detail_guide);
        mGroupDetailGuide.setOnClickListener(mOnclickListener);


        mBottomFooterLayout = view.findViewById(R.id.rl_baby_detail_bottom_bar);
        mBottomFooterLayout.setVisibility(View.GONE);
        mGroupAddCartLayout = view.findViewById(R.id.rl_group_add_cart);
        mGroupAddAloneLayout = view.findViewById(R.id.rl_add_alone);
        mGroupAddAloneLayout.setOnClickListener(mOnclickListener);
        mGroupAddGroupLayout = view.findViewById(R.id.rl_add_group);
        mGroupAddGroupLayout.setOnClickListener(mOnclickListener);

        mAddAlonePrice = view.findViewById(R.id.tv_single_price);
        mAddGroupPrice = view.findViewById(R.id.tv_group_price);

        mCountdownLayout = view.findViewById(R.id.ll_countdown_parent);
        mCountdownLayout.setVisibility(View.GONE);
        mCountdownHour = view.findViewById(R.id.tv_countdown_hour);
        mCountdownMin = view.findViewById(R.id.tv_countdown_minute);
        mCountdownSec = view.findViewById(R.id.tv_countdown_second);

        mNumOfBought = view.findViewById(R.id.tv_num_of_bought);
        mBought = view.findViewById(R.id.tv_bought);

        mNumOfRemain = view.findViewById(R.id.tv_num_of_remain);
        mRemaining = view.findViewById(R.id.tv_remaining);

        mAddToCartTv = view.findViewById(R.id.tv_add_to_cart);
        mAddCart = view.findViewById(R.id.iv_add_cart);
        mAddCart.setOnClickListener(mOnclickListener);
        // Kept disabled until initSkuViewData enables it after the item reply.
        mAddCart.setEnabled(false);

        mNumHint = view.findViewById(R.id.cart_num);
        mBuyCarContainer = view.findViewById(R.id.cart_container);
        mBuyCarContainer.setOnClickListener(mOnclickListener);

        // The receiver listens for cart count, review, rating and Q&A answer updates.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REFRESH_CART_DATA");
        intentFilter.addAction("ACTION_REFRESH_USER_REVIEW");
        intentFilter.addAction("ACTION_REFRESH_RATE");
        intentFilter.addAction("com.zalleren.ACTION_REFRESH_QA_ANSWER");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        BoxApplication.getLocalBroadcastManager().registerReceiver(mRefreshReceiver,
            intentFilter);
        // Shows the cart count already held in Constants.CART_COUNT.
        refreshCartIcon(Constants.CART_COUNT, mNumHint);
        // The title bar starts clear and the lightning ribbon fully shown.
        if (mTitleBarAlphaChangeListener != null) {
            mTitleBarAlphaChangeListener.onAlphaChangeListener(0.0f);
            mTitleBarAlphaChangeListener.onLightningSaleListener(1f);
        }
    }

    /**
     * For group-buy items: shows the group price, the crossed-out single price and the group
     * countdown, and starts the group list request. Otherwise it sets up the normal button through
     * setBuyCarStatus. Also picks the matching button background.
     */
    private void initGroupBuyInfoView(boolean is_group_buy) {
        int sdk = Build.VERSION.SDK_INT;
        if (is_group_buy) {
            //start loading the data
            loadGroupBuyingListInfo();

            mBabyDetailPriceLayout.setVisibility(View.GONE);

            String currencySymbol = AppConfigUtil.getInstance().getSymbold(
                mProductInfo.currency);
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
                // groupbuy_end_time is epoch milliseconds; an end 90000 ms from now gives a
                // 90-second countdown.
                long millseconds = Long.valueOf(mProductInfo.groupbuy_end_time)
                    - System.currentTimeMillis();
                mGroupCountDownView.setCountingMillSeconds(millseconds);
            }
            final Drawable drawable;
            // From API 21 getDrawable takes a theme argument.
            if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = mContext.getResources().getDrawable(R.drawable.btn_spacer_bg_h, null);
            } else {
                drawable = mContext.getResources().getDrawable(R.drawable.btn_spacer_bg_h);
            }

            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                mAddCart.setBackgroundDrawable(drawable);
            } else {
                mAddCart.setBackground(drawable);
            }
        } else {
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
     * Makes a new popup for the group at that index and shows it at the bottom centre of the
     * footer bar.
     */
    private void showGroupDetailPopupWindow(int index) {
        mGroupDetailPopupWindow = new GroupBuyGuidePopupWindow(mContext, mOnclickListener);
        mGroupDetailPopupWindow.initGroupDetailData(mGroupBuyGroupInfo, index,
            mProductInfo.groupbuy_member_num,
            mProductInfo.groupbuy_effective_time,
            mProductInfo.currency);
        mGroupDetailPopupWindow.showAtLocation(mBottomFooterLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * The guide dialog is built once and kept; later taps show the same dialog.
     */
    public void showGroupBuyGuideDetailDialog() {
        if (mGroupBuyGuideDialog == null) {
            final View contentView = mInflater
                .inflate(R.layout.layout_common_dialog_group_buy_guide, null);
            String currency = AppConfigUtil.getInstance().getSymbold(
                mProductInfo.currency);
            TextView dialog_guide_title = (TextView) contentView
                .findViewById(R.id.tv_group_buying_guide_title);
            dialog_guide_title.setText(R.string.groupbuying_faq_title);
            dialog_guide_title.getPaint().setFakeBoldText(true);

            // Combines the group price tip, four FAQ lines and an auto-rule line; e.g. 3 members
            // and an effective time of 86400 seconds fill in 2 other buyers and 24 hours.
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


            TextView dialog_guide_content = contentView.findViewById(R.id.tv_dialog_guide_content);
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
     * Builds a new dialog on each call, with the given title and message resources.
     */
    public void showGroupBuyFailedReasonDialog(int title, int message) {
        View contentView = mInflater.inflate(R.layout.dialog_item_group_buy_failed_reason, null);
        TextView dialogContent = contentView.findViewById(R.id.tv_dialog_group_buy_failed_reason);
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
     * Shows the bottom bar. A group-buy item gets the two buttons (single sale price and group
     * price); otherwise the single add button is shown. INVISIBLE keeps the hidden views' space in
     * the layout.
     */
    private void initBottomAddCartLayout(boolean isGroupBuy) {

        mBottomFooterLayout.setVisibility(View.VISIBLE);
        if (isGroupBuy) {

            String currencySymbol = AppConfigUtil.getInstance().getSymbold(
                mProductInfo.currency);
            mAddAlonePrice.setText(currencySymbol
                + BabyTextUtil.getPriceText(
                mProductInfo.currency,
                mProductInfo.sale_price));
            mAddGroupPrice.setText(currencySymbol
                + BabyTextUtil.getPriceText(
                mProductInfo.currency,
                mProductInfo.group_buying_price.doubleValue()));

            mGroupAddCartLayout.setVisibility(View.VISIBLE);
            mAddCart.setVisibility(View.INVISIBLE);
            mAddToCartTv.setVisibility(View.INVISIBLE);
        } else {
            mGroupAddCartLayout.setVisibility(View.INVISIBLE);
            mAddCart.setVisibility(View.VISIBLE);
            mAddToCartTv.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Finds and wires the header views: images, prices, shipping badges, recommendation lists,
	 * gifts, details rows, shop, brand, reviews and favorites.
	 */
	private void initBodyListItems(View view){
		initTopImgsViewflow(view);

		// Header layout
		mDetailHeaderView = view.findViewById(R.id.product_detail_header_layout);
		mSpecialPrice = view.findViewById(R.id.product_detail_price_text);
		mOriginalPrice = view.findViewById(R.id.product_detail_original_price_text);
		mOriginalPriceOff = view.findViewById(R.id.product_detail_original_price_off_text);
		mOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		mEdmPriceView = view.findViewById(R.id.product_detail_edm_price_layout);
		mEdmPrice = view.findViewById(R.id.product_detail_edm_price_text);
		mMadeToOrderLayout = view.findViewById(R.id.product_detail_made_to_order_layout);
		mMadeToOrderLayout.setOnClickListener(mOnclickListener);
		mThirtyDatLayout = view.findViewById(R.id.product_detail_30_dat_layout);
		mShipping24HrsLayout = view.findViewById(R.id.product_detail_24hrs_ship_layout);
		mSelectAttrsText = view.findViewById(R.id.product_detail_select_attr_text);
		mSelectAttrsLayout = view.findViewById(R.id.product_detail_select_attr_layout);
		mSelectAttrsLayout.setOnClickListener(mOnclickListener);
		mShippingLocalLayout = view.findViewById(R.id.product_detail_ship_local_layout);
		mShipOneDay = view.findViewById(R.id.product_detail_ship_one_day_layout);
		// New Arrival
		TextView new_arrival_textview = view.findViewById(R.id.new_arrival_textview);
		new_arrival_textview.setText(mResources.getString(R.string.product_detail_new_arrival));
		mNewArrivalLayout = view.findViewById(R.id.product_new_arrival_layout);

		mNewArrivalHorizontalRecyclerView = view.findViewById(R.id.new_arrival_recyleview);
		// New arrivals scroll sideways in one row.
		mNewArrivalHorizontalRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
		// UltiBuy
		TextView ultibuy_textview = view.findViewById(R.id.ultimately_buy_textview);
		ultibuy_textview.setText(mResources.getString(R.string.cart_you_may_interest));
		mUltiBuyLayout = view.findViewById(R.id.product_ultibuy_layout);
		mUltiBuyHorizontalRecyclerView = view.findViewById(R.id.ultimately_buy_recycleview);
		// "Ultimately bought" items scroll sideways in two rows.
		mUltiBuyHorizontalRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.HORIZONTAL));
		mUltiBuyViewAll = view.findViewById(R.id.ultimately_view_all);
		mUltiBuyViewAll.setOnClickListener(mOnclickListener);
		// Fress gift
		mFreeGiftLayout = view.findViewById(R.id.product_detail_free_gift_layout);
		mFreeGiftList = view.findViewById(R.id.product_detail_free_gift_listview);
		TextView freeGiftTxt = view.findViewById(R.id.product_detail_free_gift_title_txt);
		freeGiftTxt.setText(mResources.getString(R.string.review_item_free_gift));
		//Specifications & Features
		mSpecificationsLayout = view.findViewById(R.id.description_specifications_layout);
		mSpecificationsLayout.setOnClickListener(mOnclickListener);
		mKeyFeatureLayout = view.findViewById(R.id.description_key_feature_layout);
		mKeyFeatureLayout.setOnClickListener(mOnclickListener);
		mSizeChartLayout = view.findViewById(R.id.description_size_chart_layout);
		mSizeChartLayout.setOnClickListener(mOnclickListener);
		mDetailLayout = view.findViewById(R.id.description_detail_layout);
		mDetailLayout.setOnClickListener(mOnclickListener);
		mQALayout = view.findViewById(R.id.description_qa_layout);
		mQALayout.setOnClickListener(mOnclickListener);
		// Third Party Shop
		mThirdPartyShopLayout = view.findViewById(R.id.description_third_party_layout);
		mThirdPartyShopLayout.setOnClickListener(mOnclickListener);
		mThirdPartySoldBy = view.findViewById(R.id.description_third_party_sold_by);
		mThirdPartySoldBy.setText(mContext.getString(R.string.product_detail_sold_by) + ":");
		mThirdPartyShopName = view.findViewById(R.id.description_third_party_text);
		// Adds underline to the existing paint flags.
		mThirdPartyShopName.getPaint().setFlags(mThirdPartyShopName.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
		// Brand
		mBrandLayout = view.findViewById(R.id.description_brand_layout);
		mBrandLayout.setOnClickListener(mOnclickListener);
		mBrandText = view.findViewById(R.id.description_brand_text);
		mBrandText.setText(mContext.getString(R.string.product_detail_brand) + ":");
		mBrandName = view.findViewById(R.id.description_brand_name);
		mBrandImage = view.findViewById(R.id.description_brand_img);

		// Supplier
		mSupplierLayout = view.findViewById(R.id.product_detail_supplier_layout);
		mSupplierLayout.setOnClickListener(mOnclickListener);

		//Leave a review on this product
		mReviewList = view.findViewById(R.id.product_leave_reviews_list);
		mReviewLayout = view.findViewById(R.id.product_leave_reveiws_layout);
		TextView viewAll = view.findViewById(R.id.product_leave_review_view_all);
		viewAll.setOnClickListener(mOnclickListener);
		TextView recentReviewsTitle = view.findViewById(R.id.recent_reviews_title);
		recentReviewsTitle.setText(getString(R.string.recent_reviews));

		// lighting Countdown
		mEndTimeText = view.findViewById(R.id.product_detail_end_time_text);

		// share button & evaluate and wish list
		view.findViewById(R.id.product_detail_share_img).setOnClickListener(mOnclickListener);

		mRatingBar = view.findViewById(R.id.product_item_ratingbar);
		mRatingCount = view.findViewById(R.id.product_detail_rating_num);

		mFavoriteHeart = view.findViewById(R.id.favorite_heart);
		mFavorite = view.findViewById(R.id.favorite_text);
		view.findViewById(R.id.favorite_layout).setOnClickListener(mOnclickListener);

		//Product name, Sale Price, Original Price
		mName = view.findViewById(R.id.product_detail_product_description);
		// Promotion
		mPromotionRelaytiveLayout = view.findViewById(R.id.product_detail_promotions_layout);
		mPromotionRelaytiveLayout.setIntentOnClickListener(mOnclickListener);
		RelativeLayout info_view = view.findViewById(R.id.product_detail_header_info_layout);
		mUltiBuyView = view.findViewById(R.id.ultimately_buy_textview);
		mUltiBuyView.setText(getString(R.string.cart_you_may_interest));
	}

	/**
	 * Makes the image area square at screen width to start with; setTopImgFlowView changes its
	 * height once the image shape is known.
	 */
	private void initTopImgsViewflow(View view) {
		mTopImgPageNum = view.findViewById(R.id.product_detail_top_img_num);
		mTopImgs = view.findViewById(R.id.viewflow_layout);

		ViewGroup.LayoutParams lp = mTopImgs.getLayoutParams();
		lp.width = mTopImgWidth;
		lp.height = lp.width;
		mTopImgs.setLayoutParams(lp);
		mTopImgsViewPager = view.findViewById(R.id.viewpager);
	}

	/**
	 * Loads the panel's open and close animations and links the close animation to the listener
	 * that hides the panel.
	 */
	private void initPopUpWindowSkuView() {
		// Animation

		mSkuInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.sku_in);
		mSkuOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.sku_out);
		mSkuOutAnimation.setAnimationListener(mSkuAnimationListener);

		mSkuPopShadowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!mIsBackAnimation) {
					hidePopUpSkuView();
				}
			}
		});

		mSkuContentView.setWrapViewItemClickListener(mWrapViewItemClickListener);
	}

	/**
	 * Feeds the product to the SKU panel. An item without SKUs fetches its processing time at once
	 * with empty attributes. The add button is enabled afterwards, even when no product is set.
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

	/**
	 * Joins the SKU names with commas, e.g. "Color" and "Size" give the label, a colon and
	 * "Color,Size"; without SKUs the row is hidden.
	 */
	private void initSelectAttributesView() {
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
	 * Requires mProductInfo to be non-null; without a small image the review image URL is empty.
	 */
	private void initUserReview() {
		//init user review
		userReview = new UserReview();
		userReview.pid = mProductID;
		userReview.productDetail = mProductInfo.display_text;
		userReview.productImgUrl = mProductInfo.item_imgs_small.isEmpty() ? "" : mProductInfo.item_imgs_small.get(0).img_url;
		userReview.productPrice = mProductInfo.currency + " " + AppConfigUtil.getInstance().getSymbold(mProductInfo.currency) + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.sale_price);
	}

	/**
	 * Opens the SKU panel and sets button state 1. With no value chosen yet, the default choice is
	 * applied. Otherwise the current combination is checked again, and the add button is disabled
	 * if that combination is unavailable.
	 */
	private void showPopUpWindowSkuView() {
		mAddToCartBtnType = 1;
		mIsAddToCartDone = false;
		mIsBackAnimation = false;
		mBuyCarContainer.setVisibility(View.GONE);
		mBuyCarContainer.setEnabled(false);
		mBuyCarContainer.setClickable(false);
		mSkuContentView.setVisibility(View.VISIBLE);
		mGroupAddCartLayout.setVisibility(View.INVISIBLE);
		mAddCart.setVisibility(View.VISIBLE);
		mAddToCartTv.setVisibility(View.VISIBLE);
		// Group-buy items reset the single button's text and clickability, since the panel always
		// uses the single button.
		if (mProductInfo != null && mProductInfo.is_group_buying)
			setBuyCarStatus();
		if (TextUtils.isEmpty(mSkuContentView.getSelectSkuValue())) {
			mSkuContentView.setDefaultClick();
		} else {
			String combineSku = mSkuContentView.getSelectSkuValue();
			if ("distribute".equals(mProductInfo.sales_type)) {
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

		// The add button is scaled up to about screen size behind the panel.
		if (Build.VERSION.SDK_INT >= 11) {
			if (mScaleRatio < 0) {
				float length = mScreenWidth;
				float height = mScreenHeight;
				float btnWidth = mAddCart.getWidth();
				float btnHeight = mAddCart.getHeight();

				// e.g. screen 1080 by 1920 and button 360 by 144 give scales 3.0 and about 13.3; a
				// button larger than the screen keeps scale 1.
				if (btnWidth <= length ) {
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
			ViewCompat.animate(mAddCart).scaleX(mScaleRatio).scaleY(mScaleYRatio).setDuration(300).setInterpolator(new DecelerateInterpolator());
		}
	}

	/**
	 * Closes the SKU panel and sets button state 2. The panel and shadow become GONE only when the
	 * closing animation ends. Needs mProductInfo to be set, since the bottom bar is rebuilt from
	 * it.
	 */
	public void hidePopUpSkuView() {
		mAddCart.setClickable(true);
		mAddCart.setEnabled(true);
		mBuyCarContainer.setEnabled(true);
		mBuyCarContainer.setClickable(true);
		mIsBackAnimation = true;
		mAddToCartBtnType = 2;
		// Anim of sku layout
		mSkuContentView.startAnimation(mSkuOutAnimation);
		// Anim of mask layout
		AlphaAnimation alphaHide = new AlphaAnimation(1.0f, 0.0f);
		alphaHide.setInterpolator(new AccelerateInterpolator());
		alphaHide.setDuration(300);
		mSkuPopShadowView.startAnimation(alphaHide);
		if (Build.VERSION.SDK_INT >= 11) {
			ViewCompat.animate(mAddCart).scaleX(1.0F).scaleY(1.0F).setDuration(300).setInterpolator(new AccelerateInterpolator());
		}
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
		request.get(mProductID, mPageNo, mPageSize, mABLikeRecommend);
	}

	/**
	 * The EDM key goes with the item request, so the reply may carry an EDM price.
	 */
	private void loadBabyDetail() {
		ItemGetRequest itemRequest = new ItemGetRequest(this);
		itemRequest.get(mProductID, mEdmKey);
	}

	/**
	 * Asks for page 1 with 2 reviews, for the short list on the page.
	 */
	private void loadBabyReviews() {
		ItemReviewsGetRequest request = new ItemReviewsGetRequest(this);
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

	/**
	 * Passes no group id, to get every open group of the product.
	 */
	private void loadGroupBuyingListInfo() {
		ItemGroupBuyInfoRequest request = new ItemGroupBuyInfoRequest(this);
		request.get(mProductID, null);
	}

	/**
	 * Asks for one group, the one in mSelectedGroupId, to check it before joining.
	 */
	private void loadGroupBuyInfoById() {
		ItemGroupBuyInfoByIDRequest request = new ItemGroupBuyInfoByIDRequest(this);
		request.get(mProductID, String.valueOf(mSelectedGroupId));
	}

	private void loadNewArrival(String cid) {
		CategoriesNewArrivalsZeusRequest request = new CategoriesNewArrivalsZeusRequest(this);
		request.get(cid);
	}

	/**
	 * Asks for page 1 with 2 Q&As.
	 */
	private void loadQas() {
		ItemQAsGetRequest request = new ItemQAsGetRequest(this);
		request.get(mProductID, 1, 2);
	}

	/**
	 * Logged-in users ask the server. Guests read the local favorites store: a hit marks the
	 * product favorited and adds one to favorite_times, then the heart is drawn without animation.
	 */
	private void loadFavoriteStatus() {
		if(AppUtil.isLogin(mContext)) {
			FavoriteIsMyRequest request = new FavoriteIsMyRequest(this);
			request.get(mProductID);
		} else {
			ProductInfo productInfo = LocalFavorites.getInstance().get(mProductID);
			if(productInfo != null) {
				mProductInfo.favorite_times++;
				mProductInfo.is_favorited = true;
			} else {
				mProductInfo.is_favorited = false;
			}
			setFavoriteStatus(false);
		}
	}

	/**
	 * Hides the content and shows the loading view in its error state, which has a retry.
	 */
	private void showErrorView() {
		if (mFragmentContainerLayout != null) {
			mFragmentContainerLayout.setVisibility(View.GONE);
		}
		mLoadingInfoView.setVisibility(View.VISIBLE);
		mLoadingInfoView.showError(true);
	}

	private void hideContentView() {
		if (mFragmentContainerLayout != null) {
			mFragmentContainerLayout.setVisibility(View.GONE);
		}
		mLoadingInfoView.setVisibility(View.GONE);
	}

    @Override
	public void onSuccess(RequestType type, Object data) {
		switch (type) {
		case TYPE_ITEM_GET:
			// Item reply: it fills the page and starts the follow-up requests, so most other parts
			// depend on it.
			mProductInfo = (ProductInfo) data;
            // A blocked product hides the pages and the progress bar, shows the block view and
            // stops, so no follow-up request is sent.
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
                // The brand row appears only when brand_id is positive; the logo loads without a
                // placeholder.
                if(mProductInfo.brand_id>0) {
                    mBrandName.setText(mProductInfo.brand_name);
                    if (!TextUtils.isEmpty(mProductInfo.brand_logo_url)) {
                        mImageLoader.setPlaceHolderResId(-1);
                        mImageLoader.loadImage(mProductInfo.brand_logo_url, mBrandImage);
                    }
                    mBrandLayout.setVisibility(View.VISIBLE);
                }

                // The indexed web URL is item_url with its API host replaced by the web host plus
                // a language path, "en" when none is stored.
                if (mProductInfo.item_url != null) {
                    String language = FileUtil.loadString("pref_language");
                    if(TextUtils.isEmpty(language)){
                        language="en";
                    }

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

                        synCookies(mContext, loadUrl);
                        mWebView.loadUrl(loadUrl);
                    }


            }

            //显示promotion
			if (mProductInfo.promotionInfor != null && !mProductInfo.promotionInfor.promotionArrayList.isEmpty()) {
                //如果没有reward_effect_value类型的promotion，就根据reward_effect_value创建一个并补上
                boolean find=false;
                // Looks for a promotion of type "reward_effect_value".
                for (int i = 0; i < mProductInfo.promotionInfor.promotionArrayList.size(); i++) {
                    PromotionInfor.Promotion tempPromotion = mProductInfo.promotionInfor.promotionArrayList.get(i);
                    if ("reward_effect_value".equals(tempPromotion.promotionType)) {
                        find=true;
                        break;
                    }
                }

                // When none exists, promotions built from reward_effect_value are appended, so
                // that reward always gets listed.
                if(!find){
                    PromotionInfor promotionInfor = new PromotionInfor(null, mProductInfo.reward_effect_value);
                    mProductInfo.promotionInfor.promotionArrayList.addAll(promotionInfor.promotionArrayList);
                }
                mPromotionRelaytiveLayout.setData(mProductInfo);
                mPromotionRelaytiveLayout.showFirstThree();
            } else {
                // Without any promotions a new set is built from reward_effect_value alone.
                PromotionInfor promotionInfor = new PromotionInfor(null,mProductInfo.reward_effect_value);
                mProductInfo.promotionInfor=promotionInfor;
                mPromotionRelaytiveLayout.setData(mProductInfo);
                mPromotionRelaytiveLayout.showFirstThree();
            }
			if (!TextUtils.isEmpty(mProductInfo.cid)) {
				loadCategoryPath(mProductInfo.cid);
			}


			// The group-buy view must come before the bottom bar and sale status calls below,
			// since they read the same product fields and set button state.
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
            // Hides the progress bar only when every other expected reply has also arrived.
            if (mIsDetailSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded ) {
                hideProgressBar();
            }
            mDetailHeaderView.setVisibility(View.VISIBLE);

            break;
		case TYPE_ITEM_GROUP_BUY_INFO:
			// Fills the sold count and builds one row per open group.
			mGroupBuyGroupInfo = (GroupBuyGroupInfo) data;
			if (mGroupBuyGroupInfo != null) {
                    if(mGroupBuyGroupInfo.totalCount>0)
                    {
                        mSoldAmount.setText(String.format(mContext.getResources().getString(R.string.group_buy_sold_item), mGroupBuyGroupInfo.totalCount));
                        mSoldAmount.setVisibility(View.VISIBLE);
                    }

				if (mGroupBuyGroupInfo.groupList != null
						&& mGroupBuyGroupInfo.groupList.size() > 0) {
					mGroupBuyBuyingList.removeAllViews();
					mGroupsArray.clear();
					mGroupsArray.addAll(mGroupBuyGroupInfo.groupList);
					for (int i = 0; i < mGroupsArray.size(); i++) {
						// A row is inflated for every group but only added when the group has at
						// least one customer entry.
						View item = mInflater.inflate(R.layout.sale_buy_other_list_item, null);
						GroupHolder holder = new GroupHolder();
						holder.mHeaderIcon = item.findViewById(R.id.sale_buy_other_item_img);
						holder.mNeedCount = item.findViewById(R.id.sale_buy_other_item_count);
						holder.mCountDownView = item.findViewById(R.id.mCountDownView);
						holder.mJoinGroupLayout = item.findViewById(R.id.sale_buy_other_item_go_group);
						holder.mJoinGroupLayout.setOnClickListener(mOnclickListener);
						holder.mGroupDetailLayout = item.findViewById(R.id.mGroupDetailLayout);
						holder.mGroupDetailLayout.setOnClickListener(mOnclickListener);
						GroupBuyGroupInfo.GroupBuyGroup group = mGroupsArray.get(i);
						if (group != null && group.customInfosList != null && group.customInfosList.size() > 0) {
                            ArrayList<GroupBuyGroupInfo.GroupBuyGroupCustomInfo> customInfoList = group.customInfosList;
                            for (int j = 0; j < customInfoList.size(); j++) {
                                GroupBuyGroupInfo.GroupBuyGroupCustomInfo subitem = customInfoList.get(j);
                                // Only the first sponsor sets the avatar: with no photo (empty or
                                // "null") an avatar is picked from the random array; a relative
                                // path is prefixed with the image host.
                                if (!subitem.sponsor)
                                    continue;
                                if (TextUtils.isEmpty(subitem.customerPhoto) || "null".equals(subitem.customerPhoto)) {
                                    holder.mHeaderIcon.setImageResource(mRandomResArray.getResourceId(i % 7, R.drawable.default_user_icon_max));
                                } else {
                                    
                                        mImageLoader.setPlaceHolderResId(R.drawable.group_buy_user_place_holder_img);
                                        if (subitem.customerPhoto.startsWith("http")) {
                                            mImageLoader.loadImage(subitem.customerPhoto, holder.mHeaderIcon);
                                        } else {
                                            String imgUrl = MatchInterfaceFactory.getMatchInterface().getImageHost() + subitem.customerPhoto;
                                            mImageLoader.loadImage(imgUrl, holder.mHeaderIcon);
                                        }
                                   
                                }
                                break;
                            }

                            String text;
                            int count_position;
                            // More than one needed buyer uses the plural string, otherwise the
                            // singular one.
                            if (group.needCount > 1) {
                                text = String.format(mContext.getString(R.string.sale_buy_other_item), group.needCount);
                                count_position = text.indexOf(String.valueOf(group.needCount));
                            } else {
                                text = String.format(mContext.getString(R.string.sale_buy_other_item_3), group.needCount);
                                count_position = text.indexOf(String.valueOf(group.needCount));
                            }
                            int span_length;
                            // Span length is the digit count of needCount up to three digits, e.g.
                            // 12 gives 2; negative counts use 1.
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
                            // The needed count is drawn red and the rest black. When the number is
                            // at the start (or not found), the first span_length characters are
                            // red; e.g. number at index 5 with 2 digits colours 0-5 black, 5-7 red
                            // and the rest black.
                            if (count_position <= 0) {
                                style.setSpan(new ForegroundColorSpan(0xFFFF0000), 0, span_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                style.setSpan(new ForegroundColorSpan(0xFF000000), span_length, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                style.setSpan(new ForegroundColorSpan(0xFF000000), 0, count_position, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                style.setSpan(new ForegroundColorSpan(0xFFFF0000), count_position, count_position + span_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                style.setSpan(new ForegroundColorSpan(0xFF000000), count_position + span_length, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                          
                            holder.mNeedCount.setText(style);

                            if (!TextUtils.isEmpty(group.endTime)) {
                                long millseconds = Long.valueOf(group.endTime) - System.currentTimeMillis();
                                holder.mCountDownView.setCountingMillSeconds(millseconds);
                            }
						    // The join tag holds the group id, and the detail tag holds the row
						    // index for the detail popup.
						    holder.mJoinGroupLayout.setTag(group.groupbuyId);
						    holder.mGroupDetailLayout.setTag(i);
						    mGroupBuyBuyingList.addView(item);
                        }
					}
					mGroupBuyBuyingListLayout.setVisibility(View.VISIBLE);
				}
			}
			break;
        // Before joining, the product's group-buy end time is checked, then whether the group
        // still needs buyers (0 means full), then the group's own end time. Only if all pass does
        // the add flow go on.
        case TYPE_ITEM_GROUP_BUY_INFO_BY_ID:
            GroupBuyGroupInfo groupInfo = (GroupBuyGroupInfo) data;
            if(groupInfo!=null&&groupInfo.groupList!=null&&groupInfo.groupList.size()>0)
            {
                GroupBuyGroupInfo.GroupBuyGroup group = groupInfo.groupList.get(0);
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
		// Specification, key feature and size chart rows appear only when their lists are
		// non-empty, and the stored data feeds their screens.
		case TYPE_ITEMS_PRODUCT_DETAILS:
			mIsSpecificationsResponse = true;
			mProductDetails = (ProductDetails) data;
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
		// A non-empty id list for new arrivals leads to a second request for those items' display
		// fields.
		case TYPE_CATEGORIES_NEW_ARRIVAL:

			if (data == null || ((String[]) data).length == 0) {
				mNewArrivalLayout.setVisibility(View.GONE);
				break;
			}

			String[] ids = (String[]) data;
			ItemItemViewGetRequest itemItemViewGetRequest = new ItemItemViewGetRequest(this);
			itemItemViewGetRequest.get(ids,"item_id,display_text,item_icons,imageUrlDto,sale_price,original_price,is_discount,currency");
			break;
		// An empty or missing item list hides the new arrival block.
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
            // Fewer than 12 items means there is no further page, so "view all" is hidden.
            if(ulti_buy_items.size()<12)
            {
                mUltiBuyViewAll.setVisibility(View.GONE);
            }
            mUltiBuyLayout.setVisibility(View.VISIBLE);
            mUltiBuyHorizontalRecyclerViewAdapter = new UltiBuyHorizontalRecyclerViewAdapter(mContext, ulti_buy_items);
            mUltiBuyHorizontalRecyclerViewAdapter.setOnRecyclerItemClickListener(mUltiBuyListener);
            mUltiBuyHorizontalRecyclerView.setAdapter(mUltiBuyHorizontalRecyclerViewAdapter);
            mUltiBuyHorizontalRecyclerView.setNestedScrollingEnabled(false);
            break;

		case TYPE_CATEGORIES_PATH_GET:
			CategoryPath categoryPath;
			ArrayList<CategoryPath> categoryPathList = (ArrayList<CategoryPath>) data;
			if ((categoryPathList != null) && (categoryPathList.size() > 0)) {
				// Each category of the path with its depth ("0" top level), for promotion taps.
				for (int i = 0; i < categoryPathList.size(); i++) {
					mCategoryMap.put(categoryPathList.get(i).categories_id, i + "");
				}

				    mTopCategoryId = categoryPathList.get(0).categories_id;

                    // A third-party shop row needs a shop name, a positive manufacturer id and a
                    // usable top category; otherwise a positive manufacturer id with a usable top
                    // category shows the supplier row.
                    if (mProductInfo.is_third_product &&  mProductInfo.manufacturers_id>0 && !TextUtils.isEmpty(mProductInfo.shop_name) && !TextUtils.isEmpty(mTopCategoryId) && !"null".equals(mTopCategoryId)) {
                        mThirdPartyShopName.setText(mProductInfo.shop_name);
                        mThirdPartyShopLayout.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(mTopCategoryId) && !"null".equals(mTopCategoryId) && mProductInfo.manufacturers_id>0){
                        mSupplierLayout.setVisibility(View.VISIBLE);
                    }


				int length = categoryPathList.size();
				// With two or more levels, the last two are shown as breadcrumbs, the deepest one
				// second.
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

                                // The first breadcrumb is hidden when the second one's text width
                                // reaches the screen width minus the divider minus 250 px;
                                // otherwise it is capped to the space left minus 180. E.g. screen
                                // 1080, divider 30, text 600 gives a cap of 270.
                                TextPaint paint = mCategoryPathSecond.getPaint();

                                String str = mCategoryPathSecond.getText().toString();
                               if (str != null) {
                                    float textLength = Layout.getDesiredWidth(str, 0, str.length(), paint);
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
					// The deepest category becomes mCurrentPath, which the specifications tap
					// passes on.
					mCurrentPath = categoryPathList.get(length - 1);
				} else {
					// With a single level, only the first breadcrumb is shown.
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
            // The reviews list is replaced on each reply, including the reloads started from
            // onResume.
            mReviewDataList = (ArrayList<BabyReview>)data;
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
            // Builds the specification adapter and shows the row only for a non-empty list.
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
                // Free gifts are shown once the page is ready and the product has gifts.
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
            // The list may not exist yet when photos arrive before the item; initFlowViewData
            // later inserts the product images in front of these.
            if (mProductPhotoList == null) {
                mProductPhotoList = new ArrayList<ProductPhotoItem>();
            }
            // The photos are appended only once, even if this reply comes again.
            if (data != null && data instanceof ReviewAllPhotosData && !mIsProductPhotoDataLoaded) {
                ReviewAllPhotosData temp = (ReviewAllPhotosData) data;
                mProductPhotoList.addAll(temp.mUserReviewPhotos);
                if (mTopImgPagerAdapter != null) {
                    mTopImgPagerAdapter.notifyDataSetChanged();
                }
                mIsProductPhotoDataLoaded = true;
            }
            // The page count is shown only after the item has loaded, when the product images are
            // in the list.
            if (mIsDetailSuccessResponse) {
                mTopImgPageNum.setVisibility(View.VISIBLE);
                mTopImgPageNum.setText(String.format(mContext.getResources().getString(R.string.top_img_page_num), 1, mProductPhotoList.size()));
            }

            if (mIsDetailSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded ) {
                hideProgressBar();
            }
            break;

            case TYPE_USER_FAVORITE_ISMY:
                IsMyFavorite myFav = (IsMyFavorite) data;
                if (myFav != null) {
                    // Server values replace the optimistic toggle made on tap.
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
                    mProductInfo.is_favorited = !removeStatus.delete_status;
                    mProductInfo.favorite_times = removeStatus.favorite_times;
                }
                setFavoriteStatus(false);

                // Tells the favorites list to drop this product.
                Intent it = new Intent();
                it.putExtra(MyFavoritesFragment.REMOVE_FAVOURITE_PID, mProductID);
                it.setAction(MyFavoritesFragment.REMOVE_FAVOURITE);
                it.addCategory(Intent.CATEGORY_DEFAULT);
                mContext.sendBroadcast(it);
                break;
            case TYPE_SHOPPINGCART_ADD:
                if (data instanceof String) {
                    // The reply is the new cart count; storing it and broadcasting the refresh run
                    // on a separate thread.
                    final String count = (String) data;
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
                // Marked done, so the end of the panel's closing animation opens the cart; a
                // version-2 lightning sale goes straight to the cart.
                mIsAddToCartDone = true;
                if (isLightningSale && mProductInfo.lightningSaleVersion == 2) {
                    skipToShoppingCartActivity();
                } else {
                    hidePopUpSkuView();
                }

                // Logs an add-to-cart event with the item id, currency and sale price.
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
                // The head of the queue is the review whose like was sent first; its state flips
                // and the count changes by one.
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
                // 2 means the user won and the item is added to the cart; 1 and 0 show a message
                // and make the add button clickable again.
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
                    // Updates the panel's processing time and quantity limits, then refreshes its
                    // text.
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

                    // A message that contains "Item not found in our system" shows a dialog whose
                    // OK closes the activity, instead of the error view.
                    if (error_msg.indexOf(sub_error_mag) != -1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setDialogMessage(error_msg);
                        builder.setPositiveBut(mContext.getResources().getString(R.string.common_dialog_button_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(getActivity() != null) {
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);                                }
                            }
                        });
                        builder.create(false).show();
                        break;
                    }
                }

                // Drops collected photos and allows them to be appended again after a retry.
                if (mProductPhotoList != null) {
                    mProductPhotoList.clear();
                }
                mIsProductPhotoDataLoaded = false;

                showErrorView();
                break;
            case TYPE_ITEMS_PRODUCT_DETAILS:
            case TYPE_ITEMS_SPECIFICATIONS:
                // Failed product details still count as answered for the progress gate, and their
                // three rows stay hidden.
                mIsSpecificationsResponse = true;

                mKeyFeatureLayout.setVisibility(View.GONE);
                mSpecificationsLayout.setVisibility(View.GONE);
                mSizeChartLayout.setVisibility(View.GONE);

                if (mIsDetailSuccessResponse && mIsProductPhotoSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsKeyFeatureRponse && mIsProductDetailLoaded) {
                    hideProgressBar();
                }
                break;
            case TYPE_ITEM_REVIEWS_GET:
                mIsReviewResponse = true;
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
                // When the server add fails, the product is kept in local favorites and shown as
                // favorited.
                LocalFavorites.getInstance().add(mProductID, mProductInfo);
                mProductInfo.is_favorited = true;
                setFavoriteStatus(false);
                break;
            case TYPE_USER_FAVORITE_REMOVE:
                LocalFavorites.getInstance().remove(mProductID);
                mProductInfo.is_favorited = false;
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
                    // Takes the head of the queue. An empty network type means no connection;
                    // otherwise an item already liked shows the already-liked message.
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
                mAddCart.setClickable(true);
                break;
            case TYPE_ITEMS_OVERSEASKU_GET:
                hideProgressBar();
                if (data != null && data instanceof String) {
                    String error_msg = (String) data;
                    String sub_error_mag = "sku not found in our system";
                    // A "sku not found in our system" message shows a plain dialog instead of the
                    // error view.
                    if (error_msg.indexOf(sub_error_mag) != -1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setDialogMessage(error_msg);
                        builder.setPositiveBut(mContext.getResources().getString(R.string.common_dialog_button_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        builder.create(false).show();
                        break;
                    }
                }
                showErrorView();
                break;
        }
    }

    /**
     * Shows the name followed by " #" and the item id, with the id part greyed from the "#". E.g.
     * "Dress" and "123" give "Dress #123", greyed from index 6. Then fills price, reviews, gifts,
     * images and badges.
     */
    private void setBabyDetailInfo() {

        if (!TextUtils.isEmpty(mProductInfo.item_name)
                && !TextUtils.isEmpty(mProductInfo.item_id)) {
            String nameWithId = mProductInfo.item_name + " #"
                    + mProductInfo.item_id;
            SpannableStringBuilder style = new SpannableStringBuilder(
                    nameWithId);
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
        // A null shape counts as square; any other value than "square" uses a 1.335 height ratio.
        isSquare = mProductInfo.item_img_shape !=null && !mProductInfo.item_img_shape.equalsIgnoreCase("square") ? false : true;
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

    /**
     * Puts the product images at the front of the photo list and sets up a new pager adapter on
     * it. Reading item_imgs_small at the same index needs that list to be at least as long as
     * item_imgs.
     */
    private void initFlowViewData() {
        if (mProductPhotoList == null) {
            mProductPhotoList = new ArrayList<ProductPhotoItem>();
        }

        // Walking backwards and inserting at 0 keeps the images in their order ahead of any review
        // photos already in the list.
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
        mTopImgsViewPager.setOffscreenPageLimit(2);
        mTopImgsViewPager.setCurrentItem(0);
    }

    /**
     * The ribbon shows for lightning sale items that are not group buying.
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

    /**
     * Sets up the single add button. A lightning sale item starts a countdown and shows bought and
     * remaining counts; version 2 gets its own icon and label. Other items are clickable only when
     * "onsale", and any other status shows the status text.
     */
    private void setBuyCarStatus() {

        if (mProductInfo != null) {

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
                // The countdown starts from the seconds left until lightningSaleEndTime.
                mBeans.setSeconds(EndTime.getDiffTime(Long.parseLong(mProductInfo.lightningSaleEndTime)));
                mBeans.setTimeTvs(mTimes);
                EndTime.MyHandler timesHandler = mEndTimes.new MyHandler(mBeans);
                Message timeMessage = timesHandler.obtainMessage(1);
                // Clears a pending tick first so the countdown does not run twice, then the first
                // tick comes after one second.
                timesHandler.removeMessages(1);
                timesHandler.sendMessageDelayed(timeMessage, 1000);
                if (mProductInfo.lightningSaleVersion == 2) {
                    Drawable imgLightningSale = res.getDrawable(R.drawable.bit_lightning_icon);
                    imgLightningSale.setBounds(0, 0, imgLightningSale.getMinimumWidth(), imgLightningSale.getMinimumHeight()); //获取左边Drawable的高和宽
                    mAddToCartTv.setText(R.string.cart_add_lue_btn);
                    mAddToCartTv.setCompoundDrawables(imgLightningSale, null, null, null);
                    mAddCart.setClickable(true);
                } else {
                    mAddToCartTv.setText(R.string.add_to_cart);
                    mAddCart.setClickable(true);
                }
            } else {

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

    /**
     * Shows the sale price with currency and symbol; an empty currency becomes "". The original
     * price and the off-percentage appear only when discount is positive.
     */
    private void setPrice() {
        if (mProductInfo != null) {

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
                // The discount countdown appears only when the end time is in the future and the
                // item is neither a lightning sale nor group buying.
                if (mProductInfo.discount_end_timestamp != null && Long.valueOf(mProductInfo.discount_end_timestamp) - System.currentTimeMillis() > 0
                        && !mProductInfo.isShowProductInfo() && !mProductInfo.is_group_buying) {
                    // show discount countdown
                    mShipOneDay.setVisibility(View.VISIBLE);
                    mEndTimeText.setCountingSeconds(System.currentTimeMillis() - 1000,
                            Long.valueOf(mProductInfo.discount_end_timestamp));
                }

                mOriginalPrice.setText(fuString + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.original_price));
                mOriginalPrice.setVisibility(View.VISIBLE);
                mOriginalPriceOff.setVisibility(View.VISIBLE);
                // e.g. discount 30 shows two spaces, "30% " and the "off" text.
                mOriginalPriceOff.setText("  " + mProductInfo.discount + "% " + mResources.getString(R.string.baby_detail_price_off));
            }

            // When the EDM price is empty, "null" or "(null)", the stored EDM key for this item is
            // cleared.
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
        // Stars are set only for a positive rating; the count shows only when there are reviews.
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
        // Sets mIsFreeGiftEmpty, which the specification and key feature replies read to show the
        // gift block.
        if (mProductInfo.free_gifts != null && mProductInfo.free_gifts.size() > 0) {
            mGiftListAdapter = new GiftListAdapter(mProductInfo.free_gifts, mContext, mProductInfo.currency);
            mFreeGiftList.setAdapter(mGiftListAdapter);
            mFreeGiftList.setOnItemClickListener(mOnGiftListItemClickListener);
            mFreeGiftLayout.setVisibility(View.VISIBLE);
            mIsFreeGiftEmpty = false;
        } else {
            mFreeGiftLayout.setVisibility(View.GONE);
            mIsFreeGiftEmpty = true;
        }
    }

    /**
     * Only turns badges on, apart from the shipping pair, which is hidden when neither shipping
     * flag is set.
     */
    private void setSpecialPromotionsInfo() {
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

    /**
     * With the "feature_ab_ios_ui" flag on and the root screen already on page 3, the existing
     * root is brought to the front with a cart extra; otherwise the cart activity opens.
     */
    private void skipToShoppingCartActivity() {
        int cart_index = 3;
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
            getActivity().overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
        }
    }

    /**
     * In state 2, sets the panel's group-buy sponsor header for the chosen mode and opens the
     * panel. In state 1, the panel is open and the choice is submitted.
     */
    public void addToCartBtnClick() {
		if(mAddToCartBtnType == 2){
            // Joining: finds the group with the selected id and shows its first sponsor with that
            // group's index; a group without customers shows no sponsor.
            if (mAddToCartGroupBuy && mSelectedGroupId != 0 && mGroupBuyGroupInfo != null && mGroupBuyGroupInfo.groupList != null && mGroupBuyGroupInfo.groupList.size() > 0) {
                for(int i=0; i<mGroupBuyGroupInfo.groupList.size(); i++){
                    GroupBuyGroupInfo.GroupBuyGroup item = mGroupBuyGroupInfo.groupList.get(i);
                    if(mSelectedGroupId == item.groupbuyId){
                        ArrayList<GroupBuyGroupInfo.GroupBuyGroupCustomInfo> customInfoList = item.customInfosList;
                        if(customInfoList != null && customInfoList.size() > 0) {
                            for (int j=0; j<customInfoList.size(); j++){
                                GroupBuyGroupInfo.GroupBuyGroupCustomInfo customer = customInfoList.get(j);
                                if(customer.sponsor){
                                    mSkuContentView.initGroupBuySponsorInfo(true, customer.customerPhoto, customer.customerName, i, false);
                                    break;
                                }
                            }
                        } else {
                            mSkuContentView.initGroupBuySponsorInfo(false, null, null, 0, false);
                        }
                        break;
                    }
                }
            } else if(mAddToCartGroupBuy && mSelectedGroupId == 0){
                mSkuContentView.initGroupBuySponsorInfo(false, null, null, 0, true);
            }else {
                mSkuContentView.initGroupBuySponsorInfo(false, null, null, 0, false);
            }
            showPopUpWindowSkuView();
        } else {
            addToCartDone();
            Track.getSingleton().GAEventTrack(mContext, "product", "add_to_cart", "add_to_cart", "单品页点击按钮加入购物车", null);
        }
	}

    /**
     * Checks in order: group buy not over, every SKU row filled, combination available. It then
     * sends the EDM key if needed and either joins the lightning sale or adds to cart.
     */
    private void addToCartDone() {
        if (mSkuContentView != null && mProductInfo != null) {
            // 检查是否完成选择sku
            if (mProductInfo.is_group_buying && Long.valueOf(mProductInfo.groupbuy_end_time) - System.currentTimeMillis() <= 0) {
                showGroupBuyFailedReasonDialog(R.string.group_buy_failed, R.string.group_buy_failed_reason);
            } else {
                if (!mSkuContentView.isNosku()) {
                    ArrayList<SkuContentView.SelectSku> mSelectedSku = mSkuContentView.getSelectedSku();
                    for (int i = 0; i < mSelectedSku.size(); i++) {
                        SkuContentView.SelectSku sku = mSelectedSku.get(i);
                        // "select" rows need a value id or custom text, other rows non-blank typed
                        // text; the SKU at the same index gives the title shown.
                        if (sku.skumod.equals("select")) {
                            if (sku.valueid == null && TextUtils.isEmpty(sku.customsku)) {
                                mSkuContentView.showPopMsg(mProductInfo.skus.get(i).title);
                                return;
                            }
                        } else {
                            if (TextUtils.isEmpty(sku.editText.getText().toString().trim())) {
                                mSkuContentView.showPopMsg(mProductInfo.skus.get(i).title);
                                return;
                            }
                        }
                    }
                }

                String combineSku = mSkuContentView.getSelectSkuValue();
                if ("distribute".equals(mProductInfo.sales_type)) {
                    if (mProductInfo.distribute_unavailble_skus != null && mProductInfo.distribute_unavailble_skus.contains(combineSku)) {
                        mSkuContentView.showPopMsg(mResources.getString(R.string.sku_unavailable_in_country));
                        return;
                    }
                } else if ("stock".equals(mProductInfo.sales_type)) {
                    HashMap<String, Integer> mAvaiLbelSkus = mSkuContentView.getAvaiLbelSkus();
                    if (mAvaiLbelSkus != null && !mAvaiLbelSkus.containsKey(combineSku)) {
                        mSkuContentView.showPopMsg(mResources.getString(R.string.sku_unavailable_in_country));
                        return;
                    }
                }

                // The EDM key is sent when the EDM price text differs from the sale price as text,
                // e.g. "15.99" against 19.99.
                if (!TextUtils.isEmpty(mEdmKey)
                        && !mProductInfo.edm_price.equalsIgnoreCase(mProductInfo.sale_price + "")) {
                    ItemSetEdmKeyRequest request = new ItemSetEdmKeyRequest();
                    request.get(mProductID, mEdmKey);
                }

                // 闪购进行提交前 先验证
                if (!mProductInfo.is_group_buying && isLightningSale && mProductInfo.lightningSaleVersion == 2) {
                    PromotionJoinSuperSaleRequest requet = new PromotionJoinSuperSaleRequest(this);
                    requet.get(mProductInfo.lightningSaleRuleId, mProductInfo.item_id);

                } else {

                    doAddToCartRequest();
                }
            }
        }
    }

    /**
     * Resets the preorder id and sends the add with the current SKU value and quantity; only group
     * adds send the group id. The progress dialog cannot be cancelled while the add runs.
     */
    private void doAddToCartRequest() {
        ShoppingCartFragment.reSetUnPreorderId(0);
        ShopingCartAddRequest request = new ShopingCartAddRequest(this);
        if (mAddToCartGroupBuy) {
            request.get(mProductInfo.item_id, mSkuContentView.getUpdateSkuValue(), mSkuContentView.getQty(), ShoppingCartFragment.unique_preorder_id, mAddType, mSelectedGroupId);
        } else {
            request.get(mProductInfo.item_id, mSkuContentView.getUpdateSkuValue(), mSkuContentView.getQty(), ShoppingCartFragment.unique_preorder_id, mAddType);
        }
        showProgressBar();
        mProgress.setCancelable(false);
    }

    /**
     * Logged in: a server remove plus a temporary local removal. Guest: removed from the recent
     * record and the local store.
     */
    private void favoriteRemove(String pid) {
        if (AppUtil.isLogin(mContext)) {
            FavoriteRemoveRequest request = new FavoriteRemoveRequest(this);
            request.removeItem(pid);
            LocalFavorites.getInstance().tmpRemove(pid);
        } else {
            LatestRecord.getInstance().removeFav(mProductInfo.item_id);
            LocalFavorites.getInstance().remove(pid);
        }
    }

    /**
     * Logged in: a server add plus a temporary local add. Guest: recorded with its category and
     * stored locally.
     */
    private void favoriteAdd(String pid, ProductInfo productInfo) {
        if (AppUtil.isLogin(mContext)) {
            FavoriteAddRequest request = new FavoriteAddRequest(this);
            request.addItem(pid);
            LocalFavorites.getInstance().tmpAdd(pid);
        } else {
            LatestRecord.getInstance().recordFav(mProductInfo.cid, mProductInfo.item_id);
            LocalFavorites.getInstance().add(pid, productInfo);
        }
    }

    /**
     * Picks the heart image from is_favorited, plays the scale animation only on a tap, and shows
     * the count in parentheses.
     */
    private void setFavoriteStatus(boolean anim) {
        if (mProductInfo != null) {
            if (mProductInfo.is_favorited) {
                mFavoriteHeart.setBackgroundResource(R.drawable.ic_favorite_on);
            } else {
                mFavoriteHeart.setBackgroundResource(R.drawable.ic_favorite_off);
            }
            if (anim) {
                Animation an = AnimationUtils.loadAnimation(mContext, R.anim.like_scale);
                mFavoriteHeart.startAnimation(an);
            }
            mFavorite.setText(" (" + mProductInfo.favorite_times + ")");
        }
    }

    /**
     * Shows the count only for a positive number made of digits only: "3" is shown, while "0", ""
     * or "abc" hide the badge.
     */
    private static void refreshCartIcon(String cString, TextView mNumHint) {
        if (!TextUtils.isEmpty(cString) && TextUtils.isDigitsOnly(cString)) {
            int cnt = Integer.parseInt(cString);
            if (cnt > 0) {
                if (mNumHint != null) {
                    mNumHint.setText(cString);
                    mNumHint.setVisibility(View.VISIBLE);
                }
            } else {
                if (mNumHint != null) {
                    mNumHint.setText("");
                    mNumHint.setVisibility(View.GONE);
                }
            }
        } else {
            if (mNumHint != null) {
                mNumHint.setText("");
                mNumHint.setVisibility(View.GONE);
            }
        }
    }

    public int getAddToCartBtnType() {
        return mAddToCartBtnType;
    }

    public ProductInfo getProductInfo() {
        return mProductInfo;
    }

	/**
	 * Passes custom text to the panel's current SKU row.
	 */
	public void setCustomSelectSku(String customString) {
		if (mSkuContentView != null) {
			mSkuContentView.setCurrentSelectSkuData(customString);
		}
	}

	/**
	 * Jumps the image pager to a page without animation.
	 */
	public void setTopImgsViewflowSelection(int position) {
		if (mTopImgsViewPager != null) {
			mTopImgsViewPager.setCurrentItem(position, false);
		}
	}

    public void setTitleBarAlphaChangeListener(OnTitleBarAlphaChangeListener listener) {
        mTitleBarAlphaChangeListener = listener;
    }

	/**
	 * A new dialog at 70% of the display width is made on each tap; its OK button is handled by
	 * mOnclickListener, which dismisses it.
	 */
	public void showMadeToOrderDialog() {

		mMadeOrderDialog = new Dialog(getActivity(), R.style.ProductDetailDialogTheme);
		View dialogView = mInflater.inflate(R.layout.dialog_made_to_order, null);
		mMadeOrderDialog.setContentView(dialogView);
		Window dialogWindow = mMadeOrderDialog.getWindow();
		WindowManager manager = getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = (int) (display.getWidth() * 0.7);
		dialogWindow.setAttributes(params);
		mMadeOrderDialog.show();
		dialogView.findViewById(R.id.made_to_order_ok_btn).setOnClickListener(mOnclickListener);
	}

	/**
	 * Shows a full-screen, half-transparent countdown that cannot be cancelled, closing the SKU
	 * panel first. When the timer ends it asks whether the user won, and the add button stays
	 * unclickable until the reply.
	 */
	public void showLightningCown(final JoinSuperSaleInfo joinSuperSaleInfo) {
		if (!isLightningSaleCountOn) {
			isLightningSaleCountOn = true;
			mLightningSaleCowntDownDialog = new Dialog(getActivity(), R.style.ProductDetailDialogTheme);
			mLightningSaleCowntDownDialog.setCancelable(false);
			View dialogView = mInflater.inflate(R.layout.dialog_lightning_countdown, null);
			mLightningSaleCowntDownDialog.setContentView(dialogView);
			Window dialogWindow = mLightningSaleCowntDownDialog.getWindow();
			WindowManager manager = getActivity().getWindowManager();
			Display display = manager.getDefaultDisplay();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			params.alpha = 0.5f;
			params.width = display.getWidth();
			params.height = display.getHeight();
			dialogWindow.setAttributes(params);

			mCountDownTimmer = dialogView.findViewById(R.id.lightning_count_down);
			hidePopUpSkuView();
			mLightningSaleCowntDownDialog.show();
			// 11 seconds with a tick each second; the text is whole seconds left by integer
			// division, e.g. 10999 ms shows 10.
			mLightningCountDownTimer = new CountDownTimer(11000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					mCountDownTimmer.setText(millisUntilFinished / 1000 + "");
				}

				@Override
				public void onFinish() {
					mLightningSaleCowntDownDialog.dismiss();
					isLightningSaleCountOn = false;
					if (joinSuperSaleInfo != null) {
						PromotionIsWinnerRequest request = new PromotionIsWinnerRequest(ProductDetailABSlideFragment.this);
						request.get(mProductInfo.item_id, mProductInfo.lightningSaleRuleId);
						mAddCart.setClickable(false);
					}
				}
			}.start();
		}

	}

    /**
     * Reports values used to change the title bar and the lightning sale ribbon.
     */
    public interface OnTitleBarAlphaChangeListener {
        /**
         * Gets the title bar opacity from 0 (clear) to 1 (opaque), clamped by the scroll handlers.
         */
        public void onAlphaChangeListener(float alpha);


        /**
         * Gets the lightning ribbon fade, from 0 to 1.
         */
        public void onLightningSaleListener(float alpha);

        /**
         * Gets whether the lightning ribbon should show at all.
         */
        public void onLightningSaleVisibleListener(boolean visible);
    }

    /**
     * Holds one group row's views while that row is filled in; it is not stored on the row.
     */
    static final class GroupHolder {
        public GroupBuyDetailCountingView mCountDownView;
        public TextView mNeedCount;
        public CircleImageView mHeaderIcon;
        public RelativeLayout mJoinGroupLayout;
        public RelativeLayout mGroupDetailLayout;
    }

}//end
