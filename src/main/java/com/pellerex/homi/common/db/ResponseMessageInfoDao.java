/*
 * Caches response messages (event, user, avatar, photo, mood and opinion fields) in a SQLite table
 * keyed by notifyId, through a singleton whose constructor creates the table if it is missing.
 * save() checks whether the notifyId exists. If it does, save() updates every other column with
 * execSQL; if not, it inserts a ContentValues row. findRecord() maps one row back to the model by
 * column index. Errors are printed or ignored, and methods return defaults instead of throwing.
 */
package com.pellerex.homi.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellerex.homi.model.other.ResponseMessageInfo;

/**
 * @Description: 缓存响应消息信息
 *
 */
  
public class ResponseMessageInfoDao {

	private final static String TABLE_NAME = "responseMessage";
	/**
	 * notifyId is the primary key, so a second row with the same id is rejected, and save() checks
	 * first to choose UPDATE. The columns are declared varchar, so SQLite gives them text affinity
	 * and stores numeric values as text.
	 */
	private final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS responseMessage("
		+ "createAt varchar(100),"
		+ "eventId varchar(100),"
		+ "nickName varchar(30),"
		+ "userId varchar(30),"
		+ "eventType varchar(10),"
		+ "avatar varchar(100),"
		+ "notifyId varchar(100),"
		+ "photoLarge varchar(100),"
		+ "photoSmall varchar(100),"
		+ "moodType varchar(10),"
		+ "moodContent varchar(400),"
		+ "opinionContent varchar(140),"
		+ "primary key (notifyId)"
		+ ")"; 

	

	private static ResponseMessageInfoDao instance = null;

	public synchronized static ResponseMessageInfoDao getInstance() {
		if (instance == null) {
			instance = new ResponseMessageInfoDao();
		}
		return instance;
	}

	/**
	 * Every construction runs CREATE TABLE IF NOT EXISTS, so an existing table and its rows are
	 * left as they are.
	 */
	public ResponseMessageInfoDao() {
		create();
	}

	/**
	 * 新建表
	 */
	private void create() {
		String sql = "";
		try {
			sql = CREATE_TABLE_SQL;
			SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
			db.execSQL(sql);
		} catch (Exception ex) {
		}
	}

	/**
	 * 检查数据是否存在
	 * 
	 * @param recordId
	 */
	public boolean checkRecord(String recordId) {
		boolean isExist = false;
		Cursor cursor = null;
		try {
			String sql = "select * from responseMessage where notifyId=?";
			String[] bindArgs = new String[] { recordId };
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, bindArgs);
			// Presence of a first row is the whole test; the else branch only restates the initial
			// false.
			if (cursor.moveToFirst())
				isExist = true;
			else
				isExist = false;
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isExist;
	}

	public void save(ResponseMessageInfo messageInfo) {
		try {
			if (checkRecord(messageInfo.getNotifyId())) {
				// notifyId is left out of SET because it is the WHERE key. The eleven SET
				// placeholders come first and the key comes last.
				String updateSql = "update responseMessage set createAt=?," +
						"eventId=?," +
						"nickName=?," +
						"userId=?," +
						"eventType=?," +
						"avatar=?," +
						"photoLarge=?," +
						"photoSmall=?," +
						"moodType=?," +
						"moodContent=?," +
						"opinionContent=? where notifyId=?";
				// Twelve values, in exactly the placeholder order above; moving one shifts every
				// later column.
				Object[] bindArgs = new Object[] { messageInfo.getCreateAt(), messageInfo.getEventId(),
						messageInfo.getNickName(), messageInfo.getUserId(), messageInfo.getEventType(),
						messageInfo.getAvatar(), messageInfo.getPhotoLarge(), messageInfo.getPhotoSmall(),
						messageInfo.getMoodType(), messageInfo.getMoodContent(), messageInfo.getOpinionContent(),
						messageInfo.getNotifyId() };
				HomiDbHelper.getInstance().getWritableDatabase().execSQL(updateSql, bindArgs);
			} else {
				// The insert path, unlike the update, also writes notifyId, which creates the
				// row's key.
				ContentValues values = new ContentValues();
				values.put("createAt", messageInfo.getCreateAt());
				values.put("eventId", messageInfo.getEventId());
				values.put("nickName", messageInfo.getNickName());
				values.put("userId", messageInfo.getUserId());
				values.put("eventType", messageInfo.getEventType());
				values.put("avatar", messageInfo.getAvatar());
				values.put("notifyId", messageInfo.getNotifyId());
				values.put("photoLarge", messageInfo.getPhotoLarge());
				values.put("photoSmall", messageInfo.getPhotoSmall());
				values.put("moodType", messageInfo.getMoodType());
				values.put("moodContent", messageInfo.getMoodContent());
				values.put("opinionContent", messageInfo.getOpinionContent());
				
				// Android's insert() returns the new row id, or -1 on error instead of throwing,
				// so a rejected insert does not reach the catch below.
				HomiDbHelper.getInstance().getWritableDatabase().insert(TABLE_NAME , null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 根据记录Id查询某一个记录
	 * @param barId
	 */
	public ResponseMessageInfo findRecord(String barId)
	{
		Cursor cursor = null;
		// Returned even when no row matches, so callers always get a non-null object with default
		// fields.
		ResponseMessageInfo messageInfo=new ResponseMessageInfo();
		try
		{
			 // The select order sets the indexes 0 to 11 used by the getters below.
			 String sql = "SELECT createAt,eventId,nickName,userId,eventType,avatar,notifyId,photoLarge,photoSmall,moodType,moodContent,opinionContent FROM responseMessage WHERE notifyId = ? ";
             String[] selectionArgs = new String[] { barId };
             cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
             if (cursor.moveToFirst())
             {
            	 
            	 // Numeric fields stored as text are converted by getLong and getInt; for example,
            	 // stored "1234" becomes 1234.
            	 messageInfo.setCreateAt(cursor.getLong(0));
            	 messageInfo.setEventId(cursor.getLong(1));
            	 messageInfo.setNickName(cursor.getString(2));
            	 messageInfo.setUserId(cursor.getInt(3));
            	 messageInfo.setEventType(cursor.getInt(4));
            	 messageInfo.setAvatar(cursor.getString(5));
            	 messageInfo.setNotifyId(cursor.getString(6));
            	 messageInfo.setPhotoLarge(cursor.getString(7));
            	 messageInfo.setPhotoSmall(cursor.getString(8));
            	 messageInfo.setMoodType(cursor.getInt(9));
            	 messageInfo.setMoodContent(cursor.getString(10));
            	 messageInfo.setOpinionContent(cursor.getString(11));
             }
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			if (cursor !=null) 
			cursor.close();
		}
		return messageInfo;
	}

	public void deleteRecord(String recordId) {
		try {
			String sql = "delete from responseMessage where notifyId=?";
			String[] bindArgs = new String[] { recordId };
			SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
			// Because notifyId is the primary key, this removes at most one row.
			db.execSQL(sql,bindArgs);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 删除所有数据
	 */
	public void delelteAllForUser() {
		try {
			// Clears every row; no user filter is applied.
			String sql = "DELETE FROM responseMessage";
			// An empty bind array matches the SQL, which has no placeholders.
			String[] bindArgs = new String[] { };
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql,bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteTable() {
		try {
			// After the drop, the singleton's later calls fail into their catch blocks until a new
			// instance runs create() again.
			String sql = "drop table " + TABLE_NAME;
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
