/*
 * Shows product photos full screen in a swipeable pager and returns the page the user leaves on.
 * The photo list and start index come from the intent, or the list alone from saved state, and a
 * counter text tracks the selected page. While a swipe is under way, the review-author bar of the
 * current page fades out and the next page's bar fades in, using page views the adapter caches by
 * position. Pressing back or tapping a photo finishes with RESULT_OK and an "index" extra holding
 * the current or tapped position.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;
import java.util.WeakHashMap;

import photoview.HackyViewPager;
import photoview.PhotoView;
import photoview.PhotoViewAttacher;

public class BabyDetailImageGalleryActivity extends BaseActivity {

    /**
     * Read once in onCreate; it is the width against which swipe distance is measured for the
     * fade.
     */
    private int mScreenWidth = 0 ;
    /**
     * Updated on each page selection and returned as "index" when back is pressed.
     */
    private int mCurrentPage = 0 ;
    private TextView mPageNumTv ;
    private ArrayList<ProductPhotoItem> mProductPhotoList ;
    private ImageGalleryPagerAdapter mImageGalleryPagerAdapter ;
    private LayoutInflater mLayoutInflater ;

    private GlideImageLoader mImageLoader ;
    /**
     * Bottom bars of the two pages in the current swipe, looked up once per swipe and reset to
     * null when scrolling goes idle.
     */
    private ViewGroup mScrollCurrView;
    private ViewGroup mScrollNextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_gallery);
        mImageLoader = new GlideImageLoader(this, R.drawable.pic_default);

        int defaultPos = 0 ;
        Intent intent = getIntent();
        // Saved state wins over the intent, and in that case defaultPos stays 0, so after
        // recreation the pager starts again at the first photo.
        if(savedInstanceState != null) {
            mProductPhotoList = (ArrayList)savedInstanceState.getSerializable("product_photo_list");
        } else if(intent != null) {
            mProductPhotoList = (ArrayList)intent.getSerializableExtra("product_photo_list");
            defaultPos = intent.getIntExtra("product_photo_list_index", 0) ;

        }

        // An empty list keeps the counter and adapter working when neither source supplies photos.
        if (mProductPhotoList == null) mProductPhotoList = new ArrayList<ProductPhotoItem>();

        mLayoutInflater = LayoutInflater.from(this);
        mScreenWidth = AppUtil.getScreenWidth();
        mCurrentPage = defaultPos ;
        mPageNumTv = findViewById(R.id.activity_page_number);
        // The counter is one-based: start index 2 in a list of 5 fills the format with 3 and 5.
        mPageNumTv.setText(String.format(getResources().getString(R.string.image_scale_num_format), defaultPos + 1, mProductPhotoList.size()));

        mImageGalleryPagerAdapter = new ImageGalleryPagerAdapter();
        HackyViewPager viewPager = findViewById(R.id.activity_image_gallery_pager);
        viewPager.setAdapter(mImageGalleryPagerAdapter);
        viewPager.setOnPageChangeListener(mOnPageChangeListener);
        // Keeps two pages on each side attached, so the neighbour's cached view usually exists
        // when a swipe begins.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setCurrentItem(defaultPos);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The list is saved so a recreated screen can rebuild its pages without the intent.
        if(outState != null) outState.putSerializable("product_photo_list", mProductPhotoList);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the list and the adapter's view cache so the page views are released with the
        // activity.
        mProductPhotoList.clear();
        mImageGalleryPagerAdapter.clear();
        mImageGalleryPagerAdapter = null;

    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrolled(final int position, float positionOffset, final int positionOffsetPixels) {
            onViewPageScrollAlphaAnimation(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(final int position) {
            mCurrentPage = position ;
            mPageNumTv.setText(String.format(getResources().getString(R.string.image_scale_num_format), position + 1, mProductPhotoList.size()));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Resetting at idle makes the next swipe look up the bars for its own pair of pages.
            if(state == ViewPager.SCROLL_STATE_IDLE) {
                mScrollCurrView = null;
                mScrollNextView = null;
            }
        }
    };

    // Cross-fades the user info bars of the current and next page once the swipe passes a third of the screen.
    private void onViewPageScrollAlphaAnimation(int position, float positionOffset, int positionOffsetPixels){
        // An offset of 0 means the pager rests on a page; any other value means it is between
        // position and position + 1.
        final float MAX_OFFSET = 0.0f;
        if(positionOffset != MAX_OFFSET && mImageGalleryPagerAdapter != null) {
            if(mScrollCurrView == null) mScrollCurrView = mImageGalleryPagerAdapter.getUserBottomLayoutForIndex(position);
            if(mScrollNextView == null) mScrollNextView = mImageGalleryPagerAdapter.getUserBottomLayoutForIndex(position + 1);
            // Stops when either page has no cached view, such as past the last page or after a
            // cache entry was dropped.
            if(mScrollCurrView == null || mScrollNextView == null) return;

            // Fading starts after a third of the screen: with width 1080, alphaStart is 360, so an
            // offset of 720 px gives (720 - 360) / 720 = 0.5, showing both bars at half alpha,
            // while 360 px or less keeps the next bar fully transparent.
            int alphaStart = mScreenWidth / 3;
            float alPhaRatio = 0.0f;
            if(positionOffsetPixels > alphaStart) {
                alPhaRatio = (positionOffsetPixels - alphaStart) / (float)(mScreenWidth - alphaStart);
            }
            alphaAnimationView(alPhaRatio, mScrollNextView);
            alphaAnimationView(1.0f - alPhaRatio, mScrollCurrView);
        }

    }

    private void alphaAnimationView(float alPhaRatio, View view){
        if(view != null){
            // Same start and end alpha, zero duration and fillAfter together pin the view at that
            // alpha after the animation ends, without changing the view's alpha property.
            AlphaAnimation alphaAnimation = new AlphaAnimation(alPhaRatio, alPhaRatio);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat count 0 makes a held back key act only once; the current page goes back as
        // "index".
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent = new Intent() ;
            intent.putExtra("index", mCurrentPage);
            setResult(RESULT_OK, intent);
            finish();
            overridePendingTransition(0, R.anim.activity_zoom_to_small);

        }
        return false;
    }

    private  class ImageGalleryPagerAdapter extends PagerAdapter {

        /**
         * Maps each position to its inflated page; a weak map lets entries vanish once their keys
         * are collected, in which case the page is inflated again.
         */
        private WeakHashMap<Integer, View> mViewPagerCache ;
        public ImageGalleryPagerAdapter () {
            mViewPagerCache = new WeakHashMap<Integer, View> ();
        }

        @Override
        public int getCount() {
            // The list is set to non-null in onCreate, so the count is its size.
            return mProductPhotoList == null ? null : mProductPhotoList.size() ;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ViewHolder viewHolder ;
            View convertView ;
            // A cached view is reused with its holder from the tag; destroyItem only detaches a
            // view from the container, so the same view is added again here.
            if(mViewPagerCache.get(position) == null) {
                viewHolder = new ViewHolder() ;

                convertView = mLayoutInflater.inflate(R.layout.item_image_gallery, container, false);
                viewHolder.mBackgroundImg = convertView.findViewById(R.id.image);

                viewHolder.mUserBottomLayout = convertView.findViewById(R.id.user_bottom_layout);
                viewHolder.mUserBottomBg = convertView.findViewById(R.id.user_bottom_bg);
                viewHolder.mUserHeaderIv = convertView.findViewById(R.id.user_icon);
                viewHolder.mUserNameTv = convertView.findViewById(R.id.user_name);

                convertView.setTag(viewHolder);

                mViewPagerCache.put(position, convertView);
            } else {
                convertView = mViewPagerCache.get(position);
                viewHolder = (ViewHolder)convertView.getTag();
            }

            container.addView(convertView);

            ProductPhotoItem photoItem = getItem(position);
            if(photoItem != null){
                // Loads the large image into the page; tapping it finishes with this page's
                // position as "index", not mCurrentPage.
                mImageLoader.loadImage(getItem(position).reviewImg.bigimage, viewHolder.mBackgroundImg);
                viewHolder.mBackgroundImg.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        Intent intent = new Intent() ;
                        intent.putExtra("index", position);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(0, R.anim.activity_zoom_to_small);
                    }
                });

                // Only user review photos show the author bar; for others both the bar and its
                // background are hidden, so a reused view does not keep an earlier author.
                if (photoItem.isUserReviewPhoto){
                    viewHolder.mUserBottomBg.setVisibility(View.VISIBLE);
                    viewHolder.mUserBottomLayout.setVisibility(View.VISIBLE);
                    viewHolder.mUserNameTv.setText(photoItem.customerName);
                    // An empty value or the text "null" gets the default icon; a value starting
                    // with "http" loads directly; anything else is treated as a path and prefixed
                    // with the image host. The default icon is set first so it shows until the
                    // load finishes.
                    if (TextUtils.isEmpty(photoItem.customerPhotoUrl) || "null".equals(photoItem.customerPhotoUrl)) {
                        viewHolder.mUserHeaderIv.setImageResource(R.drawable.male_icon);
                    } else if (photoItem.customerPhotoUrl.startsWith("http")) {
                        viewHolder.mUserHeaderIv.setImageResource(R.drawable.male_icon);
                        mImageLoader.loadImage(photoItem.customerPhotoUrl, viewHolder.mUserHeaderIv);
                    } else {
                        String rImageUrl = MatchInterfaceFactory.getMatchInterface().getImageHost() + photoItem.customerPhotoUrl ;
                        viewHolder.mUserHeaderIv.setImageResource(R.drawable.male_icon);
                        mImageLoader.loadImage(rImageUrl, viewHolder.mUserHeaderIv);
                    }
                } else {
                    viewHolder.mUserBottomBg.setVisibility(View.GONE);
                    viewHolder.mUserBottomLayout.setVisibility(View.GONE);
                }
            }

            return convertView ;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }

        private ProductPhotoItem getItem(int index) {
            // Returns null for any index outside the list, so instantiateItem skips binding
            // instead of throwing.
            return mProductPhotoList != null && index >= 0 && index < mProductPhotoList.size() ? mProductPhotoList.get(index) : null ;
        }

        /**
         * Returns null when the position has no cached view, which makes the swipe fade skip that
         * frame.
         */
        public ViewGroup getUserBottomLayoutForIndex(int index) {
            ViewGroup viewGroup = null ;
            View view = mViewPagerCache.get(index);
            if(view != null) {
                ViewHolder vh = (ViewHolder)view.getTag();
                viewGroup = vh.mUserBottomLayout;
            }
            return viewGroup ;
        }


        public void clear() {
            mViewPagerCache.clear();
        }

        private class ViewHolder {
            public PhotoView mBackgroundImg ;
            public RelativeLayout mUserBottomLayout;
            public View mUserBottomBg;
            public CircleImageView mUserHeaderIv ;
            public TextView mUserNameTv ;
        }
    }

}
