package tk2013.useful_clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsMemoAndClipTabsWithTheirRows() {
        Context context = RuntimeEnvironment.getApplication();
        Rows.insert("board", "a clip");
        Rows.insert("board_text", "a memo");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();

        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals(context.getString(R.string.tab2), tabs.getTabAt(0).getText().toString());
        assertEquals(context.getString(R.string.tab1), tabs.getTabAt(1).getText().toString());
        assertEquals(List.of("a memo"), Rows.shown(activity.findViewById(R.id.listView1)));
        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("a clip"), Rows.shown(activity.findViewById(R.id.listView2)));

        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(1));
        assertEquals(1, activity.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE).getInt("db_test0", 0));
        AlertDialog info = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(context.getString(R.string.info_title1), shadowOf(info).getTitle().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE).getInt("info", 0));
    }
}
