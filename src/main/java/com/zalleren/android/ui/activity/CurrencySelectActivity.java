/*
 * Lets the user pick the app currency from a server-supplied list. onCreate reads the saved
 * currency code, requests the list and shows the loading view. onSuccess builds
 * CurrencyListAdapter, which puts a check mark on the saved code and, on a click, applies the
 * chosen currency and closes through the title back button's handler. onFailure shows the error
 * view, whose refresh action calls onRefresh to request the list again.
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
import com.zalleren.android.model.Currency;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.ui.widget.LoadingInfoView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.ArrayList;

public class CurrencySelectActivity extends SwipeBackBaseActivity implements LoadingInfoView.RefreshListener {
    private final static ILogger logger = LoggerFactory.getLogger("CurrencySelectActivity");

    private CurrencyListAdapter mCurrencyListAdapter;
    private TextView mTitle;
    private LoadingInfoView mLoadingInfoView;
    private ListView mCurrencyList;
    /**
     * Default code, which onCreate replaces with the stored preference.
     */
    private String mCurrencyCode = "USD";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_currency_select);

        mTitle = findViewById(R.id.title);
        mTitle.setText(mResources.getString(R.string.select_currency_title));

        findViewById(R.id.title_back_btn).setOnClickListener(this.mBackListener1);
        findViewById(R.id.title_skip_btn).setVisibility(View.INVISIBLE);

        mLoadingInfoView = findViewById(R.id.select_loading_info_view);
        mLoadingInfoView.setRefreshListener(this);

        mCurrencyList = findViewById(R.id.currency_list);

        // Read before the request so that the first rendered rows can mark the current currency.
        this.mCurrencyCode = FileUtil.loadString(this, "pref_currency");
        RequestUtil.getCurrencyList(this);
        showLoadingView();
    }

    private void showLoadingView() {
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showLoading();

        mCurrencyList.setVisibility(View.GONE);
    }

    private void showResultView() {
        mLoadingInfoView.setVisibility(View.GONE);

        mCurrencyList.setVisibility(View.VISIBLE);
    }

    private void showErrorView() {
        mLoadingInfoView.setVisibility(View.VISIBLE);
        mLoadingInfoView.showError(true);

        mCurrencyList.setVisibility(View.GONE);
    }

    /**
     * Every successful request type is handled the same way; a cast or adapter error is only
     * logged, and the list is still shown.
     */
    @Override
    public void onSuccess(RequestType requestType, Object result) {
        try {
            ArrayList<Currency> currencyList = (ArrayList<Currency>) result;

            mCurrencyListAdapter = new CurrencyListAdapter(currencyList);
            mCurrencyList.setAdapter(mCurrencyListAdapter);
            mCurrencyList.setOnItemClickListener(mCurrencyListAdapter);
        } catch (Exception e) {
            logger.d("onSuccess parse error:" + e);
        }

        showResultView();
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        showErrorView();
    }

    /**
     * Repeats the onCreate request after an error.
     */
    @Override
    public void onRefresh() {
        logger.d("onRefresh");
        showLoadingView();
        RequestUtil.getCurrencyList(this);
    }

    private class CurrencyListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private ArrayList<Currency> mCurrencyList = null;

        public CurrencyListAdapter(ArrayList<Currency> categoryList) {
            mCurrencyList = categoryList;
        }

        @Override
        public int getCount() {
            return (mCurrencyList == null) ? 0 : mCurrencyList.size();
        }

        @Override
        public Object getItem(int position) {
            return (mCurrencyList != null) ? mCurrencyList.get(position) : null;
        }

        /**
         * Every row reports id 0; onItemClick below ignores the id and uses pos instead.
         */
        @Override
        public long getItemId(int position) {
            return 0L;
        }

        /**
         * Rows are recycled through convertView, so the check mark is set or cleared on every call
         * rather than left from a previous row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_select_list, null);
            }

            Currency currency = this.mCurrencyList.get(position);

            TextView name = convertView.findViewById(R.id.select_item_name);
            name.setText(currency.currency_text);

            // Show the check mark next to the currently selected currency
            if (currency.currency_code.compareToIgnoreCase(mCurrencyCode) == 0) {
                convertView.findViewById(R.id.select_item_checked).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.select_item_checked).setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * pos indexes mCurrencyList directly; the code and display text go to
         * AppUtil.changeAppCurrency, and then the title back button's handler runs.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            Currency currency = mCurrencyList.get(pos);
            AppUtil.changeAppCurrency(CurrencySelectActivity.this, currency.currency_code, currency.currency_text);

            CurrencySelectActivity.this.mBackListener1.onClick(null);
        }
    }
}
