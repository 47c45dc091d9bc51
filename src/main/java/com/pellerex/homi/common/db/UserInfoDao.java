/*
 * Persists user profile records in the local SQLite table userInfo through the shared HomiDbHelper
 * database, with one lazily created instance that makes sure the table exists before any query.
 * save picks UPDATE or INSERT by calling check on the same userId. find and findRecent map the
 * eleven columns back into a UserInfo in the same positions save wrote them. Every method catches
 * and prints its exceptions, so a failed read comes back as null or false and a failed write is
 * not reported.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.UserInfo;

public class UserInfoDao {

	private static final String TABLE_NAME = "userInfo";
	/**
	 * Single shared instance, built on the first getInstance call, which also runs create.
	 */
	private static UserInfoDao	instance;
	static{
		instance = null;
	}
	
	private UserInfoDao(){
		this.create();
		}
	/**
	 * synchronized so two threads calling at once cannot both see null and build two instances.
	 */
	public synchronized static UserInfoDao getInstance(){
		if( instance == null ){
			instance = new UserInfoDao();
		}
		return instance;
	}
	
	private void create() {
		UtilComm.log("创建用户信息表");
		String sql = "";
		try {
			
			// The table has no primary key or unique constraint, so one row per userId holds only
			// because save checks before inserting. IF NOT EXISTS lets this run on every
			// construction without error.
			sql = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(userId varchar(200),nickname varchar(200),username varchar(200),password varchar(200),userIconUrl varchar(200)," +
					"gender varchar(200),time varchar(200),moodId integer(11),field_1 varchar(200),field_2 varchar(200),field_3 varchar(200))";
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public void save(UserInfo info){
		try {
			if (check(info)) {
				String sql = "UPDATE " + TABLE_NAME
						+ " SET nickname=?,username=?,password=?,userIconUrl=?," +
                        "gender=?,time=?,moodId=?,field_1=?,field_2=?,field_3=? WHERE userId=?";
				// Bind order must match the SET list, with userId last for the WHERE clause.
				// Columns are filled from getters with other names: username takes getBirthday,
				// password takes getUserPotoUrl, and field_1 to field_3 take province, city and
				// email. find and findRecent read them back into the matching setters.
				Object []bindArgs = {info.getNickName(), info.getBirthday(), info.getUserPotoUrl()
                        , info.getUserIconUrl(), info.getGender(), info.getTime(), info.getMoodId(),info.getProvince()
						,info.getCity(), info.getEmail(), info.getUserId()};
				HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
			} else {
				String sql = "INSERT INTO " + TABLE_NAME
						+ "(userId,nickname,username,password,userIconUrl," +
                        "gender,time,moodId,field_1,field_2,field_3) "
						+ "VALUES (?,?,?,?,?,?,?,?,?,?,?)";
				// Same column mapping as the UPDATE, but userId comes first to match the column
				// list.
				Object[] bindArgs = {info.getUserId(), info.getNickName(), info.getBirthday(), info.getUserPotoUrl()
                        , info.getUserIconUrl(), info.getGender(), info.getTime(), info.getMoodId(), info.getProvince()
						,info.getCity(), info.getEmail()};
				HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * True when at least one row has this userId. Any query error yields false, which sends save
	 * down the INSERT path.
	 */
	public boolean check(UserInfo info) {
		Cursor cursor = null;
		try {
			String sql = "SELECT count(*) FROM " + TABLE_NAME
					+ " WHERE userId=? ";
			// rawQuery binds only strings, so the id is turned into text first, for example 42
			// becomes "42".
			String[] selectionArgs = new String[] { "" + info.getUserId() };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);
			// count(*) without GROUP BY always yields exactly one row, so there is always a first
			// row to read.
			cursor.moveToFirst();
			long count = cursor.getLong(0);
			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return false;
	}
	/**
	 * Returns null both when no row matches and when the read fails.
	 */
	public UserInfo find(int userId){
        Cursor cursor = null;
        try{
        	String sql = "SELECT userId,nickname,username,password,userIconUrl," +
        			"gender,time,moodId,field_1,field_2,field_3 FROM "+TABLE_NAME+" WHERE userId=?";
        	String[] selectionArgs = new String[]{userId +""};
        	cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
        	if(! cursor.moveToFirst()){
				return null;
			}
        	UserInfo info = new UserInfo();
        	info.setUserId(cursor.getInt(0));
        	info.setNickName(cursor.getString(1));
        	info.setBirthday(cursor.getString(2));
        	info.setUserPotoUrl(cursor.getString(3));
        	info.setUserIconUrl(cursor.getString(4));
        	// If the gender column cannot be read as an int, gender falls back to 1 instead of
        	// abandoning the whole load.
        	try{
        		info.setGender(cursor.getInt(5));
        	}catch(Exception e){
        		info.setGender(1);
        	}
        	info.setTime(cursor.getString(6));
        	info.setMoodId(cursor.getInt(7));
        	info.setProvince(cursor.getString(8));
        	info.setCity(cursor.getString(9));
        	info.setEmail(cursor.getString(10));
        	
        	return info;
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	if(cursor != null){
        		cursor.close();
        	}
        }
        return null;
	}
	/**
	 * Returns the row with the greatest time value, or null when the table is empty. time is a
	 * text column, so rows are ordered by string comparison, not numerically.
	 */
	public UserInfo findRecent()	{
		Cursor cursor = null;
		try {
			String sql = "SELECT userId,nickname,username,password,userIconUrl,"
					+ "gender,time,moodId,field_1,field_2,field_3 FROM " + TABLE_NAME
					+ " order by time desc";
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, null);
			if (!cursor.moveToFirst()) {
				return null;
			}
			UserInfo info = new UserInfo();
			info.setUserId(cursor.getInt(0));
			info.setNickName(cursor.getString(1));
			info.setBirthday(cursor.getString(2));
			info.setUserPotoUrl(cursor.getString(3));
			info.setUserIconUrl(cursor.getString(4));
			// Same gender fallback as in find.
			try {
				info.setGender(cursor.getInt(5));
			} catch (Exception e) {
				info.setGender(1);
			}
			info.setTime(cursor.getString(6));
			info.setMoodId(cursor.getInt(7));
			info.setProvince(cursor.getString(8));
			info.setCity(cursor.getString(9));
			info.setEmail(cursor.getString(10));
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
	/**
	 * Removes every row but keeps the table, unlike deleteTable.
	 */
	public void delete(){
		try{
			String sql = "DELETE FROM " + TABLE_NAME;
			HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	public void deleteTable() {
		try {
			// create runs only in the constructor, so later calls through the same instance meet a
			// missing table and only print errors.
			String sql = "drop table " + TABLE_NAME;
			HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
