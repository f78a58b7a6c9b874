/*
 * Shows a screen that hosts a product list fragment for one product id, taken from the launching
 * intent and passed on in the fragment's arguments. The fragment is built after creation and
 * rebuilt whenever a new intent arrives, each time replacing whatever is in the content container.
 * A local broadcast receiver, registered in onCreate and unregistered in onDestroy, pushes cart
 * count updates into the hidden tab menu. The menu's item clicks open the history, favorites or
 * cart screens. A Google API client for app indexing is connected in onStart and disconnected in
 * onStop.
 */
package com.zalleren.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.ui.fragment.ViewAllUltiBuyProductFragment;
import com.zalleren.android.ui.view.TableHorizonMenuView;
import com.zalleren.android.util.Constants;

public class ViewAllUltiBuyProductActivity extends SwipeBackBaseActivity {

    private ViewAllUltiBuyProductFragment mViewAllUltiBuyProductFragment;
    /**
     * Stays empty until onCreate reads the intent; getStringExtra returns null when the extra is
     * missing, and that null then reaches the fragment's arguments.
     */
    private String mProductID = "";
    private TableHorizonMenuView mTabMenuView;
    private ImageView mLeftButton;
    private GoogleApiClient mClient;
    /**
     * Of the four registered actions only the cart refresh one is acted on here; its extra of the
     * same name carries the new count text.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_REFRESH_CART_DATA")) {
                String cString = intent.getStringExtra("ACTION_REFRESH_CART_DATA");
                if (mTabMenuView != null) {
                    mTabMenuView.setAddedCartNum(cString);
                }
            }
        }
    };
    private View.OnClickListener mLeftBtnClickLsn = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
    /**
     * Each of the three menu items opens its screen with the same slide-in-from-right animation;
     * any other id does nothing.
     */
    private View.OnClickListener mTabMenuItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) { // get the id of menu item
                case R.id.item_recent_view:// open recent view activity
                    Intent recentViewIntent = new Intent(ViewAllUltiBuyProductActivity.this,
                            BrowseHistoryActivity.class);
                    startActivity(recentViewIntent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                    break;
                case R.id.item_my_favorite: // open my favorite activity
                    Intent myFavoriteIntent = new Intent(ViewAllUltiBuyProductActivity.this,
                            MyFavoritesActivity.class);
                    startActivity(myFavoriteIntent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                    break;
                case R.id.item_shopping_cart: // open shopping cart activity
                    Intent shoppingCartIntent = new Intent(ViewAllUltiBuyProductActivity.this,
                            ShoppingCartActivity.class);
                    startActivity(shoppingCartIntent);
                    overridePendingTransition(R.anim.slide_right_in,
                            R.anim.slide_left_out);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_all_ultibuy_product);
        // Built here but only connected between onStart and onStop.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
        mProductID = getIntent().getStringExtra("product_id");
        mTabMenuView = findViewById(
                R.id.home_cart_overlay_view_all_ultibuy_product_activity);
        mTabMenuView.setRecentViewOnClickListener(mTabMenuItemClickListener);
        mTabMenuView.setMyFavoriteViewOnClickListener(mTabMenuItemClickListener);
        mTabMenuView.setCartViewOnClickListener(mTabMenuItemClickListener);

        // The menu is hidden, yet its listeners and its starting cart count from
        // Constants.CART_COUNT are still set, so broadcasts keep it current if it is ever shown.
        mTabMenuView.setVisibility(View.GONE);
        mTabMenuView.setAddedCartNum(Constants.CART_COUNT);
        mLeftButton = findViewById(R.id.btn_back);

        mLeftButton.setOnClickListener(mLeftBtnClickLsn);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_REFRESH_CART_DATA");
        filter.addAction("ACTION_REFRESH_USER_REVIEW");
        filter.addAction("ACTION_REFRESH_RATE");
        filter.addAction("com.zalleren.ACTION_REFRESH_QA_ANSWER");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on the app-wide local broadcast manager, which keeps a reference to this
        // receiver and through it to the activity until onDestroy unregisters it.
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and onStart, so the fragment is attached once the layout and menu
        // are set up.
        setListFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The rebuilt fragment gets the product id of the new intent.
        mProductID = intent.getStringExtra("product_id");
        setListFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mClient.disconnect();
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration made in onCreate.
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * replace the content with a new product list fragment for the current product
     */
    private void setListFragment() {
        // A fresh fragment is made on each call, and replace removes the one already in
        // child_content_view, so repeated calls leave a single list.
        mViewAllUltiBuyProductFragment = new ViewAllUltiBuyProductFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_id", mProductID);
        mViewAllUltiBuyProductFragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.replace(R.id.child_content_view, mViewAllUltiBuyProductFragment);
        // commitAllowingStateLoss does not throw when the activity state is already saved, as can
        // happen when onNewIntent arrives while paused, at the cost of the change possibly being
        // lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

}
