/*
 * Renders a mixed list of product cards and category cards, where a category card shows either one
 * image or several small images. The row type for each position comes from getItemType, and
 * getView reuses a recycled view only when its holder's class matches that type. Product rows get
 * an image scale and placeholder, prices, name, favorite button, top-left promotion badge and
 * countdown. Each favorite button carries its row position as a tag, so onClick can find the item,
 * flip its favorite state and send an analytics event. The width captured from the first laid-out
 * product image sizes the Glide preloads.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.favorite.FavoriteAddRequest;
import com.zalleren.android.request.favorite.FavoriteRemoveRequest;
import com.zalleren.android.ui.activity.CategoryThreeFloorActivity;
import com.zalleren.android.ui.activity.CategoryTreeMenuActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.ShoppingCartActivity;
import com.zalleren.android.ui.view.FixedShapeImageView;
import com.zalleren.android.ui.widget.FavoriteButtonView;
import com.zalleren.android.ui.widget.xlistview.LightningCountingView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.LatestRecord;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.StringUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

/**
 * Its own onClick receives every favorite-button click, since each product holder registers the
 * adapter as that button's listener.
 */
public class WaterfallProductListAdapter extends BaseGroupAdapter<ProductInfo> implements OnClickListener {

	private LayoutInflater mInflater;
	private static final ILogger logger = LoggerFactory.getLogger("ProductListAdapter");;
	private float mDensity;
	/**
	 * Shape key written by setViewHolder for the product row being bound and read straight after
	 * in getView to pick the grid image URL; it stays null until a row with a negative image_scale
	 * is bound.
	 */
	private String mItemShape = null;
	/**
	 * Integer.MIN_VALUE means the image width has not been captured yet; once set from a laid-out
	 * product image, getView stops posting and getGlidePreloadSize uses it as the base for both
	 * dimensions.
	 */
	private int mItemWidth = Integer.MIN_VALUE;
	/**
	 * When true, every product with a negative image_scale is drawn square, whatever its
	 * item_img_shape.
	 */
	private boolean mAllSquareImageView = false;

	public WaterfallProductListAdapter(Context context, ArrayList<ProductInfo> list) {
		super(context, list);
		mInflater = LayoutInflater.from(mContext);
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		mDensity = metrics.density;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is kept only when its holder class matches the row type. For example, a
		// recycled product view offered for a type 2 position is replaced by a newly inflated
		// three-image layout, so the holder casts below cannot fail.
		if (convertView == null) {
			convertView = initConvertView(position);
		} else {
			if (convertView.getTag() instanceof BabyListViewHolder) {
				if (getItemType(position) != 0) {
					convertView = initConvertView(position);
				}
			} else if (convertView.getTag() instanceof BabyListViewHolderForOneImage) {
				if (getItemType(position) != 1) {
					convertView = initConvertView(position);
				}
			} else if (convertView.getTag() instanceof BabyListViewHolderForThreeImage) {
				if (getItemType(position) != 2) {
					convertView = initConvertView(position);
				}
			}
		}
		final ProductInfo productInfo = getItem(position);

		switch (getItemType(position)) {
		case 0:
			// Only product rows check for a null item; the category branches read productInfo
			// directly.
			if (productInfo != null) {
				BabyListViewHolder holder = (BabyListViewHolder) convertView.getTag();
				setViewHolder(holder, productInfo, position);
				String url = null;
				// The Runnable runs after the view has been laid out, so getWidth returns the
				// measured width rather than the zero of an unmeasured view.
				if (mItemWidth == Integer.MIN_VALUE) {
					final ImageView itemPhotoView = holder.image;
					holder.image.post(new Runnable() {
						@Override
						public void run() {
							mItemWidth = itemPhotoView.getWidth();
						}
					});
				}
				// A negative image_scale selects the shape-based grid image, using the mItemShape
				// that setViewHolder has just set. Otherwise the URL is joined from the host, the
				// scale text, a slash and the image path.
				if (productInfo.image_scale < 0) {
					url = productInfo.cateShapeImgs.get("grid").getImgUrl(mItemShape);
				} else if (productInfo.server_image_url != null) {
					url = productInfo.server_image_host + productInfo.image_scale_text + "/" + productInfo.server_image_url;
				}
				if (!TextUtils.isEmpty(url)) {
					mImageLoader.loadImage(url, holder.image, mImageLoader);
				} else {
					holder.image.setImageDrawable(null);
					holder.image.setImageResource(mImageLoader.getPlaceHolderResId());
				}
			}
			break;
		case 1:
			final BabyListViewHolderForOneImage holer = (BabyListViewHolderForOneImage) convertView.getTag();
			// Category rows of type 1 show only the first entry of mCategoryImage.
			String imgUrl = productInfo.mCategoryImage[0];
			if (!TextUtils.isEmpty(imgUrl)) {
				mImageLoader.loadImage(imgUrl, holer.oneBigImage, mImageLoader);
			} else {
				holer.oneBigImage.setImageDrawable(null);
				holer.oneBigImage.setImageResource(mImageLoader.getPlaceHolderResId());
			}
			holer.categoryName.setText(productInfo.mCategoryName);
			break;
		case 2:
			final BabyListViewHolderForThreeImage holder = (BabyListViewHolderForThreeImage) convertView.getTag();
			String firstImgUrl = productInfo.mCategoryImage[0];
			String secondImgUrl = productInfo.mCategoryImage[1];
			String thirdImgUrl = productInfo.mCategoryImage[2];
			holder.categoryNameTv.setText(productInfo.mCategoryName);
			mImageLoader.loadImage(firstImgUrl, holder.secondImage, mImageLoader);
			mImageLoader.loadImage(secondImgUrl, holder.thirdImage, mImageLoader);
			break;
		}
		return convertView;
	}

	/**
	 * Views are inflated without a parent. The default branch returns null, but getItemType
	 * returns only 0, 1 or 2, so it is never taken.
	 */
	private View initConvertView(int position) {
		View convertView = null;
		switch (getItemType(position)) {
		case 0:
			convertView = mInflater.inflate(R.layout.home_list_item_viewpager_top_category, null);
			BabyListViewHolder viewHolder = initViewHolder(convertView);
			convertView.setTag(viewHolder);
			break;
		case 1:
			convertView = mInflater.inflate(R.layout.home_list_item_viewpager_one_big_image, null);
			BabyListViewHolderForOneImage viewHolderForOneImage = initViewHolderForOneImage(convertView);
			convertView.setTag(viewHolderForOneImage);
			break;
		case 2:
			convertView = mInflater.inflate(R.layout.home_list_item_viewpager_three_small_image, null);
			BabyListViewHolderForThreeImage viewHolderForThreeImage = initViewHolderForThreeImage(convertView);
			convertView.setTag(viewHolderForThreeImage);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * @return 0-product; 1-category without three image; 2-category with three
	 *         image;
	 */
	public int getItemType(int position) {
		// Starts at 1 and is changed by the category id and the second image. For example,
		// mCategoryId 0 gives 0, a non-zero id with a second image gives 2, and a non-zero id
		// without one stays 1. Short-circuiting means mCategoryImage[1] is read only for category
		// rows.
		int value = 1;
		ProductInfo productInfo = getItem(position);
		if (productInfo.mCategoryId != 0 && !StringUtil.isStringNull(productInfo.mCategoryImage[1])) {
			value = 2;
		} else if (productInfo.mCategoryId == 0) {
			value = 0;
		}
		return value;
	}

	private BabyListViewHolderForOneImage initViewHolderForOneImage(View v) {
		BabyListViewHolderForOneImage viewHolderForOneImage = new BabyListViewHolderForOneImage();
		viewHolderForOneImage.oneBigImage = v.findViewById(R.id.home_list_item_viewpager_image2);
		viewHolderForOneImage.categoryName = v.findViewById(R.id.home_list_category_product_name);
		return viewHolderForOneImage;
	}

	private BabyListViewHolderForThreeImage initViewHolderForThreeImage(View v) {
		BabyListViewHolderForThreeImage viewHolderForThreeImage = new BabyListViewHolderForThreeImage();
		// Both small images get a fixed 1.35 scale, and the casts require these layout views to be
		// FixedShapeImageView.
		viewHolderForThreeImage.secondImage = v.findViewById(R.id.home_list_item_viewpager_image4);
		((FixedShapeImageView) viewHolderForThreeImage.secondImage).setScale(1.35F);
		viewHolderForThreeImage.thirdImage = v.findViewById(R.id.home_list_item_viewpager_image5);
		((FixedShapeImageView) viewHolderForThreeImage.thirdImage).setScale(1.35F);
		viewHolderForThreeImage.categoryNameTv = v.findViewById(R.id.home_list_category_product_name);
		return viewHolderForThreeImage;
	}

	/**
	 * The promotion views start hidden, and the favorite button is shown and wired to this
	 * adapter. onClick tells the button apart from other views by its id.
	 */
	private BabyListViewHolder initViewHolder(View v) {
		BabyListViewHolder viewHolder = new BabyListViewHolder();
		viewHolder.image = v.findViewById(R.id.home_list_item_viewpager_image);
		viewHolder.originalPrice = v.findViewById(R.id.product_item_original_price);
		viewHolder.salePrice = v.findViewById(R.id.product_item_sale_price);
		viewHolder.promotionInfoIv = v.findViewById(R.id.home_list_item_image_special_top_left);
		viewHolder.promotionInfoIv.setVisibility(View.GONE);
		viewHolder.promotionInfoTv = v.findViewById(R.id.home_list_item_text_special_top_left);
		viewHolder.promotionInfoTv.setVisibility(View.GONE);
		viewHolder.favoriteButton = v.findViewById(R.id.add_remove_favorite);
		viewHolder.favoriteButton.setVisibility(View.VISIBLE);
		viewHolder.favoriteButton.setOnClickListener(this);
		viewHolder.productNameTv = v.findViewById(R.id.product_item_tv);
		viewHolder.lightning_counting_tv = v.findViewById(R.id.lightning_counting_tv);
		return viewHolder;
	}

	private void setViewHolder(BabyListViewHolder viewHolder, ProductInfo productInfo, int position) {
		FixedShapeImageView mImageView = (FixedShapeImageView) viewHolder.image;
		// Shape-based images are scaled 1 for square or 1.34 for rectangle, and other images use
		// the server's image_scale. The placeholder set on the shared loader is the one getView's
		// empty-URL branch reads, so this method must run before that branch.
		if (productInfo.image_scale < 0) {
			if (mAllSquareImageView || !"rectangle".equals(productInfo.item_img_shape)) {
				mItemShape = "square";
				mImageView.setScale(1);
				mImageLoader.setPlaceHolderResId(R.drawable.img_default_square);
			} else {
				mItemShape = productInfo.item_img_shape;
				mImageView.setScale(1.34f);
				mImageLoader.setPlaceHolderResId(R.drawable.img_default_rectangle);
			}
		} else {
			mImageView.setScale(productInfo.image_scale);
			mImageLoader.setPlaceHolderResId(R.drawable.img_default_rectangle);
		}

		// The price text is the currency code, a space, the currency symbol and the formatted
		// amount. Group-buying items show group_buying_price instead of sale_price.
		final String mCurrencyExchangeSymbol = AppConfigUtil.getInstance().getSymbold(productInfo.currency);
		if (productInfo.is_group_buying) {
			viewHolder.salePrice.setText(productInfo.currency + " " + mCurrencyExchangeSymbol
					+ BabyTextUtil.getPriceText(productInfo.currency, productInfo.group_buying_price.doubleValue()));
		} else {
			viewHolder.salePrice.setText(
					productInfo.currency + " " + mCurrencyExchangeSymbol + BabyTextUtil.getPriceText(productInfo.currency, productInfo.sale_price));
		}

		// The struck-through original price shows only when discount is positive. setFlags
		// replaces all paint flags with exactly these two.
		if (productInfo.discount > 0) {
			viewHolder.originalPrice
					.setText(productInfo.currency + " " + mCurrencyExchangeSymbol + BabyTextUtil.getPriceText(productInfo.currency, productInfo.original_price));
			viewHolder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			viewHolder.originalPrice.setVisibility(View.VISIBLE);
		} else {
			viewHolder.originalPrice.setVisibility(View.GONE);
		}

		viewHolder.productNameTv.setVisibility(productInfo.is_show_name ? View.VISIBLE : View.GONE);
		viewHolder.productNameTv.setText(productInfo.item_name);
		viewHolder.favoriteButton.changeButtonStatus(productInfo.is_favorited, productInfo.favorite_times, true);
		// onClick reads this position back to look up the item, so it must be refreshed on every
		// bind of a recycled view.
		viewHolder.favoriteButton.setTag(Integer.valueOf(position));

		setSpecialPromotions(viewHolder, productInfo);
	}

	private void setSpecialPromotions(BabyListViewHolder viewHolder, ProductInfo productInfo) {
		setPromotionTopLeftIconImage(productInfo, viewHolder.promotionInfoIv, viewHolder.promotionInfoTv);
		if (productInfo.is_group_buying) {
			// The group-buying countdown starts one second before the current time and ends at
			// groupbuy_end_time. Lightning-sale items use their own start and end times, and all
			// other items hide the counter.
			viewHolder.lightning_counting_tv.setCountingSeconds(System.currentTimeMillis() - 1000,
					Long.valueOf(productInfo.groupbuy_end_time).longValue());
			viewHolder.lightning_counting_tv.setVisibility(View.VISIBLE);
		} else if (productInfo.isShowProductInfo()) {
			viewHolder.lightning_counting_tv.setCountingSeconds(productInfo.lightningSaleStartTime, productInfo.lightningSaleEndTime);
			viewHolder.lightning_counting_tv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lightning_counting_tv.setVisibility(View.GONE);
		}
	}

	private void setPromotionTopLeftIconImage(ProductInfo product, ImageView promotionTopLeftIcon, TextView promotionTopLeftText) {
		// A non-empty icon URL wins over the text label, whichever icon type it is.
		String iconUrl = product.getSpecialTopLeftIconUrl(product.specialPromotionIconType);
		int textResId = 0;
		if (product.specialPromotionIconType == null) {
			promotionTopLeftIcon.setVisibility(View.GONE);
			promotionTopLeftText.setVisibility(View.GONE);
		} else {
			// The festive super-icon types leave textResId at 0, so they appear only when an icon
			// URL exists. The default branch hides both views, but the URL check below can still
			// show the icon.
			switch (product.specialPromotionIconType) {
			case ICONNEW:
				textResId = R.string.home_item_new;
				break;
			case CATCHINGFIRESUPERICON:
				textResId = R.string.catching_fire_promotion_desc;
				break;
			case LIGHTNINGSALESUPERICON:
				textResId = R.string.lightning_sale_promotion_desc;
				break;
			case SUPERSALESUPERICON:
			case NEWYEARSUPERICON:
			case CHRISTMASSUPERICON:
			case CYBERMONDAYSUPERICON:
			case BLACKFRIDAYSUPERICON:
			case THANKSGIVINGSUPERICON:
				break;
			default:
				promotionTopLeftIcon.setVisibility(View.GONE);
				promotionTopLeftText.setVisibility(View.GONE);
				break;
			case ICONCLEARANCE:
				textResId = R.string.button_text_sale;
				break;
			case GROUPBUYING:
				textResId = R.string.groupbuy_promotion_desc;
				break;
			}

			if (!StringUtil.isStringNull(iconUrl)) {
				promotionTopLeftText.setVisibility(View.GONE);
				mImageLoader.loadImage(iconUrl, promotionTopLeftIcon);
				promotionTopLeftIcon.setVisibility(View.VISIBLE);
			} else {
				promotionTopLeftIcon.setVisibility(View.GONE);
				if (textResId != 0) {
					promotionTopLeftText.setText(mContext.getString(textResId));
					promotionTopLeftText.setVisibility(View.VISIBLE);
				} else {
					promotionTopLeftText.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * When logged in, builds an add request and marks the id as a pending add in LocalFavorites.
	 * When logged out, records the favorite in LatestRecord and stores the whole product locally.
	 */
	private void favoriteAdd(String pid, ProductInfo productInfo) {
		if (AppUtil.isLogin(mContext)) {
			FavoriteAddRequest favoriteAddRequest = new FavoriteAddRequest();
			favoriteAddRequest.addItem(pid);
			LocalFavorites.getInstance().tmpAdd(pid);
		} else {
			LatestRecord.getInstance().recordFav(productInfo.cid, productInfo.item_id);
			LocalFavorites.getInstance().add(pid, productInfo);
		}
	}

	/**
	 * Mirrors favoriteAdd: a remove request plus a pending removal when logged in, or removal from
	 * LatestRecord and LocalFavorites when logged out.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_remove_favorite:
			Object tag = v.getTag();
			if ((tag != null) && (tag instanceof Integer)) {
				final ProductInfo productInfo = getItem(((Integer) tag).intValue());
				if (productInfo != null) {
					FavoriteButtonView btnView = (FavoriteButtonView) v;
					// The model is toggled and its count moved by one before anything else, so a
					// later rebind shows the new state.
					if (productInfo.is_favorited) {
						productInfo.is_favorited = false;
						productInfo.favorite_times = productInfo.favorite_times - 1;
						favoriteRemove(productInfo.item_id);
						// The event category depends on the hosting activity, and any other host
						// sends no event. Because && binds tighter than ||, a ProductListActivity
						// counts only when isTypeCategory returns true.
						if (mContext instanceof ShoppingCartActivity) {
							Track.getSingleton().GAEventTrack(mContext, "cart", "bought_together", "unfavorite", "购物车推荐商品取消收藏", null);
						} else if (mContext instanceof RootActivity) {
							Track.getSingleton().GAEventTrack(mContext, "home", "product_list", "unfavorite", "首页商品取消收藏", null);
						} else if (mContext instanceof CategoryTreeMenuActivity
								|| mContext instanceof CategoryThreeFloorActivity
								|| (mContext instanceof ProductListActivity) && ((ProductListActivity) mContext).isTypeCategory()) {
							Track.getSingleton().GAEventTrack(mContext, "categories", "product_list", "unfavorite", "品类页商品取消收藏", null);
						}
					} else {
						productInfo.is_favorited = true;
						productInfo.favorite_times = productInfo.favorite_times + 1;
						favoriteAdd(productInfo.item_id, productInfo);
						if (mContext instanceof ShoppingCartActivity) {
							Track.getSingleton().GAEventTrack(mContext, "cart", "bought_together", "favorite", "购物车推荐商品收藏", null);
						} else if (mContext instanceof RootActivity) {
							Track.getSingleton().GAEventTrack(mContext, "home", "product_list", "favorite", "首页商品收藏", null);
						} else if (mContext instanceof CategoryTreeMenuActivity
								|| mContext instanceof CategoryThreeFloorActivity
								|| (mContext instanceof ProductListActivity) && ((ProductListActivity) mContext).isTypeCategory()) {
							Track.getSingleton().GAEventTrack(mContext, "categories", "product_list", "favorite", "品类页商品收藏", null);
						}
					}
					// Refreshes only the clicked button, without rebinding the row.
					btnView.changeButtonStatus(productInfo.is_favorited, productInfo.favorite_times, false);
				}
			}
			break;
		}
	}

	@Override
	protected int[] getGlidePreloadSize(ProductInfo item, int adapterPosition, int perItemPosition) {
		// Height starts equal to the captured width and is scaled for products. For example, width
		// 300 gives 300×402 for a rectangle shape-based image (300 × 1.34), or 300×450 for
		// image_scale 1.5.
		int[] photoDimens = new int[] { mItemWidth, mItemWidth };
		if (item != null) {

			if (item.image_scale < 0) {
				if ("rectangle".equals(item.item_img_shape)) {
					photoDimens[1] = Float.valueOf(photoDimens[1] * 1.34f).intValue();
				}
			} else {
				photoDimens[1] = Float.valueOf(photoDimens[1] * item.image_scale).intValue();
			}
		}
		return photoDimens;
	}

	@Override
	protected GenericRequestBuilder getGlidePreloadRequestBuilder(ProductInfo item) {
		// A null item still gets a request, built on an empty URL.
		if (item == null) {
			return mImageLoader.beginImageLoad("", null, false);
		}
		// Category items preload their first image. Products preload the grid image for the
		// rectangle shape when item_img_shape says so, and for the square shape otherwise.
		if (item.mCategoryId != 0) {
			return mImageLoader.beginImageLoad(item.mCategoryImage[0], null, false);
		} else {
			String imgShape = "square";
			if ("rectangle".equals(item.item_img_shape)) {
				imgShape = item.item_img_shape;
			}
			String url = item.cateShapeImgs.get("grid").getImgUrl(imgShape);
			return mImageLoader.beginImageLoad(url, null, false);
		}
	}
}
