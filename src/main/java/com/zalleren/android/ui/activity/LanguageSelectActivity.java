/*
 * Shows a selectable list of languages fetched by RequestUtil.getLanguageList and marks the one
 * whose code matches the stored "pref_language" value. The request reports back through onSuccess
 * or onFailure, which swap between the loading, list and error views; the loading view's refresh
 * listener sends the same request again. Tapping a row saves its code and label, applies the app
 * language through AppUtil and closes the screen.
 */
package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.support.design.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.Language;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;

public class LanguageSelectActivity  extends SwipeBackBaseActivity implements LoadingInfoView.RefreshListener {

    private final static ILogger logger = LoggerFactory.getLogger("LanguageSelectActivity");

    private LoadingInfoView mLoadingInfoView;
    private TextView mTitle;
    private ListView mLanguageList;

    private LanguageListAdapter mLanguageListAdapter;

    /**
     * Holds "en" only until onCreate replaces it with the stored "pref_language" value; getView
     * compares each row against it.
     */
    private String mCurrentLanguageCode = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_language_select);

        mTitle = findViewById(R.id.title);
        mTitle.setText(mResources.getString(R.string.select_language_title));

        // back button
        View backBtn=findViewById(R.id.title_back_btn);
        backBtn.setOnClickListener(mBackListener1);
        // right title button is not used here
        findViewById(R.id.title_skip_btn).setVisibility(View.INVISIBLE);

        mLoadingInfoView = findViewById(R.id.select_loading_info_view);
        mLoadingInfoView.setRefreshListener(this);

        mLanguageList = findViewById(R.id.language_list);

        // Must be read before the list is built, since every row's check mark depends on it.
        mCurrentLanguageCode = FileUtil.loadString(LanguageSelectActivity.this, "pref_language");

        // The loading view is shown right after the request is sent; the result then arrives at
        // onSuccess or onFailure.
        RequestUtil.getLanguageList(this);
        showLoadingView();

    }

    /**
     * The loading view and the list are never visible together, so each of these three helpers
     * sets both of them.
     */
    private void showLoadingView() {
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showLoading();
        mLanguageList.setVisibility(View.GONE);
    }

    private void showResultView(){
        mLoadingInfoView.setVisibility(View.GONE);
        mLanguageList.setVisibility(View.VISIBLE);
    }

    private void showErrorView(){
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showError(true);
        mLanguageList.setVisibility(View.GONE);
    }

    /**
     * If result is not an ArrayList, the cast throws, the error is only logged, and the list view
     * is still shown with no adapter, so it is empty.
     */
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        try{
            ArrayList<Language> languageList = (ArrayList<Language>) result;
            mLanguageListAdapter = new LanguageListAdapter(languageList);
            mLanguageList.setAdapter(mLanguageListAdapter);
            // The adapter also acts as the click listener, so taps read from the same list that
            // the rows were drawn from.
            mLanguageList.setOnItemClickListener(mLanguageListAdapter);

        } catch (Exception e) {
            logger.d("onSuccess parse error:"+e);
        }
        showResultView();
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        showErrorView();
    }

    /**
     * Called by the loading view's retry; it goes back to the loading state before requesting
     * again so the error view is hidden.
     */
    @Override
    public void onRefresh() {
        logger.d("onRefresh");
        showLoadingView();
        RequestUtil.getLanguageList(this);
    }

    /**
     * Adapts the fetched Language list to rows of item_select_list; a null list is treated as
     * empty by getCount and getItem.
     */
    private class LanguageListAdapter extends BaseAdapter implements ListView.OnItemClickListener {

        private ArrayList<Language> mLanguageList = null;

        public LanguageListAdapter(ArrayList<Language> categoryList) {
            mLanguageList = categoryList;
        }

        @Override
        public int getCount() {
            return mLanguageList == null ? 0 : mLanguageList.size();
        }

        @Override
        public Object getItem(int position) {
            return mLanguageList != null ? mLanguageList.get(position) : null;
        }

        /**
         * Every row reports id 0, so callers must use the position, as onItemClick does.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused as they scroll, so a row is inflated only when no old view is passed
            // in.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_select_list, null);
            }

            Language language = mLanguageList.get(position);

            TextView name = convertView.findViewById(R.id.select_item_name);
            name.setText(language.language_text);

            // mark the currently selected language
            if (language.language_code.compareToIgnoreCase(mCurrentLanguageCode) == 0) {
                convertView.findViewById(R.id.select_item_checked).setVisibility(View.VISIBLE);
            } else {
                // The mark is also hidden explicitly, because a reused row may still show it from
                // the language it showed before.
                convertView.findViewById(R.id.select_item_checked).setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Language language = mLanguageList.get(position);
            // The code and the display text are saved under separate keys, and both are written
            // before changeAppLanguage runs.
            FileUtil.saveString(LanguageSelectActivity.this, "pref_language", language.language_code);
            FileUtil.saveString(LanguageSelectActivity.this, "pref_language_show", language.language_text);
            AppUtil.changeAppLanguage();

            // The screen closes right after the choice, with a slide transition.
            LanguageSelectActivity.this.finish();
            LanguageSelectActivity.this.overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
        }
    }

}
