/*
 * Tests the app's background parts under Robolectric: ImageService, Change_Clipboard,
 * Change_Clipboard_sec, Auto_regist_Service, the boot receiver and the widget. Each service is
 * built with create and startCommand. The system clipboard is then changed through copy, which
 * idles the main looper so clipboard listeners run. Results are checked in the board and
 * board_text rows via Rows, in notifications, in the "PreferencesFile" preferences, and in views
 * added to the window manager. Floating views get synthetic touches at y 100, and a long press is
 * made by advancing the looper clock with the finger down.
 */
package tk2013.useful_clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    /**
     * JUnit builds a new instance for each test, so these fields are fetched again for every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE);
    private final ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);

    private void copy(String text) {
        // The clip label "t" is arbitrary. Idling delivers the primary-clip-changed callbacks
        // before the caller checks anything.
        clipboard.setPrimaryClip(ClipData.newPlainText("t", text));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Only x varies. The looper is not idled here, so callers control the timing that long presses
     * depend on.
     */
    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 100, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static void tap(View view) {
        // Down and up at the same spot, with no looper time in between, make a tap.
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_UP, 10);
    }

    /** The one view the service added to the window manager. */
    private View floatingView() {
        // Exactly one view is required, so a service that added none or several fails here.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, views.size());
        return views.get(0);
    }

    private Notification notification(int id) {
        // Returns the posted notification with this id, or null if none was posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Copies "a_b" and "50% off" next to stored "axb" and "50x off", which a LIKE match would take for them. */
    private void copyTextThatLikeWouldMatch() {
        // "_" and "%" are LIKE wildcards. A LIKE match would take "a_b" for "axb" and "50% off"
        // for "50x off". Instead, the memo table must stay unchanged and both copies must be added
        // to board after "axb".
        Rows.insert("board_text", "50x off");
        Rows.insert("board", "axb");
        copy("a_b");
        copy("50% off");
        assertEquals(List.of("50x off"), Rows.srcs("board_text"));
        assertEquals(List.of("axb", "a_b", "50% off"), Rows.srcs("board"));
    }

    /** How many rows were ever inserted into board. */
    private long boardInserts() {
        // sqlite_sequence holds the largest _id AUTOINCREMENT has handed out for board. With ids
        // starting at 1, that is the number of inserts, even if rows were removed.
        return DatabaseUtils.longForQuery(Rows.db(), "select seq from sqlite_sequence where name = 'board'", null);
    }

    private int px(int dp) {
        // Converts dp to pixels, rounding; for example, 50 dp at density 1.5 gives 75.
        return Math.round(dp * app.getResources().getDisplayMetrics().density);
    }

    @Test
    public void imageServiceShowsNoteCyclesSizeSnapsAndOffersMenu() {
        // The tag color is "blue", yet the text is expected to be white.
        prefs.edit().putString("tag_color", "blue").putString("text_tag", "my note").commit();
        ImageService service = Robolectric.buildService(ImageService.class,
                new Intent(app, ImageService.class).putExtra("text_tag", "my note")).create().startCommand(0, 1).get();
        // A foreground notification shows the service was started in the foreground.
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        View note = floatingView();
        TextView text = note.findViewById(R.id.textView1);
        assertEquals("my note", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());

        // Taps cycle three sizes from level 0: level 1 gives 50 dp, level 2 gives 200 dp, level 0
        // gives 295 dp, then back to 50 dp. Each level is stored as disp_level.
        int[] widths = {50, 200, 295, 50};
        int[] levels = {1, 2, 0, 1};
        for (int i = 0; i < widths.length; i++) {
            tap(note);
            assertEquals(px(widths[i]), text.getLayoutParams().width);
            assertEquals(levels[i], prefs.getInt("disp_level", -1));
        }

        // a drag moves the note; lifting snaps it to the nearer edge
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) note.getLayoutParams();
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The note starts at x equal to the screen width.
        assertEquals(width, params.x);
        // A drag moves x by the finger's delta. From width-10 to 40, x goes from width to width +
        // 40 - (width - 10) = 50.
        touch(note, MotionEvent.ACTION_DOWN, width - 10);
        touch(note, MotionEvent.ACTION_MOVE, 40);
        assertEquals(50, ((WindowManager.LayoutParams) note.getLayoutParams()).x);
        // Lifting at x 40 snaps to 0. The next drag to the right side snaps back to width.
        touch(note, MotionEvent.ACTION_UP, 40);
        assertEquals(0, ((WindowManager.LayoutParams) note.getLayoutParams()).x);
        touch(note, MotionEvent.ACTION_DOWN, 10);
        touch(note, MotionEvent.ACTION_MOVE, width - 10);
        touch(note, MotionEvent.ACTION_UP, width - 10);
        assertEquals(width, ((WindowManager.LayoutParams) note.getLayoutParams()).x);

        // long press: copy puts the note on the clipboard, toasts and stores "past"
        int longPress = ViewConfiguration.getLongPressTimeout();
        touch(note, MotionEvent.ACTION_DOWN, 10);
        // Advancing the clock by the long-press timeout with the finger down opens the menu
        // dialog. Its neutral button is the copy action.
        ShadowLooper.idleMainLooper(longPress, TimeUnit.MILLISECONDS);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        menu.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        // The finger is lifted only after the menu action, which closes the gesture.
        touch(note, MotionEvent.ACTION_UP, 10);
        assertEquals("my note", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("\"my note\"" + app.getString(R.string.is_copied), ShadowToast.getTextOfLatestToast());
        assertEquals("my note", prefs.getString("past", ""));

        // long press: delete stops the note, clears text_tag and starts Change_Clipboard
        touch(note, MotionEvent.ACTION_DOWN, 10);
        // In the menu, the positive button deletes the note: the service stops itself, text_tag
        // becomes "" and Change_Clipboard is started.
        ShadowLooper.idleMainLooper(longPress, TimeUnit.MILLISECONDS);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("", prefs.getString("text_tag", null));
        assertEquals(new ComponentName(app, Change_Clipboard.class), shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void imageServiceRecordsClipboardChanges() {
        Rows.insert("board_text", "memo a");
        Rows.insert("board_text", "memo b");
        Rows.insert("board", "clip");
        Robolectric.buildService(ImageService.class, new Intent(app, ImageService.class)).create().startCommand(0, 1);

        // Copying a stored memo moves it to the end of the _id order. Copying stored board text
        // adds no duplicate.
        copy("memo a");
        copy("clip");
        // With copied_word equal to the next copy, notification 1 shows it quoted with a space
        // after it, and copied_word is then cleared.
        prefs.edit().putString("copied_word", "fresh").commit();
        copy("fresh");
        assertEquals(List.of("memo b", "memo a"), Rows.srcs("board_text"));
        assertEquals(List.of("clip", "fresh"), Rows.srcs("board"));
        assertEquals("\"fresh\" ", notification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("", prefs.getString("copied_word", null));
    }

    @Test
    public void imageServiceMatchesCopiedTextExactlyAndStopsRecordingWhenDestroyed() {
        ServiceController<ImageService> service = Robolectric.buildService(ImageService.class, new Intent(app, ImageService.class)).create().startCommand(0, 1);
        copyTextThatLikeWouldMatch();
        // After destroy, the service no longer records copies.
        service.destroy();
        copy("after stop");
        assertFalse(Rows.srcs("board").contains("after stop"));
    }

    @Test
    public void memoRecordedByImageServiceIsOnTopOfTheMainListOutsideUtc() {
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is ahead of UTC, so a local time one minute ago still reads later than the current
        // UTC time.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            // used a minute ago in local time, which is still later than now in UTC
            String earlier = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    .format(new Date(System.currentTimeMillis() - 60000));
            String insert = "insert into board_text (src, date_time, use_time) values (?, ?, ?)";
            Rows.db().execSQL(insert, new Object[] {"memo a", "2000-01-01 00:00:00", "2000-01-01 00:00:00"});
            Rows.db().execSQL(insert, new Object[] {"used", earlier, earlier});
            Robolectric.buildService(ImageService.class, new Intent(app, ImageService.class)).create().startCommand(0, 1);

            copy("memo a");
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            // The just-copied memo must be shown above "used". A UTC stamp on it would read hours
            // earlier than "used" and sort below it.
            assertEquals(List.of("memo a", "used"), Rows.shown(activity.findViewById(R.id.listView1)));
        } finally {
            // Restores the default zone so later tests run in their usual zone.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void bootStartsChangeClipboardWhichStampsEachCopy() {
        // The boot broadcast makes the receiver start Change_Clipboard. The test then builds the
        // service from that same intent.
        new receiver_power().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, Change_Clipboard.class), started.getComponent());

        Change_Clipboard service = Robolectric.buildService(Change_Clipboard.class, started).create().startCommand(0, 1).get();
        assertEquals(app.getString(R.string.push_to_clip),
                shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        long before = System.currentTimeMillis();
        copy("anything");
        // Each copy stores copied_time, and it must be no earlier than just before the copy.
        assertTrue(prefs.getLong("copied_time", 0) >= before);
    }

    @Test
    public void changeClipboardWithTheNotificationOffStillStartsInTheForeground() {
        // Even with the notification turned off, the service must still start in the foreground.
        prefs.edit().putBoolean("disp", false).commit();
        // start only queues the service intent, and the test builds the service from it.
        Change_Clipboard.start(app);
        Change_Clipboard service = Robolectric.buildService(Change_Clipboard.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }

    @Test
    public void widgetShowsItsLayoutAndIsRefreshedFromWidgetUtils() throws Exception {
        ComponentName provider = new ComponentName(app, NewAppWidget.class);
        // The provider's metadata must point at new_app_widget_info.
        assertEquals(R.xml.new_app_widget_info, app.getPackageManager()
                .getReceiverInfo(provider, PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));

        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // the host starts from a placeholder; onUpdate applies the widget's layout
        int id = shadowOf(manager).createWidget(NewAppWidget.class, R.layout.list_row);
        TextView text = shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_text);
        assertEquals(app.getString(R.string.app_name), text.getText().toString());

        // With the text made stale and views recreated on each update, only a real update can
        // bring app_name back.
        text.setText("stale");
        shadowOf(manager).setAlwaysRecreateViewsDuringUpdate(true);
        WidgetUtils.placeNewWidgetOnHomeScreen(app, NewAppWidget.class);
        text = shadowOf(manager).getViewFor(id).findViewById(R.id.appwidget_text);
        assertEquals(app.getString(R.string.app_name), text.getText().toString());
        // placeNewWidgetOnHomeScreen is expected to send ACTION_APPWIDGET_UPDATE addressed to the
        // provider.
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(provider, update.getComponent());
    }

    @Test
    public void changeClipboardSecRecordsCopiesAndNotifies() {
        Rows.insert("board_text", "memo a");
        Rows.insert("board_text", "memo b");
        Robolectric.buildService(Change_Clipboard_sec.class, new Intent(app, Change_Clipboard_sec.class)).create().startCommand(0, 1);

        // Copying a stored memo moves it to the end. New text becomes a board row and is shown in
        // notification 0.
        copy("memo a");
        copy("new clip");
        assertEquals(List.of("memo b", "memo a"), Rows.srcs("board_text"));
        assertEquals(List.of("new clip"), Rows.srcs("board"));
        assertEquals("new clip", notification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void changeClipboardSecMatchesCopiedTextExactly() {
        Robolectric.buildService(Change_Clipboard_sec.class, new Intent(app, Change_Clipboard_sec.class)).create().startCommand(0, 1);
        copyTextThatLikeWouldMatch();
    }

    @Test
    public void changeClipboardSecAlarmStartsItAndUsesImmutablePendingIntentsAndTheAppChannel() throws Exception {
        Robolectric.buildService(Change_Clipboard_sec.class, new Intent(app, Change_Clipboard_sec.class)).create().startCommand(0, 1);
        copy("new clip");
        // The alarm's PendingIntent uses UPDATE_CURRENT with IMMUTABLE, and sending it starts
        // Change_Clipboard_sec again.
        PendingIntent alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, shadowOf(alarm).getFlags());
        alarm.send();
        assertEquals(new ComponentName(app, Change_Clipboard_sec.class), shadowOf(app).getNextStartedService().getComponent());
        Notification shown = notification(0);
        // The notification's content intent uses the same flags and is posted on "channel_id",
        // which must exist.
        assertEquals(PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE, shadowOf(shown.contentIntent).getFlags());
        assertEquals("channel_id", shown.getChannelId());
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("channel_id"));
    }

    @Test
    public void autoRegistServiceRecordsCopiesAfterATapOnItsButton() {
        Rows.insert("board_text", "memo a");
        Rows.insert("board_text", "memo b");
        Auto_regist_Service service = Robolectric.buildService(Auto_regist_Service.class,
                new Intent(app, Auto_regist_Service.class)).create().startCommand(0, 1).get();
        // Before the floating button is tapped, copies are not recorded.
        copy("before tap");
        assertEquals(List.of(), Rows.srcs("board"));

        // After a tap, a copied memo moves to the end and new text becomes a board row.
        tap(floatingView());
        copy("memo a");
        copy("new clip");
        assertEquals(List.of("memo b", "memo a"), Rows.srcs("board_text"));
        assertEquals(List.of("new clip"), Rows.srcs("board"));
        // no copied word stored: the notification tells of the update and its time
        assertTrue(shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT)
                .toString().startsWith(app.getString(R.string.has_been_updated) + "("));
    }

    @Test
    public void autoRegistServiceMatchesCopiedTextExactlyAndRecordsEachCopyOnce() {
        ServiceController<Auto_regist_Service> service = Robolectric.buildService(Auto_regist_Service.class,
                new Intent(app, Auto_regist_Service.class)).create().startCommand(0, 1);
        // Three taps still record each copy once. The three inserts are "axb" plus the two copies.
        tap(floatingView());
        tap(floatingView());
        tap(floatingView());
        copyTextThatLikeWouldMatch();
        assertEquals(3, boardInserts());
        // After destroy, a further copy adds no insert, so the count stays at 3.
        service.destroy();
        copy("after stop");
        assertEquals(3, boardInserts());
    }
}
