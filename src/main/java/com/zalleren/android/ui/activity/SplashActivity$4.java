package com.zalleren.android.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.zalleren.android.R;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.util.GlideImageLoader;

class SplashActivity$4
  implements View.OnClickListener
{
  final SplashActivity this$0;

  SplashActivity$4(SplashActivity this$0)
  {
    this.this$0 = this$0;
  }

  /**
   * Same as the non-test handler except the network flag is set to true. Keep the two in step.
   */
  public void onClick(View paramView)
  {
    HttpManager.getInstance().setInTestNetwork(true);
    this.this$0.setContentView(R.layout.activity_splash);
    this.this$0.mADImage = ((ImageView)this.this$0.findViewById(R.id.splash_ad_image));
    this.this$0.mGlideDrawableADImage = new GlideDrawableImageViewTarget(this.this$0.mADImage, 1);
    this.this$0.mLogo = ((ImageView)this.this$0.findViewById(R.id.splash_logo));
    this.this$0.mSlogan = ((ImageView)this.this$0.findViewById(R.id.splash_slogan));
    this.this$0.mCountDown = ((TextView)this.this$0.findViewById(R.id.splash_count_down));
    // 4 is View.INVISIBLE: the countdown and ad keep their space but stay hidden until used.
    this.this$0.mCountDown.setVisibility(4);
    this.this$0.mADImage.setVisibility(4);
    this.this$0.mImageLoader = new GlideImageLoader(this.this$0);
    this.this$0.mCacheExisted = RequestUtil.getSessionId(this.this$0, this.this$0);
    // Ads and the delayed continuation start only when a session id is already cached.
    if (this.this$0.mCacheExisted)
    {
      this.this$0.getAdvertiseDataList();
      this.this$0.startDelay();
    }
  }
}
