/*
 * Builds and runs the detail page for one product, whose header views sit as list headers above a
 * child list of related products. The header views are the image pager, prices, rating, favorites,
 * promotions, free gifts, specifications, reviews, Q&A and new arrivals. onCreateView inflates the
 * layout, wires the views and registers a local broadcast receiver, then fires several requests
 * whose answers come back to onSuccess or onFailure, keyed by RequestType. The item-detail answer
 * fills most of the header and chains further requests for category paths, favorite state and new
 * arrivals. Four response flags (detail, reviews, specifications, photos) must all be true before
 * the progress bar is hidden. Adding to the cart takes two taps: the first opens the SKU popup,
 * the second validates the choice and sends the cart request, or for a version-2 lightning sale
 * joins the sale and shows a countdown before asking whether the user won.
 */
package com.zalleren.android.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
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
import com.zalleren.android.model.FreeGift;
import com.zalleren.android.model.IsMyFavorite;
import com.zalleren.android.model.JoinSuperSaleInfo;
import com.zalleren.android.model.OverseaSkuItem;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.model.PromotionInfor;
import com.zalleren.android.model.QAItem;
import com.zalleren.android.model.ReviewAllPhotosData;
import com.zalleren.android.model.Sku;
import com.zalleren.android.model.Specifications;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.ProductReviewPhotoRequest;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.category.CategoriesNewArrivalsZeusRequest;
import com.zalleren.android.request.category.CategoriesPathRequest;
import com.zalleren.android.request.favorite.FavoriteAddRequest;
import com.zalleren.android.request.favorite.FavoriteIsMyRequest;
import com.zalleren.android.request.favorite.FavoriteRemoveRequest;
import com.zalleren.android.request.item.ItemGetRequest;
import com.zalleren.android.request.item.ItemItemViewGetRequest;
import com.zalleren.android.request.item.ItemQAsGetRequest;
import com.zalleren.android.request.item.ItemReviewsGetRequest;
import com.zalleren.android.request.item.ItemSetEdmKeyRequest;
import com.zalleren.android.request.item.ItemSpecificationZeusRequest;
import com.zalleren.android.request.item.ItemsOverseaSkuGet;
import com.zalleren.android.request.promotion.PromotionIsWinnerRequest;
import com.zalleren.android.request.promotion.PromotionJoinSuperSaleRequest;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartAddRequest;
import com.zalleren.android.ui.activity.BabyDetailImageGalleryActivity;
import com.zalleren.android.ui.activity.BabyReviewActivity;
import com.zalleren.android.ui.activity.CategoryTreeMenuActivity;
import com.zalleren.android.ui.activity.ProductDetailActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.ProductQAListActivity;
import com.zalleren.android.ui.activity.ProductQaSubmitActivity;
import com.zalleren.android.ui.activity.ShoppingCartActivity;
import com.zalleren.android.ui.activity.SkuCustomActivity;
import com.zalleren.android.ui.activity.WebViewCookiesBaseActivity;
import com.zalleren.android.ui.adapter.BabyDetailTopImgPagerAdapter;
import com.zalleren.android.ui.adapter.BabyReviewsAdapter;
import com.zalleren.android.ui.adapter.GiftListAdapter;
import com.zalleren.android.ui.adapter.NewArrivalHorizontalRecyclerViewAdapter;
import com.zalleren.android.ui.adapter.SpecificationsAdpter;
import com.zalleren.android.ui.view.AlertDialog;
import com.zalleren.android.ui.view.ProductDetailQAView;
import com.zalleren.android.ui.view.PromotionRelaytiveLayout;
import com.zalleren.android.ui.view.SkuContentView;
import com.zalleren.android.ui.widget.InbuiltListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.BrowseHistory;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.EndTime;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.LatestRecord;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.ToastUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Uses mContext, mResources, mProgress and the progress-bar helpers from BaseFragment, and passes
 * itself as the callback to every request object it creates.
 */
public class ProductDetailFragment extends BaseFragment{
    /**
     * Starts as an empty string and is replaced in onCreate by the "product_id" argument; it is
     * the key for every request and for the stored EDM-key preference.
     */
    private String mProductID = "";
    /**
     * When the "end_time" argument is present, initBodyListItems starts a countdown into the
     * end_time view, and setPrice leaves mShipOneDay visible even without a discount.
     */
    private String mEndtimes;
    private View mRootView;
    private LayoutInflater mInflater;
    private LinearLayout mHeader;
    private LinearLayout mHeaderMightLike;
    private FrameLayout mFragmentContainerLayout;

    //status header view
    private LinearLayout mStatusView;
    private TextView mShipping24HrsTv;
    private TextView mMultiColorsTv;
    private TextView mShippingLocalTv;

    //pic header view
    private RelativeLayout mTopImgs;
    private ViewPager mTopImgsViewPager;
    private TextView mTopImgPageNum;

    //price header view
    private TextView mSpecialPrice;
    private RelativeLayout mOriginalPriceView;
    private TextView mOriginalPrice;
    private TextView mOriginalPriceOff;
    private LinearLayout mEdmPriceView;
    private TextView mEdmPrice;

    private View mShipOneDay;
    private TextView mName;
    private PromotionRelaytiveLayout mPromotionRelaytiveLayout;
    private RatingBar mRatingBar;
    private TextView mRatingCount;
    private ImageView mFavoriteHeart;
    private TextView mFavorite;

    //made to order header view
    private LinearLayout mMadeToOrderLayout;

    //overseas header view
    private LinearLayout mThirtyDatLayout;

    //new arrival header view
    private RecyclerView mNewArrivalHorizontalRecyclerView;
    private LinearLayout mNewArrivalLayout;

    //qa header view
    private ProductDetailQAView mQaContentView;

    //free gift header view
    private LinearLayout mFreeGiftLayout;
    private InbuiltListView mFreeGiftList;

    //specifications header view
    private InbuiltListView mSpecificationList;
    private LinearLayout mSpecificationsLayout;
    
    //Review header view
    private InbuiltListView mReviewList;
    private LinearLayout mReviewLayout;

    // ultimately buy
    private TextView mUltiBuyView;

    /**
     * Stays null until TYPE_ITEM_GET succeeds; the shared click listener ignores every tap while
     * it is null. onCreateView fires the initial loads only while it is null, so a view rebuilt on
     * an instance that already holds data does not reload it.
     */
    private ProductInfo mProductInfo;
    private Specifications mSpecifications;
    private OnTitleBarAlphaChangeListener mTitleBarAlphaChangeListener;
    private Animation mSkuInAnimation;
    private Animation mSkuOutAnimation;
    private SkuContentView mSkuContentView;
    private View mSkuPopShadowView;
    private LoadingInfoView mLoadingInfoView;
    private SpecificationsAdpter mSpecificationsAdpter;
    private BabyReviewsAdapter mBabyReviewsAdapter;
    private GiftListAdapter mGiftListAdapter;

    private ImageView mAddCart;
    private TextView mAddToCartTv;
    private NewArrivalHorizontalRecyclerViewAdapter mNewArrivalHorizontalRecyclerViewAdapter;
    private Dialog mMadeOrderDialog;
    private GoogleApiClient mClient;

    /* TopImg page scroll alpha */
    private ViewGroup mScrollCurrView;
    private ViewGroup mScrollNextView;

    /* Countdown */
    private RelativeLayout mCountdownLayout;
    private TextView mCountdownHour;
    private TextView mCountdownMin;
    private TextView mCountdownSec;
    private TextView mNumOfBought;
    private TextView mBought;
    private TextView mNumOfRemain;
    private TextView mRemaining;
    /**
     * Drives the end_time countdown started in initBodyListItems; mBeans below drives the
     * lightning-sale countdown started in setBuyCarStatus.
     */
    private EndTime.CountdownBean mBean;
    private EndTime.CountdownBean mBeans;
    /**
     * Backing list of the image pager, shared with its adapter, the page counter and the gallery
     * click handler. initFlowViewData puts the product images at the front, and the photo response
     * appends user review photos at the end, so the two arrival orders give the same final order.
     */
    private ArrayList<ProductPhotoItem> mProductPhotoList;
    private ArrayList<BabyReview> mReviewDataList;
    /**
     * Queue of review positions whose like requests are still pending. Both like callbacks take
     * the entry at index 0, which matches each answer to the oldest click and assumes answers
     * arrive in request order.
     */
    private ArrayList<Integer> likeList = new ArrayList<>();

    /**
     * Maps a category id to its index along the path returned by TYPE_CATEGORIES_PATH_GET, stored
     * as a string. Example: path [A, B, C] gives A→"0", B→"1", C→"2". A promotion tap opens the
     * category tree for "1" and a product list for "2"; any other value, or an id not yet in the
     * map, does nothing.
     */
    private Map mCategoryMap = new HashMap();
    /**
     * Keeps the review photos from being appended twice when the photo request answers again; only
     * a failed detail load resets it.
     */
    private boolean mIsProductPhotoDataLoaded = false;
    /**
     * Each of these four flags is set when its request answers; the detail flag is set only on
     * success, the other three on success or failure. The progress bar is hidden only once all
     * four are true, and the retry listener clears them before reloading.
     */
    private boolean mIsProductPhotoSuccessResponse = false;
    private boolean mIsSpecificationsResponse = false;
    private boolean mIsReviewResponse = false;
    private boolean mIsDetailSuccessResponse = false;
    /**
     * Mirrors whether setFree Gift found gifts; the specifications handler uses it to reveal the
     * gift section once every response has arrived.
     */
    private boolean mIsFreeGiftEmpty = true;
    /**
     * Pager width is the screen width. Pager height starts as screen height minus the status bar,
     * and the global-layout listener then subtracts the footer and description heights to get the
     * largest height the pager may take.
     */
    private int mTopImgWidth;
    private int mTopImgHeight;
    /**
     * Set by setTopImgFlowView from the image shape; the global-layout listener reads it to choose
     * the pager's natural height, and before the detail loads it keeps its default of true.
     */
    private boolean isSquare = true;

    private boolean isLightningSale = false;

    private TextView mNumHint;
    private Action mViewAction;

    private UserReview userReview;
    /**
     * Comma-separated field list passed with the new-arrival ids to the item-view request, so only
     * these fields come back for the horizontal list.
     */
    private final String FIELDS = "item_id,display_text,item_icons,imageUrlDto,sale_price,original_price,is_discount,currency";


    /**
     * Two-state switch for the add-to-cart button: 2 means the SKU popup is closed and the next
     * tap opens it, 1 means it is open and the next tap submits. showPopUpWindowSkuView sets 1 and
     * hidePopUpSkuView sets 2.
     */
    private int mAddToCartBtnType = 2;
    /**
     * Read by SkuAnimationListener when the popup's closing animation ends; if true, it is cleared
     * and the shopping cart opens.
     */
    private boolean mIsAddToCartDone = false;//set to true once the add-to-cart request has succeeded

    /**
     * Handles taps in the new-arrival strip; the adapter stores each item id as a String view tag,
     * which opens a fresh detail screen for that item.
     */
    private NewArrivalHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener mListener = new NewArrivalHorizontalRecyclerViewAdapter.OnRecyclerItemClickListener() {

        @Override
        public void onItemClick(View view) {
            String item_id = (String) view.getTag();

            Intent i = new Intent(mContext, ProductDetailActivity.class);
            i.putExtra("product_id", item_id);
            startActivity(i);
            Track.getSingleton().GAEventTrack(mContext,
                    "product", "new_arrival",
                    "single_product", "单品页新品点击",
                    null);
            getActivity().overridePendingTransition(
                    R.anim.slide_left_in, R.anim.slide_left_out);
        }

    };

    /**
     * Single click handler for the header, footer and dialog buttons, dispatching on view id.
     */
    private NoDoubleClickListener mOnclickListener = new NoDoubleClickListener() {
        @Override
        public void onNoDoubleClick(View view) {
            if (mProductInfo != null) {
                Intent intent = null;
                switch (view.getId()) {
                    case R.id.add_cart:
                        // Once a lightning sale has started, adding to the cart requires login; a
                        // guest is sent to login with a result code and the tap ends there.
                        if(EndTime.isLightningSaleBegin(mProductInfo.lightningSaleStartTime)) {
                            boolean isLogin = AppUtil.isLogin(mContext);
                            if(!isLogin){
                                AppUtil.jumpLoginForResult((Activity) mContext,"fromProductDetail",9529);
                                break;
                            }
                        }

                        addToCartBtnClick();
                        break;
                    case R.id.action_bar_cart:
                        skipToShoppingCartActivity();
                        Track.getSingleton().GAEventTrack(mContext,
                                "product", "cart",
                                "cart", "单品页购物车按钮点击",
                                null);

                        break;
                    case R.id.product_description:
                        intent = new Intent(mContext, WebViewCookiesBaseActivity.class);
                        intent.putExtra("url", mProductInfo.desc_url);
                        intent.putExtra("title", getString(R.string.product_description));
                        startActivity(intent);
                        if (getActivity() != null) {
                            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                        break;
                    // Both the rating bar and the "view all" button open the full review list with
                    // a summary of this product.
                    case R.id.rating_bar_layout://跳转到review评论列表界面
                    case R.id.recent_reviews_btn:
                        intent = new Intent(mContext, BabyReviewActivity.class);
                        UserReview userReview = new UserReview();
                        userReview.pid = mProductID;
                        userReview.productDetail = mProductInfo.display_text;
                        // Reads the first small image when there is one, as the Q&A branch below
                        // does.
                        userReview.productImgUrl = mProductInfo.item_imgs_small.isEmpty() ? "" : mProductInfo.item_imgs_small.get(0).img_url;
                        userReview.productPrice = mProductInfo.currency + " " + AppConfigUtil.getInstance().getSymbold(mProductInfo.currency)
                                + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.sale_price);

                        intent.putExtra("user_review",userReview);

                        startActivity(intent);
                        Track.getSingleton().GAEventTrack(mContext, "product","resent_reviews",
                                "view_all", "单品页最近评论查看全部",
                                null);
                        if (getActivity() != null) {
                            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                        break;
                    case R.id.collect_layout:
                        // Updates the flag and count locally before the request so the heart
                        // changes at once. The server answer in onSuccess overwrites both values,
                        // and a failure records the change in LocalFavorites.
                        if (mProductInfo.is_favorited) {
                            mProductInfo.is_favorited = false;
                            mProductInfo.favorite_times--;
                            favoriteRemove(mProductID);
                            setFavoriteStatus();
                            Track.getSingleton().GAEventTrack(mContext,
                                    "product", "favorite_number",
                                    "unfavorite", "单品页取消收藏",
                                    null);
                        } else {
                            mProductInfo.is_favorited = true;
                            mProductInfo.favorite_times++;
                            favoriteAdd(mProductID, mProductInfo);
                            setFavoriteStatus();
                            Track.getSingleton().GAEventTrack(mContext,
                                    "product", "favorite_number",
                                    "favorite", "单品页收藏",
                                    null);
                        }
                        break;
                    case R.id.made_order_layout:
                        showMadeToOrderDialog();
                        break;
                    // This id belongs to the made-to-order dialog; showMadeToOrderDialog attaches
                    // this same listener after creating mMadeOrderDialog, so the dialog exists
                    // whenever this branch runs.
                    case R.id.confrim_ok_btn:
                        mMadeOrderDialog.dismiss();
                        break;
                    // Both Q&A buttons build the same item summary: the first small image (or an
                    // empty URL), item name and formatted price. View-all opens the Q&A list;
                    // add-new needs login first.
                    case R.id.qa_view_all:
                    case R.id.qa_add_new:
                        String url = "";
                        int size = mProductInfo.item_imgs_small.size();
                        if( size > 0)
                            url = mProductInfo.item_imgs_small.get(0).img_url;

                        String symbold = AppConfigUtil.getInstance().getSymbold(mProductInfo.currency);
                        String price = mProductInfo.currency + " " + symbold
                                + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.sale_price);
                        UserReview itemInfo = new UserReview();
                        itemInfo.pid = mProductID;
                        itemInfo.productDetail = mProductInfo.item_name;
                        itemInfo.productPrice = price;
                        itemInfo.productImgUrl = url;

                        intent = new Intent();
                        if(R.id.qa_view_all == view.getId()){

                            intent.setClass(mContext, ProductQAListActivity.class);
                            intent.putExtra("item_id", mProductID);
                            Track.getSingleton().GAEventTrack(mContext, "product","Q&A",
                                        "view_all", "单品页最近Q&A查看全部",
                                    null);
                        }else if(R.id.qa_add_new == view.getId()){
                            // A true return stops here without opening the submit screen; only
                            // after a false return is the submit activity started.
                            if(AppUtil.jumpLoginForResult((Activity)mContext, "fromQaList", 9528))
                                break;
                            intent.setClass(mContext, ProductQaSubmitActivity.class);
                            Track.getSingleton().GAEventTrack(mContext, "product","Q&A",
                                    "ask_a_new_question", "单品页提新问题",
                                    null);
                        }
                        intent.putExtra("item_info", itemInfo);
                        startActivity(intent);
                        if (getActivity() != null) {
                            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                        }
                        break;
                    // The promotion view's tag holds its Promotion. Where the screen goes depends
                    // on the depth stored in mCategoryMap by the category-path answer, so a tap
                    // before that answer arrives does nothing.
                    case R.id.promotion_item:
                        PromotionInfor.Promotion intentInfo = (PromotionInfor.Promotion) view.getTag();
                        String value = "";
                        if(mCategoryMap.containsKey(intentInfo.category_id)){
                            value = (String)mCategoryMap.get(intentInfo.category_id);
                            switch (value){
                                case "1":
                                    Intent intent1 = new Intent(mContext, CategoryTreeMenuActivity.class);
                                    intent1.putExtra("title", intentInfo.category_name);
                                    intent1.putExtra("cid", intentInfo.category_id);
                                    if (getActivity() != null) {
                                        getActivity().startActivity(intent1);
                                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                    }
                                    break;
                                case "2":
                                    ProductListData mProductListData = new ProductListData();
                                    mProductListData.mCId = intentInfo.category_id;
                                    mProductListData.mTitle = intentInfo.category_name;
                                    mProductListData.mFromType = "category_type";
                                    mProductListData.isNARROW = false;
                                    if (getActivity() != null) {
                                        Intent intent3 = new Intent(mContext, ProductListActivity.class);
                                        intent3.putExtra("data", mProductListData);
                                        startActivity(intent3);
                                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                }
            }
        }
    };

    /**
     * Called from outside to sync a reply count changed on another screen. It compares ids as
     * strings ignoring case, updates the first match, refreshes the list and stops; it does
     * nothing if reviews have not loaded or no id matches.
     */
    public void updateReply(int reviewId, int reply){
        if(mReviewDataList != null){
            for (BabyReview item: mReviewDataList) {
                if(item.review_id.equalsIgnoreCase(String.valueOf(reviewId))){
                    item.reply_count = reply;
                    mBabyReviewsAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    /**
     * Builds a separate list for the full-screen gallery. Entries covered by item_imgs get the
     * large image URL in place of the small one the pager shows; later entries keep the review
     * photo's image. Example: 3 product images and 2 review photos give indices 0–2 from item_imgs
     * and 3–4 unchanged. This relies on item_imgs and item_imgs_small sharing the same order.
     */
    private BabyDetailTopImgPagerAdapter.OnGalleryItemClickListener mTopImgsItemClickListener = new BabyDetailTopImgPagerAdapter.OnGalleryItemClickListener(){

        @Override
        public void onItemClicked(View view, int position) {
            if (mProductPhotoList != null && getActivity() != null) {
                ArrayList<ProductPhotoItem> photoList = new ArrayList<ProductPhotoItem>();
                for (int i = 0; i < mProductPhotoList.size(); i++) {
                    ProductPhotoItem item = new ProductPhotoItem();
                    if (i < mProductInfo.item_imgs.size()) {
                        item.reviewImg.bigimage = mProductInfo.item_imgs.get(i).img_url;
                    } else {
                        item.reviewImg.bigimage = mProductPhotoList.get(i).reviewImg.bigimage;
                    }
                    ProductPhotoItem photoItem = mProductPhotoList.get(i);
                    item.approved = photoItem.approved;
                    item.isUserReviewPhoto = photoItem.isUserReviewPhoto;
                    item.customerName = photoItem.customerName;
                    item.customerPhotoUrl = photoItem.customerPhotoUrl;
                    photoList.add(item);
                }
                Intent intent = new Intent(mContext, BabyDetailImageGalleryActivity.class);
                intent.putExtra("product_photo_list", photoList);
                intent.putExtra("product_photo_list_index", position);
                // Started through the activity with request code 1, so the result goes to the
                // activity rather than to this fragment.
                getActivity().startActivityForResult(intent, 1);
                getActivity().overridePendingTransition(R.anim.gallery_in, 0);
            }
        }
    };

    /**
     * While dragging, cross-fades the overlays of the two pages. On a new page, the counter shows
     * the 1-based position out of the list size. At idle, both overlays go back to full opacity
     * and the cached views are cleared so the next drag looks up fresh ones.
     */
    private ViewPager.OnPageChangeListener mTopImgPageChangeListener = new ViewPager.OnPageChangeListener(){
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            onViewPageScrollAlphaAnimation(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            mTopImgPageNum.setText(String.format(mContext.getResources().getString(R.string.gallery_image_page), position + 1, mProductPhotoList.size()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if(ViewPager.SCROLL_STATE_IDLE == state){
                alphaAnimationView(1.0f, mScrollNextView);
                alphaAnimationView(1.0f, mScrollCurrView);
                mScrollCurrView = null;
                mScrollNextView = null;
            }
        }
    };

    /**
     * Checks the position against the adapter count before opening the gift's own detail screen.
     */
    private AdapterView.OnItemClickListener mOnGiftListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            BaseAdapter adapter = (BaseAdapter) adapterView.getAdapter();
            if (adapter != null && position >= 0 && position < adapter.getCount()) {
                FreeGift gift = (FreeGift) adapter.getItem(position);
                if (gift != null) {
                    Intent i = new Intent(mContext, ProductDetailActivity.class);
                    i.putExtra("product_id", gift.item_id);
                    startActivity(i);
                    if (getActivity() != null) {
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                }
            }
        }
    };

    /**
     * Listens on the app's local broadcast manager for the four actions registered in initView.
     */
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("ACTION_REFRESH_CART_DATA")) {
                // The cart count arrives as a string; this fragment's own cart-add handler also
                // sends this broadcast, so the badge updates after every add.
                String cString = intent.getStringExtra("ACTION_REFRESH_CART_DATA");
                refreshCartIcon(cString, mNumHint);
            }else if(action.equals("ACTION_REFRESH_USER_REVIEW")){ //刷新评论数和评分
                // A new review was posted, so the count goes up by one. The bar shows the larger
                // of the stored average and the new rating; a missing rating (0) leaves the bar as
                // it was.
                mProductInfo.review_count++;
                mRatingCount.setText("("+mProductInfo.review_count+")");
                int rating = intent.getIntExtra("Rating", 0);
                if(rating > 0) {
                    mRatingBar.setRating(mProductInfo.review_rating > rating ? mProductInfo.review_rating : rating);
                }
            }else if(action.equals("ACTION_REFRESH_RATE")){
                int rating = intent.getIntExtra("Rating", 0);
                // With more than one review, the bar shows the larger of the stored average and
                // the new rating; with one or none, it shows the new rating alone.
                if(mProductInfo.review_count >1 ) {
                    mRatingBar.setRating(mProductInfo.review_rating > rating ?mProductInfo.review_rating :rating);
                }else{
                    mRatingBar.setRating(rating);
                }
            }else if(action.equals("com.zalleren.ACTION_REFRESH_QA_ANSWER")){
                loadQas();
            }
        }
    };

    /**
     * Called by the error view's retry button. It clears the four response flags and the gift
     * state, hides both content and error views, and repeats every initial load, including the
     * child list's own data.
     */
    private LoadingInfoView.RefreshListener mRefreshListener = new LoadingInfoView.RefreshListener() {
        @Override
        public void onRefresh() {
            mIsProductPhotoSuccessResponse = false;
            mIsDetailSuccessResponse = false;
            mIsSpecificationsResponse = false;
            mIsReviewResponse = false;
            mIsFreeGiftEmpty = true;
            hideContentView();
            showProgressBar();
            loadQas();
            loadBabyDetail();
            loadSpecifications();
            loadBabyReviews();
            loadUserProductPhotos();

            if(mListView != null){
                mListView.loadListData(true);
            }
        }
    };

    /**
     * Drives the title bar's fade and the image pager's parallax from the child list's scroll
     * position.
     */
    private PLA_AbsListView.OnWaterfallScrollChangeListener mOnScrollChangeListener = new PLA_AbsListView.OnWaterfallScrollChangeListener() {


        // Returns the page to its resting look: transparent title bar, lightning-sale callback at
        // 1 and no parallax shift.
        @Override
        public void onScrollToTopDirectly() {
            if(mTitleBarAlphaChangeListener != null) {
                mTitleBarAlphaChangeListener.onAlphaChangeListener(0);
                mTitleBarAlphaChangeListener.onLightningSaleListener(1.0f);
            }
            if (null != mTopImgs) {
                ViewCompat.setTranslationY(mTopImgs, 0);
            }
        }

        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
        }

        // scrollY can only be computed while the first header is the top visible item. Otherwise
        // the title bar is made fully opaque and the lightning-sale callback gets 0.
        @Override
        public void onScrollChange(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int dy) {
            if (firstVisibleItem < 1) {
                int scrollY = getScrollY(view);
                // The title starts fading in once the pager has scrolled up to just below the
                // navigation bar and lightning-sale strip. Example: pager 1080, navigation bar
                // 150, strip 100 → start at 830.
                int alphaStartY = (int) (mTopImgs.getHeight()
                        - mContext.getResources().getDimension(R.dimen.navigation_bar_height)
                        - mContext.getResources().getDimension(R.dimen.lightning_sale_more_products_height));
                int betaStartY  = (int) (mTopImgs.getHeight()
                        - mContext.getResources().getDimension(R.dimen.product_detail_navigation_height)
                        - mContext.getResources().getDimension(R.dimen.buy_cart_height)
                        - mContext.getResources().getDimension(R.dimen.lightning_sale_more_products_height));
                if (scrollY >= alphaStartY) {
                    int alphaHeight = (int) (mContext.getResources().getDimension(R.dimen.navigation_bar_height));
                    int length = 0;
                    // When the start point is 0 or less, length stays 0 and the ratio stays 0.
                    // Otherwise the ratio is the distance past the start over one navigation-bar
                    // height, clamped to [0, 1]. Example: start 830, scrollY 905, bar 150 → 75/150
                    // = 0.5.
                    if(alphaStartY > 0){
                        length = scrollY - alphaStartY;
                    }
                    float ratio = (float) length / alphaHeight;
                    if (ratio > 1) {
                        ratio = 1f;
                    } else if (ratio < 0) {
                        ratio = 0f;
                    }
                    if (mTitleBarAlphaChangeListener != null) {
                        mTitleBarAlphaChangeListener.onAlphaChangeListener(ratio);
                    }
                }
                else {
                    if (mTitleBarAlphaChangeListener != null) {
                        mTitleBarAlphaChangeListener.onAlphaChangeListener(0);
                    }
                }
                //透明度相关代码
                if (scrollY >= betaStartY) {
                    // Same fade as the title bar, but starting higher: the buy-cart height is
                    // subtracted too, and the product-detail navigation height replaces the
                    // navigation-bar height, though the fade length is still one navigation-bar
                    // height.
                    int betaHeight = (int) (mContext.getResources().getDimension(R.dimen.navigation_bar_height));
                    int length = 0;
                    if(betaStartY > 0){
                        length = scrollY - betaStartY;
                    }
                    float ratio = (float) length / betaHeight;
                    if (ratio > 1) {
                        ratio = 1f;
                    } else if (ratio < 0) {
                        ratio = 0f;
                    }
                    if (mTitleBarAlphaChangeListener != null) {
                        mTitleBarAlphaChangeListener.onLightningSaleListener(ratio);
                    }
                }
                else {
                    if (mTitleBarAlphaChangeListener != null) {
                        mTitleBarAlphaChangeListener.onLightningSaleListener(0);
                    }
                }

                if (null != mTopImgs) {
                    // Moving the pager down by half the scroll makes it scroll up at half speed
                    // behind the list.
                    ViewCompat.setTranslationY(mTopImgs, scrollY * 0.5f);
                }
            } else {
                if (mTitleBarAlphaChangeListener != null) {
                    mTitleBarAlphaChangeListener.onAlphaChangeListener(1);
                    mTitleBarAlphaChangeListener.onLightningSaleListener(0);
                }
            }
        }
    };

    /**
     * Runs after the header's first layout, when the footer and description heights are known, and
     * caps the pager so it fits in what remains. Example: screen 1920 minus status 60 leaves 1860;
     * minus footer 150 and description 120 leaves 1590. A square 1080 image (1080) fits, but a
     * non-square one at width 1200 (1602) is capped to 1590.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
        @Override
        public void onGlobalLayout() {
            RelativeLayout footerLayout = mRootView.findViewById(R.id.price_footer_layout);
            mTopImgHeight -= footerLayout.getHeight();
            RelativeLayout descripLayout = mHeader.findViewById(R.id.product_description);
            mTopImgHeight -= descripLayout.getHeight();

            int h = 0;
            if (isSquare) {
                h = mTopImgWidth;
            } else {
                h = (int)(mTopImgWidth * 1.335f);
            }

            if(h > mTopImgHeight){
                ViewGroup.LayoutParams p = mTopImgs.getLayoutParams();
                p.height = mTopImgHeight;
                mTopImgs.setLayoutParams(p);
            }

            // The listener removes itself because it subtracts from mTopImgHeight in place;
            // running it again would shrink the limit once more. The API-level branch picks the
            // method name each platform version provides.
            ViewTreeObserver vto = mHeader.getViewTreeObserver();
            if(vto.isAlive()){
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    vto.removeOnGlobalLayoutListener(this);
                }else{
                    vto.removeGlobalOnLayoutListener(this);
                }
            }
        }
    };

    /**
     * Child list fragment showing related products; every header view is added to it, and its
     * scroll callbacks drive the title bar.
     */
    private ProductDetailUltiBuyListFragment mListView;

    public ProductDetailFragment() {
    }

    /**
     * Does nothing when the page is settled (offset 0) or the adapter is not built. Fading starts
     * after a third of the page width has been dragged. Example at width 1080: start 360, offset
     * 720 → (720−360)/(1080−360) = 0.5, so both overlays are at 0.5; below 360 the next page is at
     * 0 and the current at 1.
     */
    private void onViewPageScrollAlphaAnimation(int position, float positionOffset, int positionOffsetPixels) {
        if(positionOffset == 0 || null == mTopImgPagerAdapter){
            return;
        }
        if(null == mScrollCurrView) {
            mScrollCurrView = mTopImgPagerAdapter.getUserBottomLayoutForIndex(position);
        }

        if(null == mScrollNextView) {
            mScrollNextView = mTopImgPagerAdapter.getUserBottomLayoutForIndex(position+1);
        }

        // The overlays are looked up once per drag and reused until idle; when either page has
        // none, no alpha is applied.
        if(null != mScrollCurrView && null != mScrollNextView){
            int alphaStart = mTopImgWidth / 3;
            float alPhaRatio = 0f;
            if(positionOffsetPixels > alphaStart) {
                int alphaHeight = mTopImgWidth - alphaStart;
                int length = positionOffsetPixels - alphaStart;
                alPhaRatio = (float) length / alphaHeight;
            }

            alphaAnimationView(alPhaRatio,mScrollNextView);
            alphaAnimationView(1-alPhaRatio,mScrollCurrView);
        }
    }

    /**
     * Pins the view at a fixed alpha with a zero-length animation that keeps its end state,
     * leaving the view's own properties untouched.
     */
    private void alphaAnimationView(float alpha, View view){
        if(null != view){
            AlphaAnimation alphaUp = new AlphaAnimation(alpha, alpha);
            alphaUp.setDuration(0);
            alphaUp.setFillAfter(true);
            view.startAnimation(alphaUp);
        }
    }

    /**
     * Valid only while child 0 is the first header: its top sits above the list top by exactly the
     * scrolled distance. Returns 0 when the list has no children.
     */
    public int getScrollY(PLA_AbsListView listview) {
        View c = listview.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int top = c.getTop();
        return -top;
    }

    /**
     * Reads the product id and end time from the arguments, loads any EDM key saved for this
     * product, and builds the App Indexing client that onStart connects and onStop disconnects.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (null != bundle) {
            mProductID = bundle.getString("product_id");
            mEndtimes = bundle.getString("end_time");
            mEdmKey = FileUtil.loadString("pref_edm_key_" + mProductID);
        }

        mClient = new GoogleApiClient.Builder(mContext).addApi(AppIndex.API).build();

    }

    /**
     * mInflater must be stored before initView, because initHeaderView inflates the headers with
     * it. Reviews are not loaded here because onResume loads them straight after.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        mRootView = mInflater.inflate(R.layout.fragment_product_detail, container, false);
        initView(mRootView);
        if(mProductInfo == null){
            loadQas();
            loadBabyDetail();
            loadSpecifications();
            loadUserProductPhotos();

            showProgressBar();
        }
        return mRootView;
    }

    private String mEdmKey;

    /**
     * Reloads Q&A and reviews every time the page returns to the front, so answers, replies and
     * likes made on other screens show up, and reapplies the cart button state.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadQas();
        loadBabyReviews();
        setBuyCarStatus();
    }

    @Override
    public void onStart() {
        super.onStart();

        mClient.connect();
    }

    /**
     * Ends the App Indexing view action that the detail success handler started, before dropping
     * the connection.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mViewAction != null) {
            AppIndex.AppIndexApi.end(mClient, mViewAction);
        }
        mClient.disconnect();
    }

    /**
     * Unregisters the receiver, clears the lists and releases the pager and SKU view resources. It
     * also detaches the layout listener in case it never fired, and the listener field is cleared
     * afterwards.
     */
    @Override
    public void onDestroy() {
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mRefreshReceiver);

        if(likeList != null){
            likeList.clear();
        }
        if(mReviewDataList != null){
            mReviewDataList.clear();
        }

        if(mProductPhotoList != null){
            mProductPhotoList.clear();
        }

        if(mTopImgPagerAdapter != null) {
            mTopImgPagerAdapter.clearResource();
        }

        if(mSkuContentView != null){
            mSkuOutAnimation.setAnimationListener(null);
            mSkuContentView.setAnimation(null);
            mSkuContentView.releaseResource();
        }

        ViewTreeObserver vto = mHeader.getViewTreeObserver();
        if(vto.isAlive()){
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                vto.removeOnGlobalLayoutListener(mGlobalLayoutListener);
            }else{
                vto.removeGlobalOnLayoutListener(mGlobalLayoutListener);
            }
        }
        mGlobalLayoutListener = null;
        mRefreshReceiver = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * The order matters: initBodyListView inflates mHeader, which initBodyListItems reads, and
     * initPopUpWindowSkuView needs the two SKU views found above. The add-cart button stays
     * disabled until initSkuViewData runs after the detail loads.
     */
    private void initView(View view) {
        mTopImgWidth = AppUtil.getScreenWidth();
        mTopImgHeight = AppUtil.getScreenHeight() - AppUtil.getStatusBarHeight(mContext);

        mSkuContentView = view.findViewById(R.id.sku_popup_contentview);
        mSkuPopShadowView = view.findViewById(R.id.sku_popup_shadow_view);
        mSkuPopShadowView.setVisibility(View.GONE);

        mCategoryMap.clear();
        mLoadingInfoView = view.findViewById(R.id.loading_layout);

        mLoadingInfoView.setRefreshListener(mRefreshListener);
        initBodyListView();
        initBodyListItems();
        initPopUpWindowSkuView();

        mFragmentContainerLayout = view.findViewById(R.id.fragment_container);

        mCountdownLayout = view.findViewById(R.id.ApFlase_countdown);
        mCountdownLayout.setVisibility(View.GONE);

        mCountdownHour = view.findViewById(R.id.countdown_hour);
        mCountdownMin = view.findViewById(R.id.countdown_min);
        mCountdownSec = view.findViewById(R.id.countdown_sec);

        mNumOfBought = view.findViewById(R.id.number_of_bought);
        mBought = view.findViewById(R.id.bought);

        mNumOfRemain = view.findViewById(R.id.number_of_remain);
        mRemaining = view.findViewById(R.id.remaining);

        mAddToCartTv = view.findViewById(R.id.add_to_cart_tv);
        mAddCart = view.findViewById(R.id.add_cart);
        mAddCart.setOnClickListener(mOnclickListener);
        mAddCart.setEnabled(false);
        mNumHint = view.findViewById(R.id.cart_number_tv);
        view.findViewById(R.id.action_bar_cart).setOnClickListener(mOnclickListener);

        // The four actions match the branches in mRefreshReceiver; onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_CART_DATA");
        filter.addAction("ACTION_REFRESH_USER_REVIEW");
        filter.addAction("ACTION_REFRESH_RATE");
        filter.addAction("com.zalleren.ACTION_REFRESH_QA_ANSWER");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        BoxApplication.getLocalBroadcastManager().registerReceiver(mRefreshReceiver, filter);

        // Seeds the badge from the process-wide cart count so it is right before any broadcast
        // arrives.
        refreshCartIcon(Constants.CART_COUNT, mNumHint);

    }

    /**
     * The child list fragment is created only once; if the view is created again, the existing
     * fragment and its headers are kept. commitAllowingStateLoss lets the transaction run even
     * after state has been saved.
     */
    private void initBodyListView(){
        if(mListView == null){
            mListView = new ProductDetailUltiBuyListFragment();
            mListView.setListRequestType(RequestType.TYPE_ITEM_ULTIMATELY_BUY_GET);
            mListView.setProductID(mProductID);
            mListView.addScrollChangeListener(mOnScrollChangeListener);
            initHeaderView();

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, mListView);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    /**
     * Headers are inflated without a parent because the child list attaches them. The layout
     * listener is registered on the header so it fires once the header has been measured.
     */
    private void initHeaderView(){
        mHeader = (LinearLayout) mInflater.inflate(R.layout.product_detail_header_layout,null);
        mHeaderMightLike = (LinearLayout) mInflater.inflate(R.layout.product_detail_header_mightlike,null);
        mListView.addListHeaderView(mHeader);
        mListView.addListHeaderView(mHeaderMightLike);

        //focus mGlobalLayoutListener on PLV's headerView
        ViewTreeObserver vto = mHeader.getViewTreeObserver();
        if(vto.isAlive()){
            vto.addOnGlobalLayoutListener(mGlobalLayoutListener);
        }
    }

    private void initBodyListItems(){
        // 商品图浏览
        initTopImgsViewflow();

        mSpecialPrice = mHeader.findViewById(R.id.specifications_price);
        mOriginalPriceView = mHeader.findViewById(R.id.original_price_layout);
        mOriginalPrice = mHeader.findViewById(R.id.original_price);
        mOriginalPriceOff = mHeader.findViewById(R.id.price_off);
        // Draws the original price struck through while keeping text anti-aliased.
        mOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mEdmPriceView = mHeader.findViewById(R.id.edm_price_layout);
        mEdmPrice = mHeader.findViewById(R.id.edm_price);

        //made to order header view
        mMadeToOrderLayout = mHeader.findViewById(R.id.made_order_layout);
        mMadeToOrderLayout.setOnClickListener(mOnclickListener);

        //overseas header view
        mThirtyDatLayout = mHeader.findViewById(R.id.thirty_dat_layout);

        //status header view
        mStatusView = mHeader.findViewById(R.id.status_view);
        mShipping24HrsTv = mHeader.findViewById(R.id.ship_in24hou);
        mMultiColorsTv = mHeader.findViewById(R.id.multi_colors);
        mShippingLocalTv = mHeader.findViewById(R.id.ship_local);

        mShipOneDay = mHeader.findViewById(R.id.ship_one_day);

        //new arrival header view
        TextView new_arrival_textview = mHeader.findViewById(R.id.new_arrival_textview);
        new_arrival_textview.setText(AppUtil.stringToUpperCase(mResources.getString(R.string.new_arrival)));
        mNewArrivalLayout = mHeader.findViewById(R.id.new_arrival_layout);
        mNewArrivalHorizontalRecyclerView = mHeader.findViewById(R.id.new_arrival_recyclerview);
        mNewArrivalHorizontalRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));


        //free gift header view
        mFreeGiftLayout = mHeader.findViewById(R.id.free_gift_layout);
        mFreeGiftList = mHeader.findViewById(R.id.free_gift_listview);
        TextView freeGiftTxt = mHeader.findViewById(R.id.free_gift_txt);
        freeGiftTxt.setText(AppUtil.stringToUpperCase(mResources.getString(R.string.free_gift_title)));

        //specifications header view
        mSpecificationList = mHeader.findViewById(R.id.specifications_list);
        mSpecificationsLayout = mHeader.findViewById(R.id.specifications_layout);
        TextView specificationTxt = mHeader.findViewById(R.id.specification);
        specificationTxt.setText(AppUtil.stringToUpperCase(mResources.getString(R.string.specification)));

        //Review header view
        mReviewList = mHeader.findViewById(R.id.review_list);
        mReviewLayout = mHeader.findViewById(R.id.review_layout);
        TextView viewAll = mHeader.findViewById(R.id.recent_reviews_btn);
        viewAll.setOnClickListener(mOnclickListener);
        TextView recentReviewsTitle = mHeader.findViewById(R.id.recent_reviews_title);
        recentReviewsTitle.setText(AppUtil.stringToUpperCase(getString(R.string.recent_reviews)));

        TextView endTime = mHeader.findViewById(R.id.end_time);
        // With an end time, a countdown handler is created for the end_time view; any pending
        // message 1 on it is removed, and the first tick is posted one second later.
        if(mEndtimes != null){
            mShipOneDay.setVisibility(View.VISIBLE);
            EndTime et = new EndTime();
            mBean = et.new CountdownBean();
            mBean.setSeconds(EndTime.getTime(mEndtimes));
            mBean.setTimeTv(endTime);
            EndTime.MyHandler handler = et.new MyHandler(mBean);
            Message message = handler.obtainMessage(1);
            handler.removeMessages(1);
            handler.sendMessageDelayed(message, 1000);
        }

        mHeader.findViewById(R.id.rating_bar_layout).setOnClickListener(mOnclickListener);
        mRatingBar = mHeader.findViewById(R.id.product_rating_bar);
        mRatingCount = mHeader.findViewById(R.id.rating_count);

        mFavoriteHeart = mHeader.findViewById(R.id.favorite_heart);
        mFavorite = mHeader.findViewById(R.id.favorite);
        mHeader.findViewById(R.id.collect_layout).setOnClickListener(mOnclickListener);

        mName = mHeader.findViewById(R.id.product_name);

        //promotion item
        mPromotionRelaytiveLayout = mHeader.findViewById(R.id.promotion_relative_layout);
        mPromotionRelaytiveLayout.setIntentOnClickListener(mOnclickListener);

        //product description
        RelativeLayout descriptionLayout = mHeader.findViewById(R.id.product_description);
        descriptionLayout.setOnClickListener(mOnclickListener);

        //qa item
        mQaContentView = mHeader.findViewById(R.id.qa_content_view);
        mQaContentView.setAddNewOnClickListener(mOnclickListener);
        mQaContentView.setViewAllOnClickListener(mOnclickListener);

        mUltiBuyView = mHeaderMightLike.findViewById(R.id.ultimately_buying_tv);
        mUltiBuyView.setText(AppUtil.stringToUpperCase(getString(R.string.you_may_also_like)));
    }

    /**
     * The pager starts square at screen width; setTopImgFlowView later resizes it for tall images
     * and the layout listener may cap it.
     */
    private void initTopImgsViewflow(){
        mTopImgPageNum = mHeader.findViewById(R.id.top_img_pagenum);
        mTopImgs = mHeader.findViewById(R.id.top_img_layout);
        ViewGroup.LayoutParams lp = mTopImgs.getLayoutParams();
        lp.width = mTopImgWidth;
        lp.height = lp.width;
        mTopImgs.setLayoutParams(lp);
        mTopImgsViewPager = mHeader.findViewById(R.id.top_img_viewpager);
    }

    /**
     * The out animation's listener hides the popup when it ends. Shadow taps close the popup
     * unless a close animation is already running.
     */
    private void initPopUpWindowSkuView() {
        mSkuInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.product_detail_sku_pop_in);
        mSkuOutAnimation = AnimationUtils.loadAnimation(mContext, R.anim.product_detail_sku_pop_out);
        mSkuOutAnimation.setAnimationListener(mSkuAnimationListener);
        mSkuPopShadowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mIsBackAnimation) {
                    hidePopUpSkuView();
                }
            }
        });
        mSkuContentView.setWrapViewItemClickListener(mWrapViewItemClickListener);
    }

    /**
     * Fills the popup with the product's SKUs and available combinations. For a product without
     * SKU choices, processing time is fetched at once with no attributes. The cart button is
     * enabled here even without product data.
     */
    private void initSkuViewData() {
        if (mProductInfo != null) {
            mSkuContentView.initSkuList(mProductInfo);
            mSkuContentView.initAvailBelSkus(mProductInfo);
            if (mSkuContentView.isNosku()) loadProcessingTime("");
        }
        mAddCart.setEnabled(true);
    }

    /**
     * Builds the review summary for this product: id, display text, first small image or an empty
     * URL, and price in the same "currency symbol amount" form used by setPrice.
     */
    private void initUserReview(){
        userReview = new UserReview();
        userReview.pid = mProductID;
        userReview.productDetail = mProductInfo.display_text;
        userReview.productImgUrl = mProductInfo.item_imgs_small.isEmpty() ? "" : mProductInfo.item_imgs_small.get(0).img_url;
        userReview.productPrice = mProductInfo.currency + " " + AppConfigUtil.getInstance().getSymbold(mProductInfo.currency)
            + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.sale_price);
    }

    /**
     * True while the popup's close animation runs, to block repeated shadow taps; cleared when the
     * animation ends or the popup reopens.
     */
    private boolean mIsBackAnimation = false;

    /**
     * Switches the button to submit mode and preselects a default SKU if none is chosen.
     */
    private void showPopUpWindowSkuView() {
        mAddToCartBtnType = 1;
        mIsAddToCartDone = false;
        mIsBackAnimation = false;
        mSkuContentView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mSkuContentView.getSelectSkuValue())) {
            mSkuContentView.setDefaultClick();
        }

        mSkuContentView.startAnimation(mSkuInAnimation);
        mSkuPopShadowView.setVisibility(View.VISIBLE);
        AlphaAnimation alphaShow = new AlphaAnimation(0f, 1f);
        alphaShow.setInterpolator(new DecelerateInterpolator());
        alphaShow.setDuration(300);
        mSkuPopShadowView.startAnimation(alphaShow);
        // Widens the cart button to fill the footer. The ratio is computed once (−1 means not yet)
        // as remaining width over button width, or 1 if the button is already wider. Example:
        // screen 1080 minus 180 leaves 900; button 450 → scale 2.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (mScaleRatio < 0) {
                float length = AppUtil.getScreenWidth() - mContext.getResources().getDimension(R.dimen.product_detail_add_cart_w);
                float btnWidth = mAddCart.getWidth();
                if (btnWidth <= length) {
                    mScaleRatio = length / btnWidth;
                } else {
                    mScaleRatio = 1f;
                }
            }
            ViewCompat.animate(mAddCart).scaleX(mScaleRatio).setDuration(300).setInterpolator(new DecelerateInterpolator());
        }
    }

    /**
     * Public so the activity can close the popup. The out animation's listener finishes the hiding
     * and may open the cart; the button shrinks back to its normal width.
     */
    public void hidePopUpSkuView() {
        mIsBackAnimation = true;
        mAddToCartBtnType = 2;
        mSkuContentView.startAnimation(mSkuOutAnimation);
        AlphaAnimation alphaHide = new AlphaAnimation(1f, 0f);
        alphaHide.setInterpolator(new AccelerateInterpolator());
        alphaHide.setDuration(300);
        mSkuPopShadowView.startAnimation(alphaHide);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ViewCompat.animate(mAddCart).scaleX(1f).setDuration(300).setInterpolator(new AccelerateInterpolator());
        }
    }

    /**
     * Each loader creates a fresh request with this fragment as callback; the answer comes back to
     * onSuccess or onFailure with the matching RequestType.
     */
    private void loadUserProductPhotos(){
        ProductReviewPhotoRequest request = new ProductReviewPhotoRequest(this);
        request.get(mProductID);
    }

    /**
     * Requires mProductInfo; the answer updates the popup's processing time and quantity limits.
     */
    private void loadProcessingTime(String attrs){
        ItemsOverseaSkuGet request = new ItemsOverseaSkuGet(this);
        request.get(mProductInfo.item_id,attrs);
    }

    /**
     * Sends the saved EDM key (possibly null) with the item request.
     */
    private void loadBabyDetail() {
        ItemGetRequest itemRequest = new ItemGetRequest(this);
        itemRequest.get(mProductID, mEdmKey);

    }

    /**
     * Uses the same page arguments as loadQas; the answer replaces the review list.
     */
    private void loadBabyReviews() {
        ItemReviewsGetRequest request = new ItemReviewsGetRequest(this);
        request.get(mProductID, 1, 2);
    }

    private void loadSpecifications() {
        ItemSpecificationZeusRequest request = new ItemSpecificationZeusRequest(this);
        request.get(mProductID);
    }

    private void loadNewArrival(String cid) {
        CategoriesNewArrivalsZeusRequest request = new CategoriesNewArrivalsZeusRequest(this);
        request.get(cid);
    }

    private void loadQas(){
        ItemQAsGetRequest request = new ItemQAsGetRequest(this);
        request.get(mProductID, 1, 2);
    }

    /**
     * A logged-in user's favorite state comes from the server. For a guest, a LocalFavorites entry
     * marks the item favorited and adds one to the server count; otherwise the item is marked not
     * favorited.
     */
    private void loadFavoriteStatus() {
        if (AppUtil.isLogin(mContext)) {
            FavoriteIsMyRequest request = new FavoriteIsMyRequest(this);
            request.get(mProductID);
        } else {
            ProductInfo productInfo = LocalFavorites.getInstance().get(mProductID);
            if (productInfo != null) {
                mProductInfo.favorite_times++;
                mProductInfo.is_favorited = true;
            } else {
                mProductInfo.is_favorited = false;
            }
            setFavoriteStatus();
        }
    }

    /**
     * Shows the content and hides the loading/error view.
     */
    private void showResultView() {
        mFragmentContainerLayout.setVisibility(View.VISIBLE);
        mLoadingInfoView.setVisibility(View.GONE);
    }

    /**
     * Hides the content and shows the error view with its retry button, which triggers
     * mRefreshListener.
     */
    private void showErrorView() {
        if (mFragmentContainerLayout != null) {
            mFragmentContainerLayout.setVisibility(View.GONE);
        }
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showError(true);
    }

    /**
     * Hides both content and loading view while a retry reloads.
     */
    private void hideContentView() {
        mFragmentContainerLayout.setVisibility(View.GONE);
        mLoadingInfoView.setVisibility(View.GONE);
    }

    /**
     * The answer fills mCategoryMap, which promotion taps need.
     */
    private void loadCategoryPath(String reqeustCid) {
        CategoriesPathRequest request = new CategoriesPathRequest(this);
        request.get(reqeustCid);
    }

    /**
     * Central callback for every request this fragment sends; each case updates its own part of
     * the page and, for the four gated loads, checks whether the progress bar can go.
     */
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_ITEM_GET:
                // The flag is set before the photo and specification checks below so the gate sees
                // the detail as done.
                mIsDetailSuccessResponse = true;
                mProductInfo = (ProductInfo) result;

                // Registers the page with App Indexing: the host part of the item URL is replaced
                // by the configured host plus the saved language (or "en"). The action is ended in
                // onStop.
                if(mProductInfo != null && mProductInfo.item_url != null){
                    String language = FileUtil.loadString("pref_language");
                    if(TextUtils.isEmpty(language))
                        language = "en";
                    String host = MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/"+language;
                    String webUrl = mProductInfo.item_url.replace("api.shop.example", host);

                    mViewAction = Action.newAction(
                            Action.TYPE_VIEW,
                            mProductInfo.item_name,
                            Uri.parse(webUrl),
                            Uri.parse("android-app://com.flashinthebox.android/flash/product/"+ mProductID)
                    );
                    AppIndex.AppIndexApi.start(mClient, mViewAction);
                }

                // Every promotion with both a category id and a name requests its category path.
                // The layout then shows the first three promotions whether or not those paths have
                // arrived.
                if (mProductInfo.promotionInfor == null || mProductInfo.promotionInfor.promotionArrayList.isEmpty()) {
                    mPromotionRelaytiveLayout.setVisibility(View.GONE);
                } else {
                    for(int i=0; i<mProductInfo.promotionInfor.promotionArrayList.size(); i++){
                        PromotionInfor.Promotion promotion = mProductInfo.promotionInfor.promotionArrayList.get(i);
                        if(!TextUtils.isEmpty(promotion.category_id) && !TextUtils.isEmpty(promotion.category_name)){
                            loadCategoryPath(promotion.category_id);
                        }
                    }
                    mPromotionRelaytiveLayout.setData(mProductInfo);
                    mPromotionRelaytiveLayout.showFirstThree();
                }
                // The order matters: favorite state and SKU data need mProductInfo.
                // setBabyDetailInfo builds the pager, putting product images before any review
                // photos already received. The new-arrival request is chained on the product's
                // category.
                setLightingLogoStatus();
                loadFavoriteStatus();
                initSkuViewData();
                setBabyDetailInfo();
                // initUserReview reads the first small image, or an empty URL when there is none.
                initUserReview();
                loadNewArrival(mProductInfo.cid);
                LatestRecord.getInstance().record(mProductInfo.cid, mProductInfo.item_id);
                BrowseHistory.getInstance().update(mProductID);
                showResultView();

                if (mIsDetailSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse) {
                    hideProgressBar();
                }
                break;
            // A non-empty id array leads to a second request for the items' display fields; an
            // empty or missing answer hides the section.
            case TYPE_CATEGORIES_NEW_ARRIVAL:
                if(result == null || ((String[])result).length == 0){
                    mNewArrivalLayout.setVisibility(View.GONE);
                }else{
                    String[] ids = (String[])result;
                    ItemItemViewGetRequest itemItemViewGetRequest = new ItemItemViewGetRequest(this);
                    itemItemViewGetRequest.get(ids, FIELDS);
                }
                break;
            case TYPE_ITEM_VIEW_GET:
                if(result == null || ((ArrayList)result).size() == 0){
                    mNewArrivalLayout.setVisibility(View.GONE);
                }else{
                    mNewArrivalLayout.setVisibility(View.VISIBLE);
                    mNewArrivalHorizontalRecyclerViewAdapter = new NewArrivalHorizontalRecyclerViewAdapter(mContext,(ArrayList)result);
                    mNewArrivalHorizontalRecyclerViewAdapter.setOnRecyclerItemClickListener(mListener);
                    mNewArrivalHorizontalRecyclerView.setAdapter(mNewArrivalHorizontalRecyclerViewAdapter);
                }
                break;
            // Each path element is stored under its index along the path; when several promotions
            // are loaded, a later path replaces the value for a repeated id.
            case TYPE_CATEGORIES_PATH_GET:
                ArrayList<CategoryPath> pathItems = (ArrayList<CategoryPath>)result;
                boolean isNeedFillCate = (pathItems != null) && (pathItems.size()>0);
                if(isNeedFillCate){
                    for (int i=0; i< pathItems.size(); i++){
                        mCategoryMap.put(pathItems.get(i).categories_id, i+"");
                    }
                }
                break;
            // Runs on every onResume reload and builds a new adapter each time, with
            // likeClickListener so likes come back here.
            case TYPE_ITEM_REVIEWS_GET:
                mIsReviewResponse = true;
                mReviewDataList = (ArrayList<BabyReview>) result;
                if (mReviewDataList != null && mReviewDataList.size() > 0) {
                    mBabyReviewsAdapter = new BabyReviewsAdapter(mContext, mReviewDataList,likeClickListener);
                    mReviewList.setAdapter(mBabyReviewsAdapter);
                    mBabyReviewsAdapter.notifyDataSetChanged();
                    mReviewLayout.setVisibility(View.VISIBLE);
                } else {
                    mReviewLayout.setVisibility(View.GONE);
                }
                if (mIsDetailSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse) {
                    hideProgressBar();
                }
                break;
            // Besides showing specifications, this case reveals the free-gift section when gifts
            // exist, once every gated response is in.
            case TYPE_ITEMS_SPECIFICATIONS:
                mIsSpecificationsResponse = true;
                mSpecifications = (Specifications) result;

                if (mSpecifications == null || mSpecifications.specificationsList == null || mSpecifications.specificationsList.size() <= 0){
                    mSpecificationsLayout.setVisibility(View.GONE);
                }else{
                    mSpecificationsAdpter = new SpecificationsAdpter(mSpecifications, mContext);
                    mSpecificationList.setAdapter(mSpecificationsAdpter);
                    mSpecificationsLayout.setVisibility(View.VISIBLE);
                }

                if (mIsDetailSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse) {
                    hideProgressBar();
                    if(! mIsFreeGiftEmpty){
                        mFreeGiftLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            // Review photos are appended at most once (see mIsProductPhotoDataLoaded). The counter
            // is shown here only if the detail has already built the pager; otherwise
            // setTopImgFlowView shows it. Example: 3 product images plus 4 review photos →
            // position 1 of 7.
            case TYPE_REVIEW_PRODUCT_PHOTO:
                mIsProductPhotoSuccessResponse = true;
                if(mProductPhotoList == null){
                    mProductPhotoList = new ArrayList<ProductPhotoItem>();
                }

                if(result != null && result instanceof ReviewAllPhotosData && !mIsProductPhotoDataLoaded){
                    ReviewAllPhotosData productPhotos = (ReviewAllPhotosData) result;
                    mProductPhotoList.addAll(productPhotos.mUserReviewPhotos);
                    if(mTopImgPagerAdapter != null) {
                        mTopImgPagerAdapter.notifyDataSetChanged();
                    }
                    mIsProductPhotoDataLoaded = true;
                }
                if(mIsDetailSuccessResponse) {
                    mTopImgPageNum.setVisibility(View.VISIBLE);
                    mTopImgPageNum.setText(String.format(mContext.getResources().getString(R.string.gallery_image_page), 1, mProductPhotoList.size()));
                }
                if (mIsDetailSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse) {
                    hideProgressBar();
                }
                break;
            // The server's favorite flag and count replace the local values.
            case TYPE_USER_FAVORITE_ISMY:
                IsMyFavorite isMyFavorite = (IsMyFavorite) result;
                if (isMyFavorite != null) {
                    mProductInfo.is_favorited = isMyFavorite.is_favorited;
                    mProductInfo.favorite_times = isMyFavorite.favorite_times;
                }
                setFavoriteStatus();
                break;
            case TYPE_USER_FAVORITE_ADD:
                FavoriteAddStatus favoriteAddStatus = (FavoriteAddStatus) result;
                if (favoriteAddStatus != null) {
                    mProductInfo.is_favorited = favoriteAddStatus.add_status;
                    mProductInfo.favorite_times = favoriteAddStatus.favorite_times;
                }
                setFavoriteStatus();
                break;
            // After a removal, a global broadcast (not the local manager) tells the favorites
            // screen which product to drop.
            case TYPE_USER_FAVORITE_REMOVE:
                FavoriteRemoveStatus favoriteRemoveStatus = (FavoriteRemoveStatus) result;
                if (favoriteRemoveStatus != null) {
                    mProductInfo.is_favorited = !favoriteRemoveStatus.delete_status;
                    mProductInfo.favorite_times = favoriteRemoveStatus.favorite_times;
                }
                setFavoriteStatus();
                Intent it = new Intent();
                it.putExtra(MyFavoritesFragment.REMOVE_FAVOURITE_PID, mProductID);
                it.setAction(MyFavoritesFragment.REMOVE_FAVOURITE);
                it.addCategory(Intent.CATEGORY_DEFAULT);
                mContext.sendBroadcast(it);
                break;
            // The result string is the new cart count. A background thread resets the preorder id,
            // stores the count and broadcasts it locally; this fragment's receiver also picks it
            // up to update the badge.
            case TYPE_SHOPPINGCART_ADD:
                // 商品添加到购物车
                if (result instanceof String) {
                    final String count = (String)result;
                    Thread thread = new Thread(new Runnable() {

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
                    });
                    thread.start();
                }
                hideProgressBar();

                // For a version-2 lightning sale the popup is already closed, so the cart opens
                // directly. Otherwise closing the popup opens the cart when the animation ends,
                // because mIsAddToCartDone is now true.
                mIsAddToCartDone = true;
                if(isLightningSale && mProductInfo.lightningSaleVersion == 2){
                    skipToShoppingCartActivity();
                }else{
                    hidePopUpSkuView();
                }

                break;

            // Takes the oldest pending position, marks that review liked and adds one to its
            // count, then broadcasts the review's id, replies, likes and liked state for other
            // screens.
            case TYPE_ITEM_REVIEW_LIKE:
                if(likeList.size() > 0 ) {
                    int position = likeList.get(0);
                    mReviewDataList.get(position).review_like += 1;
                    mReviewDataList.get(position).isLike = true;
                    likeList.remove(0);

                    mBabyReviewsAdapter.notifyDataSetChanged();
                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_LIKE");
                    intent.putExtra("reviewId", mReviewDataList.get(position).review_id);
                    intent.putExtra("reply", mReviewDataList.get(position).reply_count);
                    intent.putExtra("like", mReviewDataList.get(position).review_like);
                    intent.putExtra("isLike", mReviewDataList.get(position).isLike);
                    BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                }
                break;
            case TYPE_ITEMS_QAS_GET:
                if(result != null){
                    ArrayList<QAItem> items = (ArrayList)result;
                    mQaContentView.refreshQaData(items);
                }
                break;
            // Joining the sale succeeded; the countdown dialog then decides when to ask whether
            // this user won.
            case TYPE_PROMOTION_JOIN_SUPER_SALE://显示倒计时
                JoinSuperSaleInfo joinSuperSaleInfo = (JoinSuperSaleInfo)result;
                showLightningCown(joinSuperSaleInfo);
                break;
            case TYPE_PROMOTION_ISWINNER://获取是否抢到商品
                // Code 0 means the sale was lost and code 1 means already bought; both re-enable
                // the button. Code 2 means won: the cart request is sent straight away, without
                // the progress dialog doAddToCartRequest shows. Any other code leaves the button
                // as the countdown set it.
                int code = (Integer)result;
                switch (code){
                    //失败
                    case 0:
                        Toast.makeText(mContext,getResources().getText(R.string.lightning_sale_fail_notify),Toast.LENGTH_LONG).show();
                        mAddCart.setClickable(true);
                        break;
                    //已经购买过
                    case 1:
                        Toast.makeText(mContext,"You already bought it.",Toast.LENGTH_LONG).show();
                        mAddCart.setClickable(true);
                        break;
                    //抢到了去购买
                    case 2:
                        ShoppingCartFragment.reSetUnPreorderId(0);
                        ShopingCartAddRequest request = new ShopingCartAddRequest(this);
                        request.get(mProductInfo.item_id, mSkuContentView.getUpdateSkuValue(), mSkuContentView.getQty(), ShoppingCartFragment.unique_preorder_id);
                        break;
                }
                break;
            // Updates the popup's processing time and the quantity limits for the chosen SKU, then
            // redraws its text.
            case TYPE_ITEMS_OVERSEASKU_GET:
                OverseaSkuItem item = (OverseaSkuItem) result;
                if (item != null) {
                    mSkuContentView.updateProcessingTime(item.time);
                    mSkuContentView.setSkuMaxQty(item.stockQuantityMax);
                    mSkuContentView.setSkuMinQty(item.stockQuantityMin);
                    mSkuContentView.updateSkuText();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Failure counterpart of onSuccess; the gated loads still count as answered, so the progress
     * bar can go even when some requests fail.
     */
    @Override
    public void onFailure(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_ITEM_GET:
            {
                mIsDetailSuccessResponse = false;
                mIsFreeGiftEmpty = true;
                hideProgressBar();
                // A message containing the item-not-found text shows a dialog whose OK button
                // closes the screen; every other failure clears the photos and shows the retry
                // view.
                if(result != null && result instanceof String){
                    String error_msg = (String)result;
                    String sub_error_mag = "Item not found in our system";
                    if(error_msg.indexOf(sub_error_mag) != -1 ){
                        showResultView();
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setDialogMessage(error_msg);
                        builder.setPositiveBut(mContext.getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (getActivity() != null) {
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.slide_right_out,R.anim.slide_right_in);
                                }
                            }
                        });
                        AlertDialog dialog = builder.create(false);
                        dialog.show();
                        break;
                    }
                }

                if(mProductPhotoList != null){
                    mProductPhotoList.clear();
                }

                // Cleared together with the photo list so a retry can append review photos again.
                mIsProductPhotoDataLoaded = false;
                showErrorView();
                break;
            }
            case TYPE_ITEM_REVIEWS_GET:
                // Counts as answered; reviews from an earlier load stay on screen.
                mIsReviewResponse = true;
                if (mReviewDataList == null) {
                    mReviewLayout.setVisibility(View.GONE);
                }
                if (mIsDetailSuccessResponse && mIsSpecificationsResponse && mIsProductPhotoSuccessResponse && mIsReviewResponse) {
                    hideProgressBar();
                }
                break;
            case TYPE_ITEMS_SPECIFICATIONS:
                mIsSpecificationsResponse = true;
                mSpecificationsLayout.setVisibility(View.GONE);

                if (mIsDetailSuccessResponse && mIsProductPhotoSuccessResponse && mIsReviewResponse && mIsSpecificationsResponse)
                {
                    hideProgressBar();
                }
                break;
            // Unlike the other gated failures, this one hides the progress bar only when the
            // detail has already succeeded.
            case TYPE_REVIEW_PRODUCT_PHOTO:
                mIsProductPhotoSuccessResponse = true;
                if(mIsDetailSuccessResponse) {
                    if(mProductPhotoList != null) {
                        mTopImgPageNum.setVisibility(View.VISIBLE);
                        mTopImgPageNum.setText(String.format(mContext.getResources().getString(R.string.gallery_image_page), 1, mProductPhotoList.size()));
                    }

                    if (mIsSpecificationsResponse && mIsReviewResponse && mIsProductPhotoSuccessResponse) {
                        hideProgressBar();
                    }
                }
                break;
            // Redraws with whatever state the optimistic tap or earlier load left.
            case TYPE_USER_FAVORITE_ISMY:
                setFavoriteStatus();
                break;
            // When the server add fails, the favorite is kept in LocalFavorites and stays marked;
            // the remove case below does the reverse.
            case TYPE_USER_FAVORITE_ADD:
                LocalFavorites.getInstance().add(mProductID, mProductInfo);
                mProductInfo.is_favorited = true;
                setFavoriteStatus();
                break;
            case TYPE_USER_FAVORITE_REMOVE:
                LocalFavorites.getInstance().remove(mProductID);
                mProductInfo.is_favorited = false;
                setFavoriteStatus();
                break;
            // Shows the server's message; the popup stays open and mIsAddToCartDone is unchanged,
            // so the user can try again.
            case TYPE_SHOPPINGCART_ADD:
                if (result != null && result instanceof String) {
                    ToastUtil.showMessage(mContext, (String)result);
                }
                hideProgressBar();
                break;

            case TYPE_ITEM_REVIEW_LIKE:
                // Takes the oldest pending position. An empty network-type string gives a generic
                // failure message; otherwise an already-liked review gets the "have liked" message
                // and any other the generic one.
                if(result != null && result instanceof String && likeList.size() > 0){
                    int position = likeList.get(0);
                    likeList.remove(0);
                    if(AppUtil.getNetWorkType().equalsIgnoreCase("")){
                        ToastUtil.showMessage(mContext, getString(R.string.operation_failed));
                    }else {
                        if (mReviewDataList.get(position).isLike) {
                            ToastUtil.showMessage(mContext, getString(R.string.have_liked));
                        } else {
                            ToastUtil.showMessage(mContext, getString(R.string.operation_failed));
                        }
                    }
                }
                break;
            case TYPE_PROMOTION_JOIN_SUPER_SALE:
                Toast.makeText(mContext,"Pleast try again later.",Toast.LENGTH_LONG).show();
                break;
            // Re-enables the button that the countdown disabled.
            case TYPE_PROMOTION_ISWINNER:
                Toast.makeText(mContext,"Sorry,you failed in lightning sale", Toast.LENGTH_LONG).show();
                mAddCart.setClickable(true);
                break;
            default:
                break;
        }
    }

    /**
     * Fills the header from mProductInfo; setTopImgFlowView builds the pager and must run after
     * the detail has loaded.
     */
    private void setBabyDetailInfo() {
        mName.setText(mProductInfo.item_name);

        setBuyCarStatus();
        setPrice();
        setReviewInfo();
        setFreeGift();
        setTopImgFlowView();
        setSpecialPromotionsInfo();
    }

    /**
     * A missing shape counts as square; otherwise height is width × 1.335. Example: width 1080 →
     * 1441.
     */
    private void setTopImgFlowView() {
        isSquare = mProductInfo.item_img_shape == null || mProductInfo.item_img_shape.equalsIgnoreCase("square");
        int i = isSquare ? mTopImgWidth : (int)(mTopImgWidth * 1.335f);
        ViewGroup.LayoutParams p = mTopImgs.getLayoutParams();
        p.height = i;
        mTopImgs.setLayoutParams(p);

        initFlowViewData();

        if(mIsProductPhotoSuccessResponse) {
            mTopImgPageNum.setVisibility(View.VISIBLE);
            mTopImgPageNum.setText(String.format(mContext.getResources().getString(R.string.gallery_image_page), 1, mProductPhotoList.size()));
        }
    }

    private BabyDetailTopImgPagerAdapter mTopImgPagerAdapter;
    /**
     * Walks the small images backwards and inserts each at index 0, so they keep their order and
     * come before any review photos. Example: list [R1, R2], images [S1, S2] → S2 goes first, then
     * S1 → [S1, S2, R1, R2].
     */
    private void initFlowViewData(){
        if(mProductPhotoList == null){
            mProductPhotoList = new ArrayList<ProductPhotoItem>();
        }

        for (int i = mProductInfo.item_imgs_small.size() - 1; i >= 0; i--) {
            ProductPhotoItem item = new ProductPhotoItem();
            item.isUserReviewPhoto = false;
            item.reviewImg.bigimage = mProductInfo.item_imgs_small.get(i).img_url;
            mProductPhotoList.add(0, item);
        }

        mTopImgPagerAdapter = new BabyDetailTopImgPagerAdapter(mContext, mProductPhotoList, mTopImgsItemClickListener);
        mTopImgsViewPager.setAdapter(mTopImgPagerAdapter);
        mTopImgsViewPager.setOnPageChangeListener(mTopImgPageChangeListener);
        // Keeps two pages on each side alive, so their overlays stay available for the cross-fade.
        mTopImgsViewPager.setOffscreenPageLimit(2);
        mTopImgsViewPager.setCurrentItem(0);
    }

    /**
     * @function 设置logo的显示
     * @description 1、需配合mTitleBarAlphaChangeListener使用；
     *              2、在onSuccess中调用；
     */
    private void setLightingLogoStatus() {
        // Requires mTitleBarAlphaChangeListener to be set before the detail arrives, since it is
        // called without a null check.
        if (mProductInfo != null) {
            if (mProductInfo.isShowProductInfo()) {
                mTitleBarAlphaChangeListener.onLightningSaleVisibleListener(true);
            } else {
                mTitleBarAlphaChangeListener.onLightningSaleVisibleListener(false);
            }
        }
    }

    /**
     * @function 设置购物车的状态
     */
    private void setBuyCarStatus() {
        // For a lightning sale, shows the countdown strip with bought and remaining counts and
        // starts a new countdown to lightningSaleEndTime, which must be a numeric string. Version
        // 2 relabels the button "buy now" with an icon. Otherwise the label follows item_status:
        // "onsale" can be added, "outofstock" is disabled, and any other status is shown as-is
        // with the button disabled.
        if (mProductInfo != null) {
            if (mProductInfo.isShowProductInfo()) {
                isLightningSale = true;
                Resources res = getResources();
                mCountdownLayout.setVisibility(View.VISIBLE);
                List<TextView> mTimes = new ArrayList<>();
                mTimes.add(mCountdownHour);
                mTimes.add(mCountdownMin);
                mTimes.add(mCountdownSec);
                mNumOfBought.setText(String.valueOf(mProductInfo.lightningSaleBought));
                mNumOfRemain.setText(String.valueOf(mProductInfo.lightningSaleRemain));
                mBought.setText(res.getString(R.string.lightning_sale_bought) + ",");
                mRemaining.setText(res.getString(R.string.lightning_sale_remaining) + "!");

                //countdown
                EndTime mEndTimes = new EndTime();
                mBeans = mEndTimes.new CountdownBean();
                mBeans.setIsTimeTvs(true);
                mBeans.setSeconds(EndTime.getDiffTime(Long.parseLong(mProductInfo.lightningSaleEndTime)));
                mBeans.setTimeTvs(mTimes);

                EndTime.MyHandler timesHandler = mEndTimes.new MyHandler(mBeans);
                Message timeMessage = timesHandler.obtainMessage(1);
                timesHandler.removeMessages(1);
                timesHandler.sendMessageDelayed(timeMessage, 1000);

                if(mProductInfo.lightningSaleVersion == 2){
                    Drawable imgLightningSale = res.getDrawable(R.mipmap.lightning_sale_icon);
                    imgLightningSale.setBounds(0, 0, imgLightningSale.getMinimumWidth(), imgLightningSale.getMinimumHeight());
                    mAddToCartTv.setText(R.string.lightning_sale_buy_now);
                    mAddToCartTv.setCompoundDrawables(imgLightningSale, null, null, null);
                    mAddCart.setClickable(true);
                }else{
                    mAddToCartTv.setText(R.string.product_add_to_cart);
                    mAddCart.setClickable(true);
                }

            } else if ("onsale".equals(mProductInfo.item_status)) {
                mAddToCartTv.setText(R.string.product_add_to_cart);
                mAddCart.setClickable(true);
            } else if ("outofstock".equals(mProductInfo.item_status)) {
                mAddToCartTv.setText(R.string.product_no_stock);
                mAddCart.setClickable(false);
            } else {
                mAddToCartTv.setText(mProductInfo.item_status);
                mAddCart.setClickable(false);
            }
        }
    }

    /**
     * An empty or null currency becomes "" so the price text never contains "null". The price
     * reads currency, space, symbol and formatted amount; a discount shows the original price and
     * the text "  N% off".
     */
    private void setPrice() {
        if (mProductInfo != null) {
            if(TextUtils.isEmpty(mProductInfo.currency)){
                mProductInfo.currency = "";
            }
            String fuString = AppConfigUtil.getInstance().getSymbold(mProductInfo.currency);
            mSpecialPrice.setText(mProductInfo.currency + " " + fuString + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.sale_price));
            if (mProductInfo.discount <= 0) {
                mOriginalPriceView.setVisibility(View.GONE);
                mOriginalPriceOff.setVisibility(View.GONE);

                if (mEndtimes == null){
                    mShipOneDay.setVisibility(View.GONE);
                }
            } else {
                mOriginalPriceView.setVisibility(View.VISIBLE);
                mOriginalPrice.setText(mProductInfo.currency + " " + fuString + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.original_price));

                mOriginalPriceOff.setVisibility(View.VISIBLE);
                mOriginalPriceOff.setText("  " + mProductInfo.discount + "% " + mResources.getString(R.string.product_off));
            }

            // An empty, "null" or "(null)" EDM price means none: the saved EDM key for this item
            // is deleted. Otherwise the EDM price row is shown.
            if (TextUtils.isEmpty(mProductInfo.edm_price) || "null".equalsIgnoreCase(mProductInfo.edm_price) || "(null)".equalsIgnoreCase(mProductInfo.edm_price)) {
                FileUtil.clearValue("pref_edm_key_" + mProductInfo.item_id);
            } else {
                mEdmPriceView.setVisibility(View.VISIBLE);
                mEdmPrice.setText(String.format("%s %s %s", mProductInfo.currency, fuString, mProductInfo.edm_price));
            }
        }
    }

    /**
     * A rating of 0 or less leaves the bar unchanged; the count is always shown in parentheses.
     */
    private void setReviewInfo() {
        if (mProductInfo.review_rating > 0) {
            mRatingBar.setRating((float)mProductInfo.review_rating);
        }
        mRatingCount.setText("("+mProductInfo.review_count + ")");
    }

    /**
     * Shows the gift list when there are gifts and records in mIsFreeGiftEmpty whether there are
     * none.
     */
    private void setFreeGift() {
        if (mProductInfo.free_gifts != null && mProductInfo.free_gifts.size() > 0) {
            mGiftListAdapter = new GiftListAdapter(mProductInfo.free_gifts, mContext,mProductInfo.currency);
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
     * Made-to-order and thirty-day views are only turned on here, never off. The status row shows
     * when any of its three icons applies, and each icon is switched on by its own flag.
     */
    private void setSpecialPromotionsInfo() {

        if (mProductInfo != null) {
            if (mProductInfo.is_made_to_order) {
                mMadeToOrderLayout.setVisibility(View.VISIBLE);
            }
            if (mProductInfo.is_show_thiry_day_icon) {
                mThirtyDatLayout.setVisibility(View.VISIBLE);
            }
            if (mProductInfo.is_show_overseas_icon || mProductInfo.is_show_ship_in_24_hrs_icon || mProductInfo.is_show_multi_color_icon) {
                mStatusView.setVisibility(View.VISIBLE);

                if (mProductInfo.is_show_overseas_icon) {
                    mShippingLocalTv.setVisibility(View.VISIBLE);
                }

                if (mProductInfo.is_show_ship_in_24_hrs_icon) {
                    mShipping24HrsTv.setVisibility(View.VISIBLE);
                }
                if (mProductInfo.is_show_multi_color_icon) {
                    mMultiColorsTv.setVisibility(View.VISIBLE);
                }
            } else {
                mStatusView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Opens the shopping cart with the slide transition used across the page.
     */
    private void skipToShoppingCartActivity(){
        Intent intent = new Intent(mContext, ShoppingCartActivity.class);
        startActivity(intent);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        }
    }

    /**
     * @description 第一次显示规格选择页，第二次才会添加商品到购物车
     */
    public void addToCartBtnClick() {
        // Type 2 means the popup is closed, so this tap opens it; otherwise the selection is
        // submitted.
        if (2 == mAddToCartBtnType) {
            showPopUpWindowSkuView();
        } else {
            addToCartDone();
            Track.getSingleton().GAEventTrack(mContext,
                    "product", "add_to_cart",
                    "add_to_cart", "单品页点击按钮加入购物车",
                    null);
        }
    }

    private void addToCartDone() {
        if (mSkuContentView != null && mProductInfo != null) {
            // The selected-SKU list runs parallel to mProductInfo.skus, so index i gives the title
            // for the prompt. A "select" SKU needs a value id or custom text; any other mode needs
            // non-blank typed text. The first gap stops the submit.
            if (!mSkuContentView.isNosku()) {//判断是否选择完成
                ArrayList<SkuContentView.SelectSku> mSelectedSku = mSkuContentView.getSelectedSku();
                for (int i = 0; i < mSelectedSku.size(); i++) {
                    SkuContentView.SelectSku sku = mSelectedSku.get(i);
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

            // Stock check on the combined selection: "distribute" items reject combinations in the
            // unavailable list, and "stock" items reject any combination missing from the
            // available map. The check is skipped when that collection is null.
            String combineSku = mSkuContentView.getSelectSkuValue();
            if ("distribute".equals(mProductInfo.sales_type)) {
                if (mProductInfo.distribute_unavailble_skus != null && mProductInfo.distribute_unavailble_skus.contains(combineSku)) {
                    mSkuContentView.showPopMsg(mResources.getString(R.string.product_no_stock));
                    return;
                }
            } else if ("stock".equals(mProductInfo.sales_type)) {
                HashMap<String, Integer> mAvaiLbelSkus = mSkuContentView.getAvaiLbelSkus();
                if (mAvaiLbelSkus != null && !mAvaiLbelSkus.containsKey(combineSku)) {
                    mSkuContentView.showPopMsg(mResources.getString(R.string.product_no_stock));
                    return;
                }
            }

            // When an EDM key is saved and the EDM price differs from the sale price text, the key
            // is sent first; that request has no callback.
            if (!TextUtils.isEmpty(mEdmKey) && !mProductInfo.edm_price.equalsIgnoreCase(mProductInfo.sale_price + "")) {
                ItemSetEdmKeyRequest request = new ItemSetEdmKeyRequest();
                request.get(mProductID, mEdmKey);
            }

            if(isLightningSale && mProductInfo.lightningSaleVersion == 2){
                PromotionJoinSuperSaleRequest requet = new PromotionJoinSuperSaleRequest(this);
                requet.get(mProductInfo.lightningSaleRuleId,mProductInfo.item_id);
            }else{
                doAddToCartRequest();
            }
        }
    }

    /**
     * The preorder id is reset before it is read, so each add starts a fresh preorder. The
     * progress dialog stays up until onSuccess or onFailure hides it.
     */
    private void doAddToCartRequest() {
        ShoppingCartFragment.reSetUnPreorderId(0);
        ShopingCartAddRequest request = new ShopingCartAddRequest(this);
        request.get(mProductInfo.item_id, mSkuContentView.getUpdateSkuValue(), mSkuContentView.getQty(), ShoppingCartFragment.unique_preorder_id);
        showProgressBar();
        mProgress.setCancelable(false);//防止接口重复请求
    }

    /**
     * A logged-in user gets a server request plus a temporary local marker; a guest changes only
     * LocalFavorites.
     */
    private void favoriteRemove(String pid) {
        if (AppUtil.isLogin(mContext)) {
            FavoriteRemoveRequest request = new FavoriteRemoveRequest(this);
            request.removeItem(pid);
            LocalFavorites.getInstance().tmpRemove(pid);
        } else {
            LocalFavorites.getInstance().remove(pid);
        }
    }

    private void favoriteAdd(String pid, ProductInfo productInfo) {
        if (AppUtil.isLogin(mContext)) {
            FavoriteAddRequest request = new FavoriteAddRequest(this);
            request.addItem(pid);
            LocalFavorites.getInstance().tmpAdd(pid);
        } else {
            LocalFavorites.getInstance().add(pid, productInfo);
        }
    }

    /**
     * Redraws the heart and the count in parentheses from mProductInfo.
     */
    private void setFavoriteStatus() {
        if (mProductInfo != null) {
            if (mProductInfo.is_favorited) {
                mFavoriteHeart.setBackgroundResource(R.mipmap.favorite_checked);
            } else {
                mFavoriteHeart.setBackgroundResource(R.mipmap.favorite_uncheck);
            }
            mFavorite.setText(" (" + mProductInfo.favorite_times + ")");
        }
    }

    /**
     * Shows the badge only for a digits-only string above 0; "0", an empty string or non-digits
     * hide and clear it. Example: "3" shows 3; "" hides.
     */
    private static void refreshCartIcon(String cString, TextView mNumHint) {
        if (!TextUtils.isEmpty(cString) && TextUtils.isDigitsOnly(cString) ) {
            int cnt = Integer.parseInt(cString);

            if (cnt > 0) {
                //set number for cart icon;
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
        }else{
            if (mNumHint != null) {
                mNumHint.setText("");
                mNumHint.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Lets the activity tell whether the popup is open (1) or closed (2).
     */
    public int getAddToCartBtnType() {
        return mAddToCartBtnType;
    }

    public ProductInfo getProductInfo() {
        return mProductInfo;
    }

    /**
     * Below 0 means the button scale has not been worked out yet; showPopUpWindowSkuView computes
     * it once and reuses it.
     */
    private float mScaleRatio = -1f;
    /**
     * id is the SKU row index and position the value index in that row. The position just past the
     * last value opens the custom-value screen, passing data through that activity's static
     * fields; its result returns through the activity with request code 0 and setCustomSelectSku.
     * Any other position selects the value and, once a combination is complete, refreshes the
     * processing time.
     */
    private SkuContentView.IWrapViewItemClickListener mWrapViewItemClickListener = new SkuContentView.IWrapViewItemClickListener() {

        @Override
        public void onWrapViewItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mSkuContentView != null) {
                SkuContentView.SelectSku sk = mSkuContentView.getSelectedSku().get((int) id);
                Sku sku = mProductInfo.skus.get((int) id);

                if (position == sku.values.size()) {
                    //进行点击事件的处理
                    mSkuContentView.setCurrentSelectSku(sk);
                    SkuCustomActivity.CustomeSku = sku;
                    SkuCustomActivity.mCustomString = sk.customsku;
                    Intent intent = new Intent(mContext, SkuCustomActivity.class);
                    SkuCustomActivity.mPinf = mProductInfo;
                    if (getActivity() != null) {
                        getActivity().startActivityForResult(intent, 0);
                        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                    }
                } else {
                    sk.valueid = sku.values.get(position).value_id;
                    //正常点击
                    if (!TextUtils.isEmpty(mSkuContentView.getSelectSkuValue())) {
                        loadProcessingTime(mSkuContentView.getNewSkuValue());//更新下发货时间
                    }
                }
            }
        }
    };

    /**
     * The adapter stores each review's position as its view tag. Out-of-range or null entries are
     * ignored; otherwise the like request goes out and the position is queued for the callbacks to
     * match.
     */
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            if (mReviewDataList == null ||
                    mReviewDataList.size() <= position ||
                    mReviewDataList.get(position) == null) {
                return;
            }

            ReviewLikeRequest request = new ReviewLikeRequest(ProductDetailFragment.this);

            BabyReview br = mReviewDataList.get(position);
            request.get(br.item_id, br.review_id, true);

            likeList.add(position);

            Track.getSingleton().GAEventTrack(mContext, "product", "resent_reviews",
                    "like", "单品页review点赞",
                    null);
        }
    };

    private SkuAnimationListener mSkuAnimationListener = new SkuAnimationListener();

    /**
     * Attached only to the popup's out animation, so onAnimationEnd runs when the popup finishes
     * closing.
     */
    private class SkuAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Clears the animations before hiding so the views do not keep their end state. A
            // pending add-to-cart result then opens the cart, and the flag is reset so it fires
            // only once.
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
    }

    /**
     * Receives the value typed on the custom-SKU screen and stores it on the row chosen in
     * mWrapViewItemClickListener.
     */
    public void setCustomSelectSku(String customString) {
        if (mSkuContentView != null) {
            mSkuContentView.setCurrentSelectSkuData(customString);
        }
    }

    /**
     * Jumps without animation, for use when the gallery returns the index the user last viewed.
     */
    public void setTopImgsViewflowSelection(int position) {
        if(mTopImgsViewPager != null){
            mTopImgsViewPager.setCurrentItem(position, false);
        }
    }

    /**
     * The listener is called from scroll handling and from setLightingLogoStatus.
     */
    public void setTitleBarAlphaChangeListener(OnTitleBarAlphaChangeListener listener) {
        mTitleBarAlphaChangeListener = listener;
    }

    /**
     * First callback: title-bar alpha 0–1. Second: lightning-sale bar alpha 0–1. Third: whether
     * the lightning-sale logo is shown.
     */
    public interface OnTitleBarAlphaChangeListener {
        void onAlphaChangeListener(float alpha);
        void onLightningSaleListener(float alpha);
        void onLightningSaleVisibleListener(boolean isVisible);
    }

    /**
     * Shows the made-to-order dialog.
     */
    public void showMadeToOrderDialog(){
        // Dialog width is 70% of the display width; its OK button is wired to mOnclickListener,
        // which dismisses it.
        mMadeOrderDialog = new Dialog(getActivity(), R.style.AlertDialogTheme);
        View dialogView =
                LayoutInflater.from(getActivity()).inflate(R.layout.made_to_loader_dialog_layout, null);
        mMadeOrderDialog.setContentView(dialogView);
        Window dialogWindow = mMadeOrderDialog.getWindow();
        WindowManager manager = getActivity().getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (display.getWidth() * 0.7);
        dialogWindow.setAttributes(lp);
        mMadeOrderDialog.show();

        dialogView.findViewById(R.id.confrim_ok_btn).setOnClickListener(mOnclickListener);
    }

    private TextView mCountDownTimmer;
    private Dialog mLightningSaleCowntDownDialog;
    /**
     * Keeps a second countdown dialog from opening while one is running; reset when the timer
     * finishes.
     */
    private boolean isLightningSaleCountOn = false;

    /**
     * CountDownTimer
     */
    public void showLightningCown(final JoinSuperSaleInfo joinSuperSaleInfo){

        // Builds a non-cancelable full-screen dialog at half opacity and closes the SKU popup
        // before showing it.
        if(!isLightningSaleCountOn) {
            isLightningSaleCountOn = true;
            mLightningSaleCowntDownDialog = new Dialog(getActivity(), R.style.AlertDialogTheme);
            mLightningSaleCowntDownDialog.setCancelable(false);
            View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.product_detail_lightning_sale, null);
            mLightningSaleCowntDownDialog.setContentView(dialogView);
            Window dialogWindow = mLightningSaleCowntDownDialog.getWindow();
            WindowManager manager = getActivity().getWindowManager();
            Display display = manager.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();

            lp.alpha = 0.5f;
            lp.width =  display.getWidth();
            lp.height = display.getHeight();
            dialogWindow.setAttributes(lp);

            mCountDownTimmer = dialogView.findViewById(R.id.lightning_sale_count_down_timmer);

            hidePopUpSkuView();

            mLightningSaleCowntDownDialog.show();

            // Runs 11 seconds with one-second ticks, each showing the whole seconds left,
            // truncated by integer division.
            CountDownTimer timmer = new CountDownTimer(11 * 1000, 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mCountDownTimmer.setText((millisUntilFinished / 1000) + "");
                }

                @Override
                public void onFinish() {
                    mLightningSaleCowntDownDialog.dismiss();
                    isLightningSaleCountOn = false;
                    if(joinSuperSaleInfo != null) {
                        PromotionIsWinnerRequest request = new PromotionIsWinnerRequest(ProductDetailFragment.this);
                        request.get(mProductInfo.item_id,mProductInfo.lightningSaleRuleId);
                        mAddCart.setClickable(false);
                    }
                }
            };
            timmer.start();
        }
    }


}
