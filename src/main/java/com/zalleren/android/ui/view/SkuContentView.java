/*
 * Shows a product's option-selection panel: a header with image, name and group-buy info, one row
 * per product attribute, then a quantity stepper and a shipping-time row, all stacked inside
 * mSkuList by initSkuList. The user's choices are kept in mSelectedSku, one SelectSku per
 * attribute in product order, and the three get*SkuValue methods turn that list into sorted keys
 * or payload strings. Stock limits loaded by initAvailBelSkus are checked on each option click and
 * cap the quantity stepper through tmpMax. initSkuList must run before setDefaultClick,
 * updateProcessingTime or any quantity click, since they read views it creates.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.design.R;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.Sku;
import com.zalleren.android.model.Value;
import com.zalleren.android.ui.adapter.CustomLineWrapAdapter;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.ui.widget.LimitLinearLayout;
import com.zalleren.android.ui.widget.linewrap.LineWrapView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sku内容区域
 */
public class SkuContentView extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener, AdapterView.OnItemClickListener {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Holds the attribute rows, then the quantity row, then the processing-time row, in that
     * order; setDefaultClick and updateProcessingTime find rows by counting from the end.
     */
    private LinearLayout mSkuList = null;
    private TextView timeType;
    private TextView shippingTime;
    private ImageView tdec;
    private ImageView tadd;
    private EditText mQtyedit = null;
    private TextView mProductName = null;
    private TextView mProductGroupBuyPrice = null;
    private RelativeLayout mGroupSponsorInfoLayout = null;
    private FixedShapeImageView mProductImage = null;
    private CircleImageView mGroupSponsorImage = null;
    private TextView mGroupSponsorName = null;
    private TextView mGroupBuyHint = null;

    private View mPopView;
    private GlideImageLoader mImageLoader;

    /**
     * One entry per product attribute, in the same order as ProductInfo.skus; rebuilt empty on
     * each initSkuList call.
     */
    private ArrayList<SelectSku> mSelectedSku;

    /**
     * Set only when the product has no attributes; it then stays true for this view, and
     * getNewSkuValue and getUpdateSkuValue return "".
     */
    private boolean mIsNosku = false;

    /**
     * Current quantity, kept between mMinQty and the active maximum by the stepper clicks and by
     * onItemClick.
     */
    private int mQty = 1;
    private int mMaxqTY = 1;
    private int mMinQty = 1;

    /**
     * Maps a combined key in the getSelectSkuValue format, such as "3_9|12_5", to the stock for
     * that combination; null until initAvailBelSkus finds a non-empty list.
     */
    private HashMap<String, Integer> mAvaiLbelSkus;

    /**
     * Stock limit for the currently selected combination, or -1 when the combination is not in
     * mAvaiLbelSkus and mMaxqTY applies instead.
     */
    private int tmpMax = -1;

    /**
     * The row that setCurrentSelectSkuData writes to; must be set first, or that call does
     * nothing.
     */
    private SelectSku mCurrentSelectSku;

    private Animation inAnimation;
    private Animation outAnimation;

    private IWrapViewItemClickListener mWrapViewItemClickListener;

    /**
     * Avatar images used when a group-buy sponsor has no picture; recycled and nulled in
     * releaseResource.
     */
    private TypedArray mRandomResArray;

    /**
     * Every LineWrapView built for a select row, kept so releaseResource can detach this view as
     * their click listener.
     */
    private ArrayList<LineWrapView> mWrapViewList;

    /**
     * Lets outside code react to an option click; onItemClick calls it before checking stock, so
     * any selection it records is already in place when the combined key is built.
     */
    public static interface IWrapViewItemClickListener {
        /**
         * Callback method to be invoked when an item in this LineWrapView has
         * been clicked.
         *
         * @param parent   The LineWrapView where the click happened.
         * @param view     The view within the AdapterView that was clicked (this
         *                 will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id       The row id of the item that was clicked.
         */
        void onWrapViewItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    /**
     * Selection state for one attribute: skuid and skumod come from the Sku, valueid is the chosen
     * value, customsku is a ready-made payload fragment that getUpdateSkuValue copies verbatim,
     * and editText is the row's text field.
     */
    public static class SelectSku {
        public String skuid;
        public EditText editText;
        public String valueid;
        public String customsku;
        public String skumod;
        public String mode_key;
    }

    public SkuContentView(Context context) {
        super(context);
        initialize(context, null);
    }

    public SkuContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public SkuContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    public void setSkuMinQty(int minQty) {
        // Also resets the current quantity, so calling this after the user has stepped the
        // quantity discards that choice; call it before initSkuList for the stepper to show the
        // new value.
        mMinQty = minQty;
        mQty = minQty;
    }

    public void setSkuMaxQty(int maxQty) {
        // A new maximum re-enables the add button, even if the current quantity already equals it;
        // the next add click then disables it again.
        mMaxqTY = maxQty;
        if (tadd != null) {
            tadd.setClickable(true);
            tadd.setImageResource(R.drawable.ic_qty_add);
        }
    }

    public void setWrapViewItemClickListener(IWrapViewItemClickListener wrapViewItemClickListener) {
        mWrapViewItemClickListener = wrapViewItemClickListener;
    }

    public void setCurrentSelectSku(SelectSku currentSelectSku) {
        mCurrentSelectSku = currentSelectSku;
    }

    public ArrayList<SelectSku> getSelectedSku() {
        return mSelectedSku;
    }

    /**
     * Does nothing when thumb_img is empty; paths that do not start with "http" are put after the
     * configured image host.
     */
    public void updateProductThumbImage(String thumb_img, String shape) {
        if (!TextUtils.isEmpty(thumb_img)) {
            if (mProductImage != null) {
                // Only the exact shape "rectangle" gets the square placeholder and a 1.34 scale;
                // any other value, null included, gets the default placeholder and scale 1.0.
                if ("rectangle".equals(shape)) {
                    mImageLoader.setPlaceHolderResId(R.drawable.product_placeholder_square);
                    mProductImage.setScale(1.34f);
                } else {
                    mImageLoader.setPlaceHolderResId(R.drawable.product_placeholder);
                    mProductImage.setScale(1.0f);
                }
                if (thumb_img.startsWith("http")) {
                    mImageLoader.loadImage(thumb_img, mProductImage);
                } else {
                    String imageURL = MatchInterfaceFactory.getMatchInterface().getImageHost() + thumb_img;
                    mImageLoader.loadImage(imageURL, mProductImage);
                }
            }
        }
    }

    public HashMap<String, Integer> getAvaiLbelSkus() {
        return mAvaiLbelSkus;
    }

    public boolean isNosku() {
        return mIsNosku;
    }

    public int getQty() {
        return mQty;
    }

    /**
     * Called from every constructor, so it clears any child views first and builds the panel from
     * R.layout.view_sku_content.
     */
    private void initialize(Context context, AttributeSet attrs) {
        this.removeAllViews();
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mImageLoader = new GlideImageLoader(context);
        mRandomResArray = context.getResources().obtainTypedArray(R.array.random_img);

        RelativeLayout containerLayout = (RelativeLayout) mInflater.inflate(R.layout.view_sku_content, null);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        this.addView(containerLayout, layoutParams);
        LimitLinearLayout mContentLayout = containerLayout.findViewById(R.id.sku_content_layout);
        // Caps the scrolling content at three fifths of the screen, so a 1920-pixel screen gives
        // at most 1152 pixels.
        mContentLayout.setMaxHeight(AppUtil.getScreenHeight() * 3 / 5);
        mSkuList = containerLayout.findViewById(R.id.sku_list);

        View btn_close = containerLayout.findViewById(R.id.sku_btn_close);
        btn_close.setOnClickListener(this);
        mProductName = containerLayout.findViewById(R.id.sku_product_name);
        mProductGroupBuyPrice = containerLayout.findViewById(R.id.sku_product_group_buy_price);
        mGroupBuyHint = containerLayout.findViewById(R.id.sku_group_buy_hint);
        mProductImage = containerLayout.findViewById(R.id.sku_product_image);
        mGroupSponsorName = containerLayout.findViewById(R.id.sku_group_sponsor_name);
        mGroupSponsorImage = containerLayout.findViewById(R.id.sku_group_sponsor_image);
        mGroupSponsorInfoLayout = containerLayout.findViewById(R.id.sku_group_sponsor_info_layout);
        mPopView = containerLayout.findViewById(R.id.sku_pop_view);
        // The error pop-up starts hidden; showPopMsg shows it and onAnimationEnd hides it again.
        mPopView.setVisibility(View.GONE);

        inAnimation = AnimationUtils.loadAnimation(context, R.anim.top_pop_in);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.top_pop_out);
        // Only the out animation reports back here, so onAnimationEnd runs when the pop-up has
        // finished sliding away, not after it slides in.
        outAnimation.setAnimationListener(this);
    }

    /**
     * sku内容区添加默认选项
     */
    public void setDefaultClick() {
        // Subtracting 2 skips the quantity and processing-time rows that initSkuList adds last,
        // leaving only the attribute rows.
        for (int j = 0; j < mSkuList.getChildCount() - 2; j++) {
            LineWrapView wrapView = (LineWrapView) mSkuList.getChildAt(j).findViewById(R.id.sku_wrap_view);
            if (wrapView != null) {
                for (int i = 0; i < wrapView.getChildCount(); i++) {
                    View view = wrapView.getChildAt(i);
                    if (view != null) {
                        TextView textView = view.findViewById(R.id.text_section);
                        Value v = (Value) textView.getTag();
                        // The first value not marked unavailable is clicked, which fires
                        // onItemClick, and the method returns at once without visiting later rows.
                        if (v != null && !"true".equals(v.unavailable)) {
                            wrapView.getChildAt(i).performClick();
                            return;
                        }
                    }
                }

                // When every value in this row is marked unavailable, its first value is clicked
                // anyway and the loop moves to the next row.
                View view = wrapView.getChildAt(0);
                if (view != null) {
                    view.performClick();
                }
            }
        }
    }

    /**
     * Pushes mQty into the quantity field after it has been changed from outside, such as through
     * setSkuMinQty.
     */
    public void updateSkuText() {
        if (mQtyedit != null) {
            mQtyedit.setText(mQty + "");
        }
    }

    /**
     * Writes into the last row of mSkuList, so initSkuList must have run; cn "1" shows the 24-hour
     * text with "24" in red and hides the hint, and any other value is shown as given in red with
     * the hint visible.
     */
    public void updateProcessingTime(String cn) {
        TextView timeInfo = (TextView) mSkuList.getChildAt(mSkuList.getChildCount() - 1).findViewById(R.id.sku_time_info);
        try {
            if (cn.equals("1")) {
                timeInfo.setText(" " + mContext.getResources().getString(R.string.sku_ships_in_24_hours));
                // The whole text is set to the dark color first, so only the two characters
                // covered by the span turn red.
                timeInfo.setTextColor(getResources().getColor(R.color.text_dark));
                // If the text lacks "24", indexOf returns -1 and setSpan throws
                // IndexOutOfBoundsException. The catch below then leaves the text in the first
                // color and the R.id.sku_time_hint view still showing.
                int factor = timeInfo.getText().toString().indexOf("24");
                SpannableStringBuilder spanStr = new SpannableStringBuilder(timeInfo.getText().toString());
                ForegroundColorSpan span = new ForegroundColorSpan(mContext.getResources().getColor(R.color.price_red));
                spanStr.setSpan(span, factor, factor + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                timeInfo.setText(spanStr);
                mSkuList.getChildAt(mSkuList.getChildCount() - 1).findViewById(R.id.sku_time_hint).setVisibility(View.GONE);
            } else {
                timeInfo.setTextColor(mContext.getResources().getColor(R.color.price_red));
                timeInfo.setText(cn);
                mSkuList.getChildAt(mSkuList.getChildCount() - 1).findViewById(R.id.sku_time_hint).setVisibility(View.VISIBLE);
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化拼团信息
     */
    public void initGroupBuySponsorInfo(boolean needSponsor, String headerImg, String sponsor, int defaulHeaderIndex, boolean stating) {
        // Three layouts: with a sponsor, all four views are shown; while starting a group
        // (stating), the hint and price show but the sponsor stays hidden; otherwise all four are
        // hidden.
        if (needSponsor) {
            // The literal string "null" is handled as a missing picture, the same as an empty one.
            if (TextUtils.isEmpty(headerImg) || "null".equals(headerImg)) {
                // With no avatar array, the sponsor image keeps whatever picture it already had.
                if (mRandomResArray != null && mRandomResArray.length() > 0) {
                    // The index wraps into the seven default avatars, so index 10 picks entry 3.
                    // R.drawable.ic_avatar_default is used if the array has no resource there.
                    mGroupSponsorImage.setImageResource(mRandomResArray.getResourceId(defaulHeaderIndex % 7, R.drawable.ic_avatar_default));
                }
            } else {
                if (headerImg.startsWith("http")) {
                    mImageLoader.loadImage(headerImg, mGroupSponsorImage);
                } else {
                    String imageURL = MatchInterfaceFactory.getMatchInterface().getImageHost() + headerImg;
                    mImageLoader.loadImage(imageURL, mGroupSponsorImage);
                }
            }
            mGroupSponsorImage.setVisibility(View.VISIBLE);
            mGroupSponsorName.setText(sponsor);
            mGroupSponsorName.setVisibility(View.VISIBLE);
            mGroupBuyHint.setVisibility(View.VISIBLE);
            mProductGroupBuyPrice.setVisibility(View.VISIBLE);
        } else if (stating) {
            mGroupBuyHint.setVisibility(View.VISIBLE);
            mProductGroupBuyPrice.setVisibility(View.VISIBLE);
            mGroupSponsorImage.setVisibility(View.INVISIBLE);
            mGroupSponsorName.setVisibility(View.INVISIBLE);
        } else {
            mGroupSponsorImage.setVisibility(View.INVISIBLE);
            mGroupSponsorName.setVisibility(View.INVISIBLE);
            mGroupBuyHint.setVisibility(View.INVISIBLE);
            mProductGroupBuyPrice.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds all rows from the product; a null product leaves the panel as it was. Group-buy
     * views are only switched on here, never off.
     */
    public void initSkuList(ProductInfo mProductInfo) {
        if (mProductInfo != null) {
            String imageURL = mProductInfo.cateShapeImgs.get("grid").getImgUrl("square");
            if (!TextUtils.isEmpty(imageURL)) {
                mImageLoader.setPlaceHolderResId(R.drawable.product_placeholder);
                mImageLoader.loadImage(imageURL, mProductImage);
            }
            mProductName.setText(mProductInfo.item_name);
            if (mProductInfo.is_group_buying) {
                String symbol = AppConfigUtil.getInstance().getSymbold(mProductInfo.currency);
                mProductGroupBuyPrice.setText(symbol + BabyTextUtil.getPriceText(mProductInfo.currency, mProductInfo.group_buying_price.doubleValue()));
                mProductGroupBuyPrice.setVisibility(View.VISIBLE);
                mGroupBuyHint.setVisibility(View.VISIBLE);
            }
            // Clearing the rows and lists here makes repeated calls replace, rather than add to,
            // the earlier attribute rows.
            mSkuList.removeAllViews();

            mSelectedSku = new ArrayList<SelectSku>();
            mWrapViewList = new ArrayList<LineWrapView>();
            if (mProductInfo.skus != null && mProductInfo.skus.size() > 0) {
                int size = mProductInfo.skus.size();
                for (int i = 0; i < size; i++) {
                    SelectSku sk = new SelectSku();
                    mSelectedSku.add(sk);
                    Sku sku = mProductInfo.skus.get(i);
                    View skuView = mInflater.inflate(R.layout.sku_attr, null);
                    TextView textView = skuView.findViewById(R.id.title);
                    textView.setText(sku.title);
                    EditText editText = skuView.findViewById(R.id.sku_edit);
                    sk.editText = editText;
                    sk.skuid = sku.sku_id;
                    sk.mode_key = sku.mode_key;
                    sk.skumod = sku.mode;
                    // Select rows hide the text field and get a wrap view of values; custom_name
                    // is passed only when the attribute has child entries.
                    if ("select".equals(sku.mode)) {
                        editText.setVisibility(View.GONE);
                        if (sku.child != null && sku.child.size() > 0) {
                            showSkuSelect(skuView, i, sku, sku.custom_name);
                        } else {
                            showSkuSelect(skuView, i, sku, null);
                        }
                    } else {
                        editText.setVisibility(View.VISIBLE);
                        // Text rows have no value to choose, so the first value's id is taken at
                        // once and the row counts as chosen once its text is not empty.
                        sk.valueid = sku.values.get(0).value_id;
                    }
                    mSkuList.addView(skuView);
                }
            } else {
                // A product without attributes still gets the quantity and time rows below.
                mIsNosku = true;
            }

            View qtyView = mInflater.inflate(R.layout.sku_qty, null);
            qtyView.setOnClickListener(this);
            mQtyedit = qtyView.findViewById(R.id.sku_edit);
            // The quantity field is display-only; it changes only through the add and minus
            // buttons or from code.
            mQtyedit.setFocusable(false);
            mQtyedit.setText(mQty + "");
            mQtyedit.setGravity(android.view.Gravity.CENTER);
            tadd = qtyView.findViewById(R.id.sku_qty_add);
            tadd.setOnClickListener(this);
            tdec = qtyView.findViewById(R.id.sku_qty_dec);
            tdec.setOnClickListener(this);
            // The minus button always starts disabled, whatever the starting quantity.
            tdec.setImageResource(R.drawable.ic_qty_minus_disabled);
            tdec.setClickable(false);
            mSkuList.addView(qtyView);

            View timelayout = mInflater.inflate(R.layout.sku_processing_time, null);
            timeType = timelayout.findViewById(R.id.sku_time_type);
            // Any shipping_time_type other than "0", "1" or "2" leaves the type label as the
            // layout set it.
            if ("1".equals(mProductInfo.shipping_time_type)) {
                timeType.setText("(" + getResources().getString(R.string.sku_shipping_time) + "):");
            } else if ("0".equals(mProductInfo.shipping_time_type)) {
                timeType.setText("(" + getResources().getString(R.string.sku_processing_time) + "):");
            } else if ("2".equals(mProductInfo.shipping_time_type)) {
                timeType.setText("(" + getResources().getString(R.string.sku_delivery_time) + "):");
            }

            shippingTime = timelayout.findViewById(R.id.sku_shipping_time);
            // Builds " min-max " from the two bounds: min "3" and max "5" give " 3-5 ", max alone
            // "5" gives " 5 ", and neither leaves only spaces, in which case the layout text is
            // kept.
            String tmpStr = " ";
            if (mProductInfo.shipping_time_min != null) {
                tmpStr += mProductInfo.shipping_time_min.trim();
            }
            if (mProductInfo.shipping_time_max != null) {
                if (!"".equals(tmpStr.trim())) {
                    tmpStr += "-";
                }
                tmpStr += mProductInfo.shipping_time_max.trim();
            }
            tmpStr += " ";
            if (!"".equals(tmpStr.trim())) {
                shippingTime.setText(tmpStr);
                shippingTime.setTextColor(mContext.getResources().getColor(R.color.price_red));
            }
            mSkuList.addView(timelayout);
        }
    }

    /**
     * position is the attribute's index, handed to the adapter; this view becomes the item
     * listener, so option clicks reach onItemClick.
     */
    private void showSkuSelect(View skuview, int position, Sku sku, String customName) {
        LineWrapView wrapView = skuview.findViewById(R.id.sku_wrap_view);
        wrapView.setDividerWidth((int) getResources().getDimension(R.dimen.spacing_small));
        wrapView.setDividerHeight((int) getResources().getDimension(R.dimen.spacing_small));
        CustomLineWrapAdapter adapter = new CustomLineWrapAdapter(mContext, position, sku.values, customName);
        wrapView.setAdapter(adapter);
        wrapView.setOnItemClickListener(this);
        mWrapViewList.add(wrapView);
    }

    // 显示错误弹窗信息
    public void showPopMsg(String mag) {
        TextView errorMsg = mPopView.findViewById(R.id.sku_pop_error_msg);
        errorMsg.setText(mag);
        try {
            mPopView.setVisibility(View.VISIBLE);
            mPopView.startAnimation(inAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPopView.startAnimation(outAnimation);
            }
        }, 1000);
    }


    //初始化可用库存SKU组合
    public void initAvailBelSkus(ProductInfo mProductInfo) {
        if (mProductInfo == null) {
            return;
        }
        try {
            JSONArray jsonArr = mProductInfo.stock_availble_skus;
            // A null or empty list leaves any map from an earlier call in place.
            if (jsonArr != null && jsonArr.length() > 0) {
                mAvaiLbelSkus = new HashMap<String, Integer>();
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONArray tmpArr = jsonArr.optJSONArray(i);
                    if (tmpArr != null && tmpArr.length() >= 2) {
                        String skuStr = tmpArr.optString(0);
                        skuStr = skuStr.trim();
                        int maxNum = tmpArr.optInt(1);
                        mAvaiLbelSkus.put(skuStr, maxNum);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the stock lookup key, or "" when any select row has neither a value nor custom data,
     * or any text row is empty.
     */
    public String getSelectSkuValue() {
        String combinesku = "";

        if (mSelectedSku == null) {
            return combinesku;
        }

        for (int i = 0; i < mSelectedSku.size(); i++) {
            SelectSku sk = mSelectedSku.get(i);
            if ("select".equals(sk.skumod)) {
                if (sk.valueid == null && TextUtils.isEmpty(sk.customsku)) {
                    return "";
                }
            } else {
                if (TextUtils.isEmpty(sk.editText.getText().toString())) {
                    return "";
                }
            }
        }

        // Sorting a copy by numeric skuid, then numeric valueid, makes the key independent of row
        // order: skuid "12" value "5" and skuid "3" value "9" give "3_9|12_5".
        ArrayList<SelectSku> tmp = new ArrayList<>();
        tmp.addAll(mSelectedSku);
        Collections.sort(tmp, new Comparator<SelectSku>() {
            @Override
            public int compare(SelectSku arg0, SelectSku arg1) {
                int result;
                int skuID0 = Integer.parseInt(arg0.skuid);
                int skuID1 = Integer.parseInt(arg1.skuid);
                if ((result = skuID0 - skuID1) == 0) {
                    int valueID0 = Integer.parseInt(arg0.valueid);
                    int valueID1 = Integer.parseInt(arg1.valueid);
                    result = valueID0 - valueID1;
                }
                return result;
            }
        });

        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < tmp.size(); i++) {
            SelectSku sk = tmp.get(i);
            sBuilder.append(sk.skuid);
            sBuilder.append("_");
            sBuilder.append(sk.valueid);
            if (i != tmp.size() - 1) {
                sBuilder.append("|");
            }
        }
        combinesku = sBuilder.toString();
        combinesku = combinesku.trim();
        return combinesku;
    }

    /**
     * Gives the selection as a JSON-like list of pairs, such as [[3,9],[12,5]] for the rows above;
     * unlike getSelectSkuValue it does not check whether every row has a value.
     */
    public String getNewSkuValue() {
        if (mIsNosku) {
            return "";
        }

        String newSkuValue = "";

        if (mSelectedSku == null) {
            return newSkuValue;
        }
        ArrayList<SelectSku> tmp = new ArrayList<SelectSku>();
        tmp.addAll(mSelectedSku);
        Collections.sort(tmp, new Comparator<SelectSku>() {
            @Override
            public int compare(SelectSku arg0, SelectSku arg1) {
                int result;
                int skuID0 = Integer.parseInt(arg0.skuid);
                int skuID1 = Integer.parseInt(arg1.skuid);
                if ((result = skuID0 - skuID1) == 0) {
                    int valueID0 = Integer.parseInt(arg0.valueid);
                    int valueID1 = Integer.parseInt(arg1.valueid);
                    result = valueID0 - valueID1;
                }
                return result;
            }
        });

        // An empty selection list gives "[]".
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("[");
        for (int i = 0; i < tmp.size(); i++) {
            SelectSku sk = tmp.get(i);
            sBuilder.append("[");
            sBuilder.append(sk.skuid);
            sBuilder.append(",");
            sBuilder.append(sk.valueid);
            sBuilder.append("]");
            if (i != tmp.size() - 1) {
                sBuilder.append(",");
            }
        }
        sBuilder.append("]");
        newSkuValue = sBuilder.toString();
        return newSkuValue;
    }

    /**
     * Gives a JSON-like object with one entry per attribute in the same sorted order as the other
     * two builders.
     */
    public String getUpdateSkuValue() {
        String updateSkuValue = "";
        if (mIsNosku) {
            return updateSkuValue;
        }

        if (mSelectedSku == null) {
            return updateSkuValue;
        }

        ArrayList<SelectSku> tmp = new ArrayList<SelectSku>();
        tmp.addAll(mSelectedSku);
        Collections.sort(tmp, new Comparator<SelectSku>() {
            @Override
            public int compare(SelectSku arg0, SelectSku arg1) {
                int result;
                int skuID0 = Integer.parseInt(arg0.skuid);
                int skuID1 = Integer.parseInt(arg1.skuid);
                if ((result = skuID0 - skuID1) == 0) {
                    int valueID0 = Integer.parseInt(arg0.valueid);
                    int valueID1 = Integer.parseInt(arg1.valueid);
                    result = valueID0 - valueID1;
                }
                return result;
            }
        });

        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("{");
        for (int i = 0; i < tmp.size(); i++) {
            SelectSku sk = tmp.get(i);
            // A row with customsku adds that text verbatim, with no quoting; other rows are
            // written as quoted pairs.
            if (!TextUtils.isEmpty(sk.customsku)) {
                sBuilder.append(sk.customsku);
            } else {
                sBuilder.append("\"");
                if ("select".equals(sk.skumod)) {
                    // Select rows give "skuid":"valueid", such as "3":"9"; text rows use mode_key
                    // followed by valueid as the key and the typed text as the value, such as
                    // "k7":"red".
                    sBuilder.append(sk.skuid).append("\":\"").append(sk.valueid);
                } else {
                    sBuilder.append(sk.mode_key).append(sk.valueid).append("\":\"").append(escapeText(sk.editText.getEditableText().toString()));
                }
                sBuilder.append("\"");
            }
            if (i != tmp.size() - 1) {
                sBuilder.append(",");
            }
        }
        sBuilder.append("}");
        updateSkuValue = sBuilder.toString();
        return updateSkuValue;
    }

    /**
     * JSONObject.quote adds surrounding quotes and escapes the text; the outer quotes are cut off
     * so the caller can add its own, turning a"b into a\"b.
     */
    private static String escapeText(String text) {
        String quoted = JSONObject.quote(text);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * Also resets the row's text field to the default quantity string from resources.
     */
    public void setCurrentSelectSkuData(String customsku) {
        if (mCurrentSelectSku != null) {
            mCurrentSelectSku.customsku = customsku;
            mCurrentSelectSku.editText.setText(mContext.getResources().getString(R.string.sku_default_qty));
        }
    }

    /**
     * Detaches listeners and frees the avatar array; mContext is nulled, so later calls that read
     * it, such as updateProcessingTime or setCurrentSelectSkuData, would fail, and the view should
     * not be reused afterwards.
     */
    public void releaseResource() {
        if (mWrapViewList != null) {
            for (int i = 0; i < mWrapViewList.size(); i++) {
                mWrapViewList.get(i).setOnItemClickListener(null);
            }
            mWrapViewList.clear();
        }
        if (mSelectedSku != null) {
            mSelectedSku.clear();
        }
        if (mPopView != null) {
            mPopView.setAnimation(null);
        }
        if (mRandomResArray != null) {
            mRandomResArray.recycle();
            mRandomResArray = null;
        }
        if (mContext != null) {
            mContext = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two stepper buttons are handled; the close button and the quantity row also
        // send clicks here but fall through with no action.
        switch (v.getId()) {
            case R.id.sku_qty_dec:
                // From quantity 2 with minimum 1, this step gives 1 and greys the minus icon but
                // leaves it clickable; the next click reaches the else branch and disables it.
                if (mQty > mMinQty) {
                    mQty--;
                    tadd.setClickable(true);
                    tadd.setImageResource(R.drawable.ic_qty_add);
                    mQtyedit.setText(mQty + "");
                    if (mQty <= mMinQty) {
                        tdec.setImageResource(R.drawable.ic_qty_minus_disabled);
                    } else {
                        tdec.setClickable(true);
                        tdec.setImageResource(R.drawable.ic_qty_minus);
                    }
                } else {
                    tdec.setImageResource(R.drawable.ic_qty_minus_disabled);
                    tdec.setClickable(false);
                }
                break;
            case R.id.sku_qty_add:
                // A stock limit replaces mMaxqTY only when it is above zero.
                int maxNum = mMaxqTY;
                if (tmpMax > 0) {
                    maxNum = tmpMax;
                }
                if (mQty >= maxNum) {
                    tadd.setClickable(false);
                    tadd.setImageResource(R.drawable.ic_qty_add_disabled);
                } else {
                    mQty++;
                    tdec.setClickable(true);
                    tdec.setImageResource(R.drawable.ic_qty_minus);
                    mQtyedit.setText(mQty + "");
                    // Reaching the maximum greys the add icon but keeps it clickable; the next
                    // click disables it in the first branch.
                    if (mQty >= maxNum) {
                        tadd.setImageResource(R.drawable.ic_qty_add_disabled);
                    } else {
                        tadd.setClickable(true);
                        tadd.setImageResource(R.drawable.ic_qty_add);
                    }
                }
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The outside listener runs first, so the key below is built from the selection after this
        // click.
        if (mWrapViewItemClickListener != null) {
            mWrapViewItemClickListener.onWrapViewItemClick(parent, view, position, id);
        }

        String combinesku = getSelectSkuValue();
        // With stock 2 for the chosen combination and quantity 4, the quantity drops to 2 and the
        // add button is disabled.
        if (mAvaiLbelSkus != null && mAvaiLbelSkus.containsKey(combinesku)) {
            tmpMax = mAvaiLbelSkus.get(combinesku);
            if (mQty > tmpMax) {
                mQty = tmpMax;
                mQtyedit.setText(mQty + "");
                tadd.setClickable(false);
                tadd.setImageResource(R.drawable.ic_qty_add_disabled);
            }
        } else {
            // A combination missing from the map, or an incomplete selection whose key is "",
            // clears the stock limit.
            tmpMax = -1;
        }
        // Re-enables the add button when the quantity is now below the limit, as after moving to a
        // combination with more stock.
        int limit = tmpMax >= 0 ? tmpMax : mMaxqTY;
        if (mQty < limit) {
            tadd.setClickable(true);
            tadd.setImageResource(R.drawable.ic_qty_add);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing the finished animation before hiding keeps the pop-up from being redrawn at its
        // end position.
        mPopView.setAnimation(null);
        mPopView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
