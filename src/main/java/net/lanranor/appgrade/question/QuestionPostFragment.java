/*
 * Lets the user write a question about one ongoing item and send it. The item id travels in the
 * fragment arguments, and the send button stays disabled while the text field is empty. A tap
 * passes a connectivity check and a one-second repeat guard, then a CreateQuestion body is posted
 * while a progress dialog is shown. The outcome comes back as a local broadcast on
 * QUESTION_SEND_BROADCAST, which the receiver turns into a toast and a return to the previous
 * screen, or into an error dialog. The moderation flag is read both when building the request and
 * when choosing the success message.
 */
package net.lanranor.appgrade.question;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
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

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Calendar;
import java.util.Locale;

import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.CreateQuestion;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.Button;
import net.lanranor.views.Toast;

public class QuestionPostFragment extends ContentFragment {

    /**
     * Argument key under which newInstance stores the ongoing item id.
     */
    private static String ID = "id";
    public static final String QUESTION_SEND_BROADCAST = "question_send_broadcast";
    /**
     * Elapsed-realtime stamp of the last accepted send, used by sendQuestion to drop repeated
     * taps.
     */
    private long mLastClickTime;
    @Bind(R.id.question_post)
    EditText mQuestionPost;
    @Bind(R.id.question_post_button)
    Button mQuestionButton;

    private long mOnGoingId;

    @OnClick(R.id.question_post_button)
    public void newQuestionClickListener() {
        // An offline tap only shows a dialog; no request is built or sent.
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
        } else {
            sendQuestion();
        }
    }

    public static QuestionPostFragment newInstance(long onGoingId) {
        QuestionPostFragment fragment = new QuestionPostFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(ID, onGoingId);
        // Keeping the id in the arguments rather than in a field lets the framework restore it
        // when it recreates the fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the id stored by newInstance, so the fragment has to be created through that
        // factory to have arguments here.
        mOnGoingId = getArguments().getLong(ID);
        // Registered from create to destroy; a result that arrives while the fragment is paused
        // is handled on resume.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mQuestionPostBroadcastReceiver, new IntentFilter(QUESTION_SEND_BROADCAST));
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreate registered, pairing create with destroy.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mQuestionPostBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_question_post, container, false);

        ButterKnife.bind(this, view);

        // Config actionbar
        getBaseActivity().configureActionBar(ResourceManager.getString(R.string.question_send_detail));
        getBaseActivity().setBannerBehavior(View.GONE);
        setHasOptionsMenu(true);

        mQuestionButton.setText(ResourceManager.getString(R.string.question_send_button));

        // The button starts disabled because the field starts empty; TextObserver enables it once
        // the field holds text.
        mQuestionButton.setEnabled(false);

        mQuestionPost.setHint(ResourceManager.getString(R.string.question_send_hint));

        mQuestionPost.addTextChangedListener(new TextObserver());

        // Focus is set before the keyboard is shown, so typing goes straight into the question
        // field.
        mQuestionPost.requestFocus();
        KeyboardResources.showKeyboard(getActivity());

        return view;
    }

    private void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.login_error_bad_connection_title))
                .setMessage(ResourceManager.getString(R.string.question_send_no_connection))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.question_got_it),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

        builder.show();
    }

    private void showNotSentError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(ResourceManager.getString(R.string.question_send_error_title))
                .setMessage(ResourceManager.getString(R.string.question_send_error_content))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.question_got_it),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

        builder.show();
    }

    private void showSendingProgressDialog() {
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.question_send_post));
    }

    private void sendQuestion() {
        // SystemClock.elapsedRealtime only moves forward, so wall-clock changes cannot bypass the
        // guard. Example: a send accepted at 10000 ms blocks a tap at 10600 ms, since 600 is under
        // 1000, but allows one at 11000 ms.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        CreateQuestion questionBody = new CreateQuestion();
        questionBody.info = mQuestionPost.getText().toString();
        questionBody.type = "question";
        questionBody.mode = "ongoing";
        questionBody.link = String.valueOf(mOnGoingId);
        // Milliseconds divided by 1000, so pub_date is in whole seconds.
        questionBody.pub_date = Calendar.getInstance(Locale.getDefault()).getTimeInMillis() / 1000;
        questionBody.from_person = User.getParticipantId();

        // The status depends on the same moderation flag that later picks the success toast text.
        if (ResourceManager.getFlag("question_moderation_disable")) {
            questionBody.status = 2;
        } else {
            questionBody.status = 0;
        }
        // The dialog stays up until the broadcast receiver dismisses it.
        showSendingProgressDialog();
        RequestsManager.postQuestion(questionBody);
    }


    private BroadcastReceiver mQuestionPostBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (keepUntilResumed(this, intent)) {
                return;
            }
            getBaseActivity().dismissProgressDialog();
            // A broadcast without the success extra counts as a failure.
            boolean isSuccess = intent.getBooleanExtra("success", false);
            if (isSuccess) {
                if (ResourceManager.getFlag("question_moderation_disable")) {
                    Toast.makeText(getActivity(), ResourceManager.getString(R.string.question_sent), android.widget.Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), ResourceManager.getString(R.string.question_sent_to_moderation), android.widget.Toast.LENGTH_LONG).show();
                }
                // On success the fragment removes itself by popping the back stack.
                getBaseActivity().getSupportFragmentManager().popBackStack();
            } else {
                showNotSentError();
            }
        }
    };

    public class TextObserver implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field rather than s; TextUtils.isEmpty checks only the length, so text
            // made only of spaces still enables the button.
            if (TextUtils.isEmpty(mQuestionPost.getText())) {
                mQuestionButton.setEnabled(false);
            } else {
                mQuestionButton.setEnabled(true);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize mode shrinks the window to fit beside the keyboard while this screen is visible;
        // onPause switches back to pan mode.
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        // Hides the keyboard opened in onCreateView before the window mode changes back to pan.
        KeyboardResources.hideKeyboard(getActivity());
        getBaseActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onPause();
    }
}
