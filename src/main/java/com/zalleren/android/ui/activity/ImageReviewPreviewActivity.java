/*
 * Shows a swipeable full-screen gallery of review images passed in as a serialized list, lets the
 * user delete the current image after confirming, and returns the remaining list to the caller.
 * onCreate restores the list and page index from saved state or from the launching intent, and the
 * pager adapter builds one zoomable page per list entry. The back button, the hardware back key, a
 * tap on a photo and deleting the last image all end in setBack, which puts the current list in
 * the result with RESULT_OK and finishes. The page counter is rebuilt from the list size on page
 * changes and after deletions.
 */
package com.zalleren.android.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.ImageReviewItem;
import com.zalleren.android.ui.widget.CustomizableDialog;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.util.ArrayList;
import java.util.WeakHashMap;

import photoview.HackyViewPager;
import photoview.PhotoView;
import photoview.PhotoViewAttacher;

public class ImageReviewPreviewActivity extends BaseActivity {

    /**
     * Source of truth for the adapter's count and pages; deleteImage removes from it in place and
     * setBack returns it.
     */
    private ArrayList<ImageReviewItem> mProductPhotoList = new ArrayList<ImageReviewItem>();
    private HackyViewPager mViewPager;
    private ImageGalleryPagerAdapter mImageGalleryPagerAdapter;
    private GlideImageLoader mImageLoader;
    private LayoutInflater mLayoutInflater;
    private TextView mPageNumTv;
    ImageView mDeleteBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_image_preview);
        mImageLoader = new GlideImageLoader(this, R.drawable.default_bg_loading);

        // Saved state wins over the intent, so a recreated activity keeps the deletions made
        // before recreation and the page being viewed.
        int productPhotoIndex = 0;
        Intent intent = getIntent();
        if (savedInstanceState != null) {
            mProductPhotoList = (ArrayList<ImageReviewItem>) savedInstanceState.getSerializable("product_photo_list");
            productPhotoIndex = savedInstanceState.getInt("product_photo_list_index", 0);
        } else if (intent != null) {
            mProductPhotoList = (ArrayList<ImageReviewItem>) intent.getSerializableExtra("product_photo_list");
            productPhotoIndex = intent.getIntExtra("product_photo_list_index", 0);
        }

        mLayoutInflater = LayoutInflater.from(this);

        mPageNumTv = findViewById(R.id.tv_title);
        // The counter gets a 1-based position and the total, e.g. index 0 in a list of 3 passes 1
        // and 3.
        mPageNumTv.setText(String.format(getResources().getString(
                R.string.productCommentImageNumTxt), productPhotoIndex + 1, mProductPhotoList.size()));
        ImageView mBackBtn = findViewById(R.id.common_header_back_ibtn);
        mBackBtn.setOnClickListener(mOnClickListener);
        mDeleteBtn = findViewById(R.id.delete_btn);
        mDeleteBtn.setOnClickListener(mOnClickListener);

        mImageGalleryPagerAdapter = new ImageGalleryPagerAdapter();
        mViewPager = findViewById(R.id.vp_image_gallery);
        mViewPager.setAdapter(mImageGalleryPagerAdapter);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        // Set after the adapter is attached so the pager opens at the requested image instead of
        // the first.
        mViewPager.setCurrentItem(productPhotoIndex);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Persists the list, including deletions, and the current page so onCreate can rebuild the
        // same view.
        if(outState != null) {
            outState.putSerializable("product_photo_list", mProductPhotoList);
            if (mViewPager != null){
                outState.putInt("product_photo_list_index", mViewPager.getCurrentItem());
            }
        }
        super.onSaveInstanceState(outState);
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Keeps the counter in step with swipes; position is 0-based, so page 4 of 10 arrives
            // as position 3.
            mPageNumTv.setText(String.format(getResources().getString(
                    R.string.productCommentImageNumTxt), position + 1, mProductPhotoList.size()));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.common_header_back_ibtn:
                    setBack();
                    break;
                case R.id.delete_btn:
                    showDialog();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the list and the adapter's view cache as the activity goes away.
        mProductPhotoList.clear();
        mImageGalleryPagerAdapter.clear();
        mImageGalleryPagerAdapter = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press acts, so a held key does not call setBack
        // repeatedly; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setBack();
        }
        return false;
    }

    /**
     * Hands the current, possibly shortened list back to the caller; every way out of this screen
     * goes through here.
     */
    private void setBack(){
        Intent intent = new Intent();
        intent.putExtra("product_photo_list", mProductPhotoList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Reads mProductPhotoList directly, so a change to the list shows only after the pager
     * re-reads the adapter.
     */
    private class ImageGalleryPagerAdapter extends PagerAdapter {

        /**
         * Views are cached per position and reused by instantiateItem; the keys are weak, so a
         * lookup may miss and a fresh page is then inflated.
         */
        private WeakHashMap<Integer,View> mViewPagerCache = new WeakHashMap<Integer,View>();

        @Override
        public int getCount() {
            return mProductPhotoList == null ? 0 : mProductPhotoList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v;
            ViewHolder vh;
            // On a miss a page is inflated and its PhotoView is kept in a holder tag; on a hit the
            // same view and holder are reused and only the image is reloaded below.
            if (mViewPagerCache.get(position) == null) {
                vh = new ViewHolder();
                v = mLayoutInflater.inflate(R.layout.layout_image_browse_pager_item, container, false);
                vh.mBackgroundImg = v.findViewById(R.id.iv_background);
                v.setTag(vh);
                mViewPagerCache.put(position, v);
            } else {
                v = mViewPagerCache.get(position);
                vh = (ViewHolder) v.getTag();
            }
            container.addView(v);
            ImageReviewItem item = getItem(position);

            // A local file wins over a remote URL: a set mImagePath is decoded scaled to the
            // screen, otherwise mLoadBigPath goes through the Glide-based loader, and with neither
            // the placeholder drawable shows.
            if (item != null) {
                if (item.mImagePath != null) {
                    Bitmap bm = decodeSampledBitmap(item.mImagePath);
                    vh.mBackgroundImg.setImageBitmap(bm);
                } else if (item.mLoadBigPath != null) {
                    mImageLoader.loadImage(item.mLoadBigPath, vh.mBackgroundImg);
                } else {
                    vh.mBackgroundImg.setImageResource(R.drawable.default_bg_loading);
                }

                // Tapping the photo closes the gallery the same way as the back button.
                vh.mBackgroundImg.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        setBack();
                    }
                });
            }

            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the cache for reuse at that position.
            container.removeView((View) object);
        }

        private ImageReviewItem getItem(int position) {

            // Returns null for a null list or an out-of-range position, which instantiateItem
            // treats as a page with no image.
            return mProductPhotoList != null && position >= 0
                    && position < mProductPhotoList.size() ? mProductPhotoList.get(position) : null;

        }

        /**
         * Decodes at a power-of-two sample size that keeps both sides at or above the screen size.
         * The first pass reads only the bounds, and the loop doubles the sample while halving once
         * more still covers the screen. Example: 4320x7680 on a 1080x1920 screen gives sample 4
         * and a 1080x1920 bitmap; 4000x3000 stays at 1 because 3000/2 is below 1920. Bounds of
         * zero or less leave the sample at 1.
         */
        private Bitmap decodeSampledBitmap(String path) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            BitmapFactoryInstrumentation.decodeFile(path, opts);
            int reqW = getResources().getDisplayMetrics().widthPixels;
            int reqH = getResources().getDisplayMetrics().heightPixels;
            int sample = 1;
            while (opts.outWidth / (sample * 2) >= reqW && opts.outHeight / (sample * 2) >= reqH) {
                sample *= 2;
            }
            opts.inSampleSize = sample;
            opts.inJustDecodeBounds = false;
            return BitmapFactoryInstrumentation.decodeFile(path, opts);
        }

        private class ViewHolder {
            public PhotoView mBackgroundImg;
        }

        public void clear() {
            mViewPagerCache.clear();
        }
    }
    /**
     * Removes the shown image, resets the adapter so the pager rebuilds its pages from the shorter
     * list, then moves to the previous image. Example: deleting position 2 of 5 shows position 1
     * and counts 2 of 4; deleting position 0 clamps to 0; deleting the only image returns the
     * empty list through setBack.
     */
    private void deleteImage() {
        if (mImageGalleryPagerAdapter != null) {
            int currpost = mViewPager.getCurrentItem();
            mProductPhotoList.remove(currpost--);
            mViewPager.setAdapter(mImageGalleryPagerAdapter);
            if (mProductPhotoList.size() > 0) {
                if (currpost < 0) {
                    currpost = 0;
                }
                mPageNumTv.setText(String.format(getResources().getString(
                        R.string.productCommentImageNumTxt), currpost + 1, mProductPhotoList.size()));
                mViewPager.setCurrentItem(currpost);
            } else {
                setBack();
            }
        }
    }
    private void showDialog() {
        CustomizableDialog.Builder builder = new CustomizableDialog.Builder(this);
        // The dialog width is capped at 80 percent of the screen width, e.g. 864 px on a 1080 px
        // screen.
        int layout_max_width = AppUtil.getScreenWidth() * 8 / 10;
        builder.setLayoutMaxWidth(layout_max_width);
        builder.setMessage(getString(R.string.delete_image_message));
        builder.setMessagePadding(10, 40, 10, 40);
        builder.setNegativeButton(getString(R.string.cancel), null);
        // Only confirming deletes; the cancel button has no listener.
        builder.setPositiveButton(getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteImage();
                dialog.dismiss();
            }
        });
        CustomizableDialog mAlertDialog = builder.create();
        mAlertDialog.show();
    }
}
