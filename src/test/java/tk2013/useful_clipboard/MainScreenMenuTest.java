/*
 * Robolectric tests of MainActivity's options menu, search bar, delete-all dialogs, sticky-note
 * flow and secret rows. Each test writes rows directly, then starts the screen through start,
 * which runs setup and drains the main looper. showPage then moves the pager so both page
 * fragments exist before clips and memos read their lists through the fragment manager. Menu
 * choices go through pick: the activity builds its menu to prove the title exists, then
 * onOptionsItemSelected receives a RoboMenuItem carrying only that title. Tests that follow a
 * restart start the next intent the finished activity left behind.
 */
package tk2013.useful_clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen: search, delete all, menu screens, sticky note, secret rows. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenMenuTest {
    /**
     * The Robolectric application, used for preferences, resources, intent targets and the record
     * of started and stopped services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Storing info as 1 before any start keeps the start-up info dialog from becoming the
        // latest dialog that tests read.
        prefs().edit().putInt("info", 1).commit();
    }

    private SharedPreferences prefs() {
        // The same file name the activity reads, so values committed here are seen by the screen
        // on its next start.
        return app.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE);
    }

    private static MainActivity start(Intent intent) {
        // setup takes the activity through create, start, resume and visible with the given
        // intent; idling then runs what those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Shows the page at position (0 memos, 1 clips with the default page order) so both fragments exist. */
    private static void showPage(MainActivity activity, int position) {
        // pager is a field the activity exposes to this package; position 1 is the clip page under
        // the default order.
        activity.pager.setCurrentItem(position);
        ShadowLooper.idleMainLooper();
    }

    private static List<Object> clips(MainActivity activity) {
        // Clips live in Fragment1's listView2; the fragment is found through the manager because
        // its page may be off screen.
        return Rows.shown(list(activity, Fragment1.class, R.id.listView2));
    }

    private static List<Object> memos(MainActivity activity) {
        // Memos live in Fragment2's listView1, found the same way as the clips.
        return Rows.shown(list(activity, Fragment2.class, R.id.listView1));
    }

    /** The list of the tab's fragment (an off-screen page is not in the activity's views). */
    private static ListView list(MainActivity activity, Class<?> page, int id) {
        // Returns the list from the first fragment of the given class; no such fragment fails the
        // test with the class's simple name.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) return fragment.getView().findViewById(id);
        }
        throw new AssertionError(page.getSimpleName() + " not created");
    }

    /** Picks the menu item with this title, as the platform's item whose toString() is its title. */
    private static void pick(MainActivity activity, String title) {
        // The RoboMenu is filled only to check that the title exists; the item passed to the
        // activity is a separate one.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(title, menu.findMenuItem(title));
        // The item has a title but no id, so the activity can match it only through its title
        // text.
        RoboMenuItem item = new RoboMenuItem(activity) {
            @Override
            public String toString() {
                return String.valueOf(getTitle());
            }
        };
        item.setTitle(title);
        // onOptionsItemSelected must return true for every title picked here, and idling lets any
        // dialog or new screen it posts appear.
        assertTrue(activity.onOptionsItemSelected(item));
        ShadowLooper.idleMainLooper();
    }

    private static void setWebTitle(String table, long id, String title) {
        ContentValues values = new ContentValues();
        values.put("web_title", title);
        // Rows are changed directly in the database, not through the activity, before the screen
        // is started.
        Rows.db().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    private static void setSecret(String table, long id) {
        ContentValues values = new ContentValues();
        // secret is stored as the text true, the counterpart of the false value upgraded rows
        // receive.
        values.put("secret", "true");
        Rows.db().update(table, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    @Test
    public void searchMenuShowsBarAndTypingFiltersBothListsOnTextOrTitle() {
        // Three clips and two memos; the third clip matches apple only through its web_title,
        // Apple site.
        Rows.insert("board", "apple pie");
        Rows.insert("board", "banana");
        setWebTitle("board", Rows.insert("board", "page"), "Apple site");
        Rows.insert("board_text", "apple note");
        Rows.insert("board_text", "cherry");
        MainActivity activity = start(new Intent(app, MainActivity.class));
        // Showing page 1 makes both fragments exist, so both lists can be read.
        showPage(activity, 1);
        View bar = activity.findViewById(R.id.searchhidden);
        assertEquals(View.GONE, bar.getVisibility());

        pick(activity, "search");
        assertEquals(View.VISIBLE, bar.getVisibility());
        ((EditText) activity.findViewById(R.id.editText1)).setText("apple");
        ShadowLooper.idleMainLooper();
        // The test does not fix clip order, so values are sorted: apple pie matches by text and
        // page by its title despite the capital A, while banana matches neither.
        assertEquals(List.of("apple pie", "page"), clips(activity).stream().sorted().toList());
        assertEquals(List.of("apple note"), memos(activity));

        // A second pick hides the bar; the 300 ms idle lets delayed work run, after which the text
        // is cleared and all 3 clips and 2 memos return.
        pick(activity, "search");
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("", activity.text1.getText().toString());
        assertEquals(3, clips(activity).size());
        assertEquals(2, memos(activity).size());
    }

    @Test
    public void keywordExtraOpensFilledBarAndBackReopensUnfilteredOnSameTab() {
        Rows.insert("board", "apple pie");
        Rows.insert("board", "banana");
        Rows.insert("board_text", "apple note");
        Rows.insert("board_text", "cherry");
        // A keyword extra opens the screen with the bar shown and filled, filtering both lists
        // just as typing does.
        MainActivity activity = start(new Intent(app, MainActivity.class).putExtra("keyword", "apple"));
        showPage(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchhidden).getVisibility());
        assertEquals("apple", activity.text1.getText().toString());
        assertEquals(List.of("apple pie"), clips(activity));
        assertEquals(List.of("apple note"), memos(activity));

        // Back while filtered finishes this screen and starts MainActivity again without the
        // keyword.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertNull(again.getStringExtra("keyword"));
        MainActivity reopened = start(again);
        // The restarted screen opens on page 1, the page that was showing before back, and lists
        // every row.
        assertEquals(1, reopened.pager.getCurrentItem());
        showPage(reopened, 1);
        assertEquals(2, clips(reopened).size());
        assertEquals(2, memos(reopened).size());
    }

    @Test
    public void deleteAllEmptiesClipsMemosOrBothAfterConfirmation() {
        // Entry which lists the tables that choice which of the delete-all list is expected to
        // empty: 0 clips, 1 memos, 2 both.
        String[][] emptied = {{"board"}, {"board_text"}, {"board", "board_text"}};
        for (int which = 0; which < 3; which++) {
            // The database outlives each pass of the loop, so both tables are emptied and reseeded
            // each time.
            Rows.db().delete("board", null, null);
            Rows.db().delete("board_text", null, null);
            Rows.insert("board", "a clip");
            Rows.insert("board_text", "a memo");
            MainActivity activity = start(new Intent(app, MainActivity.class));
            pick(activity, app.getString(R.string.del_all));
            androidx.appcompat.app.AlertDialog choices = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // Picks list position which with a null view; idling lets the confirmation dialog
            // appear.
            choices.getListView().performItemClick(null, which, which);
            ShadowLooper.idleMainLooper();
            androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // Before confirming, board still holds its row, so the choice alone deletes nothing.
            assertEquals(List.of("a clip"), Rows.srcs("board"));
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();

            List<String> gone = List.of(emptied[which]);
            assertEquals(gone.contains("board") ? List.of() : List.of("a clip"), Rows.srcs("board"));
            assertEquals(gone.contains("board_text") ? List.of() : List.of("a memo"), Rows.srcs("board_text"));
            // Confirming finishes the screen and leaves a next intent; starting it checks that the
            // rebuilt lists match the tables.
            assertTrue(activity.isFinishing());
            MainActivity reopened = start(shadowOf(activity).getNextStartedActivity());
            showPage(reopened, 1);
            assertEquals(gone.contains("board") ? List.of() : List.of("a clip"), clips(reopened));
            assertEquals(gone.contains("board_text") ? List.of() : List.of("a memo"), memos(reopened));
        }
    }

    @Test
    public void menuItemsOpenTrashSortSettingsExportScreensAndPrivacyPage() {
        // Each menu title is paired with the activity its pick must start; each of these picks
        // also finishes the main screen.
        Object[][] items = {{R.string.trush, Trush_Activity.class}, {R.string.sort, SampleActivity.class},
                {R.string.setting, Setting.class}, {R.string.exp_imp, Export_import.class}};
        for (Object[] entry : items) {
            MainActivity activity = start(new Intent(app, MainActivity.class));
            showPage(activity, 1);
            pick(activity, app.getString((Integer) entry[0]));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            // Only the sort screen gets tab_pos, the current page, which is 1 because page 1 was
            // shown.
            if (entry[1] == SampleActivity.class) assertEquals(1, intent.getIntExtra("tab_pos", -1));
            assertTrue(activity.isFinishing());
        }
        MainActivity activity = start(new Intent(app, MainActivity.class));
        // The privacy item starts an ACTION_VIEW intent for a web page and, unlike the screen
        // items, leaves the main screen running.
        pick(activity, app.getString(R.string.privacy_title));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getData().toString().startsWith("https://"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void stickyNoteStoresColourAndTextAndRunsWhileTheScreenIsAway() {
        ShadowSettings.setCanDrawOverlays(true);
        // Overlay permission and mode 4 are set before start, which shows fab2, the sticky-note
        // button.
        prefs().edit().putInt("mode", 4).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        // Services started during setup are cleared so the later check sees only the one started
        // by leaving.
        shadowOf(app).clearStartedServices();
        assertEquals(View.VISIBLE, activity.fab2.getVisibility());

        activity.fab2.performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog note = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking imageView3 at once stores blue as tag_color, tints the layout background, and
        // turns the note text white.
        note.findViewById(R.id.imageView3).performClick();
        assertEquals("blue", prefs().getString("tag_color", ""));
        assertEquals(Color.parseColor("#960096FF"), ((ColorDrawable) note.findViewById(R.id.layout1).getBackground()).getColor());
        assertEquals(Color.WHITE, ((TextView) note.findViewById(R.id.editText2)).getCurrentTextColor());
        ((TextView) note.findViewById(R.id.editText2)).setText("buy milk");
        // Positive stores the typed text as text_tag and finishes the activity.
        note.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("buy milk", prefs().getString("text_tag", ""));
        assertTrue(activity.isFinishing());

        // A user-initiated leave followed by pause starts ImageService with text_tag as an extra.
        controller.userLeaving().pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ImageService.class.getName(), started.getComponent().getClassName());
        assertEquals("buy milk", started.getStringExtra("text_tag"));
        // Drains recorded stops so the next read returns only the stop caused by resume.
        while (shadowOf(app).getNextStoppedService() != null) { }
        // Resuming the screen stops ImageService again.
        controller.resume();
        assertEquals(ImageService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void noNoteStartsWithoutOverlayPermissionOrWhenTheMenuOpensAScreen() {
        // A note text is stored, so only the missing overlay permission keeps the service from
        // starting here.
        prefs().edit().putString("text_tag", "buy milk").commit();
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.userLeaving().pause();
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // With permission granted, picking the settings item opens another screen; the following
        // pause, without userLeaving, still starts no service.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        pick(controller.get(), app.getString(R.string.setting));
        controller.pause();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void secretRowsShowOnlyInSecretMode() {
        // One open and one secret row in each table; setSecret marks the id that insert returned.
        Rows.insert("board", "open clip");
        setSecret("board", Rows.insert("board", "secret clip"));
        Rows.insert("board_text", "open memo");
        setSecret("board_text", Rows.insert("board_text", "secret memo"));
        MainActivity activity = start(new Intent(app, MainActivity.class));
        showPage(activity, 1);
        assertEquals(List.of("open clip"), clips(activity));
        assertEquals(List.of("open memo"), memos(activity));
        // Both clips contain clip, yet search leaves the secret one hidden outside secret mode.
        activity.text1.setText("clip");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("open clip"), clips(activity));

        // With the secret preference on, a fresh start lists both rows of each table, and
        // searching secret narrows each list to its secret row.
        prefs().edit().putBoolean("secret", true).commit();
        activity = start(new Intent(app, MainActivity.class));
        showPage(activity, 1);
        assertEquals(2, clips(activity).size());
        assertEquals(2, memos(activity).size());
        activity.text1.setText("secret");
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("secret clip"), clips(activity));
        assertEquals(List.of("secret memo"), memos(activity));
    }
}
