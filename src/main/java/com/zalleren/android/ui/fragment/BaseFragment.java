/*
 * Gives subclasses the host context and resources from onAttach, a loading dialog built on first
 * use, and request callbacks that close that dialog on success or failure. A subclass that
 * overrides onSuccess or onFailure without calling super leaves the dialog up until onDestroy.
 */
package com.zalleren.android.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;

import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.ui.view.ProcessDialog;

/**
 * Base of the app's fragments: the host context and resources, a loading dialog, a retry counter
 * and default request callbacks.
 */
public class BaseFragment extends Fragment implements RequestResultListener {

    protected Context mContext;
    protected Resources mResources;
    protected ProcessDialog mProgress;
    protected int mRetryCount = 0;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mResources = context.getResources();
    }

    protected void showProgressBar() {
        // Without an activity the dialog has nothing to attach to, so before attach or after
        // detach the call does nothing.
        if (getActivity() == null) {
            return;
        }
        if (mProgress == null) {
            mProgress = new ProcessDialog(getActivity());
        }
        // Showing only when hidden lets several requests ask for the dialog without stacking calls
        // to show.
        if (!mProgress.isShowing()) {
            mProgress.show();
        }
    }

    protected void hideProgressBar() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a dialog that is still showing from outliving the fragment.
        hideProgressBar();
        super.onDestroy();
    }

    @Override
    public void onSuccess(RequestType requestType, Object response) {
        hideProgressBar();
    }

    @Override
    public void onFailure(RequestType requestType, Object response) {
        hideProgressBar();
    }
}
