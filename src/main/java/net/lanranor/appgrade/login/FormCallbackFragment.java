/*
 * Runs the login or registration request for an event and, when unified login is on, for each of
 * its parent events first, then moves the user on. doRequest climbs the parent chain, pushing each
 * child slug onto eventStack, and sends one REST call for the topmost event. mLoginReceiver
 * handles the result broadcast and calls popEventStack, which requests the next saved slug until
 * the stack is empty and openNextScreen runs. A subclass must set mUser and mEventSlug before
 * calling doRequest(). An error at any step dismisses the progress dialog and shows a dialog
 * through showError instead of going on.
 */
package net.lanranor.appgrade.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import java.util.Stack;

import net.lanranor.AppgradeApplication;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.RalfRequest;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.UserAttendeeCallback;
import net.lanranor.contentmanager.callback.post.UserAttendeePasshashCallback;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.put.EditMyParticipantCallback;
import net.lanranor.database.AppgradeDatabase;
import net.lanranor.framework.app.ContentFragment;
import net.lanranor.model.User;
import net.lanranor.util.ResourceManager;

public class FormCallbackFragment extends ContentFragment {

    /**
     * Filled by the subclass before doRequest runs. An empty or "0" id makes each request a
     * registration; any other id edits the existing participant.
     */
    protected User mUser;
    protected String mEventSlug;
    /**
     * Each request in doRequest overwrites this with whether it was a registration, so
     * popEventStack reads the value left by the last request of the chain.
     */
    private boolean mIsCreating;

    /**
     * Actions mLoginReceiver is registered for. A sender puts the int extra "error" and may add
     * "event_slug".
     */
    public static final String FORM_LOGIN_BROADCAST = "form_login_broadcast";
    public static final String FORM_LOGIN_UNIFIED_BROADCAST = "form_login_unified_broadcast";
    public static final String FORM_REGISTER_RECEIVER = "form_register_broadcast";

    /**
     * Codes a sender puts in the "error" extra of the login and register broadcasts; 0 means
     * success. Senders put the raw numbers, so these values must not change.
     */
    public static final int ERROR_WRONG_LOGIN = 1;
    public static final int ERROR_BAD_CONNECTION = 2;
    public static final int ERROR_WRONG_EDIT_LOGIN = 3;
    public static final int ERROR_CONFLICT_REGISTER = 4;
    public static final int ERROR_GENERIC = 5;
    public static final int ERROR_CREDENTIAL_NOT_FOUND = 6;
    public static final int ERROR_PASSWORD_NOT_FOUND = 7;
    public static final int ERROR_FORBIDDEN = 8;
    public static final int ERROR_UNAUTHORIZED = 9;

    // Sub-event slugs waiting to be logged in after their parent event
    private Stack<String> eventStack = new Stack<>();

    /**
     * Entry point for a login. The progress dialog shown here stays up across the whole
     * parent-and-child chain until popEventStack finishes or an error dismisses it.
     */
    protected void doRequest() {
        getBaseActivity().showProgressDialog(ResourceManager.getString(R.string.login_loading, mEventSlug));
        doRequest(mEventSlug, true, false);
    }

    protected void popEventStack() {
        if (eventStack.size() > 0) {
            // Popped slugs go out with parentCallback false, so they do not climb to the parent
            // again. passwordLogin is true, so a registration reuses the login and pass hash
            // stored for the app's event instead of mUser. With stack [C, B], B is requested
            // before C because a Stack pops the last pushed, so parents come before children.
            doRequest(eventStack.pop(), false, true);
        } else {
            getBaseActivity().dismissProgressDialog();
            // Runs only after a registration: bookmark rows get the new user id and the user data
            // is synced.
            if (mIsCreating) {
                AppgradeDatabase.getInstance().updateUserIdFromBookmarks();
                User.syncData();
            }
            clearLinkedinSavedInfo();
            openNextScreen();
        }
    }

    protected void doRequest(final String eventSlug, boolean parentCallback, boolean passwordLogin) {
        // The same receiver is registered for both actions. It unregisters itself on the first
        // broadcast it gets, which removes both filters, so each call here arms it for one result.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, new IntentFilter(FORM_LOGIN_BROADCAST));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginReceiver, new IntentFilter(FORM_LOGIN_UNIFIED_BROADCAST));

        String parentSlug = ResourceManager.getString("event_parent", eventSlug);
        // Climbs only when the caller allows it, the app-level unified login flag is set, and this
        // event names a parent. Example: for C with parent B and B with parent A, the stack
        // becomes [C, B] and only A is requested now.
        if (parentCallback && ResourceManager.getFlag("event_unified_login_enable", AppgradeApplication.getAppEventSlug()) && !TextUtils.isEmpty(parentSlug)) {
            eventStack.add(eventSlug);
            doRequest(parentSlug, true, false);
        } else {
            RalfRequest ralfRequest = RestManager.createRalfClient("https://api.events.example/api/v1_1/event/" + eventSlug, 120);
            // params carries the slug on to the request's callback.
            RequestParams params = new RequestParams(ralfRequest, false);
            params.eventSlug = eventSlug;

            // A missing or "0" id means the user has no account yet, so the user is registered.
            boolean registerPerson = TextUtils.isEmpty(mUser.getId()) || mUser.getId().equals("0");
            mIsCreating = registerPerson;
            if (registerPerson) {
                // newPerson is true when mUser has no person attached yet.
                boolean newPerson = mUser.getPerson() == null;
                if (passwordLogin) {
                    UserPasshash userPasshash = new UserPasshash();
                    userPasshash.name = User.getLogin(AppgradeApplication.getAppEventSlug());
                    userPasshash.pass_hash = User.getPassHash(AppgradeApplication.getAppEventSlug());
                    params.request.userAttendeePasshash(userPasshash, true, params.source, new UserAttendeePasshashCallback(params, userPasshash));
                } else {
                    params.request.userAttendee(mUser, newPerson, params.source, new UserAttendeeCallback(params, mUser));
                }
            } else {
                // The edit path needs mUser.getPerson() to be non-null; its type and id pick the
                // participant to update.
                params.request.editMyParticipant(mUser.getPerson().getType(), mUser.getPerson().getId(), mUser.getPerson(), params.source,
                        new EditMyParticipantCallback(params, mUser.getPerson()));
            }
        }
    }

    /**
     * Pops a number of back-stack entries that depends on the user and on app flags, may then show
     * the profile, and finally sends the local "login_broadcast" action. Example: a user with a
     * person, exhibitor login on and no home container pops four entries (1 + 2 + 1). A user
     * without a person and with exhibitor login off pops one.
     */
    protected void openNextScreen() {
        getBaseActivity().dismissProgressDialog();
        if (mUser.getPerson() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (ResourceManager.getFlag("login_exhibitor_enable")) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (!AppgradeApplication.isHomeContainer() || mUser.getPerson() == null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        if (!AppgradeApplication.isAppContainer()) {
            getBaseActivity().switchContent(new ProfileFragment());
        }
        Intent intent = new Intent("login_broadcast");
        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    /**
     * Unregisters itself first, so it handles only one broadcast. On success it asks the host to
     * open the sub-event for mEventSlug, which needs the host activity to be a MainActivity.
     */
    protected BroadcastReceiver mRegisterUserFormReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int error;
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegisterUserFormReceiver);
            if (keepUntilResumed(this, intent)) {
                return;
            }
            // 0 means success; a missing extra also reads as 0.
            error = intent.getIntExtra("error", 0);
            if (error == 0) {
                ((MainActivity) getBaseActivity()).prepareToAccessSubevent(mEventSlug);
            } else {
                getBaseActivity().dismissProgressDialog();
                showError(error);
            }
        }
    };

    protected BroadcastReceiver mLoginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
            if (keepUntilResumed(this, intent)) {
                return;
            }

            int error;
            error = intent.getIntExtra("error", 0);
            // Falls back to the current event when the sender named none.
            String eventStackSlug = intent.getExtras().getString("event_slug", AppgradeApplication.getCurrentEventSlug());
            // For an event other than the app's own, extra profile forms come before the chain
            // goes on: about fields first, then interests, else the next stacked slug is
            // requested. When a form is shown, the stack is left as is.
            if (error == 0 && AppgradeApplication.isAppContainer() && !eventStackSlug.equals(AppgradeApplication.getAppEventSlug())) {
                if (AppgradeApplication.hasAboutFields(eventStackSlug)) {
                    getBaseActivity().dismissProgressDialog();
                    getBaseActivity().switchContent(FormRegisterFragment.newInstance(eventStackSlug));
                } else if (AppgradeApplication.hasInterestsFields(eventStackSlug)) {
                    getBaseActivity().dismissProgressDialog();
                    getBaseActivity().switchContent(FormEditInterestFragment.Companion.newInstance(eventStackSlug));
                } else {
                    popEventStack();
                }
            } else if (error == 0) {
                popEventStack();
            } else {
                getBaseActivity().dismissProgressDialog();
                showError(error);
            }
        }
    };

    /**
     * Maps an error code to dialog text. ERROR_GENERIC, ERROR_FORBIDDEN, ERROR_UNAUTHORIZED and
     * any unknown code get the generic title and message. A wrong login or wrong edit login shows
     * a message with no title.
     */
    public void showError(Integer error) {
        String title = null;
        String message = null;
        switch (error) {
            case ERROR_WRONG_LOGIN:
                message = ResourceManager.getString(R.string.login_error_wrong_login_text);
                break;
            case ERROR_BAD_CONNECTION:
                title = ResourceManager.getString(R.string.login_error_bad_connection_title);
                message = ResourceManager.getString(R.string.login_error_bad_connection_description);
                break;
            case ERROR_WRONG_EDIT_LOGIN:
                message = ResourceManager.getString(R.string.login_error_wrong_edit_login_text);
                break;
            case ERROR_CONFLICT_REGISTER:
                title = ResourceManager.getString(R.string.login_error_conflict_title);
                message = ResourceManager.getString(R.string.login_error_conflict_description);
                break;
            case ERROR_CREDENTIAL_NOT_FOUND:
                title = ResourceManager.getString(R.string.login_error_no_credential_title);
                message = ResourceManager.getString(R.string.login_error_no_credential_description);
                break;
            case ERROR_PASSWORD_NOT_FOUND:
                title = ResourceManager.getString(R.string.login_error_exhibitor_password_title);
                message = ResourceManager.getString(R.string.login_error_exhibitor_password_description);
                break;
            default:
                title = ResourceManager.getString(R.string.login_error_generic_title);
                message = ResourceManager.getString(R.string.login_error_generic_description);
        }
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message).setNeutralButton(android.R.string.yes, null).show();
    }

    /**
     * Blanks six saved profile strings in the preferences file named by the resource string for
     * mEventSlug. apply() writes them in the background and does not block the caller.
     */
    private void clearLinkedinSavedInfo() {
        String sharedPrefName = ResourceManager.getString(mEventSlug);
        SharedPreferences sharedPrefs = AppgradeApplication.getContext().getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editPrefs = sharedPrefs.edit();
        editPrefs.putString("login_linkedin_name", "");
        editPrefs.putString("login_linkedin_info", "");
        editPrefs.putString("login_linkedin_company", "");
        editPrefs.putString("login_linkedin_job_title", "");
        editPrefs.putString("login_linkedin_email", "");
        editPrefs.putString("login_linkedin_profileurl", "");
        editPrefs.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().setBannerBehavior(0);
    }

    @Override
    public void onDestroy() {
        // Stops callbacks that arrive after the fragment is gone from touching an activity that is
        // going away. A result that arrives while paused is kept and handled on resume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mRegisterUserFormReceiver);
        super.onDestroy();
    }
}
