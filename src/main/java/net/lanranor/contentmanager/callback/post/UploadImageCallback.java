/*
 * Handles a generic image upload reply. When the server returns at least one image reference, the
 * local bitmap is put into the image loader's caches under the first reference. A broadcast then
 * carries success along with the first image and first thumbnail references. An empty image list
 * and a transport failure both broadcast failure with empty strings for both references.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.callback.post.jsonresponse.NewUploadImage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadImageCallback implements Callback<NewUploadImage> {
    public final static String UPLOAD_IMAGE_BROADCAST = "upload_image_broadcast";
    public final static String ATTACHMENT_IMAGE = "attachment_image";
    public final static String ATTACHMENT_THUMBNAIL = "attachment_thumbnail";
    public final static String SUCCESS = "success";

    /**
     * The uploaded bitmap, cached under the server's reference so the image can be shown without
     * downloading it.
     */
    private Bitmap mBitmap;

    public UploadImageCallback(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public void success(NewUploadImage uploadImage, Response response) {
        // Only the first reference is used; any further entries are ignored.
        if(uploadImage.image.size() > 0)
        {
            try {
                // A disk-cache IOException is only printed and skips the memory put, yet success
                // is still broadcast.
                ImageLoader.getInstance().getDiskCache().save(uploadImage.image.get(0), mBitmap);
                ImageLoader.getInstance().getMemoryCache().put(uploadImage.image.get(0), mBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // thumbnail.get(0) is read whenever image is non-empty, so the response must carry a
            // thumbnail alongside the first image.
            sendFinishedStatus(true, uploadImage.image.get(0), uploadImage.thumbnail.get(0));
        }
        else
            sendFinishedStatus(false, "", "");
    }

    @Override
    public void failure(RetrofitError error) {
        sendFinishedStatus(false, "", "");
    }

    /**
     * Receivers read SUCCESS first; the two reference extras are empty strings on every failure
     * path.
     */
    private void sendFinishedStatus(boolean success, String image, String thumbnail) {
        Intent intent = new Intent(UPLOAD_IMAGE_BROADCAST);
        intent.putExtra(SUCCESS, success);
        intent.putExtra(ATTACHMENT_IMAGE, image);
        intent.putExtra(ATTACHMENT_THUMBNAIL, thumbnail);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppgradeApplication.getContext());
        localBroadcastManager.sendBroadcast(intent);
    }
}
