/*
 * Shows a form where the user enters an email to request a password reset for one event. A button
 * tap hides the keyboard and checks connectivity and then the email format. If both pass, it shows
 * a progress dialog and starts the recovery request. The outcome arrives later as a local
 * broadcast named "recovery_password_broadcast". The receiver for it is registered only between
 * onResume and onPause. When the broadcast arrives while the fragment is visible, it closes the
 * progress dialog, shows a confirmation and pops this screen off the back stack.
 */
package net.lanranor.appgrade.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.util.EmailValidator;
import net.lanranor.util.KeyboardResources;
import net.lanranor.util.Reachability;
import net.lanranor.util.ResourceManager;
import net.lanranor.views.BorderlessButton;

public class FormRecoveryPasswordFragment extends ContentFragment {
    /**
     * Argument key written by newInstance and read in onCreate.
     */
    protected static final String EVENT_SLUG = "event_slug";

    /**
     * Set in onCreate and passed to every per-event string lookup and to the recovery request.
     */
    protected String mEventSlug;

    @Bind(net.lanranor.condenast.R.id.overlaid) LinearLayout mOverlaid;
    @Bind(R.id.login_message_title) TextView mLoginTitle;
    @Bind(R.id.login_message_description) TextView mLoginDescription;
    @Bind(R.id.loginButton) BorderlessButton mLoginButton;
    @Bind(R.id.login_email) EditText mEmail;

    /**
     * Connectivity is checked before the email. An offline user with a malformed address therefore
     * sees only the no-connection dialog.
     */
    @OnClick(R.id.loginButton)
    protected void configForgotPasswordButtonListener() {
        KeyboardResources.hideKeyboard(getActivity());
        if (!Reachability.isConnected()) {
            showNoConnectionDialog();
        } else if (EmailValidator.isInvalid(mEmail.getText().toString())) {
            showIncorrectMail();
        } else {
            sendLoginRecovery();
        }

    }

    /**
     * Stores the slug under EVENT_SLUG so that onCreate reads it instead of falling back to the
     * application's current event.
     */
    public static FormRecoveryPasswordFragment newInstance(String eventSlug) {
        FormRecoveryPasswordFragment fragment = new FormRecoveryPasswordFragment();

        Bundle args = new Bundle();
        args.putString(EVENT_SLUG, eventSlug);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackPage("ForgotPassword", "RecoveryPassword", "RecoveryPassword");

        // A fragment created without arguments, or without this key, uses the application's
        // current event slug.
        if (getArguments() != null && getArguments().containsKey(EVENT_SLUG)) {
            mEventSlug = getArguments().getString(EVENT_SLUG);
        } else {
            mEventSlug = AppgradeApplication.getCurrentEventSlug();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_recover, container, false);
        // Binding must run before the lines below, because they use the bound fields.
        ButterKnife.bind(this, view);


        // The overlay takes the app's main colour, and all texts are resolved for the current
        // event slug.
        mOverlaid.setBackgroundColor(AppgradeApplication.mainColor);
        mLoginButton.setText(ResourceManager.getString(R.string.forgot_password_send_button, mEventSlug));
        mEmail.setHint(ResourceManager.getString(R.string.login_email_hint, mEventSlug));
        mLoginTitle.setText(ResourceManager.getString(R.string.forgot_password_title, mEventSlug));
        mLoginDescription.setText(ResourceManager.getString(R.string.forgot_password_description, mEventSlug));

        return view;
    }

    private void sendLoginRecovery() {
        // The progress dialog can be cancelled. It is dismissed only by the broadcast receiver
        // below, because the request call returns nothing.
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.forgot_password_loading, mEventSlug)).setCancelable(true);

        RequestsManager.sendPasswordRecovery(mEmail.getText().toString(), mEventSlug);
    }

    private void showIncorrectMail() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(null)
                .setMessage(ResourceManager.getString(R.string.forgot_password_incorrect_mail))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialogBuilder.show();
    }

    /**
     * Called only from the broadcast receiver, once the recovery request has reported back.
     */
    private void showSentMessage() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(null)
                .setMessage(ResourceManager.getString(R.string.forgot_password_email_sent))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        dialogBuilder.show();
    }

    private void showNoConnectionDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(ResourceManager.getString(R.string.no_connection_alt))
                .setMessage(ResourceManager.getString(R.string.no_connection_message))
                .setCancelable(true)
                .setNeutralButton(ResourceManager.getString(R.string.forgot_password_got_it), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        dialogBuilder.show();
    }

    /**
     * Handles the completion broadcast. It closes the progress dialog, shows the sent message and
     * pops the back stack, returning the user to the previous screen.
     */
    private BroadcastReceiver mSendRecoveryBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast that arrives while the fragment is not visible is ignored.
            if (isVisible()) {
                getBaseActivity().dismissProgressDialog();
                showSentMessage();
                getFragmentManager().popBackStack();
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits delivery to the time the fragment
        // is resumed.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mSendRecoveryBroadcastReceiver,
                new IntentFilter("recovery_password_broadcast"));
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the fragment leaves the foreground, so it does not stay
        // open over the next screen.
        KeyboardResources.hideKeyboard(getActivity());
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSendRecoveryBroadcastReceiver);
        super.onPause();
    }
}
