/*
 * Stores one row of mood sharing and visibility settings per user in userMoodSetting, keyed by
 * userId. save chooses update or insert from RecordIsExist. findMessage reads a user's row or,
 * when none exists, seeds a default row for the user held by CurrentUserInfo. The table is created
 * in the constructor, normally once through getInstance. Setting flags are stored as text and read
 * back as ints.
 */
package com.pellerex.homi.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.model.other.UserMoodSettingInfo;

public class UserMoodSettingInfoDao {

	private static final String TABLE_NAME = "userMoodSetting";

	/**
	 * userId is the primary key, so each user has at most one settings row; save checks first so a
	 * known user is updated rather than inserted again.
	 */
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "("
			+ "userId varchar(100)," +
			"apply varchar(10)," +
			"visibility varchar(10)," +
			"location varchar(20)," +
			"moodBroadcast varchar(20)," +
			"shareToQQ varchar(20)," +
			"shareToSina varchar(20)," +
			"isFirstSetting varchar(20)," +
			"primary key (userId)" + ")";

	/**
	 * Built on the first getInstance call. The constructor is also public, and every construction
	 * reruns CREATE TABLE IF NOT EXISTS.
	 */
	private static UserMoodSettingInfoDao instance = null;
	public synchronized static UserMoodSettingInfoDao getInstance(){
		if (instance == null) {
			instance = new UserMoodSettingInfoDao();
		}
		return instance;
	}
	public UserMoodSettingInfoDao() {
		create();
	}

	private void create() {
		try {
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(CREATE_TABLE_SQL);
		} catch (Exception e) {

		}
	}

	/**
	 * Counts rows for the info's userId; count(*) always returns one row, so moveToFirst always
	 * lands on it. A query error yields false, which makes save try an insert.
	 */
	public boolean RecordIsExist(UserMoodSettingInfo info) {
		long count = 0;
		Cursor cursor = null;
		String sql = "";
		try {
			sql = "SELECT count(*) FROM " + TABLE_NAME
					+ " WHERE  userId = ? ";
			String[] bindArgs = { "" + info.getUserId() };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, bindArgs);
			cursor.moveToFirst();
			count = cursor.getLong(0);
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
	 * Upserts by userId. Errors are only printed; the caller is not told a write failed.
	 */
	public void save(UserMoodSettingInfo info) {
		String sql = "";
		try {
			if (RecordIsExist(info)) {
				sql = "update "
						+ TABLE_NAME
						+ " set apply=?,visibility=?," +
						"location=? ,moodBroadcast=?,shareToQQ=?, shareToSina=?,isFirstSetting=? where userId =?";
				// Bind order follows the SET list, with userId last for the WHERE clause; an
				// update never changes userId itself.
				Object[] bindArgs = new Object[] {
						info.getApply(), info.getVisibility(),
						info.getLocation(), info.getMoodBroadcast(),

						info.getShareToQQ(),
						info.getShareToSina(), info.getIsFirstSetting(),
						info.getUserId(), };
				HomiDbHelper.getInstance().getWritableDatabase()
						.execSQL(sql, bindArgs);
			} else {
				// A failed insert returns -1 instead of throwing, so it does not reach the catch
				// and print anything.
				ContentValues values = new ContentValues();
				values.put("userId", info.getUserId());
				values.put("apply", info.getApply());
				values.put("visibility", info.getVisibility());
				values.put("location", info.getLocation());
				values.put("moodBroadcast", info.getMoodBroadcast());
				values.put("shareToQQ", info.getShareToQQ());
				values.put("shareToSina", info.getShareToSina());
				values.put("isFirstSetting", info.getIsFirstSetting());
				HomiDbHelper
						.getInstance()
						.getWritableDatabase()
						.insert(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the mood settings of the given user; if none are stored yet,
	 * default settings for the current user are saved and an empty info is returned.
	 */
	public UserMoodSettingInfo findMessage(String userId) {
		Cursor cursor = null;
		// Assigned before the query and never replaced, so the method never returns null. When no
		// row is found or the read fails, the caller gets a fresh UserMoodSettingInfo with its
		// default values.
		UserMoodSettingInfo info = new UserMoodSettingInfo();
		try {
			// userId is selected after the share flags and isFirstSetting comes last, so the
			// indices read below follow this order, not the table's.
			String sql = "SELECT apply,visibility,location,moodBroadcast," +
					"shareToQQ,shareToSina,userId "
					+ " ,isFirstSetting "
					+ " FROM "
					+ TABLE_NAME
					+ " WHERE userId = ? ";
			String[] selectionArgs = new String[] { userId };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				info.setApply(cursor.getInt(0));
				info.setVisibility(cursor.getInt(1));
				info.setLocation(cursor.getInt(2));
				info.setMoodBroadcast(cursor.getInt(3));

				info.setShareToQQ(cursor.getInt(4));
				info.setShareToSina(cursor.getInt(5));
				info.setUserId(cursor.getInt(6));
				info.setIsFirstSetting(cursor.getInt(7));
			} else {
				// The seeded row carries the current user's id, so a later findMessage for a
				// different id with no row takes this branch again.
				UserMoodSettingInfo infoFirst = new UserMoodSettingInfo();
				infoFirst.setUserId(CurrentUserInfo.getInstance().getUserInfo()
						.getUserId());
				save(infoFirst);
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
	 * Removes this user's settings row, binding the int id as text to match the userId column.
	 */
	public void delelteAllForUser(int userId) {
		try {
			String sql = "DELETE FROM " + TABLE_NAME + " where userId = ?";
			String[] bindArgs = { userId + "" };
			HomiDbHelper.getInstance().getReadableDatabase()
					.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteTable() {
		try {
			String sql = "drop table " + TABLE_NAME;
			// create runs only in the constructor, so a shared instance keeps pointing at a
			// missing table after this drop.
			HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
