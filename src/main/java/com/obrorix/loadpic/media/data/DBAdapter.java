/*
 * Stores downloaded-photo records (file name, date-time value, save directory) in one SQLite table
 * and reads them back as ImageInfoData. A static single instance is made by createInstance or
 * OpenDatabase. open must run before any insert or query, because it builds the helper and the
 * writable database that every data method uses; close releases them. Lists come back newest first
 * by descending row id, and paging, position lookup and next/previous navigation follow that
 * order. Each record's file paths are rebuilt from the save directory and file name rather than
 * stored.
 */
package com.obrorix.loadpic.media.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrorix.loadpic.util.SharedVariable;
import com.obrorix.loadpic.util.Trace;

import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

public class DBAdapter {
	private static final String DATABASE_NAME = "DownloadPhoto";
	
	private static final String DATABASE_TABLE = "Gallery";
	private static final int DATABASE_VERSION = 1;
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_FILENAME = "filename";
	public static final String KEY_DATETIME = "datetime";
	public static final String KEY_SAVEPATH = "savepath";
    
	/**
	 * Both are null until open runs, and every data method dereferences mDb, so calling one first
	 * throws a NullPointerException.
	 */
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;
	
	
	/**
	 * Set by open and cleared by close; it only records those calls, not the database's real
	 * state.
	 */
	public boolean isOpen = false;
	private final Context mCtx;
	
	/**
	 * AUTOINCREMENT ids never reuse a deleted row's number, which keeps newest-first ordering by
	 * id consistent.
	 */
	private static final String DATABASE_CREATE = "CREATE TABLE " + DATABASE_TABLE + " (" + KEY_ROWID 
			+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, filename VARCHAR, datetime DOUBLE, savepath VARCHAR);";
	private static class DatabaseHelper extends SQLiteOpenHelper
	{

		DatabaseHelper(Context context)	{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);	
		}
		 
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        	// Runs only when DATABASE_VERSION is raised above the stored version; dropping and
        	// recreating the table loses every saved row.
        	Trace.Print("Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        	
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
	}
	
	/**
	 * Shared by the static helpers. createInstance and OpenDatabase set it only when it is null,
	 * so a context passed on a later call is ignored.
	 */
	private static DBAdapter _instance = null;
	
	/**
	 * DB 인스턴스가 열려 있는지 알려준다. 인스턴스가 null 이면 false. 보통 단발성으로 DB사용일 경우 사용 - 바로 안닫아도 되는 
	 */
	public static boolean IsOpenDB(){
		boolean reValue = false;
		if(_instance != null){
			reValue= _instance.isOpen;
		}
		return reValue;
	}
	
	/**
	 * _Instance를 셋팅해 사용하지 않고 get 만 한다.
	 * 사용처 : 여러군데에서 db 를 열고 닫는 경우다 틀리므로.. 
	 */
	public static synchronized DBAdapter getInstance(){
		// A caller must have run createInstance or OpenDatabase first; an instance from
		// createInstance alone still has mDb null.
		if(_instance==null)
			throw new NullPointerException();
		return _instance;
	}
	/**
	 * db 신규 생성 
	 * @param context
	 */
	public static synchronized void createInstance(Context context){
		// Creates the instance without opening it, so open or OpenDatabase is still needed before
		// queries; the log line prints even when an instance already exists.
		Trace.Print("DB OPEN :::");
		if(_instance== null)
	       _instance= new DBAdapter(context);
	}
	
	
	
	/**
	 * dbintance null 체크하고 없으면 생성하고 open 해주는 부분 -닫는로직 필요 
	 * @param context
	 */
	public static void OpenDatabase(Context context){
		if(_instance== null)
		    _instance= new DBAdapter(context);
    	// Opens on every call, replacing the helper each time even when the instance is already
    	// open.
    	_instance.open();
    }
	/**
	 * DBIntance가 null 값 아닌지 체크후 닫아주는 부분 
	 * isOpen 값으로 체크하는걸 지양하자 
	 */
	public static void CloseDatabase(){
		if(_instance!= null) _instance.close();
    }
    
	public DBAdapter(Context ctx)
	{
		mCtx = ctx;
	}
	
	public DBAdapter open() throws SQLException
	{
		// getWritableDatabase creates the database file and runs onCreate on first use, so the
		// table exists before any query.
		mDbHelper = new DatabaseHelper(mCtx);
		
		mDb = mDbHelper.getWritableDatabase();		
		Trace.Print("DB OPEN");
		isOpen = true;
		return this;
	}
	
	public void close(){
		
		// Needs open to have run at least once, since the helper is only created there.
		mDbHelper.close();
		isOpen = false;
	}
	
	public long insertRow(String _filename, double _datetime, String path)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_FILENAME, _filename);
		args.put(KEY_DATETIME, _datetime);
		args.put(KEY_SAVEPATH,path);
		
		// Returns the new row id, or -1 if the insert fails, as SQLiteDatabase.insert does.
		return mDb.insert(DATABASE_TABLE, null, args);
	}
	
	public boolean deleteRow(ImageInfoData data)
	{
		// Removes the thumbnail and the full image from disk first, then the row. Files that do
		// not exist are skipped, and the result reports only whether a row was deleted.
		deleteFile(data.getmFilePath());
		deleteFile(data.getmLocalPath());
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + data.getmId(), null) > 0;
	}
	
	public boolean deleteRow(long rowId)
	{
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	public Cursor fetchCount() 
	{	
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(*) AS CNT").append(" FROM ").append(DATABASE_TABLE);
		// The caller owns the returned cursor and must close it; its single column CNT holds the
		// row count.
		return mDb.rawQuery(sb.toString(), null);
	}
	
	public int getCount() 
	{
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT COUNT(*) AS CNT")
		  .append(" FROM ").append(DATABASE_TABLE);
		
		Cursor rSet = mDb.rawQuery(sb.toString(), null);
		int result = 0;
		
		// An empty table still yields one row, holding 0.
		if (rSet.moveToFirst()) 
		{
			result = rSet.getInt(0);
		}
		rSet.close();
		
		return result;
	}
	
	public int getPositionById(long id) 
	{
		StringBuilder sb = new StringBuilder();
		// Counts the rows with a larger id, which equals this id's zero-based index in the
		// newest-first lists. For ids 9, 7 and 4 and id 4, two ids are larger, so the position is
		// 2.
		sb.append("SELECT COUNT(*) AS CNT")
		  .append(" FROM ").append(DATABASE_TABLE)
		  .append(" WHERE ").append(KEY_ROWID).append(" > ").append(id);
		
		Cursor rSet = mDb.rawQuery(sb.toString(), null);
		int result = 0;
		
		if (rSet.moveToFirst()) 
		{
			result = rSet.getInt(0);
		}
		rSet.close();
		
		return result;
	}
	
	
	public Cursor fetchSmallRowByDate(String date) 
	{
		// The rows saved at the given date, bound as the selection's one argument.
		return mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_FILENAME, KEY_DATETIME}, KEY_DATETIME + " = ?", new String[] { date }, null, null,KEY_ROWID + " desc",null);
	}
	
	public Cursor fetchAllRows()
	{
		return mDb.query(false, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_FILENAME, KEY_DATETIME}, null, null, null, null,KEY_ROWID + " desc",null);
	}
	
	public Cursor fetchRow(long rowId) throws SQLException 
	{
		Cursor mCursor = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_FILENAME, KEY_DATETIME}, KEY_ROWID + "=" + rowId, null, null, null, null,null);
		
		// moveToFirst returns false when no row has this id, so callers must check the cursor
		// before reading; the projection also leaves out savepath.
		if(mCursor != null)
		{
			mCursor.moveToFirst();
		}
		return mCursor;
	}
	
	public boolean updateRow(long rowId, String _filename, double _datetime)
	{
		ContentValues args = new ContentValues();
		args.put(KEY_FILENAME, _filename);
		args.put(KEY_DATETIME, _datetime);

		return mDb.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null) > 0;
	}
	
	//마지막으로 다운받은 사진의 파일명
	public String getLastFile()
	{
		String reValue = null;
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT ").append(" ").append(KEY_FILENAME)
		  .append(" FROM ").append(DATABASE_TABLE)
		  .append(" ORDER BY ").append(KEY_ROWID)
		  .append(" DESC LIMIT ").append(1);
		 
		Cursor rows = mDb.rawQuery(sb.toString(), null);
		
		if(rows != null)
		{
			while(rows.moveToNext())
			{		
				// A file name stored as the text "null" is returned as null.
				if(rows.getString(0).equals("null"))
				{									
					reValue = null;
				}
				else
				{
					reValue = rows.getString(0);
				}							
			}
			
			rows.close();
		}
		
		return reValue;
	}
	
	public ImageInfoData getNextData(long id)
	{
		ImageInfoData reValue = null;
		// Picks the nearest smaller id, the next older row in newest-first order. For ids 12, 9
		// and 7 and id 10 this returns row 9; it returns null when nothing is older, because
		// moving to position 0 fails.
		Cursor rows = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_FILENAME, KEY_DATETIME, KEY_SAVEPATH}, KEY_ROWID + " < ?", new String[] {Long.toString(id)}, null, null,KEY_ROWID + " desc","1");
		
		if(rows != null)
		{
			reValue = getDataByCursor(rows,0);			
			rows.close();
		}
		
		return reValue;
	}
	
	/**
	 * "Previous" means the nearest larger id: ids above the given one sorted ascending, limit 1.
	 */
	public ImageInfoData getPrevData(long id)
	{
		ImageInfoData reValue = null;
		Cursor rows = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_FILENAME, KEY_DATETIME, KEY_SAVEPATH}, KEY_ROWID + " > ?", new String[] {Long.toString(id)}, null, null,KEY_ROWID + " asc","1");
		
		if(rows != null)
		{
			reValue = getDataByCursor(rows,0);			
			rows.close();
		}
		
		return reValue;
	}
	
	public ArrayList<ImageInfoData> getDataPool(int page, int size)
	{
		// Builds the offset and count for SQLite's LIMIT clause, with pages starting at 0. Page 2
		// with size 10 gives "20,10", the 21st to 30th newest rows.
		String limit = String.format("%d,%d", page*size, size);
		
		ArrayList<ImageInfoData> reValue = null;
		Cursor rows = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_FILENAME, KEY_DATETIME, KEY_SAVEPATH}, null, null, null, null,KEY_ROWID + " desc",limit);
		
		if(rows != null)
		{
			int cnt = rows.getCount();
			// When no row matches, the method returns null rather than an empty list, so callers
			// must check for null.
			if(cnt > 0)
			{
				reValue = new ArrayList<ImageInfoData>();
			
				for(int i=0;i<cnt;i++)
				{
					reValue.add(getDataByCursor(rows, i));
				}
			}
			
			rows.close();	
		}
		
		return reValue;
	}
	
		public java.util.ArrayList<ImageInfoData> getDataPool(int size)
		{
			ArrayList<ImageInfoData> reValue = null;		
			// Follows the same null-when-empty rule as the paged version; size caps the count,
			// taken from the newest row.
			Cursor rows = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_FILENAME, KEY_DATETIME, KEY_SAVEPATH}, null, null, null, null,KEY_ROWID + " desc",Integer.toString(size));
			
			if(rows != null)
			{
				int cnt = rows.getCount();
				if(cnt > 0)
				{
					reValue = new ArrayList<ImageInfoData>();
				
					for(int i=0;i<cnt;i++)
					{
						reValue.add(getDataByCursor(rows, i));
					}
				}
				
				rows.close();	
			}
			
			return reValue;
		}
		
	public Vector<ImageInfoData> getDataPoolAll()
	{
		Vector<ImageInfoData> reValue = null;
		// Loads every row at once into a Vector, newest first.
		Cursor rows = mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID, KEY_FILENAME, KEY_DATETIME, KEY_SAVEPATH}, null, null, null, null,KEY_ROWID + " desc",null);
		
		if(rows != null)
		{
			int cnt = rows.getCount();
			if(cnt > 0)
			{
				reValue = new Vector<ImageInfoData>();
			
				for(int i=0;i<cnt;i++)
				{
					reValue.add(getDataByCursor(rows, i));
				}
			}
			
			rows.close();	
		}
		
		return reValue;
	}
	
	
	
	/**
	 * Returns null when the position is outside the cursor. The cursor must project savepath, as
	 * the pool and navigation queries do. A save path of /sdcard/pics and a file name of a give
	 * the local path /sdcard/pics/a.jpg; the thumbnail path uses the directory
	 * SharedVariable.getThumbnailSavePath derives from the same save path.
	 */
	private ImageInfoData getDataByCursor(Cursor mDataCursor, int position)
	{
		ImageInfoData info = null;
		if(mDataCursor.moveToPosition(position))
		{
			info = new ImageInfoData();		
		
			info.setmFileName(mDataCursor.getString(mDataCursor.getColumnIndex(KEY_FILENAME)));
			
			String path = mDataCursor.getString(mDataCursor.getColumnIndex(KEY_SAVEPATH));
			info.setmFilePath(SharedVariable.getThumbnailSavePath(path)+ "/" + mDataCursor.getString(mDataCursor.getColumnIndex(KEY_FILENAME))+".jpg");		
			info.setmLocalPath( path+ "/" + mDataCursor.getString(mDataCursor.getColumnIndex(KEY_FILENAME))+".jpg");		
			
			info.setmId(mDataCursor.getLong(mDataCursor.getColumnIndex(KEY_ROWID)));
		}
		
		return info;
	}
		
	
	private void deleteFile(String path)
	{
		File f = new File(path);
		if(f.exists())
		{
			f.delete();
		}
	}
}
