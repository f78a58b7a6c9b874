/*
 * Gets an image from the camera or the gallery, crops its centre square, scales it to a 300-pixel
 * avatar JPEG, and returns the file path. The camera hands back its bitmap in the "data" extra.
 * Gallery images are decoded from their URI with downsampling. saveSquare writes the file and
 * returns its path relative to the external storage root. Any failure along the way, including a
 * null bitmap, leaves the path null, shows a toast and keeps the screen open.
 */
package com.zalleren.android.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.zalleren.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo or picks one from the gallery and crops it to a square avatar. Answers RESULT_OK
 * with "SCROP_FILE", the saved JPEG's path under the external storage directory (as
 * StorageUtil.getStorageDirectoryFilePath reads it).
 */
public class PhotoActivity extends BaseActivity implements View.OnClickListener {

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * The width and height in pixels of the saved avatar.
     */
    private static final int AVATAR_SIZE = 300;
    private static final String FILE_NAME = "avatar_crop.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        findViewById(R.id.photo_take).setOnClickListener(this);
        findViewById(R.id.photo_pick).setOnClickListener(this);
        findViewById(R.id.photo_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no camera or gallery app installed, the start call throws, and only a toast is
        // shown.
        try {
            if (id == R.id.photo_take) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else if (id == R.id.photo_pick) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
            } else {
                finish();
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photo_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the screen open, so the user can try again.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        String path = null;
        try {
            // The camera's "data" extra holds a small thumbnail bitmap. A missing extra or an
            // unreadable image throws here or in saveSquare, and the catch turns that into a null
            // path.
            Bitmap photo = requestCode == REQUEST_CAMERA ? (Bitmap) data.getExtras().get("data") : decode(data.getData());
            path = saveSquare(photo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path == null) {
            Toast.makeText(this, R.string.photo_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("SCROP_FILE", path));
        finish();
    }

    /** The picked image, scaled down on reading to about twice the avatar size. */
    private Bitmap decode(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size.
        options.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        // For example, 2000x1500 gives 1500 / 600 = 2, so the decoded bitmap is 1000x750. Images
        // under 600 pixels on their short side give 0, which max raises to 1.
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / (2 * AVATAR_SIZE));
        options.inJustDecodeBounds = false;
        in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    /** Saves the centre square of the photo at avatar size; the path relative to the external storage directory. */
    private String saveSquare(Bitmap photo) throws Exception {
        int side = Math.min(photo.getWidth(), photo.getHeight());
        // For example, 1000x750 gives a side of 750 and an x offset of 125, cutting the middle
        // 750x750.
        Bitmap square = Bitmap.createBitmap(photo, (photo.getWidth() - side) / 2, (photo.getHeight() - side) / 2, side, side);
        Bitmap avatar = Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
        File dir = getExternalFilesDir(null);
        // The app's external files directory is used only when it lies under the storage root.
        // Otherwise the file goes in the root itself, so the path stays relative to the root.
        File file = dir != null && dir.getAbsolutePath().startsWith(root) ? new File(dir, FILE_NAME) : new File(root, FILE_NAME);
        OutputStream out = new FileOutputStream(file);
        try {
            avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        // The root prefix, including its trailing separator, is cut off. For example, root "/s/"
        // and file "/s/a/avatar_crop.jpg" give "a/avatar_crop.jpg".
        return file.getAbsolutePath().substring(root.length());
    }
}
