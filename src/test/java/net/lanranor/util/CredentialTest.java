/*
 * Checks the My badge screen. Opened while logged out, it shows the login options. After login,
 * with the server person given a credential number, job title and company, it lists name, email,
 * company, title and the number. It also shows a barcode that decodes to that number. barcode
 * finds the first bitmap image in the view tree and decode reads it with ZXing.
 */
package net.lanranor.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import net.lanranor.AppHost;
import net.lanranor.appgrade.login.LoginOptionFragment;
import net.lanranor.appgrade.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static net.lanranor.Steps.SLUG;
import static net.lanranor.Steps.logIn;
import static net.lanranor.Steps.menu;
import static net.lanranor.Steps.register;
import static net.lanranor.Steps.screen;
import static net.lanranor.Steps.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CredentialTest {

    @Test
    public void badgeAsksForLoginThenShowsTheCredentialBarcodeAndDetails() throws Exception {
        AppHost.startServer();
        // The third argument is the name the badge shows first.
        register("kim@example.org", "secret1", "Kim Exhibitor");
        // The organiser gave the attendee's badge its number.
        JsonObject person = stored(SLUG, "person", "email", "kim@example.org");
        person.addProperty("credential_id", "DEMO-4711");
        person.addProperty("job_title", "CTO");
        person.getAsJsonObject("meta").addProperty("company_name", "Badge Corp");
        AppHost.server.put(SLUG, "person", person);
        MainActivity activity = AppHost.launch();

        menu(activity, "My badge");
        // While logged out, the menu entry opens the login options instead of the badge.
        assertTrue(screen(activity) instanceof LoginOptionFragment);
        logIn(activity, "kim@example.org", "secret1");

        // the login ends on the profile while My badge stays the side menu's selected entry, which the
        // menu does not open again: the badge is opened from another screen
        menu(activity, "Timeline");
        menu(activity, "My badge");
        assertTrue(String.valueOf(screen(activity)), screen(activity) instanceof CredentialFragment);
        String text = AppHost.screenText(activity);
        // The screen text runs name, email, company and job title, then the label and the number,
        // one per line.
        assertTrue(text, text.contains("Kim Exhibitor\nkim@example.org\nBadge Corp\nCTO\nBadge number\nDEMO-4711\n"));
        // The barcode must encode the credential id itself.
        assertEquals("DEMO-4711", decode(barcode((ViewGroup) screen(activity).getView())));
    }

    /**
     * Depth-first search of the view tree for the first ImageView holding a BitmapDrawable;
     * returns null when there is none, and decode then throws.
     */
    private static Bitmap barcode(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView && ((ImageView) child).getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) ((ImageView) child).getDrawable()).getBitmap();
            }
            Bitmap inside = child instanceof ViewGroup ? barcode((ViewGroup) child) : null;
            if (inside != null) {
                return inside;
            }
        }
        return null;
    }

    /**
     * Copies the ARGB pixels row by row (stride equals width) and turns them into luminance. It
     * then binarizes them with HybridBinarizer and lets MultiFormatReader try its supported
     * formats, throwing NotFoundException when no code is found.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}
