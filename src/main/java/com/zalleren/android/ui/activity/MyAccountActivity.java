/*
 * Account settings screen that shows the signed-in user's avatar, email and nickname, plus gender
 * and birthday when the personalize-recommend flag is on. All of these are read from values cached
 * through FileUtil. On create it uses the cached user id and values to decide whether to fetch
 * profile data. Once the avatar, name and recommend-profile requests have all succeeded, it
 * redraws from the cache and sends a login intent. Rows open the photo, nickname and password
 * screens, or a gender wheel and date picker whose choices are posted as recommend-profile
 * updates. A new avatar passes from the photo screen's result through an upload, a save-or-update
 * call and a local broadcast.
 */
package com.zalleren.android.ui.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.upload.AvatarUploaderRequest;
import com.zalleren.android.request.user.GetNickNameAndDefaultNameRequest;
import com.zalleren.android.request.user.GetUserProfileImage;
import com.zalleren.android.request.user.LoadUserRecommendProfile;
import com.zalleren.android.request.user.LogoutRequest;
import com.zalleren.android.request.user.SaveUserProfileImage;
import com.zalleren.android.request.user.UpdateUserProfileImage;
import com.zalleren.android.request.user.UpdateUserRecommendProfile;
import com.zalleren.android.request.user.UserProfileGetRequest;
import com.zalleren.android.ui.fragment.ShoppingCartFragment;
import com.zalleren.android.ui.view.AlertDialog;
import com.zalleren.android.ui.view.WheelView;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.StorageUtil;

import java.io.File;
import java.util.Arrays;

public class MyAccountActivity extends SwipeBackBaseActivity implements View.OnClickListener {
    private GlideImageLoader mImageLoader;
    private CircleImageView mHeaderImg;
    private TextView mEmail;
    private RelativeLayout mPhotoLayout;
    private RelativeLayout mNamelayout;
    private RelativeLayout mPwdLayout;
    private TextView mTitle;
    private RelativeLayout mGenderLayout, mBirthdayLayout;
    /**
     * Provider sent with the avatar fetch: LOCAL when a password is cached, FACEBOOK otherwise.
     */
    private String mUserProfileProvider = LOCAL_ROVIDER;
    /**
     * Each of these three flags marks one of the parallel profile fetches as done. Whichever
     * success arrives last sees the other two set and triggers the redraw and login intent. They
     * are never reset, so this happens at most once per screen instance.
     */
    private boolean mIsProfileImgComplete = false;
    private boolean mIsUserNameComplete = false;
    private boolean mIsUserRecommendComplete = false;
    private AlertDialog.Builder mGenderDialog;
    /**
     * Static, and overwritten with localized labels in initView when the flag is on, so the change
     * outlives this activity. Index 0 holds the male label and index 1 the female label.
     */
    private static String[] GENDERS = {"Male", "Female"};
    /**
     * One-based: the gender dialog's done button sends "male" for 1 and "female" for any other
     * value.
     */
    private int mGenderSelectIndex = 0;
    private TextView mUserName;
    private static String LOCAL_ROVIDER = "LOCAL";
    private static String FACEBOOK_ROVIDER = "FACEBOOK";
    private TextView mBirthday, mGender;
    /**
     * Cached birthday as "year-month-day" text and cached gender label. setReccomentProfile
     * reloads them, and the pickers use them as their starting values.
     */
    private String mUserBirthday, mUserGender;


    /**
     * Receives the date picker's choice and posts it as the birthday, with an empty gender
     * argument. The birthday label is refreshed only when the update succeeds.
     */
    private DatePickerDialog.OnDateSetListener Datelistener = new DatePickerDialog.OnDateSetListener() {
        int year;
        int month;
        int day;

        @Override
        public void onDateSet(DatePicker view, int myyear, int monthOfYear, int dayOfMonth) {
            year = myyear;
            // DatePicker months are zero-based, so 20 May 1990 arrives as month 4 and is sent as
            // "1990-5-20", without zero padding.
            month = monthOfYear + 1;
            day = dayOfMonth;
            updateDate();
        }

        private void updateDate() {
            String birth = year + "-" + month + "-" + day;
            UpdateUserRecommendProfile request = new UpdateUserRecommendProfile(MyAccountActivity.this);
            request.post(birth, "", null);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        mImageLoader = new GlideImageLoader(this, R.drawable.photo_failed_ori);
        initTileView();
        initView();
        // The fetches are only started here, and setViewData first shows whatever is cached. The
        // screen is redrawn once all fetches complete.
        checkWhetherLoadUserData();
        setViewData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Hides any progress still showing from a pending upload or logoff before the activity is
        // torn down.
        hideProgressBar();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // These codes match those used in onClick: 10086 for the photo screen and 10087 for
            // the nickname screen.
            if (10086 == requestCode) {
                String scropFilePath = "";
                if (data != null) {
                    scropFilePath = data.getStringExtra("SCROP_FILE");
                }

                File uploadFile = new File(StorageUtil.getStorageDirectoryFilePath(scropFilePath));
                // StorageUtil resolves the extra into a storage path. The upload runs only if that
                // file exists, sending it as the "image1" part, and progress stays up until the
                // save or update answers.
                if (uploadFile != null && uploadFile.exists()) {
                    AvatarUploaderRequest request = new AvatarUploaderRequest(this);
                    request.addFileBody("image1", uploadFile);
                    HttpManager.getInstance().post(request);
                    showProgressBar();
                }
            } else if (10087 == requestCode) {
                if (data != null) {
                    String nickName = data.getStringExtra("nick_name");
                    // Only a non-empty returned nickname replaces the label; otherwise the old
                    // text stays.
                    if (mUserName != null && !TextUtils.isEmpty(nickName)) {
                        mUserName.setText(nickName);
                    }
                }
            }
        }
    }

    private void initTileView() {
        mTitle = findViewById(R.id.title);
        mTitle.setText(mResources.getString(R.string.title_my_account));

        findViewById(R.id.btn_return).setOnClickListener(mBackListener1);
        findViewById(R.id.search_bar).setVisibility(View.INVISIBLE);
    }

    private void initView() {
        mUserName = findViewById(R.id.tv_nickname);
        mHeaderImg = findViewById(R.id.iv_photo);
        mPhotoLayout = findViewById(R.id.rl_photo);
        mEmail = findViewById(R.id.tv_email);
        mPhotoLayout.setOnClickListener(this);
        mBirthday = findViewById(R.id.tv_birthday);
        mGender = findViewById(R.id.tv_gender);

        mNamelayout = findViewById(R.id.rl_nickname);
        mNamelayout.setOnClickListener(this);
        mPwdLayout = findViewById(R.id.layout_modify_pwd);
        mPwdLayout.setOnClickListener(this);

        // The password row is offered only when a password is cached locally.
        if (TextUtils.isEmpty(FileUtil.loadString("pref_passwd"))) {
            mPwdLayout.setVisibility(View.GONE);
        }

        // The gender and birthday rows are shown and wired only when this flag is set, and the
        // flag defaults to true when never stored. Otherwise mGenderLayout and mBirthdayLayout
        // stay null.
        if (FileUtil.loadBoolean("feature_ab_personalize_recommend", true)) {
            mGenderLayout = findViewById(R.id.rl_gender);
            mGenderLayout.setVisibility(View.VISIBLE);
            mGenderLayout.setOnClickListener(this);

            mBirthdayLayout = findViewById(R.id.rl_birthday);
            mBirthdayLayout.setOnClickListener(this);
            mBirthdayLayout.setVisibility(View.VISIBLE);

            String male = getResources().getString(R.string.dialog_reccomend_male);
            String female = getResources().getString(R.string.dialog_reccomend_female);
            GENDERS[0] = male;
            GENDERS[1] = female;
        }
    }

    private void setViewData() {
        if (mHeaderImg != null) {
            String headerImgUrl = FileUtil.loadString("pref_header_img_url");
            // The literal text "null" is treated like an empty URL, so no image load is attempted
            // for it.
            if (!TextUtils.isEmpty(headerImgUrl) && !"null".equals(headerImgUrl)) {
                mImageLoader.loadImage(headerImgUrl, mHeaderImg);
            }
        }

        if (mEmail != null) {
            String email = FileUtil.loadString("pref_email");
            if (!TextUtils.isEmpty(email)) {
                mEmail.setText(email);
            }
        }

        if (mUserName != null) {
            String userName = FileUtil.loadString("pref_nickname_or_defaultname");
            // Falls back to the cached email when no nickname or default name is stored.
            if (TextUtils.isEmpty(userName)) {
                userName = FileUtil.loadString("pref_email");
            }
            mUserName.setText(userName);
            mUserName.setVisibility(View.VISIBLE);
        }
        setReccomentProfile();
    }

    private void checkWhetherLoadUserData() {
        String userName = FileUtil.loadString("pref_nickname_or_defaultname");
        String headerImgUrl = FileUtil.loadString("pref_header_img_url");
        int userId = FileUtil.loadInt("pref_user_id");
        // A negative user id triggers a full profile load, whose success then starts the three
        // detail fetches. A positive id refetches only when the cached avatar URL or name is empty
        // or the text "null". An id of zero fetches nothing.
        if (userId < 0) {
            loadUserProfileData();
        } else {
            if (userId > 0 && (TextUtils.isEmpty(headerImgUrl) || "null".equals(headerImgUrl) || TextUtils.isEmpty(userName) || "null".equals(userName))) {
                if (!TextUtils.isEmpty(FileUtil.loadString("pref_passwd"))) {
                    mUserProfileProvider = LOCAL_ROVIDER;
                } else {
                    mUserProfileProvider = FACEBOOK_ROVIDER;
                }
                getUserProfileHeaderImg(mUserProfileProvider);
                getNickNameAndDefaultName();
                if (FileUtil.loadBoolean("feature_ab_personalize_recommend", true)) {
                    loadUserRecommendProfileData();
                }
            }
        }
    }

    private void getNickNameAndDefaultName() {
        GetNickNameAndDefaultNameRequest request = new GetNickNameAndDefaultNameRequest(this);
        request.get(FileUtil.loadInt("pref_user_id"));
    }

    private void loadUserRecommendProfileData() {
        LoadUserRecommendProfile request = new LoadUserRecommendProfile(this);
        request.post();
    }

    private void getUserProfileHeaderImg(String provider) {
        GetUserProfileImage request = new GetUserProfileImage(this);
        request.get(provider, FileUtil.loadInt("pref_user_id"));
    }

    private void loadUserProfileData() {
        UserProfileGetRequest request = new UserProfileGetRequest(this);
        request.get();
    }

    private void saveUserProfileImage(int customerId, String profileImageUrl) {
        SaveUserProfileImage request = new SaveUserProfileImage(this);
        request.post(profileImageUrl, customerId);
    }

    private void updateUserProfileImage(int customerId, String profileImageUrl) {
        UpdateUserProfileImage request = new UpdateUserProfileImage(this);
        request.post(profileImageUrl, customerId);
    }

    /**
     * Shows progress and sends the logoff request, then logs off locally and finishes right away
     * without waiting for the answer. The TYPE_USER_LOGOFF success case also calls onLoginOff.
     */
    private void requestLoginff() {
        showProgressBar();
        LogoutRequest request = new LogoutRequest(this);
        request.get();
        onLoginOff();
    }

    private void onLoginOff() {
        AppUtil.logOff();
        finish();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_photo: {
                Intent intent = new Intent(this, PhotoActivity.class);
                startActivityForResult(intent, 10086);
            }
            break;
            case R.id.rl_nickname: {
                Intent intent = new Intent(this, NickNameChangeActivity.class);
                startActivityForResult(intent, 10087);
                overridePendingTransition(R.anim.bullet_in, R.anim.bullet_out);
            }
            break;
            case R.id.layout_modify_pwd: {
                Intent intent = new Intent(this, PasswordChangeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.bullet_in, R.anim.bullet_out);
            }
            break;
            case R.id.rl_gender: {
                LayoutInflater inflater = LayoutInflater.from(this);
                View outerView = inflater.inflate(R.layout.popup_menu_wheel, null);
                WheelView wheelView = outerView.findViewById(R.id.wheel_view);
                wheelView.setOffset(1);
                // The wheel lists the current GENDERS labels, and the stored one-based index minus
                // one is passed as its selection.
                wheelView.setItems(Arrays.asList(GENDERS));
                if (TextUtils.isEmpty(mUserGender)) {
                    // With no cached gender, the male label and index 1 are preset.
                    mUserGender = GENDERS[0];
                    mGenderSelectIndex = 1;
                } else {
                    // Compares against the literal "Male" and the localized GENDERS entry.
                    mGenderSelectIndex = ("Male".equalsIgnoreCase(mUserGender) || GENDERS[0].equalsIgnoreCase(mUserGender)) ? 1 : 2;
                }
                wheelView.setSeletion(mGenderSelectIndex - 1);
                wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
                    @Override
                    public void onSelected(int selectedIndex, String item) {
                        // The wheel's reported index is stored as is and later read by the done
                        // button.
                        mUserGender = item;
                        mGenderSelectIndex = selectedIndex;
                    }

                });
                mGenderDialog = new AlertDialog.Builder(this);
                mGenderDialog.setContentView(outerView);
                mGenderDialog.setNegativeBut(getString(R.string.cancel), null);
                mGenderDialog.setPositiveBut(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UpdateUserRecommendProfile request = new UpdateUserRecommendProfile(MyAccountActivity.this);
                        // Only the gender is sent; the birthday argument is empty.
                        request.post("", mGenderSelectIndex == 1 ? "male" : "female", null);
                    }
                });
                mGenderDialog.create().show();
            }
            break;
            case R.id.rl_birthday:
                String strDate;
                // With no cached birthday the picker starts at 1970-1-1. Otherwise "1990-5-20"
                // parses to year 1990, month 4 (zero-based for the picker) and day 20. The text
                // needs three dash-separated numbers, or parseInt or the array index throws.
                if (TextUtils.isEmpty(mUserBirthday)) {
                    strDate = "1970-1-1";
                } else {
                    strDate = mUserBirthday;
                }
                String[] dateValues = strDate.split("-");
                int year = Integer.parseInt(dateValues[0]);
                int month = Integer.parseInt(dateValues[1]) - 1;
                int day = Integer.parseInt(dateValues[2]);
                DatePickerDialog datePickerDialog = new DatePickerDialog(this, Datelistener, year, month, day);
                datePickerDialog.show();
                break;
            case R.id.layout_logoff:
                AlertDialog.Builder builder = new AlertDialog.Builder(MyAccountActivity.this);
                builder.setDialogMessage(getString(R.string.unpreorder_logoff_msg));
                builder.setNegativeBut(getString(R.string.cancel), null);
                builder.setPositiveBut(getString(R.string.done), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resets the cart's unpreorder id to 0 before the logoff request.
                        ShoppingCartFragment.reSetUnPreorderId(0);
                        requestLoginff();
                    }
                });
                builder.create().show();
                break;
        }
    }

    private void setReccomentProfile() {
        if (mBirthday != null) {
            mUserBirthday = FileUtil.loadString("pref_birthday");
            mBirthday.setText((TextUtils.isEmpty(mUserBirthday) ? "" : mUserBirthday));
        }
        if (mGender != null) {
            mUserGender = FileUtil.loadString("pref_gender");
            mGender.setText((TextUtils.isEmpty(mUserGender) ? "" : mUserGender));
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_OCTET_STREAM_UPLOAD:
                // The result is the uploaded image path relative to the image host.
                if (result != null && result instanceof String) {
                    String uploadHeaderImgUrl = (String) result;
                    int user_id = FileUtil.loadInt("pref_user_id");
                    // The stored flag, defaulting to true, chooses between save and update. The
                    // full URL is image host plus relative path, and it is cached and displayed
                    // right away.
                    if (FileUtil.loadBoolean(this, "pref_header_img_saved", true)) {
                        saveUserProfileImage(user_id, uploadHeaderImgUrl);
                    } else {
                        updateUserProfileImage(user_id, uploadHeaderImgUrl);
                    }
                    String entireImgUrl = MatchInterfaceFactory.getMatchInterface().getImageHost() + uploadHeaderImgUrl;
                    FileUtil.saveString("pref_header_img_url", entireImgUrl);
                    mImageLoader.loadImage(entireImgUrl, mHeaderImg);
                }
                break;

            case TYPE_RPOFILE_RECOMMEND_UPDATE:
                // After a gender or birthday update, the labels are reread from FileUtil storage.
                setReccomentProfile();
                break;
            case TYPE_PROFILE_IMG_SAVE:
            case TYPE_PROFILE_IMG_UPDATE:
                // The local broadcast announces the avatar change to other components. Hiding
                // progress here ends the wait begun by the upload in onActivityResult.
                Intent intent = new Intent();
                intent.setAction("action.user.header_img_change");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // 通过LocalBroadcastManager进行发送广播
                BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                hideProgressBar();
                break;

            case TYPE_USER_PROFILE_GET:
                // Runs after the full profile load. Unlike checkWhetherLoadUserData, this path
                // always fetches the recommend profile, whatever the feature flag.
                mUserProfileProvider = TextUtils.isEmpty(FileUtil.loadString("pref_passwd"))
                        ? FACEBOOK_ROVIDER : LOCAL_ROVIDER;
                getUserProfileHeaderImg(mUserProfileProvider);
                getNickNameAndDefaultName();
                loadUserRecommendProfileData();

                break;
            case TYPE_PROFILE_RECOMMEND_GET:
                // Each of these three cases sets its own flag and redraws only if the other two
                // are already set, so the arrival order does not matter.
                mIsUserRecommendComplete = true;
                if (mIsProfileImgComplete && mIsUserNameComplete) {
                    setViewData();
                    AppUtil.sendLoginIntent();
                }
                break;
            case TYPE_NICKNAME_AND_DEFAULTNAME:
                mIsUserNameComplete = true;
                if (mIsProfileImgComplete && mIsUserRecommendComplete) {
                    setViewData();
                    AppUtil.sendLoginIntent();
                }
                break;

            case TYPE_PROFILE_IMG_GET:
                mIsProfileImgComplete = true;
                if (mIsUserNameComplete && mIsUserRecommendComplete) {
                    setViewData();
                    AppUtil.sendLoginIntent();
                }
                break;
            case TYPE_USER_LOGOFF:
                hideProgressBar();
                onLoginOff();
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_OCTET_STREAM_UPLOAD:
            case TYPE_RPOFILE_RECOMMEND_UPDATE:
            case TYPE_PROFILE_IMG_SAVE:
            case TYPE_PROFILE_IMG_UPDATE:
            case TYPE_USER_PROFILE_GET:
            case TYPE_PROFILE_RECOMMEND_GET:
            case TYPE_NICKNAME_AND_DEFAULTNAME:
            case TYPE_PROFILE_IMG_GET:
                // A toast appears only when the failure result is a String, but progress is hidden
                // in every listed case.
                if (result != null && result instanceof String) {
                    Toast.makeText(this, mResources.getString(R.string.key_sence_network_error), Toast.LENGTH_LONG).show();
                }
                hideProgressBar();
                break;
            case TYPE_USER_LOGIN:
                // A login failure always shows the network error toast.
                Toast.makeText(this, mResources.getString(R.string.key_sence_network_error), Toast.LENGTH_LONG).show();
                hideProgressBar();
                break;
            default:
                break;
        }
    }

}
