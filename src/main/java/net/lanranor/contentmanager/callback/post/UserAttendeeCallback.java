/*
 * Handles the server's reply to a login made with a User. A non-null reply is saved into the
 * event's preferences; when the reply includes a person, that person's hyperlinks and list entry
 * are loaded and notifications are subscribed. Success is then broadcast locally with code 0. A
 * failure is mapped to a numeric code and broadcast the same way, on "form_login_broadcast",
 * together with the event slug.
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
import net.lanranor.contentmanager.callback.post.jsonresponse.UserResponse;
import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawPerson;
import net.lanranor.database.model.ralf.RequestJson;
import net.lanranor.model.User;
import net.lanranor.notification.NotificationManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserAttendeeCallback implements Callback<UserResponse> {

    /**
     * Only eventSlug is read from it. It names both the preferences file and the "event_slug"
     * extra of every broadcast.
     */
    private RequestParams mParams;
    /**
     * Gives the name stored as both the current and the last username. The stored authorization is
     * the server's pass_hash, not anything taken from this object.
     */
    private final User mUser;

    public UserAttendeeCallback(RequestParams requestParams, User user) {
        mParams = requestParams;
        mUser = user;
    }

    @Override
    public void success(UserResponse userResponse, Response response) {
        // A successful call with no parsed body reports code 1. That is the same code used for a
        // plain IOException and an "Unauthorized" reason in loginFailure.
        if (userResponse != null)
            save(userResponse);
        else
            sendBroadcast(1);
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        sendBroadcast(loginFailure(retrofitError));
    }

    /**
     * Every outcome ends here. The code is 0 after a save, or else one of the failure codes from
     * loginFailure.
     */
    private void sendBroadcast(int error) {
        Intent intent = new Intent("form_login_broadcast");
        intent.putExtra("error", error);
        intent.putExtra("event_slug", mParams.eventSlug);

        LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).sendBroadcast(intent);
    }

    private void save(UserResponse userResponse) {
        // Each event slug has its own preferences file, so a login for one event leaves the stored
        // values of other events untouched.
        SharedPreferences prefs = AppgradeApplication.getContext().getSharedPreferences(mParams.eventSlug, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("userUsername", mUser.getName());
        editor.putString("userLastUsername", mUser.getName());
        editor.putString("userAuthorization", userResponse.pass_hash);
        editor.putString("userId", String.valueOf(userResponse.id));
        editor.putBoolean("userLoggedIn", true);

        Crashlytics.setUserIdentifier(userResponse.id);

        // Without a person in the reply, the login is still saved and reported as success, but no
        // participant id is written.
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

        // The editor was committed synchronously just above, so a receiver that reads the
        // preferences when this broadcast arrives already sees the new login.
        sendBroadcast(0);
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    private int loginFailure(RetrofitError retrofitError) {
        // If the body is null or has no errorCode, errorCode stays empty and the status checks
        // below decide the result.
        UserResponse userResponse = (UserResponse) retrofitError.getBody();

        String errorCode = "";

        if (userResponse != null && userResponse.errorCode != null)
            errorCode = userResponse.errorCode;

        // Server error codes take priority over every status check: "401.1" gives 6 and "401.2"
        // gives 7.
        if (!TextUtils.isEmpty(errorCode) && (errorCode.equals("401.1") || errorCode.equals("401.2"))) {
            return errorCode.equals("401.1") ? 6 : 7;
        }
        else {
            // The cause is matched by exact class. An UnknownHostException is a subclass of
            // IOException, so it fails the first test and yields 2, while other IOException
            // subclasses such as a socket timeout yield 5.
            if (retrofitError.isNetworkError()) {
                if (isIOException(retrofitError))
                    return 1;
                else if (isUnknownHostException(retrofitError))
                    return 2;
                else
                    return 5;
            }
            else {
                // Worked cases: a reason phrase of "Unauthorized" gives 1, status 409 gives 4, and
                // status 500 gives 5. A 401 whose reason phrase differs from "Unauthorized" also
                // gives 5 here.
                if (isUnauthorizedException(retrofitError))
                    return 1;
                else if (isConflictError(retrofitError))
                    return 4;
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

    private boolean isIOException(RetrofitError retrofitError) {
        return retrofitError.getCause().getClass().equals(IOException.class);
    }

    private boolean isUnknownHostException(RetrofitError retrofitError) {
        return retrofitError.getCause().getClass().equals(UnknownHostException.class);
    }
}
