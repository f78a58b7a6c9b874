/*
 * Collects a free-text report about one object, identified by the "type" and "object_id" extras,
 * and sends it with ReportViolationZeusRequest. The send button and the keyboard Done action work
 * only while the trimmed text is non-empty, and both call submitReport. A success, a failure or a
 * missing object id each shows a toast and closes the screen two seconds later through finishDelay
 * and the activity's Handler. The back button and the back key leave with a slide-out animation.
 */
package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.R;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.review.ReportViolationZeusRequest;
import com.zalleren.android.ui.widget.IOSListView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.ToastUtil;

public class ReportViolationsActivity extends SwipeBackBaseActivity implements View.OnClickListener,
        IOSListView.IOSListViewListener, LoadingInfoView.RefreshListener {

    private EditText mReplyEditView;
    private ImageView sendImg;
    
    /**
     * Report type taken from the "type" extra, defaulting to 1 when the extra is absent.
     */
    private int mType;
    private String mObjectId;
    
    /**
     * Used here only to post the delayed close; handleMessage does nothing beyond calling super.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            super.handleMessage(msg);
        }
    };

    /**
     * Done submits the text as typed, while the send button submits it trimmed; returning false
     * still lets the default editor handling run.
     */
    private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE
                    && mReplyEditView.getText().toString().trim().length() >= 1) {
                String replyText = mReplyEditView.getText().toString();
                submitReport(replyText);
            }
            return false;
        }
    };

    /**
     * Enables the send button and shows its enabled icon only while the trimmed text has at least
     * one character.
     */
    private TextWatcher mReplyEditWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int length = mReplyEditView.getText().toString().trim().length();
            if (length < 1) {
                sendImg.setImageResource(R.drawable.ic_send_disabled);
                sendImg.setClickable(false);
                sendImg.setEnabled(false);
            } else {
                sendImg.setImageResource(R.drawable.ic_send_enabled);
                sendImg.setClickable(true);
                sendImg.setEnabled(true);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_violations);

        TextView title = findViewById(R.id.title);
        title.setText("Report Violations");

        mReplyEditView = findViewById(R.id.edittext_reply);
        mReplyEditView.addTextChangedListener(mReplyEditWatcher);
        mReplyEditView.setOnEditorActionListener(mEditorActionListener);

        sendImg = findViewById(R.id.post_send_btn);
        // The button starts disabled because the field starts empty and the watcher fires only on
        // change.
        sendImg.setClickable(false);
        sendImg.setEnabled(false);
        sendImg.setOnClickListener(this);
        
        mType = getIntent().getIntExtra("type", 1);
        mObjectId = getIntent().getStringExtra("object_id");

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.skip).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    // sends the report; its answer shows the result and closes the screen after a delay
    private void submitReport(final String replyText) {
        // A null or empty object id sends nothing, shows the no-data message and still closes
        // after the delay.
        if (mObjectId != null && !"".equals(mObjectId)) {
            showProgressBar();
            new ReportViolationZeusRequest(this).get(mType, mObjectId, replyText);
        } else {
            ToastUtil.showMessage(this, getString(R.string.no_data));
            finishDelay();
        }
    }

    /**
     * Calls activityBack 2000 ms later, so the toast stays visible before the screen closes.
     */
    public void finishDelay(){
        mHandler.postDelayed(new Runnable(){
            public void run(){
                activityBack();
            }
        }, 2000 );
    }
    
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
        case TYPE_ZEUS_REPORT_VIOLATION_GET:
            hideProgressBar();
            // A non-null status from the server is shown as it is; null falls back to the generic
            // success message.
            String status = (String) result;
            if(status != null) {
                ToastUtil.showMessage(this, status);
            } else {
                ToastUtil.showMessage(this, getString(R.string.report_success));
            }
            finishDelay();
            break;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        // Every failure gets the same no-data message and the same delayed close.
        hideProgressBar();
        ToastUtil.showMessage(this, getString(R.string.no_data));
        finishDelay();
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.back:
            activityBack();
            break;
        case R.id.post_send_btn:
            String replyText = mReplyEditView.getText().toString().trim();
            if (!"".equalsIgnoreCase(replyText)) {
                submitReport(replyText);
            }
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            activityBack();
            return true;
        }
        return false;
    }

    // ////////////////////////////////////////////////////////////////
    //
    // final exit this Module's Activity
    //
    // ////////////////////////////////////////////////////////////////
    private void activityBack() {
        finish();
        overridePendingTransition(R.anim.page_enter_from_left, R.anim.page_exit_to_right);
    }

}
