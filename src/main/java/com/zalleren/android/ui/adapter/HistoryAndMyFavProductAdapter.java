/*
 * Binds products to recycled rows that show an image, the sale price, a struck-through original
 * price, the name, an optional select mark, a favorite toggle, and a promotion badge with a
 * countdown. getView reuses the holder from the view tag and calls setViewHolder, which fills the
 * texts and picks the image shape and placeholder. getView then builds the image URL from that
 * shape. A favorite click reaches onClick through the row position stored on the button; onClick
 * flips the product's state and records it in LocalFavorites. Glide preloading uses the measured
 * row width, through getGlidePreloadSize and getGlidePreloadRequestBuilder.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.GenericRequestBuilder;
import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.CateShapImg;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.favorite.FavoriteAddRequest;
import com.zalleren.android.request.favorite.FavoriteRemoveRequest;
import com.zalleren.android.ui.view.FixedShapeImageView;
import com.zalleren.android.ui.widget.FavoriteButtonView;
import com.zalleren.android.ui.widget.xlistview.LightningCountingView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.StringUtil;

import java.util.List;

import org.apache.http.util.TextUtils;

public class HistoryAndMyFavProductAdapter extends BaseGroupAdapter<ProductInfo> implements View.OnClickListener {
    private static final ILogger logger = LoggerFactory.getLogger("ProductListAdapter");
    /**
     * Pixel width of a row image. It stays -1 until a posted measurement from a bound row runs,
     * and preload sizes are derived from it.
     */
    private int mItemWidth = -1;
    /**
     * Shape set by the latest setViewHolder call and read straight after it in getView to choose
     * the grid image URL. It only holds the current row's shape during one getView.
     */
    private String mItemShape;

    private boolean mAllSquareImageView = false;
    private boolean mDisplaySelectView = false;
    /**
     * Read both when a holder is built and when it is bound. If it changes after rows exist, rows
     * inflated while it was false have no favorite button looked up.
     */
    private boolean mDisplayFavoriteView = true;
    private LayoutInflater mInflater;
    private float mDensity;

    public HistoryAndMyFavProductAdapter(Context context, List<ProductInfo> dataList) {
        super(context, dataList);
        mInflater = LayoutInflater.from(context);
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BabyListViewHolder holder;
        if (convertView == null) {
            // initViewHolder runs only for new rows. Any setup done there persists on recycled
            // rows, and binding refreshes the rest.
            convertView = mInflater.inflate(R.layout.new_category_list_item, null);
            holder = initViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (BabyListViewHolder) convertView.getTag();
        }
        final ProductInfo productInfo = getItem(position);
        // A missing product leaves the recycled row showing whatever it held before.
        if (productInfo == null) {
            return convertView;
        }

        // This must come before the URL is built, because it sets mItemShape and the loader's
        // placeholder for this row.
        setViewHolder(holder, productInfo, position);

        // The width is read in a posted Runnable so it is taken after layout, when the image has a
        // real size. Every bind schedules one until the first read stores a value.
        if (mItemWidth == -1) {
            final ImageView itemPhotoView = holder.image ;
            holder.image.post(new Runnable() {
                @Override
                public void run() {
                    mItemWidth = itemPhotoView.getWidth();
                }
            });
        }
        String imageUrl = null;
        // A negative image_scale means the product uses shape-based grid images. Otherwise the URL
        // is the host, the scale text, "/" and the path. For example, host "h/", scale text "s2"
        // and path "a.jpg" give "h/s2/a.jpg".
        if (productInfo.image_scale < 0) {
            CateShapImg gridImg = productInfo.cateShapeImgs.get("grid");
            if (gridImg != null) {
                imageUrl = gridImg.getImgUrl(mItemShape);
            }
        } else if (productInfo.server_image_url != null){
            imageUrl = productInfo.server_image_host+ productInfo.image_scale_text + "/" + productInfo.server_image_url;
        }
        
        if(!TextUtils.isEmpty(imageUrl)) {
            mImageLoader.loadImage(imageUrl, holder.image, mImageLoader);
        } else {
            holder.image.setImageDrawable(null);
            holder.image.setImageResource(mImageLoader.getPlaceHolderResId());
        }

        return convertView;
    }

    /**
     * The promotion icon and text start hidden, and setPromotionTopLeftIconImage decides their
     * visibility on each bind. The favorite button is looked up, shown and given this adapter as
     * its click listener only when favorites are displayed.
     */
    private BabyListViewHolder initViewHolder(View convertView) {
        BabyListViewHolder holder = new BabyListViewHolder();
        FixedShapeImageView image = convertView.findViewById(R.id.category_list_item_img);
        holder.image = image;
        holder.originalPrice = convertView.findViewById(R.id.category_list_item_original_price);
        holder.salePrice = convertView.findViewById(R.id.category_list_item_sale_price);

        holder.promotionInfoIv = convertView.findViewById(R.id.category_list_item_extra_promotion_info_icon);
        holder.promotionInfoIv.setVisibility(View.GONE);
        holder.promotionInfoTv = convertView.findViewById(R.id.category_list_item_extra_promotion_info_tv);
        holder.promotionInfoTv.setVisibility(View.GONE);
        
        if (mDisplayFavoriteView) {
            holder.favoriteButton = convertView.findViewById(R.id.category_list_item_favorite_button);
            holder.favoriteButton.setVisibility(View.VISIBLE);
            holder.favoriteButton.setOnClickListener(this);
        }
        holder.productNameTv = convertView.findViewById(R.id.category_list_item_title);
        holder.lightning_counting_tv= convertView.findViewById(R.id.category_list_item_buy_group_count_down);
        holder.selectView = convertView.findViewById(R.id.category_list_item_select_view);

        return holder;
    }

    private void setViewHolder(BabyListViewHolder holder, ProductInfo productInfo, int position) {
        FixedShapeImageView image = (FixedShapeImageView)holder.image;
        if (productInfo.image_scale < 0) {
            // A shape-based product is shown square unless it is a "rectangle" and square display
            // isn't forced. Rectangles use 1.34, the same factor getGlidePreloadSize applies to
            // the height.
            if (mAllSquareImageView || !"rectangle".equals(productInfo.item_img_shape)) {
                mItemShape = "square";
                image.setScale(1.0f);
                mImageLoader.setPlaceHolderResId(R.drawable.search_product_icon_f5);
            } else {
                mItemShape = productInfo.item_img_shape;
                image.setScale(1.34f);
                mImageLoader.setPlaceHolderResId(R.drawable.search_product_icon_f5_1);
            }
        } else {
            // A non-negative image_scale is used directly as the ratio, with the rectangle
            // placeholder.
            image.setScale(productInfo.image_scale);
            mImageLoader.setPlaceHolderResId(R.drawable.search_product_icon_f5_1);
        }

        // One symbol per product, looked up from that product's own currency, so rows may mix
        // currencies.
        String specialSign = AppConfigUtil.getInstance().getSymbold(productInfo.currency);

        // 处理价格
        if (productInfo.is_group_buying) {
            // Group-buying items show group_buying_price in place of sale_price.
            holder.salePrice.setText(productInfo.currency + " " + specialSign + BabyTextUtil.getPriceText(productInfo.currency,productInfo.group_buying_price.doubleValue()));
        } else {
            holder.salePrice.setText(productInfo.currency + " " + specialSign + BabyTextUtil.getPriceText(productInfo.currency,productInfo.sale_price));
        }

        // The original price appears only when discount is positive. Its flags are reapplied on
        // each bind because the row may be a recycled one.
        if (productInfo.discount > 0) {
            //原价（划线显示）
            holder.originalPrice.setText(productInfo.currency + " " + specialSign + BabyTextUtil.getPriceText(productInfo.currency,productInfo.original_price));
            holder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
            holder.originalPrice.setVisibility(View.VISIBLE);
        } else {
            holder.originalPrice.setVisibility(View.GONE);
        }
        //显示商品名称
        holder.productNameTv.setVisibility(productInfo.is_show_name ? View.VISIBLE : View.GONE);
        holder.productNameTv.setText(productInfo.item_name);
        
        if (mDisplayFavoriteView) {
            // The button shows this product's state and carries its position as a tag, so onClick
            // can find the product again.
            holder.favoriteButton.changeButtonStatus(productInfo.is_favorited, productInfo.favorite_times, true);
            holder.favoriteButton.setTag(Integer.valueOf(position));
        }
        // The select mark follows mDisplaySelectView and shows the selected or unselected image
        // from is_selected.
        if (mDisplaySelectView) {
            holder.selectView.setVisibility(View.VISIBLE);
            if (productInfo.is_selected) {
                holder.selectView.setImageResource(R.drawable.select_item);
            } else {
                holder.selectView.setImageResource(R.drawable.unselect_item);
            }
        } else {
            holder.selectView.setVisibility(View.GONE);
        }
        //处理特殊促销
        setSpecialPromotions(holder, productInfo);
    }

    //处理特殊促销，包括 团购、抢购、左上角icon图标；团购倒计时优先于抢购倒计时
    private void setSpecialPromotions(BabyListViewHolder holder, ProductInfo item){
        // The badge is updated on its own, before the countdown is chosen.
        setPromotionTopLeftIconImage(item, holder.promotionInfoIv, holder.promotionInfoTv);
        // The group-buy countdown runs from one second before now to groupbuy_end_time, which is
        // converted with Long.valueOf.
        if (item.is_group_buying) {
            //团购
            holder.lightning_counting_tv.setCountingSeconds(System.currentTimeMillis() - 1000, Long.valueOf(item.groupbuy_end_time));
            holder.lightning_counting_tv.setVisibility(View.VISIBLE);

        } else if (item.isShowProductInfo()){
            //抢购
            holder.lightning_counting_tv.setCountingSeconds(item.lightningSaleStartTime, item.lightningSaleEndTime);
            holder.lightning_counting_tv.setVisibility(View.VISIBLE);

        } else {
            holder.lightning_counting_tv.setVisibility(View.GONE);
        }
    }

    private void setPromotionTopLeftIconImage(ProductInfo productInfo, ImageView topLeftImage, TextView topLeftText){
        // The icon URL is looked up before the type is checked, and is used only when the type is
        // non-null.
        String imageUrl = productInfo.getSpecialTopLeftIconUrl(productInfo.specialPromotionIconType);
        int resid = 0;
        // A null type hides both views without looking at the URL.
        if (productInfo.specialPromotionIconType == null) {
            topLeftImage.setVisibility(View.GONE);
            topLeftText.setVisibility(View.GONE);
        } else {
            switch (productInfo.specialPromotionIconType) {
                case GROUPBUYING:
                    resid = R.string.groupbuy_tag;
                    break;
                case LIGHTNINGSALESUPERICON:
                    resid = R.string.lightning_tag;
                    break;
                case CATCHINGFIRESUPERICON:
                    resid = R.string.catching_fire_tag;
                    break;
                // These festival types have no text label, so they show something only when an
                // icon URL exists.
                case SUPERSALESUPERICON:
                case NEWYEARSUPERICON:
                case CHRISTMASSUPERICON:
                case CYBERMONDAYSUPERICON:
                case BLACKFRIDAYSUPERICON:
                case THANKSGIVINGSUPERICON:
                    break;
                case ICONCLEARANCE:
                    resid = R.string.clearance_add;
                    break;
                case ICONNEW:
                    resid = R.string.new_stuff_add;
                    break;
                // An unknown type hides both views here, but the block below sets visibility again
                // from the URL and resid. It ends up treated like the festival types.
                default:
                    topLeftImage.setVisibility(View.GONE);
                    topLeftText.setVisibility(View.GONE);
            }
            // An icon URL wins over a text label, and the text is hidden so the two never show
            // together.
            if (!StringUtil.isStringNull(imageUrl)) {
                topLeftText.setVisibility(View.GONE);
                mImageLoader.loadImage(imageUrl, topLeftImage);
                topLeftImage.setVisibility(View.VISIBLE);
            } else {
                topLeftImage.setVisibility(View.GONE);
                if (resid != 0) {
                    topLeftText.setText(mContext.getString(resid));
                    topLeftText.setVisibility(View.VISIBLE);
                } else {
                    topLeftText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Set this before rows are first inflated, because initViewHolder reads it when it builds each
     * holder.
     */
    public void setDisplayFavoriteView(boolean display) {
        mDisplayFavoriteView = display;
    }

    /**
     * The select mark follows this flag from the next bind onward.
     */
    public void displaySelectView() {
        mDisplaySelectView = true;
    }

    public void hideSelectView() {
        mDisplaySelectView = false;
    }

    public boolean isDisplaySelectView() {
    	return mDisplaySelectView;
    }

    /**
     * A logged-in user gets a FavoriteAddRequest built for the item and a temporary entry in
     * LocalFavorites. A guest has the item and its product info stored in LocalFavorites.
     */
    private void favoriteAdd(String itemId, ProductInfo pInfo) {
        if (AppUtil.isLogin(mContext)) {
            FavoriteAddRequest request = new FavoriteAddRequest();
            request.addItem(itemId);
            LocalFavorites.getInstance().tmpAdd(itemId);
        } else {
            LocalFavorites.getInstance().add(itemId, pInfo);
        }
    }
    
    /**
     * Mirrors favoriteAdd: logged-in users get a remove request and a temporary removal, and
     * guests lose the local entry.
     */
    private void favoriteRemove(String itemId) {
        if (AppUtil.isLogin(mContext)) {
            FavoriteRemoveRequest request = new FavoriteRemoveRequest();
            request.removeItem(itemId);
            LocalFavorites.getInstance().tmpRemove(itemId);
        } else {
            LocalFavorites.getInstance().remove(itemId);
        }
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
            case R.id.category_list_item_favorite_button: {
                Object o = v.getTag();
                // A button with no Integer tag has never been bound to a row, so the click is
                // ignored.
                if (o == null || !(o instanceof Integer)) {
                    return;
                }
                int position = (Integer)o;
                ProductInfo pInfo = getItem(position);
                if (pInfo != null) {
                	FavoriteButtonView btnView = (FavoriteButtonView)v;
                	// The local state flips first, so the button can be redrawn at once. For
                	// example, a favorited product with favorite_times 5 becomes unfavorited with
                	// 4.
                	if (pInfo.is_favorited) {
                    	pInfo.is_favorited = false;
                    	pInfo.favorite_times--;
                    	favoriteRemove(pInfo.item_id);
                	} else {
                    	pInfo.is_favorited = true;
                    	pInfo.favorite_times++;
                    	favoriteAdd(pInfo.item_id, pInfo);
                	}
                	btnView.changeButtonStatus(pInfo.is_favorited, pInfo.favorite_times, false);
                }
                break;
            }
		}
	}

    @Override
    protected int[] getGlidePreloadSize(ProductInfo item, int adapterPosition, int perItemPosition) {
        int height;
        // Sizes follow the measured width. With width 360, a rectangle gives (int)(360 * 1.34) =
        // 482, an image_scale of 1.5 gives 540, and a square gives 360. Before measurement both
        // values are -1.
        int width = mItemWidth;
        height = mItemWidth;
        if (item != null) {
            if (item.image_scale < 0) {
                if ("rectangle".equals(item.item_img_shape)) {
                    height = (int) (height * 1.34f);
                }
            } else {
                height = (int) (height * item.image_scale);
            }
        }
        int[] photoDimens = {width, height};
        return photoDimens;
    }

    @Override
    protected GenericRequestBuilder getGlidePreloadRequestBuilder(ProductInfo item) {
        BitmapRequestBuilder bm;
        // A null item, or an item without a "grid" image, starts a load of an empty URL. The shape
        // is taken from item_img_shape alone, with "rectangle" or else "square".
        if (item == null) {
            bm = mImageLoader.beginImageLoad("", null, false);
        } else{
            String itemShape = "square";
            if ("rectangle".equals(item.item_img_shape)) {
                itemShape = item.item_img_shape;
            }
            CateShapImg object = item.cateShapeImgs.get("grid");
            if (object != null) {
                String itemUri = object.getImgUrl(itemShape);
                bm = mImageLoader.beginImageLoad(itemUri, null, false);
            } else {
                bm = mImageLoader.beginImageLoad("", null, false);
            }
        }
        return bm;
    }
}
