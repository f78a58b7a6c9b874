/*
 * Collects a rating, text and photos for a review and sends them in two steps. onClick starts the
 * photo picker or the preview screen. onActivityResult copies each picked image into the cache
 * directory and adds it to mPhotos, and showPhotos redraws the thumbnail strip from that list. On
 * submit, every item with a local path goes into one upload, and its success in onSuccess
 * (TYPE_OCTET_STREAM_UPLOAD) calls submitReview with the returned string; a review without new
 * photos goes to submitReview directly. In mPhotos a set mImagePath marks a new local photo, and
 * otherwise mLoadBigPath holds a kept server photo.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalleren.android.R;
import com.zalleren.android.model.ImageReviewItem;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.item.ItemReviewSubmitRequest;
import com.zalleren.android.request.upload.ReviewUploaderRequest;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Writes or edits a review ("user_review": pid "0" is a free post, a reviewId means an edit whose
 * first "image_count" photos are kept) with a star rating, text and photos. New photos are uploaded
 * first, then the review is submitted; success returns RESULT_OK with the "Rating".
 */
public class WriteReviewActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    /**
     * Kept and new photos count together against this cap, which is checked before the picker
     * opens; editing a review that keeps 3 photos leaves room for 2 more.
     */
    private static final int MAX_PHOTOS = 5;
    /**
     * Request codes that tell the picker result from the preview result in onActivityResult.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    private static final int REQUEST_PREVIEW = 2;

    /**
     * Read from the "user_review" extra; onCreate finishes at once when it is missing, so later
     * code reads it without a null check.
     */
    private UserReview mUserReview;
    /** Kept photos of the edited review (mLoadBigPath) and photos picked here (mImagePath). */
    private ArrayList<ImageReviewItem> mPhotos = new ArrayList<ImageReviewItem>();
    private RatingBar mRating;
    private EditText mText;
    private CheckBox mShare;
    private LinearLayout mPhotoBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserReview = getIntent().getParcelableExtra("user_review");
        if (mUserReview == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_write_review);
        findViewById(R.id.back).setOnClickListener(mBackListener1);
        findViewById(R.id.submit).setOnClickListener(this);
        findViewById(R.id.write_review_add_photo).setOnClickListener(this);
        mRating = findViewById(R.id.write_review_rating);
        mText = findViewById(R.id.write_review_text);
        mShare = findViewById(R.id.write_review_share);
        mPhotoBar = findViewById(R.id.write_review_photos);
        // An empty or "0" pid means the review is not tied to a product, so the product header is
        // hidden; otherwise the name is shown, with the price on a second line when one is
        // present.
        if (TextUtils.isEmpty(mUserReview.pid) || "0".equals(mUserReview.pid)) {
            findViewById(R.id.write_review_product).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.write_review_product_name)).setText(mUserReview.productDetail
                    + (TextUtils.isEmpty(mUserReview.productPrice) ? "" : "\n" + mUserReview.productPrice));
            new GlideImageLoader(this, R.drawable.image_placeholder).loadImage(mUserReview.productImgUrl,
                    (ImageView) findViewById(R.id.write_review_product_img));
        }
        mRating.setRating(mUserReview.reviewRating);
        mText.setText(mUserReview.reviewText);
        // Only the first image_count server photos are carried over, bounded by the array length:
        // image_count 2 with 4 review_imgs keeps 2, image_count 5 with 3 keeps 3, and a missing
        // extra keeps none.
        int kept = getIntent().getIntExtra("image_count", 0);
        for (int i = 0; mUserReview.review_imgs != null && i < Math.min(kept, mUserReview.review_imgs.length); i++) {
            ImageReviewItem item = new ImageReviewItem();
            item.mLoadBigPath = mUserReview.review_imgs[i].big_img_url;
            mPhotos.add(item);
        }
        showPhotos();
    }

    private void showPhotos() {
        mPhotoBar.removeAllViews();
        // Converts 64 dp to pixels; at density 2.0 each thumbnail is 128 px square with a 16 px
        // right margin (size / 8).
        int size = (int) (64 * mResources.getDisplayMetrics().density);
        for (int i = 0; i < mPhotos.size(); i++) {
            ImageView photo = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = size / 8;
            photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The list index is stored under this key so that onClick can open the preview at the
            // tapped photo; thumbnails are the only views with this activity as listener besides
            // submit and add photo.
            photo.setTag(R.id.write_review_photos, i);
            photo.setOnClickListener(this);
            ImageReviewItem item = mPhotos.get(i);
            // A new local photo shows its cached file, and a kept photo shows its server URL.
            Glide.with(this).load(item.mImagePath != null ? item.mImagePath : item.mLoadBigPath).placeholder(R.drawable.default_bg_loading).into(photo);
            mPhotoBar.addView(photo, lp);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            submit();
        } else if (v.getId() == R.id.write_review_add_photo) {
            if (mPhotos.size() >= MAX_PHOTOS) {
                ToastUtil.showMessage(this, getString(R.string.write_review_max_photos, MAX_PHOTOS));
                return;
            }
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, REQUEST_PICK_PHOTO);
        } else {
            // The preview gets the whole list and the start index; the list it may send back
            // replaces mPhotos in onActivityResult.
            Intent preview = new Intent(this, ImageReviewPreviewActivity.class);
            preview.putExtra("product_photo_list", mPhotos);
            preview.putExtra("product_photo_list_index", (Integer) v.getTag(R.id.write_review_photos));
            startActivityForResult(preview, REQUEST_PREVIEW);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves mPhotos unchanged and skips the redraw.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PREVIEW && data.getSerializableExtra("product_photo_list") != null) {
            mPhotos = (ArrayList<ImageReviewItem>) data.getSerializableExtra("product_photo_list");
        } else if (requestCode == REQUEST_PICK_PHOTO && data.getData() != null) {
            // The picked content URI is copied into a private cache file, named with the current
            // time so that successive picks do not overwrite each other; the upload later reads
            // this path.
            File file = new File(getCacheDir(), "review_" + System.currentTimeMillis() + ".jpg");
            InputStream in = null;
            OutputStream out = null;
            try {
                in = getContentResolver().openInputStream(data.getData());
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                // The copy stops once read returns 0 or -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The item is added only after the whole copy has succeeded; any exception shows a
                // toast and adds nothing.
                ImageReviewItem item = new ImageReviewItem();
                item.mImagePath = file.getPath();
                mPhotos.add(item);
            } catch (Exception e) {
                ToastUtil.showMessage(this, getString(R.string.write_review_photo_failed));
            } finally {
                FileUtil.close(in);
                FileUtil.close(out);
            }
        }
        showPhotos();
    }

    /** Checks the input, then uploads the new photos (if any) before submitting. */
    private void submit() {
        // A rating under one star, such as 0 or 0.5, is rejected, and so is text that is blank
        // after trimming.
        if (mRating.getRating() < 1) {
            ToastUtil.showMessage(this, getString(R.string.write_review_need_rating));
            return;
        }
        if (mText.getText().toString().trim().length() == 0) {
            ToastUtil.showMessage(this, getString(R.string.write_review_need_text));
            return;
        }
        showProgressBar();
        ReviewUploaderRequest upload = null;
        int n = 0;
        // Only new photos are uploaded, with field names numbered from 1: three new photos become
        // image1, image2 and image3, whatever their position among the kept ones.
        for (ImageReviewItem item : mPhotos) {
            if (item.mImagePath != null) {
                if (upload == null) {
                    upload = new ReviewUploaderRequest(this);
                }
                upload.addFileBody("image" + (++n), new File(item.mImagePath));
            }
        }
        // All new photos travel in a single request; submitReview runs only after it succeeds,
        // from onSuccess.
        if (upload != null) {
            upload.send();
        } else {
            submitReview(null);
        }
    }

    /** newImgs: "|"-joined urls of the photos just uploaded; kept photos go as old_review_imgs. */
    private void submitReview(String newImgs) {
        // Kept URLs are joined with "|" in list order, so kept a and b become "a|b"; when there
        // are none, null is sent instead.
        StringBuilder oldImgs = new StringBuilder();
        for (ImageReviewItem item : mPhotos) {
            if (item.mImagePath == null) {
                oldImgs.append(oldImgs.length() > 0 ? "|" : "").append(item.mLoadBigPath);
            }
        }
        // Without a customer name on the review, the stored nickname preference is used.
        String name = TextUtils.isEmpty(mUserReview.customerName)
                ? FileUtil.loadString("pref_nickname_or_defaultname") : mUserReview.customerName;
        // An empty reviewId is sent as null, which creates a review, and any other value edits
        // that review; the rating is truncated to an int, so 4.5 stars become 4.
        new ItemReviewSubmitRequest(this).get(mUserReview.pid,
                TextUtils.isEmpty(mUserReview.reviewId) ? null : mUserReview.reviewId, name,
                (int) mRating.getRating(), mText.getText().toString().trim(),
                TextUtils.isEmpty(newImgs) ? null : newImgs,
                oldImgs.length() > 0 ? oldImgs.toString() : null, mShare.isChecked());
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        // The upload result is handed straight to the submit step and returns before
        // super.onSuccess, so the final answer is handled separately.
        if (requestType == RequestType.TYPE_OCTET_STREAM_UPLOAD) {
            submitReview((String) result);
            return;
        }
        super.onSuccess(requestType, result);
        // Only a Boolean TRUE result counts as success; anything else shows the failure toast and
        // keeps the form open for another try.
        if (Boolean.TRUE.equals(result)) {
            ToastUtil.showMessage(this, getString(R.string.write_review_done));
            // The caller receives the same truncated rating that was submitted.
            setResult(RESULT_OK, new Intent().putExtra("Rating", (int) mRating.getRating()));
            finish();
        } else {
            ToastUtil.showMessage(this, getString(R.string.write_review_failed));
        }
    }
}
