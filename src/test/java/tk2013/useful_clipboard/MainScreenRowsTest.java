/*
 * Robolectric tests of MainActivity's reaction to clipboard text on window focus, and of taps and
 * long presses on list rows. The mode buttons choose what a memo tap does. start builds the screen
 * with setup plus a focus gain and keeps the controller. copyAndFocus then puts a clip on the
 * system clipboard and raises focus again, which is when these tests expect capture. Dialog
 * buttons go through press, which also lets 700 ms of delayed work run. Results are read from the
 * tables with Rows.srcs and cell, from the lists with Rows.shown, and from PreferencesFile.
 */
package tk2013.useful_clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The main screen: clipboard capture, add memo, modes, row taps and long presses. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenRowsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * controller and activity are set by start and reused by every helper, so each helper must run
     * after start.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void skipInfoDialog() {
        // info set to 1 keeps the start-up info dialog away, so latest returns the dialog each
        // test opens itself.
        prefs().edit().putInt("info", 1).commit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE);
    }

    /** Starts the main screen as the host does, with window focus. */
    private MainActivity start() {
        // The focus gain after setup is the same event copyAndFocus repeats later; the controller
        // is kept for those calls and for pause or destroy.
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return activity = controller.get();
    }

    private void copyAndFocus(ClipData clip) {
        context.getSystemService(ClipboardManager.class).setPrimaryClip(clip);
        // The clip is set first and focus raised after it; the tests expect capture on this focus,
        // not on the clipboard change itself.
        controller.windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
        // The first idle runs posted tasks; the timed idle advances the clock 700 ms so delayed
        // follow-ups of the button have also run.
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
    }

    /** The clip list (Fragment1); with page_order 0 it is the second tab. */
    private ListView clips() {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Selecting tab 1 builds the clip page, so listView2 can then be found in the activity.
        ShadowLooper.idleMainLooper();
        return activity.findViewById(R.id.listView2);
    }

    private ListView memos() {
        // No tab change is needed: under page_order 0 the memo page is the first one and is
        // already built.
        return activity.findViewById(R.id.listView1);
    }

    private void tap(ListView list, int i) {
        // The row view is made by the adapter, so the click needs no laid-out list; the item id
        // comes from the list's adapter.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        ShadowLooper.idleMainLooper();
    }

    private void longPress(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        // The long-click listener is called directly with a freshly made row view, position and
        // id.
        list.getOnItemLongClickListener().onItemLongClick(list, row, i, list.getItemIdAtPosition(i));
        ShadowLooper.idleMainLooper();
    }

    private static String cell(String sql) {
        try (Cursor c = Rows.db().rawQuery(sql, null)) {
            // First column of the first row as a string, or null when the query yields no rows;
            // try closes the cursor.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    private static void ageRows(String table) {
        // Moves both timestamps of every row to an old fixed time, so a row the screen touches
        // afterwards gets a later one and its new place shows.
        Rows.db().execSQL("update " + table + " set use_time = '2000-01-01 00:00:00', date_time = '2000-01-01 00:00:00'");
    }

    @Test
    public void focusAsksToAddNewClipTextAsClipOrMemo() {
        // ads_count starts at 9; after the single memo save below, the activity's ads_count field
        // reads 1.
        prefs().edit().putInt("ads_count", 9).commit();
        start();
        // Showing the clip tab first lets the test see the memo choice move the pager back to item
        // 0.
        clips();

        copyAndFocus(ClipData.newPlainText("l", "to memos"));
        AlertDialog ask = latest();
        // The dialog's message is the copied text; negative saves it to board_text, positive to
        // board, neutral saves nothing.
        assertEquals("to memos", shadowOf(ask).getMessage().toString());
        press(ask, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(List.of("to memos"), Rows.srcs("board_text"));
        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(List.of("to memos"), Rows.shown(memos()));
        assertEquals(1, activity.ads_count);

        copyAndFocus(ClipData.newPlainText("l", "to clips"));
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("to clips"), Rows.srcs("board"));

        copyAndFocus(ClipData.newPlainText("l", "cancelled"));
        press(latest(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(List.of("to clips"), Rows.srcs("board"));
        assertEquals(List.of("to memos"), Rows.srcs("board_text"));
    }

    @Test
    public void focusRecordsWithoutAskingMovesKnownTextAndIgnoresPastEmptyAndNonText() {
        // conf set to false makes capture record new text without asking.
        prefs().edit().putBoolean("conf", false).commit();
        Rows.insert("board", "known");
        Rows.insert("board", "other");
        ageRows("board");
        start();
        Dialog before = ShadowDialog.getLatestDialog();

        copyAndFocus(ClipData.newPlainText("l", "straight"));
        // New text is expected last in board: known, other, straight.
        assertEquals(List.of("known", "other", "straight"), Rows.srcs("board"));
        ageRows("board");
        copyAndFocus(ClipData.newPlainText("l", "known"));
        // Copying text already in board moves it to the end instead of adding a second row, and it
        // shows first in the clip list.
        assertEquals(List.of("other", "straight", "known"), Rows.srcs("board"));
        assertEquals("known", Rows.shown(clips()).get(0));

        // past holds the last text; copying that same text, then an empty text, then a URI-only
        // clip changes no table and opens no dialog.
        prefs().edit().putString("past", "same").commit();
        copyAndFocus(ClipData.newPlainText("l", "same"));
        copyAndFocus(ClipData.newPlainText("l", ""));
        copyAndFocus(ClipData.newRawUri("l", Uri.parse("content://x/1")));
        assertEquals(List.of("other", "straight", "known"), Rows.srcs("board"));
        assertEquals(List.of(), Rows.srcs("board_text"));
        // assertSame shows the latest dialog is still the one from before any capture.
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void captureAndMemoCopyKeepClipsThatDifferByCaseOrInPlaceOfPercentOrUnderscore() {
        // With after_copy_to_his on and the default mode, tapping a memo also adds it to clips, as
        // the memo-tap test below shows.
        prefs().edit().putBoolean("conf", false).putBoolean("after_choose", false).putBoolean("after_copy_to_his", true).commit();
        Rows.insert("board", "50x off");
        Rows.insert("board", "ABC");
        Rows.insert("board", "axb");
        Rows.insert("board_text", "a_b");
        start();
        // The tap adds a_b to board while axb is already there.
        tap(memos(), 0);
        copyAndFocus(ClipData.newPlainText("l", "50% off"));
        copyAndFocus(ClipData.newPlainText("l", "abc"));
        // No new text counts as known: 50% off beside 50x off, abc beside ABC, and a_b beside axb,
        // so the match is exact and case-sensitive.
        assertEquals(List.of("50x off", "ABC", "axb", "a_b", "50% off", "abc"), Rows.srcs("board"));
    }

    @Test
    public void withNotificationSetOffStartAndCapturePostNone() {
        // With disp false, neither start nor capture posts notification 1.
        prefs().edit().putBoolean("disp", false).commit();
        start();
        copyAndFocus(ClipData.newPlainText("l", "quiet"));
        assertNull(shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1));
    }

    @Test
    public void captureShowsCopiedTextInNotification() {
        start();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Cancelling first shows that capture posts again, rather than start's notification simply
        // remaining.
        notifications.cancel(1); // dismissed by the user
        copyAndFocus(ClipData.newPlainText("l", "copied text"));
        // The notification text is the copied value in double quotes followed by one space.
        assertEquals("\"copied text\" ",
                shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    private void addMemoWithFab(String text) {
        activity.fab.performClick();
        // fab opens the add dialog; press on its positive button saves the editText2 text as a
        // memo.
        AlertDialog add = latest();
        ((EditText) add.findViewById(R.id.editText2)).setText(text);
        press(add, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void fabAddsMemoShownInListAndCountsTowardInterstitial() {
        prefs().edit().putInt("ads_count", 9).commit();
        start();

        addMemoWithFab("new memo");

        assertEquals(List.of("new memo"), Rows.srcs("board_text"));
        assertEquals(List.of("new memo"), Rows.shown(memos()));
        // The stored count goes from 9 to 10, while the activity's field reads 1.
        assertEquals(10, prefs().getInt("ads_count", 0));
        assertEquals(1, activity.ads_count);
    }

    @Test
    public void fabAddsMemoWhileTheMemoTabIsNotBuiltYet() {
        // page_order 1 puts clips first, so the memo page is not built at start; the memo is still
        // saved and counted, from 0 to 1.
        prefs().edit().putInt("page_order", 1).commit();
        start();
        addMemoWithFab("new memo");
        assertEquals(List.of("new memo"), Rows.srcs("board_text"));
        assertEquals(1, prefs().getInt("ads_count", 0));
    }

    @Test
    public void modeButtonsSaveModeShowIconAndLabelAndRestartRestoresIt() {
        start();
        // Each row holds a button id, the mode stored for it, the drawable the chosen button shows
        // and the label text; fab2 shows only for mode 4.
        int[][] modes = {
                {R.id.button9, 1, R.drawable.ic_baseline_travel_explore_24, R.string.google},
                {R.id.button10, 3, R.drawable.ic_baseline_share_24, R.string.share},
                {R.id.button7, 4, R.drawable.ic_baseline_sticky_note_2_24, R.string.memo},
                {R.id.button6, 0, R.drawable.ic_baseline_file_copy_24, R.string.copyto}};
        for (int[] m : modes) {
            ImageButton button = activity.findViewById(m[0]);
            assertEquals(View.VISIBLE, button.getVisibility());
            button.performClick();
            assertEquals(m[1], prefs().getInt("mode", -1));
            // The chosen button is disabled while its mode is current.
            assertFalse(button.isEnabled());
            assertEquals(m[2], shadowOf(button.getDrawable()).getCreatedFromResId());
            assertEquals(context.getString(m[3]), ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
            assertEquals(m[1] == 4 ? View.VISIBLE : View.GONE, activity.fab2.getVisibility());
        }
        ImageButton memo = activity.findViewById(R.id.button7);
        // Once button6 is chosen, button7 shows the drawable with the _w suffix.
        assertEquals(R.drawable.ic_baseline_sticky_note_2_24_w, shadowOf(memo.getDrawable()).getCreatedFromResId());

        memo.performClick();
        // Full teardown and a fresh start read mode 4 back, with button7 disabled, the memo label
        // and fab2 shown.
        controller.pause().stop().destroy();
        start();
        assertEquals(4, activity.mode);
        assertFalse(((ImageButton) activity.findViewById(R.id.button7)).isEnabled());
        assertEquals(context.getString(R.string.memo), ((TextView) activity.findViewById(R.id.textView5)).getText().toString());
        assertEquals(View.VISIBLE, activity.fab2.getVisibility());
    }

    @Test
    public void tapOnClipCopiesFinishesAndSortsItFirst() {
        Rows.insert("board", "first");
        Rows.insert("board", "second");
        ageRows("board");
        // first gets the later use_time, so it lists first at start.
        Rows.db().execSQL("update board set use_time = '2000-01-02 00:00:00' where src = 'first'");
        start();
        ListView clips = clips();
        assertEquals(List.of("first", "second"), Rows.shown(clips));

        tap(clips, 1);
        ClipData clip = context.getSystemService(ClipboardManager.class).getPrimaryClip();
        assertEquals("second", clip.getItemAt(0).getText().toString());
        // The toast is the tapped text in double quotes followed by the is_copied string.
        assertEquals("\"second\"" + context.getString(R.string.is_copied), ShadowToast.getTextOfLatestToast());
        // Storing the text as past means the next capture of the same text is ignored, as the
        // capture test shows.
        assertEquals("second", prefs().getString("past", ""));
        assertTrue(activity.isFinishing());
        // The tapped clip moves first in the same list, before any restart.
        assertEquals(List.of("second", "first"), Rows.shown(clips));
    }

    @Test
    public void tapOnMemoSortsItFirstAndSearchesSharesCopiesIntoClipsOrPins() {
        // after_choose off and after_copy_to_his on, so copy mode also adds the memo to board.
        prefs().edit().putBoolean("after_choose", false).putBoolean("after_copy_to_his", true).commit();
        Rows.insert("board_text", "memo");
        Rows.insert("board_text", "top");
        ageRows("board_text");
        Rows.db().execSQL("update board_text set use_time = '2000-01-02 00:00:00' where src = 'top'");
        start();
        ListView memos = memos();
        assertEquals(List.of("top", "memo"), Rows.shown(memos));

        // Search mode: a tap sends ACTION_WEB_SEARCH with the memo as query and moves that memo
        // first, so later taps use position 0.
        activity.findViewById(R.id.button9).performClick();
        tap(memos, 1);
        assertEquals(List.of("memo", "top"), Rows.shown(memos));
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("memo", search.getStringExtra("query"));

        // Share mode: the chooser wraps a send intent whose EXTRA_TEXT is the memo.
        activity.findViewById(R.id.button10).performClick();
        tap(memos, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("memo", send.getStringExtra(Intent.EXTRA_TEXT));

        // Copy mode puts the memo on the clipboard and into board without finishing the screen.
        activity.findViewById(R.id.button6).performClick();
        tap(memos, 0);
        assertEquals("memo", context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(List.of("memo"), Rows.srcs("board"));
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.button7).performClick();
        // Sticky-note mode without overlay permission shows a help dialog whose button21 opens the
        // overlay settings for this package.
        ShadowSettings.setCanDrawOverlays(false);
        tap(memos, 0);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.findViewById(R.id.firstWeb) != null);
        help.findViewById(R.id.button21).performClick();
        Intent overlay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + context.getPackageName(), overlay.getDataString());

        // With permission the note dialog opens prefilled with the memo; positive stores it as
        // text_tag and finishes.
        ShadowSettings.setCanDrawOverlays(true);
        tap(memos, 0);
        AlertDialog note = latest();
        assertEquals("memo", ((TextView) note.findViewById(R.id.editText2)).getText().toString());
        press(note, AlertDialog.BUTTON_POSITIVE);
        assertEquals("memo", prefs().getString("text_tag", ""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longPressOnClipEditsCopiesToMemosAndDeletesIntoTrash() {
        Rows.insert("board", "clip");
        start();
        ListView clips = clips();

        longPress(clips, 0);
        AlertDialog edit = latest();
        ((EditText) edit.findViewById(R.id.editText2)).setText("edited");
        // button2 copies the edited text into memos and shows it in the memo list.
        edit.findViewById(R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("edited"), Rows.srcs("board_text"));
        assertEquals(List.of("edited"), Rows.shown(memos()));

        longPress(clips, 0);
        edit = latest();
        ((EditText) edit.findViewById(R.id.editText2)).setText("edited");
        ((CheckBox) edit.findViewById(R.id.checkBox1)).setChecked(true);
        // Positive saves the text in board, and the checked box sets secret to true.
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals("edited|true", cell("select src || '|' || secret from board"));

        // Secret rows are hidden outside secret mode, so secret is reset to bring the row back for
        // the delete step.
        Rows.db().execSQL("update board set secret = 'false'");
        longPress(clips(), 0);
        // Negative asks for confirmation; yes moves the row to trush, with cate naming the table
        // it came from.
        press(latest(), AlertDialog.BUTTON_NEGATIVE);
        AlertDialog ask = latest();
        assertEquals(context.getString(R.string.ask), shadowOf(ask).getMessage().toString());
        press(ask, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of(), Rows.srcs("board"));
        assertEquals("edited|board", cell("select src || '|' || cate from trush"));
    }

    @Test
    public void longPressOnMemoUpdatesAddsAsNewDeletesOrOpensEditMore() {
        long id = Rows.insert("board_text", "memo");
        start();
        ListView memos = memos();

        longPress(memos, 0);
        AlertDialog edit = latest();
        ((EditText) edit.findViewById(R.id.editText2)).setText("updated");
        // Positive overwrites the memo's text in place.
        press(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("updated"), Rows.srcs("board_text"));

        longPress(memos, 0);
        edit = latest();
        ((EditText) edit.findViewById(R.id.editText2)).setText("added");
        // button2 adds the text as a new memo and keeps the old one; the timed idle lets delayed
        // work run.
        edit.findViewById(R.id.button2).performClick();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        assertEquals(List.of("updated", "added"), Rows.srcs("board_text"));

        // The row is found by its value, since the test does not rely on list order after these
        // edits.
        longPress(memos, Rows.shown(memos).indexOf("updated"));
        latest().findViewById(R.id.button1).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("updated", more.getStringExtra("src"));
        // EditMoreActivity receives the memo text as src and its row id as a String extra named
        // ID.
        assertEquals(String.valueOf(id), more.getStringExtra("ID"));

        longPress(memos, Rows.shown(memos).indexOf("added"));
        press(latest(), AlertDialog.BUTTON_NEGATIVE);
        press(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(List.of("updated"), Rows.srcs("board_text"));
        assertEquals("added|board_text", cell("select src || '|' || cate from trush"));
    }

    @Test
    public void toMemosFromAClipWithClipsFirstShowsTheMemoTab() {
        // page_order 1 puts clips first, so listView2 is in the activity without a tab change;
        // after the copy to memos the selected tab must be the one titled tab2.
        prefs().edit().putInt("page_order", 1).commit();
        Rows.insert("board", "clip");
        start();
        longPress(activity.findViewById(R.id.listView2), 0);
        latest().findViewById(R.id.button2).performClick();
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(context.getString(R.string.tab2), tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }
}
