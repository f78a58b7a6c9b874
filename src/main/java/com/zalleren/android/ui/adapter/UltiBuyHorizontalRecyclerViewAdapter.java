/*
 * Binds products into a horizontal RecyclerView, each card showing a thumbnail, the sale price and
 * the struck-through original price. Each card's item_id goes into its root view's tag, and the
 * adapter itself is the click listener. A click reaches the registered OnRecyclerItemClickListener
 * with the view, from which the receiver reads the id; without a registered listener, clicks are
 * ignored.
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

public class UltiBuyHorizontalRecyclerViewAdapter extends
        RecyclerView.Adapter<UltiBuyHorizontalRecyclerViewAdapter.UltiBuyRecyclerViewHolder> implements
        View.OnClickListener {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private GlideImageLoader mImageLoader;
    private ArrayList<ProductInfo> mProductInfos;
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;

    public interface OnRecyclerItemClickListener {
        void onItemClick(View view);
    }

    public UltiBuyHorizontalRecyclerViewAdapter(Context context,
            ArrayList<ProductInfo> productInfos) {
        mProductInfos = productInfos;
        mContext = context;
        // One loader is created per adapter with a default grid drawable and reused for every
        // bind.
        mImageLoader = new GlideImageLoader(context, R.drawable.img_default_grid_list);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public UltiBuyRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UltiBuyRecyclerViewHolder(mLayoutInflater.inflate(R.layout.item_multi_horizontal,
                parent, false));
    }

    @Override
    public void onBindViewHolder(UltiBuyRecyclerViewHolder holder, int position) {
        ProductInfo productInfo = mProductInfos.get(position);
        mImageLoader.loadImage(productInfo.thumbnail_img_url, holder.ulti_buy_item_image);
        String symbold = AppConfigUtil.getInstance().getSymbold(productInfo.currency);
        // Both prices read as the currency code, a space, the symbol from AppConfigUtil and the
        // text from BabyTextUtil; for example, "USD", "$" and "9.99" give "USD $9.99".
        holder.ulti_buy_item_price.setText(productInfo.currency + " " + symbold
                + BabyTextUtil.getPriceText(productInfo.currency, productInfo.sale_price));
        holder.ulti_buy_item_origin_price.setText(productInfo.currency + " " + symbold
                + BabyTextUtil.getPriceText(productInfo.currency, productInfo.original_price));
        // setFlags replaces the paint's flags rather than adding to them, so anti-aliasing is set
        // again alongside the strike-through.
        holder.ulti_buy_item_origin_price.getPaint().setFlags(
                Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        holder.ulti_buy_item_origin_price.setVisibility(View.VISIBLE);

        // The tag and listener are set on every bind because holders are recycled across products.
        holder.itemView.setTag(productInfo.item_id);
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        // A null product list shows no cards, so onBindViewHolder is never reached.
        return mProductInfos == null ? 0 : mProductInfos.size();
    }

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener listener) {
        mOnRecyclerItemClickListener = listener;
    }

    /**
     * Passes the view, not a position, so the receiver must take the product's item_id from the
     * view's tag.
     */
    @Override
    public void onClick(View v) {
        if (mOnRecyclerItemClickListener != null) {
            mOnRecyclerItemClickListener.onItemClick(v);
        }
    }

    public static class UltiBuyRecyclerViewHolder extends RecyclerView.ViewHolder {
        public FixedShapeImageView ulti_buy_item_image;

        public TextView ulti_buy_item_origin_price;

        public TextView ulti_buy_item_price;

        UltiBuyRecyclerViewHolder(View view) {
            super(view);
            this.ulti_buy_item_image = (FixedShapeImageView) view
                    .findViewById(R.id.ulti_buy_item_image);
            this.ulti_buy_item_origin_price = (TextView) view
                    .findViewById(R.id.ulti_buy_item_origin_price);
            this.ulti_buy_item_price = view.findViewById(R.id.ulti_buy_item_price);
        }
    }
}
