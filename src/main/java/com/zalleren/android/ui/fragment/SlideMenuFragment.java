/*
 * Builds the navigation drawer's list with a header that welcomes the user and shows either
 * sign-in and sign-up links or the signed-in name and avatar. The header reads stored preferences
 * through FileUtil. When the stored user id, nickname or avatar URL is missing, it issues profile,
 * avatar and nickname requests, whose results arrive in onSuccess and onFailure. A local broadcast
 * "action.refresh.user.profile", registered in onCreate and removed in onDestroy, restarts that
 * chain: the profile request first, then the avatar and nickname requests, each of whose success
 * redraws the signed-in header. The host activity must be a RootActivity that also handles list
 * item clicks.
 */
package com.zalleren.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.user.GetNickNameAndDefaultNameRequest;
import com.zalleren.android.request.user.GetUserProfileImage;
import com.zalleren.android.request.user.UserProfileGetRequest;
import com.zalleren.android.ui.activity.LitbLoginActivity;
import com.zalleren.android.ui.activity.RegistActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.adapter.SlideMenuAdapter;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.Track;

public class SlideMenuFragment extends BaseFragment {
	/**
	 * Provider names passed to the avatar request; the field below starts on the local one and is
	 * switched by whether a password is stored.
	 */
	private static String LOCAL_ROVIDER = "LOCAL";
	private static String FACEBOOK_ROVIDER = "FACEBOOK";
	private LayoutInflater mLayoutInflater;
	private RelativeLayout mSlideHeader;
	private ListView mListView;
	private TextView mSignInTv;
	private TextView mSignUpTv;
	private TextView mLoginEmailTv;
	private LinearLayout mSignInUpLayout;
	private SlideMenuAdapter mSlideMenuAdapter;
	private ImageView mCirclePhoto;
	private GlideImageLoader mImageLoader;
	private String mUserProfileProvider = LOCAL_ROVIDER;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Avatar loads made through this loader fall back to the app logo drawable.
		mImageLoader = new GlideImageLoader(mContext,R.drawable.logo);
		IntentFilter filter=new IntentFilter();
		filter.addAction("action.refresh.user.profile");
		// The receiver is registered here and unregistered in onDestroy, so it lives for the whole
		// fragment lifetime and not just while the view exists.
		BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver,filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		// The inflated layout root is itself the ListView; the header is not part of this layout
		// and is added to the list later.
		mListView = (ListView) inflater.inflate(R.layout.slide_menu_layout, container, false);
		return mListView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		// The header is added before the adapter is set, because older ListView versions reject
		// addHeaderView after setAdapter.
		createSlideHeader();
		mSlideMenuAdapter = new SlideMenuAdapter(mContext, ((RootActivity) mContext).getDrawerItems());
		mListView.setAdapter(mSlideMenuAdapter);
		// The host is cast to the click listener, so a host that does not implement
		// AdapterView.OnItemClickListener fails here with ClassCastException; positions it
		// receives count the header as position 0.
		mListView.setOnItemClickListener((AdapterView.OnItemClickListener) mContext);
	}

	private void createSlideHeader() {
		mSlideHeader = (RelativeLayout) mLayoutInflater.inflate(R.layout.slide_header_layout, null);
		String titleStr = String.format(mContext.getString(R.string.welcome), "Flash");
		((TextView) mSlideHeader.findViewById(R.id.slide_welcome_text)).setText(titleStr);
		// The index is resolved once, when the header is built. On a click, -1 calls
		// postSwitchToMyLitbMenuItem and logs an analytics event; any other value is forwarded to
		// the activity as an item click at that index.
		final int index = ((RootActivity) mContext).getFragmentIndex(7);
		mSlideHeader.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (index == -1) {
					((RootActivity) mContext).postSwitchToMyLitbMenuItem();
					Track.getSingleton().GAEventTrack(mContext, "left_sidebar", "my_litb",
							"my_litb", "左侧边栏my litb点击", null);
				} else if (mContext instanceof RootActivity) {
					((RootActivity) mContext).onItemClick(null, null, index, 0);
				}

			}
		});
		// The header takes position 0 of the list.
		mListView.addHeaderView(mSlideHeader);

		mSignInUpLayout = mSlideHeader.findViewById(R.id.slide_sign_layout);
		mSignInTv = mSlideHeader.findViewById(R.id.slide_header_sign_in);
		mSignInTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent i = new Intent(mContext, LitbLoginActivity.class);
				mContext.startActivity(i);
				Track.getSingleton().GAEventTrack(mContext, "left_sidebar", "sign",
						"sign_in", "左侧边栏登录点击", null);
			}
		});
		mSignUpTv = mSlideHeader.findViewById(R.id.slide_header_sign_up);
		mSignUpTv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				Intent it = new Intent(mContext, RegistActivity.class);
				mContext.startActivity(it);
				Track.getSingleton().GAEventTrack(mContext, "left_sidebar", "sign",
						"sign_up", "左侧边栏注册点击", null);
			}
		});
		mCirclePhoto = mSlideHeader.findViewById(R.id.slide_header_circle_head_photo);
		mLoginEmailTv = mSlideHeader.findViewById(R.id.slide_header_circle_photo_email);

		// When signed in, the steps run in this order. First, the profile is fetched if the user
		// id is negative. Next, the avatar and nickname are fetched if the id is positive but
		// either stored value is blank or the literal text "null". Finally, the signed-in header
		// is drawn from what is stored now, and the requests redraw it when they finish.
		if (AppUtil.isLogin(mContext)) {
			String userName = FileUtil.loadString("pref_nickname_or_defaultname");
			String headerImgUrl = FileUtil.loadString("pref_header_img_url");
			int userId = FileUtil.loadInt("pref_user_id");
			// A negative id starts the full chain through onSuccess; a stored id of exactly 0
			// triggers neither request.
			if (userId < 0) {
				loadUserProfileData();
			}
			if (userId > 0
					&& (TextUtils.isEmpty(headerImgUrl) || "null".equals(headerImgUrl)
							|| TextUtils.isEmpty(userName) || "null".equals(userName))) {
				// A stored password marks a local account; without one the account is treated as a
				// Facebook sign-in, and later profile refreshes pick the provider by the same rule.
				if (!TextUtils.isEmpty(FileUtil.loadString("pref_passwd"))) {
					mUserProfileProvider = LOCAL_ROVIDER;
				} else {
					mUserProfileProvider = FACEBOOK_ROVIDER;
				}
				getUserProfileHeaderImg(mUserProfileProvider);
				getNickNameAndDefaultName();
			}
			setLoginInInfo();
		} else {
			setLoginOutInfo();
		}
	}

	/**
	 * Only the profile-refresh action is handled; it starts the same request chain as a negative
	 * stored user id.
	 */
	private BroadcastReceiver mReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context,Intent intent) {
			if(intent.getAction().equals("action.refresh.user.profile")){
				loadUserProfileData();
			}
		}
	};

	private void loadUserProfileData(){
		UserProfileGetRequest request = new UserProfileGetRequest(this);
		request.get();
	}

	private void getUserProfileHeaderImg(String provider){
		GetUserProfileImage request = new GetUserProfileImage(this);
		// This request and the nickname request below read the user id from preferences at call
		// time rather than capturing it earlier.
		request.get(provider, FileUtil.loadInt("pref_user_id"));
	}

	private void getNickNameAndDefaultName(){
		GetNickNameAndDefaultNameRequest request = new GetNickNameAndDefaultNameRequest(this);
		request.get(FileUtil.loadInt("pref_user_id"));
	}

	/**
	 * This setter and the two below do nothing until initView has created the adapter.
	 */
	public void setCartNum(String cString) {
		if(mSlideMenuAdapter!=null){
			mSlideMenuAdapter.setCartNum(cString);
		}
	}

	public void setMsgStatus(boolean hasNewMsg) {
		if(mSlideMenuAdapter!=null){
			mSlideMenuAdapter.setMsgStatus(hasNewMsg);
		}
	}

	public void setFlashSaleStatus(boolean hasNewFlashSale) {
		if(mSlideMenuAdapter!=null){
			mSlideMenuAdapter.setFlashSaleStatus(hasNewFlashSale);
		}
	}

	public void setLoginInInfo() {
		// The header views exist only after onViewCreated, so a call before that returns without
		// changes.
		if (mSignInUpLayout == null || mLoginEmailTv == null)
			return;

		String userName = FileUtil.loadString("pref_nickname_or_defaultname");
		// Falls back to the stored email when no nickname or default name is saved.
		if (TextUtils.isEmpty(userName)) {
			userName = FileUtil.loadString(mContext, "pref_email");
		}
		mLoginEmailTv.setVisibility(View.VISIBLE);
		mLoginEmailTv.setText(userName);
		mSignInUpLayout.setVisibility(View.GONE);
		setUserHeaderImage();
	}

	public void setLoginOutInfo() {
		if (mSignInUpLayout == null || mLoginEmailTv == null)
			return;

		mSignInUpLayout.setVisibility(View.VISIBLE);
		mLoginEmailTv.setVisibility(View.GONE);
		mLoginEmailTv.setText("");
		// The avatar is still refreshed, and it ends on the logo unless a URL is stored and the
		// saved flag is false.
		setUserHeaderImage();
	}

	public void setUserHeaderImage() {
		if (mCirclePhoto == null)
			return;
		String headerImgUrl = FileUtil.loadString("pref_header_img_url");
		// The URL is loaded only when it is non-empty and "pref_header_img_saved" is stored as
		// false; when the flag is absent, its default of true keeps the logo.
		if (!TextUtils.isEmpty(headerImgUrl)
				&& !FileUtil.loadBoolean(mContext, "pref_header_img_saved", true)) {
			mImageLoader.loadImage(headerImgUrl, mCirclePhoto);
		} else {
			mCirclePhoto.setImageResource(R.drawable.logo);
		}
	}

	/**
	 * Re-reads the localized strings for the adapter rows, the welcome title and the two sign
	 * links after a language switch.
	 */
	public void onLanguageChange() {
		if(mSlideMenuAdapter!=null){
			mSlideMenuAdapter.notifyDataSetChanged();
		}
		if(mSlideHeader!=null){
			String titleStr = String.format(mContext.getString(R.string.welcome), "Flash");
			((TextView) mSlideHeader.findViewById(R.id.slide_welcome_text)).setText(titleStr);
		}
		mSignInTv.setText(mContext.getResources().getString(R.string.user_signin));
		mSignUpTv.setText(mContext.getResources().getString(R.string.user_signup));
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_USER_PROFILE_GET:
			// The same rule as when the header was built: no stored password selects the Facebook
			// provider.
			mUserProfileProvider = TextUtils.isEmpty(FileUtil.loadString("pref_passwd"))
					? FACEBOOK_ROVIDER : LOCAL_ROVIDER;
			getUserProfileHeaderImg(mUserProfileProvider);
			getNickNameAndDefaultName();
			break;

		case TYPE_NICKNAME_AND_DEFAULTNAME:
		case TYPE_PROFILE_IMG_GET:
			// Either follow-up request redraws the signed-in header, so the name and the avatar
			// each update as soon as their own response arrives.
			setLoginInInfo();
			break;

		default:
			break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_NICKNAME_AND_DEFAULTNAME:
		case TYPE_PROFILE_IMG_GET:
			// A toast appears only when the failure result is a String; other failures of these
			// two requests are silent.
			if (result != null && result instanceof String) {
				Toast.makeText(mContext,
						mResources.getString(R.string.get_nickname_defaultname_failure_msg), Toast.LENGTH_LONG)
						.show();
			}
			break;

		default:
			break;
		}
	}

}
