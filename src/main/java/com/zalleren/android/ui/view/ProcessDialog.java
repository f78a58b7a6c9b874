/*
 * A progress dialog that uses the DialogStyle theme and inflates main_process_view, showing a
 * loading image, a message field and a background panel.
 */
package com.zalleren.android.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleren.android.R;

public class ProcessDialog extends Dialog{
	private Context mContext;
    private ImageView mLoadingImg;
    private TextView mMesssageTV;
    private View mProgressBg;
    private int mBgId = -1;
	public ProcessDialog(Context context) {
		super(context, R.style.DialogStyle);
		mContext=context;
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_process_view);
        mLoadingImg = findViewById(R.id.image);
        mMesssageTV = findViewById(R.id.message);
        mProgressBg = findViewById(R.id.progress_bg);
        // The background resource is applied only when mBgId differs from -1.
        if(mBgId != -1){
        	mProgressBg.setBackgroundResource(mBgId);
        }
    }
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// mLoadingImg is null until onCreate runs, so the check skips focus events that come
		// before it. The animation is started here each time the window gains focus; the drawable
		// resource must be an AnimationDrawable, or the cast throws.
		if (hasFocus && mLoadingImg != null) {
			// animationimageview在onWindowFocusChanged()中一第一个无,so需要在这里开始：
			mLoadingImg.clearAnimation();
			mLoadingImg.setImageResource(R.drawable.loading_rotate_arrows);
			AnimationDrawable ad = (AnimationDrawable) mLoadingImg.getDrawable();
			ad.start();
		}
	}
}
