/*
 * Shows the saved clips of one table as a drag-sortable list and writes the new order back to the
 * database when the user leaves with Back. onCreate picks the table from the "tab_pos" extra and
 * the "page_order" preference. It loads the text and _id of each row into the parallel arrays
 * PREFS and IDS and binds them to the list through SampleAdapter. DragListener reorders both
 * arrays in step while a row is dragged, and mDraggingPosition tells the adapter which row to
 * hide. On Back, dispatchKeyEvent stamps each row with a descending time and returns to
 * MainActivity on the same tab.
 */
package tk2013.useful_clipboard;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsController;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SampleActivity extends AppCompatActivity{

    /**
     * Opened in onCreate and closed in onDestroy; it serves both the initial query and the updates
     * made on Back.
     */
    private SQLiteDatabase mDb;         // DBホルダー


    SampleAdapter mAdapter;
    SortableListView mListView;

    private boolean secret;       // 機密情報ボタンのバックアップ
    /**
     * Tab index received from MainActivity; it selects the table and is passed back unchanged on
     * Back so the same tab reopens.
     */
    private int tab_pos;        // 前の画面再現用
    /**
     * Stays "board" when "page_order" is neither 0 nor 1, because neither branch below then
     * assigns it.
     */
    private String table = "board";          // 現在の画面を表すテーブル表

    private TextView text1;

    /**
     * Position of the row being dragged, or -1 when no drag is in progress; getView hides only the
     * row at this position.
     */
    int mDraggingPosition = -1;


    private SharedPreferences settings;                       // プリファレンス

    // preferenceファイル名
    private static final String PREFERENCES_FILE_NAME  = "PreferencesFile";

    /**
     * Text of each row in display order, with IDS holding the matching _id at the same index; both
     * stay null when the query returns no rows.
     */
    private String[] PREFS;
    private String[] IDS;

    // 起動時の処理
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SdLog.put("ok");

        // Preferenceのインスタンス生成
        settings  = getSharedPreferences(PREFERENCES_FILE_NAME , Context.MODE_PRIVATE);
        secret = settings.getBoolean("secret", false);
        setContentView(R.layout.sort_list);
        // ステータスバーのアイコンを暗色表示にする
        WindowInsetsController controller = getWindow().getInsetsController();
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);

        text1 = (TextView)findViewById(R.id.textView);
        //---ActionBarを表示しない場合---
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
        SdLog.put("ok");
        // DBの準備を行う。
        MemoOpenHelper helper = new MemoOpenHelper(getApplicationContext());
        try{
            mDb = helper.getWritableDatabase();
        }catch(SQLiteException e){
            mDb = helper.getReadableDatabase();
        }

        final Intent intent = getIntent();
        tab_pos = intent.getIntExtra("tab_pos", 0);

        // 表示するテーブルとタイトルを決める
        if (settings.getInt("page_order", 0) == 0) {
            // With page_order 0, tab 0 shows "board_text" and tab 1 shows "board".
            if (tab_pos == 0) {
                table = "board_text";
                text1.setText(getString(R.string.tab2));

            } else if (tab_pos == 1) {
                table = "board";
                text1.setText(getString(R.string.tab1));
            }
        }

        // Page order 1 swaps the tabs, so tab 0 shows "board" and tab 1 shows "board_text".
        if (settings.getInt("page_order", 0) == 1) {
            if (tab_pos == 0) {
                table = "board";
                text1.setText(getString(R.string.tab1));
            } else if (tab_pos == 1) {
                table = "board_text";
                text1.setText(getString(R.string.tab2));
            }
        }

        // The single string goes as-is into the column list of the SQL, so it selects three
        // columns; the loop below reads src at index 0 and _id at index 1.
        String[] array = new String[]{"src,_id,secret"};

        SdLog.put("ok");

        // Outside secret mode only rows whose secret column matches "false" are listed; in secret
        // mode every row is. Both queries are DISTINCT and sorted newest date_time first, the same
        // order that is written back on Back.
        Cursor c;
        // 	機密事項機能があるが、機密に設定しているテキストを表示しない
        if (!secret) {
            // 通常モード
            c = mDb.query(true, table, array, "secret like ?", new String[]{"false"}, null, null, "date_time desc", null);
        } else {
            // 機密事項モード
            c = mDb.query(true, table, array, null, null, null, null, "date_time desc", null);
        }

        // On an empty result moveToFirst returns false; the getCount check below keeps the
        // do-while loop from reading that cursor.
        c.moveToFirst();

        // リスト項目とListViewを対応付けるアダプターを用意する
        if (c.getCount() > 0) {
            // The arrays are sized to the row count, so the loop fills each index once; a null src
            // leaves its PREFS slot null.
            PREFS = new String[c.getCount()];
            IDS = new String[c.getCount()];

            int i = 0;
            do {

                if(c.getString(0) != null){
                    PREFS[i] = c.getString(0);
                }
                IDS[i] = c.getString(1);
                i++;

            } while (c.moveToNext());

            // The adapter and drag listener are set only when there are rows, so mAdapter stays
            // null for an empty table and Back then skips the reordering.
            mAdapter = new SampleAdapter();

            mListView = (SortableListView)findViewById(R.id.list);
            mListView.setDragListener(new DragListener());
            mListView.setSortable(true);
            mListView.setAdapter(mAdapter);

        }

        c.close();

    }

    @Override
    public void onDestroy() {
        mDb.close();
        super.onDestroy();
    }



    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:

                    // 戻るボタン押下時の処理
                    // 戻る場合に並び替え反映処理

                    long ts = System.currentTimeMillis();
                    // Position i gets the current time minus i seconds, so sorting by time
                    // descending reproduces the on-screen order; for example, three rows at
                    // 12:00:10 get 12:00:10, 12:00:09 and 12:00:08. Both use_time and date_time
                    // receive the value, so either column gives the same order.
                    if (mAdapter != null) {
                        for(int i=0; i<mAdapter.getCount(); i++ ){
                            Date dateTime = new Date(ts - i * 1000);
                            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            ContentValues cv = new ContentValues();


                            cv.put("use_time", dateformat.format(dateTime));
                            cv.put("date_time", dateformat.format(dateTime));


                            // IDS moves with PREFS during a drag, so IDS[i] is the _id of the row
                            // shown at position i.
                            String idStr = IDS[i];
                            mDb.update(table, cv, "_id = ?",  new String[]{idStr});
                        }
                    }

                    // インテントのフラグ指定
                    Intent intent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP closes the activities above an existing MainActivity in the task
                    // rather than stacking another copy, and tab_pos makes it show the tab this
                    // screen was opened from.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tab_pos", tab_pos);
                    startActivity(intent);
                    finish();
                    return true;
        }

        }

        return super.dispatchKeyEvent(event);
    }


    /**
     * Reads PREFS directly, so it must only be created after PREFS has been filled; getCount uses
     * the array's length.
     */
    class SampleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return PREFS.length;
        }

        @Override
        public String getItem(int position) {
            return PREFS[position];
        }

        @Override
        public long getItemId(int position) {
            // Returns the position, not the row's _id; the database id is kept in IDS.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);
            }
            TextView textview = (TextView)convertView;

            // Gives every row a fixed height of two text lines.
            textview.setLines(2);

                textview.setText(PREFS[position]);
                // Views are recycled, so visibility is set both ways on every call; otherwise a
                // view hidden for the dragged row could be reused for another row.
                textview.setVisibility(position == mDraggingPosition ? View.INVISIBLE : View.VISIBLE);

            return convertView;
        }

    }

    class DragListener extends SortableListView.SimpleDragListener {

        @Override
        public int onStartDrag(int position) {
            // invalidateViews redraws the visible rows, so the picked-up row is hidden at once.
            mDraggingPosition = position;
            mListView.invalidateViews();
            return position;
        }

        @Override
        public int onDuringDrag(int positionFrom, int positionTo) {
            // A negative index marks a position outside the list, and the drag then stays where it
            // was.
            if (positionFrom < 0 || positionTo < 0) {
                return positionFrom;
            }

            if (positionFrom == positionTo) return positionFrom;

            // Moves the dragged entry by shifting the entries between the two positions; for
            // example, [A,B,C,D] moved from 1 to 3 becomes [A,C,D,B]. IDS gets the same shifts, so
            // each id stays beside its text.
            if (positionFrom < positionTo) {
                String selected = PREFS[positionFrom];
                String selectedId = IDS[positionFrom];
                for (int i = positionFrom; i < positionTo; i++) {
                    PREFS[i] = PREFS[i + 1];
                    IDS[i] = IDS[i + 1];
                }
                PREFS[positionTo] = selected;
                IDS[positionTo] = selectedId;
            } else if (positionFrom > positionTo) {
                String selected = PREFS[positionFrom];
                String selectedId = IDS[positionFrom];
                for (int i = positionFrom; i > positionTo; i--) {
                    PREFS[i] = PREFS[i - 1];
                    IDS[i] = IDS[i - 1];
                }
                PREFS[positionTo] = selected;
                IDS[positionTo] = selectedId;
            }
            // The returned positionTo becomes the next positionFrom, and the hidden row follows
            // the dragged item.
            mDraggingPosition = positionTo;
            mListView.invalidateViews();

            return positionTo;
        }

        @Override
        public boolean onStopDrag(int positionFrom, int positionTo) {
            // Resetting to -1 makes the dropped row visible again.
            mDraggingPosition = -1;
            mListView.invalidateViews();
            return super.onStopDrag(positionFrom, positionTo);
        }
    }

}
