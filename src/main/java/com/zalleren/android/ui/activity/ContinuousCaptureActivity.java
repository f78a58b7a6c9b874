/*
 * Runs the camera scanner only while the screen is in front and the camera permission is granted,
 * and handles a single decoded text. onResume either resumes the scanner or asks for the
 * permission once, and onRequestPermissionsResult closes the screen when it is refused.
 * barcodeResult turns the first non-empty text into a link or search screen and then finishes.
 */
package com.zalleren.android.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.zalleren.android.R;
import com.zalleren.android.model.ProductListData;

import java.util.List;

/**
 * Scans barcodes and QR codes with the camera until one is read: a link opens its page (or the
 * app's screen for a link into the app), any other code is searched for as product keywords.
 */
public class ContinuousCaptureActivity extends SwipeBackBaseActivity implements BarcodeCallback {

    private static final int REQUEST_CAMERA = 1;

    private DecoratedBarcodeView mBarcodeView;
    /**
     * Keeps the permission dialog from being raised again on each onResume, including the one that
     * follows the dialog itself.
     */
    private boolean mPermissionAsked;
    /**
     * decodeContinuous keeps delivering results, so this flag lets only the first non-empty text
     * start a screen.
     */
    private boolean mHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_continuous_capture);
        ((TextView) findViewById(R.id.entry_title)).setText(R.string.scan_text);
        findViewById(R.id.entry_back).setOnClickListener(mBackListener1);
        mBarcodeView = findViewById(R.id.capture_barcode_view);
        mBarcodeView.setStatusText(getString(R.string.capture_hint));
        mBarcodeView.decodeContinuous(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mBarcodeView.resume();
        } else if (!mPermissionAsked) {
            mPermissionAsked = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults counts as a refusal. On a grant nothing happens here, because the
        // next onResume finds the permission and resumes the scanner.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, R.string.capture_no_camera, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        mBarcodeView.pause();
        super.onPause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        String text = result.getText();
        if (mHandled || TextUtils.isEmpty(text)) {
            return;
        }
        mHandled = true;
        mBarcodeView.pause();
        // Any text containing "://" is treated as a link. A link into the app opens its screen,
        // while a web page opens in CategoryWebViewActivity with an empty title. A plain code such
        // as "12345" becomes a search query instead.
        if (text.contains("://")) {
            if (!CategoryWebViewActivity.shouldJumpActivity(this, text)) {
                startActivity(new Intent(this, CategoryWebViewActivity.class).putExtra("url", text).putExtra("title", ""));
            }
        } else {
            ProductListData data = new ProductListData();
            data.mTitle = text;
            data.mFromType = "search";
            data.mQuery = text;
            startActivity(new Intent(this, SearchProductListActivity.class).putExtra("data", data));
        }
        // The scanner closes after any handled code, so going back from the opened screen skips
        // it.
        finish();
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
