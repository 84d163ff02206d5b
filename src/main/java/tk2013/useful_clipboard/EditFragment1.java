/*
 * A fragment of EditMoreActivity for editing one saved clipboard entry. Its text field is filled
 * from the activity's item_text. One button overwrites the board_text row with the activity's
 * item_id and another saves the text as a new row; both then open MainActivity on tab 0. A third
 * replaces text using two fields of the activity. A fourth stores where a sentence should be added
 * and moves the pager to page 1. The database is opened in onCreateView and closed in
 * onDestroyView. refresh_list fills the list from the board table.
 */
package tk2013.useful_clipboard;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class EditFragment1 extends Fragment  {

    public EditText edittext;
    public Button button_3;
    public Button button_4;
    private ListView listView;
    /**
     * Cast in onCreateView, so the fragment must be hosted by an EditMoreActivity, or the cast
     * throws ClassCastException.
     */
    private EditMoreActivity activity;
    private AlertDialog dialog;
    private ClipboardManager cm;
    private ClipboardManager cb;
    private AlertDialog alertDialog;
    private static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    public SQLiteDatabase mDb;
    private SharedPreferences.Editor editor;
    private SharedPreferences settings;
    /**
     * When false, refresh_list shows only rows whose secret column matches "false".
     */
    private boolean secret;
    private boolean after_choose;
    private Button button_1;
    private Button button_2;
    private int number = 0;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup parent, Bundle args) {
        View rootView = inflater.inflate(
                R.layout.edit_fragment1, parent, false);


        Log.d("Flag1", "create");

        activity=(EditMoreActivity) getActivity();
        // Opened on every view creation and closed in onDestroyView, so each view lifecycle gets
        // its own handle.
        MemoOpenHelper helper = new MemoOpenHelper(getContext());
        try {
            mDb = helper.getWritableDatabase();
        } catch (SQLiteException e) {

            mDb = helper.getReadableDatabase();
        }

        settings = getContext().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        Boolean inst = settings.getBoolean("inst",false);
        secret = settings.getBoolean("secret",false);
        after_choose = settings.getBoolean("after_choose",true);



        edittext = (EditText)rootView.findViewById(R.id.editText1);
        button_1 = (Button)rootView.findViewById(R.id.button1);
        button_2 = (Button)rootView.findViewById(R.id.button2);
        button_3 = (Button)rootView.findViewById(R.id.button3);
        button_4 = (Button)rootView.findViewById(R.id.button4);

        button_3.setEnabled(false);
        edittext.setText(activity.item_text);



        Log.d("Flag1", "create_end");
        button_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String text = edittext.getText().toString();

                Log.d("test__", "ok3");

                ContentValues values1 =new ContentValues();

                values1.put("src", text);
                // secret is stored as the string "false", the same value refresh_list filters on.
                values1.put("secret", "false");
                values1.put("web_title","");
                values1.put("web_img","");
                values1.put("date_time",getDateTime());

                //更新メソッド
                mDb.update("board_text", values1, "_id = ?", new String[]{activity.item_id});
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("tab_pos",0);
                startActivity(intent);

            }});

        button_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String text = edittext.getText().toString();

                ContentValues values2 =new ContentValues();
                values2.put("src",text);
                values2.put("date_time",getDateTime());
                // A new row is inserted and the original row is left as it was, so both remain.
                mDb.insert("board_text",null,values2);

                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("tab_pos",0);
                startActivity(intent);

            }});


        button_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String key = edittext.getText().toString();

                // String.replace swaps every literal occurrence, with no regex. For example,
                // "a-b-c" with "-" and "+" gives "a+b+c", and an empty target gives "+a+b+c+".
                key = key.replace(activity.edittext2.getText(),activity.edittext3.getText());

                edittext.setText(key);
            }});


        button_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final CharSequence[] items = new CharSequence[]{getText(R.string.add_sentence_before), getText(R.string.add_sentence_cursor), getText(R.string.add_sentence_after)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.add_sentence));
                builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Log.d("Selected Option", items[which].toString());

                        // which is 0, 1 or 2, indexing before, at the cursor and after in items.
                        // commit stores it and the cursor position synchronously before the pager
                        // moves to page 1.
                        editor.putInt("add_pos", which);
                        editor.putInt("add_pos_cont",activity.adapter.editfragment1.edittext.getSelectionStart());
                        editor.putBoolean("add_pos_b",true);
                        editor.commit();
                        Toast.makeText(getActivity(), "ok", Toast.LENGTH_SHORT).show();
                        activity.pager.setCurrentItem(1);
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });




        return rootView;
    }




    @Override
    public void onResume(){
        super.onResume();
        Log.d("resume","fragment1");
        // Each time this page resumes, the add request set by button_4 is cleared, so it lasts
        // only until the user comes back here.
        editor.putBoolean("add_pos_b",false);
        editor.commit();

    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d("pause","fragment1");
    }

    @Override
    public void onDestroyView(){
        // Closed before the superclass call, ending the handle opened in onCreateView.
        mDb.close();
        super.onDestroyView();
    }

    /**
     * Reads distinct board rows, newest first, as src, _id and secret, passed in one column
     * string. Rows with a null src are skipped. Each row becomes a map with keys src, ID and
     * secret, and the maps are handed to ImageListAdapter with the same database handle.
     */
    public void refresh_list(){

        StringBuilder sb = new StringBuilder();
        sb.append("src");
        sb.append(",_id");
        sb.append(",secret");

        final String sic = new String(sb);
        String[] field2 = {sic};
        Cursor cursor;
        if(secret==false){
         // In SQLite, LIKE without wildcards works as case-insensitive equality for ASCII. A row
         // with secret "true" is left out, while "False" would be kept.
         cursor = mDb.query(true, "board", field2,
                "secret like ?",new String[]{"false"} ,null, null, "date_time desc",null);}else{
            cursor = mDb.query(true, "board", field2,
                    null,null ,null, null, "date_time desc",null);
        }
//ソートをしてからスタートにする
        cursor.moveToFirst();
        ArrayList<HashMap<String, String>> record = new ArrayList<HashMap<String, String>>();
        HashMap<String, String> map = new HashMap<String, String>();

        // moveToFirst fails on an empty cursor, so the count check keeps the do-while from reading
        // a row that is not there.
        if (cursor.getCount() > 0) {
            do {
                if(cursor.getString(0)!= null){
                    map = new HashMap<String, String>();
                    map.put("src", cursor.getString(0));
                    map.put("ID", cursor.getString(1));
                    map.put("secret", cursor.getString(2));
                    record.add(map);}

            } while (cursor.moveToNext());
        }
        cursor.close();


//		      リストの表示
        String[] from_row = {};
        int[] to_row = {};

        ImageListAdapter adapter = new ImageListAdapter(getContext(),
                record, R.layout.list_row, from_row, to_row,mDb);



        listView.setAdapter(adapter);
    }

    /**
     * Uses the same zero-padded format as the service, so rows written by either sort consistently
     * by date_time.
     */
    public String getDateTime() {
        SimpleDateFormat dataFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dataFormat.format(date);
    }

}
