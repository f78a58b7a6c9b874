package com.zalleren.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.Message.DialogMessage;
import com.zalleren.android.service.PollingService;
import com.zalleren.android.ui.activity.NotificationActivity;
import com.zalleren.android.ui.activity.RootActivity;

public class MsgCenterDialog extends AlertDialog implements View.OnClickListener{
	
	private TextView mContentText;
	private TextView mButton;
	private TextView mTitle;
    private Context context;
    private String title;
    private String content;
    private String buttonBody;
	/**
	 * Reads msg.cssButtonBody.text right away, so msg and its cssButtonBody must not be null.
	 */
	public MsgCenterDialog(Context ctx, DialogMessage msg, int theme) {
		super(ctx, theme);
		context = ctx;
		content = msg.msg_body;
		title = msg.msg_title;
		buttonBody = msg.cssButtonBody.text;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_msgcenter_layout);
		mTitle = findViewById(R.id.title);
		mContentText = findViewById(R.id.content);
		mButton = findViewById(R.id.dialog_btn);
		
		// An empty or null button text falls back to the OK string. In that case the navigation in
		// onClick never runs.
		if(!TextUtils.isEmpty(buttonBody)) {
			mButton.setText(buttonBody);
		}else {
			mButton.setText(context.getResources().getText(R.string.ok));
		}
		findViewById(R.id.dialog_btn).setOnClickListener(this);
		mTitle.setText(title);
		mContentText.setText(content);
		
		setCancelable(true);
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.dialog_btn:
			dismiss();
			if("I know".equals(buttonBody)) {
				// Inside a RootActivity the slide menu switches to item 3. Any other context is
				// cast to PollingService, so the dialog must come from one of those two.
				if(context instanceof RootActivity) {
					((RootActivity)context).switchSlideMenuItem(3);
				}else {
					Intent it = new Intent((PollingService)context, NotificationActivity.class);
					// NEW_TASK is needed because a service context has no activity task to start
					// into.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				}
			}
			break;
		}
	}
}
