/*
 * Robolectric tests of link previews in the main screen's clip list. A local HttpServer serves a
 * page with a title and an og:image plus a small PNG, rows are inserted into the board table, and
 * MainActivity is opened on its clip tab. Fetches run off the main thread and post their results
 * to the main looper, so waitFor advances that looper and real time together until the title and
 * image arrive. The tests then check web_title and web_img in the database, ImageCache and each
 * row's title line and image, covering search by title, clearing on edit, an unreachable address
 * and fetching again after an edit. The server field is shared with stopServer, which shuts it
 * after each test.
 */
package tk2013.useful_clipboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LinkPreviewTest {
    private HttpServer server;

    @After
    public void stopServer() {
        // server is null when a test fails before serve(); stop(0) closes it without a grace
        // period.
        if (server != null) server.stop(0);
    }

    /** Serves /page (title and og:image) and /thumb.png on 127.0.0.1; returns the base address. */
    private String serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2 by 2 PNG, so the image address returns bytes that decode to a bitmap.
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The &amp; is expected back as "Tiny & Preview", and the relative og:image "/thumb.png"
        // as the base address plus "/thumb.png".
        byte[] page = ("<html><head><title>Tiny &amp; Preview</title>"
                + "<meta property=\"og:image\" content=\"/thumb.png\"></head><body>x</body></html>")
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, which is read back for the base address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (Object[] route : new Object[][] {{"/page", page}, {"/thumb.png", png.toByteArray()}}) {
            // Each context captures its own body and answers with its exact length.
            byte[] body = (byte[]) route[1];
            server.createContext((String) route[0], exchange -> {
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static MainActivity startOnClipTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Idles the main looper, where the fetch results are posted, until the condition holds (at most 10 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of 50 ms, each advancing the main looper and sleeping so the fetch
        // thread makes progress in real time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    private static List<String> webColumns(String src) {
        try (Cursor c = Rows.db().rawQuery("select web_title, web_img from board where src = ?", new String[] {src})) {
            // With no row for this src the cursor is empty and getString throws.
            c.moveToFirst();
            return List.of(c.getString(0), c.getString(1));
        }
    }

    /** The title line that the clip list shows under a row's text, or null. */
    private static String shownTitle(MainActivity activity, String src) {
        ListView list = activity.findViewById(R.id.listView2);
        int at = Rows.shown(list).indexOf(src);
        // A row that is not shown, or not laid out as a child, gives null.
        return at < 0 || list.getChildAt(at) == null ? null : titleLine(list.getChildAt(at));
    }

    private static String titleLine(View row) {
        TextView line = row.findViewById(R.id.textView2);
        // A hidden title line counts as no title.
        return line.getVisibility() == View.VISIBLE ? line.getText().toString() : null;
    }

    @Test
    public void webAddressGetsTitleAndImageThatSearchFindsAndEditClears() throws Exception {
        String base = serve();
        String url = base + "/page";
        Rows.insert("board", "plain words");
        Rows.insert("board", url);
        MainActivity activity = startOnClipTab();

        // The title and the cached image arrive separately, so both are awaited.
        waitFor(() -> shownTitle(activity, url) != null && ImageCache.getImage(url) != null);
        assertEquals(List.of("Tiny & Preview", base + "/thumb.png"), webColumns(url));
        // A plain-text row is never fetched and its columns stay empty strings.
        assertEquals(List.of("", ""), webColumns("plain words"));
        ListView list = activity.findViewById(R.id.listView2);
        int at = Rows.shown(list).indexOf(url);
        assertEquals("Tiny & Preview", titleLine(list.getChildAt(at)));
        assertEquals(View.VISIBLE, list.getChildAt(at).findViewById(R.id.imageView1).getVisibility());
        // With two rows, 1 - at is the plain row: no title line and a hidden image.
        assertNull(titleLine(list.getChildAt(1 - at)));
        assertEquals(View.GONE, list.getChildAt(1 - at).findViewById(R.id.imageView1).getVisibility());

        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        // Menu item 0 opens search; the text typed next filters the list.
        activity.onOptionsItemSelected(menu.getItem(0));
        ((EditText) activity.findViewById(R.id.editText1)).setText("Tiny &");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        list = activity.findViewById(R.id.listView2);
        // "Tiny &" occurs only in the stored title, not in either row's text, yet the web row is
        // found.
        assertEquals(List.of(url), Rows.shown(list));
        assertEquals("Tiny & Preview", titleLine(list.getChildAt(0)));

        // With the server stopped the page cannot be fetched again, so the cleared state stays in
        // place for the checks.
        server.stop(0);
        // The long press opens the edit dialog, and its positive button saves the row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // Saving the edit empties web_title and web_img and drops the cached image.
        assertEquals(List.of("", ""), webColumns(url));
        assertNull(ImageCache.getImage(url));
    }

    @Test
    public void unreachableAddressLeavesRowAsItIs() throws Exception {
        int closedPort;
        // The socket is closed at once, leaving a port with no listener, so the fetch fails to
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String dead = "http://127.0.0.1:" + closedPort + "/";
        String url = serve() + "/page";
        Rows.insert("board", url);
        Rows.insert("board", dead);
        // The dead row is listed first, so its fetch runs before the page's on the one loader thread.
        Rows.db().execSQL("update board set use_time = '2999-01-01 00:00:00' where src = ?", new Object[] {dead});
        MainActivity activity = startOnClipTab();

        waitFor(() -> shownTitle(activity, url) != null);
        ListView list = activity.findViewById(R.id.listView2);
        // The dead row comes first because of its later use_time.
        assertEquals(List.of(dead, url), Rows.shown(list));
        // The failed fetch stores and caches nothing for the dead row, while the page row queued
        // after it still gets its title.
        assertEquals(List.of("", ""), webColumns(dead));
        assertNull(ImageCache.getImage(dead));
        assertNull(titleLine(list.getChildAt(0)));
        assertNotNull(titleLine(list.getChildAt(1)));
    }

    @Test
    public void editedWebClipGetsItsTitleAndImageBack() throws Exception {
        String url = serve() + "/page";
        Rows.insert("board", url);
        MainActivity activity = startOnClipTab();
        waitFor(() -> shownTitle(activity, url) != null && ImageCache.getImage(url) != null);

        ListView list = activity.findViewById(R.id.listView2);
        // Saving the unchanged clip through the edit dialog clears its preview.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        // With the server still running, the row is fetched again and both title and image come
        // back.
        waitFor(() -> shownTitle(activity, url) != null && ImageCache.getImage(url) != null);
        ListView shown = activity.findViewById(R.id.listView2);
        assertEquals("Tiny & Preview", titleLine(shown.getChildAt(0)));
        assertEquals(View.VISIBLE, shown.getChildAt(0).findViewById(R.id.imageView1).getVisibility());
    }
}
