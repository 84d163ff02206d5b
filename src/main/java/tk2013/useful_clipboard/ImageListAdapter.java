package tk2013.useful_clipboard;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * List adapter for the clip, memo and trash lists: one list_row per map, showing its "src" value.
 * getItem (from SimpleAdapter) returns the row's own map, so callers can cast it back.
 */
public class ImageListAdapter extends SimpleAdapter {
    private static final String TITLE_SRC = "src";

    private List<? extends Map<String, String>> list_data;
    // Kept for the link previews, which will save web_title and web_img into the row's table.
    @SuppressWarnings("unused")
    private SQLiteDatabase mDb;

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

        TextView title = (TextView) v.findViewById(R.id.textView1);
        title.setText(list_data.get(position).get(TITLE_SRC));

        return v;
    }
}
