/*
 * Keeps each user's notification and nearby-mood settings in the SQLite table "setting". All
 * access goes through one lazily created instance, whose constructor makes sure the table and its
 * two later columns exist before any other call runs. save inserts a row from a UserSettingInfo,
 * and the upDate methods rewrite columns of rows matched by userId. findUserStting reads a row
 * back into a UserSttingInfo through two queries, and checkRecord tells whether a row exists.
 * Every method prints or swallows database errors instead of throwing.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.model.other.UserSettingInfo;
import com.pellerex.homi.model.other.UserSttingInfo;

public class UserSettingInfoDao{
	
	private static final String TABLE_NAME = "setting";

	/**
	 * Set once by getInstance, which is synchronized so two threads cannot each run create.
	 */
	private static UserSettingInfoDao instance = null;

	public static synchronized UserSettingInfoDao getInstance() {
		if (null == instance) {
			instance = new UserSettingInfoDao();
		}
		return instance;
	}

	/**
	 * Private so the table setup in create runs only through getInstance.
	 */
	private UserSettingInfoDao() {
		create();
	}

	private void create() {
		try {
			String createTableSql = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME
					+ "(userId varchar(20),toneAlert varchar(20),vibratingAlert varchar(20),notify varchar(20),receiveNearbyMood  varchar(20),receiverNearbyMoodFilter  varchar(20),receiveNearbyMoodLimit  varchar(20))";
			HomiDbHelper.getInstance().getWritableDatabase()
					.execSQL(createTableSql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// 会话记录保留天数和私信推送开关存在后加的两列，列已存在时ALTER失败即跳过
		String[] addColumnSqls = {
				"ALTER TABLE " + TABLE_NAME + " ADD COLUMN chatRecordLifeCycle INTEGER DEFAULT -1",
				"ALTER TABLE " + TABLE_NAME + " ADD COLUMN sessionPush INTEGER DEFAULT 1" };
		// Each ALTER has its own try so a failure on the first column does not stop the second
		// from being added.
		for (String addColumnSql : addColumnSqls) {
			try {
				HomiDbHelper.getInstance().getWritableDatabase().execSQL(addColumnSql);
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Inserts without checking for an existing row, so calling it twice for one userId leaves two
	 * rows; checkRecord can tell whether one exists. chatRecordLifeCycle and sessionPush are not
	 * written, so a new row takes the column defaults -1 and 1.
	 */
	public void save(UserSettingInfo mUserSttingInfo) {
		try {
			String saveSql = "INSERT INTO "
					+ TABLE_NAME
					+ "(userId, toneAlert,vibratingAlert, notify,receiveNearbyMood,receiverNearbyMoodFilter,receiveNearbyMoodLimit) VALUES (?,?,?,?,?,?,?)";
			Object[] objs = { mUserSttingInfo.getUserId(),
					mUserSttingInfo.getToneAlert(),
					mUserSttingInfo.getVibratingAlert(),
					mUserSttingInfo.getNotify() ,
					mUserSttingInfo.getReceiveNearbyMood(),
					mUserSttingInfo.getReceiverNearbyMoodFilter(),
					mUserSttingInfo.getReceiveNearbyMoodLimit()};
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(saveSql, objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the six setting values first and userId last, matching the order of the SET list and
	 * then the WHERE clause; nothing is inserted when no row matches.
	 */
	public void upDateSetting(UserSettingInfo mUserSttingInfo) {
		try {
			String upDateSql = "UPDATE "
					+ TABLE_NAME
					+ " SET toneAlert=?, vibratingAlert=?,notify=? ,receiveNearbyMood=?,receiverNearbyMoodFilter=?,receiveNearbyMoodLimit=? where userId=?";
			Object[] objs = { mUserSttingInfo.getToneAlert(),
					mUserSttingInfo.getVibratingAlert(),
					mUserSttingInfo.getNotify() ,
					  mUserSttingInfo.getReceiveNearbyMood(),
					  mUserSttingInfo.getReceiverNearbyMoodFilter(),
					  mUserSttingInfo.getReceiveNearbyMoodLimit(),
					 mUserSttingInfo.getUserId()};
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(upDateSql, objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存私信推送开关
	 */
	public void upDateSettingPush(UserSttingInfo mUserSttingInfo) {
		try {
			String upDateSql = "UPDATE " + TABLE_NAME + " SET sessionPush=? where userId=?";
			Object[] objs = { mUserSttingInfo.getSessionPush(), mUserSttingInfo.getUserId() };
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(upDateSql, objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存会话记录保留天数
	 */
	public void upDateSettingSession(UserSttingInfo mUserSttingInfo) {
		try {
			String upDateSql = "UPDATE " + TABLE_NAME + " SET chatRecordLifeCycle=? where userId=?";
			Object[] objs = { mUserSttingInfo.getChatRecordLifeCycle(), mUserSttingInfo.getUserId() };
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(upDateSql, objs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes the rows of every user, leaving the table and its columns in place.
	 */
	public void delelteAll() {
		try {
			String cleanSql = "DELETE FROM " + TABLE_NAME;
			HomiDbHelper.getInstance().getReadableDatabase().execSQL(cleanSql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the row whose userId equals arg; when none exists the result is the new
	 * UserSttingInfo with no setter called. Columns are read by position, so the SELECT list order
	 * and the getInt indexes must change together.
	 */
	public UserSttingInfo findUserStting(int arg) {

		Cursor cursor = null;
		
		UserSttingInfo userSttingInfo = new UserSttingInfo();
		
		try{
			String rawSQL = "SELECT toneAlert, vibratingAlert, notify,userId ,receiveNearbyMood,receiverNearbyMoodFilter,receiveNearbyMoodLimit FROM " + TABLE_NAME + " WHERE userId="
					+ arg;
	
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(rawSQL, null);
	
			if (cursor.moveToFirst()) {
	
				userSttingInfo.setToneAlert(cursor.getInt(0));
				userSttingInfo.setVibratingAlert(cursor.getInt(1));
				userSttingInfo.setNotify(cursor.getInt(2));
				userSttingInfo.setUserId(cursor.getInt(3));
				userSttingInfo.setReceiveNearbyMood(cursor.getInt(4));
				userSttingInfo.setReceiverNearbyMoodFilter(cursor.getInt(5));
				userSttingInfo.setReceiveNearbyMoodLimit(cursor.getInt(6));
			}
			// The first cursor is closed here before the variable is reused, because finally only
			// closes the cursor held last.
			cursor.close();
			// The two later columns are read in a separate query; for a row inserted by save they
			// hold -1 and 1 unless an upDate call changed them.
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(
					"SELECT chatRecordLifeCycle, sessionPush FROM " + TABLE_NAME + " WHERE userId=?",
					new String[] { arg + "" });
			if (cursor.moveToFirst()) {
				userSttingInfo.setChatRecordLifeCycle(cursor.getInt(0));
				userSttingInfo.setSessionPush(cursor.getInt(1));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
	        if(cursor !=null)
	        	cursor.close();
		}

		return userSttingInfo;
	}
	
	/**
	 * True when at least one row has this userId; any exception leaves the result false.
	 */
	public boolean checkRecord(int arg){
		Cursor cursor = null;
		boolean flag = false;
		try {
			String sql = "select "+ "userId" + " from " + TABLE_NAME +" where userId = " + arg;
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
			cursor.moveToFirst();
			if(cursor.getCount() > 0){
				flag = true;
			}
		} catch (Exception e) {
		}finally{
			if(cursor !=null)
				cursor.close();
		}
		
		return flag;
	}

}
