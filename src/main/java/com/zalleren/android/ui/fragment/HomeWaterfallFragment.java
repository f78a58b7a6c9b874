/*
 * Shows a pull-to-refresh waterfall of home products and category tiles for one category id,
 * filled from a cached JSON string and from a server query. Every batch goes through addDataList.
 * For a logged-in user the batch waits in mFavoriteSearchDataList while a favorites lookup runs,
 * and the request callbacks then mark favorites and append it. Otherwise local favorites are
 * applied at once. Both callbacks drop a reply whose first item's cid differs from mCId. The inner
 * adapter binds three row layouts and handles taps, favorite toggles and long presses, and
 * onResume reconciles favorite flags changed elsewhere.
 */
package com.zalleren.android.ui.fragment;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.GenericRequestBuilder;
import com.zalleren.android.R;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.favorite.FavoriteAddRequest;
import com.zalleren.android.request.favorite.FavoriteRemoveRequest;
import com.zalleren.android.request.favorite.FavoritesSearchRequest;
import com.zalleren.android.request.item.ItemQueryZeusRequest;
import com.zalleren.android.ui.activity.CategoryThreeFloorActivity;
import com.zalleren.android.ui.activity.CategoryTreeMenuActivity;
import com.zalleren.android.ui.activity.CategoryWebViewActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.ShoppingCartActivity;
import com.zalleren.android.ui.adapter.BabyListViewHolder;
import com.zalleren.android.ui.adapter.BabyListViewHolderForOneImage;
import com.zalleren.android.ui.adapter.BabyListViewHolderForThreeImage;
import com.zalleren.android.ui.adapter.BaseGroupAdapter;
import com.zalleren.android.ui.view.CustomDialog;
import com.zalleren.android.ui.view.FixedShapeImageView;
import com.zalleren.android.ui.widget.FavoriteButtonView;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.ui.widget.xlistview.LightningCountingView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.CTRLogUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.LatestRecord;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.StringUtil;
import com.zalleren.android.util.Track;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class HomeWaterfallFragment extends BaseWaterFallFragment<ProductInfo> {
	/**
	 * Holds batches waiting for their favorites lookup. The favorites callbacks check its first
	 * item's cid to see whether the reply still belongs to this list, then apply the flags, append
	 * the batch and clear the list.
	 */
	private ArrayList<ProductInfo> mFavoriteSearchDataList = new ArrayList<ProductInfo>();

	/**
	 * The one running slide animation of the bottom tab bar. Each hide or show cancels it before
	 * starting a new one, so two animations never drive translationY at once.
	 */
	private Animator mAnimator;
	/**
	 * Both flags come from stored feature switches and are passed to the home query. isABRecommend
	 * also picks the A or B suffix of the click log tag.
	 */
	private boolean isABRecommend = false;
	private boolean isABCategoryRecommend = false;
	/**
	 * True while the list holds items loaded from cache, so the first server page replaces them
	 * instead of being appended. It is reset once that page arrives.
	 */
	private boolean haveCache = false;
	/**
	 * Tab bar of a RootActivity host, slid by onBottomHide and onBottomShow. Under any other host
	 * it stays null, and those two calls do nothing.
	 */
	private View mBottomTabView = null;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		isABRecommend = FileUtil.loadBoolean("feature_ab_personalize_recommend", true);
		isABCategoryRecommend = FileUtil.loadBoolean("feature_ab_category_recommend", false);
		if (mContext instanceof RootActivity) {
			mBottomTabView = ((RootActivity) mContext).getTabLayout();
		}
		addScrollToTopBtn();
		// The scroll-to-top button is always added; only its bottom margin depends on this stored
		// switch.
		if (FileUtil.loadBoolean("feature_ab_ios_ui", false)) {
			setScrollToTopBtnMarginBottom();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the home cache switch on (the default), the first loadListData call is skipped so
		// the cached page stays on screen.
		isABHomeCache = FileUtil.loadBoolean("feature_ab_home_cache", true);
		if (isABHomeCache) {
			shouldLoadFirstPage = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshFavoriteList();
	}

	@Override
	public void onDestroy() {
		// Drops any batch still waiting for a favorites reply, so a late callback finds an empty
		// list and returns early.
		mFavoriteSearchDataList.clear();
		super.onDestroy();
	}

	@Override
	protected void configureListView(WaterfallPullRefreshListView listView) {

	}

	@Override
	protected void initAdapter() {
		// Built once per fragment. mItemWidth and mItemShape inside it are shared by all rows.
		mListViewAdapter = new HomeWaterfallProductListAdapter(mContext, mDataList);
	}

	@Override
	public void loadListData() {

		// Example with the cache switch on: the first call after onCreate finds
		// shouldLoadFirstPage false, sets it to true and sends nothing. The next call takes the
		// else branch and requests page mPageNo.
		if (isABHomeCache && !shouldLoadFirstPage) {
			shouldLoadFirstPage = true;
		} else {
			// The reply is handled by onRequestSuccess or onRequestFailure under
			// TYPE_HOMEPAGES_LATEST_GET.
			boolean recommendDebugState = AppUtil.getRecommendState();
			setListRequestType(RequestType.TYPE_HOMEPAGES_LATEST_GET);
			ItemQueryZeusRequest request = new ItemQueryZeusRequest(this);
			request.get(mCId, mPageNo, mPageSize, mFields, isABRecommend, isABCategoryRecommend, recommendDebugState);
		}

	}

	@Override
	protected void onBottomHide() {
		if (mBottomTabView != null) {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			// Starts from the current offset rather than zero, so a show cut off halfway hides
			// from where it stopped. The end value is the bar's full height, which moves it just
			// out of its resting place.
			mAnimator = ObjectAnimator.ofFloat(mBottomTabView, "translationY", mBottomTabView.getTranslationY(), mBottomTabView.getHeight());
			mAnimator.start();
		}

	}

	@Override
	protected void onBottomShow() {
		if (mBottomTabView != null) {
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			// Brings the bar back to translationY 0 from wherever it sits now.
			mAnimator = ObjectAnimator.ofFloat(mBottomTabView, "translationY", mBottomTabView.getTranslationY(), 0);
			mAnimator.start();
		}

	}

	@Override
	public void loadCache() {
		// The cache is keyed per category as "cid=" followed by mCId. If nothing is stored, no
		// items are added and haveCache keeps its value.
		String json = FileUtil.loadString("cid=" + mCId);
		if (json == null || TextUtils.isEmpty(json)) {
			return;
		}
		try {
			org.json.JSONObject jsonObj = JSONObjectInstrumentation.init(json);

			// A missing or empty items array leaves haveCache false, so the first server page is
			// appended rather than replacing anything.
			JSONArray items = jsonObj.optJSONArray("items");
			if (items == null) {
				haveCache = false;
			} else {
				int count = items.length();
				if (count == 0) {
					haveCache = false;
				} else {
					haveCache = true;
				}
				ArrayList<ProductInfo> tmpList = new ArrayList<ProductInfo>(count);
				for (int i = 0; i < count; i++) {
					ProductInfo product = ProductInfo.parseItem(items.optJSONObject(i));
					// Items without a cid take mCId. The server callbacks compare the first item's
					// cid with mCId, so cached items with blank cids still pass that check.
					if (TextUtils.isEmpty(product.cid)) {
						product.cid = mCId;
					}
					// Nudity and out-of-stock or sold-out products are dropped. For example, 10
					// cached items with 2 sold out hand 8 items to addDataList, while haveCache
					// was already set from the count of 10.
					if (!AppUtil.isNudityProduct(product) && !AppUtil.isOutofStockOrSoldOut(product)) {
						tmpList.add(product);
					}
				}
				addDataList(tmpList);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onRequestSuccess(RequestType type, Object result) {
		switch (type) {
			case TYPE_HOMEPAGES_LATEST_GET:
				ArrayList<ProductInfo> productInfoList = (ArrayList<ProductInfo>) result;
				if (!checkSuccessResultNull(type, productInfoList)) {
					// Only the first item's cid is checked. A reply for another category is
					// dropped and mIsLoading is reset.
					ProductInfo productInfo = productInfoList.get(0);

					if (!mCId.equals(productInfo.cid)) {
						mIsLoading = false;
						return;
					}
					// When cached items are showing, mDataList is cleared first so the fresh page
					// replaces them. Otherwise the page is appended to what is already loaded.
					if (!haveCache) {
						addDataList(productInfoList);
					} else {
						mDataList.clear();
						addDataList(productInfoList);
					}
					// Cleared so that later pages append.
					haveCache = false;
				}
				break;
			case TYPE_FAVORITES_SEARCH:
				// The waiting batch is matched by its first item's cid. An empty batch, or one for
				// another category, ends here without any update.
				if (mFavoriteSearchDataList.size() == 0 || !mCId.equals(mFavoriteSearchDataList.get(0).cid)) {
					mIsLoading = false;
					return;
				}
				HashSet<String> itemIds = (HashSet<String>) result;
				// Items whose id is in the returned set become favorited. Items not in a non-empty
				// set are marked not favorited. With an empty or null set, the flags stay as
				// parsed.
				if (itemIds != null && itemIds.size() > 0) {
					for (ProductInfo data : mFavoriteSearchDataList) {
						data.is_favorited = itemIds.contains(data.item_id);
					}
				}
				// Pull refresh is enabled once the first page is shown.
				if (mPageNo == 1) {
					setListPullRefreshEnable(true, true);
				}
				// The batch is appended only now, after its flags are set. The holding list is
				// then emptied for the next batch.
				updateList(mFavoriteSearchDataList);
				mFavoriteSearchDataList.clear();
				break;
		}
	}

	@Override
	protected void onRequestFailure(RequestType type, Object reasonObj) {
		switch (type) {
			case TYPE_HOMEPAGES_LATEST_GET:
				onRequestFailureDisplay();
				break;
			case TYPE_FAVORITES_SEARCH:
				// On a failed favorites lookup the batch is still shown with the flags it arrived
				// with, so the page itself is not lost.
				if (mFavoriteSearchDataList.size() == 0 || !mCId.equals(mFavoriteSearchDataList.get(0).cid)) {
					mIsLoading = false;
					return;
				}
				if (mPageNo == 1) {
					setListPullRefreshEnable(true, true);
				}
				refreshComplete();
				updateList(mFavoriteSearchDataList);
				mFavoriteSearchDataList.clear();
				break;
		}
	}

	/**
	 * Routes every new batch toward the list. Logged in, it queues the batch, sends one favorites
	 * lookup for all its ids and returns, leaving the append to the callbacks. Logged out, it
	 * marks favorites from LocalFavorites and appends at once. With no adapter yet, the batch is
	 * appended with no favorite marking.
	 */
	private void addDataList(ArrayList<ProductInfo> productInfoList) {
		if (mListViewAdapter != null) {
			if (AppUtil.isLogin(mContext)) {
				// addAll keeps earlier batches that are still waiting, so the first reply to
				// arrive shows all of them together.
				mFavoriteSearchDataList.addAll(productInfoList);
				StringBuilder itemIds = new StringBuilder();
				// Builds a comma-joined id string and skips null ids. For example, ids A, null, B
				// become "A,B," and then "A,B" once the last character is cut below.
				for (int i = 0; i < productInfoList.size(); i++) {
					if (productInfoList.get(i).item_id == null)
						continue;
					itemIds.append((productInfoList.get(i)).item_id);
					itemIds.append(",");
				}
				// set the ids
				FavoritesSearchRequest request = new FavoritesSearchRequest(this);
				String ids = itemIds.toString();
				// The lookup is sent even when no ids were collected, as an empty string.
				// Otherwise the trailing comma is removed.
				if (StringUtil.isStringNull(ids)) {
					ids = "";
				} else {
					ids = ids.substring(0, ids.length() - 1);
				}
				request.get(ids);
				// The first batch after a cache load hides the loading view once; shouldLoadCache
				// then stays false.
				if (shouldLoadCache) {
					Log.v("loadCache:", "end");
					hideLoadingInfoView();
					shouldLoadCache = false;
				}
				// the list is updated once the favorites search returns
				return;
			} else {
				for (ProductInfo productInfo : productInfoList) {
					// Logged out, the favorite flag comes from the locally stored favorites, and a
					// match adds one to favorite_times.
					productInfo.is_favorited = LocalFavorites.getInstance().contains(productInfo.item_id);
					if (productInfo.is_favorited) {
						productInfo.favorite_times++;
					}
				}
				if (shouldLoadCache) {
					Log.v("loadCache:", "end");
					hideLoadingInfoView();
					shouldLoadCache = false;
				}
			}
		}
		// Reached by the logged-out path and the no-adapter path, which append immediately.
		if (mPageNo == 1) {
			setListPullRefreshEnable(true, true);
		}
		updateList(productInfoList);

	}

	/**
	 * Re-syncs the favorite flags of items already shown with changes made on other screens.
	 * Logged in, the pending add and remove id sets flip flags and move counts by one, then are
	 * cleared so each change applies once. Logged out, each item copies its flag and count from
	 * the local favorite map, and items missing from the map are unfavorited.
	 */
	private void refreshFavoriteList() {
		if (mDataList == null || mDataList.size() == 0) {
			return;
		}
		if (AppUtil.isLogin(mContext)) {
			HashSet<String> tmpAddFavoritesList = LocalFavorites.getInstance().getTmpAddFavoritesList();
			HashSet<String> tmpRemoveFavoritesList = LocalFavorites.getInstance().getTmpRemoveFavoritesList();
			for (ProductInfo productInfo : mDataList) {
				if (productInfo.is_favorited) {
					// Counts change only on a real state change. An already-favorited item that is
					// also in the add set is left as is, so it is not counted twice.
					if (tmpRemoveFavoritesList.contains(productInfo.item_id)) {
						productInfo.is_favorited = false;
						productInfo.favorite_times--;
					}
				} else {
					if (tmpAddFavoritesList.contains(productInfo.item_id)) {
						productInfo.is_favorited = true;
						productInfo.favorite_times++;
					}
				}
			}
			LocalFavorites.getInstance().tmpClear();
		} else {
			ConcurrentHashMap<String, ProductInfo> favoriteMap = LocalFavorites.getInstance().getFavoriteMap();
			for (ProductInfo productInfo : mDataList) {
				if (productInfo.item_id != null) {
					ProductInfo favoriteProductInfo = favoriteMap.get(productInfo.item_id);
					if (favoriteProductInfo == null) {
						if (productInfo.is_favorited) {
							productInfo.is_favorited = false;
							productInfo.favorite_times--;
						}
						continue;
					}
					productInfo.is_favorited = favoriteProductInfo.is_favorited;
					productInfo.favorite_times = favoriteProductInfo.favorite_times;
				}
			}
		}
		// A null adapter only skips the redraw; the flag changes above are kept.
		if (mListViewAdapter != null)
			mListViewAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onWaterfallItemClickListener(PLA_AdapterView<?> parent, View view, int position, long id) {
		// position indexes mDataList directly.
		ProductInfo p = mDataList.get(position);
		if (p != null) {
			if (p.mCategoryId != 0) // 如果是分类
			{
				if (!StringUtil.isStringNull(p.mCategoryUrl)) {// 如果不为空，说明是跳转页
					String url = p.mCategoryUrl;
					// When shouldJumpActivity returns true, it has dealt with the url and no web
					// page is opened.
					if (CategoryWebViewActivity.shouldJumpActivity(getActivity(), url)) {
						return;
					}
					Intent intent = new Intent(getActivity(), CategoryWebViewActivity.class);
					intent.putExtra("url", p.mCategoryUrl);
					intent.putExtra("title", "");
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
					return;
				}

				else {
					Intent intent = new Intent(mContext, CategoryTreeMenuActivity.class);
					intent.putExtra("title", p.mCategoryName);
					intent.putExtra("cid", String.valueOf(p.mCategoryId));
					intent.putExtra("count", 0);
					if (getActivity() != null) {
						getActivity().startActivity(intent);
						getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
					}
				}
			} else {// 如果是商品
				Intent i = new Intent(mContext, ProductDetailABActivity.class);
				i.putExtra("product_id", p.item_id);
				startActivity(i);

				String activityTitle = "首页商品点击";
				String activityName = "home";
				String fragmentName = "product_list";
				String life = "single_product";
				Track.getSingleton().GAEventTrack(mContext, activityName, fragmentName, life, activityTitle, null);
				getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
			}
			// Reached only for category-tree and product clicks, since both url branches return
			// early. The tag ends in B or A following isABRecommend.
			CTRLogUtil.getInstance().sendCTRLog("PersonalFlow", "product_list", "click", mPageSize, mPageNo, null, p.item_id, "recom_An^" + (isABRecommend ? "B" : "A"), null);
		}
	}

	/**
	 * Adapter for the waterfall rows. getItemType maps each item to a layout: 0 is a product card,
	 * 1 a one-image category, 2 a three-image category. Product cards store their position in the
	 * tags of the content area and favorite button, so the shared onClick and onLongClick can find
	 * the item.
	 */
	class HomeWaterfallProductListAdapter extends BaseGroupAdapter<ProductInfo> implements View.OnClickListener, View.OnLongClickListener {
		/**
		 * Pixel width of a product image, measured after a product card is laid out. MIN_VALUE
		 * means it has not been measured yet. Preload sizing uses it.
		 */
		private int mItemWidth = Integer.MIN_VALUE;
		/**
		 * Shape key last chosen by setViewHolder. getView uses it to pick the grid image url.
		 */
		private String mItemShape;
		private float mDensity;
		private LayoutInflater mInflater;
		/**
		 * Stays false within this class, so the rectangle check in setViewHolder depends only on
		 * each item's shape.
		 */
		private boolean mAllSquareImageView = false;

		public HomeWaterfallProductListAdapter(Context context, ArrayList<ProductInfo> dataList) {
			super(context, dataList);

			mInflater = LayoutInflater.from(context);
			mDensity = context.getResources().getDisplayMetrics().density;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only when its holder type matches the item's type. A
			// mismatch, such as a product card offered to a three-image category row, inflates a
			// fresh view.
			if (convertView == null) {
				convertView = initConvertView(position);
			} else {
				if (convertView.getTag() instanceof BabyListViewHolder && (getItemType(position) != 0)) {

					convertView = initConvertView(position);
				} else if (convertView.getTag() instanceof BabyListViewHolderForOneImage && (getItemType(position) != 1)) {

					convertView = initConvertView(position);

				} else if (convertView.getTag() instanceof BabyListViewHolderForThreeImage && (getItemType(position) != 2)) {

					convertView = initConvertView(position);
				}
			}

			ProductInfo productInfo = getItem(position);
			switch (getItemType(position)) {

			case 0:
				if (productInfo != null) {

					BabyListViewHolder holder = (BabyListViewHolder) convertView.getTag();

					// setViewHolder must run before the url is built, because it sets mItemShape
					// and the placeholder used just below.
					setViewHolder(holder, productInfo, position);

					// The width is read in a posted runnable because the view has no width until
					// it is laid out. Each card bound before the measurement arrives posts one.
					if (mItemWidth == Integer.MIN_VALUE) {
						final ImageView itemPhotoView = holder.image;
						holder.image.post(new Runnable() {
							@Override
							public void run() {
								mItemWidth = itemPhotoView.getWidth();
							}
						});
					}

					String imgUrl = null;
					// A negative image_scale means the item uses its grid shape image. Otherwise
					// the url is server_image_host, then image_scale_text, a slash and
					// server_image_url.
					if (productInfo.image_scale < 0) {
						imgUrl = productInfo.cateShapeImgs.get("grid").getImgUrl(mItemShape);
					} else if (productInfo.server_image_url != null) {
						imgUrl = productInfo.server_image_host + productInfo.image_scale_text + "/" + productInfo.server_image_url;
					}
					// With no url, the old drawable is cleared before the placeholder is set, so a
					// recycled view does not keep the previous product's photo.
					if (!TextUtils.isEmpty(imgUrl)) {
						mImageLoader.loadImage(imgUrl, holder.image, mImageLoader);
					} else {
						holder.image.setImageDrawable(null);
						holder.image.setImageResource(mImageLoader.getPlaceHolderResId());
					}

				}
				break;

			case 1:
				BabyListViewHolderForOneImage holer = (BabyListViewHolderForOneImage) convertView.getTag();
				// A one-image category shows its first category image and its name.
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
				BabyListViewHolderForThreeImage holder = (BabyListViewHolderForThreeImage) convertView.getTag();
				String firstImgUrl = productInfo.mCategoryImage[0];
				String secondImgUrl = productInfo.mCategoryImage[1];
				String thirdImgUrl = productInfo.mCategoryImage[2];
				holder.categoryNameTv.setText(productInfo.mCategoryName);

				mImageLoader.loadImage(secondImgUrl, holder.secondImage, mImageLoader);
				mImageLoader.loadImage(thirdImgUrl, holder.thirdImage, mImageLoader);
				break;

			}

			return convertView;
		}

		private View initConvertView(int position) {
			View convertView = null;
			switch (getItemType(position)) {
			case 0:
				// Inflated without a parent. The holder stored in the tag is what getView later
				// checks to decide on reuse.
				convertView = mInflater.inflate(R.layout.item_baby_product_list_waterfall, null);
				BabyListViewHolder viewHolder = initViewHolder(convertView);
				convertView.setTag(viewHolder);
				break;
			case 1:
				convertView = mInflater.inflate(R.layout.item_baby_categoty_one, null);
				BabyListViewHolderForOneImage viewHolderForOneImage = initViewHolderForOneImage(convertView);
				convertView.setTag(viewHolderForOneImage);
				break;

			case 2:
				convertView = mInflater.inflate(R.layout.item_baby_category_three, null);
				BabyListViewHolderForThreeImage viewHolderForThreeImage = initViewHolderForThreeImage(convertView);
				convertView.setTag(viewHolderForThreeImage);
				break;
			}

			return convertView;
		}

		/**
		 * A category item with a non-empty second image is type 2, other categories are type 1,
		 * and products (mCategoryId 0) are type 0. getView and initViewHolder-style setup in
		 * initConvertView must use the same numbers.
		 */
		public int getItemType(int position) {
			ProductInfo productInfo = getItem(position);
			if (productInfo.mCategoryId != 0) {
				if (!StringUtil.isStringNull(productInfo.mCategoryImage[1])) {
					return 2;// 三分类
				} else {
					return 1;
				}
			} else {
				return 0;
			}
		}

		// 加载一分类的控件
		private BabyListViewHolderForOneImage initViewHolderForOneImage(View view) {
			BabyListViewHolderForOneImage viewHolder = new BabyListViewHolderForOneImage();
			viewHolder.oneBigImage = view.findViewById(R.id.big_image_iv);
			viewHolder.categoryName = view.findViewById(R.id.category_name_tv);
			return viewHolder;
		}

		// 加载三分类控件
		private BabyListViewHolderForThreeImage initViewHolderForThreeImage(View view) {
			BabyListViewHolderForThreeImage viewHolder = new BabyListViewHolderForThreeImage();
			viewHolder.secondImage = view.findViewById(R.id.second_image_iv);
			viewHolder.thirdImage = view.findViewById(R.id.third_image_iv);
			viewHolder.categoryNameTv = view.findViewById(R.id.category_name_tv);

			((FixedShapeImageView) viewHolder.secondImage).setScale(1.35f);
			((FixedShapeImageView) viewHolder.thirdImage).setScale(1.35f);
			return viewHolder;
		}

		private BabyListViewHolder initViewHolder(View view) {
			BabyListViewHolder viewHolder = new BabyListViewHolder();
			viewHolder.image = view.findViewById(R.id.product_image_iv);
			viewHolder.contentLayout = view.findViewById(R.id.content_layout);
			// The adapter listens on the content area and the favorite button. The tag set later
			// in setViewHolder tells it which item was tapped.
			viewHolder.contentLayout.setOnLongClickListener(this);
			viewHolder.contentLayout.setOnClickListener(this);
			viewHolder.originalPrice = view.findViewById(R.id.original_price_tv);
			viewHolder.salePrice = view.findViewById(R.id.sale_price_tv);
			viewHolder.promotionInfoIv = view.findViewById(R.id.product_top_left_iv);
			// The promotion icon and text start hidden; setPromotionTopLeftIconImage shows at most
			// one of them per item.
			viewHolder.promotionInfoIv.setVisibility(View.GONE);
			viewHolder.promotionInfoTv = view.findViewById(R.id.product_top_left_tv);
			viewHolder.promotionInfoTv.setVisibility(View.GONE);
			viewHolder.favoriteButton = view.findViewById(R.id.favorite_button);
			viewHolder.favoriteButton.setVisibility(View.VISIBLE);
			viewHolder.favoriteButton.setOnClickListener(this);
			viewHolder.productNameTv = view.findViewById(R.id.product_id_tv); // 商品名
			viewHolder.lightning_counting_tv = view.findViewById(R.id.lightning_counting_tv);
			return viewHolder;
		}

		private void setViewHolder(BabyListViewHolder viewHolder, ProductInfo productInfo, int position) {
			FixedShapeImageView fixedShapeImageView = ((FixedShapeImageView) viewHolder.image);
			// A negative image_scale picks a shape: "rectangle" gives scale 1.34 and the
			// rectangular placeholder, anything else gives square 1.0. A non-negative scale is
			// used as is. The placeholder is set on the shared loader and applies to the loads
			// that follow.
			if (productInfo.image_scale < 0) {
				if (!mAllSquareImageView && "rectangle".equals(productInfo.item_img_shape)) {
					mItemShape = productInfo.item_img_shape;
					fixedShapeImageView.setScale(1.34f);
					mImageLoader.setPlaceHolderResId(R.drawable.product_placeholder_rect);
				} else {
					mItemShape = "square";
					fixedShapeImageView.setScale(1.0f);
					mImageLoader.setPlaceHolderResId(R.drawable.product_placeholder);
				}
			} else {
				fixedShapeImageView.setScale(productInfo.image_scale);
				mImageLoader.setPlaceHolderResId(R.drawable.product_placeholder_rect);
			}
			String currencySymbol = AppConfigUtil.getInstance().getSymbold(productInfo.currency);
			// Group-buy items show the group price. The text is the currency code, a space, the
			// symbol, then the formatted price.
			if (productInfo.is_group_buying) {
				viewHolder.salePrice.setText(productInfo.currency + ' ' + currencySymbol + BabyTextUtil.getPriceText(productInfo.currency, (productInfo.group_buying_price.doubleValue())));
			} else {
				viewHolder.salePrice.setText(productInfo.currency + ' ' + currencySymbol + BabyTextUtil.getPriceText(productInfo.currency, productInfo.sale_price));
			}

			// The original price is shown struck through only when there is a discount. Both flags
			// are passed together because setFlags replaces the whole flag set.
			if (productInfo.discount > 0) {
				viewHolder.originalPrice.setText(productInfo.currency + ' ' + currencySymbol + BabyTextUtil.getPriceText(productInfo.currency, productInfo.original_price));
				viewHolder.originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				viewHolder.originalPrice.setVisibility(View.VISIBLE);
			} else {
				viewHolder.originalPrice.setVisibility(View.GONE);
			}
			viewHolder.productNameTv.setVisibility(productInfo.is_show_name ? View.VISIBLE : View.GONE);
			viewHolder.productNameTv.setText(productInfo.item_name);
			viewHolder.favoriteButton.changeButtonStatus(productInfo.is_favorited, productInfo.favorite_times, true);
			// The position is stored in both tags so onClick can fetch the item with getItem.
			viewHolder.favoriteButton.setTag(position);
			viewHolder.contentLayout.setTag(position);
			setSpecialPromotions(viewHolder, productInfo);
		}

		// 特殊活动：团购/闪购倒计时
		private void setSpecialPromotions(final BabyListViewHolder viewHolder, ProductInfo item) {
			setPromotionTopLeftIconImage(item, viewHolder.promotionInfoIv, viewHolder.promotionInfoTv);
			if (item.is_group_buying) {
				// The group-buy countdown runs from one second before now to groupbuy_end_time,
				// parsed with Long.valueOf.
				viewHolder.lightning_counting_tv.setCountingSeconds(System.currentTimeMillis() - 1000, Long.valueOf(item.groupbuy_end_time));
				viewHolder.lightning_counting_tv.setVisibility(View.VISIBLE);
			} else if (item.isShowProductInfo()) {
				viewHolder.lightning_counting_tv.setCountingSeconds(item.lightningSaleStartTime, item.lightningSaleEndTime);
				viewHolder.lightning_counting_tv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.lightning_counting_tv.setVisibility(View.GONE);
			}
		}

		// 左上角促销icon 文字和图片
		private void setPromotionTopLeftIconImage(ProductInfo item, ImageView topLeftImage, TextView topLeftText) {
			// The icon url is looked up before the null check and takes priority over text. With a
			// url, the image shows and the text hides. Without one, the text for the type shows if
			// the switch set a string. Super-icon types set no text, so without a url both stay
			// hidden.
			String promotionImageUrl = item.getSpecialTopLeftIconUrl(item.specialPromotionIconType);
			int topWordAndImage = 0;
			if (item.specialPromotionIconType == null) {
				topLeftImage.setVisibility(View.GONE);
				topLeftText.setVisibility(View.GONE);
			} else {
				switch (item.specialPromotionIconType) {
				case ICONNEW:
					topWordAndImage = R.string.fragment_more_new;
					break;
				case ICONCLEARANCE:
					topWordAndImage = R.string.action_clearance;
					break;
				case GROUPBUYING:
					topWordAndImage = R.string.group_buying;
					break;
				case LIGHTNINGSALESUPERICON:
					topWordAndImage = R.string.flash_sale_icon;
					break;
				case CATCHINGFIRESUPERICON:
					topWordAndImage = R.string.catching_fire_icon;
					break;
				case NEWYEARSUPERICON:
				case CHRISTMASSUPERICON:
				case THANKSGIVINGSUPERICON:
				case CYBERMONDAYSUPERICON:
				case BLACKFRIDAYSUPERICON:
				case SUPERSALESUPERICON:
					break;
				default:
					topLeftImage.setVisibility(View.GONE);
					topLeftText.setVisibility(View.GONE);
				}

				if (!StringUtil.isStringNull(promotionImageUrl)) {
					topLeftText.setVisibility(View.GONE);
					mImageLoader.loadImage(promotionImageUrl, topLeftImage);
					topLeftImage.setVisibility(View.VISIBLE);
				} else {
					topLeftImage.setVisibility(View.GONE);
					if (topWordAndImage != 0) {
						topLeftText.setText(mContext.getString(topWordAndImage));
						topLeftText.setVisibility(View.VISIBLE);
					} else {
						topLeftText.setVisibility(View.GONE);
					}
				}
			}

		}

		/**
		 * Logged in, this sends the add request and records the id as a pending add, which
		 * refreshFavoriteList later applies and clears. Logged out, it stores the product in local
		 * favorites and records it in LatestRecord.
		 */
		private void favoriteAdd(String pid, ProductInfo mProductInfo) {
			if (AppUtil.isLogin(mContext)) {
				FavoriteAddRequest request = new FavoriteAddRequest();
				request.addItem(pid);
				LocalFavorites.getInstance().tmpAdd(pid);
			} else {
				LatestRecord.getInstance().recordFav(mProductInfo.cid, mProductInfo.item_id);
				LocalFavorites.getInstance().add(pid, mProductInfo);
			}
		}

		private void favoriteRemove(String pid) {

			// Mirrors favoriteAdd: logged in, a remove request plus a pending remove; logged out,
			// removal from LatestRecord and local favorites.
			if (AppUtil.isLogin(mContext)) {
				FavoriteRemoveRequest request = new FavoriteRemoveRequest();
				request.removeItem(pid);
				LocalFavorites.getInstance().tmpRemove(pid);
			} else {
				LatestRecord.getInstance().removeFav(pid);
				LocalFavorites.getInstance().remove(pid);
			}
		}

		@Override
		public void onClick(View view) {
			ProductInfo productInfo = null;
			Object obj = view.getTag();
			if (obj != null) {
				if (obj instanceof Integer) {
					productInfo = getItem((Integer) obj);
				}
				// Product taps and favorite taps both arrive here and are told apart by view id.
				switch (view.getId()) {
				case R.id.content_layout:// 点击商品
					if (productInfo != null) {
						if (productInfo.mCategoryId != 0) // 如果是分类
						{
							if (!StringUtil.isStringNull(productInfo.mCategoryUrl)) {// 如果不为空，说明是跳转页
								String url = productInfo.mCategoryUrl;
								if (CategoryWebViewActivity.shouldJumpActivity(getActivity(), url)) {
									return;
								}
								Intent intent = new Intent(getActivity(), CategoryWebViewActivity.class);
								intent.putExtra("url", productInfo.mCategoryUrl);
								intent.putExtra("title", "");
								startActivity(intent);
								getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
								break;
							}

							else {
								Intent intent = new Intent(mContext, CategoryTreeMenuActivity.class);
								intent.putExtra("title", productInfo.mCategoryName);
								intent.putExtra("cid", String.valueOf(productInfo.mCategoryId));
								intent.putExtra("count", 0);
								if (getActivity() != null) {
									getActivity().startActivity(intent);
									getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
								}
							}
						} else {
							Intent i = new Intent(mContext, ProductDetailABActivity.class);
							i.putExtra("product_id", productInfo.item_id);
							startActivity(i);

							String activityTitle = "首页商品点击";
							String activityName = "home";
							String fragmentName = "product_list";
							String life = "single_product";
							Track.getSingleton().GAEventTrack(mContext, activityName, fragmentName, life, activityTitle, null);

							getActivity().overridePendingTransition(R.anim.slide_from_right, R.anim.hold);
						}
						CTRLogUtil.getInstance().sendCTRLog("PersonalFlow", "product_list", "click", mPageSize, mPageNo, null, productInfo.item_id, "recom_An^" + (isABRecommend ? "B" : "A"), null);
					}
					break;
				case R.id.favorite_button:
					if (productInfo != null) {
						// The item's flag and count are flipped first, so the button and any later
						// rebind show the new state. Then the request or local store is updated,
						// and an analytics event chosen by the host activity type is sent.
						FavoriteButtonView btnView = (FavoriteButtonView) view;
						if (productInfo.is_favorited) {
							productInfo.is_favorited = false;
							productInfo.favorite_times--;
							favoriteRemove(productInfo.item_id);
							if (mContext instanceof ShoppingCartActivity) {
								String activityName = "cart";
								String fragmentName = "bought_together";
								String life = "unfavorite";
								String title = "购物车推荐商品取消收藏";
								Track.getSingleton().GAEventTrack(mContext, activityName, fragmentName, life, title, null);
							} else if (mContext instanceof RootActivity) {
								String activityName = "home";
								String fragmentName = "product_list";
								String life = "unfavorite";
								String title = "首页商品取消收藏";
								Track.getSingleton().GAEventTrack(mContext, activityName, fragmentName, life, title, null);
							} else if (mContext instanceof CategoryTreeMenuActivity || mContext instanceof CategoryThreeFloorActivity || (mContext instanceof ProductListActivity && ((ProductListActivity) mContext).isTypeCategory())) {
								String activityName = "categories";
								String fragmentName = "product_list";
								String life = "unfavorite";
								String title = "品类页商品取消收藏";
								Track.getSingleton().GAEventTrack(mContext, activityName, fragmentName, life, title, null);
							}
						} else {
							productInfo.is_favorited = true;
							productInfo.favorite_times++;
							favoriteAdd(productInfo.item_id, productInfo);
							if (mContext instanceof ShoppingCartActivity) {
								String activityName = "cart";
								String fragmentName = "bought_together";
								String life = "favorite";
								String title = "购物车推荐商品收藏";
								Track.getSingleton().GAEventTrack(mContext, activityName, fragmentName, life, title, null);
							} else if (mContext instanceof RootActivity) {
								String activityName = "home";
								String fragmentName = "product_list";
								String life = "favorite";
								String title = "首页商品收藏";
								Track.getSingleton().GAEventTrack(mContext, activityName, fragmentName, life, title, null);
							} else if (mContext instanceof CategoryTreeMenuActivity || mContext instanceof CategoryThreeFloorActivity || (mContext instanceof ProductListActivity && ((ProductListActivity) mContext).isTypeCategory())) {
								String activityName = "categories";
								String fragmentName = "product_list";
								String life = "favorite";
								String title = "品类页商品收藏";
								Track.getSingleton().GAEventTrack(mContext, activityName, fragmentName, life, title, null);
							}
						}
						btnView.changeButtonStatus(productInfo.is_favorited, productInfo.favorite_times, false);
					}
					break;

				}
			}
		}

		@Override
		protected int[] getGlidePreloadSize(ProductInfo item, int adapterPosition, int perItemPosition) {
			// The preload size starts square at the measured width and scales the height: 1.34 for
			// rectangles, otherwise image_scale. For example, width 300 with image_scale 1.5 gives
			// 300 x 450, and a rectangle gives 300 x 402.
			int preloadItemWidth = mItemWidth;
			int preloadItemHeight = mItemWidth;
			if (item != null) {
				if (item.image_scale < 0) {
					if ("rectangle".equals(item.item_img_shape)) {
						preloadItemHeight *= 1.34f;
					}
				} else {
					preloadItemHeight *= item.image_scale;
				}
			}
			int[] photoDimens = new int[] { preloadItemWidth, preloadItemHeight };
			return photoDimens;
		}

		@Override
		protected GenericRequestBuilder getGlidePreloadRequestBuilder(ProductInfo item) {
			// Category items preload their first image. Products preload the grid image in square
			// or rectangle shape, chosen as in setViewHolder but held in a local variable, so the
			// shared mItemShape is not touched.
			String preloadItemUrl = "";
			boolean isUrlValid = false;
			if (item == null) {
				return mImageLoader.beginImageLoad(preloadItemUrl, null, isUrlValid);
			}

			if (item.mCategoryId != 0) {
				preloadItemUrl = item.mCategoryImage[0];
			} else {
				String mItemShape = "square";
				if ("rectangle".equals(item.item_img_shape)) {
					mItemShape = item.item_img_shape;
				}
				preloadItemUrl = item.cateShapeImgs.get("grid").getImgUrl(mItemShape);
			}
			return mImageLoader.beginImageLoad(preloadItemUrl, null, isUrlValid);
		}

		@Override
		public boolean onLongClick(View view) {
			boolean result = false;
			switch (view.getId()) {
			case R.id.content_layout:
				Object obj = view.getTag();
				if (obj != null && (obj instanceof Integer)) {
					ProductInfo productInfo = getItem((Integer) obj);
					// A long press shows the recommend reason only when explain is non-empty and
					// not the literal text "null". Returning true then consumes the press, so no
					// click follows.
					if (productInfo != null && (!TextUtils.isEmpty(productInfo.explain) && !"null".equals(productInfo.explain))) {
						showItemRecommendReason(productInfo.explain);
						result = true;
					}
				}
				break;
			}
			return result;
		}

		/**
		 * Builds a one-button dialog around the message layout; the button only dismisses it.
		 */
		public void showItemRecommendReason(String msg) {
			View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_message_style, null);
			TextView tv = view.findViewById(R.id.message);
			tv.setText(msg);
			CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
			builder.setContentView(view);
			builder.setPositiveButton(R.string.button_dismiss, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			CustomDialog dialog = builder.create();
			dialog.show();
		}
	}

	/**
	 * Despite the name, this sets the top margin of the loading view. The cast requires
	 * RelativeLayout parameters.
	 */
	public void setLoadingViewPaddingTop(int paddingTop) {
		if (mLoadingView != null) {
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mLoadingView.getLayoutParams();
			lp.topMargin = paddingTop;
			mLoadingView.setLayoutParams(lp);
		}
	}

	/**
	 * Lets the host drop a waiting batch. The next favorites callback then finds the list empty
	 * and returns without appending.
	 */
	public void clearFavoriteSearchDataList() {
		mFavoriteSearchDataList.clear();
	}

}
