/*
 * Stores system messages in the SQLite table systemMessageInfo, one row per message, in the
 * database shared through HomiDbHelper. getInstance hands out one lazily built instance, and its
 * constructor runs CREATE TABLE IF NOT EXISTS before any query. save asks check whether a row with
 * the same notifyId exists, then updates or inserts, so repeated saves of one message keep one
 * row. Reads build new lists or objects from cursors, and each query and write method catches its
 * own exceptions and returns a default instead of throwing.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pellerex.homi.model.message.NewSystemMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageInfoDao {

	private static final String TABLE_NAME = "systemMessageInfo";
	/**
	 * Set lazily by getInstance, which is synchronized so that concurrent first calls build only
	 * one instance and run create once.
	 */
	private static SystemMessageInfoDao instance = null;

	public static synchronized SystemMessageInfoDao getInstance() {
		if (instance == null) {
			instance = new SystemMessageInfoDao();
		}
		return instance;
	}

	private SystemMessageInfoDao() {
		create();
	}

	/**
	 * Collects the notifyId of every row whose ownUserId text equals the given user. The id is
	 * quoted into the SQL because the column is declared varchar, so user 5 becomes where
	 * ownUserId='5'. That matches the text that save writes with getOwnUserId() + "".
	 */
	public List<String> getAllRecordIdForUser(int ownUserId) {
		List<String> notifyIds = new ArrayList<String>();
		Cursor c = null;
		try {
			String sql = "select notifyId from " + TABLE_NAME
					+ " where ownUserId='" + ownUserId + "'";

			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			// On an empty result, moveToFirst leaves the position equal to the count of 0, so the
			// loop is skipped; otherwise it stops once moveToNext steps past the last row. Any
			// exception ends the read silently, and the ids gathered so far are returned.
			while (c.getPosition() != c.getCount()) {
				notifyIds.add(c.getString(0));
				c.moveToNext();
			}
		} catch (Exception e) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return notifyIds;
	}

	/**
	 * Runs only from the private constructor, so the table exists for all later calls; no method
	 * in this class writes or reads field_1 to field_3.
	 */
	private void create() {
		try {
			String sql = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME
					+ "(id varchar(10),title varchar(100),"
					+ "link varchar(100),notifyId varchar(100),createAt varchar(100),message varchar(200),linkName varchar(200),ownUserId varchar(100),field_1 varchar(200),field_2 varchar(200),field_3 varchar(200))";

			SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
			db.execSQL(sql);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Upsert: check looks for a row with the same notifyId. If one exists, the UPDATE rewrites the
	 * row matched by id; otherwise a new row is inserted. The content goes into the message
	 * column, and ownUserId is stored as text.
	 */
	public void save(NewSystemMessageInfo sysMessageInfo) {
		try {
			if (check(sysMessageInfo)) {
				String sql = "UPDATE "
						+ TABLE_NAME
						+ " SET title=?,link=?,notifyId=?,createAt=?,message=?,linkName=?,ownUserId=? WHERE id=? ";
				Object[] bindArgs = new Object[] {
						sysMessageInfo.getTitle(),
						sysMessageInfo.getLink(),
						sysMessageInfo.getNotifyId(),
						sysMessageInfo.getCreateAt(),
						sysMessageInfo.getContent(),
						sysMessageInfo.getLinkName(),
						sysMessageInfo.getOwnUserId() + "",
						sysMessageInfo.getId() };

				SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
				db.execSQL(sql, bindArgs);
			} else {
				String sql = "INSERT INTO "
						+ TABLE_NAME
						+ "(id,title,link,notifyId,createAt,message,linkName,ownUserId) VALUES (?,?,?,?,?,?,?,?)";
				Object[] bindArgs = new Object[] { sysMessageInfo.getId(),
						sysMessageInfo.getTitle(), sysMessageInfo.getLink(),
						sysMessageInfo.getNotifyId(),
						sysMessageInfo.getCreateAt(),
						sysMessageInfo.getContent(),
						sysMessageInfo.getLinkName(),
						sysMessageInfo.getOwnUserId() + "", };
				SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
				db.execSQL(sql, bindArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true when at least one row has this notifyId; + "" turns a null notifyId into the
	 * string "null" rather than a null bind. Errors are printed and give false, which sends save
	 * down the insert path.
	 */
	private boolean check(NewSystemMessageInfo sysMessageInfo) {
		boolean result = false;
		Cursor c = null;
		try {
			String sql = "SELECT * FROM " + TABLE_NAME + " WHERE notifyId=?";
			String[] selectionArgs = new String[] { sysMessageInfo.getNotifyId()+"" };
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			c = db.rawQuery(sql, selectionArgs);
			if (c.moveToFirst()) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Counts every row in the table with no filter by user; count(*) always yields one row, and
	 * any error leaves the result at 0.
	 */
	public long getUnreadMgsCount() {
		long result = 0;
		Cursor c = null;
		try {
			String sql = "SELECT count(*) FROM " + TABLE_NAME;
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			c = db.rawQuery(sql, null);
			c.moveToFirst();
			result = c.getLong(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Always returns an object: when no row has this notifyId, or the query fails, it is the
	 * freshly constructed, unfilled NewSystemMessageInfo. Only the first match is read; the
	 * message column fills content, createAt (stored as varchar) is read back with getLong, and
	 * ownUserId is not loaded.
	 */
	public NewSystemMessageInfo findRecord(String notifyId) {
		Cursor c = null;
		NewSystemMessageInfo order = new NewSystemMessageInfo();
		try {
			String sql = "SELECT id,title,link,message,notifyId,createAt,linkName FROM "
					+ TABLE_NAME + " WHERE notifyId=?";
			String[] selectionArgs = new String[] { notifyId };
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			c = db.rawQuery(sql, selectionArgs);
			boolean ishave = c.moveToFirst();
			if (ishave) {
				order.setId(c.getInt(0));
				order.setTitle(c.getString(1));
				order.setLink(c.getString(2));
				order.setContent(c.getString(3));
				order.setNotifyId(c.getString(4));
				order.setCreateAt(c.getLong(5));
				order.setLinkName(c.getString(6));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return order;
	}

	/**
	 * Removes every row carrying this notifyId; nothing changes when none match.
	 */
	public void deleteMessageInfoById(String notifyId) {
		try {
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE notifyId=? ";
			Object[] bindArgs = new Object[] { notifyId };
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes all of this user's messages, matching ownUserId as quoted text in the same way as
	 * getAllRecordIdForUser.
	 */
	public void delelteAllForUser(int ownUserId) {
		try {
			String sql = "DELETE FROM " + TABLE_NAME + " where ownUserId='"
					+ ownUserId + "'";
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the table itself; create runs only in the constructor, so this singleton does not
	 * create the table again afterwards.
	 */
	public void deleteTable() {
		try {
			String sql = "drop table " + TABLE_NAME;
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
