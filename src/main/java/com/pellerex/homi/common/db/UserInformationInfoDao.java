/*
 * Keeps one cached profile row per id in the userInformation table, with id as the primary key.
 * save looks the id up with checkRecord, then either updates every stored field or inserts a new
 * row through ContentValues. find reads the same fifteen columns back into a UserInfo. The table
 * is created when the DAO is constructed, normally once through getInstance. create, checkRecord
 * and save swallow errors without output, while the other methods print them.
 */
package com.pellerex.homi.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pellerex.homi.model.other.UserInfo;

public class UserInformationInfoDao {

	private static final String TABLE_NAME = "userInformation";
	
	/**
	 * id is the primary key, so a second insert with the same id is rejected; save checks first to
	 * update instead. field_1 to field_3 are declared but never written or read by this class.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(" +
			"birthday varchar(100)," +
			"city varchar(20)," +
			"numOfRelatedTopic varchar(100)," +
			"id varchar(20)," +
			"numOfPhoto varchar(20)," +
			"nickName varchar(20)," +
			"province varchar(20)," +
			"gender varchar(200)," +
			"district varchar(200)," +
			"numOfMood varchar(200)," +
			"albumCover varchar(200)," +
			"avatar varchar(200)," +
			"qqBind varchar(200)," +
			"moodId varchar(20)," +
			"sinaBind varchar(200)," +
			"field_1 varchar(200)," +
			"field_2 varchar(200)," +
			"field_3 varchar(200)," +
			"primary key (id)" +
			")";
	
	
	
	
	/**
	 * Each construction issues CREATE TABLE IF NOT EXISTS, which does nothing when the table is
	 * already there.
	 */
	public UserInformationInfoDao(){
		create();
	}
	private void create() {
		try {
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(CREATE_TABLE_SQL);
		} catch (Exception e) {

		}
	}
	
	private static UserInformationInfoDao instance;
	static{
		instance = null;
	}
	public synchronized static UserInformationInfoDao getInstance(){
		if(instance == null){
			instance = new UserInformationInfoDao();
		}
		return instance;
	}
	/**
	 * True when a row with this id exists; a query error gives false.
	 */
	public boolean checkRecord(String userId) {
		Cursor cursor = null;
		String sql = "";
		boolean isExist = false;
		try {
			sql = "select * from " + TABLE_NAME + " where id=?";
			String[] selectionArgs = new String[] { userId };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				isExist = true;
			} else {
				isExist = false;

			}
		} catch (Exception e) {
			return isExist;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isExist;

	}
	public void save(UserInfo info){
		try {
			// The id is turned into text to fit checkRecord's String parameter, so 42 is looked up
			// as "42".
			if (checkRecord(info.getUserId() + "")) {
				// The update also rewrites id with its own value. Bind order must match the SET
				// list, with the id repeated last for the WHERE clause.
				String sql = "update "
						+ TABLE_NAME
						+ " set birthday=? ,city =?,numOfRelatedTopic =?,id =?,"
						+ "numOfPhoto=? ,nickName =?,province=? ,gender=? ,district=? ,"
						+ "numOfMood=? ,albumCover=? ,avatar=? ,qqBind =?,sinaBind=?,moodId=? where id=?";
				// district is filled from getDistance, albumCover from getUserPotoUrl and avatar
				// from getUserIconUrl; find reads them back into the matching setters.
				Object[] bindArgs = new Object[] { info.getBirthday(),
						info.getCity(), info.getNumOfTopic(), info.getUserId(),
						info.getNumOfPhoto(), info.getNickName(),
						info.getProvince(), info.getGender(),
						info.getDistance(), info.getNumOfMood(),
						info.getUserPotoUrl(), info.getUserIconUrl(),
						info.getQqBind(), info.getSinaBind(),info.getMoodId()
						, info.getUserId() };
				HomiDbHelper.getInstance().getWritableDatabase()
						.execSQL(sql, bindArgs);
			} else {
				// SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so a
				// rejected insert never reaches the catch below.
				ContentValues values = new ContentValues();
				values.put("birthday", info.getBirthday());
				values.put("city", info.getCity());
				values.put("numOfRelatedTopic", info.getNumOfTopic());
				values.put("id", info.getUserId());
				values.put("numOfPhoto", info.getNumOfPhoto());
				values.put("nickName", info.getNickName());
				values.put("province", info.getProvince());
				values.put("gender", info.getGender());
				values.put("district", info.getDistance());
				values.put("numOfMood", info.getNumOfMood());
				values.put("albumCover", info.getUserPotoUrl());
				values.put("avatar", info.getUserIconUrl());
				values.put("qqBind", info.getQqBind());
				values.put("sinaBind", info.getSinaBind());
				values.put("moodId", info.getMoodId());
				HomiDbHelper
						.getInstance()
						.getWritableDatabase()
						.insert(TABLE_NAME, null, values);

			}
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Returns null when no row has this id or the query fails before a row is read.
	 */
	public UserInfo find(String id) {
		Cursor cursor = null;
		UserInfo info = null;
		try {
			String sql = "SELECT birthday ,city,numOfRelatedTopic ,id ,numOfPhoto ,nickName ,province ,gender ," +
					"district ,numOfMood ,albumCover ,avatar ,qqBind ,sinaBind,moodId FROM "
					+ TABLE_NAME + " WHERE id=?";
			String[] selectionArgs = new String[] { id };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				info = new UserInfo();
				info.setBirthday(cursor.getString(0));
				info.setCity(cursor.getString(1));
				info.setNumOfTopic(cursor.getString(2));
				// id, gender, qqBind, sinaBind and moodId are declared as text columns but are
				// read back with getInt.
				info.setUserId(cursor.getInt(3));
				info.setNumOfPhoto(cursor.getString(4));
				info.setNickName(cursor.getString(5));
				info.setProvince(cursor.getString(6));
				info.setGender(cursor.getInt(7));
				info.setDistance(cursor.getString(8));
				info.setNumOfMood(cursor.getString(9));
				info.setUserPotoUrl(cursor.getString(10));
				info.setUserIconUrl(cursor.getString(11));
				info.setQqBind(cursor.getInt(12));
				info.setSinaBind(cursor.getInt(13));
				info.setMoodId(cursor.getInt(14));
				return info;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}
	
	/**
	 * Removes the row for one id; with no match nothing changes.
	 */
	public void deleteRecord(String userId) {

		try {
			String sql = "delete from " + TABLE_NAME + " where id = ?";
			String[] selectionArgs = new String[] { userId };
			HomiDbHelper.getInstance().getWritableDatabase()
					.execSQL(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Same delete as deleteRecord, but takes the id as an int and binds it as text.
	 */
	public void delelteAllForUser(int userId) {
		try {
			String sql = "DELETE FROM " + TABLE_NAME + " where id = ?";
			String[] bindArgs = {userId + ""};
			HomiDbHelper.getInstance().getReadableDatabase()
					.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteTable() {
		try {
			// create runs only in the constructor, so a shared instance keeps pointing at a
			// missing table after this drop.
			String sql = "drop table " + TABLE_NAME;
			HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
