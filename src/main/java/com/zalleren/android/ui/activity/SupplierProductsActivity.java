/*
 * Shows one of three product lists in a single container and picks it by the "type" extra: 0 for a
 * shop's third-party products, 1 for a brand's products, 2 for supplier products. onCreate and
 * onNewIntent copy the extras for that type into fields and set the title; setListFragment then
 * builds the matching fragment from those fields and replaces the container's content. onCreate
 * registers a local broadcast receiver that onDestroy unregisters; it updates the hidden tab
 * menu's cart count. The tab menu's buttons open browse history, favourites or the cart.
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

import com.zalleren.android.R;
import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.ui.fragment.BrandProductsFragment;
import com.zalleren.android.ui.fragment.SupplierProductsFragment;
import com.zalleren.android.ui.fragment.ThirdPartyProductsFragment;
import com.zalleren.android.ui.view.CustomMarqueeTextView;
import com.zalleren.android.ui.view.TableHorizonMenuView;
import com.zalleren.android.util.Constants;

public class SupplierProductsActivity extends SwipeBackBaseActivity {

    /**
     * Selects the list; it defaults to 0 when the extra is missing, and any other value leaves the
     * title unset and the container unchanged.
     */
    private int mType;

    // query parameter for shop list
    private String mTopCategoryId;
    private int mSupplierId;
    /**
     * Only shown as the title; it is not passed to the fragment.
     */
    private String mShopName;

    // query parameter for brand liset
    private int mBrandId;
    /**
     * Only shown as the title; setListFragment passes just the id.
     */
    private String mBrandName;

    private CustomMarqueeTextView mTitleView;
    private ImageView mLeftButton;
    private ThirdPartyProductsFragment mThirdPartyProductsFragment;
    private SupplierProductsFragment mSupplierProductsFragment;
    private BrandProductsFragment mBrandProductsFragment;
    private TableHorizonMenuView mTabMenuView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supplier_products);
        mTitleView = findViewById(R.id.supplier_title_view);
        Intent intent = getIntent();
        if (intent != null) {
            mType = intent.getIntExtra("type", 0);
            switch (mType) {
                case 0:
                    mTopCategoryId = intent.getStringExtra("top_category_id");
                    mSupplierId = intent.getIntExtra("supplier_id", 0);
                    mShopName = intent.getStringExtra("shop_name");
                    mTitleView.setText(mShopName);
                    break;
                case 1:
                    mBrandId = intent.getIntExtra("brand_id", 0);
                    mBrandName = intent.getStringExtra("brand_name");
                    mTitleView.setText(mBrandName);
                    break;
                case 2:
                    mTopCategoryId = intent.getStringExtra("top_category_id");
                    mSupplierId = intent.getIntExtra("supplier_id", 0);
                    mTitleView.setText(R.string.supplier_products_title);
                    break;
            }

        }
        mTabMenuView = findViewById(R.id.tab_menu_view);
        mTabMenuView.setRecentViewOnClickListener(mTabMenuItemClickListener);
        mTabMenuView.setMyFavoriteViewOnClickListener(mTabMenuItemClickListener);
        mTabMenuView.setCartViewOnClickListener(mTabMenuItemClickListener);
        // The menu starts hidden, yet its listeners and cart count are set so it works if shown.
        mTabMenuView.setVisibility(View.GONE);
        // The first cart count comes from the shared constant; later counts arrive through
        // mReceiver.
        mTabMenuView.setAddedCartNum(Constants.CART_COUNT);

        mLeftButton = findViewById(R.id.top_back_btn);
        mLeftButton.setOnClickListener(mLeftBtnClickLsn);
        IntentFilter filter = new IntentFilter();
        // Of the four actions registered, onReceive reacts only to the cart refresh; the others
        // reach it and are ignored.
        filter.addAction("ACTION_REFRESH_CART_DATA");
        filter.addAction("ACTION_REFRESH_USER_REVIEW");
        filter.addAction("ACTION_REFRESH_RATE");
        filter.addAction("com.zalleren.ACTION_REFRESH_QA_ANSWER");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        BoxApplication.getLocalBroadcastManager().registerReceiver(mReceiver, filter); // 注册自定义动作的广播接收器
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The first fragment is added here, after onCreate has read the extras that
        // setListFragment uses.
        setListFragment(mType);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // Fields from the previous type are not cleared, e.g. moving from type 0 to 1 keeps
            // the old category and supplier, which only type 0 and 2 read.
            mType = intent.getIntExtra("type", 0);
            switch (mType) {
                case 0:
                    mTopCategoryId = intent.getStringExtra("top_category_id");
                    mSupplierId = intent.getIntExtra("supplier_id", 0);
                    mShopName = intent.getStringExtra("shop_name");
                    mTitleView.setText(mShopName);
                    break;
                case 1:
                    mBrandId = intent.getIntExtra("brand_id", 0);
                    mBrandName = intent.getStringExtra("brand_name");
                    mTitleView.setText(mBrandName);
                    break;
                case 2:
                    mTopCategoryId = intent.getStringExtra("top_category_id");
                    mSupplierId = intent.getIntExtra("supplier_id", 0);
                    mTitleView.setText(R.string.supplier_products_title);
                    break;
            }
            // Each new intent replaces the current list with a fresh fragment.
            setListFragment(mType);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver is not kept once the activity
        // is destroyed.
        BoxApplication.getLocalBroadcastManager().unregisterReceiver(mReceiver); // 注销广播
        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_REFRESH_CART_DATA")) {
                String cString = intent.getStringExtra("ACTION_REFRESH_CART_DATA");
                if (mTabMenuView != null) {
                    // The broadcast carries the count as a string under an extra named after the
                    // action itself.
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

    private View.OnClickListener mTabMenuItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.recent_view:
                    Intent intent = new Intent(SupplierProductsActivity.this,
                            BrowseHistoryActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                    break;
                case R.id.myfavorite_view:
                    Intent intent2 = new Intent(SupplierProductsActivity.this,
                            MyFavoritesActivity.class);
                    startActivity(intent2);
                    overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                    break;
                case R.id.cart_view:
                    Intent intent3 = new Intent(SupplierProductsActivity.this,
                            ShoppingCartActivity.class);
                    startActivity(intent3);
                    overridePendingTransition(R.anim.page_enter_from_right, R.anim.page_exit_to_left);
                    break;
            }

        }
    };

    /**
     * Each call makes a new fragment, so switching types or receiving a new intent never reuses an
     * old list. The type 0 and 2 branches send the same arguments and differ only in the fragment
     * class.
     */
    private void setListFragment(int type) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        switch (type) {
            case 0:
                mThirdPartyProductsFragment = new ThirdPartyProductsFragment();
                bundle.putString("top_category_id", mTopCategoryId);
                bundle.putInt("supplier_id", mSupplierId);
                mThirdPartyProductsFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.child_list_container, mThirdPartyProductsFragment);
                break;
            case 1:
                mBrandProductsFragment = new BrandProductsFragment();
                bundle.putInt("brand_id", mBrandId);
                mBrandProductsFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.child_list_container, mBrandProductsFragment);
                break;
            case 2:
                mSupplierProductsFragment = new SupplierProductsFragment();
                bundle.putString("top_category_id", mTopCategoryId);
                bundle.putInt("supplier_id", mSupplierId);
                mSupplierProductsFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.child_list_container, mSupplierProductsFragment);
                break;
        }
        // An unknown type commits an empty transaction, leaving whatever list was already shown.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
