/*
 * Robolectric tests of signing in against the local server: visitor registration in steps, profile
 * edits, logout, failed logins and password recovery. They also cover exhibitor login by badge
 * number, LinkedIn sign-in filling in the registration, and a field that is configured as both
 * required and hidden. The @Before method starts the server, then launches the app and keeps both
 * its controller and its activity in fields for the test to use. Screens are reached through their
 * public view fields, and each step's result is checked both on screen and in the person record
 * the server stores. tick and drawerHeader wrap two gestures that recur in these tests.
 */
package net.lanranor.appgrade.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.entry.EntryFragment;
import net.lanranor.appgrade.login.linkedin.LinkedInAuthActivity;
import net.lanranor.appgrade.mail.EntityListActivity;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.model.User;
import net.lanranor.util.CredentialFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import static net.lanranor.Steps.answeredInBackground;
import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.back;
import static net.lanranor.Steps.config;
import static net.lanranor.Steps.dialog;
import static net.lanranor.Steps.drawer;
import static net.lanranor.Steps.find;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.mailTab;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.result;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.started;
import static net.lanranor.Steps.stored;
import static net.lanranor.Steps.tab;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit creates a new test instance for each method, so these are set afresh before every
     * test.
     */
    private ActivityController<MainActivity> app;
    private MainActivity activity;

    @Before
    public void startApp() throws Exception {
        AppHost.startServer();
        // The server is started before the launch, and the controller is kept so a test can hand
        // it to answeredInBackground.
        app = AppHost.launchController();
        activity = app.get();
    }

    @Test
    public void visitorRegistersEditsTheProfileLogsOutAndLogsInAgain() throws Exception {
        menu(activity, "Login");
        tap(((LoginOptionFragment) screen(activity)).mButtonLoginVisitor);
        // tab() picks the registration tab out of the auth screen.
        FormRegisterUserFragment user = tab((FormAuthFragment) screen(activity), FormRegisterUserFragment.class);
        user.mRegisterEmail.setText("robin@example.org");
        user.mRegisterPassword.setText("pw1");
        user.mTermsOfUseCheckbox.setChecked(true);
        tap(user.mRegisterButton);
        // With the name missing, the required-fields message comes first; the address format is
        // checked only when all fields are filled.
        assertEquals("Please fill in all required fields.", dialog());
        user.mRegisterName.setText("Robin Visitor");
        user.mRegisterEmail.setText("robin.example.org");
        tap(user.mRegisterButton);
        assertEquals("Please enter a valid email address.", dialog());
        user.mRegisterEmail.setText("robin@example.org");
        tap(user.mRegisterButton);

        FormRegisterAboutFragment about = screen(activity);
        about.mRegisterCompany.setText("Umbrella Labs");
        about.mRegisterJobTitle.setText("Buyer");
        tap(about.mRegisterButton);
        // tick() checks "Cloud" on the interests step; it is stored as category 12.
        tick(screen(activity), "Cloud");
        tap(view(activity, R.id.saveButton));

        assertTrue(screen(activity) instanceof ProfileFragment);
        assertTrue(AppHost.screenText(activity).contains("Robin Visitor\nrobin@example.org\nCompany\nUmbrella Labs\nBuyer"));
        JsonObject person = stored(SLUG, "person", "email", "robin@example.org");
        assertEquals("Umbrella Labs", person.getAsJsonObject("meta").get("company_name").getAsString());
        assertEquals("[12]", person.get("category").toString());
        // is_available_for_meeting is 1 although no step of this test sets it.
        assertEquals(1, person.get("is_available_for_meeting").getAsInt());

        tap(activity, "Edit profile");
        FormRegisterFragment edit = screen(activity);
        assertEquals("Buyer", edit.mJobField.getText().toString());
        edit.mJobField.setText("Chief buyer");
        tap(edit.mRegisterButton);
        // Editing the profile goes through the same two steps as registration, ending with
        // saveButton on the interests step.
        tap(view(activity, R.id.saveButton));
        assertTrue(AppHost.screenText(activity).contains("Umbrella Labs\nChief buyer"));
        tap(activity, "Edit interests");
        tick(screen(activity), "Mobile apps");
        tap(view(activity, R.id.saveButton));
        assertTrue(screen(activity) instanceof ProfileFragment);
        person = stored(SLUG, "person", "email", "robin@example.org");
        assertEquals("Chief buyer", person.get("job_title").getAsString());
        // The category list now holds 12 from Cloud and 11 from "Mobile apps".
        assertEquals(2, person.getAsJsonArray("category").size());
        assertTrue(person.getAsJsonArray("category").contains(new com.google.gson.JsonPrimitive(11)));

        tap(activity, "Log out");
        // Confirming with the positive button logs the user out and returns to the entry screen,
        // and the header shows "Log in" again.
        assertEquals("Do you want to log out of this event?", dialog(DialogInterface.BUTTON_POSITIVE));
        assertFalse(User.isLoggedIn());
        assertTrue(screen(activity) instanceof EntryFragment);
        assertEquals("Log in", ((TextView) activity.findViewById(R.id.drawer_header_person_name)).getText().toString());

        // Back through the right drawer's header: the app's messages, the password recovery, then the login.
        drawerHeader(activity);
        tap(((LoginOptionFragment) screen(activity)).mButtonLoginVisitor);
        FormLoginFragment login = tab((FormAuthFragment) screen(activity), FormLoginFragment.class);
        login.mEmailField.setText("nobody@example.org");
        login.mPasswordField.setText("pw1");
        tap(login.mLoginButton);
        // An unknown email gets the same message as a wrong password.
        assertEquals("The email or the password is wrong.", dialog());
        login.mEmailField.setText("robin@example.org");
        login.mPasswordField.setText("pw2");
        tap(login.mLoginButton);
        assertEquals("The email or the password is wrong.", dialog());

        tap(login.mRecoverPasswordButton);
        FormRecoveryPasswordFragment recovery = screen(activity);
        recovery.mEmail.setText("robin@example.org");
        tap(recovery.mLoginButton);
        assertEquals("We sent you an email with instructions to reset your password.", dialog());
        assertEquals("robin@example.org", AppHost.server.stored(SLUG, "recovery").get(0).get("email").getAsString());
        // After the recovery request the auth screen returns, and the test goes on using the same
        // login fragment object, so it relies on that fragment being shown again.
        assertTrue(screen(activity) instanceof FormAuthFragment);

        login.mPasswordField.setText("pw1");
        // the server's answer comes while the app is in the background
        login.mLoginButton.performClick();
        answeredInBackground(app);
        assertTrue(screen(activity) instanceof ProfileFragment);
        assertTrue(User.isLoggedIn());
        assertEquals("Robin Visitor", ((TextView) activity.findViewById(R.id.drawer_header_person_name)).getText().toString());
    }

    @Test
    public void exhibitorLogsInWithTheBadgeNumberThenThePassword() throws Exception {
        // The person record is taken from the registration reply, given a badge number and put
        // back on the server, so the exhibitor login can find it by that number.
        JsonObject person = register("kim@example.org", "booth").getAsJsonObject("person");
        person.addProperty("credential_id", "123456");
        AppHost.server.put(SLUG, "person", person);

        menu(activity, "Login");
        tap(((LoginOptionFragment) screen(activity)).mButtonLoginExhibitor);
        LoginExhibitorCredentialFragment credential = screen(activity);
        credential.mExhibitorCredential.setText("1234567");
        tap(credential.mLoginExhibitorContinueButton);
        // "1234567" is refused at the first step as a visitor badge and answered with the negative
        // button.
        assertEquals("This is a visitor badge. Please log in as a visitor.", dialog(DialogInterface.BUTTON_NEGATIVE));
        credential.mExhibitorCredential.setText("654321");
        tap(credential.mLoginExhibitorContinueButton);
        LoginExhibitorPasswordFragment password = screen(activity);
        password.mPassword.setText("booth");
        tap(password.mLoginButton);
        // "654321" passes the first step, but it matches no participant, so the error only shows
        // once the password is sent.
        assertEquals("No participant has this badge number.", dialog());

        // Back returns to the badge step, where a new credential fragment is shown.
        back(activity);
        credential = screen(activity);
        credential.mExhibitorCredential.setText("123456");
        tap(credential.mLoginExhibitorContinueButton);
        password = screen(activity);
        password.mPassword.setText("stand");
        tap(password.mLoginButton);
        assertEquals("The password is wrong. Please try again.", dialog());
        password.mPassword.setText("booth");
        tap(password.mLoginButton);

        assertTrue(screen(activity) instanceof ProfileFragment);
        // After the login a single entry is left on the back stack.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // The login is recorded as the badge number, not as the email address.
        assertEquals("123456", User.getLogin());
        assertEquals(person.get("id").getAsLong(), User.getParticipantId());
        // the login brought Matchmaking into the menu: My badge now stands where Login stood
        assertTrue(menu(activity, "My badge") instanceof CredentialFragment);
    }

    @Test
    public void linkedInSignInFillsTheRegistration() throws Exception {
        menu(activity, "Login");
        tap(((LoginOptionFragment) screen(activity)).mButtonLoginVisitor);
        FormRegisterUserFragment user = tab((FormAuthFragment) screen(activity), FormRegisterUserFragment.class);
        tap(user.mLinkedInButton);

        LinkedInAuthActivity linkedIn = started(activity, LinkedInAuthActivity.class);
        WebView page = (WebView) linkedIn.findViewById(R.id.linkedin_webview);
        // The WebView does not navigate here: the sign-in page's redirect is handed to the app's client.
        HttpURLConnection authorization = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        // Redirects are not followed, so the Location header can be read and passed on.
        authorization.setInstanceFollowRedirects(false);
        // The redirect URL goes straight to the app's WebViewClient, as if the page had navigated
        // there.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, authorization.getHeaderField("Location"));
        // At most 20 settles are run while waiting for the sign-in activity to finish, so a
        // sign-in that never completes cannot hang the test.
        for (int i = 0; i < 20 && !linkedIn.isFinishing(); i++) {
            AppHost.settle();
        }
        result(activity, linkedIn);

        // The name and email come from the LinkedIn profile, and the next step is filled with its
        // company and job title.
        assertEquals("Lina Marsh", user.mRegisterName.getText().toString());
        assertEquals("lina.marsh@example.org", user.mRegisterEmail.getText().toString());
        user.mRegisterPassword.setText("pw1");
        user.mTermsOfUseCheckbox.setChecked(true);
        tap(user.mRegisterButton);
        FormRegisterAboutFragment about = screen(activity);
        assertEquals("Northwind", about.mRegisterCompany.getText().toString());
        assertEquals("Product designer", about.mRegisterJobTitle.getText().toString());
        tap(about.mRegisterButton);
        tap(view(activity, R.id.saveButton));

        assertTrue(screen(activity) instanceof ProfileFragment);
        String personId = stored(SLUG, "person", "email", "lina.marsh@example.org").get("id").getAsString();
        // The newest hyperlink record holds the profile URL and links to the new person's id.
        JsonObject link = AppHost.server.stored(SLUG, "hyperlink").get(AppHost.server.stored(SLUG, "hyperlink").size() - 1);
        assertEquals("https://www.linkedin.com/in/lina-marsh", link.get("url").getAsString());
        assertEquals(personId, link.get("link").getAsString());

        // another participant can write to the new visitor
        tap(activity, "Log out");
        // The positive button confirms the logout before a second user registers and logs in.
        dialog(DialogInterface.BUTTON_POSITIVE);
        register("kim@example.org", "secret");
        logInFromMenu(activity, "kim@example.org", "secret");
        tap(mailTab(activity), "New message");
        EntityListActivity picker = started(activity, EntityListActivity.class);
        // The recipient picker lists the new visitor by name.
        assertNotNull(find(picker.getWindow().getDecorView(), "Lina Marsh"));
    }

    @Test
    public void aFieldBothRequiredAndHiddenBlocksNeitherTheRegistrationNorTheProfile() throws Exception {
        // The same field is set as both required and hidden, so the form hides phone and never
        // fills it.
        config(101, "login_register_required_fields", "phone");
        config(102, "login_register_hidden_fields", "phone");
        // the app syncs, as it does on resume five minutes after the last sync
        activity.startService(new Intent(activity, EventContentManager.class));
        // settle() runs the sync, so the new settings are in the app before the form is opened.
        AppHost.settle();
        menu(activity, "Login");
        tap(((LoginOptionFragment) screen(activity)).mButtonLoginVisitor);
        FormRegisterUserFragment user = tab((FormAuthFragment) screen(activity), FormRegisterUserFragment.class);
        user.mRegisterName.setText("Robin Visitor");
        user.mRegisterEmail.setText("robin@example.org");
        user.mRegisterPassword.setText("pw1");
        user.mTermsOfUseCheckbox.setChecked(true);
        tap(user.mRegisterButton);
        // The about step is sent as is and still moves on, and the profile edit below passes the
        // same check.
        tap(((FormRegisterAboutFragment) screen(activity)).mRegisterButton);
        tick(screen(activity), "Cloud");
        tap(view(activity, R.id.saveButton));
        assertTrue(screen(activity) instanceof ProfileFragment);

        tap(activity, "Edit profile");
        tap(((FormRegisterFragment) screen(activity)).mRegisterButton);
        tap(view(activity, R.id.saveButton));
        assertTrue(screen(activity) instanceof ProfileFragment);
    }

    /** Ticks the interest with this name on the interests step. */
    private static void tick(Fragment interests, String name) {
        // FIND_VIEWS_WITH_TEXT matches visible text; the first match is used, and with no match
        // rows.get(0) throws IndexOutOfBoundsException.
        ArrayList<View> rows = new ArrayList<>();
        interests.getView().findViewsWithText(rows, name, View.FIND_VIEWS_WITH_TEXT);
        // The checkbox sits in the label's parent row, not in the label itself.
        tap(((ViewGroup) rows.get(0).getParent()).findViewById(R.id.checkBox_id));
    }

    /** Taps the profile header of the right drawer. */
    private static void drawerHeader(MainActivity activity) {
        // The right drawer is opened so its header can be tapped, then closed, and settle() lets
        // the screen change finish before the next step.
        drawer(activity, GravityCompat.END, true);
        activity.findViewById(R.id.drawer_header_layout).performClick();
        drawer(activity, GravityCompat.END, false);
        AppHost.settle();
    }
}
