/*
 * Shows the user's one saved payment card and lets them delete it. onCreate builds the view with
 * everything hidden, then loadPayment starts a token fetch and shows progress. The async onSuccess
 * or onFailure callback hides progress and calls refreshData, which shows either the card row with
 * its edit button or the retry layout. Edit mode reveals the delete button. Confirming the dialog
 * removes the card by its subscription id, and a successful removal closes the screen.
 */
package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

import com.zalleren.android.R;
import com.zalleren.android.model.CheckOut.Token;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.cardToken.TokenGetRequest;
import com.zalleren.android.request.cardToken.TokenRemoveRequest;
import com.zalleren.android.ui.view.AlertDialog;
import com.zalleren.android.util.AppUtil;

public class ManagePaymentActivity extends SwipeBackBaseActivity {
	private ImageView edit;
	private ImageView cardImage;
	private TextView cardName;
	private TextView cardNo;
	private View paymentContainer;
	private View delete;
	private RelativeLayout noResult;
	/**
	 * Holds the token from the last successful fetch. It stays null until one arrives, so both the
	 * delete handler and refreshData test it before use.
	 */
	private Token mToken = null;
	/**
	 * Edit mode decides whether the delete button is visible. The edit button toggles it and the
	 * back key clears it.
	 */
	private boolean isEdit = false;
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.checkout_edit:
				isEdit = !isEdit;
				refreshEdit();
				break;
			case R.id.title_back:
				finish();
				ManagePaymentActivity.this.overridePendingTransition(R.anim.back_in, R.anim.back_out);
				break;
			case R.id.payment_delete:
				// Without a loaded token there is nothing to delete, so the tap is ignored. The
				// dialog's positive button calls removePayment, which reads this token's
				// subscription id.
				if(mToken != null){
					AlertDialog.Builder builder = new AlertDialog.Builder(ManagePaymentActivity.this);
					builder.setDialogMessage(ManagePaymentActivity.this.getString(R.string.manage_payment_delete_txt));
					builder.setPositiveBut(ManagePaymentActivity.this.getString(R.string.sure), new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							removePayment();
						}
					});
					builder.setNegativeBut(ManagePaymentActivity.this.getString(R.string.cancel), null);
					builder.create().show();
				}
				break;
			// The retry layout hides itself before reloading, so it reappears only if the new
			// fetch still yields no card.
			case R.id.layout_load_again:
				noResult.setVisibility(View.GONE);
				loadPayment();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_manage_payment);
		
		initView();
		
		loadPayment();
	}
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key acts. In edit mode, back just leaves edit
		// mode instead of closing the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			if(isEdit){
				isEdit = false;
				refreshEdit();
			} else {
				finish();
				overridePendingTransition(R.anim.back_in, R.anim.back_out);
			}
		}
		return false;
	}

	private void initView() {
		findViewById(R.id.title_back).setOnClickListener(mOnClickListener);
		
		delete = findViewById(R.id.payment_delete);
		delete.setOnClickListener(mOnClickListener);
		
		edit = findViewById(R.id.checkout_edit);
		edit.setOnClickListener(mOnClickListener);
		
		cardImage = findViewById(R.id.cs_icon);
		cardName = findViewById(R.id.card_name);
		cardNo = findViewById(R.id.card_no);
		
		noResult = findViewById(R.id.layout_load_again);
		noResult.setOnClickListener(mOnClickListener);
		
		paymentContainer = findViewById(R.id.layout_manage_payment);
		// The card, edit button and retry layout start hidden so nothing shows until the first
		// fetch answers. refreshEdit then sets the icon and delete visibility for the initial
		// non-edit state.
		paymentContainer.setVisibility(View.GONE);
		
		edit.setVisibility(View.GONE);
		noResult.setVisibility(View.GONE);
		
		refreshEdit();
	}

	private void refreshEdit() {
		if(isEdit){
			edit.setImageResource(R.drawable.btn_cartdone);
			delete.setVisibility(View.VISIBLE);
		} else {
			edit.setImageResource(R.drawable.btn_edit);
			delete.setVisibility(View.GONE);
		}
	}
	
	private void refreshData(){
		// A token without a card type counts as no card, because the icon lookup needs the type.
		if(mToken != null && mToken.card_type != null){
			// The icon is looked up by name: card type "VISA" gives "cs_visa". Locale.US keeps the
			// lowercase form independent of the device language.
			int resId = AppUtil.getResId("cs_" + mToken.card_type.toLowerCase(Locale.US));
			cardImage.setImageResource(resId);
			cardName.setText(mToken.pname);
			cardNo.setText("***" + mToken.card_no);
			
			noResult.setVisibility(View.GONE);
			paymentContainer.setVisibility(View.VISIBLE);
			edit.setVisibility(View.VISIBLE);
		} else {
			paymentContainer.setVisibility(View.GONE);
			edit.setVisibility(View.GONE);
			noResult.setVisibility(View.VISIBLE);
		}
	}

	private void loadPayment() {
		TokenGetRequest tokenGet = new TokenGetRequest(this);
		tokenGet.get();
		
		showProgressBar();
	}
	
	private void removePayment() {
		TokenRemoveRequest tokenRemove = new TokenRemoveRequest(this);
		tokenRemove.get(mToken.subscription_id);
		
		showProgressBar();
	}
	
	@Override
	public void onSuccess(RequestType requestType,Object result) {
		hideProgressBar();
		switch (requestType) {
		case TYPE_TOKEN_GET:
			// A result that is not a Token leaves mToken as it was. refreshData then shows
			// whatever was loaded before, or the retry layout if nothing was.
			if(result instanceof Token){
				mToken = (Token)result;
			}
			refreshData();
			break;
		case TYPE_TOKEN_REMOVE:
			// A successful removal ends the screen rather than refreshing it.
			mToken = null;
			finish();
			ManagePaymentActivity.this.overridePendingTransition(R.anim.back_in, R.anim.back_out);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onFailure(RequestType requestType,Object result) {
		hideProgressBar();
		switch (requestType) {
		// Only a failed fetch changes the layout, and with no token loaded refreshData shows the
		// retry layout. A failed removal just hides progress and leaves the card on screen.
		case TYPE_TOKEN_GET:
			refreshData();
			break;
		default:
			break;
		}
	}
	
}
