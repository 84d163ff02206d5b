/*
 * Offers three ways to share the app's store link: an email draft, a LINE message, and a dialog
 * that shows the link and copies it to the clipboard. Each of the three buttons first stores
 * inv=true in the shared preferences file before acting. The LINE button starts disabled and is
 * enabled only when the LINE package is found on the device. Back returns to MainActivity and ends
 * this screen.
 */
package tk2013.useful_clipboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Upgrade_Activity extends Activity {

    private static final String PREFERENCES_FILE_NAME = "PreferencesFile";

    private Button button01;
    private Button button02;
    private Button button03;
    private Button button04;
    /**
     * These three values are forwarded to MainActivity as the cate, dat and order extras when Back
     * is pressed.
     */
    private String item_cate;
    private String item_dat;
    private String item_order;
    private TextView edittext01;
    private String key;
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        SdLog.put("ok3");
        super.onCreate(savedInstanceState);

        // レイアウト設定
        setContentView(R.layout.dialog_upgrade);

        // 設定呼び出し
        settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        // One editor is shared by all three click handlers; commit writes the inv flag
        // synchronously before the share action starts.
        editor = settings.edit();

        //ボタン取得
        button01 = (Button) findViewById(R.id.button1);
        button02 = (Button) findViewById(R.id.button2);
        button03 = (Button) findViewById(R.id.button3);
        button02.setEnabled(false);//　ボタン無効化

        SdLog.put("ok3");

        // LINEボタンの表示制御
        try {
            // getApplicationInfo throws NameNotFoundException when the package is absent, which
            // leaves the button disabled as set just above.
            getPackageManager().getApplicationInfo("jp.naver.line.android", PackageManager.GET_META_DATA);
            button02.setEnabled(true);//　ボタン有効化
        } catch (PackageManager.NameNotFoundException e) {
        }

        // メールでアプリのリンクを送信
        button01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.putBoolean("inv",true);
                editor.commit();

                Intent intent = new Intent();
                // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; the body
                // is the app name, a newline and the store link.
                intent.setAction(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT, getText(R.string.app_name).toString() + "\n" + "https://play.google.com/store/apps/details?id=tk2013.useful_clipboard");
                startActivity(intent);
            }
        });

        // LINEボタン
        button02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editor.putBoolean("inv",true);
                editor.commit();
                // LINE 起動 & メッセージ入力
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The message text, made of the app name, a space and the link, is appended
                // directly after msg/text/ in the URI.
                Uri uri = Uri.parse("line://msg" + "/text/" + getText(R.string.app_name).toString() + " " + "https://play.google.com/store/apps/details?id=tk2013.useful_clipboard");
                intent.setData(uri);
				startActivity(intent);
            }
        });
        // アプリのリンクを表示してコピー
        button03.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                editor.putBoolean("inv",true);
                editor.commit();
                AlertDialog alertDialog;
                LayoutInflater inflater = LayoutInflater.from(Upgrade_Activity.this);
                View layout = inflater.inflate(R.layout.dialog_key, null);

                // The field is reassigned on each press to the view inside the newly inflated
                // dialog layout.
                edittext01 = (TextView) layout.findViewById(R.id.editText1);

                SdLog.put("ok");
                edittext01.setText("https://play.google.com/store/apps/details?id=tk2013.useful_clipboard");

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Upgrade_Activity.this);
                alertDialogBuilder.setTitle(null).setIcon(null)
                        .setView(layout)

                        .setPositiveButton(getText(R.string.copy),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        String str = "https://play.google.com/store/apps/details?id=tk2013.useful_clipboard";
                                        // Copies the same link shown in the dialog, then confirms
                                        // with a toast of the link followed by the is_copied text.
                                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                        cm.setText(str);
                                        Toast.makeText(getBaseContext(), str + getText(R.string.is_copied), Toast.LENGTH_LONG).show();

                                    }
                                });

                alertDialog = alertDialogBuilder.create();
                WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
                lp.gravity = Gravity.CENTER;
                alertDialog.getWindow().setAttributes(lp);
                alertDialog.show();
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
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    Intent intent = new Intent(this, MainActivity.class);
                    // CLEAR_TOP reuses an existing MainActivity in the task and removes the
                    // activities above it. Returning true keeps the Back event from reaching the
                    // superclass.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("cate", item_cate);
                    intent.putExtra("dat", item_dat);
                    intent.putExtra("order", item_order);
                    intent.putExtra("tab_pos", 1);
                    startActivityForResult(intent, 0);
                    this.finish();
                    return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

}
