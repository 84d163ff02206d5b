/*
 * Lists the rows of the board table inside the host MainActivity and acts on them. Each build of
 * the list queries board using the activity's search text and the saved secret flag, sorts
 * descending by the saved order column, and wraps each row with a non-null src in a map for
 * ImageListAdapter. A tap stamps the row's use_time, then copies, searches, shares or shows it as
 * a floating memo, depending on the saved mode. A long press opens an edit dialog that can update
 * the row, move it to the trush table, or copy its text into board_text. The database, search
 * field, pager and buttons are fields of the activity, and SharedPreferences carry settings, the
 * list position and results to other screens.
 */
package tk2013.useful_clipboard;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.ClipboardManager;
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

/**
 * Must be hosted by MainActivity: onCreateView casts the activity and then reads its mDb, text1,
 * pager, fab and fab2, so any other host fails with a ClassCastException.
 */
public class Fragment1 extends Fragment {
    /**
     * Database handle copied from the activity in onCreateView; the fragment queries, updates,
     * inserts and deletes through it but never closes it.
     */
    private SQLiteDatabase mDb;
    private ClipboardManager cb;
    private AlertDialog alertDialog;
    private int number = 0;
    /**
     * Reassigned whenever the floating memo dialog or the edit dialog is created, so it refers to
     * whichever of the two was built most recently.
     */
    private AlertDialog dialog;
    /**
     * Created in onCreateView; refresh_list swaps its adapter, and onResume and onPause read its
     * position, so all three depend on onCreateView having run first.
     */
    public ListView listView;
    /**
     * Opened on the private preferences file in onCreateView; every write through editor uses
     * commit, which writes synchronously before the next statement runs.
     */
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
    private static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    /**
     * Read once when the view is built, defaulting to true; when true, copy mode finishes the
     * activity right after copying.
     */
    private boolean after_choose;
    private ClipboardManager cm;
    private MainActivity activity;
    /**
     * Read once when the view is built; while false, only rows whose secret column is "false" are
     * listed and the edit dialog hides its checkbox. A change to the preference takes effect only
     * when the view is recreated.
     */
    private boolean secret;
    private ImageListAdapter il_adapter;

    public Fragment1() {
        // Required empty public constructor
    }

    /**
     * Builds the fragment with the given string stored in its arguments under the key "data".
     */
    public static Fragment1 newInstance(String data) {
        Fragment1 fragment = new Fragment1();
        Bundle args = new Bundle();
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_fragment1, container, false);
        Log.d("Flag1", "create");

        // The activity and its database must be fetched before the queries below, because they
        // read mDb and the activity's text1 field.
        activity = (MainActivity) getActivity();
        mDb = activity.mDb;

        settings = getContext().getSharedPreferences(PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        editor = settings.edit();
        Boolean inst = settings.getBoolean("inst", false);

        // Both flags fall back to their defaults when unset: secret is off and after_choose is on.
        secret = settings.getBoolean("secret", false);
        after_choose = settings.getBoolean("after_choose", true);
        Cursor cursor;
        // The search text is taken from the activity when the view is built; an empty string means
        // no text filter.
        String serch = String.valueOf(activity.text1.getText());
        // A single string naming all seven columns; the query emits it as the column list, so the
        // cursor indexes used below follow this order: 0 src, 1 _id, 2 secret, 3 web_title, 4
        // web_img, 5 date_time, 6 use_time.
        String[] cols = {"src,_id,secret,web_title,web_img,date_time,use_time"};

        //ソートモード
        if (!secret) {
            // With secret off, each query keeps only rows whose secret column is "false". A
            // non-empty search adds a LIKE on src or web_title with percent signs on both sides,
            // so searching ab matches abc and xab. Rows are sorted by the saved order setting
            // (use_time if unset) plus " desc", e.g. "use_time desc".
            if (!serch.equals("")) {
                cursor = mDb.query(true, "board", cols, "secret like ?" + " and " + "(src like ?" + " or " + "web_title like ?)", new String[]{"false", "%" + serch + "%", "%" + serch + "%"}, null, null, settings.getString("order", "use_time") + " desc", null);
            } else {
                cursor = mDb.query(true, "board", cols, "secret like ?", new String[]{"false"}, null, null, settings.getString("order", "use_time") + " desc", null);
            }
        } else {
            if (!serch.equals("")) {
                // With secret on there is no secret clause, so rows marked secret are listed too;
                // the text match is the same as above.
                cursor = mDb.query(true, "board", cols, "src like ?" + " or " + "web_title like ?", new String[]{"%" + serch + "%", "%" + serch + "%"}, null, null, settings.getString("order", "use_time") + " desc", null);
            } else {
                // Secret on and no search text: every row of board, only sorted.
                cursor = mDb.query(true, "board", cols, null, null, null, null, settings.getString("order", "use_time") + " desc", null);
            }
        }
        // The do-while below is guarded by getCount, so an empty result leaves the list empty
        // instead of reading past the end.
        cursor.moveToFirst();

        //アダプター設定
        ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Map<String, String> item = new HashMap<String, String>();
        if (cursor.getCount() > 0) {
            do {
                // Rows with a null src are left out of the list.
                if (cursor.getString(0) != null) {
                    // Backfill: when use_time is empty or holds the literal text CURRENT_DATETIME,
                    // the row's date_time is copied into use_time in the database. The cursor has
                    // already been read, so the new value affects the sort only from the next
                    // query onward, for example the refresh in onResume.
                    if ("".equals(cursor.getString(6)) || cursor.getString(6).equals("CURRENT_DATETIME")) {
                        ContentValues values = new ContentValues();
                        values.put("use_time", cursor.getString(5));
                        mDb.update("board", values, "_id = ?", new String[]{cursor.getString(1)}); // データ更新
                    }
                    // Each list entry maps src, ID, secret, web_title and web_img to the row's
                    // values, with table fixed to "board"; the two date columns are not carried
                    // into the map.
                    Map<String, String> item1 = new HashMap<String, String>();
                    item1.put("src", cursor.getString(0));
                    item1.put("ID", cursor.getString(1));
                    item1.put("secret", cursor.getString(2));
                    item1.put("web_title", cursor.getString(3));
                    item1.put("web_img", cursor.getString(4));
                    item1.put("table", "board");
                    data.add(item1);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        String[] from = new String[]{};
        int[] to = new int[]{};
        // The adapter receives the row maps and the database handle, with empty from and to
        // arrays.
        il_adapter = new ImageListAdapter(getContext(), data, R.layout.list_row, from, to, mDb);
        listView = (ListView) v.findViewById(R.id.listView2);
        listView.setAdapter(il_adapter);

        /*
    リストビュークリックイベント
     */
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // 選択された項目を取得
                ListView listView = (ListView) parent;
                // The item is one of the maps built above, so its ID is the row's _id as text.
                final Map<String, String> item = (Map<String, String>) listView.getItemAtPosition(position);

                // use_time is set to the current time before any mode runs, so with the default
                // use_time order the tapped row moves to the top when refresh_list rebuilds the
                // list at the end of this handler.
                ContentValues values = new ContentValues();
                values.put("use_time", activity.getDateTime());
                mDb.update("board", values, "_id = ?", new String[]{item.get("ID").toString()}); // データ更新

                // The mode comes from preferences and defaults to 0, copy. A value outside 0 to 4
                // matches no case, so only the use_time update and the refresh happen.
                switch (settings.getInt("mode", 0)) {
                    /*
                  コピーモード
                   */
                    case 0:
                        // The text goes to the clipboard through the activity and is also saved as
                        // copied_word. The commit completes before finish is called when
                        // after_choose is set.
                        String copy_word = item.get("src").toString();
                        activity.to_clipboard(copy_word);
                        editor.putString("copied_word", copy_word);
                        editor.commit();
                        if (after_choose == true) {
                            getActivity().finish();
                        }
                        break;

                    /*
                  ウェブ検索モード
                   */
                    case 1:
                        // Hands the row text to any app that handles a web search.
                        Intent intent3 = new Intent();
                        intent3.setAction(Intent.ACTION_WEB_SEARCH);
                        intent3.putExtra(SearchManager.QUERY, item.get("src").toString());
                        startActivity(intent3);
                        break;

                    /*
                  YouTube 検索モード
                   */
                    case 2:
                        Intent intent2 = new Intent(Intent.ACTION_SEARCH);
                        // setPackage limits the search intent to the YouTube app, and it is
                        // started in a new task.
                        intent2.setPackage("com.google.android.youtube");
                        intent2.putExtra(SearchManager.QUERY, item.get("src").toString());
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                        break;

                    /*
                  シェアモード
                   */
                    case 3:
                        Intent in = new Intent();
                        in.setAction(Intent.ACTION_SEND);
                        in.putExtra(Intent.EXTRA_TEXT, item.get("src").toString());
                        in.setType("text/plain");
                        // The chooser, which has no title, lets the user pick which app receives
                        // the shared plain text.
                        Intent share = Intent.createChooser(in, null);
                        startActivity(share);
                        break;

                    /*
                  フロートモード
                   */
                    case 4:
                        // Without overlay permission, only the activity's comfirm_float is called
                        // and no memo dialog is shown.
                        if (!Settings.canDrawOverlays(getActivity())) {
                            activity.comfirm_float();
                        } else {
                            Log.d("smart_test", "floating");

                            String data1 = item.get("src").toString();
                            LayoutInflater inflater = LayoutInflater.from(getActivity());
                            View view1 = inflater.inflate(R.layout.add_memo_direct, null);

                            final TextView editText = (TextView) view1.findViewById(R.id.editText2);
                            ImageView imageView_orange = (ImageView) view1.findViewById(R.id.imageView5);
                            ImageView imageView_yellow = (ImageView) view1.findViewById(R.id.imageView4);
                            ImageView imageView_green = (ImageView) view1.findViewById(R.id.imageView6);
                            ImageView imageView_blue = (ImageView) view1.findViewById(R.id.imageView3);
                            final ImageView imageView_black = (ImageView) view1.findViewById(R.id.imageView7);
                            final ImageView imageView_white = (ImageView) view1.findViewById(R.id.imageView2);
                            final LinearLayout layout = (LinearLayout) view1.findViewById(R.id.layout1);

                            // Applies the saved tag color, defaulting to white. Dark backgrounds
                            // get white text and light ones black text. In each color the leading
                            // byte 96 is the alpha, 150 of 255, so the background is about 59%
                            // opaque. Any other saved value leaves the layout's own colors.
                            String tag_color = settings.getString("tag_color", "white");
                            switch (tag_color) {
                                case "orange":
                                    editText.setTextColor(Color.WHITE);
                                    layout.setBackgroundColor(Color.parseColor("#96FF5000"));
                                    break;
                                case "blue":
                                    editText.setTextColor(Color.WHITE);
                                    layout.setBackgroundColor(Color.parseColor("#960096FF"));
                                    break;
                                case "green":
                                    editText.setTextColor(Color.BLACK);
                                    layout.setBackgroundColor(Color.parseColor("#960FFF00"));
                                    break;
                                case "yellow":
                                    editText.setTextColor(Color.BLACK);
                                    layout.setBackgroundColor(Color.parseColor("#96FFFF00"));
                                    break;
                                case "white":
                                    editText.setTextColor(Color.BLACK);
                                    layout.setBackgroundColor(Color.parseColor("#96ffffff"));
                                    break;
                                case "black":
                                    editText.setTextColor(Color.WHITE);
                                    layout.setBackgroundColor(Color.parseColor("#96000000"));
                                    break;
                                default:

                                    break;
                            }
                            // Each swatch repaints the preview at once and saves tag_color right
                            // away, so the chosen color persists even if the dialog is then
                            // cancelled.
                            imageView_white.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layout.setBackgroundColor(Color.parseColor("#96ffffff"));
                                    editText.setTextColor(Color.BLACK);
                                    editor.putString("tag_color", "white");
                                    editor.commit();

                                }
                            });
                            imageView_black.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layout.setBackgroundColor(Color.parseColor("#96000000"));
                                    editText.setTextColor(Color.WHITE);
                                    editor.putString("tag_color", "black");
                                    editor.commit();

                                }
                            });
                            imageView_blue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layout.setBackgroundColor(Color.parseColor("#960096FF"));
                                    editText.setTextColor(Color.WHITE);
                                    editor.putString("tag_color", "blue");
                                    editor.commit();

                                }
                            });
                            imageView_green.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layout.setBackgroundColor(Color.parseColor("#960FFF00"));
                                    editText.setTextColor(Color.BLACK);
                                    editor.putString("tag_color", "green");
                                    editor.commit();

                                }
                            });
                            imageView_yellow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layout.setBackgroundColor(Color.parseColor("#96FFFF00"));
                                    editText.setTextColor(Color.BLACK);
                                    editor.putString("tag_color", "yellow");
                                    editor.commit();

                                }
                            });
                            imageView_orange.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    layout.setBackgroundColor(Color.parseColor("#96FF5000"));
                                    editText.setTextColor(Color.WHITE);
                                    editor.putString("tag_color", "orange");
                                    editor.commit();
                                }
                            });
                            // The memo starts with the tapped row's src, and the user can edit it
                            // before confirming.
                            editText.setText(data1);
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.memo)
                                    .setIcon(null)
                                    .setView(view1).setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // OK saves the possibly edited text under text_tag
                                                    // and then finishes the activity; Cancel only closes
                                                    // the dialog.
                                                    editor.putString("text_tag", editText.getText().toString());
                                                    editor.commit();
                                                    getActivity().finish();
                                                }
                                            }).setNegativeButton(getText(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                            dialog = alertDialogBuilder.create();

                            // The window exists once create has run, so its gravity can be set to
                            // centre before show.
                            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                            lp.gravity = Gravity.CENTER;
                            dialog.getWindow().setAttributes(lp);
                            dialog.show();
                            break;
                        }
                }
                // Runs for every mode after the action has been started, including copy mode,
                // where the activity may already be finishing.
                refresh_list();
            }

            })
        ;

        /*
    リストビュー長押しイベント
     */
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position, long id) {
                ListView listView = (ListView) parent;
                final Map<String, String> item = (Map<String, String>) listView.getItemAtPosition(position);

                LayoutInflater inflater = LayoutInflater.from(getActivity());
                final View view2;
                view2 = inflater.inflate(R.layout.add_account, null);
                // Captures the first visible position and selects it again, so opening the dialog
                // keeps the list where it was.
                final int last_pos = listView.getFirstVisiblePosition();
                listView.setSelection(last_pos);

                final TextView editText = (TextView) view2.findViewById(R.id.editText2);
                final CheckBox checkBox = (CheckBox) view2.findViewById(R.id.checkBox1);
                Button button = (Button) view2.findViewById(R.id.button2);

                //値セット
                editText.setText(item.get("src").toString());
                // The checkbox is only hidden when secret is off; its checked state still mirrors
                // the row below, so OK writes the row's existing secret value back. In that mode
                // every listed row has "false".
                if (!secret) {
                    checkBox.setVisibility(View.GONE);
                }
                // Only the exact text "true" checks the box; any other value leaves it unchecked.
                if (item.get("secret").toString().equals("true")) {
                    checkBox.setChecked(true);
                } else {
                    checkBox.setChecked(false);
                }
                // This button does not edit the row. It inserts the text as a new board_text row,
                // raises the "refresh" flag and switches the pager to the memo page. It then
                // dismisses the edit dialog through the dialog field.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String new_data = editText.getText().toString();
                        ContentValues values = new ContentValues();
                        values.put("src", new_data);
                        String dateTime = activity.getDateTime();
                        values.put("date_time", dateTime);
                        values.put("use_time", dateTime);
                        mDb.insert("board_text", null, values);

                        editor.putBoolean("refresh", true);
                        editor.commit();
                        // A page_order of 0 selects pager page 0, and any other value selects page
                        // 1.
                        if (settings.getInt("page_order",0)==0) {
                            activity.pager.setCurrentItem(0);
                        } else {
                            activity.pager.setCurrentItem(1);
                        }

                        dialog.dismiss();
                    }
                });
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.edit)
                        .setIcon(null)
                        .setView(view2)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // OK rewrites the same board row by its _id with the
                                        // edited text and the checkbox state.
                                        String new_data = editText.getText().toString();
                                        boolean new_secret = checkBox.isChecked();

                                        //サムネ用画像キャッシュ削除
                                        ImageCache.clearCacheByKey(new_data);

                                        // web_title and web_img are blanked, so the row no longer
                                        // carries the title and image fetched for its old text.
                                        // date_time and use_time are both set to now, which puts
                                        // the row first under either order column.
                                        ContentValues values = new ContentValues();
                                        values.put("src", new_data);
                                        values.put("web_title", "");
                                        values.put("web_img", "");
                                        if (new_secret) {
                                            values.put("secret", "true");
                                        } else {
                                            values.put("secret", "false");
                                        }
                                        String dateTime = activity.getDateTime();
                                        values.put("date_time", dateTime);
                                        values.put("use_time", dateTime);
                                        mDb.update("board", values, "_id = ?", new String[]{item.get("ID").toString()}); // データ更新

                                        // The no-argument Handler posts to the current thread's
                                        // looper, here the UI thread, and the list is rebuilt 700
                                        // ms later.
                                        Handler handler = new Handler();
                                        handler.postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        refresh_list();
                                                    }
                                                }
                                                , 700);
                                    }
                                }
                        ).setNeutralButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton(getText(R.string.del), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A second confirmation dialog is shown before anything is
                                // deleted.
                                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                builder.setMessage(getText(R.string.ask).toString());
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The animation starts on the long-pressed row view, and
                                        // the list is replaced only after the 700 ms delay below,
                                        // so the animation plays on the old row first.
                                        animateSelectedRow(view);
                                        final int last_pos = listView.getFirstVisiblePosition();
                                        // The row is copied into trush with cate "board", its
                                        // original secret value and fresh timestamps, and only
                                        // then is it deleted from board.
                                        ContentValues values = new ContentValues();
                                        values.put("src", item.get("src").toString());
                                        String dateTime = activity.getDateTime();
                                        values.put("date_time", dateTime);
                                        values.put("use_time", dateTime);
                                        values.put("cate", "board");
                                        values.put("secret", item.get("secret").toString());
                                        mDb.insert("trush", null, values);
                                        mDb.delete("board", "_id = ?", new String[]{item.get("ID").toString()}); // データ削除

                                        Handler handler = new Handler();
                                        handler.postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The rebuild resets the list, so the position
                                                        // captured before the delete is restored right after
                                                        // it.
                                                        refresh_list();
                                                        listView.setSelection(last_pos);
                                                    }
                                                }
                                                , 700);
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                builder.setCancelable(true);
                                alertDialog = builder.create();
                                alertDialog.show();
                            }
                        });
                dialog = alertDialogBuilder.create();

                // Centres the edit dialog the same way as the memo dialog: the window is adjusted
                // after create and before show.
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.gravity = Gravity.CENTER;
                dialog.getWindow().setAttributes(lp);
                dialog.show();
                // Returning true consumes the long press, so the tap handler does not also fire
                // for it.
                return true;
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("create", "fragment1");
        // On this page the activity's fab is disabled and faded to 30% opacity, and fab2 is shown
        // only while the activity's mode field is 4.
        activity.fab.setEnabled(false);
        activity.fab.setAlpha(0.3f);
        if (activity.mode != 4) {
            activity.fab2.setVisibility(View.GONE);
        } else {
            activity.fab2.setVisibility(View.VISIBLE);
        }
        // The list is rebuilt on every resume so edits made elsewhere appear, and then the scroll
        // position saved in onPause is restored, defaulting to 0, the top.
        refresh_list();
        listView.setSelection(settings.getInt("list1_pos", 0));
    }

    @Override
    public void onPause() {
        // Saves the first visible row so onResume can bring the list back to it; commit writes it
        // before the pause finishes.
        editor.putInt("list1_pos", listView.getFirstVisiblePosition());
        editor.commit();
        super.onPause();
        Log.d("pause", "fragment1");
    }

    /**
     * Applies the same filters and sort as onCreateView but fetches only five columns and skips
     * the use_time backfill. It then replaces the adapter, which returns the list to the top, so
     * callers that care about position call setSelection afterwards.
     */
    public void refresh_list() {
        // If the database handle is null, the method only logs and leaves the current list as it
        // is.
        if (mDb != null) {
            Cursor cursor;
            // Same single-string column list as in onCreateView, shortened to indexes 0 to 4: src,
            // _id, secret, web_title, web_img.
            String[] cols = {"src,_id,secret,web_title,web_img"};
            String serch = String.valueOf(activity.text1.getText());
            //ソートモード
            if (!secret) {
                if (!serch.equals("")) {
                    cursor = mDb.query(true, "board", cols, "secret like ?" + " and " + "(src like ?" + " or " + "web_title like ?)", new String[]{"false", "%" + serch + "%", "%" + serch + "%"}, null, null, settings.getString("order", "use_time") + " desc", null);
                } else {
                    cursor = mDb.query(true, "board", cols, "secret like ?", new String[]{"false"}, null, null, settings.getString("order", "use_time") + " desc", null);
                }
            } else {
                if (!serch.equals("")) {
                    cursor = mDb.query(true, "board", cols, "src like ?" + " or " + "web_title like ?", new String[]{"%" + serch + "%", "%" + serch + "%"}, null, null, settings.getString("order", "use_time") + " desc", null);
                } else {
                    cursor = mDb.query(true, "board", cols, null, null, null, null, settings.getString("order", "use_time") + " desc", null);
                }
            }
            cursor.moveToFirst();

            //アダプター設定
            ArrayList<Map<String, String>> data = new ArrayList<>();
            Map<String, String> item = new HashMap<>();
            if (cursor.getCount() > 0) {
                do {
                    if (cursor.getString(0) != null) {
                        Map<String, String> item1 = new HashMap<String, String>();
                        item1.put("src", cursor.getString(0));
                        item1.put("ID", cursor.getString(1));
                        item1.put("secret", cursor.getString(2));
                        item1.put("web_title", cursor.getString(3));
                        item1.put("web_img", cursor.getString(4));
                        item1.put("table", "board");
                        data.add(item1);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            String[] from = new String[]{};
            int[] to = new int[]{};
            il_adapter = new ImageListAdapter(getContext(), data, R.layout.list_row, from, to, mDb);
            listView.setAdapter(il_adapter);
        } else {
            Log.d("mDb", "null");
        }
    }
    /**
     * Plays the listview_deleted_animation resource on the given row view. The listener's
     * callbacks are empty, so nothing happens when the animation ends; the row disappears only
     * when the delayed refresh rebuilds the list.
     */
    private void animateSelectedRow(final View viewRow) {
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.listview_deleted_animation);
        viewRow.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
