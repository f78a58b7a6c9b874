/*
 * Loads remote images into views, targets or a Handler through Glide, with URL rewriting added on
 * both sides. Before a request, changeDomainString moves URLs on configured hosts to a CDN domain.
 * During the request, VariableWidthImageLoader rewrites a width-bucket token to the bucket that
 * fits the requested width. When the instance itself is passed as the request listener,
 * onException retries a failed lookup of a known image host against another host from the shared
 * host map.
 */
package com.zalleren.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;

import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GlideImageLoader implements RequestListener<String, Bitmap> {
    private static final ILogger logger = LoggerFactory.getLogger("GlideImageLoader");

    private RequestManager.ImageModelRequest<String> mGlideModelRequest;

    private final CenterCrop mCenterCrop;
    private Transformation mNone;
    private int mPlaceHolderResId = -1;
    private TypedArray mRandomResArray;
    /**
     * Static maps read once from the match interface when the class loads. The host map is keyed
     * by integers, and the CDN map is keyed by host name, with its "default" entry supplying the
     * replacement domain.
     */
    public static HashMap<Integer, String> mImageHostMap = MatchInterfaceFactory.getMatchInterface()
            .getImageHostsMap();
    public static HashMap<String, String> mImageAkamaiCdnDomainMap = MatchInterfaceFactory.getMatchInterface()
            .getImageAkamaiCdnDomainMap();

    /**
     * Glide.with throws IllegalArgumentException for some contexts, so the finally block falls
     * back to the application context whenever the first attempt leaves the request unset.
     */
    public GlideImageLoader(Context context) {
        VariableWidthImageLoader imageLoader = new VariableWidthImageLoader(context);
        try {
            mGlideModelRequest = Glide.with(context).using(imageLoader);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            if (mGlideModelRequest == null) {
                mGlideModelRequest = Glide.with(context.getApplicationContext()).using(imageLoader);
            }
        }
        mCenterCrop = new CenterCrop(Glide.get(context).getBitmapPool());
        // Identity transformation used when no center crop is wanted; its id keeps its cached
        // results apart from cropped ones.
        mNone = new Transformation() {
            @Override
            public Resource transform(Resource resource, int outWidth, int outHeight) {
                return resource;
            }

            @Override
            public String getId() {
                return "NONE.com.zalleren.glide.load.Transformation";
            }
        };
    }

    /**
     * Stores a placeholder resource id that the loadImage overloads use for both the placeholder
     * and the error image.
     */
    public GlideImageLoader(Context context, int placeHolderResId) {
        this(context);
        mPlaceHolderResId = placeHolderResId;
        mRandomResArray = context.getResources().obtainTypedArray(R.array.random_img);
        mRandomResArray.recycle();
    }

    public void setPlaceHolderResId(int res_id) {
        mPlaceHolderResId = res_id;
    }

    public int getPlaceHolderResId() {
        return mPlaceHolderResId;
    }

    public void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, false);
    }

    public void loadImage(String url, ImageView imageView, boolean needCenterCrop) {
        loadImage(url, imageView, null, null, needCenterCrop);
    }

    public void loadImage(String url, ImageView imageView, RequestListener<String, Bitmap> requestListener) {
        loadImage(url, imageView, requestListener, null, false);
    }

    /**
     * The placeholder and error image come from the override drawable when one is given, otherwise
     * from the stored resource id.
     */
    public void loadImage(String url, ImageView imageView, RequestListener<String, Bitmap> requestListener, Drawable placeholderOverride, boolean needCenterCrop) {
        BitmapRequestBuilder request = beginImageLoad(url, requestListener, needCenterCrop).animate(R.anim.img_fadein);
        if (placeholderOverride != null) {
            request.placeholder(placeholderOverride);
            request.error(placeholderOverride);
        } else if (mPlaceHolderResId != -1) {
            request.placeholder(mPlaceHolderResId);
            request.error(mPlaceHolderResId);
        } else {
            int res_id = getPlaceHolderResId();
            request.placeholder(res_id);
            request.error(res_id);
        }
        request.into(imageView);
    }

    /**
     * A positive placeHolderResIds takes precedence over the stored id. onException uses this
     * overload for its retry, which passes no listener, so a retry never triggers another retry.
     */
    public void loadImage(String url, Target<Bitmap> target, int placeHolderResIds) {
        BitmapRequestBuilder request = beginImageLoad(url, null, false).animate(R.anim.img_fadein);
        if (placeHolderResIds > 0) {
            request.placeholder(placeHolderResIds);
            request.error(placeHolderResIds);
        } else if (mPlaceHolderResId != -1) {
            request.placeholder(mPlaceHolderResId);
            request.error(mPlaceHolderResId);
        } else {
            int res_id = getPlaceHolderResId();
            request.placeholder(res_id);
            request.error(res_id);
        }
        request.into(target);
    }

    /**
     * Fetches a 750 by 281 center-cropped bitmap on a new thread, blocking on the Glide future,
     * and sends it to handler as the obj of a fresh Message whose what is 0. On failure the error
     * is only logged and no message is sent.
     */
    public void loadImage(final String url, final Handler handler) {
        final String path = changeDomainString(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                FutureTarget<Bitmap> future;
                Bitmap bitmap = null;
                try {
                    int width = 750;
                    int height = 281;
                    future = mGlideModelRequest.load(path)
                            .asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .into(width, height);
                    bitmap = future.get();

                    Message msg = new Message();
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                }catch (Exception e){
                    logger.e(e.toString());
                }
            }
        }).start();
    }

    /**
     * Shared start of every request: rewrites the domain, decodes as Bitmap, caches both source
     * and result on disk, and applies either the center crop or the identity transformation.
     */
    public BitmapRequestBuilder beginImageLoad(String url, RequestListener<String, Bitmap> requestListener, boolean needCenterCrop) {
        String s = changeDomainString(url);
        return mGlideModelRequest
                .load(s)
                .asBitmap()
                .listener(requestListener)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(needCenterCrop ? mCenterCrop : mNone);
    }

    /**
     * For a URL whose host is a key in the CDN map, every occurrence of that host is replaced with
     * the map's "default" domain rather than the value for that host. If the result then does not
     * start with "https", each "http" becomes "https". Empty URLs, unmatched hosts and an empty
     * default domain leave the URL unchanged.
     */
    public String changeDomainString(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                String host = uri.getHost();
                String akamaiCdnDomain = null;
                if (mImageAkamaiCdnDomainMap.containsKey(host)) {
                    akamaiCdnDomain = mImageAkamaiCdnDomainMap.get("default");
                }
                if (!TextUtils.isEmpty(akamaiCdnDomain)) {
                    //select akamai cdn domain
                    url = url.replace(host, akamaiCdnDomain);
                    if (!url.startsWith("https"))
                        url = url.replace("http", "https");
                }
            }
        }
        return url;
    }

    /**
     * Acts only on an UnknownHostException for the first resource, and only when the URL's host is
     * one of the host map's values. It draws random keys from 0 up to the map size until it finds
     * a different host, swaps that host into the URL and starts a new load into the same target.
     * Returning true tells Glide the failure is handled, so the error image is not shown for this
     * attempt.
     */
    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        if (e != null && e instanceof UnknownHostException && isFirstResource) {
            if (!TextUtils.isEmpty(model)) {
                Uri uri = Uri.parse(model);
                if (uri != null) {
                    String host = uri.getHost();
                    if (!TextUtils.isEmpty(host) && mImageHostMap.containsValue(host)) {
                        boolean found = false;
                        do {
                            int total = mImageHostMap.size();
                            Random r = new Random();
                            int rand_index = r.nextInt(0 + total);
                            // Relies on the map's keys running from 0 to size minus one.
                            String rand_host = mImageHostMap.get(rand_index);
                            if (!rand_host.equals(host)) {
                                model = model.replace(host, rand_host);
                                found = true;
                            }
                        } while (!found);
                        loadImage(model, target, R.drawable.image_placeholder);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returning false lets Glide set the resource on the target as usual.
     */
    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
        return false;
    }

    /**
     * URL loader that picks an image width from a token made of "__w-", dash-separated widths and
     * "__", caching up to 150 built URLs.
     */
    private static class VariableWidthImageLoader extends BaseGlideUrlLoader<String> {
        private static final Pattern PATTERN = Pattern.compile("__w-((?:-?\\d+)+)__");

        public VariableWidthImageLoader(Context context) {
            super(context, new ModelCache<String, GlideUrl>(150));
        }

        /**
         * Walks the widths in order and keeps the first one that is at least the requested width,
         * or the last one if none is. Example: "__w-200-400-800__" with width 300 gives bucket
         * 400, and the token becomes "w400"; with width 1000 it becomes "w800". Without a token,
         * or when the chosen bucket is not positive, the model is returned unchanged.
         */
        @Override
        protected String getUrl(String model, int width, int height) {
            final Matcher m = PATTERN.matcher(model);
            if (!m.find())
                return model;
            final String[] found = m.group(1).split("-");
            int bestBucket = 0;
            for (String widthStr : found) {
                bestBucket = Integer.parseInt(widthStr);
                if (bestBucket >= width)
                    break;
            }

            if (bestBucket > 0)
                model = m.replaceFirst("w" + bestBucket);

            return model;
        }
    }
}
