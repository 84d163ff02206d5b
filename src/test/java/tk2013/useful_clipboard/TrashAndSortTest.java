/*
 * Checks the trash screen and the drag-sort screen under Robolectric through their lists, dialogs
 * and back key, and through the rows they leave in the database. Each row gets a date built from
 * its id, so the newest-first order is known in advance. Helpers click rows, press dialog buttons,
 * send touch events at a row's centre and press back, returning the intent that back started. The
 * sort tests read the board table ordered by date_time, where the saved order shows up, and check
 * that back returns to MainActivity with the tab extra.
 */
package tk2013.useful_clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TrashAndSortTest {

    /**
     * Returns the next queued started intent after the back key, or null if back started nothing.
     */
    private static Intent startedAfterBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void clickRow(ListView list, int position) {
        // Needs the row's child view, so the list must already hold laid-out children; the idle
        // then shows the dialog the click opens.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Presses a button of the most recent dialog, for example BUTTON_POSITIVE, and runs whatever
     * it posts.
     */
    private static void pressDialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void trashListsRestoresDeletesEmptiesAndGoesBack() {
        Rows.insert("trush", "to restore");
        Rows.insert("trush", "to delete");
        ContentValues secretRow = new ContentValues();
        secretRow.put("src", "hidden");
        secretRow.put("cate", "board");
        secretRow.put("secret", "true");
        Rows.db().insert("trush", null, secretRow);
        // Appending the id gives '2020-01-01', '2020-01-02' and '2020-01-03' in insert order, so a
        // later row sorts as newer.
        Rows.db().execSQL("update trush set date_time = '2020-01-0' || _id");

        Trush_Activity activity = Robolectric.buildActivity(Trush_Activity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView1);
        // Secret mode is off: the secret row stays hidden; newest first.
        assertEquals(List.of("to delete", "to restore"), Rows.shown(list));

        // Row 1 is "to restore"; confirming moves it to board, and the screen restarts itself, as
        // the started Trush_Activity intent shows.
        clickRow(list, 1);
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("to restore"), Rows.srcs("board"));
        assertEquals(List.of("to delete", "hidden"), Rows.srcs("trush"));
        assertEquals(Trush_Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A new instance is built because of the restart; row 0 is now "to delete", and the
        // negative button of its long-press dialog removes it for good.
        activity = Robolectric.buildActivity(Trush_Activity.class).setup().get();
        list = activity.findViewById(R.id.listView1);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        ShadowLooper.idleMainLooper();
        pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("hidden"), Rows.srcs("trush"));
        assertEquals(List.of("to restore"), Rows.srcs("board"));

        // button1 empties the trash after confirmation, including the hidden secret row.
        activity.findViewById(R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        pressDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), Rows.srcs("trush"));

        assertEquals(MainActivity.class.getName(), startedAfterBack(activity).getComponent().getClassName());
    }

    private static List<String> boardByDateTime() {
        List<String> srcs = new ArrayList<>();
        // Reads the order straight from the table, newest date first, which is the order the sort
        // screen shows.
        try (Cursor c = Rows.db().rawQuery("select src from board order by date_time desc", null)) {
            while (c.moveToNext()) srcs.add(c.getString(0));
        }
        return srcs;
    }

    private static void touch(View list, int action, View row) {
        long now = SystemClock.uptimeMillis();
        // Row coordinates are relative to the list, so the event lands on the row's centre;
        // recycle returns the event to its pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void sortDragsARowAndBackSavesTheOrderAndReturnsToTheTab() {
        Rows.insert("board", "A");
        Rows.insert("board", "B");
        Rows.insert("board", "C");
        // Dates 01 to 03 put C first, then B, then A.
        Rows.db().execSQL("update board set date_time = '2020-01-0' || _id");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleActivity.class).putExtra("tab_pos", 1);
        // visible() lays out the list so that rows have real positions for the touch events.
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.tab1), ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        SortableListView list = activity.findViewById(R.id.list);
        assertEquals(3, list.getChildCount());
        assertEquals("C", list.getAdapter().getItem(0));

        // Long press on C, move over the third row, lift.
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0));
        // Advancing the clock by 1000 ms lets the long press fire and start dragging C.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(2));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2));
        ShadowLooper.idleMainLooper();
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) shown.add(list.getAdapter().getItem(i));
        // Dropping C on the third row gives B, A, C.
        assertEquals(List.of("B", "A", "C"), shown);

        Intent back = startedAfterBack(activity);
        // Back saves the shown order into board, so reading by date returns the same list.
        assertEquals(List.of("B", "A", "C"), boardByDateTime());
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Back carries the tab_pos extra back unchanged.
        assertEquals(1, back.getIntExtra("tab_pos", 0));
    }

    @Test
    public void backSavesTheShownOrderOfRowsWithUnderscoreOrTheSameText() {
        Rows.insert("board", "a_b");
        Rows.insert("board", "C");
        Rows.insert("board", "axb");
        Rows.insert("board", "C");
        // Ids 1 to 4 give C (id 4), axb, C (id 2), a_b, newest first; back with no drag must keep
        // exactly that order, with both C rows and both a_b and axb in their places.
        Rows.db().execSQL("update board set date_time = '2020-01-0' || _id");

        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class, new Intent().putExtra("tab_pos", 1)).setup().get();
        startedAfterBack(activity);
        assertEquals(List.of("C", "axb", "C", "a_b"), boardByDateTime());
    }

    @Test
    public void sortOfAnEmptyTableShowsNoListAndBackStillReturns() {
        // page_order 1 puts memos on the second tab; the memo table is empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE)
                .edit().putInt("page_order", 1).commit();
        // Only board has a row, so the memo tab has nothing to list.
        Rows.insert("board", "a clip");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SampleActivity.class).putExtra("tab_pos", 1);
        SampleActivity activity = Robolectric.buildActivity(SampleActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.tab2), ((TextView) activity.findViewById(R.id.textView)).getText().toString());
        // An empty table leaves the list with no adapter.
        assertNull(((ListView) activity.findViewById(R.id.list)).getAdapter());

        Intent back = startedAfterBack(activity);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // Back still starts MainActivity and finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromTrashOpensTheTabItNames() {
        // The intent from the trash screen's back key is fed to MainActivity, which must then
        // select tab position 1.
        Intent back = startedAfterBack(Robolectric.buildActivity(Trush_Activity.class).setup().get());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((TabLayout) main.findViewById(R.id.tab_layout)).getSelectedTabPosition());
    }
}
