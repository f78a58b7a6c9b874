/*
 * Feeds a horizontal RecyclerView of products, showing each product's image, sale price and
 * struck-through original price. On bind, each item view gets the product's item_id as its tag and
 * this adapter as its click handler. onClick passes the tapped view to the registered
 * OnRecyclerItemClickListener, which can read the id back from the tag.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.ui.view.FixedShapeImageView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

public class NewArrivalHorizontalRecyclerViewAdapter extends RecyclerView.Adapter<NewArrivalHorizontalRecyclerViewAdapter.NewArrivalRecyclerViewHolder> implements View.OnClickListener{
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Stays null until setOnRecyclerItemClickListener is called, and clicks are ignored until
     * then.
     */
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;
    private ArrayList<ProductInfo> mProductInfos;
    private GlideImageLoader mImageLoader;

    public NewArrivalHorizontalRecyclerViewAdapter(Context context,ArrayList<ProductInfo> products) {
        mProductInfos = products;
        mContext = context;
        mImageLoader = new GlideImageLoader(context, R.drawable.product_placeholder);

        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public NewArrivalRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mLayoutInflater.inflate(R.layout.item_new_arrival, parent, false);

        return new NewArrivalRecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NewArrivalRecyclerViewHolder holder, int position) {
        ProductInfo product = mProductInfos.get(position);
        mImageLoader.loadImage(product.small_image_url,holder.new_arrival_item_image);
        String symbol = AppConfigUtil.getInstance().getSymbold(product.currency);
        // Both prices share the same currency code and symbol. A sale price of "9.99" in "USD"
        // with "$" renders as "USD $9.99".
        holder.new_arrival_item_price.setText(String.format("%s %s%s",product.currency,symbol, BabyTextUtil.getPriceText(product.currency,product.sale_price)));
        holder.new_arrival_item_origin_price.setText(String.format("%s %s%s",product.currency,symbol, BabyTextUtil.getPriceText(product.currency,product.original_price)));
        // setFlags replaces every paint flag, leaving only strike-through and anti-aliasing on the
        // original-price text.
        holder.new_arrival_item_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
        // The original price is made visible on every bind, so a recycled holder always shows it.
        holder.new_arrival_item_origin_price.setVisibility(View.VISIBLE);

        // The item id is stored as a tag so the single shared onClick can tell items apart without
        // tracking positions.
        holder.itemView.setTag(product.item_id);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list, so onBindViewHolder is never asked to index into it.
        return null == mProductInfos ? 0 : mProductInfos.size();
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.mOnRecyclerItemClickListener = onRecyclerItemClickListener;
    }

    /**
     * The same handler serves every item. It forwards only the view, and the listener reads the
     * tag set during bind.
     */
    @Override
    public void onClick(View v) {
        if(null != mOnRecyclerItemClickListener){
            mOnRecyclerItemClickListener.onItemClick(v);
        }
    }

    public static class NewArrivalRecyclerViewHolder extends RecyclerView.ViewHolder {
        public FixedShapeImageView new_arrival_item_image;
        public TextView new_arrival_item_origin_price;
        public TextView new_arrival_item_price;
        NewArrivalRecyclerViewHolder(View itemView) {
            super(itemView);
            new_arrival_item_image = itemView.findViewById(R.id.new_arrival_item_image);
            new_arrival_item_origin_price = itemView.findViewById(R.id.new_arrival_item_origin_price);
            new_arrival_item_price = itemView.findViewById(R.id.new_arrival_item_price);
        }
    }

    public interface OnRecyclerItemClickListener{
        void onItemClick(View v);
    }
}
