/*
 * Image helpers. One decodes a file downsampled and turned upright from its EXIF orientation, some
 * tint drawables through color filters, and one writes a bitmap rescaled to a 640 px short side as
 * a time-named PNG in external storage. The decode path runs calculateInSampleSize between a
 * bounds-only decode and a full decode, then resolveBitmapOrientation and applyOrientation.
 */
package net.lanranor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class BitmapUtils {

    /**
     * Target length of the shorter side in bitmapToFile.
     */
    public static final int MAX_SIZE = 640;
    public static final int THUMBNAIL_SIZE = 104;

    public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // No pixel memory is allocated in this pass; the decode only fills outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // If the EXIF data cannot be read, the decoded bitmap is returned unrotated.
        try {
            int orientation = resolveBitmapOrientation(path);
            bitmap = applyOrientation(bitmap, orientation);
        }
        catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int sampleSize = 1;

        // The ratio of the shorter side is used. A 2000x1000 image with a 640x640 request gives
        // round(1000 / 640) = 2, and so does a 1000x2000 one; an image within both limits keeps 1.
        if (height > reqHeight || width > reqWidth) {
            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                sampleSize = Math.round((float) height / (float) reqHeight);
            }
            else {
                sampleSize = Math.round((float) width / (float) reqWidth);
            }
        }

        return sampleSize;
    }


    private static int resolveBitmapOrientation(String path) throws IOException {
        ExifInterface ei = new ExifInterface(path);
        return ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * Only the three pure rotations are handled; the normal and mirrored orientations fall through
     * with no change.
     */
    private static Bitmap applyOrientation(Bitmap bitmap, int orientation) {
        int rotate = 0;

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
            default:
                break;
        }

        Matrix matrix = new Matrix();

        if (rotate > 0) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            matrix.postRotate(rotate);

            // Returns a new rotated, filtered copy; for 90 and 270 its width and height swap.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);
        }

        return bitmap;
    }

    public static void applyColor(ImageView imageView, int color) {
        Drawable mDrawable = imageView.getDrawable();

        if (mDrawable != null) {
            // mutate gives this drawable its own state, so the filter does not tint other
            // drawables loaded from the same resource. SRC_ATOP keeps the drawable's alpha and
            // paints its opaque pixels in the color.
            mDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            imageView.setImageDrawable(mDrawable);
        }
    }

    public static void tintCompoundDrawables(TextView textView, int colorRes) {
        // getCompoundDrawables yields the left, top, right and bottom slots, with null for empty
        // ones; colorRes is resolved through ResourceManager for each drawable.
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(ResourceManager.getColor(colorRes), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public static void tintCompoundColoredDrawables(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Convert a bitmap to file
     *
     * @return File
     */
    public static File bitmapToFile(Bitmap bitmap) {
        float scale = 1;
        File file;

        // Scaling follows the shorter side and also enlarges. 1280x960 gives 640 / 960, so the
        // output is 853x640, and a 480x360 bitmap also becomes 853x640.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            scale = (float) MAX_SIZE / bitmap.getWidth();
        }
        else {
            scale = (float) MAX_SIZE / bitmap.getHeight();
        }

        if (scale != 1) {
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale), false);
        }

        long unixTime = Calendar.getInstance().getTimeInMillis();
        // Named after the current time in milliseconds, in the root of external storage.
        file = new File(Environment.getExternalStorageDirectory().toString(), unixTime + ".png");

        try {
            file.createNewFile();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }
}
