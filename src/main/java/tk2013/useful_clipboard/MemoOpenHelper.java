package tk2013.useful_clipboard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * memo database class
 * 
 * */
public class MemoOpenHelper extends SQLiteOpenHelper {

	// バージョン
    static final int DB_VERSION = 8;
    
    /**
     * Tag for the version mismatch warning logged by onUpgrade.
     */
    static final String TAG = "HelloSQLiteActivity";
    static final String DB = "clipboard.db";

    // Table and column names of the clip table (board) and the memo table (board_text) below.
    static final String MEMO_TABLE_NAME = "board";
    static final String MEMO_TABLE_NAME2 = "board_text";
    static final String MEMO_ID = "_id";
    static final String MEMO_SRC = "src";
    static final String MEMO_SECRET = "secret";
    static final String MEMO_DATE_TIME = "date_time";

    /**
     * onCreate builds these tables with every column, so a fresh install skips onUpgrade entirely;
     * any column added to a definition here also needs an alter step in onUpgrade.
     */
    static final String CREATE_TABLE = "create table board (_id integer primary key autoincrement, "
    		+ "src text not null, "
    		+ "secret boolean default 'false', "
    		+ "web_title text default '', "
    		+ "web_img text default '', "
    		+ "use_time datetime default CURRENT_TIMESTAMP,"
    		+ "date_time datetime default CURRENT_TIMESTAMP);";
    
    static final String CREATE_TABLE2 = "create table board_text (_id integer primary key autoincrement, "
    		+ "src text not null, "
    		+ "secret boolean default 'false', "
    		+ "web_title text default '', "
    		+ "web_img text default '', "
    		+ "use_time datetime default CURRENT_TIMESTAMP,"
    		+ "date_time datetime default CURRENT_TIMESTAMP);";
    
    static final String CREATE_TABLE3 = "create table trush (_id integer primary key autoincrement, "
    		+ "src text not null, "
    		+ "cate text not null, "
    		+ "secret boolean default 'false', "
    		+ "web_title text default '', "
    		+ "web_img text default '', "
    		+ "use_time datetime default CURRENT_TIMESTAMP,"
    		+ "date_time datetime default CURRENT_TIMESTAMP);";
    
    static final String DROP_TABLE = "drop table board;";
    
    static final String DROP_TABLE2 = "drop table board_text;";
    
    
    // 共有テーブル用
    static final String CREATE_TABLE4 = "create table share_table (_id integer primary key autoincrement, "
    				+ "src text not null, "
    				+ "cate text not null, "
    				+ "cate_code text not null, "
    				+ "owner text not null, "
    				+ "owner_code text not null, "
    				+ "server boolean default 'true', "
    				+ "secret boolean default 'false', "
    				+ "web_title text default '', "
    				+ "web_img text default '', "
    				+ "use_time datetime default CURRENT_TIMESTAMP,"
    				+ "date_time datetime default CURRENT_TIMESTAMP);";
    static final String DROP_TABLE4 = "drop table share_table;";

    //onCreateでデータベース設定
    @Override
    public void onCreate(SQLiteDatabase db)  {
    	// テーブル作成
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_TABLE2);
        db.execSQL(CREATE_TABLE3);
        
        db.execSQL(CREATE_TABLE4);
        
    }

    //バージョンが変更された場合はこちらが呼ばれる
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)  {
        // バージョンが変更されたときの処理
        Log.w(TAG, "Version mismatch :" + oldVersion + " to " + newVersion);
        
        // Upgrade steps run as a chain keyed on oldVersion, so a v1 database passes every "<="
        // block in order; later blocks assume the tables and columns added by earlier ones already
        // exist.
        if (oldVersion < newVersion)  {
            // バージョンが上がったときのテーブル変更
        	if(oldVersion == 1){
        		// v1からアップデートの場合、"secret"カラムを追加
        		db.execSQL("alter table board add secret boolean default 'false';");
        		
        		// board_textテーブルがなければ作成
	        	Cursor c2 = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='board_text';", null);
            	// COUNT(*) always yields exactly one row, so moveToFirst succeeds even when the
            	// table is absent; the value is then 0.
            	c2.moveToFirst();
            	int count2 = Integer.parseInt(c2.getString(0));
            	c2.close();
            	
            	// created with the columns of version 3; the blocks below add the later ones
            	if (count2 < 1) {
            		db.execSQL("create table board_text (_id integer primary key autoincrement, src text not null, secret boolean default 'false', date_time datetime default CURRENT_TIMESTAMP);");
            	}
        		
        	}
        	// Only v2 adds secret to board_text here; a v1 database gets board_text created above
        	// with secret, so adding it again would fail as a duplicate column.
        	if(oldVersion == 2){	
        		// v2からアップデートの場合、"secret"カラムを追加
        		db.execSQL("alter table board add secret boolean default 'false';");
        		db.execSQL("alter table board_text add secret boolean default 'false';");
        	}
        	// v2以下からアップデートの場合、trushテーブルがなければ作成
        	if(oldVersion <= 2){
        		Cursor c3 = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='trush';", null);
            	c3.moveToFirst();
            	int count3 = Integer.parseInt(c3.getString(0));
            	c3.close();
            	
            	// created with the columns of version 3; the blocks below add the later ones
            	if (count3 < 1) {
            		db.execSQL("create table trush (_id integer primary key autoincrement, src text not null, cate text not null, secret boolean default 'false', date_time datetime default CURRENT_TIMESTAMP);");
            	}
        	}
        	// This block runs for versions 1 to 3, where none of these tables has web_title or
        	// web_img yet, including a table created above.
        	if(oldVersion <= 3){
        		// title、imgカラム追加
        		db.execSQL("alter table board add web_title text default '';");
        		db.execSQL("alter table board add web_img text default '';");
        		db.execSQL("alter table board_text add web_title text default '';");
        		db.execSQL("alter table board_text add web_img text default '';");
        		db.execSQL("alter table trush add web_title text default '';");
        		db.execSQL("alter table trush add web_img text default '';");
        	}
            // SQLite adds no column with a non-constant default such as CURRENT_TIMESTAMP, so the
            // new column starts empty and is filled with date_time, so existing rows sort by
            // their original insert time rather than the upgrade time.
            if(oldVersion <= 4){
            	// use_timeカラム追加
            	Log.d("oldVersion", "5");
            	
            	db.execSQL("alter table board add use_time datetime default '';");
            	db.execSQL("UPDATE board SET use_time = "
                		+ "date_time;");
            	db.execSQL("alter table board_text add use_time datetime default '';");
            	db.execSQL("UPDATE board_text SET use_time = "
                		+ "date_time;");
            	db.execSQL("alter table trush add use_time datetime default '';");
            	db.execSQL("UPDATE trush SET use_time = "
                		+ "date_time;");
            }
            // 7以前のバージョンからアップデートの場合は下記処理
            if(oldVersion <= 7){
            	// 共有テーブル作成
            	db.execSQL(CREATE_TABLE4);
            }
            
        }//バージョンが上がったときのテーブル変更　これまで
        
    }
    
     /** コンストラクタ. */
    public MemoOpenHelper(Context context)  {
    	// DB名やver番号と接続します. 最後の null は CursorFactory を指定します.
        super(context, DB, null, DB_VERSION);
    }
    
}
