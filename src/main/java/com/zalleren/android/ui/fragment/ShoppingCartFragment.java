/*
 * Runs the shopping cart screen. Cart items sit in a fixed-height ListView inside the header of a
 * waterfall list of recommended products, with a totals bar and checkout buttons below. A
 * signed-in user with an empty cart sees a paged orders list instead. onResume calls loadData,
 * which sends the cart request. onSuccess then routes each RequestType: a cart result goes through
 * isQueHuo, refreshItemList and refreshIcon, and then a bought-together request fills the
 * recommendations, through a favorites search when signed in. Quantity changes, removals and moves
 * to favourites each send a request whose success reloads the cart. The static preorder, cart and
 * count fields are shared process-wide and partly persisted with FileUtil.
 */
package com.zalleren.android.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.CartItem;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.PayPalExpressUrlModel;
import com.zalleren.android.model.Country;
import com.zalleren.android.model.IsMyFavorite;
import com.zalleren.android.model.Order.Order;
import com.zalleren.android.model.Order.OrderTotal;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ShoppingCartListBean;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.boughttogether.BoughtTogetherGet;
import com.zalleren.android.request.checkout.PayPalExpressUrlRequest;
import com.zalleren.android.request.favorite.FavoriteAddRequest;
import com.zalleren.android.request.favorite.FavoriteIsMyRequest;
import com.zalleren.android.request.favorite.FavoritesSearchRequest;
import com.zalleren.android.request.item.ItemGetRequest;
import com.zalleren.android.request.order.OrdersGetRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartListRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartRemoveRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartUpdateRequest;
import com.zalleren.android.ui.activity.JupiterWebCheckoutActivity;
import com.zalleren.android.ui.activity.PayPalWebViewActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.ShoppingCartActivity;
import com.zalleren.android.ui.activity.ZeusPlaceOrderActivity;
import com.zalleren.android.ui.adapter.BaseGroupAdapter;
import com.zalleren.android.ui.adapter.MyOrderAdapter;
import com.zalleren.android.ui.adapter.WaterfallProductListAdapter;
import com.zalleren.android.ui.view.AlertDialog;
import com.zalleren.android.ui.widget.IOSBottomPopDialog;
import com.zalleren.android.ui.widget.IOSListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.Track;
import com.newrelic.agent.android.instrumentation.JSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each listener interface has its own role. Button clicks and cart-row long presses come in
 * through View callbacks, and cart ListView taps through AdapterView callbacks. Orders paging uses
 * IOSListViewListener, error retry uses RefreshListener, and the edit toggle uses
 * IRightButtonClickListener.
 */
public class ShoppingCartFragment extends HomeBaseFragment implements View.OnClickListener, View.OnLongClickListener,
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
IOSListView.IOSListViewListener, LoadingInfoView.RefreshListener, LightNavActionBarWrapper.IRightButtonClickListener {
    /**
     * Guards onLoadMore so that only one orders page request is in flight at a time. Both the
     * success and the failure handler for TYPE_ORDER_ORDERS_GET reset it.
     */
    private boolean isLoadingMore = false;
    /**
     * One-based page index for the orders list. It is incremented before a load-more request,
     * decremented again if that request fails, and reset to 1 only in onDestroy.
     */
    private int mCurPage = 1;
    /**
     * Page size sent with every orders request.
     */
    private int mPageNum = 20;
    /**
     * When true, each cart row shows the delete and move-to-favourite editor instead of its
     * description, and the recommendation list is emptied and parked.
     */
    private boolean mIsEditMode = false;
    private WaterfallPullRefreshListView mListView;
    private BaseGroupAdapter<ProductInfo> mListViewAdapter;
    /**
     * The cart item targeted by the long-press menu or by the quantity buttons. The menu actions
     * in ShoppingCartListMenuAdapter read it when an entry is chosen.
     */
    private CartItem mCurrentItem = null;
    private boolean mIsAddCount = false;
    /**
     * Read once in onCreate. It selects JupiterWebCheckoutActivity or ZeusPlaceOrderActivity for
     * checkout, and the web or express-URL path for PayPal.
     */
    private boolean mIsJupiterCheckout = false;

    private TextView mTitle = null;
    private LoadingInfoView mLoadingInfoView = null;
    private LayoutInflater mInflater;
    private TextView mTvTotalAmount = null; //order total:$XXX
    private Button mBtnCheck = null; //Checkout
    private Button mBtnPayCheck = null; // payment
    private ImageView mRightView = null;
    private ImageView mLeftView = null;
    private TextView mInYourCartView;

    /**
     * Inflated in creatHeaderView and added as the waterfall list's header. initViews looks up the
     * cart ListView and labels inside it, so it must exist before initViews runs.
     */
    LinearLayout mHeader;
    private View mNoResult = null;

    private View mFooterView;

    /**
     * Adapter for the cart-item ListView mListViewShip. The fixed height of that ListView is
     * recomputed from this adapter's rows in setCartListHeight.
     */
    private ShoppingCartAdapter mShipAddressAdapter;
    /**
     * Recommended products shown by the waterfall list. It is changed in place with clear and
     * addAll followed by notifyDataSetChanged on mListViewAdapter.
     */
    private ArrayList<ProductInfo> mDataList = new ArrayList<>();
    /**
     * Has two roles. It stages bought-together results while a signed-in user's favourites are
     * looked up, and it holds the recommendations while edit mode has emptied mDataList.
     */
    private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<>();
    private MyOrderAdapter mMyOrderAdapter;
    private IOSListView mPendingOrderListView;
    private ListView mListViewShip;
    /**
     * Backing list of mMyOrderAdapter. Page 1 replaces its contents and later pages append to it.
     */
    private ArrayList<Order> mArrayListOrders = new ArrayList<>();
    private LinearLayout mOrdersHeader;
    private View mResultTopView;
    private GlideImageLoader mImageLoader;

    /**
     * Static state shared by every instance. 0 means the plain cart, and any other value names a
     * preorder. reSetUnPreorderId keeps it in step with the "preorder_id" preference.
     */
    public static int unique_preorder_id = 0;
    /**
     * Persisted under "cart_id" by reSetCartId.
     */
    public static int cart_id = 0;
    /**
     * 1 while unique_preorder_id is 0, otherwise 0. It is recomputed in reSetUnPreorderId and
     * before every cart request.
     */
    public static int from_cart = 1;
    /**
     * Holds total_results from the latest cart response, set together with Constants.CART_COUNT.
     */
    public static int cart_count = 0;
    public static boolean callback_state = false;
    private RelativeLayout totalContainer;
    private Dialog mPopDialog;
    private View mPopupView;
    private TextView mPopCancel;
    private ShoppingCartListMenuAdapter mMenuListAdapter;
    private ProductInfo mProductInfo;
    private CartItem mFavoriteItem;

    private TextView mYouMightAlsoLike;
    private LinearLayout mCombineCartLayout;
    /**
     * Taken from the fragment arguments on each resume. Its keys are matched against
     * cart_item_key, or against master_item_keys for free gifts. Matching rows are drawn in the
     * invalid colour with both quantity buttons disabled.
     */
    private HashMap<String, String> itemsWithInvalidAttributes;
    /**
     * Set from the "combine_cart" argument. When true, mCombineCartLayout is made visible, and
     * nothing here hides it again once shown.
     */
    private boolean mIsCombineCart = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Starts each new instance outside edit mode, with no targeted item and no remembered
        // hidden views.
        mIsEditMode = false;
        mCurrentItem = null;

        mTotalContainerHasSetGone = false;
        mYouMightLikeHasSetGone = false;

        // The feature flag defaults to true when the preference has never been stored.
        mIsJupiterCheckout = FileUtil.loadBoolean("feature_ab_jupiter_checkout", true);

        // The loader shows product_placeholder while each row's thumbnail loads.
        mImageLoader = new GlideImageLoader(mContext, R.drawable.product_placeholder);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        // When hosted in RootActivity, the content is offset below the title bar and above the
        // bottom tabs. ShoppingCartActivity supplies its own title layout instead, which initTitle
        // handles.
        if(mContext instanceof RootActivity) {
            ((RootActivity) mContext).setFrgContentMarginTopTitleBarHeight();
            ((RootActivity) mContext).setFrgContentMarginBottomTabHeight();
        }
        // The layout is inflated without attaching, as onCreateView requires; the framework
        // attaches the returned view.
        View root = inflater.inflate(
                R.layout.fragment_shopping_cart, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order is required. initWaterFallView creates mHeader, which initViews reads.
        // setUiText uses mTvTotalAmount and mBtnCheck from initViews, and mTitle from initTitle
        // when there is no action bar wrapper.
        initWaterFallView(view);
        initOrdersView(view);
        initTitle();
        initViews(view);
        setUiText();
    }

    /**
     * Used when a signed-in user's cart is empty. It shows the loading view and requests the
     * current mCurPage of orders. The reply is handled in the TYPE_ORDER_ORDERS_GET branches.
     */
    private void loadOrdersData() {
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showLoading();
        OrdersGetRequest request = new OrdersGetRequest(this, true);
        request.get(mCurPage, mPageNum);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    /**
     * Configures one of two title hosts: the action bar wrapper when present, otherwise the title
     * layout of ShoppingCartActivity. In the wrapper case mRightView and mLeftView stay null, so
     * later code checks the wrapper before touching them.
     */
    private void initTitle() {

        if(mLightNavActionBarWrapper != null) {
            mLightNavActionBarWrapper.setActionBarVisible(View.VISIBLE);
            mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
            mLightNavActionBarWrapper.setTitle(R.string.cart_title);
            // The edit button starts hidden; refreshIcon shows it once the cart has at least one
            // item.
            mLightNavActionBarWrapper.setRightButtonVisible(View.GONE);
            mLightNavActionBarWrapper.setOnRightButtonClickListener(this);
            mLightNavActionBarWrapper.setLeftButtonVisible(View.GONE);
            mLightNavActionBarWrapper.setRightButtonImg(R.drawable.ic_action_edit);
        } else if(getActivity() instanceof ShoppingCartActivity) {
            View view = getActivity().findViewById(R.id.my_title_layout);
            mTitle = view.findViewById(R.id.title);
            mTitle.setText(mResources.getString(R.string.shopping_cart_title));
            View backBtnView = view.findViewById(R.id.title_layout_back);
            backBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Back closes the hosting activity with a left-to-right transition, the
                    // reverse of the one used when opening product pages.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
                }
            });
            mRightView = view.findViewById(R.id.my_title_rightview);
            mRightView.setImageResource(R.drawable.ic_action_edit);
            mRightView.setOnClickListener(this);
            // The activity-hosted edit icon also starts hidden until refreshIcon finds items.
            mRightView.setVisibility(View.GONE);
            mLeftView = view.findViewById(R.id.title_layout_back);
        }
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes away and the field is cleared, so that
        // showMenuListDialog builds a fresh dialog for the next view.
        if (mPopDialog != null) {
            if (mPopDialog.isShowing()) {
                mPopDialog.dismiss();
            }
            mPopDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears all three lists and rewinds paging, so nothing from this instance carries over.
        // The waterfall list releases its resources before the adapter reference is dropped.
        mArrayListOrders.clear();
        mDataList.clear();
        mFavoriteSearchDataList.clear();
        mCurPage = 1;
        mFooterView = null;
        mListView.releaseResource();
        mListViewAdapter = null;
        super.onDestroy();
    }

    public boolean ismIsEditMode() {
        return mIsEditMode;
    }

    /**
     * In the wrapper case this replaces the cart_title set in initTitle with shopping_cart_title.
     */
    private void setUiText() {
        if(mLightNavActionBarWrapper != null) {
            mLightNavActionBarWrapper.setTitle(R.string.shopping_cart_title);
        } else {
            mTitle.setText(mResources.getString(R.string.shopping_cart_title));
        }

        // The total shows the zero text until refreshCartListInfo finds a "cart-total" entry.
        mTvTotalAmount.setText(mResources.getString(R.string.cart_total_zero));
        mBtnCheck.setText(mResources.getString(R.string.cart_checkout));
    }

    /**
     * 切换
     *
     * @param orderid
     */
    public static void reSetUnPreorderId(int orderid) {
        // Loads the persisted id first, so the comparison is against the stored value, and writes
        // back only when it differs. For example, with 0 stored, passing 57 stores 57 and sets
        // from_cart to 0; passing 57 again changes nothing. Passing 0 later stores 0 and sets
        // from_cart back to 1.
        unique_preorder_id = FileUtil.loadInt(AppUtil.getAppContext(),
                "preorder_id", 0);
        if (unique_preorder_id != orderid) {
            unique_preorder_id = orderid;
            if (unique_preorder_id != 0) {
                from_cart = 0;
            } else {
                from_cart = 1;
            }
            FileUtil.saveInt(AppUtil.getAppContext(), "preorder_id",
                    unique_preorder_id);
        }
    }

    public static void reSetCartCount(int count) {
        cart_count = count;
    }


    public static void reSetCallbackState(boolean state) {
        callback_state = state;
    }

    public static int getCartCount() {
        return cart_count;
    }

    /**
     * 购物车id
     *
     * @param cartid
     */
    public static void reSetCartId(int cartid) {
        // Same load, compare and save pattern as reSetUnPreorderId, but without touching
        // from_cart.
        cart_id = FileUtil.loadInt(AppUtil.getAppContext(), "cart_id", 0);
        if (cart_id != cartid) {
            cart_id = cartid;
            FileUtil.saveInt(AppUtil.getAppContext(), "cart_id", cart_id);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Arguments are reread on every resume, so new values take effect the next time the
        // fragment is shown.
        Bundle bundle = getArguments();
        if(bundle != null){
            // getSerializable returns null when the key is absent; every lookup on the map checks
            // for null first.
            itemsWithInvalidAttributes = (HashMap<String,String>)bundle.getSerializable("itemsWithInvalidAttributes");
            mIsCombineCart = bundle.getBoolean("combine_cart");
            if(mIsCombineCart){
                if(mCombineCartLayout != null){
                    mCombineCartLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // The totals bar stays hidden until refreshItemList sees a non-empty cart.
        totalContainer.setVisibility(View.GONE);
        loadData();
        // This runs on the recommendations already in mDataList, before the new cart and
        // recommendation replies arrive.
        refreshFavoriteList();
        mListView.scrollToTopDirect();
    }

    @Override
    public boolean onLongClick(View v) {
        // The Integer tag is the row position set in getView on both the SKU layout and the item
        // click layout.
        int positon = (Integer) v.getTag();
        // getCartItem returns null for an out-of-range position rather than throwing.
        mCurrentItem = mShipAddressAdapter.getCartItem(positon);
        showMenuListDialog();
        return true;
    }

    /**
     * Brings the favourite flags and counts of the shown recommendations in line with
     * LocalFavorites. When signed in, it applies the pending add and remove sets and then clears
     * them. When signed out, the local favourite map decides each item's state. For example, a
     * favourited item with favorite_times 10 that is in the remove set becomes unfavourited with
     * 9.
     */
    private void refreshFavoriteList() {
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }
        if (AppUtil.isLogin(mContext)) {
            HashSet<String> tmpAddFavoritesList = LocalFavorites.getInstance().getTmpAddFavoritesList();
            HashSet<String> tmpRemoveFavoritesList = LocalFavorites.getInstance().getTmpRemoveFavoritesList();
            for (ProductInfo productInfo : mDataList) {
                if (productInfo.is_favorited) { //如果已经是点赞状态
                    if (tmpRemoveFavoritesList.contains(productInfo.item_id)) { //并且在取消列表里,那么取消他的点赞状态
                        productInfo.is_favorited = false;
                        productInfo.favorite_times--;
                    }
                } else {
                    if (tmpAddFavoritesList.contains(productInfo.item_id)) {
                        productInfo.is_favorited = true;
                        productInfo.favorite_times++;
                    }
                }
            }
            // The pending sets are consumed here, so later resumes start from empty sets.
            LocalFavorites.getInstance().tmpClear();
        } else {
            // Signed-out state lives only in the local map. An item missing from it is
            // unfavourited, and an item present copies both the flag and the count.
            ConcurrentHashMap<String, ProductInfo> favoriteMap = LocalFavorites.getInstance().getFavoriteMap();

            for (ProductInfo productInfo : mDataList){
                ProductInfo favoriteProductInfo = favoriteMap.get(productInfo.item_id);
                if (favoriteProductInfo == null) { //不在点赞列表
                    if (productInfo.is_favorited) { //并且是点赞状态,那么取消他的点赞状态
                        productInfo.is_favorited = false;
                        productInfo.favorite_times--;
                    }
                } else {
                    productInfo.is_favorited = favoriteProductInfo.is_favorited;
                    productInfo.favorite_times = favoriteProductInfo.favorite_times;
                }
            }
        }
        // The adapter is null after onDestroy, so the refresh is skipped then.
        if (mListViewAdapter != null) {
            mListViewAdapter.notifyDataSetChanged();
        }
    }

    private void initViews(View view) {
        // Everything looked up in mHeader depends on creatHeaderView having run in
        // initWaterFallView.
        totalContainer = view.findViewById(R.id.footer_wrapper);
        totalContainer.setVisibility(View.GONE);
        mResultTopView = mHeader.findViewById(R.id.result_top);
        mInYourCartView = mHeader.findViewById(R.id.in_your_shopping_cart);
        mCombineCartLayout = mHeader.findViewById(R.id.combine_cart);
        mInYourCartView.setText(mResources.getString(R.string.cart_in_your_cart));
        //You might also like:
        mYouMightAlsoLike = mHeader.findViewById(R.id.bought_together);
        mYouMightAlsoLike.setText(mResources.getString(R.string.cart_you_might_also_like));
        // The recommendation title stays hidden until refreshListData shows results outside edit
        // mode.
        mYouMightAlsoLike.setVisibility(View.GONE);
        mListViewShip = mHeader.findViewById(R.id.ship_to_address);
        mListViewShip.setOnItemClickListener(this);
        mShipAddressAdapter = new ShoppingCartAdapter(getActivity());

        mListViewShip.setAdapter(mShipAddressAdapter);
        mListViewShip.setOnItemClickListener(this);
        mListViewShip.setOnItemLongClickListener(this);

        mLoadingInfoView = view.findViewById(R.id.loadinginfoview);
        mLoadingInfoView.setRefreshListener(this);
        //no result
        mNoResult = view.findViewById(R.id.no_result_container);
        // Tapping the empty-cart panel goes to shopping through mShoppingNowClickListener, the
        // same listener the orders header uses.
        mNoResult.findViewById(R.id.drop_detail_container).setOnClickListener(mShoppingNowClickListener);
        mTvTotalAmount = view.findViewById(R.id.shopping_cart_total);
        mBtnPayCheck = view.findViewById(R.id.payment_go_to_check);
        mBtnCheck = view.findViewById(R.id.shopping_cart_go_to_check);
        // Both buttons go to onClick, which tells them apart by view id.
        mBtnPayCheck.setOnClickListener(this);
        mBtnCheck.setOnClickListener(this);
    }

    /**
     * The header is inflated with no parent, so its root's layout_ attributes are not applied. It
     * is added only if mListView has already been found.
     */
    private void creatHeaderView() {
        mHeader = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.shopping_cart_header, null);
        if (mListView != null) {
            mListView.addHeaderView(mHeader);
        }
    }

    /**
     * Sets up the pending orders list: pull-to-refresh off, load-more on. Its header offers the
     * same go-shopping link, and MyOrderAdapter handles both rows and row taps.
     */
    private void initOrdersView(View view) {
        mPendingOrderListView = view.findViewById(R.id.recent_order_list);
        mPendingOrderListView.setIOSListViewListener(this);
        mPendingOrderListView.setPullRefreshEnable(false);
        mPendingOrderListView.setPullLoadEnable(true);
        mOrdersHeader = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.shopping_cart_orders_header,mPendingOrderListView,false);
        if (mPendingOrderListView != null) {
            mPendingOrderListView.addHeaderView(mOrdersHeader);
        }
        mOrdersHeader.findViewById(R.id.drop_detail_container).setOnClickListener(mShoppingNowClickListener);
        mMyOrderAdapter = new MyOrderAdapter(mContext, mArrayListOrders);
        mPendingOrderListView.setAdapter(mMyOrderAdapter);
        mPendingOrderListView.setOnItemClickListener(mMyOrderAdapter);
    }

    /**
     * The page is advanced before the request. If the request fails while isLoadingMore is set,
     * onFailure steps it back. For example, page 1 becomes 2, and a failure returns it to 1.
     */
    @Override
    public void onLoadMore() {
        if (!isLoadingMore) {
            isLoadingMore = true;
            mCurPage++;
            mPendingOrderListView.stopRefresh();
            loadPendingOrderData();
        }
    }

    /**
     * Requests the current page of orders.
     */
    private void loadPendingOrderData() {
        // Unlike loadOrdersData, this does not show the loading view, so paging relies on the
        // list's own load-more indicator.
        OrdersGetRequest request = new OrdersGetRequest(this, true);
        request.get(mCurPage, mPageNum);
    }

    /**
     * 导航至产品详情页面
     *
     * @param item
     */
    private void intentToProduct(CartItem item) {
        // item must be non-null. A ProductInfo is built from the cart item's name and prices so
        // that BabyTextUtil.setBabyIntent can add them to the intent next to the product id.
        Intent i = new Intent(getActivity(), ProductDetailABActivity.class);
        i.putExtra("title", item.item_name);
        i.putExtra("product_id", item.item_id);
        ProductInfo pp = new ProductInfo();
        pp.item_name = item.item_name;
        pp.original_price = item.original_price;
        pp.sale_price = item.sale_price;
        pp.save_price = item.save_price;
        pp.currency = item.currency;
        BabyTextUtil.setBabyIntent(pp, i);
        Track.getSingleton().GAEventTrack(mContext,
                "cart", "in_your_cart", "product",
                "\u8d2d\u7269\u8f66\u5546\u54c1\u70b9\u51fb", null);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.page_enter_from_right,
                R.anim.page_exit_to_left);
    }

    /**
     * Builds the recommendation list, adds the cart header to it, and opens a product page when a
     * recommendation is tapped.
     */
    private void initWaterFallView(View view) {
        mListView = (WaterfallPullRefreshListView) view
                .findViewById(R.id.common_list_view);
        creatHeaderView();
        mListView.setSelector(R.color.transparent_selector);
        mListView
                .setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(PLA_AdapterView<?> parent, View view,
                                            int position, long id) {

                        // Positions count header views, so the header count is subtracted to index
                        // mDataList. With one header, position 0 gives -1 and is ignored, and
                        // position 3 opens mDataList.get(2). Positions past the data are ignored
                        // too.
                        int i = position
                                - ((WaterfallPullRefreshListView) parent)
                                .getHeaderViewsCount();
                        if (i >= mDataList.size() || i < 0) {
                            return; // prevent into button
                        }
                        ProductInfo p = mDataList.get(i);
                        // The page title falls back to cart_pending_orders when the product has no
                        // display_text.
                        String title = getString(R.string.cart_pending_orders);
                        if (p.display_text != null
                                && p.display_text.length() != 0) {
                            title = p.display_text;
                        }
                        Intent detailIntent = new Intent(getActivity(),
                                ProductDetailABActivity.class);
                        detailIntent.putExtra("title", title);
                        BabyTextUtil.setBabyIntent(p, detailIntent);
                        detailIntent.putExtra("product_id", p.item_id);

                        Track.getSingleton().GAEventTrack(mContext,
                                "cart", "bought_together",
                                "single_product", "\u8d2d\u7269\u8f66\u63a8\u8350\u5546\u54c1\u70b9\u51fb", null);
                        startActivity(detailIntent);
                        getActivity().overridePendingTransition(
                                R.anim.page_enter_from_right,
                                R.anim.page_exit_to_left);
                    }
                });
        // The adapter is given mDataList itself, and every later change goes through that list.
        mListViewAdapter = new WaterfallProductListAdapter(mContext, mDataList);
        mListView.setAdapter(mListViewAdapter);
    }

    /*
	 * 首次加载空白
	 */
    public void loadData() {
        // The null check means that before the views exist only the request is sent. Otherwise
        // every content area is hidden until the reply decides what to show.
        if (mLoadingInfoView != null) {
            mLoadingInfoView.setVisibility(View.VISIBLE);
            mLoadingInfoView.showLoading();
            totalContainer.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mPendingOrderListView.setVisibility(View.GONE);
            mNoResult.setVisibility(View.GONE);
        }
        loadShopingCartList();
    }
    /*
	 * 处理购物车列表数据
	 */
    public void loadShopingCartList() {
        // from_cart is rederived from unique_preorder_id before each request, so it matches the id
        // being sent.
        if (ShoppingCartFragment.unique_preorder_id == 0) {
            ShoppingCartFragment.from_cart = 1; //購物車
        } else {
            ShoppingCartFragment.from_cart = 0;
        }

        ShopingCartListRequest shopingCartList = new ShopingCartListRequest(
                this);
        // The reply arrives as TYPE_SHOPPINGCART_GET in onSuccess or onFailure.
        shopingCartList.get(ShoppingCartFragment.unique_preorder_id);

    }

    /**
     * baby ulti buy
     */
    private void pullToLoadBabyUltiBuy() {
        // Country codes default to US and USA. They are replaced only when the saved country id
        // maps to a Country with both ISO codes non-empty, so the two codes always come from the
        // same source. A country with only a two-letter code keeps the defaults.
        String countryIso2 = "US";
        String countryIso3 = "USA";
        String countryId = FileUtil.loadString("pref_country");
        if (!TextUtils.isEmpty(countryId)) {
            HashMap<String, Country> countryMap = AppConfigUtil.getInstance().getCountryMap();
            Country country = countryMap.get(countryId);
            if (country != null) {
                if (!TextUtils.isEmpty(country.country_iso_code_2) && !TextUtils.isEmpty(country.country_iso_code_3)) {
                    countryIso2 = country.country_iso_code_2;
                    countryIso3 = country.country_iso_code_3;
                }
            }
        }
        BoughtTogetherGet boughtTogetherGet = new BoughtTogetherGet(this);
        // mFields limits the returned product fields to the comma-joined FIELDS list.
        boughtTogetherGet.get(countryIso2, countryIso3, mFields);
    }

    /*
     * 重新添加FooterView
     */
    private void addFooterView() {
        // Builds a spacer view cart_list_footer_height tall inside a LinearLayout. mFooterView
        // keeps the spacer so edit mode can hide it and refreshItemList builds it only once.
        if (mContext != null && mResources != null) {
            LinearLayout footerLayout = new LinearLayout(mContext);
            mFooterView = new View(mContext);
            PLA_AbsListView.LayoutParams lp = new PLA_AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) mResources.getDimension(R.dimen.cart_list_footer_height));
            footerLayout.addView(mFooterView, lp);
            if (mListView != null) {
                mListView.removeLoadMoreView(footerLayout);
            }
        }
    }

    /**
     * Outside edit mode the results replace the shown recommendations and make their title
     * visible. In edit mode they are parked in mFavoriteSearchDataList and the shown list stays
     * empty until onRightButtonClick restores them.
     */
    private void refreshListData(ArrayList<ProductInfo> dataList) {
        if (dataList != null && mDataList != null && mListViewAdapter != null) {

            if (mIsEditMode) {
                mFavoriteSearchDataList.clear();
                mFavoriteSearchDataList.addAll(dataList);

                mDataList.clear();
                mListViewAdapter.notifyDataSetChanged();
            } else {
                mDataList.clear();
                mDataList.addAll(dataList);
                mListViewAdapter.notifyDataSetChanged();

                mYouMightAlsoLike.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * These names are joined into mFields, which is sent with the bought-together request to
     * choose which product fields come back.
     */
    private final static String[] FIELDS = new String[]{
            "item_id",
            "cate_show_imgs",
            "item_img_shape",
            "item_status",
            "currency",
            "sale_price",
            "original_price",
            "discount",
            "is_discount",
            "favorite_times",
            "is_freeshipping",
            "has_freegifts",
            "specialPromotionIcons",
            "specialPromotionIconsUrl",
    };
    private final static String mFields;

    static {
        // The first name is appended before the loop, and each later one is prefixed with a comma,
        // so there is no leading or trailing comma. This requires FIELDS to be non-empty. The
        // result begins "item_id,cate_show_imgs,item_img_shape".
        StringBuilder buf = new StringBuilder(FIELDS.length);
        buf.append(FIELDS[0]);
        for (int i = 1; i < FIELDS.length; i++) {
            buf.append(",");
            buf.append(FIELDS[i]);
        }
        mFields = buf.toString();
    }

    /**
     * 加入收藏夹
     *
     * @param cartItem
     */
    private void moveToFavorite(CartItem cartItem) {
        // The item is removed from the cart first, and then its favourite state is settled. Signed
        // in, FavoriteIsMyRequest asks the server. Signed out, ItemGetRequest fetches the product
        // so it can be stored locally. mFavoriteItem keeps the item for those replies.
        if (cartItem != null) {
            mFavoriteItem = cartItem;
            removeCart(cartItem);
            showProgressBar();
            if (AppUtil.isLogin(mContext)) {
                FavoriteIsMyRequest favoriteIsMyRequest = new FavoriteIsMyRequest(this);
                favoriteIsMyRequest.get(mFavoriteItem.item_id);
            } else {
                ItemGetRequest itemGetRequest = new ItemGetRequest(this);
                itemGetRequest.get(mFavoriteItem.item_id);
            }
        }
    }
    /**
     * Needs mProductInfo set by the TYPE_ITEM_GET reply. The product is added and counted only if
     * it is not already stored, so repeated replies do not raise favorite_times twice.
     */
    private void loadFavoriteStatus() {
        ProductInfo productInfo = LocalFavorites.getInstance().get(mProductInfo.item_id);
        if (productInfo == null) {
            LocalFavorites.getInstance().add(mProductInfo.item_id, mProductInfo);
            mProductInfo.favorite_times++;
            mProductInfo.is_favorited = true;
        }
    }

    /**
     * These flags record which views entering edit mode hid, so leaving edit mode restores only
     * those.
     */
    private boolean mTotalContainerHasSetGone = false;
    private boolean mYouMightLikeHasSetGone = false;
    /**
     * 移除购物车商品
     *
     * @param onLongClickItem
     */
    private void removeCart(CartItem onLongClickItem) {
        // Switches to the plain cart (preorder id 0) before removing, and removes the whole
        // quantity of the line. A successful reply reloads the cart.
        if (onLongClickItem != null) {
            showProgressBar();
            reSetUnPreorderId(0);
            ShopingCartRemoveRequest shopingCartRemove = new ShopingCartRemoveRequest(
                    this);
            shopingCartRemove
                    .get(onLongClickItem.cart_item_key, onLongClickItem.item_qty, unique_preorder_id);
        }
    }

    /**
     * 更新购物车
     *
     * @param mOnline quantity change
     * @param clickItem
     */
    private void updateShopingCart(int mOnline, CartItem clickItem) {
        // The requested quantity is the current one plus the delta. For example, 2 with +1 sends 3
        // along with the old 2. This method does not check limits; getView only enables the
        // buttons within qty_order_min and qty_order_max.
        showProgressBar();
        reSetUnPreorderId(0);
        int new_qty = clickItem.item_qty + mOnline;

        ShopingCartUpdateRequest shopingCartUpdate = new ShopingCartUpdateRequest(
                this);
        shopingCartUpdate.get(clickItem.cart_item_key, new_qty, clickItem.item_qty, unique_preorder_id);
    }

    // false 当前列表中没有缺货商品，不需要处理
    private boolean isQueHuo(ShoppingCartListBean sc) {
        //需要处理缺货商品的提示
        if (sc.messages != null && sc.messages.size() > 0) {
            // The first message is parsed up front and its text is used when there is only one.
            // With several messages, the text after the first "--" of each is numbered into one
            // toast. For example, "x -- Red Hat" and "y -- Blue Mug" give "(1)  Red Hat" and "(2)
            // Blue Mug", each on its own line. Either way the list is refreshed afterwards.
            ShopingCartListRequest.Message m = ShopingCartListRequest.parseMessage(sc.messages.get(0));
            String messageInfo = "Sorry, we no longer carry these items --\n";
            String mProductList = "";
            // 判断messages的数量。大于1表示是多个。否则表示就一个。
            if (sc.messages.size() > 1) {
                for (int i = 0; i < sc.messages.size(); i++) {
                    String numOfProduct = ShopingCartListRequest.parseMessage(
                            sc.messages.get(i)).text;
                    int index = numOfProduct.indexOf("--", 0);
                    mProductList += "(" + (i + 1) + ") "
                            + numOfProduct.substring(index + 2) + "\n";
                }
                // One long toast lists every unavailable item at once.
                Toast.makeText(getActivity(),
                        messageInfo + mProductList, Toast.LENGTH_LONG)
                        .show();
            } else
                Toast.makeText(getActivity(), m.text, Toast.LENGTH_LONG)
                        .show();
            // The cart is drawn whether or not messages were present.
            refreshItemList(sc);
            return true;
        } else {
            refreshItemList(sc);
            return false;
        }
    }

    /**
     * 如果购物车为空。就不显示编辑
     *
     * @param bean
     */
    private void refreshIcon(ShoppingCartListBean bean) {
        // With items, the edit button is shown. With an empty cart, edit mode is forced off and
        // the button hidden, because there is nothing to edit. Either way the item count is
        // published.
        if (bean != null) { // there is items in shopping cart!
            if (bean.cart_items != null && bean.cart_items.size() > 0) {
                if(mLightNavActionBarWrapper != null) {
                    mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
                } else {
                    mRightView.setVisibility(View.VISIBLE);
                }
            } else {
                // For example, deleting the last item while editing arrives here. The parked
                // recommendations and the footer are restored, and the hidden-view flags are
                // reset.
                if (mIsEditMode) {
                    mIsEditMode = false;
                    mTotalContainerHasSetGone = false;
                    mYouMightLikeHasSetGone = false;
                    if (mFooterView != null) {
                        mFooterView.setVisibility(View.VISIBLE);
                    }
                    if (mFavoriteSearchDataList.size() > 0) {
                        mDataList.clear();
                        mDataList.addAll(mFavoriteSearchDataList);
                        mListViewAdapter.notifyDataSetChanged();
                        mFavoriteSearchDataList.clear();
                    }
                }
                if(mLightNavActionBarWrapper != null) {
                    mLightNavActionBarWrapper.setRightButtonVisible(View.GONE);
                    mLightNavActionBarWrapper.setHasRightButton(false);
                    mLightNavActionBarWrapper.setLeftButtonVisible(View.GONE);
                } else {
                    mRightView.setVisibility(View.GONE);
                    mLeftView.setVisibility(View.VISIBLE);
                }
            }
            // The count goes out as a local broadcast, and is also stored in Constants.CART_COUNT
            // and cart_count for code that reads it later.
            Intent intent = new Intent();
            intent.setAction("ACTION_REFRESH_CART_DATA");
            intent.putExtra("ACTION_REFRESH_CART_DATA",
                    bean.total_results + "");
            intent.addCategory("android.intent.category.DEFAULT");
            Constants.CART_COUNT = bean.total_results + "";
            reSetCartCount(bean.total_results);
            BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);

        }
    }

    /**
     * 刷新购物车列表
     *
     * @param resultObject
     */
    private void refreshItemList(Object resultObject) {
        // Any reply, good or bad, ends the loading state and the progress bar.
        mLoadingInfoView.setVisibility(View.GONE);
        hideProgressBar();
        if (resultObject instanceof ShoppingCartListBean) {
            ShoppingCartListBean bean = (ShoppingCartListBean) resultObject;
            // bean.cart_items must be non-null here.
            if (bean.cart_items.size() > 0) {
                // The totals bar reappears unless edit mode hid it; in that case leaving edit mode
                // brings it back.
                if (!mTotalContainerHasSetGone) {
                    totalContainer.setVisibility(View.VISIBLE);
                }
                if (mFooterView == null) {
                    addFooterView();
                }
                mListView.setVisibility(View.VISIBLE);
                mInYourCartView.setVisibility(View.VISIBLE);
                // The adapter's rows are replaced with this response's items.
                mShipAddressAdapter.addData(bean.cart_items);
                refreshCartListInfo(bean);
            } else {
                // An empty cart shows recent orders to signed-in users, and the empty-cart panel
                // to everyone else.
                if (AppUtil.isLogin(mContext)) { // used no goods
                    mListView.setVisibility(View.GONE);
                    loadOrdersData();
                } else {
                    mNoResult.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
            }
            // The cart ListView sits inside a list header and does not scroll by itself, so its
            // height is reset to fit all rows after every data change.
            setCartListHeight(mListViewShip, mShipAddressAdapter);
            refreshIcon(bean);
        } else {
            // 显示错误页
            mNoResult.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    /*
     * 按所有条目高度之和设置列表高度
     */
    private void setCartListHeight(ListView mListView,
                                   Adapter mShipAddressAdapter) {
        // Measures every row with a fresh view and gives the ListView that total as a fixed
        // height. For example, three rows of 300 px at density 2 become 302 px each, for 906.
        View listItem;
        int heightList = 0; /* ListView的总高度 */
        int size = mShipAddressAdapter.getCount();
        /* 获取所有的Item并计算总高度 */
        for (int i = 0; i < size; i++) {
            // Passing null as convertView inflates a new row each time, so the measurement does
            // not depend on recycled views.
            listItem = mShipAddressAdapter.getView(i, null, mListViewShip);

            heightList += getCartItemHeight(listItem);
        }

        ViewGroup.LayoutParams linearParams = mListView.getLayoutParams();
        linearParams.height = heightList;

        mListView.setLayoutParams(linearParams);
    }

    /*
     * 获取CartItem高度(像素)
     */
    private int getCartItemHeight(View view) {
        // Measures with UNSPECIFIED width and height, so the row takes its natural size. Then 1 dp
        // in pixels is added, plus 0.5 before truncating to round. At density 3 a 250 px row gives
        // 253. If the fragment is detached the density is taken as 0, so the row's own height is
        // returned.
        view.requestLayout();
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        float scale = 0.0f;
        if (isAdded()) {
            scale = this.getResources().getDisplayMetrics().density;
        }

        return (int) (view.getMeasuredHeight() + 1.0f * scale + 0.5f);
    }

    /**
     * 刷新编辑区域
     *
     * @param result
     */
    private void refreshCartListInfo(ShoppingCartListBean result) {
        // Publishes the item count the same way refreshIcon does, and then looks for the
        // cart_totals entry whose ot_id is "cart-total". The last such entry wins. With currency
        // "USD" and symbol "$", the text reads "<cart_order_total>: USD $" followed by the
        // formatted price.
        if (result != null) {
            Intent intent = new Intent();
            intent.setAction("ACTION_REFRESH_CART_DATA");
            intent.putExtra("ACTION_REFRESH_CART_DATA", result.total_results
                    + "");
            Constants.CART_COUNT = result.total_results + "";
            reSetCartCount(result.total_results);
            intent.addCategory("android.intent.category.DEFAULT");
            BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
            if (result.cart_totals != null) {
                for (int i = 0; i < result.cart_totals.size(); i++) {
                    OrderTotal or = result.cart_totals.get(i);
                    if ("cart-total".equals(or.ot_id)) {
                        mTvTotalAmount
                                .setText(mResources.getString(R.string.cart_order_total)
                                        + ": "
                                        + or.currency
                                        + " "
                                        + getCurrencySysm(or.currency)
                                        + BabyTextUtil.getPriceText(or.currency, or.price));
                    }
                }
            }
        }
    }

    /**
     * A currency with no known symbol yields an empty string, so the price text never contains
     * "null".
     */
    private String getCurrencySysm(String currency) {
        AppConfigUtil appConfigUtil = AppConfigUtil.getInstance();
        String sym = appConfigUtil.getSymbold(currency);
        if (sym == null) {
            sym = "";
        }
        return sym;
    }


    /**
     * An inner class, so it can use the fragment's image loader, edit mode, invalid-attribute map
     * and navigation methods. Its own mContext is the activity passed in and hides the fragment's
     * field.
     */
    class ShoppingCartAdapter extends BaseAdapter {

        private ArrayList<CartItem> mArrayListAddress = new ArrayList<CartItem>();
        private Context mContext;

        ShoppingCartAdapter(Context context) {
            mContext = context;
        }

        /**
         * Returns null for an out-of-range position; callers such as onLongClick pass the result
         * on without checking.
         */
        public CartItem getCartItem(int position) {
            CartItem item = null;
            try {
                item = mArrayListAddress.get(position);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            return item;
        }

        @Override
        public int getCount() {
            if(mArrayListAddress == null) {
                return 0;
            } else {
                return mArrayListAddress.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return mArrayListAddress.get(position).item_qty;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only a false argument does anything: it hides every description element for edit mode.
         * In normal mode the visibilities come from the per-field binding earlier in getView.
         */
        private void setItemDescWordVisbility(boolean visbility, AddressHolder holder) {
            if (!visbility) {
                holder.mTextViewName.setVisibility(View.GONE);
                holder.mTextViewSavedPrice.setVisibility(View.GONE);
                holder.mConcurrency.setVisibility(View.GONE);
                holder.mSkuShowHideBtn.setVisibility(View.GONE);
                holder.mGroupBuyingTag.setVisibility(View.GONE);
                holder.mGroupBuyingFailedHint.setVisibility(View.GONE);
                holder.mSkuView3.setVisibility(View.GONE);
                holder.mSkuView4.setVisibility(View.GONE);
                holder.mSkuView5.setVisibility(View.GONE);
                holder.mSkuView6.setVisibility(View.GONE);
                holder.mSkuView7.setVisibility(View.GONE);
                holder.mSkuView8.setVisibility(View.GONE);
                holder.mTextView4.setVisibility(View.GONE);
                holder.mTextViewOrigPrice.setVisibility(View.GONE);
                holder.mImageview_gift.setVisibility(View.GONE);
                holder.mQTYEditor.setVisibility(View.GONE);
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Standard holder pattern: views are looked up once when a row is inflated and cached
            // in its tag. mSkuView3 to mSkuView8 hold sku_view3 and sku_view5 to sku_view9, while
            // sku_view4 is held by mTextView4.
            final AddressHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_shopping_cart, null);
                holder = new AddressHolder();
                holder.mAttrInvalidHint = (TextView) convertView
                        .findViewById(R.id.attribute_invalid_hint);
                holder.mGroupBuyingFailedHint =convertView.findViewById(R.id.group_buying_failed_hint);
                holder.mGroupBuyingTag =convertView.findViewById(R.id.group_buying_tag);
                holder.mTextViewName = (TextView) convertView
                        .findViewById(R.id.item_name);
                holder.mImageview_gift = (LinearLayout) convertView
                        .findViewById(R.id.free_gifts_positon);
                holder.mTextViewSavedPrice = (TextView) convertView
                        .findViewById(R.id.saved_price);
                holder.mConcurrency = (TextView) convertView
                        .findViewById(R.id.concurrency);
                holder.mTextViewOrigPrice = (TextView) convertView
                        .findViewById(R.id.orig_price);
                holder.mItemClickLayout = (RelativeLayout) convertView
                        .findViewById(R.id.item_click_layout);
                holder.mSkuLayout = (LinearLayout) convertView
                        .findViewById(R.id.sku_layout);
                holder.mTextView4 = (TextView) convertView
                        .findViewById(R.id.sku_view4);
                holder.mSkuView3 = (TextView) convertView
                        .findViewById(R.id.sku_view3);
                holder.mSkuView4 = (TextView) convertView
                        .findViewById(R.id.sku_view5);
                holder.mSkuView5 = (TextView) convertView
                        .findViewById(R.id.sku_view6);
                holder.mSkuView6 = (TextView) convertView
                        .findViewById(R.id.sku_view7);
                holder.mSkuView7 = (TextView) convertView
                        .findViewById(R.id.sku_view8);
                holder.mSkuView8 = (TextView) convertView
                        .findViewById(R.id.sku_view9);
                holder.mSkuShowHideBtn = (ImageView) convertView
                        .findViewById(R.id.sku_show_hide_btn);
                holder.mImageViewMinus = (ImageView) convertView
                        .findViewById(R.id.cb_minus);
                holder.mImageViewAdd = (ImageView) convertView
                        .findViewById(R.id.cb_plus);
                holder.mEditTextCount = (TextView) convertView
                        .findViewById(R.id.cb_content);
                holder.mBtnDelHint = (Button) convertView
                        .findViewById(R.id.btn_delete); // 删除收藏标签
                holder.mMoveFavorBtn = (Button) convertView
                        .findViewById(R.id.move_btn);
                holder.mImageViewDetail = (ImageView) convertView
                        .findViewById(R.id.image_detail);
                holder.mQTYEditor = (LinearLayout) convertView
                        .findViewById(R.id.cart_quantity_editor);
                holder.mCartInfo = (RelativeLayout) convertView
                        .findViewById(R.id.cart_info);
                holder.mCartEditor = convertView.findViewById(R.id.cart_editor);
                convertView.setTag(holder);
            } else {
                holder = (AddressHolder) convertView.getTag();
            }
            final CartItem item = mArrayListAddress.get(position);
            if (item == null) {
                convertView = null;
            } else {
                // The image is requested only when the item has a thumbnail URL.
                if (!TextUtils.isEmpty(item.thumbnail_img_url)) {
                    mImageLoader.loadImage(item.thumbnail_img_url, holder.mImageViewDetail);
                }
                // Rows are recycled across positions, so every listener and tag is reattached on
                // each bind and captures the current item.
                holder.mSkuLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        intentToProduct(item);
                    }
                });
                holder.mItemClickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        intentToProduct(item);
                    }
                });
                // onLongClick reads these position tags to find the item behind a long press.
                holder.mSkuLayout.setTag(Integer.valueOf(position));
                holder.mItemClickLayout.setTag(Integer.valueOf(position));
                holder.mSkuLayout.setLongClickable(true);
                holder.mItemClickLayout.setLongClickable(true);
                holder.mSkuLayout.setOnLongClickListener(ShoppingCartFragment.this);
                holder.mItemClickLayout.setOnLongClickListener(ShoppingCartFragment.this);
                // The quantity editor appears only for positive quantities. Plus is enabled below
                // qty_order_max and minus above qty_order_min. With a minimum of 1, a maximum of 5
                // and a quantity of 5, plus is disabled and minus enabled; at quantity 1 only plus
                // works.
                if (item.item_qty > 0) {
                    final int count = item.item_qty;
                    holder.mImageViewAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCurrentItem = item;
                            mIsAddCount = true;
                            updateShopingCart(1, item);
                        }
                    });
                    holder.mImageViewAdd.setEnabled(count < item.qty_order_max);
                    if(count < item.qty_order_max) {
                        holder.mImageViewAdd.setBackgroundResource(R.drawable.ic_cart_plus_enabled);
                    } else {
                        holder.mImageViewAdd.setBackgroundResource(R.drawable.ic_cart_plus_disabled);
                    }
                    holder.mImageViewMinus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mCurrentItem = item;
                            mIsAddCount = false;
                            updateShopingCart(-1, item);
                        }
                    });
                    holder.mImageViewMinus.setEnabled(count > item.qty_order_min);
                    if(count > item.qty_order_min) {
                        holder.mImageViewMinus.setBackgroundResource(R.drawable.ic_cart_minus_enabled);
                    } else {
                        holder.mImageViewMinus.setBackgroundResource(R.drawable.ic_cart_minus_disabled);
                    }
                    holder.mEditTextCount.setText(item.item_qty + "");
                    holder.mQTYEditor.setVisibility(View.VISIBLE);
                } else {
                    holder.mQTYEditor.setVisibility(View.GONE);
                }
                //beauty description
                if (!TextUtils.isEmpty(item.item_name)) {
                    holder.mTextViewName.setVisibility(View.VISIBLE);
                    holder.mTextViewName.setText(item.item_name);
                } else {
                    holder.mTextViewName.setVisibility(View.GONE);
                }
                holder.mImageview_gift.setVisibility(item.is_free_gift ? View.VISIBLE : View.GONE);

                //show group buying tag
                if(item.is_group_buying){
                    holder.mGroupBuyingTag.setVisibility(View.VISIBLE);
                }else{
                    holder.mGroupBuyingTag.setVisibility(View.GONE);
                }
                //show the invalid hint for group buying product in cart
                if(item.is_group_buying && !TextUtils.isEmpty(item.groupbuy_validate_status)){
                    holder.mGroupBuyingFailedHint.setVisibility(View.VISIBLE);
                    if ("groupbuy_expired".equalsIgnoreCase(item.groupbuy_validate_status)||
                            "promotion_expired".equalsIgnoreCase(item.groupbuy_validate_status) ||
                            "groupbuy_cancelled".equalsIgnoreCase(item.groupbuy_validate_status)) {
                        holder.mGroupBuyingFailedHint.setText(String.format(getResources().getString(R.string.cart_group_buy_failed_hint),item.item_name));
                    }else if ("groupbuy_completed".equalsIgnoreCase(item.groupbuy_validate_status)) {
                        holder.mGroupBuyingFailedHint.setText(String.format(getResources().getString(R.string.cart_group_buy_ended_hint),item.item_name));
                    }else {
                        holder.mGroupBuyingFailedHint.setVisibility(View.GONE);
                    }
                }else{
                    holder.mGroupBuyingFailedHint.setVisibility(View.GONE);
                }

                // The currency code and price appear only when the item has a currency. The price
                // is the currency symbol followed by the formatted sale_price.
                if (!TextUtils.isEmpty(item.currency)) {
                    holder.mConcurrency.setVisibility(View.VISIBLE);
                    holder.mConcurrency.setText(item.currency);
                    holder.mTextViewSavedPrice.setVisibility(View.VISIBLE);
                    if (AppUtil.isAllZero(item.sale_price)) {
                        holder.mTextViewSavedPrice.setText(getCurrencySysm(item.currency) + BabyTextUtil.getPriceText(item.currency, item.sale_price));
                    } else {
                        holder.mTextViewSavedPrice.setText(getCurrencySysm(item.currency) + BabyTextUtil.getPriceText(item.currency, item.sale_price));
                    }
                } else {
                    holder.mConcurrency.setVisibility(View.GONE);
                    holder.mTextViewSavedPrice.setVisibility(View.GONE);
                }

                // The first two SKU lines show whenever present. Lines three to eight show only
                // while is_show_all_skus is set, and the toggle button appears only when there are
                // more than two. Entries past the eighth are not displayed, and null entries are
                // hidden.
                String[] skuSize = getDisplaySku(item);
                if (skuSize != null && skuSize.length > 0 && skuSize[0]!= null && !TextUtils.isEmpty(skuSize[0])) {
                    holder.mTextViewOrigPrice.setVisibility(View.VISIBLE);
                    holder.mTextViewOrigPrice.setText(skuSize[0]); // sku1
                } else {
                    holder.mTextViewOrigPrice.setVisibility(View.GONE);
                }
                if (skuSize != null && skuSize.length > 1 && skuSize[1]!= null && !TextUtils.isEmpty(skuSize[1])) {
                    holder.mTextView4.setVisibility(View.VISIBLE);
                    holder.mTextView4.setText(skuSize[1]); // sku2
                } else {
                    holder.mTextView4.setVisibility(View.GONE);
                }

                if(skuSize != null && skuSize.length > 2) {
                    holder.mSkuShowHideBtn.setVisibility(View.VISIBLE);
                    // The arrow points down while all SKUs are expanded and up while they are
                    // collapsed.
                    if(item.is_show_all_skus) {
                        holder.mSkuShowHideBtn.setImageResource(R.drawable.ic_arrow_down);
                        if (skuSize[2] != null && !TextUtils.isEmpty(skuSize[2])) {
                            holder.mSkuView3.setVisibility(View.VISIBLE);
                            holder.mSkuView3.setText(skuSize[2]); // sku3
                        } else {
                            holder.mSkuView3.setVisibility(View.GONE);
                        }
                        if(skuSize.length > 3){
                            if (skuSize[3] != null && !TextUtils.isEmpty(skuSize[3])) {
                                holder.mSkuView4.setVisibility(View.VISIBLE);
                                holder.mSkuView4.setText(skuSize[3]); // sku4
                            } else {
                                holder.mSkuView4.setVisibility(View.GONE);
                            }
                        }else{
                            holder.mSkuView4.setVisibility(View.GONE);
                        }
                        if(skuSize.length > 4){
                            if (skuSize[4] != null && !TextUtils.isEmpty(skuSize[4])) {
                                holder.mSkuView5.setVisibility(View.VISIBLE);
                                holder.mSkuView5.setText(skuSize[4]); // sku5
                            } else {
                                holder.mSkuView5.setVisibility(View.GONE);
                            }
                        }else{
                            holder.mSkuView5.setVisibility(View.GONE);
                        }
                        if(skuSize.length > 5){
                            if (skuSize[5] != null && !TextUtils.isEmpty(skuSize[5])) {
                                holder.mSkuView6.setVisibility(View.VISIBLE);
                                holder.mSkuView6.setText(skuSize[5]); // sku6
                            } else {
                                holder.mSkuView6.setVisibility(View.GONE);
                            }
                        }else{
                            holder.mSkuView6.setVisibility(View.GONE);
                        }
                        if(skuSize.length > 6){
                            if (skuSize[6] != null && !TextUtils.isEmpty(skuSize[6])) {
                                holder.mSkuView7.setVisibility(View.VISIBLE);
                                holder.mSkuView7.setText(skuSize[6]); // sku7
                            } else {
                                holder.mSkuView7.setVisibility(View.GONE);
                            }
                        }else{
                            holder.mSkuView7.setVisibility(View.GONE);
                        }
                        if(skuSize.length > 7){
                            if (skuSize[7] != null && !TextUtils.isEmpty(skuSize[7])) {
                                holder.mSkuView8.setVisibility(View.VISIBLE);
                                holder.mSkuView8.setText(skuSize[7]); // sku8
                            } else {
                                holder.mSkuView8.setVisibility(View.GONE);
                            }
                        }else{
                            holder.mSkuView8.setVisibility(View.GONE);
                        }
                    } else {
                        holder.mSkuShowHideBtn.setImageResource(R.drawable.ic_arrow_up);
                        holder.mSkuView3.setVisibility(View.GONE);
                        holder.mSkuView4.setVisibility(View.GONE);
                        holder.mSkuView5.setVisibility(View.GONE);
                        holder.mSkuView6.setVisibility(View.GONE);
                        holder.mSkuView7.setVisibility(View.GONE);
                        holder.mSkuView8.setVisibility(View.GONE);
                    }
                    // The flag is flipped on the CartItem itself, so it survives rebinds. The list
                    // height is then recomputed, because the fixed-height ListView must grow or
                    // shrink with the row.
                    holder.mSkuShowHideBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CartItem cartItem = item;
                            cartItem.is_show_all_skus = !item.is_show_all_skus;
                            mArrayListAddress.set(position, cartItem);
                            notifyDataSetChanged();
                            setCartListHeight(mListViewShip, mShipAddressAdapter);
                        }
                    });
                } else {
                    holder.mSkuShowHideBtn.setVisibility(View.GONE);
                }

                // Invalid rows are greyed and both quantity buttons disabled. This block must stay
                // after the quantity setup, because it overrides the enabling done there. Free
                // gifts are matched on master_item_keys and never show the hint text; other items
                // are matched on cart_item_key.
                if(item.is_free_gift){
                    holder.mAttrInvalidHint.setVisibility(View.GONE);
                    if(itemsWithInvalidAttributes != null && item.master_item_keys!= null
                            && itemsWithInvalidAttributes.containsKey(item.master_item_keys)){
                        holder.mTextViewName.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                        holder.mTextViewSavedPrice.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                        holder.mConcurrency.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                        holder.mTextView4.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                        holder.mTextViewOrigPrice.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                        holder.mEditTextCount.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                        holder.mImageViewAdd.setBackgroundResource(R.drawable.ic_cart_plus_disabled);
                        holder.mImageViewMinus.setBackgroundResource(R.drawable.ic_cart_minus_disabled);
                        holder.mImageViewAdd.setEnabled(false);
                        holder.mImageViewMinus.setEnabled(false);
                    }else{
                        // Valid rows get their normal colours back, because a recycled row may
                        // still carry the grey from an invalid item.
                        holder.mTextViewName.setTextColor(mContext.getResources().getColor(R.color.text_normal));
                        holder.mTextViewSavedPrice.setTextColor(mContext.getResources().getColor(R.color.price_red));
                        holder.mConcurrency.setTextColor(mContext.getResources().getColor(R.color.price_red));
                        holder.mTextView4.setTextColor(mContext.getResources().getColor(R.color.text_normal));
                        holder.mTextViewOrigPrice.setTextColor(mContext.getResources().getColor(R.color.text_normal));
                        holder.mEditTextCount.setTextColor(mContext.getResources().getColor(R.color.text_normal));
                    }
                }else if(itemsWithInvalidAttributes != null && itemsWithInvalidAttributes.containsKey(item.cart_item_key)){
                    holder.mAttrInvalidHint.setVisibility(View.VISIBLE);
                    holder.mTextViewName.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                    holder.mTextViewSavedPrice.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                    holder.mConcurrency.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                    holder.mTextView4.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                    holder.mTextViewOrigPrice.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                    holder.mEditTextCount.setTextColor(mContext.getResources().getColor(R.color.cart_invalid_text));
                    holder.mImageViewAdd.setBackgroundResource(R.drawable.ic_cart_plus_disabled);
                    holder.mImageViewMinus.setBackgroundResource(R.drawable.ic_cart_minus_disabled);
                    holder.mImageViewAdd.setEnabled(false);
                    holder.mImageViewMinus.setEnabled(false);
                }else{
                    holder.mAttrInvalidHint.setVisibility(View.GONE);
                    holder.mTextViewName.setTextColor(mContext.getResources().getColor(R.color.text_normal));
                    holder.mTextViewSavedPrice.setTextColor(mContext.getResources().getColor(R.color.price_red));
                    holder.mConcurrency.setTextColor(mContext.getResources().getColor(R.color.price_red));
                    holder.mTextView4.setTextColor(mContext.getResources().getColor(R.color.text_normal));
                    holder.mTextViewOrigPrice.setTextColor(mContext.getResources().getColor(R.color.text_normal));
                    holder.mEditTextCount.setTextColor(mContext.getResources().getColor(R.color.text_normal));
                }

                // The info block's current height is taken before its contents are hidden, and the
                // editor is given at least that height so the row keeps its size. A view not yet
                // laid out reports 0.
                if (mIsEditMode) {
                    int height = holder.mCartInfo.getHeight();
                    setItemDescWordVisbility(false, holder);
                    holder.mCartEditor.setVisibility(View.VISIBLE);
                    holder.mCartEditor.setMinimumHeight(height);
                    // Delete asks for confirmation before removing; moving to favourites acts at
                    // once.
                    holder.mBtnDelHint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setDialogMessage(getString(R.string.delete_items_confirm));
                            builder.setPositiveBut(getString(R.string.dialog_delete),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mCurrentItem = item;
                                            removeCart(mCurrentItem);
                                        }
                                    });
                            builder.setNegativeBut(getString(R.string.dialog_cancel), null);
                            builder.create().show();
                        }
                    });
                    holder.mMoveFavorBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            moveToFavorite(item);
                        }
                    });
                } else {
                    setItemDescWordVisbility(true, holder);
                    // The editor is hidden again when a recycled row was last bound in edit mode.
                    convertView.findViewById(R.id.cart_editor).setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * 自定义解析规则。适配服务器给的数据格式。
         * @param mItem
         * @return
         */
        private String[] getDisplaySku(CartItem mItem) {
            // Parses display_skus as a JSON array and turns each entry into "name: value" by
            // splitting at the first "-". ["Color-Red","Size-S-M"] gives "Color: Red" and "Size:
            // S-M". Entries without "-" or with an empty side stay null. An empty string or
            // malformed JSON returns null.
            String[] returnString = null;
            String jsonString;
            jsonString = mItem.display_skus;
            if (TextUtils.isEmpty(jsonString)) {
                return null;
            }
            try {
                JSONArray array = JSONArrayInstrumentation.init(jsonString);
                int lenght = array.length();
                returnString = new String[lenght];
                for (int i = 0; i < lenght; i++) {
                    String itemValue = array.get(i).toString();
                    int index = itemValue.indexOf("-");
                    if (index != -1) {
                        String first = itemValue.substring(0, index);
                        String last = itemValue.substring(index + 1);
                        if (!TextUtils.isEmpty(first)
                                && !TextUtils.isEmpty(last)) {
                            returnString[i] = first.trim() + ": "
                                    + last.trim();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return returnString;
        }

        /**
         * Replaces the rows with the given list, which callers pass as bean.cart_items. The
         * unchecked cast requires an ArrayList of CartItem.
         */
        public void addData(Object object) {
            if (mArrayListAddress == null) {
                mArrayListAddress = new ArrayList<CartItem>();
            }
            mArrayListAddress.clear();
            mArrayListAddress.addAll((ArrayList<CartItem>) object);
            notifyDataSetChanged();
        }
    }

    /**
     * Static holder for one cart row's views, stored in the row's tag by getView.
     */
    static class AddressHolder {
        TextView mGroupBuyingFailedHint;
        TextView mGroupBuyingTag;
        RelativeLayout mItemClickLayout;
        LinearLayout mSkuLayout;
        TextView mTextViewName;
        LinearLayout mImageview_gift;
        TextView mTextViewOrigPrice;
        TextView mConcurrency;
        TextView mTextViewSavedPrice;
        ImageView mImageViewDetail;
        RelativeLayout mCartInfo;
        RelativeLayout mCartEditor;
        TextView mTextView4;
        TextView mSkuView3;
        TextView mSkuView4;
        TextView mSkuView5;
        TextView mSkuView6;
        TextView mSkuView7;
        TextView mSkuView8;
        TextView mAttrInvalidHint;
        ImageView mSkuShowHideBtn;
        ImageView mImageViewMinus;
        ImageView mImageViewAdd;
        Button mBtnDelHint;
        TextView mEditTextCount;
        LinearLayout mQTYEditor;
        Button mMoveFavorBtn;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The cart ListView has no header views, so the position indexes the adapter directly.
        mCurrentItem = mShipAddressAdapter.getCartItem(i);
        showMenuListDialog();
        //此处必须 return true 防止继续分发onItemClick
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The bounds check keeps intentToProduct from receiving a null item.
        if (mShipAddressAdapter != null && position >= 0 && position < mShipAddressAdapter.getCount()) {
            CartItem p = mShipAddressAdapter.getCartItem(position);
            intentToProduct(p);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the checkout, PayPal and activity-hosted edit buttons by view id.
        int id = view.getId();
        switch (id) {
            case R.id.shopping_cart_go_to_check: // Checkout
                // Checkout goes ahead only when AppUtil.jumpLogin returns false. The flag picks
                // the web or the native checkout, and each receives unique_preorder_id, with
                // fromType true for the web one.
                if (!AppUtil.jumpLogin(getActivity(), "checkout")) {
                    Intent intent;
                    if (mIsJupiterCheckout) {
                        intent = new Intent(getActivity(), JupiterWebCheckoutActivity.class);
                        intent.putExtra("fromType", true);
                        intent.putExtra("unique_preorder_id",
                                ShoppingCartFragment.unique_preorder_id);
                    } else {
                        intent = new Intent(getActivity(), ZeusPlaceOrderActivity.class);
                        intent.putExtra("fromType", false);
                        intent.putExtra("unique_preorder_id",
                                ShoppingCartFragment.unique_preorder_id);
                    }
                    Track.getSingleton().GAEventTrack(
                            mContext,
                            "cart",
                            "checkout",
                            "checkout",
                            "\u8d2d\u7269\u8f66checkout\u70b9\u51fb",
                            null);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.page_enter_from_right,
                            R.anim.page_exit_to_left);
                }
                break;
            case R.id.payment_go_to_check: // paypal快捷支付
                if(mIsJupiterCheckout){
                    Intent paypalIntent = new Intent(getActivity(), JupiterWebCheckoutActivity.class);
                    String paypalUrl = "https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/"
                            + FileUtil.loadString("pref_language") + "/paypal";
                    paypalIntent.putExtra("fromType", true);
                    paypalIntent.putExtra("url", paypalUrl);
                    startActivity(paypalIntent);
                    getActivity().overridePendingTransition(R.anim.page_enter_from_right,
                            R.anim.page_exit_to_left);
                } else {
                    showProgressBar();
                    loadPayPalExpressUrl();
                }
                // The PayPal click is tracked on both paths, before either outcome is known.
                Track.getSingleton().GAEventTrack(
                        mContext,
                        "cart",
                        "checkout",
                        "checkout_with_paypal",
                        "\u8d2d\u7269\u8f66paypal\u5feb\u6377\u652f\u4ed8\u70b9\u51fb",
                        null);
                break;
            case R.id.my_title_rightview:
                // In the activity-hosted title, the edit icon shares the wrapper's toggle.
                onRightButtonClick();
                break;
            default:
                break;
        }
    }

    // 订购paypal Express URL
    private void loadPayPalExpressUrl() {
        PayPalExpressUrlRequest payPalExpressUrlRequest = new PayPalExpressUrlRequest(
                ShoppingCartFragment.this);
        payPalExpressUrlRequest.get();
    }

    @Override
    public void onRefresh() {
        // Retrying from the error view reloads the whole cart, not just the failed step.
        loadData();
    }

    private View.OnClickListener mShoppingNowClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // From ShoppingCartActivity, RootActivity is reopened on top of its existing instance
            // with the "go_home" extra. Inside RootActivity the first tab or menu entry is
            // selected instead, depending on "feature_ab_ios_ui", which defaults to false. That
            // branch requires mContext to be a RootActivity.
            if(getActivity() instanceof ShoppingCartActivity) {
                Intent intent = new Intent(getActivity(), RootActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("on_new_intent", "go_home");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.page_enter_from_right,
                        R.anim.page_exit_to_left);
            } else {
                if (FileUtil.loadBoolean("feature_ab_ios_ui",false)) {
                    ((RootActivity) mContext).switchBottomItem(0);
                } else {
                    ((RootActivity) mContext).switchSlideMenuItem(0);
                }
            }
        }
    };

    @Override
    public void onRightButtonClick() {
        // Rows are rebound first so they switch between editor and description at once.
        mIsEditMode = !mIsEditMode;
        if(mShipAddressAdapter != null) {
            mShipAddressAdapter.notifyDataSetChanged();
        }
        if (mIsEditMode) {
            if(mLightNavActionBarWrapper != null) {
                mLightNavActionBarWrapper.setRightButtonImg(R.drawable.ic_action_done);
                mLightNavActionBarWrapper.setLeftButtonVisible(View.GONE);
            } else {
                mRightView.setImageResource(R.drawable.ic_action_done);
                mLeftView.setVisibility(View.GONE);
            }
            // Each view is hidden and flagged only if it was visible, so leaving edit mode does
            // not reveal something that was already hidden.
            if (totalContainer.getVisibility() == View.VISIBLE) {
                mTotalContainerHasSetGone = true;
                totalContainer.setVisibility(View.GONE);
            }
            if (mYouMightAlsoLike.getVisibility() == View.VISIBLE) {
                mYouMightLikeHasSetGone = true;
                mYouMightAlsoLike.setVisibility(View.GONE);
            }
            if (mFooterView != null) {
                mFooterView.setVisibility(View.GONE);
            }
            // The recommendations are parked rather than dropped, so leaving edit mode can show
            // them without waiting for a request.
            if (mDataList.size() > 0) {

                mFavoriteSearchDataList.clear();
                mFavoriteSearchDataList.addAll(mDataList);

                mDataList.clear();
                mListViewAdapter.notifyDataSetChanged();
            }
            // Scrolls back to the top when the list is past its first rows, so the cart rows being
            // edited are on screen.
            if (mListView.getFirstVisiblePositionWithHeaderCount() > 1) {
                mListView.smoothScrollToPosition(0);
            }
        } else {
            // Rows are shorter or taller without the editor, so the cart list is remeasured.
            setCartListHeight(mListViewShip, mShipAddressAdapter);
            if(mLightNavActionBarWrapper != null) {
                mLightNavActionBarWrapper.setRightButtonImg(R.drawable.ic_action_edit);
                mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
            } else {
                mRightView.setImageResource(R.drawable.ic_action_edit);
                mLeftView.setVisibility(View.VISIBLE);
            }
            if (mTotalContainerHasSetGone) {
                mTotalContainerHasSetGone = false;
                totalContainer.setVisibility(View.VISIBLE);
            }
            if (mYouMightLikeHasSetGone) {
                mYouMightLikeHasSetGone = false;
                mYouMightAlsoLike.setVisibility(View.VISIBLE);
            }
            if (mFooterView != null) {
                mFooterView.setVisibility(View.VISIBLE);
            }

            // The parked recommendations come back first. The new bought-together request below
            // then replaces them when its reply arrives.
            if (mFavoriteSearchDataList.size() > 0) {
                mDataList.clear();
                mDataList.addAll(mFavoriteSearchDataList);
                mListViewAdapter.notifyDataSetChanged();
                mFavoriteSearchDataList.clear();
            }
            pullToLoadBabyUltiBuy();
        }
    }

    /**
     * A bottom menu whose positions are fixed: 0 moves mCurrentItem to favourites and 1 deletes it
     * after confirmation. The labels in R.array.cart_menu_items must stay in that order.
     */
    private class ShoppingCartListMenuAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

        private String[] mDataList;
        public ShoppingCartListMenuAdapter(Context context, String[] dataList) {
            mDataList = dataList;
        }

        @Override
        public int getCount() {
            return mDataList == null ? 0 : mDataList.length;
        }

        @Override
        public Object getItem(int position) {
            // A null array gives null items and a count of zero.
            return mDataList == null ? null :mDataList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder hoder;
            String menu = mDataList[position];
            if(convertView == null){
                hoder = new ViewHolder();
                // Inflates with the fragment's mInflater saved in onCreateView.
                convertView = mInflater.inflate(R.layout.item_shopping_cart_menu, null);
                hoder.mTitleView = convertView.findViewById(R.id.menu_text);
                convertView.setTag(hoder);
            }else{
                hoder = (ViewHolder) convertView.getTag();
            }

            hoder.mTitleView.setText(menu);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    moveToFavorite(mCurrentItem);
                    if(mPopDialog != null){
                        mPopDialog.dismiss();
                    }
                    break;
                case 1:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setDialogMessage(getString(R.string.delete_items_confirm));
                    builder.setPositiveBut(getString(R.string.dialog_delete),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // After confirmation the item is removed and the menu closed.
                                    // Cancelling the confirmation leaves the menu open.
                                    removeCart(mCurrentItem);
                                    mShipAddressAdapter.notifyDataSetChanged();
                                    if (mPopDialog != null) {
                                        mPopDialog.dismiss();
                                    }
                                }
                            });
                    builder.setNegativeBut(getString(R.string.dialog_cancel), null);
                    builder.create().show();
                    break;
                default:
                    break;
            }
        }

        class ViewHolder {
            public TextView mTitleView;
        }
    }


    /**
     * 菜单栏弹窗
     */
    private void showMenuListDialog() {

        // The dialog is built once and reused for every long press; onDestroyView clears it so a
        // new view builds its own. The cancel text only dismisses the dialog.
        if (mPopDialog == null) {
            mPopupView = LayoutInflater.from(mContext).inflate(R.layout.dialog_menu_list, null);
            ListView menuList = mPopupView.findViewById(R.id.menu_list);
            String[] list = getResources().getStringArray(R.array.cart_menu_items);
            mMenuListAdapter = new ShoppingCartListMenuAdapter(mContext, list);

            mPopCancel = mPopupView.findViewById(R.id.cancel_text);
            mPopCancel.setVisibility(View.VISIBLE);
            mPopCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPopDialog.dismiss();
                }
            });
            menuList.setAdapter(mMenuListAdapter);
            menuList.setOnItemClickListener(mMenuListAdapter);
            mPopDialog = IOSBottomPopDialog.showAlert(mPopupView);
        }
        // Showing is skipped if the dialog is already up, so a repeated long press does not stack
        // calls.
        if (!mPopDialog.isShowing()) {
            mPopDialog.show();
        }
    }


    @Override
    public void onSuccess(RequestType requestType, Object result) {
        // Every request this fragment sends replies here, keyed by RequestType.
        switch (requestType) { // 购物车列表
            case TYPE_SHOPPINGCART_GET:
                // A successful cart load resets mRetryCount. A ShoppingCartListBean is drawn
                // through isQueHuo; any other result goes to refreshItemList, which shows the
                // empty panel.
                mRetryCount = 0;
                if (result instanceof ShoppingCartListBean) {
                    ShoppingCartListBean listResult = (ShoppingCartListBean) result;
                    isQueHuo(listResult);
                } else {
                    refreshItemList(result);
                }
                // Recommendations are requested after every cart reply.
                pullToLoadBabyUltiBuy();
                break;
            // Updates and removals end by reloading the cart; refreshItemList hides the progress
            // bar once it arrives.
            case TYPE_SHOPPINGCART_UPDATE: // 更新购物车商品，比如修改数量
                loadShopingCartList();
                break;
            case TYPE_SHOPPINGCART_REMOVE: // 移除购物车商品
                loadShopingCartList();
                break;
            case TYPE_PAYPAL_EXPRESS_URL_GET:
                hideProgressBar();
                // A CallbackModel for "vela.shoppingcart.get" means the cart should be reloaded,
                // switching to the preorder id given, or to the plain cart when none is given.
                // That id must be a decimal integer string for parseInt. Any other result is taken
                // as a PayPalExpressUrlModel, and its URL, token and return and cancel URLs open
                // the PayPal web view.
                if (result != null) {
                    if (result instanceof CallbackModel) {
                        CallbackModel c = (CallbackModel) result;
                        if (c.api != null) {
                            if (c.api.equals("vela.shoppingcart.get")) {
                                if (TextUtils.isEmpty(c.unique_preorder_id)) {
                                    reSetUnPreorderId(0);
                                } else {
                                    int id = Integer.parseInt(c.unique_preorder_id);
                                    reSetUnPreorderId(id);
                                }
                                loadData();
                            }
                        }
                        // This break leaves the switch, so the express-URL branch is not reached
                        // for a callback.
                        break;
                    } else {
                        PayPalExpressUrlModel mPayPalExpressUrlModel = (PayPalExpressUrlModel) result;
                        Intent webIntent = new Intent(getActivity(), PayPalWebViewActivity.class);
                        webIntent.putExtra("url", mPayPalExpressUrlModel.paypal_url);
                        webIntent.putExtra("paypal_ec_token", mPayPalExpressUrlModel.ec_token);
                        webIntent.putExtra("paypal_return_url", mPayPalExpressUrlModel.return_url);
                        webIntent.putExtra("paypal_cancel_url", mPayPalExpressUrlModel.cancel_url);
                        webIntent.putExtra("title", mResources.getString(R.string.paypal_title));
                        startActivity(webIntent);
                        getActivity().overridePendingTransition(R.anim.page_enter_from_right,
                                R.anim.page_exit_to_left);
                    }
                }
                break;
            case TYPE_BOUGHTTOGETHERS_GET: //You might also like:
                // Signed in, the results are staged and one favorites search is sent for their ids
                // joined with commas; for example, ids 11 and 12 give "11,12". Signed out, each
                // flag and count comes from LocalFavorites and the list is shown at once. An empty
                // reply hides the recommendation title.
                ArrayList<ProductInfo> dataList = (ArrayList<ProductInfo>) result;
                if(dataList!= null && !dataList.isEmpty()){
                    if (AppUtil.isLogin(mContext)) {

                        mFavoriteSearchDataList.addAll(dataList);

                        StringBuilder itemIds = new StringBuilder(dataList.get(0).item_id);

                        for (int i = 1; i < dataList.size(); i++){
                            itemIds.append(",");
                            itemIds.append(dataList.get(i).item_id);
                        }

                        FavoritesSearchRequest favoritesSearchRequest =
                                new FavoritesSearchRequest(this);
                        favoritesSearchRequest.get(itemIds.toString());
                    } else {

                        for (ProductInfo productInfo : dataList) {
                            productInfo.is_favorited = LocalFavorites.getInstance().contains(productInfo.item_id);
                            if (productInfo.is_favorited) {
                                productInfo.favorite_times++;
                            }
                        }

                        refreshListData(dataList);
                    }
                }else{
                    mYouMightAlsoLike.setVisibility(View.GONE);
                }
                break;
            case TYPE_FAVORITES_SEARCH:
                // The reply is the set of favourited item ids; an empty or null set leaves the
                // staged flags unchanged.
                HashSet<String> itemIds = (HashSet<String>) result;
                if(itemIds!= null && itemIds.size() > 0){
                    for (ProductInfo data : mFavoriteSearchDataList) {
                        data.is_favorited = itemIds.contains(data.item_id);
                    }
                }

                // The staging list is copied and cleared before the copy is shown or parked.
                ArrayList<ProductInfo> searchedList = new ArrayList<>(mFavoriteSearchDataList);
                // refreshListData clears mFavoriteSearchDataList in edit mode before adding the
                // incoming list. Passing the staging list itself would therefore leave it empty.
                mFavoriteSearchDataList.clear();
                refreshListData(searchedList);
                break;
            // Page 1 replaces the orders and later pages append. After a non-empty page, load-more
            // is switched off. An empty first page shows the empty panel, and an empty later page
            // only stops paging.
            case TYPE_ORDER_ORDERS_GET:
                mLoadingInfoView.setVisibility(View.GONE);
                mPendingOrderListView.stopLoadMore();
                mPendingOrderListView.stopRefresh();
                isLoadingMore = false;
                ArrayList<Order> arrayOrder = (ArrayList<Order>) result;
                if (arrayOrder != null && arrayOrder.size() > 0) {
                    mPendingOrderListView.setVisibility(View.VISIBLE);
                    mNoResult.setVisibility(View.GONE);
                    if (mCurPage == 1) {
                        mArrayListOrders.clear();
                    }
                    mArrayListOrders.addAll(arrayOrder);
                    mMyOrderAdapter.notifyDataSetChanged();
                    mPendingOrderListView.setPullLoadEnable(false);
                } else {
                    if (mCurPage == 1) {
                        mPendingOrderListView.setVisibility(View.GONE);
                        mNoResult.setVisibility(View.VISIBLE);
                    } else if (mCurPage > 1) {
                        mPendingOrderListView.setPullLoadEnable(false);
                    }
                }
                break;
            // Signed-out move to favourites: the fetched product is stored locally through
            // loadFavoriteStatus.
            case TYPE_ITEM_GET:
                hideProgressBar();
                mProductInfo = (ProductInfo) result;
                loadFavoriteStatus();
                break;
            case TYPE_USER_FAVORITE_ISMY:
                IsMyFavorite isMyFavorite = (IsMyFavorite) result;
                if (isMyFavorite != null) {
                    // Only items not already favourited are added. The id also goes into the
                    // pending add set, so refreshFavoriteList marks it on the next resume.
                    if (!isMyFavorite.is_favorited) { // 还没加入收藏夹
                        FavoriteAddRequest addRequest = new FavoriteAddRequest();
                        addRequest.addItem(mFavoriteItem.item_id);
                        LocalFavorites.getInstance().tmpAdd(mFavoriteItem.item_id);
                    }
                }
                break;
            // The progress bar shown by moveToFavorite is hidden when the favourite add reply
            // arrives.
            case TYPE_USER_FAVORITE_ADD:
                hideProgressBar();
                break;
            case TYPE_CHECKOUT_SUPPORT_PPEXPRESS_GET:
                // The express PayPal button is shown only when the server says the express
                // checkout is supported.
                Boolean isSupportExpress = (Boolean) result;
                if(isSupportExpress){
                    mBtnPayCheck.setVisibility(View.VISIBLE);
                }else{
                    mBtnPayCheck.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        // Every failure hides the progress bar before the type-specific handling.
        hideProgressBar();
        switch (requestType) {
            case TYPE_SHOPPINGCART_GET:
                // A failed cart load shows the retry error; retrying goes through onRefresh.
                mYouMightAlsoLike.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mLoadingInfoView.showError(true);
                break;
            case TYPE_SHOPPINGCART_UPDATE:
                mListView.setVisibility(View.GONE);
                // Clearing the flag stops leaving edit mode from bringing back a totals bar for a
                // cart that failed to update.
                mTotalContainerHasSetGone = false;
                totalContainer.setVisibility(View.GONE);
                mLoadingInfoView.showError(true);
                break;
            case TYPE_SHOPPINGCART_REMOVE:
                mListView.setVisibility(View.GONE);
                mTotalContainerHasSetGone = false;
                totalContainer.setVisibility(View.GONE);
                mLoadingInfoView.showError(true);
                break;
            case TYPE_BOUGHTTOGETHERS_GET:
                mYouMightAlsoLike.setVisibility(View.GONE);
                break;
            case TYPE_FAVORITES_SEARCH:
                // On failure the staged recommendations are still shown, without server favourite
                // flags, so the section is not left empty.
                ArrayList<ProductInfo> searchedList = new ArrayList<>(mFavoriteSearchDataList);
                mFavoriteSearchDataList.clear();
                refreshListData(searchedList);
                break;
            case TYPE_ORDER_ORDERS_GET:
                mLoadingInfoView.setVisibility(View.GONE);
                // A failed load-more steps the page back, so the next attempt asks for the same
                // page again.
                if (isLoadingMore) {
                    mCurPage--;
                }
                isLoadingMore = false;
                mPendingOrderListView.stopLoadMore();
                mPendingOrderListView.stopRefresh();
                if (mCurPage == 1) {
                    mPendingOrderListView.setVisibility(View.GONE);
                    mNoResult.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

}
