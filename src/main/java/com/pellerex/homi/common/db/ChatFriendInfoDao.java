/*
 * Stores, in a SQLite table, one record per pair of current user and chat partner (friend or
 * stranger), keyed by (userId, id). Access goes through a lazily created singleton whose
 * constructor makes sure the table exists. save upserts by first calling check and then running
 * either an UPDATE or an insert. Other methods update single columns, delete rows by partner,
 * user, stranger flag or age, read visible partners in lastLoginTime order, and prune a user's
 * rows down to the newest N. Every query goes through HomiDbHelper's singleton, and most methods
 * print and swallow exceptions, so failures come back as defaults such as false, 0, an empty list
 * or null.
 */
package com.pellerex.homi.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.ChatFriendInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 对话中，与好友或者陌生人的对话dao类
 * @ClassName: ChatFriendInfoDao
 *
 */
public class ChatFriendInfoDao {

	/**
	 * 对话中，与好友的对话信息表
	 */
	private static final String TABLE_NAME = "chatFriendInfo";
	/**
	 * Created on the first getInstance call, and kept for the life of the process; creating it is
	 * also what runs create().
	 */
	private static ChatFriendInfoDao instance= null;
			
	/**
	 * 单例模式
	 * @Title: getInstance
	 * @Description: 单例模式
	 * @param @return
	 * @return ChatFriendInfoDao
	 * @throws
	 */
	public synchronized static ChatFriendInfoDao getInstance(){
		// The method is synchronized so that two threads cannot each build an instance and each
		// run the CREATE statement.
		if(instance == null) {
			instance = new ChatFriendInfoDao();
		}
		return instance;
	}

	/**
	 * 数据库通信的类。用于创建和保存数据。
	 * @ConstructorName: ChatFriendInfoDao
	 */
	private ChatFriendInfoDao(){
		//创建数据表
		create();
	}
	
	/**
	 * 判断表是否存在，如果不存在就进行创建。
	 * @Title: create
	 * @Description: 判断表是否存在，如果不存在就进行创建。
	 * @param 
	 * @return void
	 * @throws
	 */
	private void create() {
		UtilComm.log("创建用户对话表");
		try{
			// The composite key allows one row per (current user, partner). Every column is
			// declared varchar, so SQLite gives them text affinity, and bound integers such as ids
			// and flags are stored as text.
			String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(userId varchar(200)" +
						",id varchar(200)" +
						",nickname varchar(100)" +
						",iconUrl varchar(200)" +
						",lastLoginTime varchar(50)" +
						",lastLoginLon varchar(50)" +
						",lastLoginLat varchar(50)" +
						",moodID varchar(50)" +
						",isShield varchar(2)" +
						",moodAtTime varchar(200)" +
						",isFriend varchar(10)" +
						",gender varchar(2)" +
						",visible varchar(2)" +
						",field_1 varchar(200)" +
						",field_2 varchar(200)" +
						",field_3 varchar(200)" +
						",primary key (userId,id))";
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
		}catch(SQLException ex){
			// The failure is only logged. Later statements against the table then throw inside
			// their own try blocks and return defaults.
			UtilComm.log("创建用户对话表的时候就出错了。。。");
			ex.printStackTrace();
		}
	}
	
	/**
	 * 保存用户对话记录
	 * @Title: save
	 * @Description: 保存用户对话记录
	 * @param 
	 * @return void
	 * @throws
	 */
	public void save(ChatFriendInfo cfi){
		try{
			// check and the following write are two separate statements. The existence test
			// decides between UPDATE and insert.
			if(check(cfi)){
				// The UPDATE leaves isShield untouched, so a shield setting made through update()
				// survives a re-save. Only a new row takes isShield from the object.
				String sql = "UPDATE " + TABLE_NAME + " SET nickname=?,iconUrl=?,"
						+ "lastLoginTime=?,lastLoginLon=?,lastLoginLat=?,moodID=?,moodAtTime=?,isFriend=?,gender=?,visible=? WHERE userId=? and id=?";
				// The order must match the placeholders: ten SET values first, then userId and id
				// for the WHERE clause.
				Object args[] = {cfi.getNickName(),
				cfi.getIconUrl(),
				cfi.getLastLoginTime(), 
				cfi.getLastLoginLon(),
				cfi.getLastLoginLat(),
				cfi.getMoodID(),
				cfi.getMoodUpdateAt(),
				cfi.getFriend(),
				cfi.getGender(),
				cfi.getVisible(),
				cfi.getUserId(),
				cfi.getId()};
				HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, args);
			}else{
				ContentValues cv = new ContentValues();
				cv.put("nickname", cfi.getNickName());
				cv.put("iconUrl", cfi.getIconUrl());
				cv.put("lastLoginTime",cfi.getLastLoginTime()); 
				cv.put("lastLoginLon", cfi.getLastLoginLon());
				cv.put("lastLoginLat", cfi.getLastLoginLat());
				cv.put("isShield", cfi.getIsShield());
				cv.put("moodID", cfi.getMoodID());
				cv.put("moodAtTime",cfi.getMoodUpdateAt());
				cv.put("userId", cfi.getUserId());
				cv.put("id", cfi.getId());
				cv.put("isFriend", cfi.getFriend());
				cv.put("gender", cfi.getGender());
				cv.put("visible", cfi.getVisible());
				// SQLiteDatabase.insert reports a constraint failure by returning -1 instead of
				// throwing, so a duplicate key does not reach the catch block.
				HomiDbHelper.getInstance().getWritableDatabase().insert(TABLE_NAME, null, cv);
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * 更新ChatFriendInfo对象
	 * @Title: update
	 * @Description: 更新ChatFriendInfo对象
	 * @param @param userId 用户id
	 * @param @param id 好友Id
	 * @param @param isShield 是否帅屏蔽了
	 * @return void
	 * @throws
	 */
	public void update(int userId,int id,String isShield) {
		try{
			// Changes only the shield flag of the one (userId, id) row.
			String sql = "UPDATE " + TABLE_NAME + " SET isShield=? WHERE userId=? and id=?";
			Object[] bindArgs = new Object[]{isShield,userId,id};
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新陌生人的昵称以及头像
	 * @Title: updateIsFriend
	 * @param @param id
	 * @param @param nickname
	 * @param @param iconUrl
	 * @return void
	 * @throws
	 */
	public void updateIsFriend(int id, String nickname ,String iconUrl) {
		try{
			// Matches on partner id alone, so it rewrites nickname and icon on that partner's row
			// under every userId stored on the device.
			String sql = "UPDATE " + TABLE_NAME + " SET nickname=? ,iconUrl=? WHERE id=?";
			Object[] bindArgs = new Object[]{nickname,iconUrl,id};
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 删除ChatFriendInfo对象
	 * @Title: delete
	 * @Description: 删除ChatFriendInfo对象
	 * @param @param id id
	 * @return void
	 * @throws
	 */
	public void delete(int id,int userId){
		try{
			// Removes only the partner row. deleteReCord clears the partner's talk records
			// separately through TalkInfoDao.
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE id=? and userId=?";
			Object[] bindArgs = new Object[]{id,userId};
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql,bindArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 清空所有数据
	 * @Title: deleteAll
	 * @Description: 清空所有数据
	 * @param @param userId 用户id
	 * @return void
	 * @throws
	 */
	public void deleteAll(int userId){
		try{
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE userId=?";
			Object[] bindArgs = new Object[]{userId};
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql,bindArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 清空所有没有添加为好友的陌生人的数据
	 * @Title: deleteAllStranger
	 * @Description: 清空所有没有添加为好友的陌生人的数据
	 * @param @param userId
	 * @return void
	 * @throws
	 */
	public void deleteAllStranger(int userId){
		try{
			// Only rows whose isFriend compares equal to 0 are removed. Rows with 1 or any other
			// stored value are kept.
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE userId=? and isFriend=0";
			Object[] bindArgs = new Object[]{userId};
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql,bindArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断是否存在相应的好友对话信息
	 * @Title: check
	 * @Description: 判断是否存在相应的好友对话信息
	 * @param @param cfi 好友对象
	 * @return boolean 是否存在
	 * @throws
	 */
	public boolean check(ChatFriendInfo cfi){
		boolean check = false;
		Cursor cursor = null;
		try{
			String sql = "SELECT nickname FROM "+TABLE_NAME+" WHERE userId=? and id=?";
			// rawQuery takes only String arguments, so the int ids are appended to "" to convert
			// them.
			String[] selectionArgs = new String[]{cfi.getUserId()+"",cfi.getId()+""};
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
			// Any matching row counts. The selected nickname value itself is never read.
			if(cursor.moveToFirst()){
				check = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){ 
				cursor.close();
			}
		}
		return check;
	}
	
	/**
	 * 统计相应用户可见的对话数量
	 * @Title: getCount
	 * @Description: 统计相应用户可见的对话数量
	 * @param @param userid 用户id
	 * @param @return
	 * @return long
	 * @throws
	 */
	public long getCount(String userid){
		long count = 0;
		Cursor cursor = null;
		try{
			// Only rows with visible equal to 1 are counted. The int overload below runs the same
			// query.
			String sql = "SELECT count(*) FROM "+TABLE_NAME+" WHERE userId=? and visible=1";
			String[] selectionArgs = new String[]{userid};
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
			// count(*) always yields one row, even when nothing matches, so with no rows the
			// result is 0.
			cursor.moveToFirst();
			count = cursor.getLong(0);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * 根据ID或者会话中带的搜索字符段，查询相应的会话列表
	 * @Title: search
	 * @Description: 根据ID或者会话中带的搜索字符段，查询相应的会话列表
	 * @param @param userId 用户id
	 * @param @param searchStr 搜索字段
	 * @param @return
	 * @return ArrayList<ChatFriendInfo>
	 * @throws
	 */
	public ArrayList<ChatFriendInfo> search(int userId ,String searchStr){
		ArrayList<ChatFriendInfo> talklist = new ArrayList<ChatFriendInfo>();
		Cursor cursor = null;
		try{
			// Twelve columns are selected. The getters below read them by position, 0 to 11, in
			// this order.
			String sql = "SELECT nickname,iconUrl,lastLoginTime,lastLoginLon,lastLoginLat,isShield,moodID,moodAtTime,userId,id,isFriend,gender FROM "+
					TABLE_NAME+
					" WHERE userId=? and visible=1 and id<>? and (id=? or nickname like ?) order by lastLoginTime desc";
			
			String[] selectionArgs = new String[]{userId+"",userId+"",searchStr,"%"+searchStr+"%"};
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
			cursor.moveToFirst();
			// When the result is empty, moveToFirst leaves the position equal to the count (0), so
			// the body never runs. Each moveToNext moves one step closer, and the loop ends once
			// the position reaches the count.
			while(!(cursor.getPosition()==cursor.getCount())){
				ChatFriendInfo paalkInfo = new ChatFriendInfo();
				
				paalkInfo.setNickName(cursor.getString(0));
				paalkInfo.setIconUrl(cursor.getString(1));
				paalkInfo.setLastLoginTime(cursor.getString(2));
				paalkInfo.setLastLoginLon(cursor.getString(3));
				paalkInfo.setLastLoginLat(cursor.getString(4));
				paalkInfo.setIsShield(cursor.getString(5));
				paalkInfo.setMoodID(cursor.getString(6));
				paalkInfo.setMoodUpdateAt(cursor.getString(7));
				paalkInfo.setUserId(cursor.getInt(8));
				paalkInfo.setId(cursor.getInt(9));
				// The text "1" stored in the column converts to the int 1 here. Any other value
				// marks the row as not a friend.
				if(cursor.getInt(10) == 1){
					paalkInfo.setFriend(true);
				}else{
					paalkInfo.setFriend(false);
				}
				paalkInfo.setGender(cursor.getInt(11));
				talklist.add(paalkInfo);
				cursor.moveToNext();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return talklist;
	}
	
	/**
	 * 统计某用户可见的对话数量
	 * @Title: getCount
	 * @Description: 统计某用户可见的对话数量
	 * @param @param userId
	 * @return int
	 * @throws
	 */
	public int getCount(int userId){
		// Same query as getCount(String), but the userId is passed as an int and the count is
		// returned as an int.
		int count = 0;
		Cursor cursor = null;
		try{
			String sql = "SELECT count(*) FROM "+TABLE_NAME+" WHERE userId=? and visible=1";
			String[] selectionArgs = new String[]{userId+""};
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
			cursor.moveToFirst();
			count = cursor.getInt(0);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return count;
	}
	
	/**
	 * 获取所有的Chat好友信息 按照时间排序
	 * @Title: findChatFriendInfos
	 * @Description: 获取所有的Chat好友信息 按照时间排序
	 * @param @param userId
	 * @param @return
	 * @return ArrayList<ChatFriendInfo> list
	 * @throws
	 */
	public ArrayList<ChatFriendInfo> findChatFriendInfos(int userId,int startIndex,int endIndex,int isFriend){
		ArrayList<ChatFriendInfo> chatFriendInfosList = new ArrayList<ChatFriendInfo>();
		Cursor cursor = null;
		try{
			String sql = "SELECT nickname,iconUrl,lastLoginTime,lastLoginLon,lastLoginLat,isShield," +
					"moodID,moodAtTime,userId,id,isFriend,gender FROM "+
					TABLE_NAME+
					" WHERE userId=? and visible=1 and isFriend = ? and id<> ? order by lastLoginTime desc limit "+startIndex+","+(endIndex-startIndex);
			String[] selectionArgs = new String[]{userId+"",isFriend+"",userId+""};
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
			cursor.moveToFirst();
			while(!(cursor.getPosition()==cursor.getCount())){

				ChatFriendInfo chatFriendInfo = new ChatFriendInfo();
				chatFriendInfo.setNickName(cursor.getString(0));
				chatFriendInfo.setIconUrl(cursor.getString(1));
				chatFriendInfo.setLastLoginTime(cursor.getString(2));
				chatFriendInfo.setLastLoginLon(cursor.getString(3));
				chatFriendInfo.setLastLoginLat(cursor.getString(4));
				chatFriendInfo.setIsShield(cursor.getString(5));
				chatFriendInfo.setMoodID(cursor.getString(6));
				chatFriendInfo.setMoodUpdateAt(cursor.getString(7));
				chatFriendInfo.setUserId(cursor.getInt(8));
				chatFriendInfo.setId(cursor.getInt(9));
				if(cursor.getInt(10) == 1){
					chatFriendInfo.setFriend(true);
				}else{
					chatFriendInfo.setFriend(false);
				}
				chatFriendInfo.setGender(cursor.getInt(11));
				
				// Sets the friend flag again from a string comparison with "1", overriding the
				// result of the int test above. A null isFriend makes this call throw, which ends
				// the loop through the catch block and returns the rows collected so far.
				if((cursor.getString(10)).equals("1")){
					chatFriendInfo.setFriend(true);
				}else{
					chatFriendInfo.setFriend(false);
				}
				
				chatFriendInfosList.add(chatFriendInfo);
				
				cursor.moveToNext();
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return chatFriendInfosList;
	}
	
	/**
	 * 根据当前登陆用户的id和好友id获取指定的用户对象
	 * @Title: singleFriendInfos
	 * @Description: 根据当前登陆用户的id，好友id，获取指定的用户对象
	 * @param @param userId 当前登陆用户id
	 * @param @param id 好友id
	 * @param @return
	 * @return ChatFriendInfo 用户对象
	 * @throws
	 */
	public ChatFriendInfo singleFriendInfos(int userId,int id){
		Cursor cursor = null;
		ChatFriendInfo chatFriendInfo = null;
		try{
			String sql = "SELECT nickname,iconUrl,lastLoginTime,lastLoginLon,lastLoginLat,isShield,"+
					"moodID,moodAtTime,userId,id,isFriend,gender,visible FROM "+
					TABLE_NAME+
					" WHERE userId=? and id= ?";
			String[] selectionArgs = new String[]{userId+"",id+""};
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
			// Returns null when no row matches the (userId, id) pair.
			if(cursor.moveToFirst()){
				chatFriendInfo = new ChatFriendInfo();
				chatFriendInfo.setNickName(cursor.getString(0));
				chatFriendInfo.setIconUrl(cursor.getString(1));
				chatFriendInfo.setLastLoginTime(cursor.getString(2));
				chatFriendInfo.setLastLoginLon(cursor.getString(3));
				chatFriendInfo.setLastLoginLat(cursor.getString(4));
				chatFriendInfo.setIsShield(cursor.getString(5));
				chatFriendInfo.setMoodID(cursor.getString(6));
				chatFriendInfo.setMoodUpdateAt(cursor.getString(7));
				chatFriendInfo.setUserId(cursor.getInt(8));
				chatFriendInfo.setId(cursor.getInt(9));
				chatFriendInfo.setGender(cursor.getInt(11));
				if((cursor.getString(10)).equals("1")){
					chatFriendInfo.setFriend(true);
				}else{
					chatFriendInfo.setFriend(false);
				}
				// visible is read only in this query, from column 12.
				chatFriendInfo.setVisible(cursor.getInt(12));
				
			}
			// Returning from inside the try still runs the finally block, so the cursor is closed
			// before the caller gets the object.
			return chatFriendInfo;
		}catch(Exception e){
			UtilComm.log("查找数据库的时候出错了   ="+e.getMessage());
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return chatFriendInfo;
	}
	
	/**
	 * 更新ChatFrindInfo
	 * @Title: UpdateChatFriendInfos
	 * @Description: 更新ChatFrindInfo
	 * @param @param cfi
	 * @return void
	 * @throws
	 */
	public void UpdateChatFriendInfos(ChatFriendInfo cfi) {
		try{
			// Only lastLoginTime and isFriend change. The row must already exist; otherwise
			// nothing is written.
			String sql = "UPDATE " + TABLE_NAME + " SET lastLoginTime=?,isFriend=? WHERE userId=? and id=?";
			Object[] bindArgs = new Object[]{cfi.getLastLoginTime(),cfi.getFriend(),cfi.getUserId(),cfi.getId()};
			HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 按照本地设置的保存天数，删除过期的会话信息
	 * @Title: deleteOverdueTalkInfo
	 * @param 
	 * @return void
	 * @throws
	 */
	public void deleteOverdueTalkInfo(){
		// This lookup sits outside the try block, so an exception from the settings or
		// current-user calls reaches the caller. A value of -1 disables deletion.
		int day = UserSettingInfoDao.getInstance().findUserStting(CurrentUserInfo.getInstance().getUserInfo().getUserId()).getChatRecordLifeCycle();
		if(day != -1){
			try{
				Calendar ca = Calendar.getInstance();
				ca.setTime(new Date());
				// Calendar is lenient by default, so day numbers below 1 roll back into earlier
				// months. For example, 5 March minus 7 sets the day to -2, which resolves to 26
				// February in a non-leap year.
				ca.set(Calendar.DAY_OF_MONTH,ca.get(Calendar.DAY_OF_MONTH)-day);
				// The cutoff is compared as text, so it follows time order only when the stored
				// lastLoginTime strings use the same DF_NORMAL_DATE format.
				String sql = "DELETE FROM " + TABLE_NAME + 
						" WHERE userId=? and lastLoginTime " + " < '" +
						ConstantsDate.DF_NORMAL_DATE.format(ca.getTime())+"'";
				//防止注入。
				Object[] bindArgs = new Object[]{
						CurrentUserInfo.getInstance().getUserInfo().getUserId()
						};
				UtilComm.log(sql);
				// Only the userId is bound. The date is concatenated into the SQL as a quoted
				// literal.
				HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, bindArgs);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 删除所有的会话
	 * @Title: delelteAll
	 * @Description: 删除所有的会话
	 * @param 
	 * @return void
	 * @throws
	 */
	public void delelteAll(){
		try{
			// With no WHERE clause, this removes the rows of every user, not only the current one.
			String sql = "DELETE FROM " + TABLE_NAME ;
			HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 删除chatFriendInfo这个表
	 * @Title: deleteTable
	 * @Description: 删除chatFriendInfo这个表
	 * @param 
	 * @return void
	 * @throws
	 */
	public void deleteTable(){
		try{
			// create() runs only in the singleton's constructor. After the drop, the other methods
			// fail and print errors until the table is created again.
			String sql = "drop table "+TABLE_NAME;
			HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * 删除记录，只留下最近的一定数量的用户
	 * @Title: deleteReCord 
	 * @param @param userId 用户Id
	 * @param @param num 用户保留数量
	 * @return void
	 * @throws
	 */
	public void deleteReCord(int userId, int num) {
		Cursor cursor = null;
		try{
			// The first subquery keeps the num newest ids by lastLoginTime, and the second keeps
			// ids listed in goodFriendInfo for this user. For example, with 80 rows, num 50, and
			// 10 of the remaining 30 listed as good friends, 20 ids are selected.
			String sql = "SELECT id FROM " + TABLE_NAME + " WHERE userId=? AND id NOT IN (SELECT id FROM "
					+ TABLE_NAME + " WHERE userId=? ORDER BY lastLoginTime DESC LIMIT ?) "
					+ "AND id NOT IN (SELECT friendId FROM goodFriendInfo WHERE userId=?) ";
			String[] selectionArgs = new String[]{userId+"", userId+"", num+"", userId+""};
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
			if (cursor.moveToFirst()) {
				while (!(cursor.getPosition()==cursor.getCount())) {
					
					// For each selected id, the partner row and that partner's talk records are
					// deleted. The id is read again for the second call.
					delete(cursor.getInt(0), userId);
					TalkInfoDao.getInstance().deleteOneTalkInfo(userId, cursor.getInt(0));
					cursor.moveToNext();
				}
			}
		}catch(Exception e){
			// 出错时直接结束，游标在finally中关闭
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
}
