/*
 * Keeps each user's message-center records in a SQLite table whose key is notifyId and userId
 * together, using HomiDbHelper's shared database. The constructor runs CREATE TABLE IF NOT EXISTS,
 * so the table is in place before any other call on an instance. save calls checkRecord first and
 * then either updates the row or inserts a new one, so saving the same message twice leaves one
 * row. The readers map columns back onto MessageCenterInfo by position, and the writers change the
 * isRead, isDelete and isDeal flags by key. Every method catches its own exceptions and falls back
 * to false, 0, an empty list or a blank object.
 */
package com.pellerex.homi.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.pellerex.homi.model.message.MessageCenterInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterInfoDao {

	/**
	 * Every query builds its SQL from this name, but CREATE_TABLE_SQL spells the name out itself,
	 * so a rename must change both.
	 */
	private static final String TABLE_NAME = "messageCenter";
	// 这里id不是主键,主键是notifyId与userId的联合键
	private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS messageCenter(notifyId varchar(100),isRead varchar(20),createAt varchar(100),"
			+ "type varchar(20),userId varchar(20),isDeal varchar(20),isDelete varchar(20),field_1 varchar(200),field_2 varchar(200),field_3 varchar(200),primary key (notifyId,userId))";

	/**
	 * The instance is created lazily, and because getInstance is synchronized, two threads calling
	 * it first still share one instance.
	 */
	private static MessageCenterInfoDao instance = null;

	public static synchronized MessageCenterInfoDao getInstance() {
		if (instance == null) {
			instance = new MessageCenterInfoDao();
		}
		return instance;
	}

	/**
	 * The CREATE TABLE IF NOT EXISTS statement leaves an existing table and its rows untouched, so
	 * it is harmless to run it again.
	 */
	public MessageCenterInfoDao() {
		create();
	}

	private void create() {
		// A failure here is swallowed, and later queries then fail inside their own catch blocks
		// and return their defaults.
		try {
			HomiDbHelper.getInstance().getWritableDatabase()
					.execSQL(CREATE_TABLE_SQL);
		} catch (Exception ex) {
		}
	}

	/**
	 * 查询记录是否存在
	 * 
	 * @param id
	 * @param userId
	 * @return
	 */
	public boolean checkRecord(String id, String userId) {
		Cursor cursor = null;
		boolean result = false;
		try {
			String sql = "select * from " + TABLE_NAME
					+ " where notifyId=? and userId=?";
			String args[] = { id, userId };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, args);
			// A matching row exists exactly when moveToFirst succeeds. A query error also gives
			// false, which sends save down the insert branch.
			if (cursor.moveToFirst()) {
				result = true;
			} else {
				result = false;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * 插入一条记录
	 * 
	 * @param info
	 */
	public void save(MessageCenterInfo info) {
		try {
			// userId is turned into a string because checkRecord binds string arguments. Because
			// of the joint key, the same notifyId may be stored once for each user.
			if (checkRecord(info.getId(), info.getUserId() + "")) {
				// 数据已存在
				String sql = "update " + TABLE_NAME
						+ " set createAt=?,isRead=?,type=? ,"
						+ "isDeal=?,isDelete=? " + "where notifyId=?"
						+ " and userId =?";
				// The order here must match the placeholders: the five SET columns first, then
				// notifyId and userId. Each value is bound as text, so an isRead of 1 becomes "1".
				String[] bindArgs = { info.getCreateAt() + "",
						info.getIsRead() + "", info.getType() + "",
						info.getIsDeal() + "", info.getIsDelete() + "",
						info.getId(), info.getUserId() + "" };
				HomiDbHelper.getInstance().getWritableDatabase()
						.execSQL(sql, bindArgs);
			} else {
				// 数据不存在
				ContentValues values = new ContentValues();
				values.put("notifyId", info.getId());
				values.put("createAt", info.getCreateAt());
				values.put("isRead", info.getIsRead());
				values.put("type", info.getType());
				values.put("userId", info.getUserId());
				values.put("isDeal", info.getIsDeal());
				values.put("isDelete", info.getIsDelete());
				HomiDbHelper.getInstance().getWritableDatabase()
						.insert(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按时间倒序分页获取某个用户的记录集合
	 * @param userId
	 * @param offset
	 * @param limit
	 * @return
	 */
	public List<MessageCenterInfo> getMessageList(String userId,
			int offset, int limit) {
		// This list is returned as it is, empty, when the user has no rows or the query throws.
		List<MessageCenterInfo> listRecord = new ArrayList<MessageCenterInfo>();
		Cursor cursor = null;
		try {
			String sql = "SELECT notifyId,createAt,isRead,type,userId,isDeal,isDelete"
					+ " FROM "
					+ TABLE_NAME
					+ " WHERE userId = ? order by createAt desc limit ? offset ?";
			String args[] = { userId, limit + "", offset + "" };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, args);
			cursor.moveToFirst();
			// The loop ends once the position reaches getCount(), which is where moveToNext lands
			// after the last row. With no rows, moveToFirst already leaves the position at 0,
			// which equals the count, so the loop body never runs.
			while (cursor.getPosition() != cursor.getCount()) {
				MessageCenterInfo info = new MessageCenterInfo();
				// These indexes follow the SELECT list, 0 notifyId through 6 isDelete, so changing
				// the column list means changing every getter here.
				info.setId(cursor.getString(0));
				info.setCreateAt(cursor.getLong(1));
				info.setIsRead(cursor.getInt(2));
				info.setType(cursor.getInt(3));
				info.setUserId(cursor.getInt(4));
				info.setIsDeal(cursor.getInt(5));
				info.setIsDelete(cursor.getInt(6));
				listRecord.add(info);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listRecord;
	}

	/**
	 * 通过userId来查询该用户所有消息的notifyId
	 * @param userId
	 * @return
	 */
	public ArrayList<String> getUnreadMessageList(int userId) {
		// No isRead filter is applied, so read and unread notifyIds are both returned, in whatever
		// order SQLite yields them.
		ArrayList<String> listRecord = new ArrayList<String>();
		Cursor cursor = null;
		try {
			String sql = "SELECT notifyId FROM " + TABLE_NAME
					+ " WHERE userId = ?";
			String args[] = { userId + "" };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, args);
			cursor.moveToFirst();
			while (cursor.getPosition() != cursor.getCount()) {
				listRecord.add(cursor.getString(0));
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return listRecord;
	}

	/**
	 * 通过时间来排序获取某个用户最新的一条消息
	 * @param userId
	 * @return
	 */
	public MessageCenterInfo getLatestMessage(String userId) {
		Cursor cursor = null;
		// The result is never null. When the user has no rows, the object keeps
		// MessageCenterInfo's default field values, so callers must check its contents.
		MessageCenterInfo info = new MessageCenterInfo();
		try {
			String sql = "SELECT notifyId,createAt,isRead,type,userId,isDeal,isDelete"
					+ " FROM "
					+ TABLE_NAME
					+ " WHERE userId = ? order by createAt desc limit 1 offset 0";
			String args[] = { userId };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				info.setId(cursor.getString(0));
				info.setCreateAt(cursor.getLong(1));
				info.setIsRead(cursor.getInt(2));
				info.setType(cursor.getInt(3));
				info.setUserId(cursor.getInt(4));
				info.setIsDeal(cursor.getInt(5));
				info.setIsDelete(cursor.getInt(6));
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
	 * 查询未读消息数量
	 * @param userId
	 * @return
	 */
	public int getCount(String userId) {
		int count = 0;
		Cursor cursor = null;
		try {
			String sql = "SELECT notifyId FROM " + TABLE_NAME
					+ " Where userId=?" + " and isRead=0";
			String args[] = { userId };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, args);
			// getCount gives the number of rows with isRead=0, so three unread rows yield 3. With
			// no matching rows, count stays 0.
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * 查询消息中心是否有数据
	 * 
	 * @param userId
	 * @return
	 */
	public boolean hasMessage(String userId) {
		boolean hasMessage = false;
		Cursor cursor = null;
		try {
			String sql = "SELECT notifyId FROM " + TABLE_NAME
					+ " Where userId=?";
			String args[] = { userId };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, args);
			cursor.moveToFirst();
			// Rows flagged with isDelete=1 are counted as well, since the query has no isDelete
			// filter.
			if (cursor.getCount() > 0) {
				hasMessage = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasMessage;
	}

	/**
	 * 将一整批userId相同的数据设置为读取状态
	 * 
	 * @param userId
	 */
	public void upDateToRead(int userId) {
		try {
			// Every row of the user is marked read in one statement, including rows flagged as
			// deleted.
			String sql = "update " + TABLE_NAME
					+ " set isRead=1 where userId =?";
			String[] bindArgs = { userId + "" };
			HomiDbHelper.getInstance().getWritableDatabase()
					.execSQL(sql, bindArgs);
		} catch (Exception e) {
		}
	}

	/**
	 * 将一条记录设置为删除状态
	 * 
	 * @param userId
	 * @param id
	 */
	public void upDateToDelete(int userId, String id) {
		try {
			// This is a soft delete: the row stays, and the list and count queries in this class
			// still return it, because none of them filter on isDelete.
			String sql = "update " + TABLE_NAME
					+ " set isDelete=1 where notifyId=?" + " and userId =?";
			String[] bindArgs = { id, userId + "" };
			HomiDbHelper.getInstance().getWritableDatabase()
					.execSQL(sql, bindArgs);
		} catch (Exception e) {
		}
	}

	/**
	 * 设置一条记录的处理状态
	 * 
	 * @param isDeal
	 * @param userId
	 * @param id
	 */
	public void UpdataToDeal(int isDeal, int userId, String id) {
		try {
			String sql = "update " + TABLE_NAME
					+ " set isDeal=? where notifyId=?" + " and userId =?";
			// isDeal is stored as the caller passes it, so any integer, not only 0 or 1, can end
			// up in the column.
			String[] bindArgs = { isDeal + "", id, userId + "" };
			HomiDbHelper.getInstance().getWritableDatabase()
					.execSQL(sql, bindArgs);
		} catch (Exception e) {
		}
	}

	/**
	 * 查询是否已处理
	 * @param msgId
	 * @param userId
	 * @return
	 */
	public int recordIsDetail(String msgId, int userId) {
		int isDetail = 0;
		Cursor cursor = null;
		try {
			String sql = "SELECT isDeal FROM " + TABLE_NAME + " Where notifyId =?"
					+ " and userId=?" + " and isDeal!=0";
			String args[] = { msgId, userId + "" };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, args);
			if (cursor.moveToFirst()) {
				isDetail = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return isDetail;
	}

	/**
	 * 删除一条记录
	 * 
	 * @param notifyId
	 * @param userId
	 */
	public void deleteRecord(String notifyId, String userId) {
		try {
			// Unlike upDateToDelete, this removes the row itself, so a later save of the same
			// notifyId and userId inserts it afresh.
			String sql = "delete from " + TABLE_NAME
					+ " where notifyId=?" + " and userId = ?";
			String args[] = { notifyId, userId };
			HomiDbHelper.getInstance().getWritableDatabase()
					.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除某个人的消息中心记录
	 * 
	 * @param userId
	 */
	public void delelteAllForUser(int userId) {
		try {
			// Every row of that user is removed, whatever its isRead, isDeal or isDelete flags
			// are.
			String sql = "DELETE FROM " + TABLE_NAME + " where userId = ?";
			String args[] = { userId + "" };
			HomiDbHelper.getInstance().getReadableDatabase()
					.execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除表
	 */
	public void deleteTable() {
		try {
			// The table is not recreated here, so queries made afterwards fail inside their catch
			// blocks and return defaults until create runs again.
			String sql = "drop table " + TABLE_NAME;
			HomiDbHelper.getInstance().getReadableDatabase()
					.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
