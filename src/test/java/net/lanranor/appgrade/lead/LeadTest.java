/*
 * Robolectric tests of the leads feature against the local server. The first test shows that Leads
 * stays on a buy screen until the server gives the user's person a team. The second test captures
 * a lead by scanning, rating and photographing a badge, then edits the lead and deletes it. The
 * third test checks that leads captured on a teammate's phone sync in, and that the team list, the
 * filter and the report count them. The scan helper stands in for the camera by feeding text to
 * the reader activity's callback. The rate helper posts a rating bookmark for an existing lead
 * straight to the server.
 */
package net.lanranor.appgrade.lead;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.google.gson.JsonObject;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.contentmanager.EventContentManager;
import net.lanranor.util.BarcodeReaderActivity;

import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static net.lanranor.Steps.answeredInBackground;
import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.back;
import static net.lanranor.Steps.call;
import static net.lanranor.Steps.dialog;
import static net.lanranor.Steps.find;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.personId;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.result;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.started;
import static net.lanranor.Steps.stored;
import static net.lanranor.Steps.takePhoto;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.text;
import static net.lanranor.Steps.type;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LeadTest {

    @Before
    public void startServer() throws Exception {
        AppHost.startServer();
    }

    @Test
    public void leadsStayBehindTheBuyScreenUntilTheServerReportsATeam() throws Exception {
        MainActivity activity = AppHost.launch();
        menu(activity, "Leads");
        // Without a login, the Leads entry opens the buy screen.
        assertTrue(screen(activity) instanceof LeadBuyFeatureFragment);

        tap(activity, "I am interested");
        Dialog form = ShadowDialog.getLatestDialog();
        tap(form.findViewById(R.id.confirmButton));
        // Confirming an empty form shows a toast and sends nothing to the server.
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.server.stored(SLUG, "organization_lead").isEmpty());
        ((EditText) form.findViewById(R.id.nameEditText)).setText("Kim Lee");
        ((EditText) form.findViewById(R.id.emailEditText)).setText("kim@example.org");
        ((EditText) form.findViewById(R.id.phoneEditText)).setText("+1 555 0100");
        ((EditText) form.findViewById(R.id.companyEditText)).setText("Acme Devices");
        ((EditText) form.findViewById(R.id.jobEditText)).setText("Sales lead");
        tap(form.findViewById(R.id.confirmButton));
        // A complete form closes the dialog and is stored as an organization_lead, with the
        // company and job fields mapped to company_name and job_title.
        assertFalse(form.isShowing());
        JsonObject request = stored(SLUG, "organization_lead", "email", "kim@example.org");
        assertEquals("Acme Devices", request.get("company_name").getAsString());
        assertEquals("Sales lead", request.get("job_title").getAsString());

        register("kim@example.org", "secret");
        logInFromMenu(activity, "kim@example.org", "secret");
        menu(activity, "Leads");
        // Logging in alone does not open the leads list, because the user's person has no team
        // yet.
        assertTrue(screen(activity) instanceof LeadBuyFeatureFragment);

        AppHost.server.setTeam(SLUG, "kim@example.org", 7);
        // the app's sync (as on resume) brings the user's person with its team
        activity.startService(new Intent(activity, EventContentManager.class));
        // settle() runs the sync the service started, so the team assigned on the server has
        // reached the app before Leads is opened again.
        AppHost.settle();
        menu(activity, "Timeline");
        // Timeline then Leads rebuilds the Leads screen, which now shows the list.
        menu(activity, "Leads");
        assertTrue(screen(activity) instanceof LeadFragment);
        assertTrue(AppHost.screenText(activity).contains("No leads yet"));
    }

    @Test
    public void scanBadgeRateAndPhotographThenEditAndDeleteTheLead() throws Exception {
        MainActivity activity = AppHost.launch();
        register("kim@example.org", "secret");
        // The team is set before login, so the login already brings the user's team and Leads
        // opens on the list.
        AppHost.server.setTeam(SLUG, "kim@example.org", 7);
        logInFromMenu(activity, "kim@example.org", "secret");
        menu(activity, "Leads");

        // Pat's badge holds the credential id; the form is filled from Pat's profile
        scan(activity, "P301");
        assertTrue(screen(activity) instanceof LeadFormFragment);
        // Accepting the dialog that follows the scan leaves the form showing Pat's name and
        // company.
        dialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Pat Participant", text(activity, R.id.lead_name));
        assertEquals("Umbrella Labs", text(activity, R.id.lead_company));
        ((RatingBar) view(activity, R.id.ratingBar)).setRating(4);
        type(activity, R.id.lead_description, "Wants a cloud demo");
        takePhoto(activity, view(activity, R.id.profile_image));
        type(activity, R.id.lead_email, "pat@");
        tap(view(activity, R.id.save_lead));
        // An address like "pat@" blocks the save with a dialog, and no lead reaches the server for
        // P301.
        assertEquals("Please enter a valid email address.", dialog());
        assertNull(stored(SLUG, "lead", "credential_id", "P301"));
        type(activity, R.id.lead_email, "pat@example.org");
        tap(view(activity, R.id.save_lead));
        assertTrue(screen(activity) instanceof LeadFragment);
        assertTrue(AppHost.screenText(activity).contains("Pat Participant"));

        JsonObject lead = stored(SLUG, "lead", "credential_id", "P301");
        assertEquals("Pat Participant", lead.get("name").getAsString());
        // The lead is stored with Pat's person id 301, the capturing user's team 7, and an
        // attachment from the photo taken above.
        assertEquals(301, lead.get("person_id").getAsLong());
        assertEquals(7, lead.get("team").getAsLong());
        assertTrue(lead.has("attachment"));
        // The rating and the description are not stored on the lead itself but in a bookmark whose
        // link is the lead's id: value 4 with info "Wants a cloud demo".
        JsonObject rating = stored(SLUG, "bookmark", "link", lead.get("id").getAsString());
        assertEquals(4, rating.get("value").getAsInt());
        assertEquals("Wants a cloud demo", rating.get("info").getAsString());
        // The first lead_backup record names a file URL, and the file fetched from it contains the
        // lead's name.
        String backup = AppHost.server.stored(SLUG, "lead_backup").get(0).get("file").getAsString();
        try (InputStream in = new URL(backup).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Pat Participant"));
        }

        // scanning a captured badge again opens its lead
        scan(activity, "P301");
        assertTrue(screen(activity) instanceof LeadDetailFragment);
        String detail = AppHost.screenText(activity);
        // A rating of 4 is shown as "Hot".
        assertTrue(detail.contains("Hot") && detail.contains("Wants a cloud demo"));
        tap(activity, "Edit lead");
        type(activity, R.id.lead_job_title, "Chief technology officer");
        tap(view(activity, R.id.save_lead));
        assertTrue(screen(activity) instanceof LeadFragment);
        assertEquals("Chief technology officer", stored(SLUG, "lead", "credential_id", "P301").get("job_title").getAsString());

        scan(activity, "P301");
        // Scanning P301 again opens the lead's detail screen, so the delete menu item acts on that
        // lead.
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        dialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting keeps the record on the server with active set to 0, and the lead disappears
        // from the list.
        assertEquals(0, stored(SLUG, "lead", "id", lead.get("id").getAsString()).get("active").getAsInt());
        assertFalse(AppHost.screenText(activity).contains("Pat Participant"));

        // a vCard badge fills the form from the card
        scan(activity, "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Lima;Ana;;;\r\nFN:Ana Lima\r\nORG:Globex Software\r\n"
                + "EMAIL:ana@example.org\r\nURL:https://badges.example.org/4521\r\nEND:VCARD\r\n");
        // The name field may carry surrounding whitespace, so only the trimmed text is compared.
        assertEquals("Ana Lima", text(activity, R.id.lead_name).trim());
        assertEquals("Globex Software", text(activity, R.id.lead_company));
        assertEquals("https://badges.example.org/4521", text(activity, R.id.lead_credential_text));
    }

    @Test
    public void teamLeadsSyncThenTeamListFilterAndReportCountThem() throws Exception {
        register("kim@example.org", "secret");
        AppHost.server.setTeam(SLUG, "kim@example.org", 7);
        // Both users are put in team 7 before anyone logs in, so Kim's login sees Lee's leads as
        // team leads.
        JsonObject lee = register("lee@example.org", "secret");
        AppHost.server.setTeam(SLUG, "lee@example.org", 7);
        // Lee's phone captured three leads and rated two of them
        String leeId = lee.get("id").getAsString();
        long leePerson = personId(lee);
        // The timestamp is in seconds, and now++ gives each posted lead its own pub_date: now,
        // now+1 and now+2.
        long now = System.currentTimeMillis() / 1000;
        for (String name : new String[] {"Cy Dune", "Di Eve", "Ed Fox"}) {
            call("POST", "/user/" + leeId + "/lead?source=android", "[{\"id\":0,\"type\":\"lead_retrieved\",\"name\":\""
                    + name + "\",\"info\":\"\",\"credential_id\":\"\",\"scanned_info\":\"\",\"person_id\":0,\"from_person\":"
                    + leePerson + ",\"team\":7,\"pub_date\":" + now++ + "}]");
        }
        // Cy Dune gets 5 and Di Eve gets 2, while Ed Fox stays unrated; rate looks each lead up by
        // name, so it must run after the posts above.
        rate(leeId, leePerson, "Cy Dune", 5);
        rate(leeId, leePerson, "Di Eve", 2);
        ActivityController<MainActivity> app = AppHost.launchController();
        MainActivity activity = app.get();
        logInFromMenu(activity, "kim@example.org", "secret");

        menu(activity, "Leads");
        String leads = AppHost.screenText(activity);
        assertTrue(leads.contains("3 leads") && leads.contains("Cy Dune") && leads.contains("Ed Fox"));
        tap(activity, "Cy Dune");
        assertTrue(screen(activity) instanceof LeadDetailFragment);
        String detail = AppHost.screenText(activity);
        // A rating of 5 is shown as "Very hot", and the capturer is shown by Lee's email.
        assertTrue(detail.contains("Very hot") && detail.contains("Captured by\nlee@example.org"));
        // only the lead's owner may edit it
        assertFalse(detail.contains("Edit lead"));
        back(activity);
        tap(activity, "Filter");
        LeadFilterActivity filter = started(activity, LeadFilterActivity.class);
        // The "Very hot" label's parent row holds the checkbox for that rating.
        tap(((View) find(filter.getWindow().getDecorView(), "Very hot").getParent()).findViewById(R.id.checkbox));
        tap(filter.findViewById(R.id.applyButton));
        // result() passes the filter activity's result back to the main activity, which redraws
        // the list.
        result(activity, filter);
        String filtered = AppHost.screenText(activity);
        // Only Cy Dune is rated 5, hence one result.
        assertTrue(filtered.contains("1 results") && filtered.contains("Cy Dune"));
        assertFalse(filtered.contains("Di Eve"));

        tap(activity, "Team");
        String team = AppHost.screenText(activity);
        assertTrue(team.contains("lee@example.org\n3 leads"));
        // Three leads over the team's two members, Kim with none and Lee with three, give 3 / 2 =
        // 1.5 leads per person.
        assertTrue(team.contains("1.5\nLeads per person"));
        tap(activity, "Add team member");
        type(activity, R.id.leadFormEmail, "max@example.org");
        // the server's reply comes while the app is in the background
        view(activity, R.id.leadAddMemberButton).performClick();
        answeredInBackground(app);
        // The invited address is stored on the server as a person in team 7, and the team list
        // shows the invitation as pending.
        assertEquals(7, stored(SLUG, "person", "email", "max@example.org").get("team").getAsLong());
        assertTrue(AppHost.screenText(activity).contains("max@example.org\nInvitation pending"));

        tap(activity, "See report");
        List<Float> slices = new ArrayList<>();
        for (PieModel slice : ((PieChart) view(activity, R.id.lead_report_average_chart)).getData()) {
            slices.add(slice.getValue());
        }
        // ratings 5 down to 0
        assertEquals(List.of(1f, 0f, 0f, 1f, 0f, 1f), slices);
        assertEquals("1 lead", text(activity, R.id.lead_report_rating_5));
        // The label keeps "lead" for a count of zero, which the test expects as is.
        assertEquals("0 lead", text(activity, R.id.lead_report_rating_4));
        assertEquals("1 lead", text(activity, R.id.lead_report_rating_0));
    }

    /** Plays the scanner: the reader activity the app started decodes this text. */
    private static void scan(MainActivity activity, String text) throws Exception {
        // The floating button starts the barcode reader, and started() returns that activity.
        tap(activity.findViewById(R.id.tab_floating_button));
        BarcodeReaderActivity reader = started(activity, BarcodeReaderActivity.class);
        // The private readerCallback field is read by reflection, so renaming it makes
        // getDeclaredField throw NoSuchFieldException.
        Field callback = BarcodeReaderActivity.class.getDeclaredField("readerCallback");
        callback.setAccessible(true);
        ((BarcodeCallback) callback.get(reader)).barcodeResult(
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null));
        // result() delivers what the reader returned to the main activity, which then opens the
        // form or the lead's detail screen.
        result(activity, reader);
    }

    /**
     * The lead is found on the server by its name, and stored returns null when no lead matches,
     * so calling this before the lead exists throws a NullPointerException.
     */
    private static void rate(String user, long person, String lead, int value) throws Exception {
        call("POST", "/user/" + user + "/bookmark?source=android", "[{\"value\":" + value + ",\"mode\":\"lead\",\"name\":\"\","
                + "\"link\":\"" + stored(SLUG, "lead", "name", lead).get("id").getAsString() + "\",\"type\":\"rating\","
                + "\"pub_date\":" + System.currentTimeMillis() / 1000 + ",\"from_person\":" + person + ",\"info\":\"\"}]");
    }
}
