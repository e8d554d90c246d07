/*
 * Robolectric tests of two database upgrade steps. Each test builds only the pre-upgrade table and
 * rows it needs, runs one update, and reads back the result with a raw query.
 */
package net.lanranor.database.version;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.Normalizer;

import static org.junit.Assert.assertEquals;

/**
 * Uses the plain android.app.Application, so the upgrades run without the app's own Application
 * setup.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseVersionTest {

    @Test
    public void version3AddsTheSearchColumnAndFillsItFromEachProductName() {
        // create(null) gives an in-memory database that exists only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE product (_id INTEGER, event_slug TEXT, name TEXT)");
        db.execSQL("INSERT INTO product (_id, event_slug, name) VALUES (1, 'demo', 'Café Crème')");

        DatabaseVersion3.update(db);

        Cursor c = db.rawQuery("SELECT search_ascii FROM product WHERE _id = 1", null);
        c.moveToFirst();
        // The expected value is the NFD form, in which accents are split into base letters plus
        // combining marks, rather than an accent-free string.
        assertEquals(Normalizer.normalize("Café Crème", Normalizer.Form.NFD), c.getString(0));
        c.close();
    }

    @Test
    public void version5KeepsTheNotificationsItMovesToTheNewTable() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE notification (_id INTEGER PRIMARY KEY, alert TEXT, date TEXT)");
        db.execSQL("INSERT INTO notification (alert, date) VALUES ('Doors open', '1'), ('Keynote', '2')");

        DatabaseVersion5.update(db);

        Cursor c = db.rawQuery("SELECT alert FROM notification ORDER BY _id", null);
        c.moveToFirst();
        // Both rows survive, and by _id Keynote (date '2') now comes before Doors open, the
        // reverse of their insertion order.
        assertEquals(2, c.getCount());
        assertEquals("Keynote", c.getString(0));
        c.close();
    }
}
