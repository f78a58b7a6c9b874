/*
 * Runs a search screen made of a text field, a panel of top keywords and recent searches, and an
 * autocomplete list, showing either the panel or the list. Each edit to the field posts a delayed
 * Handler message with what 1; when it fires, an autocomplete request is sent and onSuccess fills
 * the list and brings it to the front. Clearing the field brings back the keyword panel. Pressing
 * the keyboard search action, or tapping a keyword, history entry or suggestion, goes through
 * doSearch, which logs an event, records the term in history, refreshes the history chips and
 * opens the product list screen. On pause, pending messages and requests are dropped and history
 * is saved.
 */
package com.zalleren.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.AutoCompleteResult;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.search.AutoCompleteRequest;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.SearchProductListActivity;
import com.zalleren.android.ui.adapter.SearchKeywordAdapter;
import com.zalleren.android.ui.widget.linewrap.LineWrapView;
import com.zalleren.android.util.SearchManager;
import com.zalleren.android.util.Track;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.util.TextUtils;

public class SearchFragment extends HomeBaseFragment implements View.OnClickListener {
	private static final ILogger logger = LoggerFactory.getLogger("SearchFragment");

	/**
	 * Created once with the fragment, not per view, so keywords and history live in this object
	 * across view recreation.
	 */
	private final SearchManager mSearchManager = new SearchManager();
	private EditText mSearchEdit;
	private ScrollView mSearchSuggestions;
	private LinearLayout mTopKeyWordLayout;
	private LineWrapView mTopKeyWordList;
	private LinearLayout mSearchHistoryLayout;
	private LineWrapView mSearchHistoryList;
	private ListView mSearchAutofillSuggestions;
	private ArrayAdapter<String> mSearchAutofillAdapter;
	private ImageView mClearBtn;
	private TextView mHistoryTitle;
	/**
	 * Messages with what 1 carry the typed text in obj. Returning false lets the Handler's own
	 * handleMessage run after this callback.
	 */
	private final Handler mUiHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1) {
				requestSearchAutofillSuggestions((String) msg.obj);
			}
			return false;
		}
	});

	private TextView mTopKeywordTitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_search, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	/**
	 * Casts the host to RootActivity only when mLightNavActionBarWrapper is set, so a wrapper
	 * implies a RootActivity host. It sets title margin 1, which onHiddenChanged resets to 0 on
	 * hide.
	 */
	private void initTitle() {
		if (mLightNavActionBarWrapper != null) {
			((RootActivity) getActivity()).setTitleMargin(1);
			((RootActivity) getActivity()).setFrgContentMarginTop(0);
			((RootActivity) mContext).setFrgContentMarginBottomTabHeight();
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing the fragment again re-applies the title margins, re-reads the hint and section
		// titles from resources, and rebuilds the top-keyword chips from the current keyword list.
		if (!hidden) {
			initTitle();
			String hint = getResources().getString(R.string.search_dialog_key_hint);
			mSearchEdit.setHint(hint);
			mTopKeywordTitle.setText(getResources().getString(R.string.search_top_searches));
			mHistoryTitle.setText(getResources().getString(R.string.search_recent_title));
			refreshTopKeyWord();
		} else {
			((RootActivity) getActivity()).setTitleMargin(0);
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		// Drops a queued autocomplete message so no request starts after the fragment stops being
		// active.
		mUiHandler.removeMessages(1);
		// Passes this fragment to cancelAll, the same object given to AutoCompleteRequest as its
		// callback.
		HttpManager.getInstance().cancelAll(this);
		// Search history is written out here as well, since onDestroy may never run.
		mSearchManager.writeSearchHistories();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Search history is also written out here, when the fragment is destroyed.
		mSearchManager.writeSearchHistories();
	}

	private void initView(View view) {
		view.findViewById(R.id.title_bar_left).setOnClickListener(this);
		// The back button in the title bar finishes the activity in onClick; it is hidden when the
		// host is a RootActivity and shown otherwise.
		if (mContext instanceof RootActivity) {
			view.findViewById(R.id.title_bar_left).setVisibility(View.GONE);
		} else {
			view.findViewById(R.id.title_bar_left).setVisibility(View.VISIBLE);
		}
		mSearchEdit = view.findViewById(R.id.search_key);
		mSearchEdit.requestFocus();
		mSearchEdit.addTextChangedListener(mSearchEditWatcher);
		mSearchEdit.setOnEditorActionListener(mSearchEditorActionListener);
		mClearBtn = view.findViewById(R.id.search_clear);
		mClearBtn.setOnClickListener(this);
		mTopKeywordTitle = view.findViewById(R.id.search_category_top_teams_title);
		mHistoryTitle = view.findViewById(R.id.search_recent_title);
		mSearchSuggestions = view.findViewById(R.id.search_suggestions);
		initSearchKeywordLayout(view);
		initSearchHistoryLayout(view);
		// Starts empty; refreshSearchAutofillSuggestions fills it from server results.
		mSearchAutofillAdapter = new ArrayAdapter<String>(mContext, R.layout.search_suggestion_list_item_text);
		mSearchAutofillSuggestions = view.findViewById(R.id.auto_complete_list);
		mSearchAutofillSuggestions.setAdapter(mSearchAutofillAdapter);
		mSearchAutofillSuggestions.setOnItemClickListener(mSearchAutofillClickListener);
		initTitle();
	}

	private void showSearchSuggestion() {
		mSearchSuggestions.setVisibility(View.VISIBLE);
		mSearchAutofillSuggestions.setVisibility(View.GONE);
	}

	private void showSearchAutofillSuggestion() {
		mSearchSuggestions.setVisibility(View.GONE);
		mSearchAutofillSuggestions.setVisibility(View.VISIBLE);
	}

	private void initSearchKeywordLayout(View view) {
		mTopKeyWordLayout = view.findViewById(R.id.search_category_top_teams_content);
		mTopKeyWordList = view.findViewById(R.id.search_category_top_teams_list);
		ArrayList<String> searchKeywordList = mSearchManager.getSearchKeywords();
		// With no keywords the whole section is hidden and no adapter is set; refreshTopKeyWord
		// can show it later.
		if (searchKeywordList.size() > 0) {
			mTopKeyWordList.setDividerWidth((int) getResources().getDimension(R.dimen.wrap_line_divider));
			mTopKeyWordList.setDividerHeight((int) getResources().getDimension(R.dimen.wrap_line_divider));
			SearchKeywordAdapter adapter = new SearchKeywordAdapter(mContext, searchKeywordList);
			mTopKeyWordList.setAdapter(adapter);
			mTopKeyWordList.setOnItemClickListener(mSearchKeywordClickListener);
		} else {
			mTopKeyWordLayout.setVisibility(View.GONE);
		}

		// Hide the soft keyboard when the keyword area is touched
		mTopKeyWordLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returns true only when the keyboard was actually hidden, which also consumes the
				// touch; with no focused view the touch passes on.
				boolean result = false;
				FragmentActivity activity = getActivity();
				if (activity != null) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					View currentFocus = activity.getCurrentFocus();
					if (currentFocus != null) {
						result = imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return result;
			}
		});
	}

	private void initSearchHistoryLayout(View view) {
		mSearchHistoryLayout = view.findViewById(R.id.search_history);
		mSearchHistoryList = view.findViewById(R.id.search_history_list);
		LinkedList<String> searchHistories = mSearchManager.getSearchHistories();

		// An empty history hides its section here; otherwise refreshSearchHistoryData builds the
		// chips.
		if (searchHistories.size() == 0) {
			mSearchHistoryLayout.setVisibility(View.GONE);
		} else {
			refreshSearchHistoryData();
		}
	}

	private void refreshTopKeyWord() {
		// The view fields are null until initView has run, so a call before then does nothing.
		if ((mTopKeyWordList != null) && (mSearchManager != null) && (mTopKeyWordLayout != null)) {
			ArrayList<String> searchKeywordList = mSearchManager.getSearchKeywords();
			if (searchKeywordList.size() > 0) {
				// Unlike initSearchKeywordLayout, this also makes the section visible again if it
				// was hidden earlier.
				mTopKeyWordLayout.setVisibility(View.VISIBLE);
				mTopKeyWordList.setDividerWidth((int) getResources().getDimension(R.dimen.wrap_line_divider));
				mTopKeyWordList.setDividerHeight((int) getResources().getDimension(R.dimen.wrap_line_divider));
				SearchKeywordAdapter adapter = new SearchKeywordAdapter(mContext, searchKeywordList);
				mTopKeyWordList.setAdapter(adapter);
				mTopKeyWordList.setOnItemClickListener(mSearchKeywordClickListener);
			} else {
				mTopKeyWordLayout.setVisibility(View.GONE);
			}
		}
	}

	private void refreshSearchHistoryData() {
		if (mSearchHistoryList != null && mSearchManager != null && mSearchHistoryLayout != null) {
			LinkedList<String> searchHistories = mSearchManager.getSearchHistories();
			ArrayList<String> searchArray = new ArrayList<String>();
			if (searchHistories.size() > 0) {
				mSearchHistoryLayout.setVisibility(View.VISIBLE);

				// Both branches produce the same copy of the history in the same order.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					for (String history : searchHistories) {
						searchArray.add(history);
					}
				} else {
					searchArray.addAll(searchHistories);
				}

				mSearchHistoryList.setDividerWidth((int) getResources().getDimension(R.dimen.wrap_line_divider));
				mSearchHistoryList.setDividerHeight((int) getResources().getDimension(R.dimen.wrap_line_divider));
				// Chips are built from this copy, while the click listener reads position i from
				// getSearchHistories, so both must hold the same order.
				SearchKeywordAdapter adapter = new SearchKeywordAdapter(mContext, searchArray);
				mSearchHistoryList.setAdapter(adapter);
				mSearchHistoryList.setOnItemClickListener(mSearchHistoryClickListener);
			} else {
				mSearchHistoryLayout.setVisibility(View.GONE);
			}
		}
	}

	// Delays the autocomplete request while the user keeps typing
	private void getSearchAutofillSuggestions(String input) {
		long delayMillis = 500;
		// Each keystroke is queued with a 500 ms delay; while a request is still queued, each new
		// keystroke replaces it and waits 500 ms. Typing "a", "b", "c" within 500 ms sends only
		// "abc".
		if (mUiHandler.hasMessages(1)) {
			mUiHandler.removeMessages(1);
			delayMillis = 500;
		}
		// obtainMessage puts the text in obj, which the Handler callback passes to
		// requestSearchAutofillSuggestions.
		mUiHandler.sendMessageDelayed(mUiHandler.obtainMessage(1, input), delayMillis);
	}

	private void requestSearchAutofillSuggestions(String input) {
		// The fragment is the request's callback; onSuccess handles the
		// TYPE_KEYWORDS_AUTOCOMPLETE_GET result.
		AutoCompleteRequest request = new AutoCompleteRequest(this);
		request.get(input);
	}

	private void refreshSearchAutofillSuggestions(ArrayList<String> autofillSuggestions) {
		// An empty result leaves the previous suggestions and whichever panel is showing
		// unchanged.
		if (autofillSuggestions.size() > 0) {
			mSearchAutofillAdapter.clear();

			// ArrayAdapter.addAll(Collection) exists only from API 11, so older devices add items
			// one at a time.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				for (String autofillSuggestion : autofillSuggestions) {
					mSearchAutofillAdapter.add(autofillSuggestion);
				}
			} else {
				mSearchAutofillAdapter.addAll(autofillSuggestions);
			}

			// Redraws the list after clear and add before it is made visible.
			mSearchAutofillAdapter.notifyDataSetChanged();
			showSearchAutofillSuggestion();
		}
	}

	private void doSearch(String input) {
		// Rejects null, empty and blank input; "  " trims to length 0 and returns before anything
		// is logged or stored.
		if (TextUtils.isEmpty(input) || (input.trim().length() == 0)) {
			return;
		}
		Bundle params = new Bundle();
		params.putString("fb_search_string", input);
		// Logs the raw query as the search string of a search event before the term is stored.
		Track.getSingleton().getAppEventsLogger().logEvent("fb_mobile_search", params);
		logger.d("search " + input);
		// The term is stored first so the refresh just after it already shows it as a chip.
		mSearchManager.addHistory(input);
		refreshSearchHistoryData();

		// The query becomes both title and query of the list screen, passed under the "data"
		// extra; mFromType marks it as coming from search.
		ProductListData productListData = new ProductListData();
		productListData.mTitle = input;
		productListData.mFromType = "search";
		productListData.mQuery = input;

		Intent intent = new Intent(mContext, SearchProductListActivity.class);
		intent.putExtra("data", productListData);
		startActivity(intent);
	}

	private final TextWatcher mSearchEditWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
			// Reads the whole field, so every edit schedules a request for the full current text.
			// INVISIBLE keeps the clear button's space in the layout.
			String searchWord = mSearchEdit.getText().toString();
			if (searchWord.length() > 0) {
				mClearBtn.setVisibility(View.VISIBLE);
				getSearchAutofillSuggestions(searchWord);
			} else {
				mClearBtn.setVisibility(View.INVISIBLE);
				showSearchSuggestion();
			}

		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	};

	private final TextView.OnEditorActionListener mSearchEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			boolean result = false;
			// Only the search action is handled; other actions return false so the default
			// handling still runs.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				String input = textView.getText().toString();
				doSearch(input);
				result = true;
			}
			return result;
		}
	};

	private final AdapterView.OnItemClickListener mSearchKeywordClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// Position i indexes the keyword list the chips were built from, so both must come
			// from the same SearchManager data in the same order.
			ArrayList<String> keywordList = mSearchManager.getSearchKeywords();
			String searchWord = keywordList.get(i);
			doSearch(searchWord);
			// setText runs after doSearch and fires onTextChanged, which shows the clear button
			// and schedules an autocomplete request for the chosen word.
			mSearchEdit.setText(searchWord);
		}
	};

	private final AdapterView.OnItemClickListener mSearchHistoryClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			LinkedList<String> historyList = mSearchManager.getSearchHistories();
			String searchWord = historyList.get(i);

			doSearch(searchWord);
			mSearchEdit.setText(searchWord);
		}
	};

	private final AdapterView.OnItemClickListener mSearchAutofillClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
			// Reads the suggestion from the adapter, the same data the list is showing.
			String searchWord = mSearchAutofillAdapter.getItem(i);
			doSearch(searchWord);
			mSearchEdit.setText(searchWord);
		}
	};

	@Override
	public void onSuccess(RequestType requestType, Object result) {
		switch (requestType) {
		case TYPE_KEYWORDS_AUTOCOMPLETE_GET:
			// A late response is ignored once the field is empty, so it cannot replace the keyword
			// panel the user returned to by clearing.
			String searchWord = mSearchEdit.getText().toString();
			if (searchWord != null && searchWord.length() != 0) {
				// The cast relies on this request type always delivering an AutoCompleteResult.
				AutoCompleteResult autoCompleteResult = (AutoCompleteResult) result;
				refreshSearchAutofillSuggestions(autoCompleteResult.resultList);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onFailure(RequestType requestType, Object errorHandle) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			if (getActivity() != null) {
				getActivity().finish();
			}
			break;
		case R.id.search_clear:
			// setText("") fires onTextChanged, which hides the clear button and shows the keyword
			// panel; the call after it shows the same panel again.
			mSearchEdit.setText("");
			showSearchSuggestion();
			break;
		default:
			break;
		}
	}
}
