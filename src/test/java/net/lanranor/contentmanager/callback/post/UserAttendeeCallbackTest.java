/*
 * Drives the login callbacks against the event server and reads the numeric error each one
 * broadcasts. Each helper first registers a one-shot receiver for its form's broadcast action,
 * then fires the REST call with the callback, then polls the main looper until the broadcast
 * lands. Password logins answer on form_login_broadcast and pass-hash logins on
 * form_login_unified_broadcast. The expected codes pin which server refusal maps to which number.
 */
package net.lanranor.contentmanager.callback.post;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.AppgradeApplication;
import net.lanranor.contentmanager.RalfRequest;
import net.lanranor.contentmanager.RequestParams;
import net.lanranor.contentmanager.RestManager;
import net.lanranor.contentmanager.callback.post.jsonbody.UserPasshash;
import net.lanranor.contentmanager.callback.put.jsonbody.PersonBody;
import net.lanranor.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.register;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The error codes the login forms show their messages for, from the event server's answers. */
@RunWith(RobolectricTestRunner.class)
public class UserAttendeeCallbackTest {

    private RalfRequest api;
    private RequestParams params;

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
        // Client for the event's API path on the server; params carries this client and the event
        // slug that the callbacks read.
        api = RestManager.createRalfClient("https://api.events.example/api/v1_1/event/" + SLUG, 120);
        params = new RequestParams(api, false);
        params.eventSlug = SLUG;
    }

    @Test
    public void passwordLoginAndRegistrationMapTheServersRefusals() throws Exception {
        User robin = user("robin@example.org", "pw1");
        robin.setPerson(new PersonBody());
        // robin has a person body, so login passes false as its second argument. The first call
        // answers 0 and the same call repeated answers 4, while a fresh user without a person gets
        // 0.
        assertEquals(0, login(robin));
        assertEquals(4, login(robin));
        assertEquals(0, login(user("robin@example.org", "pw1")));
        // A wrong password and an unknown email both give 1.
        assertEquals(1, login(user("robin@example.org", "pw2")));
        assertEquals(1, login(user("nobody@example.org", "pw1")));

        JsonObject person = register("kim@example.org", "booth").getAsJsonObject("person");
        // With credential_id set, the credential number works as a login name: the right password
        // gives 0, a wrong password 7, and an unknown credential 6.
        person.addProperty("credential_id", "123456");
        AppHost.server.put(SLUG, "person", person);
        assertEquals(0, login(user("123456", "booth")));
        assertEquals(7, login(user("123456", "stand")));
        assertEquals(6, login(user("654321", "booth")));
    }

    @Test
    public void passHashLoginTellsABannedUserFromAWrongHash() throws Exception {
        String passHash = register("robin@example.org", "pw1").get("pass_hash").getAsString();
        assertEquals(0, silentLogin("robin@example.org", passHash));
        // A "0" prefix makes the hash wrong (8); an unknown name gives 6, and a banned user with
        // the right hash gives 9.
        assertEquals(8, silentLogin("robin@example.org", "0" + passHash));
        assertEquals(6, silentLogin("nobody@example.org", passHash));
        AppHost.server.ban(SLUG, "robin@example.org");
        assertEquals(9, silentLogin("robin@example.org", passHash));
    }

    private static User user(String name, String password) {
        User user = new User();
        user.setName(name);
        user.setPassword(password);
        return user;
    }

    /**
     * The receiver is registered before the request starts, so a broadcast sent during the call is
     * not missed.
     */
    private int login(User user) throws InterruptedException {
        Result result = new Result("form_login_broadcast");
        // The second argument is true only when the user has no person body.
        api.userAttendee(user, user.getPerson() == null, params.source, new UserAttendeeCallback(params, user));
        return result.error();
    }

    private int silentLogin(String name, String passHash) throws InterruptedException {
        Result result = new Result("form_login_unified_broadcast");
        UserPasshash user = new UserPasshash();
        user.name = name;
        user.pass_hash = passHash;
        api.userAttendeePasshash(user, true, params.source, new UserAttendeePasshashCallback(params, user));
        return result.error();
    }

    /** The "error" of the next broadcast of this action. */
    private static class Result extends BroadcastReceiver {
        /**
         * Stays null until a broadcast arrives; an intent with no "error" extra records -1.
         */
        private Integer error;

        Result(String action) {
            LocalBroadcastManager.getInstance(AppgradeApplication.getContext()).registerReceiver(this, new IntentFilter(action));
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            error = intent.getIntExtra("error", -1);
            // Unregisters on the first broadcast, so a later call's broadcast reaches its own
            // Result instead.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
        }

        /**
         * Polls up to 500 times, sleeping 10 ms and running pending main-looper work each time,
         * for about five seconds in all. If nothing arrived, unboxing the null error throws
         * NullPointerException.
         */
        int error() throws InterruptedException {
            for (int i = 0; i < 500 && error == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return error;
        }
    }
}
