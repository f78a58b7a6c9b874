/*
 * Gathers options into one Config object that is shared by everything built from it, then creates
 * the MainController that the list uses as its scroll listener. The root view is the view whose
 * translation the controllers move; quickReturn adds a reference view and its flag, and viewHeight
 * sets how far the view slides. Options must be set before build(), because MainController picks
 * its sub-controller and AbstractController copies the height when they are constructed.
 * setConfigViewYOffset only has an effect after build().
 */
package com.zalleren.android.ui.widget.HomeAnimTools.scroll_controller;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zalleren.android.ui.widget.waterfall.PLA_AbsListView;

public class HomeAnimBuilder {

    private final Config mConfig = new Config();

    private MainController mMainController;

    /**
     *
     * @param rootView 根布局
     */
    public HomeAnimBuilder(View rootView) {
        this.mConfig.mView = rootView;
        mConfig.flags = 17;
    }

    public PLA_AbsListView.OnWaterfallScrollChangeListener build() {
        mMainController = new MainController(mConfig);
        return mMainController;
    }

    public HomeAnimBuilder quickReturn(View container) {
        // Worked from the initial 17: (17 & ~2) | 65 = 81, so both is(CNF_QUICK_RETURN) and
        // is(CNF_HOMEHIDE_ANIM) hold afterwards.
        reset(2);
        set(Config.CNF_QUICK_RETURN | Config.CNF_HOMEHIDE_ANIM);
        mConfig.mReference = container;
        return this;
    }

    /**
     * 滚动到最上面后，还要需配置一个 根容器离顶部的offset值
     */
    public HomeAnimBuilder setConfigViewYOffset() {
        if (mMainController != null) {
            mMainController.setConfigViewYOffset();
        }
        return this;
    }

    /**
     * 根布局高度
     * @param viewHeight
     */
    public HomeAnimBuilder viewHeight(int viewHeight) {
        mConfig.mViewHeight = viewHeight;
        return this;
    }

    private void set(int flag) {
        mConfig.flags |= flag;
    }

    private void reset(int flag) {
        mConfig.flags &= ~flag;
    }

    public static class Config {
        public static final int CNF_HOMEHIDE_ANIM = 1;    // 是否启用首页动画控制器
        public static final int CNF_QUICK_RETURN = 64;

        public View mView;
        public View mReference;
        public int mViewHeight;

        public int flags;

        public void onMoved(int pos) {
            // A scroll offset of pos pixels moves the view up by pos; the write is skipped when
            // the translation already matches.
            final int translationY = -pos;
            if (translationY != ViewCompat.getTranslationY(mView)) {
                ViewCompat.setTranslationY(mView, translationY);
            }
        }

        public void onShow(int translationY) {
            ViewCompat.animate(mView).translationY(translationY)
                    .setInterpolator(new DecelerateInterpolator(2)).start();
        }

        public void onHide(int translationY) {
            ViewCompat.animate(mView).translationY(translationY)
                    .setInterpolator(new AccelerateInterpolator(2)).start();
        }

        /**
         * True only when every bit of flag is set, so a combined mask such as 65 needs both bits
         * present.
         */
        public boolean is(int flag) {
            return (flags & flag) == flag;
        }

    }


}
