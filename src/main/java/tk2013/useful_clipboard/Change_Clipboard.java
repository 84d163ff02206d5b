/*
 * A foreground service that watches the clipboard for as long as it runs. On each change it stores
 * copied_time in the shared "PreferencesFile" preferences. If the disp preference was true at
 * creation, it also reposts its foreground notification. sendNotification_s sets up the channel,
 * calls startForeground with id 1 and clears copied_word. Clearing copied_word makes
 * Auto_regist_Service's notification fall back to its update message. When destroyed, it removes
 * the listener and starts the service again.
 */
package tk2013.useful_clipboard;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Change_Clipboard extends Service {
    public static final String PREFERENCES_FILE_NAME = "PreferencesFile";
    public boolean disp = true;
    public SQLiteDatabase mDb;
    public SharedPreferences.Editor editor;
    public SharedPreferences settings;
    private ClipboardManager cb;
    private PrimaryClipChangedListener clipChangedListener;


    public Change_Clipboard() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
        editor = settings.edit();
        // Read once at creation, so a later change to the preference takes effect only when the
        // service is created again.
        disp = settings.getBoolean("disp", true);

        // クリップボードの状態監視の準備
        cb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        clipChangedListener = new Change_Clipboard.PrimaryClipChangedListener();
        // Registered for the service's lifetime and removed in onDestroy.
        cb.addPrimaryClipChangedListener(clipChangedListener);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called whatever disp says: a service started with startForegroundService must call
        // startForeground, or the system stops the app.
        sendNotification_s();

         Log.d("RAJATH", "Service started");
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @SuppressLint("InlinedApi")
    @Override
    public void onDestroy() {
        super.onDestroy();

        cb.removePrimaryClipChangedListener(clipChangedListener);

        // After stopping, a fresh instance is requested with startForegroundService; that
        // instance's onStartCommand calls startForeground as such a start requires.
        stopSelf();
        Intent serviceIntent = new Intent(this, Change_Clipboard.class);
        startForegroundService(serviceIntent);

    }

    /**
     * startForegroundService requires API 26. The started service must call startForeground within
     * a few seconds, which onStartCommand does.
     */
    public static void start (final Context context){
            Intent serviceIntent = new Intent (context, Change_Clipboard.class);
        context.startForegroundService(serviceIntent);
        }


    public class PrimaryClipChangedListener implements ClipboardManager.OnPrimaryClipChangedListener {
        @Override
        public void onPrimaryClipChanged() {
            Log.d("RAJATH","copyclip reached");
            SharedPreferences.Editor editor = settings.edit();
            long cp=System.currentTimeMillis();
            editor.putLong("copied_time",cp);
            // apply writes to disk asynchronously, but the in-memory value is visible at once to
            // sendNotification_s.
            editor.apply();
            if (disp==true){sendNotification_s();}


        }
    }

    public void sendNotification_s() {
        Log.d("RAJATH", "sendNotification_s" );
        String contentText = "";
        Date date_t;
        SimpleDateFormat sdf5 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        long l = settings.getLong("copied_time",0);
        date_t = new Date(l);
        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        contentText = getText(R.string.push_to_clip).toString();
        NotificationChannel channel = new NotificationChannel("channel_id", "Channel", NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, "channel_id")
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentIntent(pendingIntent)
                .build();
        // Auto_regist_Service also uses id 1. Within one package the same id refers to the same
        // notification, so the one posted last shows.
        startForeground(1, notification);
        editor.putString("copied_word","");
        editor.apply();
    }

}
