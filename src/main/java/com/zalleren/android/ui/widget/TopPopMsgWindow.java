/*
 * Shows a one-line message in a popup dropped down from a given anchor view, sliding it in with
 * one animation and out with another. The same inflated view is reused for every message, while
 * each show call builds a new PopupWindow around it. When the out-animation ends, whether started
 * by a tap or after a delay, onAnimationEnd dismisses the latest popup.
 */
package com.zalleren.android.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalleren.android.R;

public class TopPopMsgWindow implements Animation.AnimationListener {

    private View mView;
    /**
     * Holds only the most recently created popup, which is the one onAnimationEnd dismisses.
     */
    private PopupWindow mPopupWindow;
    private Animation inAnimation;
    private Animation outAnimation;

    public TopPopMsgWindow(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        mView = mLayoutInflater.inflate(R.layout.popup_top_msg, null);
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.top_pop_in);
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.top_pop_out);
        // Only the out-animation has a listener, so dismissal follows the end of the slide-out and
        // never the slide-in.
        outAnimation.setAnimationListener(this);
    }

    public void showPopMsg(String msg, View baseview) {

        TextView tv = mView.findViewById(R.id.tv_msg);
        tv.setText(msg);

        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.PopupTopAnimation);
        mPopupWindow.update(); //update the status of the window of PopuWindow
        // Tapping the message starts the slide-out, and its end then dismisses the window.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mView.startAnimation(outAnimation);
            }
        });

        //如果popupWindow已经显示的话，再次调用showAsDropDown会使其重新定位
        try {
            // If showing throws, the error is printed, the in-animation is not started and the
            // method returns normally.
            mPopupWindow.showAsDropDown(baseview, 0, 0);
            mView.startAnimation(inAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Works like showPopMsg, and also starts the slide-out automatically after a delay.
     */
    public void showToastMsg(String msg, View baseview) {

        TextView tv = mView.findViewById(R.id.tv_msg);
        tv.setText(msg);

        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.PopupTopAnimation);
        mPopupWindow.update(); //update the status of the window of PopuWindow
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mView.startAnimation(outAnimation);
            }
        });

        //如果popupWindow已经显示的话，再次调用showAsDropDown会使其重新定位
        try {
            mPopupWindow.showAsDropDown(baseview, 0, 0);
            mView.startAnimation(inAnimation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A Handler built this way is bound to the calling thread's looper, so this method must
        // run on a thread that has one, such as the main thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                mView.startAnimation(outAnimation);

            }
        };

        handler.postDelayed(r, 2000);//延迟2秒

    }


    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

}
