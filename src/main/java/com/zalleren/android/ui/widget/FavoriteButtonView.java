/*
 * A LinearLayout holding a favorite icon and a count label. The constructor picks one of two
 * layouts from a stored boolean flag, and changeButtonStatus sets the icon for the favorite state,
 * updates the count text and can play a shake animation. The flag is read once at construction, so
 * the icon set it selects later always matches the layout that was inflated.
 */
package com.zalleren.android.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.FileUtil;

public class FavoriteButtonView extends LinearLayout {
    private ImageView mFavImageView;
    private TextView mFavTextView;
	private Context mContext;
	/**
	 * Converts the dp sizes used in setmFavTextView to pixels; at density 2.0, 15 dp becomes 30
	 * px.
	 */
	private float mDensity;
	/**
	 * Read once here; both the inflated layout and the icon pair in changeButtonStatus depend on
	 * it.
	 */
	private boolean isABReUI;
	
	public FavoriteButtonView(Context context) {
		this(context, null);
	}

	public FavoriteButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		mDensity=mContext.getResources().getDisplayMetrics().density;
		isABReUI=FileUtil.loadBoolean("feature_ab_re_ui", false);
		if(isABReUI){
			// With attachToRoot true, the layout's children are added to this view, so the
			// findViewById calls below can find them.
			LayoutInflater.from(context).inflate(R.layout.layout_favorite_button_view_ab,this, true);
		}else{
			LayoutInflater.from(context).inflate(R.layout.layout_favorite_button_view,this, true);
		}
		
		mFavImageView=findViewById(R.id.img_fav);
		mFavTextView=findViewById(R.id.txt_fav);
	}

	/**
	 * A count of 0 clears the label, drops the icon gap to 0 and keeps only a 15 dp left padding.
	 * Any other count, negative ones included, shows the formatted count with a 3 dp gap and 6 dp
	 * padding on both sides.
	 */
	public void setmFavTextView(int count) {
		if (count==0) {
			mFavTextView.setText(null);
			mFavTextView.setCompoundDrawablePadding(0);
			mFavTextView.setPadding((int)(15*mDensity),0, 0, 0);
		}else{
			mFavTextView.setText(BabyTextUtil.formatFavoriteCount(count));
			mFavTextView.setCompoundDrawablePadding((int)(3*mDensity));
			mFavTextView.setPadding((int)(6*mDensity), 0, (int)(6*mDensity), 0);
		}
	}
	
	/**
	 * 
	 * @param status 收藏状态
	 * @param count 数量
	 * @param isSet true表示不播放动画，false表示播放动画
	 */
	public void changeButtonStatus(boolean status, int count,boolean isSet){
		// The icon pair is chosen by the same flag that picked the layout.
		if(!isABReUI){
			if (status) {
				mFavImageView.setImageResource(R.drawable.ic_favorites);
			}else{
				mFavImageView.setImageResource(R.drawable.ic_unfavorites);
			}
		}else{
			if (status) {
				mFavImageView.setImageResource(R.drawable.ic_favorites_ab_re_ui);
			}else{
				mFavImageView.setImageResource(R.drawable.ic_unfavorites_ab_re_ui);
			}
		}
		// The count text is refreshed whatever the status, so callers pass the current count every
		// time.
		setmFavTextView(count);
		if (!isSet) {
			// The animation is loaded anew on each call and runs on the icon only, not on the
			// label.
			Animation an = AnimationUtils.loadAnimation(mContext, R.anim.shake);
			mFavImageView.startAnimation(an);
		}
	}


}
