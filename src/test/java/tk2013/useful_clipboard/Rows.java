package tk2013.useful_clipboard;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Test helper: rows of the app's tables and of its lists. */
final class Rows {
    private Rows() {}

    static SQLiteDatabase db() {
        return new MemoOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    static long insert(String table, String src) {
        ContentValues values = new ContentValues();
        values.put("src", src);
        if (table.equals("trush")) values.put("cate", "board");
        return db().insert(table, null, values);
    }

    /** The src column of a table, in _id order. */
    static List<String> srcs(String table) {
        List<String> srcs = new ArrayList<>();
        try (Cursor c = db().rawQuery("select src from " + table + " order by _id", null)) {
            while (c.moveToNext()) srcs.add(c.getString(0));
        }
        return srcs;
    }

    /** The "src" of each row a list shows, top first. */
    static List<Object> shown(ListView list) {
        List<Object> shown = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            shown.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("src"));
        }
        return shown;
    }
}
