/*
 * Shows a list of key features, or a no-result view when there is nothing to list. The data is
 * read from the fragment arguments under "items" in onCreate and bound in onViewCreated, once the
 * views exist. onSuccess for TYPE_ITEMS_KEYFEATURE replaces the data and rebinds it the same way.
 * onFailure for that type shows the no-result view.
 */
package com.zalleren.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.KeyFeature;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.ui.adapter.KeyFeatureAdpter;
import com.zalleren.android.ui.widget.InbuiltListView;
import com.zalleren.android.ui.widget.LoadingInfoView;

public class KeyFeaturesFragment extends HomeBaseFragment {

    private final static ILogger logger = LoggerFactory.getLogger(KeyFeaturesFragment.class.getSimpleName());

    /*
     * UI
     */
    private LoadingInfoView mLoadingInfoView;
    private View noResult;
    private KeyFeatureAdpter mKeyFeatureAdpter;
    private InbuiltListView mKeyFeatureList;
    /*
     *data
     */
    private KeyFeature mKeyFeature;

    private View mView;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them mKeyFeature stays null and the no-result view is
        // shown.
        Bundle b = getArguments();
        if (b != null)
        {
            mKeyFeature = (KeyFeature) b.getSerializable("items");
        }

    }

    private void loadKeyFeatureData (){

        // The list is shown only for a non-null KeyFeature with at least one item. A null or empty
        // keyfeatureItemList hides the list and shows noResult. initViews must have run first.
        if (mKeyFeature != null && mKeyFeature.keyfeatureItemList != null && mKeyFeature.keyfeatureItemList.size() > 0) {
                mKeyFeatureAdpter = new KeyFeatureAdpter(mKeyFeature, mContext);
                mKeyFeatureList.setAdapter(mKeyFeatureAdpter);
                mKeyFeatureAdpter.notifyDataSetChanged();
                mKeyFeatureList.setVisibility(View.VISIBLE);
                noResult.setVisibility(View.GONE);
        } else {
            mKeyFeatureList.setVisibility(View.GONE);
            noResult.setVisibility(View.VISIBLE);   
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);

        // The inflated root is kept in mView because initViews looks up child views through it,
        // not through a parameter.
        mView = inflater.inflate(R.layout.key_feature_list_fragment, container, false);
        return mView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first, because loadKeyFeatureData uses mKeyFeatureList and noResult.
        initViews();

        loadKeyFeatureData();
    }

    private void initViews() {

        noResult = mView.findViewById(R.id.no_result_img);
        mLoadingInfoView = mView.findViewById(R.id.keyfeature_loading_info_container);
        mKeyFeatureList = mView.findViewById(R.id.key_feature_list);

    }
    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onSuccess(RequestType type, Object object) {
        switch (type) {
            case TYPE_ITEMS_KEYFEATURE:
                // The response replaces the argument data, and the check below repeats the one in
                // loadKeyFeatureData.
                mKeyFeature = (KeyFeature) object;

                if (mKeyFeature != null && mKeyFeature.keyfeatureItemList != null && mKeyFeature.keyfeatureItemList.size() > 0) {
                    mKeyFeatureAdpter = new KeyFeatureAdpter(mKeyFeature, mContext);
                    mKeyFeatureList.setAdapter(mKeyFeatureAdpter);
                    mKeyFeatureAdpter.notifyDataSetChanged();
                    mKeyFeatureList.setVisibility(View.VISIBLE);
                    noResult.setVisibility(View.GONE);
                } else {
                    mKeyFeatureList.setVisibility(View.GONE);
                   noResult.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(RequestType type, Object object) {
        switch (type) {
            case TYPE_ITEMS_KEYFEATURE:
                // A failed request hides the list even if argument data was bound to it earlier.
                mKeyFeatureList.setVisibility(View.GONE);
                noResult.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }
}
