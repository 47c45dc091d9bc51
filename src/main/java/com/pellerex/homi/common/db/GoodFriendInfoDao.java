/*
 * Stores each user's friends in a local SQLite table, one row per (userId, friendId) pair. A
 * lazily built singleton creates the table when it is constructed. After that, every method gets a
 * database from HomiDbHelper and runs one query or statement, except save, which calls check first
 * and then runs either an UPDATE or an insert. The readers all map the same twelve-column SELECT
 * onto GoodFriendInfo by column index, so column order and setter indices must stay in step.
 * Exceptions are caught and printed, so callers receive an empty, default or false result instead
 * of an error.
 */
package com.pellerex.homi.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.GoodFriendInfo;

import java.util.ArrayList;

public class GoodFriendInfoDao {
	/**
	 * Built by the first getInstance call under the class lock and then shared, so the
	 * table-creating constructor runs once per process.
	 */
	private static GoodFriendInfoDao instance = null;
	private static final String TABLE_NAME = "goodFriendInfo";

	/**
	 * 获取GoodFriendInfoDao对象
	 * 
	 * @return GoodFriendInfoDao单例对象
	 */
	public synchronized static GoodFriendInfoDao getInstance() {
		if (instance == null) {
			// Building the instance runs create, so the table exists before any other method here
			// can be reached through getInstance.
			instance = new GoodFriendInfoDao();

		}
		return instance;
	}

	private GoodFriendInfoDao() {

		// 创建表
		create();

	}

	/**
	 * Every column is declared varchar, so SQLite gives them text affinity and stores numbers as
	 * text. The readers turn them back with getInt and getLong. The composite primary key allows
	 * at most one row per user and friend pair.
	 */
	private void create() {

		try {
			// 执行SQL语句创建表
			String sql = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME
					+ "(userId varchar(200),nickname varchar(100),iconUrl varchar(200),latestMood varchar(10),latestMoodTime varchar(200),chatMood varchar(10),lastChatTime varchar(200),isShield varchar(10),friendId varchar(200),gender varchar(2),moodContent varchar(500),moodVisibility varchar(2),field_1 varchar(200),field_2 varchar(200),field_3 varchar(200),primary key (userId,friendId))";
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
		} catch (SQLException e) {

			// A failure is only printed; the table may then be missing, and later calls will fail
			// inside their own catch blocks.
			e.printStackTrace();
		}

	}

	/**
	 * 存储数据
	 */
	public void save(GoodFriendInfo info) {

		try {
			// The upsert is a lookup followed by a separate UPDATE or insert. If check fails with
			// an error it returns false, which sends the call down the insert path.
			if (check(info)) {// 有就更新

				String sql = "UPDATE "
						+ TABLE_NAME
						+ " SET nickname=?,iconUrl=?,latestMood=?,latestMoodTime=?,chatMood=?,lastChatTime=?,isShield=?,gender = ?,moodContent=? ,moodVisibility=? WHERE userId=? and friendId=?";

				// The args order must match the placeholders: ten SET values, then userId and
				// friendId for the WHERE clause.
				Object[] args;
				// 如果聊天模式为默认模式
				if (info.getChatMood() == 0) {
					// With chatMood 0, the chat columns copy the friend's mood. For example,
					// latestMood 3 at time T stores chatMood 3 and lastChatTime T.
					args = new Object[] { info.getNickName(),
							info.getIconUrl(), info.getLatestMood(),
							info.getLatestMoodTime(), info.getLatestMood(),
							info.getLatestMoodTime(), info.getIsShield(),info.getGender(),info.getMoodContent(), info.getMoodVisibility(),info.getUserId(), info.getFriendId() };
					HomiDbHelper.getInstance().getWritableDatabase()
							.execSQL(sql, args);
				} else {
					// 否则将更新对面的心情为聊天时的心情
					args = new Object[] { info.getNickName(),
							info.getIconUrl(), info.getLatestMood(),
							info.getLatestMoodTime(), info.getChatMood(),
							info.getLastChatTime(), info.getIsShield(),info.getGender(),info.getMoodContent(),info.getMoodVisibility(), info.getUserId(), info.getFriendId() };
					// With any other chatMood, the stored chat mood and time come from the
					// object's own chatMood and lastChatTime.
					HomiDbHelper.getInstance().getWritableDatabase()
							.execSQL(sql, args);
				}

			} else {

				// 没有就添加
				ContentValues values = new ContentValues();
				// New row: the field_1 to field_3 columns are left out and stay null.
				values.put("userId", info.getUserId());
				values.put("nickname", info.getNickName());
				values.put("iconUrl", info.getIconUrl());
				values.put("latestMood", info.getLatestMood());
				values.put("latestMoodTime", info.getLatestMoodTime());
				values.put("moodContent", info.getMoodContent());
				// 当聊天模式是默认模式时,聊天模式等同于对方的心情,聊天时间等同于心情时间
				if (info.getChatMood() == 0) {
					// Same rule as the update branch: a chatMood of 0 stores latestMood and
					// latestMoodTime in the chat columns.
					values.put("chatMood",
							info.getLatestMood());
					values.put("lastChatTime",
							info.getLatestMoodTime());
				} else {
					values.put("chatMood",
							info.getChatMood());
					values.put("lastChatTime",
							info.getLastChatTime());
				}
				values.put("isShield", info.getIsShield());
				values.put("friendId", info.getFriendId());
				values.put("gender",info.getGender());
				values.put("moodVisibility", info.getMoodVisibility());
				HomiDbHelper.getInstance().getWritableDatabase()
						.insert(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 检验数据库中是否有该好友
	 * 
	 * @param info
	 * @return 存在返回true
	 */
	public boolean check(GoodFriendInfo info) {

		boolean check = false;

		Cursor cursor = null;

		try {
			String sql = "SELECT userId FROM " + TABLE_NAME
					+ " WHERE userId=? and friendId=?";
			// rawQuery takes only strings, so the ids are concatenated with an empty string. They
			// are bound as text and compared against the text columns.
			String[] selectionArgs = new String[] { info.getUserId() + "",
					info.getFriendId() + "" };
			cursor = HomiDbHelper
					.getInstance()
					.getReadableDatabase()
					.rawQuery(sql,
							selectionArgs);
			// Any row means the pair exists; the primary key allows at most one.
			if (cursor.moveToFirst()) {

				check = true;
			}

		} catch (Exception e) {
			UtilComm.log("判断有没有好朋友的错误信息 =" + e.getMessage());
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}

		return check;

	}

	/**
	 * 查询该好友，存在则取出好友数据
	 * 
	 * @param userId
	 * @param friendId
	 * @return 好友数据
	 */
	public GoodFriendInfo getFriendData(int userId, int friendId) {

		Cursor cursor = null;

		// The result is never null. When no row matches, or the query fails, this unfilled object
		// is returned, so callers cannot use null to detect a missing friend.
		GoodFriendInfo info = new GoodFriendInfo();

		try {
			String sql = "SELECT userId,nickname,iconUrl,latestMood,latestMoodTime,chatMood,lastChatTime,isShield,friendId,gender,moodContent,moodVisibility FROM "
					+ TABLE_NAME + " WHERE userId=? and friendId=?";

			String[] selectionArgs = new String[] { userId + "",
					friendId + "" };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);

			// Indices 0 to 11 follow the order of the SELECT list above.
			if (cursor.moveToFirst()) {
				info.setUserId(cursor.getInt(0));
				info.setNickName(cursor.getString(1));
				info.setIconUrl(cursor.getString(2));
				info.setLatestMood(cursor.getInt(3));
				info.setLatestMoodTime(cursor.getLong(4));
				info.setChatMood(cursor.getInt(5));
				info.setLastChatTime(cursor.getLong(6));
				info.setIsShield(cursor.getInt(7));
				info.setFriendId(cursor.getInt(8));
				info.setGender(cursor.getInt(9));
				info.setMoodContent(cursor.getString(10));
				info.setMoodVisibility(cursor.getInt(11));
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
	 * Returns the pair's lastChatTime as stored text, or an empty string when there is no row or
	 * the query fails.
	 */
	public String getSingleFriendInfo(int userId, int FrinndId) {
		Cursor cursor = null;

		String info = "";

		try {
			String sql = "SELECT lastChatTime FROM " + TABLE_NAME
					+ " WHERE userId=? and friendId=?";
			String[] selectionArgs = new String[] { userId + "",
					FrinndId + "" };

			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);
			cursor.moveToFirst();

			// On an empty cursor moveToFirst returns false and the count is 0, so this check stops
			// getString from being read at an invalid position.
			if (cursor.getCount() <= 0) {
				info="";
			} else {
				info = cursor.getString(0);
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
	 * 按心情时间取出本地数据库中所有的好友<br>
	 * 
	 * @param userId
	 * @return 好友列表
	 */
	public ArrayList<GoodFriendInfo> getAllFriends(int userId) {

		ArrayList<GoodFriendInfo> friendList = new ArrayList<GoodFriendInfo>();

		Cursor cursor = null;

		try {
			// Sorted newest mood first. The values are stored as text, so the ordering compares
			// strings, and it matches chronological order only when the timestamps have the same
			// number of digits.
			String sql = "SELECT userId,nickname,iconUrl,latestMood,latestMoodTime,chatMood,lastChatTime,isShield,friendId,gender,moodContent,moodVisibility FROM "
					+ TABLE_NAME
					+ " WHERE userId=? order by latestMoodTime desc ";

			String[] selectionArgs = new String[] { String.valueOf(userId) };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);
			cursor.moveToFirst();

			// After moveToNext passes the last row, the position equals the count, which ends the
			// loop. An empty result already leaves the position equal to the count, so the loop
			// body never runs.
			while (cursor.getPosition() != cursor.getCount()) {
				GoodFriendInfo info = new GoodFriendInfo();
				info.setUserId(cursor.getInt(0));
				info.setNickName(cursor.getString(1));
				info.setIconUrl(cursor.getString(2));
				info.setLatestMood(cursor.getInt(3));
				info.setLatestMoodTime(cursor.getLong(4));
				info.setChatMood(cursor.getInt(5));
				info.setLastChatTime(cursor.getLong(6));
				info.setIsShield(cursor.getInt(7));
				info.setFriendId(cursor.getInt(8));
				info.setGender(cursor.getInt(9));
				info.setMoodContent(cursor.getString(10));
				info.setMoodVisibility(cursor.getInt(11));
				friendList.add(info);
				cursor.moveToNext();
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}
		return friendList;
	}

	/**
	 * 按心情时间分页取出本地数据库中好友<br>
	 * 
	 * @param userId
	 * @param rows
	 * @param position
	 * @return 好友列表
	 */
	public ArrayList<GoodFriendInfo> findFriendInfos(int userId, int rows,
			int position) {

		ArrayList<GoodFriendInfo> friendList = new ArrayList<GoodFriendInfo>();
		
		Cursor cursor = null;

		try {
			// Returns one page: for example, rows 10 and position 20 give the 21st to 30th friends
			// by latestMoodTime.
			String sql = "SELECT userId,nickname,iconUrl,latestMood,latestMoodTime,chatMood,lastChatTime,isShield,friendId,gender,moodContent,moodVisibility FROM "
					+ TABLE_NAME
					+" WHERE userId=? order by latestMoodTime desc limit ? offset ?";

			// LIMIT and OFFSET are bound as strings, and SQLite converts them to integers.
			String[] selectionArgs = new String[] { String.valueOf(userId),String.valueOf(rows),String.valueOf(position) };
			 cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);
			 cursor.moveToFirst();
			 // On an empty page this read throws, and the catch turns that into an empty list.
			 UtilComm.log("数据库中取出来前10个好朋友的名字："+cursor.getString(1));

			while (cursor.getPosition() != cursor.getCount()) {
				GoodFriendInfo info = new GoodFriendInfo();
				info.setUserId(cursor.getInt(0));
				info.setNickName(cursor.getString(1));
				info.setIconUrl(cursor.getString(2));
				info.setLatestMood(cursor.getInt(3));
				info.setLatestMoodTime(cursor.getLong(4));
				info.setChatMood(cursor.getInt(5));
				info.setLastChatTime(cursor.getLong(6));
				info.setIsShield(cursor.getInt(7));
				info.setFriendId(cursor.getInt(8));
				info.setGender(cursor.getInt(9));
				info.setMoodContent(cursor.getString(10));
				info.setMoodVisibility(cursor.getInt(11));
				friendList.add(info);	
				cursor.moveToNext();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}

		return friendList;
	}

	/**
	 * 按好友id或昵称搜索好友 <br>
	 * 
	 * @param userId
	 * @param s
	 * @return 好友列表
	 */
	public ArrayList<GoodFriendInfo> search(int userId, String s) {

		ArrayList<GoodFriendInfo> friendList = new ArrayList<GoodFriendInfo>();
		
		Cursor cursor = null;

		try {
			// Leaves out the row whose friendId equals the userId. It then matches an exact
			// friendId or a nickname containing the text, ordered by latest chat.
			String sql = "SELECT userId,nickname,iconUrl,latestMood,latestMoodTime,chatMood,lastChatTime,isShield,friendId,gender,moodContent,moodVisibility FROM "
					+ TABLE_NAME
					+ " WHERE userId=? and friendId<>? and (friendId=? or nickname like ?) order by lastChatTime desc";

			// s goes into the LIKE pattern unescaped, so % or _ in it act as wildcards. For
			// example, s "12" matches friendId 12 and any nickname containing "12".
			String[] selectionArgs = new String[] { userId + "", userId + "", s, "%" + s + "%" };
			 cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);
			 cursor.moveToFirst();

			while (cursor.getPosition() != cursor.getCount()) {
				GoodFriendInfo info = new GoodFriendInfo();

				info.setUserId(cursor.getInt(0));
				info.setNickName(cursor.getString(1));
				info.setIconUrl(cursor.getString(2));
				info.setLatestMood(cursor.getInt(3));
				info.setLatestMoodTime(cursor.getLong(4));
				info.setChatMood(cursor.getInt(5));
				info.setLastChatTime(cursor.getLong(6));
				info.setIsShield(cursor.getInt(7));
				info.setFriendId(cursor.getInt(8));
				info.setGender(cursor.getInt(9));
				info.setMoodContent(cursor.getString(10));
				info.setMoodVisibility(cursor.getInt(11));
				friendList.add(info);
					
				cursor.moveToNext();
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}
		
		return friendList;
	}

	/**
	 * 获得好友数据根据好友id<br>
	 * 
	 * @param FriendId
	 * @return 好友数据
	 */
	public GoodFriendInfo getFriendMessage(int FriendId) {

		Cursor cursor = null;

		// Not filtered by userId: among all users' rows for this friend, the one with the largest
		// latestMoodTime wins. When nothing matches, an unfilled object is returned, never null.
		GoodFriendInfo info = new GoodFriendInfo();
		
		
		try {
			String sql = "SELECT userId,nickname,iconUrl,latestMood,latestMoodTime,chatMood,lastChatTime,isShield,friendId,gender,moodContent,moodVisibility FROM "
					+ TABLE_NAME + " WHERE friendId=? order by latestMoodTime desc limit 1 offset 0";

			String[] selectionArgs = new String[] { String.valueOf(FriendId) };
			 cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);

			if (cursor.moveToFirst()) {
			
				info.setUserId(cursor.getInt(0));
				info.setNickName(cursor.getString(1));
				info.setIconUrl(cursor.getString(2));
				info.setLatestMood(cursor.getInt(3));
				info.setLatestMoodTime(cursor.getLong(4));
				info.setChatMood(cursor.getInt(5));
				info.setLastChatTime(cursor.getLong(6));
				info.setIsShield(cursor.getInt(7));
				info.setFriendId(cursor.getInt(8));
				info.setGender(cursor.getInt(9));
				info.setMoodContent(cursor.getString(10));
				info.setMoodVisibility(cursor.getInt(11));
		
				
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
	 * 要更改好友资料<br>
	 * 
	 * @param info
	 */
	public void update(GoodFriendInfo info) {

		try {

			// Matches on friendId only, so the profile fields change in this friend's row under
			// every userId. chatMood, lastChatTime, isShield and gender are left as they are.
			String sql = "UPDATE "
					+ TABLE_NAME
					+ " SET nickname= ?,iconUrl= ?,latestMood= ?,latestMoodTime= ?,moodContent=? ,moodVisibility=? WHERE friendId=?";

			Object[] args = new Object[] { info.getNickName(),
					info.getIconUrl(), info.getLatestMood(),
					info.getLatestMoodTime(), info.getMoodContent(),info.getMoodVisibility(), info.getFriendId() };

			HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, args);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 对好友进行聊天,修改聊天模式以及聊天时间<br>
	 * 
	 * @param info
	 */
	public void updateChatTime(GoodFriendInfo info) {

		try {
			// 聊天模式为100时只更新聊天时间
			if (info.getChatMood() == 100) {
				// A chatMood of 100 refreshes only the chat time and keeps the stored chat mood.
				// Like update, it touches every row with this friendId.
				String sql = "UPDATE " + TABLE_NAME
						+ " SET lastChatTime=? WHERE friendId=?";
				Object[] args = new Object[] { info.getLastChatTime(),
						info.getFriendId() };
				HomiDbHelper.getInstance().getWritableDatabase()
						.execSQL(sql, args);

			} else {
				// 同步心情
				String sql = "UPDATE " + TABLE_NAME
						+ " SET chatMood=?,lastChatTime=? WHERE friendId=?";
				// Any other value also overwrites the stored chat mood.
				Object[] args = new Object[] { info.getChatMood(),
						info.getLastChatTime(), info.getFriendId() };
				HomiDbHelper.getInstance().getWritableDatabase()
						.execSQL(sql, args);

			}

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 删除好友 <br>
	 * 
	 * @param userId
	 * @param friendId
	 */
	public void delete(int userId, int friendId) {

		try {

			// Removes only the row for this one user and friend pair.
			String sql = "DELETE FROM " + TABLE_NAME
					+ " WHERE userId=? and friendId=?";
			Object[] args = new Object[] { userId, friendId };
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, args);

		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * 判断是否屏蔽该好友 <br>
	 * 
	 * @param userId, FriendId
	 * @return 已屏蔽返回true
	 */
	public boolean findIsShieldById(int userId, int FriendId) {
	
		boolean flag = false;
		
		Cursor cursor = null;
		
		try {
			String sql = "SELECT isShield FROM " + TABLE_NAME
					+ " WHERE userId=? and friendId=?";
			String[] selectionArgs = new String[] { userId + "", FriendId + "" };
			 cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				int flags = cursor.getInt(0);
				// Only a stored value of 1 counts as shielded; no row, any other value, or a query
				// error gives false.
				if(flags==1){
					flag = true;
				}
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();

			}
		}
		return flag;
	}

	/**
	 * 取出本地数据库中所有的好友总数<br>
	 * 
	 * @param userId
	 * @return 好友总数
	 */
	public int getCount(int userId) {
		UtilComm.log("数据库取出好朋友总数 userId  ="+userId);
		Cursor cursor = null;
		int count = 0;

		try {
			// count(*) always returns exactly one row, so moveToFirst succeeds even when the user
			// has no friends, and the result is 0.
			String sql = "SELECT count(*) FROM " + TABLE_NAME
					+ " WHERE userId=?";
			String[] selectionArgs = new String[] { userId + "" };
			cursor = HomiDbHelper.getInstance().getReadableDatabase()
					.rawQuery(sql, selectionArgs);
			cursor.moveToFirst();
			count = cursor.getInt(0);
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
	 * 清空数据表*
	 */
	public void delelteAll() {
		try {
			// Empties the table for every user, not just one; the table itself stays in place.
			String sql = "DELETE FROM " + TABLE_NAME;
			HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteTable() {

		try {
			// create runs only when the singleton is built, so after the drop the table stays
			// missing for that instance's lifetime. Later calls then end in their catch blocks.
			String sql = "drop table " + TABLE_NAME;
			HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
