/*
 * Runs the app's main screen: a side drawer plus a content container whose fragment changes on
 * drawer picks, bottom tabs (only when the stored ios_ui flag is on), back presses, pushed intents
 * and deep links. onCreate reads stored flags and the language, builds the tabs, installs the
 * first drawer item's fragment and registers a local broadcast receiver. onPostCreate then builds
 * the drawer and runs any deep link. Cart, message and ad requests answer through onSuccess, which
 * stores the cart count in Constants and rebroadcasts it to the receiver. onDestroy unregisters,
 * saves local records and sets reminder alarms that the next onCreate cancels.
 */
package com.zalleren.android.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.Advertisement;
import com.zalleren.android.model.DrawerItem;
import com.zalleren.android.model.Message.DialogMessage;
import com.zalleren.android.model.PartialCheckoutShoppingCartListBean;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.model.ShoppingCartListBean;
import com.zalleren.android.model.TabItem;
import com.zalleren.android.receiver.MyCartReceiver;
import com.zalleren.android.receiver.MyNotificationReceiver;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.request.advertisement.AdvertisementRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartListRequest;
import com.zalleren.android.ui.fragment.CategoriesVerticalFragment;
import com.zalleren.android.ui.fragment.CommunityFragment;
import com.zalleren.android.ui.fragment.DealsFragment;
import com.zalleren.android.ui.fragment.HomeABFragment;
import com.zalleren.android.ui.fragment.HomeFragment;
import com.zalleren.android.ui.fragment.LitbSharePopupWindow;
import com.zalleren.android.ui.fragment.MyFavoritesHomeFragment;
import com.zalleren.android.ui.fragment.RecommendFragment;
import com.zalleren.android.ui.fragment.ShoppingCartFragment;
import com.zalleren.android.ui.fragment.SlideMenuFragment;
import com.zalleren.android.ui.view.CustomDialog;
import com.zalleren.android.ui.view.GuideDialog;
import com.zalleren.android.ui.view.TableHorizonMenuView;
import com.zalleren.android.ui.widget.actionBarWrapper.LightNavActionBarWrapper;
import com.zalleren.android.ui.widget.drawer.BaseDrawerLayout;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BabyTextUtil;
import com.zalleren.android.util.Constants;
import com.zalleren.android.util.CrashMonitor;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;
import com.zalleren.android.util.LatestRecord;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.SearchManager;
import com.zalleren.android.util.Track;
import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The activity is its own root-view layout listener (keyboard detection), drawer list click
 * listener, callback for cart, ad and message requests, and crash handler that saves local
 * favorites and recent records.
 */
public class RootActivity extends NavigationDrawerBaseActivity implements
        View.OnLayoutChangeListener, AdapterView.OnItemClickListener,
        RequestResultListener, CrashMonitor.ICrashHandler {

    private static final ILogger logger = LoggerFactory.getLogger("RootActivity");
    private LightNavActionBarWrapper mLightNavActionBarWrapper;
    private TableHorizonMenuView mTabMenuView = null;
    private BaseDrawerLayout mDrawerLayout;
    private Handler mHandler;
    private GlideImageLoader mImageLoader;
    /**
     * Index of the selected bottom tab. onTabSelected writes it, and the back key, onLayoutChange
     * and the cart helpers read it to find the current tab's fragment. Being static, it keeps its
     * value across activity instances, so a recreated activity starts with the last index rather
     * than 0.
     */
    public static int mCurrentPage = 0;//tab index
    private final SearchManager mSearchManager = new SearchManager();
    private View mTitleBar;
    private View mBottomView;
    private View mActivityRootView;
    private ImageView mNewMsgView;
    private TextView mSearchText;
    private final int DELAY = 40000;
    /**
     * Set in onCreate before resetLanguageResource, which dereferences it. Language changes update
     * the configuration of this Resources object in place, so titles read through it come out in
     * the new locale.
     */
    protected Resources mResources = null;
    private TabLayout mLitbTabLayout; //litb tab
    public GuideDialog mGuideDialog;
    private String mChannelName;
    private String mCategoryCid;
    /**
     * screenHeight is filled once in onCreate. keyHeight is a third of it, and a jump of the root
     * view's bottom edge larger than keyHeight is read as the soft keyboard opening or closing.
     */
    private int screenHeight = 0;
    private int keyHeight = 0;
    /**
     * Feature switches read from FileUtil in onCreate and not re-read afterwards. isABIOSUI
     * chooses between bottom-tab navigation and drawer-only navigation in most methods below, so
     * it must not change while the activity lives.
     */
    private boolean isABForceLogin = false;
    private boolean isABRecommend = false;
    private boolean isABIOSUI = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, including the tab layout
        // lookup that setTabs depends on.
        setContentView(R.layout.activity_root);
        RequestUtil.getRewards(this);
        AppUtil.isAvailableToRecommend();

        // Display.getHeight is the legacy pixel height of the default display. For example, a
        // height of 1920 gives keyHeight 640.
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight = display.getHeight();
        keyHeight = screenHeight / 3;

        mChannelName = FileUtil.loadString("current_channel");
        SearchManager.loadSearchKeywords();
        // The defaults differ: personalized recommend counts as on unless it is stored as false,
        // while force login and the tab UI count as off unless they are stored as true.
        isABForceLogin = FileUtil.loadBoolean("feature_ab_flash_force_login",false);
        isABRecommend = FileUtil.loadBoolean("feature_ab_personalize_recommend",true);
        isABIOSUI = FileUtil.loadBoolean("feature_ab_ios_ui",false);
        mLitbTabLayout = findViewById(R.id.root_tablayout);

        // Both lists are handed to the match interface here. setTabs then iterates mTabItems and
        // initializeFragments reads mDrawerItems.get(0), so the drawer list needs at least one
        // item by then. The fields are initialized at construction, so they are non-null here even
        // though they are declared near the end of the class.
        MatchInterfaceFactory.getMatchInterface().setDrawerItemList(mDrawerItems);
        MatchInterfaceFactory.getMatchInterface().setTabItemList(mTabItems);

        // Tabs are appended in list order, so tab position i matches mTabItems index i.
        // onTabSelected, switchBottomItem, setTabCartNum and tabLayoutOnLanguageChange all rely on
        // this match.
        setTabs(mLitbTabLayout, mInflater);

        mTitleBar = findViewById(R.id.tab_bar_id);
        mSearchText = findViewById(R.id.search_info);
        mBottomView = findViewById(R.id.root_bottom_content_layout);
        mActivityRootView = findViewById(R.id.main_image_framelayout);
        mNewMsgView = findViewById(R.id.id_root_new_msg);

        // The action bar wrapper, handler and image loader are created before any request can
        // answer, because refreshBannerHeaderData uses mImageLoader and the drawer click path
        // posts on mHandler.
        mLightNavActionBarWrapper = new LightNavActionBarWrapper(this);
        mHandler = new Handler();
        mImageLoader = new GlideImageLoader(this);
        // Registers this activity so handleException runs on an uncaught crash. onDestroy sets the
        // handler back to null.
        CrashMonitor.getSingleInstance().setCrashHandler(this);
        String language = FileUtil.loadString(this, "pref_language");
        // A non-null bundle means the system is recreating the activity and the fragment manager
        // has already restored its fragments. Only the home fragment reference is rebound on this
        // path, because adding fresh fragments would duplicate the restored ones. The stored
        // language is not reapplied on this path; resetLanguageResource below uses whatever
        // Constants.CURRENT_LOCAL already holds.
        if (savedInstanceState != null) {//系统回收后重建
            restoreFragment();
            logger.v("RootActivity restart");
        } else {
            // changeAppLanguage only sets Constants.CURRENT_LOCAL and the push tag. The resources
            // are switched later by resetLanguageResource, once mResources has been assigned.
            if (!TextUtils.isEmpty(language)) {
                changeAppLanguage(language);
            }
            initializeFragments();
            // A user already logged in gets the continuous-login call with the application
            // context, so the call does not hold on to this activity.
            if (AppUtil.isLogin(this)) {
                AppUtil.continuousLogin(AppUtil.getAppContext());

            }
        }

        // Each action added here matches a branch of mReceiver. A new action needs both an entry
        // here and a branch there, or it is not delivered. The default category is added because
        // the senders in this class, such as onSuccess, put that category on their intents, and
        // every category on an intent must appear in the filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_CART_DATA");
        filter.addAction("ACTION_REFRESH_MSG_STATUS");
        filter.addAction("action.push.update_channel");
        filter.addAction("action.user.login");
        filter.addAction("action.user.logout");
        filter.addAction("action.user.header_img_change");
        filter.addAction("action.change.language");
        filter.addAction("action.notice.msg.read");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The receiver goes to the app-wide LocalBroadcastManager, so only in-process broadcasts
        // reach it. onDestroy unregisters the same instance.
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);

        mResources = getResources();
        // Must run after mResources is set. It applies Constants.CURRENT_LOCAL to the resources
        // before later code reads strings through mResources.
        resetLanguageResource();

        // Both requests are asynchronous and answer through onSuccess: the cart count as
        // TYPE_SHOPPINGCART_GET and the splash ad as TYPE_AD_DETAIL_GET.
        loadShoppingCartList();

        getAdvertiseDataList();

        //取消购物车提醒的alarm
        if (!FileUtil.loadBoolean("is_already_notified", false) && FileUtil.loadBoolean("is_set_alarm", false)) {
            // Cancels the cart reminder that onDestroy sets. The PendingIntent must use the same
            // component, action action.back.shopping_cart and request code 0 to match that alarm.
            // The cancel is skipped once the user was already notified, or when no alarm was
            // recorded as set.
            Intent intent = new Intent(this, MyCartReceiver.class);
            intent.setAction("action.back.shopping_cart");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
            AppUtil.cancelAlarm(0, pendingIntent);
        }

        //取消回到应用提醒的alarm
        Intent intent = new Intent(this, MyCartReceiver.class);
        // The 15-day return reminder is cancelled on every create. Request code 1 and action
        // action.back.app mirror the alarm that onDestroy schedules unconditionally.
        intent.setAction("action.back.app");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
        AppUtil.cancelAlarm(1, pendingIntent);

        // Launch extras from an ad. from_type ad_category opens a product list and ad_product
        // opens a product page, both keyed by the category_id extra. Any other from_type does
        // nothing here.
        Intent sourceIntent = getIntent();
        if (sourceIntent != null) {
            String type = sourceIntent.getStringExtra("from_type");
            String id = sourceIntent.getStringExtra("category_id");
            if ("ad_category".equals(type)) {
                // The product list is opened as the unnarrowed category_type list titled with the
                // generic all-categories string. The deep link category branch builds the same
                // data.
                ProductListData productListData = new ProductListData();
                productListData.mCId = id;
                productListData.mTitle = getString(R.string.category_all);
                productListData.mFromType = "category_type";
                productListData.isNARROW = false;
                jumpProductList(productListData);
            } else if ("ad_product".equals(type)) {
                Intent i = new Intent(this, ProductDetailABActivity.class);
                i.putExtra("product_id", id);
                startActivity(i);
            }
        }
    }

    /**
     * Keyboard detection by comparing the root view's new and old bottom edges. A zero on either
     * side means a first layout and is ignored. Example: with keyHeight 640, a bottom going from
     * 1800 to 1000 shrinks by 800, so the keyboard counts as shown and the tab bar is hidden with
     * its bottom margin removed. A later rise of more than 640 restores the bar and the margin.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                               int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
            // Only tab index 2 in tab mode reacts, and only when tabs exist. Other tabs keep their
            // bar while the keyboard is up.
            if ((mCurrentPage == 2) && isABIOSUI && mTabItems != null && mTabItems.size() > 0) {
                setFrgContentMarginBottom(0);
                mLitbTabLayout.setVisibility(View.GONE);
            }
        } else {
            if ((oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyHeight))) {
                if ((mCurrentPage == 2) && isABIOSUI && mTabItems != null && mTabItems.size() > 0) {
                    setFrgContentMarginBottomTabHeight();
                    mLitbTabLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The new-message flag is refreshed on each resume. The answer arrives in onSuccess as
        // TYPE_MSGCENTER_STATUS_GET.
        RequestUtil.getMsgStatus(this);
        // Layout listening starts at resume, after onCreate has found the root view.
        mActivityRootView.addOnLayoutChangeListener(this);
        // 未登录且开启强制登录时，显示引导框
        if (!AppUtil.isLogin(this) && isABForceLogin) {
            // A guide dialog that exists but is no longer showing is cancelled and dropped so a
            // fresh one is built. One that is still showing is kept and shown again.
            if (null != mGuideDialog && !mGuideDialog.isShowing()) {
                mGuideDialog.cancel();
                mGuideDialog = null;
            }

            if (mGuideDialog == null) {
                mGuideDialog = new GuideDialog(this);
                mGuideDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back on the guide dialog leaves the app instead of closing the dialog.
                        // Every key-down event is consumed, whatever the key, while key-up events
                        // are passed on.
                        boolean isEventHandled = false;
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_BACK:
                                    onHomePressed();
                                    finish();
                                    break;
                            }
                            isEventHandled = true;
                        }
                        return isEventHandled;
                    }

                });
            }
            mGuideDialog.show();
            // Together with the key listener, this keeps the user from dismissing the guide dialog
            // while logged out under forced login.
            mGuideDialog.setCancelable(false);

        }


    }

    /**
     * Reloads the cart only when the current tab's fragment is a ShoppingCartFragment; otherwise
     * nothing happens. mTabItems must have an entry at mCurrentPage.
     */
    private void refreshCartInRoot() {
        Fragment oldFragment = mTabItems.get(mCurrentPage).getFragment();//ShoppingCartFragment
        if (oldFragment instanceof ShoppingCartFragment) {
            ((ShoppingCartFragment) oldFragment).loadData();
        }
    }

    /**
     * Swaps the current tab's fragment for a new ShoppingCartFragment that carries combine_cart
     * set to true. It is tagged with the tab index, like the fragments that onTabSelected adds.
     */
    private void combineCartInRoot() {
        ShoppingCartFragment sCartFragment = new ShoppingCartFragment();//new
        Fragment oldFragment = mTabItems.get(mCurrentPage).getFragment();//old
        Bundle bundle = new Bundle();
        sCartFragment.setArguments(bundle);
        bundle.putBoolean("combine_cart", true);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(oldFragment);
        transaction.add(R.id.main_content, sCartFragment, Integer.toString(mCurrentPage));
        transaction.commitAllowingStateLoss();
        // The tab item now points at the new fragment, so later tab switches hide or remove this
        // one rather than the fragment just removed.
        mTabItems.get(mCurrentPage).setFragment(sCartFragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The on_new_intent extra selects the action. goo_root_cart reloads the cart in place.
        // Every other value goes through a second chain: combine_root_cart rebuilds the cart and
        // then also falls to the final branch, while go_account and unmatched values end by trying
        // the intent's deep link data.
        String type = intent.getStringExtra("on_new_intent");
        if ("goo_root_cart".equals(type)) {//推送 CART 详情页
            refreshCartInRoot();
        } else {
            if ("combine_root_cart".equals(type)) {//推送 合并CART
                combineCartInRoot();
            }
            if ("go_home".equals(type)) {
                // Drawer mode swaps the content to the home item; tab mode selects tab 0, which
                // fires onTabSelected.
                if (!isABIOSUI) {
                    switchSlideMenuItem(0);
                } else if(mTabItems!=null && mTabItems.size()>0) {
                    mLitbTabLayout.getTabAt(0).select(); // tab 中第一项
                }
            } else if ("go_notification".equals(type)) {
                // getFragmentIndex turns a drawer item id into its list position. It returns -1
                // when the id is absent, and switchSlideMenuItem ignores -1.
                switchSlideMenuItem(getFragmentIndex(4));
            } else if ("go_cart".equals(type)) {
                switchSlideMenuItem(getFragmentIndex(5));
            } else if ("go_order".equals(type)) {
                switchSlideMenuItem(getFragmentIndex(6));
            } else {
                if ("go_account".equals(type)) {
                    switchSlideMenuItem(getFragmentIndex(7));
                }
                // deepLinkJumpActivity returns at once when deep_link_data is missing or empty, so
                // plain intents pass through without effect.
                deepLinkJumpActivity(intent);
            }
        }
    }

    /**
     * After a login the message status and cart count are refreshed, and the drawer header is
     * updated when the drawer fragment is attached.
     */
    private void onLoginIn() {
        RequestUtil.getMsgStatus(this);
        loadShoppingCartList();
        SlideMenuFragment fr = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.id_drawer);
        if (fr != null) {
            fr.setLoginInInfo();
        }
    }

    /**
     * Mirror of onLoginIn for logout: same refreshes, but the drawer is switched to its logged-out
     * header.
     */
    private void onLoginOut() {
        RequestUtil.getMsgStatus(this);
        loadShoppingCartList();
        SlideMenuFragment fr = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.id_drawer);
        if (fr != null) {
            fr.setLoginOutInfo();
        }
    }

    /**
     * Only the drawer shows the header image, so only it is told. Nothing happens before
     * setupNavDrawer has attached it.
     */
    private void onUserHeaderImgChange() {
        SlideMenuFragment fr = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.id_drawer);
        if (fr != null) {
            fr.setUserHeaderImage();
        }
    }


    /**
     * Re-reads each tab title through mResources, which has already been switched to the new
     * locale. It assumes tab i exists for every item i, as setTabs created them, and that there
     * are at least two items.
     */
    private void tabLayoutOnLanguageChange() {
        if(mTabItems!=null && mTabItems.size()>0) {
            for (int i = 0; i < mTabItems.size(); i++) {
                View view = mLitbTabLayout.getTabAt(i).getCustomView();
                TextView textView = view.findViewById(R.id.bottom_title);
                String title = mResources.getString(mTabItems.get(i).getTitle());
                textView.setText(title);
            }
            // The categories tab at index 1 is removed from the manager and replaced by a new,
            // unattached instance. When next selected, onTabSelected finds isAdded false and adds
            // the new one, so it is built in the new language.
            Fragment oldFragment = mTabItems.get(1).getFragment();
            if (oldFragment.isAdded()) {
                if (oldFragment instanceof CategoriesVerticalFragment) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.remove(oldFragment).commitAllowingStateLoss();
                    mTabItems.get(1).setFragment(new CategoriesVerticalFragment());
                }
            }
        }
    }



    /**
     * The order matters: changeAppLanguage sets Constants.CURRENT_LOCAL, then
     * resetLanguageResource applies it to mResources before the tabs, ads, drawer and search texts
     * are reloaded.
     */
    private void onLanguageChange() {
        String language_code = FileUtil.loadString(this, "pref_language");
        changeAppLanguage(language_code);
        resetLanguageResource();
        Configuration c = mResources.getConfiguration();
        c.locale = Constants.CURRENT_LOCAL;

        // Navigation goes back to the home item or the first tab, so the shown content is rebuilt
        // under the new language.
        if (!isABIOSUI) {
            switchSlideMenuItem(0);
        } else if(mTabItems!=null && mTabItems.size()>0) {
            mLitbTabLayout.getTabAt(0).select();
        }



        // Ad data is fetched again for the new language.
        getAdvertiseDataList();

        SlideMenuFragment fr = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.id_drawer);
        if (fr != null) {
            fr.onLanguageChange();
        }

        if(isABIOSUI) {
            tabLayoutOnLanguageChange();
        }

        // 语言变化之后，原来的历史搜索项的搜索历史先去掉
        FileUtil.saveString("pref_search_keywords", null);
        // Saved search keywords are wiped before they are reloaded, because they belong to the
        // previous language, and the search box text goes back to the default string.
        if (mSearchText != null) {
            mSearchText.setText(R.string.search);
        }
        SearchManager.loadSearchKeywords();
    }

    /**
     * Maps a stored language code to a Locale, ignoring case. Known codes use Locale constants, cz
     * becomes Locale("cs", "cs"), and any other code serves as both language and country, e.g. es
     * gives Locale("es", "es"). The code must not be null, because the first comparison calls a
     * method on it.
     */
    private void changeAppLanguage(String language_code) {
        logger.d("changeAppLanguage:" + language_code);

        if (language_code.equalsIgnoreCase("en")) {
            Constants.CURRENT_LOCAL = Locale.ENGLISH;
        } else if (language_code.equalsIgnoreCase("fr")) {
            Constants.CURRENT_LOCAL = Locale.FRENCH;
        } else if (language_code.equalsIgnoreCase("zh")) {
            Constants.CURRENT_LOCAL = Locale.CHINESE;
        } else if (language_code.equalsIgnoreCase("de")) {
            Constants.CURRENT_LOCAL = Locale.GERMAN;
        } else if (language_code.equalsIgnoreCase("it")) {
            Constants.CURRENT_LOCAL = Locale.ITALIAN;
        } else if (language_code.equalsIgnoreCase("ja")) {
            Constants.CURRENT_LOCAL = Locale.JAPANESE;
        } else if (language_code.equalsIgnoreCase("ko")) {
            Constants.CURRENT_LOCAL = Locale.KOREAN;
        } else if (language_code.equalsIgnoreCase("cz")) {
            Constants.CURRENT_LOCAL = new Locale("cs", "cs");
        } else {
            Constants.CURRENT_LOCAL = new Locale(language_code, language_code);
        }
        // The push tag is updated along with the locale, so the language tag follows each language
        // switch.
        setPushLanguageTag(language_code);
    }

    /**
     * Needs a stored registration_id; without one it only logs. Otherwise a single edit asks the
     * UAirship push manager to add language_<code>, e.g. language_fr, and to remove every tag it
     * reported just before.
     */
    private void setPushLanguageTag(String language_code) {
        String device_token = FileUtil.loadString("registration_id");
        if (TextUtils.isEmpty(device_token)) {
            logger.d("setPushLanguageTag failed: device not register");
        } else {

            Set<String> currentTags = UAirship.shared().getPushManager().getTags();
            Set<String> tags = new HashSet<>();
            tags.add("language_" + language_code);

            // Set the current tags
            UAirship.shared().getPushManager().editTags().addTags(tags).removeTags(currentTags).apply();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Cancels the HTTP requests registered under this activity before it is destroyed.
        HttpManager.getInstance().cancelAll(this);
        // Clears the crash handler, so a later crash no longer calls into this destroyed activity.
        CrashMonitor.getSingleInstance().setCrashHandler(null);
        // Unregisters the receiver registered in onCreate, so broadcasts stop reaching a destroyed
        // activity.
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
        mTabMenuItemClickListener = null;
        // Saves the same pair of local stores that handleException saves on a crash.
        LocalFavorites.getInstance().save();
        LatestRecord.getInstance().save();

        // The drawer list is always cleared; the tab list only in tab mode. Both are the lists
        // handed to the match interface in onCreate.
        mDrawerItems.clear();
        if(isABIOSUI) {
            mTabItems.clear();
        }

        //用户未登录，且cart中有商品，设置alarm
        if (!AppUtil.isLogin(this) && !FileUtil.loadBoolean("is_already_notified", false)) {
            // For a guest not yet reminded, a one-day cart reminder is set when the cart holds
            // something. CART_COUNT is the string stored by onSuccess: "3" parses to 3 and sets
            // the alarm, while "0", an empty string or null sets nothing. isDigitsOnly runs first
            // so that parseInt gets digits only.
            String cString = Constants.CART_COUNT;
            if (!TextUtils.isEmpty(cString) && TextUtils.isDigitsOnly(cString)) {
                int cnt = Integer.parseInt(cString);
                if (cnt > 0) {
                    // 24*60*60*1000 is 86,400,000 ms, one day after now.
                    long alarmTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;//1天
                    Intent intent = new Intent(this, MyCartReceiver.class);
                    intent.setAction("action.back.shopping_cart");
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
                    // Request code 0 and action action.back.shopping_cart match the cancel in
                    // onCreate.
                    AppUtil.setAlarm(0, pendingIntent, alarmTime);
                }
            }
        }
        //设置alarm
        long alarmTime = System.currentTimeMillis() + 15 * 24 * 60 * 60 * 1000;//15天
        // 15*24*60*60*1000 is 1,296,000,000 ms, fifteen days, and it still fits in an int (max
        // 2,147,483,647). This return reminder is set on every destroy and cancelled again in the
        // next onCreate.
        Intent intent = new Intent(this, MyCartReceiver.class);
        intent.setAction("action.back.app");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 1, intent, 0);
        AppUtil.setAlarm(1, pendingIntent, alarmTime);
        //daily alarm: check your notifications
        Intent notice = new Intent(this, MyNotificationReceiver.class);
        // A daily repeating broadcast to MyNotificationReceiver, first firing one day from now,
        // with request code 2. Setting an alarm with an equal PendingIntent replaces the earlier
        // one, so repeated destroys do not stack these alarms.
        notice.setAction("action.back.notifications");
        ((AlarmManager) getSystemService(ALARM_SERVICE)).setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(this, 2, notice, 0));

        // The superclass call comes last, after the activity's own cleanup.
        super.onDestroy();
    }

    /**
     * Puts the first drawer item's fragment in main_content, tagged with its drawer id; id 0 gives
     * tag "0", which the back key treats as a home screen. In tab mode that same fragment also
     * becomes tab 0's fragment, so tab 0 and the drawer home share one instance.
     */
    protected void initializeFragments() {
        DrawerItem item = mDrawerItems.get(0);
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (isABIOSUI) {
            mTabItems.get(0).setFragment(item.getFragment());
            mLitbTabLayout.setVisibility(View.VISIBLE);
            // The bottom margin reserves the tab bar's height so content is not drawn under it.
            setFrgContentMarginBottomTabHeight();

            // Each selection hides the previous tab's fragment, or removes it when it is a cart so
            // the cart is built fresh next time. The target is then shown if it is already added,
            // or added tagged with its tab position.
            mLitbTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    // mCurrentPage still holds the previous tab at this point; it changes only
                    // after the old fragment is read.
                    Fragment oldFragment = mTabItems.get(mCurrentPage).getFragment();
                    if (oldFragment instanceof ShoppingCartFragment) {
                        transaction.remove(oldFragment);
                    } else {
                        transaction.hide(oldFragment);
                    }

                    Fragment fragment = mTabItems.get(tab.getPosition()).getFragment();
                    mCurrentPage = tab.getPosition();
                    // The drawer can only be opened from tab 0; every other tab locks it closed.
                    if (mCurrentPage != 0) {
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                    } else {
                        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    }
                    // An already added fragment is only revealed, and the method returns without
                    // calling newDealsRead.
                    if (fragment.isAdded()) {
                        if(fragment instanceof HomeFragment) {
                            setFrgContentMarginTop(0);
                        }
                        transaction.show(fragment).commitAllowingStateLoss();
                        return;
                    }
                    transaction.add(R.id.main_content, fragment, Integer.toString(tab.getPosition()));
                    transaction.commitAllowingStateLoss();
                    // Adding the deals fragment clears the new-flash-sale markers.
                    if (fragment instanceof DealsFragment) {
                        newDealsRead();
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

        } else {
            // Drawer-only mode keeps the tab bar hidden and installs no tab listener.
            mLitbTabLayout.setVisibility(View.GONE);
        }

        // replace, not add, clears whatever main_content holds. In tab mode this adds tab 0's
        // fragment before the tab listener ever runs.
        fragmentManager.beginTransaction().replace(R.id.main_content, item.getFragment(), Integer.toString(item.getId())).commitAllowingStateLoss();
    }

    /**
     * Inflates one root_tab view per tab item and fills the title and icon from the item's
     * resource ids, in list order.
     */
    private void setTabs(TabLayout tabLayout, LayoutInflater inflater) {
        for (int i = 0; i < mTabItems.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = inflater.inflate(R.layout.root_tab, null);
            tab.setCustomView(view);
            TabItem item = mTabItems.get(i);
            String title = getResources().getString(item.getTitle());
            TextView tvTitle = view.findViewById(R.id.bottom_title);
            tvTitle.setText(title);
            ImageView imgTab = view.findViewById(R.id.bottom_tab_image);
            imgTab.setImageResource(item.getIcon());
            tabLayout.addTab(tab);
        }
    }

    /**
     * @param fragment 设置左侧侧滑菜单
     */
    public void setLeftMenuFragment(Fragment fragment) {
        // The drawer fragment is retained across configuration changes. It replaces whatever
        // id_drawer holds under the tag LeftMenuFragment, though other methods look it up by
        // container id.
        fragment.setRetainInstance(true);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.id_drawer, fragment, "LeftMenuFragment");
        // Any Throwable from the commit is caught and ignored, so the activity does not crash from
        // this commit.
        try {
            fragmentTransaction.commitAllowingStateLoss();
        } catch (Throwable throwable) {
        }
    }

    /**
     * Runs on action.push.update_channel. With no stored language it uses en, so the push tag
     * becomes language_en.
     */
    private void updateChannelIdField() {
        String language_code = FileUtil.loadString(this, "pref_language");
        if (TextUtils.isEmpty(language_code)) {
            language_code = "en";
        }
        setPushLanguageTag(language_code);
    }

    /**
     * Crash hook: saves favorites and latest records, ignores any exception thrown while saving,
     * and returns true.
     */
    @Override
    public boolean handleException(Throwable ex) {
        try {
            LocalFavorites.getInstance().save();
            LatestRecord.getInstance().save();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Does nothing until Constants.CURRENT_LOCAL is set. updateConfiguration applies the locale to
     * mResources, so later getString calls through it return the new language's strings; in tab
     * mode the tab titles are refreshed at once.
     */
    private void resetLanguageResource() {
        if (Constants.CURRENT_LOCAL != null) {
            Configuration c = mResources.getConfiguration();
            DisplayMetrics dm = mResources.getDisplayMetrics();
            c.locale = Constants.CURRENT_LOCAL;
            mResources.updateConfiguration(c, dm);
            if (isABIOSUI) {
               tabLayoutOnLanguageChange();
            }
        }
    }

    /**
     * The request is asynchronous; onSuccess handles the result as TYPE_SHOPPINGCART_GET, updates
     * CART_COUNT and rebroadcasts it. The request is made with the cart fragment's static
     * unique_preorder_id.
     */
    public void loadShoppingCartList() {
        ShopingCartListRequest request = new ShopingCartListRequest(this);
        request.get(ShoppingCartFragment.unique_preorder_id);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The drawer is built here, after onCreate, so mDrawerLayout is still null during
        // onCreate. The tab listener, the back key and the drawer helpers use it only later.
        setupNavDrawer();

        // A launch from a notification opens the cart item (drawer id 5). Otherwise the launch
        // intent's deep link runs, and from_type go_notification then opens drawer position 3
        // directly, not looked up by id.
        if (getIntent().getBooleanExtra("Notification", false)) {//推送通知
            switchSlideMenuItem(getFragmentIndex(5));
        } else {
            deepLinkJumpActivity(getIntent());
            if (getIntent() != null && "go_notification".equals(getIntent().getStringExtra("from_type"))) {
                switchSlideMenuItem(3);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isEventHandle = false;
        // Back first closes an open drawer. Otherwise the current fragment, by mode either the
        // current tab's fragment or whatever main_content holds, decides by its tag: "0" or "1"
        // exit the app or show the rating prompt, "13" and "5" first leave edit mode, and any
        // other tag goes home. Other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
                mDrawerLayout.closeDrawer(Gravity.START);
                isEventHandle = true;
            } else {
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment;
                if (isABIOSUI) {
                    fragment = mTabItems.get(mCurrentPage).getFragment();
                } else {
                    fragment = fragmentManager.findFragmentById(R.id.main_content);
                }
                // With no fragment, the key is consumed and nothing else happens.
                if (fragment == null) {
                    return true;
                }
                String tag = fragment.getTag();
                if (String.valueOf(0).equals(tag) ||
                        String.valueOf(1).equals(tag)) {
                    int launchTime = FileUtil.loadInt(this, "shared_preferences_app_launch_time");
                    // The rating prompt appears only when the stored launch count is exactly 5 and
                    // the stored channel is not the one named here. On the sixth launch, for
                    // example, back exits normally.
                    if (launchTime == 5 && !"Amazon".equals(mChannelName)) {//第 5 次启动时弹出评分框
                        showGradeDialog();
                        isEventHandle = true;
                    } else {
                        onHomePressed();
                        finish();
                        System.gc();
                        isEventHandle = true;
                    }
                } else if (String.valueOf(13).equals(tag)) {
                    // Tag "13" is handled as the favorites screen: in edit mode back only leaves
                    // edit mode through the right-button handler; otherwise it returns home.
                    MyFavoritesHomeFragment frgm = (MyFavoritesHomeFragment) fragment;
                    if (frgm.ismIsEditMode()) {
                        frgm.onRightButtonClick();
                        isEventHandle = true;
                    } else {
                        if (!isABIOSUI) {
                            // Drawer mode removes the current fragment and shows the home fragment
                            // that switchBetweenShopingAndCommunity kept hidden. The top margin
                            // then follows the home type: the title-bar height for
                            // RecommendFragment, zero otherwise.
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            Fragment homeFragment = getHomeFragment();
                            fragmentTransaction.remove(fragment);
                            fragmentTransaction.show(homeFragment).commitAllowingStateLoss();
                            if(homeFragment instanceof RecommendFragment) {
                                setFrgContentMarginTopTitleBarHeight();
                            } else {
                                setFrgContentMarginTop(0);
                            }
                        } else if(mTabItems!=null && mTabItems.size()>0) {
                            mLitbTabLayout.getTabAt(0).select();
                        }
                        isEventHandle = true;
                    }
                } else if (String.valueOf(5).equals(tag)) {//处于CART
                    // Tag "5" is handled as the cart. In edit mode back only ends editing and
                    // returns immediately.
                    ShoppingCartFragment frgm = (ShoppingCartFragment) fragment;
                    if (frgm.ismIsEditMode()) {
                        frgm.onRightButtonClick();
                        return true;
                    }
                    if (!isABIOSUI) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Fragment homeFragment = getHomeFragment();
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.show(homeFragment).commitAllowingStateLoss();
                        if (homeFragment instanceof RecommendFragment) {
                            setFrgContentMarginTopTitleBarHeight();
                        } else {
                            setFrgContentMarginTop(0);
                        }
                    } else if(mTabItems!=null && mTabItems.size()>0) {
                        mLitbTabLayout.getTabAt(0).select();
                    }
                    isEventHandle = true;
                } else {
                    // Any other tag also returns home, in the same way as the favorites and cart
                    // branches.
                    if (!isABIOSUI) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        Fragment homeFragment = getHomeFragment();
                        fragmentTransaction.remove(fragment);
                        fragmentTransaction.show(homeFragment).commitAllowingStateLoss();
                        if (homeFragment instanceof RecommendFragment) {
                            setFrgContentMarginTopTitleBarHeight();
                        } else {
                            setFrgContentMarginTop(0);
                        }
                    } else if(mTabItems!=null && mTabItems.size()>0) {
                        mLitbTabLayout.getTabAt(0).select();
                    }
                    isEventHandle = true;
                }

            }
        } else {
            // Non-back keys keep the superclass behaviour.
            isEventHandle = super.onKeyDown(keyCode, event);
        }

        return isEventHandle;
    }

    /*
    显示评分跳转应用市场
     */
    public void showGradeDialog() {
        // Exit closes the dialog and the activity. Rate opens the rating URL: if the store package
        // checked here is installed and a URL exists, its browser activity is targeted directly;
        // otherwise a generic VIEW intent is tried, and if that throws, the in-app web view opens
        // instead. The activity finishes afterwards in every case.
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.message_grade));
        builder.setNegativeButton(getResources().getString(R.string.exit),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The isFinishing check keeps a late click from acting on an activity that
                        // is already closing.
                        if (RootActivity.this != null && !RootActivity.this.isFinishing()) {
                            dialog.dismiss();
                            finish();
                        }
                    }
                });

        builder.setPositiveButton(getResources().getString(R.string.to_grade),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (RootActivity.this != null && !RootActivity.this.isFinishing()) {
                            dialog.dismiss();
                            String url = MatchInterfaceFactory.getMatchInterface().getRateAppUrl();
                            // getLaunchIntentForPackage returns null when the package is not
                            // installed, and that null selects the fallback branch.
                            Intent packageIntent = getPackageManager().getLaunchIntentForPackage("com.android.vending");
                            if (packageIntent != null && !TextUtils.isEmpty(url)) {
                                Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                                browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(browserIntent);
                            } else {
                                // Any exception from parsing the URL or starting the VIEW intent
                                // is caught, and the URL is opened in LitbWebViewActivity instead.
                                try {
                                    Intent intent = new Intent("android.intent.action.VIEW");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Intent intent = new Intent(RootActivity.this, LitbWebViewActivity.class);
                                    intent.putExtra("url", url);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                                }
                            }
                            finish();
                        }
                    }
                });

        CustomDialog invalidDialog = builder.create();
        invalidDialog.show();
    }

    public void postSwitchToMyLitbMenuItem() {
        // The drawer closes right away, and MyLitbActivity opens 250 ms later, after the close has
        // begun.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                switchToLitbMenuItem();
            }
        }, 250);
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position counts header views, so they are subtracted: with one header, tapping
        // row 3 picks drawer item 2. Out-of-range results, including -1 from tapping the header
        // itself, are ignored.
        int pos = position;
        if (parent != null) {
            pos -= ((ListView) parent).getHeaderViewsCount();
        }
        if (pos < 0 || pos >= mDrawerItems.size()) {
            return;
        }
        final int index = pos;
        // The switch runs 250 ms later while the drawer closes, and it resets is_from_choose to
        // false just before switching.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FileUtil.saveBoolean("is_from_choose", false);
                switchSlideMenuItem(index);
            }
        }, 250);
        mDrawerLayout.closeDrawers();
        // Tracking is keyed on the drawer id. Ids 0, 1, 3 and 9 send no event, and ids not listed
        // send nothing.
        DrawerItem item = mDrawerItems.get(index);
        if (item.getId() == 0
                || item.getId() == 1
                || item.getId() == 3) {

        } else if (item.getId() == 5) {
            Track.getSingleton().GAEventTrack(this, "left_sidebar", "shopping_cart", "cart", "左侧边栏购物车点击", null);
        } else if (item.getId() == 6) {
            Track.getSingleton().GAEventTrack(this, "left_sidebar", "my_orders", "my_orders", "左侧边栏我的订单点击", null);
        } else if (item.getId() == 7) {
            Track.getSingleton().GAEventTrack(this, "left_sidebar", "my_litb", "my_litb", "左侧边栏my litb点击", null);
        } else if (item.getId() == 9) {
        } else if (item.getId() == 10) {
            Track.getSingleton().GAEventTrack(this, "left_sidebar", "invite_friends", "invite_friends", "左侧边栏邀请好友点击", null);
        } else if (item.getId() == 8) {
            Track.getSingleton().GAEventTrack(this, "left_sidebar", "community", "community", "左侧边栏community点击", null);
        } else if (item.getId() == 4) {
            Track.getSingleton().GAEventTrack(this, "left_sidebar", "notifications", "notifications", "左侧边栏通知点击", null);
        } else if (item.getId() == 12) {
            Track.getSingleton().GAEventTrack(this, "left_sidebar", "shop_more", "shop_more", "左侧边栏shop more点击", null);
        } else if (item.getId() == 15) {
            Track.getSingleton().GAEventTrack(this, "left_sidebar", "my_tickets", "my_tickets", "左侧边栏my tickets点击", null);
        } else if (item.getId() == 13) {
            Track.getSingleton().GAEventTrack(this, "left_sidebar", "favorites", "my_favorites", "左侧边栏收藏夹点击", null);
        } else if (item.getId() == 14) {
            Track.getSingleton().GAEventTrack(this, "left_sidebar", "share", "invite_friends", "左侧边栏邀请好友", null);
        }
    }

    /**
     * Toggles the start-side drawer according to whether it is currently visible.
     */
    public void switchSlideMenu() {
        if (mDrawerLayout.isDrawerVisible(Gravity.START)) {
            mDrawerLayout.closeDrawer(Gravity.START);
        } else {
            mDrawerLayout.openDrawer(Gravity.START);
        }
    }

    private void hideSlideMenu() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }

    public void switchBetweenShopingAndCommunity(int id) {
        // Puts the fragment of drawer position id in main_content. It returns early if that item's
        // tag is already shown. Otherwise the outgoing fragment is removed unless it is the home
        // fragment, which is only hidden so its state survives. The target is shown if already
        // added, or added tagged with its drawer id.
        if (id < 0 || id >= mDrawerItems.size()) {
            return;
        }
        DrawerItem item = mDrawerItems.get(id);
        int itemId = item.getId();

        Fragment mainFragment = getHomeFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment oldFragment = fragmentManager.findFragmentById(R.id.main_content);
        // Relies on main_content holding a tagged fragment, as initializeFragments sets up.
        String Tag = oldFragment.getTag();

        if (Tag.equals(Integer.toString(itemId))) {
            return;
        }

        if (mainFragment != null && !Tag.equals(mainFragment.getTag())) {
            transaction.remove(oldFragment);
        } else {
            transaction.hide(mainFragment);
        }

        Fragment fragment = item.getFragment();
        if (fragment.isAdded()) {
            if (fragment instanceof HomeFragment) {
                setFrgContentMarginTop(0);
            }
            transaction.show(fragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.main_content, fragment, Integer.toString(itemId));
            transaction.commitAllowingStateLoss();
        }
    }

    public void switchBottomItem(int id) {
        // The index must be non-negative and below the tab count. Selecting a tab fires
        // onTabSelected when tab mode has installed the listener.
        if(mTabItems!=null && mTabItems.size() > id) {
            mLitbTabLayout.getTabAt(id).select();
        }
    }

    public void switchSlideMenuItem(int id) {
        // Takes a drawer list position, not an item id. Id 14 opens the share popup, 15 opens
        // tickets, 0 swaps the main content in place, and other ids map to activities in the
        // switch. Ids with no case, such as 10, start nothing.
        if (id < 0 || id >= mDrawerItems.size()) {
            return;
        }
        DrawerItem item = mDrawerItems.get(id);
        int itemId = item.getId();

        if (itemId == 14) {
            shareProduct();
        } else if (itemId == 15) {
            goToMyTickets();
        } else if (itemId == 0) {
            // getFragmentIndex(0) finds the home item's list position, the form that
            // switchBetweenShopingAndCommunity expects.
            switchBetweenShopingAndCommunity(getFragmentIndex(0));
        } else {
            Intent intent = null;
            switch (itemId) {
                case 0:
                    if(isABIOSUI && mTabItems!=null && mTabItems.size()>0) {
                        mLitbTabLayout.getTabAt(0).select(); // tab 中第一项
                    }
                    break;
                case 1:
                    intent = new Intent(this, DealsActivity.class);
                    break;
                case 5:
                    intent = new Intent(this, ShoppingCartActivity.class);
                    break;
                case 6:
                    // When jumpLogin returns true the intent stays null, so nothing starts from
                    // this branch.
                    if (AppUtil.jumpLogin(this, "fromOrders")) {
                        break;
                    }
                    intent = new Intent(this, MyOrderActitity.class);
                    intent.putExtra("orderType", 0);
                    break;
                case 7:
                    intent = new Intent(this, MyLitbActivity.class);
                    break;
                case 3:
                    intent = new Intent(this, CategoriesMainActivity.class);
                    break;
                case 8:
                    intent = new Intent(this, CommunityOneLineActivity.class);
                    break;
                case 9:
                    intent = new Intent(this, SettingsActivity.class);
                    break;
                case 4:
                    intent = new Intent(this, NotificationActivity.class);
                    break;
                case 13:
                    intent = new Intent(this, MyFavoritesActivity.class);
                    break;
                case 11:
                    intent = new Intent(this, RecommendationActivity.class);
                    break;
                case 12:
                    intent = new Intent(this, RecommendAppActivity.class);
                    break;
            }

            // Every activity started here uses the same slide-in transition.
            if (intent != null) {
                startActivity(intent);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        }
    }

    /**
     * Opens MyLitbActivity directly, without going through a drawer position. Deep links use it
     * when the drawer has no account item.
     */
    public void switchToLitbMenuItem() {
        Intent intent = new Intent(this, MyLitbActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    private void shareProduct() {
        String description;
        // The invite text is built from invite_friend_email_content with the app name and a store
        // link that depends on the stored channel name. The share popup is anchored at the bottom
        // of mBottomView.
        if ("Amazon".equals(mChannelName)) {
            description = String.format(getString(R.string.invite_friend_email_content), "Flash", "http://www.amazon.com/gp/mas/dl/android?p=com.zalleren.android");
        } else {
            description = String.format(getString(R.string.invite_friend_email_content), "Flash", "https://play.google.com/store/apps/details?id=com.zalleren.android");
        }
        CharSequence title = getTitle();
        String url = MatchInterfaceFactory.getMatchInterface().getWebHost();
        LitbSharePopupWindow mPopupWindow = new LitbSharePopupWindow(this, title.toString(), description, url, null, -1,
                "invite", "sidebar_invite");
        mPopupWindow.showAtLocation(mBottomView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void goToMyTickets() {
        // Requires login. Otherwise the URL is <jupiter host>/<language>/ticket/list, e.g.
        // <host>/fr/ticket/list when fr is stored.
        if (AppUtil.jumpLogin(this, "fromTickets")) {
            return;
        }
        Intent intent = new Intent(this, TicketsWebView.class);

        String language = FileUtil.loadString("pref_language");
        String url = MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + language + "/ticket/list";
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.my_tickets));
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK counts. Request code 100 is a successful login prompt and opens the
        // orders item (id 6); 555 opens the collection chooser.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {//用户在未登录情况下弹出登录页面成功
                int index = getFragmentIndex(6);
                switchSlideMenuItem(index);
            } else if (requestCode == 555) {
                Intent i = new Intent(this, ChooseYourCollectionActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }

        }
    }

    private void jumpProductList(ProductListData productListData) {
        // Any exception while starting the product list is caught and dropped.
        try {
            Intent intent = new Intent(this, ProductListActivity.class);
            intent.putExtra("data", productListData);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    public LightNavActionBarWrapper getLightNavActionBar() {
        return mLightNavActionBarWrapper;
    }

    public void isShowTableMenuView(boolean isShow) {
        // Has no effect while mTabMenuView is null.
        if (mTabMenuView != null) {
            if (isShow)
                mTabMenuView.setVisibility(View.VISIBLE);
            else
                mTabMenuView.setVisibility(View.GONE);
        }
    }

    /**
     * Initialized at construction, before onCreate runs. Drawer positions index this list, and
     * several methods treat item 0 as the home entry.
     */
    private List<DrawerItem> mDrawerItems = new ArrayList<>();
    /**
     * Tab positions index this list, matching the order in which setTabs created the tabs.
     * onDestroy clears it only in tab mode.
     */
    private List<TabItem> mTabItems = new ArrayList<>();

    /**
     * Each floating-bar button opens its screen with the slide animation and sends one tracking
     * event. Clicks on other views do nothing.
     */
    private View.OnClickListener mTabMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.table_horizon_item1:
                    Intent intent = new Intent(RootActivity.this, BrowseHistoryActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    Track.getSingleton().GAEventTrack(RootActivity.this, "home", "floating_bar", "rencently_viewed", "首页浮动条浏览历史点击", null);
                    break;
                case R.id.table_horizon_item2:
                    intent = new Intent(RootActivity.this, MyFavoritesActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    Track.getSingleton().GAEventTrack(RootActivity.this, "home", "floating_bar", "my_favorites", "首页浮动条收藏夹按钮点击", null);
                    break;
                case R.id.table_horizon_item4:
                    intent = new Intent(RootActivity.this, ShoppingCartActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    Track.getSingleton().GAEventTrack(RootActivity.this, "home", "floating_bar", "cart", "首页浮动条购物车按钮点击", null);
                    break;
            }
        }
    };

    public List getDrawerItems() {
        return mDrawerItems;
    }

    private void deepLinkJumpActivity(Intent mBaseIntent) {
        final Intent baseIntent = mBaseIntent;
        if (baseIntent != null) {
            // deep_link_data is a string array: element 0 names the target, element 1 usually
            // carries an id, cid, search word or URL, and element 2 is an optional preorder id for
            // orders. Unknown targets do nothing. The whole dispatch is inside a try block, so a
            // short array such as ["product"] throws an index error that is caught and printed.
            String[] deepLinks = baseIntent.getStringArrayExtra("deep_link_data");
            if (deepLinks == null || deepLinks.length == 0) {
                return;
            }

            try {

                // The drawer is closed before any jump, so it is not left open behind the new
                // screen.
                hideSlideMenu();

                if ("product".equalsIgnoreCase(deepLinks[0])) {
                    Intent i = new Intent(this, ProductDetailABActivity.class);
                    i.putExtra("product_id", deepLinks[1]);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                } else if ("sales".equalsIgnoreCase(deepLinks[0])) {
                    String cid = deepLinks[1];
                    if (!TextUtils.isEmpty(cid)) {
                        Intent intent = new Intent(this, FlashDeeplinkDealsActivity.class);
                        intent.putExtra("title", getString(R.string.on_sale));
                        intent.putExtra("cid", cid);
                        startActivity(intent);
                    }
                } else if ("category".equalsIgnoreCase(deepLinks[0])) {
                    mCategoryCid = deepLinks[1];
                    ProductListData productListData = new ProductListData();
                    productListData.mCId = mCategoryCid;
                    productListData.mTitle = getString(R.string.category_all);
                    productListData.mFromType = "category_type";
                    productListData.isNARROW = false;
                    jumpProductList(productListData);
                } else if ("homepage".equalsIgnoreCase(deepLinks[0])) {
                    // homepage only passes the cid to a HomeFragment that is currently in
                    // main_content; any other fragment gets nothing.
                    mCategoryCid = deepLinks[1];
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Fragment fragment = fragmentManager.findFragmentById(R.id.main_content);
                    if (fragment != null) {
                        fragment.getTag();
                        if (fragment instanceof HomeFragment && !TextUtils.isEmpty(mCategoryCid)) {
                            ((HomeFragment) fragment).setDeepLinkCid(mCategoryCid);
                        }
                    }
                } else if ("search".equalsIgnoreCase(deepLinks[0])) {
                    String searchWord = deepLinks[1];
                    // The search word is saved to history before the search result list opens.
                    mSearchManager.addHistory(searchWord);
                    ProductListData productListData = new ProductListData();
                    productListData.mTitle = searchWord;
                    productListData.mFromType = "search";
                    productListData.mQuery = searchWord;
                    Intent intent = new Intent(this, SearchProductListActivity.class);
                    intent.putExtra("data", productListData);
                    startActivity(intent);
                } else if ("order".equalsIgnoreCase(deepLinks[0])) {
                    // If login is needed, jumpLoginForOrderDetail takes over with the order id and
                    // the preorder id, using -1 when there is no third element.
                    if (AppUtil.jumpLoginForOrderDetail(this, "fromOrderDetail",
                            deepLinks[1], deepLinks.length > 2 ? deepLinks[2] : "-1")) {
                        return;
                    }
                    String order_id = deepLinks[1];
                    String unique_preorder_id = null;
                    if (deepLinks.length > 2) {
                        unique_preorder_id = deepLinks[2];
                    }
                    Intent i = new Intent(this, MyOrderDetailWebViewActivity.class);
                    String language = FileUtil.loadString("pref_language");
                    String url = MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + language + "/order/";
                    // A preorder id other than -1 gives <host>/<lang>/order/<preorder>/preorder;
                    // otherwise the order id is appended. For example, ["order", "123"] yields
                    // <host>/<lang>/order/123.
                    if (!TextUtils.isEmpty(unique_preorder_id) && !"-1".equals(unique_preorder_id)) {
                        url += unique_preorder_id + "/preorder";
                    } else if (!TextUtils.isEmpty(order_id)) {
                        url += order_id;
                    }
                    i.putExtra("url", url);
                    i.putExtra("title", getString(R.string.order_details));
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                } else if ("shopping_cart".equalsIgnoreCase(deepLinks[0]) || "cart".equalsIgnoreCase(deepLinks[0])) {
                    switchSlideMenuItem(getFragmentIndex(5));
                } else if ("mobile_order_list".equalsIgnoreCase(deepLinks[0]) || "orders".equalsIgnoreCase(deepLinks[0])) {
                    switchSlideMenuItem(getFragmentIndex(6));
                } else if ("account".equalsIgnoreCase(deepLinks[0])) {
                    // With no account item in the drawer, getFragmentIndex returns -1 and
                    // MyLitbActivity opens directly.
                    int id = getFragmentIndex(7);
                    if (id == -1) {
                        switchToLitbMenuItem();
                    } else {
                        switchSlideMenuItem(getFragmentIndex(7));
                    }
                } else if ("manage_address".equalsIgnoreCase(deepLinks[0]) || "addresses".equalsIgnoreCase(deepLinks[0])) {
                    if (AppUtil.jumpLogin(this, "fromAddress")) {
                        return;
                    }
                    Intent intent = new Intent(this, MyAddressBookActivity.class);
                    intent.putExtra("type", "TYPE_USER_CENTER");
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

                } else if ("store_credit".equalsIgnoreCase(deepLinks[0]) || "reward".equalsIgnoreCase(deepLinks[0])) {
                    if (AppUtil.jumpLogin(this, "fromRewards")) {
                        return;
                    }
                    Intent intent = new Intent(this, RewardsAndCreditActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

                } else if ("mobile_recent_views".equalsIgnoreCase(deepLinks[0]) || "recently-viewed".equalsIgnoreCase(deepLinks[0])) {
                    Intent intent = new Intent(this, BrowseHistoryActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

                } else if ("wish_list".equalsIgnoreCase(deepLinks[0]) || "favorites".equalsIgnoreCase(deepLinks[0])) {
                    Intent intent = new Intent(this, MyFavoritesActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                } else if ("edm_product".equalsIgnoreCase(deepLinks[0])) {
                    Intent i = new Intent(this, ProductDetailABActivity.class);
                    i.putExtra("product_id", deepLinks[1]);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                } else if ("web".equalsIgnoreCase(deepLinks[0])) {
                    Intent i = new Intent(this, CategoryWebViewActivity.class);
                    i.putExtra("url", deepLinks[1]);
                    i.putExtra("title", "");
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);

                } else if ("register".equalsIgnoreCase(deepLinks[0])) {
                    // A logged-in user is sent to the account screen in the same way as the
                    // account branch; a guest gets the registration web view.
                    if (AppUtil.isLogin(this)) {
                        int id = getFragmentIndex(7);
                        if (id == -1) {
                            switchToLitbMenuItem();
                        } else {
                            switchSlideMenuItem(getFragmentIndex(7));
                        }
                    } else {

                        Intent it = new Intent(this, JupiterRegistWebViewAcivity.class);
                        startActivity(it);
                        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out_regist);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求启动页开机大图广告的数据
     */
    private void getAdvertiseDataList() {
        // Requests ad data for a fixed position id, with a four-hour cache. The TYPE_AD_DETAIL_GET
        // branch of onSuccess passes the result to refreshBannerHeaderData.
        AdvertisementRequest request = new AdvertisementRequest(this);
        request.setHoursCache(4);
        request.setPositionId("120103");
        request.get();
    }

    /**
     * 预加载大图广告的图片
     *
     * @param advertisement
     */
    private void refreshBannerHeaderData(Advertisement advertisement) {
        // Preloads only the first carousel item, its GIF if present and otherwise its still image,
        // to warm the image cache. A null ad, a null or empty list, or a null first item does
        // nothing.
        if (null == advertisement || null == advertisement.main_carouselList)
            return;

        ArrayList<Advertisement.AdvertisementItem> list = advertisement.main_carouselList;
        int size = list.size();
        if (size > 0) {
            Advertisement.AdvertisementItem item = list.get(0);
            if (null != item) {
                if (!BabyTextUtil.isEmptyOrEqualsNull(item.ad_gif_url)) {
                    Log.d("SplashActivity", "RootActivity refreshBannerHeaderData gif enter url = " + item.ad_gif_url);
                    // Glide's preload with DiskCacheStrategy.ALL fetches the GIF into the caches
                    // without showing it.
                    Glide.with(this).load(item.ad_gif_url).asGif().diskCacheStrategy(DiskCacheStrategy.ALL).preload();
                } else if (!BabyTextUtil.isEmptyOrEqualsNull(item.ad_img_url)) {
                    Log.d("SplashActivity", "RootActivity refreshBannerHeaderData bitmap enter url = " + item.ad_img_url);
                    // The handler passed to the loader only does the default handling; the load
                    // happens for caching only.
                    mImageLoader.loadImage(item.ad_img_url, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        switch (requestType) {
            case TYPE_SHOPPINGCART_GET:
                // Both cart response types store total_results as a string in Constants.CART_COUNT
                // (3 becomes "3") and broadcast it. mReceiver then passes it to the drawer, an A/B
                // home fragment and, in tab mode, the cart tab badge.
                if (result instanceof ShoppingCartListBean) {
                    ShoppingCartListBean bean = (ShoppingCartListBean) result;
                    Constants.CART_COUNT = "" + bean.total_results;
                    Intent intent = new Intent();//触发刷新购物车
                    intent.setAction("ACTION_REFRESH_CART_DATA");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("ACTION_REFRESH_CART_DATA", "" + Constants.CART_COUNT);
                    BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                }
                break;
            case TYPE_AD_DETAIL_GET:
                refreshBannerHeaderData((Advertisement) result);
                break;
            case TYPE_ZEUS_CARTSTORE_GET:
                if (result instanceof PartialCheckoutShoppingCartListBean) {
                    PartialCheckoutShoppingCartListBean bean = (PartialCheckoutShoppingCartListBean) result;
                    Constants.CART_COUNT = "" + bean.total_results;
                    Intent intent = new Intent();//触发刷新购物车
                    intent.setAction("ACTION_REFRESH_CART_DATA");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("ACTION_REFRESH_CART_DATA", "" + Constants.CART_COUNT);
                    BoxApplication.getLocalBroadcastManager().sendBroadcast(intent);
                }
                break;
            case TYPE_MSGCENTER_STATUS_GET:
                // Message status updates the badge and drawer markers, then stores both flags for
                // later reads.
                DialogMessage dialogMessage = (DialogMessage) result;
                setMsgStatus(dialogMessage.isHaveNewMsgs);
                setFlashSaleStatus(dialogMessage.isHaveNewFlashSale);
                if(isABIOSUI) {
                    setTabDealsNew(dialogMessage.isHaveNewFlashSale);
                }
                FileUtil.saveBoolean("pref_have_new_msg", dialogMessage.isHaveNewMsgs);
                FileUtil.saveBoolean("pref_have_new_flash_sale", dialogMessage.isHaveNewFlashSale);
                break;
        }
    }

    /**
     * Failures are ignored, so the cart count, ad and message flags keep their previous values.
     */
    @Override
    public void onFailure(RequestType requestType, Object result) {
    }

    private void setupNavDrawer() {
       // Must run before any drawer open, close or lock call, since mDrawerLayout is null until
       // this line.
       mDrawerLayout = findViewById(R.id.DrawerLayout);
        mDrawerLayout.setScrimColor(0x73000000);
        mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });
        // The drawer content is a new SlideMenuFragment, which the other methods later find by the
        // id_drawer container.
        setLeftMenuFragment(new SlideMenuFragment());
    }

    /**
     * The root badge shows only while a HomeFragment or CommunityFragment is in main_content. The
     * drawer receives the raw flag either way.
     */
    public void setMsgStatus(boolean hasNewMsg) {
        SlideMenuFragment fr = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.id_drawer);
        Fragment oldFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (hasNewMsg && (oldFragment instanceof HomeFragment || oldFragment instanceof CommunityFragment)) {
            mNewMsgView.setVisibility(View.VISIBLE);
        } else {
            mNewMsgView.setVisibility(View.GONE);
        }

        if (fr != null) {
            fr.setMsgStatus(hasNewMsg);
        }
    }

    public void setFlashSaleStatus(boolean hasNewFlashSale) {
        SlideMenuFragment fr = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.id_drawer);
        if (fr != null) {
            fr.setFlashSaleStatus(hasNewFlashSale);
        }
    }

    /**
     * The margin helpers cast the container's layout params to RelativeLayout.LayoutParams, so
     * main_content must sit directly inside a RelativeLayout.
     */
    public void setFrgContentMarginTop(int marginTop) {
        View containerLayout = findViewById(R.id.main_content);
        if (containerLayout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            lp.topMargin = marginTop;
            containerLayout.setLayoutParams(lp);
        }
    }

    /**
     * Type 0 puts the title bar back at the top. Any other type shifts it up by twice the tab bar
     * height: a 48-pixel dimension gives a top margin of -96.
     */
    public void setTitleMargin(int type) {
        View containerLayout = findViewById(R.id.tab_bar_id);
        if (containerLayout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            if(type == 0) {
                lp.topMargin = 0;
            } else {
                int marginTop = (int) getResources().getDimension(R.dimen.tab_bar_height);
                lp.topMargin = -(marginTop * 2);
            }
            containerLayout.setLayoutParams(lp);
        }
    }

    /**
     * Used with 0 when the keyboard hides the tab bar, so the content reaches the bottom edge.
     */
    public void setFrgContentMarginBottom(int marginBottom) {
        View containerLayout = findViewById(R.id.main_content);
        if (containerLayout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            lp.bottomMargin = marginBottom;
            containerLayout.setLayoutParams(lp);
        }
    }


    /**
     * Top margin equal to the title-bar height; getDimension returns pixels, truncated to an int
     * here.
     */
    public void setFrgContentMarginTopTitleBarHeight() {
        View containerLayout = findViewById(R.id.main_content);
        int marginTop = (int) getResources().getDimension(R.dimen.tab_bar_height);
        if (containerLayout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            lp.topMargin = marginTop;
            containerLayout.setLayoutParams(lp);
        }
    }

    /**
     * Bottom margin equal to the tab bar height, undone by setFrgContentMarginBottom(0) when the
     * keyboard opens.
     */
    public void setFrgContentMarginBottomTabHeight() {
        View containerLayout = findViewById(R.id.main_content);
        int marginBottom = (int) getResources().getDimension(R.dimen.tab_bottom_height);
        if (containerLayout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
            lp.bottomMargin = marginBottom;
            containerLayout.setLayoutParams(lp);
        }
    }


    /**
     * Linear search for the first drawer item with the given id; returns its position or -1.
     * Example: items with ids [0, 3, 5] and id 5 give 2.
     */
    public int getFragmentIndex(int id) {
        int index = -1;
        for (int i = 0; i < mDrawerItems.size(); i++) {
            DrawerItem item = mDrawerItems.get(i);
            if (id == item.getId()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns item 0's fragment, or null when the drawer list is empty, because the index error is
     * caught.
     */
    public Fragment getHomeFragment() {
        DrawerItem item;
        Fragment fragment = null;
        try {
            item = mDrawerItems.get(0);
            fragment = item.getFragment();
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return fragment;
    }

    /**
     * After recreation, item 0 is pointed at the fragment the manager restored under its id tag.
     * If main_content currently holds a different tag, the home fragment is hidden again so it
     * does not overlap.
     */
    private void restoreFragment() {
        Fragment homeFragment;
        DrawerItem item = mDrawerItems.get(0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        homeFragment = fragmentManager.findFragmentByTag("" + item.getId());

        item.setFragment(homeFragment);

        Fragment oldFragment = fragmentManager.findFragmentById(R.id.main_content);
        String Tag = oldFragment.getTag();
        if (!Tag.equals(Integer.toString(item.getId()))) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(homeFragment).commitAllowingStateLoss();
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatch by action string. Each action here must also be in onCreate's filter to
            // arrive.
            String action = intent.getAction();
            if (action.equals("ACTION_REFRESH_CART_DATA")) {
                String cString = intent.getStringExtra("ACTION_REFRESH_CART_DATA");
                // The cart count goes to every place that shows it: the floating bar if present,
                // the drawer, an A/B home fragment and, in tab mode, the cart tab badge.
                if (mTabMenuView != null) {
                    mTabMenuView.setAddedCartNum(cString);
                }

                //更新左侧边栏cart数据
                SlideMenuFragment fr = (SlideMenuFragment) getSupportFragmentManager().findFragmentById(R.id.id_drawer);
                if (fr != null) {
                    fr.setCartNum(cString);
                }

                Fragment fragment = getHomeFragment();
                if (fragment instanceof HomeABFragment) {
                    ((HomeABFragment) fragment).setCartNum(cString);
                }
                if(isABIOSUI) {
                    setTabCartNum(cString);
                }
            } else if (action.equals("action.push.update_channel")) {
                updateChannelIdField();
            } else if (action.equals("action.user.login")) {
                onLoginIn();
            } else if (action.equals("action.user.logout")) {
                onLoginOut();
            } else if (action.equals("action.user.header_img_change")) {
                onUserHeaderImgChange();
            } else if (action.equals("action.change.language")) {
                onLanguageChange();
            } else if (action.equals("ACTION_REFRESH_MSG_STATUS")) {
                getMsgStatus();
            } else if (action.equals("action.notice.msg.read")) {
                noticeMsgRead();
            }
        }
    };

    private void setTabCartNum(String cartNum) {

        if(mTabItems!=null && mTabItems.size()>1) {
            int cart_index = 3;
            // The badge is on tab index 3. cartNum must be a numeric string, as onSuccess
            // produces: "0" hides the badge, "2" shows it.
            int num = Integer.parseInt(cartNum);
            TextView tabCart = (TextView) mLitbTabLayout.getTabAt(cart_index).getCustomView().findViewById(R.id.num_tv);
            if (num > 0) {
                tabCart.setVisibility(View.VISIBLE);
            } else {
                tabCart.setVisibility(View.GONE);
            }
            tabCart.setText(cartNum);
        }
    }

    private void setTabDealsNew(boolean hasNew) {
        if(mTabItems!=null && mTabItems.size()>1) {
        }
    }

    /**
     * Triggered by ACTION_REFRESH_MSG_STATUS; the answer comes back through onSuccess.
     */
    public void getMsgStatus() {
        RequestUtil.getMsgStatus(this);
    }

    /**
     * Triggered by action.notice.msg.read. It clears the badge, the drawer marker and the stored
     * flag together.
     */
    public void noticeMsgRead() {
        setMsgStatus(false);
        FileUtil.saveBoolean("pref_have_new_msg", false);
    }

    /**
     * Clears the flash-sale markers and the stored flag; called when the deals tab fragment is
     * first added.
     */
    public void newDealsRead() {
        setFlashSaleStatus(false);
        if(isABIOSUI) {
            setTabDealsNew(false);
        }
        FileUtil.saveBoolean("pref_have_new_flash_sale", false);
    }

    public View getTabLayout() {
        // Returns null outside tab mode, so callers can tell which navigation style is active.
        if (isABIOSUI && mLitbTabLayout!= null) {
            return mLitbTabLayout;
        }
        return null;
    }

    public View getmTitleBarView() {
        return mTitleBar;
    }
}
