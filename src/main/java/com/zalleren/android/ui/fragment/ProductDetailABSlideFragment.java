package com.zalleren.android.ui.fragment;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.CategoryPath;
import com.zalleren.android.model.GroupBuyGroupInfo;
import com.zalleren.android.model.KeyFeature;
import com.zalleren.android.model.ProductDetails;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.model.SizeChart;
import com.zalleren.android.model.SpecificationNew;
import com.zalleren.android.model.Specifications;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.ui.adapter.BabyDetailTopImgPagerAdapter;
import com.zalleren.android.ui.adapter.BabyReviewsAdapter;
import com.zalleren.android.ui.adapter.GiftListAdapter;
import com.zalleren.android.ui.adapter.KeyFeatureAdpter;
import com.zalleren.android.ui.adapter.NewArrivalHorizontalRecyclerViewAdapter;
import com.zalleren.android.ui.adapter.SpecificationsAdpter;
import com.zalleren.android.ui.adapter.UltiBuyHorizontalRecyclerViewAdapter;
import com.zalleren.android.ui.view.CustomDialog;
import com.zalleren.android.ui.view.CustomScrollView;
import com.zalleren.android.ui.view.GroupBuyCountingView;
import com.zalleren.android.ui.view.PromotionRelaytiveLayout;
import com.zalleren.android.ui.view.SkuContentView;
import com.zalleren.android.ui.view.TBLayout;
import com.zalleren.android.ui.widget.InbuiltListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;
import com.zalleren.android.ui.widget.xlistview.LightningCountingView;
import com.zalleren.android.util.EndTime;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.NoDoubleClickListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own listener for CustomScrollView scroll events and for TBLayout page-change and
 * pull callbacks, so any view bound to these methods calls back into this fragment.
 */
public class ProductDetailABSlideFragment extends BaseFragment implements CustomScrollView.OnScrollViewListener, TBLayout.OnPageChangedListener, TBLayout.OnPullListener {
    private LayoutInflater mInflater;
    private View mRootView;
    private RecyclerView mNewArrivalHorizontalRecyclerView;
    private RecyclerView mUltiBuyHorizontalRecyclerView;
    private LinearLayout mSlidePageFooterContent;
    private LinearLayout mDetailLayout;
    private LinearLayout mSlidePageHeaderContent;

    private int mTopImgWidth;
    private int mTopImgHeight;

    /**
     * Protected rather than private, so subclasses can reach this web view and the paging fields
     * below directly.
     */
    protected WebView mWebView;
    private TBLayout mTBLayout;
    private CustomScrollView mSlidePageHeader;
    private TextView mSlideMoreDetail;
    private ViewPager mTopImgsViewPager;
    private BabyDetailTopImgPagerAdapter mTopImgPagerAdapter;
    private NewArrivalHorizontalRecyclerViewAdapter mNewArrivalHorizontalRecyclerViewAdapter;
    private UltiBuyHorizontalRecyclerViewAdapter mUltiBuyHorizontalRecyclerViewAdapter;
    private BabyReviewsAdapter mBabyReviewsAdapter;
    private TextView mUltiBuyView;
    private TextView mUltiBuyViewAll;
    private InbuiltListView mReviewList;

    /**
     * A TypedArray keeps its backing data until recycle() is called on it.
     */
    private TypedArray mRandomResArray;

    private LoadingInfoView mLoadingInfoView;
    private String mTopCategoryId;
    private TextView mSelectAttrsText;

    private RelativeLayout mTopImgs;
    private TextView mTopImgPageNum;
    private RelativeLayout mBottomFooterLayout;
    private LinearLayout mBlockViewLayout;
    private TextView mName;
    private RelativeLayout mCountdownLayout;
    private TextView mCountDownTimmer;
    private TextView mRatingCount;
    private RatingBar mRatingBar;
    private TextView mOriginalPriceOff;
    private LinearLayout mEdmPriceView;
    private LinearLayout mUltiBuyLayout;
    private LinearLayout mNewArrivalLayout;
    private LinearLayout mSelectAttrsLayout;
    private RelativeLayout mBuyCarContainer;
    private LinearLayout mThirtyDatLayout;
    private LinearLayout mFreeGiftLayout;
    private LinearLayout mMadeToOrderLayout;
    private LinearLayout mShipping24HrsLayout;
    private LinearLayout mSupplierLayout;
    private LinearLayout mThirdPartyShopLayout;
    private LinearLayout mShippingLocalLayout;
    private LinearLayout mReviewLayout;
    private LinearLayout mQALayout;
    private LinearLayout mSpecificationsLayout;
    private LinearLayout mSizeChartLayout;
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
    private TextView mSpecialPrice;
    private TextView mThirdPartyShopName;
    private TextView mThirdPartySoldBy;
    private TextView mEdmPrice;
    private TextView mAddToCartTv;
    private String mEdmKey;
    private Dialog mLightningSaleCowntDownDialog;
    private Dialog mMadeOrderDialog;
    private String mEndtimes;
    private LightningCountingView mEndTimeText;
    /**
     * Both lightning sale flags start false, so no countdown is assumed until they are set.
     */
    private boolean isLightningSale = false;
    private boolean isLightningSaleCountOn = false;
    private EndTime.CountdownBean mBeans;

    /**
     * No initializer, so the page number starts at 0; page size defaults to 12 items per page.
     */
    protected int mPageNo;
    protected int mPageSize = 12;

    private TextView mCountdownHour;
    private TextView mCountdownMin;
    private TextView mCountdownSec;

    /**
     * A raw Map, so keys and values are not type-checked at compile time and readers must cast
     * what they get.
     */
    private Map mCategoryMap = new HashMap();

    private GlideImageLoader mImageLoader;

    private GoogleApiClient mClient;

    private ArrayList<ProductPhotoItem> mProductPhotoList;
    private Specifications mSpecifications;
    private SpecificationNew mSpecificationNew;
    private SizeChart mSizeChart;
    private KeyFeature mKeyFeature;
    private ArrayList<BabyReview> mReviewDataList;
    private UserReview userReview;

    // Free gift
    private InbuiltListView mFreeGiftList;
    private GiftListAdapter mGiftListAdapter;
    /**
     * Starts true, so the free gift section counts as empty until something clears this flag.
     */
    private boolean mIsFreeGiftEmpty = true;

    private Animation mSkuInAnimation;
    private Animation mSkuOutAnimation;

    private View mSkuPopShadowView;

    private ImageView mAddCart;

    private boolean mIsProductPhotoDataLoaded = false;

    private Action mViewAction;

    /**
     * These load flags do not share a starting value. Photos, key features and product details
     * start true, while specifications, reviews and detail success start false. Any check that
     * combines them must allow for those defaults.
     */
    private boolean mIsProductPhotoSuccessResponse = true;
    private CategoryPath mCurrentPath;
    private boolean mIsSpecificationsResponse = false;
    private boolean mIsKeyFeatureRponse = true;
    private boolean mIsReviewResponse = false;
    private boolean mIsDetailSuccessResponse = false;

    private boolean mIsProductDetailLoaded = true;

    private ProductDetails mProductDetails;

    /**
     * Holds boxed Integers. remove(int) drops by index, while remove(Integer.valueOf(x)) drops by
     * value, so the two calls are not interchangeable here.
     */
    private ArrayList<Integer> likeList = new ArrayList<Integer>();
    private ProductInfo mProductInfo;
    /**
     * Starts as an empty string rather than null, so a null check alone does not show whether an
     * id has been assigned.
     */
    private String mProductID = "";

    private CustomDialog mGroupBuyGuideDialog;

    private boolean mABLikeRecommend = false;

    private boolean isSquare = true;

    /**
     * A final field with no initializer, so every constructor must assign it exactly once or the
     * class will not compile.
     */
    private final String FIELDS;

    private int mAddToCartBtnType;
    private boolean mIsAddToCartDone;

    private FrameLayout mDetailHeaderView;

    private ScrollView mSlidePageFooter;

    private ViewGroup mScrollCurrView;
    private ViewGroup mScrollNextView;

    private PromotionRelaytiveLayout mPromotionRelaytiveLayout;

    private TextView mAddAlonePrice;
    private TextView mAddGroupPrice;

    private SpecificationsAdpter mSpecificationsAdpter;

    private KeyFeatureAdpter mKeyFeatureAdpter;

    private FrameLayout mFragmentContainerLayout;
    private int mScreenHeight;
    private int mScreenWidth;

    // Group buy
    private LinearLayout mGroupBuyBuyingList;
    private RelativeLayout mGroupBuyInfoLayout;
    private GroupBuyGroupInfo mGroupBuyGroupInfo;
    private TextView mGroupBuyPrice;
    private GroupBuyCountingView mGroupCountDownView;
    private TextView mBought;
    private TextView mNumHint;
    private TextView mNumOfBought;
    private TextView mNumOfRemain;
    private GroupBuyGuidePopupWindow mGroupDetailPopupWindow;
    private ImageView mFavoriteHeart;
    private TextView mFavorite;
    private TextView mGroupDetailGuide;
    private SkuContentView mSkuContentView;
    private RelativeLayout mGroupAddAloneLayout;
    private RelativeLayout mGroupAddGroupLayout;
    private boolean mAddToCartGroupBuy = false;
    /**
     * Zero is the starting value for both the selected group id and the add type until they are
     * assigned.
     */
    private int mSelectedGroupId = 0;
    private RelativeLayout mGroupAddCartLayout;
    private TextView mBuyAlonePrice;
    private RelativeLayout mGroupBuyBuyingListLayout;
    private int mAddType = 0;
    /**
     * Created up front so the group list is never null, even before any group data is added.
     */
    private ArrayList<GroupBuyGroupInfo.GroupBuyGroup> mGroupsArray = new ArrayList<>();

    private NewArrivalHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener mListener;
    private UltiBuyHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener mUltiBuyListener;
    private NoDoubleClickListener mOnclickListener;

    private BabyDetailTopImgPagerAdapter.OnGalleryItemClickListener mTopImgsItemClickListener;

    private ViewPager.OnPageChangeListener mTopImgPageChangeListener;

    private AdapterView.OnItemClickListener mOnGiftListItemClickListener;
    private BroadcastReceiver mRefreshReceiver;
    private LoadingInfoView.RefreshListener mRefreshListener;
    private PLA_AbsListView.OnWaterfallScrollChangeListener mOnScrollChangeListener;
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;
    private WebViewClient mWebViewClient;
    private WebChromeClient mWebChromeClient;
    private Animation.AnimationListener mSkuAnimationListener;
    private SkuContentView.IWrapViewItemClickListener mWrapViewItemClickListener;
    private float mScaleRatio;
    private float mScaleYRatio;
    private boolean mIsBackAnimation;
    private View.OnClickListener likeClickListener;

    /**
     * Stays null unless a listener is assigned, so calls through it need a null check.
     */
    private OnTitleBarAlphaChangeListener mTitleBarAlphaChangeListener;

    /**
     * Reports values used to change the title bar and the lightning sale ribbon.
     */
    public interface OnTitleBarAlphaChangeListener {
        public void onAlphaChangeListener(float alpha);


        public void onLightningSaleListener(float alpha);

        public void onLightningSaleVisibleListener(boolean visible);
    }

}
