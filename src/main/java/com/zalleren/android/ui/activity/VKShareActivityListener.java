/*
 * Ends the owning share activity as soon as the share dialog reports any outcome, whether a
 * finished post, a cancel or an error, so every path closes the screen the same way.
 */
package com.zalleren.android.ui.activity;

import com.vk.sdk.api.VKError;
import com.vk.sdk.dialogs.VKShareDialog;

class VKShareActivityListener implements VKShareDialog.VKShareDialogListener
{
    final VKShareActivity activity;

    VKShareActivityListener(VKShareActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onVkShareComplete(int postId)
    {
        activity.finish();
    }

    @Override
    public void onVkShareCancel()
    {
        activity.finish();
    }

    @Override
    public void onVkShareError(VKError vkError)
    {
        activity.finish();
    }
}
