/*
 * Supplies the pages of a ViewPager image gallery, one page per ProductPhotoItem in a list the
 * caller owns. instantiateItem inflates a page view or reuses a cached one, loads its image
 * through GlideImageLoader and, for user review photos, shows a bottom bar with the reviewer's
 * name and avatar. On the first page a small image loads first; when it arrives it is written to
 * the public Downloads folder, its Uri is handed to a ProductDetailABActivity context, and then
 * the big image loads into the same view. If the small image fails with an unknown host, the host
 * in the URL is swapped for another one from the loader's mImageHostMap and the load is retried.
 * Page views are cached by position; getUserBottomLayoutForIndex reads that cache and
 * clearResource empties it together with the data list.
 */
package com.zalleren.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.util.GlideImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Random;
import java.util.WeakHashMap;

public class BabyDetailTopImgPagerAdapter extends PagerAdapter {

    /**
     * Holds page views keyed by position so that instantiating the same position again reuses
     * them. Because it is a WeakHashMap, entries can disappear; a missing entry just means the
     * page is inflated again.
     */
    private WeakHashMap<Integer, View> mViewPagerCache = new WeakHashMap<>();

    private LayoutInflater mLayoutInflater;
    /**
     * This is the caller's list itself, not a copy, so clearResource also empties the caller's
     * list.
     */
    private final ArrayList<ProductPhotoItem> mDataList;
    private Context mContext;
    private OnGalleryItemClickListener mItemClickListener;
    private GlideImageLoader mImageLoader;

    public BabyDetailTopImgPagerAdapter(Context context, ArrayList<ProductPhotoItem> dataList, OnGalleryItemClickListener itemClickListener) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mDataList = dataList;
        mItemClickListener = itemClickListener;
        mImageLoader = new GlideImageLoader(mContext, R.drawable.list_default_img);
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key object, so comparing by identity
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View view;
        final ViewHolder viewHolder;
        if (mViewPagerCache.get(position) == null) {
            viewHolder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.baby_detail_gallery_view_pager_item, container, false);
            viewHolder.mBackgroundImg = view.findViewById(R.id.background_img);
            viewHolder.mBackgroundDefaultImg = view.findViewById(R.id.background_default_img);
            viewHolder.mUserBottomLayout = view.findViewById(R.id.rl_user_bottom_layout);
            viewHolder.mUserHeaderIv = view.findViewById(R.id.zih_headerimg);
            viewHolder.mUserNameTv = view.findViewById(R.id.tv_user_name);
            viewHolder.mUserBottomBg = view.findViewById(R.id.view_user_bottom_bg);
            view.setTag(viewHolder);
            mViewPagerCache.put(position, view);
        } else {
            view = mViewPagerCache.get(position);
            viewHolder = (ViewHolder) view.getTag();
        }
        container.addView(view);

        // getItem returns null for positions outside the list. The page is then added without any
        // image or user-bar binding, but the click listener is still set.
        final ProductPhotoItem item = getItem(position);
        if (item != null) {
            viewHolder.mBackgroundDefaultImg.setVisibility(View.VISIBLE);
            // Only position 0 takes the two-step small-then-big path, and only while the item's
            // isBigImageLoaded flag is false. Every other page, and position 0 after the flag is
            // set, goes straight to the big image in the else branch.
            if (position == 0 && !TextUtils.isEmpty(item.reviewImg.smallimage) && !item.isBigImageLoaded) {
                mImageLoader.loadImage(item.reviewImg.smallimage, viewHolder.mBackgroundImg, new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        if (e != null && e instanceof UnknownHostException && isFirstResource) { //当host请求失败的时候
                            if (!TextUtils.isEmpty(model)) {
                                Uri uri = Uri.parse(model);
                                if (uri != null) {
                                    String host = uri.getHost();
                                    if (!TextUtils.isEmpty(host)) {
                                        // A retry happens only if the failed host is one of the
                                        // values in the loader's mImageHostMap. Otherwise false is
                                        // returned and Glide handles the error itself.
                                        if (mImageLoader.mImageHostMap.containsValue(host)) {
                                            boolean isChanged = false;
                                            // Draws random keys below the map's size until the
                                            // host they map to differs from the failed one, then
                                            // replaces that host text in the URL. With three
                                            // entries, for example, nextInt(3) yields 0, 1 or 2.
                                            do {
                                                int count = mImageLoader.mImageHostMap.size();
                                                Random random = new Random();
                                                int index = 0;
                                                index = random.nextInt(count + 0);
                                                String changeDestHost = mImageLoader.mImageHostMap.get(index);
                                                if (!changeDestHost.equals(host)) {
                                                    isChanged = true;
                                                    model = model.replace(host, changeDestHost);
                                                }
                                            } while (!isChanged);
                                            // The rewritten URL loads into the same target with
                                            // default_bg as placeholder. Returning true tells
                                            // Glide the failure has been handled.
                                            mImageLoader.loadImage(model, target, R.drawable.default_bg);
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                        return false;
                    }
                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // The flag guards both the share-image export and the big-image load, so a
                        // later callback for the same item skips them.
                        if (!item.isBigImageLoaded) {
                            item.isBigImageLoaded = true;
                            {// 输出share image
                                // Any earlier share_image_1.png is deleted and the Downloads
                                // directory is created if needed before the bitmap is written as
                                // PNG. The stream is closed in finally even if compress throws.
                                try { File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_1.png");
                                    if(file !=null){
                                        if(file.exists()){
                                            file.delete();
                                        }
                                    }
                                    file.getParentFile().mkdirs();
                                    FileOutputStream fos = new FileOutputStream(file);
                                    try {
                                        resource.compress(Bitmap.CompressFormat.PNG, 100, fos);

                                        fos.flush();
                                    } finally {
                                        fos.close();
                                    }
                                    Uri imgUri=Uri.fromFile(file);
                                    // The file Uri is passed on only when the adapter was built
                                    // with a ProductDetailABActivity context. Any exception in the
                                    // export is printed, and the big-image load below still runs.
                                    if(mContext instanceof ProductDetailABActivity) {
                                        ((ProductDetailABActivity)mContext).updateShareImageUri(imgUri);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The big image replaces the small one in the same ImageView once the
                            // small one is ready.
                            mImageLoader.loadImage(item.reviewImg.bigimage, viewHolder.mBackgroundImg);
                        } else {
                            isFromMemoryCache = false;
                        }

                        // The value goes back to Glide as its handled flag: false lets Glide set
                        // the bitmap on the target itself. The already-loaded branch always
                        // returns false by forcing the flag.
                        return isFromMemoryCache;
                    }
                });
            } else {
                mImageLoader.loadImage(item.reviewImg.bigimage, viewHolder.mBackgroundImg);
            }
            if (item.isUserReviewPhoto) {
                viewHolder.mUserBottomBg.setVisibility(View.VISIBLE);
                viewHolder.mUserBottomLayout.setVisibility(View.VISIBLE);
                viewHolder.mUserNameTv.setText(item.customerName);
                // The literal string "null" is treated like an empty URL, which leaves the default
                // avatar in place.
                if (!TextUtils.isEmpty(item.customerPhotoUrl) && !"null".equals(item.customerPhotoUrl)) {
                    // Absolute http or https URLs load as given. Anything else is treated as a
                    // path and prefixed with the image host from MatchInterfaceFactory. In both
                    // cases the placeholder is set before the load starts.
                    if (item.customerPhotoUrl.startsWith("http")) {
                        viewHolder.mUserHeaderIv.setImageResource(R.drawable.default_pro_photo);
                        mImageLoader.loadImage(item.customerPhotoUrl, viewHolder.mUserHeaderIv);
                    } else {
                        String headerImgUrl = MatchInterfaceFactory.getMatchInterface().getImageHost() + item.customerPhotoUrl;
                        viewHolder.mUserHeaderIv.setImageResource(R.drawable.default_pro_photo);
                        mImageLoader.loadImage(headerImgUrl, viewHolder.mUserHeaderIv);
                    }
                } else {
                    viewHolder.mUserHeaderIv.setImageResource(R.drawable.default_pro_photo);
                }
            } else {
                viewHolder.mUserBottomBg.setVisibility(View.GONE);
                viewHolder.mUserBottomLayout.setVisibility(View.GONE);
            }
        }
        // The listener is set again on every instantiation and reports the position captured here.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClicked(view, position);
                }
            }
        });
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaching the view here leaves it without a parent while it stays in mViewPagerCache, so
        // instantiateItem can add it to a container again.
        container.removeView((View) object);
    }

    private ProductPhotoItem getItem(int position) {
        return mDataList != null && position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    /**
     * Returns the user bar of the cached page at index, or null when that page is not in the
     * cache.
     */
    public ViewGroup getUserBottomLayoutForIndex(int index) {
        ViewGroup mViewGroup = null;
        View view = mViewPagerCache.get(index);
        if (view != null) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            mViewGroup = viewHolder.mUserBottomLayout;
        }
        return mViewGroup;
    }

    /**
     * Empties the page cache and the shared data list, after which getCount returns 0.
     */
    public void clearResource(){
        mViewPagerCache.clear();
        if(mDataList!=null){
            mDataList.clear();
        }
    }

    /**
     * Child views of one page, looked up once at inflation and stored as the page view's tag.
     */
    static class ViewHolder {
        private ImageView mBackgroundImg;
        private ImageView mBackgroundDefaultImg;
        private RelativeLayout mUserBottomLayout;
        private CircleImageView mUserHeaderIv;
        private TextView mUserNameTv;
        private View mUserBottomBg;
    }


    /**
     * Receives page taps with the tapped view and its page position.
     */
    public interface OnGalleryItemClickListener {
        public void onItemClicked(View view, int position);
    }
}
