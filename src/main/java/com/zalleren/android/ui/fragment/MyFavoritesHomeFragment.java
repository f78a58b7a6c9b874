/*
 * Hosts the favorites list as a child fragment under an action bar whose right button toggles edit
 * mode. Edit mode shows selection boxes and a delete bar. Confirming the delete dialog leaves edit
 * mode and then asks the child to delete the selected items.
 */
package com.zalleren.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalleren.android.R;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.view.AlertDialog;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;

public class MyFavoritesHomeFragment extends HomeBaseFragment implements LightNavActionBarWrapper.IRightButtonClickListener{


    /**
     * The child list fragment placed in fl_content. It is set in initView.
     */
    private MyFavoritesFragment mListView;
    
    /**
     * Delete bar, visible only while edit mode is on.
     */
    private RelativeLayout mDeleteView;
    /**
     * When null, the action bar shows the logo in place of a title.
     */
    private String mTitle;
    /**
     * Edit-mode flag. onRightButtonClick toggles it, and the delete confirmation resets it to
     * false.
     */
    private boolean isChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 设置contentView距离上边，actionbar的高度
        if (mContext instanceof RootActivity) {
            ((RootActivity) mContext).setFrgContentMarginTopTitleBarHeight();
        }
        initTitleView();
    }
    private Object mLock = new Object();
    public boolean ismIsEditMode() {
        return isChecked;
    }
    /**
     * init title view
     */
    private void initTitleView() {
        mLightNavActionBarWrapper.setLeftButtonImg(R.drawable.top_actionbar_back_icon);
        if(mTitle == null){
        	mLightNavActionBarWrapper.setLogoVisibility(View.VISIBLE);
            mLightNavActionBarWrapper.setTitleVisible(View.GONE);
        }else{
            mLightNavActionBarWrapper.setTitle(mTitle);
            mLightNavActionBarWrapper.setLogoVisibility(View.GONE);
            mLightNavActionBarWrapper.setTitleVisible(View.VISIBLE);
        }
        mLightNavActionBarWrapper.setRightButtonVisible(View.VISIBLE);
        //默认是非编辑模式.
        mLightNavActionBarWrapper.setRightButtonImg(R.drawable.top_actionbar_edit_icon);
        mLightNavActionBarWrapper.setOnRightButtonClickListener(this);
    }

    @Override
    public void onRightButtonClick() {
        synchronized (mLock) {
            // With no items loaded the button does nothing, so edit mode cannot be entered on an
            // empty list.
            if(mListView != null && mListView.getListDataSize() != 0 ){
                isChecked = !isChecked;
                if (isChecked) {
                	//编辑模式
                	mLightNavActionBarWrapper.setRightButtonImg(R.drawable.top_actionbar_edit_cancel_icon);
                    mListView.setSelectViewStatus(true);
                    // The delete bar is shown and hidden together with the selection boxes, so it
                    // appears only in edit mode.
                    mDeleteView.setVisibility(View.VISIBLE);
                }else {
                	//非编辑模式
                    mLightNavActionBarWrapper.setRightButtonImg(R.drawable.top_actionbar_edit_icon);
                    mListView.setSelectViewStatus(false);
                    mDeleteView.setVisibility(View.GONE);
                }
            }
        }
    }

    private View mRootView;
    private LayoutInflater mInflater;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        mRootView = mInflater.inflate(R.layout.fragment_my_favorites_home,
                container, false);
        initView(mRootView);
        return mRootView;
    }

    private void initView(View view) {
        mDeleteView = view.findViewById(R.id.rl_delete);
        view.findViewById(R.id.btn_delete).setOnClickListener(mOnClickListener);
        // A new child is created only when none is attached yet; an existing child is reused
        // when the view is rebuilt.
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment existing = fragmentManager.findFragmentById(R.id.fl_content);
        if (existing instanceof MyFavoritesFragment) {
            mListView = (MyFavoritesFragment) existing;
            return;
        }
        mListView = new MyFavoritesFragment();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.fl_content, mListView);
        // The child is committed even if the host state has already been saved.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_delete:
                    // The confirmation dialog is shown only when at least one item is selected.
                    if (mListView != null && mListView.hasDeleteData()) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(
                        		getActivity());
                        builder.setDialogMessage(getString(R.string.delete_fav_all_confirm));
                        builder.setPositiveBut(getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Edit mode is turned off before deleting, so later taps on
                                // remaining items open details again.
                                isChecked = false;
                                mLightNavActionBarWrapper.setRightButtonImg(R.drawable.top_actionbar_edit_icon);
                                mListView.setSelectViewStatus(false);
                                mDeleteView.setVisibility(View.GONE);
                                mListView.deleteListData();
                            }
                        });
                        // A null listener on cancel just closes the dialog and keeps the selection
                        // and edit mode.
                        builder.setNegativeBut(getString(R.string.cancel), null);
                        builder.create().show();
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
