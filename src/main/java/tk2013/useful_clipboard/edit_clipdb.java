/*
 * Edits, inserts or deletes one row of the board table. The launching intent must carry an id
 * string and a text, since parseInt throws on a missing or non-numeric id. An id above 0 means an
 * existing row: its text is shown, the save button gets the edit label and the delete button stays
 * visible. Otherwise the delete button is hidden and saving inserts a new row. Every action, and
 * Back, opens MainActivity and finishes this screen.
 */
package tk2013.useful_clipboard;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class edit_clipdb extends Activity {
	public SQLiteDatabase mDb;
	public Button button01;
	public Button button02;
	public TextView edittext1;
	public int Id;
	public String text;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/**DB設定*/
		MemoOpenHelper helper = new MemoOpenHelper(getApplicationContext());
		try {
			mDb = helper.getWritableDatabase();
		} catch (SQLiteException e) {
			mDb = helper.getReadableDatabase();
		}
		/**クリップボード*/
		ClipboardManager cb;
		cb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

		Bundle extras = getIntent().getExtras();
		Id = Integer.parseInt(extras.getString("id"));
		text = extras.getString("text");

		setContentView(R.layout.insert_text);
		edittext1 = (TextView)findViewById(R.id.editText1);

		//登録ボタン表示
		button01 = (Button)findViewById(R.id.button1);
		button02 = (Button)findViewById(R.id.button2);

		//既存データ表示と更新
		if(Id > 0){
			edittext1.setText(text);
			button01.setText(getText(R.string.edit));
		}
		else{
			// INVISIBLE hides the delete button but keeps its space in the layout.
			button02.setVisibility(View.INVISIBLE);
		}
		//ログ
		SdLog.put(String.valueOf(Id));

		//登録ボタン押下時の処理
		button01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ContentValues values;
				String rest = edittext1.getText().toString();
				values = new ContentValues();
				// Only src and date_time are written, with the timestamp reset to now; on update,
				// the row's other columns keep their values.
				values.put("src", rest);
				values.put("date_time", getDateTime());
				if(Id > 0){
					String whereClause = BaseColumns._ID + " = ?";
					//ログ
					SdLog.put(String.valueOf(Id));
					String[] whereArgs = {String.valueOf(Id)};
					// The row is matched by _ID, so an id with no matching row updates nothing.
					mDb.update("board", values, whereClause, whereArgs);
				}
				else{
					mDb.insert("board", null, values);
				}
				Intent intent = new Intent(edit_clipdb.this, MainActivity.class);
				startActivityForResult(intent, 0);
				finish();
			}
		});
		//削除ボタン押下時の処理
		button02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String whereClause = BaseColumns._ID + " = ?";
				String[] whereArgs = {String.valueOf(Id)};
				mDb.delete("board", whereClause, whereArgs);
				Intent intent = new Intent(edit_clipdb.this, MainActivity.class);
				startActivityForResult(intent, 0);
				finish();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					//戻る
					Intent intent = new Intent(this,MainActivity.class);
					startActivityForResult(intent, 0);
					finish();
					// After finishing, the Back event is still passed on to the superclass.
					return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	private String getDateTime() {
		final SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		final Date date = new Date(System.currentTimeMillis());
		return  dataFormat.format(date);
	}
}
