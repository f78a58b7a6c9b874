/*
 * Shows the user's orders as a paged list and lets each row's buttons edit, pay for, or delete or
 * cancel an order. Order pages are fetched by a request subclass chosen from the "orderType"
 * argument, and all responses come back through onSuccess and onFailure, which branch on
 * RequestType. Delete and payment actions record the row position in deleteList or completeList
 * before sending their request, and the matching response handler takes the first entry. The list
 * is fully reloaded on every resume, on refresh, after a pending order is cancelled, and when the
 * local broadcast "action.refresh.orders" arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.zalleren.android.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import com.zalleren.android.R;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.Order.Order;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.order.OrderCancelPendingOrder;
import com.zalleren.android.request.order.OrderDeleteDraftOderRequest;
import com.zalleren.android.request.order.OrderOnlinePaymentRequest;
import com.zalleren.android.request.order.OrdersGetRequest;
import com.zalleren.android.request.order.PendingOrdersGetRequest;
import com.zalleren.android.request.order.ProcessingOrdersGetRequest;
import com.zalleren.android.request.order.ShipedOrdersGetRequest;
import com.zalleren.android.ui.activity.JupiterWebCheckoutActivity;
import com.zalleren.android.ui.activity.MyOrderActitity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.adapter.MyOrderAdapter;
import com.zalleren.android.ui.view.CustomDialog;
import com.zalleren.android.ui.widget.IOSListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.Rewards;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrdersFragment extends HomeBaseFragment implements IOSListView.IOSListViewListener, LoadingInfoView.RefreshListener, LightNavActionBarWrapper.ILeftButtonClickListener {
    private static final ILogger logger = LoggerFactory.getLogger("MyOrdersFragment");
    private TextView mTitle = null;

    private ArrayList<Order> mArrayListOrders;
    private IOSListView mListview;
    private MyOrderAdapter mMyOrderAdapter;
    private View mView;
    /**
     * One-based index of the last page asked for. onLoadMore raises it before requesting,
     * onFailure lowers it again if that load-more fails, and every full reload resets it to 1.
     */
    private int mCurPage = 1;
    /**
     * Page size sent with every order list request.
     */
    private int mPageNum = 10;

    /**
     * Row positions waiting for a delete or cancel response, in the order they were sent. Each
     * response or failure for those request types removes the entry at index 0.
     */
    private ArrayList<Integer> deleteList = new ArrayList<Integer>();
    /**
     * Row positions waiting for an online payment response. The click handler adds an entry under
     * the same condition that makes checkoutOrder send the payment request, so each request gets
     * one entry.
     */
    private ArrayList<Integer> completeList = new ArrayList<Integer>();
    /**
     * Set while a load-more request is outstanding so another scroll to the bottom cannot send a
     * second one. onSuccess for the list type and onFailure clear it.
     */
    private boolean isLoadingMore = false;
    private View noResult;
    private LoadingInfoView mLoadingInfoView;
    
    /**
     * loadData treats any value other than 1 to 3 the same as 0.
     */
    private int mOrderType = 0; // 0 = all, 1 = pending, 2 = processing, 3 = shipped

    private View.OnClickListener mActionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's tag is read as the row's Integer position in mArrayListOrders, and that
            // same position is what gets queued.
            final int pos = (Integer) v.getTag();
            final Order order = mArrayListOrders.get(pos);
            switch (v.getId()) {
            case R.id.btn_editOrder:
                if (order != null) {
                    editOrder(order);
                }
                break;

            case R.id.btn_checkout:
                if(order != null) {
                    // The position is queued before checkoutOrder runs because checkoutOrder sends
                    // the payment request under this same condition, and onLinePayFinish reads the
                    // position back from the head of completeList.
                    if (order.allow_complete_payment && order.offline_payment_detail == null) {
                        completeList.add(pos);
                    }
                    checkoutOrder(order);
                }
                break;

            case R.id.btn_deleteOrder:
                if (order != null) {
                    // The position is queued only once the user confirms.
                    CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                    DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // The progress bar is shown before the request. deleteOrder hides
                                // it again when it sends nothing or when sending throws.
                                showProgressBar();
                                deleteList.add(pos);
                                deleteOrder(order);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                break;
                            }
                        }
                    };
                    builder.setMessage(R.string.checkouts_delete);
                    builder.setNegativeButton(R.string.cancel, l);
                    builder.setPositiveButton(R.string.ok, l);
                    CustomDialog dialog = builder.create();
                    dialog.show();
                }
                break;
            default:
                break;
            }
            
            
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        if(data != null){
        	// Picks the request subclass that loadData builds. With no arguments the fragment
        	// lists all orders.
        	mOrderType = data.getInt("orderType", 0);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.refresh.orders");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered for the fragment's whole lifetime, so broadcasts still trigger reloads while
        // the fragment is stopped. onDestroy unregisters it.
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mView = inflater.inflate(R.layout.fragment_myorders, container, false);
        if (mContext instanceof RootActivity) {//wrap action bar mode
            ((RootActivity) mContext).setFrgContentMarginTopTitleBarHeight();
        }
        return mView;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // noResult must be found before initViews, because any loadData call shows or hides it.
        noResult = mView.findViewById(R.id.layout_noresult);
        initTitle();
        initViews();
    }

    private void initTitle() {
        // With an action bar wrapper the title goes through the wrapper. Otherwise the fragment
        // only sets up the host's own title bar when hosted in MyOrderActitity: it hides the cart
        // icon and makes the left button finish the activity with a slide-out animation.
        if(mLightNavActionBarWrapper != null){
        	mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
        	mLightNavActionBarWrapper.setTitle(R.string.checkouts_view_checkout);
            mLightNavActionBarWrapper.setLeftButtonVisible(View.VISIBLE);
        }else{
	        if (getActivity() instanceof MyOrderActitity) {
	            View view = getActivity().findViewById(R.id.in_title);
	            mTitle = view.findViewById(R.id.title);
	            mTitle.setText(mResources.getString(R.string.checkouts_view_checkout));
	            view.findViewById(R.id.actionBarCartImageView).setVisibility(View.GONE);
	            
	            view.findViewById(R.id.actionBarLeftButton).setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    ((Activity) mContext).finish();
	                    ((Activity) mContext).overridePendingTransition(R.anim.popup_animation_delay, R.anim.slide_out_right);
	                }
	            });
	        }
        }
    }

    private void initViews() {
        mLoadingInfoView = mView.findViewById(R.id.loadingView);
        mLoadingInfoView.setRefreshListener(this);

        mListview = mView.findViewById(R.id.listView_myorders);
        mListview.setIOSListViewListener(this);
        // Pull-to-refresh stays off. Load-more starts on, is turned off when a page comes back
        // empty, and is turned back on by onRefresh.
        mListview.setPullRefreshEnable(false);
        mListview.setPullLoadEnable(true);

        mArrayListOrders = new ArrayList<Order>();
        // The adapter is given this same list instance, so later clear, addAll and remove calls
        // show up after notifyDataSetChanged.
        mMyOrderAdapter = new MyOrderAdapter(mContext, mArrayListOrders, mActionsClickListener);
        mListview.setAdapter(mMyOrderAdapter);
        mListview.setOnItemClickListener(mMyOrderAdapter);

    }

    // cancel pending order (status 1) and delete prepending/draft order (status -1 or 0)
    private void deleteOrder(Order mOrder) {
        // Only status 1 (cancel) and statuses -1 and 0 (delete draft) are handled. Any other
        // status just hides the progress bar and sends nothing.
        if (mOrder.current_order_status_id != 1 && mOrder.current_order_status_id != -1 && mOrder.current_order_status_id != 0) {
            logger.w("deleteOrder mOrder is not Pending or PrePending, mOrderid = " + mOrder.order_id);
            hideProgressBar();
            return;
        }

        try {
            // A pending order is cancelled by its order_id, while a draft is deleted by its
            // unique_preorder_id.
            if (mOrder.current_order_status_id == 1) {
                OrderCancelPendingOrder reqZeus = new OrderCancelPendingOrder(this);
                reqZeus.get(mOrder.order_id);
          
            } else if(mOrder.current_order_status_id == -1
                    || mOrder.current_order_status_id == 0){

                OrderDeleteDraftOderRequest reqZeus = new OrderDeleteDraftOderRequest(this);
                reqZeus.get(mOrder.unique_preorder_id);
            }
        } catch (Exception e) {
            // An exception while sending means no response will arrive, so the progress bar is
            // hidden here.
            e.printStackTrace();
            hideProgressBar();
        }

    }

    /**
     * Opens the web checkout when allowed, and requests online payment when the order allows it
     * and has no offline payment detail.
     */
    private void checkoutOrder(Order mOrder) {
        // The two blocks are independent: one order can open the web checkout and also send a
        // payment request.
        if (mOrder.allow_complete_checkout) {
            Intent intent = new Intent(mContext, JupiterWebCheckoutActivity.class);
            intent.putExtra("fromType", false);
            int unid = 0;
            // The preorder id is parsed only when it is non-empty and not "-1"; otherwise 0 is
            // used. For example, "1234" gives 1234 and "-1" gives 0.
            if (!TextUtils.isEmpty(mOrder.unique_preorder_id) && !"-1".equals(mOrder.unique_preorder_id)) {
                unid = Integer.valueOf(mOrder.unique_preorder_id);
            }
            String url = null;
            if (mOrder.order_id == null || mOrder.order_id.equals("-1") || TextUtils.isEmpty(mOrder.order_id)) {
                url = "https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + FileUtil.loadString("pref_language") + "/checkout/" + unid + "/preorder";

            } else {
                url = "https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + FileUtil.loadString("pref_language") + "/checkout/" + unid + "/complete/" + mOrder.order_id;
            }

            intent.putExtra("url", url);

            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
        }

        // onLinePayFinish handles the response, using the position queued by the click handler.
        if (mOrder.allow_complete_payment && mOrder.offline_payment_detail == null) {
            OrderOnlinePaymentRequest req = new OrderOnlinePaymentRequest(this);
            req.get(mOrder.order_id);
            showProgressBar();
        }
    }

    /**
     * Opens the web checkout to update the order, or the preorder page when there is no order id.
     */
    private void editOrder(Order mOrder) {
        Intent intent = new Intent(mContext, JupiterWebCheckoutActivity.class);
        intent.putExtra("fromType", false);
        int unid = 0;
        if (!TextUtils.isEmpty(mOrder.unique_preorder_id) && !"-1".equals(mOrder.unique_preorder_id)) {
            unid = Integer.valueOf(mOrder.unique_preorder_id);
        }
        String url = null;
        if (mOrder.order_id == null || mOrder.order_id.equals("-1") || TextUtils.isEmpty(mOrder.order_id)) {
            url = "https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + FileUtil.loadString("pref_language") + "/checkout/" + unid + "/preorder";
        } else {
            // Unlike the complete URL, the update path puts the order id first and the preorder id
            // last. For order 5678 and preorder 1234 it gives .../checkout/5678/update/1234.
            url = "https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + FileUtil.loadString("pref_language") + "/checkout/" + mOrder.order_id + "/update/" + unid;
        }
        intent.putExtra("url", url);
        mContext.startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
    }

    /**
     * Set by every loadData call. onSuccess reads it to decide whether to replace or append the
     * rows, and onSuccess and onFailure read it to decide whether the full-screen empty or error
     * state applies.
     */
    private boolean mIsFirstLoad = true;

    private void loadData(boolean bFirst) {
        mIsFirstLoad = bFirst;
        // A first load hides the list and the empty view and shows the spinner. Later pages load
        // under the visible list.
        if (mIsFirstLoad) {
            noResult.setVisibility(View.GONE);
            mListview.setVisibility(View.GONE);
            mLoadingInfoView.setVisibility(View.VISIBLE);
            mLoadingInfoView.showLoading();
        }
        
        OrdersGetRequest req;
        // Every subclass is used through the OrdersGetRequest type, and all of them take the same
        // page arguments.
        switch(mOrderType){
        case 0:
        	req = new OrdersGetRequest(this);
        	break;
        case 1:
        	req = new PendingOrdersGetRequest(this);
        	break;
        case 2:
        	req = new ProcessingOrdersGetRequest(this);
        	break;
        case 3:
        	req = new ShipedOrdersGetRequest(this);
        	break;
        default:
        	req = new OrdersGetRequest(this);
        }

        // A first load always asks for page 1. A load-more asks for mCurPage, which onLoadMore has
        // already raised, so after page 1 it sends get(2, 10).
        if (!mIsFirstLoad) {
            req.get(mCurPage, mPageNum);
        } else {
            req.get(1, mPageNum);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming, for example after returning from the web checkout, always reloads from page 1
        // so that order states are current.
        onRefresh();
    }
    
    @Override
    public void onStart() {
        super.onStart();
        Rewards.getInstance().getRewardStatus(mContext);
    }

    @Override
    public void onRefresh() {
        mCurPage = 1;
        // Load-more is re-enabled here because an earlier empty page may have turned it off.
        mListview.stopLoadMore();
        mListview.setPullLoadEnable(true);
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // A scroll to the bottom is ignored while isLoadingMore is set, so the page number is not
        // raised twice.
        if (isLoadingMore == false) {
            isLoadingMore = true;
            mCurPage++;
            mListview.stopRefresh();
            loadData(false);
        }
    }

    /**
     * The left button needs no action in this fragment.
     */
    @Override
    public void onLeftButtonClick() {

    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
        case TYPE_ORDER_ORDERS_GET:
            mLoadingInfoView.hide();
            mListview.stopLoadMore();
            mListview.stopRefresh();
            isLoadingMore = false;
            try {
                // The cast checks only that the result is an ArrayList, not the type of its
                // elements. A result of another type throws the ClassCastException handled below.
                ArrayList<Order> arrayOrder = (ArrayList<Order>) result;
                // A successful cast resets the retry counter, so each later failure gets its own
                // retries.
                mRetryCount = 0;
                // A null or empty page turns off load-more. On a first load it shows the empty
                // view and breaks out before the list is made visible. On a later page the rows
                // already loaded stay as they are.
                if (arrayOrder != null && arrayOrder.size() > 0) {
                    if (!mIsFirstLoad) {
                        mArrayListOrders.addAll(arrayOrder);
                    } else {
                        mArrayListOrders.clear();
                        mArrayListOrders.addAll(arrayOrder);
                    }
                    mMyOrderAdapter.notifyDataSetChanged();
                }else{
                    mListview.setPullLoadEnable(false);
                    if (mIsFirstLoad) {
                        noResult.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }catch(ClassCastException e){
                // The same page is requested again, at most twice in a row: once with the counter
                // at 0 and once at 1.
                if(mRetryCount < 2){
                    loadData(mCurPage == 1);
                    mRetryCount++;
                }
            }
            // This runs after both a good list and a failed cast, so in either case the list view
            // is shown.
            noResult.setVisibility(View.GONE);
            mListview.setVisibility(View.VISIBLE);
            break;

        case TYPE_ORDER_DELETE_DRAFT_ORDER_GET:
            hideProgressBar();
            // The first queued position is used. A pending order stays in the list, with status 12
            // and "cancelled" put first in its status labels. Any other order's row is removed.
            if (deleteList.size() > 0) {
                int pos = deleteList.get(0);
                Order order = mArrayListOrders.get(pos);
                if (order.current_order_status_id == 1) {
                    // pending order becomes cancelled
                    order.current_order_status_id = 12;
                    if (order.order_latest_status == null) {
                        order.order_latest_status = new ArrayList<String>();
                        order.order_latest_status.add(getResources().getString(R.string.orderlist_cancelled));
                    } else {
                        order.order_latest_status.add(0, getResources().getString(R.string.orderlist_cancelled));
                    }
                } else {

                    mArrayListOrders.remove(pos);

                }
                mMyOrderAdapter.notifyDataSetChanged();
                deleteList.remove(0);
            }
            break;
        case TYPE_ORDER_CANCEL_PENDING_ORDER_GET:// pending order cancelled, reload the list
            // Rather than patching the row, the whole list is reloaded from page 1, so the queued
            // position is simply dropped.
            hideProgressBar();
            if (deleteList.size() > 0) {
                deleteList.remove(0);
            }
            mCurPage = 1;
            loadData(true);
            break;
        case TYPE_ORDER_ONLINEPAY_COMPLETE_GET:
            hideProgressBar();
            onLinePayFinish(result);
            break;
        default:
            break;
        }
    }
    
    /**
     * Takes the first queued position and acts on the payment response. A "callback" entry either
     * opens the preorder page for the id the server returns or, for the login api, logs in and
     * sends the payment request again. Credit card and PayPal details open the complete page. Any
     * exception, such as a missing nested object, is caught and printed.
     */
    private void onLinePayFinish(Object object){
        if (completeList.size() > 0) {
            int pos = completeList.get(0);
            completeList.remove(0);

            Order mOrder = mArrayListOrders.get(pos);
            try {
                JSONObject info = (JSONObject) object;
                if (info.has("callback")) {     
                    JSONObject paJsonObject = info.optJSONObject("callback");
                    String api = paJsonObject.optString("api");
                    
                    if(api.equals("vela.checkout.detail.get")){//go back to checkout instead of this again.
                        int unid = 0;
                        unid = paJsonObject.optJSONObject("parameters").optInt("unique_preorder_id");
                        Intent intent = new Intent(mContext, JupiterWebCheckoutActivity.class);
                        String url = "https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + FileUtil.loadString("pref_language") + "/checkout/" + unid + "/preorder";
                        intent.putExtra("url", url);
                        startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
                    }else if(api.equals("vela.user.login")){//login again
                        AppUtil.login(mContext, null);

                        // The position is queued again before resending, so the next response can
                        // still find its row.
                        completeList.add(pos);
                        OrderOnlinePaymentRequest req = new OrderOnlinePaymentRequest(this);
                        req.get(mOrder.order_id);
                        showProgressBar();
                     }
                } else if (info.has("creditcard_billing_detail")) {
                    JSONObject paJsonObject = info.optJSONObject("creditcard_billing_detail");
                    // The credit card branch takes its preorder id from the response parameters.
                    // The PayPal branch below takes it from the order itself, as checkoutOrder
                    // does.
                    paJsonObject.optString("api");
                    int unid = 0;
                    unid = paJsonObject.optJSONObject("parameters").optInt("unique_preorder_id");
                    String url = "https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + FileUtil.loadString("pref_language") + "/checkout/" + unid + "/complete/" + mOrder.order_id;
                    Intent intent = new Intent(mContext, JupiterWebCheckoutActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
                }else if (info.has("paypal_detail")) {

                    Intent intent = new Intent(mContext, JupiterWebCheckoutActivity.class);
                    intent.putExtra("fromType", false);
                    int unid = 0;
                    if (!TextUtils.isEmpty(mOrder.unique_preorder_id) && !"-1".equals(mOrder.unique_preorder_id)) {
                        unid = Integer.valueOf(mOrder.unique_preorder_id);
                    }
                    String url = null;
                    if (mOrder.order_id == null || mOrder.order_id.equals("-1") || TextUtils.isEmpty(mOrder.order_id)) {
                        url = "https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + FileUtil.loadString("pref_language") + "/checkout/" + unid + "/preorder";

                    } else {
                        url = "https://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + FileUtil.loadString("pref_language") + "/checkout/" + unid + "/complete/" + mOrder.order_id;
                    }

                    intent.putExtra("url", url);

                    startActivity(intent);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_none);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onFailure(RequestType requestType, Object result) {
        // Delete, cancel and payment failures only hide the progress bar and drop their queue's
        // first entry. The list is left unchanged.
        if (requestType == RequestType.TYPE_ORDER_DELETE_DRAFT_ORDER_GET
                || requestType == RequestType.TYPE_ORDER_CANCEL_PENDING_ORDER_GET) {
            hideProgressBar();
            if (deleteList.size() > 0) {
                deleteList.remove(0);
            }
            return;
        }
        if (requestType == RequestType.TYPE_ORDER_ONLINEPAY_COMPLETE_GET) {
            hideProgressBar();
            if (completeList.size() > 0) {
                completeList.remove(0);
            }
            return;
        }
        // A failed load-more rolls the page back so that the next attempt asks for the same page.
        // For example, a failure on page 3 sets mCurPage back to 2, and the next onLoadMore asks
        // for 3 again.
        if (isLoadingMore == true) {
            mCurPage--;
        }
        isLoadingMore = false;
        // Only a failed first load replaces the screen with the error view, and its retry goes
        // through onRefresh. After a failed later page the loaded rows stay visible.
        if (mIsFirstLoad) {
            noResult.setVisibility(View.GONE);
            mListview.setVisibility(View.GONE);
            mLoadingInfoView.setVisibility(View.VISIBLE);
            mLoadingInfoView.showError(true);
        }
        mListview.stopLoadMore();
        mListview.stopRefresh();
    }
    
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter admits only this one.
            if (intent.getAction().equals("action.refresh.orders")) {
                mCurPage = 1;
                loadData(true);
            }
        }
    };
    
    @Override
    public void onDestroy() {
        // Unregistering here matches the registration in onCreate, so no broadcast reaches the
        // fragment after it is destroyed.
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
        mArrayListOrders.clear();
        mMyOrderAdapter = null;
        if (deleteList != null) deleteList.clear();
        super.onDestroy();
    }

}
