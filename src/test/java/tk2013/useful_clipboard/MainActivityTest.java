package tk2013.useful_clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsMemoAndClipTabsWithTheirRows() {
        Context context = RuntimeEnvironment.getApplication();
        android.database.sqlite.SQLiteDatabase db = new MemoOpenHelper(context).getWritableDatabase();
        ContentValues clip = new ContentValues();
        clip.put("src", "a clip");
        db.insert("board", null, clip);
        ContentValues memo = new ContentValues();
        memo.put("src", "a memo");
        db.insert("board_text", null, memo);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(context.getString(R.string.tab2), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.tab1), tabs.getTabAt(1).getText().toString());
        assertEquals("a memo", firstRow(activity.findViewById(R.id.listView1)));
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals("a clip", firstRow(activity.findViewById(R.id.listView2)));

        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertEquals(1, activity.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE).getInt("db_test0", 0));
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.info_title1), shadowOf(info).getTitle().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE).getInt("info", 0));
    }

    private static Object firstRow(ListView list) {
        return ((Map<?, ?>) list.getAdapter().getItem(0)).get("src");
    }
}
