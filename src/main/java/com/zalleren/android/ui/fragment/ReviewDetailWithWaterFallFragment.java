/*
 * Shows the detail screen for one review. A header holds the reviewer, rating, text, photo grid,
 * like, reply and share controls, and the reviewed product, and it sits on top of a child list
 * fragment of products; a reply input bar sits below. onCreate reads the review and product ids
 * from the arguments. onCreateView inflates the layout and, while no review is held, requests the
 * review and also the product when its id is already known. Both results arrive in onSuccess,
 * which fills the header through setReviewDetail and setProduct and hides the progress bar only
 * once both have arrived. Like and reply results change the held review's counts in place and
 * announce the new values through local broadcasts.
 */
package com.zalleren.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.model.ReviewImgs;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.item.ItemGetRequest;
import com.zalleren.android.request.review.ExploreReplyRequest;
import com.zalleren.android.request.review.GetReviewDetailRequest;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.ui.activity.BabyDetailImageGalleryActivity;
import com.zalleren.android.ui.activity.CustomerReviewActivity;
import com.zalleren.android.ui.activity.ExploreReplyActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.adapter.ExploreReplyAdapter;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.ui.widget.InbuiltListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.ToastUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

/**
 * Each request is built with this fragment as its argument, and its result comes back through the
 * overridden onSuccess or onFailure, switched on RequestType.
 */
public class ReviewDetailWithWaterFallFragment extends BaseFragment {

    /**
     * Container of the reply bar; the share popup uses it as its anchor view and is shown at the
     * bottom, centred horizontally.
     */
    protected View mBottomView;
    private ExploreReplyAdapter mExploreReplyAdapter;
    private EditText mReplyEditView;
    private FrameLayout mFragmentContainerLayout;
    private GlideImageLoader mImageLoader;
    private InbuiltListView mReplyListView;
    private LayoutInflater mInflater;
    private LoadingInfoView mLoadingInfoView;
    private ProductInfo mProductInfo;
    /**
     * Child list fragment that carries the header. It is created once in initBodyListView and
     * stays null until a product id is known, which is why the refresh listener checks it.
     */
    private ProductDetailUltiBuyListFragment mListView;
    /**
     * The loaded review, null until a TYPE_REVIEW_BY_ID request succeeds. onCreateView treats null
     * as the signal to load, and like and reply results change its counts in place.
     */
    private ReviewAllPhotosItemData mReviewPhotoDetailData;
    private RelativeLayout mHeader;
    private TextView mSendBtn;
    private View mRootView;
    public CircleImageView mUserHeaderIv;
    public ImageView mUserConfirmFlag;
    public ImageView mUserCountryFlag;
    public ImageView mLikeIcon;
    public ImageView mReplyIcon;
    public RatingBar mRatingBar;
    public LinearLayout mPicLineOne;
    public LinearLayout mPicLineThree;
    public LinearLayout mPicLineTwo;
    public RelativeLayout mShareLayout;
    public RelativeLayout mLikeLayout;
    public RelativeLayout mReplyLayout;
    public RelativeLayout mCountryLayout;
    public RelativeLayout mProductLayout;
    public TextView mConfirmText;
    public TextView mSalePrice;
    public LinearLayout mProductPicLine;
    public TextView mLikeCount;
    public TextView mProductName;
    public TextView mReplyCount;
    public TextView mReviewDate;
    public TextView mUserName;
    public TextView mUserReviewContent;
    /**
     * Stays empty when no arguments are passed. TextUtils.isEmpty treats null and empty alike, so
     * in either case the id is later taken from the loaded review.
     */
    private String mProductID = "";
    private String mReviewID = "";
    /**
     * Set only when a result of the expected type arrives. Both this flag and isProductReady must
     * be true before onSuccess hides the progress bar.
     */
    private boolean isReviewReady = false;
    private boolean isProductReady = false;
    /**
     * True while a like request is in flight, so a second tap does not send it again.
     */
    private boolean isLikeRequesting = false;
    /**
     * The list the reply adapter is bound to. It is cleared and refilled from mReviewReplies
     * rather than replaced, so the adapter keeps reading the same object.
     */
    private ArrayList<BabyReview.ReviewReply> mReplyList = new ArrayList<>();

    /**
     * Working copy of the review's replies and the source for mReplyList. It grows locally when a
     * submitted reply succeeds.
     */
    private ArrayList<BabyReview.ReviewReply> mReviewReplies = new ArrayList<>();

    /**
     * Reloads the child list's data when the loading view asks for a refresh. It does nothing
     * before the child list exists.
     */
    private LoadingInfoView.RefreshListener mRefreshListener = new LoadingInfoView.RefreshListener() {

        @Override
        public void onRefresh() {
            if (mListView != null) {
                mListView.loadListData(true);
            }
        }
    };

    private TextView.OnEditorActionListener mReplyEditActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Sends only on the IME send action and only when the trimmed text has at least one
            // character. Returning false leaves the event unconsumed for the default handling.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                String replyTxt = mReplyEditView.getText().toString().trim();
                if (replyTxt.length() >= 1) {
                    submitReply(replyTxt);
                }
            }
            return false;
        }
    };
    /**
     * Shared by the avatar, the send button, the product row and the share row, and routed by view
     * id.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.userHeader:
                    // The customer id and name come from the loaded review, so a tap before the
                    // review arrives does nothing.
                    if (mReviewPhotoDetailData != null) {
                        Intent customerIntent = new Intent(mContext, CustomerReviewActivity.class);
                        customerIntent.putExtra("customer_id", mReviewPhotoDetailData.customerId);
                        customerIntent.putExtra("user_name", mReviewPhotoDetailData.customerName);
                        mContext.startActivity(customerIntent);
                        getActivity().overridePendingTransition(R.anim.img_gallery_enter, R.anim.img_gallery_exit);
                    }
                    break;

                case R.id.btn_reply_send:
                    String replyText = mReplyEditView.getText().toString().trim();
                    // Whitespace-only text trims to "" and is ignored by submitReply.
                    submitReply(replyText);
                    break;

                case R.id.product_layout:
                    Intent intent = new Intent(mContext, ProductDetailABActivity.class);
                    intent.putExtra("product_id", "" + mProductID);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.img_gallery_enter, R.anim.img_gallery_exit);
                    break;
                case R.id.share_layout:
                    String description;
                    // shareType picks the description text: 1, 2, 3 and 4 each have their own
                    // string, and any other value falls back to the same text as 1. The same
                    // shareType is also passed to the popup.
                    switch (mReviewPhotoDetailData.shareType) {
                        case 1:
                            description = getString(R.string.share_title_review_have_image_not_approved_description);
                            break;
                        case 2:
                            description = getString(R.string.share_title_review_have_image_and_verified_description);
                            break;
                        case 3:
                            description = getString(R.string.share_title_review_no_image_description);
                            break;
                        case 4:
                            description = getString(R.string.share_title_review_have_image_and_approved_description);
                            break;

                        default:
                            description = getString(R.string.share_title_review_have_image_not_approved_description);
                            break;
                    }
                    // The host activity's title is passed to the popup as the page name.
                    String pagerName = getActivity().getTitle().toString();
                    String shareUrl = mReviewPhotoDetailData.shareUrl;
                    LitbSharePopupWindow mSharePopup = new LitbSharePopupWindow(getActivity(), pagerName, description, shareUrl, null,
                            mReviewPhotoDetailData.shareType, "review", "review_detail");
                    mSharePopup.showAtLocation(mBottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                    Track.getSingleton().GAEventTrack(mContext, "review_detail", "share", "share_review", "review详情页分享review按钮点击", null);
                    break;
            }
        }
    };

    private View.OnClickListener mPicOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // the view id holds the picture index, the tag holds the whole picture list
            int position = v.getId();
            ArrayList<ReviewImgs> reviewImgs = (ArrayList<ReviewImgs>) v.getTag();

            // Each review image becomes a ProductPhotoItem that carries only its big image and is
            // marked as not a user review photo. Tapping the third of five pictures gives id 2, so
            // the gallery opens at index 2.
            ArrayList<ProductPhotoItem> photoList = new ArrayList<>();

            for (int i = 0; i < reviewImgs.size(); i++) {
                ProductPhotoItem item = new ProductPhotoItem();
                item.isUserReviewPhoto = false;
                item.reviewImg.bigimage = reviewImgs.get(i).bigimage;
                photoList.add(item);
            }

            Intent intent = new Intent(mContext, BabyDetailImageGalleryActivity.class);
            intent.putExtra("product_photo_list", photoList);
            intent.putExtra("product_photo_list_index", position);
            mContext.startActivity(intent);
        }
    };

    /**
     * Opens the reply screen with the current replies and the review and product ids as strings.
     * startActivityForResult is called on the host activity, so the result goes to the activity
     * and not to this fragment.
     */
    private View.OnClickListener mReplyOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ReviewAllPhotosItemData item = mReviewPhotoDetailData;

            // When AppUtil.jumpLogin returns true, nothing else happens on this tap.
            if (AppUtil.jumpLogin((Activity) mContext)) {
            } else if (item != null) {
                Intent intent = new Intent(mContext, ExploreReplyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("review_reply", item.reviewReplies);
                bundle.putString("review_id", String.valueOf(item.reviewId));
                bundle.putString("item_id", String.valueOf(item.productId));

                Track.getSingleton().GAEventTrack(mContext, "community", "review_list",
                        "reply", "community页review回复", null);
                intent.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(intent, 9527);
            }

        }
    };
    /**
     * The like flag blocks repeat taps until onSuccess or onFailure clears it. The animation plays
     * at once, but the icon and count change only when the request succeeds.
     */
    private View.OnClickListener mLikeOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (isLikeRequesting) {
                return;
            }
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_star);
            mLikeIcon.startAnimation(anim);

            ReviewLikeRequest likeReq = new ReviewLikeRequest(ReviewDetailWithWaterFallFragment.this);

            ReviewAllPhotosItemData item = mReviewPhotoDetailData;

            isLikeRequesting = true;
            // Asks for the opposite of the current isLike state, so a liked review sends an
            // unlike.
            likeReq.get(String.valueOf(item.productId), String.valueOf(item.reviewId), !item.isLike);
        }
    };

    /**
     * Enables the send button only while the trimmed text is non-empty. For example, "  a "
     * enables it and "   " disables it.
     */
    private TextWatcher mReplyEditWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String replyText = mReplyEditView.getText().toString().trim();

            if (replyText.length() >= 1) {
                mSendBtn.setClickable(true);
                mSendBtn.setEnabled(true);
            } else {
                mSendBtn.setClickable(false);
                mSendBtn.setEnabled(false);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments both ids keep their empty defaults.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mProductID = bundle.getString("product_id");
            mReviewID = bundle.getString("review_id");
        }

        // A single loader with a placeholder drawable serves every avatar, review image and
        // product image in this fragment.
        mImageLoader = new GlideImageLoader(getActivity(), R.drawable.placehold_home);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        mInflater = inflater;
        mRootView = mInflater.inflate(R.layout.ac_review_detail_with_waterfall_list, container, false);

        initView(mRootView);

        // When the view is recreated after the review has loaded, no new requests are sent.
        if (mReviewPhotoDetailData == null) {
            loadReviewDetail();
            // Without a product id the product request waits until the review result supplies the
            // id.
            if (!TextUtils.isEmpty(mProductID)) {
                loadProduct();
            }
            // The progress bar stays up until both results succeed or a review or product request
            // fails.
            showProgressBar();
        }

        return mRootView;
    }

    private void loadReviewDetail() {
        GetReviewDetailRequest request = new GetReviewDetailRequest(this);
        request.get(mReviewID);
    }

    private void loadProduct() {
        ItemGetRequest itemRequest = new ItemGetRequest(this);
        itemRequest.get(mProductID);
    }

    private void initView(View view) {
        mReplyEditView = view.findViewById(R.id.et_item_reply);
        mReplyEditView.addTextChangedListener(mReplyEditWatcher);
        mReplyEditView.setOnEditorActionListener(mReplyEditActionListener);
        mSendBtn = view.findViewById(R.id.btn_reply_send);
        mBottomView = view.findViewById(R.id.ll_containter_line);

        // Send starts disabled; the text watcher enables it once there is text.
        mSendBtn.setClickable(false);
        mSendBtn.setEnabled(false);
        mSendBtn.setOnClickListener(mOnclickListener);

        mLoadingInfoView = view.findViewById(R.id.item_loading_info_abnormal);
        mLoadingInfoView.setRefreshListener(mRefreshListener);

        // without a product id the list is built once the review (and its product id) has loaded
        if (!TextUtils.isEmpty(mProductID)) {
            initBodyListView();
            initBodyListItems();
        }

        mFragmentContainerLayout = view.findViewById(R.id.fl_exlpore_details_container);
    }


    private void initBodyListView() {
        // The null guard makes sure the child fragment and its header are created only once. The
        // header is attached before the fragment is committed. commitAllowingStateLoss lets the
        // commit run from a network callback even after state has been saved.
        if (mListView == null) {
            mListView = new ProductDetailUltiBuyListFragment();
            mListView.setListRequestType(RequestType.TYPE_ITEM_ULTIMATELY_BUY_GET);
            mListView.setProductID(mProductID);
            initHeaderView();
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_exlpore_details_container, mListView);
            fragmentTransaction.commitAllowingStateLoss();
        }

    }

    private void initHeaderView() {
        // The header is inflated without a parent and handed to the child list as its header view.
        mHeader = (RelativeLayout) mInflater.inflate(R.layout.item_review_detail_header_maintain, null);
        mListView.addListHeaderView(mHeader);
    }

    /**
     * Reads mHeader, so it must run after initBodyListView; both call sites keep that order. Share
     * and product clicks are wired here, while the avatar, like and reply rows get their listeners
     * in setReviewDetail.
     */
    private void initBodyListItems() {

        mUserHeaderIv = mHeader.findViewById(R.id.userHeader);
        mUserName = mHeader.findViewById(R.id.userName);
        mUserReviewContent = mHeader.findViewById(R.id.tv_user_review_content);
        mReviewDate = mHeader.findViewById(R.id.tv_review_date);
        mLikeCount = mHeader.findViewById(R.id.tv_item_review_like_count);
        mReplyCount = mHeader.findViewById(R.id.tv_item_review_reply_count);
        mUserCountryFlag = mHeader.findViewById(R.id.user_country_flag);
        mCountryLayout = mHeader.findViewById(R.id.user_country_flag_layout);
        mUserConfirmFlag = mHeader.findViewById(R.id.iv_confirm_flag);
        mConfirmText = mHeader.findViewById(R.id.tv_confirm_flag);
        mReplyIcon = mHeader.findViewById(R.id.iv_item_review_reply_icon);
        mLikeIcon = mHeader.findViewById(R.id.iv_item_review_like_icon);
        mRatingBar = mHeader.findViewById(R.id.item_review_rating_bar);

        mPicLineOne = mHeader.findViewById(R.id.pic_line_one);
        mPicLineTwo = mHeader.findViewById(R.id.pic_line_two);
        mPicLineThree = mHeader.findViewById(R.id.pic_line_three);

        mReplyLayout = mHeader.findViewById(R.id.reply_layout);
        mLikeLayout = mHeader.findViewById(R.id.like_layout);
        mShareLayout = mHeader.findViewById(R.id.share_layout);
        mShareLayout.setOnClickListener(mOnclickListener);
        mProductLayout = mHeader.findViewById(R.id.product_layout);
        mProductLayout.setOnClickListener(mOnclickListener);
        mSalePrice = mHeader.findViewById(R.id.tv_product_sale_price);
        mProductName = mHeader.findViewById(R.id.tv_name);

        mProductPicLine = mHeader.findViewById(R.id.product_pic_line);

        mReplyListView = mHeader.findViewById(R.id.lv_item_reply_list);

        // The adapter is bound to mReplyList, which later updates refill in place.
        mExploreReplyAdapter = new ExploreReplyAdapter(getActivity(), mReplyList);
        mReplyListView.setAdapter(mExploreReplyAdapter);

    }

    /**
     * Empty text does nothing. When AppUtil.jumpLoginForResult returns true, no request is sent.
     * Otherwise the reply is posted for the current product and review ids, and the progress bar
     * shows until the TYPE_ITEM_REPLY_SUBMIT result arrives.
     */
    private void submitReply(String replyText) {
        if (!TextUtils.isEmpty(replyText)) {
            if (AppUtil.jumpLoginForResult(getActivity(), "fromReviews", 9528)) {
            } else {
                ExploreReplyRequest replyRequest = new ExploreReplyRequest(ReviewDetailWithWaterFallFragment.this);
                replyRequest.get(String.valueOf(mProductID), String.valueOf(mReviewID), replyText);
                showProgressBar();
            }
        }
    }

    /**
     * Fills the header from the held review and does nothing when none is held. The header views
     * must already be found by initBodyListItems.
     */
    private void setReviewDetail() {

        if (mReviewPhotoDetailData != null) {

            mRatingBar.setRating(mReviewPhotoDetailData.rate);

            String itemHeaderImgUrl = mReviewPhotoDetailData.customerPhotoUrl;

            // Empty avatar URLs and the literal text "null" are skipped. A path that does not
            // start with http gets the image host prefixed, so "/a.jpg" becomes host + "/a.jpg".
            if (!TextUtils.isEmpty(itemHeaderImgUrl) && !"null".equals(itemHeaderImgUrl)) {

                if (!itemHeaderImgUrl.startsWith("http")) {
                    itemHeaderImgUrl = MatchInterfaceFactory.getMatchInterface()
                            .getImageHost() + itemHeaderImgUrl;
                }
                mImageLoader.loadImage(itemHeaderImgUrl, mUserHeaderIv);
            }

            mUserHeaderIv.setOnClickListener(mOnclickListener);

            if (!TextUtils.isEmpty(mReviewPhotoDetailData.customerName)) {
                mUserName.setText(mReviewPhotoDetailData.customerName);
            }
            if (!TextUtils.isEmpty(mReviewPhotoDetailData.content)) {
                // The content is stored back after AppUtil.addSchemeForUrl, and links are then
                // added to the text view.
                mReviewPhotoDetailData.content = AppUtil.addSchemeForUrl(mReviewPhotoDetailData.content);
                mUserReviewContent.setText(mReviewPhotoDetailData.content);
                AppUtil.addLinkForTextView(mUserReviewContent, mContext);
            }
            // The flag drawable is looked up by a name built from the lowercased country code. A
            // result of 0 or less means there is no drawable, and the flag row is hidden.
            int resId = AppUtil.getResId("icon_header_country_" + mReviewPhotoDetailData.customerCountryImg.toLowerCase());
            if (resId > 0) {
                mCountryLayout.setVisibility(View.VISIBLE);
                mUserCountryFlag.setVisibility(View.VISIBLE);
                mUserCountryFlag.setBackgroundResource(resId);
            } else {
                mCountryLayout.setVisibility(View.GONE);
                mUserCountryFlag.setVisibility(View.GONE);
            }

            // A positive order value shows the confirmation text and icon.
            if (mReviewPhotoDetailData.order > 0) {
                mConfirmText.setVisibility(View.VISIBLE);
                mUserConfirmFlag.setVisibility(View.VISIBLE);
            } else {
                mConfirmText.setVisibility(View.GONE);
                mUserConfirmFlag.setVisibility(View.GONE);
            }
            mReviewDate.setText(AppUtil.getDate(mReviewPhotoDetailData.dateAdded));
            mReplyCount.setText(String.valueOf(mReviewPhotoDetailData.reply));
            mReplyLayout.setOnClickListener(mReplyOnClickListener);
            mLikeCount.setText(String.valueOf(mReviewPhotoDetailData.like));
            if (mReviewPhotoDetailData.isLike) {
                mLikeIcon.setImageResource(R.drawable.icon_liked);
            } else {
                mLikeIcon.setImageResource(R.drawable.icon_like_gray);
            }
            mLikeLayout.setOnClickListener(mLikeOnClickListener);
            ArrayList<ReviewImgs> imgUrlList = mReviewPhotoDetailData.reviewImgsList;
            if (imgUrlList != null && imgUrlList.size() > 0) {
                // With images, share is shown only when approved is 1.
                if (mReviewPhotoDetailData.approved == 1) {
                    mShareLayout.setVisibility(View.VISIBLE);
                } else {
                    mShareLayout.setVisibility(View.GONE);
                }

                // Chooses a layout by image count. 1 uses the single layout, and setNinePicItem
                // then matches no branch for one image, so that layout stays. 2 and 4 use
                // setLessThanFourPicItem. 3 and 5 or more use setNinePicItem.
                if (imgUrlList.size() == 1) {
                    setOnePicItem(imgUrlList);
                }
                if (imgUrlList.size() == 2 || imgUrlList.size() == 4) {
                    setLessThanFourPicItem(imgUrlList);
                } else {
                    setNinePicItem(imgUrlList);
                }
            } else {

                // Without images, a rating of 3 or more shows share for approved 1 or -1, and a
                // lower rating only for 1. For example, rate 4 with approved -1 is shown, but rate
                // 2 with approved -1 is hidden.
                if (mReviewPhotoDetailData.rate >= 3) {
                    if (mReviewPhotoDetailData.approved == 1
                            || mReviewPhotoDetailData.approved == -1) {
                        mShareLayout.setVisibility(View.VISIBLE);
                    } else {
                        mShareLayout.setVisibility(View.GONE);
                    }
                } else {
                    if (mReviewPhotoDetailData.approved == 1) {
                        mShareLayout.setVisibility(View.VISIBLE);
                    } else {
                        mShareLayout.setVisibility(View.GONE);
                    }
                }
                // Clears the photo rows so that views from an earlier fill do not remain.
                mPicLineOne.removeAllViews();
                mPicLineTwo.removeAllViews();
                mPicLineThree.removeAllViews();
                mPicLineOne.setVisibility(View.GONE);
                mPicLineTwo.setVisibility(View.GONE);
                mPicLineThree.setVisibility(View.GONE);
            }
            setReplyData();
        }
    }

    /**
     * Copies the review's replies into mReviewReplies. When there are none, the list view is
     * hidden, but mReplyList keeps whatever it held before.
     */
    private void setReplyData() {
        ArrayList<BabyReview.ReviewReply> reviewReplies = mReviewPhotoDetailData.reviewReplies;
        mReviewReplies.clear();
        if (reviewReplies != null) {
            for (int i = 0; i < reviewReplies.size(); i++) {
                mReviewReplies.add(reviewReplies.get(i));
            }
        }

        int size = mReviewReplies.size();
        if (size > 0) {
            mReplyListView.setVisibility(View.VISIBLE);
            mReplyList.clear();
            mReplyList.addAll(mReviewReplies);
            mExploreReplyAdapter.notifyDataSetChanged();
        } else {
            mReplyListView.setVisibility(View.GONE);
        }
    }

    /**
     * One image fills row one using the full-width item layout. Id 0 is the gallery index.
     */
    private void setOnePicItem(ArrayList<ReviewImgs> imgUrls) {
        mPicLineOne.removeAllViews();
        mPicLineOne.setVisibility(View.VISIBLE);
        mPicLineTwo.removeAllViews();
        mPicLineThree.removeAllViews();
        mPicLineTwo.setVisibility(View.GONE);
        mPicLineThree.setVisibility(View.GONE);
        String imgUrl = imgUrls.get(0).moblieimage;
        RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.widget_line_one_pic, null);
        imgItem.setOnClickListener(mPicOnClickListener);
        imgItem.setId(0);
        imgItem.setTag(imgUrls);
        mPicLineOne.addView(imgItem);
        ImageView img = imgItem.findViewById(R.id.imageView);
        mImageLoader.loadImage(imgUrl, img);

    }

    private void setLessThanFourPicItem(ArrayList<ReviewImgs> imgUrlList) {
        // Two images share row one. Four images form a 2x2 grid: indexes 0 and 1 go to row one and
        // indexes 2 and 3 to row two. Every item is tagged with the whole list for the gallery.
        if (imgUrlList.size() == 2) {
            mPicLineOne.removeAllViews();
            mPicLineTwo.removeAllViews();
            mPicLineThree.removeAllViews();
            mPicLineOne.setVisibility(View.VISIBLE);
            mPicLineTwo.setVisibility(View.GONE);
            mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.widget_line_one_third_pic, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(imgUrlList);
                mPicLineOne.addView(imgItem);
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        } else {
            mPicLineOne.removeAllViews();
            mPicLineTwo.removeAllViews();
            mPicLineThree.removeAllViews();
            mPicLineOne.setVisibility(View.VISIBLE);
            mPicLineTwo.setVisibility(View.VISIBLE);
            mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.widget_line_one_third_pic, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(imgUrlList);
                if (i > 1) {
                    mPicLineTwo.addView(imgItem);
                } else {
                    mPicLineOne.addView(imgItem);
                }
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }

        }
    }

    private void setNinePicItem(ArrayList<ReviewImgs> imgUrlList) {
        // Three per row. 3 images fill row one. 4 to 6 (only 5 or 6 arrive here) put indexes 0 to
        // 2 in row one and the rest in row two. More than 6 put 0 to 2, 3 to 5 and every index
        // from 6 up in rows one, two and three. A count matching none of these branches leaves the
        // rows untouched.
        if (imgUrlList.size() == 3) {
            mPicLineOne.removeAllViews();
            mPicLineTwo.removeAllViews();
            mPicLineThree.removeAllViews();
            mPicLineOne.setVisibility(View.VISIBLE);
            mPicLineTwo.setVisibility(View.GONE);
            mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.widget_line_one_third_pic_9grid, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(imgUrlList);
                mPicLineOne.addView(imgItem);
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        } else if (imgUrlList.size() > 3 && imgUrlList.size() <= 6) {
            mPicLineOne.removeAllViews();
            mPicLineTwo.removeAllViews();
            mPicLineThree.removeAllViews();
            mPicLineOne.setVisibility(View.VISIBLE);
            mPicLineTwo.setVisibility(View.VISIBLE);
            mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.widget_line_one_third_pic_9grid, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(imgUrlList);
                if (i > 2) {
                    mPicLineTwo.addView(imgItem);
                } else {
                    mPicLineOne.addView(imgItem);
                }
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }

        } else if (imgUrlList.size() > 6) {
            mPicLineOne.removeAllViews();
            mPicLineTwo.removeAllViews();
            mPicLineThree.removeAllViews();
            mPicLineOne.setVisibility(View.VISIBLE);
            mPicLineTwo.setVisibility(View.VISIBLE);
            mPicLineThree.setVisibility(View.VISIBLE);
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.widget_line_one_third_pic_9grid, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(imgUrlList);
                if (i <= 2) {
                    mPicLineOne.addView(imgItem);
                } else if (i > 2 && i < 6) {
                    mPicLineTwo.addView(imgItem);
                } else if (i > 5) {
                    mPicLineThree.addView(imgItem);
                }
                ImageView img = imgItem.findViewById(R.id.imageView);
                mImageLoader.loadImage(imgUrl, img);
            }
        }
    }

    public ReviewAllPhotosItemData getmReviewPhotoDetailData() {
        return mReviewPhotoDetailData;
    }

    /**
     * Reads the input's current text, so the host can trigger a send without reaching the edit
     * view.
     */
    public void submitReply() {
        String replyText = mReplyEditView.getText().toString().trim();
        submitReply(replyText);
    }

    @Override
    public void onDestroy() {
        mOnclickListener = null;
        mLikeOnClickListener = null;
        mPicOnClickListener = null;
        mReplyOnClickListener = null;
        mReplyEditActionListener = null;
        mRefreshListener = null;
        super.onDestroy();
    }

    /**
     * Merges counts received from elsewhere. The reply count only ever rises: a held 3 with an
     * incoming 5 shows 5, and an incoming 2 is ignored. The list is replaced only when the
     * incoming one is longer.
     */
    public void refreshReplies(int reply, ArrayList<BabyReview.ReviewReply> replies) {
        if (mReviewPhotoDetailData != null) {
            if (reply > mReviewPhotoDetailData.reply) {
                mReviewPhotoDetailData.reply = reply;
                mReplyCount.setText(String.valueOf(reply));
            }
            if (replies != null && replies.size() > mReviewReplies.size()) {
                mReviewReplies.clear();
                mReviewReplies.addAll(replies);
                int size = replies.size();
                if (size > 0) {
                    mReplyListView.setVisibility(View.VISIBLE);
                    mReplyList.clear();
                    mReplyList.addAll(mReviewReplies);
                    mExploreReplyAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Shows the product name and a price made from the currency code, a space, the currency symbol
     * and the formatted sale price. Up to three small images fill the picture row, and the row is
     * hidden when there are none.
     */
    private void setProduct() {
        if (mProductInfo != null) {
            mProductName.setText(mProductInfo.item_name);
            String currency = AppConfigUtil.getInstance().getSymbold(mProductInfo.currency);
            mSalePrice.setText(mProductInfo.currency + " " + currency
                    + BabyTextUtil.getPriceText(mProductInfo.currency, (mProductInfo.sale_price)));

            mProductPicLine.removeAllViews();
            if (mProductInfo.item_imgs_small != null && mProductInfo.item_imgs_small.size() > 0) {
                int size = mProductInfo.item_imgs_small.size();
                // Caps the thumbnails at three; five small images show the first three.
                size = size > 3 ? 3 : size;
                mProductPicLine.setVisibility(View.VISIBLE);
                for (int i = 0; i < size; i++) {
                    String url = mProductInfo.item_imgs_small.get(i).img_url;
                    RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.widget_line_one_third_pic_9grid, null);
                    mProductPicLine.addView(imgItem);
                    ImageView img = imgItem.findViewById(R.id.imageView);
                    mImageLoader.loadImage(url, img);
                }

            } else {
                mProductPicLine.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {

            case TYPE_REVIEW_BY_ID:
                if (result != null && result instanceof ReviewAllPhotosItemData) {
                    mReviewPhotoDetailData = (ReviewAllPhotosItemData) result;
                    isReviewReady = true;
                    // When no product id was given, the review supplies it. The list and header
                    // are built before setReviewDetail, which needs the header views, and then the
                    // product is requested.
                    if (TextUtils.isEmpty(mProductID)) {
                        mProductID = mReviewPhotoDetailData.productId + "";
                        initBodyListView();
                        initBodyListItems();
                        loadProduct();
                    }
                    setReviewDetail();
                }
                // Runs even when the result has the wrong type, so the container is revealed
                // either way.
                showResultView();
                if (isReviewReady && isProductReady) {
                    hideProgressBar();
                }
                break;

            case TYPE_ITEM_GET:
                if (result != null && result instanceof ProductInfo) {
                    mProductInfo = (ProductInfo) result;
                    isProductReady = true;
                    setProduct();
                }
                showResultView();
                if (isReviewReady && isProductReady) {
                    hideProgressBar();
                }
                break;

            // Clears the in-flight flag, then adjusts the count against the old state. For
            // example, isLike false with 7 likes becomes 8 likes and the liked icon before the
            // flag flips to true. The broadcast then carries the review id, reply count, like
            // count and new isLike.
            case TYPE_ITEM_REVIEW_LIKE:
                isLikeRequesting = false;

                if (mReviewPhotoDetailData.isLike) {
                    mReviewPhotoDetailData.like--;
                    mLikeIcon.setImageResource(R.drawable.icon_like_gray);
                } else {
                    mReviewPhotoDetailData.like++;
                    mLikeIcon.setImageResource(R.drawable.icon_liked);
                }
                mLikeCount.setText(String.valueOf(mReviewPhotoDetailData.like));

                mReviewPhotoDetailData.isLike = !mReviewPhotoDetailData.isLike;

                Intent intent = new Intent();
                intent.setAction("ACTION_REFRESH_LIKE");
                intent.putExtra("reviewId", mReviewPhotoDetailData.reviewId);
                intent.putExtra("reply", mReviewPhotoDetailData.reply);
                intent.putExtra("like", mReviewPhotoDetailData.like);
                intent.putExtra("isLike", mReviewPhotoDetailData.isLike);
                BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                break;

            case TYPE_ITEM_REPLY_SUBMIT:
                // Hides progress and the keyboard and clears the input, which also disables send
                // through the watcher.
                hideProgressBar();
                AppUtil.hideKeyboard(getActivity());

                mReplyEditView.setText("");
                if (result != null && result instanceof BabyReview.ReviewReply) {
                    BabyReview.ReviewReply replyItem = (BabyReview.ReviewReply) result;
                    mReviewReplies.add(replyItem);
                    int size = mReviewReplies.size();
                    if (size > 0) {
                        mReplyListView.setVisibility(View.VISIBLE);
                        mReplyList.clear();
                        mReplyList.addAll(mReviewReplies);
                        mExploreReplyAdapter.notifyDataSetChanged();
                    }
                    // A held review with 4 replies shows and broadcasts 5. Without a held review
                    // the local list size is used.
                    int replyTotal = size;
                    if (mReviewPhotoDetailData != null) {
                        mReviewPhotoDetailData.reply++;
                        replyTotal = mReviewPhotoDetailData.reply;
                    }

                    // The shown count and the broadcast both use the stored reply total when a
                    // review is loaded, else the size of the local reply list.
                    mReplyCount.setText(String.valueOf(replyTotal));

                    Intent intent1 = new Intent();
                    intent1.setAction("ACTION_REFRESH_REPLY");
                    // The broadcast id is the argument string mReviewID, while the like broadcast
                    // uses the review's own reviewId.
                    intent1.putExtra("reviewId", mReviewID);
                    intent1.putExtra("reply", replyTotal);
                    BoxApplication.getLocalBroadcastManager().sendBroadcast(intent1);

                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        switch (requestType) {

            // Review and product failures hide the progress bar and show an error message.
            case TYPE_REVIEW_BY_ID:
            case TYPE_ITEM_GET:
                hideProgressBar();
                ToastUtil.showMessage(mContext, getString(R.string.common_network_error));
                break;

            case TYPE_ITEM_REVIEW_LIKE:
                // Clears the flag so the user can tap again. Without a network the network error
                // is shown; otherwise the unlike-failed text appears when unliking and the network
                // error when liking. A NullPointerException raised in here is printed and
                // swallowed.
                isLikeRequesting = false;
                try {
                    if (!AppUtil.isNetworkAvailable(mContext)) {
                        ToastUtil.showMessage(mContext, getString(R.string.common_network_error));
                    } else if (mReviewPhotoDetailData.isLike) {
                        ToastUtil.showMessage(mContext, getString(R.string.explore_item_unlike_failed));
                    } else {
                        ToastUtil.showMessage(mContext, getString(R.string.common_network_error));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                break;


            case TYPE_ITEM_REPLY_SUBMIT:
                // When the network is up, a String result is shown as the server's message; any
                // other result shows nothing.
                hideProgressBar();
                AppUtil.hideKeyboard(getActivity());
                if (!AppUtil.isNetworkAvailable(mContext)) {
                    ToastUtil.showMessage(mContext, getString(R.string.common_network_error));
                } else if (result != null && result instanceof String) {
                    ToastUtil.showMessage(mContext, (String) result);
                }
                break;

            default:
                // Any other request type only hides the loading view.
                mLoadingInfoView.hide();
                break;
        }
    }

    /**
     * Reveals the child list container when it has been found and hides the loading view.
     */
    private void showResultView() {
        if (mFragmentContainerLayout != null) {
            mFragmentContainerLayout.setVisibility(View.VISIBLE);
        }
        mLoadingInfoView.setVisibility(View.GONE);
    }

}
