/*
 * Exports the rows of the board and board_text tables to one text file and imports such a file
 * back, skipping entries whose src is already stored. The first button queries both tables newest
 * first, joins each row's src, secret and date_time with marker strings, writes the result to
 * log.txt in the app's external Downloads directory, and opens it in a viewer. MyAsyncTask_log
 * reads that same file off the main thread, splits it on the same markers, and inserts new rows
 * through the database handle opened in onCreate. The second button asks the system for a document
 * to create, and the back key returns to MainActivity with tab_pos 1.
 */
package tk2013.useful_clipboard;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class Export_import3 extends Activity {

    public static final String PREFERENCES_FILE_NAME = "PreferencesFile";

    public SharedPreferences settings;
    public SharedPreferences.Editor editor;

    //動作番号
    protected static final int REQUEST_ACTION_CREATE_DOCUMENT = 678910;

    private File file;
    private static final String LOGDIR = Environment.getExternalStorageDirectory().getPath() + "/smart_clipboard/";
    private static final String SDFILE = LOGDIR + "log.txt";

    /**
     * Opened once in onCreate and shared by the export listener, which only reads, and the import
     * task, which also inserts.
     */
    private SQLiteDatabase mDb;

    /**
     * Export text built by the first button's listener; it is reset to empty on each click, so
     * exports never accumulate.
     */
    private String text;

    private Button button01;
    private Button button02;
    private TextView path;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        SdLog.put("ok3");
        super.onCreate(savedInstanceState);


        MemoOpenHelper hlpr = new MemoOpenHelper(getApplicationContext());
        // A writable handle is tried first; if opening it throws, a read-only handle is used
        // instead.
        try {
            mDb = hlpr.getWritableDatabase();
        } catch (SQLiteException ex) {
            mDb = hlpr.getReadableDatabase();
        }


        setContentView(R.layout.export_import);

        getWindow().getInsetsController().setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);

        //共有データ
        settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        // preference内をいじるためのeditor機能
        editor = settings.edit();


        button01 = findViewById(R.id.button1);
        button02 = findViewById(R.id.button2);
        path = findViewById(R.id.textView2);

        // Export writes this file, and the import task reads it back.
        file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "log.txt");

        path.setText(file.getPath());

        button01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A single string holding all four names: it goes into the SELECT list as written,
                // so the cursor has src at 0, _id at 1, secret at 2 and date_time at 3, which is
                // why the loop below reads indices 0, 2 and 3.
                String[] from = { "src,_id,secret,date_time" };

                Cursor c = mDb.query(true,
                        "board", from, null, null, null, null, "date_time desc", null);

                c.moveToFirst();


                text = "";
                // With one board row src "a", secret "0", date_time "d1" and no text rows, the
                // finished text is
                // --//--copy_list--//----//--item--//--a/-/-/data/-/-/0/-/-/data/-/-/d1--//--text_list--//--.
                text += "--//--copy_list--//--";
                // moveToFirst on an empty cursor leaves no current row, so the count check keeps
                // the do-while from reading one.
                if (c.getCount() > 0){
                    do {
                        // Rows with a null src are left out, and _id is never written, so ids are
                        // not carried into the file.
                        if (c.getString(0) != null) {
                            text += "--//--item--//--" + c.getString(0) + "/-/-/data/-/-/" + c.getString(2) + "/-/-/data/-/-/" + c.getString(3) ;
                        }
                    } while (c.moveToNext());
                }
                c.close();

                text += "--//--text_list--//--";
                String[] from2 = { "src,_id,secret,date_time" };

                Cursor c2 = mDb.query(true,
                        "board_text", from2, null, null, null, null, "date_time desc", null);

                c2.moveToFirst();
                if (c2.getCount() > 0){
                    do {
                        if (c2.getString(0) != null) {
                            text += "--//--item--//--" + c2.getString(0) + "/-/-/data/-/-/" + c2.getString(2) + "/-/-/data/-/-/" + c2.getString(3) ;
                        }
                    } while (c2.moveToNext());
                }
                c2.close();


                // saveFile overwrites log.txt; if writing fails it only prints the trace, and the
                // viewer below is still opened.
                saveFile(text);


                Intent intent = new Intent();


                // The file sits in the app's own external files directory, which needs no storage
                // permission to write; the viewer reads it through the app's FileProvider.
                intent.setDataAndType(FileProvider.getUriForFile(Export_import3.this, getPackageName() + ".fileprovider", file), "text/plain");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(intent);

            }
        });

        button02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_TITLE, "log.txt");

                startActivityForResult(intent,REQUEST_ACTION_CREATE_DOCUMENT);
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        final int READ_REQUEST_CODE = 12345;

        if (requestCode == READ_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The URI of the selected document is read from resultData.getData().
            resultData.getData();
        }


    }




    @Override
    public void onResume(){
        super.onResume();

        // Checked on every resume, so the request is shown again each time the activity returns
        // while the read permission is not granted.
        if (
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    0
            );

        }

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Only the back key's down event is acted on: MainActivity is started with CLEAR_TOP and
        // tab_pos 1, this activity finishes, and the event is still passed on to super afterwards.
        if (e.getAction() == KeyEvent.ACTION_DOWN) {
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:

                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    int page_num = 1;

                    intent.putExtra("tab_pos", page_num);

                    startActivityForResult(intent, 0);

                    finish();

            }
        }
        return super.dispatchKeyEvent(e);
    }





    /**
     * The constructor disables both buttons and onPostExecute enables them again, so the task must
     * be built on the UI thread. It reads the file field set in onCreate, so it can only run after
     * onCreate.
     */
    class MyAsyncTask_log extends AsyncTask<String,Integer,Long> implements SearchManager.OnCancelListener {

        ProgressDialog dialog;
        Context con;
        final String TAG = "MyAsyncTask";

        public MyAsyncTask_log(Context con){
            super();
            this.con = con;
            button01.setEnabled(false);
            button02.setEnabled(false);

        }

        @Override
        protected void onPreExecute() {
            Log.d(TAG, "onPreExecute");


        }

        @Override
        protected Long doInBackground(String... ary) {
            //重い処理はこちらで

            File sdFile = file;

            if (sdFile.exists()){

                try {
                    FileInputStream in = null;
                    in = new FileInputStream(sdFile);

                    // available() is taken as the whole file length; the bytes are decoded with
                    // the platform default charset, and trim drops whitespace around the outer
                    // markers.
                    byte[] buf = new byte[in.available()];
                    in.read(buf);
                    String strBuf = new String(buf).trim();

                    //初期化
                    String str_copy = "";
                    String str_text = "";
                    String secret = "";
                    String date_time = "";


                    String copy_list[];
                    String str_copy_list = strBuf;


                    // A file with no copy_list marker splits into at most one element and takes
                    // the error branch below.
                    copy_list = str_copy_list.split("--//--copy_list--//--", 0);

                    if (copy_list.length > 1) {

                        String text_list[];
                        String str_text_list = copy_list[1];

                        // The limit -1 keeps an empty text section after the marker.
                        text_list = str_text_list.split("--//--text_list--//--", -1);

                        if (text_list[0].length() > 0) {


                            str_copy_list = text_list[0];

                            // For the exported example, the copy section splits into an empty
                            // piece and "a/-/-/data/-/-/0/-/-/data/-/-/d1", which splits into "a",
                            // "0" and "d1".
                            copy_list = str_copy_list.split("--//--item--//--", 0);


                            // Index 0 holds whatever came before the first item marker, which is
                            // empty in an exported file, so items start at 1.
                            for (int i = 1; i < copy_list.length; i++) {

                                // An item needs all three fields; fewer than three pieces make
                                // data[1] or data[2] throw. The limit -1 keeps an empty trailing
                                // date_time.
                                String data[] = copy_list[i].split("/-/-/data/-/-/", -1);

                                str_copy = data[0];
                                secret = data[1];
                                date_time = data[2];



                                //重複の検出
                                String[] where = { str_copy };
                                String[] from = { "src,_id,secret,date_time" };

                                // Duplicates are matched on src alone: a row is inserted only when
                                // no board row has the same text, whatever its secret or
                                // date_time. A repeat inside the same file is skipped too, because
                                // its first copy is already inserted.
                                Cursor c = mDb.query(true,
                                        "board", from, "src = ?", where, null, null, "date_time desc", null);

                                c.moveToFirst();


                                int flag = 0;
                                if (c.getCount() == 0) { flag = 1; }
                                if (flag == 1) {

                                    ContentValues cv = new ContentValues();
                                    cv.put("src", str_copy);
                                    cv.put("secret", secret);
                                    cv.put("date_time", date_time);
                                    mDb.insert("board", null, cv);

                                }
                                c.close();



                            }


                        }else if (text_list.length < 2){


                            // doInBackground runs off the main thread, and making a Toast needs a
                            // Looper, so each Toast in this method is shown on the UI thread. An
                            // empty copy section is an error only when the text_list marker is
                            // missing too; 0L tells onPostExecute that the import failed.
                            runOnUiThread(() -> Toast.makeText(Export_import3.this, "error",Toast.LENGTH_SHORT).show());
                            in.close();
                            return 0L;


                        }



                        // Reached when the copy section had items, or when it was empty but the
                        // text_list marker was present; the text section is parsed the same way
                        // into board_text.
                        if (text_list[1].length() > 0) {


                            str_text_list = text_list[1];

                            text_list = str_text_list.split("--//--item--//--", 0);


                            for (int i = 1; i < text_list.length; i++) {

                                String data[] = text_list[i].split("/-/-/data/-/-/", -1);

                                str_text = data[0];
                                secret = data[1];
                                date_time = data[2];



                                //重複の検出
                                String[] where = { str_text };
                                String[] from = { "src,_id,secret,date_time" };

                                // Same src-only duplicate check as for board, here against
                                // board_text.
                                Cursor c = mDb.query(true,
                                        "board_text", from, "src = ?", where, null, null, "date_time desc", null);

                                c.moveToFirst();


                                int flag = 0;
                                if (c.getCount() == 0) { flag = 1; }
                                if (flag == 1) {

                                    ContentValues cv = new ContentValues();
                                    cv.put("src", str_text);
                                    cv.put("secret", secret);
                                    cv.put("date_time", date_time);
                                    mDb.insert("board_text", null, cv);

                                }
                                c.close();



                            }


                        }


                    }else{


                        runOnUiThread(() -> Toast.makeText(Export_import3.this, "error",Toast.LENGTH_SHORT).show());
                        in.close();
                        return 0L;


                    }

                    // The whole file content goes to SdLog only after both sections are processed.
                    SdLog.put(strBuf);

                    in.close();


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> Toast.makeText(Export_import3.this, "error",Toast.LENGTH_SHORT).show());
                    return 0L;
                }

            }else{

                runOnUiThread(() -> Toast.makeText(Export_import3.this, "error",Toast.LENGTH_SHORT).show());
                return 0L;



            }

            // onPostExecute reports the import as done only for this value.
            return 123L;
        }

        @Override

        protected void onProgressUpdate(Integer... ary) {
            Log.d(TAG, "onProgressUpdate - "+ary[0]);
        }

        @Override
        public void onCancel() { }

        @Override
        protected void onCancelled() {
            Log.d(TAG, "onCancelled");
        }

        @Override
        protected void onPostExecute(Long result) {

            Log.d(TAG, "onPostExecute - "+result);


            button01.setEnabled(true);
            button02.setEnabled(true);

            // Error paths have already shown their own toast, so the done message is shown only
            // for the success value 123.
            if (result == 123L) Toast.makeText(Export_import3.this, getText(R.string.import_done).toString(),Toast.LENGTH_SHORT).show();



        }

    }



    public void saveFile(String content) {
        // FileWriter replaces any earlier content of log.txt and uses the platform default
        // charset.
        try (FileWriter fileWriter = new FileWriter(file)) {
            fileWriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only the first line of the file, or null when the file is empty or cannot be read.
     */
    public String readFile() {
        String content = null;
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            content = br.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

}
