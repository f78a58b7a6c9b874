/*
 * Offers a signed-out user three choices in a dialog: create an account, sign in, or skip.
 * onCreate fills the button labels and title from string resources and routes all three clicks to
 * onClick. Every choice dismisses the dialog, and the first two then open the registration or
 * login screen.
 */
package com.zalleren.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.activity.LitbLoginActivity;
import com.zalleren.android.ui.activity.RegistActivity;
import com.zalleren.android.ui.activity.RootActivity;

public class GuideDialog extends AlertDialog implements View.OnClickListener{
	
	private TextView mCreateAccount;
	private TextView mSignIn;
	private TextView mSkip;
    /**
     * The context passed in is later cast to RootActivity, so the dialog must be built from that
     * activity.
     */
    private Context context;
	public GuideDialog(Context ctx) {
		super(ctx);
		context = ctx;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they find nothing.
		setContentView(R.layout.dialog_guide_layout);
		mCreateAccount = findViewById(R.id.createaccount);
		mSignIn = findViewById(R.id.sign_in);
		mSkip = findViewById(R.id.skip);
		
		mCreateAccount.setText(context.getResources().getText(R.string.create_account));
		mSignIn.setText(context.getResources().getText(R.string.sign_in));
		mSkip.setText(context.getResources().getText(R.string.skip));
		TextView title = findViewById(R.id.title);
		// The title text uses a string resource id directly, unlike the buttons, which read their
		// text through the context's resources.
		title.setText(R.string.please_signup_first);
		
		mCreateAccount.setOnClickListener(this);
		mSignIn.setOnClickListener(this);
		mSkip.setOnClickListener(this);
		
		// Back press and outside taps close the dialog with no navigation, just like skip.
		setCancelable(true);
	}
	@Override
	public void onClick(View v) {
		// Views are told apart by id, so each clickable view must keep the id matched below.
		int id = v.getId();
		switch (id) {
		case R.id.createaccount:
			// Dismissing first closes the dialog before the registration screen opens. Starting it
			// needs a RootActivity context, or the cast throws.
			dismiss();
			Intent registerintent = new Intent(context, RegistActivity.class);
			((RootActivity)context).startActivity(registerintent);
			break;
		case R.id.sign_in:
			// Same order as account creation, but this opens the login screen.
			dismiss();
			Intent loginintent = new Intent(context, LitbLoginActivity.class);
			((RootActivity)context).startActivity(loginintent);
			break;
		case R.id.skip:
			dismiss();
			break;
		}
	}

}
