/*
 * Handles the server's reply to a login made with a name and pass hash instead of a User. It saves
 * the same preference keys and does the same person follow-up as the User login. Results go out on
 * its own broadcast action, "form_login_unified_broadcast", with the event slug, so receivers of
 * the other login flow do not get them. Failures are sorted into a wider set of codes that also
 * covers 401 and 403 statuses.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.net.UnknownHostException;

import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RequestsManager;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.notification.NotificationManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAttendeePasshashCallback implements Callback<UserResponse> {

    /**
     * Only eventSlug is used. It picks the preferences file and tags each broadcast.
     */
    private RequestParams mParams;
    /**
     * Only name is read from it, for both username keys. Its pass_hash is never stored; the one
     * returned by the server is saved instead.
     */
    private final UserPasshash mUser;

    public UserAttendeePasshashCallback(RequestParams requestParams, UserPasshash user) {
        mParams = requestParams;
        mUser = user;
    }

    @Override
    public void success(UserResponse userResponse, Response response) {
        // A reply with no body is treated as failure code 1 and nothing is saved.
        if (userResponse != null)
            save(userResponse);
        else
            sendBroadcast(1);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        sendBroadcast(loginFailure(retrofitError));
    }

    private void sendBroadcast(int error) {
        // This action differs from the one used by UserAttendeeCallback, so only listeners
        // registered for this unified form receive these results.
        Intent intent = new Intent("form_login_unified_broadcast");
        intent.putExtra("error", error);
        intent.putExtra("event_slug", mParams.eventSlug);

        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    private void save(UserResponse userResponse) {
        // The file is keyed by event slug, so the stored login, user id and participant id all
        // belong to that event alone.
        SharedPreferences prefs = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("userUsername", mUser.name);
        editor.putString("userLastUsername", mUser.name);
        editor.putString("userAuthorization", userResponse.pass_hash);
        editor.putString("userId", String.valueOf(userResponse.id));
        editor.putBoolean("userLoggedIn", true);

        Crashlytics.setUserIdentifier(userResponse.id);

        // The participant id, hyperlink request, person insertion, notification subscription and
        // crash-report user details all depend on the reply carrying a person.
        if (userResponse.person != null) {
            RawPerson person = userResponse.person;
            editor.putLong("userParticipantId", person.getId());
            RequestsManager.getPersonHyperlinks(person.getId(), mParams.eventSlug);

            RequestJson requestJson = InsertionContentManager.INSTANCE.createListItem(person);
            InsertionContentManager.INSTANCE.managePersons(requestJson, mParams.eventSlug);
            NotificationManager.subscribe(mParams.eventSlug, person.getId());

            Crashlytics.setUserEmail(person.getEmail());
            Crashlytics.setUserName(person.getName());
        }

        // synchronous
        editor.commit();

        // This is sent only after the commit above has finished writing, so the saved login is
        // readable once 0 arrives.
        sendBroadcast(0);
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    private int loginFailure(RetrofitError retrofitError) {
        // A missing body or a missing errorCode leaves errorCode empty, and the HTTP checks below
        // then take over.
        UserResponse userResponse = (UserResponse) retrofitError.getBody();

        String errorCode = "";

        if (userResponse != null && userResponse.errorCode != null)
            errorCode = userResponse.errorCode;

        // "401.1" returns 6 and "401.2" returns 7, whatever the HTTP status is.
        if (!TextUtils.isEmpty(errorCode) && (errorCode.equals("401.1") || errorCode.equals("401.2"))) {
            return errorCode.equals("401.1") ? 6 : 7;
        }
        else {
            // The exact-class comparison means an UnknownHostException gives 2 rather than 1, even
            // though it extends IOException. Any other cause class gives 5.
            if (retrofitError.isNetworkError()) {
                if (isIOException(retrofitError))
                    return 1;
                else if (isUnknownHostException(retrofitError))
                    return 2;
                else
                    return 5;
            }
            else {
                // Order matters. A 401 whose reason phrase is "Unauthorized" returns 1 before the
                // status checks run; a 401 with any other reason gives 9, a 403 gives 8, a 409
                // gives 4, and anything else gives 5.
                if (isUnauthorizedException(retrofitError))
                    return 1;
                else if (isConflictError(retrofitError))
                    return 4;
                else if (isUnauthorizedError(retrofitError))
                    return 9;
                else if (isForbiddenError(retrofitError))
                    return 8;
                else
                    return 5;
            }
        }
    }

    private boolean isUnauthorizedException(RetrofitError retrofitError) {
        return (retrofitError.getResponse() != null && retrofitError.getResponse().getReason().equals(("Unauthorized")));
    }

    private boolean isConflictError(RetrofitError retrofitError) {
        return (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 409);
    }

    private boolean isUnauthorizedError(RetrofitError retrofitError) {
        return (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 401);
    }

    private boolean isForbiddenError(RetrofitError retrofitError) {
        return (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 403);
    }

    private boolean isIOException(RetrofitError retrofitError) {
        return retrofitError.getCause().getClass().equals(IOException.class);
    }

    private boolean isUnknownHostException(RetrofitError retrofitError) {
        return retrofitError.getCause().getClass().equals(UnknownHostException.class);
    }
}
