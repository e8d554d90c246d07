/*
 * Starts the system camera app for a fragment and tells it to save the photo as IMG_<iconType>.jpg
 * in a folder named after the package under the public Pictures directory. The result comes back
 * to that fragment with request code 100. The folder path is worked out on the first photo and
 * kept in static fields that all later calls share.
 */
package net.lanranor.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import java.io.File;

import net.lanranor.AppgradeApplication;

/**
 * Controller for camera API
 */
public class Camera {

    public static final String POS_FIX = ".jpg";
    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
    public static String sPreFix;

    /**
     * folder inside Pictures to store images taken by the application
     */
    public static String sFolder;

    /**
     * Opens the camera for a photo
     */
    public static void start(Fragment fragment, String iconType) {
        takePhoto(fragment, iconType);
    }

    /**
     * Opens the camera for a photo
     */
    private static void takePhoto(Fragment fragment, String iconType) {

        if (sPreFix == null) {
            sFolder = fragment.getActivity().getPackageName();
            configureFile();
        }

        Context context = AppgradeApplication.getContext();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file is exposed through a FileProvider whose authority is the package name plus
        // ".provider". Reusing the same iconType points the camera at the same file again.
        Uri imageUri = FileProvider.getUriForFile(
                context,
                context.getApplicationContext()
                        .getPackageName() + ".provider", new File(sPreFix + iconType + POS_FIX));
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        fragment.startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);

    }

    /**
     * Create a directory if needed
     */
    private static void configureFile() {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), sFolder);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        sPreFix = folder.getPath() + File.separator + "IMG_";

    }
}
