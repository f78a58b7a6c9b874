/*
 * Click handler that starts SplashActivity's splash on the normal network. It turns test-network
 * mode off in the shared HttpManager, inflates the splash layout, and binds the activity's view
 * fields and image loader. It starts the ad request and the delay only when a session id is found.
 */
package com.zalleren.android.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zalleren.android.R;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.util.GlideImageLoader;

class SplashNormalNetworkListener
  implements View.OnClickListener
{
  final SplashActivity activity;

  SplashNormalNetworkListener(SplashActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    HttpManager.getInstance().setInTestNetwork(false);
    this.activity.setContentView(R.layout.activity_splash);
    this.activity.mADImage = this.activity.findViewById(R.id.splash_ad_image);
    // The 1 is Glide's loop count, so an animated ad plays once.
    this.activity.mGlideDrawableADImage = new GlideDrawableImageViewTarget(this.activity.mADImage, 1);
    this.activity.mLogo = this.activity.findViewById(R.id.splash_logo);
    this.activity.mSlogan = this.activity.findViewById(R.id.splash_slogan);
    this.activity.mCountDown = this.activity.findViewById(R.id.splash_count_down);
    // The countdown and ad keep their space but stay hidden until used.
    this.activity.mCountDown.setVisibility(View.INVISIBLE);
    this.activity.mADImage.setVisibility(View.INVISIBLE);
    this.activity.mImageLoader = new GlideImageLoader(this.activity);
    // When getSessionId returns false, neither the ad request nor the delay is started here.
    this.activity.mCacheExisted = RequestUtil.getSessionId(this.activity, this.activity);
    if (this.activity.mCacheExisted)
    {
      this.activity.getAdvertiseDataList();
      this.activity.startDelay();
    }
  }
}
