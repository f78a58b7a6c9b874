/*
 * Binds daily deal items to recycler rows showing image, name, discount text, final price and a
 * struck-through listing price. Prices are formatted on every bind with the currency saved in
 * preferences, defaulting to USD, and a symbol looked up for that currency. The adapter itself is
 * the click listener for every row; the row's tag holds the product id, and the click is forwarded
 * to an optional listener.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.DailyDealsData;
import com.zalleren.android.ui.view.FixedShapeImageView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

public class DailyDealsRecyclerAdapter extends RecyclerView.Adapter<DailyDealsRecyclerAdapter.dealsHolder> implements View.OnClickListener {

    private  ArrayList<DailyDealsData.DealsItem> mDealsList;
    private  GlideImageLoader mImageLoader;
    /**
     * Listener type comes from HomeRecyclerViewAdapter; it receives only the clicked row view, so
     * the receiver reads the product id from the view's tag.
     */
    private HomeRecyclerViewAdapter.OnRecyclerItemClickListener mOnRecyclerItemClickListener;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;


    public DailyDealsRecyclerAdapter(Context context, ArrayList<DailyDealsData.DealsItem> deals) {
        mDealsList = deals;
        mContext = context;
        mImageLoader = new GlideImageLoader(context, R.drawable.image_default);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public dealsHolder onCreateViewHolder(ViewGroup viewGroup,int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_daily_deals_listview_item,viewGroup,false);
        return new dealsHolder(view);
    }

    @Override
    public int getItemCount() {
        return mDealsList == null ? 0 :mDealsList.size();
    }

    @Override
    public void onBindViewHolder(dealsHolder viewHolder, int position) {
        DailyDealsData.DealsItem item =mDealsList.get(position);

        // Read on each bind, so a currency change shows up on the next bind without rebuilding the
        // adapter.
        String currency = FileUtil.loadString("pref_currency");
        if (TextUtils.isEmpty(currency)) {
            currency = "USD";
        }

        String currencySymbold = AppConfigUtil.getInstance().getSymbold(currency);

        // Reset before every load so the shared loader always uses the default image as
        // placeholder.
        mImageLoader.setPlaceHolderResId(R.drawable.image_default);
        if(!TextUtils.isEmpty(item.product_img)) {
            mImageLoader.loadImage(item.product_img, viewHolder.product_item_image, mImageLoader);
        } else {
            // Clearing first and then setting the placeholder keeps a recycled row from showing
            // the previous product's image.
            viewHolder.product_item_image.setImageDrawable(null);
            viewHolder.product_item_image.setImageResource(mImageLoader.getPlaceHolderResId());
        }


        viewHolder.discount_text.setText(item.discount_text);
        viewHolder.item_name.setText(item.product_name);
        // Symbol and formatted amount are concatenated, e.g. a symbol "$" and price text "9.99"
        // give "$9.99".
        viewHolder.final_price.setText(currencySymbold + BabyTextUtil.getPriceText(currency, item.final_price));
        viewHolder.listing_price.setText(currencySymbold + BabyTextUtil.getPriceText(currency, item.listing_price));
        // setFlags replaces all paint flags with strike-through plus anti-alias, which draws the
        // listing price crossed out.
        viewHolder.listing_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        // The product id tag is the only item data the click receiver gets.
        viewHolder.itemView.setTag(item.product_id);
        viewHolder.itemView.setOnClickListener(this);
    }

    public void setOnRecyclerItemClickListener(HomeRecyclerViewAdapter.OnRecyclerItemClickListener onRecyclerItemClickListener) {
        mOnRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener has been set.
        if (mOnRecyclerItemClickListener != null)
            mOnRecyclerItemClickListener.onItemClick(v);
    }

    public static class dealsHolder extends RecyclerView.ViewHolder {
        public FixedShapeImageView product_item_image;
        public TextView item_name,final_price,listing_price,discount_text;

        public dealsHolder(View itemView) {
            super(itemView);
            product_item_image = itemView.findViewById(R.id.product_item_image);
            item_name = itemView.findViewById(R.id.item_name);
            final_price = itemView.findViewById(R.id.final_price);
            listing_price = itemView.findViewById(R.id.listing_price);
            discount_text = itemView.findViewById(R.id.discount_text);
        }
    }
}
