package tk2013.useful_clipboard;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * List adapter for the clip, memo and trash lists: one list_row per map, showing its "src" value.
 * getItem (from SimpleAdapter) returns the row's own map, so callers can cast it back.
 *
 * Link previews: a row whose text is a web address shows its page title (web_title) under the
 * text and its image (ImageCache, keyed by the text) beside it. Without a title, the page is
 * fetched once on a background thread; its title and og:image address are saved into web_title
 * and web_img of the row's table ("table", _id from "ID") and the image is cached. With a title
 * but no cached image, the image is loaded once from web_img. A page that cannot be fetched
 * leaves the row as it is.
 */
public class ImageListAdapter extends SimpleAdapter {
    private static final String TITLE_SRC = "src";
    // One background thread fetches pages and images, in the order the rows ask for them.
    private static final ExecutorService loader = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "link-preview");
        t.setDaemon(true);
        return t;
    });
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern OG_IMAGE = Pattern.compile("(property|name)\\s*=\\s*[\"']og:image[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern CONTENT = Pattern.compile("content\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

    private List<? extends Map<String, String>> list_data;
    private SQLiteDatabase mDb;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Row texts whose page or image this adapter has already asked for.
    private final HashSet<String> requested = new HashSet<String>();

    public ImageListAdapter(Context context,
            List<? extends Map<String, String>> data,
            int resource, String[] from, int[] to, SQLiteDatabase db) {
        super(context, data, resource, from, to);

        list_data = data;
        mDb = db;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // SimpleAdapter inflates or reuses the row; the empty from/to arrays leave it unbound.
        View v = super.getView(position, convertView, parent);
        Map<String, String> row = list_data.get(position);
        String src = row.get(TITLE_SRC);
        String webTitle = row.get("web_title");
        String webImg = row.get("web_img");
        boolean hasTitle = webTitle != null && !webTitle.equals("");
        boolean web = src != null && src.matches("https?://\\S+");

        TextView title = (TextView) v.findViewById(R.id.textView1);
        title.setText(src);
        TextView titleLine = (TextView) v.findViewById(R.id.textView2);
        titleLine.setText(hasTitle ? webTitle : "");
        titleLine.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
        Bitmap bitmap = web ? ImageCache.getImage(src) : null;
        ImageView image = (ImageView) v.findViewById(R.id.imageView1);
        image.setImageBitmap(bitmap);
        image.setVisibility(bitmap != null ? View.VISIBLE : View.GONE);

        if (web && !hasTitle && requested.add(src)) {
            fetchPage(row, src);
        } else if (web && bitmap == null && webImg != null && !webImg.equals("") && requested.add(src)) {
            fetchImage(src, webImg);
        }
        return v;
    }

    private void fetchPage(final Map<String, String> row, final String src) {
        loader.execute(() -> {
            try {
                String page = new String(read(src), StandardCharsets.UTF_8);
                Matcher m = TITLE.matcher(page);
                if (!m.find()) return;
                String pageTitle = Html.fromHtml(m.group(1), Html.FROM_HTML_MODE_LEGACY).toString().trim();
                String img = "";
                Matcher meta = META.matcher(page);
                while (meta.find()) {
                    Matcher content = CONTENT.matcher(meta.group());
                    if (OG_IMAGE.matcher(meta.group()).find() && content.find()) {
                        img = new URL(new URL(src), content.group(1).replace("&amp;", "&")).toString();
                        break;
                    }
                }
                Bitmap bitmap = img.equals("") ? null : loadBitmap(img);
                final String webImg = img;
                handler.post(() -> {
                    if (!mDb.isOpen()) return;
                    ContentValues values = new ContentValues();
                    values.put("web_title", pageTitle);
                    values.put("web_img", webImg);
                    mDb.update(row.get("table"), values, "_id = ?", new String[]{row.get("ID")});
                    row.put("web_title", pageTitle);
                    row.put("web_img", webImg);
                    if (bitmap != null) ImageCache.setImage(src, bitmap);
                    notifyDataSetChanged();
                });
            } catch (IOException e) {
                Log.d("ImageListAdapter", "no preview for " + src + ": " + e);
            }
        });
    }

    private void fetchImage(final String src, final String webImg) {
        loader.execute(() -> {
            Bitmap bitmap = loadBitmap(webImg);
            if (bitmap == null) return;
            handler.post(() -> {
                ImageCache.setImage(src, bitmap);
                notifyDataSetChanged();
            });
        });
    }

    private static Bitmap loadBitmap(String address) {
        try {
            byte[] bytes = read(address);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] read(String address) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
