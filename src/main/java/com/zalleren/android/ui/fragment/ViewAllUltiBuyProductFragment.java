/*
 * Hosts a child list fragment that loads items for the product id from the arguments, placed
 * inside a loading-info view whose refresh action reloads that list. A Google API client with the
 * App Indexing API is built in onCreate, connected in onStart and disconnected in onStop.
 * onCreateView inflates the layout and adds the child list once through the child fragment
 * manager. A global layout listener removes itself from the root view's observer when it fires,
 * and onDestroy removes it again.
 */
package com.zalleren.android.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalleren.android.R;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.ui.widget.LoadingInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ViewAllUltiBuyProductFragment extends BaseFragment {
	private String mProductID="";

	private ArrayList<Integer> likeList = new ArrayList<Integer>();
    
    /**
     * Created and added only once, and called by the refresh listener to reload its data.
     */
    private ProductDetailUltiBuyListFragment mListView;
    
	private View mRootView;
	private GoogleApiClient mClient;
	private LayoutInflater mInflater;
	private LoadingInfoView mLoadingInfoView;

	private Map mCategoryMap=new HashMap();

	private boolean mIsProductPhotoDataLoaded=false;
	private boolean mIsProductPhotoSuccessResponse =false;
	private boolean mIsSpecificationsResponse = false;
	private boolean mIsReviewResponse = false;
	private boolean mIsDetailSuccessResponse=false;
	private boolean mIsFreeGiftEmpty = true;
	private boolean isSquare = true;

	private boolean isLightningSale = false;
	private boolean isLightningSaleCountOn = false;
	
	private final String FIELDS = "item_id,display_text,item_icons,imageUrlDto,sale_price,original_price,is_discount,currency";
	private int mAddToCartBtnType=2;
	private boolean mIsAddToCartDone=false;



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle=getArguments();
		if(bundle!=null) {
			mProductID=bundle.getString("product_id");
		}
		
		// Built here but connected and disconnected only in onStart and onStop, so it is linked
		// only while the fragment is started.
		mClient = new GoogleApiClient.Builder(mContext)
        .addApi(AppIndex.API).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mInflater=inflater;
		mRootView=mInflater.inflate(R.layout.fragment_view_all_ultibuy_product,container,false);
		initView(mRootView);
		return mRootView;
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause ();
	}

	@Override
	public void onStart() {
		super.onStart();
		mClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		mClient.disconnect();
	}

	@SuppressLint("NewApi")
	@Override
	public void onDestroy() {
		ViewTreeObserver vto = mRootView.getViewTreeObserver();
		if(vto.isAlive()){
			// API 16 introduced removeOnGlobalLayoutListener; older versions use the deprecated
			// removeGlobalOnLayoutListener spelling.
			if(Build.VERSION.SDK_INT >= 16) {
				vto.removeOnGlobalLayoutListener(this.mGlobalLayoutListener);
			} else {
				vto.removeGlobalOnLayoutListener(this.mGlobalLayoutListener);
			}
		}
		
		this.mGlobalLayoutListener = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	private void initView(View view){
		mLoadingInfoView = view.findViewById(R.id.ultibuy_loading_info_view);
		mLoadingInfoView.setRefreshListener(mRefreshListener);
		
		initBodyListView();
	}
	
	private void initBodyListView(){
		// The null check keeps a recreated view from adding a second child list.
		if(mListView == null){
			mListView = new ProductDetailUltiBuyListFragment();
			mListView.setListRequestType(RequestType.TYPE_ITEM_ULTIMATELY_BUY_GET);
			mListView.setProductID(mProductID);
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.add(R.id.child_list_container, mListView);
			// commitAllowingStateLoss lets the add go through even after the state has been saved,
			// at the cost of the change possibly not being restored.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}
	
	/**
	 * Only the question-and-answer request type is handled, and either outcome just hides the
	 * progress bar.
	 */
	@Override
	public void onSuccess(RequestType type, Object data) {
		switch (type){
		case TYPE_ITEMS_QAS_GET:
			hideProgressBar();
		break;
		}
	}

	@Override
	public void onFailure(RequestType type, Object data) {
		switch (type){
		case TYPE_ITEMS_QAS_GET:
			hideProgressBar();
			break;
		}
	}
	
	/**
	 * Removes itself on the first global layout it receives, so it fires at most once per
	 * registration.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener(){
	    @SuppressLint("NewApi")
	    @Override
	    public void onGlobalLayout() {
	    	ViewTreeObserver vto = mRootView.getViewTreeObserver();
			if(vto.isAlive()){
				if(Build.VERSION.SDK_INT >= 16) {
					vto.removeOnGlobalLayoutListener(this);
				} else {
					vto.removeGlobalOnLayoutListener(this);
				}
			}
	    }
		};
	
	private LoadingInfoView.RefreshListener mRefreshListener = new LoadingInfoView.RefreshListener() {
		@Override
		public void onRefresh() {
			// The progress bar is shown even when there is no child list to reload.
			showProgressBar();
			if(mListView != null) mListView.loadListData(true);
		}
	};

}
