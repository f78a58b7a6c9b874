package com.zalleren.android.ui.activity;

import android.view.View;

import com.zalleren.android.request.HttpManager;

class SplashActivity$2
  implements View.OnClickListener
{
  final SplashActivity this$0;

  SplashActivity$2(SplashActivity this$0)
  {
    this.this$0 = this$0;
  }

  public void onClick(View paramView)
  {
    // Turns the HttpManager HTTPS flag off when tapped.
    HttpManager.getInstance().setInHttpsNetwork(false);
  }
}
