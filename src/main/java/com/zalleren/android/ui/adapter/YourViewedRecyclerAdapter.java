/*
 * Binds a list of products into RecyclerView rows, each with a square grid image, the sale price
 * and a struck-through original price for discounted items. Each bound row view is tagged with its
 * product's item_id and given this adapter as click listener. A click is then handed, as the view
 * itself, to the listener set through setOnRecyclerItemClickListener, and the receiver can read
 * the id from the tag.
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
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.ui.view.FixedShapeImageView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

public class YourViewedRecyclerAdapter extends RecyclerView.Adapter<YourViewedRecyclerAdapter.yourViewedHolder> implements View.OnClickListener {

    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private ArrayList<ProductInfo> mProductList;
    private HomeRecyclerViewAdapter.OnRecyclerItemClickListener mOnRecyclerItemClickListener;
    private GlideImageLoader mImageLoader;

    public YourViewedRecyclerAdapter(Context context, ArrayList<ProductInfo> productInfos) {
        mProductList = productInfos;
        this.mContext = context;
        // The square placeholder is shown whenever a product has no grid image URL.
        mImageLoader = new GlideImageLoader(context, R.drawable.img_default_square);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public yourViewedHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attach false lets the RecyclerView's layout params apply without
        // adding the view twice.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.page_detail_linearlayout, viewGroup, false);
        return new yourViewedHolder(v);
    }

    @Override
    public void onBindViewHolder(final yourViewedHolder holder, int i) {
        ProductInfo productInfo = mProductList.get(i);
        final String mCurrencyExchangeSymbol = AppConfigUtil.getInstance().getSymbold(productInfo.currency);

        // This list always uses the square variant of the grid image.
        String url = productInfo.cateShapeImgs.get("grid").getImgUrl("square");
        if (!TextUtils.isEmpty(url)) {
            mImageLoader.loadImage(url, holder.product_item_image, mImageLoader);
        } else {
            holder.product_item_image.setImageDrawable(null);
            holder.product_item_image.setImageResource(mImageLoader.getPlaceHolderResId());
        }
        holder.current_price.setText(mCurrencyExchangeSymbol + BabyTextUtil.getPriceText(productInfo.currency, productInfo.sale_price));

        // Non-discounted rows clear the text rather than hide the view, so a recycled row does not
        // keep the previous product's original price.
        if(productInfo.is_discount){
            holder.origin_price.setText(mCurrencyExchangeSymbol + BabyTextUtil.getPriceText(productInfo.currency, productInfo.original_price));
            holder.origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.origin_price.setVisibility(View.VISIBLE);
        } else {
            holder.origin_price.setText("");
        }
        // The listener is set on every bind, and onClick uses this tag to tell which product was
        // tapped.
        holder.itemView.setTag(productInfo.item_id);
        holder.itemView.setOnClickListener(this);
    }

    public void setOnRecyclerItemClickListener(HomeRecyclerViewAdapter.OnRecyclerItemClickListener onRecyclerItemClickListener) {
        this.mOnRecyclerItemClickListener = onRecyclerItemClickListener;
    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mProductList == null ? 0 : mProductList.size();
    }

    @Override
    public void onClick(View view) {
        // With no listener set, clicks are ignored.
        if (mOnRecyclerItemClickListener != null) {
            mOnRecyclerItemClickListener.onItemClick(view);
        }
    }

    public static class yourViewedHolder extends RecyclerView.ViewHolder {
        public FixedShapeImageView product_item_image;
        public TextView current_price;
        public TextView origin_price;

        public yourViewedHolder(View itemView) {
            super(itemView);
            product_item_image = itemView.findViewById(R.id.product_item_image);
            current_price = itemView.findViewById(R.id.current_price);
            origin_price = itemView.findViewById(R.id.origin_price);
        }
    }
}
