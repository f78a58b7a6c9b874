/*
 * Hosts a review detail fragment, built from the launching intent's product and review ids, inside
 * a swipe-back screen, and passes results between that fragment and other screens. The back button
 * hands the fragment's current reply count, like count and like state back to the caller as the
 * activity result. The report button opens a violation report for the shown review once the user
 * is logged in. Results from screens started elsewhere go into the fragment, either to refresh its
 * replies or to submit a reply.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.ui.fragment.ReviewDetailWithWaterFallFragment;
import com.zalleren.android.util.AppUtil;

import java.util.ArrayList;

public class ReviewDetailAndWaterFallActivity extends SwipeBackBaseActivity {

    /**
     * Replaced on every setFragment call, so the click and result handlers always talk to the
     * fragment most recently shown.
     */
    private ReviewDetailWithWaterFallFragment mReviewDetailFragment;

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.back: {
                // Back closes the screen only when the fragment has detail data; while that is
                // null the click does nothing, so the caller never gets a result without a review
                // id.
                ReviewAllPhotosItemData mReviewPhotoDetailData = mReviewDetailFragment
                        .getmReviewPhotoDetailData();
                if (null != mReviewPhotoDetailData) {
                    Intent intent = new Intent();
                    intent.putExtra("reply", mReviewPhotoDetailData.reply);
                    intent.putExtra("reviewId", mReviewPhotoDetailData.reviewId);
                    intent.putExtra("like", mReviewPhotoDetailData.like);
                    intent.putExtra("isLike", mReviewPhotoDetailData.isLike);
                    // The four extras carry the values the fragment may have changed, such as
                    // replies and likes, so the previous screen can update its row for this
                    // reviewId without reloading.
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(R.anim.slide_in_left,
                            R.anim.zoomout_exit_anim);
                }
                break;
            }
            case R.id.report_text_btn: {
                ReviewAllPhotosItemData mReviewPhotoData = mReviewDetailFragment
                        .getmReviewPhotoDetailData();
                // A report needs a positive review id; jumpLogin returning true means a login flow
                // was started instead, and then the report screen is not opened.
                if (null != mReviewPhotoData && mReviewPhotoData.reviewId > 0) {
                    if (AppUtil.jumpLogin(ReviewDetailAndWaterFallActivity.this,
                            "fromReport")) {
                        return;
                    }
                    Intent intent = new Intent(
                            ReviewDetailAndWaterFallActivity.this,
                            ReportViolationsActivity.class);
                    // Type 2 and the review id, as a string, are what the report screen receives
                    // as the object being reported.
                    intent.putExtra("type", 2);
                    intent.putExtra("object_id", String.valueOf(mReviewPhotoData.reviewId));
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_right,
                            R.anim.slide_out_left);
                }

                break;
            }
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_detail_and_water_fall);
        findViewById(R.id.report_text_btn).setOnClickListener(mOnclickListener);
        findViewById(R.id.back).setOnClickListener(mOnclickListener);
        // Building the fragment from an intent lets onNewIntent reuse the same path when the
        // activity is brought back with another review.
        setFragment(getIntent());
    }

    private void setFragment(Intent intent) {
        mReviewDetailFragment = new ReviewDetailWithWaterFallFragment();
        Bundle args = new Bundle();
        args.putString("product_id", intent.getStringExtra("product_id"));
        args.putString("review_id", intent.getStringExtra("review_id"));
        mReviewDetailFragment.setArguments(args);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.main_frame, mReviewDetailFragment);
        // commitAllowingStateLoss lets the replace run even after state has been saved, for
        // example when a new intent arrives late, at the cost of this transaction not being kept
        // on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent swaps in a fresh fragment for the new product and review ids.
        setFragment(intent);
    }

    @Override
    protected void onDestroy() {
        mOnclickListener = null;
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Only successful results are handled; cancelled returns leave the fragment untouched.
        if (resultCode == RESULT_OK) {
            // 9527: replies changed, 9528: a reply is to be submitted
            if (9527 == requestCode) {
                // A null intent for the reply result is ignored, so the fragment keeps its current
                // replies.
                if (null != intent) {
                    int reply = intent.getIntExtra("reply", 0);
                    ArrayList<BabyReview.ReviewReply> replies = intent
                            .getParcelableArrayListExtra("replies");
                    mReviewDetailFragment.refreshReplies(reply, replies);
                }
            } else if (9528 == requestCode) {
                mReviewDetailFragment.submitReply();
            }

        }
    }
}
