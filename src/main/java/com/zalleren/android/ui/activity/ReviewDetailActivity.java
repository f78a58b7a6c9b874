package com.zalleren.android.ui.activity;

/**
 * One review opened by its "review_id" alone (community feeds, review lists without a product):
 * the review-detail screen with like, replies, share and report, whose fragment reads the product
 * from the loaded review. Closing returns "reply", "reviewId", "like" and "isLike".
 */
public class ReviewDetailActivity extends ReviewDetailAndWaterFallActivity {
}
