/*
 * Hosts the favorites list and switches it between browsing and edit mode. The edit button toggles
 * the mode, the delete button asks for confirmation before deleting, and back leaves edit mode
 * before it leaves the screen. setEditMode is the one place that keeps the button label, the
 * fragment's selection boxes and the delete button in step with mIsEditMode.
 */
package com.zalleren.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ui.fragment.MyFavoritesFragment;
import com.zalleren.android.ui.view.AlertDialog;

/**
 * Favorites screen outside the drawer: hosts MyFavoritesFragment and, like MyFavoritesHomeFragment
 * does in RootActivity, owns edit mode (selection boxes and a delete button with confirmation).
 */
public class MyFavoritesActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    /**
     * After recreation this is looked up from the fragment manager rather than created, so
     * setEditMode always targets the fragment that is actually shown.
     */
    private MyFavoritesFragment mListView;
    private TextView mEditBtn;
    private View mDeleteBtn;
    private boolean mIsEditMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorites);
        findViewById(R.id.back).setOnClickListener(mBackListener1);
        mEditBtn = findViewById(R.id.edit);
        mEditBtn.setOnClickListener(this);
        mDeleteBtn = findViewById(R.id.btn_delete);
        mDeleteBtn.setOnClickListener(this);
        // A restored activity reuses the fragment the manager restored. A new one is added only
        // when none is found, which avoids a duplicate list.
        if (savedInstanceState != null) {
            mListView = (MyFavoritesFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        }
        if (mListView == null) {
            mListView = new MyFavoritesFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_content, mListView)
                    .commitAllowingStateLoss();
        }
    }

    private void setEditMode(boolean editMode) {
        mIsEditMode = editMode;
        mEditBtn.setText(editMode ? R.string.cancel : R.string.favorites_edit);
        mListView.setSelectViewStatus(editMode);
        mDeleteBtn.setVisibility(editMode ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.edit) {
            // Edit mode cannot be entered while the list is empty.
            if (mIsEditMode || mListView.getListDataSize() != 0) {
                setEditMode(!mIsEditMode);
            }
        } else if (mListView.hasDeleteData()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setDialogMessage(getString(R.string.delete_fav_all_confirm));
            builder.setPositiveBut(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit mode ends before the selected items are deleted.
                    setEditMode(false);
                    mListView.deleteListData();
                }
            });
            builder.setNegativeBut(getString(R.string.cancel), null);
            builder.create().show();
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the first back press only cancels editing.
        if (mIsEditMode) {
            setEditMode(false);
        } else {
            super.onBackPressed();
        }
    }
}
