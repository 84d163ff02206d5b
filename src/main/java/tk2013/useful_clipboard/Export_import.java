/*
 * Lets the user back up and restore the rows of two clipboard tables, board and board_text,
 * through documents chosen in the system file picker. Each button disables both buttons and
 * launches a picker. The matching result callback re-enables them and, if a Uri came back, passes
 * it to exportLog or importLog. Both methods run on the single worker against mDb, which onCreate
 * opens and onDestroy closes. Export writes one marker-delimited text of all rows with a non-null
 * src. Import parses that text, inserts the rows whose src is not yet stored, and then returns to
 * MainActivity.
 */
package tk2013.useful_clipboard;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Export_import extends AppCompatActivity {
    public SharedPreferences settings;
    public SharedPreferences.Editor editor;
    public static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    private TextView path;
    private static final int PICK_PDF_FILE = 2;
    private Button button01;
    private Button button02;
    /**
     * Set once in onCreate and then used only by tasks on the executor. It falls back to a
     * read-only handle when no writable handle can be opened.
     */
    private SQLiteDatabase mDb;
    // One worker runs every export and import in turn; onDestroy queues the database close behind them.
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        // getWritableDatabase throws SQLiteException when the database cannot be opened for
        // writing. The read-only fallback still lets export query, but the inserts done by import
        // need write access.
        MemoOpenHelper hlpr = new MemoOpenHelper(getApplicationContext());
        try{
            mDb = hlpr.getWritableDatabase();
        }catch (SQLiteException e){
            mDb = hlpr.getReadableDatabase();
        }
        Log.d("smart_test", "start");
        setContentView(R.layout.export_import);

        //ステータスバーのアイコンを暗色表示にする//
        getWindow().getInsetsController().setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS );

        settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        editor = settings.edit();
        button01 = findViewById(R.id.button1);
        button02 = findViewById(R.id.button2);

        // Both buttons stay disabled until the picker returns to createDocumentLauncher, so a
        // second picker cannot be launched meanwhile. log.txt is only the suggested name, and the
        // user can change it.
        button01.setOnClickListener(view -> {
            Log.d("smart_test", "button01");
            button01.setEnabled(false);
            button02.setEnabled(false);
            Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_TITLE, "log.txt");
            createDocumentLauncher.launch(intent);
        });
        // openFile launches ACTION_OPEN_DOCUMENT for any MIME type, and the chosen document comes
        // back through openDocumentLauncher.
        button02.setOnClickListener(view -> {
            Log.d("smart_test", "button02");
            button01.setEnabled(false);
            button02.setEnabled(false);
            URI uri  = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toURI();
            openFile(uri);
        });

    }

    private void openFile(URI uri) {
        Log.d("smart_test", "openFile");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        openDocumentLauncher.launch(intent);
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity starts. The buttons are re-enabled on every result, including a cancel,
     * so the user can try again.
     */
    private final ActivityResultLauncher<Intent> createDocumentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                button01.setEnabled(true);
                button02.setEnabled(true);
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    if (uri != null) exportLog(uri);
                }
            });

    // 形式: --//--copy_list--//--(項目...)--//--text_list--//--(項目...)
    private void exportLog(Uri uri) {
        // The file and database work runs off the main thread, and results reach the user only
        // through runOnUiThread.
        executor.execute(() -> {
            // Try-with-resources closes writer, osw and os in reverse order, and closing the
            // PrintWriter flushes its buffered text into the document.
            try (OutputStream os = getContentResolver().openOutputStream(uri);
                 OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");
                 PrintWriter writer = new PrintWriter(osw)) {
                // Items are appended back to back with no newline. For example, a board row
                // src=abc, secret=1, date_time=t1 followed by an empty board_text gives
                // --//--copy_list--//----//--item--//--abc/-/-/data/-/-/1/-/-/data/-/-/t1--//--text_list--//--.
                writer.append("--//--copy_list--//--");
                @SuppressLint("Recycle")
                Cursor cc = mDb.query(true, "board", new String[]{"src,_id,secret,date_time"}, null, null, null, null, "date_time desc", null);
                if (cc.moveToFirst()) {
                    do {
                        if( cc.getString(0) != null ){
                            writer.append("--//--item--//--").append(cc.getString(0))
                                    .append("/-/-/data/-/-/").append(cc.getString(2))
                                    .append("/-/-/data/-/-/").append(cc.getString(3));
                        }
                    } while (cc.moveToNext());
                }
                cc.close();
                // This marker is written even when board yields no rows, so import can always
                // split the copy section from the text section.
                writer.append("--//--text_list--//--");
                @SuppressLint("Recycle")
                Cursor cc2 = mDb.query(true, "board_text", new String[]{"src,_id,secret,date_time"}, null, null, null, null, "date_time desc", null);
                if (cc2.moveToFirst()) {
                    do {
                        if( cc2.getString(0) != null ) {
                            writer.append("--//--item--//--").append(cc2.getString(0))
                                    .append("/-/-/data/-/-/").append(cc2.getString(2))
                                    .append("/-/-/data/-/-/").append(cc2.getString(3));
                        }
                    } while (cc2.moveToNext());
                }
                cc2.close();
                // uri.getPath() is the path part of the content Uri the picker returned, and it is
                // shown as the save location.
                runOnUiThread(() ->
                        Toast.makeText(this, "保存場所 : " + uri.getPath(), Toast.LENGTH_LONG).show());
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() ->
                        Toast.makeText(this, "エクスポート中にエラーが発生しました。", Toast.LENGTH_SHORT).show());
            }
        });
    }


    /**
     * Same pattern as createDocumentLauncher, except that the chosen Uri goes to importLog.
     */
    private final ActivityResultLauncher<Intent> openDocumentLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                button01.setEnabled(true);
                button02.setEnabled(true);
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    Uri uri = result.getData().getData();
                    if (uri != null) importLog(uri);
                }
            });

    /**
     * Import reads the same marker format as exportLog and adds only rows whose src has no exact
     * match in the target table, so importing the same file twice adds nothing new.
     */
    private void importLog(Uri uri) {
        executor.execute(() -> {


            // The reader uses the platform default charset, which on Android is UTF-8, so it
            // matches the UTF-8 writer used by exportLog.
            try (FileInputStream inputStream = (FileInputStream) getContentResolver().openInputStream(uri);
            InputStreamReader reader = new InputStreamReader(inputStream);
            BufferedReader bufferedReader = new BufferedReader(reader)){
                    StringBuilder builder = new StringBuilder();
                    String line;
                    // readLine strips line terminators and each line gets a \n back, so multi-line
                    // items come back with \n endings. The trim below then removes whitespace at
                    // both ends of the whole text, including the start of the first item and the
                    // end of the last.
                    while ((line = bufferedReader.readLine()) != null) {
                        builder.append(line).append("\n");
                    }
                    // Any text before the copy_list marker becomes datum[0] and is ignored. A text
                    // without the marker yields a single element and takes the error branch at the
                    // end.
                    String[] datum = builder.toString().trim().split("--//--copy_list--//--");
                    if (datum.length > 1) {
                        // The limit -1 keeps an empty text section after its marker.
                        String[] list0 = datum[1].split("--//--text_list--//--", -1);
                        // An empty copy section is an error only when the text_list marker is
                        // missing too.
                        if (list0[0].length() > 0) {
                            // The text starts with an item marker, so list[0] is the empty string
                            // before it and the loop starts at 1. For example,
                            // "--//--item--//--a…--//--item--//--b…" splits into "", "a…" and
                            // "b…".
                            String[] list = list0[0].split("--//--item--//--");

                            for (int i = 1; i < list.length; i++) {
                                // Each item splits into src, secret and date_time, empty ones
                                // included.
                                String[] data = list[i].split("/-/-/data/-/-/", -1);
                                // An insert is skipped whenever any board row already has the same
                                // src, whatever its secret or date_time. Only the count is used,
                                // and the cursor is closed right after.
                                @SuppressLint("Recycle") Cursor cc = mDb.query(true, "board", new String[]{"src,_id,secret,date_time"}, "src = ?", new String[]{data[0]}, null, null, "date_time DESC", null);
                                if (cc.getCount() == 0) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("src", data[0]);
                                    cv.put("secret", data[1]);
                                    cv.put("date_time", data[2]);
                                    mDb.insert("board", null, cv);
                                }
                                cc.close();
                            }
                        } else if (list0.length < 2) {
                            runOnUiThread(() ->
                                    Toast.makeText(this, "インポート中にエラーが発生しました。", Toast.LENGTH_SHORT).show());
                            return;
                        }
                        // The text section is read only when its marker was found and something
                        // follows it. As with board, list[0] is the empty text before the first
                        // item marker.
                        if (list0.length > 1 && !list0[1].isEmpty()){
                            String[] list = list0[1].split("--//--item--//--");
                            for (int i = 1; i < list.length; i++) {
                                String[] data = list[i].split("/-/-/data/-/-/", -1);
                                @SuppressLint("Recycle") Cursor cc = mDb.query(true, "board_text", new String[]{"src,_id,secret,date_time"}, "src = ?", new String[]{data[0]}, null, null, "date_time DESC", null);
                                if (cc.getCount() == 0) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("src", data[0]);
                                    cv.put("secret", data[1]);
                                    cv.put("date_time", data[2]);
                                    mDb.insert("board_text", null, cv);
                                }
                                cc.close();
                            }
                        }
                    } else {
                        runOnUiThread(() ->
                                Toast.makeText(this, "インポート中にエラーが発生しました。", Toast.LENGTH_SHORT).show());
                        return;
                    }
                // This runs once the file was read as an export: the activity is finished and
                // MainActivity is started.
                runOnUiThread(() -> {
                    Toast.makeText(this, getText(R.string.import_done), Toast.LENGTH_SHORT).show();
                    finish();
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                });

            } catch (FileNotFoundException e) {
                // openInputStream throws this when the provider cannot open the Uri. It must be
                // caught before IOException because it is a subclass of IOException.
                e.printStackTrace();
                runOnUiThread(() ->
                Toast.makeText(this, "ファイルが見つかりませんでした。", Toast.LENGTH_SHORT).show());
            } catch (IOException e) {
                e.printStackTrace();
                runOnUiThread(() ->
                    Toast.makeText(this, "インポート中にエラーが発生しました。", Toast.LENGTH_SHORT).show());

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The close task goes onto the same queue, so it runs only after any export or import
        // already submitted. shutdown lets those queued tasks finish and refuses new ones.
        super.onDestroy();
        executor.execute(() -> mDb.close());
        executor.shutdown();
    }

    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        // Back is handled on key down. MainActivity is brought forward with CLEAR_TOP, which
        // removes the activities above it, and tab_pos 1 is passed. Returning true consumes the
        // event so the default back handling does not run as well. Other keys and key-up events go
        // to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tab_pos", 1);
                    startActivity(intent);
                    finish();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }



}
