/*
 * Prepares the app's SQLite file named Database and gives out a writable handle to it. The
 * constructor first tries to open the file read-only. If that fails, it copies a bundled asset
 * into the database path, and if the copy throws, failedToCopyDb makes DatabaseHelper.onCreate
 * build empty words and players tables and reset last_date_updated. Callers construct an instance,
 * call open() before using db, and call close() afterwards.
 */
package hr.cymetra.aliasparty.helpers;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import hr.cymetra.aliasparty.model.Word;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SQLiteDB {
	
	private static String DB_NAME = "Database";

	/**
	 * Null until open() is called.
	 */
	public SQLiteDatabase db;	

	private Context context;

	DatabaseHelper DBHelper; 
	
    final static int DATABASE_VERSION = 5;

    final static String TABLE_WORDS = "create table words " +
    		"(id integer primary key, word text," +
    		 "lang text," +
    		 "times_correct integer default 0," +
    		 "times_incorrect integer default 0," +
    		 "used integer default 0," +
    		 "level integer default 0);";
    
    final static String TABLE_PLAYERS = "create table players " +
    		"(id integer primary key, name text," +
    		"times_correct integer default 0," +
    		"times_incorrect integer default 0);";
    
	/**
	 * Set by the constructor or onUpgrade and read by onCreate; it is the only link between the
	 * copy step and the schema callbacks.
	 */
	private Boolean failedToCopyDb = false;	
	
	public static void deleteAllData() {
		Word.deleteAllWords();
	}
	
	public SQLiteDB(Context ctx){
		this.context = ctx;
		
		if (!checkDataBase()) {
			try {
				copyDataBase();
			} catch (IOException e) {
				//copy failed, we must create new db
				failedToCopyDb = true;
			}
		}

		DBHelper = new DatabaseHelper(ctx);
	}
	
	
	public SQLiteDB open() throws SQLException {
		db = DBHelper.getWritableDatabase();
		return this;	
	}

	public void close(){
		DBHelper.close();
	}
	
	
	/**
	 * Copies the bundled assets db to the local db path
	 */
    private void copyDataBase() throws IOException {    	
    	
    	//Open the bundled db as the input stream
    	InputStream myInput = context.getAssets().open("Database-2019-01-15");

    	String outFileName = context.getDatabasePath(DB_NAME).getAbsolutePath();

    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(outFileName);

    	//transfer bytes from the inputfile to the outputfile
    	byte[] buffer = new byte[1024];
    	int length;
    	// read returns -1 at end of stream, which ends the loop, so the file is copied in chunks
    	// of up to 1024 bytes.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}

    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    }
	
    private boolean checkDataBase() {    	
 
        SQLiteDatabase checkDB = null;
 
        try {
            String myPath = context.getDatabasePath(DB_NAME).getAbsolutePath();
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
 
        } catch (SQLiteException e) {
              //database does't exist yet.
        }

        // The probe handle is closed at once, since only the check is needed; true means the file
        // opened as a database.
        if (checkDB != null) 
            checkDB.close();
 
        return checkDB != null;
    }
    
    private class DatabaseHelper extends SQLiteOpenHelper{

    	DatabaseHelper(Context context){
          super(context, DB_NAME, null, DATABASE_VERSION);
    	}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// SQLiteOpenHelper calls onCreate when the file has no schema version. After a
			// successful copy nothing is created here, and whatever the copied file holds is kept.
			if (failedToCopyDb) {
				try {
					db.execSQL(TABLE_WORDS);
					db.execSQL(TABLE_PLAYERS);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				
				//ask for update from scratch
				Preferences.setPreferenceString("last_date_updated", "2000-01-01T00:00:00");
			}
			
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {			
			// DATABASE_VERSION is 5, so any oldVersion seen here is below 5 and passes this test.
			// An upgrade from 3 drops both tables and recreates them empty, with errors silently
			// ignored.
			if (oldVersion <= 7) {
				try {
					db.execSQL("DROP TABLE IF EXISTS words");
					db.execSQL("DROP TABLE IF EXISTS players");
					failedToCopyDb = true;
					onCreate(db);
				} catch (Exception e) {}
			}
		}
    }
}
