/*
 * Shows a paged list of NeedToReviewItem entries fetched with UserShippedNeedReviewRequest, then
 * fills in each entry's product details with a second ItemItemViewGetRequest before refreshing the
 * adapter. Each page load is two round trips: onSuccess takes the item list first, collects every
 * productId in the accumulated list and requests their product fields, and the second response
 * attaches ProductInfo objects and updates the views. mCurPage, isLoadingMore and mIsFirstLoad are
 * shared between the load methods and the callbacks: a first load or refresh restarts at page 1
 * and replaces the list, while load-more appends. When the stored group id is 1, a header is also
 * shown with an avatar and a tap target that opens WriteReviewActivity.
 */
package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.model.NeedToReviewItem;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.item.ItemItemViewGetRequest;
import com.zalleren.android.request.review.UserShippedNeedReviewRequest;
import com.zalleren.android.ui.adapter.NeedToReviewAdapter;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.ui.widget.IOSListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

public class ChooseYourCollectionActivity extends SwipeBackBaseActivity implements IOSListView.IOSListViewListener, LoadingInfoView.RefreshListener {

    private LoadingInfoView mLoadingInfoView;
    private IOSListView mListview;
    private View noResult;
    private TextView mTitle;

    private NeedToReviewAdapter mAdapter;
    /**
     * Set by every loadData call; the callbacks read it to tell a first load or refresh (replace
     * the list, show the empty view) from a load-more (append, stop paging on an empty page).
     */
    private boolean mIsFirstLoad = true;

    private  ArrayList<NeedToReviewItem> mNeedToReviewList = new ArrayList<NeedToReviewItem>();

    /**
     * True from onLoadMore until that load finishes or fails; it blocks overlapping load-more
     * calls and tells onSuccess to append rather than clear.
     */
    private boolean isLoadingMore = false;
    /**
     * One-based number of the last requested page.
     */
    private int mCurPage = 1;
    /**
     * Set from the stored user group id; the header is added only when that id is 1.
     */
    private boolean isNotNormalUser = false;
    private GlideImageLoader mImageLoader;
    private RelativeLayout mHeader;
    /**
     * Comma-separated product fields asked for in the item-view request; its results are matched
     * back to entries through item_id.
     */
    String FIELDS = "item_id,display_text,imageUrlDto,sale_price,is_discount,currency";
    private TextView alarttext;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_yourcollection);
        mTitle = findViewById(R.id.title);
        mTitle.setText(R.string.your_purchases);
        isNotNormalUser = FileUtil.loadInt(this, "pref_user_group_id") == 1;
        mImageLoader = new GlideImageLoader(this, R.drawable.pic_user_header);
        initViews();
        loadData(true);

    }

    private void initViews() {
        noResult = findViewById(R.id.no_result);
        alarttext = findViewById(R.id.alert_text);
        mLoadingInfoView = findViewById(R.id.loadingInfoView);
        mLoadingInfoView.setRefreshListener(this);
        mLoadingInfoView.showLoading();
        mListview = findViewById(R.id.listview);
        mListview.setIOSListViewListener(this);
        // Pull-to-refresh is off and only load-more paging is on.
        mListview.setPullRefreshEnable(false);
        mListview.setPullLoadEnable(true);
        mAdapter = new NeedToReviewAdapter(this, mNeedToReviewList);
        if (isNotNormalUser) {
            initHeader();
        }
        mListview.setAdapter(mAdapter);
        //hide right btn
        findViewById(R.id.right_btn).setVisibility(View.GONE);
        findViewById(R.id.left_btn).setOnClickListener(mBackListener1);
    }

    private void initHeader() {

        mHeader = (RelativeLayout) mInflater.inflate(R.layout.collection_review_heade, null);
        mListview.addHeaderView(mHeader);
        CircleImageView circleImageView = mHeader.findViewById(R.id.userIcon);
        String headerImgUrl = FileUtil.loadString(this,"pref_header_img_url");

        // The default avatar is used when no URL is stored or when the saved flag is true, and
        // true is also the result when the flag was never stored.
        if (TextUtils.isEmpty(headerImgUrl) || FileUtil.loadBoolean(this,"pref_header_img_saved", true)) {
            circleImageView.setImageResource(R.drawable.pic_user_header);
        } else {
            mImageLoader.loadImage(headerImgUrl, circleImageView);
        }
        mHeader.findViewById(R.id.alertText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserReview userReview = new UserReview();
                userReview.pid = "0";
                Intent intent = new Intent(ChooseYourCollectionActivity.this, WriteReviewActivity.class);
                intent.putExtra("user_review", userReview);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_back);
            }
        });
        // Moves the empty view down by the header_margin dimension while the header is shown; the
        // cast requires its layout params to be RelativeLayout params or it throws.
        if (noResult != null) {
            int marginTop = (int) this.getResources().getDimension(R.dimen.header_margin);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) noResult.getLayoutParams();
            lp.topMargin = marginTop;
            noResult.setLayoutParams(lp);
        }
    }

    private void loadData(boolean bFirst) {
        mIsFirstLoad = bFirst;
        // A first load hides the list and empty view behind the loading indicator; a load-more
        // leaves the current list on screen.
        if (mIsFirstLoad) {
            noResult.setVisibility(View.GONE);
            mListview.setVisibility(View.GONE);
            mLoadingInfoView.setVisibility(View.VISIBLE);
            mLoadingInfoView.showLoading();
        }
        UserShippedNeedReviewRequest request = new UserShippedNeedReviewRequest(this);
        // Load-more asks for mCurPage, which onLoadMore has already incremented; a first load
        // resets the page to 1 and clears isLoadingMore so onSuccess replaces the list instead of
        // appending.
        if (!mIsFirstLoad) {
            request.get(mCurPage);
        } else {
            mCurPage = 1;
            isLoadingMore = false;
            request.get(1);
        }
    }

    @Override
    public void onRefresh() {
        // Restarts paging from the first page and ends any load-more footer before the new
        // request.
        mCurPage = 1;
        mListview.stopLoadMore();
        loadData(true);
    }

    @Override
    public void onLoadMore() {
        // Example: with page 1 shown, the first call sets mCurPage to 2 and requests page 2;
        // further calls are ignored until a response or failure clears isLoadingMore.
        if (!isLoadingMore) {
            isLoadingMore = true;
            mCurPage++;
            mListview.stopRefresh();
            loadData(false);
        }
    }


    @Override
    public void onSuccess(RequestType requestType, Object result) {
        super.onSuccess(requestType, result);
        switch (requestType) {
            case TYPE_REVIEW_USER_SHIPPED_REVIEW:
                if (result != null) {

                    // isLoadingMore is false on a first load or refresh, so the old entries are
                    // dropped; on load-more the new page is appended to them.
                    if (!isLoadingMore) {
                        mNeedToReviewList.clear();
                    }
                    @SuppressWarnings("unchecked")
                    ArrayList<NeedToReviewItem> nefReviewInofs = (ArrayList<NeedToReviewItem>) result;
                    if (nefReviewInofs != null) {
                        mNeedToReviewList.addAll(nefReviewInofs);
                    }
                    ArrayList<String> itemsList = new ArrayList<String>();

                    // An empty page during load-more means there are no more pages, so paging is
                    // switched off; on a first load it shows the empty view instead.
                    if (nefReviewInofs == null || nefReviewInofs.size() == 0) {
                        if (!mIsFirstLoad) {
                            isLoadingMore = false;
                            mListview.stopLoadMore();
                            mListview.stopRefresh();
                            mListview.setPullLoadEnable(false);
                        } else {
                            mLoadingInfoView.hide();
                            mListview.setVisibility(View.VISIBLE);
                            noResult.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Ids of the whole accumulated list are sent, not just the new page; for
                        // example, after three pages of 10 entries the request carries 30 ids.
                        for (int i = 0; i < mNeedToReviewList.size(); i++){
                            itemsList.add(mNeedToReviewList.get(i).productId);
                        }
                        ItemItemViewGetRequest request = new ItemItemViewGetRequest(this);
                        request.get(itemsList, FIELDS);
                    }
                }

                break;
            case TYPE_ITEM_VIEW_GET:
                // For a non-empty page, isLoadingMore stays set until this second response, so
                // load-more calls wait for the product details.
                mLoadingInfoView.hide();
                isLoadingMore = false;
                ArrayList<ProductInfo> infos = (ArrayList<ProductInfo>) result;
                if (infos != null) {
                    // Each ProductInfo is set on every entry whose productId equals its item_id,
                    // so entries that share a product all get it; entries with no match keep their
                    // current productInfo.
                    for (int i = 0; i < infos.size(); i++) {
                        for (int j = 0; j < mNeedToReviewList.size(); j++) {
                            if (mNeedToReviewList.get(j).productId.equals(infos.get(i).item_id))
                                mNeedToReviewList.get(j).productInfo = infos.get(i);
                        }
                    }
                }
                // Since && binds tighter than ||, the list is shown when it has entries or when
                // this is a load-more; only an empty first load shows the empty view.
                if (mNeedToReviewList != null && mNeedToReviewList.size() != 0 || !mIsFirstLoad) {
                    noResult.setVisibility(View.GONE);
                    mListview.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    mListview.stopLoadMore();
                    mListview.stopRefresh();
                } else {
                    mLoadingInfoView.hide();
                    mListview.setVisibility(View.VISIBLE);
                    noResult.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object object) {
        // Cleared on every failure so the next onLoadMore is not blocked.
        isLoadingMore = false;
        switch (requestType) {
            case TYPE_ITEM_VIEW_GET:
                mListview.stopLoadMore();
                mLoadingInfoView.hide();
                // The error view is shown only when the list is empty.
                if (mNeedToReviewList.size() == 0)
                    mLoadingInfoView.showError(true);
                break;
            default:
                // A failed page is asked for again by the next load-more.
                if (requestType == RequestType.TYPE_REVIEW_USER_SHIPPED_REVIEW && !mIsFirstLoad) {
                    // Example: a failed request for page 3 sets mCurPage back to 2, so the next
                    // onLoadMore asks for page 3 again.
                    mCurPage--;
                }
                mListview.stopLoadMore();
                mLoadingInfoView.hide();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reply reloads from page 1, whatever the request code.
        if(resultCode == Activity.RESULT_OK){
            loadData(true);
        }
    }
}
