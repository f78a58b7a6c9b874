/*
 * Handles the HTTP debug network choice; unlike the normal and test handlers it builds no splash
 * screen and requests no session id.
 */
package com.zalleren.android.ui.activity;

import android.view.View;

import com.zalleren.android.request.HttpManager;

class SplashHttpNetworkListener
  implements View.OnClickListener
{
  final SplashActivity activity;

  SplashHttpNetworkListener(SplashActivity activity)
  {
    this.activity = activity;
  }

  public void onClick(View view)
  {
    // Turns the HttpManager HTTPS flag off when tapped.
    HttpManager.getInstance().setInHttpsNetwork(false);
  }
}
