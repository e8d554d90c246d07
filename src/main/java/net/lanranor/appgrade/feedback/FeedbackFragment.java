/*
 * Shows a feedback form with name, email, subject and body fields, checks it, and posts it through
 * RequestsManager.createFeedback. Drafts persist in SharedPreferences named after the current
 * event: fillData restores them when the view is built, saveFields writes all four on each send
 * tap, and clearFields blanks subject and body after a success. A local broadcast receiver,
 * registered in onCreate and removed in onDestroy, takes the send result. It dismisses the
 * progress dialog that sendFeedback opened, then either switches to FeedbackSentFragment or shows
 * a not-sent dialog.
 */
package net.lanranor.appgrade.feedback;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateFeedback;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.Person;
import net.lanranor.model.User;
import net.lanranor.util.Device;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.ColoredTextView;
import net.lanranor.views.Toast;

public class FeedbackFragment extends ContentFragment {
    /**
     * Action the receiver filters for; the send result has to arrive as a local broadcast with
     * this action to reach the fragment.
     */
    public static final String SEND_FEEDBACK_BROADCAST = "send_feedback_broadcast";
    /**
     * Boolean extra read by the receiver: true leads to the sent screen; false, or a missing extra
     * (Bundle.getBoolean defaults to false), shows the not-sent dialog.
     */
    public static final String SEND_FEEDBACK_STATUS = "send_feedback_status";

    private String mScreenName = "Feedback";

    /**
     * Assigned by sendFeedback and dismissed by the receiver; each new send replaces the
     * reference.
     */
    private ProgressDialog mDialog;

    @Bind(R.id.userNameEditText)
    EditText mUserNameEditText;

    @Bind(R.id.userEmailEditText)
    EditText mUserEmailEditText;

    @Bind(R.id.subjectEditText)
    EditText mNameEditText;

    @Bind(net.lanranor.condenast.R.id.infoEditText)
    EditText mInfoEditText;

    @Bind(R.id.layoutSendButton)
    LinearLayout mButtonSend;

    @Bind(net.lanranor.condenast.R.id.text_send_button)
    ColoredTextView mTextViewButton;

    public FeedbackFragment() {
    }

    /**
     * The title is stored under "type", and onCreateView reads it back to set the action bar title
     * through ResourceManager.getTitle.
     */
    public static FeedbackFragment newInstance(String menuItemTitle) {
        FeedbackFragment feedbackFragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("type", menuItemTitle);
        feedbackFragment.setArguments(args);
        return feedbackFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getBaseActivity().configureActionBar(ResourceManager.getTitle(getArguments().getString("type")));

        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);
        // Binding has to come before fillData and the click listener, since both use the bound
        // fields.
        ButterKnife.bind(this, rootView);

        fillData();

        mTextViewButton.setText(ResourceManager.getString(R.string.feedback_form_send_button));

        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving before the checks keeps the typed draft even when a check fails or there
                // is no connection, so reopening the form restores it.
                saveFields();

                CreateFeedback feedback = getFeedback();

                // Checks run in order: connection, then all four fields filled, then email format;
                // only the first failing one is reported.
                if (!Reachability.isConnected()) {
                    showNoConnectionDialog();

                } else if (isEmpty(feedback)) {
                    showEmptyFeedbackError();

                } else if (EmailValidator.isInvalid(feedback.user_email)) {
                    showInvalidMailError();

                } else {
                    sendFeedback(feedback);
                }
            }

            // TextUtils.isEmpty is true only for null or zero length, so a subject made of a
            // single space still passes.
            private boolean isEmpty(CreateFeedback feedback) {
                return TextUtils.isEmpty(feedback.user_name) ||
                        TextUtils.isEmpty(feedback.user_email) ||
                        TextUtils.isEmpty(feedback.name) ||
                        TextUtils.isEmpty(feedback.info);
            }

            private CreateFeedback getFeedback() {
                CreateFeedback feedback = new CreateFeedback();
                feedback.user = User.getUserId();
                feedback.user_name = mUserNameEditText.getText().toString();
                feedback.user_email = mUserEmailEditText.getText().toString();
                feedback.name = mNameEditText.getText().toString();
                feedback.info = mInfoEditText.getText().toString();
                return feedback;
            }

            private void sendFeedback(CreateFeedback feedback) {
                // The progress dialog is dismissed only by the broadcast receiver.
                mDialog = ProgressDialog.show(getActivity(), "", ResourceManager.getString(R.string.feedback_form_send_loading), true);
                mDialog.show();

                // Appended after the checks, so the device block is neither validated nor saved
                // into the draft; a body "Crash on start" goes out as that text, then the
                // feedback_device_info string, then the three labelled lines.
                feedback.info += ResourceManager.getString(R.string.feedback_device_info);
                feedback.info += "\nApp version: " + Device.getAppVersion();
                feedback.info += "\nAndroid version: " + Device.getAndroidVersion();
                feedback.info += "\nDevice name: " + Device.getDeviceName();

                // Nothing here handles the outcome; the spinner stays up until the receiver runs.
                RequestsManager.createFeedback(feedback);
            }

            public void showEmptyFeedbackError() {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.feedback_form_error_empty_required_fields), Toast.LENGTH_LONG).show();
            }

            public void showInvalidMailError() {
                Toast.makeText(getActivity(), ResourceManager.getString(R.string.feedback_form_error_invalid_mail), Toast.LENGTH_LONG).show();
            }

            public void showNoConnectionDialog() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(ResourceManager.getString(R.string.feedback_form_error_no_connection_title))
                        .setMessage(ResourceManager.getString(R.string.feedback_form_error_no_connection))
                        .setCancelable(true)
                        .setNeutralButton(ResourceManager.getString(R.string.feedback_form_error_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                builder.show();
            }
        });

        return rootView;
    }

    /**
     * Profile values are applied first and a saved draft second, so a draft overrides the
     * logged-in name and mail.
     */
    private void fillData() {
        if (User.isLoggedIn()) {
            Person myData = Person.retrieveMyData();
            mUserNameEditText.setText(myData.getName());
            mUserEmailEditText.setText(myData.getMail());
        }

        // The preferences name is the string resource looked up from the current event slug, so
        // drafts are kept per event; saveFields and clearFields derive it the same way and must
        // stay in step.
        String prefsName = ResourceManager.getString(AppgradeApplication.getCurrentEventSlug());
        SharedPreferences prefs = AppgradeApplication.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // Defaults to false, so on a first visit the profile values (or empty fields) remain.
        boolean dataSaved = prefs.getBoolean("feedback_saved", false);
        if (dataSaved) {
            String userName = prefs.getString("feedback_user_name", "");
            String userMail = prefs.getString("feedback_user_mail", "");
            String name = prefs.getString("feedback_name", "");
            String info = prefs.getString("feedback_info", "");

            mUserNameEditText.setText(userName);
            mUserEmailEditText.setText(userMail);
            mNameEditText.setText(name);
            mInfoEditText.setText(info);
        }
    }

    private void showNotSentError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.feedback_form_error_message_not_sent_title))
                .setMessage(ResourceManager.getString(R.string.feedback_form_error_message_not_sent))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.show();
    }

    /**
     * Only subject and body are cleared; name, mail and feedback_saved stay, so the next visit
     * refills the sender's details with a blank message.
     */
    private void clearFields() {
        mNameEditText.setText("");
        mInfoEditText.setText("");

        String prefsName = ResourceManager.getString(AppgradeApplication.getCurrentEventSlug());
        SharedPreferences prefs = AppgradeApplication.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("feedback_name", "");
        edit.putString("feedback_info", "");
        // commit writes synchronously on the calling thread; its boolean result is ignored.
        edit.commit();
    }

    /**
     * Marks the draft as saved and overwrites all four draft keys with the current field text,
     * whether or not the later checks pass.
     */
    private void saveFields() {
        String prefsName = ResourceManager.getString(AppgradeApplication.getCurrentEventSlug());
        SharedPreferences prefs = AppgradeApplication.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        edit.putBoolean("feedback_saved", true);
        edit.putString("feedback_user_name", mUserNameEditText.getText().toString());
        edit.putString("feedback_user_mail", mUserEmailEditText.getText().toString());
        edit.putString("feedback_name", mNameEditText.getText().toString());
        edit.putString("feedback_info", mInfoEditText.getText().toString());
        edit.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from create to destroy; a result that arrives while the fragment is paused
        // is handled on resume.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver((mSendFeedbackBroadcastReceiver),
                new IntentFilter(SEND_FEEDBACK_BROADCAST)
        );
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendFeedbackBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    private BroadcastReceiver mSendFeedbackBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (keepUntilResumed(this, intent)) {
                return;
            }
            // Dismissed before branching, so the spinner closes on success and failure alike.
            mDialog.dismiss();

            if (intent.getExtras().getBoolean(SEND_FEEDBACK_STATUS)) {
                // Cleared before switching content, so the draft no longer holds the sent subject
                // and body when the form is next opened.
                clearFields();
                getBaseActivity().switchContent(new FeedbackSentFragment());
            } else {
                showNotSentError();
            }
        }
    };

}
