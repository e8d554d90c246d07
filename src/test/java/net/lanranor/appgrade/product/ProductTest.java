/*
 * Drives the products flow end to end under Robolectric, from the side menu through a product's
 * detail to its zoomable gallery. It seeds the event server with a product whose attachment lists
 * two image addresses made from one uploaded PNG, then launches the app. It checks the Featured
 * and All tabs and the search filter, opens the product detail and moves its header pager to the
 * second image. Tapping that image opens the gallery on the same page, where a drag only pans the
 * photo once it is zoomed in. pageAt reaches a pager page's view through the pager's adapter.
 */
package net.lanranor.appgrade.product;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.gson.JsonParser;

import net.lanranor.AppHost;
import net.lanranor.R;
import net.lanranor.appgrade.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import static java.util.Arrays.asList;
import static net.lanranor.Steps.listed;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.search;
import static net.lanranor.Steps.settle;
import static net.lanranor.Steps.tabs;
import static net.lanranor.Steps.tap;
import static net.lanranor.Steps.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductTest {

    @Test
    public void productsFromTheMenuToTheirDetailAndTheZoomableGallery() throws Exception {
        // The server is started before any file or record is stored on it and before the app is
        // launched.
        AppHost.startServer();
        // a plain photo twice the screen's size, so that it can be zoomed into, shown twice (two addresses)
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(640, 820, BufferedImage.TYPE_INT_RGB), "png", png);
        String image = AppHost.server.putFile("phone.png", png.toByteArray());
        // The thumbnail uses the bare address while the image list holds the ?1 and ?2 variants,
        // so the detail pager gets two pages from one file.
        AppHost.server.put("demo-event", "product", new JsonParser().parse("{\"id\": 1, \"active\": 1, \"type\": \"product\","
                + " \"name\": \"Acme Phone X\", \"premium\": 1, \"place\": 11, \"company\": 1, \"category\": [1],"
                + " \"meta\": {\"place_name\": \"Stand A1\"}, \"attachment\": {\"image\": [\"" + image + "?1\", \"" + image
                + "?2\"], \"thumbnail\": [\"" + image + "\"]}}").getAsJsonObject());
        MainActivity activity = AppHost.launch();
        menu(activity, "Products");
        // Only the product stored above, which has premium 1, shows under Featured (tab 0), while
        // All (tab 1) also lists products already on the server.
        assertEquals(asList("Featured", "All"), tabs(activity));
        assertEquals(asList("Acme Phone X"), listed(activity, 0));
        assertEquals(asList("Acme Phone X", "Acme Watch", "Globex Cloud Suite", "Initech Sketch Kit"), listed(activity, 1));
        // The filter matches case-insensitively, so "watch" keeps only "Acme Watch".
        search(activity, "watch");
        assertEquals(asList("Acme Watch"), listed(activity, 1));
        // Clearing the filter brings back the full list, so the phone's row can be tapped next.
        search(activity, "");

        tap(activity, "Acme Phone X");
        assertTrue(screen(activity) instanceof ProductDetailFragment);
        // This upper-case text is not in the product record, so it is drawn from other stored
        // data.
        assertTrue(AppHost.screenText(activity).contains("ACME DEVICES"));
        ViewPager top = (ViewPager) view(activity, R.id.pager);
        assertEquals(2, top.getAdapter().getCount());
        // The jump is made without animation, and settling lets it apply before page 1 is tapped,
        // so the gallery must open on index 1 (checked below).
        top.setCurrentItem(1, false);
        AppHost.settle();
        tap(pageAt(top, 1));
        // Gives the switch to the gallery screen time to run before it is checked.
        settle(Duration.ofMillis(100));

        assertTrue(screen(activity) instanceof GalleryFragment);
        ImageViewTouchViewPager pager = (ImageViewTouchViewPager) view(activity, R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ImageViewTouch photo = (ImageViewTouch) pageAt(pager, 1).findViewById(R.id.imagePhoto);
        assertNotNull(photo.getDrawable());
        // a drag turns the page while the photo fits the screen, and pans the photo once zoomed in
        assertFalse(pager.canScroll(photo, false, -10, 10, 10));
        photo.zoomTo(3f, 0);
        // zoomTo with a duration of 0, then idling the main looper, lets the zoom apply before
        // canScroll is asked again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(pager.canScroll(photo, false, -10, 10, 10));
    }

    /** The view of the pager's page at this position. */
    private static View pageAt(ViewPager pager, int position) {
        // For a fragment-backed adapter this yields the fragment for that position, whose view
        // exists once the pager has laid out the page.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }
}
