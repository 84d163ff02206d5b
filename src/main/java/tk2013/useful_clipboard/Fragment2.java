/*
 * Lists the rows of the board_text table, filtered by the search text in the activity's text1 and
 * sorted newest first by the column saved as "order". A tap stamps the row's use_time, then acts
 * on its text according to the saved "mode". The modes are copy to the clipboard (optionally
 * mirrored into the board table), web search, search in another app, share, or a floating memo
 * dialog. A long press opens an edit dialog that can update the row, add its text as a new row, or
 * move it to the trush table. The database handle, preferences and editor are set in onCreateView
 * and shared by every handler. refresh_list2 rebuilds the adapter after each change, and onPause
 * and onResume keep the scroll position in preferences.
 */
package tk2013.useful_clipboard;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Fragment2 extends Fragment{
    private ListView listView2;
    /**
     * after_choose decides whether a copy in mode 0 closes the activity, and defaults to true.
     * secret, when true, lets rows marked secret appear and shows the secret checkbox in the edit
     * dialog. Both are read once in onCreateView.
     */
    private boolean after_choose,secret;
    private ImageListAdapter il_adapter2;
    private SharedPreferences settings;
    private static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    private SharedPreferences.Editor editor;
    /**
     * Holds whichever dialog was created last, either the floating memo dialog or the long-press
     * edit dialog. The edit dialog's own buttons dismiss it through this field.
     */
    private AlertDialog dialog;
    /**
     * Holds the Yes/No confirmation shown before a row is deleted.
     */
    private AlertDialog alertDialog;
    private MainActivity activity;
    /**
     * Taken from the activity in onCreateView; this fragment never opens or closes it.
     */
    private SQLiteDatabase mDb;
    private Button button01;

    /**
     * Stores param1 under the "data" key of the argument bundle, so the framework hands it back if
     * it re-creates the fragment.
     */
    public static Fragment2 newInstance(String param1){
        Fragment2 fragment2 = new Fragment2();
        Bundle args = new Bundle();
        args.putString("data", param1);
        fragment2.setArguments(args);
        return fragment2;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("fragment","create");
    }

    /**
     * Must run before onResume and refresh_list2, because both rely on the fields assigned here.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedBundleState) {

        View view = inflater.inflate(R.layout.fragment_fragment2, container, false);

        activity = (MainActivity)getActivity();

        // メンバ変数に保存
        Log.d("Flag2","create");
        mDb = activity.mDb;
        // The editor is kept for the fragment's whole life, and every write through it below is
        // followed by commit.
        settings = getContext().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        Boolean inst = settings.getBoolean("inst",false);
        secret = settings.getBoolean("secret",false);
        after_choose = settings.getBoolean("after_choose",true);

        Cursor c2;
        // The search text is taken from the activity's text1 when the view is built; an empty box
        // means no text filter.
        String text_2 = String.valueOf(activity.text1.getText());
        // A single string holding all seven names becomes the select list as written. Cursor
        // indexes 0 to 6 are therefore src, _id, secret, web_title, web_img, date_time and
        // use_time.
        String[] columns = {"src,_id,secret,web_title,web_img,date_time,use_time"};

        // With secret off, only rows whose secret column holds the text "false" are shown; with
        // secret on, every row is shown. A non-empty search text matches anywhere in src or
        // web_title, so "ab" becomes the pattern "%ab%". All four queries are distinct, and all
        // sort descending on the "order" preference, which defaults to use_time.
        if(secret==false) {
            if(!text_2.equals("")) {
                c2 = mDb.query(true, "board_text", columns, "secret like ? and (src like ? or web_title like ?)", new String[]{"false", "%"+text_2+"%", "%"+text_2+"%"}, null, null, settings.getString("order","use_time") + " desc", null);
            }else{
                c2 = mDb.query(true, "board_text", columns, "secret like ?", new String[]{"false"}, null, null, settings.getString("order","use_time") + " desc", null);
            }
        }else{
            if(!text_2.equals("")) {
                c2 = mDb.query(true, "board_text", columns, "src like ? or web_title like ?", new String[]{"%"+text_2+"%", "%"+text_2+"%"}, null, null, settings.getString("order","use_time") + " desc", null);
            }else{
                c2 = mDb.query(true, "board_text", columns, null, null, null, null, settings.getString("order","use_time") + " desc", null);
            }
        }

        // On an empty result there is no first row, which is why the loop below is guarded by
        // getCount.
        c2.moveToFirst();

        ArrayList<Map<String, String>> data2 = new ArrayList<>();
        HashMap<String, String> row2 = new HashMap<>();
        if(c2.getCount()>0) {
            do {
                // Rows with a null src are skipped, so the list can hold fewer entries than the
                // cursor.
                if(c2.getString(0)!=null) {
                    ContentValues cv = new ContentValues();
                    // 古い行は use_time を date_time で補う
                    if(c2.getString(6).equals("") || c2.getString(6).equals("CURRENT_DATETIME")) {
                        // The back-fill writes through mDb while c2 is still open, and the row is
                        // still listed in this pass. Only this initial load back-fills;
                        // refresh_list2 does not select date_time and never writes.
                        cv.put("use_time",c2.getString(5));
                        mDb.update("board_text", cv, "_id = ?", new String[]{c2.getString(1)});
                    }

                    // A new map is made for each row because the list keeps a reference to every
                    // one. "table" tags each row with its source table.
                    row2 = new HashMap<>();
                    row2.put("src",c2.getString(0));
                    row2.put("ID",c2.getString(1));
                    row2.put("secret",c2.getString(2));
                    row2.put("web_title",c2.getString(3));
                    row2.put("web_img",c2.getString(4));
                    row2.put("table","board_text");
                    data2.add(row2);
                }
            } while (c2.moveToNext());
        }
        c2.close();
        // Empty from and to arrays are passed, so no column-to-view pairs are given here; the
        // adapter also receives the database handle.
        String from[] = new String[]{};
        int to[] = new int[]{};
        il_adapter2 = new ImageListAdapter(getContext(),data2,R.layout.list_row,from,to,mDb);

        listView2 = (ListView) view.findViewById(R.id.listView1);
        listView2.setAdapter(il_adapter2);
        // The list starts at the top; onResume may then move it to the saved list2_pos.
        listView2.setSelection(0);

        //リスト2がタップされた場合の処理
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent,View view2, int position, long id) {
                ListView listView2 = (ListView) parent;

                HashMap<String, String> row2 = (HashMap<String, String>) listView2.getItemAtPosition(position);

                // The tap first marks the row as just used. With the default use_time order, the
                // row moves to the top when the list is rebuilt at the end of this handler.
                ContentValues cv = new ContentValues();
                cv.put("use_time", activity.getDateTime());
                mDb.update(
                        "board_text",
                        cv,
                        "_id = ?",
                        new String[]{row2.get("ID").toString()});


                // The "mode" preference picks the action. Any value outside 0 to 4 does nothing
                // beyond the use_time update and the rebuild.
                switch (settings.getInt("mode", 0)) {
                    case 0:
                        // Mode 0 sends the text to the clipboard through the activity and also
                        // keeps it as "copied_word".
                        String tochecked2 = row2.get("src").toString();
                        activity.to_clipboard(tochecked2);

                        editor.putString("copied_word", tochecked2);
                        editor.commit();

                        // cv is reused and already carries use_time, which is overwritten with d.
                        // An update of the matching board row therefore changes only use_time. An
                        // insert adds src and date_time, so the new board row gets the same time d
                        // in both time columns.
                        if (settings.getBoolean("after_copy_to_his", false)) {
                            Cursor c1;String[] columns = {"src,_id"};
                            Log.d("select",tochecked2);
                            // This is an exact match on src, so a board row is found only for
                            // identical text; if several rows match, only the first one's _id is
                            // updated.
                            c1 = mDb.query(true, "board", columns, "src = ?", new String[] {tochecked2}, null, null, null, null);
                            c1.moveToFirst();
                            String d = activity.getDateTime();
                            if(c1 != null) {
                                if(c1.getCount()>0) {
                                    Log.d("select","use_time");
                                    cv.put("use_time",d);
                                    mDb.update(
                                            "board",
                                            cv,
                                            "_id = ?",
                                            new String[]{c1.getString(1)});
                                }else{
                                    Log.d("select","1234");
                                    cv.put("src",tochecked2);
                                    cv.put("date_time",d);
                                    cv.put("use_time",d);
                                    mDb.insert("board", null, cv);
                                }
                            }else{
                                Log.d("select","5678");
                                cv.put("src", tochecked2);
                                cv.put("date_time",d);
                                cv.put("use_time",d);
                                mDb.insert("board", null, cv);
                            }
                            c1.close();
                        }
                        // With after_choose on, which is its default, copying ends the whole
                        // activity.
                        if(after_choose == true){
                            activity.finish();
                        }
                        break;
                    // Mode 1 hands the text to whichever app answers a web search intent.
                    case 1:
                        Intent intent1 =
                                new Intent(Intent.ACTION_WEB_SEARCH);
                        intent1.putExtra(SearchManager.QUERY, row2.get("src").toString());
                        startActivity(intent1);
                        break;
                    // Mode 2 sends a search query to one fixed app package, started as a new task.
                    case 2:
                        Intent intent5 =
                                new Intent(Intent.ACTION_SEARCH);
                        intent5.setPackage("com.google.android.youtube");
                        intent5.putExtra(SearchManager.QUERY, row2.get("src").toString());
                        intent5.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent5);
                        break;
                    // Mode 3 shares the text as plain text through the system chooser, which is
                    // given no title.
                    case 3:
                        Intent intent2 = new Intent();
                        intent2.setAction(Intent.ACTION_SEND);
                        intent2.putExtra(Intent.EXTRA_TEXT, row2.get("src").toString());
                        intent2.setType("text/plain");
                        Intent share = Intent.createChooser(intent2, null);
                        startActivity(share);
                        break;
                    // Mode 4 needs the permission to draw over other apps. Without it, the
                    // activity's comfirm_float is called and no memo dialog appears.
                    case 4:
                        if (!Settings.canDrawOverlays(getActivity())) {
                            activity.comfirm_float();
                        }else {
                            Log.d("smart_test","floating");
                            final String word = row2.get("src").toString();
                            View editView2 = LayoutInflater.from(getActivity()).inflate(R.layout.add_memo_direct, null);
                            final TextView tv1 = (TextView)editView2.findViewById(R.id.editText2);
                            final ImageView b_white = (ImageView)editView2.findViewById(R.id.imageView2);
                            final ImageView b_blue = (ImageView)editView2.findViewById(R.id.imageView3);
                            final ImageView b_yellow = (ImageView)editView2.findViewById(R.id.imageView4);
                            final ImageView b_orange = (ImageView)editView2.findViewById(R.id.imageView5);
                            final ImageView b_green = (ImageView)editView2.findViewById(R.id.imageView6);
                            final ImageView b_black = (ImageView)editView2.findViewById(R.id.imageView7);
                            final LinearLayout ly = (LinearLayout) editView2.findViewById(R.id.layout1);

                            // The saved tag colour, default "white", sets the memo's starting
                            // look; an unknown value leaves the layout's own colours. Each colour
                            // string is ARGB with 96 as the alpha byte, so every background is
                            // partly see-through. Text is black on the light colours and white on
                            // the dark ones.
                            String tag_color = settings.getString("tag_color","white");

                            switch (tag_color) {
                                case "white":
                                    tv1.setTextColor(Color.BLACK);
                                    ly.setBackgroundColor(Color.parseColor("#96ffffff"));
                                    break;
                                case "blue":
                                    tv1.setTextColor(Color.WHITE);
                                    ly.setBackgroundColor(Color.parseColor("#960096FF"));
                                    break;
                                case "yellow":
                                    tv1.setTextColor(Color.BLACK);
                                    ly.setBackgroundColor(Color.parseColor("#96FFFF00"));
                                    break;
                                case "orange":
                                    tv1.setTextColor(Color.WHITE);
                                    ly.setBackgroundColor(Color.parseColor("#96FF5000"));
                                    break;
                                case "green":
                                    tv1.setTextColor(Color.BLACK);
                                    ly.setBackgroundColor(Color.parseColor("#960FFF00"));
                                    break;
                                case "black":
                                    tv1.setTextColor(Color.WHITE);
                                    ly.setBackgroundColor(Color.parseColor("#96000000"));
                                    break;
                            }

                            // Each swatch recolours the memo at once and saves its name as
                            // "tag_color". The next memo therefore opens in that colour even if
                            // this one is cancelled.
                            b_white.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ly.setBackgroundColor(Color.parseColor("#96ffffff"));
                                    tv1.setTextColor(Color.BLACK);

                                    editor.putString("tag_color", "white");
                                    editor.commit();
                                }
                            });

                            b_blue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ly.setBackgroundColor(Color.parseColor("#960096FF"));
                                    tv1.setTextColor(Color.WHITE);

                                    editor.putString("tag_color", "blue");
                                    editor.commit();
                                }
                            });

                            b_yellow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ly.setBackgroundColor(Color.parseColor("#96FFFF00"));
                                    tv1.setTextColor(Color.BLACK);

                                    editor.putString("tag_color", "yellow");
                                    editor.commit();
                                }
                            });

                            b_orange.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ly.setBackgroundColor(Color.parseColor("#96FF5000"));
                                    tv1.setTextColor(Color.WHITE);

                                    editor.putString("tag_color", "orange");
                                    editor.commit();
                                }
                            });

                            b_green.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ly.setBackgroundColor(Color.parseColor("#960FFF00"));
                                    tv1.setTextColor(Color.BLACK);

                                    editor.putString("tag_color", "green");
                                    editor.commit();
                                }
                            });

                            b_black.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ly.setBackgroundColor(Color.parseColor("#96000000"));
                                    tv1.setTextColor(Color.WHITE);

                                    editor.putString("tag_color", "black");
                                    editor.commit();
                                }
                            });

                            tv1.setText(word);
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.memo)
                                    .setIcon(null)
                                    .setView(editView2)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // OK saves the memo text, possibly edited, as
                                            // "text_tag" and ends the activity; Cancel only closes
                                            // the dialog.
                                            String texttag = tv1.getText().toString();
                                            editor.putString("text_tag", texttag);
                                            editor.commit();
                                            getActivity().finish();
                                        }
                                    })
                                    .setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            Fragment2.this.dialog = builder.create();
                            // The dialog window is centred before it is shown.
                            WindowManager.LayoutParams lp = Fragment2.this.dialog.getWindow().getAttributes();
                            lp.gravity = Gravity.CENTER;
                            Fragment2.this.dialog.getWindow().setAttributes(lp);
                            Fragment2.this.dialog.show();
                        }
                        break;
                }
                // The list is rebuilt after every mode, including mode 0 when it has just asked
                // the activity to finish, so the new use_time order shows.
                refresh_list2();
            }
        });

        //リスト2が長押しされた場合の処理
        listView2.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @SuppressWarnings("unchecked")
                    public boolean onItemLongClick(AdapterView<?> parent, View view2, int position, long id) {
                        ListView listView2 = (ListView) parent;
                        // row2 is final because the dialog listeners below read it after this
                        // method has returned.
                        final HashMap<String, String> row2 = (HashMap<String, String>) listView2.getItemAtPosition(position);

                        // Keeps the list anchored at its current top row while the dialog is open.
                        listView2.setSelection(listView2.getFirstVisiblePosition());

                        View editView = LayoutInflater.from(getContext()).inflate(R.layout.add_account2, null);
                        final TextView tv1 = (TextView)editView.findViewById(R.id.editText2);
                        final CheckBox chk = (CheckBox)editView.findViewById(R.id.checkBox1);
                        Button edit = (Button) editView.findViewById(R.id.button1);
                        final Button button2 = (Button) editView.findViewById(R.id.button2);

                        // The secret checkbox appears only when secret rows are shown at all.
                        if(secret==false) {
                            chk.setVisibility(View.GONE);
                        }

                        tv1.setText(row2.get("src").toString());

                        // The stored flag is the text "true" or "false"; any value other than
                        // "true" leaves the box unchecked.
                        if(row2.get("secret").toString().equals("true")) {
                            chk.setChecked(true);
                        }else{
                            chk.setChecked(false);
                        }

                        // button2 always inserts a new row; this listener only relabels it as
                        // new_add once the text has been edited.
                        tv1.addTextChangedListener(new TextWatcher() {
                            public void beforeTextChanged(CharSequence charSeq,int start,int count,int after) {}
                            public void onTextChanged(CharSequence charSeq,int start,int before,int count) {}
                            public void afterTextChanged(Editable editable) {
                                button2.setText(getString(R.string.new_add));
                            }
                        });

                        edit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // to_edit is set on the activity before EditMoreActivity starts.
                                // The dialog field already points to this edit dialog, which is
                                // assigned at the end of the handler, before any button can be
                                // pressed.
                                Intent intent = new Intent(activity, EditMoreActivity.class);
                                activity.to_edit = true;
                                intent.putExtra("src", row2.get("src").toString());
                                intent.putExtra("ID", row2.get("ID").toString());
                                dialog.dismiss();
                                startActivity(intent);
                            }
                        });

                        button2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The current text is inserted as a new row, with date_time and
                                // use_time both set to now; secret, web_title and web_img are not
                                // set here.
                                String add_src = tv1.getText().toString();
                                ContentValues cv = new ContentValues();
                                cv.put("src", add_src);
                                String d = activity.getDateTime();
                                cv.put("date_time",d);
                                cv.put("use_time",d);
                                //insert
                                mDb.insert("board_text", null, cv);

                                // The rebuild waits 700 ms, after the dialog has closed. The same
                                // callback adds one to "ads_count" and sets ads_count_now to that
                                // count divided by ads_unit, rounded down. show_ints_ads is called
                                // only when this quotient exceeds the stored ads_count. For
                                // example, with ads_unit 5, going from 9 to 10 raises it from 1 to
                                // 2 and triggers the call, while going from 10 to 11 does not.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        refresh_list2();

                                        editor.putInt("ads_count",settings.getInt("ads_count",0) + 1);
                                        editor.commit();
                                        activity.ads_count_now = (int)Math.floor(settings.getInt("ads_count",0) / activity.ads_unit);
                                        if(activity.ads_count_now > activity.ads_count) {
                                            activity.ads_count = activity.ads_count_now;
                                            activity.show_ints_ads();
                                        }
                                    }
                                }, 700);
                                dialog.dismiss();
                            }
                        });

                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                                .setTitle(R.string.edit)
                                .setIcon(null)
                                .setView(editView)
                                .setPositiveButton(getText(R.string.update_memo), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // The update rewrites src, clears web_title and web_img,
                                        // and sets secret from the checkbox. It also stamps both
                                        // time columns with now, so the edited row sorts as newest
                                        // under date_time or use_time order.
                                        String update_src = tv1.getText().toString();
                                        boolean check = chk.isChecked();
                                        Log.d("test__","ok3");

                                        // Called with the edited text before the stored preview
                                        // columns are blanked below.
                                        ImageCache.clearCacheByKey(update_src);
                                        //update
                                        ContentValues cv = new ContentValues();
                                        cv.put("src", update_src);
                                        cv.put("web_title","");
                                        cv.put("web_img","");
                                        if (check==true){
                                            cv.put("secret", "true");
                                        }else{
                                            cv.put("secret", "false");
                                        }
                                        String d = activity.getDateTime();
                                        cv.put("date_time",d);
                                        cv.put("use_time",d);

                                        mDb.update(
                                                "board_text",
                                                cv,
                                                "_id = ?",
                                                new String[]{row2.get("ID").toString()});
                                        // The rebuild is delayed by 700 ms, as with the other
                                        // edits.
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                refresh_list2();
                                            }
                                        }, 700);
                                    }
                                })

                                .setNeutralButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                })
                                .setNegativeButton(getText(R.string.del), new DialogInterface.OnClickListener() {
                                    // Delete first asks for confirmation; No, or cancelling the
                                    // dialog, closes it without any change.
                                    public void onClick(DialogInterface dialog, int id) {
                                        AlertDialog.Builder alertDlg = new AlertDialog.Builder(getContext());
                                        alertDlg.setMessage(getText(R.string.ask).toString());
                                        alertDlg.setPositiveButton(
                                                "Yes",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // The row's view plays the delete animation while
                                                        // the database work runs; the rebuild 700 ms later
                                                        // replaces the views.
                                                        animateSelectedRow(view2,0);

                                                        // The current top position is captured so the list
                                                        // can be put back there after the rebuild.
                                                        int last_pos = listView2.getFirstVisiblePosition();
                                                        // Before the delete, src, secret and fresh times are
                                                        // copied into trush with cate set to "board_text",
                                                        // recording which table the row came from. web_title
                                                        // and web_img are not carried over.
                                                        ContentValues cv = new ContentValues();
                                                        cv.put("src",row2.get("src").toString());
                                                        String d = activity.getDateTime();
                                                        cv.put("date_time",d);
                                                        cv.put("use_time",d);
                                                        cv.put("cate","board_text");
                                                        cv.put("secret",row2.get("secret").toString());
                                                        mDb.insert("trush", null, cv);
                                                        mDb.delete("board_text", "_id = ?", new String[] { row2.get("ID").toString() });
                                                        Handler handler = new Handler();
                                                        handler.postDelayed(new Runnable() {
                                                            public void run() {
                                                                refresh_list2();
                                                                listView2.setSelection(last_pos);
                                                            }
                                                        }, 700);
                                                    }
                                                });
                                        alertDlg.setNegativeButton(
                                                "No",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                });
                                        alertDlg.setCancelable(true);
                                        alertDialog = alertDlg.create();
                                        alertDialog.show();
                                    }
                                });
                        Fragment2.this.dialog = builder.create();
                        WindowManager.LayoutParams lp = Fragment2.this.dialog.getWindow().getAttributes();
                        lp.gravity = Gravity.CENTER;
                        Fragment2.this.dialog.getWindow().setAttributes(lp);
                        // The edit dialog is shown only while the activity is not finishing, since
                        // a window cannot be shown for an activity that is going away.
                        if (!getActivity().isFinishing()) {
                            Fragment2.this.dialog.show();
                        }

                        // Returning true consumes the long press, so no tap is delivered for the
                        // same touch.
                        return true;
                    }
                });

        return view;
    }

    /**
     * Re-enables the activity's fab, and shows fab2 only when activity.mode is 4. If another
     * screen has set the "refresh" flag, the list is rebuilt and the flag cleared; otherwise the
     * scroll position saved by onPause is restored.
     */
    public void onResume(){
        super.onResume();
        Log.d("create","fragment2");

        activity.fab.setEnabled(true);
        activity.fab.setAlpha(1F);
        if (activity.mode != 4) {
            activity.fab2.setVisibility(View.GONE);
        } else {
            activity.fab2.setVisibility(View.VISIBLE);
        }

        if(settings.getBoolean("refresh",false)) {
            refresh_list2();

            editor.putBoolean("refresh",false);
            editor.commit();
        }else {
            listView2.setSelection(settings.getInt("list2_pos", 0));
        }
    }

    public void onPause(){

        // Saved before super.onPause, and read back by onResume.
        editor.putInt("list2_pos",listView2.getFirstVisiblePosition());
        editor.commit();

        super.onPause();
        Log.d("pause","fragment2");
    }

    /**
     * select 0 plays the delete animation and 1 the add animation; this file calls it only with 0.
     */
    private void animateSelectedRow(View view, int select) {
        Animation animation = null;

        switch(select){
            case 0:
                //削除
                animation =
                        AnimationUtils.loadAnimation(activity, R.anim.listview_deleted_animation);
                view.startAnimation(animation);
                break;
            case 1:
                animation =
                        AnimationUtils.loadAnimation(activity, R.anim.listview_added_animation);
                view.startAnimation(animation);

                break;
            default:
                break;
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }
            public void onAnimationRepeat(Animation animation) {
            }
            public void onAnimationEnd(Animation animation) {
            }
        });
    }

    /**
     * Repeats the query from onCreateView with the same filter and order rules. secret comes from
     * the field as loaded at view creation, while the search text is read again from the activity
     * on each call. It selects six columns, so use_time is at index 5, and does no back-fill. A
     * new adapter replaces the old one, which puts the list back at the top unless the caller sets
     * a position afterwards.
     */
    public void refresh_list2(){
        Cursor c2;
        String text_2 = String.valueOf(activity.text1.getText());
        String[] columns = {"src,_id,secret,web_title,web_img,use_time"};

        if(secret==false) {
            if(!text_2.equals("")) {
                c2 = mDb.query(true, "board_text", columns, "secret like ? and (src like ? or web_title like ?)", new String[]{"false", "%"+text_2+"%", "%"+text_2+"%"}, null, null, settings.getString("order","use_time") + " desc", null);
            }else{
                c2 = mDb.query(true, "board_text", columns, "secret like ?", new String[]{"false"}, null, null, settings.getString("order","use_time") + " desc", null);
            }
        }else{
            if(!text_2.equals("")) {
                c2 = mDb.query(true, "board_text", columns, "src like ? or web_title like ?", new String[]{"%"+text_2+"%", "%"+text_2+"%"}, null, null, settings.getString("order","use_time") + " desc", null);
            }else{
                c2 = mDb.query(true, "board_text", columns, null, null, null, null, settings.getString("order","use_time") + " desc", null);
            }
        }

        c2.moveToFirst();

        ArrayList<Map<String, String>> data2 = new ArrayList<>();
        HashMap<String, String> row2 = new HashMap<>();

        // Rows with a null src are skipped, as in the initial load.
        if(c2.getCount()>0) {
            do {
                if(c2.getString(0)!=null) {
                    Log.d("use_time",c2.getString(5) + "____" + c2.getString(1) );
                    row2 = new HashMap<>();
                    row2.put("src",c2.getString(0));
                    row2.put("ID",c2.getString(1));
                    row2.put("secret",c2.getString(2));
                    row2.put("web_title",c2.getString(3));
                    row2.put("web_img",c2.getString(4));
                    row2.put("table","board_text");
                    data2.add(row2);
                }
            } while (c2.moveToNext());
        }

        c2.close();

        String from[] = new String[]{};
        int to [] = new int[]{};
        this.il_adapter2 = new ImageListAdapter(getContext(), data2, R.layout.list_row, from, to,mDb);
        listView2.setAdapter(this.il_adapter2);
    }

}
