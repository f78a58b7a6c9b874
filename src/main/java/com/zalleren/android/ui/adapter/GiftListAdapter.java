/*
 * Binds a list of free gifts to rows that show the name, a struck-through original price, a "free"
 * label where the current price would go, and an image loaded through GlideImageLoader. Rows are
 * recycled through a GiftListHolder stored as the view tag. Each row's views are looked up once,
 * when it is inflated, and are refilled on every getView call.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.FreeGift;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

/**
 * 赠品列表适配器
 */
public class GiftListAdapter extends BaseAdapter {
    private ArrayList<FreeGift> mList;
    private Context mContext;
    /**
     * Currency code shared by every row. It starts each price string and selects the symbol from
     * AppConfigUtil.
     */
    private String mCurrency;
    private GlideImageLoader mImageLoader;


    public GiftListAdapter(ArrayList<FreeGift> list, Context context, String currency) {
        mList = list;
        mContext = context;
        mCurrency = currency;
        mImageLoader = new GlideImageLoader(context);

    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        GiftListHolder holder = null;
        if(convertView==null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.giftlist_item,null);

            holder = new GiftListHolder();
            holder.currentPrice = convertView.findViewById(R.id.item_list_cur_price);
            holder.itemName = convertView.findViewById(R.id.giftlist_item_name);
            holder.originalPrice = convertView.findViewById(R.id.item_list_org_price);
            // The strike-through and anti-alias flags are set once, at inflation. A recycled row
            // keeps its paint flags, so binding does not set them again.
            holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            holder.itemView = convertView.findViewById(R.id.giftlist_item_image);
            convertView.setTag(holder);
        }else{
            holder = (GiftListHolder) convertView.getTag();
        }

        FreeGift item = (FreeGift)getItem(position);
        if(item!=null){
            // The symbol is fetched on each bind for the adapter-wide currency and is the same for
            // every row.
            String fuString = AppConfigUtil.getInstance().getSymbold(mCurrency);
            holder.itemName.setText(item.item_name);
            // The text is the code, a space, the symbol and the formatted amount. For example,
            // currency "USD" with symbol "$" gives "USD $" followed by the formatted price.
            holder.originalPrice.setText(mCurrency+" "+fuString + BabyTextUtil.getPriceText(mCurrency, item.original_price));
            // This slot always shows the upper-cased free-gift string, whatever the item holds.
            holder.currentPrice.setText(mContext.getResources().getString(R.string.free_gift_tag).toUpperCase());
            mImageLoader.loadImage(item.main_img_url, holder.itemView);

        }
        return convertView;
    }

    class GiftListHolder {
        public TextView itemName;
        public TextView currentPrice;
        public TextView originalPrice;
        public ImageView itemView;
    }
}
