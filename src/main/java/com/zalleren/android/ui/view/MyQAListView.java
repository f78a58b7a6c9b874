/*
 * A LinearLayout that shows one question with its answers, listing the first two answers until the
 * user expands it to show all of them. setData binds a QAItem: it caches the answer count, builds
 * the answer rows through initAnswerViewFromData and loadDataWithIndex, then fills the header
 * texts. The expanded state lives in the item's isElapsed flag rather than in the view, so
 * rebinding the same item restores the state it was left in. Tapping the answer gate opens the
 * reply screen with the bound item and logs a tracking event.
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
import com.zalleren.android.model.QAanswerItem;
import com.zalleren.android.ui.activity.ProductQaAnswerReplyActivity;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.Track;

public class MyQAListView extends LinearLayout {

    private Context mContext;
    private LinearLayout more_answer_layout;
    private LayoutInflater mInflater;
    private QAItem mItem;
    private int mlistSize;
    private TextView mCustomNameTv, mDateTv, mQuestionTitleTv, mQuestionTv, answer_count_tv, viewall_tv;
    private ImageView answer_gate_tv, more_answer_arrow;
    private RelativeLayout view_all_layout;
    public interface OnViewAllButtonClickListener {
        void onViewAllClicked();
        void onHideClicked();
    }
    private OnViewAllButtonClickListener listener;
    public MyQAListView(Context context) {
        super(context);
        initialize(context);
    }

    public MyQAListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public MyQAListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        mContext = context;
        removeAllViews();
        mInflater = LayoutInflater.from(context);
        // Because this view is passed as the root, the layout is attached to this view and inflate
        // returns this view itself, so the cast holds and every lookup searches the view's own
        // children.
        LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.product_qa_item_layout, this);
        mCustomNameTv  = layout.findViewById(R.id.qa_item_custom_name);
        mDateTv = layout.findViewById(R.id.qa_item_date);
        mQuestionTitleTv = layout.findViewById(R.id.qa_item_question_title);
        more_answer_arrow = layout.findViewById(R.id.more_answer_arrow);
        mQuestionTv = layout.findViewById(R.id.qa_item_question_txt);
        answer_count_tv = layout.findViewById(R.id.qa_item_answer_gate_txt);
        viewall_tv = layout.findViewById(R.id.viewall_tv);
        answer_gate_tv = layout.findViewById(R.id.qa_item_answer_gate);
        // The gate listener is attached before any item is bound; it reads mItem at click time,
        // not now.
        answer_gate_tv.setOnClickListener(noDoubleClickListener);
        more_answer_layout = layout.findViewById(R.id.more_answer_layout);
        view_all_layout = layout.findViewById(R.id.view_all_layout);
    }

    public void setCustomNameText(String s){
        mCustomNameTv.setText(s);
    }

    public void setDateText(String s){
        mDateTv.setText(s);
    }

    public void setQuestionTitleText(String s){
        mQuestionTitleTv.setText(s);
    }

    public void setQuestionText(String s){
        mQuestionTv.setText(s);
    }
    
    /**
     * Binds the question and its answers to this view.
     * @param item the question to show
     */
    public void setData(QAItem item) {
        mItem=item;
        // answer_list must be non-null. The cached size drives the initial render and the
        // visibility of the view-all bar, while the click handler below reads answer_list.size()
        // again when expanding.
        mlistSize = mItem.answer_list.size();
        initAnswerViewFromData();
        notifyDatasetChanged();
    }  
    
    public void setOnViewAllButtonClickListener(
            OnViewAllButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Picks how many answer rows to draw: at most two while collapsed, all of them while expanded.
     * For example, five answers collapsed give two rows, an arrow pointing down and the view-all
     * text; expanded they give five rows, an arrow pointing up and the hide text. With two or
     * fewer answers the toggle bar is gone and every answer is shown.
     */
    public void initAnswerViewFromData(){
        int messagesize;
        if (mlistSize > 2){
            messagesize=2;
        }else{
            messagesize = mlistSize ;
        }

        if(mItem.isElapsed){
            messagesize=mlistSize;
            more_answer_arrow.setImageResource(R.drawable.arrow_up_gray);
            viewall_tv.setText(mContext.getResources().getText(R.string.hide));
        }else{
            more_answer_arrow.setImageResource(R.drawable.arrow_down_gray);
            viewall_tv.setText(mContext.getResources().getText(R.string.view_all));
        }

        view_all_layout.setVisibility(mlistSize > 2 ? View.VISIBLE : View.GONE);

        if(mItem.isElapsed){
            messagesize=mlistSize;
            more_answer_arrow.setImageResource(R.drawable.arrow_up_gray);
            viewall_tv.setText(mContext.getResources().getText(R.string.hide));
        }else{
            more_answer_arrow.setImageResource(R.drawable.arrow_down_gray);
            viewall_tv.setText(mContext.getResources().getText(R.string.view_all));
        }
        // A new listener replaces the old one on every bind. It flips isElapsed on the item first,
        // then rebuilds the rows, updates the arrow and label, and only then notifies any
        // registered host listener.
        view_all_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mItem.isElapsed){
                    mItem.isElapsed = !mItem.isElapsed;
                    // Collapsing always rebuilds exactly two rows, which is valid because this bar
                    // is only visible when there are more than two answers.
                    loadDataWithIndex(2);
                    more_answer_arrow.setImageResource(R.drawable.arrow_down_gray);
                    viewall_tv.setText(mContext.getResources().getText(R.string.view_all));
                    if(listener!=null){
                        listener.onHideClicked();
                    }
                }else{
                    mItem.isElapsed = !mItem.isElapsed;
                    loadDataWithIndex(mItem.answer_list.size());
                    more_answer_arrow.setImageResource(R.drawable.arrow_up_gray);
                    viewall_tv.setText(mContext.getResources().getText(R.string.hide));
                    if(listener!=null){
                        listener.onViewAllClicked();
                    }
                }
            }
        });
        loadDataWithIndex(messagesize);
    }

    /**
     * Builds a fresh row for the answer at the given position, inflated without a parent;
     * loadDataWithIndex attaches it. The admin badge is shown only when answer_is_admin is set and
     * is otherwise removed from the layout.
     */
    private View getView (int position) {
        QAanswerItem answerItem = mItem.answer_list.get(position);
        LinearLayout more_answer_item = (LinearLayout)mInflater.inflate(R.layout.qa_item_layout,null);
        TextView qa_item_answer_txt =  more_answer_item.findViewById(R.id.qa_item_answer_txt);
        ImageView answer_from_litb_im = more_answer_item.findViewById(R.id.answer_from_litb_im);
        TextView answer_custom_name_tv = more_answer_item.findViewById(R.id.answer_custom_name_tv);
        TextView answer_item_date = more_answer_item.findViewById(R.id.answer_item_date);
        more_answer_item.findViewById(R.id.answer_line);

        qa_item_answer_txt.setText(answerItem.answer_text);                     
        answer_custom_name_tv.setText(answerItem.custom_name);
        answer_item_date.setText(answerItem.formated_date);

        answer_from_litb_im.setVisibility(answerItem.answer_is_admin ? View.VISIBLE : View.GONE);
        return more_answer_item;
    }  

    /**
     * Clears every existing row and rebuilds from index 0, so repeated toggles never stack
     * duplicates. messagesize must not exceed the size of answer_list, or getView throws
     * IndexOutOfBoundsException.
     */
    private void loadDataWithIndex (int messagesize) {
        more_answer_layout.removeAllViews();
        for (int i = 0; i < messagesize; i++) {
            more_answer_layout.addView(getView(i));
        }

    }

    /**
     * Fills the header fields from the bound item. The count shown comes from answer_count, not
     * from the number of entries in answer_list.
     */
    private void notifyDatasetChanged() {
        setCustomNameText(this.mItem.customer_name);
        setDateText(this.mItem.formated_date);
        setQuestionTitleText(this.mItem.question_title);
        setQuestionText(this.mItem.question_text);
        answer_count_tv.setText(String.valueOf(mItem.answer_count));
    }

    /**
     * Only clicks on the answer gate are handled. The item is passed to the reply activity as a
     * Serializable extra under the key "item". The cast in the transition call requires mContext
     * to be an Activity, or it throws ClassCastException.
     */
    private NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.qa_item_answer_gate:
                        Intent intent = new Intent(mContext,ProductQaAnswerReplyActivity.class);
                        Bundle data = new Bundle();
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
