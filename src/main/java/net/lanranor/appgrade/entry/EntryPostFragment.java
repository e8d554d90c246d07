/*
 * Screen for writing a timeline post with an optional image: the user types text, may pick an
 * image through the inherited chooser, and taps send. Send either posts the text at once or first
 * uploads the chosen image. Results come back as local broadcasts to two receivers registered for
 * the fragment's whole lifetime. They turn those results into a second post request, an error
 * dialog or closing the screen. The inherited mImageChosen decides which path send takes, and
 * whichever receiver ends the flow dismisses the progress dialog shown on send.
 */
package net.lanranor.appgrade.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.util.ImagePickerFragment;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class EntryPostFragment extends ImagePickerFragment {

    @Bind(R.id.timeline_post_content_text_view)
    TextView mContentTextView;

    @Bind(R.id.timeline_post_image_view)
    ImageView mImageView;

    @Bind(R.id.timeline_post_image_button)
    BorderlessButton mImageButton;

    @Bind(R.id.timeline_post_send_button)
    Button mSendButton;

    @OnClick(R.id.timeline_post_image_button)
    public void imageOnClickListener() {
        showChooser();
    }

    @OnClick(R.id.timeline_post_send_button)
    public void sendOnClickListener() {
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
        } else if (isEmpty()) {
            showEmptyError();
        } else {
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.timeline_send_post));

            if (mImageChosen == null) {
                RequestsManager.postTimeline(mContentTextView.getText().toString(), "", "");
            } else {
                RequestsManager.uploadImage(mImageChosen);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_timeline_post, container, false);
        // Binding has to come first, since the setText and setHint calls below use the bound
        // fields.
        ButterKnife.bind(this, view);

        // The keyboard opened here is hidden again in onPause, so leaving the screen does not
        // leave it up.
        KeyboardResources.showKeyboard(getActivity());

        mImageButton.setText(ResourceManager.getString(R.string.timeline_add_photo));
        mSendButton.setText(ResourceManager.getString(R.string.timeline_post_action));
        mContentTextView.setHint(ResourceManager.getString(R.string.timeline_send_hint));

        mContentTextView.requestFocus();

        return view;
    }

    /**
     * A post counts as empty only when both the text and the image are missing; an image with no
     * text, or text with no image, passes.
     */
    private boolean isEmpty() {
        return TextUtils.isEmpty(mContentTextView.getText().toString()) && mImageChosen == null;
    }

    private void showPostError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.timeline_send_error_title))
                .setMessage(ResourceManager.getString(R.string.timeline_send_error_content))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.timeline_got_it),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        builder.show();
    }

    @Override
    protected void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                .setMessage(ResourceManager.getString(R.string.timeline_send_no_connection))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.timeline_got_it),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

        builder.show();
    }

    private void showEmptyError() {
        Toast.makeText(getActivity(), ResourceManager.getString(R.string.timeline_send_empty),
                0).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from create to destroy; a result that arrives while the fragment is paused
        // is handled on resume.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mCreateEntryBroadcastReceiver, new IntentFilter("TIMELINE_POST_BROADCAST"));

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mUploadImageBroadcastReceiver, new IntentFilter("upload_image_broadcast"));
    }

    @Override
    public void onPause() {
        KeyboardResources.hideKeyboard(getActivity());
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Paired with the two registrations in onCreate, using the same receiver instances.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCreateEntryBroadcastReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mUploadImageBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Last step of both send paths: it handles the outcome of postTimeline. It reads the flag from
     * the upper-case SUCCESS extra, where a missing extra counts as failure. It dismisses the
     * progress dialog, then either closes the screen after a delay or shows the error dialog.
     */
    private BroadcastReceiver mCreateEntryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (keepUntilResumed(this, intent)) {
                return;
            }
            boolean success = intent.getBooleanExtra("SUCCESS", false);

            getBaseActivity().dismissProgressDialog();

            if (success) {
                Handler handler = new Handler(Looper.getMainLooper());
                // Closing is delayed 600 ms after dismissing the progress dialog; a user who left
                // the screen meanwhile has closed it already.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (isAdded()) getFragmentManager().popBackStack();
                    }
                }, 600);
            } else {
                showPostError();
            }
        }
    };

    /**
     * Handles the image upload result, whose flag uses the lower-case success key, unlike the post
     * receiver. On success the progress dialog stays up and a post request follows, so
     * mCreateEntryBroadcastReceiver finishes the flow. On failure this receiver dismisses the
     * dialog and shows the error itself.
     */
    private BroadcastReceiver mUploadImageBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (keepUntilResumed(this, intent)) {
                return;
            }
            boolean success = intent.getBooleanExtra("success", false);

            if (success) {
                String attachmentImage = intent.getStringExtra("attachment_image");
                String attachmentThumbnail = intent.getStringExtra("attachment_thumbnail");

                // The text is read when the upload reports back, not when send was tapped, so
                // edits made during the upload go into the post.
                RequestsManager.postTimeline(mContentTextView.getText().toString(), attachmentImage, attachmentThumbnail);
            } else {
                getBaseActivity().dismissProgressDialog();
                showPostError();
            }
        }
    };

    @Override
    protected void configImageChosen(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
        mImageView.setVisibility(View.VISIBLE);
    }

}
