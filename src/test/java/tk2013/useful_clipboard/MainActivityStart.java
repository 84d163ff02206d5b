/*
 * Renders the main screen under Robolectric's native graphics and reports what it holds. Rows go
 * straight into the database before the activity exists. Each tab is then selected once so that
 * every page's fragment gets built. The fragment manager is then scanned for Fragment1 and
 * Fragment2 so their lists can be printed. Last, the whole window is drawn into an ARGB bitmap the
 * size of the decor view.
 */
package tk2013.useful_clipboard;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.Map;

/**
 * The start, as the host does it: `mvn -q test -Dtest=MainActivityStart` puts a few rows into both tables, builds
 * MainActivity, makes it visible,
 * gives it window focus, prints what the screen shows and saves it as target/main_screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityStart {
    @Test
    public void start() throws Exception {
        // The database is opened through MemoOpenHelper on the Robolectric application, and every
        // row is written before the activity is built.
        android.database.sqlite.SQLiteDatabase db = new MemoOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Each pair is a table name followed by the src text: two rows go to board and one to
        // board_text, and no other column is set.
        for (String[] row : new String[][] {{"board", "a copied line"}, {"board", "another copied line"}, {"board_text", "a memo"}}) {
            ContentValues values = new ContentValues();
            values.put("src", row[1]);
            db.insert(row[0], null, values);
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        MainActivity activity = controller.create().start().resume().visible().windowFocusChanged(true).get();
        // Runs work posted on the main looper by the lifecycle calls, so the tabs and the first
        // page exist before they are read.
        ShadowLooper.idleMainLooper();
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + tabs.getTabAt(i).getText());
        }
        // Selecting every tab in turn, and idling after each, gets the pager to build each page's
        // fragment; a page never shown would have no fragment to print.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            ShadowLooper.idleMainLooper();
        }
        // Goes back to the first tab so the saved picture shows the screen as it opens.
        tabs.getTabAt(0).select();
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The two pages use different list ids: Fragment1 holds listView2 and Fragment2 holds
            // listView1.
            if (fragment instanceof Fragment1) print("clips", fragment.getView().findViewById(R.id.listView2));
            if (fragment instanceof Fragment2) print("memos", fragment.getView().findViewById(R.id.listView1));
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; with NATIVE graphics mode set on the
        // class, drawing fills it with real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main_screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen saved as target/main_screen.png");
    }

    /**
     * Prints the heading, then the src entry of each adapter item, which must be a Map; a null
     * list or adapter prints the heading alone.
     */
    private static void print(String name, ListView list) {
        System.out.println(name + ":");
        if (list == null || list.getAdapter() == null) return;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("  " + ((Map<?, ?>) list.getAdapter().getItem(i)).get("src"));
        }
    }
}
