/*
 * Drives several app screens under Robolectric, building each activity directly or with an
 * explicit intent carrying "id" and "text" extras, and pressing its buttons. Each test then checks
 * the result through Rows for database rows, shadow started intents, the clipboard, toasts and the
 * "PreferencesFile" preferences. Screens that return do so by starting MainActivity and finishing,
 * which assertOpensMain checks by taking the next started intent. Because each started intent is
 * consumed once, every check must come right after the click that started it.
 */
package tk2013.useful_clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Classes from other versions, each started by an explicit intent as the system would. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
    /**
     * Expected shared address, checked in the mail text, the copy dialog, the clipboard and the
     * message intent.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=tk2013.useful_clipboard";

    @Test
    public void insertTextAndEditClipdbEditDeleteAndAddRows() {
        // Both screens run the same flow, each against its own table.
        editDeleteAdd(insert_text.class, "board_text");
        editDeleteAdd(edit_clipdb.class, "board");
    }

    /**
     * Edits an existing row with button1, reopens it to delete with button2, then opens with id
     * "0" to add. The List.of checks only hold if the table is empty when this starts.
     */
    private static void editDeleteAdd(Class<? extends Activity> screen, String table) {
        // Rows.insert returns the new _id as a long, and the screen receives it as a string extra.
        String id = String.valueOf(Rows.insert(table, "old"));
        Activity edit = open(screen, id, "old");
        TextView text = edit.findViewById(R.id.editText1);
        assertEquals("old", text.getText().toString());
        text.setText("changed");
        edit.findViewById(R.id.button1).performClick();
        // Takes the started intent, so the later assertOpensMain calls see only the intents
        // started after it.
        assertOpensMain(edit);
        assertEquals(List.of("changed"), Rows.srcs(table));

        // The reopen passes "changed" because that text is now stored in the row.
        Activity delete = open(screen, id, "changed");
        delete.findViewById(R.id.button2).performClick();
        assertOpensMain(delete);
        assertEquals(List.of(), Rows.srcs(table));

        // Id "0" with null text selects the add case. The delete button is hidden there, and
        // saving inserts a new row. After the delete above, that row is the only one left.
        Activity add = open(screen, "0", null);
        assertEquals(View.INVISIBLE, add.findViewById(R.id.button2).getVisibility());
        ((TextView) add.findViewById(R.id.editText1)).setText("new");
        add.findViewById(R.id.button1).performClick();
        assertOpensMain(add);
        assertEquals(List.of("new"), Rows.srcs(table));
    }

    @Test
    public void upgradeSharesStoreLinkByMailLineAndCopy() {
        Context context = RuntimeEnvironment.getApplication();
        Upgrade_Activity activity = Robolectric.buildActivity(Upgrade_Activity.class).setup().get();
        // Before any matching package is installed, button2 starts out disabled.
        assertFalse(activity.findViewById(R.id.button2).isEnabled());

        // Button1 sends ACTION_SENDTO to "mailto:" with the address after a newline. Sending also
        // sets the "inv" flag.
        activity.findViewById(R.id.button1).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + STORE_LINK));
        assertTrue(prefs().getBoolean("inv", false));

        // The preferences are cleared so the copy path must set "inv" again by itself.
        prefs().edit().clear().commit();
        activity.findViewById(R.id.button3).performClick();
        // The dialog shows the address in editText1, and its positive button copies it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(STORE_LINK, ((TextView) dialog.findViewById(R.id.editText1)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so posted clipboard work runs before the clipboard is read.
        ShadowLooper.idleMainLooper();
        assertEquals(STORE_LINK, clipboardText());
        assertTrue(prefs().getBoolean("inv", false));

        // A back key press also returns to MainActivity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertOpensMain(activity);

        // The package is installed before a second activity is built. The first activity checked
        // for it at startup, so only the new one enables button2.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(context.getPackageManager()).installPackage(line);
        Upgrade_Activity withLine = Robolectric.buildActivity(Upgrade_Activity.class).setup().get();
        assertTrue(withLine.findViewById(R.id.button2).isEnabled());
        withLine.findViewById(R.id.button2).performClick();
        Intent lineIntent = shadowOf(withLine).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, lineIntent.getAction());
        // The message is sent as a VIEW intent whose URI carries the text, with the address after
        // a space.
        assertTrue(lineIntent.getDataString().startsWith("line://msg/text/"));
        assertTrue(lineIntent.getDataString().endsWith(" " + STORE_LINK));
    }

    @Test
    public void webActivityShowsBannerAndPageAndCopiesItsAddress() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        LinearLayout adLayout = activity.findViewById(R.id.adlayout);
        // The ad banner is added as the first child of adlayout.
        assertTrue(adLayout.getChildAt(0) instanceof AdView);
        // Robolectric's WebView loads nothing from the network; it only records the address.
        WebView web = activity.findViewById(R.id.webView1);
        String page = shadowOf(web).getLastLoadedUrl();
        // The shadow only records the address the activity loads at startup.
        assertEquals("http://www.google.co.jp/", page);

        activity.findViewById(R.id.button1).performClick();
        assertEquals(page, clipboardText());
        // The toast is the quoted address followed by the is_copied string.
        assertEquals("\"" + page + "\"" + activity.getText(R.string.is_copied), ShadowToast.getTextOfLatestToast());
        assertOpensMain(activity);
    }

    @Test
    public void exportImport3WritesLogFileAndAsksForDocument() throws Exception {
        // The read permission is granted before the activity is built, so its startup code sees
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Rows.insert("board", "a clip");
        Rows.insert("board_text", "a memo");
        Export_import3 activity = Robolectric.buildActivity(Export_import3.class).setup().get();
        // The export goes to log.txt in the app-specific Downloads folder, and textView2 shows
        // that path.
        File log = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "log.txt");
        assertEquals(log.getPath(), ((TextView) activity.findViewById(R.id.textView2)).getText().toString());

        activity.findViewById(R.id.button1).performClick();
        String text = new String(Files.readAllBytes(log.toPath()));
        // Regex for one item: marker, then %s for the src, then fields split by "/-/-/", ending in
        // a yyyy-MM-dd HH:mm:ss time. The srcs used here hold no regex metacharacters.
        String item = "--//--item--//--%s/-/-/data/-/-/false/-/-/data/-/-/\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d";
        // The whole file must match: the copy_list section with the board row, then the text_list
        // section with the board_text row.
        assertTrue(text, text.matches("--//--copy_list--//--" + String.format(item, "a clip")
                + "--//--text_list--//--" + String.format(item, "a memo")));
        // Export also opens a viewer on a content URI with a read grant. Reading that URI must
        // return exactly the bytes written to the file.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content", viewer.getData().getScheme());
        assertTrue((viewer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream shown = activity.getContentResolver().openInputStream(viewer.getData())) {
            assertEquals(text, new String(shown.readAllBytes()));
        }
        assertEquals("text/plain", viewer.getType());

        // Button2 asks the system to create a document titled log.txt.
        activity.findViewById(R.id.button2).performClick();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, ask.getAction());
        assertEquals("log.txt", ask.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void exportImport3ReadsBackItsExportAndReportsAFileWithoutTheMarker() throws Exception {
        Export_import3 activity = Robolectric.buildActivity(Export_import3.class).setup().get();
        // saved as export saves it; with no memos nothing follows text_list
        activity.saveFile("--//--copy_list--//----//--item--//--a clip/-/-/data/-/-/false/-/-/data/-/-/2020-01-01 10:00:00"
                + "--//--text_list--//--");
        // A well-formed file imports its one item into board and shows the import_done toast.
        import3(activity, activity.getString(R.string.import_done));
        assertEquals(List.of("a clip"), Rows.srcs("board"));

        // This text lacks the copy_list marker. The import toasts "error" and leaves board
        // unchanged.
        activity.saveFile("--//--item--//--x/-/-/data/-/-/false/-/-/data/-/-/2020-01-01");
        import3(activity, "error");
        assertEquals(List.of("a clip"), Rows.srcs("board"));
    }

    /**
     * Resets the toasts first, so a toast from an earlier import cannot satisfy the check.
     */
    private static void import3(Export_import3 activity, String toast) throws InterruptedException {
        ShadowToast.reset();
        // MyAsyncTask_log is an inner class, so it is created through the activity instance.
        activity.new MyAsyncTask_log(activity).execute();
        // Polls up to 500 times at 10 ms, about 5 s, and idles the main looper each round so the
        // task's main-thread result runs.
        for (int i = 0; i < 500 && !ShadowToast.showedToast(toast); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(ShadowToast.showedToast(toast));
    }

    @Test
    public void copyOfSampleListsClipsAndDragsARow() {
        // Newest first; a secret row stays hidden outside secret mode.
        String[][] rows = {{"c", "false", "2020-01-01"}, {"b", "false", "2020-01-02"}, {"hidden", "true", "2020-01-03"},
                {"a", "false", "2020-01-04"}};
        // Rows are bound as strings, and the secret flag is the text "true".
        for (String[] row : rows) {
            Rows.db().execSQL("insert into board (src, secret, date_time) values (?, ?, ?)", row);
        }
        CopyOfSampleActivity activity = Robolectric.buildActivity(CopyOfSampleActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Idles so the list's adapter is filled before it is read.
        ShadowLooper.idleMainLooper();
        // Rows are expected newest date_time first, with the secret row left out.
        assertEquals(List.of("a", "b", "c"), items(list));

        View first = list.getChildAt(0);
        View third = list.getChildAt(2);
        float x = first.getWidth() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, first.getTop() + first.getHeight() / 2f);
        // Holds the finger past the long-press timeout, with 200 ms to spare, so the drag begins.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200, TimeUnit.MILLISECONDS);
        touch(list, MotionEvent.ACTION_MOVE, x, third.getTop() + third.getHeight() / 2f);
        touch(list, MotionEvent.ACTION_UP, x, third.getTop() + third.getHeight() / 2f);
        // Dragging "a" from the top onto the third row turns a,b,c into b,c,a.
        assertEquals(List.of("b", "c", "a"), items(list));
    }

    private static void touch(ListView list, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now, and meta state is 0. The event is recycled after
        // dispatch, and the looper is idled so posted handlers run.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns adapter items as they are; here they are the src strings.
     */
    private static List<Object> items(ListView list) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add(list.getAdapter().getItem(i));
        return items;
    }

    /**
     * Builds the explicit intent the app sends to these screens. Text may be null, as in the add
     * case.
     */
    private static Activity open(Class<? extends Activity> screen, String id, String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("id", id);
        intent.putExtra("text", text);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertOpensMain(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Checks that MainActivity was started and that the screen is finishing.
        assertEquals(new ComponentName(activity, MainActivity.class), next.getComponent());
        assertTrue(activity.isFinishing());
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE);
    }

    private static String clipboardText() {
        ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // Reads the text of the first item of the current primary clip.
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
