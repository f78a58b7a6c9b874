/*
 * Shows one review post, fetched from the server by the id passed in the launching intent, and
 * lets the user like it, reply to it, share it, report it or open its photos and author. onCreate
 * binds the views, shows the loading view and sends the detail request. The result comes back
 * through onSuccess, which stores the model in mReviewPhotoDetailData and fills the screen through
 * setReviewDetail. That model is then read and changed by the click handlers and the later like
 * and reply callbacks. Replies live in two lists: mReviewReplies is the working copy and
 * mReplyList is the adapter's backing list, refilled from it before each notify. Like and reply
 * changes are announced by local broadcast, and pressing back returns the final counts as the
 * activity result.
 */
package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.ProductPhotoItem;
import com.zalleren.android.model.ReviewAllPhotosItemData;
import com.zalleren.android.model.ReviewImgs;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.review.ExploreReplyRequest;
import com.zalleren.android.request.review.GetReviewDetailRequest;
import com.zalleren.android.request.review.ReviewLikeRequest;
import com.zalleren.android.ui.adapter.ExploreReplyAdapter;
import com.zalleren.android.ui.fragment.LitbSharePopupWindow;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.ui.widget.InbuiltListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.ObserverScrollView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.ToastUtil;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

/**
 * Every network call here passes the activity as its listener, so each outcome arrives in
 * onSuccess or onFailure and is told apart by its RequestType.
 */
public class PostDetailActivity extends SwipeBackBaseActivity implements RequestResultListener {

    /**
     * Starts as "0", is replaced by the intent extra in onCreate, and is replaced again by the
     * server's review id once the detail loads; it is kept as a string because it is passed that
     * way to requests, broadcasts and the result intent.
     */
    private String mReviewID = "0";
    /**
     * Copied from the loaded review's customerId; stays -1 until the detail request succeeds.
     */
    private int mCustomID = -1;
    private ObserverScrollView mContainerScrollView;
    private EditText mReplyEditView;
    private TextView mSendBtn;
    private View mBottomView;

    public CircleImageView mUserHeaderIv;
    public TextView mUserName;
    public TextView mReviewDate;
    public TextView mUserReviewContent;
    public ImageView mUserCountryFlag;
    public RelativeLayout mCountryLayout;
    public ImageView mUserConfirmFlag;
    public TextView mConfirmText;
    private LoadingInfoView mLoadingInfoView;
    public RelativeLayout mReplyLayout;
    public RelativeLayout mLikeLayout;
    public RelativeLayout mShareLayout;
    public TextView mReplyCount;
    public ImageView mReplyIcon;
    public TextView mLikeCount;
    public ImageView mLikeIcon;
    /**
     * Null until the detail request succeeds; the back, avatar, share, report and reply handlers
     * check for null before reading it, and the like and reply callbacks change its counts in
     * place.
     */
    private ReviewAllPhotosItemData mReviewPhotoDetailData;

    /**
     * These three rows form the photo grid; each photo setter clears all three rows, then fills
     * and shows only the rows it needs.
     */
    public LinearLayout mPicLineOne;
    public LinearLayout mPicLineTwo;
    public LinearLayout mPicLineThree;

    private ExploreReplyAdapter mExploreReplyAdapter;
    private InbuiltListView mReplyListView;
    /**
     * The same list instance is given to ExploreReplyAdapter, so it must be changed in place
     * (clear and addAll) and followed by notifyDataSetChanged rather than replaced.
     */
    private ArrayList<BabyReview.ReviewReply> mReplyList = new ArrayList<>();
    /**
     * Working copy of the replies from which mReplyList is refilled; refreshReplies compares
     * against its size, and a successful submit uses its size as the shown reply count.
     */
    private ArrayList<BabyReview.ReviewReply> mReviewReplies = new ArrayList<>();
    private GlideImageLoader mImageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        findViewById(R.id.b_report).setOnClickListener(mOnclickListener);
        findViewById(R.id.b_back).setOnClickListener(mOnclickListener);
        // The shared header layout has cart and menu controls that do not apply to a post, so they
        // are hidden.
        findViewById(R.id.add_to_cart_tv).setVisibility(View.GONE);
        findViewById(R.id.top_right_cart).setVisibility(View.GONE);
        findViewById(R.id.top_right_menu).setVisibility(View.GONE);
        // getStringExtra returns null when the extra is missing, which replaces the "0" default.
        mReviewID = getIntent().getStringExtra("review_id");
        mImageLoader = new GlideImageLoader(this, R.drawable.failpic);
        // Order matters: initView binds mLoadingInfoView, which showLoadingView uses, and the
        // request is sent last so that its callback finds every view bound.
        initView();
        showLoadingView();
        loadReviewDetail();
    }

    private void loadReviewDetail() {
        // Uses the id read from the intent; the outcome is handled in onSuccess or onFailure.
        GetReviewDetailRequest detailRequest = new GetReviewDetailRequest(this);
        detailRequest.get(mReviewID);
    }

    private void initView() {
        mContainerScrollView = findViewById(R.id.container);
        mReplyEditView = findViewById(R.id.edit_reply);
        mReplyEditView.addTextChangedListener(mReplyEditWatcher);
        mReplyEditView.setOnEditorActionListener(mReplyEditActionListener);
        mSendBtn = findViewById(R.id.item_reply_send);
        // The send button starts disabled; mReplyEditWatcher enables it once the trimmed text is
        // not empty.
        mSendBtn.setClickable(false);
        mSendBtn.setEnabled(false);
        mSendBtn.setOnClickListener(mOnclickListener);

        mBottomView = findViewById(R.id.bottom_layout);
        //加载
        mLoadingInfoView = findViewById(R.id.loading_info_view);
        mUserHeaderIv = findViewById(R.id.user_header_iv);
        mUserName = findViewById(R.id.user_name);
        mUserReviewContent = findViewById(R.id.user_review_content);
        mReviewDate = findViewById(R.id.user_review_date);
        mLikeCount = findViewById(R.id.like_count);
        mReplyCount = findViewById(R.id.comment_count);
        mUserCountryFlag = findViewById(R.id.user_country_flag);
        mCountryLayout = findViewById(R.id.country_layout);
        mUserConfirmFlag = findViewById(R.id.user_confirm_flag);
        mConfirmText = findViewById(R.id.confirm_text);

        //评论，赞图标
        mReplyIcon = findViewById(R.id.reply_icon);
        mLikeIcon = findViewById(R.id.like_icon);
        //图片Item
        mPicLineOne = findViewById(R.id.pic_line_one);
        mPicLineTwo = findViewById(R.id.pic_line_two);
        mPicLineThree = findViewById(R.id.pic_line_three);
        //评论，赞，分享
        mReplyLayout = findViewById(R.id.reply_layout);
        mLikeLayout = findViewById(R.id.like_layout);
        mShareLayout = findViewById(R.id.share_to_other_layout);
        // Only the share listener is attached here; the avatar, reply and like listeners are
        // attached in setReviewDetail, after data exists.
        mShareLayout.setOnClickListener(mOnclickListener);//分享评论
        //回复列表
        mReplyListView = findViewById(R.id.reply_list_view);
        // The adapter keeps a reference to mReplyList, which is why later updates change that list
        // rather than assign a new one.
        mExploreReplyAdapter = new ExploreReplyAdapter(this, mReplyList);
        mReplyListView.setAdapter(mExploreReplyAdapter);
    }

    /**
     * 提交回复
     *
     * @param replyTxt
     */
    private void submitReply(String replyTxt) {
        // Empty text is ignored; both callers pass trimmed text, so input that is only spaces is
        // rejected too.
        if (TextUtils.isEmpty(replyTxt)) {
            return;
        }
        // 检测登录
        if (AppUtil.jumpLoginForResult(this, "fromReviews", 9528)) {
            return;
        }
        ExploreReplyRequest request = new ExploreReplyRequest(this);
        // The first argument is always "0" and the second is the current review id; the progress
        // bar shown next is hidden in the reply-submit branches of both onSuccess and onFailure.
        request.get(String.valueOf(0), String.valueOf(mReviewID), replyTxt);
        showProgressBar();
    }

    private void showLoadingView() {
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showLoading();
    }

    private void setReviewDetail() {
        // Guards direct calls; onSuccess only calls this after it has stored a model.
        if (mReviewPhotoDetailData == null) {
            return;
        }
        //头像
        String itemHeaderImgUrl = mReviewPhotoDetailData.customerPhotoUrl;
        // Skips empty URLs and the literal text "null".
        if (!TextUtils.isEmpty(itemHeaderImgUrl) && !"null".equals(itemHeaderImgUrl)) {
            String headerImgUrl;
            // Absolute URLs are used as given; a relative path such as "a/b.jpg" is prefixed with
            // the host from MatchInterfaceFactory.
            if (itemHeaderImgUrl.startsWith("http")) {
                headerImgUrl = itemHeaderImgUrl;
            } else {
                headerImgUrl = MatchInterfaceFactory.getMatchInterface().getImageHost() + itemHeaderImgUrl;
            }
            mImageLoader.loadImage(headerImgUrl, mUserHeaderIv);
        }
        // Attached even when no avatar image was loaded, so tapping the placeholder still opens
        // the author's reviews.
        mUserHeaderIv.setOnClickListener(mOnclickListener);

        //用户名
        if (!TextUtils.isEmpty(mReviewPhotoDetailData.customerName)) {
            mUserName.setText(mReviewPhotoDetailData.customerName);
        }

        //内容
        if (!TextUtils.isEmpty(mReviewPhotoDetailData.content)) {
            // The model's content is rewritten in place, so any later reader sees the text with
            // schemes already added.
            mReviewPhotoDetailData.content = AppUtil.addSchemeForUrl(mReviewPhotoDetailData.content);
            mUserReviewContent.setText(mReviewPhotoDetailData.content);
            //给含有http的连接添加链接
            AppUtil.addLinkForTextView(mUserReviewContent, PostDetailActivity.this);
        }

        //国旗，没有国旗的时候不显示那一排
        int countryResID = AppUtil.getResId("icon_header_country_" + mReviewPhotoDetailData.customerCountryImg.toLowerCase());
        if (countryResID > 0) {
            mCountryLayout.setVisibility(View.VISIBLE);
            mUserCountryFlag.setVisibility(View.VISIBLE);
            mUserCountryFlag.setBackgroundResource(countryResID);
        } else {
            mCountryLayout.setVisibility(View.GONE);
            mUserCountryFlag.setVisibility(View.GONE);
        }

        //有订单时显示确认标识
        if (mReviewPhotoDetailData.order > 0) {
            mConfirmText.setVisibility(View.VISIBLE);
            mUserConfirmFlag.setVisibility(View.VISIBLE);
        } else {
            mConfirmText.setVisibility(View.GONE);
            mUserConfirmFlag.setVisibility(View.GONE);
        }

        // Only approved == 1 shows the share entry; every other value hides it.
        if (mReviewPhotoDetailData.approved == 1) {
            mShareLayout.setVisibility(View.VISIBLE);
        } else {
            mShareLayout.setVisibility(View.GONE);
        }

        //评论时间
        String date = AppUtil.getDate(mReviewPhotoDetailData.dateAdded);
        mReviewDate.setText(date);

        //评论，赞
        mReplyCount.setText(String.valueOf(mReviewPhotoDetailData.reply));
        mReplyLayout.setOnClickListener(mReplyOnClickListener);
        mLikeCount.setText(String.valueOf(mReviewPhotoDetailData.like));
        if (mReviewPhotoDetailData.isLike) {
            mLikeIcon.setImageResource(R.drawable.icon_like_highlight);
        } else {
            mLikeIcon.setImageResource(R.drawable.icon_like);
        }
        mLikeLayout.setOnClickListener(mLikeOnClickListener);

        //图片显示
        final ArrayList<ReviewImgs> imgUrlList = mReviewPhotoDetailData.reviewImgsList;
        // Layout by count: 2 or 4 photos go to setLessThanFourPicItem; every other count goes to
        // setNinePicItem. A single photo is drawn by setOnePicItem, and the setNinePicItem call
        // that follows adds nothing, because all its branches need three or more. For example, 5
        // photos go to setNinePicItem and fill rows one and two.
        if (imgUrlList != null && imgUrlList.size() > 0) {

            if (imgUrlList.size() == 1) {
                setOnePicItem(imgUrlList);
            }

            //少于四张图
            if (imgUrlList.size() == 2 || imgUrlList.size() == 4) {
                setLessThanFourPicItem(imgUrlList);
            } else {// 包括一张和其他
                setNinePicItem(imgUrlList);
            }
        } else {
            //没有图
            mPicLineOne.removeAllViews();
            mPicLineTwo.removeAllViews();
            mPicLineThree.removeAllViews();
            mPicLineOne.setVisibility(View.GONE);
            mPicLineTwo.setVisibility(View.GONE);
            mPicLineThree.setVisibility(View.GONE);
        }
        // The reply list is filled last, from the same model.
        setReplyData();
    }

    /**
     * 1张图片的item
     *
     * @param imgUrls
     */
    private void setOnePicItem(final ArrayList<ReviewImgs> imgUrls) {
        mPicLineOne.removeAllViews();
        mPicLineOne.setVisibility(View.VISIBLE);
        mPicLineTwo.removeAllViews();
        mPicLineThree.removeAllViews();
        mPicLineTwo.setVisibility(View.GONE);
        mPicLineThree.setVisibility(View.GONE);
        // Thumbnails use the moblieimage field, while the gallery opened on click uses bigimage.
        String imgUrl = imgUrls.get(0).moblieimage;
        // mInflater is inherited from the base activity.
        RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.pic_item_one, null);
        imgItem.setOnClickListener(mPicOnClickListener);
        // The view id is reused as the photo's position, and the tag holds the whole list;
        // mPicOnClickListener reads both to open the gallery at the tapped photo.
        imgItem.setId(0);
        imgItem.setTag(imgUrls);
        mPicLineOne.addView(imgItem);
        ImageView img = imgItem.findViewById(R.id.imageView);
        mImageLoader.loadImage(imgUrl, img);
    }

    /**
     * 2张或4张图的item
     *
     * @param imgUrlList
     */
    private void setLessThanFourPicItem(final ArrayList<ReviewImgs> imgUrlList) {
        // With 2 photos, both go side by side in row one; otherwise (4 photos) positions 0 and 1
        // fill row one and 2 and 3 fill row two, making a 2x2 grid.
        if (imgUrlList.size() == 2) {
            mPicLineOne.removeAllViews();
            mPicLineTwo.removeAllViews();
            mPicLineThree.removeAllViews();
            mPicLineOne.setVisibility(View.VISIBLE);
            mPicLineTwo.setVisibility(View.GONE);
            mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.pic_item_four, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                // The position becomes the view id, which the click listener uses as the gallery
                // start index.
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
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.pic_item_four, null);
                imgItem.setOnClickListener(mPicOnClickListener);
                imgItem.setId(i);
                imgItem.setTag(imgUrlList);
                // The split is at position 1: positions 0 and 1 go to row one, and later positions
                // go to row two.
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

    /**
     * 3张及以上图的item，每行3张
     *
     * @param imgUrlList
     */
    private void setNinePicItem(final ArrayList<ReviewImgs> imgUrlList) {
        // With 3 photos, all go to one row. From setReviewDetail, 4 never reaches here, so the
        // middle branch serves 5 or 6 photos: positions 0 to 2 fill row one and the rest fill row
        // two.
        if (imgUrlList.size() == 3) {
            mPicLineOne.removeAllViews();
            mPicLineTwo.removeAllViews();
            mPicLineThree.removeAllViews();
            mPicLineOne.setVisibility(View.VISIBLE);
            mPicLineTwo.setVisibility(View.GONE);
            mPicLineThree.setVisibility(View.GONE);
            for (int i = 0; i < imgUrlList.size(); i++) {
                String imgUrl = imgUrlList.get(i).moblieimage;
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.pic_item_nine, null);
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
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.pic_item_nine, null);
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
                RelativeLayout imgItem = (RelativeLayout) mInflater.inflate(R.layout.pic_item_nine, null);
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

    /**
     * 回复
     */
    private void setReplyData() {
        // Copies the server's replies into mReviewReplies, then mirrors them into the adapter
        // list; with no replies the list view is hidden but mReplyList keeps its old contents.
        ArrayList<BabyReview.ReviewReply> review_replies = mReviewPhotoDetailData.reviewReplies;
        mReviewReplies.clear();
        if (review_replies != null) {
            for (int i = 0; i < review_replies.size(); i++) {
                mReviewReplies.add(review_replies.get(i));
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
     * 添加的回复监听器
     */
    private TextView.OnEditorActionListener mReplyEditActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            // Only the IME send action submits, and only for non-empty trimmed text; returning
            // false leaves the event unconsumed, so the IME's default handling still runs.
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
     * 添加回复输入框监听
     */
    private TextWatcher mReplyEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Reads the field's current text instead of charSequence and toggles both clickable
            // and enabled, so the button follows whether trimmed input exists.
            String replyTxt = mReplyEditView.getText().toString().trim();
            if (replyTxt.length() >= 1) {
                mSendBtn.setClickable(true);
                mSendBtn.setEnabled(true);
            } else {
                mSendBtn.setClickable(false);
                mSendBtn.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * One listener serves the send, avatar, back, share and report views and dispatches on the
     * view id.
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Intent intent;
            switch (view.getId()) {
                case R.id.item_reply_send:
                    String replyTxt = mReplyEditView.getText().toString().trim();
                    // submitReply itself rejects empty text and handles login.
                    submitReply(replyTxt);
                    break;
                case R.id.user_header_iv:
                    //点击头像
                    if (mReviewPhotoDetailData != null) {
                        intent = new Intent(PostDetailActivity.this, CustomerReviewActivity.class);
                        intent.putExtra("customer_id", mReviewPhotoDetailData.customerId);
                        intent.putExtra("user_name", mReviewPhotoDetailData.customerName);
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.zoom_exit);
                    }
                    break;
                case R.id.b_back:
                    // Back only acts once data is loaded; it returns the reply count, review id,
                    // like count and like state with RESULT_OK so the caller can update its copy
                    // of this post. Before loading, this branch does nothing.
                    if (mReviewPhotoDetailData != null) {
                        //put results
                        Intent data = new Intent();
                        data.putExtra("reply", mReviewPhotoDetailData.reply);
                        data.putExtra("reviewId", mReviewID);
                        data.putExtra("like", mReviewPhotoDetailData.like);
                        data.putExtra("isLike", mReviewPhotoDetailData.isLike);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                        overridePendingTransition(R.anim.zoom_enter, R.anim.out_to_right);
                    }
                    break;
                case R.id.share_to_other_layout:
                    // Sharing, like back and report, waits until the detail has loaded.
                    if (mReviewPhotoDetailData == null) {
                        break;
                    }
                    String title = "";
                    // Share types 1 to 4 each choose their own title string; any other value falls
                    // back to the item title.
                    switch (mReviewPhotoDetailData.shareType) {
                        case 1:
                            title = getString(R.string.com_item_twitter_title);
                            break;
                        case 2:
                            title = getString(R.string.com_company_twitter_title);
                            break;
                        case 3:
                            title = getString(R.string.com_my_show_twitter_title);
                            break;
                        case 4:
                            title = getString(R.string.com_rating_twitter_title);
                            break;
                        default:
                            title = getString(R.string.com_item_twitter_title);
                            break;
                    }
                    // The activity's own title is passed to the popup along with the chosen share
                    // title and the model's share URL.
                    String tile = getTitle().toString();
                    String shareUrl = mReviewPhotoDetailData.shareUrl;
                    LitbSharePopupWindow mPopupWindow = new LitbSharePopupWindow(PostDetailActivity.this, tile, title, shareUrl, null, mReviewPhotoDetailData.shareType, "post", "post_detail");
                    mPopupWindow.showAtLocation(mBottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    Track.getSingleton().GAEventTrack(PostDetailActivity.this, "post_detail", "share", "share_post", "post详情页分享post按钮点击", null);
                    break;
                case R.id.b_report:
                    // Reporting needs a loaded review with a positive id and a logged-in user; the
                    // report screen gets type 2 and the review id as a string.
                    if (mReviewPhotoDetailData != null && mReviewPhotoDetailData.reviewId > 0) {
                        if (AppUtil.jumpLogin(PostDetailActivity.this, "fromReport")) {
                            return;
                        }
                        intent = new Intent(PostDetailActivity.this, ReportViolationsActivity.class);
                        intent.putExtra("type", 2);
                        intent.putExtra("object_id", String.valueOf(mReviewPhotoDetailData.reviewId));
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.zoom_exit);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener mPicOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id and tag were set by the photo setters: the id is the tapped position and the
            // tag is the full image list.
            int index = view.getId();
            ArrayList<ReviewImgs> reviewImgsList = (ArrayList<ReviewImgs>) view.getTag();
            ArrayList<ProductPhotoItem> productPhotoList = new ArrayList<ProductPhotoItem>();
            // Builds one gallery item per review image, carrying bigimage, so the gallery shows
            // full-size versions of the grid thumbnails.
            for (int i = 0; i < reviewImgsList.size(); i++) {
                ProductPhotoItem productPhotoItem = new ProductPhotoItem();
                productPhotoItem.isUserReviewPhoto = false;
                productPhotoItem.reviewImg.bigimage = reviewImgsList.get(i).bigimage;
                productPhotoList.add(productPhotoItem);
            }
            Intent intent = new Intent(PostDetailActivity.this, BabyDetailImageGalleryActivity.class);
            intent.putExtra("product_photo_list", productPhotoList);
            intent.putExtra("product_photo_list_index", index);
            startActivity(intent);
        }
    };

    private View.OnClickListener mLikeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The animation plays at once, before the server answers.
            Animation anim = AnimationUtils.loadAnimation(PostDetailActivity.this, R.anim.like_anim);
            mLikeIcon.startAnimation(anim);
            ReviewLikeRequest likeRequest = new ReviewLikeRequest(PostDetailActivity.this);
            ReviewAllPhotosItemData productReview = mReviewPhotoDetailData;
            //请求服务器点赞，更新本地，发送广播
            likeRequest.get(String.valueOf(productReview.productId), String.valueOf(productReview.reviewId), !productReview.isLike);
        }
    };

    private View.OnClickListener mReplyOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ReviewAllPhotosItemData productReview = mReviewPhotoDetailData;
            // 检测登录
            if (AppUtil.jumpLogin(PostDetailActivity.this) || productReview == null) {
                return;
            }
            Intent intent = new Intent(PostDetailActivity.this, ExploreReplyActivity.class);
            Bundle bundle = new Bundle();
            // The reply screen gets the current replies, the review id and the product id; its
            // result comes back under request code 9527.
            bundle.putParcelableArrayList("review_reply", productReview.reviewReplies);
            bundle.putString("review_id", String.valueOf(productReview.reviewId));
            bundle.putString("item_id", String.valueOf(productReview.productId));
            Track.getSingleton().GAEventTrack(PostDetailActivity.this, "post", "review_list", "reply", "post页review回复", null);
            intent.putExtras(bundle);
            startActivityForResult(intent, 9527);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            if (9527 == requestCode) {
                if (data != null) {
                    // A missing "reply" extra reads as 0, which refreshReplies ignores because it
                    // only raises the count.
                    int reply = data.getIntExtra("reply", 0);
                    ArrayList<BabyReview.ReviewReply> replies = data.getParcelableArrayListExtra("replies");
                    refreshReplies(reply, replies);
                }
            } else if (9528 == requestCode) {
                // After a successful login started with code 9528, the reply is sent with whatever
                // text is still in the box.
                submitReply();
            }
        }
    }

    /**
     * No-argument form used after login; it takes the text from the input field.
     */
    public void submitReply() {
        String replyTxt = mReplyEditView.getText().toString().trim();
        submitReply(replyTxt);
    }

    /**
     * 刷新回复
     *
     * @param reply
     * @param replies
     */
    public void refreshReplies(int reply, ArrayList<BabyReview.ReviewReply> replies) {
        // Both updates only grow: the count is raised only when larger, and the list is replaced
        // only when the new one is longer. For example, with 3 replies shown, a result of 5
        // replaces the list and a result of 3 keeps it.
        if (reply > mReviewPhotoDetailData.reply) {
            mReviewPhotoDetailData.reply = reply;
            mReplyCount.setText(String.valueOf(reply));
        }
        if (replies != null && replies.size() > mReviewReplies.size()) {
            mReviewReplies.clear();
            mReviewReplies.addAll(replies);
            int size = replies.size();
            // This check always passes, because the size is strictly greater than a size that is
            // zero or more, so the list is shown whenever it was replaced.
            if (size > 0) {
                mReplyListView.setVisibility(View.VISIBLE);
                mReplyList.clear();
                mReplyList.addAll(mReviewReplies);
                mExploreReplyAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSuccess(RequestType type, Object result) {
        switch (type) {
            case TYPE_REVIEW_BY_ID: {
                // The loading view is hidden before the result is checked, so a result of another
                // class leaves an empty screen with no loading view.
                mLoadingInfoView.hide();
                if (result != null && (result instanceof ReviewAllPhotosItemData)) {
                    mReviewPhotoDetailData = (ReviewAllPhotosItemData) result;
                    if (mReviewPhotoDetailData != null) {
                        mCustomID = mReviewPhotoDetailData.customerId;
                        // The id from the intent is replaced by the server's id, and later
                        // replies, results and broadcasts use that value.
                        mReviewID = "" + mReviewPhotoDetailData.reviewId;
                    }
                    setReviewDetail();//数据加载完成
                }
            }
            break;
            case TYPE_ITEM_REVIEW_LIKE: {
                //本地点赞
                if (mReviewPhotoDetailData.isLike) {
                    mReviewPhotoDetailData.like--;
                    mLikeIcon.setImageResource(R.drawable.icon_like);
                } else {
                    mReviewPhotoDetailData.like++;
                    mLikeIcon.setImageResource(R.drawable.icon_like_highlight);
                }
                mLikeCount.setText(String.valueOf(mReviewPhotoDetailData.like));
                mReviewPhotoDetailData.isLike = !mReviewPhotoDetailData.isLike;

                //广播通知更改
                Intent intent = new Intent();
                intent.setAction("ACTION_REFRESH_LIKE");
                intent.putExtra("reviewId", mReviewPhotoDetailData.reviewId);
                intent.putExtra("reply", mReviewPhotoDetailData.reply);
                intent.putExtra("like", mReviewPhotoDetailData.like);
                intent.putExtra("isLike", mReviewPhotoDetailData.isLike);
                BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
            }
            break;
            case TYPE_ITEM_REPLY_SUBMIT: {
                // On success the progress bar and keyboard are hidden and the box is cleared,
                // which through the watcher disables the send button again.
                hideProgressBar();
                //隐藏键盘
                AppUtil.hideKeyboard(PostDetailActivity.this);

                // 发表评论成功后，清空输入框的评论记录
                mReplyEditView.setText("");
                // 发表评论成功后，向reviewReplies 中添加数据
                if (result != null && (result instanceof BabyReview.ReviewReply)) {
                    // The server's new reply is added to the local lists instead of reloading the
                    // whole review.
                    BabyReview.ReviewReply replyItem = (BabyReview.ReviewReply) result;//实际上就是这个数据在本地添加了一条数据
                    mReviewReplies.add(replyItem);
                    int size = mReviewReplies.size();
                    if (size > 0) {
                        // 刷新adapter
                        mReplyList.clear();
                        mReplyList.addAll(mReviewReplies);
                        mExploreReplyAdapter.notifyDataSetChanged();
                        mReplyListView.setVisibility(View.VISIBLE);
                    }
                    if (mReviewPhotoDetailData != null) {
                        // The model's reply count goes up by one, but the counter and the
                        // broadcast show the list size. For example, with 2 replies and reply ==
                        // 2, both become 3.
                        mReviewPhotoDetailData.reply += 1;
                    }
                    mReplyCount.setText(String.valueOf(size));//更新回复
                    Intent intent = new Intent();
                    intent.setAction("ACTION_REFRESH_REPLY");
                    intent.putExtra("reviewId", mReviewID);
                    intent.putExtra("reply", size);
                    BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Failures of the detail or item requests do nothing here, so the loading view stays as it
     * was.
     */
    @Override
    public void onFailure(RequestType type, Object result) {
        switch (type) {
            case TYPE_REVIEW_BY_ID:
            case TYPE_ITEM_GET:
                break;
            case TYPE_ITEM_REVIEW_LIKE:
                try {
                    // When offline, a network error is shown. When online, a post that is already
                    // liked gets the already-liked message, and otherwise the network error is
                    // shown.
                    if (!AppUtil.isNetworkAvailable(this)) {
                        ToastUtil.showMessage(this, getString(R.string.network_error_info));
                    } else if (mReviewPhotoDetailData.isLike) {
                        ToastUtil.showMessage(this, getString(R.string.tf_has_liked));
                    } else {
                        ToastUtil.showMessage(this, getString(R.string.network_error_info));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            // The progress bar and keyboard are hidden, but the input text is kept. The toast
            // shows a network error when offline, or the server's message when the result is a
            // string.
            case TYPE_ITEM_REPLY_SUBMIT:
                hideProgressBar();
                AppUtil.hideKeyboard(this);
                if (!AppUtil.isNetworkAvailable(this)) {
                    ToastUtil.showMessage(this, getString(R.string.network_error_info));
                } else if (result != null && result instanceof String) {
                    ToastUtil.showMessage(this, (String) result);
                }
                break;
            default:
                // Any other failed request type just hides the loading view.
                mLoadingInfoView.hide();
                break;
        }
    }
}
