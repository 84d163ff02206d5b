/*
 * Lists saved clipboard entries from the board or board_text table in a ListView, with a two-item
 * spinner choosing the table. Tapping an entry does one of two things: it inserts the entry into
 * the first edit page's text, or it opens the entry in an inline editor on this page. The three
 * query blocks differ only in the table name and the "table" tag put on each row map, and each
 * builds a fresh ImageListAdapter over the shared mDb handle. The "secret" preference decides
 * whether rows marked secret are listed, and add_pos_b, add_pos and add_pos_cont, shared with
 * EditMoreActivity through PreferencesFile, decide how a tap is handled.
 */
package tk2013.useful_clipboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditFragment2 extends Fragment {

    /**
     * Opened once in onCreateView and shared by every query here and by each ImageListAdapter
     * built from those queries.
     */
    private SQLiteDatabase mDb;
    private ImageListAdapter il_adapter;
    /**
     * Public because EditMoreActivity's second copy button reads its text and selection through
     * the pager adapter; it stays hidden until a row is tapped while insert mode is off.
     */
    public EditText edittext;
    private ArrayAdapter<String> adapter_app;
    private Spinner spinner_1;
    private ListView listView,listView2;
    private AlertDialog alertDialog;
    private AlertDialog dialog;
    /**
     * secret is read only in onCreateView, so changing the preference takes effect in refresh_list
     * and refresh_list2 only after the view is rebuilt.
     */
    private boolean secret, after_choose;
    private Button button1,button01;
    private static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    /**
     * The cast in onCreateView means this fragment must be hosted by EditMoreActivity; the field
     * is used to reach the first page's text box and the pager.
     */
    private EditMoreActivity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //  Viewのレイアウトをここで指定する。
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_fragment2, container, false);
        activity = (EditMoreActivity) getActivity();

        Log.d("Flag2","create");

        MemoOpenHelper hlpr=new MemoOpenHelper(getContext());
        // If a writable handle cannot be opened, a readable one is requested instead, so mDb is
        // never left unset by that exception.
        try {
            mDb = hlpr.getWritableDatabase();
        } catch (SQLiteException e) {
            mDb = hlpr.getReadableDatabase();
        }

        spinner_1 = (Spinner)view.findViewById(R.id.spinner);
        listView=(ListView)view.findViewById(R.id.listView);
        edittext=view.findViewById(R.id.editText4);
        button1 = (Button)view.findViewById(R.id.button1);


        // プリファレンスをメンバ変数として取得
        settings = getContext().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        Boolean inst = settings.getBoolean("inst", false);
        editor = settings.edit();
        secret = settings.getBoolean("secret", false);
        after_choose = settings.getBoolean("after_choose", true);

        // The inline editor and its cancel button start hidden, so the list is what shows first.
        edittext.setVisibility(View.GONE);
        button1.setVisibility(View.GONE);

        adapter_app = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item);
        adapter_app.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter_app.clear();
        // The order of these two add calls fixes the spinner positions: 0 loads board and 1 loads
        // board_text in the listener below.
        adapter_app.add(getText(R.string.tab1).toString());
        adapter_app.add(getText(R.string.tab2).toString());
        spinner_1.setAdapter(adapter_app);



        // This is a single array element holding a comma-separated column list that goes straight
        // after SELECT, so the cursor gets five columns and getString(0) to getString(4) below
        // follow this order.
        String [] sqlSelect = {"src,_id,secret,web_title,web_img"};
        // With the bound value "false", LIKE matches only rows whose secret column reads false
        // (ignoring ASCII case), which keeps entries marked secret out of the list.
        String sqlWhere = "secret like ?";
        String [] sqlArray = {"false"};
        String sqlGroupBy = null;
        String sqlHaving = null;
        String sqlOrderBy = "date_time desc";
        String sqlLimit = null;

        Cursor cursor;
        // When the secret preference is on, no WHERE clause is passed, so secret rows are listed
        // too.
        if(!secret) {
            // Distinct compares all five selected columns together, including _id.
            cursor = mDb.query(true,		//重複する行を削除する場合は true を指定（基本的にtrueでよい）
                    "board",
                    sqlSelect,
                    sqlWhere,
                    sqlArray, sqlGroupBy, sqlHaving,
                    sqlOrderBy,		//並び替え（ORDER BY句）
                    sqlLimit);		//検索結果の取得数を制限する場合に指定する
        }
        else {
            cursor = mDb.query(true,		//重複する行を削除する場合は true を指定（基本的にtrueでよい）
                    "board",
                    sqlSelect,
                    null,
                    null, sqlGroupBy, sqlHaving,
                    sqlOrderBy,		//並び替え（ORDER BY句）
                    sqlLimit);		//検索結果の取得数を制限する場合に指定する
        }

        /* カーソル操作の準備１（リストの一番上に移動する） */
        cursor.moveToFirst();


        // リストビューに表示する項目を格納するArrayList
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // This first map is never added; each kept row gets its own new map so list entries share
        // no state.
        Map<String, String> item = new HashMap<>();

        // moveToFirst returns false on an empty cursor, so this count check stops the do-while
        // from reading a row that is not there.
        if(cursor.getCount()>0){					//レコードが1件以上ある場合のみループを実行
            do {
                // Rows with a null src are skipped, so the list can be shorter than the cursor
                // count.
                if(cursor.getString(0)!=null){
                    Log.d("Flag2",cursor.getString(0));
                    item = new HashMap<>();
                    item.put("src", cursor.getString(0));
                    item.put("ID",cursor.getString(1));
                    item.put("secret",cursor.getString(2));
                    item.put("web_title",cursor.getString(3));
                    item.put("web_img",cursor.getString(4));
                    // Records which table the row's ID belongs to; refresh_list2 tags its rows
                    // with board_text instead.
                    item.put("table","board");
                    list.add(item);
                }
            } while (cursor.moveToNext());		//カーソルの次の行に移動。データが無ければfalseが返る
        }

        // カーソルを閉じてメモリを解放
        cursor.close();

        // The empty from and to arrays give ImageListAdapter no column-to-view pairs.
        String[] from = {};
        int[] to = {};
        il_adapter = new ImageListAdapter(getContext(),
                list,
                R.layout.list_row,
                from,
                to,
                mDb);

        listView.setAdapter(il_adapter);

        spinner_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than 0 or 1 does nothing, which cannot happen while the
                // adapter holds only two entries.
                switch(position){
                    case 0:
                        refresh_list();
                        break;
                    case 1:
                        refresh_list2();
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // 何も選択されなかったときの動作
            }

        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                @SuppressWarnings("unchecked")
                Map<String, String> item = (Map<String, String>) listView.getItemAtPosition(position);
                // add_pos_b switches a tap into insert mode: the entry goes into the first page's
                // text instead of the inline editor here.
                if(settings.getBoolean("add_pos_b", false)){
                    String cont = activity.adapter.editfragment1.edittext.getText().toString();

                    // add_pos 0 puts the entry before the existing text, 1 puts it at character
                    // offset add_pos_cont, and 2 appends it; any other value leaves the text
                    // unchanged but still switches pages.
                    switch(settings.getInt("add_pos",0)){
                        // 先頭
                        case 0:activity.adapter.editfragment1.edittext.setText(item.get("src").toString() + "\n" + cont);break;
                        // 指定位置
                        case 1:
                            // For example, with cont "abcd", add_pos_cont 2 and src "X", the
                            // result is "ab\nX\ncd", split by the two substring calls at the same
                            // stored offset; an offset past the end of cont inserts at the end.
                            activity.adapter.editfragment1.edittext.setText(cont.substring(0,Math.min(settings.getInt("add_pos_cont",0),cont.length()))
                                    +"\n"
                                    +item.get("src").toString() + "\n"
                                    + cont.substring(Math.min(settings.getInt("add_pos_cont",0),cont.length())));break;
                        // 最後
                        case 2:activity.adapter.editfragment1.edittext.setText(cont + "\n" + item.get("src").toString());break;
                    }
                    // Switches the pager to page 0 so the first edit page, now holding the
                    // inserted text, is shown.
                    activity.pager.setCurrentItem(0);
                }else {

                    // Outside insert mode the list is swapped for the editor holding the entry's
                    // src, so the activity's second copy button can copy a selected part of it.
                    edittext.setVisibility(View.VISIBLE);
                    button1.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    edittext.setText(item.get("src").toString());
                }



            }
        });


        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // EdiText入力がキャンセルされたとき
                edittext.setVisibility(View.GONE);
                button1.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                edittext.setText("");
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("resume","fragment2");
        // In insert mode the board_text list is selected, and the spinner listener then calls
        // refresh_list2.
        if(settings.getBoolean("add_pos_b", false)){
            spinner_1.setSelection(1);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        Log.d("pause","fragment2");
    }

    @Override
    public void onDestroyView() {
        mDb.close();
        super.onDestroyView();
    }

    /**
     * Rebuilds the board list with the same query and mapping as the initial load, replacing the
     * adapter rather than updating the old one.
     */
    void refresh_list(){
        String [] sqlSelect = {"src,_id,secret,web_title,web_img"};
        String sqlWhere = "secret like ?";
        String [] sqlArray = {"false"};
        String sqlGroupBy = null;
        String sqlHaving = null;
        String sqlOrderBy = "date_time desc";
        String sqlLimit = null;

        Cursor cursor;
        if(!secret) {
            cursor = mDb.query(true,		//重複する行を削除する場合は true を指定（基本的にtrueでよい）
                    "board",
                    sqlSelect,
                    sqlWhere,
                    sqlArray, sqlGroupBy, sqlHaving,
                    sqlOrderBy,		//並び替え（ORDER BY句）
                    sqlLimit);		//検索結果の取得数を制限する場合に指定する
        }
        else {
            cursor = mDb.query(true,		//重複する行を削除する場合は true を指定（基本的にtrueでよい）
                    "board",
                    sqlSelect,
                    null,
                    null, sqlGroupBy, sqlHaving,
                    sqlOrderBy,		//並び替え（ORDER BY句）
                    sqlLimit);		//検索結果の取得数を制限する場合に指定する
        }

        /* カーソル操作の準備１（リストの一番上に移動する） */
        cursor.moveToFirst();


        // リストビューに表示する項目を格納するArrayList
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Map<String, String> item = new HashMap<>();

        if(cursor.getCount()>0){					//レコードが1件以上ある場合のみループを実行
            do {
                if(cursor.getString(0)!=null){
                    item = new HashMap<>();
                    item.put("src", cursor.getString(0));
                    item.put("ID",cursor.getString(1));
                    item.put("secret",cursor.getString(2));
                    item.put("web_title",cursor.getString(3));
                    item.put("web_img",cursor.getString(4));
                    item.put("table","board");
                    list.add(item);
                }
            } while (cursor.moveToNext());		//カーソルの次の行に移動。データが無ければfalseが返る
        }

        // カーソルを閉じてメモリを解放
        cursor.close();

        String[] from = {};
        int[] to = {};
        il_adapter = new ImageListAdapter(getContext(),
                list,
                R.layout.list_row,
                from,
                to,
                mDb);

        listView.setAdapter(il_adapter);
    }


    /**
     * Differs from refresh_list only in reading board_text and tagging each map with that table
     * name.
     */
    void refresh_list2(){
        String [] sqlSelect = {"src,_id,secret,web_title,web_img"};
        String sqlWhere = "secret like ?";
        String [] sqlArray = {"false"};
        String sqlGroupBy = null;
        String sqlHaving = null;
        String sqlOrderBy = "date_time desc";
        String sqlLimit = null;

        Cursor cursor;
        if(!secret) {
            cursor = mDb.query(true,		//重複する行を削除する場合は true を指定（基本的にtrueでよい）
                    "board_text",
                    sqlSelect,
                    sqlWhere,
                    sqlArray, sqlGroupBy, sqlHaving,
                    sqlOrderBy,		//並び替え（ORDER BY句）
                    sqlLimit);		//検索結果の取得数を制限する場合に指定する
        }
        else {
            cursor = mDb.query(true,		//重複する行を削除する場合は true を指定（基本的にtrueでよい）
                    "board_text",
                    sqlSelect,
                    null,
                    null, sqlGroupBy, sqlHaving,
                    sqlOrderBy,		//並び替え（ORDER BY句）
                    sqlLimit);		//検索結果の取得数を制限する場合に指定する
        }

        /* カーソル操作の準備１（リストの一番上に移動する） */
        cursor.moveToFirst();


        // リストビューに表示する項目を格納するArrayList
        ArrayList<Map<String, String>> list = new ArrayList<>();
        Map<String, String> item = new HashMap<>();

        if(cursor.getCount()>0){					//レコードが1件以上ある場合のみループを実行
            do {
                if(cursor.getString(0)!=null){
                    item = new HashMap<>();
                    item.put("src", cursor.getString(0));
                    item.put("ID",cursor.getString(1));
                    item.put("secret",cursor.getString(2));
                    item.put("web_title",cursor.getString(3));
                    item.put("web_img",cursor.getString(4));
                    // Click handling uses this tag to tell entries from this table apart from
                    // board entries, since both carry an ID.
                    item.put("table","board_text");
                    list.add(item);
                }
            } while (cursor.moveToNext());		//カーソルの次の行に移動。データが無ければfalseが返る
        }

        // カーソルを閉じてメモリを解放
        cursor.close();

        String[] from = {};
        int[] to = {};
        il_adapter = new ImageListAdapter(getContext(),
                list,
                R.layout.list_row,
                from,
                to,
                mDb);

        listView.setAdapter(il_adapter);
    }


}
