/*
 * Drives the Setting and Export_import screens under Robolectric and checks what they leave
 * behind: the shared preferences file, the notification manager, started intents, toasts and
 * database rows. The Setting tests tick views and read back the stored keys, and a helper answers
 * the password dialog that a tick opens. Export and import finish with a toast, so the tests hand
 * a temporary file to the picker result and then poll with waitFor while idling the main looper.
 * Import parses the marker lines that export writes, so several tests export, change the tables
 * and import the same file back.
 */
package tk2013.useful_clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingAndExportTest {
    /**
     * Text of the toast that import shows on failure; the tests assert that it was or was not
     * shown.
     */
    private static final String IMPORT_ERROR = "インポート中にエラーが発生しました。";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Opens the preferences file the screens write to, so a test can seed keys before building an
     * activity and read them back after a tap.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE);
    }

    // ---- Setting ----

    @Test
    public void settingShowsVersionStoresChoicesAndOpensMailPageAndMain() {
        // Starts with disp off so that the first click on checkBox9 turns it on and posts the
        // notification.
        prefs().edit().putBoolean("disp", false).commit();
        Setting activity = Robolectric.buildActivity(Setting.class).setup().get();
        // Runs the tasks posted during setup before the version label is read.
        ShadowLooper.idleMainLooper();
        // The expected label is the app_ver string, then two spaces, then the version "1.0".
        assertEquals(activity.getString(R.string.app_ver) + "  1.0", ((TextView) activity.findViewById(R.id.textView1)).getText().toString());

        ((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spinner2)).setSelection(1);
        // Spinner selection callbacks are posted to the main looper, so the preferences change
        // only after idling; index 1 gives page_order 1 and the sort key "date_time".
        ShadowLooper.idleMainLooper();
        assertEquals(1, prefs().getInt("page_order", 0));
        assertEquals("date_time", prefs().getString("order", ""));

        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        activity.findViewById(R.id.checkBox9).performClick();
        assertTrue(prefs().getBoolean("disp", false));
        // Ticking posts exactly one notification.
        assertEquals(1, shadowOf(notifications).size());
        // The app's ongoing notification is id 1 (MainActivity, services), so none is doubled.
        assertNotNull(shadowOf(notifications).getNotification(1).getSmallIcon());
        activity.findViewById(R.id.checkBox9).performClick();
        assertFalse(prefs().getBoolean("disp", true));
        // Unticking cancels it and leaves none.
        assertEquals(0, shadowOf(notifications).size());

        // Defaults: after_choose on, conf on, after_copy_to_his off; a tap flips each.
        activity.findViewById(R.id.checkBox10).performClick();
        activity.findViewById(R.id.checkBox11).performClick();
        activity.findViewById(R.id.checkBox12).performClick();
        assertFalse(prefs().getBoolean("after_choose", true));
        assertFalse(prefs().getBoolean("conf", true));
        assertTrue(prefs().getBoolean("after_copy_to_his", false));

        // The shadow queues started intents, and each getNextStartedActivity call takes the
        // oldest, so the mail, page and main intents are read in the order they were started.
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.button2).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // In the default locale the word list button is shown; the Japanese test below expects it
        // gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button3).getVisibility());
        activity.findViewById(R.id.button3).performClick();
        Intent page = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().contains("word_list"));

        // The back key starts MainActivity rather than only closing the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The "ja-rJP" qualifier runs this test with a Japanese locale.
     */
    @Test
    @Config(qualifiers = "ja-rJP")
    public void settingHidesTheWordListPageInJapanese() {
        Setting activity = Robolectric.buildActivity(Setting.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.button3).getVisibility());
    }

    /** Ticks checkBox1 and answers the password dialog that opens with the given entries. */
    private static void tickSecret(CheckBox box, String... entries) {
        box.performClick();
        // Idling first makes sure the dialog opened by the click exists before getLatestDialog
        // reads it.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText1)).setText(entries[0]);
        // A second entry fills the confirmation field, which is used when a password is first set;
        // with one entry only the first field is filled, as when checking against a stored
        // password.
        if (entries.length > 1) ((EditText) dialog.findViewById(R.id.editText2)).setText(entries[1]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the positive button's work finish, such as the toast and the preferences write.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void secretModePasswordIsSetTwiceAndCheckedAfterwards() {
        Setting activity = Robolectric.buildActivity(Setting.class).setup().get();
        CheckBox box = activity.findViewById(R.id.checkBox1);
        String refused = activity.getString(R.string.secret_pass_err);

        // Two different entries are refused: the error toast shows, the box stays unticked and no
        // password is stored.
        tickSecret(box, "pw", "other");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertFalse(prefs().contains("secret_pass"));

        // Matching entries store the password and turn secret mode on.
        tickSecret(box, "pw", "pw");
        assertTrue(prefs().getBoolean("secret", false));
        assertEquals("pw", prefs().getString("secret_pass", null));

        box.performClick(); // off without a password
        assertFalse(prefs().getBoolean("secret", true));

        // Clears the earlier refusal toast, which has the same text, so the next assertion passes
        // only on a toast from this attempt.
        ShadowToast.reset();
        // With a password stored, one wrong entry is refused and secret mode stays off.
        tickSecret(box, "wrong");
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertFalse(prefs().getBoolean("secret", true));

        // Entering the stored password turns secret mode on again.
        tickSecret(box, "pw");
        assertTrue(box.isChecked());
        assertTrue(prefs().getBoolean("secret", false));
    }

    // ---- Export / import ----

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, and idles the main looper
        // each round so that work posted back to it, such as toasts, can run.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails the test if the condition never became true.
        assertTrue(done.getAsBoolean());
    }

    /**
     * Wraps the checked IO exception so that read can be called from a BooleanSupplier lambda.
     */
    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Taps the button, checks the picker it launched and answers it with the file. */
    private static void pick(Export_import activity, int button, String action, File file) {
        activity.findViewById(button).performClick();
        // Robolectric opens no real picker; the started intent is queued, and receiveResult hands
        // the file's Uri back to the activity's result handler as RESULT_OK.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static void export(File file) throws Exception {
        Export_import activity = Robolectric.buildActivity(Export_import.class).setup().get();
        pick(activity, R.id.button1, Intent.ACTION_CREATE_DOCUMENT, file);
        // Waits for both a toast and the second marker in the file, because the write completes
        // after the click returns.
        waitFor(() -> ShadowToast.getLatestToast() != null && read(file).contains("--//--text_list--//--"));
        // Clears the export toasts so that later checks see only the toasts that follow.
        ShadowToast.reset();
    }

    private static Export_import importFrom(File file) throws Exception {
        Export_import activity = Robolectric.buildActivity(Export_import.class).setup().get();
        pick(activity, R.id.button2, Intent.ACTION_OPEN_DOCUMENT, file);
        // Import counts as done once the import_done toast appears.
        waitFor(() -> ShadowToast.showedToast(activity.getString(R.string.import_done)));
        return activity;
    }

    @Test
    public void exportWritesBothTablesInTheMarkerFormat() throws Exception {
        Rows.insert("board", "a clip");
        Rows.insert("board_text", "a memo");
        // Fixed dates make the exported text exactly predictable.
        Rows.db().execSQL("update board set date_time = '2020-01-01 10:00:00'");
        Rows.db().execSQL("update board_text set date_time = '2020-01-02 10:00:00'");
        File file = folder.newFile("log.txt");

        Export_import activity = Robolectric.buildActivity(Export_import.class).setup().get();
        pick(activity, R.id.button1, Intent.ACTION_CREATE_DOCUMENT, file);
        waitFor(() -> ShadowToast.getLatestToast() != null && read(file).contains("--//--text_list--//--"));
        Thread.sleep(200); // closing the file comes last; an error there would toast now
        ShadowLooper.idleMainLooper();
        // The success toast shows the save path.
        assertEquals("保存場所 : " + file.getPath(), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast("エクスポート中にエラーが発生しました。"));
        // Each table starts with its marker and each row with the item marker; a row's fields are
        // joined by "/-/-/" as text, "data", "false", "data", date_time, and the memo table
        // follows the clip table with nothing between them.
        assertEquals("--//--copy_list--//----//--item--//--a clip/-/-/data/-/-/false/-/-/data/-/-/2020-01-01 10:00:00"
                + "--//--text_list--//----//--item--//--a memo/-/-/data/-/-/false/-/-/data/-/-/2020-01-02 10:00:00", read(file));
    }

    @Test
    public void importAddsTheMissingRowsBackAndReturnsToMain() throws Exception {
        Rows.insert("board", "clip one");
        Rows.insert("board", "clip two");
        Rows.insert("board_text", "memo one");
        File file = folder.newFile("log.txt");
        export(file);
        // After both tables are emptied and "clip two" is put back, import adds only the missing
        // rows, so board ends with two rows, not three.
        Rows.db().delete("board", null, null);
        Rows.db().delete("board_text", null, null);
        Rows.insert("board", "clip two"); // already present: not added again

        Export_import activity = importFrom(file);
        assertEquals(2, Rows.srcs("board").size());
        assertTrue(Rows.srcs("board").containsAll(List.of("clip one", "clip two")));
        assertEquals(List.of("memo one"), Rows.srcs("board_text"));
        assertFalse(ShadowToast.showedToast(IMPORT_ERROR));
        // A successful import finishes the activity and starts MainActivity.
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void importOfAFileWithoutTheMarkerShowsTheErrorToast() throws Exception {
        File file = folder.newFile("other.txt");
        // The file has an item line but no copy_list marker, so import must show the error toast
        // and insert nothing.
        Files.write(file.toPath(), "--//--item--//--x/-/-/data/-/-/false/-/-/data/-/-/2020-01-01".getBytes(StandardCharsets.UTF_8));

        Export_import activity = Robolectric.buildActivity(Export_import.class).setup().get();
        pick(activity, R.id.button2, Intent.ACTION_OPEN_DOCUMENT, file);
        waitFor(() -> ShadowToast.showedToast(IMPORT_ERROR));
        assertEquals(List.of(), Rows.srcs("board"));
    }

    @Test
    public void importReadsAnExportOfEmptyTablesAndAnItemWithAnEmptyDate() throws Exception {
        // An export of empty tables holds only the two markers, and importing it must not fail.
        File empty = folder.newFile("empty.txt");
        export(empty);
        importFrom(empty);
        assertFalse(ShadowToast.showedToast(IMPORT_ERROR));

        Rows.insert("board", "no date");
        // An empty date must survive the round trip: the row comes back after it was deleted.
        Rows.db().execSQL("update board set date_time = ''");
        File file = folder.newFile("log.txt");
        export(file);
        Rows.db().delete("board", null, null);
        importFrom(file);
        assertEquals(List.of("no date"), Rows.srcs("board"));
    }
}
