/*
 * Shows one question with its answers and lets the user post a reply. The question arrives as a
 * serializable QAItem in the "item" extra, and without it the screen closes at once. The
 * question's fields fill a list header, and AnswerListAdapter draws the item's own answer_list, so
 * adding to that list and notifying the adapter makes a new answer appear. A reply is sent through
 * QaRelyRequest only when the trimmed text is not empty and AppUtil.jumpLoginForResult returns
 * false. A successful response appends a locally built answer, clears the field, and sends a
 * refresh broadcast through the local broadcast manager.
 */
package com.zalleren.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.QAItem;
import com.zalleren.android.model.QAanswerItem;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.user.QaRelyRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ProductQaAnswerReplyActivity extends SwipeBackBaseActivity implements View.OnClickListener {
    /**
     * Month abbreviations indexed by month number minus one; getCurrentTime uses them because the
     * month is formatted as a number.
     */
    private static final String[] MONTHARRAY = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct",
        "Nov", "Dec" };
    private TextView mCustomNameTv;
    
    private TextView mDateTv;
    
    private TextView mQuestionTitleTv;
    
    private TextView mQuestionTv;
    
    private ListView mListView;
    
    private int mCurPage = 1;
    
    private AnswerListAdapter mAdapter;
    
    private List<QAanswerItem> mListData = new ArrayList<QAanswerItem>();
    
    private QAItem mItem;
    
    private EditText mReplyEditView;
    
    private ImageView qa_answer_reply_send;
    
    private RelativeLayout answer_gate_rl;
    
    private ImageView answer_gate_tv;
    
    private ImageView qa_reply_backBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_qa_answer_reply);
        // With no question there is nothing to show, so the activity finishes and returns before
        // initViews, which reads mItem's fields.
        mItem = (QAItem)getIntent().getSerializableExtra("item");
        if (mItem == null) {
            finish();
            return;
        }
        initViews();
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qa_reply_back_btn:
                finish();
                overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
                break;
            case R.id.qa_answer_reply_send:
                String replyText = mReplyEditView.getText().toString().trim();
                submitReply(replyText);
                break;
            default:
                break;
        }
    }
    
    private void initViews() {
        mListView = findViewById(R.id.qa_answer_list_view);
        // The header is added before setAdapter, since older ListView versions only accept header
        // views in that order.
        LinearLayout listHeader =
            (LinearLayout)mInflater.inflate(R.layout.header_qa_answer_reply, null);
        mListView.addHeaderView(listHeader);
        // The adapter keeps a reference to mItem.answer_list itself, which onSuccess extends
        // before it calls notifyDataSetChanged.
        mAdapter = new AnswerListAdapter(this, mItem.answer_list);
        mListView.setAdapter(mAdapter);
        
        mCustomNameTv = listHeader.findViewById(R.id.qa_header_custom_name);
        mDateTv = listHeader.findViewById(R.id.qa_header_date);
        answer_gate_rl = listHeader.findViewById(R.id.qa_header_answer_gate_rl);
        answer_gate_rl.setVisibility(View.GONE);
        mQuestionTitleTv = listHeader.findViewById(R.id.qa_header_question_title);
        mQuestionTv = listHeader.findViewById(R.id.qa_header_question);
        answer_gate_tv = listHeader.findViewById(R.id.qa_header_answer_gate);
        qa_reply_backBtn = findViewById(R.id.qa_reply_back_btn);
        qa_reply_backBtn.setOnClickListener(this);
        
        answer_gate_tv.setVisibility(View.GONE);
        mReplyEditView = findViewById(R.id.qa_reply_edit_view);
        mReplyEditView.addTextChangedListener(mReplyEditWatcher);
        mReplyEditView.setOnEditorActionListener(mReplyEditActionListener);
        
        qa_answer_reply_send = findViewById(R.id.qa_answer_reply_send);
        qa_answer_reply_send.setOnClickListener(this);
        // The send button starts disabled, and mReplyEditWatcher enables it once the trimmed text
        // is not empty.
        qa_answer_reply_send.setImageResource(R.drawable.ic_send_disabled);
        qa_answer_reply_send.setEnabled(false);
        qa_answer_reply_send.setClickable(false);
        
        mCustomNameTv.setText(mItem.customer_name);
        mDateTv.setText(mItem.formated_date);
        mQuestionTitleTv.setText(mItem.question_title);
        mQuestionTv.setText(mItem.question_text);
    }
    
    private TextWatcher mReplyEditWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The whole field is re-read and trimmed, so input made only of spaces keeps the
            // button disabled. Example: "  " trims to length 0, so the button is disabled; " a"
            // trims to length 1, so it is enabled.
            String replyTxt = mReplyEditView.getText().toString().trim();
            if (replyTxt.length() >= 1) {
                qa_answer_reply_send.setImageResource(R.drawable.ic_send_enabled);
                qa_answer_reply_send.setClickable(true);
                qa_answer_reply_send.setEnabled(true);
            } else {
                qa_answer_reply_send.setImageResource(R.drawable.ic_send_disabled);
                qa_answer_reply_send.setClickable(false);
                qa_answer_reply_send.setEnabled(false);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
        }
    };
    
    private TextView.OnEditorActionListener mReplyEditActionListener = new TextView.OnEditorActionListener() {
        
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // The keyboard's send action submits through the same path as the button. Returning
            // false leaves the action unconsumed, so default handling still runs.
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
     * Empty text is ignored. If jumpLoginForResult returns true, nothing is sent here;
     * onActivityResult re-reads the field and calls this method again after an OK result for
     * request code 555. Otherwise the stored nickname is sent as the author name, and a progress
     * bar stays until onSuccess or onFailure hides it.
     */
    private void submitReply(final String replyText) {
        if (TextUtils.isEmpty(replyText)) {
            return;
        }
        if (!AppUtil.jumpLoginForResult(this, "fromReviews", 555)) {
            String defaultName = FileUtil.loadString("pref_nickname_or_defaultname");
            QaRelyRequest qaRelyRequest = new QaRelyRequest(this);
            qaRelyRequest.post(mItem.item_id, String.valueOf(mItem.question_id), defaultName, replyText);
            showProgressBar();
        }
    }
    
    /**
     * Holds a row's child views and is stored in the row's tag, so recycled rows skip
     * findViewById.
     */
    static class AnswerHolder {
        TextView qa_item_answer_txt;
        
        TextView answer_custom_name_tv;
        
        ImageView answer_from_litb_im;
        
        TextView answer_item_date;
    }
    
    class AnswerListAdapter extends BaseAdapter {
        List<QAanswerItem> mDataList;
        
        Context mContext;
        
        AnswerListAdapter(Context context, List<QAanswerItem> list) {
            mDataList = list;
            mContext = context;
        }
        
        @Override
        public int getCount() {
            return mDataList.size();
        }
        
        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AnswerHolder holder;
            // Only a new row is inflated and tagged; a recycled convertView reuses the holder
            // stored in its tag.
            if (convertView == null) {
                holder = new AnswerHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_qa_answer, null);
                holder.qa_item_answer_txt = convertView.findViewById(R.id.qa_item_answer_txt);
                holder.answer_from_litb_im = convertView.findViewById(R.id.answer_from_litb_im);
                holder.answer_custom_name_tv = convertView.findViewById(R.id.answer_custom_name_tv);
                holder.answer_item_date = convertView.findViewById(R.id.answer_item_date);
                convertView.setTag(holder);
            } else {
                holder = (AnswerHolder)convertView.getTag();
            }
            holder.qa_item_answer_txt.setText(mDataList.get(position).answer_text);
            holder.answer_custom_name_tv.setText(mDataList.get(position).custom_name);
            holder.answer_item_date.setText(mDataList.get(position).formated_date);
            // The icon is shown only for answers flagged answer_is_admin and hidden for all other
            // answers.
            holder.answer_from_litb_im.setVisibility(mDataList.get(position).answer_is_admin ? View.VISIBLE : View.GONE);
            return convertView;
        }
        
    }
    
    /**
     * On failure only the progress bar is hidden. The text stays in the field so the user can send
     * it again.
     */
    @Override
    public void onFailure(RequestType requestType, Object result) {
        hideProgressBar();
    }
    
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_QA_REPLY:
                hideProgressBar();
                // The new answer is built from the edit box rather than from the response, so the
                // field must be cleared only after this step. Its date comes from getCurrentTime,
                // and answer_is_admin is always false.
                QAanswerItem answerItem = new QAanswerItem();
                answerItem.question_id = String.valueOf(mItem.question_id);
                answerItem.answer_is_admin = false;
                answerItem.custom_name = FileUtil.loadString("pref_nickname_or_defaultname");
                answerItem.formated_date = getCurrentTime();
                answerItem.answer_text = mReplyEditView.getText().toString().trim();
                mItem.answer_list.add(answerItem);
                mAdapter.notifyDataSetChanged();
                AppUtil.hideKeyboard(this);
                mReplyEditView.setText("");
                
                Intent intent = new Intent();
                // This action goes through the local broadcast manager to any receivers registered
                // for it in this app, so they can reload their Q&A data.
                intent.setAction("com.zalleren.ACTION_REFRESH_QA_ANSWER");
                BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }
    
    /**
     * get the current time for a comment in the format MMM dd, yyyy, using the default time zone. The month is
     * formatted as a number and mapped to Jan/Feb/Mar... through MONTHARRAY.
     *
     * @return current time as text
     */
    private String getCurrentTime() {
        // Example: a month formatted as "05" gives index 5 and MONTHARRAY[4], "May". The day and
        // year pattern starts with a space, so joining the parts reads "May dd, yyyy".
        SimpleDateFormat sdf = new SimpleDateFormat(" dd, yyyy", Locale.US);
        SimpleDateFormat theSdf = new SimpleDateFormat("MM", Locale.US);
        TimeZone timeZoneNY = TimeZone.getDefault();
        sdf.setTimeZone(timeZoneNY);
        theSdf.setTimeZone(timeZoneNY);
        int index = Integer.parseInt(theSdf.format(new Date()));
        String mm = MONTHARRAY[index - 1];
        String dd = sdf.format(new Date());
        return mm + dd;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 555 is handled, which is the login that submitReply started. The reply
        // is retried using whatever text is in the field now.
        if (resultCode == RESULT_OK) {
            if (requestCode == 555) {
                String replyText = mReplyEditView.getText().toString().trim();
                submitReply(replyText);
            }
        }
    }
    
}
