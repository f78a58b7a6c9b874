/*
 * Renders a product's promotions as rows inside a custom RelativeLayout, with an icon that
 * switches between a collapsed summary and a full list. setData stores the ProductInfo and its
 * PromotionInfor. showFirstThree then builds the short list through initPromotionTitleItem, and
 * each click on the icon alternates between that list and showAll, which builds every row through
 * initPromotionDetailItem. Both dispatch on each promotion's promotionType string to a builder.
 * The builder inflates item_promotion, fills its text with HTML from string resources, picks an
 * icon, hides the separator on the first row and appends the row to mPromotionContainer. Category
 * rows carry their Promotion as a view tag and call the listener given to
 * setIntentOnClickListener. The expand icon's visibility comes from the shape of the list and,
 * after layout, from whether any one-line summary was truncated.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.text.Html;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.PromotionInfor;
import com.zalleren.android.util.AppConfigUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * All four constructors funnel into initialize, so the inflated container, the row parent and the
 * icon exist from construction on, while promotion data arrives only later through setData.
 */
public class PromotionRelaytiveLayout extends RelativeLayout {
    /**
     * Parent of every promotion row; showFirstThree and showAll both clear it before adding rows,
     * so rows never pile up across toggles.
     */
    LinearLayout mPromotionContainer;
    double mSalePrice;
    /**
     * Expand/collapse icon; its image follows mIsDetailShown, and its visibility is set by
     * showFirstThree and by the posted truncation check in isElip.
     */
    ImageView mPromotionIC;
    Context mContext;
    ProductInfo mProductInfo;
    PromotionInfor mPromotionInfor;
    /**
     * Currency code for the collapsed rows' symbol; setData copies it from the product and
     * setCurrency can override it afterwards, whereas expanded rows read mProductInfo.currency
     * directly.
     */
    String currency;
    /**
     * Click handler for category rows; it receives the TextView whose tag holds the Promotion.
     * Rows built while this is still null get no handler.
     */
    View.OnClickListener mListener;
    /**
     * False means collapsed, so the first click on the icon expands.
     */
    boolean mIsDetailShown = false;
    /**
     * System inflater used by every row builder, so initialize must have run before any of them.
     */
    LayoutInflater mInflater;

    public PromotionRelaytiveLayout(Context context) {
        super(context);
        initialize(context);
    }

    public PromotionRelaytiveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public PromotionRelaytiveLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context);
    }

    public PromotionRelaytiveLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context);
    }

    /**
     * Only stores the product and shows this view; no rows are built until showFirstThree or the
     * icon toggle runs, and both need productInfo.promotionInfor to be non-null. mIsDetailShown is
     * not reset here, so if the view was expanded the next click collapses.
     */
    public void setData(ProductInfo productInfo) {
        mProductInfo = productInfo;
        mSalePrice = productInfo.sale_price;
        currency = productInfo.currency;
        mPromotionInfor = productInfo.promotionInfor;
        setVisibility(VISIBLE);
    }

    /**
     * Read when rows are built, so rows created earlier keep the listener that was current at that
     * time.
     */
    public void setIntentOnClickListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Delegates unchanged to RelativeLayout.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Affects only collapsed rows built afterwards via initPromotionTitleItem; expanded rows take
     * the product's own currency.
     */
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Clears any children first so this view holds exactly one inflated item_promotions container.
     * Inflating with a null root drops the layout params declared on that root, and addView then
     * gives it default params. mOnClickListener is already set when this runs, because instance
     * field initializers run before the constructor body calls initialize.
     */
    private void initialize(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        removeAllViews();
        RelativeLayout container = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_promotions,
                null);
        addView(container);
        mPromotionContainer = container.findViewById(R.id.linearlayout_promotions_Container);
        mPromotionIC = container.findViewById(R.id.expandImg);
        mPromotionIC.setOnClickListener(mOnClickListener);
    }

    /**
     * When expanded, it restores the collapsed icon and rebuilds the short list; otherwise it
     * rebuilds the full list and shows the down icon. The flag is flipped only after the rows are
     * rebuilt.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mIsDetailShown) {
                mPromotionIC.setImageResource(R.drawable.icon_discount);
                showFirstThree();
                mIsDetailShown = false;
            } else {
                showAll();
                mPromotionIC.setImageResource(R.drawable.icon_discount_down);
                mIsDetailShown = true;
            }
        }
    };

    /**
     * Builds the collapsed list from the first entries of promotionArrayList. When the list starts
     * with free_shipping_module followed by shipping_single, title mode skips the single row, so
     * the limit rises to four to still give three rows. For example, five promotions [module,
     * single, a, b, c] give count 4, entries 0 to 3, and rows for module, a and b. Lists of three
     * or fewer are shown whole.
     */
    public void showFirstThree() {
        mPromotionContainer.removeAllViews();
        int count = mPromotionInfor.promotionArrayList.size();

        if (count > 3 && isContainsShippingModuleShippingSingle()) {
            count = 4;
        } else if (count > 3 && !isContainsShippingModuleShippingSingle()) {
            count = 3;
        }

        for (int k = 0; k < count; k++) {
            initPromotionTitleItem(mPromotionInfor.promotionArrayList.get(k), k);
        }

        // Set after the rows are added. The isElip runnables posted while those rows were built
        // run later on the UI thread, so a truncated summary can still make the icon visible after
        // this sets it GONE.
        if (isShowExpandedIcon()) {
            mPromotionIC.setVisibility(View.VISIBLE);
        } else {
            mPromotionIC.setVisibility(View.GONE);
        }

    }

    //全部显示
    private void showAll() {
        // Rebuilds every promotion in detail mode, skipping null entries. The list index is passed
        // on, so every row built for index 0, including all detail rows of a shipping_single at
        // the top, hides its separator.
        mPromotionContainer.removeAllViews();
        for (int i = 0; i < mPromotionInfor.promotionArrayList.size(); i++) {
            PromotionInfor.Promotion promotion = mPromotionInfor.promotionArrayList.get(i);
            if (promotion != null) {
                initPromotionDetailItem(promotion, i);
            }
        }
    }

    //promotion 是每一个类型里面的内容，对应于优惠接口返回的优惠类型layout
    public void initPromotionDetailItem(PromotionInfor.Promotion promotion, int i) {
        // Expanded form: shipping_single and shipping_group get one row per entry in
        // promotionList, the other known types get one row that combines all their details, and an
        // unknown type adds nothing. The symbol is looked up from mProductInfo.currency rather
        // than the currency field.
        String currencySymbol = AppConfigUtil.getInstance().getSymbold(mProductInfo.currency);
        // price_single and price_group share one builder, as do quantity_single and
        // quantity_group; the single/group distinction only affects the data they receive.
        switch (promotion.promotionType) {
            case "free_shipping_module":
                addFreeShippingModuleLayout(false, i);
                break;
            case "shipping_single":
                for (int k = 0; k < promotion.promotionList.size(); k++)
                    addShippingSinglePromotionLayout(k, currencySymbol, promotion, false, i);
                break;
            case "shipping_group":
                for (int k = 0; k < promotion.promotionList.size(); k++)
                    addShippingPromotionLayout(k, currencySymbol, promotion, false, i);
                break;
            case "amount_group":
                addAmountGroupItemLayout(0, currencySymbol, promotion, false, i);
                break;
            case "reward_effect_value":
                mPromotionContainer.addView(addOrderRewardLayout(false, i));
                break;
            case "price_single":
                addPricePromotionItemLayout(currencySymbol, promotion, false, i);
                break;
            case "price_group":
                addPricePromotionItemLayout(currencySymbol, promotion, false, i);
                break;
            case "quantity_single":
                addQuantityItemLayout(currencySymbol, promotion, false, i);
                break;
            case "quantity_group":
                addQuantityItemLayout(currencySymbol, promotion, false, i);
                break;
            default:
                break;
        }
    }

    /**
     * True only when there are at least two promotions and the first two are exactly
     * free_shipping_module then shipping_single, in that order; the same types at other positions
     * do not count. This pair drives the four-entry limit, the skipped single row in title mode,
     * separator hiding and the expand icon.
     */
    public boolean isContainsShippingModuleShippingSingle() {
        boolean isShowItem = false;
        if (mPromotionInfor.promotionArrayList.size() >= 2) {
            if (mPromotionInfor.promotionArrayList.get(0).promotionType.equals("free_shipping_module")
                    && mPromotionInfor.promotionArrayList.get(1).promotionType.equals("shipping_single")) {
                isShowItem = true;
            }
        }
        return isShowItem;
    }

    /**
     * Collapsed form: shipping_single and shipping_group show only detail 0, so their
     * promotionList must not be empty. Amount, price and quantity rows still combine every detail,
     * but are then clipped by single-line or two-line ellipsis.
     */
    public void initPromotionTitleItem(PromotionInfor.Promotion promotion, int i) {
        String currencySymbol = AppConfigUtil.getInstance().getSymbold(currency);
        /*==防止shipping_Single重复添加==*/
        switch (promotion.promotionType) {
            case "free_shipping_module":
                addFreeShippingModuleLayout(true, i);
                break;
            case "shipping_single":
                // Skipped when the leading pair exists, so the free-shipping module row stands for
                // both in the collapsed list.
                if (!isContainsShippingModuleShippingSingle())
                    addShippingSinglePromotionLayout(0, currencySymbol, promotion, true, i);
                break;
            case "shipping_group":
                addShippingPromotionLayout(0, currencySymbol, promotion, true, i);
                break;
            case "amount_group":
                addAmountGroupItemLayout(0, currencySymbol, promotion, true, i);
                break;
            case "reward_effect_value":
                mPromotionContainer.addView(addOrderRewardLayout(true, i));
                break;

            case "price_single":
                addPricePromotionItemLayout(currencySymbol, promotion, true, i);
                break;
            case "price_group":
                addPricePromotionItemLayout(currencySymbol, promotion, true, i);
                break;
            case "quantity_single":
                addQuantityItemLayout(currencySymbol, promotion, true, i);
                break;
            case "quantity_group":
                addQuantityItemLayout(currencySymbol, promotion, true, i);
                break;
            default:
                break;
        }
    }

    public void addFreeShippingModuleLayout(boolean isTitle, int i) {
        // Each row is a fresh item_promotion inflated with a null root, so its XML layout params
        // are dropped and the container's defaults apply when it is added.
        RelativeLayout freeShippingModuleLayout = (RelativeLayout) mInflater.inflate(R.layout.item_promotion, null);
        TextView freeShippingModuleTextView = freeShippingModuleLayout.findViewById(R.id
                .textView_promotionText);
        ImageView freeShippingModulePromotionIcon = freeShippingModuleLayout.findViewById(R.id
                .imageView_promotionIc);
        LinearLayout splitLayout = freeShippingModuleLayout.findViewById(R.id
                .linearlayout_splitLine);
        splitLayout.setVisibility(View.VISIBLE);
        freeShippingModulePromotionIcon.setVisibility(View.VISIBLE);
        // The module value is used as a shipping method code. airmail_track adds no row at all, so
        // a collapsed list can show one row fewer than its count. Other values are formatted and
        // added, but a value outside airmail, chinaups and ems leaves the inflated text and icon
        // untouched.
        if (!mPromotionInfor.free_shipping_module.equals("airmail_track")) {
            setFreeShippingModulePromotionLayout(mPromotionInfor.free_shipping_module, freeShippingModuleTextView,
                    freeShippingModulePromotionIcon);
            if (i == 0)
                splitLayout.setVisibility(View.GONE);
            mPromotionContainer.addView(freeShippingModuleLayout);
        }
    }

    /*
    添加shipping_single类型
    * */
    public void addShippingSinglePromotionLayout(int k, String currencySymbol, PromotionInfor.Promotion promotion, boolean
            isTitle, int i) {
        // Builds one row for detail k. A discount_off of 100 reads as free shipping by that
        // method; any other value is shown as a percentage off the shipping cost, e.g. 30 becomes
        // "30%". The <strong> markers in the formatted resource become orange font tags before
        // Html.fromHtml renders them.
        RelativeLayout promotionLayout = (RelativeLayout) mInflater.inflate(R.layout.item_promotion, null);
        TextView detailTextView = promotionLayout.findViewById(R.id.textView_promotionText);
        ImageView promotionIcon = promotionLayout.findViewById(R.id.imageView_promotionIc);
        LinearLayout splitLayout = promotionLayout.findViewById(R.id.linearlayout_splitLine);
        splitLayout.setVisibility(View.VISIBLE);
        String message = "";
        String categoryName = promotion.category_name;
        promotionIcon.setVisibility(View.VISIBLE);
        //遍历该品类下shipping单个
        PromotionInfor.PromotionDetail promotionDetail = promotion.promotionList.get(k);
        if (promotionDetail.discount_off == 100) {
            message = mContext.getString(R.string.str_item_page_free_shipping);
            message = String.format(message, getShippingType(promotionDetail.shipping_method));
            message = replaceColorText(message);
        } else if (promotionDetail.discount_off != 100) {
            message = mContext.getString(R.string.str_the_shipping_cost_of_item_page);
            message = String.format(message, promotionDetail.discount_off + "%", getShippingType(promotionDetail
                    .shipping_method));
            message = replaceColorText(message);
        }
        detailTextView.setText(Html.fromHtml(message));

        // Only the three known methods set an icon, and chinaups and ems share one drawable; any
        // other method keeps the inflated icon.
        switch (promotionDetail.shipping_method) {
            case "airmail":
                promotionIcon.setBackgroundResource(R.drawable.icon_airmail);
                break;
            case "chinaups":
                promotionIcon.setBackgroundResource(R.drawable.icon_ems);
                break;
            case "ems":
                promotionIcon.setBackgroundResource(R.drawable.icon_ems);
                break;
        }

        // && binds tighter than ||, so the separator hides for any title row, for index 0, or for
        // a row with an empty category when the leading module/single pair exists.
        if (isTitle || i == 0 || categoryName.equals("") && isContainsShippingModuleShippingSingle()) {
            splitLayout.setVisibility(View.GONE);
        }
        mPromotionContainer.addView(promotionLayout);
    }


    public void addShippingPromotionLayout(int k, String currencySymbol, PromotionInfor.Promotion promotion,
                                           boolean isTitle, int i) {
        // Shipping discount tied to an order subtotal. The category text takes one of three forms:
        // the underlined name for a category promotion, the overall string when is_all_order is
        // set, or empty. Four templates cover free versus partial shipping crossed with category
        // versus none. The subtotal goes through subZeroAndDot, so "49.00" shows as the symbol
        // plus "49".
        RelativeLayout promotionLayout = (RelativeLayout) mInflater.inflate(R.layout.item_promotion, null);
        TextView detailTextView = promotionLayout.findViewById(R.id.textView_promotionText);
        ImageView promotionIcon = promotionLayout.findViewById(R.id.imageView_promotionIc);
        LinearLayout splitLayout = promotionLayout.findViewById(R.id.linearlayout_splitLine);
        splitLayout.setVisibility(View.VISIBLE);

        String message = "";
        String categoryName = promotion.category_name;
        promotionIcon.setVisibility(View.VISIBLE);
        PromotionInfor.PromotionDetail promotionDetail = promotion.promotionList.get(k);
        // Only an underlined category with a non-empty category_id becomes clickable; the tag
        // carries the Promotion for mListener to read.
        if (!TextUtils.isEmpty(categoryName)) {
            if (!promotion.is_all_order) {
                categoryName = "<u>" + categoryName + "</u>";
                if (!TextUtils.isEmpty(promotion.category_id)) {
                    detailTextView.setTag(promotion);
                    detailTextView.setOnClickListener(mListener);
                }
            } else {
                categoryName = getResources().getString(R.string.str_item_page_overall);
            }

        }
        // categoryName here is the rewritten value from above, so the check sees the underlined or
        // overall text, not the raw category_name.
        if (promotionDetail.discount_off == 100 && categoryName.equals("")) {
            message = mContext.getString(R.string.str_order_of_value_item_page);
            message = String.format(message, getShippingType(promotionDetail.shipping_method), currencySymbol +
                    subZeroAndDot(promotionDetail.subtotal_min));
            message = replaceColorText(message);
        } else if (promotionDetail.discount_off == 100 && !categoryName.equals("")) {
            message = mContext.getString(R.string.str_on_item_page);
            message = String.format(message, getShippingType(promotionDetail.shipping_method), currencySymbol +
                    subZeroAndDot(promotionDetail.subtotal_min), categoryName);
            message = replaceColorText(message);
        } else if (promotionDetail.discount_off != 100 && categoryName.equals("")) {
            message = mContext.getString(R.string.str_order_of_value_cost);
            message = String.format(message, promotionDetail.discount_off + "%", getShippingType
                    (promotionDetail.shipping_method), currencySymbol + subZeroAndDot(promotionDetail.subtotal_min));
            message = replaceColorText(message);
        } else if (promotionDetail.discount_off != 100 && !categoryName.equals("")) {
            message = mContext.getString(R.string.str_off_on);
            message = String.format(message, promotionDetail.discount_off + "%", getShippingType(promotionDetail
                    .shipping_method), currencySymbol + subZeroAndDot(promotionDetail.subtotal_min), categoryName);
            message = replaceColorText(message);
        }


        detailTextView.setText(Html.fromHtml(message));
        switch (promotionDetail.shipping_method) {
            case "airmail":
                promotionIcon.setBackgroundResource(R.drawable.icon_airmail);
                break;
            case "chinaups":
                promotionIcon.setBackgroundResource(R.drawable.icon_ems);
                break;
            case "ems":
                promotionIcon.setBackgroundResource(R.drawable.icon_ems);
                break;
        }
        if (isTitle || i == 0 || categoryName.equals("") && isContainsShippingModuleShippingSingle()) {
            splitLayout.setVisibility(View.GONE);
        }
        // Collapsed rows are cut to one line with an end ellipsis. isElip then checks after layout
        // whether text was cut and, if so, shows the expand icon.
        if (isTitle) {
            detailTextView.setSingleLine();
            detailTextView.setEllipsize(TextUtils.TruncateAt.END);
            isElip(detailTextView);
        }
        mPromotionContainer.addView(promotionLayout);
    }


    /*==添加amount_group类型==*/
    public void addAmountGroupItemLayout(int k, String currencySymbol, PromotionInfor.Promotion promotion, boolean
            isTitle, int i) {
        // Joins every detail into one text separated by " | ", and only the first tier gets the
        // orange voucher label. For each tier, pricing_parameter is trimmed by subZeroAndDot, and
        // subtotal_min is rounded to a whole number and passed through subZeroAndDotTotal. For
        // example, pricing_parameter 50.0 gives "50", and subtotal_min "9.6" rounds to 10.0, whose
        // string "10.0" becomes "10+".
        ArrayList<PromotionInfor.PromotionDetail> promotionList = promotion.promotionList;
        RelativeLayout promotionLayout = (RelativeLayout) mInflater.inflate(R.layout.item_promotion, null);
        TextView detailTextView = promotionLayout.findViewById(R.id.textView_promotionText);
        ImageView promotionIcon = promotionLayout.findViewById(R.id.imageView_promotionIc);
        LinearLayout splitLayout = promotionLayout.findViewById(R.id.linearlayout_splitLine);
        StringBuilder allBuilder = new StringBuilder();
        for (int m = 0; m < promotionList.size(); m++) {
            // Math.round on a float returns an int, which is widened back to float here, so
            // String.valueOf normally ends in ".0", and subZeroAndDotTotal turns that into a
            // trailing "+".
            float total = Math.round(Float.valueOf(promotionList.get(m).subtotal_min));
            StringBuilder promoSb = null;
            if (m == 0) {
                promotionIcon.setVisibility(View.VISIBLE);
                splitLayout.setVisibility(View.VISIBLE);
                promotionIcon.setBackgroundResource(R.drawable.icon_reduction);
                int color = mContext.getResources().getColor(R.color.orange);
                String s = getColor(color);
                String frontStr = "<font color ='" + s + "'>" + mContext.getString(R.string.str_voucher_item_page) + " "
                        + "</font>";
                promoSb = new StringBuilder(frontStr);
                promoSb.append(" :");
                promoSb.append(String.format(mContext.getString(R.string.str_spend_save), currencySymbol +
                                subZeroAndDot(promotionList.get(m).pricing_parameter + ""), currencySymbol +
                                subZeroAndDotTotal(String.valueOf(total))
                        )
                );
            } else {
                promoSb = new StringBuilder();
                promoSb.append(String.format(mContext.getString(R.string.str_spend_of_saves), currencySymbol +
                                subZeroAndDot(promotionList.get(m).pricing_parameter + ""), currencySymbol +
                                subZeroAndDotTotal(String.valueOf(total))
                        )
                );
            }

            allBuilder = allBuilder.append(promoSb);
            // The whole accumulated text is run through replaceColorText again after each tier.
            // Earlier tiers have no <strong> left, so each pass only converts the newest tier's
            // markers.
            allBuilder = new StringBuilder(replaceColorText(allBuilder.toString()));
            // No separator after the last tier.
            if (m != (promotionList.size() - 1)) {
                allBuilder = allBuilder.append(" | ");
            }
        }
        //在 OVERALL或品类显示逻辑
        String categoryName = promotion.category_name;
        // Unlike the other builders, the category goes after all tiers, prefixed with " on ".
        if (!TextUtils.isEmpty(categoryName)) {
            if (!promotion.is_all_order) {
                categoryName = " on <u>" + categoryName + "</u>";
                if (!TextUtils.isEmpty(promotion.category_id)) {
                    detailTextView.setTag(promotion);
                    detailTextView.setOnClickListener(mListener);
                }
            } else {
                categoryName = getResources().getString(R.string.str_item_page_overall);
            }
        }
        allBuilder.append(categoryName);
        detailTextView.setText(Html.fromHtml(allBuilder.toString()));
        // Unlike the shipping builders, this check ignores the module/single pair.
        if (isTitle || i == 0) {
            splitLayout.setVisibility(View.GONE);
        }

        // Collapsed amount rows get two lines before the ellipsis, where the other summaries get
        // one.
        if (isTitle) {
            detailTextView.setMaxLines(2);
            detailTextView.setEllipsize(TextUtils.TruncateAt.END);
            isElip(detailTextView);
        }
        mPromotionContainer.addView(promotionLayout);
    }

    //添加reward_effect类型
    public RelativeLayout addOrderRewardLayout(boolean isTitle, int i) {
        // Returns the row instead of adding it; both callers add it to mPromotionContainer
        // themselves. The percentage comes from mProductInfo, not from the Promotion. The
        // resource's styled span is turned into an orange font tag, and strong tags are removed
        // rather than recoloured.
        RelativeLayout rewardLayout = (RelativeLayout) mInflater.inflate(R.layout.item_promotion, null);
        TextView textView = rewardLayout.findViewById(R.id.textView_promotionText);
        ImageView icon = rewardLayout.findViewById(R.id.imageView_promotionIc);
        LinearLayout splitLayout = rewardLayout.findViewById(R.id.linearlayout_splitLine);
        icon.setVisibility(View.VISIBLE);
        icon.setBackgroundResource(R.drawable.icon_reduction);
        // reward_effect_value is a fraction shown as a whole percentage. It is rounded to the
        // nearest whole number, so 0.5 shows as 50.
        int orderReward = (int) Math.round(mProductInfo.reward_effect_value * 100.0);
        String formatStr = String.format(mContext.getText(R.string.str_tooltip_earn_discount_items).toString(), "" +
                orderReward);

        int color = mContext.getResources().getColor(R.color.orange);
        String s = getColor(color);

        String dest1 = "" + formatStr;
        dest1 = dest1.replace("<span style=color:#cb2027;>", "<font color ='" + s + "'>");
        dest1 = dest1.replace("</span>", "</font>");
        dest1 = dest1.replace("<strong>", "");
        dest1 = dest1.replace("</strong>", "");
        textView.setText(Html.fromHtml(dest1));

        // Only position 0 hides the separator here; title rows keep it, unlike the other builders.
        if (i == 0) {
            splitLayout.setVisibility(View.GONE);
        }
        return rewardLayout;
    }

    //添加 price_single、price_group 类型
    public void addPricePromotionItemLayout(String currencySymbol, PromotionInfor.Promotion promotion, boolean
            isTitle, int i) {
        // Combines every tier's discount_off and raw subtotal_min, prefixed by the symbol but not
        // trimmed, into one text. With a single tier, the template is chosen by whether there is a
        // category. With several tiers, all but the last use the plain template followed by " | ",
        // and only the last takes the category template when a category exists. For example, three
        // tiers and category "Shoes" put "<u>Shoes</u>" only into the third segment.
        RelativeLayout promotionLayout = (RelativeLayout) mInflater.inflate(R.layout.item_promotion, null);
        TextView detailTextView = promotionLayout.findViewById(R.id.textView_promotionText);
        ImageView promotionIcon = promotionLayout.findViewById(R.id.imageView_promotionIc);
        LinearLayout splitLayout = promotionLayout.findViewById(R.id.linearlayout_splitLine);
        String categoryName = promotion.category_name;
        StringBuilder allBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(categoryName)) {
            if (!promotion.is_all_order) {
                categoryName = "<u>" + categoryName + "</u>";
                if (!TextUtils.isEmpty(promotion.category_id)) {
                    detailTextView.setTag(promotion);
                    detailTextView.setOnClickListener(mListener);
                }
            } else {
                categoryName = getResources().getString(R.string.str_item_page_overall);
            }
        }
        for (int m = 0; m < promotion.promotionList.size(); m++) {
            int discount = promotion.promotionList.get(m).discount_off;
            String subtotalMin = currencySymbol + promotion.promotionList.get(m).subtotal_min;

            StringBuilder promoSb = new StringBuilder();
            if (m == 0) {
                splitLayout.setVisibility(View.VISIBLE);
                promotionIcon.setVisibility(View.VISIBLE);
                promotionIcon.setBackgroundResource(R.drawable.icon_off);
            }

            // The size-1 checks come first, so a lone tier never reaches the separator branch.
            if (promotion.promotionList.size() == 1 && categoryName.equals("")) {
                promoSb.append(
                        String.format(mContext.getText(R.string.str_off_the_plustype_quanlity_item_page).toString(),
                                discount + "%",
                                subtotalMin
                        )
                );
                allBuilder = allBuilder.append(promoSb);
                allBuilder = new StringBuilder(replaceColorText(allBuilder.toString()));
            } else if (promotion.promotionList.size() == 1 && !categoryName.equals("")) {
                promoSb.append(
                        String.format(mContext.getString(R.string.str_plustype_quality_item_page),
                                discount + "%",
                                subtotalMin,
                                categoryName
                        )
                );

                allBuilder = allBuilder.append(promoSb);
                allBuilder = new StringBuilder(replaceColorText(allBuilder.toString()));
            } else if (m != promotion.promotionList.size() - 1) {
                promoSb.append(
                        String.format(mContext.getText(R.string.str_off_the_plustype_quanlity_item_page).toString(),
                                discount + "%",
                                subtotalMin
                        )
                );
                promoSb.append(" | ");
                allBuilder = allBuilder.append(promoSb);
                allBuilder = new StringBuilder(replaceColorText(allBuilder.toString()));
            } else if (m == promotion.promotionList.size() - 1 && categoryName.equals("")) {
                promoSb.append(
                        String.format(mContext.getText(R.string.str_off_the_plustype_quanlity_item_page).toString(),
                                discount + "%",
                                subtotalMin
                        )
                );
                allBuilder = allBuilder.append(promoSb);
                allBuilder = new StringBuilder(replaceColorText(allBuilder.toString()));
            } else if (m == promotion.promotionList.size() - 1 && !categoryName.equals("")) {
                promoSb.append(
                        String.format(mContext.getText(R.string.str_plustype_quality_item_page).toString(),
                                discount + "%",
                                subtotalMin
                                , categoryName
                        )
                );

                allBuilder = allBuilder.append(promoSb);
                allBuilder = new StringBuilder(replaceColorText(allBuilder.toString()));
            }
        }
        detailTextView.setText(Html.fromHtml(allBuilder.toString()));
        // Title mode hides the separator on every price row, whatever its position.
        if (isTitle) {
            detailTextView.setSingleLine();
            detailTextView.setEllipsize(TextUtils.TruncateAt.END);
            splitLayout.setVisibility(View.GONE);
            isElip(detailTextView);
        }
        if (i == 0) {
            splitLayout.setVisibility(View.GONE);
        }
        mPromotionContainer.addView(promotionLayout);
    }


    /*添加 quantity_single、quantity_group 类型,折扣由 pricing_parameter 换算为 off 百分比*/
    public void addQuantityItemLayout(String currencySymbol, PromotionInfor.Promotion promotion, boolean
            isTitle, int i) {
        // Follows the same branch layout as addPricePromotionItemLayout, but the threshold is
        // quantity_min and the percentage is derived from pricing_parameter.
        RelativeLayout promotionLayout = (RelativeLayout) mInflater.inflate(R.layout.item_promotion, null);
        TextView detailTextView = promotionLayout.findViewById(R.id.textView_promotionText);
        ImageView promotionIcon = promotionLayout.findViewById(R.id.imageView_promotionIc);
        LinearLayout splitLayout = promotionLayout.findViewById(R.id.linearlayout_splitLine);
        //在 OVERALL或品类显示逻辑
        String categoryName = promotion.category_name;
        StringBuilder allBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(categoryName)) {
            if (!promotion.is_all_order) {
                categoryName = "<u>" + categoryName + "</u>";
                if (!TextUtils.isEmpty(promotion.category_id)) {
                    detailTextView.setTag(promotion);
                    detailTextView.setOnClickListener(mListener);
                }
            } else {
                categoryName = getResources().getString(R.string.str_item_page_overall);
            }
        }
        for (int m = 0; m < promotion.promotionList.size(); m++) {
            StringBuilder promoSb = new StringBuilder();
            // pricing_parameter 0.85 gives 15.000000000000002, which HALF_UP rounds to 15; 0.875
            // gives exactly 12.5, which rounds up to 13.
            double discountOnef = (1.0 - promotion.promotionList.get(m).pricing_parameter) * 100.0;
            BigDecimal bigDecimal = new BigDecimal(discountOnef);
            int discount = (int) bigDecimal.setScale(0, RoundingMode.HALF_UP).doubleValue();
            // quantity_min is shown as given, without a currency symbol.
            String subtotalMin = promotion.promotionList.get(m).quantity_min;

            if (m == 0) {
                splitLayout.setVisibility(View.VISIBLE);
                promotionIcon.setVisibility(View.VISIBLE);
                promotionIcon.setBackgroundResource(R.drawable.icon_off);
            }

            if (promotion.promotionList.size() == 1 && categoryName.equals("")) {
                promoSb.append(
                        String.format(mContext.getText(R.string.str_off_when_you_buy_item_page).toString(),
                                discount + "%",
                                subtotalMin
                        )
                );

                allBuilder = allBuilder.append(promoSb);
                allBuilder = new StringBuilder(replaceColorText(allBuilder.toString()));
            } else if (promotion.promotionList.size() == 1 && !categoryName.equals("")) {
                promoSb.append(String.format(
                        mContext.getString(R.string.str_when_you_buy_item_page),
                        discount + "%",
                        subtotalMin
                        , categoryName
                ));

                allBuilder = allBuilder.append(promoSb);
                allBuilder = new StringBuilder(replaceColorText(allBuilder.toString()));
            } else if (m != promotion.promotionList.size() - 1) {
                promoSb.append(
                        String.format(mContext.getString(R.string.str_off_when_you_buy_item_page),
                                discount + "%",
                                subtotalMin
                        )
                );
                promoSb.append(" | ");
                allBuilder = allBuilder.append(promoSb);
                allBuilder = new StringBuilder(replaceColorText(allBuilder.toString()));
            } else if (m == promotion.promotionList.size() - 1 && categoryName.equals("")) {
                promoSb.append(
                        String.format(mContext.getString(R.string.str_off_when_you_buy_item_page),
                                +discount + "%",
                                subtotalMin
                        )
                );
                allBuilder = allBuilder.append(promoSb);
                allBuilder = new StringBuilder(replaceColorText(allBuilder.toString()));
            } else if (m == promotion.promotionList.size() - 1 && !categoryName.equals("")) {
                promoSb.append(
                        String.format(mContext.getString(R.string.str_when_you_buy_item_page),
                                discount + "%", subtotalMin
                                , categoryName
                        )
                );
                allBuilder = allBuilder.append(promoSb);
                allBuilder = new StringBuilder(replaceColorText(allBuilder.toString()));
            }

        }
        detailTextView.setText(Html.fromHtml(allBuilder.toString()));

        // As with price rows, title mode hides the separator for every position.
        if (isTitle) {
            detailTextView.setSingleLine();
            detailTextView.setEllipsize(TextUtils.TruncateAt.END);
            splitLayout.setVisibility(View.GONE);

            isElip(detailTextView);
        }

        if (i == 0) {
            splitLayout.setVisibility(View.GONE);
        }
        mPromotionContainer.addView(promotionLayout);
    }

    /**
     * Fills the free-shipping template with the localised method name and picks the matching icon.
     * Only airmail, chinaups and ems are handled; any other method leaves both views unchanged.
     */
    public void setFreeShippingModulePromotionLayout(String shipping_method, TextView detailText, ImageView promotionIcon) {
        String freeShippingString = mContext.getText(R.string.str_item_page_free_shipping).toString();
        switch (shipping_method) {
            case "airmail":
                freeShippingString = String.format(freeShippingString, mContext.getString(R.string.str_air_mail));
                detailText.setText(Html.fromHtml(replaceColorText(freeShippingString)));
                promotionIcon.setBackgroundResource(R.drawable.icon_airmail);
                break;
            case "chinaups":
                freeShippingString = String.format(freeShippingString, mContext.getString(R.string.str_china_ups));
                detailText.setText(Html.fromHtml(replaceColorText(freeShippingString)));
                promotionIcon.setBackgroundResource(R.drawable.icon_ems);
                break;
            case "ems":
                freeShippingString = String.format(freeShippingString, mContext.getString(R.string.str_ems));
                detailText.setText(Html.fromHtml(replaceColorText(freeShippingString)));
                promotionIcon.setBackgroundResource(R.drawable.icon_ems);
                break;
        }
    }

    /**
     * Turns every <strong> marker into an orange font tag so that Html.fromHtml shows emphasis as
     * colour; text without markers comes back unchanged.
     */
    public String replaceColorText(String beforString) {
        int color = mContext.getResources().getColor(R.color.orange);
        String s = getColor(color);
        beforString = beforString.replace("<strong>", "<font color ='" + s + "'>");
        beforString = beforString.replace("</strong>", "</font>");
        return beforString;
    }

    /**
     * Only strings with a dot after the first character are changed. The reluctant pattern still
     * has to reach the end, so it strips all trailing zeros: "12.50" becomes "12.5", and "12.00"
     * becomes "12." and then "12". "100" has no dot and stays as it is.
     */
    public static String subZeroAndDot(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("0+?$", "");//去掉多余的0
            s = s.replaceAll("[.]$", "");//如最后一位是.则去掉
        }
        return s;
    }

    /**
     * Drops the digits after the last dot and puts "+" where the dot was: "10.0" becomes "10+" and
     * "29.75" becomes "29+". Strings without a dot, or starting with one, are returned unchanged.
     */
    public static String subZeroAndDotTotal(String s) {
        if (s.indexOf(".") > 0) {
            s = s.replaceAll("[0-9]+?$", "");//去掉小数部分
            s = s.replaceAll("[.]$", "+");//末尾的.替换为+
        }
        return s;
    }

    /**
     * The icon is offered when the collapsed list can hide something: more than three promotions,
     * the leading module/single pair whose single row is skipped, or any promotion with more than
     * one detail.
     */
    public boolean isShowExpandedIcon() {
        boolean isShow = false;
        if (mPromotionInfor.promotionArrayList.size() > 3) {
            isShow = true;
        } else if (isContainsShippingModuleShippingSingle()) {
            isShow = true;
        } else {
            if (isContainMoreDetail())
                isShow = true;
        }

        return isShow;
    }

    public boolean isContainMoreDetail() {
        boolean isContain = false;
        // Scans every promotion and reports whether any promotionList has more than one entry; a
        // null list counts as none.
        for (int i = 0; i < mPromotionInfor.promotionArrayList.size(); i++) {
            ArrayList<PromotionInfor.PromotionDetail> promotionDetails = new ArrayList<>();
            promotionDetails = mPromotionInfor.promotionArrayList.get(i).promotionList;
            if (promotionDetails != null && promotionDetails.size() > 1) {
                isContain = true;
            }
        }
        return isContain;
    }

    public String getColor(int color) {
        // Integer.toHexString of an opaque ARGB colour gives eight digits. Deleting index 1 twice
        // drops the alpha pair after "#", e.g. 0xFFFF8800 gives "#ffff8800" and then "#ff8800".
        StringBuilder sb = new StringBuilder("#" + Integer.toHexString(color));
        return sb.deleteCharAt(1).deleteCharAt(1).toString();
    }

    /**
     * Maps a method code to its localised name; any other code gives an empty string, which is
     * formatted into the message as is.
     */
    public String getShippingType(String shipping_method) {
        String method = "";
        switch (shipping_method) {
            case "airmail":
                method = mContext.getString(R.string.str_air_mail);
                break;
            case "chinaups":
                method = mContext.getString(R.string.str_china_ups);
                break;
            case "ems":
                method = mContext.getString(R.string.str_ems);
                break;
        }
        return method;
    }

    //文本末行被截断时显示展开图标
    public void isElip(final TextView textView) {
        // Posted so that it runs after the TextView has been laid out, since getLayout can be null
        // before that. If the last line carries an ellipsis, the expand icon is shown, which can
        // override the GONE set by showFirstThree; this check only ever shows the icon, never
        // hides it.
        textView.post(new Runnable() {
            @Override
            public void run() {
                Layout l = textView.getLayout();
                if (l != null) {
                    int i = l.getLineCount();
                    if (i > 0) {
                        if (l.getEllipsisCount(i - 1) > 0) {
                            mPromotionIC.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
    }

}
