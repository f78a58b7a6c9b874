/*
 * Collects a product question (title, detail body and question type) and posts it with the product
 * id and the stored display name. The title and detail watchers write two flags that
 * onSubmitBtnClick reads, so a request is sent only when the trimmed title has at least 5
 * characters and the trimmed detail at least 30. The type dialog's adapter sets mQuestionType to
 * 1, 2 or 3. On success a local broadcast with the refresh-user-QA action is sent and the screen
 * finishes. On failure a String result is shown as a toast.
 */
package com.zalleren.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.item.ItemQASubmitRequest;
import com.zalleren.android.ui.widget.IOSBottomPopDialog;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.ToastUtil;

import java.util.ArrayList;

import org.apache.http.util.TextUtils;

public class ProductQaSubmitActivity extends SwipeBackBaseActivity {
	/**
	 * Product shown in the header and the source of the posted item id; when it is null the header
	 * keeps its layout defaults and an empty id is posted.
	 */
	private UserReview mItemInfo;
	private TextView mTitlePromptTv;
	private EditText mTitleEdit;
	private TextView mDetailPromptTv;
	private EditText mDetailEdit;
	private RelativeLayout mTypeLayout;
	private TextView mTypeTitleTv;
	private TextView mCustomNameTv;
	private TextView mSubmitBtn;
	private Dialog mPopDialog = null;
	/**
	 * One-based index into the type list built in showTypeSelectDialog: 1 product, 2 payment, 3
	 * shipping.
	 */
	private int mQuestionType;
	/**
	 * Written only by the two text watchers and read by onSubmitBtnClick; both must be true before
	 * a request is sent.
	 */
	private boolean mIsQuestionTitleOK;
	private boolean mIsQuestionDetailOK;
	/**
	 * One listener serves both the type row and the submit button, and routes the click by view
	 * id.
	 */
	private NoDoubleClickListener mOnClickListener = new NoDoubleClickListener() {
		@Override
		public void onNoDoubleClick(View v) {
			switch (v.getId()) {
			case R.id.layout_type:
				showTypeSelectDialog();
				break;
			case R.id.submit_btn:
				onSubmitBtnClick();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_qa_submit);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// Both flags start false, so submit does nothing until each watcher has seen valid text.
		mIsQuestionTitleOK = false;
		mIsQuestionDetailOK = false;

		// Get intent data
		if (savedInstanceState != null) {
			mItemInfo = (UserReview) savedInstanceState.getParcelable("item_info");
		} else {
			mItemInfo = getIntent().getParcelableExtra("item_info");
		}

		// Item info layout
		RelativeLayout itemInfoLy = findViewById(R.id.layout_item_info);
		refreshItemInfo(itemInfoLy, mItemInfo);

		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Save the item info
		if (outState != null) {
			outState.putParcelable("item_info", mItemInfo);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		// The type dialog may still be open, so it is dismissed here to keep its window from
		// outliving the activity.
		if (mPopDialog != null) {
			mPopDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		switch (requestType) {
		// Only the submit response is handled; the progress bar shown by onSubmitBtnClick is
		// hidden before the screen closes.
		case TYPE_ITEMS_QA_SUBMIT:
			hideProgressBar();
			// Send message to refresh user QA
			Intent intent = new Intent();
			intent.setAction("action_refresh_user_QA");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Goes through the local broadcast manager, so only receivers in this process get it.
			BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);

			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object result) {
		hideProgressBar();
		// A null or non-String result hides the progress bar without any message.
		if (result != null && result instanceof String) {
			ToastUtil.showMessage(this, String.valueOf(result));
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag;
		// On a press, the keyboard is hidden only when AppUtil reports for both edit fields that
		// it should be hidden.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (AppUtil.isShouldHideInputMethod(mTitleEdit, ev) && AppUtil.isShouldHideInputMethod(mDetailEdit, ev)) {
				AppUtil.hideKeyboard(this);
			}
			flag = super.dispatchTouchEvent(ev);
		} else {
			// Other events take the same route as Activity's default dispatch: the window first,
			// then onTouchEvent if the window did not consume them.
			flag = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}
		return flag;
	}

	/**
	 * Caches a type row's title view in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView typeTitle;
	}

	private void refreshItemInfo(RelativeLayout itemInfoView, UserReview itemInfo) {
		if (itemInfo != null && itemInfoView != null) {
			GlideImageLoader imageLoader = new GlideImageLoader(this, R.drawable.product_placeholder);
			// Item pic
			ImageView itemImg = itemInfoView.findViewById(R.id.item_pic);
			imageLoader.loadImage(itemInfo.productImgUrl, itemImg);

			// Item name
			TextView itemName = itemInfoView.findViewById(R.id.item_name);
			// An empty name or price leaves whatever text the layout already holds.
			if (!TextUtils.isEmpty(itemInfo.productDetail)) {
				itemName.setText(itemInfo.productDetail);
			}

			// Item price
			TextView itemPrice = itemInfoView.findViewById(R.id.item_price);
			if (!TextUtils.isEmpty(itemInfo.productPrice)) {
				itemPrice.setText(itemInfo.productPrice);
			}
		}
	}

	private void initView() {
		findViewById(R.id.nav_btn).setOnClickListener(mBackListener1);

		// Title edit
		mTitlePromptTv = findViewById(R.id.content_limit_tip_title);
		String limitStr = getResources().getString(R.string.text_count_limit);
		// The second argument is the remaining count. With no text it equals the maximum, which
		// matches what setPromptTextString later shows.
		mTitlePromptTv.setText(String.format(limitStr, 0, 100));

		mTitleEdit = findViewById(R.id.addreviews_title_qa);
		mTitleEdit.addTextChangedListener(mTitleTextWatcher);

		// Detail edit
		mDetailPromptTv = findViewById(R.id.content_limit_tip_detail);
		limitStr = getResources().getString(R.string.text_count_limit);
		mDetailPromptTv.setText(String.format(limitStr, 0, 3000));

		mDetailEdit = findViewById(R.id.addreviews_detail);
		mDetailEdit.addTextChangedListener(mDetailTextWatcher);
		mDetailEdit.setOnEditorActionListener(mDetailEditActionListener);

		// The user custom info
		String custom = FileUtil.loadString("pref_nickname_or_defaultname");
		mCustomNameTv = findViewById(R.id.tv_consumer_name);
		mCustomNameTv.setText(custom);

		// The question type list
		mQuestionType = 1;
		mTypeLayout = findViewById(R.id.layout_type);
		mTypeLayout.setOnClickListener(mOnClickListener);

		mTypeTitleTv = findViewById(R.id.tv_type_content);
		mTypeTitleTv.setText(getResources().getString(R.string.qa_type_product));

		// The submit button
		mSubmitBtn = findViewById(R.id.submit_btn);
		mSubmitBtn.setOnClickListener(mOnClickListener);
	}

	private void onSubmitBtnClick() {
		// Nothing happens, and nothing is shown, while either field is too short. The lengths were
		// checked on trimmed text, but the untrimmed text is posted.
		if (mIsQuestionTitleOK && mIsQuestionDetailOK) {
			// Send item QA-submit request
			String itemId = "";
			if (mItemInfo != null && !TextUtils.isEmpty(mItemInfo.pid)) {
				itemId = mItemInfo.pid;
			}

			ItemQASubmitRequest postRequest = new ItemQASubmitRequest(ProductQaSubmitActivity.this);
			postRequest.post(itemId, mCustomNameTv.getText().toString(), mTitleEdit.getText().toString(), mDetailEdit.getText().toString(), mQuestionType);
			// Hidden again in onSuccess or onFailure.
			showProgressBar();
		}
	}

	/**
	 * A new dialog and adapter are built on every tap, and mPopDialog is replaced. The order of
	 * the list decides the value of mQuestionType.
	 */
	private void showTypeSelectDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_menu_list, null);
		ListView menuList = view.findViewById(R.id.ios_list);
		// Init adapter data
		ArrayList<String> typeList = new ArrayList<String>();
		typeList.add(getResources().getString(R.string.qa_type_product));
		typeList.add(getResources().getString(R.string.qa_type_payment));
		typeList.add(getResources().getString(R.string.qa_type_shipping));

		// Set adapter and event
		QaSubmitTypeSelectAdapter typeAdapter = new QaSubmitTypeSelectAdapter(typeList);
		menuList.setAdapter(typeAdapter);
		menuList.setOnItemClickListener(typeAdapter);

		// Kept so that a row click or onDestroy can dismiss it.
		mPopDialog = IOSBottomPopDialog.showAlert(view);
	}

	// Set prompt string
	private void setPromptTextString(int currCount, int maxCount, TextView promptTv) {
		String limitStr = getResources().getString(R.string.text_count_limit);
		String txt = String.format(limitStr, currCount, maxCount - currCount);
		// A gray span covers as many leading characters of the formatted text as currCount has
		// digits; for 12 that is the first 2. A count of 0 gets plain text.
		if (currCount > 0 && String.valueOf(currCount).length() > 0) {
			SpannableStringBuilder spanableString = new SpannableStringBuilder(txt);
			ForegroundColorSpan span = new ForegroundColorSpan(Color.GRAY);
			spanableString.setSpan(span, 0, String.valueOf(currCount).length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			promptTv.setText(spanableString);
		} else {
			promptTv.setText(txt);
		}
	}

	/**
	 * Acts as both the list's adapter and its click handler, so a tap can update the outer
	 * activity's type state and dismiss its dialog.
	 */
	private class QaSubmitTypeSelectAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		ArrayList<String> mTypeList;

		public QaSubmitTypeSelectAdapter(ArrayList<String> typeList) {
			this.mTypeList = typeList;
		}

		@Override
		public int getCount() {
			return mTypeList == null ? 0 : mTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTypeList == null ? null : mTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means a fresh row to inflate and tag; otherwise the recycled
			// row's holder is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_qa_submit_type, null);
				holder.typeTitle = convertView.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String title = (String) getItem(position);
			// An empty title leaves the row's previous text, which on a recycled row may be
			// another type's label.
			if (!TextUtils.isEmpty(title)) {
				holder.typeTitle.setText(title);
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String selectTitle = (String) getItem(position);
			if (!TextUtils.isEmpty(selectTitle)) {
				// Position 0, 1 or 2 becomes type 1, 2 or 3. An empty title leaves the previous
				// type unchanged.
				mQuestionType = position + 1; // [1, 2, 3]
				mTypeTitleTv.setText(selectTitle);
			}
			// The dialog closes on any tap, whether or not the type changed.
			if (mPopDialog != null) {
				mPopDialog.dismiss();
			}
		}

	}

	private TextWatcher mTitleTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Reads the field itself and trims it, so spaces do not count. For example, "  abcd "
			// has 4 characters, which is below 5, so the title fails.
			String inputStr = mTitleEdit.getText().toString().trim();
			int currCount = inputStr.length();
			// Either field falling short resets the button to the disabled background. The enabled
			// background is set only when the other flag is already true. The background only
			// changes how the button looks; onSubmitBtnClick checks the flags itself.
			if (currCount < 5) {
				mIsQuestionTitleOK = false;
				mSubmitBtn.setBackgroundResource(R.drawable.bg_button_disabled);
			} else {
				mIsQuestionTitleOK = true;
				if (mIsQuestionDetailOK) {
					mSubmitBtn.setBackgroundResource(R.drawable.bg_button_enabled);
				}
			}
			// The title allows 100 characters; the prompt shows the count and what remains.
			setPromptTextString(currCount, 100, mTitlePromptTv);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Do nothing
		}
	};

	private TextWatcher mDetailTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Do nothing
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String inputStr = mDetailEdit.getText().toString().trim();
			int currCount = inputStr.length();
			// The detail needs at least 30 trimmed characters; otherwise it mirrors the title
			// watcher.
			if (currCount < 30) {
				mIsQuestionDetailOK = false;
				mSubmitBtn.setBackgroundResource(R.drawable.bg_button_disabled);
			} else {
				mIsQuestionDetailOK = true;
				if (mIsQuestionTitleOK) {
					mSubmitBtn.setBackgroundResource(R.drawable.bg_button_enabled);
				}
			}
			// The detail allows 3000 characters.
			setPromptTextString(currCount, 3000, mDetailPromptTv);
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Do nothing
		}
	};

	private TextView.OnEditorActionListener mDetailEditActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean flag;
			// The keyboard's Done action runs the same checked submit as the button and consumes
			// the event. Other actions return false so default handling continues.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				// Handle submit task
				onSubmitBtnClick();
				flag = true;
			} else {
				flag = false;
			}
			return flag;
		}
	};
}
