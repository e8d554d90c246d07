/*
 * Chains three server calls after a lead image upload. The upload reply supplies image and
 * thumbnail references. Next, all of the lead's server attachments are deleted. Then the lead's
 * attachments are rewritten with the new image, and only after that are local attachment rows
 * created. Data from the first step is kept in fields so the inner callbacks, bound to this
 * instance, can read it. A failure at any step stops the chain with no broadcast and no local
 * change.
 */
package net.lanranor.contentmanager.callback.post;

import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateAttachment;
import net.lanranor.contentmanager.callback.post.jsonresponse.NewUploadImage;
import net.lanranor.contentmanager.callback.put.jsonbody.UpdateImageLead;
import net.lanranor.database.AppgradeDatabase;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UploadLeadImageCallback implements Callback<NewUploadImage> {
    private final RequestParams mParams;
    /**
     * Local row id, used as the link when local attachments are created.
     */
    private final long mLeadId;
    /**
     * Server-side lead id, used in the delete request and in the update body.
     */
    private final long mLeadRalfId;
    private List<String> mLeadThumbnail;
    private List<String> mLeadImages;
    /**
     * Replacement attachment list built in success and sent by the second step.
     */
    private ArrayList<UpdateImageLead> mBodyAttachments;

    public UploadLeadImageCallback(RequestParams params, long leadId, long leadRalfId) {
        mParams = params;
        mLeadId = leadId;
        mLeadRalfId = leadRalfId;
    }

    @Override
    public void success(NewUploadImage newUploadImage, Response response) {
        // These fields are set before the delete starts, because the later callbacks read them.
        mLeadImages = newUploadImage.image;
        mLeadThumbnail = newUploadImage.thumbnail;
        mBodyAttachments = getLeadBody();

        // Requests a load of the first image by its decoded URI; the listener overrides nothing,
        // so the loaded result is not used here.
        ImageLoader.getInstance().loadImage(Uri.decode(mLeadImages.get(0)), new SimpleImageLoadingListener() {
        });

        // delete all the attachments because later we update the list of attachments
        mParams.request.deleteLeadAttachments(mParams.userId, mLeadRalfId, mParams.source, new DeleteLeadAttachmentsCallback());
    }

    @Override
    public void failure(RetrofitError error) {
    }

    /**
     * Second step: runs only after the delete succeeds and sends the replacement list built in
     * success.
     */
    class DeleteLeadAttachmentsCallback implements Callback<List<Long>> {
        @Override
        public void success(List<Long> longs, Response response) {
            // update the lead with image attachment
            mParams.request.updateLeadAttachments(mParams.userId, mBodyAttachments, mParams.source,
                    new UpdateLeadAttachmentsCallback());
        }

        @Override
        public void failure(RetrofitError error) {

        }
    }

    /**
     * Third step: after the server update succeeds, records the uploaded images locally as mode
     * "lead" attachments linked to the local lead id rather than the ralf id.
     */
    class UpdateLeadAttachmentsCallback implements Callback<List<Long>> {
        @Override
        public void success(List<Long> longs, Response response) {
            AppgradeDatabase.getInstance().createAttachments(
                    "lead",
                    mLeadId,
                    mLeadImages,
                    true);
        }

        @Override
        public void failure(RetrofitError error) {

        }
    }

    /**
     * Builds a one-element update body for the lead, identified by its server id; mLeadImages must
     * hold at least one entry. Example: image ["a"] and thumbnail ["t"] give one lead whose
     * attachment has image ["a"] and thumbnail ["t"]; an empty first image leaves attachment
     * unset.
     */
    private ArrayList<UpdateImageLead> getLeadBody() {
        ArrayList<UpdateImageLead> leadArray = new ArrayList<>();
        UpdateImageLead lead = new UpdateImageLead();
        lead.id = mLeadRalfId;

        if (!TextUtils.isEmpty(mLeadImages.get(0))) {
            CreateAttachment attachment = new CreateAttachment();
            // Wraps each value in a new ArrayList so the body holds mutable lists instead of the
            // fixed-size singleton.
            attachment.image = new ArrayList<>(Collections.singletonList(mLeadImages.get(0)));
            attachment.thumbnail = new ArrayList<>(Collections.singletonList(mLeadThumbnail.get(0)));
            lead.attachment = attachment;
        }

        leadArray.add(lead);
        return leadArray;
    }
}
