/*
 * Binds product cards in a RecyclerView grid. Each bind picks a square or rectangular image shape,
 * loads the grid image with a matching placeholder, fills in price, discount, name and favorite
 * state, and tags the views so clicks can find their data again. Tapping a card's favorite button
 * flips the product's favorited flag and count in place. It then updates the favorite stores and
 * logs an analytics event chosen by the type of the hosting activity. Tapping the card itself is
 * passed to an optional item-click listener. The image loader and the current shape string are
 * shared by all binds, so each bind must set them before it loads.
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
import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.request.favorite.FavoriteAddRequest;
import com.zalleren.android.request.favorite.FavoriteRemoveRequest;
import com.zalleren.android.ui.activity.CategoryThreeFloorActivity;
import com.zalleren.android.ui.activity.CategoryTreeMenuActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.ShoppingCartActivity;
import com.zalleren.android.ui.view.FixedShapeImageView;
import com.zalleren.android.ui.widget.FavoriteButtonView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.LatestRecord;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.Track;

import org.apache.http.util.TextUtils;

/**
 * Extends the base adapter for ProductInfo items and is itself the click listener for whole cards,
 * registered on every bound itemView.
 */
public class HomeRecyclerViewAdapter extends BaseRecyclerViewAdapter <ProductInfo>
	implements View.OnClickListener {

	private Context mContext;
	
	private GlideImageLoader mImageLoader;
	
	private OnRecyclerItemClickListener mOnRecyclerItemClickListener;
	
	/**
	 * When true, every item is shown square, whatever shape the item asks for. It is false by
	 * default, so item shapes apply.
	 */
	private boolean isShapeSquare = false;
	
	/**
	 * Scratch value rewritten at the start of each bind and read straight after to pick the image
	 * URL. It holds either "square" or the item's "rectangle" value.
	 */
	private String mItemShape;
	
	public HomeRecyclerViewAdapter(Context context) {
		mContext = context;
		// The square placeholder is only the starting value, because onBind resets the placeholder
		// on every call to match the chosen shape.
		mImageLoader = new GlideImageLoader(context, R.drawable.pic_product_list_default_image);

	}
	
	public void setShapeSquare(boolean isShapeSquare) {
	    this.isShapeSquare = isShapeSquare;
	}




	/**
	 * Every view type gets the same product card layout and holder.
	 */
	@Override
	public RecyclerView.ViewHolder onCreate(ViewGroup parent, int viewType) {
			View layout = LayoutInflater.from(parent.getContext())
	                    .inflate(R.layout.item_home_product_default_layout, parent, false);
	            return new viewHolder(layout);
	}

	@Override
	public void onBind(RecyclerView.ViewHolder holder, int RealPosition, ProductInfo data) {
	    // Holders of any other class are left untouched.
	    if (holder instanceof viewHolder) {
	        ProductInfo item = data;
	        String imgUrl;
	        // The square override wins first, then an item shape of "rectangle", else square. For
	        // example, with the override off and item_img_shape "rectangle", the image scale is
	        // 1.34, the horizontal placeholder is set and the URL lookup below uses "rectangle".
	        if (isShapeSquare) {
	            mItemShape = "square";
	            ((viewHolder) holder).product_item_image.setScale(1.0f);
	            mImageLoader.setPlaceHolderResId(R.drawable.pic_product_list_default_image);
	        } else if ("rectangle".equals(item.item_img_shape)){
	            ((viewHolder) holder).product_item_image.setScale(1.34f);
	            mItemShape = item.item_img_shape;
	            mImageLoader.setPlaceHolderResId(R.drawable.pic_product_list_default_image_horizontal);
	        } else {
	            mItemShape = "square";
	            ((viewHolder) holder).product_item_image.setScale(1.0f);
	            mImageLoader.setPlaceHolderResId(R.drawable.pic_product_list_default_image);
	        }
	        // Takes the "grid" entry of the item's per-shape images and asks it for the URL of the
	        // shape chosen above, so mItemShape must be set before this line.
	        imgUrl = item.cateShapeImgs.get("grid").getImgUrl(mItemShape);
	        
	        // With a URL, the shared loader draws the image. With an empty or null URL, the old
	        // image is cleared first so a recycled holder does not keep the previous product's
	        // picture, and then the placeholder chosen for this bind is shown.
	        if (!TextUtils.isEmpty(imgUrl)) {
	            mImageLoader.loadImage(imgUrl,((viewHolder) holder).product_item_image, mImageLoader);
	        } else {
	            ((viewHolder) holder).product_item_image.setImageDrawable(null);
	            ((viewHolder) holder).product_item_image.setImageResource(mImageLoader.getPlaceHolderResId());
	        }
	        // The currency symbol is looked up per item and put in front of both prices.
	        String curSymbolCode = AppConfigUtil.getInstance().getSymbold(item.currency);
	        ((viewHolder) holder).item_current_price.setText(curSymbolCode + BabyTextUtil.getPriceText(item.currency, item.sale_price)
	                + "");
	        // Discounted items also show the original price, struck through. Otherwise the
	        // original price text is emptied so a recycled row keeps no old value.
	        if (item.is_discount) {
	            ((viewHolder) holder).item_origin_price.setText(curSymbolCode
	                    + BabyTextUtil.getPriceText(item.currency, item.original_price) + "");
	            ((viewHolder) holder).item_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
	            ((viewHolder) holder).item_origin_price.setVisibility(View.VISIBLE);
	        } else {
	            ((viewHolder) holder).item_origin_price.setText("");
	        }

	        ((viewHolder) holder).item_display_name.setText(item.item_name);
	             ((viewHolder) holder).favoriteButton.setVisibility(View.VISIBLE);
	            ((viewHolder) holder).favoriteButton.changeButtonStatus(item.is_favorited, 
	                    item.favorite_times, true);
	            ((viewHolder) holder).favoriteButton.setTag(getRealPosition(holder));
	            ((viewHolder) holder).favoriteButton.setOnClickListener(mFavriteOnClickListener);
	            
	        ((viewHolder)holder).itemView.setTag(item.item_id);
            ((viewHolder)holder).itemView.setOnClickListener(this);
	    }
	}
    /**
     * Review photo data is not drawn by this adapter, so this override does nothing.
     */
    @Override
    public void onBind(RecyclerView.ViewHolder holder, int RealPosition, ReviewAllPhotosItemData data) {
        
    }
    /**
     * One listener is shared by every favorite button, and it relies on the Integer position tag
     * set in onBind.
     */
    private View.OnClickListener mFavriteOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            // Views without an Integer tag, and positions with no product, are ignored.
            if (obj != null && obj instanceof Integer) {
                ProductInfo product = getItemDataByPosition((Integer) obj);
                if (product != null ) {
                    FavoriteButtonView btnView = (FavoriteButtonView) v;
                    // The product object is changed in place, so the new state and count survive
                    // later rebinds of the same row. For example, a favorited item with a count of
                    // 5 becomes unfavorited with 4.
                    if (product.is_favorited) {
                        product.is_favorited = false;
                        product.favorite_times--;

                        // The favorite store is updated before the analytics event is sent.
                        favoriteRemove(product.item_id);
                        // The event category depends on the host activity: cart, home, or a
                        // category screen (including a product list marked as a category list).
                        // Any other host sends no event.
                        if (mContext instanceof ShoppingCartActivity) {
                            Track.getSingleton().GAEventTrack(
                                    mContext, "cart", "bought_together", "unfavorite", "\u8d2d\u7269\u8f66\u63a8\u8350\u5546\u54c1\u53d6\u6d88\u6536\u85cf", null);
                        } else if(mContext instanceof RootActivity) {
                            Track.getSingleton().GAEventTrack(
                                    mContext, "home", "product_list", "unfavorite", "\u9996\u9875\u5546\u54c1\u53d6\u6d88\u6536\u85cf", null);
                        } else if (mContext instanceof CategoryTreeMenuActivity 
                                || mContext instanceof CategoryThreeFloorActivity
                                || (mContext instanceof ProductListActivity
                                && ((ProductListActivity)mContext).isTypeCategory())) {
                            Track.getSingleton().GAEventTrack(
                                    mContext, "categories", "product_list", "unfavorite", "\u54c1\u7c7b\u9875\u5546\u54c1\u53d6\u6d88\u6536\u85cf", null);
                        }

                    } else {
                        product.is_favorited = true;
                        product.favorite_times++;

                        // Adding needs the whole product, because for logged-out users the product
                        // itself is stored locally.
                        favoriteAdd(product.item_id, product);
                        if (mContext instanceof ShoppingCartActivity) {
                            Track.getSingleton().GAEventTrack(
                                    mContext, "cart", "bought_together", "favorite", "\u8d2d\u7269\u8f66\u63a8\u8350\u5546\u54c1\u6536\u85cf", null);
                        } else if(mContext instanceof RootActivity) {
                            Track.getSingleton().GAEventTrack(
                                    mContext, "home", "product_list", "favorite", "\u9996\u9875\u5546\u54c1\u6536\u85cf", null);
                        } else if (mContext instanceof CategoryTreeMenuActivity 
                                || mContext instanceof CategoryThreeFloorActivity
                                || (mContext instanceof ProductListActivity
                                && ((ProductListActivity)mContext).isTypeCategory())) {
                            Track.getSingleton().GAEventTrack(
                                    mContext, "categories", "product_list", "favorite", "\u54c1\u7c7b\u9875\u5546\u54c1\u6536\u85cf", null);
                        }
                    }
                    
                    // The button is redrawn from the updated fields, passing false as the last
                    // argument where onBind passes true.
                    btnView.changeButtonStatus(product.is_favorited, 
                            product.favorite_times, false);

                }
            }
        }
    };
    
	/**
	 * Logged-in users get the pid added to a FavoriteAddRequest plus a temporary local entry.
	 * Logged-out users have the favorite recorded with its category id, and the full product is
	 * stored in local favorites.
	 */
	private void favoriteAdd(String pid, ProductInfo item) {
		if (AppUtil.isLogin(mContext)) {
			FavoriteAddRequest favoriteAddRequest = new FavoriteAddRequest();
    		favoriteAddRequest.addItem(pid);
    		LocalFavorites.getInstance().tmpAdd(pid);
		} else {
			LatestRecord.getInstance().recordFav(item.cid, item.item_id);
			LocalFavorites.getInstance().add(pid, item);
		}
	}
	/**
	 * Mirrors favoriteAdd: logged-in users go through a remove request and a temporary local
	 * removal, while logged-out users have the record and the local entry deleted.
	 */
	private void favoriteRemove(String pid) {
		if (AppUtil.isLogin(mContext)) {
		    FavoriteRemoveRequest favoriteRemoveRequest = new FavoriteRemoveRequest();
	    	favoriteRemoveRequest.removeItem(pid);
	    	LocalFavorites.getInstance().tmpRemove(pid);
		} else {
		    LatestRecord.getInstance().removeFav(pid);
			LocalFavorites.getInstance().remove(pid);
		}
	}
	
    /**
     * Looks up the card's image, text and favorite views once per inflated layout. The favorite
     * button comes from the iv_favorites_status id.
     */
    public class viewHolder extends Holder {

        public FixedShapeImageView product_item_image;

        public TextView item_display_name;

        public TextView item_origin_price;

        public TextView item_current_price;

        public FavoriteButtonView favoriteButton;
        
        public viewHolder(View itemView) {
            super(itemView);
            product_item_image = (FixedShapeImageView)itemView
                    .findViewById(R.id.product_item_image);
            item_display_name = (TextView)itemView
                    .findViewById(R.id.item_display_name);
            item_origin_price = (TextView)itemView
                    .findViewById(R.id.item_origin_price);
            item_current_price = (TextView)itemView
                    .findViewById(R.id.item_current_price);
            favoriteButton = (FavoriteButtonView)itemView
                    .findViewById(R.id.iv_favorites_status);
        }

    }
    
    
    
    /**
     * Setting null makes card taps do nothing.
     */
    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener l) {
        this.mOnRecyclerItemClickListener = l;
    }
    
    
    /**
     * Card taps arrive here because onBind registers the adapter on each itemView. The tapped
     * view, tagged with the item id, is passed on.
     */
    @Override
    public void onClick(View v) {
        if (this.mOnRecyclerItemClickListener != null) {
            this.mOnRecyclerItemClickListener.onItemClick(v);
        }
    }
    
    public interface OnRecyclerItemClickListener {
        void onItemClick(View v);
    }

}
