/*
 * Screen that hosts a NotificationsFragment in its activity_notification_container view and closes
 * when the left button is pressed.
 */
package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.NotificationsFragment;

public class NotificationActivity extends BaseActivity implements View.OnClickListener {

	private ImageView leftbutton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		initViews();
		// initViews must run first, because leftbutton is null until findViewById assigns it.
		leftbutton.setOnClickListener(this);

		NotificationsFragment fragment = new NotificationsFragment();
		initFragment(fragment);
	}

	private void initViews() {
		leftbutton = findViewById(R.id.left_btn);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.left_btn:			
			finish();
			break;

		default:
			break;
		}
	}

	private void initFragment(Fragment f){
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// replace swaps out any fragment already in the container. commit only schedules the
		// transaction; it does not run it at once.
		fragmentTransaction.replace(R.id.activity_notification_container, f);
		fragmentTransaction.commit();
	}

}
