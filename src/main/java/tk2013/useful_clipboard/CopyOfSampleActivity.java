/*
 * Shows the saved clipboard texts from MEMO_TABLE_NAME, newest first, in a list whose rows can be
 * dragged into a new order. onCreate reads the "secret" preference, loads the matching texts into
 * PREFS, and wires SampleAdapter and DragListener to the SortableListView. The drag callbacks move
 * entries inside PREFS and record the dragged position so the adapter can hide that row. The new
 * order lives only in PREFS, and nothing here writes it back.
 */
package tk2013.useful_clipboard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * A sort content list and simple ListAdapter to demonstrate the usage of {@link SortableListView}.
 */
public class CopyOfSampleActivity extends Activity 
{
	private SQLiteDatabase mDb;
	private static final String PREFERENCES_FILE_NAME = "PreferencesFile";
	private SharedPreferences settings;
	
	
	/**
	 * Holds the texts shown in the list. It stays null when the query returns no rows, and
	 * getCount turns that into 0.
	 */
	private String[] PREFS;

    SampleAdapter mAdapter;
    SortableListView mListView;
    /**
     * Position of the row being dragged, which getView hides. A value of -1 means no row is
     * hidden.
     */
    int mDraggingPosition = -1;
    private boolean secret;

    class SampleAdapter extends BaseAdapter 
    {
        @Override
        public int getCount() 
        {
            return PREFS == null ? 0 : PREFS.length;
        }

        @Override
        public String getItem(int position) 
        {
            return PREFS[position];
        }

        @Override
        public long getItemId(int position) 
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) 
        {
            if (convertView == null)
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, null);

            TextView text = (TextView) convertView;
            text.setLines(2);
            text.setText(PREFS[position]);
            // The dragged row is drawn invisible, leaving a gap at its current position.
            text.setVisibility(position == mDraggingPosition ? View.INVISIBLE : View.VISIBLE);

            return convertView;
        }
    }

    class DragListener extends SortableListView.SimpleDragListener 
    {
        @Override
        public int onStartDrag(int position)
        {
            mDraggingPosition = position;
            mListView.invalidateViews();
            return position;
        }

        @Override
        public int onDuringDrag(int positionFrom, int positionTo)
        {
            // Negative positions leave the array unchanged and return positionFrom.
            if (positionFrom < 0 || positionTo < 0)
                return positionFrom;

            if (positionFrom != positionTo)
            {
                // Moving down rotates the range left by one: with [A,B,C,D], moving 1 to 3 gives
                // [A,C,D,B].
                if (positionFrom < positionTo)
                {
                    int start = positionFrom;
                    int end = positionTo;
                    String temp = PREFS[start];
                    for (int k = start; k < end; ++k)    
                        PREFS[k] = PREFS[k+1];
                    PREFS[end] = temp;
                }
                else if (positionFrom > positionTo)
                {
                    // Moving up rotates the range right by one: with [A,B,C,D], moving 3 to 1
                    // gives [A,D,B,C].
                    int start = positionTo;
                    int end = positionFrom;
                    String temp = PREFS[end];
                    for (int k = end; k > start; --k)    
                        PREFS[k] = PREFS[k-1];
                    PREFS[start] = temp;
                }

                // The hidden row follows the item to its new index.
                mDraggingPosition = positionTo;
                mListView.invalidateViews();
            }

            return positionTo;
        }

        @Override
        public boolean onStopDrag(int positionFrom, int positionTo)
        {
            mDraggingPosition = -1;
            mListView.invalidateViews();

            return super.onStopDrag(positionFrom, positionTo);
        }
    }
    
  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
      super.onCreate(savedInstanceState);
      SdLog.put("ok");

      settings = getSharedPreferences(PREFERENCES_FILE_NAME,
				Context.MODE_PRIVATE);
		this.secret = settings.getBoolean("secret", false);

      SdLog.put("ok");

  	MemoOpenHelper h = new MemoOpenHelper(getApplicationContext());
  	try {
  		mDb = h.getWritableDatabase();
  	} catch (SQLiteException e) {
  		// うまくいかなければ読み込み専用でデータベースをオープン

  		mDb = h.getReadableDatabase();
  	}
  	SdLog.put("ok");
  	String[] projection = { MemoOpenHelper.MEMO_SRC + ","
  			+ MemoOpenHelper.MEMO_ID+","+MemoOpenHelper.MEMO_SECRET };
    SdLog.put("ok");
    String selection = "";
	Cursor c;
  	// Unless "secret" is true, only rows whose secret column equals "false" are read. LIKE without
  	// wildcards matches the whole value, ignoring ASCII case in SQLite.
  	if (secret==false) {
  		selection = MemoOpenHelper.MEMO_SECRET + " like ?";
		  c= mDb.query(true,
  				MemoOpenHelper.MEMO_TABLE_NAME, projection, selection,
  				new String[] { "false" }, null, null, MemoOpenHelper.MEMO_DATE_TIME
  				+ " desc", null);

  	} else {
  		c= mDb.query(true,
  				MemoOpenHelper.MEMO_TABLE_NAME, projection, null,
  				null, null, null, MemoOpenHelper.MEMO_DATE_TIME
  				+ " desc", null);
  	}
	  c.moveToFirst();

	SdLog.put("ok");
    // The do-while is only entered with at least one row, since moveToFirst already placed the
    // cursor on it. A null src leaves a null entry at that index.
    if (c.getCount() > 0) {
		PREFS = new String[c.getCount()];
		int i=0;
		do{
			if (c.getString(0) != null) {
				SdLog.put("ok");

				PREFS[i]=c.getString(0);
				SdLog.put("ok");

			}
			i++;
		}while(c.moveToNext());
	}
	c.close();
	SdLog.put("ok");

      
      setContentView(R.layout.sort_list);
      mAdapter = new SampleAdapter();
      mListView = (SortableListView) findViewById(R.id.list);
      mListView.setDragListener(new DragListener());
      mListView.setSortable(true);
      mListView.setAdapter(mAdapter);
  }
}
