/*
 * Shows the rows of the trush table as a list and lets the user restore or permanently delete one
 * entry, or empty the whole table. onCreate opens the database, reads the rows into maps for
 * ImageListAdapter, and wires the tap, long-press and empty-button dialogs. Each change ends by
 * relaunching this activity and finishing the current one, because the list is built only in
 * onCreate. The database handle mDb is shared by all handlers and closed in onDestroy. Back
 * returns to MainActivity with tab_pos set to 1.
 */
package tk2013.useful_clipboard;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Trush_Activity extends AppCompatActivity {
	private static final String PREFERENCES_FILE_NAME = "PreferencesFile";

	private SharedPreferences settings;
	private ClipboardManager cb;
	private ClipboardManager cm;
	private NotificationManager mManager;
	private SQLiteDatabase mDb;
	private AlertDialog alertDialog;	//アラートダイアログ
	/**
	 * Used as both the notification id and the count in sendNotification; it stays 0 in the code
	 * shown.
	 */
	private int number = 0;

    private ProgressDialog progress;

	private Button button01;
	private int mode;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**タイトルバーを非表示*/
		requestWindowFeature(Window.FEATURE_NO_TITLE); // タイトルを非表示
		ActionBar bar = getSupportActionBar();
		if(bar != null){
			bar.hide();
		}

		setContentView(R.layout.setting);

		//ステータスバーを明るい表示に設定
		final WindowInsetsController insetsController = getWindow().getInsetsController();
		insetsController.setSystemBarsAppearance(
				WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
				WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);

		setContentView(R.layout.trash_list);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); //キーボードを非表示

		/**DB設定*/
		MemoOpenHelper helper = new MemoOpenHelper(getApplicationContext());
		// If a writable handle cannot be opened, it falls back to a read-only one so the list can
		// still be shown.
		try {
			mDb = helper.getWritableDatabase();
		} catch (SQLiteException e) {
			mDb = helper.getReadableDatabase();
		}

		//設定呼び出し
		settings = getSharedPreferences(PREFERENCES_FILE_NAME, MODE_PRIVATE);
		// A missing "secret" key reads as false, so secret rows show only in secret mode.
		Boolean secret = settings.getBoolean("secret", false);

		// This single element holds comma-joined names but still yields four result columns,
		// because the string goes as-is into the SELECT list. The loop below reads them by index:
		// 0 src, 1 _ID, 2 secret, 3 cate.
		String[] from_board = {"src" + "," + BaseColumns._ID + "," + "secret" + "," + "cate"};

		Cursor c;

		// Outside secret mode, only rows whose secret column matches the text false are listed; in
		// secret mode every row is. Both queries are DISTINCT and sorted by date_time descending.
		// That order is newest first, because getDateTime writes zero-padded fields from year down
		// to second, so text order equals time order.
		if(secret == false){

			c  = mDb.query(true, "trush", from_board, "secret" + " like ?", new String[]{"false"}, null, null, "date_time" + " desc", null);
		}
		else {
			c = mDb.query(true, "trush", from_board, null, null, null, null, "date_time" + " desc", null);
		}

		c.moveToFirst();

		ArrayList<Map<String,String>> strList = new ArrayList<Map<String,String>>();
		Map<String,String> map=new HashMap<String,String>();

		// The count check is needed because the do-while reads the current row before moving; an
		// empty cursor has no row to read.
		if(c.getCount() > 0) {

			do {

				// Rows with a null src are skipped and never reach the list.
				if(c.getString(0) != null){

					map = new HashMap<String,String>();

					map.put("src",c.getString(0));
					map.put("ID",c.getString(1));
					map.put("secret",c.getString(2));
					map.put("cate",c.getString(3));
					// The two web keys are set to empty strings and table to trush, so every map
					// carries these keys.
					map.put("web_title","");
					map.put("web_img","");
					map.put("table", "trush");

					strList.add(map);

				}
			} while (c.moveToNext());
		}
		c.close();

		// The empty from and to arrays give the adapter no key-to-view mapping; the database
		// handle is passed in as well.
		String[] from = {};
		int[] to = {};

		ImageListAdapter adapter = new ImageListAdapter(
				this,
				strList, R.layout.list_row,
				from, to, mDb );

		ListView lv = (ListView)findViewById(R.id.listView1);
		lv.setAdapter(adapter);

		/** ゴミ箱を空にするボタン */
		button01 = (Button)findViewById(R.id.button1);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ListView listView = (ListView) parent;
				// Each item is a map built in onCreate, so its src, ID, secret and cate values
				// come straight from the trush row.
				final Map<String, String> map = (Map<String, String>) listView.getItemAtPosition(position);

				LayoutInflater inflater = LayoutInflater.from(Trush_Activity.this);

				View layout = inflater.inflate(R.layout.trash_text, null);

				TextView edittext = (TextView) layout.findViewById(R.id.TextView01);
				edittext.setText(map.get("src").toString());

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Trush_Activity.this);
				alertDialogBuilder.setTitle(R.string.edit).setIcon(null)
						.setView(layout)
						.setPositiveButton(getText(R.string.trash_ret),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// Restore copies the text into the table named by the
										// row's cate value, with a fresh date_time and the same
										// secret flag. Only after that insert is the trush row
										// removed by _ID.
										ContentValues values = new ContentValues();

										values.put("src", map.get("src").toString());
										values.put("date_time", getDateTime());
										values.put("secret", map.get("secret").toString());

										mDb.insert(map.get("cate").toString(), null, values);
										String whereClause = BaseColumns._ID + " = ?";
										String[] whereArgs = {String.valueOf(map.get("ID").toString())};
										mDb.delete("trush", whereClause, whereArgs);

										// Relaunching this activity and finishing the current
										// instance rebuilds the list from the database, since rows
										// are loaded only in onCreate.
										Intent intent = new Intent(Trush_Activity.this, Trush_Activity.class);
										startActivityForResult(intent, 0);
										finish();
									}
								}
						)
						.setNegativeButton(getText(R.string.del),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										// Delete forever removes only the trush row with this _ID;
										// nothing is copied elsewhere.
										String whereClause = BaseColumns._ID + "=?";
										String[] whereArgs = {String.valueOf(map.get("ID").toString())};
										mDb.delete("trush", whereClause, whereArgs);

										Intent intent = new Intent(Trush_Activity.this, Trush_Activity.class);
										startActivityForResult(intent, 0);
										finish();
									}
								}
						)
						.setNeutralButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
				lp.gravity = Gravity.CENTER;
				alertDialog.getWindow().setAttributes(lp);
				alertDialog.show();
			}
		});

		// ListViewのアイテム(行文字列)が長押しされた時の処理
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// A long press opens the same restore, delete and cancel dialog as a tap. Returning
			// true marks the event as consumed, so the tap listener does not also fire for it.
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

				ListView listView = (ListView) parent;
				final Map<String, String> map = (Map<String, String>) listView.getItemAtPosition(position);

				LayoutInflater inflater = LayoutInflater.from(Trush_Activity.this);
				View layout = inflater.inflate(R.layout.trash_text, null);
				TextView edittext = (TextView) layout.findViewById(R.id.TextView01);
				edittext.setText(map.get("src").toString());

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Trush_Activity.this);
				alertDialogBuilder.setTitle(R.string.edit).setIcon(null)
						.setView(layout)
						.setPositiveButton(getText(R.string.trash_ret),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										ContentValues values = new ContentValues();

										values.put("src", map.get("src").toString());
										values.put("date_time", getDateTime());
										values.put("secret", map.get("secret").toString());

										mDb.insert(map.get("cate").toString(), null, values);

										String whereClause = BaseColumns._ID + " = ?";
										String[] whereArgs = {String.valueOf(map.get("ID").toString())};
										mDb.delete("trush", whereClause, whereArgs);

										Intent intent = new Intent(Trush_Activity.this, Trush_Activity.class);
										startActivityForResult(intent, 0);
										finish();
									}
								}
						)
						.setNegativeButton(getText(R.string.del),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										String whereClause = BaseColumns._ID + "=?";
										String[] whereArgs = {String.valueOf(map.get("ID").toString())};
										mDb.delete("trush", whereClause, whereArgs);

										Intent intent = new Intent(Trush_Activity.this, Trush_Activity.class);
										startActivityForResult(intent, 0);
										finish();
									}
								}
						)
						.setNeutralButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});

				AlertDialog alertDialog = alertDialogBuilder.create();
				WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
				lp.gravity = Gravity.CENTER;
				alertDialog.getWindow().setAttributes(lp);
				alertDialog.show();

				return true;
			}
		});
		// ゴミ箱を空にするボタン押下時の処理
		button01.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				// アラートダイアログのタイトルを設定します
				LayoutInflater inflater = LayoutInflater.from(Trush_Activity.this);
				View layout = inflater.inflate(R.layout.trash_del, null);
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Trush_Activity.this);
				alertDialogBuilder.setTitle(R.string.empty).setIcon(null)
						.setView(layout)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// A null where clause deletes every row of trush,
										// including secret rows that are hidden outside secret
										// mode.
										mDb.delete("trush", null, null);
										Intent intent = new Intent(Trush_Activity.this, Trush_Activity.class);
										startActivityForResult(intent, 0);
										finish();
									}
								}
						)
						.setNeutralButton(getText(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
									}
								});
				AlertDialog alertDialog = alertDialogBuilder.create();
				WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
				lp.gravity = Gravity.CENTER;
				alertDialog.getWindow().setAttributes(lp);
				alertDialog.show();
			}});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On Back key-down, this opens MainActivity with tab_pos 1 and finishes this screen; the
		// event is still passed to the superclass afterwards.
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					Intent intent = new Intent(this, MainActivity.class);
					intent.putExtra("tab_pos", 1);
					startActivityForResult(intent, 0);
					finish();
					break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * The empty body means leaving by the Home key triggers nothing here, and the superclass
	 * version is not called.
	 */
	@Override
	public void onUserLeaveHint() {

	}

	//通知のレイアウト設定
	public void sendNotification() {

		mManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		//通知から本体へのインテント作成
		Notification note = new Notification();
		// The PendingIntent reopens this activity when the notification is tapped; FLAG_IMMUTABLE
		// stops the receiver from altering the wrapped intent.
		PendingIntent pending = PendingIntent.getActivity(
				this,
				0,
				new Intent(this,Trush_Activity.class),
				PendingIntent.FLAG_IMMUTABLE
		);

		//通知のアイコンとティッカーテキストを設定
		note.icon=R.mipmap.ic_launcher;
		note.tickerText = cb.getText().toString();

		note.number = number;
		note.flags |= Notification.FLAG_ONGOING_EVENT;

		Notification notification = new Notification.Builder(this)
				.setContentTitle(getText(R.string.app_name))  // 通知のタイトル
				.setContentText(cb.toString())  // 通知の内容
				.setContentIntent(pending)  // 通知をタップした場合PendingIntentを発動
				.setSmallIcon(R.mipmap.ic_launcher)  // アイコン画像
				.setAutoCancel(true)  // タップした場合通知を消す
				.build();
		// Because number doubles as the notification id, each call posts under the same id and
		// replaces the earlier notification instead of adding another.
		mManager.notify(number, notification); // 通知

	}

	@Override
	public void onDestroy() {
		// This closes the handle opened in onCreate, so no handler may use mDb after this point.
		mDb.close();
		super.onDestroy();
	}

	/**
	 * Returns the current local time as yyyy-MM-dd HH:mm:ss. This fixed, zero-padded field order
	 * is what makes the date_time descending sort in onCreate chronological.
	 */
	private String getDateTime() {
		final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		final Date date = new Date(System.currentTimeMillis());
		return  dataFormat.format(date);
	}
	
}
