/*
 * Shows the replies to one review and lets the user post a new one. On creation it reads the
 * review id, item id and a reply list from the saved state or else the launching intent, empties
 * that list, binds it to the adapter and asks the server for the review. Request results are
 * handled in onSuccess by request type: a fetched review fills the shared list, while a posted
 * reply is appended, counted and announced by a local broadcast. The on-screen back button and the
 * hardware back key both go through activityBack, which hands the count and the list back as the
 * activity result.
 */
package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.BabyReview.ReviewReply;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.review.ExploreReplyRequest;
import com.zalleren.android.request.review.GetReviewByReviewIdRequest;
import com.zalleren.android.ui.adapter.ExploreReplyAdapter;
import com.zalleren.android.ui.widget.IOSListView;
import com.zalleren.android.ui.widget.IOSListView.IOSListViewListener;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.LoadingInfoView.RefreshListener;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.ToastUtil;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class ExploreReplyActivity extends SwipeBackBaseActivity implements OnClickListener, IOSListViewListener, RefreshListener {
    private IOSListView mListView;
    /**
     * Set only by loadReplies; onSuccess reads it to decide whether fetched replies are appended
     * to the list or replace it.
     */
    private boolean mIsLoadMore = false;
    /**
     * Checked before every submit; nothing shown here sets it to false.
     */
    private boolean mIsReviewOk = true;
    private EditText mReplyEditView;
    private TextView mReviewPromptView;
    private TextView sendImg;
    /**
     * The same list object is given to the adapter, so it must be changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<ReviewReply> mDataList;
    private ExploreReplyAdapter mExploreReplyAdapter;
    private LoadingInfoView mLoadingInfoView;
    /**
     * Counts replies posted successfully while this screen is open; returned as "count" by
     * activityBack.
     */
    private int mReplyCount = 0;
    /**
     * May be empty at start and filled from the fetched review, since submitting a reply needs it.
     */
    private String itemId;
    private String reviewId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explore_reply_detail_activity);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.write_reply);
        mReplyEditView = findViewById(R.id.reply_edit_content);
        mReplyEditView.addTextChangedListener(mReplyEditWatcher);
        mReplyEditView.setOnEditorActionListener(mEditorActionListener);

        sendImg = findViewById(R.id.send_img);
        // The send button starts disabled and is enabled by the text watcher once the trimmed
        // input is non-empty.
        sendImg.setClickable(false);
        sendImg.setEnabled(false);
        sendImg.setOnClickListener(this);
        mReviewPromptView = findViewById(R.id.review_text_prompt);
        // The character counter starts at "1/3000" and stays hidden.
        mReviewPromptView.setText("1" + "/" + 3000);
        mReviewPromptView.setVisibility(View.GONE);

        findViewById(R.id.back).setOnClickListener(this);
        //去掉按钮
        findViewById(R.id.sign_in_register).setVisibility(View.INVISIBLE);

        mListView = findViewById(R.id.reply_listview);
        mListView.setIOSListViewListener(this);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
        mLoadingInfoView = findViewById(R.id.loading_info_layout);
        Intent intent = getIntent();
        if (savedInstanceState != null) {
            mDataList = savedInstanceState.getParcelableArrayList("review_reply");
            reviewId = savedInstanceState.getString("review_id");
            itemId = savedInstanceState.getString("item_id");
        } else if (intent != null) {
            mDataList = intent.getParcelableArrayListExtra("review_reply");
            reviewId = intent.getStringExtra("review_id");
            itemId = intent.getStringExtra("item_id");
        }
        if (mDataList == null) {
            mDataList = new ArrayList<ReviewReply>();
        }
        // The list is emptied even when it came from saved state or the intent, so the replies
        // shown always come from the fetch started below.
        mDataList.clear();
        mExploreReplyAdapter = new ExploreReplyAdapter(ExploreReplyActivity.this, mDataList);
        mListView.setAdapter(mExploreReplyAdapter);
        mListView.stopLoadMore();
        loadReplies(false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys must match the ones read in onCreate, or a recreated screen loses its review id and
        // cannot reload.
        if (outState != null) {
            outState.putParcelableArrayList("review_reply", mDataList);
            outState.putString("review_id", reviewId);
            outState.putString("item_id", itemId);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns without sending anything when AppUtil.jumpLogin returns true; otherwise the loading
     * view stays up until onSuccess or onFailure hides it.
     */
    private void loadReplies(boolean isLoadMore) {
        mIsLoadMore = isLoadMore;
        if (AppUtil.jumpLogin(ExploreReplyActivity.this))
            return;

        GetReviewByReviewIdRequest getReviewByReviewIdRequest = new GetReviewByReviewIdRequest(ExploreReplyActivity.this);
        getReviewByReviewIdRequest.get(reviewId);
        mLoadingInfoView.showLoading();
    }

    /**
     * On the keyboard's Done action, posts the raw text if its trimmed form is non-empty; the send
     * button posts the trimmed text instead.
     */
    private OnEditorActionListener mEditorActionListener = new OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String inputValue = mReplyEditView.getText().toString().trim();
                int reviewTxtNum = inputValue.length();
                if (mIsReviewOk && reviewTxtNum >= 1 && mReplyEditView.getText().length() > 0) {
                    String submitContent = mReplyEditView.getText().toString();
                    submitReply(submitContent);
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default Done handling
            // still runs.
            return false;
        }
    };
    private TextWatcher mReplyEditWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Uses the trimmed length, so input of only spaces, for example "   " with length 0,
            // keeps the send button disabled.
            int lengthNum = mReplyEditView.getText().toString().trim().length();
            if (lengthNum < 1) {
                sendImg.setClickable(false);
                sendImg.setEnabled(false);
            } else if (lengthNum >= 1 && mReplyEditView.getText().length() > 0) {
                sendImg.setClickable(true);
                sendImg.setEnabled(true);
            }
            // The counter never shows less than 1
            mReviewPromptView.setText((lengthNum > 1 ? lengthNum : 1) + "/" + 3000);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private void submitReply(String content) {
        submitReply(itemId, reviewId, content);
    }

    /**
     * Sends nothing when the content is empty or AppUtil.jumpLogin returns true; otherwise posts
     * with the current item and review ids.
     */
    private void submitReply(String itemId, String reviewId, String content) {
        if (mIsReviewOk && content.length() >= 1 && !AppUtil.jumpLogin(ExploreReplyActivity.this)) {
            ExploreReplyRequest exploreReplyRequest = new ExploreReplyRequest(ExploreReplyActivity.this);
            exploreReplyRequest.get(itemId, reviewId, content);
            mLoadingInfoView.showLoading();
        }
    }

    @Override
    public void onSuccess(RequestType type, Object data) {
        switch (type) {
            case TYPE_REVIEW_BY_ID:
                mLoadingInfoView.hide();
                // The loading view is hidden before this check, so an empty result just leaves the
                // current list on screen.
                if (data == null) {
                    return;
                }

                // A wrong data type or a null replies array throws here and is only logged;
                // because the new replies are gathered in temps first, such a failure leaves the
                // list unchanged.
                try {
                    BabyReview review = (BabyReview) data;
                    ReviewReply[] mAllReplies = review.review_replies;
                    // Keeps an id passed in and fills it from the review only when it is absent.
                    if (itemId == null) {
                        itemId = review.item_id;
                    }
                    ArrayList<ReviewReply> temps = new ArrayList<ReviewReply>();
                    int len = mAllReplies.length;
                    for (int i = 0; i < len; i++) {
                        temps.add(mAllReplies[i]);
                    }
                    // In reload mode, for example a list of 3 and a fetch of 5 leaves 5 entries;
                    // appending would leave 8.
                    if (mIsLoadMore) {
                        mDataList.addAll(temps);
                    } else {
                        if (mDataList == null) {
                            mDataList = new ArrayList<ReviewReply>();
                        }
                        mDataList.clear();
                        mDataList.addAll(temps);
                    }
                    mExploreReplyAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_ITEM_REPLY_SUBMIT:
                mLoadingInfoView.hide();
                // The input is cleared and the keyboard hidden even when the returned data is not
                // a reply.
                mReplyEditView.setText("");
                AppUtil.hideKeyboard(ExploreReplyActivity.this);
                if (data == null || !(data instanceof ReviewReply)) {
                    return;
                }
                mDataList.add((ReviewReply) data);
                mExploreReplyAdapter.notifyDataSetChanged();
                // Scrolls toward the end so the newly added reply is in view.
                mListView.setSelection(mDataList.size());
                mReplyCount++;

                // Tells local broadcast listeners the review id and the new total of replies held
                // in the list.
                Intent intent = new Intent();
                intent.setAction("ACTION_REFRESH_REPLY");
                intent.putExtra("reviewId", reviewId);
                intent.putExtra("reply", mDataList.size());
                BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                break;
        }
    }

    @Override
    public void onFailure(RequestType type, Object data) {
        // Any failed request, a fetch or a post, hides the loading view and shows the same generic
        // message.
        mLoadingInfoView.hide();
        ToastUtil.showMessage(ExploreReplyActivity.this, getString(R.string.request_failure_msg));
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        mListView.stopLoadMore();
        // Reloads only when a session key is stored and no replies are shown yet.
        String mLoginToken = FileUtil.loadString("pref_sessionkey");
        if (!TextUtils.isEmpty(mLoginToken)) {
            if (mDataList == null || mDataList.size() == 0) {
                loadReplies(false);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clears the list shared with the adapter.
        if (mDataList != null) {
            mDataList.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                activityBack();
                break;
            case R.id.send_img:
                String str = mReplyEditView.getText().toString().trim();
                // Text of only spaces trims to "" and is not posted.
                if (!"".equalsIgnoreCase(str)) {
                    submitReply(str);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, including back, so the event is not reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            activityBack();
        }
        return false;
    }

    private void activityBack() {
        // The launching intent is reused as the result: posted count, review id, the full reply
        // list and its size; no result is set when there is no intent.
        Intent intent = getIntent();
        if (intent != null) {
            intent.putExtra("count", mReplyCount);
            intent.putExtra("reviewId", reviewId);
            intent.putParcelableArrayListExtra("replies", mDataList);
            intent.putExtra("reply", mDataList.size());
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
