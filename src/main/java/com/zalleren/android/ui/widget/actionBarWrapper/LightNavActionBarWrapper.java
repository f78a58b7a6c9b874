/*
 * Wraps the activity's navigation bar: it finds the bar's child views once, registers itself as
 * their click listener, and lets callers change icons, text and visibility. Clicks are routed by
 * view id to optional callback interfaces, and a left click with no callback calls the activity's
 * switchSlideMenu. The b_has flags only record that a part was made visible; resetActionBar clears
 * them together with the listeners and the shown parts.
 */
package com.zalleren.android.ui.widget.actionBarWrapper;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.view.CustomMarqueeTextView;
import com.zalleren.android.util.AppUtil;

public class LightNavActionBarWrapper implements View.OnClickListener {

	private RootActivity mActivity;
	
	// default view
	private View mDefaultView;
	private View mDefaultViewBg;
	private ImageView mLeftButton;
	private ImageView mRightButton;
	
	private RelativeLayout mMiddleView;
	private CustomMarqueeTextView mTitle;
	private ImageView mLogo;
	private ImageView mTitleDrawableRight;
	private RelativeLayout mMidSearchLayout;
	
	private ILeftButtonClickListener mLeftButtonClickListener;
	private IRightButtonClickListener mRightButtonClickListener;
	private ITitleTextViewClickListener mCenterTextClickListener;
	private IMiddleSearchLayoutClickListener mMiddleSearchClickListner;
	
	private boolean b_hasRightButton;
	private boolean b_hasTitle;
	private boolean b_hasLogo;
	private boolean b_hasMidSearch;

    /**
     * The activity's layout must already contain lin_base_action_bar, because initActionBar uses
     * the views found inside it without a null check.
     */
    public LightNavActionBarWrapper(RootActivity activity) {

        mActivity = activity;

        mDefaultView = mActivity.findViewById(R.id.lin_base_action_bar);
        initActionBar();
    }

    private void initActionBar() {
        mDefaultViewBg = mDefaultView.findViewById(R.id.default_actionbar_bg_view);

    	mLeftButton = mDefaultView.findViewById(R.id.base_nav_left_btn);
    	mLeftButton.setOnClickListener(this);
    	
    	mRightButton = mDefaultView.findViewById(R.id.base_nav_right_btn);
    	mRightButton.setOnClickListener(this);
    	
    	mTitle = mDefaultView.findViewById(R.id.basic_nav_header_text);
        // Caps the title at 55% of AppUtil.getScreenWidth(), truncated to whole pixels: a width of
        // 720 gives 396.
        int maxWidth = (int)(AppUtil.getScreenWidth() * 0.55);
        mTitle.setMaxWidth(maxWidth);
    	
        mLogo = mDefaultView.findViewById(R.id.basic_nav_header_logo_iv);
        mTitleDrawableRight = mDefaultView.findViewById(R.id.title_right_view);

        mMiddleView = mDefaultView.findViewById(R.id.header_text_middle);
        // The middle container, not the title text view, receives title clicks.
        mMiddleView.setOnClickListener(this);
        
        mMidSearchLayout = mDefaultView.findViewById(R.id.mid_search_layout);
        mMidSearchLayout.setOnClickListener(this);
    }
    
    /**
     * reset actionbar
     */
    public void resetActionBar(){
    	mRightButton.setVisibility(View.GONE);
    	mLeftButton.setImageResource(R.drawable.icon_basic_nav_header_slide_menu_click_selector);
    	
    	mLeftButtonClickListener = null;
    	mRightButtonClickListener = null;
    	mCenterTextClickListener = null;
    	
    	b_hasRightButton = false;
    	b_hasTitle = false;
    	b_hasLogo = false;
    	b_hasMidSearch = false;
    	
    	mTitle.setVisibility(View.GONE);
    	mLogo.setVisibility(View.GONE);
    	mMidSearchLayout.setVisibility(View.GONE);
    	mTitleDrawableRight.setVisibility(View.GONE);
    }

    public void setActionBarVisible(int visible) {
        mDefaultView.setVisibility(visible);
    }
    
    public void setTitle(String str) {
        mTitle.setText(str);
    }
    
    public void setTitle(int resid) {
    	mTitle.setText(resid);
    }

    /**
     * Returns the clickable middle container rather than mTitle.
     */
    public View getTitleView()
    {
    	return mMiddleView;
    }
    
    public void setTitleDrawableVisible(int visibility)
    {
    	mTitleDrawableRight.setVisibility(visibility);
    }
    
    public void setTitleDrawableRight(int resid)
    {
    	mTitleDrawableRight.setImageResource(resid);
    }

    public void setLeftButtonImg(int resid) {
        mLeftButton.setImageResource(resid);
    }
    
    public void setRightButtonImg(int resid) {
        mRightButton.setImageResource(resid);
    }

	public void setTitleVisible(int visibility) {
		// Only VISIBLE sets the flag; any other value hides the title but leaves b_hasTitle
		// unchanged until resetActionBar.
		if(visibility == View.VISIBLE) 
			b_hasTitle = true;	

		mTitle.setVisibility(visibility);
	}

	public void setLeftButtonVisible(int visibility) {
		mLeftButton.setVisibility(visibility);
	}
	
	public void setRightButtonVisible(int visibility) {
		if(visibility == View.VISIBLE)
			b_hasRightButton = true;
		
		mRightButton.setVisibility(visibility);
	}
	
	/**
	 * Sets only the flag; the button's visibility is not changed.
	 */
	public void setHasRightButton(boolean b)
	{
		b_hasRightButton = b;
	}

	public void setLogoVisibility(int visibility)
	{
		if(visibility == View.VISIBLE)
			b_hasLogo = true;
		
		mLogo.setVisibility(visibility);
	}
	
	public void setMiddleSearchVisibility(int visibility)
	{
		if(visibility == View.VISIBLE)
			b_hasMidSearch = true;
		
		mMidSearchLayout.setVisibility(visibility);
	}
	public void setMiddleSearchText(int resourceId)
	{
		// Looks up the text view inside the search layout on each call, so that layout must hold a
		// TextView with id text.
		TextView searchText = mMidSearchLayout.findViewById(R.id.text);
		searchText.setText(resourceId);
	}
	
	
	//set interface
	public void setOnRightButtonClickListener(IRightButtonClickListener rightButtonClickListener)
	{
		this.mRightButtonClickListener = rightButtonClickListener;
	}
	
	public void setOnMiddleSearchClickListner(IMiddleSearchLayoutClickListener middleSearchClickListner)
	{
		this.mMiddleSearchClickListner = middleSearchClickListner;
	}
	
	public void setOnCenterTextClickListener(ITitleTextViewClickListener centerTitleClickListener)
	{
		this.mCenterTextClickListener = centerTitleClickListener;
	}
	
	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id, which works because this one object is the listener
		// for all four views.
		switch(v.getId()) 
		{
			case R.id.base_nav_left_btn :
				// With no left callback set, the click goes to the activity's switchSlideMenu.
				if(this.mLeftButtonClickListener != null)
					this.mLeftButtonClickListener.onLeftButtonClick();
                else
                    mActivity.switchSlideMenu();
				break;
			case R.id.base_nav_right_btn :
				// The right, middle and search clicks do nothing when their callback is null.
				if(this.mRightButtonClickListener != null)
					this.mRightButtonClickListener.onRightButtonClick();
				break;
			case R.id.header_text_middle :
				if(this.mCenterTextClickListener != null)
					this.mCenterTextClickListener.onTitleTextClick();
				break;
			case R.id.mid_search_layout :
				if(this.mMiddleSearchClickListner != null)
					this.mMiddleSearchClickListner.onMiddleSearchClick();
				break;

            default:
                break;
		}
	}
	
	public interface ILeftButtonClickListener
	{
		void onLeftButtonClick();
	}
	
	public interface IRightButtonClickListener
	{
		void onRightButtonClick();
	}
	
	public interface ITitleTextViewClickListener
	{
		void onTitleTextClick();
	}
	
	public interface IMiddleSearchLayoutClickListener
	{
		void onMiddleSearchClick();
	}
}
