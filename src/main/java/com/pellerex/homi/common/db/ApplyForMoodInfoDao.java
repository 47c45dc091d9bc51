/*
 * Stores notifications about requests for mood access in a SQLite table named applyForMood, held
 * in the shared HomiDbHelper database. The constructor creates the table, so it exists before any
 * query runs on the object. In practice rows are keyed by notifyId: save uses checkRecord to
 * choose between update and insert, findRecord rebuilds one ApplyForMoodInfo, and the other
 * methods list or delete rows by notifyId or by ownUserId. Each database method catches its own
 * exceptions, so a failure shows up as an empty, false or default result and is never thrown.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;

import com.pellerex.homi.model.message.ApplyForMoodInfo;

import java.util.ArrayList;
import java.util.List;

public class ApplyForMoodInfoDao {
	private static final String TABLE_NAME = "applyForMood";
	private static ApplyForMoodInfoDao instance = null;

	/**
	 * Every column is declared varchar, yet findRecord reads several back with getInt and getLong;
	 * SQLite converts numeric text on read, so "42" comes back as 42. IF NOT EXISTS lets create
	 * run on every construction without failing once the table exists, but a table already there
	 * with other columns is kept as it is.
	 */
	private final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "(notifyId varchar(100),"
			+ // id
			"createAt varchar(100),"
			+ // createdAt
			"applicant varchar(100),"
			+ // 申请者Id
			"applicantNickName varchar(50),"
			+ // 申请者NickName
			"applicantAvatar varchar(20),"
			+ // 申请者Avatar
			"applicantGender varchar(4),"
			+ // applicantGender
			"applicantMood varchar(20),"
			+ // 申请者心情类型
			"applicantMoodUpdateAt varchar(100),"
			+ // 申请者心情更新时间
			"category varchar(20),"
			+ // category
			"master varchar(20),"
			+ // masterId
			"masterAvatar varchar(20),"
			+ // masterAvatar
			"masterMood varchar(20),"
			+ // masterMood
			"masterMoodUpdateAt varchar(20)," + // masterMoodUpdateAt
			"masterNickName varchar(100)," + // masterNickName
			"ownUserId varchar(100)," + // ownUserId
			"moodId varchar(20)," + // moodId
			"moodContent varchar(200)," + // moodContent
			"field_1 varchar(200)," + // field_1
			"field_2 varchar(200)," + // field_2
			"field_3 varchar(200))"; // field_3

	/**
	 * Synchronized so that concurrent first calls build only one instance. The constructor is
	 * public, though, and every new object runs the CREATE statement again.
	 */
	public static synchronized ApplyForMoodInfoDao getInstance() {
		if (instance == null) {
			instance = new ApplyForMoodInfoDao();
		}
		return instance;
	}

	public ApplyForMoodInfoDao() {
		create();
	}

	/**
	 * Errors here are swallowed, so a failure only shows later, when queries fail inside their own
	 * catch blocks.
	 */
	private void create() {
		try {
			HomiDbHelper.getInstance().getWritableDatabase()
					.execSQL(CREATE_TABLE_SQL);
		} catch (Exception e) {

		}
	}

	/**
	 * Returns true when at least one row has this notifyId. On any error it returns false, which
	 * sends save down the insert path.
	 */
	public boolean checkRecord(String notifyId, int category) {
		boolean isExist = false;
		Cursor cursor = null;
		try {
			String sql = "select * from applyForMood where notifyId=?";
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, new String[] { notifyId });
			if (cursor.moveToFirst()) {
				isExist = true;
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}
		return isExist;
	}

	/**
	 * ownUserId is stored as text, so userId is compared as a quoted string: 42 matches '42'. The
	 * result holds one notifyId per matching row and is empty on error.
	 */
	public List<String> getAllRecordIdForUser(int userId) {
		Cursor cursor = null;
		List<String> records = new ArrayList<String>();

		try {
			String sql = "select notifyId from applyForMood where ownUserId='"
					+ userId + "'";
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, null);
			// On an empty result moveToFirst leaves the position equal to the count of 0, and the
			// loop exits at once. moveToNext past the last row likewise sets the position to the
			// count.
			cursor.moveToFirst();
			while (true) {
				if (cursor.getPosition() == cursor.getCount()) {
					break;
				}
				records.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return records;
	}

	/**
	 * Never returns null. When no row matches or the query fails, the result is a fresh
	 * ApplyForMoodInfo holding its constructor defaults, so callers can't detect a missing row by
	 * a null check. Only the first matching row is read.
	 */
	public ApplyForMoodInfo findRecord(String notifyId) {
		Cursor cursor = null;
		ApplyForMoodInfo notifyInfo = new ApplyForMoodInfo();
		try {

			// The order of this select list fixes the column indexes that the getters below use.
			String sql = "select notifyId "// 0
					+ ",createAt "// 1
					+ ",applicant "// 2
					+ ",applicantNickName "// 3
					+ ",applicantAvatar "// 4
					+ ",applicantGender "// 5
					+ ",applicantMood "// 6
					+ ",applicantMoodUpdateAt "// 7
					+ ",category "// 8
					+ ",master "// 9
					+ ",masterAvatar "// 10
					+ ",masterMood "// 11
					+ ",masterMoodUpdateAt "// 12
					+ ",masterNickName "// 13
					+ ",ownUserId " // 14
					+ ",moodId " // 15
					+ ",moodContent "// 16
					+ "from applyForMood where notifyId=?";

			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, new String[] { notifyId });
			if (cursor.moveToFirst()) {
				notifyInfo.setNotifyId(cursor.getString(0));
				// createAt was written as text, and getLong converts it back, so "12345" becomes
				// 12345L.
				notifyInfo.setCreateAt(cursor.getLong(1));
				notifyInfo.setApplicant(cursor.getInt(2));
				notifyInfo.setApplicantNickName(cursor.getString(3));
				notifyInfo.setApplicantAvatar(cursor.getString(4));
				notifyInfo.setApplicantGender(cursor.getInt(5));
				notifyInfo.setApplicantMood(cursor.getInt(6));
				notifyInfo.setApplicantMoodUpdateAt(cursor.getString(7));
				notifyInfo.setCategory(cursor.getInt(8));
				notifyInfo.setMaster(cursor.getInt(9));
				notifyInfo.setMasterAvatar(cursor.getString(10));
				notifyInfo.setMasterMood(cursor.getInt(11));
				notifyInfo.setMasterMoodUpdateAt(cursor.getString(12));
				notifyInfo.setMasterNickName(cursor.getString(13));

				notifyInfo.setOwnUserId(cursor.getInt(14));
				notifyInfo.setMoodId(cursor.getInt(15));
				notifyInfo.setMoodContent(cursor.getString(16));
			}
		} catch (Exception e) {

		} finally {
			if (cursor != null)
				cursor.close();
		}

		return notifyInfo;
	}

	/**
	 * Works as an upsert keyed on notifyId: it updates when a row exists and inserts otherwise.
	 * Errors are only printed; the caller is not told that a save failed.
	 */
	public void save(ApplyForMoodInfo info) {
		try {
			// The notifyId lookup decides between update and insert. The update's where clause
			// rewrites every row that shares the notifyId.
			if (checkRecord(info.getNotifyId(), info.getCategory())) {
				// This set list ends with moodId, moodContent and ownUserId, an order unlike
				// findRecord's select. The args below must follow it exactly, with notifyId
				// repeated last for the where clause.
				String sql = "update applyForMood " + "set " + "notifyId=? " // 0
						+ ",createAt=? "// 1
						+ ",applicant=? "// 2
						+ ",applicantNickName=? "// 3
						+ ",applicantAvatar=? "// 4
						+ ",applicantGender=? "// 5
						+ ",applicantMood=? "// 6
						+ ",applicantMoodUpdateAt=? "// 7
						+ ",category=? "// 8
						+ ",master=? "// 9
						+ ",masterAvatar=? "// 10
						+ ",masterMood =?"// 11
						+ ",masterMoodUpdateAt=? "// 12
						+ ",masterNickName=? "// 13
						+ ",moodId=? "// 14
						+ ",moodContent=?"// 15
						+ ",ownUserId=?" // 16
						+ " where notifyId=?";
				// Passed as an Object array, so ints and longs are bound as numbers. The varchar
				// columns' text affinity stores them as text.
				Object[] args = { info.getNotifyId(), info.getCreateAt(),
						info.getApplicant(), info.getApplicantNickName(),
						info.getApplicantAvatar(), info.getApplicantGender(),
						info.getApplicantMood(),
						info.getApplicantMoodUpdateAt(), info.getCategory(),
						info.getMaster(), info.getMasterAvatar(),
						info.getMasterMood(), info.getMasterMoodUpdateAt(),
						info.getMasterNickName(), info.getMoodId(),
						info.getMoodContent(),
						info.getOwnUserId(),
						info.getNotifyId() };

				HomiDbHelper.getInstance().getWritableDatabase()
						.execSQL(sql, args);
			} else {
				// The column list and the seventeen placeholders must stay in step with the args
				// array below.
				String sql = "insert into applyForMood("
						+ "notifyId " // 0
						+ ",createAt "// 1
						+ ",applicant "// 2
						+ ",applicantNickName "// 3
						+ ",applicantAvatar "// 4
						+ ",applicantGender "// 5
						+ ",applicantMood "// 6
						+ ",applicantMoodUpdateAt " // 7
						+ ",category "// 8
						+ ",master "// 9
						+ ",masterAvatar "// 10
						+ ",masterMood " // 11
						+ ",masterMoodUpdateAt "// 12
						+ ",masterNickName " // 13
						+ ",moodId " // 14
						+ ",moodContent" // 15
						+ ",ownUserId" // 16
						+ ") "
						+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
				// Numbers become strings here, unlike the update path. Both paths end with the
				// same text in the table.
				String[] args = { info.getNotifyId(),
						String.valueOf(info.getCreateAt()),
						String.valueOf(info.getApplicant()),
						info.getApplicantNickName(),
						info.getApplicantAvatar(),
						String.valueOf(info.getApplicantGender()),
						String.valueOf(info.getApplicantMood()),
						info.getApplicantMoodUpdateAt(),
						String.valueOf(info.getCategory()),
						String.valueOf(info.getMaster()),
						info.getMasterAvatar(),
						String.valueOf(info.getMasterMood()),
						info.getMasterMoodUpdateAt(), info.getMasterNickName(),
						String.valueOf(info.getMoodId()),
						info.getMoodContent(),
						String.valueOf(info.getOwnUserId()) };

				HomiDbHelper.getInstance().getWritableDatabase()
						.execSQL(sql, args);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes every row with this notifyId. An unknown id matches nothing and raises no error.
	 */
	public void deleteRecord(String notifyId) {
		try {
			String sql = "delete from applyForMood where notifyId=?";
			HomiDbHelper.getInstance().getWritableDatabase()
					.execSQL(sql, new Object[] { notifyId });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Matches ownUserId as text, as getAllRecordIdForUser does, and removes all of that user's
	 * rows.
	 */
	public void delelteAllForUser(int userId) {
		try {
			String sql = "DELETE FROM applyForMood where ownUserId='"
					+ userId + "'";
			HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Once the table is dropped, calls on this object fail in their catch blocks. getInstance
	 * keeps returning the same object, whose constructor has already run, so nothing recreates the
	 * table.
	 */
	public void deleteTable() {
		try {
			String sql = "drop table applyForMood";
			HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
