/*
 * Binds flash-sale items to recycler rows showing image, full brand title, discount text and a
 * countdown view. Each row's countdown view is tagged with the item's cpid, so rebinding the same
 * item leaves its countdown running. The item view is tagged with the cpid too, and the adapter,
 * as click listener for every row, passes the clicked view to an optional callback.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.FlashSaleModel;
import com.zalleren.android.ui.view.FixedShapeImageView;
import com.zalleren.android.ui.widget.xlistview.LightningCountingView;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

public class FlashSaleRecyclerAdapter extends RecyclerView.Adapter<FlashSaleRecyclerAdapter.flashHolder> implements View.OnClickListener {
    /**
     * The constructor replaces this empty list with its argument, which may be null; getItemCount
     * treats null as empty.
     */
    private ArrayList<FlashSaleModel.FlashSaleItem> mFlashSaleList = new ArrayList<>();
    private GlideImageLoader mImageLoader;
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private OnRecyclerItemClickListener mOnRecyclerItemClickListener;

    /**
     * Receives the clicked row view, whose tag holds the item's cpid as an Integer.
     */
    public interface OnRecyclerItemClickListener {
        void onItemClick(View view);
    }

    public FlashSaleRecyclerAdapter(Context context, ArrayList<FlashSaleModel.FlashSaleItem> flashsales) {
        mFlashSaleList = flashsales;
        mContext = context;
        mImageLoader = new GlideImageLoader(context, R.drawable.image_default);
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(flashHolder viewHolder, int position) {
        FlashSaleModel.FlashSaleItem item = mFlashSaleList.get(position);
        // The placeholder is reset before every load so the shared loader keeps the default image.
        mImageLoader.setPlaceHolderResId(R.drawable.image_default);
        if (!TextUtils.isEmpty(item.prodImgSrc)) {
            mImageLoader.loadImage(item.prodImgSrc, viewHolder.product_item_image, mImageLoader);
        } else {
            // Clearing first and then setting the placeholder stops a recycled row from showing
            // another item's image.
            viewHolder.product_item_image.setImageDrawable(null);
            viewHolder.product_item_image.setImageResource(mImageLoader.getPlaceHolderResId());
        }
        // The countdown is set while the view's text is empty or the view shows another item. A
        // holder rebound to the same item keeps its running countdown.
        if ("".equals(viewHolder.item_counting_view.getText())
                || !Integer.valueOf(item.cpid).equals(viewHolder.item_counting_view.getTag())) {
            // The countdown starts from the item's remaining seconds, and the tag records which
            // item it belongs to so the check above can match it next time.
            viewHolder.item_counting_view.setCountingSeconds(item.timeseconds);
            viewHolder.item_counting_view.setTag(Integer.valueOf(item.cpid));
        }
        viewHolder.item_full_title.setText(item.brandTitleFull);
        viewHolder.item_display_text.setText(item.discountText);
        // Boxed the same way as the countdown tag, so a click receiver reads an Integer cpid.
        viewHolder.itemView.setTag(Integer.valueOf(item.cpid));
        viewHolder.itemView.setOnClickListener(this);
    }

    @Override
    public flashHolder onCreateViewHolder(ViewGroup viewGroup, int viewtype) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.flash_sale_list_item, viewGroup, false);
        return new flashHolder(view);
    }

    @Override
    public int getItemCount() {
        return mFlashSaleList == null ? 0 : mFlashSaleList.size();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when no callback has been set.
        if (mOnRecyclerItemClickListener != null) {
            mOnRecyclerItemClickListener.onItemClick(v);
        }
    }

    public static class flashHolder extends RecyclerView.ViewHolder {
        public FixedShapeImageView product_item_image;
        public TextView item_full_title, item_display_text;
        public LightningCountingView item_counting_view;

        public flashHolder(View itemView) {
            super(itemView);
            product_item_image = itemView.findViewById(R.id.product_item_image);
            item_full_title = itemView.findViewById(R.id.item_full_name);
            item_display_text = itemView.findViewById(R.id.item_display_text);
            item_counting_view = itemView.findViewById(R.id.item_timer_view);
        }
    }
}
