/*
 * Lets the user switch several feature flags between two options. Each flag is shown as a pair of
 * text views, and the selected view gets the red background with white text. initView finds the
 * views and sends all their clicks to one shared listener. initData reads the stored flags and
 * paints each pair through setChooseBtn, and the listener repaints the tapped pair and saves the
 * new value. The recommend flag is read and written through AppUtil and also triggers a local
 * broadcast, while the other flags are booleans stored through FileUtil under fixed keys.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.NoDoubleClickListener;

import java.util.ArrayList;

public class FeatureABChooseActivity extends SwipeBackBaseActivity {
    private TextView mTitle;
    private ImageView mBackBtn;

    /**
     * Each option is a pair of views, A then B, and setChooseBtn highlights the first view of a
     * pair when its flag argument is true and the second when it is false.
     */
    private TextView mEnable;
    private TextView mDisable;    

    private ArrayList<Object> mListData = new ArrayList<>();
    private TextView mFromRequst;
    private TextView mFromData;
    private TextView mNoPSAnA;
    private TextView mNoPSAnB;
    private TextView mCrecomAnA;
    private TextView mCrecomAnB;
    private TextView mYrecomAnA;
    private TextView mYrecomAnB;
    private TextView mSnsAnA;
    private TextView mSnsAnB;
    private TextView mJabAnA;
    private TextView mJabAnB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ab_choose);
        initView();
        initData();
    }

    private void initView() {
        mTitle = findViewById(R.id.title);
        findViewById(R.id.header_search).setVisibility(View.GONE);
        mBackBtn = findViewById(R.id.title_btn);
        mBackBtn.setOnClickListener(mBackListener1);

        mEnable = findViewById(R.id.ab_choose_recommend_enable);
        mEnable.setOnClickListener(mChooseListner);
        mDisable = findViewById(R.id.ab_choose_recommend_disable);
        mDisable.setOnClickListener(mChooseListner);

        mFromRequst = findViewById(R.id.ab_choose_recommend_from_request);
        mFromRequst.setOnClickListener(mChooseListner);
        mFromData = findViewById(R.id.ab_choose_recommend_from_data);
        mFromData.setOnClickListener(mChooseListner);

        mNoPSAnA = findViewById(R.id.ab_choose_shipmethod_allternative0);
        mNoPSAnB = findViewById(R.id.ab_choose_shipmethod_allternative1);
        mNoPSAnA.setOnClickListener(mChooseListner);
        mNoPSAnB.setOnClickListener(mChooseListner);
        findViewById(R.id.ab_choose_crecomed_title).setVisibility(View.GONE);
        findViewById(R.id.ab_choose_yrecomed_title).setVisibility(View.GONE);
        mSnsAnA = findViewById(R.id.ab_choose_search_narrow_0);
        mSnsAnB = findViewById(R.id.ab_choose_search_narrow_1);        
        mSnsAnA.setOnClickListener(mChooseListner);
        mSnsAnB.setOnClickListener(mChooseListner);

        mJabAnA = findViewById(R.id.ab_choose_group_buy_jupiter_0);
        mJabAnB = findViewById(R.id.ab_choose_group_buy_jupiter_1);        
        mJabAnA.setOnClickListener(mChooseListner);
        mJabAnB.setOnClickListener(mChooseListner);
    }

    /**
     * Paints every pair from stored state, so the screen matches what was saved on an earlier
     * visit.
     */
    private void initData() {
        boolean isRecommendStates = AppUtil.getRecommendState();
        setChooseBtn(isRecommendStates, mEnable, mDisable);
        // The recommend and from-request flags store true for option A, so they are passed to
        // setChooseBtn as read; from-request defaults to true, which selects mFromRequst on first
        // launch.
        boolean isFromRequest = FileUtil.loadBoolean("feature_ab_data_from_request", true);
        setChooseBtn(isFromRequest, mFromRequst, mFromData);

        // These three flags store true for option B, so they are negated before painting. For
        // example, a stored feature_ab_shipmethod_alternative of true becomes false here, which
        // highlights mNoPSAnB. The default of false becomes true, which selects option A.
        boolean isNoPSAn = FileUtil.loadBoolean("feature_ab_shipmethod_alternative", false);
        setChooseBtn(!isNoPSAn, mNoPSAnA, mNoPSAnB);

        boolean isJabAn =  FileUtil.loadBoolean("feature_ab_group_buy_jupiter_server", false);
        setChooseBtn(!isJabAn, mJabAnA, mJabAnB);

        boolean isSnsAn =  FileUtil.loadBoolean("feature_ab_search_narrow_filter", false);
        setChooseBtn(!isSnsAn, mSnsAnA, mSnsAnB);
    }

    /**
     * Paints a pair as a two-way choice. When isAB is true, textViewA gets trape_red_100 with
     * feature_white text and textViewB gets button_whiteboard_rounded with realBlack text; when it
     * is false the two are swapped. The same method runs on load and on click, so the look matches
     * storage only if each caller passes the flag in the same sense as initData does.
     */
    private void setChooseBtn(boolean isAB, TextView textViewA, TextView textViewB) {
        int male, currentColorMale;
        int female, currentColorFemale;
        male = isAB ? R.drawable.trape_red_100 : R.drawable.button_whiteboard_rounded;
        female = isAB ? R.drawable.button_whiteboard_rounded : R.drawable.trape_red_100;
        currentColorMale = isAB ? R.color.feature_white  : R.color.realBlack;
        currentColorFemale = isAB ? R.color.realBlack : R.color.feature_white;
        // If either view is null, nothing is painted, so a pair whose views were not found is
        // skipped without error.
        if (textViewA != null && textViewB != null) {
            textViewA.setTextColor(getResources().getColor(currentColorMale));
            textViewB.setTextColor(getResources().getColor(currentColorFemale));
            // setBackground exists only from API level 16, so older devices use
            // setBackgroundDrawable instead.
            if (Build.VERSION.SDK_INT < 16) {
                textViewA.setBackgroundDrawable(getResources().getDrawable(male));
                textViewB.setBackgroundDrawable(getResources().getDrawable(female));
            } else {
                textViewA.setBackground(getResources().getDrawable(male));
                textViewB.setBackground(getResources().getDrawable(female));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set on every resume, and the null check covers a layout that has no title
        // view.
        if (mTitle != null) {
            mTitle.setText("AB_Settings");
        }
    }

    /**
     * Single click handler for every option view. Each case repaints its own pair and then stores
     * the value, and that value must be the same one that initData reads back (passed through or
     * negated) on the next visit.
     */
    protected NoDoubleClickListener mChooseListner = new NoDoubleClickListener(){

        public void onNoDoubleClick(android.view.View v) {
            int id = v.getId();
            switch (id) {
                // The recommend state is saved before the local broadcast is sent, so a receiver
                // of action.recommend.state.change that reads AppUtil.getRecommendState sees the
                // new value.
                case R.id.ab_choose_recommend_enable:
                    setChooseBtn(true, mEnable, mDisable);
                    AppUtil.setRecommendState(true);
                    Intent change = new Intent();
                    Toast.makeText(FeatureABChooseActivity.this, "Enable recommend debug", Toast.LENGTH_LONG).show();
                    change.setAction("action.recommend.state.change");
                    BoxApplication.getLocalBroadcastManager().sendBroadcast(change);
                    break;
                case R.id.ab_choose_recommend_disable:
                    setChooseBtn(false, mEnable, mDisable);
                    AppUtil.setRecommendState(false);
                    Toast.makeText(FeatureABChooseActivity.this, "Disabled recommend debug", Toast.LENGTH_LONG).show();
                    Intent change1 = new Intent();
                    change1.setAction("action.recommend.state.change");
                    BoxApplication.getLocalBroadcastManager().sendBroadcast(change1);
                    break;
                // Here option A stores true, the same sense that initData passes through without
                // negation.
                case R.id.ab_choose_recommend_from_request:
                    setChooseBtn(true, mFromRequst, mFromData);
                    FileUtil.saveBoolean("feature_ab_data_from_request", true);
                    break;
                case R.id.ab_choose_recommend_from_data:
                    setChooseBtn(false, mFromRequst, mFromData);
                    FileUtil.saveBoolean("feature_ab_data_from_request", false);
                    break;
                // From here on, option A stores false and option B stores true, the reverse of the
                // recommend and from-request pairs; this matches the negation in initData.
                case R.id.ab_choose_shipmethod_allternative0:
                    setChooseBtn(true, mNoPSAnA, mNoPSAnB);
                    FileUtil.saveBoolean("feature_ab_shipmethod_alternative", false);
                    break;
                case R.id.ab_choose_shipmethod_allternative1:
                    setChooseBtn(false, mNoPSAnA, mNoPSAnB);
                    FileUtil.saveBoolean("feature_ab_shipmethod_alternative", true);
                    break;
                case R.id.ab_choose_crecomed_title0:
                    setChooseBtn(true, mCrecomAnA, mCrecomAnB);
                    FileUtil.saveBoolean("feature_ab_category_recommend", false);
                    break;
                case R.id.ab_choose_crecomed_title1:
                    setChooseBtn(false, mCrecomAnA, mCrecomAnB);
                    FileUtil.saveBoolean("feature_ab_category_recommend", true);
                    break;
                case R.id.ab_choose_yrecomed_title0:
                    setChooseBtn(true, mYrecomAnA, mYrecomAnB);
                    FileUtil.saveBoolean("feature_ab_like_recommend", false);
                    break;
                case R.id.ab_choose_yrecomed_title1:
                    setChooseBtn(false, mYrecomAnA, mYrecomAnB);
                    FileUtil.saveBoolean("feature_ab_like_recommend", true);
                    break;
                case R.id.ab_choose_search_narrow_0:
                    setChooseBtn(true, mSnsAnA, mSnsAnB);
                    FileUtil.saveBoolean("feature_ab_search_narrow_filter", false);
                    break;
                case R.id.ab_choose_search_narrow_1:
                    setChooseBtn(false, mSnsAnA, mSnsAnB);
                    FileUtil.saveBoolean("feature_ab_search_narrow_filter", true);
                    break;
                case R.id.ab_choose_group_buy_jupiter_0:
                    setChooseBtn(true, mJabAnA, mJabAnB);
                    FileUtil.saveBoolean("feature_ab_group_buy_jupiter_server", false);
                    break;
                case R.id.ab_choose_group_buy_jupiter_1:
                    setChooseBtn(false, mJabAnA, mJabAnB);
                    FileUtil.saveBoolean("feature_ab_group_buy_jupiter_server", true);
                    break;
            }
        }
    };
}
