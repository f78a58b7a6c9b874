/*
 * Lets the user pick the app's country from a server-supplied list with letter sections, sticky
 * headers, a side letter bar and a search box. onCreate requests phone codes first, and only when
 * that request succeeds does onSuccess request the country list. The country result builds
 * CountryListAdapter, which then serves the rows, handles item clicks, maps section jumps and runs
 * prefix filtering. The three show methods swap the loading, error and content views, and
 * onRefresh restarts the same request chain. While a search query is active, the filter hides the
 * letter bar and the sticky headers.
 */
package com.zalleren.android.ui.activity;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.design.R;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.Country;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.request.user.UpdateUserRecommendProfile;
import com.zalleren.android.ui.view.MyLetterLinearView;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersAdapter;
import com.zalleren.android.ui.widget.stickylistview.StickyListHeadersListView;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;
import java.util.Collections;

public class CountrySelectActivity extends SwipeBackBaseActivity implements View.OnClickListener, LoadingInfoView.RefreshListener {
    private final static ILogger logger = LoggerFactory.getLogger("CountrySelectActivity");

    private TextView mTitle;
    /**
     * Null until the country list arrives; the text watcher, letter bar listener and header click
     * listener each check for that before using it.
     */
    public CountryListAdapter mCountryListAdapter;
    private LoadingInfoView mLoadingInfoView;
    private LinearLayout mContentView;

    private StickyListHeadersListView mCountryList;
    private MyLetterLinearView mMyLetterView;
    private TextView mLetterToastTv;
    private EditText mEditTextView;
    private ImageView mBtnClearText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country_select);

        mTitle = findViewById(R.id.title);
        mTitle.setText(mResources.getString(R.string.select_country_title));

        findViewById(R.id.title_back_btn).setOnClickListener(this.mBackListener1);
        findViewById(R.id.title_skip_btn).setVisibility(View.INVISIBLE);

        mMyLetterView = findViewById(R.id.my_letter_view);
        mLetterToastTv = findViewById(R.id.letter_toast_tv);
        mMyLetterView.setOnTouchLetterChangeListener(mOnTouchLetterChangeListener);

        mContentView = findViewById(R.id.country_content_view);
        mLoadingInfoView = findViewById(R.id.select_loading_info_view);
        mLoadingInfoView.setRefreshListener(this);

        mCountryList = findViewById(R.id.country_list);
        // The phone code request comes first; its success branch in onSuccess chains the country
        // list request.
        RequestUtil.getPhoneCodesList(this);

        // Content stays hidden until onSuccess or onFailure swaps the views.
        showLoadingView();
        initEditTextView();
    }

    private void initEditTextView() {
        mBtnClearText = findViewById(R.id.country_search_clear);
        mBtnClearText.setOnClickListener(this);

        mEditTextView = findViewById(R.id.country_search_edit);
        mEditTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Text typed before the country list has loaded is not filtered, since the adapter is
            // still null; the clear button shows only while the box holds text.
            @Override
            public void afterTextChanged(Editable s) {
                String strText = mEditTextView.getText().toString();
                if (mCountryListAdapter != null) {
                    Filter filter = mCountryListAdapter.getFilter();
                    filter.filter(strText);
                }

                if (strText.length() == 0) {
                    mBtnClearText.setVisibility(View.GONE);
                } else {
                    mBtnClearText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Used at start and on each retry; hides the content container, which holds the list and
     * letter bar, while requests run.
     */
    private void showLoadingView() {
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showLoading();
        mContentView.setVisibility(View.GONE);
    }

    private void showResultView() {
        mLoadingInfoView.setVisibility(View.GONE);
        mContentView.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the content hidden and puts the loading view in its error state, whose refresh action
     * calls onRefresh.
     */
    private void showErrorView() {
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showError(true);
        mContentView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.country_search_clear:
                // Emptying the box fires the text watcher, which restores the full list through
                // the filter and hides this button.
                mEditTextView.setText("");
                break;
        }
    }

    /**
     * Adapter and letter view are released and both listeners dropped before the superclass
     * teardown runs.
     */
    @Override
    protected void onDestroy() {
        if (mCountryListAdapter != null) {
            mCountryListAdapter.releaseResource();
            mCountryListAdapter = null;
        }

        if (mMyLetterView != null) {
            mMyLetterView.releaseResource();
            mMyLetterView = null;
        }

        if (mOnTouchLetterChangeListener != null) {
            mOnTouchLetterChangeListener = null;
        }

        if (mOnHeaderClickListener != null) {
            mOnHeaderClickListener = null;
        }

        super.onDestroy();
    }

    /**
     * Restarts from the phone code request, in the same order as onCreate.
     */
    @Override
    public void onRefresh() {
        logger.d("onRefresh");
        showLoadingView();
        RequestUtil.getPhoneCodesList(this);
    }

    /**
     * Handles both steps of the request chain: phone code success starts the country request, and
     * country success builds the adapter.
     */
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_SYS_COUNTRIES_GET:
                try {
                    // The cast is unchecked; a wrong type or an error in the adapter constructor,
                    // such as an empty list, is caught and only logged, and the result view is
                    // still shown.
                    ArrayList<Country> countries = (ArrayList<Country>) result;

                    mCountryListAdapter = new CountryListAdapter(this, countries);

                    // The adapter keeps the list view so its filter can redraw rows and switch
                    // sticky headers on or off.
                    mCountryListAdapter.setCountryListView(mCountryList);
                    mCountryList.setAdapter(mCountryListAdapter);
                    mCountryList.setOnItemClickListener(mCountryListAdapter);
                    mCountryList.setOnHeaderClickListener(mOnHeaderClickListener);
                } catch (Exception e) {
                    logger.d("onSuccess parse error:" + e);
                }

                showResultView();
                break;
            case TYPE_SYS_COUNTRY_PHONECODES_GET:
                RequestUtil.getCountryList(this);
                break;
        }
    }

    /**
     * A failure in either step of the chain shows the error view.
     */
    @Override
    public void onFailure(RequestType requestType, Object result) {
        showErrorView();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, the keyboard is hidden when AppUtil.isShouldHideInputMethod says so for the
        // focused view and this event, and then dispatch goes the normal way.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (AppUtil.isShouldHideInputMethod(v, ev)) {
                AppUtil.hideKeyboard(this);
            }

            return super.dispatchTouchEvent(ev);
        }

        // Other actions go straight to the window and then to onTouchEvent, the same steps
        // Activity.dispatchTouchEvent takes, minus its onUserInteraction call.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }

        return onTouchEvent(ev);
    }

    /**
     * Rows come from mCountryFilterList, while sections, letters and header ids come from the full
     * sorted mCountryList; the adapter is also the list's click handler and the search filter.
     */
    private class CountryListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable, SectionIndexer, StickyListHeadersAdapter {
        /**
         * Start position of each first-letter section in the sorted full list, e.g. [0, 5, 9] when
         * the first letter of the titles changes at rows 5 and 9.
         */
        private int[] mSectionIndices = null;
        private Character[] mSectionsLetters = null;

        /**
         * Both lists point at the same sorted list until the first filter run replaces the
         * filtered one with a new list.
         */
        private ArrayList<Country> mCountryList = null;
        private ArrayList<Country> mCountryFilterList = null;

        private ArrayFilter mArrayFilter = null;

        private StickyListHeadersListView mCountryListView = null;

        /**
         * True while no search text is active; it controls the sticky headers, the letter bar and
         * whether header views are built.
         */
        private boolean mIsDrawStickyHeader = true;

        /**
         * Guards reads of mCountryList in the background filter against releaseResource clearing
         * it.
         */
        private final Object mLock = new Object();

        private Context mContext;
        /**
         * Upper bound on the matches a prefix search returns; a value of zero or less turns the
         * cap off.
         */
        private int maxMatch = 100;
        private String mCountryID;

        public CountryListAdapter(Context context, ArrayList<Country> categoryList) {
            mContext = context;

            // Sorting must come before the section indices are built, because sections assume that
            // titles sharing a first character sit next to each other. Country's natural order is
            // used, and the passed list is reordered in place.
            Collections.sort(categoryList);
            mCountryList = categoryList;
            mCountryFilterList = categoryList;

            mSectionIndices = getSectionIndices();
            mSectionsLetters = getStartingLetters();

            // Saved country id that getView uses to mark the current choice.
            mCountryID = FileUtil.loadString(mContext, "pref_country");
        }

        @Override
        public int getCount() {
            return (mCountryFilterList != null) ? mCountryFilterList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            Object item = null;

            if (mCountryFilterList != null) {
                if (position >= 0 && position < mCountryFilterList.size()) {
                    item = mCountryFilterList.get(position);
                }
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled convertView is reused when the list supplies one; otherwise a new row is
            // inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_select_list, null);
            }

            convertView.findViewById(R.id.select_item_divider).setVisibility(View.VISIBLE);

            Country country = this.mCountryFilterList.get(position);
            TextView name = convertView.findViewById(R.id.select_item_name);
            name.setText(country.country_title);

            TextView countryCodeTv = convertView.findViewById(R.id.select_item_code);
            // If a country has no phone code, the code view is cleared.
            String code = AppConfigUtil.getInstance().getPhoneCode(country.country_id);
            if (!TextUtils.isEmpty(code)) {
                countryCodeTv.setText("+" + code);
            } else {
                countryCodeTv.setText("");
            }

            // The currently selected country is highlighted
            if (this.mCountryID.compareToIgnoreCase(country.country_id) == 0) {
                name.setTextColor(getResources().getColor(R.color.accent_red));
                countryCodeTv.setTextColor(getResources().getColor(R.color.accent_red));
            } else {
                name.setTextColor(getResources().getColor(R.color.text_dark));
                countryCodeTv.setTextColor(getResources().getColor(R.color.text_dark));
            }

            ImageView imageview = convertView.findViewById(R.id.select_item_checked);
            // The check mark uses the same case-insensitive id match as the colours above.
            if (this.mCountryID.compareToIgnoreCase(country.country_id) == 0) {
                imageview.setVisibility(View.VISIBLE);
            } else {
                imageview.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * pos indexes the filtered list, so a click during a search picks the match shown. The
         * country is applied, its three-letter ISO code is posted to the profile request only for
         * a logged-in user, and then the title back button's handler runs.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            Country country = mCountryFilterList.get(pos);
            AppUtil.changeAppCountry(CountrySelectActivity.this, country.country_id, country.country_title, country.country_iso_code_3);

            if (AppUtil.isLogin(CountrySelectActivity.this)) {
                UpdateUserRecommendProfile request = new UpdateUserRecommendProfile(CountrySelectActivity.this);
                request.post(null, null, country.country_iso_code_3);
            }

            CountrySelectActivity.this.mBackListener1.onClick(null);
        }

        @Override
        public Object[] getSections() {
            return mSectionsLetters;
        }

        /**
         * Out-of-range sections are clamped before lookup, e.g. section 25 with 20 sections maps
         * to section 19, and -3 maps to 0.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section >= mSectionIndices.length) {
                section = mSectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return mSectionIndices[section];
        }

        /**
         * Returns the last section whose start is at or before position: with indices [0, 5, 9],
         * position 7 stops at i = 2 and returns 1, and position 12 runs off the end and returns 2.
         */
        @Override
        public int getSectionForPosition(int position) {
            for (int i = 0; i < mSectionIndices.length; i++) {
                if (position < mSectionIndices[i]) {
                    return i - 1;
                }
            }
            return mSectionIndices.length - 1;
        }

        /**
         * The title's first character, taken as a number, is the header id, so rows sharing a
         * first character share one header; a null list falls back to the position.
         */
        @Override
        public long getHeaderId(int position) {
            return (mCountryList != null) ? mCountryList.get(position).country_title.subSequence(0, 1).charAt(0) : position;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;
            // While a search is active, no header view is built and null is returned.
            if (mIsDrawStickyHeader) {
                if (convertView == null) {
                    holder = new HeaderViewHolder();
                    convertView = mInflater.inflate(R.layout.item_sticky_letter_header, parent, false);
                    holder.headerTitle = convertView.findViewById(R.id.letter_header_title);
                    convertView.setTag(holder);
                } else {
                    holder = (HeaderViewHolder) convertView.getTag();
                }

                // The header text is the same first character that getHeaderId uses for this row.
                char headerChar = mCountryList.get(position).country_title.subSequence(0, 1).charAt(0);
                holder.headerTitle.setText(String.valueOf(headerChar));

                TextPaint tp = holder.headerTitle.getPaint();
                tp.setFakeBoldText(true);

                return convertView;
            } else {
                return null;
            }
        }

        public boolean isDrawStickyHeader() {
            return mIsDrawStickyHeader;
        }

        class HeaderViewHolder {
            TextView headerTitle;
        }

        /**
         * Maps a row to the first row of its section, e.g. 7 to 5 with indices [0, 5, 9]; the
         * header click listener scrolls there.
         */
        public int getSectionStart(int itemPosition) {
            return getPositionForSection(getSectionForPosition(itemPosition));
        }

        /**
         * Walks the sorted list once and records each index where the first character changes. The
         * list must hold at least one country, because the first entry is read unconditionally.
         */
        private int[] getSectionIndices() {
            ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
            char lastFirstChar = mCountryList.get(0).country_title.charAt(0);
            sectionIndices.add(0);
            for (int i = 1; i < mCountryList.size(); i++) {
                Country country = mCountryList.get(i);
                if (country.country_title.charAt(0) != lastFirstChar) {
                    lastFirstChar = country.country_title.charAt(0);
                    sectionIndices.add(i);
                }
            }
            int[] sections = new int[sectionIndices.size()];
            for (int i = 0; i < sectionIndices.size(); i++) {
                sections[i] = sectionIndices.get(i);
            }

            return sections;
        }

        /**
         * One letter per section, taken from the section's first title, in the same order as
         * mSectionIndices.
         */
        private Character[] getStartingLetters() {
            Character[] letters = new Character[mSectionIndices.length];
            for (int i = 0; i < mSectionIndices.length; i++) {
                letters[i] = mCountryList.get(mSectionIndices[i]).country_title.charAt(0);
            }

            return letters;
        }

        /**
         * Section data becomes empty arrays, and the lists are cleared and dropped. Because both
         * lists can be the same instance, clearing also empties the list given to the constructor.
         * The full list is cleared under mLock, so a running filter copies either the old contents
         * or an empty list.
         */
        public void releaseResource() {
            mSectionIndices = new int[0];
            mSectionsLetters = new Character[0];

            if (mCountryListView != null) {
                mCountryListView = null;
            }

            synchronized (mLock) {
                if (mCountryList != null) {
                    mCountryList.clear();
                    mCountryList = null;
                }
            }

            if (mCountryFilterList != null) {
                mCountryFilterList.clear();
                mCountryFilterList = null;
            }

            if (mContext != null) {
                mContext = null;
            }
        }

        public void setCountryListView(StickyListHeadersListView mCountryListView) {
            this.mCountryListView = mCountryListView;
        }

        /**
         * A single filter is created on first use and reused for every query.
         */
        @Override
        public Filter getFilter() {
            if (mArrayFilter == null) {
                mArrayFilter = new ArrayFilter();
            }
            return mArrayFilter;
        }

        private class ArrayFilter extends Filter {
            /**
             * Filter runs this method off the UI thread. An empty or null prefix returns a copy of
             * the full list and turns sticky headers back on.
             */
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                if (prefix == null || prefix.length() == 0) {
                    synchronized (mLock) {
                        mIsDrawStickyHeader = true;

                        ArrayList<Country> list = (mCountryList != null) ? new ArrayList<Country>(mCountryList) : new ArrayList<Country>();
                        results.values = list;
                        results.count = list.size();
                    }
                } else {
                    // Any non-empty text turns headers off before matching.
                    mIsDrawStickyHeader = false;

                    // Matching is a case-insensitive prefix test on titles, e.g. "ge" keeps titles
                    // starting with Ge, GE or ge.
                    String prefixString = prefix.toString().toLowerCase();

                    final ArrayList<Country> source;
                    synchronized (mLock) {
                        // Only the copy is taken under the lock; matching then runs on the copy.
                        source = (mCountryList != null) ? new ArrayList<Country>(mCountryList) : new ArrayList<Country>();
                    }

                    final int count = source.size();
                    final ArrayList<Country> newValues = new ArrayList<Country>(count);

                    for (int i = 0; i < count; i++) {
                        final Country value = source.get(i);
                        final String valueText = value.country_title.toLowerCase();

                        if (valueText.startsWith(prefixString)) {
                            // Entries already collected are skipped, as judged by Country.equals.
                            if (!newValues.contains(value)) {
                                newValues.add(value);
                            }
                        }

                        // Stops once maxMatch entries are collected: with 100, the loop breaks
                        // when the result size reaches 100.
                        if (maxMatch > 0) {
                            if (newValues.size() > maxMatch - 1) {
                                break;
                            }
                        }
                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }

                return results;
            }

            /**
             * Filter runs this on the UI thread. The filtered list is replaced; an empty result
             * invalidates the adapter, while a non-empty one redraws the rows and notifies the
             * change.
             */
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                mCountryFilterList = (ArrayList<Country>) results.values;
                if (results.count > 0) {
                    if (mCountryListView != null) {
                        mCountryListView.invalidateViews();
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

                // The letter bar and sticky headers follow mIsDrawStickyHeader as set by the last
                // filter run.
                if (mCountryListView != null) {
                    if (mIsDrawStickyHeader) {
                        if (mMyLetterView != null) {
                            mMyLetterView.setVisibility(View.VISIBLE);
                        }

                        mCountryListView.setAreHeadersSticky(true);
                    } else {
                        if (mMyLetterView != null) {
                            mMyLetterView.setVisibility(View.GONE);
                        }

                        mCountryListView.setAreHeadersSticky(false);
                    }
                }
            }
        }
    }

    private StickyListHeadersListView.OnHeaderClickListener mOnHeaderClickListener = new StickyListHeadersListView.OnHeaderClickListener() {
        // Smoothly scrolls to the first row of the tapped header's section, offset by the list's
        // header views and top padding; below Honeycomb it does nothing.
        @Override
        public void onHeaderClick(StickyListHeadersListView l, View header, int itemPosition, long headerId, boolean currentlySticky) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (mCountryList != null && mCountryListAdapter != null) {
                    mCountryList.smoothScrollToPositionFromTop(mCountryListAdapter.getSectionStart(itemPosition) + mCountryList.getHeaderViewsCount(), -mCountryList.getPaddingTop());
                }
            }
        }
    };

    private OnTouchLetterChangeListener mOnTouchLetterChangeListener = new OnTouchLetterChangeListener() {
        // Letter touches act only while no search is active, because section positions refer to
        // the full list; pos is a section index that getPositionForSection clamps.
        @Override
        public void onTouchLetterChange(String letter, int pos) {
            if (mCountryListAdapter == null || mCountryListAdapter.isDrawStickyHeader()) {
                if (mLetterToastTv != null) {
                    mLetterToastTv.setVisibility(View.VISIBLE);
                    mLetterToastTv.setText(letter);
                }

                if (mCountryList != null && mCountryListAdapter != null) {
                    mCountryList.setSelectionFromTop(mCountryListAdapter.getPositionForSection(pos) + mCountryList.getHeaderViewsCount(), -mCountryList.getPaddingTop());
                }
            }
        }

        // When the finger lifts, the letter popup is hidden again.
        @Override
        public void onTouchLetterUp() {
            if (mLetterToastTv != null) {
                mLetterToastTv.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Callback that the side letter bar is given through setOnTouchLetterChangeListener: a letter
     * change with its section index, and a lift.
     */
    public interface OnTouchLetterChangeListener {
        public void onTouchLetterChange(String letter, int pos);

        public void onTouchLetterUp();
    }
}
