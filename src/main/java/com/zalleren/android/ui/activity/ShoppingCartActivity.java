/*
 * Shows the shopping cart by placing a ShoppingCartFragment in the container view, passing the
 * launch intent's extras to it as arguments. When a new intent reaches the running activity, the
 * current fragment is swapped for a fresh one built from that intent's extras. The back key first
 * leaves the fragment's edit mode if it is active, and only otherwise closes the screen.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.ShoppingCartFragment;

/**
 * 购物车页面
 */
public class ShoppingCartActivity extends SwipeBackBaseActivity {

	private View mTitle = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_car);

		mTitle = this.findViewById(R.id.title_shopping_cart);

		ShoppingCartFragment shoppingCartFragment = new ShoppingCartFragment();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Arguments are attached only when the intent carries extras, so the fragment may
			// start with none.
			shoppingCartFragment.setArguments(bundle);
		}

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.container_shopping_cart,
				shoppingCartFragment);
		fragmentTransaction.commit();	
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		ShoppingCartFragment shoppingCartFragment = new ShoppingCartFragment();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				shoppingCartFragment.setArguments(bundle);
			}
		}
		

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Removing the old fragment and adding the new one in a single transaction leaves only the
		// new fragment in the container.
		Fragment fragment = fragmentManager.findFragmentById(R.id.container_shopping_cart);
		fragmentTransaction.remove(fragment);
		fragmentTransaction.add(R.id.container_shopping_cart,
				shoppingCartFragment);
		fragmentTransaction.commit();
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// The cast assumes the container holds a ShoppingCartFragment, as onCreate and
			// onNewIntent place there.
			ShoppingCartFragment mFragment = (ShoppingCartFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container_shopping_cart);
			if (mFragment.ismIsEditMode()) { // 退出编辑模式
				mFragment.onRightButtonClick();
			} else { // 退出购物车页面
				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_left_out);
			}
		}

		return false;
	}
}
