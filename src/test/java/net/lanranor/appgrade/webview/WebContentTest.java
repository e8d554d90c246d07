/*
 * Tests the web content screens under Robolectric. The server returned by startServer is kept so a
 * test can add menu and page records. The information list opens one page from inline HTML and
 * another from a URL. A poll item loads inside the app, while the event website starts a browser
 * intent. The about screen loads a bundled page with its styles and starts no other activity. A
 * personal page entry appears in the menu only after login, and its HTML template is filled with
 * the person's name, id and email. webView asserts that the current screen is a WebViewFragment
 * and returns its web view.
 */
package net.lanranor.appgrade.webview;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import eventserver.EventServer;

import static net.lanranor.Steps.back;
import static net.lanranor.Steps.logInFromMenu;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.menuTitles;
import static net.lanranor.Steps.personId;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebContentTest {

    private EventServer server;
    private MainActivity activity;

    @Before
    public void startServer() throws Exception {
        // The returned server is kept so tests can store extra menu and page records.
        server = AppHost.startServer();
    }

    @Test
    public void informationListOpensItsHtmlAndUrlPages() throws Exception {
        activity = AppHost.launch();
        menu(activity, "Information");
        // The three item titles come first, then the screen's title.
        assertEquals("About the event\nVenue and travel\nCode of conduct\nInformation\n", AppHost.screenText(activity));

        ListView list = (ListView) activity.findViewById(R.id.listView);
        // Index 0 is the left drawable, so the first row must carry an icon.
        assertNotNull(((TextView) list.getChildAt(0)).getCompoundDrawables()[0]);
        // performItemClick fires the list's item listener with the row, position and id, as a tap
        // would.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppHost.settle();
        // HTML pages go through loadDataWithBaseURL, whose last call the shadow records.
        assertTrue(shadowOf(webView()).getLastLoadDataWithBaseURL().data.contains("<body><h1>Demo Event</h1><p>Three days"));
        assertTrue(AppHost.screenText(activity).contains("About the event"));

        back(activity);
        // The list is looked up again after going back, because the earlier reference may belong
        // to a view that was replaced.
        list = (ListView) activity.findViewById(R.id.listView);
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        AppHost.settle();
        // The third row (index 2) is a URL page, so it is loaded with loadUrl rather than as data.
        assertEquals("https://example.org/demo-event/code-of-conduct", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void slidoLinksStayInTheAppAndOtherLinksOpenTheBrowser() throws Exception {
        activity = AppHost.launch();
        menu(activity, "Live polls");
        assertEquals("https://app2.sli.do/event/demo-event", shadowOf(webView()).getLastLoadedUrl());

        menu(activity, "Event website");
        // The event website is not shown in the app; it leaves as an ACTION_VIEW intent carrying
        // its address.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/demo-event", browser.getDataString());
    }

    @Test
    public void aboutScreenShowsTheBundledPageWithItsStyles() throws Exception {
        activity = AppHost.launch();
        menu(activity, "About this app");
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView()).getLastLoadDataWithBaseURL();
        assertTrue(page.data.contains("</style></head><body><h1>About this app</h1>"));
        assertTrue(AppHost.screenText(activity).contains("About this app"));
        // Null means no outside activity was started, so the page stays inside the app.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void personalPageIsOfferedOnlyWhenLoggedInAndFilledWithTheParticipantsData() throws Exception {
        // A menu entry in webview mode whose link names the person_webview page type, sorted at
        // 25.
        JsonObject entry = new JsonObject();
        entry.addProperty("id", 25);
        entry.addProperty("active", 1);
        entry.addProperty("type", "main_menu");
        entry.addProperty("sort", 25);
        entry.addProperty("info", "My page");
        entry.addProperty("mode", "webview");
        entry.addProperty("link", "person_webview");
        entry.addProperty("icon", "info");
        server.put("demo-event", "menu", entry);
        JsonObject page = new JsonObject();
        page.addProperty("id", 4);
        page.addProperty("active", 1);
        page.addProperty("type", "person_webview");
        page.addProperty("name", "Your page");
        page.addProperty("mode", "html");
        // <%name%>, <%id%> and <%email%> are placeholders that the app replaces with the logged-in
        // person's data.
        page.addProperty("info", "<p>Hello <%name%> (<%id%>, <%email%>)</p>");
        server.put("demo-event", "webview", page);
        // personId pulls the new person's id out of the registration result, for the expected HTML
        // below.
        long personId = personId(register("kim@example.org", "secret1", "Kim Exhibitor"));

        activity = AppHost.launch();
        // Before login the personal page is not offered in the menu.
        assertFalse(menuTitles(activity).contains("My page"));
        logInFromMenu(activity, "kim@example.org", "secret1");
        assertTrue(menuTitles(activity).contains("My page"));

        menu(activity, "My page");
        assertTrue(shadowOf(webView()).getLastLoadDataWithBaseURL().data
                .contains("<p>Hello Kim Exhibitor (" + personId + ", kim@example.org)</p>"));
    }

    private WebView webView() {
        // The failure message is the current screen, which shows which fragment appeared instead.
        assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof WebViewFragment);
        return (WebView) view(activity, R.id.webview);
    }
}
