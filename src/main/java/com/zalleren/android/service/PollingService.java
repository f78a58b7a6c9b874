/*
 * Each time the service is started it requests the message-center status through
 * RequestUtil.getMsgStatus and gets the answer through its own listener callbacks. A message
 * appears as a dialog only when its msg_id is non-zero and differs from the id stored under
 * pref_last_notice. That id is saved before the dialog is shown, so a repeated poll for the same
 * message shows nothing. Failures are ignored, and onBind returns null.
 */
package com.zalleren.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.view.WindowManager;

import com.zalleren.android.R;
import com.zalleren.android.model.Message.DialogMessage;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.RequestUtil;
import com.zalleren.android.ui.view.MsgCenterDialog;
import com.zalleren.android.util.FileUtil;

public class PollingService extends Service implements RequestResultListener {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart(Intent intent, int startId) {
        RequestUtil.getMsgStatus(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onSuccess(RequestType type, Object result) {
        DialogMessage msgCenter = (DialogMessage) result;
        int last_notice = FileUtil.loadInt("pref_last_notice");
        // Example: with 12 stored, a reply of 12 shows nothing, a reply of 13 saves 13 and shows
        // it, and a reply of 0 is always skipped.
        if(last_notice!=msgCenter.msg_id&&msgCenter.msg_id!=0){
            FileUtil.saveInt("pref_last_notice", msgCenter.msg_id);
            MsgCenterDialog dialog = new MsgCenterDialog(this, msgCenter, R.style.MsgCenterDialogTheme);
            // The dialog is built on the service, which has no window token, so it needs the
            // system-alert window type to appear.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        }
    }

    @Override
    public void onFailure(RequestType requestType, Object result) {

    }
}
