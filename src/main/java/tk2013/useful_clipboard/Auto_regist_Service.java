/*
 * A background service that keeps a draggable overlay button on screen and records copied text in
 * the local database. Releasing a touch on the overlay registers a clipboard listener, once, and
 * reads the current clip. After that, every clipboard change stores the time in shared preferences
 * and writes the text to the database. It then refreshes the service's foreground notification
 * from values kept in those preferences. The database handle is opened in onCreate and closed in
 * onDestroy. The clipboard fields cb and cd are shared between the touch handler and the clip
 * listener. Clipboard changes made before the first release on the overlay are not recorded.
 */
package tk2013.useful_clipboard;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Auto_regist_Service extends Service {
    public Button button01;
    public ClipboardManager cb;
    public ClipData cd;
    public Handler handler = new Handler();
    /**
     * Notification id passed to startForeground in sendNotification_s.
     */
    public int number = 1;
    public boolean disp = true;
    private static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    public SQLiteDatabase mDb;
    private SharedPreferences.Editor editor;
    private SharedPreferences settings;
    public NotificationManager mManager;
    public Notification n;


    public Auto_regist_Service() {
    }
    private WindowManager windowManager;
    private View floatingView;
    private WindowManager.LayoutParams params;
    /**
     * Window position and raw finger position captured on ACTION_DOWN; ACTION_MOVE offsets the
     * window from these.
     */
    private int initialX, initialY;
    private float initialTouchX, initialTouchY;
    private ContentObserver contentObserver;
    /**
     * Reset to false on every press and set to true by a runnable posted 300 ms later, unless a
     * release cancels it first.
     */
    private boolean long_click;
    /**
     * Stays null until the first release on the overlay, so it also marks whether the listener is
     * registered.
     */
    private PrimaryClipChangedListener clipChangedListener;


    @Override
    public void onCreate() {
        super.onCreate();
        MemoOpenHelper helper = new MemoOpenHelper(getApplicationContext());
        // If the writable open fails, the readable handle is used instead; the listener's inserts
        // and deletes then go through that handle.
        try {
            mDb = helper.getWritableDatabase();
        } catch (SQLiteException e) {

            mDb = helper.getReadableDatabase();
        }

        settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        editor = settings.edit();
        Log.d("auto", "service_start");

        // Captured by the touch listener so the long-press runnable can be posted on press and
        // cancelled on release.
        Handler handler1=new Handler();

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        floatingView = inflater.inflate(R.layout.layout_floating_window, null);


        // A TYPE_APPLICATION_OVERLAY window needs the draw-over-other-apps permission.
        // FLAG_NOT_FOCUSABLE lets key input pass to the windows behind the overlay.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // With START|TOP gravity, x and y are offsets from the top-left corner, so the drag deltas
        // in ACTION_MOVE can be added directly; the overlay starts at (0, 100).
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = 0;
        params.y = 100;


        floatingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        long_click=false;

                        initialX = params.x;
                        initialY = params.y;
                        // Raw screen coordinates are used because the view itself moves while
                        // dragging, so view-relative positions would shift under the finger.
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();


                        handler1.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                long_click=true;
                            }
                        }, 300);


                        // Consuming ACTION_DOWN is what makes the view receive the later MOVE and
                        // UP events of the same gesture.
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Passing null clears every pending runnable on handler1, so a release
                        // within 300 ms keeps long_click false.
                        handler1.removeCallbacksAndMessages(null);


                        cb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The first release adds the one listener; onDestroy removes it.
                        if (clipChangedListener == null) {
                            clipChangedListener = new Auto_regist_Service.PrimaryClipChangedListener();
                            cb.addPrimaryClipChangedListener(clipChangedListener);
                        }

                        // cd is stored in a field; the listener reads the clip again on each change.
                        cd = cb.getPrimaryClip();
                        if (cd == null) {
                            Log.d("RAJATH", "null" );
                        }
                        // クリップボードの内容を取得
                        if (cd != null && cd.getItemCount() > 0) {
                            CharSequence cs = null;
                            ClipData.Item cdi = cd.getItemAt(0);
                            if (cdi.getText() != null) {
                                if (!TextUtils.isEmpty(cdi.getText().toString())) {
                                    cs = cdi.getText().toString();
                                }
                            }
                            Log.d("RAJATH", String.valueOf(cs));

                        }


                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The new position is the start position plus the finger's travel. For
                        // example, a window at (0,100) pressed at raw (50,300) and dragged to
                        // (80,260) moves to (30,60).
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(floatingView, params);
                        return true;
                }
                return false;
            }
        });

        // The touch listener is set before the view is attached, so the very first touch is
        // already handled.
        windowManager.addView(floatingView, params);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }
        if (clipChangedListener != null) {
            cb.removePrimaryClipChangedListener(clipChangedListener);
        }
        // The handle is closed after the listener is removed, so no later clipboard change writes
        // through a closed database.
        mDb.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("RAJATH", "Service Reached");
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent; this method does not read the intent.
        return Service.START_STICKY;
    }
    /**
     * Produces local time such as 2001-02-03 04:05:06. Zero-padded fields make string order match
     * time order, so "date_time desc" sorts newest first.
     */
    private String getDateTime() {
        SimpleDateFormat dataFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dataFormat.format(date);
    }


    /**
     * A non-static inner class, so it uses the service's settings, cb, cd and mDb directly.
     */
    public class PrimaryClipChangedListener
            implements ClipboardManager.OnPrimaryClipChangedListener {
        @Override
        public void onPrimaryClipChanged() {
            Log.d("ch_clip","copyclip reached");
            SharedPreferences.Editor editor = settings.edit();
            long cp=System.currentTimeMillis();
            // The change time is stored even when the clip has no text; commit writes it
            // synchronously.
            editor.putLong("copied_time",cp);
            editor.commit();
            cd = cb.getPrimaryClip();
            if (cd != null && cd.getItemCount() > 0) {
                CharSequence cs = null;
                boolean clip_null=true;
                ClipData.Item cdi = cd.getItemAt(0);
                if (cdi.getText() != null) {
                    if (!TextUtils.isEmpty(cdi.getText().toString())) {
                         cs=cdi.getText().toString();
                        clip_null=false;
                    }
                }
                Log.d("RAJATH", String.valueOf(cs));



                // Both conditions hold together, only when the first item has non-empty text.
                if (cs != null && clip_null==false) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("src");
                    sb.append(",_id");
                    final String sic = new String(sb);
                    String[] field2 = {sic};
                    Cursor cursor;
                    // Looks for an existing row in board_text with the same text.
                    cursor = mDb.query(true, "board_text", field2,
                            "src = ?", new String[]{cdi.getText().toString()}, null, null,
                            "date_time desc", null);
                    cursor.moveToFirst();
                    ArrayList<HashMap<String, String>> record = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> map = new HashMap<String, String>();
                    // No match means the text goes to the board table. A match means it is deleted
                    // and reinserted in board_text with a new date_time and use_time, so it moves
                    // to the top of the lists.
                    if(cursor.getCount() < 1){
                        // Deleting before inserting keeps at most one board row per text from this
                        // path. Copying "abc" twice leaves one row carrying the latest times.
                        mDb.delete("board", "src = ?", new String[]{cdi.getText().toString()});
                        ContentValues values =new ContentValues();
                        values.put("src", cdi.getText().toString());
                        String dateTime = getDateTime();
                        values.put("date_time", dateTime);
                        values.put("use_time", dateTime);
                        mDb.insert("board", null, values);
                    }else{
                        mDb.delete("board_text", "src = ?", new String[]{cdi.getText().toString()});
                        ContentValues values =new ContentValues();
                        values.put("src", cdi.getText().toString());
                        String dateTime = getDateTime();
                        values.put("date_time",dateTime);
                        values.put("use_time",dateTime);
                        mDb.insert("board_text",null,values);}
                    // The cursor is closed only after the writes, once its count has been used.
                    cursor.close();
                    if(disp==true){
                        sendNotification_s();
                    }else{sendNotification_s();}


                }else{
                    if(disp==true){
                        sendNotification_s();
                    }else{
                        sendNotification_s();
                    }
                }}}}

                /**
                 * Builds a notification with channel id "sample_notification_channel11" and posts
                 * it as id 1. A non-null cd gives an auto-cancelling notice; otherwise the notice
                 * persists after being tapped.
                 */
                public void sendNotification() {
                    NotificationChannel channel = new NotificationChannel("sample_notification_channel11"//ID
                            , "sample_notification_channel11"         //NAME
                            , NotificationManager.IMPORTANCE_LOW);              //IMPORTANCE
                    channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); //ロック画面に表示するか否か
                    channel.enableVibration(false);                                                 //バイブレーションの有無
                   NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.createNotificationChannel(channel);

                    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channel.getId());
                    Intent intent = new Intent(this, MainActivity.class);
                    // Recent Android versions require FLAG_IMMUTABLE or FLAG_MUTABLE on a
                    // PendingIntent; tapping opens MainActivity.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    if (cd != null) {
                        /**タップしたときのアクションの設定*/
                        builder.setContentIntent(pendingIntent)
                                /**通知のテキストの記載*/
                                .setContentTitle(getText(R.string.app_name))
                                .setContentText("仮")

                                /**その他設定*/
                                .setColor(Color.rgb(255, 255, 255))
                                .setAutoCancel(true)
                                .setWhen(System.currentTimeMillis())
                                .setPriority(NotificationCompat.PRIORITY_HIGH);

                    } else {
                        /**タップしたときのアクションの設定*/
                        builder.setContentIntent(pendingIntent)
                                /**通知のテキストの記載*/
                                .setContentTitle(getText(R.string.app_name))
                                .setContentText(getText(R.string.app_name))
                                /**その他設定*/
                                .setContentIntent(pendingIntent)
                                .setColor(Color.rgb(255, 255, 255))
                                .setAutoCancel(false)
                                .setWhen(System.currentTimeMillis())
                                .setPriority(NotificationCompat.PRIORITY_HIGH);
                    }
                    NotificationManagerCompat notificationManager1 = NotificationManagerCompat.from(this);
                    if (ActivityCompat.checkSelfPermission(Auto_regist_Service.this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        // Without the notification permission nothing is posted
                        return;
                    }

                    notificationManager1.notify(1, builder.build());
                }



    /**
     * Builds the foreground notification text from preferences. A non-empty copied_word abc
     * becomes "abc" in quotes plus a space. An empty one becomes the has_been_updated text plus
     * the stored copy time; a missing copied_time defaults to 0, the epoch. startForeground then
     * replaces the service's notification under id number.
     */
    public void sendNotification_s() {
        String contentText = "";
        Date date_t;
        SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        long l = settings.getLong("copied_time",0);
        date_t = new Date(l);
        contentText = settings.getString("copied_word","");
        // The helper builds the Notification.Builder from the chosen text and the tap intent.
        NotificationHelper notificationHelper= new NotificationHelper(getBaseContext());
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        if(contentText.equals("")!=true){
            contentText = "\""+contentText+"\" ";
        }else{
            contentText = getText(R.string.has_been_updated).toString()+ "("+date_t.toString()+")";
        }

        Notification.Builder builder = notificationHelper.getNotification(contentText,pendingIntent);
        startForeground(number, builder.build());
    }
}
