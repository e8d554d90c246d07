/*
 * Lets the user write a mail to one or more participants, either as a new message or as a reply
 * when a parent mail id is given. newInstance stores recipients, parent, title and type in the
 * arguments, and onCreate reads them back. onCreateView binds the views, fills the header and the
 * form, and attaches text watchers so the send button is enabled only while both subject and
 * content hold text. sendMessage builds a CreateMail, checks connectivity and emptiness, shows a
 * progress dialog and passes the mail to RequestsManager. The result comes back as a local
 * "send_mail_broadcast", which is listened for only between onResume and onPause and either closes
 * the screen or shows an error.
 */
package net.lanranor.appgrade.mail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateMail;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;
import net.lanranor.views.Toast;

public class NewMessageFragment extends ContentFragment {

    /**
     * Bundle keys written by both newInstance methods and read back in onCreate.
     */
    private static final String PERSON_ID = "personId";
    private static final String PERSON_NAME = "personName";
    private static final String PARENT_ID = "parentId";
    private static final String TITLE = "title";
    private static final String TYPE = "type";
    /**
     * Recipient ids. They start from the arguments, can be replaced by the participant picker
     * result, and are copied into the outgoing mail in sendMessage.
     */
    private long[] mPersonsId;
    private String mPersonsName;
    @Bind(R.id.mail_layout_header) LinearLayout mHeader;
    @Bind(R.id.mail_header_person_list_label) TextView mHeaderPersonListLabel;
    @Bind(R.id.mail_header_person_list)TextView mHeaderPersonList;
    @Bind(R.id.mail_header_add_person) ImageView mHeaderAddPerson;
    @Bind(R.id.message_subject_label) TextView mSubjectLabel;
    @Bind(R.id.message_content_label) TextView mContentLabel;
    @Bind(R.id.message_subject_edit_text) EditText mSubjectEditText;
    @Bind(R.id.message_content_edit_text) EditText mContentEditText;
    @Bind(R.id.message_send_button) BorderlessButton sendButton;
    /**
     * A value of 0 means a new message. The first newInstance never stores PARENT_ID, and getLong
     * then returns 0.
     */
    private long mParentMailId;
    private String mMailTitle;
    private String mMailType;
    private String mScreenName = "New Mail";
    @Bind(R.id.message_content_layout) LinearLayout mContentLayout;
    private TextWatcher mTextWatcherSubject;
    private TextWatcher mTextWatcherContent;

    /**
     * New-message factory. PARENT_ID, TITLE and TYPE are absent, so onCreate ends up with parent 0
     * and both title and type set to "".
     */
    public static NewMessageFragment newInstance(long[] personId, String personName) {
        NewMessageFragment contentFragment = new NewMessageFragment();
        Bundle args = new Bundle();
        args.putLongArray(PERSON_ID, personId);
        args.putString(PERSON_NAME, personName);
        contentFragment.setArguments(args);
        return contentFragment;
    }

    /**
     * Reply factory. A non-zero parentId locks the subject field and hides the add-person button.
     */
    public static NewMessageFragment newInstance(long[] personId, String personName, long parentId, String title, String type) {
        NewMessageFragment contentFragment = new NewMessageFragment();
        Bundle args = new Bundle();
        args.putLongArray(PERSON_ID, personId);
        args.putString(PERSON_NAME, personName);
        args.putLong(PARENT_ID, parentId);
        args.putString(TITLE, title);
        args.putString(TYPE, type);
        contentFragment.setArguments(args);
        return contentFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the fragment must be created through one of
        // the newInstance methods.
        mPersonsId = getArguments().getLongArray(PERSON_ID);
        mPersonsName = getArguments().getString(PERSON_NAME);
        mParentMailId = getArguments().getLong(PARENT_ID);
        // A null or empty title becomes "", so setText in addCardFormMail always gets a string.
        mMailTitle = !TextUtils.isEmpty(getArguments().getString(TITLE)) ? getArguments().getString(TITLE) : "";
        // The empty-string fallback for a missing TYPE lets addCardFormMail call equals on
        // mMailType without a null check for fragments made by the first factory.
        mMailType = getArguments().containsKey(TYPE) ? getArguments().getString(TYPE) : "";

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_message, container, false);
        // Binding must come first because the three configure steps below all use the bound
        // fields.
        ButterKnife.bind(this, v);

        configureHeader();
        // The watchers are attached before addCardFormMail calls setText. Setting the title
        // therefore fires onTextChanged and computes the button state. For example, a reply titled
        // "Hi" with empty content leaves the button disabled.
        configureTextWatcher();
        addCardFormMail();

        return v;
    }

    private void configureTextWatcher() {
        onSubjectInputChange();
        onContentInputChange();
    }

    private void addCardFormMail() {
        mSubjectLabel.setText(ResourceManager.getString(R.string.mail_subject));
        mContentLabel.setText(ResourceManager.getString(R.string.mail_description));

        // With no parent, the subject stays editable and takes focus. For a reply, the subject is
        // disabled and dimmed to 0.7 alpha, and the content field takes focus instead.
        if (mParentMailId == 0) {
            mSubjectEditText.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        } else {
            mSubjectEditText.setEnabled(false);
            mSubjectLabel.setAlpha((float) 0.7);
            mContentEditText.requestFocus();
            KeyboardResources.showKeyboard(getActivity());
        }
        mSubjectEditText.setHint(ResourceManager.getString(R.string.mail_subject_hint));
        mContentEditText.setHint(ResourceManager.getString(R.string.mail_description_hint));

        // The title goes in first, and a "match" type then overwrites it with the fixed match
        // text.
        mSubjectEditText.setText(mMailTitle);
        if(mMailType.equals("match")) {
            mSubjectEditText.setText(ResourceManager.getString(R.string.mail_match_description));
        }
        sendButton.setText(ResourceManager.getString(R.string.mail_send_button));
    }

    private void configureHeader() {
        setHasOptionsMenu(true);

        mHeader.setBackgroundColor(AppgradeApplication.mainColor);
        mHeaderPersonListLabel.setText(ResourceManager.getString(R.string.mail_recipient));
        mHeaderPersonList.setText(mPersonsName);
        // The "message_group_disable" flag hides the add-person button in all cases. Without that
        // flag, it shows only for new messages (parent 0).
        if(ResourceManager.getFlag("message_group_disable"))
            mHeaderAddPerson.setVisibility(View.GONE);
        else
            mHeaderAddPerson.setVisibility(mParentMailId == 0 ? View.VISIBLE : View.GONE);

        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.mail_new_message));
    }

    @OnClick(R.id.message_send_button)
    public void sendMessage() {
        // The mail object is filled in before the checks below, even when it ends up not being
        // sent.
        CreateMail mail = new CreateMail();
        mail.name = mSubjectEditText.getText().toString();
        mail.info = mContentEditText.getText().toString();

        // The sender's participant id is looked up per event slug when unified login is enabled
        // for the current event, and without a slug otherwise.
        if(ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug())){
            mail.from_person = User.getParticipantId(AppgradeApplication.getAppEventSlug());
        }
        else {
            mail.from_person = User.getParticipantId();
        }

        mail.parent = mParentMailId;
        mail.type = "message";

        // Copies the long[] into a List<Long> for CreateMail. mPersonsId must be non-null here.
        List<Long> personsList = new ArrayList<Long>(mPersonsId.length);
        for (long personId : mPersonsId) {
            personsList.add(personId);
        }

        mail.person = personsList;

        // Connectivity is checked before emptiness, so an empty form while offline shows the
        // connection dialog rather than the empty-message toast.
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
        } else if (isEmptyMessage()) {
            showEmptyMessageError();
        } else {
            // The progress dialog stays up until mSendMailBroadcastReceiver dismisses it on the
            // send result.
            getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.mail_send_loading), true);
            RequestsManager.sendMessage(mail);
        }
    }

    private void showEmptyMessageError() {
        Toast.makeText(getActivity(), ResourceManager.getString(R.string.mail_send_empty), Toast.LENGTH_LONG).show();
    }

    /**
     * Uses the same rule as setSendButtonEnabled: both fields must be non-empty. Whitespace counts
     * as text.
     */
    private boolean isEmptyMessage() {
        return TextUtils.isEmpty(mSubjectEditText.getText()) || TextUtils.isEmpty(mContentEditText.getText());
    }

    private void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                .setMessage(ResourceManager.getString(R.string.mail_send_no_connection))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        builder.show();
    }

    @OnClick(R.id.mail_header_add_person)
    public void openParticipantList() {
        // Passes the current recipients to EntityListActivity so the picker can start from them.
        // The chosen list returns through onActivityResult.
        Intent intent = new Intent(getActivity(), EntityListActivity.class);
        intent.putExtra("PARTICIPANTS_ID", mPersonsId);
        intent.putExtra("PARTICIPANTS_NAME", mPersonsName);
        intent.putExtra("ENTITY_TYPE", "message");
        startActivityForResult(intent, EntityListActivity.FILTER_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK result carrying PARTICIPANTS_ID replaces both the ids and the displayed
        // names, whatever the request code.
        if ((resultCode == Activity.RESULT_OK) && data.hasExtra("PARTICIPANTS_ID")) {
            mPersonsId = data.getExtras().getLongArray("PARTICIPANTS_ID");
            mPersonsName = data.getExtras().getString("PARTICIPANTS_NAME");
            mHeaderPersonList.setText(mPersonsName);
        }
    }

    /**
     * Handles the send result. A non-zero "mail_id" means success. For example, mail_id 0 shows
     * the error dialog and keeps this screen open, while mail_id 42 shows the sent toast and pops
     * back.
     */
    private BroadcastReceiver mSendMailBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Dismissed first so the dialog goes away on both success and failure.
            getBaseActivity().dismissProgressDialog();
            boolean isSent = intent.getExtras().getLong("mail_id") != 0;
            if (!isSent) {
                showNotSentError(intent.getExtras().getString("error_message"));
                return;
            }
            Toast.makeText(getActivity(), ResourceManager.getString(R.string.mail_send), Toast.LENGTH_LONG).show();
            // Popping the back stack removes this fragment and returns to the previous screen.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    };

    /**
     * Falls back to the generic error text when the broadcast carries a null or empty
     * "error_message".
     */
    private void showNotSentError(String message) {
        new AlertDialog.Builder(getActivity())
                .setCancelable(true)
                .setTitle(ResourceManager.getString(R.string.mail_send_error_title))
                .setMessage(TextUtils.isEmpty(message) ? ResourceManager.getString(R.string.mail_send_error_content) : message)
                .setNeutralButton(ResourceManager.getString(R.string.mail_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Only onTextChanged does work. Any edit to the subject recomputes the send button state.
     */
    private void onSubjectInputChange() {
        mTextWatcherSubject = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSendButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        mSubjectEditText.addTextChangedListener(mTextWatcherSubject);
    }

    /**
     * Mirrors onSubjectInputChange for the content field, so an edit to either field updates the
     * button.
     */
    private void onContentInputChange() {
        mTextWatcherContent = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setSendButtonEnabled();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        mContentEditText.addTextChangedListener(mTextWatcherContent);
    }

    /**
     * Enabled only when neither field is empty. For example, subject "Re" with empty content gives
     * false, and adding "ok" to the content gives true.
     */
    private void setSendButtonEnabled() {
        boolean isEnabled = !(mSubjectEditText.getText().toString().isEmpty() || mContentEditText.getText().toString().isEmpty());
        sendButton.setEnabled(isEnabled);
    }

    @Override
    protected String getPageName() {
        return mScreenName;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setBannerBehavior(View.GONE);
        // Registered here and unregistered in onPause, so results are handled only while the
        // fragment is resumed. The two calls must stay paired.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSendMailBroadcastReceiver,
                new IntentFilter("send_mail_broadcast"));
        // ADJUST_RESIZE shrinks the layout above the soft keyboard while composing. onPause sets
        // the window back to ADJUST_PAN and hides the keyboard.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendMailBroadcastReceiver);
        KeyboardResources.hideKeyboard(getActivity());
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
