/*
 * Robolectric tests of the timeline that drive the app against the local event server run by
 * AppHost. Each test seeds the server with `AppHost.server.put` before launching, so the app's
 * first sync already brings that data. It then opens the timeline through NavigationManager, acts
 * on views directly, and checks both what the screen shows and what the server stored. The helpers
 * `top` and `list` read whatever fragment currently sits in `content_frame` of the field
 * `activity`, so each test must assign `activity` before calling them.
 */
package net.lanranor.appgrade.entry;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.company.CompanyDetailFragment;
import net.lanranor.appgrade.main.MainActivity;
import net.lanranor.model.Entry;
import net.lanranor.navigationmanager.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;

import static net.lanranor.Steps.answeredInBackground;
import static net.lanranor.Steps.back;
import static net.lanranor.Steps.find;
import static net.lanranor.Steps.findView;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {

    /**
     * Set by every test right after launch; `top`, `list` and `clickCell` all read the screen
     * through it.
     */
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so the seeding done in each test body goes to a started server.
        AppHost.startServer();
    }

    @Test
    public void likesAndCommentsAnEntryOfTheTimeline() throws Exception {
        // A like on entry "1" already stored before launch, so the timeline opens showing 1 like
        // and the user's own like later makes 2.
        JsonObject like = new JsonObject();
        like.addProperty("type", "like");
        like.addProperty("mode", "entry");
        like.addProperty("link", "1");
        like.addProperty("active", 1);
        AppHost.server.put("demo-event", "bookmark", like);
        activity = AppHost.launch();
        // The account is created as another device would, then the same e-mail and password are
        // typed into the app's login form.
        register("pat@example.org", "secret");
        logInFromMenu(activity, "pat@example.org", "secret");
        NavigationManager.INSTANCE.open(activity, "entry", "timeline");
        AppHost.settle();

        ListView list = list();
        // Header views come first in the ListView, so the first entry row sits at position
        // `getHeaderViewsCount()`, not 0.
        Entry welcome = (Entry) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("Welcome to Demo Event", welcome.getName());
        assertEquals("1", likeCount(list, list.getHeaderViewsCount()));
        List<String> names = names(list);
        assertTrue(names.contains("Meet Acme Devices"));
        // That text belongs to the push notification shown in the right drawer, not to the
        // timeline.
        assertFalse(names.contains("The registration desk is open."));

        // A null view is enough here: the click is handled by position and id and opens the
        // welcome entry's detail.
        list.performItemClick(null, list.getHeaderViewsCount(), welcome.getId());
        AppHost.settle();
        assertTrue(AppHost.screenText(activity).contains("1 like"));
        // the like button ignores taps in the first second of the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        top().getView().findViewById(R.id.like_button).performClick();
        ((TextView) top().getView().findViewById(R.id.comment_text)).setText("See you there");
        top().getView().findViewById(R.id.comment_send).performClick();
        AppHost.settle();
        assertTrue(AppHost.screenText(activity).contains("2 likes"));
        assertTrue(AppHost.screenText(activity).contains("See you there"));
        List<JsonObject> bookmarks = AppHost.server.stored("demo-event", "bookmark");
        // Only bookmarks linked to entry "1" are counted: the seeded like plus the user's like
        // gives 2, and the sent comment gives 1.
        assertEquals(2, count(bookmarks, "like"));
        assertEquals(1, count(bookmarks, "comment"));

        activity.onBackPressed();
        AppHost.settle();
        // The list is fetched again after Back, because the timeline's view may have been rebuilt.
        list = list();
        assertEquals("2", likeCount(list, list.getHeaderViewsCount()));
        // A row built fresh from the adapter shows the counts as they are now bound, not as an
        // older row once drew them.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("1", ((TextView) row.findViewById(R.id.comment_count)).getText().toString());
    }

    @Test
    public void postsTextAndAnImageButNotAnEmptyPost() throws Exception {
        ActivityController<MainActivity> app = AppHost.launchController();
        activity = app.get();
        register("pat@example.org", "secret");
        logInFromMenu(activity, "pat@example.org", "secret");
        NavigationManager.INSTANCE.open(activity, "entry", "timeline");
        AppHost.settle();

        top().getView().findViewById(R.id.card_post).performClick();
        AppHost.settle();
        View post = top().getView();
        // The server's entry count is taken before the empty send, so the next assertion proves no
        // entry was created.
        int entries = AppHost.server.stored("demo-event", "entry").size();
        post.findViewById(R.id.timeline_post_send_button).performClick();
        AppHost.settle();
        assertEquals("Write something or add a photo before posting.", ShadowToast.getTextOfLatestToast());
        assertEquals(entries, AppHost.server.stored("demo-event", "entry").size());

        ((TextView) post.findViewById(R.id.timeline_post_content_text_view)).setText("Great first day!");
        // the user goes back before the screen closes itself
        post.findViewById(R.id.timeline_post_send_button).performClick();
        AppHost.settle();
        // Back is pressed straight after sending; the post must still reach the server and show on
        // the timeline.
        back(activity);
        assertTrue(top() instanceof EntryFragment);
        assertTrue(AppHost.screenText(activity).contains("Great first day!"));
        assertEquals("Great first day!", last("entry").get("info").getAsString());

        top().getView().findViewById(R.id.card_post).performClick();
        AppHost.settle();
        post = top().getView();
        post.findViewById(R.id.timeline_post_image_button).performClick();
        AppHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Plays the gallery: a 40x30 PNG is registered under this content URI so the app's content
        // resolver can read it, then the pick result points at it.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(View.VISIBLE, post.findViewById(R.id.timeline_post_image_view).getVisibility());
        // the upload's and the post's replies come while the app is in the background
        post.findViewById(R.id.timeline_post_send_button).performClick();
        answeredInBackground(app);
        // After returning from the background, 600 ms more pass on the main looper's clock before
        // the upload result is checked.
        settle(Duration.ofMillis(600));
        JsonObject imagePost = last("entry");
        assertEquals("person_post", imagePost.get("type").getAsString());
        // The stored post must carry exactly one image in its attachment.
        assertTrue(imagePost.getAsJsonObject("attachment").getAsJsonArray("image").size() == 1);
        Entry shown = null;
        for (int i = 0; i < list().getCount(); i++) {
            Object item = list().getItemAtPosition(i);
            if (item instanceof Entry && ((Entry) item).getId() == imagePost.get("id").getAsLong()) {
                shown = (Entry) item;
            }
        }
        assertFalse(shown.getImage().isEmpty());

        // the next sync keeps both posts, now with the server's dates
        ((EntryFragment) top()).onRefresh();
        AppHost.settle();
        assertEquals("Everything is up to date.", ShadowToast.getTextOfLatestToast());
        assertTrue(names(list()).contains("Great first day!"));
    }

    @Test
    public void loadsTwentyEntriesAPageUntilTheLastPage() throws Exception {
        // 25 news entries with ids 1000 to 1024 and rising `pub_date`, so together with the
        // event's own entries they fill more than one page.
        for (int i = 0; i < 25; i++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("id", 1000 + i);
            entry.addProperty("active", 1);
            entry.addProperty("type", "news");
            entry.addProperty("name", "News " + i);
            entry.addProperty("pub_date", 1790000000 + i);
            entry.addProperty("pin_date", 0);
            AppHost.server.put("demo-event", "entry", entry);
        }
        activity = AppHost.launch();
        ListView list = list();
        EntryFragment timeline = (EntryFragment) top();
        // The first page holds 20 entry rows; while `mHasMoreItems` is true, one footer view is
        // kept as the load-more row.
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertTrue(timeline.mHasMoreItems);
        assertEquals(1, list.getFooterViewsCount());

        // Selecting the last row loads the next page; afterwards the footer is gone and
        // `mHasMoreItems` is false.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.settle();
        assertEquals(32, list.getAdapter().getCount() - list.getHeaderViewsCount());
        assertFalse(timeline.mHasMoreItems);
        assertEquals(0, list.getFooterViewsCount());

        // A second scroll to the bottom must not change the count of 32, so no further page is
        // requested once the last one has arrived.
        list.setSelection(list.getAdapter().getCount() - 1);
        AppHost.settle();
        assertEquals(32, list.getAdapter().getCount() - list.getHeaderViewsCount());
    }

    @Test
    public void notificationTabAndTheLinksOfEntries() throws Exception {
        activity = AppHost.launch();

        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.END, false);
        AppHost.settle();
        View notifications = activity.findViewById(R.id.right_drawer_container);
        // The push text is found in the right drawer while the welcome entry is not, so the drawer
        // lists only notifications.
        View push = find(notifications, "The registration desk is open.");
        assertNotNull(push);
        assertNull(find(notifications, "Welcome to Demo Event"));
        ListView pushList = findView(notifications, ListView.class);
        // Opens the notification row with item id 8, which leads to an entry detail titled as a
        // notification.
        pushList.performItemClick(null, pushList.getHeaderViewsCount(), 8);
        AppHost.settle();
        assertTrue(top() instanceof EntryDetailFragment);
        assertTrue(AppHost.screenText(activity).contains("Notification"));

        NavigationManager.INSTANCE.open(activity, "entry", 5L);
        AppHost.settle();
        // The link cell of entry 5 must start an ACTION_VIEW intent carrying that exact URL.
        clickCell("https://example.org/demo-event");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/demo-event", browser.getDataString());

        NavigationManager.INSTANCE.open(activity, "entry", 2L);
        AppHost.settle();
        // The company cell of entry 2 opens the company's detail screen inside the app.
        clickCell("ACME DEVICES");
        AppHost.settle();
        assertTrue(top() instanceof CompanyDetailFragment);
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ListView list() {
        return (ListView) top().getView().findViewById(R.id.listView);
    }

    /**
     * Builds a new row view at this position (null convertView) and returns the text of its like
     * counter.
     */
    private static String likeCount(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.like_count)).getText().toString();
    }

    /** Name, or text where there is no name, of every entry in the list. */
    private static List<String> names(ListView list) {
        List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Entry) {
                Entry entry = (Entry) list.getItemAtPosition(i);
                names.add(entry.getName().isEmpty() ? entry.getInfo() : entry.getName());
            }
        }
        return names;
    }

    /**
     * Counts the bookmarks of one type whose `link` is "1", the entry the first test acts on.
     */
    private static int count(List<JsonObject> bookmarks, String type) {
        int count = 0;
        for (JsonObject bookmark : bookmarks) {
            if (type.equals(bookmark.get("type").getAsString()) && "1".equals(bookmark.get("link").getAsString())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The object of this type that comes last in the server's stored list; it throws if the list
     * is empty.
     */
    private static JsonObject last(String type) {
        List<JsonObject> stored = AppHost.server.stored("demo-event", type);
        return stored.get(stored.size() - 1);
    }

    /**
     * Finds the view showing this exact text and climbs its parents until one is clickable, as a
     * tap would. The text must be on screen, or `find` returns null.
     */
    private void clickCell(String text) {
        View view = find(top().getView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }
}
