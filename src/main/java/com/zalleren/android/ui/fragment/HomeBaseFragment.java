package com.zalleren.android.ui.fragment;

import android.content.Context;

import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;

/**
 * Base of the fragments that can fill RootActivity's main area: they get its action bar wrapper,
 * which stays null under any other host.
 */
public class HomeBaseFragment extends BaseFragment {

    protected LightNavActionBarWrapper mLightNavActionBarWrapper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof RootActivity) {
            mLightNavActionBarWrapper = ((RootActivity) context).getLightNavActionBar();
        }
    }
}
