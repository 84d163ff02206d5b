/*
 * Robolectric tests of EditMoreActivity: each opens the screen for a memo row with its text and id
 * as the "src" and "ID" extras, then drives the edit tab and the data tab with clicks, tab changes
 * and key events. Checks cover the text boxes, the rows Rows reads back from the database, and the
 * MainActivity intent the screen starts. The helpers idle the main looper after each step so
 * posted work, such as the pager attaching its fragments, finishes before the assertions. The
 * tests cover copying selections into the search and replace boxes, replacing and saving, the clip
 * and memo lists, inserting at the cursor, help and back navigation, and backward or out-of-range
 * selections.
 */
package tk2013.useful_clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditMoreActivityTest {

    /** Opens the edit-more screen for a memo the way the memo long-press dialog does. */
    private static EditMoreActivity open(String src, long id) {
        // The row id travels as a String extra, not a long.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditMoreActivity.class)
                .putExtra("src", src).putExtra("ID", String.valueOf(id));
        EditMoreActivity activity = Robolectric.buildActivity(EditMoreActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void selectTab(EditMoreActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(position).select();
        ShadowLooper.idleMainLooper();
    }

    private static void tapRow(ListView list, int position) {
        // The row view comes from the adapter rather than the list's children, so the tap works
        // before layout; the position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void assertStartedMain(EditMoreActivity activity) {
        // getNextStartedActivity takes and removes the next started intent, so two calls in one
        // test check two separate starts.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The -1 default makes a missing tab_pos extra fail the check.
        assertEquals(0, started.getIntExtra("tab_pos", -1));
    }

    @Test
    public void editTabSavesSavesAsNewAndReplacesSelection() {
        long id = Rows.insert("board_text", "hello world, hello");
        EditMoreActivity activity = open("hello world, hello", id);
        EditText text = activity.findViewById(R.id.editText1);
        Button replace = activity.findViewById(R.id.button3);
        assertEquals("hello world, hello", text.getText().toString());
        // Replace starts disabled, stays so with only the search box filled, and is enabled once
        // the replace box has text too.
        assertFalse(replace.isEnabled());

        // Offsets 0 to 5 select "hello", which button12 copies into the search box editText2.
        text.setSelection(0, 5);
        activity.findViewById(R.id.button12).performClick();
        assertEquals("hello", ((EditText) activity.findViewById(R.id.editText2)).getText().toString());
        assertFalse(replace.isEnabled());
        selectTab(activity, 1);
        // The replacement is typed in the data tab's editor; button13 copies it into the replace
        // box editText3.
        activity.adapter.editfragment2.edittext.setText("bye");
        activity.findViewById(R.id.button13).performClick();
        assertEquals("bye", ((EditText) activity.findViewById(R.id.editText3)).getText().toString());
        assertTrue(replace.isEnabled());
        selectTab(activity, 0);
        replace.performClick();
        // Every match is replaced: "hello world, hello" becomes "bye world, bye".
        assertEquals("bye world, bye", text.getText().toString());

        // Looked up inside the edit fragment's view because the data tab's fragment has its own
        // button1, which closes its inline editor.
        activity.adapter.editfragment1.getView().findViewById(R.id.button1).performClick();
        // button1 overwrites the memo row in place, so the table still holds one text, and the
        // main screen is started.
        assertEquals(List.of("bye world, bye"), Rows.srcs("board_text"));
        assertStartedMain(activity);
        text.setText("new one");
        // button2 adds the text as a new row instead and again starts the main screen.
        activity.findViewById(R.id.button2).performClick();
        assertEquals(List.of("bye world, bye", "new one"), Rows.srcs("board_text"));
        assertStartedMain(activity);
    }

    @Test
    public void dataTabListsClipsOrMemosInsertsAtCursorOpensEntryHelpAndBack() {
        // One clip in board and one memo in board_text give the spinner's two choices different
        // lists.
        Rows.insert("board", "a clip");
        long id = Rows.insert("board_text", "abcd");
        EditMoreActivity activity = open("abcd", id);
        ViewPager2 pager = activity.findViewById(R.id.pager);
        selectTab(activity, 1);
        ListView list = activity.findViewById(R.id.listView);
        // The list starts on clips; spinner choice 1 switches it to memos.
        assertEquals(List.of("a clip"), Rows.shown(list));
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("abcd"), Rows.shown(list));

        // Not inserting: a tap opens the entry in the inline editor, button1 closes it.
        tapRow(list, 0);
        EditText inline = activity.findViewById(R.id.editText4);
        assertEquals(View.VISIBLE, inline.getVisibility());
        assertEquals("abcd", inline.getText().toString());
        assertEquals(View.GONE, list.getVisibility());
        activity.adapter.editfragment2.getView().findViewById(R.id.button1).performClick();
        assertEquals(View.GONE, inline.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        // Back on the data tab returns to the edit tab.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        // Back on the data tab moves the pager to the edit tab without finishing the activity.
        assertEquals(0, pager.getCurrentItem());
        assertFalse(activity.isFinishing());

        // Insert at the cursor: button4, the choice, then a tap on an entry of the data tab.
        EditText text = activity.findViewById(R.id.editText1);
        text.setSelection(2);
        activity.findViewById(R.id.button4).performClick();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 1 of the choice dialog inserts at the cursor and moves the pager to the data tab.
        shadowOf(choice).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        tapRow(list, 0);
        // With the cursor at 2 in "abcd", the tapped entry goes between "ab" and "cd" on its own
        // line, and the pager returns to the edit tab.
        assertEquals("ab\nabcd\ncd", text.getText().toString());
        assertEquals(0, pager.getCurrentItem());

        // Help menu item opens the help page dialog.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        // The help dialog holds the firstWeb view, and button21 closes it.
        assertNotNull(help.findViewById(R.id.firstWeb));
        help.findViewById(R.id.button21).performClick();
        assertFalse(help.isShowing());

        // Back on the edit tab opens the main screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertStartedMain(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backwardSelectionsCopyAndAnOffsetPastTheTextInsertsAtTheEnd() {
        // "X" is the only clip, so it is the single row the first screen's data list shows.
        Rows.insert("board", "X");
        // This screen for the memo "ab" is opened first and left on its data tab.
        EditMoreActivity shorter = open("ab", Rows.insert("board_text", "ab"));
        selectTab(shorter, 1);

        EditMoreActivity activity = open("hello world", Rows.insert("board_text", "hello world"));
        EditText text = activity.findViewById(R.id.editText1);
        // A backward selection (as Shift+Left or a backward drag makes it): start 5, end 0.
        text.setSelection(5);
        Selection.extendSelection(text.getText(), 0);
        activity.findViewById(R.id.button12).performClick();
        assertEquals("hello", ((EditText) activity.findViewById(R.id.editText2)).getText().toString());
        selectTab(activity, 1);
        activity.adapter.editfragment2.edittext.setText("bye now");
        activity.adapter.editfragment2.edittext.setSelection(3);
        // Likewise offsets 3 back to 0 in "bye now" put "bye" in the replace box.
        Selection.extendSelection(activity.adapter.editfragment2.edittext.getText(), 0);
        activity.findViewById(R.id.button13).performClick();
        assertEquals("bye", ((EditText) activity.findViewById(R.id.editText3)).getText().toString());

        // "At the cursor" chosen at offset 11 here, then an entry tapped on the other screen's data tab.
        selectTab(activity, 0);
        // Offset 11 is the end of "hello world" but lies past the two characters of "ab".
        text.setSelection(11);
        activity.findViewById(R.id.button4).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        ShadowLooper.idleMainLooper();
        // The choice made on the second screen applies to the tap on the first screen's list; the
        // offset is past "ab", so "X" goes at its end on its own line, giving "ab\nX\n".
        tapRow(shorter.findViewById(R.id.listView), 0);
        assertEquals("ab\nX\n", ((EditText) shorter.findViewById(R.id.editText1)).getText().toString());
    }

    @Test
    public void replaceBoxSelectionButtonWorksBeforeTheDataTabIsOpened() {
        EditMoreActivity activity = open("memo", Rows.insert("board_text", "memo"));
        // button13 is pressed before the data tab was ever selected; the replace box just stays
        // empty.
        activity.findViewById(R.id.button13).performClick();
        assertEquals("", ((EditText) activity.findViewById(R.id.editText3)).getText().toString());
    }
}
