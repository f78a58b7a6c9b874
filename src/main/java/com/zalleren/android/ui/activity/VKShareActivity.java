package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.vk.sdk.dialogs.VKShareDialog;

/**
 * Windowless screen that shares a link (extras "title", "description", "url") through the VK share
 * dialog; VKShareActivityListener closes it when the dialog ends.
 */
public class VKShareActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = getIntent();
        new VKShareDialog()
                .setText(intent.getStringExtra("description"))
                .setAttachmentLink(intent.getStringExtra("title"), intent.getStringExtra("url"))
                .setShareDialogListener(new VKShareActivityListener(this))
                .show(getSupportFragmentManager(), "VK_SHARE_DIALOG");
    }
}
