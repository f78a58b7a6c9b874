/*
 * A product-detail summary card that shows only the first question of a Q&A list, or an empty
 * placeholder when there are none. refreshQaData chooses between the two states through
 * showQaEmptyView, then refreshItemData binds the answer count and title of the first item and
 * enables its answer gate. The host supplies the click handlers for the view-all and add-new
 * areas, and tapping the answer gate opens the reply screen for the item shown.
 */
package com.zalleren.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.QAItem;
import com.zalleren.android.ui.activity.ProductQaAnswerReplyActivity;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.Track;

import java.util.ArrayList;

public class ProductDetailQAView extends RelativeLayout {

    private Context mContext;
    private LayoutInflater mInflater;
    private LinearLayout mQaEmptyLayout;
    private RelativeLayout mQaContentLayout;
    private TextView mQaQuestionTitle;
    private ImageView mQaAnswerGate;
    private TextView mQaAnswerCount;
    private TextView mQaViewAll;
    private RelativeLayout mQaAddNewView;
    private QAItem mItem;
    
    public ProductDetailQAView(Context context) {
        super(context);
        initialize(context);
    }

    public ProductDetailQAView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public ProductDetailQAView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;
        removeAllViews();
        
        mInflater = LayoutInflater.from(context);
        // Inflated with no root and then added explicitly, so the inflated LinearLayout sits as a
        // child inside this RelativeLayout, and the lookups below search that child.
        LinearLayout layout = (LinearLayout)mInflater.inflate(R.layout.product_detail_qa_view, null);
        addView(layout);
        
        mQaContentLayout = layout.findViewById(R.id.qa_content_layout);
        mQaEmptyLayout = layout.findViewById(R.id.qa_empty_layout);
        mQaQuestionTitle = layout.findViewById(R.id.qa_item_question_title);
        mQaAnswerGate = layout.findViewById(R.id.qa_item_answer_gate);
        mQaAnswerCount = layout.findViewById(R.id.qa_item_answer_gate_txt);
        mQaViewAll = layout.findViewById(R.id.qa_view_all);
        mQaAddNewView = layout.findViewById(R.id.qa_add_new);
    }
    
    public void refreshQaData(ArrayList<QAItem> qaList) {
        // A null or empty list switches to the placeholder and returns without clearing mItem, so
        // any item bound earlier is kept.
        if (qaList == null || qaList.size() == 0) {
            showQaEmptyView(true);
            return ;
        }
        
        showQaEmptyView(false);
        
        int size = qaList.size();
        if (size >= 1) {
            // Only the first question is shown; the rest of the list is ignored here and reached
            // through the view-all handler.
            mItem = qaList.get(0);
            refreshItemData(mItem);
        }
    }
    
    /**
     * True shows the placeholder, hides the content and disables view-all so a hidden button
     * cannot fire; false does the reverse. It does nothing if any of the three views was not
     * found.
     */
    private void showQaEmptyView(boolean visiblity) {
        if (mQaContentLayout == null || mQaEmptyLayout == null || mQaViewAll == null) {
            return ;
        }
        
        if (visiblity) {
            mQaContentLayout.setVisibility(View.GONE);
            mQaEmptyLayout.setVisibility(View.VISIBLE);
            mQaViewAll.setVisibility(View.GONE);
            mQaViewAll.setEnabled(false);
            mQaViewAll.setClickable(false);
        } else {
            mQaContentLayout.setVisibility(View.VISIBLE);
            mQaEmptyLayout.setVisibility(View.GONE);
            mQaViewAll.setVisibility(View.VISIBLE);
            mQaViewAll.setEnabled(true);
            mQaViewAll.setClickable(true);
        }
    }
    
    /**
     * The gate listener is attached only once an item has been bound, so the gate ignores taps
     * before the first non-empty refresh. A null item leaves the views unchanged.
     */
    private void refreshItemData(QAItem item) {
        if (item != null) {
            mQaAnswerCount.setText(String.valueOf(item.answer_count));
            mQaQuestionTitle.setText(item.question_title);
            mQaAnswerGate.setOnClickListener(noDoubleClickListener);
        }
    }
    
    /**
     * A null listener is ignored, so this method cannot clear a handler that was set before. The
     * same applies to the add-new setter below.
     */
    public void setViewAllOnClickListener(View.OnClickListener listener) {
        if (listener != null && mQaViewAll != null) {
            mQaViewAll.setOnClickListener(listener); 
        }
    }
    
    public void setAddNewOnClickListener(View.OnClickListener listener) {
        if (listener != null && mQaAddNewView != null) {
            mQaAddNewView.setOnClickListener(listener); 
        }
    }
    
    /**
     * Sends the item currently shown, the first of the last non-empty list, as a Serializable
     * extra under the key "item". The cast in the transition call requires mContext to be an
     * Activity.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            Intent intent;
            Bundle data;            
            switch (v.getId()) {
                case R.id.qa_item_answer_gate:                  
                        intent = new Intent(mContext,ProductQaAnswerReplyActivity.class);
                        data = new Bundle();
                        data.putSerializable("item", mItem);
                        intent.putExtras(data);
                        mContext.startActivity(intent);
                        ((Activity) mContext).overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);

                        Track.getSingleton().GAEventTrack(mContext,
                                "product",
                                "Q&A","reply","单品页Q&A回复",null);

                    break;
            }            
        }
    };  
}
