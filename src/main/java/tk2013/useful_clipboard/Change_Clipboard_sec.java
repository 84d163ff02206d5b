/*
 * Runs as a started background service that watches the system clipboard and saves each non-empty
 * copied text into a local SQLite history with a date-time stamp. onCreate reads the display
 * preference, schedules a repeating alarm that starts the service again, and registers the
 * notification channel. onStartCommand attaches one clipboard listener, and onDestroy detaches it
 * before trying to restart the service. The listener writes to one of two tables, depending on
 * whether the text is already in the second one. When disp is true, it then posts an ongoing
 * notification showing the copied text.
 */
package tk2013.useful_clipboard;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Change_Clipboard_sec extends Service {

	/**
	 * Opened again on every clipboard change and closed at the end of that handler.
	 */
	public SQLiteDatabase mDb;
	public ClipboardManager cb;

    public NotificationManager mManager;
    public Notification n;
    /**
     * Serves as both the notification id and its badge count. It starts at 0, and posting again
     * under the same id replaces the earlier notification.
     */
    public int number = 0;
	/**
	 * Controls whether a notification follows each saved copy. It is loaded from the "disp"
	 * preference in onCreate and defaults to true.
	 */
	public boolean disp=true;
	public static final String PREFERENCES_FILE_NAME = "PreferencesFile";
	public SharedPreferences settings;


    public Button button01;
    public SharedPreferences.Editor editor;
	private PrimaryClipChangedListener clipChangedListener;


	public Change_Clipboard_sec() {
	}

	@Override
	public void onCreate() {
		settings = getSharedPreferences(PREFERENCES_FILE_NAME,
				Context.MODE_PRIVATE);
		disp = settings.getBoolean("disp", true);
		
       Intent intents = new Intent(this, Change_Clipboard_sec.class);
       // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across service
       // creations. setRepeating with an equal intent then replaces the earlier alarm instead of
       // adding a second one.
       PendingIntent sender = PendingIntent.getService(this, 0, intents,
               PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
       AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
       long current = SystemClock.elapsedRealtime();
       // Repeats every 600000 ms (10 minutes), first firing 5 seconds after "current"; each time
       // the alarm starts this service.
       am.setRepeating(AlarmManager.ELAPSED_REALTIME, current + 5000, 1000*60*10,
               sender);
       // Notifications posted later name this id through setChannelId, and on Android 8 and later
       // they are not shown unless this channel exists.
       NotificationChannel channel = new NotificationChannel("channel_id", "Channel", NotificationManager.IMPORTANCE_LOW);
       NotificationManager notificationManager = getSystemService(NotificationManager.class);
       if (notificationManager != null) {
           notificationManager.createNotificationChannel(channel);
       }
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("KESTREL","Service Reached");
		// cb is assigned here, so the listener and both notification methods, which read it,
		// depend on onStartCommand having run first.
		cb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		// Only the first start adds the listener, so repeated starts do not record a copy twice;
		// onDestroy removes it.
		if (clipChangedListener == null) {
			clipChangedListener = new PrimaryClipChangedListener();
			cb.addPrimaryClipChangedListener(clipChangedListener);
		}
		// Wall-clock milliseconds are compared with the stored "inst_time". With no stored value,
		// the default 0 makes the difference the whole epoch time, far over the 60000 ms
		// threshold.
		long inst_elapsed_time=System.currentTimeMillis();
		long inst_time=settings.getLong("inst_time", 0);
		if(inst_elapsed_time-inst_time>60000){
			SdLog.put("ads");		
		}
		// START_STICKY asks the system to recreate the service after killing it, possibly with a
		// null intent, which this method does not read.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so any bind request ends in this exception.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * Starting the service again from its own onDestroy keeps it running after it is stopped, as
	 * long as the app is not in the background.
	 */
	public void onDestroy() {
		// サービスが終了した時に実行
		if (clipChangedListener != null) {
			// cb is non-null here because the listener is only created after cb is assigned in
			// onStartCommand.
			cb.removePrimaryClipChangedListener(clipChangedListener);
		}

		/// サービス自身を再起動する
		Intent serviceIntent = new Intent(this, Change_Clipboard_sec.class);
		try {
			startService(serviceIntent);
		} catch (IllegalStateException e) {
			// Android 8 and later refuse to start a service while the app is in the background;
			// the service then stays stopped.
		}
	}

	private String getDateTime() {
		// A new formatter is made per call. This pattern sorts as text in time order, which the
		// "desc" ordering on the date column relies on.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * An inner class, so it reads and writes the service's cb, mDb and disp directly.
	 */
	public class PrimaryClipChangedListener implements
			ClipboardManager.OnPrimaryClipChangedListener {

		@Override
		public void onPrimaryClipChanged() {
			Log.d("KESTREL", "copyclip reached");
			// クリップボードに変化があった時
			SdLog.put("change");
			// Null or empty clipboard text skips the whole handler, so no row is stored and no
			// notification is posted.
			if (TextUtils.isEmpty(cb.getText())) {
				// blank
			} else {
				MemoOpenHelper h = new MemoOpenHelper(getApplicationContext());
				try {
					mDb = h.getWritableDatabase();
				} catch (SQLiteException e) {
					mDb = h.getReadableDatabase();
				}
				// Both column names are joined into one element, and the query places it verbatim
				// in the SELECT list.
				String[] projection = { MemoOpenHelper.MEMO_SRC + ","
						+ MemoOpenHelper.MEMO_ID };
				// The query below asks for distinct matching rows of MEMO_TABLE_NAME2, newest
				// first. Only their count decides which branch runs.
				String selection_oncl=MemoOpenHelper.MEMO_SRC+" = ?";
				// Exact text match, in this lookup and in the deletes below.
				Cursor c = mDb.query(true, MemoOpenHelper.MEMO_TABLE_NAME2,
						projection, selection_oncl, new String[] { cb.getText().toString() },
						null, null, MemoOpenHelper.MEMO_DATE_TIME + " desc",
						null);
				c.moveToFirst();
				ArrayList<byte[]> datas_a = new ArrayList<byte[]>();
				HashMap<String, Bitmap> download_list = new HashMap<String, Bitmap>();
				
				// For text not yet in MEMO_TABLE_NAME2, older rows with the same text in
				// MEMO_TABLE_NAME are deleted and one fresh row is inserted there. For example,
				// copying "abc" twice leaves a single "abc" row stamped with the second copy's
				// time.
				if (c.getCount() < 1) {
					String selection = MemoOpenHelper.MEMO_SRC + " = ?";
					mDb.delete(MemoOpenHelper.MEMO_TABLE_NAME, selection,
							new String[] { cb.getText().toString() }); // 同じものがあれば削除
					ContentValues values = new ContentValues();
					values.put(MemoOpenHelper.MEMO_SRC, cb.getText().toString());
					String dateTime = getDateTime();
					values.put(MemoOpenHelper.MEMO_DATE_TIME, dateTime);
					// Both time columns receive the same value when the row is created.
					values.put("use_time", dateTime);
					mDb.insert(MemoOpenHelper.MEMO_TABLE_NAME, null, values);
				} else {
					// For text already in MEMO_TABLE_NAME2, its rows there are replaced by one row
					// carrying the current time, and MEMO_TABLE_NAME is left untouched.
					String selection = MemoOpenHelper.MEMO_SRC + " = ?";
					
					mDb.delete(MemoOpenHelper.MEMO_TABLE_NAME2, selection,
							new String[] { cb.getText().toString() }); // 同じものがあれば削除
					ContentValues values = new ContentValues();
					values.put(MemoOpenHelper.MEMO_SRC, cb.getText().toString());
					String dateTime = getDateTime();
					values.put(MemoOpenHelper.MEMO_DATE_TIME, dateTime);
					values.put("use_time", dateTime);
					mDb.insert(MemoOpenHelper.MEMO_TABLE_NAME2, null, values);
				}
				
				// The database is closed before notifying, because sendNotification_s reads the
				// clipboard again rather than the stored row.
				c.close();
				mDb.close();
				if(disp==true){
					sendNotification_s();
				}
				
			}
		}
	}


	/** Notification を送信 **/
	public void sendNotification() {
		// NotificationManager を取得
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Legacy fields set on a bare Notification are carried over by recoverBuilder below, which
		// then adds the title, text, tap intent and channel.
		n = new Notification();

		Intent intent = new Intent(this,
		tk2013.useful_clipboard.MainActivity.class);

		// Tapping opens MainActivity. Request code 0 with FLAG_UPDATE_CURRENT makes both
		// notification methods share and refresh one PendingIntent.
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		n.icon = R.mipmap.ic_launcher;
		// タイトルや表示時間などを設定
		n.tickerText = getText(R.string.app_name);
		n.number = number;
		// FLAG_NO_CLEAR keeps the notification when the user clears all notifications.
		n.flags |= Notification.FLAG_NO_CLEAR;
		n = Notification.Builder.recoverBuilder(getApplicationContext(), n).setContentTitle(
		getText(R.string.app_name)).setContentText(getText(R.string.pr_text)).setContentIntent(pi).setChannelId("channel_id").build();

		mManager.notify(number , n);

	}	
	
	/** Notification_s を送信 **/
	public void sendNotification_s() {
		// NotificationManager を取得
		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		n = new Notification();

		Intent intent = new Intent(this,
		tk2013.useful_clipboard.MainActivity.class);

		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		n.icon = R.mipmap.ic_launcher;
		// タイトルや表示時間などを設定
		if(cb.getText().toString().length()>15){
			// Texts over 15 characters show their first 14 characters plus "...". A 20-character
			// text shows characters 0 to 13, while a 15-character text is shown whole.
			n.tickerText = "\""+cb.getText().toString().substring(0, 14)+"...\" " + getText(R.string.is_copied);
		}else{
			n.tickerText = "\""+cb.getText().toString() + "\" " + getText(R.string.is_copied);
		}
		n.number = number;
		n.flags |= Notification.FLAG_NO_CLEAR;
		// The content text is the full copied text, untruncated, unlike the ticker.
		n = Notification.Builder.recoverBuilder(getApplicationContext(), n).setContentTitle(
		getText(R.string.app_name)).setContentText(cb.getText().toString()).setContentIntent(pi).setChannelId("channel_id").build();

		mManager.notify(number , n);

	}}
