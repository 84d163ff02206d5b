/*
 * Settings screen for the clipboard app. onCreate reads the saved preferences and shows them on
 * the checkboxes and two spinners. Each checkbox and spinner listener writes its own keys back
 * through the shared editor and commits at once. The secret-mode checkbox is gated by a password
 * dialog, and the notification checkbox shows or removes the app's notification. The database is
 * opened for sendNotification, which reads the newest clip, and Back returns to MainActivity on
 * tab 1.
 */
package tk2013.useful_clipboard;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Setting extends AppCompatActivity {

    private SQLiteDatabase mDb;         // DBホルダー
    /**
     * Last committed secret state; the password dialogs put checkBox1 back to this value when the
     * password is wrong or the dialog is cancelled.
     */
    private boolean secret;       // 機密情報ボタンのバックアップ
    private boolean conf;
    private boolean after_copy_to_his;
    private boolean copy;
    private boolean google;
    private boolean youtube;
    private boolean trans;
    private boolean line;
    private boolean launch;
    private boolean disp;
    private boolean after_choose;
    private int page_order;
    /**
     * Null until a password is first saved, and that decides which of the two dialogs checkBox1
     * opens.
     */
    private String secret_pass;       // 機密事項のパスワード

    private CheckBox checkBox1;
    private CheckBox checkBox9;
    private CheckBox checkBox10;
    private CheckBox checkBox11;
    private CheckBox checkBox12;

    private Button button01;
    private Button button02;
    private Button button03;
    private TextView TextView01;
    private TextView text;
    private TextView TextView09;

    private Spinner spinner1;
    private Spinner spinner2;

    private NotificationManager mManager;

    // Notification のインスタンス
    private Notification n;


    public SharedPreferences settings;                       // プリファレンス

    // preferenceファイル名
    public static final String PREFERENCES_FILE_NAME = "PreferencesFile";

    private int number = 0;
    /**
     * One editor is shared by every listener, and each commit writes all pending changes
     * synchronously.
     */
    public SharedPreferences.Editor editor;




    // 起動時の処理
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // （タイトルバーを非表示にする）
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.setting);

        // ステータスバーのアイコンを暗色表示にする
        WindowInsetsController controller = getWindow().getInsetsController();
        controller.setSystemBarsAppearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);



        // Preferenceのインスタンス生成
        settings  = getSharedPreferences(PREFERENCES_FILE_NAME , Context.MODE_PRIVATE);
        // Preferenceの編集
        editor = settings.edit();

        // DBの準備を行う。
        MemoOpenHelper helper = new MemoOpenHelper(getApplicationContext());
        try{
            mDb = helper.getWritableDatabase();
        }catch(SQLiteException e){
            mDb = helper.getReadableDatabase();
        }

        // (機密事項のパスワードと、機密事項モード状態を読み取る)
        secret = settings.getBoolean("secret",false);
        secret_pass = settings.getString("secret_pass",null);
        copy = settings.getBoolean("copy", true);
        google = settings.getBoolean("google", true);
        youtube = settings.getBoolean("youtube", true);
        trans = settings.getBoolean("trans", true);
        line = settings.getBoolean("line", true);
        launch = settings.getBoolean("launch", false);
        disp = settings.getBoolean("disp", true);
        after_choose = settings.getBoolean("after_choose", true);
        after_copy_to_his = settings.getBoolean("after_copy_to_his", false);
        conf = settings.getBoolean("conf", true);

        // Either 0 or 1, matching the index of the spinner1 entry.
        page_order = settings.getInt("page_order", 0);
        checkBox1 = (CheckBox)findViewById(R.id.checkBox1);
        checkBox9 = (CheckBox)findViewById(R.id.checkBox9);
        checkBox10 = (CheckBox)findViewById(R.id.checkBox10);
        checkBox11 = (CheckBox)findViewById(R.id.checkBox11);
        checkBox12 = (CheckBox)findViewById(R.id.checkBox12);
        text = (TextView)findViewById(R.id.TextView04);
        TextView09 = (TextView)findViewById(R.id.TextView09);
        TextView01 = (TextView)findViewById(R.id.textView1);
        spinner1 = (Spinner)findViewById(R.id.spinner1);
        spinner2 = (Spinner)findViewById(R.id.spinner2);
        button02 = (Button)findViewById(R.id.button2);
        button03 = (Button)findViewById(R.id.button3);

        PackageManager packageManager = this.getPackageManager();
        PackageInfo packageInfo = null;
        try{
            packageInfo = packageManager.getPackageInfo( getPackageName(), 0 );
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        // Shows versionName from this app's own package info.
        TextView01.setText(getText(R.string.app_ver) + "  " + packageInfo.versionName);

        // スピナーに表示する項目リストを作る
        // 第2引数でAndroid標準レイアウトを渡す。
        final ArrayAdapter<String> spinnerAdapter1 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

        // 選択肢のレイアウトを設定する。
        spinnerAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter1.clear();

        // The order of these two adds defines page_order: index 0 is page_order1 and index 1 is
        // page_order2.
        spinnerAdapter1.add(getString(R.string.page_order1));
        spinnerAdapter1.add(getString(R.string.page_order2));


        spinner1.setAdapter(spinnerAdapter1);
        // Once laid out, the spinner may report this initial selection to its listener, which only
        // rewrites the value just read.
        spinner1.setSelection(settings.getInt("page_order", 0));

        final ArrayAdapter<String> spinnerAdapter2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);

        spinnerAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter2.clear();

        spinnerAdapter2.add(getString(R.string.disp_order1));
        spinnerAdapter2.add(getString(R.string.disp_order2));

        spinner2.setAdapter(spinnerAdapter2);
        // Any stored order other than "use_time" selects entry 1, which the listener saves as
        // "date_time".
        if(settings.getString("order", "use_time").equals("use_time")){
            spinner2.setSelection(0);
        }else{
            spinner2.setSelection(1);
        }

        checkBox1.setChecked(secret);

        checkBox9.setChecked(disp);
        checkBox10.setChecked(after_choose);
        checkBox11.setChecked(conf);
        checkBox12.setChecked(after_copy_to_his);

        TextView09.setVisibility(View.GONE);


        Locale locale = Locale.getDefault(); // 言語判定用

        // 日本語環境ではbutton03と説明文を非表示にする
        if (Locale.JAPAN.equals(locale)) {
            // Locale.JAPAN is ja_JP, so only that exact default locale hides these views; a plain
            // "ja" locale keeps them visible.
            button03.setVisibility(View.GONE);
            text.setVisibility(View.GONE);

          }

        // 機密情報チェックボックスの状態チェック
        checkBox1.setOnClickListener(new View.OnClickListener(){
            // The click has already toggled the box, so checked is the state the user is asking
            // for, not the saved one.
            public void onClick(View v){
                boolean checked = ((CheckBox) v).isChecked();

                if(secret_pass != null){        // パスワードが設定済み
                    // Turning secret mode on needs the stored password, while turning it off is
                    // committed without a prompt.
                    if(checked){
                        // ダイアログ部品の設定
                        View inputView = LayoutInflater.from(Setting.this).inflate(R.layout.dialog_pass_inp, null);
                        final TextView editText1 = (TextView) inputView.findViewById(R.id.editText1);

                        AlertDialog alertDialog = new AlertDialog.Builder(Setting.this)
                                .setTitle(R.string.secret_comf)
                                .setIcon(null)
                                .setView(inputView)
                                // OKボタンの設定
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // ダイアログOKが押された時の処理
                                        if (editText1.getText().toString().equals(secret_pass)) {
                                            // Saved only after the password matches; the field is
                                            // updated too, so later cancels revert to the new
                                            // state.
                                            secret = checked;
                                            editor.putBoolean("secret", checked);
                                            editor.commit();
                                        } else {
                                            Toast.makeText(getBaseContext(), getText(R.string.secret_pass_err).toString(),Toast.LENGTH_LONG).show();
                                            editText1.setText("");
                                            // On a mismatch nothing is saved, and the box goes
                                            // back to the last committed state.
                                            checkBox1.setChecked(secret);
                                        }


                                    }
                                })
                                .setNeutralButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel leaves the preference untouched and only restores
                                        // the box.
                                        checkBox1.setChecked(secret);
                                    }
                                })
                                .create();

                        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                        lp.gravity = Gravity.CENTER;
                        alertDialog.getWindow().setAttributes(lp);
                        alertDialog.setCancelable(false);     // 外側がクリックされてもダイアログをクローズしない
                        alertDialog.show();

                    }else{
                      secret = checked;
                       editor.putBoolean("secret", checked);
                       editor.commit();
                    }

                }else{                          // パスワードが未設定の場合

                    // ダイアログ部品の設定
                    View inputView = LayoutInflater.from(Setting.this).inflate(R.layout.dialog_pass, null);
                    // First-time setup: the password is typed twice, and both entries must match
                    // before it is stored.
                    final TextView editText1 = (TextView) inputView.findViewById(R.id.editText1);
                    final TextView editText2 = (TextView) inputView.findViewById(R.id.editText2);


                    AlertDialog alertDialog = new AlertDialog.Builder(Setting.this)
                            .setTitle(R.string.secret_comf)
                            .setIcon(null)
                            .setView(inputView)
                            // OKボタンの設定
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ダイアログOKが押された時の処理
                                    if (editText1.getText().toString().equals(editText2.getText().toString())) {
                                        // On a match the password is saved and secret mode is
                                        // switched on, both in the same commit.
                                        editor.putString("secret_pass", editText1.getText().toString());
                                        editor.putBoolean("secret",true);

                                        secret_pass = editText1.getText().toString();
                                        editor.commit();

                                    } else {
                                        Toast.makeText(getBaseContext(), getText(R.string.secret_pass_err).toString(),Toast.LENGTH_LONG).show();
                                        // Only the second field is cleared, so the user retypes
                                        // just the confirmation.
                                        editText2.setText("");
                                        checkBox1.setChecked(secret);
                                    }


                                }
                            })
                            .setNeutralButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Cancel reverts the box without saving anything.
                                    checkBox1.setChecked(secret);
                                }
                            })
                            .create();

                    WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                    lp.gravity = Gravity.CENTER;
                    alertDialog.getWindow().setAttributes(lp);
                    alertDialog.setCancelable(false);     // 外側がクリックされてもダイアログをクローズしない
                    alertDialog.show();
                }
            }
        });

        checkBox9.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                // The flag is saved first, and then the notification is shown or removed to match
                // it.
                editor.putBoolean("disp", checked);
                editor.commit();
                mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                n = new Notification();
                // Checked shows a notification built from the last copied word; unchecked cancels
                // the app's notifications.
                if (checked) {

                    // Notificationの表示
                    sendNotification_s1();

                } else {
                    // Notificationの削除
                    delNotification();
                }

            }
        });

        checkBox10.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v){
                boolean checked = ((CheckBox)v).isChecked();
                editor.putBoolean("after_choose", checked);
                editor.commit();
            }
        });

        checkBox11.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v){
                boolean checked = ((CheckBox)v).isChecked();
                editor.putBoolean("conf", checked);
                editor.commit();
            }
        });


        checkBox12.setOnClickListener(new View.OnClickListener(){
            public void onClick (View v){
                boolean checked = ((CheckBox)v).isChecked();
                editor.putBoolean("after_copy_to_his", checked);
                editor.commit();
            }
        });

        //リスナー登録
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            //　アイテムが選択された時
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner index is stored directly as page_order, which SampleActivity reads
                // to pick the table for each tab.
                editor.putInt("page_order", position);
                editor.commit();
            }

            //　アイテムが選択されなかった
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        //リスナー登録
        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            //　アイテムが選択された時
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Index 0 stores "use_time" and index 1 stores "date_time", the reverse of the
                // mapping used when the screen opened.
                if(position==0){
                    editor.putString("order", "use_time");

                }else {
                    editor.putString("order", "date_time");
                }
                editor.commit();
            }

            //　アイテムが選択されなかった
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });





        button02.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                // メール作成画面を起動して、メールアドレスを入力します
                final Intent intent = new Intent();
                // ACTION_SENDTO with a mailto URI opens a mail app to compose a message to the
                // support address, with an empty subject and body.
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:support@mail.example"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                startActivity(intent);
            }
        });

        button03.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // ブラウザでページを表示

                Uri uri = Uri.parse("http://words.example/word_list.php?app=smart_clipboard&lang=eng");

                // Opens the page in whichever app handles web links, usually a browser.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivityForResult(intent, 0);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("rec", "onResume");
        SdLog.put("rec_onResume");

    }

    @Override
    public void onDestroy() {
        // Closes the database that was opened in onCreate.
        mDb.close();
        super.onDestroy();
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event){


        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(event.getKeyCode()){
                case KeyEvent.KEYCODE_BACK:
                    // 戻るボタン押下時の処理
                    Intent intent = new Intent(this, MainActivity.class);
                    // Back always returns to tab 1 of MainActivity, whichever tab opened this
                    // screen; CLEAR_TOP drops the activities above an existing MainActivity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("tab_pos", 1);
                    startActivityForResult(intent, 0);
                    finish();
                    return true;
            }

        }

        return super.dispatchKeyEvent(event);
    }



    // 通知をだす
    public void sendNotification(){
        // Notificationの作成
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, and a
        // mutability flag is required when targeting Android 12 and up.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String[] array = new String[]{"src,_id"};

        // DISTINCT query on the board table sorted newest date_time first, so the first row is the
        // latest clip.
        Cursor c = mDb.query(true, "board", array, null, null, null, null, "date_time desc" , null);
        c.moveToFirst();

        NotificationHelper helper = new NotificationHelper(this);
        // Shows the newest clip's text, or the pr_text string when the table is empty.
        if (c.getCount() > 0) {
            helper.notify(1, helper.getNotification(c.getString(0), pendingIntent));
        }else {
            helper.notify(1, helper.getNotification(getText(R.string.pr_text).toString(), pendingIntent));
        }
        c.close();
    }


    // お知らせ表示化
    public void sendNotification_s(){
        // pendingIntentの作成
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,intent, PendingIntent.FLAG_IMMUTABLE);

        // Posts on the "default" channel, which must exist for the notification to appear on
        // Android 8 and up; auto-cancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "default")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.push_to_clip))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);


        // The string resource id serves as the notification id, so a repeated call replaces the
        // earlier notification.
        NotificationManagerCompat.from(this)
                .notify(R.string.app_name, builder.build());

    }

    //  お知らせ表示 再利用バージョン
    public void sendNotification_s1(){
        // Notificationの作成

        // 日付のフォーマット指定
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        // copied_time defaults to 0, the epoch, when no copy time has been stored.
        Date dateTime = new Date(settings.getLong("copied_time", 0));

        String copied_word = settings.getString("copied_word", "");

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);



        String str;
        // A stored copied word is shown in quotes; otherwise the has_been_updated text is followed
        // by the copy time from Date.toString.
        if(!copied_word.equals("")) {
            str = "\"" + copied_word + "\" ";

        }else{
            str = getText(R.string.has_been_updated).toString() + "(" + dateTime.toString() + ")";
        }



        NotificationHelper helper = new NotificationHelper(getBaseContext());
        Notification.Builder notication = helper.getNotification(str, pendingIntent);
        // Id 1, the id of the app's ongoing notification, so it is replaced rather than doubled.
        helper.notify(1, notication);

    }

    // Notificationを削除する
    public void delNotification(){

        // cancelAll removes every notification this app has posted, not only id 1.
        NotificationManagerCompat.from(this).cancelAll();

    }
}
