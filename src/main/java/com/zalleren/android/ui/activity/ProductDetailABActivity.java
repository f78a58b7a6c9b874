/*
 * Shows one product by embedding a ProductDetailABSlideFragment built from the intent's product_id
 * and end_time extras, created in onCreate and rebuilt in onNewIntent. One click listener serves
 * the title bar's search, share, report and back buttons. While the fragment scrolls it calls back
 * with alpha values that fade the title bar background in against its shadow and fade or hide the
 * lightning sale logo. The share button stays hidden until updateShareImageUri supplies an image,
 * and onActivityResult returns results to the fragment by request code.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.ui.fragment.LitbSharePopupWindow;
import com.zalleren.android.ui.fragment.ProductDetailABSlideFragment;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.Track;

public class ProductDetailABActivity extends SwipeBackBaseActivity {

    /**
     * Replaced on every setFragment call, so the handlers below always act on the fragment
     * currently attached to product_detail_fragment.
     */
    private ProductDetailABSlideFragment mProductDetailFragment;

    private String mProductId;

    /**
     * Starts GONE in onCreate and is shown only by updateShareImageUri once a non-null Uri
     * arrives.
     */
    private ImageView mShareImage;
    private View mBottomView;
    /**
     * Image handed to the share popup; it is set in the same step that reveals the share button.
     */
    private Uri mUri;

    /**
     * titlebar alpha bg
     **/
    private View mTitleBarViewShadow;
    /**
     * Its opacity tracks the fragment's scroll alpha, applied through zero-length fill-after
     * animations.
     */
    private View mTitleBarViewBg;

    public ImageView mLightingSaleLogo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail_ab);

        // The listener comes from a field initializer, which runs before onCreate, so it is
        // already non-null when these buttons are wired.
        findViewById(R.id.actionbar_search_btn).setOnClickListener(
                mOnclickListener);
        mShareImage = findViewById(R.id.product_detail_share_img);
        mShareImage.setVisibility(View.GONE);
        mShareImage.setOnClickListener(mOnclickListener);
        findViewById(R.id.product_detail_report_img).setOnClickListener(
                mOnclickListener);
        findViewById(R.id.product_detail_title).setOnClickListener(
                mOnclickListener);

        mBottomView = findViewById(R.id.product_detail_root);
        mLightingSaleLogo = findViewById(R.id.lighting_sale_logo);
        mLightingSaleLogo.setVisibility(View.GONE);
        mTitleBarViewShadow = findViewById(R.id.titlebar_shadow);

        // hide the title bar shadow below API 11
        if (Build.VERSION.SDK_INT < 11) {
            mTitleBarViewShadow.setVisibility(View.GONE);
        }
        mTitleBarViewBg = findViewById(R.id.titlebar_bg_view);
        // A zero-duration AlphaAnimation with setFillAfter(true) pins a view at a fixed alpha and
        // works below API 11, where View.setAlpha is absent; alpha 0 hides the background until a
        // scroll alpha arrives.
        AlphaAnimation alphaAnimationTitle = new AlphaAnimation(0, 0);
        alphaAnimationTitle.setDuration(0);
        alphaAnimationTitle.setFillAfter(true);
        mTitleBarViewBg.startAnimation(alphaAnimationTitle);

        // Same trick at full opacity, so the logo carries a pinned alpha that
        // onLightningSaleListener later replaces.
        AlphaAnimation alphaAnimationLightSaleLogo = new AlphaAnimation(1, 1);
        alphaAnimationLightSaleLogo.setDuration(0);
        alphaAnimationLightSaleLogo.setFillAfter(true);
        mLightingSaleLogo.startAnimation(alphaAnimationLightSaleLogo);

        // Read from each delivered intent and used only as the object_id of a violation report.
        mProductId = getIntent().getStringExtra("product_id");

        setFragment(getIntent());
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = null;

            switch (view.getId()) {
                case R.id.actionbar_search_btn:// search icon
                    intent = new Intent(ProductDetailABActivity.this,
                            SearchActivity.class);
                    startActivity(intent);

                    Track.getSingleton().GAEventTrack(ProductDetailABActivity.this, "product", "search_button",
                            "search", "单品页搜索按钮点击", null);
                    break;
                case R.id.product_detail_share_img:// share
                    // shareProduct returns silently on null info or a null item_url, but the share
                    // event is tracked regardless.
                    if (mProductDetailFragment != null) {
                        shareProduct(mProductDetailFragment.getProductInfo());
                    }

                    Track.getSingleton().GAEventTrack(ProductDetailABActivity.this, "product", "share",
                            "share_product", "单品页分享商品按钮点击", null);
                    break;
                case R.id.product_detail_report_img:// report violations
                    // The report screen opens only when AppUtil.jumpLogin returns false, and
                    // receives type 1 with mProductId as object_id.
                    if (!AppUtil.jumpLogin(ProductDetailABActivity.this, "fromReport")) {
                        intent = new Intent(ProductDetailABActivity.this,
                                ReportViolationsActivity.class);
                        intent.putExtra("type", 1);
                        intent.putExtra("object_id", mProductId);
                        startActivity(intent);
                        overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                    }
                    break;
                case R.id.product_detail_title:// back
                    finish();
                    overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
                    break;

                default:
                    break;
            }
        }
    };

    private ProductDetailABSlideFragment.OnTitleBarAlphaChangeListener mSlideOnTitleBarAlphaChangeListener = new ProductDetailABSlideFragment.OnTitleBarAlphaChangeListener() {

        @Override
        public void onAlphaChangeListener(float alpha) {
            if (mTitleBarViewBg != null) {
                // Background takes alpha a and the shadow 1 - a, so they cross-fade: a 0.25 gives
                // a background at 0.25 and a shadow at 0.75.
                AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
                alphaAnimation.setDuration(0);
                alphaAnimation.setFillAfter(true);
                mTitleBarViewBg.startAnimation(alphaAnimation);
            }
            if (mTitleBarViewShadow != null) {
                ViewCompat.setAlpha(mTitleBarViewShadow, 1f - alpha);
            }
        }

        @Override
        public void onLightningSaleVisibleListener(boolean mIsVisible) {
            // make sure the view is not null
            if (mLightingSaleLogo != null) {
                if (mIsVisible) {
                    mLightingSaleLogo.setVisibility(View.VISIBLE);
                } else {
                    // Clearing the pinned animation drops the faded alpha, so if the logo is shown
                    // again it starts opaque until the next fade callback.
                    mLightingSaleLogo.clearAnimation();
                    mLightingSaleLogo.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onLightningSaleListener(float beta) {
            // make sure the view is not null
            if (mLightingSaleLogo != null && mLightingSaleLogo.getVisibility() == View.VISIBLE) {
                // Fades only while the logo is visible, opacity being 1 - beta: beta 0.3 leaves it
                // at 0.7 and beta 1 makes it fully transparent.
                AlphaAnimation alphaAnimationLightingSale = new AlphaAnimation((1f - beta), (1f - beta));
                alphaAnimationLightingSale.setDuration(0);
                alphaAnimationLightingSale.setFillAfter(true);
                mLightingSaleLogo.startAnimation(alphaAnimationLightingSale);
            }
        }
    };

    /**
     * Builds a new fragment on every call and replaces whatever sits in product_detail_fragment,
     * passing product_id and end_time as arguments (null when the intent lacks them).
     */
    private void setFragment(Intent intent) {
        mProductDetailFragment = new ProductDetailABSlideFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_id", intent.getStringExtra("product_id"));
        bundle.putString("end_time", intent.getStringExtra("end_time"));
        mProductDetailFragment.setArguments(bundle);
        mProductDetailFragment
                .setTitleBarAlphaChangeListener(mSlideOnTitleBarAlphaChangeListener);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.product_detail_fragment, mProductDetailFragment);
        // commitAllowingStateLoss lets this run from onNewIntent even after state has been saved,
        // at the price that the replacement can be lost if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * A null Uri is ignored, keeping any earlier Uri and leaving the button as it was.
     */
    public void updateShareImageUri(Uri uri) {
        if (uri != null) {
            mUri = uri;
            mShareImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses this instance for another product: the report id and the fragment are both replaced
     * from the new intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mProductId = intent.getStringExtra("product_id");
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

    /**
     * Acts only on the first event of a back key hold: with getAddToCartBtnType() 1 it hides the
     * SKU popup, otherwise it finishes with the slide-out transition; it returns false without
     * calling super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (mProductDetailFragment != null && mProductDetailFragment.getAddToCartBtnType() == 1) {
                mProductDetailFragment.hidePopUpSkuView();
            } else {
                finish();
                overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
            }
            return false;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored; request codes 1, 0, 9527, 9528 and 9529 are
        // matched below, and any other code does nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (mProductDetailFragment != null) {
                    mProductDetailFragment.setTopImgsViewflowSelection(data.getIntExtra("index", 0));
                }
            } else if (requestCode == 0) {
                if (mProductDetailFragment != null) {
                    String customsku = data.getStringExtra("custom_sku");
                    mProductDetailFragment.setCustomSelectSku(customsku);
                }
            } else if (requestCode == 9527) {
                if (data != null) {
                    int reply = data.getIntExtra("reply", 0);
                    String reviewId = data.getStringExtra("reviewId");
                    if (mProductDetailFragment != null) {
                        // Integer.parseInt throws on a null or non-numeric reviewId; the empty
                        // catch then skips the reply update.
                        try {
                            mProductDetailFragment.updateReply(Integer.parseInt(reviewId), reply);
                        } catch (Exception e) {
                        }
                    }
                }
            } else if (requestCode == 9528) {
                // jump to product qa submit page
                if (mProductDetailFragment != null && mProductDetailFragment.getProductInfo() != null) {
                    // Packs the product's id, name, price text and first small image into a
                    // UserReview and opens the Q&A submit screen with it.
                    ProductInfo proInfo = mProductDetailFragment.getProductInfo();
                    String img_url = "";
                    // Only the first small image is used; an empty list leaves img_url as the
                    // empty string.
                    int len = proInfo.item_imgs_small.size();
                    if (len > 0) {
                        img_url = proInfo.item_imgs_small.get(0).img_url;

                    }

                    // product price text
                    String mPriceSymbol = AppConfigUtil.getInstance().getSymbold(proInfo.currency);
                    // Price text is the currency code, a space, its symbol from AppConfigUtil,
                    // then BabyTextUtil's formatted sale price.
                    String mProductPrice = proInfo.currency + " " + mPriceSymbol + BabyTextUtil.getPriceText(proInfo.currency, proInfo.sale_price);
                    UserReview user_r = new UserReview();
                    user_r.pid = proInfo.item_id;
                    user_r.productDetail = proInfo.item_name;
                    user_r.productPrice = mProductPrice;
                    user_r.productImgUrl = img_url;

                    Intent submit = new Intent();
                    submit.setClass(this, ProductQaSubmitActivity.class);
                    submit.putExtra("item_info", user_r);
                    startActivity(submit);
                    overridePendingTransition(R.anim.page_enter_from_right,
                            R.anim.page_exit_to_left);
                }
            } else if (requestCode == 9529) {
                mProductDetailFragment.addToCartBtnClick();
            }
        }
    }

    /**
     * Needs product info with a non-null item_url; the popup gets the activity title,
     * share_content text, share URL and image Uri, and opens at mBottomView's bottom center.
     */
    private void shareProduct(ProductInfo mProductInfo) {
        // share
        if (mProductInfo != null && mProductInfo.item_url != null) {
            String shareinfoString = MatchInterfaceFactory.getMatchInterface().getItemShareUrl(mProductInfo.item_url);
            String contentString = getString(R.string.share_content);
            CharSequence title = getTitle();
            LitbSharePopupWindow mPopupWindow = new LitbSharePopupWindow(this, title.toString(), contentString, shareinfoString, mUri, -1, "product", "product_detail");
            mPopupWindow.showAtLocation(mBottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }

    }

}
