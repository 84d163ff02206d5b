/*
 * Provides the screen for writing a new text entry or editing or deleting an existing row in the
 * board_text table. onCreate opens the database and reads an "id" and a "text" extra from the
 * starting intent; an id above zero means edit mode. The save button inserts or updates the row
 * with the typed text and a timestamp, and the delete button removes the row with that id. Saving,
 * deleting and the back key each start MainActivity and finish this activity.
 */
package tk2013.useful_clipboard;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class insert_text extends Activity {
	
    
    
    /**
     * Opened once in onCreate and used by both button handlers, so both work on the same
     * connection.
     */
    public SQLiteDatabase mDb;
    public TextView edittext1;
    public String text;
    public Button button01;
    public Button button02;
    public int Id;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        MemoOpenHelper helper = new MemoOpenHelper(getApplicationContext());
        // If a writable connection cannot be opened, this falls back to a readable one from the
        // same helper.
        try {
        	mDb = helper.getWritableDatabase();
        } catch (SQLiteException e) {
        	mDb = helper.getReadableDatabase();
        }
       
        
        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
        
    
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
    	
    	// The id arrives as a string extra and is parsed here; a missing or non-numeric value
    	// makes parseInt throw NumberFormatException.
    	Id = Integer.parseInt(extras.getString("id"));
    	text = extras.getString("text");
    	
        setContentView(R.layout.insert_text);
        
        edittext1 = (TextView) findViewById(R.id.editText1);
        button01 = (Button) findViewById(R.id.button1);
        button02 = (Button) findViewById(R.id.button2);
        
        
        // A positive id selects edit mode, which preloads the text and relabels the save button;
        // zero or a negative id is a new entry.
        if( Id > 0 ) {
        	edittext1.setText(text);
        	button01.setText( getText(R.string.edit)   );
            
        } else {
        	// 新規時は非表示
        	button02.setVisibility(View.INVISIBLE);
        }
        
        SdLog.put(String.valueOf(Id));
        
        button01.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	String  str = edittext1.getText().toString();
            	
            	ContentValues val = new ContentValues();
    	        val.put("src", str);
    	        val.put("date_time", getDateTime());
    	        
    	        
    	        if( Id > 0 ) {
    	        	SdLog.put(String.valueOf(Id));
    	        	// Only the row whose _id equals Id is rewritten, replacing both its src and
    	        	// its date_time.
    	        	mDb.update("board_text", val, "_id = ?", new String[]{ String.valueOf(Id) } );
    	        	
    	        } else {
    	        	// A new row gets its _id from the table, so Id is not used here.
    	        	mDb.insert("board_text", null, val);
    	        }
    	        
    	        
    	        // 入力画面終了
    	        Intent intent = new Intent(insert_text.this, MainActivity.class);
                startActivityForResult(intent,0);
                finish();
            	
            }
        });
        
        button02.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// Deletes by Id, which is reached only in edit mode, since the delete button is
            	// hidden for new entries.
            	mDb.delete("board_text",  "_id = ?", new String[]{ String.valueOf(Id) } );
            	
            	// 入力画面終了
    	        Intent intent = new Intent(insert_text.this, MainActivity.class);
                startActivityForResult(intent,0);
                finish();
            	
            }
        });
        
    } // オンクリエイト
        
        
    
    
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent keyevent) {
    	
    	if ( keyevent.getAction() == KeyEvent.ACTION_DOWN ) {
            switch ( keyevent.getKeyCode() ) {
            	// Only the key-down press of Back reopens the list and finishes; the event is
            	// still passed on to the superclass afterwards.
            	case KeyEvent.KEYCODE_BACK:  // キャンセル
            		
            		// 入力画面終了
    				Intent intent2 = new Intent(this, MainActivity.class);
                    startActivityForResult(intent2,0);
                    finish();
                    
                    
                 	return super.dispatchKeyEvent(keyevent);
            }
    	}
	   
    	return super.dispatchKeyEvent(keyevent);
    	
    }
    
    
    /**
     * Formats the current time in the device's default locale as a four-digit year, month and day
     * joined by hyphens, then 24-hour hours, minutes and seconds.
     */
    private String getDateTime() {
    	
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
        
        
    }
    
    
    
}
