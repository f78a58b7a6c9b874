package com.zalleren.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.ui.adapter.BabyDetailTopImgPagerAdapter;
import com.zalleren.android.ui.adapter.BabyReviewsAdapter;
import com.zalleren.android.ui.view.CustomDialog;
import com.zalleren.android.ui.view.CustomScrollView;
import com.zalleren.android.ui.view.SkuContentView;
import com.zalleren.android.ui.view.TBLayout;
import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.Track;

import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ProductDetailABSlideFragment extends BaseFragment implements
		CustomScrollView.OnScrollViewListener, TBLayout.OnPageChangedListener, TBLayout.OnPullListener {

	private String mProductID = "";

	private SkuContentView mSkuContentView;

	private Animation mSkuOutAnimation;

	private String mEndtimes; // 闪购商品剩余时间

	// header
	private View mRootView;
	private LayoutInflater mInflater;

	private RelativeLayout mTopImgs;

	private int mTopImgWidth;

	private int mScreenWidth;

	// user bottom
	private ViewGroup mScrollCurrView;
	private ViewGroup mScrollNextView;

	private int mScreenHeight;

	private BabyDetailTopImgPagerAdapter mTopImgPagerAdapter;

	private BabyReviewsAdapter mBabyReviewsAdapter;

	private OnTitleBarAlphaChangeListener mTitleBarAlphaChangeListener;

	private GlideImageLoader mImageLoader;

	// 评论数据
	private ArrayList<BabyReview> mReviewDataList;

	// TBLayout
	private ScrollView mSlidePageFooter;
	private LinearLayout mSlidePageFooterContent;
	private CustomScrollView mSlidePageHeader;
	private LinearLayout mSlidePageHeaderContent;

	/**
	 * 当前页号
	 */
	protected int mPageNo;

	private String mEdmKey;

	private GroupBuyGuidePopupWindow mGroupDetailPopupWindow;

	private CustomDialog mGroupBuyGuideDialog;

	private ProductInfo mProductInfo;

	/**
	 * 随机资源数组
	 */
	private TypedArray mRandomResArray;

	/**
	 * 用户商品图片列表
	 */
	private ArrayList<ProductPhotoItem> mProductPhotoList;

	private BroadcastReceiver mRefreshReceiver;

	/**
	 * 猜你喜欢list项集合
	 */
	private ArrayList<Integer> likeList = new ArrayList<Integer>();

	private GoogleApiClient mClient;

	private Action mViewAction;

	private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;

	private boolean mABLikeRecommend = false;

	/**
	 * 更新评论回复数量
	 * @param reviewId
	 * @param reply
	 */
	public void updateReply(int reviewId, int reply) {
		if (mReviewDataList != null) {
			for (BabyReview babyReview : mReviewDataList) {
				if (babyReview.review_id
						.equalsIgnoreCase(String.valueOf(reviewId))) {
					babyReview.reply_count = reply;
					mBabyReviewsAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	}

	/**
	 * 对 "userInfomation " 的底部展开布局设置背景动效
	 *
	 * @param position
	 * @param positionOffset 页面移动百分比(在 OnPageChangeListener 对应于positionOffset)
	 * @param positionOffsetPixels 页面移动位置(在 OnPageChangeListener 对应于 positionOffsetPixels)
	 */
	private void onViewPageScrollAlphaAnimation(int position,
			float positionOffset, int positionOffsetPixels) {

		if (positionOffset == 0.0)
			return;
		if (mTopImgPagerAdapter == null)
			return;

		float alPhaRatio = 0;

		if (mScrollCurrView == null)
			mScrollCurrView = mTopImgPagerAdapter
					.getUserBottomLayoutForIndex(position);

		if (mScrollNextView == null)
			mScrollNextView = mTopImgPagerAdapter
					.getUserBottomLayoutForIndex(position + 1);

		if ((mScrollCurrView != null) && (mScrollNextView != null)) {
			int alphaStart = mTopImgWidth / 3;
			if (positionOffsetPixels > alphaStart) {
				int alphaHeight = mTopImgWidth - alphaStart;

				int length = positionOffsetPixels - alphaStart;

				alPhaRatio = (float) length / (float) alphaHeight;
			}

			alphaAnimationView(alPhaRatio, mScrollNextView);
			alphaAnimationView(1 - alPhaRatio, mScrollCurrView);
		}
	}

	/**
	 * 对"viewPager" 底部评论数,loves等信息的展开布局设置 alpha 动效("Bottom user info" / "包括用户信息 /  loves /  Reviews / 猜你喜欢"
	 * )
	 *
	 * @param alPhaRatio
	 * @param view
	 */
	private void alphaAnimationView(float alPhaRatio, View view) {
		if (view != null) {
			// create a alpha Animation,then set that to the view
			AlphaAnimation alphaUp = new AlphaAnimation(alPhaRatio, alPhaRatio);
			alphaUp.setDuration(0);
			alphaUp.setFillAfter(true);
			view.startAnimation(alphaUp);
		}
	}

	/**
	 * 返回列表第一个子 View 向上滚出的距离
	 *
	 * @return
	 */
	public int getScrollY(PLA_AbsListView listView) {
		View child = listView.getChildAt(0);
		if (child != null) {
			int top = child.getTop();
			return -top;
		} else {
			return 0;
		}
	}

	void webViewLoadComplete(WebView webView) {
		webView.clearAnimation();
		webView.clearDisappearingChildren();
		webView.destroyDrawingCache();
	}

	protected void synCookies(Context context, String url) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		String countryId = FileUtil.loadString("pref_country");
		String sessionKey = AppUtil.handleSessionKey(AppUtil.getAppContext(), 0, null);
		String language = FileUtil.loadString("pref_language");
		String currency = FileUtil.loadString("pref_currency");
		String sid = FileUtil.loadString("pref_sid");
		String email = FileUtil.loadString("pref_email");
		String host = "";
		String urlHost = url == null ? null : Uri.parse(url).getHost();
		if (urlHost != null) {
			urlHost = urlHost.toLowerCase();
			if (isHostOrSubdomain(urlHost, "m.shop.example")) {
				host = "m.shop.example";
			} else if (isHostOrSubdomain(urlHost, "mqa.shop.example")) {
				host = "mqa.shop.example";
			}
		}
		cookieManager.setCookie(url, "ci-language=" + language + ";domain=" + host + ";expires=" + new Date("December 31, 2020").toGMTString() + ";path=/");
		cookieManager.setCookie(url, "ci-currency=" + currency + ";domain=" + host + ";expires=" + new Date("December 31, 2020").toGMTString() + ";path=/");
		cookieManager.setCookie(url, "ci-country=" + countryId + ";domain=" + host + ";expires=" + new Date("December 31, 2020").toGMTString() + ";path=/");
		cookieManager.setCookie(url, "ci-client=flash_android;domain=" + host + ";expires=" + new Date("December 31, 2020").toGMTString() + ";path=/");
		cookieManager.setCookie(url, "case-origin=androidFlash;domain=" + host + ";expires=" + new Date("December 31, 2020").toGMTString() + ";path=/");
		if (host.length() > 0) {
			cookieManager.setCookie(url, "ci_sid=" + sid + ";domain=" + host + ";expires=" + new Date("December 31, 2020").toGMTString() + ";path=/");
			cookieManager.setCookie(url, "app_key=APP_KEY_PLACEHOLDER;domain=" + host + ";expires=" + new Date("December 31, 2020").toGMTString() + ";path=/");
			cookieManager.setCookie(url, "app_secret=APP_SECRET_PLACEHOLDER;domain=" + host + ";expires=" + new Date("December 31, 2020").toGMTString() + ";path=/");
			cookieManager.setCookie(url, "sessionKey=" + sessionKey + ";domain=" + host + ";expires=" + new Date("December 31, 2020").toGMTString() + ";path=/");
			cookieManager.setCookie(url, "ci-email=" + email + ";domain=" + host + ";expires=" + new Date("December 31, 2020").toGMTString() + ";path=/");

			// 将 API 域下的 __cust cookie 同步到 WebView
			List<HttpCookie> cookies = HttpManager.getInstance().getCookies();
			String apiHost = MatchInterfaceFactory.getMatchInterface().getApiHost();
			if (cookies != null && cookies.size() > 0) {
				for (HttpCookie cookie : cookies) {
					if (cookie.getName().equals("__cust") && apiHost.contains(cookie.getDomain())) {
						cookieManager.setCookie(url, "__cust=" + cookie.getValue() + ";expires=" + new Date("December 31, 2020").toGMTString() + ";path=/;HostOnly");
						break;
					}
				}
			}
		}
		CookieSyncManager.getInstance().sync();
	}

	private static boolean isHostOrSubdomain(String urlHost, String domain) {
		return urlHost.equals(domain) || urlHost.endsWith("." + domain);
	}

	private WebViewClient mWebViewClient;

	private WebChromeClient mWebChromeClient;

	protected WebView mWebView;

	// webView
	private void initWebView() {
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.clearHistory();
		WebSettings settings = mWebView.getSettings();
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true); // 可用JS
		settings.setDomStorageEnabled(true);// 可用DOM
		settings.setDatabaseEnabled(true); // 可用数据库
		settings.setAllowFileAccess(true);// 可用数据文件
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(true);
		settings.setSavePassword(false);

		if (Build.VERSION.SDK_INT < 19) {
			settings.setDatabasePath("/data/data/" + getActivity().getPackageName() + "/databases/");
		}
		if (Build.VERSION.SDK_INT >= 19) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
	}

	void destroyWebView(WebView webView) {

		// 1、清除 cookie 数据
		CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(mContext);

		cookieSyncMngr.startSync();
		CookieManager cookieManager = CookieManager.getInstance();

		cookieManager.removeAllCookie();

		cookieSyncMngr.stopSync();

		// 2、清除 WebView 数据并销毁
		if (webView != null) {
			webView.stopLoading();
			webView.clearFormData();
			webView.clearAnimation();
			webView.clearDisappearingChildren();
			webView.clearHistory(); // 清除网页访问历史记录 -- 网页内的历史记录

			webView.destroyDrawingCache();// 清除绘制缓存

			mSlidePageFooterContent.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}

	}

	@Override
	public boolean headerFootReached(MotionEvent ev) {
		return mSlidePageHeader.getScrollY() + mSlidePageHeader.getHeight() >= mSlidePageHeaderContent
				.getHeight() ? true : false;
	}

	@Override
	public boolean footerHeadReached(MotionEvent ev) {
		return mSlidePageFooter.getScrollY() == 0 ? true : false;
	}

	@Override
	public void onPageChanged(int screenType) {
		switch (screenType) {
		case 11:
			Log.d("tag", "SCREEN_HEADER");
			break;

		case 12:
			Log.d("tag", "SCREEN_FOOTER");
			Track.getSingleton().GAEventTrack(mContext, "product", "product_detail", "product_detail",
					"单品页商品详情展示", null);
			break;
		}
	}

	@Override
	public void onScrollChanged(CustomScrollView v, int l, int t, int oldl,
			int oldt) {
		int alphaStartY = (int) (mTopImgs.getHeight()
				- mContext.getResources().getDimension(2131427403) - mContext.getResources().getDimension(2131427503));
		int betaStartY = (int) (mTopImgs.getHeight()
				- mContext.getResources().getDimension(2131427442) - mContext.getResources()
				.getDimension(2131427381) - mContext.getResources().getDimension(2131427503));
		// translateAlpha
		if (t >= alphaStartY) {
			int alphaGrad = (int) mContext.getResources().getDimension(2131427403);
			float alphaRatio = 0.0f;
			if (alphaStartY > 0) {
				alphaRatio = (float) ((t - alphaStartY) / (float) alphaGrad);
			}
			if (alphaRatio > 1.0f) {
				alphaRatio = 1.0f;
			} else if (alphaRatio < 0.0f) {
				alphaRatio = 0.0f;
			}
			if (mTitleBarAlphaChangeListener != null) {
				mTitleBarAlphaChangeListener.onAlphaChangeListener(alphaRatio);
			}
		} else {
			if (mTitleBarAlphaChangeListener != null) {
				mTitleBarAlphaChangeListener.onAlphaChangeListener(0);
			}
		}
		// translateBeta
		if (t >= betaStartY) {
			int betaGrad = (int) mContext.getResources().getDimension(2131427403);
			float betaRatio = 0.0f;
			if (betaStartY > 0) {
				betaRatio = (float) ((t - betaStartY) / (float) betaGrad);
			}
			if (betaRatio > 1.0f) {
				betaRatio = 1.0f;
			} else if (betaRatio < 0.0f) {
				betaRatio = 0.0f;
			}
			if (mTitleBarAlphaChangeListener != null) {
				mTitleBarAlphaChangeListener.onLightningSaleListener(betaRatio);
			}
		} else {
			if (mTitleBarAlphaChangeListener != null) {
				mTitleBarAlphaChangeListener.onLightningSaleListener(0);
			}
		}

		// 顶部图片视差滚动
		if (mTopImgs != null) {
			ViewCompat.setTranslationY(mTopImgs, t * 0.5f);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arg = getArguments();
		if (arg != null) {
			mProductID = arg.getString("product_id");
			mEndtimes = arg.getString("end_time");
			mEdmKey = FileUtil.loadString("pref_edm_key_" + mProductID);
		}
		mScreenWidth = AppUtil.getScreenWidth();
		mScreenHeight = AppUtil.getScreenHeight();
		mPageNo = 1;
		mImageLoader = new GlideImageLoader(mContext);

		mRandomResArray = mContext.getResources().obtainTypedArray(
				2131689473);

		mClient = new GoogleApiClient.Builder(mContext).addApi(AppIndex.API).build();

		mABLikeRecommend = FileUtil.loadBoolean("feature_ab_like_recommend", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mInflater = inflater;
		try {
			mRootView = mInflater.inflate(
					2130903358, container, false);
		} catch (InflateException e) {
			getActivity().finish();
		}
		if (null != mRootView) {
			initView(mRootView);
		}

		if (mProductInfo == null) {
			loadBabyDetail();
			loadBabyReviews();
			loadProductDetails();
			loadQas();
			loadUserProductPhotos();
			showProgressBar();
		}

		return mRootView;
	}


	@Override
	public void onResume() {
		super.onResume();
		if (mProductInfo != null) {
			loadQas();
			loadBabyReviews();
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		mClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mViewAction != null) {
			AppIndex.AppIndexApi.end(mClient, mViewAction);
		}
		mClient.disconnect();
	}

	@Override
	public void onDestroy() {
		BoxApplication.getLocalBroadcastManager().unregisterReceiver(
				mRefreshReceiver);
		if (likeList != null) {
			likeList.clear();
		}
		if (mReviewDataList != null) {
			mReviewDataList.clear();
		}
		if (mProductPhotoList != null) {
			mProductPhotoList.clear();
			mProductPhotoList = null;
		}
		if (mGroupBuyGuideDialog != null) {
			mGroupBuyGuideDialog.dismiss();
			mGroupBuyGuideDialog = null;
		}
		if (mGroupDetailPopupWindow != null) {
			mGroupDetailPopupWindow.dismiss();
			mGroupDetailPopupWindow = null;
		}
		if (mTopImgPagerAdapter != null) {
			mTopImgPagerAdapter.clearResource();
			mTopImgPagerAdapter = null;
		}
		if (mSkuContentView != null) {
			mSkuOutAnimation.setAnimationListener(null);
			mSkuContentView.setAnimation(null);
			mSkuContentView.releaseResource();
		}
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
			destroyWebView(mWebView);
		}
		if (mRootView != null) {
			ViewTreeObserver vto = mRootView.getViewTreeObserver();
			if (null != vto && vto.isAlive()) { // 已失效的 ViewTreeObserver 上操作监听会抛出 IllegalStateException
				if (Build.VERSION.SDK_INT >= 16) {
						vto.removeOnGlobalLayoutListener(mGlobalLayoutListener);
				} else {
						vto.removeGlobalOnLayoutListener(mGlobalLayoutListener);
				}
			}
		}
		mGlobalLayoutListener = null;
		mRefreshReceiver = null;
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
