/*
 * Drives one picture pick from start to result: the chooser leads either to a permission check and
 * the camera, or straight to the gallery, and both come back through onActivityResult. The camera
 * path depends on mPhotoCameraId surviving the round trip, which is why it is saved in the
 * instance state and restored in onCreate. The gallery path decodes the returned content URI
 * twice, first for bounds and then sampled. A result is delivered only when decoding yields a
 * bitmap.
 */
package net.lanranor.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import java.io.IOException;
import java.io.InputStream;

import net.lanranor.R;
import net.lanranor.framework.app.ContentFragment;

/**
 * Base of screens that attach one picture: showChooser offers the camera or the gallery, the
 * picture comes back in mImageChosen and configImageChosen is called with it.
 */
public abstract class ImagePickerFragment extends ContentFragment {

    /**
     * Request codes must differ from Camera.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE, or
     * onActivityResult could not tell the two sources apart.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 101;
    private static final int REQUEST_PERMISSION_CAMERA = 5;
    private static final String STATE_PHOTO_CAMERA_ID = "photo_camera_id";
    /**
     * Both permissions are asked for together; the check below requests the whole set as soon as
     * one is missing.
     */
    private static final String[] PERMISSION_CAMERA = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    protected Bitmap mImageChosen;

    /**
     * Timestamp used as the photo file name; onActivityResult rebuilds the same path from it.
     */
    private String mPhotoCameraId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the id after the fragment is recreated, for example when the process is killed
        // while the camera app is open; without it the photo path could not be rebuilt.
        if (savedInstanceState != null) {
            mPhotoCameraId = savedInstanceState.getString(STATE_PHOTO_CAMERA_ID);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null, which a Bundle accepts.
        outState.putString(STATE_PHOTO_CAMERA_ID, mPhotoCameraId);
    }

    /**
     * The picture is uploaded with the post, so without a connection the no-connection dialog is
     * shown instead of the chooser.
     */
    protected void showChooser() {
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
            return;
        }

        CharSequence[] options = new CharSequence[]{
                ResourceManager.getString(R.string.image_picker_camera),
                ResourceManager.getString(R.string.image_picker_gallery)};

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the camera and 1 the gallery, matching the order of the options
                // above.
                if (which == 0) {
                    startCameraWithCheck();
                } else {
                    startGallery();
                }
            }
        });

        builder.show();
    }

    protected void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                .setMessage(ResourceManager.getString(R.string.no_connection_message))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        builder.show();
    }

    /**
     * Called with the picture once one has been taken or chosen.
     */
    protected void configImageChosen(Bitmap bitmap) {
        // meant to be overridden
    }

    /**
     * The camera writes its photo to external storage, so both permissions are needed first.
     */
    private void startCameraWithCheck() {
        for (String permission : PERMISSION_CAMERA) {
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                // Requests every permission in PERMISSION_CAMERA, not just the missing one; the
                // answer arrives in onRequestPermissionsResult.
                requestPermissions(PERMISSION_CAMERA, REQUEST_PERMISSION_CAMERA);
                return;
            }
        }
        startCamera();
    }

    private void startCamera() {
        // A new id for each shot gives each photo its own file name; it must be set before
        // Camera.start so the result can find the file.
        mPhotoCameraId = String.valueOf(System.currentTimeMillis());
        Camera.start(this, mPhotoCameraId);
    }

    private void startGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array comes back when the request is interrupted, so it is ignored.
        if (requestCode != REQUEST_PERMISSION_CAMERA || grantResults.length == 0) {
            return;
        }
        // A denial stops here without any message, as in the other camera screens.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Reached only when every requested permission was granted.
        startCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks end here, leaving mImageChosen as it was.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        Bitmap bitmap = null;
        if (requestCode == Camera.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Decoded near the upload size and turned upright from its EXIF tag.
            bitmap = BitmapUtils.decodeSampledBitmapFromResource(Camera.sPreFix + mPhotoCameraId + Camera.POS_FIX,
                    BitmapUtils.MAX_SIZE, BitmapUtils.MAX_SIZE);
        } else if (requestCode == PICK_IMAGE_REQUEST_CODE && data != null && data.getData() != null) {
            try {
                // An IOException leaves bitmap null, so nothing is delivered.
                bitmap = decodeSampledBitmapFromUri(data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (bitmap != null) {
            // Stored before the callback, so configImageChosen can also read mImageChosen.
            mImageChosen = bitmap;
            configImageChosen(bitmap);
        }
    }

    private Bitmap decodeSampledBitmapFromUri(Uri uri) throws IOException {
        ContentResolver resolver = getActivity().getContentResolver();
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height; no pixels are allocated.
        options.inJustDecodeBounds = true;
        // openInputStream can return null, hence the null check before closing.
        InputStream input = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(input, null, options);
        } finally {
            if (input != null) {
                input.close();
            }
        }
        // Sampled near the upload size, as the camera path does.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, BitmapUtils.MAX_SIZE, BitmapUtils.MAX_SIZE);
        // Must be switched off again, or the second decode would also return no bitmap.
        options.inJustDecodeBounds = false;
        // The first stream has been consumed and closed, so the URI is opened again.
        input = resolver.openInputStream(uri);
        try {
            // Returns null if the data cannot be decoded, which onActivityResult treats as no
            // picture.
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            if (input != null) {
                input.close();
            }
        }
    }
}
