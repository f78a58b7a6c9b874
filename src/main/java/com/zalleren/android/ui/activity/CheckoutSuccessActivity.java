/*
 * Shows the order-confirmation screen after a checkout and reports the purchase to the analytics
 * and ad libraries. onCreate finds the header and footer views. It then either renders order data
 * passed in the intent or fetches that data with a session key, and the reply comes back through
 * onSuccess. Both paths lead to setUI, which fills the list and the header and fires every
 * tracking call. onCreate also broadcasts a local cart-refresh action and empties the shared cart
 * count. The back key and the home icon route to RootActivity, the share icon sends a link to the
 * highest-priced item, and the footer opens a store page for a recommended app.
 */
package com.zalleren.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.R;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.CheckOut.CheckoutSuccessDetail;
import com.zalleren.android.model.Order.OrderItem;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.checkout.CheckOutSuccessRequest;
import com.zalleren.android.ui.fragment.ShoppingCartFragment;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.ResizeableImageView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.Track;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CheckoutSuccessActivity extends SwipeBackBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, LoadingInfoView.RefreshListener {
    private static final ILogger logger = LoggerFactory.getLogger("CheckoutSuccessActivity");
    private TextView mTitle = null;
    private ImageView mHomeImage;
    private ImageView mShareImage;
    /**
     * Session key passed to the success request; it is only read from the intent when the intent
     * did not carry the detail itself.
     */
    private String mSheckoutSessionkey;
    /**
     * Origin flag from the "from_type" extra; "wt_wu" and "creidcart" mean the order detail
     * arrived ready-made in the intent.
     */
    private String mFromType;
    private GlideImageLoader mImageLoader;
    /**
     * Order detail behind the whole screen; it stays null until the intent or the request supplies
     * it, and both setUI and shareProduct read from it.
     */
    private CheckoutSuccessDetail mCheckouSuccessDetail;
    private LoadingInfoView mLoadingInfoView = null;
    private CheckOutListAdapter mCheckOutListAdapter;
    private ListView mListView;
    private View mHeaderView;
    private View mFooter;
    private TextView mNumberText;
    private TextView mTotalText;
    private TextView mCountText;
    private TextView mMethodText;

    private LinearLayout mRecommendContainer;
    private ResizeableImageView mRecommendImage;
    private TextView mRecommendText;
    private RelativeLayout mRecommendButton;
    private ImageView mRecommendBtnImage;
    private TextView mRecommendBtnText;
    /**
     * Store link opened by downloadApp; it is set only in one of the three recommend branches of
     * setUI, which are also the only places the footer gets its click listener.
     */
    private String mRecommendUrl;
    /**
     * Install channel read from storage; it chooses between the two store links and is sent as
     * "channel" with the purchase event.
     */
    private String mChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLoader = new GlideImageLoader(this, R.drawable.product_placeholder);
        mChannel = FileUtil.loadString("current_channel");
        ShoppingCartFragment.reSetUnPreorderId(0);
        AppUtil.sendCheckOutSuccessIntent();
        setContentView(R.layout.activity_checkout_success);
        mTitle = findViewById(R.id.title);
        mTitle.setText(mResources.getString(R.string.checkout_success_title));
        mShareImage = findViewById(R.id.image_share);
        mShareImage.setImageResource(R.drawable.ic_action_share);
        mShareImage.setOnClickListener(this);

        mHomeImage = findViewById(R.id.image_home);
        mHomeImage.setImageResource(R.drawable.ic_action_home);
        mHomeImage.setOnClickListener(this);
        mListView = findViewById(R.id.listview);
        // Header and footer are inflated without a parent so that setUI can attach them to the
        // list later.
        mHeaderView = mInflater.inflate(R.layout.checkout_success_header, null);
        mFooter = mInflater.inflate(R.layout.checkout_success_footer, null);
        mFooter.setClickable(true);
        mNumberText = mHeaderView.findViewById(R.id.order_number);
        mTotalText = mHeaderView.findViewById(R.id.order_total);
        mCountText = mHeaderView.findViewById(R.id.order_count);
        mMethodText = mHeaderView.findViewById(R.id.order_method);
        mRecommendContainer = mFooter.findViewById(R.id.recommend_container);
        mRecommendImage = mFooter.findViewById(R.id.recommend_img);
        mRecommendText = mFooter.findViewById(R.id.recommend_tv);
        mRecommendButton = mFooter.findViewById(R.id.recommend_btn);
        mRecommendBtnImage = mFooter.findViewById(R.id.recommend_btn_img);
        mRecommendBtnText = mFooter.findViewById(R.id.recommend_btn_tv);
        mLoadingInfoView = findViewById(R.id.loading_info);
        mLoadingInfoView.setRefreshListener(this);
        Intent intent = getIntent();
        mFromType = intent.getStringExtra("from_type");
        // For these two types the serialized detail is rendered right away, with no network call.
        if ("wt_wu".equals(mFromType) || "creidcart".equals(mFromType)) {
            mCheckouSuccessDetail = (CheckoutSuccessDetail) intent.getSerializableExtra("success_data");
            setUI();
        } else if ("gc_payment".equals(mFromType)) {
            // Every other type, named or not, reads the same session key, so these branches differ
            // only in the type they match.
            mSheckoutSessionkey = intent.getStringExtra("checkoutsessionkey");
        } else if ("cybersource_payment".equals(mFromType)) {
            mSheckoutSessionkey = intent.getStringExtra("checkoutsessionkey");
        } else {
            mSheckoutSessionkey = intent.getStringExtra("checkoutsessionkey");
        }
        // Fetches only when no detail came in the intent; the reply is handled in onSuccess.
        if (!"wt_wu".equals(mFromType) && !"creidcart".equals(mFromType)) {
            getSuccessDetail();
        }

        // Broadcasts through the local manager, so only receivers in this app see it; CART_COUNT
        // is emptied before the send.
        Intent intentTemp = new Intent();
        intentTemp.setAction("ACTION_REFRESH_CART_DATA");
        intentTemp.putExtra("ACTION_REFRESH_CART_DATA", "");
        Constants.CART_COUNT = "";
        intentTemp.addCategory(Intent.CATEGORY_DEFAULT);
        BoxApplication.getLocalBroadcastManager().sendBroadcast(intentTemp);
    }

    private void setUI() {
        // Assumes mCheckouSuccessDetail and its checkout_success_detail are set; the adapter keeps
        // a reference to this same item list.
        mCheckOutListAdapter = new CheckOutListAdapter(this, mCheckouSuccessDetail.checkout_success_detail.mOrderItemList);//设置适配器
        // Header and footer are added before setAdapter, which older ListView versions require.
        mListView.addHeaderView(mHeaderView);
        // Only the first true flag of the three applies; with none set, the footer is never added
        // and the container gets no listener.
        if (Constants.recommendLITB) {
            mRecommendImage.setImageResource(R.drawable.ic_recommend_app_a);
            mRecommendText.setText(R.string.recommend_app_a);
            mRecommendButton.setBackgroundResource(R.drawable.bg_recommend_button_a);
            mRecommendBtnImage.setImageResource(R.drawable.ic_recommend_download_a);
            mRecommendBtnText.setTextColor(getResources().getColor(R.color.recommend_text_a));
            // The channel only chooses between two store links for the same package.
            if ("Amazon".equals(mChannel)) {
                mRecommendUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.zalleren.android";
            } else {
                mRecommendUrl = "https://play.google.com/store/apps/details?id=com.zalleren.android";
            }
            mRecommendContainer.setOnClickListener(this);
            mListView.addFooterView(mFooter);

        } else if (Constants.recommendMini) {
            mListView.addFooterView(mFooter);
            mRecommendImage.setImageResource(R.drawable.ic_recommend_app_b);
            mRecommendText.setText(R.string.recommend_app_b);
            mRecommendButton.setBackgroundResource(R.drawable.bg_recommend_button_b);
            mRecommendBtnImage.setImageResource(R.drawable.ic_recommend_download_b);
            mRecommendBtnText.setTextColor(getResources().getColor(R.color.recommend_text_b));
            if ("Amazon".equals(mChannel)) {
                mRecommendUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.miniinthebox.android";
            } else {
                mRecommendUrl = "https://play.google.com/store/apps/details?id=com.miniinthebox.android";
            }
            mRecommendContainer.setOnClickListener(this);
        } else if (Constants.recommendFlash) {
            mRecommendImage.setImageResource(R.drawable.ic_recommend_app_c);
            mRecommendText.setText(R.string.recommend_app_c);
            mRecommendButton.setBackgroundResource(R.drawable.bg_recommend_button_c);
            mRecommendBtnImage.setImageResource(R.drawable.ic_recommend_download_c);
            mRecommendBtnText.setTextColor(getResources().getColor(R.color.recommend_text_c));
            if ("Amazon".equals(mChannel)) {
                mRecommendUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.flashinthebox.android";
            } else {
                mRecommendUrl = "https://play.google.com/store/apps/details?id=com.flashinthebox.android";
            }
            mRecommendContainer.setOnClickListener(this);
            mListView.addFooterView(mFooter);
        }
        mListView.setAdapter(mCheckOutListAdapter);
        mNumberText.setText(mCheckouSuccessDetail.checkout_success_detail.display_order_id);
        mTotalText.setText(mCheckouSuccessDetail.checkout_success_detail.display_order_total);
        mCountText.setText(mCheckouSuccessDetail.checkout_success_detail.order_items_count);
        mMethodText.setText(mCheckouSuccessDetail.checkout_success_detail.display_payment_method);
        // The first success note replaces the recommend text set above, with everything up to and
        // including the first colon drawn in black, e.g. "Note: ships soon" gives a colon at index
        // 4, so "Note:" spans characters 0 to 5.
        if (mCheckouSuccessDetail.checkout_success_detail_extra.mSuccessNoteList.size() > 0) {
            String detail = mCheckouSuccessDetail.checkout_success_detail_extra.mSuccessNoteList.get(0);
            int index = detail.indexOf(":");
            SpannableString spannableString = new SpannableString(detail);
            ForegroundColorSpan span = new ForegroundColorSpan(0xff000000);
            spannableString.setSpan(span, 0, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mRecommendText.setText(spannableString);
        }
        // Defaults used when parsing fails: total 0 and currency USD.
        double total = 0;
        String orderId = mCheckouSuccessDetail.checkout_success_detail.order_id;
        String channel = "All In-app";
        String cur = "USD";
        // Both values share one try: a bad order_total stops before the currency read, so cur
        // stays USD, and an empty item list throws on get(0) after total is already set.
        try {
            total = Double.parseDouble(mCheckouSuccessDetail.checkout_success_detail.order_total);
            cur = mCheckouSuccessDetail.checkout_success_detail.mOrderItemList.get(0).currency;
        } catch (Exception e) {
        }
        Track.getSingleton().GATransactionTrack(orderId, channel, total, 0, 0, cur);
        Track.getSingleton().FireBaseEcommerceTrack(orderId, total, cur);
        for (OrderItem orderItem : mCheckouSuccessDetail.checkout_success_detail.mOrderItemList) {
            double price = 0;
            long quantity = 0;
            // Price is parsed first, so a bad item_qty keeps the parsed price but reports quantity
            // 0.
            try {
                price = Double.parseDouble(orderItem.sale_price);
                quantity = Long.parseLong(orderItem.item_qty);
            } catch (Exception e) {
            }
            // Builds the tracked variant from color and size, e.g. Color "Red" and Size "M" give
            // "Red M", and Size "M" alone gives "sku M".
            String sku = "sku";
            try {
                if (orderItem != null && orderItem.display_skus != null && orderItem.display_skus.Color != null) {
                    sku = orderItem.display_skus.Color;
                }
                if ((orderItem != null && orderItem.display_skus != null && orderItem.display_skus.Size != null)) {
                    sku = sku + " " + orderItem.display_skus.Size;
                }
            } catch (Exception e) {
            }
            String category = "category";
            Track.getSingleton().GAItemTrack(orderId, orderItem.item_id, sku, category, price, quantity, orderItem.currency);
        }

        // The conversion value is order_ecommerce, the same field sent to AppsFlyer as "Purchase".
        AdWordsConversionReporter.reportWithConversionId(getApplicationContext(),
                "YOUR_ADWORDS_CONVERSION_ID", "YOUR_ADWORDS_CONVERSION_LABEL",
                mCheckouSuccessDetail.checkout_success_detail.order_ecommerce, true);
        upFacebookEvent();
    }

    /**
     * Sends the purchase to Facebook app events and to AppsFlyer; it reads item 0 for the
     * currency, so it relies on a non-empty item list.
     */
    private void upFacebookEvent() {
        AppEventsLogger logger = AppEventsLogger.newLogger(this, Constants.FACEBOOK_ID);
        Bundle params = new Bundle();
        String orderid = mCheckouSuccessDetail.checkout_success_detail.display_order_id;
        String currencyString = mCheckouSuccessDetail.checkout_success_detail.mOrderItemList.get(0).currency;
        // A null or empty currency falls back to USD.
        if (TextUtils.isEmpty(currencyString)) currencyString = "USD";
        // fb_num_items receives the order's item count string, not a money amount.
        String total = mCheckouSuccessDetail.checkout_success_detail.order_items_count;
        params.putString("fb_content_type", "Product");
        params.putString("fb_num_items", total);
        params.putString("fb_content_id", orderid);
        params.putString("fb_currency", currencyString);
        params.putString("channel", mChannel);
        // The event value is order_total parsed as a double, not the display total shown in the
        // header.
        double value = Double.parseDouble(mCheckouSuccessDetail.checkout_success_detail.order_total);
        logger.logEvent("fb_mobile_purchase",
                value,
                params
        );
        AppsFlyerLib.getInstance().setCurrencyCode("USD");
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("Purchase", mCheckouSuccessDetail.checkout_success_detail.order_ecommerce);
        eventValue.put("OrderID", mCheckouSuccessDetail.checkout_success_detail.order_id);
        AppsFlyerLib.getInstance().trackEvent(this, "Purchase", eventValue);
    }

    /**
     * Starts the request with the session key and shows the loading view, which onSuccess or
     * onFailure hides again.
     */
    private void getSuccessDetail() {
        CheckOutSuccessRequest r = new CheckOutSuccessRequest(this);
        r.get(mSheckoutSessionkey);
        mLoadingInfoView.showLoading();
        mLoadingInfoView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_share:
                shareProduct();
                break;
            // CLEAR_TOP with SINGLE_TOP reuses an existing RootActivity and removes the activities
            // above it, passing "go_home" under "on_new_intent".
            case R.id.image_home:
                Intent i = new Intent(this, RootActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("on_new_intent", "go_home");
                startActivity(i);
                overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                delayedFinish();
                break;
            case R.id.recommend_container:
                downloadApp();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int pos, long id) {
        logger.v("onItemClick - parent.getChildCount() = " + parent.getChildCount());
    }

    /**
     * Back is consumed and routes home the same way as the home icon, returning true; every other
     * key returns false without calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent i = new Intent(this, RootActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("on_new_intent", "go_home");
            startActivity(i);
            overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
            delayedFinish();
            overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
            ret = true;
        }
        return ret;
    }

    private void shareProduct() {
        if (mCheckouSuccessDetail != null && mCheckouSuccessDetail.checkout_success_detail != null && mCheckouSuccessDetail.checkout_success_detail.mOrderItemList != null
                && mCheckouSuccessDetail.checkout_success_detail.mOrderItemList.size() != 0) {
            ArrayList<OrderItem> orderItemList = mCheckouSuccessDetail.checkout_success_detail.mOrderItemList;
            OrderItem orderItem = orderItemList.get(0);
            // share the most expensive item of the order
            Double maxPrice = Double.valueOf(orderItem.total_price);
            // Starts at index 1 because item 0 is the first candidate; a strict comparison keeps
            // the earliest of equal prices, e.g. totals 5, 12.5 and 12.5 choose the second item.
            for (int i = 1; i < orderItemList.size(); i++) {
                OrderItem item = orderItemList.get(i);
                if (Double.valueOf(item.total_price) > maxPrice) {
                    orderItem = item;
                    maxPrice = Double.valueOf(item.total_price);
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            // The shared text is the share_content string, a space, then this URL.
            String url = MatchInterfaceFactory.getMatchInterface().getItemShareUrl(orderItem.item_url);
            String title = orderItem.item_title;
            String text = getString(R.string.share_content) + " " + url;
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(intent, getTitle()));
        }
    }

    /**
     * When the Play Store package is installed, the view intent is aimed directly at its browser
     * activity; otherwise the system resolves the link.
     */
    private void downloadApp() {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(mRecommendUrl));
        if (AppUtil.isAvilible("com.android.vending")) {
            intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    /**
     * Hides the progress either way; a CallbackModel result is skipped and leaves the list empty,
     * while any other result is cast and rendered.
     */
    @Override
    public void onSuccess(RequestType requestTag, Object result) {
        hideProgressBar();
        mLoadingInfoView.setVisibility(View.GONE);
        switch (requestTag) {
            case TYPE_CHECKOUT_SUCCESS_GET:
                if (!(result instanceof CallbackModel)) {
                    mCheckouSuccessDetail = (CheckoutSuccessDetail) result;
                    setUI();
                }
                break;
        }
    }

    @Override
    public void onFailure(RequestType requestTag, Object result) {
        hideProgressBar();
        mLoadingInfoView.setVisibility(View.GONE);
    }


    @Override
    public void onRefresh() {

    }

    /**
     * Builds HTML for the sku row, e.g. Color "Red" and Size "M" give "Color <b>Red</b><br>Size
     * <b>M</b>"; null input or no fields gives "", which hides the row.
     */
    private String getDisplaySku(OrderItem.DisplaySku display_skus) {
        String skuValue = "";
        if (display_skus == null) {
            skuValue = "";
        } else {
            skuValue = "";
            if (display_skus.Color != null) {
                skuValue += "Color <b>" + display_skus.Color + "</b><br>";
            }
            if (display_skus.Size != null) {
                skuValue += "Size <b>" + display_skus.Size + "</b>";
            }
        }
        return skuValue;
    }

    /**
     * View holder cached on each row through setTag, so recycled rows skip the findViewById
     * lookups.
     */
    private class Holder {
        ImageView goodsImage;
        TextView titleText, priceText, goodsQtyTxt, skuText;
    }

    /**
     * Row adapter over the order items; inner and non-static, so it uses the activity's inflater,
     * image loader and getDisplaySku.
     */
    public class CheckOutListAdapter extends BaseAdapter {
        private ArrayList<OrderItem> mOderItemList;

        public CheckOutListAdapter(Context c, ArrayList<OrderItem> orderItemList) {
            mOderItemList = orderItemList;
        }

        @Override
        public int getCount() {//返回数量
            // A null list counts as empty instead of throwing.
            return mOderItemList != null ? mOderItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mOderItemList != null ? mOderItemList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder holder = null;
            // A new row is inflated only when no recycled view is offered; otherwise its holder
            // comes back from the tag.
            if (convertView == null) {

                holder = new Holder();
                // 获得自定义布局视图
                convertView = mInflater.inflate(
                        R.layout.item_checkout_success, null);
                holder.goodsImage = (ImageView) convertView
                        .findViewById(R.id.order_img);
                holder.titleText = (TextView) convertView
                        .findViewById(R.id.order_txt);
                holder.priceText = (TextView) convertView
                        .findViewById(R.id.order_price);
                holder.skuText = (TextView) convertView
                        .findViewById(R.id.order_sku);
                holder.goodsQtyTxt = (TextView) convertView
                        .findViewById(R.id.order_qty);
                convertView.setTag(holder);

            } else {
                holder = (Holder) convertView.getTag();
            }
            mImageLoader.loadImage(mOderItemList.get(position).thumbnail_img_url, holder.goodsImage);
            holder.titleText
                    .setText(mOderItemList.get(position).item_name);
            OrderItem orderItem = mOderItemList.get(position);

            // The price reads as currency code, a space, the currency symbol, then the formatted
            // total_price.
            String fu = AppConfigUtil.getInstance().getSymbold(orderItem.currency);
            double total_price = Double.valueOf(orderItem.total_price);
            if (AppUtil.isAllZero(total_price)) {
                holder.priceText.setText(orderItem.currency + " " + fu + BabyTextUtil.getPriceText(orderItem.currency, total_price));
            } else {
                holder.priceText.setText(orderItem.currency + " " + fu + BabyTextUtil.getPriceText(orderItem.currency, total_price));
            }
            String skuStr = getDisplaySku(orderItem.display_skus);
            // Visibility is set on both branches because a recycled row may still carry the state
            // of its previous item.
            if (TextUtils.isEmpty(skuStr)) {
                holder.skuText.setVisibility(View.GONE);
            } else {
                holder.skuText.setVisibility(View.VISIBLE);
                // fromHtml turns the bold tags and line break from getDisplaySku into styled text.
                holder.skuText.setText(Html.fromHtml(skuStr));
            }
            // Quantity is shown as "qty " followed by the raw item_qty string.
            holder.goodsQtyTxt.setText("qty " + orderItem.item_qty);
            return convertView;
        }
    }
}
