/*
 * Stores report-feedback notification records in a SQLite table, one row per notifyId and tagged
 * with an owning user id, through a lazily created singleton. Construction runs create(), so the
 * table exists before any query through that instance. save() calls checkRecord() to choose
 * between UPDATE and INSERT. findRecord() and getAllRecordIdForUser() read rows back. Every method
 * catches its exceptions and returns a default instead of throwing: an empty list, false, or a
 * blank object.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellerex.homi.model.message.ReportFeedbackMessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
* @Description: 举报反馈信息数据表
*
 */
public class ReportFeedBackInfoDao {

	private final static String TABLE_NAME = "reportFeedBack";
	/**
	 * The table has no primary key, so one row per notifyId holds only because save() checks
	 * before inserting. Every column is varchar, so numbers are stored as text. No method here
	 * reads or writes field_1 to field_3.
	 */
	private final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS reportFeedBack("
				+ "notifyId varchar(100),"
				+ "createAt varchar(100),"
				+ "content varchar(200),"
				+ "category varchar(20),"
				+ "ownUserId varchar(100),"
				+ "field_1 varchar(200),"
				+ "field_2 varchar(200),"
				+ "field_3 varchar(200)"
				+ ")"; 
	
	private static ReportFeedBackInfoDao instance = null;

	/**
	 * Synchronized so that concurrent first calls build only one instance; the constructor is
	 * still public, and each new instance reruns create().
	 */
	public synchronized static ReportFeedBackInfoDao getInstance() 
	{
		if (instance == null)
		{
			instance = new ReportFeedBackInfoDao();
		}
		return instance;
	}
	
	
	public  ReportFeedBackInfoDao()
	{
			// Runs on every construction; IF NOT EXISTS makes repeat runs leave an existing table
			// and its rows alone.
			create();
	}
	
	
	
	/**
	 * 新建表
	 */
	private void create()
	{
		String sql = "";
		try
		{
			sql = CREATE_TABLE_SQL;
			SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
			db.execSQL(sql);
		}
		catch (Exception ex)
		{
		}
	}
	

	/**
	 * 查找该用户的所有记录Id
	 */
	public List<String> getAllRecordIdForUser(int userId) {
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		try {
			// The int is placed inside a quoted literal, so user 42 gives ownUserId='42', matching
			// the text form that save() writes with getOwnUserId() + "".
			String sql = "select notifyId from reportFeedBack where ownUserId='" + userId + "'";
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
			cursor.moveToFirst();
			// An Android cursor moved past its last row sits at getCount(), so the loop stops
			// after the last row; on an empty result moveToFirst already leaves position equal to
			// count 0, and the body never runs.
			while (cursor.getPosition() != cursor.getCount()) {
				list.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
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
			String sql = "select * from reportFeedBack where notifyId=?";
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[] { recordId });
			// Only presence matters, so the first row is enough to answer true.
			if (cursor.moveToFirst())
				isExist = true;
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isExist;
	}
	
	
	/**
	 * 根据记录Id查询某一个记录
	 * 
	 * @param recordId
	 */
	public ReportFeedbackMessageInfo findRecord(String recordId) {
		Cursor cursor = null;
		// Returned even when no row matches, with the model's default field values, so callers get
		// a non-null object either way.
		ReportFeedbackMessageInfo recordFeedBack = new ReportFeedbackMessageInfo();
		try {
			// The column order fixes the indexes 0 to 3 read below. createAt and category are
			// stored as text and read with getLong and getInt, so stored text such as "1234" comes
			// back as the number 1234.
			String sql = "select notifyId,createAt,content,category from reportFeedBack where notifyId=?";
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[] { recordId });
			if (cursor.moveToFirst()) {
				recordFeedBack.setNotifyId(cursor.getString(0));
				recordFeedBack.setCreateAt(cursor.getLong(1));
				recordFeedBack.setContent(cursor.getString(2));
				recordFeedBack.setCategory(cursor.getInt(3));
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return recordFeedBack;
	}

	public void save(ReportFeedbackMessageInfo messageInfo) {
		try {
			if (checkRecord(messageInfo.getNotifyId())) {
				String updateSql = "update reportFeedBack set createAt=?,content=?,category=?,ownUserId=? where notifyId=?";
				// The bind order must follow the placeholders: the four SET values, then notifyId
				// for WHERE. Numbers are turned into strings with + "" to match the varchar
				// columns.
				Object[] bindArgs = new Object[] { messageInfo.getCreateAt() + "", messageInfo.getContent(),messageInfo.getCategory() + "", messageInfo.getOwnUserId() + "", messageInfo.getNotifyId() };
				HomiDbHelper.getInstance().getWritableDatabase().execSQL(updateSql, bindArgs);
			} else {
				String addUserSql = "insert into reportFeedBack(notifyId,createAt,content,category,ownUserId) VALUES (?,?,?,?,?)";
				// The values follow the column list order: notifyId, createAt, content, category,
				// ownUserId.
				Object[] addUserbindArgs = new Object[] { messageInfo.getNotifyId(), messageInfo.getCreateAt() + "",messageInfo.getContent(),messageInfo.getCategory() + "" ,messageInfo.getOwnUserId() + ""};
				HomiDbHelper.getInstance().getWritableDatabase().execSQL(addUserSql, addUserbindArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteRecord(String recordId)
	{
		try
		{
			String sql = "delete from reportFeedBack where notifyId=?";
			SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
			// Deletes every row with this notifyId.
			db.execSQL(sql, new Object[] { recordId });
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	
	/**
	 * 删除该用户的数据
	 */
	public void delelteAllForUser(int userId) 
	{
		try {
			// Uses the same quoted-literal form as getAllRecordIdForUser, so user 42 removes the
			// rows where ownUserId='42'.
			String sql = "DELETE FROM reportFeedBack where ownUserId='" + userId + "'";
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	public void deleteTable()
	{
		try
		{
			// create() runs only in the constructor, so after this drop the existing singleton's
			// queries fail into their catch blocks. Dropping a table that is already gone throws,
			// and that error is printed.
			String sql = "drop table " + TABLE_NAME;
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
}
