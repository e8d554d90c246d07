/*
 * Covers notes kept in sync with the server in both directions. One test adds a note from another
 * device, creates a note with a photo and a company link, deletes the other note and edits the new
 * one. The other writes a note while logged out, checks that it is sent at login, and checks that
 * a note removed on the server disappears from the app at the next sync. Saving goes through the
 * activity's save menu item and then waits for the app to settle.
 */
package net.lanranor.appgrade.note;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.call;
import static net.lanranor.Steps.dialog;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.result;
import static net.lanranor.Steps.started;
import static net.lanranor.Steps.stored;
import static net.lanranor.Steps.takePhoto;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.type;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    /**
     * A fresh server for each test; both tests register their user on it.
     */
    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void notesWithPhotoAndCompanySyncBothWays() throws Exception {
        MainActivity activity = AppHost.launch();
        // Registration can come after launch; only login needs the account.
        String ann = register("ann@example.org", "secret").get("id").getAsString();
        // written on the user's other device
        call("POST", "/user/" + ann + "/note?source=android",
                "[{\"id\":0,\"name\":\"\",\"info\":\"Call Globex back\",\"pub_date\":1790000000,\"company\":[]}]");
        // Logging in syncs the note written on the other device into the app.
        logInFromMenu(activity, "ann@example.org", "secret");

        menu(activity, "Notes");
        assertTrue(AppHost.screenText(activity).contains("Call Globex back"));

        // The floating button opens a new note; the photo and the company are attached before
        // saving.
        tap(activity.findViewById(R.id.fab));
        type(activity, R.id.note_content, "Acme demo at 3pm");
        takePhoto(activity, view(activity, R.id.image_photo));
        tap(view(activity, R.id.attach_exhibitor));
        // The company search is started as a separate activity; its result is handed back to the
        // main activity.
        SearchCompanyActivity companies = started(activity, SearchCompanyActivity.class);
        tap(companies, "ACME DEVICES");
        result(activity, companies);
        assertTrue(AppHost.screenText(activity).contains("ACME DEVICES"));
        save(activity);

        JsonObject sent = stored(SLUG, "note", "info", "Acme demo at 3pm");
        // The note is sent with the chosen company's id, 1, and with an image link that the server
        // can serve.
        assertEquals("[1]", sent.get("company").toString());
        String image = sent.getAsJsonObject("attachment").getAsJsonArray("image").get(0).getAsString();
        try (InputStream in = new URL(image).openStream()) {
            // More than 100 bytes shows that a real image was uploaded and not an empty file.
            assertTrue(in.readAllBytes().length > 100);
        }

        String other = stored(SLUG, "note", "info", "Call Globex back").get("id").getAsString();
        tap(activity, "Call Globex back");
        // Deleting asks for confirmation; the server keeps the note with active set to 0 instead
        // of removing it.
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, stored(SLUG, "note", "id", other).get("active").getAsInt());
        assertFalse(AppHost.screenText(activity).contains("Call Globex back"));

        tap(activity, "Acme demo at 3pm");
        type(activity, R.id.note_content, "Acme demo moved to 4pm");
        save(activity);
        // The edited text replaces the old one on screen and on the server, and the note keeps its
        // single company link.
        assertTrue(AppHost.screenText(activity).contains("Acme demo moved to 4pm"));
        // deleting the other note left this one's company link alone
        TextView companyCount = (TextView) view(activity, R.id.companyAssocCountText);
        assertEquals(View.VISIBLE, companyCount.getVisibility());
        assertEquals("1", companyCount.getText().toString());
        JsonObject edited = stored(SLUG, "note", "id", sent.get("id").getAsString());
        assertEquals("Acme demo moved to 4pm", edited.get("info").getAsString());
        assertEquals("[1]", edited.get("company").toString());
    }

    @Test
    public void notesWrittenLoggedOutAreSentAtLoginAndServerDeletionsReachTheApp() throws Exception {
        // No one is logged in, so the note is kept only on the device.
        MainActivity activity = AppHost.launch();
        menu(activity, "Notes");
        assertTrue(AppHost.screenText(activity).contains("No notes yet"));
        tap(activity.findViewById(R.id.fab));
        type(activity, R.id.note_content, "Offline idea");
        save(activity);
        assertTrue(AppHost.screenText(activity).contains("Offline idea"));
        // Before login the note must not exist on the server.
        assertNull(stored(SLUG, "note", "info", "Offline idea"));

        String bo = register("bo@example.org", "secret").get("id").getAsString();
        call("POST", "/user/" + bo + "/note?source=android",
                "[{\"id\":0,\"name\":\"\",\"info\":\"Gone soon\",\"pub_date\":1790000000,\"company\":[]}]");
        logInFromMenu(activity, "bo@example.org", "secret");
        // Logging in sends the offline note; the server's note list for Bo now contains it.
        assertTrue(call("GET", "/user/" + bo + "/note?source=android", null).contains("Offline idea"));

        // The note is removed from the server outright, not marked inactive.
        AppHost.server.remove(SLUG, "note", stored(SLUG, "note", "info", "Gone soon").get("id").getAsLong());
        // the app's next sync
        User.syncData();
        AppHost.settle();
        menu(activity, "Notes");
        String notes = AppHost.screenText(activity);
        assertTrue(notes.contains("Offline idea"));
        assertFalse(notes.contains("Gone soon"));
    }

    /**
     * Saving goes through the save menu item so that the fragment's own save path runs.
     */
    private static void save(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        AppHost.settle();
    }
}
