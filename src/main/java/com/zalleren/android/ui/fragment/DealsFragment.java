/*
 * Shows flash-sale deals as three tabs in a ViewPager, plus a category popup that drops down under
 * the action bar title. When the view is created it sets up the title bar, builds the pager,
 * requests the category menu and, unless data is already held, the promotion data for the current
 * cid. Results come back through onSuccess and onFailure, keyed by RequestType. The promotion data
 * lives in pData and is shared with the per-tab DealsPagerFragment children cached by position in
 * mFragments. Picking a category or receiving a language-change broadcast switches mCid, clears
 * the shared data, reloads, and puts every cached child back into its loading state.
 */
package com.zalleren.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.Category;
import com.zalleren.android.model.CategoryMenuListBean;
import com.zalleren.android.model.PromotionData;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.flashSales.FlashSalesCategoryRequest;
import com.zalleren.android.request.flashSales.FlashSalesDetailRequest;
import com.zalleren.android.ui.activity.DealsActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.SearchActivity;
import com.zalleren.android.ui.adapter.DealsPopupMenuListViewAdapter;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.zalleren.android.ui.widget.pagerindicator.TabPageIndicator;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class DealsFragment extends HomeBaseFragment implements LightNavActionBarWrapper.IRightButtonClickListener {

	private static final ILogger logger = LoggerFactory.getLogger("DealsFragment");

	/**
	 * Read from the stored flag "feature_ab_ios_ui" in onCreate; when true, initTitleView shows
	 * the navigation icon, adds a bottom tab margin and hides the search button.
	 */
	private boolean mIsIOSUI = false;
	private TabPageIndicator mIndicator;
	/**
	 * Holds string resource ids, one per tab, so its size is the adapter's page count.
	 */
	private List mTitleList = new ArrayList();
	/**
	 * Child pages keyed by tab position. Both getItem and instantiateItem fill it, so children
	 * that the FragmentManager restores on its own are found too.
	 */
	private ArrayMap<Integer, DealsPagerFragment> mFragments = new ArrayMap<>();
	/**
	 * Starts as the default deals cid. Category selection changes it; onDestroy and
	 * onLanguageChange reset it to the default.
	 */
	private String mCid = MatchInterfaceFactory.getMatchInterface().getDealsCid();
	/**
	 * Display text of the chosen category, or null when the "all events" entry at position 0 is
	 * chosen. initTitleView shows the text only when both this and pData are non-null, and shows
	 * the logo otherwise.
	 */
	private String mTitle;
	private ViewPager mViewPager;
	private DealsPagerAdapter mViewPagerAdapter;
	private PopupWindow mPopupPannel;
	private DealsActivity.OnActionBarUiChangeListener mOnActionBarUiChangeListener;
	private ListView mPopWindowListView;
	private String mTitleString;

	/**
	 * Latest promotion result, shared by reference with the children. clearPromotionData empties
	 * it before it is replaced.
	 */
	private PromotionData pData;

	//刷新当前页面数据标志 true:标志在刷新 false:标志停止刷新
	private boolean mIsLoadingPromotionData;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The order of these adds fixes the tab order, and each position matches the category tag
		// set in getItem.
		mTitleList.add( R.string.none_sales );
		mTitleList.add( R.string.new_arrivals );
		mTitleList.add( R.string.yesterday_sales );
		Bundle bundle = getArguments();
		if( bundle != null ) {
			mTitleString = bundle.getString( "title" );
		}
		mIsIOSUI = FileUtil.loadBoolean( "feature_ab_ios_ui", false );

		// Registered on the local broadcast manager here and unregistered in onDestroy, so the
		// receiver lives as long as the fragment instance, not its view.
		IntentFilter filter = new IntentFilter();
		filter.addAction( "action.change.language" );
		filter.addCategory( Intent.CATEGORY_DEFAULT );
		BoxApplication.getLocalBroadcastManager().registerReceiver( mReceiver, filter );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater, container, savedInstanceState );
		return inflater.inflate( R.layout.fragment_deals, container, false );
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		// The fragment instance can outlive its view, so pData may survive from an earlier view.
		// In that case only the category menu is fetched again.
		initTitleView();
		initPagerView( view );
		loadCategoryData();
		if( pData == null ) {
			loadPromotion();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		// Undoes what onHiddenChanged and initPopupWindowView set up on the host and title bar.
		// The popup is dismissed before its anchor view goes away.
		if( mContext instanceof RootActivity ) {
			( (RootActivity)mContext ).isShowTableMenuView( false );
		}
		if( mLightNavActionBarWrapper != null ) {
			mLightNavActionBarWrapper.setTitleDrawableRight( 0 );
		}
		if( mPopupPannel != null ) {
			mPopupPannel.dismiss();
			mPopupPannel = null;
		}
		if( mIndicator != null ) {
			mIndicator.removeAllViews();
			mIndicator.setOnPageChangeListener( null );
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Fields go back to their start values, and the held lists are emptied along with the
		// references the children keep.
		mCid = MatchInterfaceFactory.getMatchInterface().getDealsCid();
		mTitle = null;
		clearPromotionData();
		mFragments.clear();
		mTitleList.clear();
		BoxApplication.getLocalBroadcastManager().unregisterReceiver( mReceiver );
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private void initPagerView( View view ) {
		mViewPager = view.findViewById( R.id.viewPager );
		mViewPagerAdapter = new DealsPagerAdapter( getChildFragmentManager() );
		// With three tabs, a limit of 2 keeps every page alive from any position, so all three
		// children stay cached once created.
		mViewPager.setOffscreenPageLimit( 2 );
		mViewPager.setAdapter( mViewPagerAdapter );
		mIndicator = view.findViewById( R.id.indicator );
		mIndicator.setOnPageChangeListener( mOnPageChangeListener );
		// Starts on the first tab. Page changes reach mOnPageChangeListener through the indicator.
		mIndicator.setViewPager( mViewPager, 0 );
	}

	public void setOnActionBarUiChangeListener( DealsActivity.OnActionBarUiChangeListener onActionBarUiChangeListener ) {
		mOnActionBarUiChangeListener = onActionBarUiChangeListener;
	}

	/**
	 * Handles two hosts: a DealsActivity that supplies the listener, or a host with
	 * mLightNavActionBarWrapper, where mContext is cast to RootActivity.
	 */
	private void initTitleView() {
		if( getActivity() instanceof DealsActivity && mOnActionBarUiChangeListener != null ) {

			if( pData != null && mTitle != null ) {
				mOnActionBarUiChangeListener.setTitle( mTitle );
				mOnActionBarUiChangeListener.setLogoVisibility( View.GONE );
				mOnActionBarUiChangeListener.setTitleVisible( View.VISIBLE );
			} else {
				mOnActionBarUiChangeListener.setLogoVisibility( View.VISIBLE );
				mOnActionBarUiChangeListener.setTitleVisible( View.GONE );
			}
		} else if( mLightNavActionBarWrapper != null ) {
			( (RootActivity)mContext ).setFrgContentMarginTopTitleBarHeight();
			mLightNavActionBarWrapper.setActionBarVisible( View.VISIBLE );
			mLightNavActionBarWrapper.resetActionBar();
			mLightNavActionBarWrapper.setLeftButtonVisible( View.GONE );
			if( pData != null && mTitle != null ) {
				mLightNavActionBarWrapper.setTitle( mTitle );
				mLightNavActionBarWrapper.setLogoVisibility( View.GONE );
				mLightNavActionBarWrapper.setTitleVisible( View.VISIBLE );
			} else {
				mLightNavActionBarWrapper.setLogoVisibility( View.VISIBLE );
				mLightNavActionBarWrapper.setTitleVisible( View.GONE );
			}
			mLightNavActionBarWrapper.setLeftButtonVisible( View.VISIBLE );
			// In the non-iOS layout the right button opens search through onRightButtonClick.
			if( mIsIOSUI ) {
				( (RootActivity)mContext ).setFrgContentMarginBottomTabHeight();
				mLightNavActionBarWrapper.setLeftButtonImg( R.drawable.path_navigation_red );
				mLightNavActionBarWrapper.setRightButtonVisible( View.GONE );
			} else {
				mLightNavActionBarWrapper.setLeftButtonImg( R.drawable.drawable_category_light );
				mLightNavActionBarWrapper.setRightButtonVisible( View.VISIBLE );
				mLightNavActionBarWrapper.setOnRightButtonClickListener( this );
				mLightNavActionBarWrapper.setRightButtonImg( R.drawable.search_icon_light );
			}
		}
	}

	/**
	 * Called only when the category list is non-empty. It adds the pulldown arrow to the title,
	 * makes the title open the popup, and builds a focusable popup 60% of the screen wide (1080 px
	 * gives 648 px).
	 */
	private void initPopupWindowView() {
		if( mLightNavActionBarWrapper != null && !isHidden() ) {
			mLightNavActionBarWrapper.setTitleDrawableVisible( View.VISIBLE );
			mLightNavActionBarWrapper.setTitleDrawableRight( R.drawable.shape_pulldown_no_new );
			mLightNavActionBarWrapper.setOnCenterTextClickListener( mOnTitleClickListener );
		}

		if( mOnActionBarUiChangeListener != null && !isHidden() ) {
			mOnActionBarUiChangeListener.setTitleDrawableVisible( View.VISIBLE );
			mOnActionBarUiChangeListener.setTitleDrawableRight( R.drawable.shape_pulldown_no_new );
			mOnActionBarUiChangeListener.setOnCenterTextClickListener( mOnTitleClickListener );
		}

		RelativeLayout mPopupLayout = (RelativeLayout)LayoutInflater.from( mContext ).inflate( R.layout.popup_window_layout, null );
		mPopWindowListView = mPopupLayout.findViewById( R.id.frg_item_view );
		int popWindowWidth = (int)( AppUtil.getScreenWidth() * 0.6 );
		mPopupPannel = new PopupWindow( mPopupLayout, popWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true );
		mPopupPannel.setTouchable( true );
		mPopupPannel.setOutsideTouchable( true );
		// A background drawable with a null bitmap draws nothing but gives the window a
		// background, which outside-touch dismissal depends on.
		mPopupPannel.setBackgroundDrawable( new BitmapDrawable( getResources(), (Bitmap)null ) );
		// Closing the popup turns the arrow back to the closed shape; onTitleTextClick switches it
		// to the open shape.
		mPopupPannel.setOnDismissListener( new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				if( mLightNavActionBarWrapper != null ) {
					mLightNavActionBarWrapper.setTitleDrawableRight( R.drawable.shape_pulldown_no_new );
				}
				if( mOnActionBarUiChangeListener != null ) {
					mOnActionBarUiChangeListener.setTitleDrawableRight( R.drawable.shape_pulldown_no_new );
				}
			}
		} );
	}

	/**
	 * Order matters: the new cid is stored before the request is sent and before the children are
	 * updated. Each child is cleared and set to loading until onSuccess or onFailure arrives.
	 */
	private void switchDealsCategory( String cid ) {
		mCid = cid;
		clearPromotionData();
		loadPromotion();

		for( int i = 0; i < mFragments.size(); i++ ) {
			DealsPagerFragment frgment = mViewPagerAdapter.getFragment( i );
			if( frgment != null ) {
				frgment.setCid( mCid );
				frgment.setPromotionData( null );
				frgment.showLoadingView();
			}
		}
	}

	/**
	 * Only the selected tab gets the new data right away. Other tabs pick up pData in
	 * onPageSelected, or in getItem when they are created.
	 */
	private void refreshPromotionData( Object result ) {
		DealsPagerFragment frgment = mViewPagerAdapter.getFragment( mIndicator.getSelectedTabIndex() );
		if( frgment != null ) {
			frgment.refreshData( result, true );
		}
	}

	/**
	 * Empties the three lists of the old object and drops it, then detaches it from every cached
	 * child so none keeps a reference to the emptied lists. Does nothing while pData is null.
	 */
	private void clearPromotionData() {
		if( pData != null ) {
			pData.current_sales_list.clear();
			pData.ending_soon_list.clear();
			pData.yesterday_list.clear();
			pData = null;
			for( int i = 0; i < mFragments.size(); i++ ) {
				DealsPagerFragment frgment = mFragments.valueAt( i );
				if( frgment != null ) {
					frgment.setPromotionData( null );
				}
			}
		}
	}

	/**
	 * The flag is set before the request, so until a result arrives onPageSelected shows the
	 * loading view instead of the error view.
	 */
	public void loadPromotion() {
		mIsLoadingPromotionData = true;
		FlashSalesDetailRequest rd = new FlashSalesDetailRequest( this );
		rd.get( mCid );
	}

	/**
	 * Always asks for the menu of the default deals cid, whatever category is currently selected.
	 */
	private void loadCategoryData() {
		FlashSalesCategoryRequest request = new FlashSalesCategoryRequest( this );
		request.setDaysCache( 1 );

		String cid = MatchInterfaceFactory.getMatchInterface().getDealsCid();
		request.get( cid );
	}

	/**
	 * Marks the current cid as selected. If the popup list has not been built, the new adapter is
	 * discarded. With more than 7 entries the list is capped at 7 rows and scrolls; for example,
	 * 10 categories leave 7 visible.
	 */
	private void refreshCategoryData( ArrayList<Category> list ) {
		DealsPopupMenuListViewAdapter mPopupMenuListViewAdapter = new DealsPopupMenuListViewAdapter( mContext, list );
		if( mPopWindowListView != null ) {
			mPopupMenuListViewAdapter.setSelectedCid( mCid );
			mPopWindowListView.setAdapter( mPopupMenuListViewAdapter );
			if( mPopupMenuListViewAdapter.getCount() > 7 ) {
				setListViewHeightBasedOnChild( mPopWindowListView, 7 );
			}
			mPopWindowListView.setOnItemClickListener( mOnCategoryItemClickListener );
		}
	}

	/**
	 * Measures the first visibleItemCount rows with an unspecified MeasureSpec (0) and sets the
	 * list height to their sum plus one divider per row. For example, 48 px rows and a 1 px
	 * divider over 7 rows give 343. Returns the sum without dividers, or -1 when there is no
	 * adapter; the caller only passes 7 when there are more than 7 rows.
	 */
	private int setListViewHeightBasedOnChild( ListView listview, int visibleItemCount ) {
		BaseAdapter listAdapter = (BaseAdapter)listview.getAdapter();
		int totalHeight;
		if( listAdapter == null ) {
			return totalHeight = -1;
		}
		totalHeight = 0;
		for( int i = 0; i < visibleItemCount; i++ ) {
			View listItem = listAdapter.getView( i, null, listview );
			listItem.measure( 0, 0 );
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listview.getLayoutParams();
		params.height = totalHeight + ( listview.getDividerHeight() * visibleItemCount );

		listview.setLayoutParams( params );
		return totalHeight;
	}

	@Override
	public void onSuccess( RequestType requestType, Object result ) {
		// A null result returns here without clearing mIsLoadingPromotionData.
		if( result == null ) {
			return;
		}
		switch( requestType ) {
		//分类数据加载成功
		case TYPE_FLASHSALE_MENU_GET:
			if( result instanceof CategoryMenuListBean ) {
				CategoryMenuListBean bean = (CategoryMenuListBean)result;
				ArrayList<Category> categoryList = bean.mMenuList;
				if( categoryList != null && categoryList.size() > 0 ) {
					// The popup must exist first, because refreshCategoryData fills its list. The
					// synthetic "all events" entry inserted at index 0 is the position the item
					// click treats as clearing the title.
					initPopupWindowView();
					Category allEventItem = new Category();
					allEventItem.cid = MatchInterfaceFactory.getMatchInterface().getDealsCid();
					allEventItem.display_text = getString( R.string.front_event_list );
					categoryList.add( 0, allEventItem );
					refreshCategoryData( categoryList );
				}
			}
			break;
		// Handled the same way as TYPE_FLASHSALE_DETAIL_GET: clear the flag, replace pData, and
		// push it into the selected tab with true.
		case TYPE_FLASHSALE_PROMOTION_GET:
			if( result instanceof PromotionData ) {
				mIsLoadingPromotionData = false;
				clearPromotionData();
				pData = (PromotionData)result;
				refreshPromotionData( result );
			}
			break;
		case TYPE_FLASHSALE_DETAIL_GET:
			if( result instanceof PromotionData ) {
				mIsLoadingPromotionData = false;
				clearPromotionData();
				pData = (PromotionData)result;
				refreshPromotionData( result );
			}
			break;
		// Leaves the loading flag alone. It replaces pData, ends the selected child's refresh
		// state and passes false.
		case TYPE_FLASHSALE_PROMOTION_REFRESH_GET:
			if( result instanceof PromotionData ) {
				clearPromotionData();
				pData = (PromotionData)result;
				DealsPagerFragment frgment = mViewPagerAdapter.getFragment( mIndicator.getSelectedTabIndex() );
				if( frgment != null ) {
					frgment.refreshComplete();
					frgment.refreshData( result, false );
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure( RequestType requestType, Object result ) {
		// For the two promotion loads, the flag is cleared and the current tab is re-announced
		// through the indicator that mOnPageChangeListener is attached to. With pData still null,
		// the page then shows the error view.
		switch( requestType ) {
		//促销活动数据刷新时出错
		case TYPE_FLASHSALE_PROMOTION_GET:
			mIsLoadingPromotionData = false;
			if( mIndicator != null ) {
				mIndicator.onPageSelected( mIndicator.getSelectedTabIndex() );
			}
			break;
		case TYPE_FLASHSALE_DETAIL_GET:
			mIsLoadingPromotionData = false;
			if( mIndicator != null ) {
				mIndicator.onPageSelected( mIndicator.getSelectedTabIndex() );
			}
			break;
		case TYPE_FLASHSALE_PROMOTION_REFRESH_GET:
			// Only ends the refresh state; pData and the page content are kept.
			DealsPagerFragment frgment = mViewPagerAdapter.getFragment( mIndicator.getSelectedTabIndex() );
			if( frgment != null ) {
				frgment.refreshComplete();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRightButtonClick() {
		// Reached from the right title-bar button, which is only wired up in the non-iOS layout.
		Intent intent = new Intent( mContext, SearchActivity.class );
		startActivity( intent );
	}

	@Override
	public void onHiddenChanged( boolean hidden ) {
		// Hidden: hide the RootActivity tab menu. Shown again: rebuild the title bar and reattach
		// the pulldown arrow and title click that initTitleView does not set.
		if( hidden ) {
			if( mContext instanceof RootActivity ) {
				( (RootActivity)mContext ).isShowTableMenuView( false );
			}
		} else {
			initTitleView();
			mLightNavActionBarWrapper.setTitleDrawableVisible( View.VISIBLE );
			mLightNavActionBarWrapper.setTitleDrawableRight( R.drawable.shape_pulldown_no_new );
			mLightNavActionBarWrapper.setOnCenterTextClickListener( mOnTitleClickListener );

			if( mContext instanceof RootActivity ) {
				( (RootActivity)mContext ).isShowTableMenuView( true );
			}
		}
		super.onHiddenChanged( hidden );
	}

	/**
	 * Goes back to the default category and reloads promotions and categories.
	 * notifyDataSetChanged on the indicator re-reads getPageTitle, which resolves the tab titles
	 * again through getString.
	 */
	private void onLanguageChange() {
		mCid = MatchInterfaceFactory.getMatchInterface().getDealsCid();
		mTitle = null;
		if( mLightNavActionBarWrapper != null ) {
			mLightNavActionBarWrapper.setTitleVisible( View.GONE );
			mLightNavActionBarWrapper.setLogoVisibility( View.VISIBLE );
		}
		switchDealsCategory( mCid );
		loadCategoryData();
		mIndicator.notifyDataSetChanged();
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged( int state ) {
		}

		@Override
		public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels ) {
		}

		@Override
		public void onPageSelected( int position ) {
			DealsPagerFragment frgment = mViewPagerAdapter.getFragment( position );
			if( frgment != null ) {
				frgment.setCid( mCid );
				frgment.refreshComplete();
				if( pData != null ) {
					if( frgment.getPromotionData() == null ) {
						frgment.refreshData( pData, false );
					}
				} else {//Category功能或者网络断开而缓存为空,提示重试
					if( mIsLoadingPromotionData ) {
						frgment.showLoadingView();
					} else {
						frgment.showErrorView();
					}
				}
			}
		}
	};

	/**
	 * Retry from a child's loading view fetches both the category menu and the promotion data
	 * again.
	 */
	private LoadingInfoView.RefreshListener mRefreshListener = new LoadingInfoView.RefreshListener() {
		@Override
		public void onRefresh() {
			loadCategoryData();
			loadPromotion();
		}
	};

	/**
	 * When both are present, the activity listener's title view is used, because it is assigned
	 * second. The x offset centres the popup under the title: a 400 px title and a 648 px popup
	 * give -124. The y offset is 3 dp, which is 9 px at density 3.
	 */
	private LightNavActionBarWrapper.ITitleTextViewClickListener mOnTitleClickListener = new LightNavActionBarWrapper.ITitleTextViewClickListener() {
		@Override
		public void onTitleTextClick() {
			View titleView = null;
			if( mLightNavActionBarWrapper != null ) {
				titleView = mLightNavActionBarWrapper.getTitleView();
			}
			if( mOnActionBarUiChangeListener != null ) {
				titleView = mOnActionBarUiChangeListener.getTitleView();
			}
			float density = mContext.getResources().getDisplayMetrics().density;
			if( mPopupPannel != null && titleView != null ) {
				mPopupPannel.showAsDropDown( titleView, ( titleView.getWidth() - mPopupPannel.getWidth() ) / 2, (int)( 3 * density ) );
				if( mLightNavActionBarWrapper != null ) {
					mLightNavActionBarWrapper.setTitleDrawableRight( R.drawable.shape_pulldown_new );
				}
				if( mOnActionBarUiChangeListener != null ) {
					mOnActionBarUiChangeListener.setTitleDrawableRight( R.drawable.shape_pulldown_new );
				}
			}
		}
	};

	/**
	 * Choosing the category that is already selected just closes the popup. Otherwise the
	 * selection mark moves, the category switches, and the title updates: position 0, the "all
	 * events" entry, shows the logo with a null title, and any other position shows the category
	 * text.
	 */
	private AdapterView.OnItemClickListener mOnCategoryItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
			BaseAdapter adapter = (BaseAdapter)parent.getAdapter();
			if( position < 0 || position >= adapter.getCount() ) {
				return;
			}
			Category item = (Category)adapter.getItem( position );
			if( item == null ) {
				return;
			}

			String itemCid = item.cid;
			if( adapter instanceof DealsPopupMenuListViewAdapter ) {
				if( itemCid.equals( ( (DealsPopupMenuListViewAdapter)adapter ).getSelectedCid() ) ) {
					mPopupPannel.dismiss();
					return;
				}
				( (DealsPopupMenuListViewAdapter)adapter ).setSelectedCid( itemCid );
				adapter.notifyDataSetChanged();
			}
			switchDealsCategory( itemCid );
			if( mLightNavActionBarWrapper != null ) {
				if( position == 0 ) {
					mLightNavActionBarWrapper.setTitleVisible( View.GONE );
					mLightNavActionBarWrapper.setLogoVisibility( View.VISIBLE );
					mTitle = null;
				} else {
					mTitle = item.display_text;
					mLightNavActionBarWrapper.setTitleVisible( View.VISIBLE );
					mLightNavActionBarWrapper.setLogoVisibility( View.GONE );
				}
				mLightNavActionBarWrapper.setTitle( mTitle );
			}

			if( mOnActionBarUiChangeListener != null ) {
				if( position == 0 ) {
					mOnActionBarUiChangeListener.setTitleVisible( View.GONE );
					mOnActionBarUiChangeListener.setLogoVisibility( View.VISIBLE );
					mTitle = null;
				} else {
					mTitle = item.display_text;
					mOnActionBarUiChangeListener.setTitleVisible( View.VISIBLE );
					mOnActionBarUiChangeListener.setLogoVisibility( View.GONE );
				}
				mOnActionBarUiChangeListener.setTitle( mTitle );
			}
			mPopupPannel.dismiss();
		}
	};

	/**
	 * Children are created in getItem and cached in mFragments. Returning POSITION_NONE makes the
	 * ViewPager treat every page as changed whenever the data set changes.
	 */
	private class DealsPagerAdapter extends FragmentPagerAdapter {

		public DealsPagerAdapter( FragmentManager fm ) {
			super( fm );
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem( ViewGroup container, int position, Object object ) {
			super.destroyItem( container, position, object );
		}

		@Override
		public Object instantiateItem( ViewGroup container, int position ) {
			// When the FragmentManager already holds a fragment for this position, super returns
			// it without calling getItem, so it is recorded here as well.
			Object object = super.instantiateItem( container, position );
			if( object instanceof DealsPagerFragment ) {
				mFragments.put( position, (DealsPagerFragment)object );
			}
			return object;
		}

		@Override
		public void setPrimaryItem( ViewGroup container, int position, Object object ) {
			super.setPrimaryItem( container, position, object );
		}

		@Override
		public Fragment getItem( int position ) {
			// A cached child is reused. A new one gets the current cid, the shared data, the retry
			// listener, and a tag equal to its position for positions 0 to 2.
			DealsPagerFragment frgment = mFragments.get( position );
			if( frgment == null ) {
				frgment = new DealsPagerFragment();
				frgment.setCid( mCid );
				frgment.setPromotionData( pData );
				frgment.setLoadingRefreshListener( mRefreshListener );
				switch( position ) {
				case 0:
					frgment.setCurrentCategoryTag( 0 );
					break;
				case 1:
					frgment.setCurrentCategoryTag( 1 );
					break;
				case 2:
					frgment.setCurrentCategoryTag( 2 );
					break;
				default:
					break;
				}
				mFragments.put( position, frgment );
			}
			return frgment;
		}

		@Override
		public int getCount() {
			return mTitleList.size();
		}

		@Override
		public int getItemPosition( Object object ) {
			return POSITION_NONE;
		}

		@Override
		public CharSequence getPageTitle( int position ) {
			// Each entry is a string resource id added in onCreate.
			int resId = (int)mTitleList.get( position );
			return getString( resId );
		}

		public DealsPagerFragment getFragment( int index ) {
			// Returns null outside 0 up to the map size. With keys 0 to 2 all cached, each index
			// maps to its own tab.
			return index >= 0 && index < mFragments.size() ? mFragments.get( index ) : null;
		}
	}

	/**
	 * Reacts only to the language-change action registered in onCreate.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive( Context context, Intent intent ) {
			//切换语言，刷新界面标题
			if( intent.getAction().equals( "action.change.language" ) ) {
				onLanguageChange();
			}
		}
	};
}
