/*
 * Base fragment for a paged waterfall list of products, with pull-to-refresh, a loading overlay,
 * an empty-result view and an optional scroll-to-top button. onCreate sets the category, page
 * number and currency, and onCreateView inflates the layout, wires the list and starts the
 * first-page load unless rows survive from an earlier view. Every load goes through
 * loadListData(boolean), which updates mPageNo and mPageSize before calling the subclass's
 * loadListData() to send the request. Results come back through onSuccess and onFailure, and the
 * protected helpers turn them into list, empty or error views. mIsLoading, mIsRefreshing,
 * mNoMoreLoad and mPageNo are shared by these paths and decide whether scrolling may request
 * another page.
 */
package com.zalleren.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.ListPreloader;
import com.zalleren.android.R;
import com.zalleren.android.model.IType;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.ui.activity.BrowseHistoryActivity;
import com.zalleren.android.ui.activity.MyFavoritesActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.adapter.BaseGroupAdapter;
import com.zalleren.android.ui.view.PullToRefreshFrameLayout;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.waterfall.OnBeefedScrollListener;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;
import com.zalleren.android.ui.widget.waterfall.PLA_AdapterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallNoMoreFooterView;
import com.zalleren.android.ui.widget.waterfall.WaterfallPullRefreshListView;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.ToastUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public abstract class BaseWaterFallFragment<T extends IType> extends
		BaseFragment {

	/**
	 * Request field names, joined once into mFields in this order.
	 */
	private static final String[] FIELDS = { "item_id", "masterCategoryId",
			"cate_show_imgs", "item_img_shape", "item_status", "currency",
			"sale_price", "original_price", "discount", "is_discount",
			"favorite_times", "is_freeshipping", "has_freegifts",
			"specialPromotionIcons", "display_text", "item_name",
			"is_show_name", "super_sale", "specialPromotionIconsUrl",
			"is_groupbuying", "groupbuy_promotion_end_timestamp",
			"groupbuying_price" };
	/**
	 * Comma-separated FIELDS, such as "item_id,masterCategoryId,...,groupbuying_price", built in
	 * the static block below.
	 */
	protected static final String mFields;

	static {
		// The argument is only a starting capacity and the builder grows as needed. The first name
		// goes in before the loop, so commas fall only between names and none trails.
		StringBuilder f = new StringBuilder(FIELDS.length);
		f.append(FIELDS[0]);
		for (int i = 1; i < FIELDS.length; i++) {
			f.append(",").append(FIELDS[i]);
		}
		mFields = f.toString();
	}

	/**
	 * setListRequestType can replace this. It picks the empty-result image and decides whether
	 * first-page loads show the overlay or may read the home cache.
	 */
	protected RequestType mRequestType = RequestType.TYPE_HOMEPAGES_LATEST_GET;

	protected WaterfallPullRefreshListView mListView;

	private RelativeLayout mNoResultView;
	private TextView mNullTipView;
	private ImageButton mScrollToTopBtn;

	protected LoadingInfoView mLoadingView;
	protected PullToRefreshFrameLayout mPtrFrame;
	protected RefreshActionBarListener mRefreshActionBarListener;
	/**
	 * The last visible position must exceed this before the scroll-to-top button shows. MAX_VALUE
	 * keeps the button hidden until addScrollToTopBtn lowers it.
	 */
	private int mDisplayScrollToTopBtnCont = Integer.MAX_VALUE;

	public interface RefreshActionBarListener {
		public void onRefresh(boolean needShowActionBarRefreshButton);
	}

	protected boolean isFromSpecification = false;
	protected boolean shouldLoadCache = false;
	/**
	 * Set on each non-refresh first-page load from the stored "feature_ab_home_cache" flag, which
	 * defaults to true.
	 */
	protected boolean isABHomeCache = false;
	protected boolean shouldLoadFirstPage = true;

	/**
	 * 1-based page number: reset on first-page loads, raised for each next page, lowered again
	 * when a next-page request fails.
	 */
	protected int mPageNo;
	protected ArrayList<T> mDataList = new ArrayList<T>();

	protected ArrayList<View> mHeaderViewList;
	protected String mCId;
	protected String mCurrency;

	/**
	 * Stops the scroll listener from asking for another page while one is in flight. Each
	 * loadListData call sets it, and updateList, checkSuccessResultNull, onNoMoreDataLoad and
	 * onRequestFailureDisplay clear it.
	 */
	protected boolean mIsLoading;
	/**
	 * True during a pull-to-refresh. A first-page reload then keeps the current rows and shows no
	 * loading overlay.
	 */
	protected boolean mIsRefreshing;
	protected boolean mNoMoreLoad; // no more data to load
	/**
	 * True while the list is not idle. Only then does onScrollChange compare first visible
	 * positions.
	 */
	private boolean scrollFlag = false;

	/**
	 * Tracks whether the bottom area is shown, so each of onBottomHide and onBottomShow runs only
	 * when the state actually flips.
	 */
	protected boolean mShow = true;
	/**
	 * 0 after a downward finger move and 1 after an upward one, each beyond mTouchShop. It keeps
	 * its last value while a move stays within the slop.
	 */
	protected int direction;
	protected float mFirstY;
	protected float mCurrentY;
	/**
	 * Touch slop in pixels, read from ViewConfiguration in initListView.
	 */
	private int mTouchShop;

	/**
	 * mPageSize is the size of the pending request: mPageSizeConfigF for page 1 and
	 * mPageSizeConfig for later pages. mPreLoadePageSize is how close to the end the list must get
	 * before the next page loads. initListView replaces all four with stored values, falling back
	 * to 18.
	 */
	protected int mPageSize = 18;
	protected int mPreLoadePageSize = 18;
	protected int mPageSizeConfigF = 18;
	protected int mPageSizeConfig = 18;
	
	/**
	 * Read by both scroll callbacks before passing events to the image preloader.
	 */
	private boolean mIsEnableImgPreLoad = true;
	
	public void setIsEnableImgPreLoad(boolean isEnableImgPreLoad){
		mIsEnableImgPreLoad = isEnableImgPreLoad;
	}


	protected BaseGroupAdapter<T> mListViewAdapter;
	
	private ListPreloader<T> mGlidePreloader;

	/**
	 * Fans scroll events out to several listeners. addScrollChangeListener may create it before
	 * any view exists, so listeners added early are kept when initListView attaches it.
	 */
	private OnBeefedScrollListener mOnScrollChangeListener;

	public void setRefreshActionBarListener(
			RefreshActionBarListener refreshActionBarListener) {
		mRefreshActionBarListener = refreshActionBarListener;
	}

	private LoadingInfoView.RefreshListener mHeaderRefreshListener;

	public void setHeaderRefreshListener(LoadingInfoView.RefreshListener refreshListener) {
		mHeaderRefreshListener = refreshListener;
	}

	/**
	 * Creates the shared listener lazily, so it can run before or after onCreateView.
	 */
	public void addScrollChangeListener(PLA_AbsListView.OnWaterfallScrollChangeListener l) {
		if (mOnScrollChangeListener == null) {
			mOnScrollChangeListener = new OnBeefedScrollListener();
		}
		mOnScrollChangeListener.addListener(l);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to category "0" when setCategoryId was not called with a value. The home
		// cache key "cid=" + mCId uses it.
		if (TextUtils.isEmpty(mCId)) {
			mCId = "0";
		}
		mPageNo = 1;
		// Kept so onCreateView can spot a currency change when the view is rebuilt.
		mCurrency = FileUtil.loadString(getActivity(), "pref_currency");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Each new view starts with no load, refresh or end-of-list state.
		mIsRefreshing = false;
		mIsLoading = false;
		mNoMoreLoad = false;
		View rootView = inflater.inflate(R.layout.waterfall_table_fragment,
				container, false);
		// Both view setups must finish before loadListData, which uses the list, the loading view
		// and the pull frame.
		initView(rootView);
		initListView(rootView);
		// mDataList is cleared only in onDestroy, so rows outlive onDestroyView. A rebuilt view
		// reloads only when it has no rows or the stored currency has changed.
		if (mDataList.size() == 0) {
			loadListData(true);
		} else {
			// reload when the currency setting has changed
			String currentCurrency = FileUtil.loadString(mContext,
					"pref_currency");
			if (!mCurrency.equals(currentCurrency)) {
				loadListData(true);
				// Stored after the reload starts, so the next rebuild compares against the new
				// currency.
				mCurrency = currentCurrency;
			}
		}
		return rootView;
	}

	protected abstract void configureListView(WaterfallPullRefreshListView listView);

	protected abstract void initAdapter();

	@Override
	public void onResume() {
		super.onResume();
		// Tells the host to show its action bar refresh button only when the list has rows.
		if (mRefreshActionBarListener != null) {
			mRefreshActionBarListener
					.onRefresh(mDataList != null && mDataList.size() > 0);
		}
	}
	
	@Override
	public void onDestroyView() {
		// Detaching the click listener drops the button's reference to this fragment's anonymous
		// listener while the fragment itself lives on.
		if (mListView != null) {
			mListView.releaseResource();
		}
		if (mScrollToTopBtn != null) {
			mScrollToTopBtn.setOnClickListener(null);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Clears context, rows, headers and scroll listeners. With mContext null,
		// removeLoadMoreView no longer acts.
		if (mContext != null) {
			mContext = null;
		}
		if (mDataList != null) {
			mDataList.clear();
		}
		if (mHeaderViewList != null) {
			mHeaderViewList.clear();
		}
		if (mOnScrollChangeListener != null) {
			mOnScrollChangeListener.removeAllListener();
		}
		super.onDestroy();
	}

	private void initListView(View view) {
		mListView = (WaterfallPullRefreshListView) view
				.findViewById(R.id.listview);
		// Headers registered through addListHeaderView before the view exists are added here,
		// ahead of setAdapter.
		if (mHeaderViewList != null) {
			for (View headView : mHeaderViewList) {
				mListView.addHeaderView(headView);
			}
		}
		mTouchShop = ViewConfiguration.get(mContext).getScaledTouchSlop();
		mListView.setColumnPaddingRight((int)mContext.getResources().getDimension(R.dimen.dimen_common_padding_small));
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setSelector(R.color.transparent);
		
		// Reuses a listener created earlier by addScrollChangeListener, then adds this fragment's
		// own scroll handling to it.
		if (mOnScrollChangeListener == null) {
			mOnScrollChangeListener = new OnBeefedScrollListener();
		}
		mOnScrollChangeListener.addListener(mOnWaterfallScrollListener);

		mListView.setOnScrollChangeListener(mOnScrollChangeListener);

		// Touch-based bottom hide and show is wired only when the host is a RootActivity.
		if (mContext instanceof RootActivity) {
			mListView.setOnTouchListener(mOnWaterfallTouchListener);
		}

		// The subclass configures the list, then initAdapter must assign mListViewAdapter, which
		// setAdapter and the preloader read right after.
		configureListView(mListView);
		
		initAdapter();
		
		mListView.setAdapter(mListViewAdapter);

		int picnum = FileUtil.loadInt("pre_a_picnum");
		// Preloads half the stored picture count. The division is on ints, so 7 gives 3 and
		// Math.round leaves it at 3. An unset or non-positive value gives 2.
		mGlidePreloader = new ListPreloader<T>(mListViewAdapter.getGlideModelProvider(),mListViewAdapter.getGlideSizeProvider(), picnum > 0 ? Math.round(picnum / 2) : 2);
		// Each stored count falls back to 18 when it is missing or not positive.
		int preload_trigger_num = FileUtil.loadInt("pref_a_preload_trigger_num");
		if(preload_trigger_num <= 0){
			preload_trigger_num = 18;
		}
		mPreLoadePageSize = preload_trigger_num;
		
		int pagesize_f = FileUtil.loadInt("pref_a_pagesize_f");
		if(pagesize_f <= 0){
			pagesize_f = 18;
		}
		mPageSizeConfigF = pagesize_f;
		
		int pagesize = FileUtil.loadInt("pref_a_pagesize");
		if(pagesize <= 0){
			pagesize = 18;
		}
		mPageSizeConfig = pagesize;
	}

	private void initView(View view) {
		mLoadingView = view.findViewById(R.id.loadingview);
		mLoadingView.setRefreshListener(mLoadingRefreshListener);
		mNoResultView = (RelativeLayout) view
				.findViewById(R.id.no_result_tipview);
		mNullTipView = (TextView) mNoResultView
				.findViewById(R.id.null_data_tip);
		mScrollToTopBtn = view.findViewById(R.id.scroll_to_top);
		mPtrFrame = view.findViewById(R.id.ptr_frame);
		// Pull-to-refresh stays off until setListPullRefreshEnable(true).
		mPtrFrame.setEnabled(false);
	}
	
	protected void setScrollToTopBtnMarginBottom(){
		if (mScrollToTopBtn != null) {
			// Casts to RelativeLayout.LayoutParams, so the button must sit in a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mScrollToTopBtn
					.getLayoutParams();
			int marginBottom = (int) getResources().getDimension(R.dimen.scroll_to_top_margin_bottom);
			lp.bottomMargin = marginBottom;
			mScrollToTopBtn.setLayoutParams(lp);
		}
	}

	public void setCategoryId(String cid) {
		mCId = cid;
	}

	public void setFromSpecification(boolean isFromSpecification) {
		this.isFromSpecification = isFromSpecification;
	}

	public void setListRequestType(RequestType requestType) {
		mRequestType = requestType;
	}

	protected void addScrollToTopBtn() {
		// With threshold 24, the button appears once the last visible position passes 24. A click
		// jumps the list straight to the top.
		mDisplayScrollToTopBtnCont = 24;
		if (mScrollToTopBtn != null) {
			mScrollToTopBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListView != null && mScrollToTopBtn != null) {
						mListView.scrollToTopDirect();
					}
				}
			});
		}
	}

	/**
	 * Calls the default first, which sets 24, then replaces it with indexCount.
	 */
	protected void addScrollToTopBtn(int indexCount) {
		addScrollToTopBtn();
		mDisplayScrollToTopBtnCont = indexCount;
	}

	/**
	 * Only takes effect on the next view creation, because initListView is the only place headers
	 * are added to the list.
	 */
	public void addListHeaderView(View view) {
		if (mHeaderViewList == null) {
			mHeaderViewList = new ArrayList<View>();
		}
		mHeaderViewList.add(view);
	}

	public int getListScrollDirection() {
		// Returns -1 when no list view exists yet.
		return mListView == null ? -1 : mListView.getListScrollDirection();
	}

	public int getHeaderViewCount() {
		return mListView == null ? -1 : mListView.getHeaderViewsCount();
	}

	protected void removeLoadMoreView() {
		if (mContext != null && mListView != null) {
			View footer = new WaterfallNoMoreFooterView(mContext);
			mListView.removeLoadMoreView(footer);
		}
	}

	public void setListPullRefreshEnable(boolean isEnable) {
		setListPullRefreshEnable(isEnable, false);
	}

	/**
	 * When enabled, a pull starts only if the list is at its top, and the start goes through
	 * onRefresh, which ignores a second pull while one is running. When disabled, the handler
	 * refuses every pull. The second argument goes to disableWhenHorizontalMove.
	 */
	public void setListPullRefreshEnable(boolean isEnable, boolean keepPullRefreshWhenHorizontalMoving) {
		if (mPtrFrame != null) {
			if (isEnable) {
				mPtrFrame.setEnabled(true);
				mPtrFrame.setPtrHandler(new PtrHandler() {
					@Override
					public boolean checkCanDoRefresh(PtrFrameLayout frame,
							View content, View header) {
						return checkListCanDoPullRefresh(mListView);
					}

					@Override
					public void onRefreshBegin(PtrFrameLayout frame) {
						BaseWaterFallFragment.this.onRefresh();
					}
				});
			} else {
				mPtrFrame.setPtrHandler(new PtrHandler() {
					@Override
					public void onRefreshBegin(PtrFrameLayout frame) {
					}

					@Override
					public boolean checkCanDoRefresh(PtrFrameLayout frame,
							View content, View header) {
						return false;
					}
				});
			}
			mPtrFrame.disableWhenHorizontalMove(keepPullRefreshWhenHorizontalMoving);
		}
	}

	/**
	 * The list must have children, not be in a horizontal move, have no position (headers counted)
	 * above the first visible one, and have its first child's top at or below the top padding.
	 * With padding 0, a top of 0 allows the pull and a top of -5 refuses it.
	 */
	private boolean checkListCanDoPullRefresh(WaterfallPullRefreshListView list) {
		return list != null && list.getChildCount() > 0
				&& !list.isTouchMoveHorizonTal()
				&& list.getFirstVisiblePositionWithHeaderCount() <= 0
				&& list.getChildAt(0).getTop() >= list.getListPaddingTop();
	}

	protected void onRefresh() {
		// Ignores the call while a refresh is already running. The flag is cleared in
		// refreshComplete.
		if (!mIsRefreshing) {
			mIsRefreshing = true;
			loadListData(true);
		}
	}

	public void setNullTipMsg(String msg) {
		if (!TextUtils.isEmpty(msg) && mNullTipView != null) {
			mNullTipView.setText(msg);
		}
	}

	protected void displayNullTipView() {
		// Hides the overlay, the list frame and the button, shows the empty view, and tells the
		// host to drop its refresh button.
		mLoadingView.hide();
		mLoadingView.setVisibility(View.GONE);
		mPtrFrame.setVisibility(View.GONE);
		mNoResultView.setVisibility(View.VISIBLE);
		if (mScrollToTopBtn != null) {
			mScrollToTopBtn.setVisibility(View.GONE);
		}
		if (mRefreshActionBarListener != null) {
			mRefreshActionBarListener.onRefresh(false);
		}
	}

	protected void displayShopNowView() {
		mLoadingView.hide();
		mLoadingView.setVisibility(View.GONE);
		mPtrFrame.setVisibility(View.GONE);
		if (mScrollToTopBtn != null) {
			mScrollToTopBtn.setVisibility(View.GONE);
		}
		mNoResultView.setVisibility(View.VISIBLE);
		mNoResultView.findViewById(R.id.null_search_img).setVisibility(
				View.VISIBLE);
		TextView shopNowBtn = (TextView) mNoResultView
				.findViewById(R.id.go_search_tv);
		shopNowBtn.setVisibility(View.VISIBLE);
		shopNowBtn.setOnClickListener(mOnShopNowClickListener);
		ImageView shopNowBtnImg = (ImageView) mNoResultView
				.findViewById(R.id.null_search_img);
		// Other request types keep the layout's default image.
		if (mRequestType == RequestType.TYPE_USER_FAVORITES_GET) {
			shopNowBtnImg.setImageResource(R.drawable.null_favorites_img);
		} else if (mRequestType == RequestType.TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET) {
			shopNowBtnImg.setImageResource(R.drawable.null_history_img);
		}
		TextView tipTv = (TextView) mNoResultView
				.findViewById(R.id.null_data_tip);
		tipTv.setTextColor(mContext.getResources().getColor(
				R.color.blue_3776d9));

		Activity activity = getActivity();
		if (activity != null) {
			// These two hosts also hide their line_view while the empty view shows.
			if (activity instanceof BrowseHistoryActivity
					|| activity instanceof MyFavoritesActivity) {
				activity.findViewById(R.id.line_view).setVisibility(View.GONE);
			}
		}
	}

	private View.OnTouchListener mOnWaterfallTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mFirstY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				mCurrentY = event.getY();
				// Example: slop 8, down at y=100, now at y=90, so 10 > 8 and direction is 1, which
				// hides the bottom area. Returning false lets the list handle the touch too.
				if ((mCurrentY - mFirstY) > mTouchShop) {
					direction = 0;
				} else if ((mFirstY - mCurrentY) > mTouchShop) {
					direction = 1;
				}
				if (direction == 1) {
					if (mShow) {
						onBottomHide();
						mShow = !mShow;
					}
				} else if (direction == 0) {
					if (!mShow) {
						onBottomShow();
						mShow = !mShow;
					}
				}
				break;
			}
			return false;
		}
	};

	private PLA_AbsListView.OnWaterfallScrollChangeListener mOnWaterfallScrollListener = new PLA_AbsListView.OnWaterfallScrollChangeListener() {

		@Override
		public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			if(mIsEnableImgPreLoad){
				if (mGlidePreloader!= null) {
					mGlidePreloader.onScrollStateChanged(null, scrollState);
				}
			}
			// 0 is the idle scroll state
			if (scrollState == 0) {
				scrollFlag = false;
			} else {
				scrollFlag = true;
			}
		}

		@Override
		public void onScrollChange(PLA_AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount, int dy) {
			if (scrollFlag) {
				// While scrolling, a larger first visible position hides the bottom area and a
				// smaller one shows it.
				if (firstVisibleItem > lastVisibleItemPosition) {
					if (mShow) {
						onBottomHide();
						mShow = !mShow;
					}
				}
				if (firstVisibleItem < lastVisibleItemPosition) {
					if (!mShow) {
						onBottomShow();
						mShow = !mShow;
					}
				}
				if (firstVisibleItem != lastVisibleItemPosition) {
					lastVisibleItemPosition = firstVisibleItem;
				}
			}
			// A dy of Integer.MIN_VALUE takes a separate path. It only hides the button and skips
			// preloading and the load-more check.
			if (Integer.MIN_VALUE == dy) {
				if (mScrollToTopBtn != null) {
					mScrollToTopBtn.setVisibility(View.GONE);
				}
			} else {
				if(mIsEnableImgPreLoad){
					if (mGlidePreloader!= null) {
						mGlidePreloader.onScroll(null, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}
				// Example: first visible 20 and 6 visible give 26, which is above 24, so the
				// button shows.
				int lastItemPos = firstVisibleItem + visibleItemCount;
				if (lastItemPos > mDisplayScrollToTopBtnCont) {
					if (mScrollToTopBtn != null) {
						mScrollToTopBtn.setVisibility(View.VISIBLE);
					}
				} else {
					if (mScrollToTopBtn != null) {
						mScrollToTopBtn.setVisibility(View.GONE);
					}
				}
				if (!mNoMoreLoad && !mIsLoading) {
					// Example: 18 + 26 = 44 is more than 40 total items, so the footer spinner
					// shows and the next page is requested. mNoMoreLoad or mIsLoading blocks this.
					if (mPreLoadePageSize + lastItemPos > totalItemCount) {
						((WaterfallPullRefreshListView) view).showLoadingMore();
						loadListData(false);
					}
				}
			}
		}

		@Override
		public void onScrollToTopDirectly() {

		}
	};

	/**
	 * Compared with each new first visible position while scrolling. It starts at 0.
	 */
	private int lastVisibleItemPosition = 0;

	/**
	 * <b>If the <b>visible top item</b> scrolled up</b>
	 */
	protected void onBottomHide() {

	}

	/**
	 * <b>If the <b>visible top item</b> scrolled down</b>
	 */
	protected void onBottomShow() {

	}

	private PLA_AdapterView.OnItemClickListener mOnItemClickListener = new PLA_AdapterView.OnItemClickListener() {
		public void onItemClick(PLA_AdapterView<?> parent, View view,
				int position, long id) {
			// Converts the list position into a data index. With 2 headers, position 5 becomes row
			// 3. Headers and positions past the data are ignored.
			position -= ((WaterfallPullRefreshListView) parent).getHeaderViewsCount();
			if (position >= 0 && mDataList != null
					&& position < mDataList.size()) {
				onWaterfallItemClickListener(parent, view, position, id);
			}
		}
	};

	protected abstract void onWaterfallItemClickListener(PLA_AdapterView<?> parent,
			View view, int position, long id);

	private View.OnClickListener mOnShopNowClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (getActivity() != null) {
				// Inside RootActivity it switches to menu item 0. Elsewhere it starts RootActivity
				// with the "go_home" extra and flags that reuse an existing instance.
				if (getActivity() instanceof RootActivity) {
					((RootActivity) mContext).switchSlideMenuItem(0);
				} else {
					// go home
					Intent intent = new Intent(getActivity(), RootActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("on_new_intent", "go_home");
					getActivity().startActivity(intent);
					getActivity().overridePendingTransition(R.anim.slide_in_from_left,
							R.anim.slide_out_to_right);
				}

			}
		}
	};

	private LoadingInfoView.RefreshListener mLoadingRefreshListener = new LoadingInfoView.RefreshListener() {
		@Override
		public void onRefresh() {
			
			// The header listener hears every retry, but the list reloads only when a session id
			// is stored. Clearing mIsRefreshing makes the reload clear the rows and show the
			// overlay.
			if(mHeaderRefreshListener != null)
			{
				mHeaderRefreshListener.onRefresh();
			}
			
			// reload only when a session id is stored
			String sid = FileUtil.loadString(mContext, "pref_sid");
			if (!TextUtils.isEmpty(sid)) {
				mIsRefreshing = false;
				loadListData(true);
			}
		}
	};

	protected abstract void onRequestSuccess(RequestType requestType,
			Object response);

	protected abstract void onRequestFailure(RequestType requestType,
			Object response);

	protected void showLoadingView() {
		if (mNoResultView != null && mListView != null && mLoadingView != null && mPtrFrame != null) {
			mNoResultView.setVisibility(View.GONE);
			mListView.hideLoadingMore();
			mPtrFrame.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.VISIBLE);
			mLoadingView.showLoading();
		}
	}

	protected void showLoadErrorView() {
		mNoResultView.setVisibility(View.GONE);
		mListView.hideLoadingMore();
		mPtrFrame.setVisibility(View.VISIBLE);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showError(true);
	}

	protected void hideLoadingInfoView() {
		mLoadingView.hide();
		mLoadingView.setVisibility(View.GONE);
		mNoResultView.setVisibility(View.GONE);
		mPtrFrame.setVisibility(View.VISIBLE);
	}

	public abstract void loadListData();

	/**
	 * First page: page 1 with the first-page size, and unless refreshing, clear the rows, reset
	 * the end flag, show the overlay (except for TYPE_ITEM_ULTIMATELY_BUY_GET), maybe load the
	 * cache, re-add the footer and jump to the top. Next page: raise the page number and use the
	 * later-page size. Either way, the subclass's loadListData() sends the request.
	 */
	public void loadListData(boolean isFirstPage) {
		mIsLoading = true;
		if (isFirstPage) {
			mPageNo = 1;
			mPageSize = mPageSizeConfigF;
			if (mIsRefreshing) {
				// 下拉刷新是不显示浮层了
			} else {
				if (mDataList != null && mListViewAdapter != null) {
					mDataList.clear();
					mListViewAdapter.notifyDataSetChanged();
				}
				mNoMoreLoad = false;
				if (RequestType.TYPE_ITEM_ULTIMATELY_BUY_GET != mRequestType) {
					showLoadingView();
				}

				isABHomeCache = FileUtil.loadBoolean("feature_ab_home_cache", true);
				if (RequestType.TYPE_HOMEPAGES_LATEST_GET == mRequestType) {
					String jsonBody = FileUtil.loadString("cid=" + mCId);
					// The cache loads only for the home request, with the stored flag on,
					// shouldLoadCache set, and a non-empty body stored under "cid=" + mCId.
					if (isABHomeCache && shouldLoadCache && jsonBody != null && !TextUtils.isEmpty(jsonBody)) {
						Log.v("loadCache:", "begin");
						loadCache();
					}
				}
				if (mListView != null) {
					mListView.addLoadMoreView();
					mListView.scrollToTopDirect();
				}
			}
		} else {
			mPageNo++;
			mPageSize = mPageSizeConfig;
		}

		loadListData();
	}

	public abstract void loadCache();

	/**
	 * Does nothing unless a pull-to-refresh is running.
	 */
	public void refreshComplete() {
		if (mIsRefreshing) {
			mIsRefreshing = false;
			if (mPtrFrame != null) {
				mPtrFrame.refreshComplete();
			}
		}
	}

	/**
	 * Returns true when the page is null or empty, after already handling it. Page 1 clears the
	 * rows and shows an empty view, while a later page marks the end of the list and removes the
	 * footer.
	 */
	protected boolean checkSuccessResultNull(RequestType requestType,
			ArrayList<T> productList) {
		boolean isDisplayNullTip = false;
		if (productList == null
				|| (productList != null && productList.size() <= 0)) {
			if (mPageNo == 1) {
				mDataList.clear();
				mListViewAdapter.notifyDataSetChanged();
				// favorites and browse history use a different empty-result view
				if (requestType == RequestType.TYPE_USER_FAVORITES_GET
						|| requestType == RequestType.TYPE_BOUGHTTOGETHERS_RECENTLYVIEW_GET) {
					displayShopNowView();
				} else {
					displayNullTipView();
				}
			} else {
				mNoMoreLoad = true;
				removeLoadMoreView();
			}
			mIsLoading = false;
			isDisplayNullTip = true;
		}
		return isDisplayNullTip;
	}

	/**
	 * Same end-of-data handling, except page 1 always uses the plain empty view.
	 */
	protected void onNoMoreDataLoad() {
		if (mPageNo == 1) {
			mDataList.clear();
			mListViewAdapter.notifyDataSetChanged();
			displayNullTipView();
		} else {
			mNoMoreLoad = true;
			removeLoadMoreView();
		}
		mIsLoading = false;
	}

	/**
	 * A null list only clears mIsLoading. A refresh replaces the rows, re-adds the footer if the
	 * end was reached and jumps to the top. Page 1 replaces the rows and hides the overlay. Later
	 * pages append and stop the footer spinner.
	 */
	protected void updateList(ArrayList<T> refreshList) {
		mIsLoading = false;
		if (refreshList == null) {
			return;
		}
		if (mDataList != null) {
			if (mRefreshActionBarListener != null) {
				mRefreshActionBarListener.onRefresh(true);
			}
			if (mIsRefreshing) {
				refreshComplete();
				if (mNoMoreLoad) {
					mNoMoreLoad = false;
					mListView.addLoadMoreView();
				}
				mDataList.clear();
				mDataList.addAll(refreshList);
				mListViewAdapter.notifyDataSetChanged();
				// The jump is posted to the current thread's looper, so it runs after this method
				// returns and the adapter change is handled.
				Handler handler = new Handler();
				handler.post(new Runnable() {
					@Override
					public void run() {
						mListView.scrollToTopDirect();
					}
				});
			} else if (mPageNo == 1) {
				mDataList.clear();
				mDataList.addAll(refreshList);
				mListViewAdapter.notifyDataSetChanged();
				hideLoadingInfoView();
			} else {
				mDataList.addAll(refreshList);
				mListViewAdapter.notifyDataSetChanged();
				mListView.hideLoadingMore();
			}
		}
	}

	protected void onRequestFailureDisplay() {
		// A first-page failure shows the error view unless a refresh is running. A later page
		// rolls mPageNo back, so page 3 failing leaves 2 and the next scroll asks for 3 again.
		if (mPageNo == 1) {
			if (!mIsRefreshing) {
				showLoadErrorView();
			}

		} else {
			if (mListView != null) {
				mListView.hideLoadingMore();
			}
			mPageNo--;
		}
		mIsLoading = false;
		refreshComplete();
	}

	@Override
	public void onSuccess(RequestType requestType, Object response) {
		// A null response is handled as a failure with a null response.
		if (response == null) {
			onFailure(requestType, null);
		} else {
			onRequestSuccess(requestType, response);
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object response) {
		// These three network messages show a toast. A failed page load resets the loading state
		// without onRequestFailure; a failed favourites or like request still reaches
		// onRequestFailure, which shows the held page or drops the pending like.
		if (response != null && response instanceof String) {
			// Matching ignores case. Any other string and any non-string response skip the toast
			// and go straight to onRequestFailure.
			String errorMsg = (String) response;
			if ("can't resolve host".equalsIgnoreCase(errorMsg)
					|| "socket time out".equalsIgnoreCase(errorMsg)
					|| "error, please try again".equalsIgnoreCase(errorMsg)) {
				String msg = mResources.getString(R.string.network_not_available_tip);
				ToastUtil.showMessage(mContext, msg, Toast.LENGTH_LONG);
				if (requestType != RequestType.TYPE_FAVORITES_SEARCH
						&& requestType != RequestType.TYPE_ITEM_REVIEW_LIKE) {
					onRequestFailureDisplay();
					return;
				}
			}
		}
		onRequestFailure(requestType, response);
	}
}
