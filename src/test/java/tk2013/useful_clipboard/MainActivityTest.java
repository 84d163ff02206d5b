/*
 * Two Robolectric start-up tests of MainActivity. The first seeds one row in each table and checks
 * the tab titles and their order and the row each list shows. It also checks the posted
 * notification, the db_test0 counter, and the info dialog whose positive button stores info as 1.
 * The second writes database files at schema versions 1 and 2 by hand. It checks that opening them
 * keeps the old rows, adds the newer columns and creates the trush table.
 */
package tk2013.useful_clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsMemoAndClipTabsWithTheirRows() {
        Context context = RuntimeEnvironment.getApplication();
        Rows.insert("board", "a clip");
        Rows.insert("board_text", "a memo");

        // With info left unset in PreferencesFile, this start also shows the info dialog checked
        // further down.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        // The memo tab, titled tab2, comes first; its list is read without a tab change, while the
        // clip list is read only after selecting tab 1.
        assertEquals(context.getString(R.string.tab2), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.tab1), tabs.getTabAt(1).getText().toString());
        assertEquals(List.of("a memo"), Rows.shown(activity.findViewById(R.id.listView1)));
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("a clip"), Rows.shown(activity.findViewById(R.id.listView2)));

        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Notification id 1 must be posted at start, and db_test0 must read 1 after this single
        // start.
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertEquals(1, activity.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE).getInt("db_test0", 0));
        // The latest dialog is the info dialog; pressing its positive button stores info as 1,
        // which the other test classes preset to keep this dialog away.
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.info_title1), shadowOf(info).getTitle().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE).getInt("info", 0));
    }

    /** A database of version 1 (board only) or 2 (board and board_text, no secret) opens with its rows and every column. */
    @Test
    public void oldDatabasesUpgradeKeepingTheirRows() {
        for (int version = 1; version <= 2; version++) {
            // The file is deleted and rebuilt on each pass, so the version 2 pass never sees what
            // the version 1 upgrade left behind.
            File path = RuntimeEnvironment.getApplication().getDatabasePath(MemoOpenHelper.DB);
            SQLiteDatabase.deleteDatabase(path);
            // openOrCreateDatabase needs the databases directory, which may not exist before any
            // helper has opened a database.
            path.getParentFile().mkdirs();
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
            for (String table : version == 1 ? new String[]{"board"} : new String[]{"board", "board_text"}) {
                // Old tables get only the columns of the early schema: _id, src and date_time.
                old.execSQL("create table " + table + " (_id integer primary key autoincrement, src text not null, "
                        + "date_time datetime default CURRENT_TIMESTAMP)");
                old.execSQL("insert into " + table + " (src, date_time) values ('old " + table + "', '2020-01-01 10:00:00')");
            }
            // An SQLiteOpenHelper opening this file compares this stored version with its own and
            // runs the upgrade from it.
            old.setVersion(version);
            old.close();

            assertEquals(List.of("old board"), Rows.srcs("board"));
            // Version 1 had no board_text, so an empty list here means the upgrade created that
            // table.
            assertEquals(version == 1 ? List.of() : List.of("old board_text"), Rows.srcs("board_text"));
            // An insert id of 1 shows that trush exists after the upgrade and that this is its
            // first row.
            assertEquals(1, Rows.insert("trush", "trashed"));
            for (String table : new String[]{"board", "board_text", "trush"}) {
                // Selecting the four newer columns throws if any is absent from a table; the
                // cursor is closed at once since only the query matters.
                Rows.db().rawQuery("select secret, web_title, web_img, use_time from " + table, null).close();
            }
            try (Cursor c = Rows.db().rawQuery("select secret, use_time from board", null)) {
                assertTrue(c.moveToFirst());
                // Upgraded rows get secret as the text false, and use_time takes the row's old
                // date_time value.
                assertEquals("false", c.getString(0));
                assertEquals("2020-01-01 10:00:00", c.getString(1));
            }
        }
    }
}
