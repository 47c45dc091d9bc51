/*
 * Caches the signed-in user's own mood posts in a local SQLite table, one row per userId and post
 * id, for reading back without the server. The constructor runs create() through the synchronized
 * getInstance(), so the table exists before any other method touches it. save() calls
 * RecordIsExist() to choose between UPDATE and INSERT. getMoodsList() reads the rows back newest
 * first, one page at a time. The delete methods and deleteTable() share the same HomiDbHelper
 * database and catch and print every exception instead of throwing.
 */
package com.pellerex.homi.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.mood.TimeLineInfo;

import java.util.ArrayList;

/**
 * 
 * @Description 用于缓存自己心情动态的本地数据库表的数据访问类
 * 
 */
public class MyselfMoodsCacheInfoDao {
	private static final String TABLE_NAME = "myselfMoodsCache";
	/**
	 * Lazily built single instance; only the synchronized getInstance() assigns it, so concurrent
	 * first calls still build one object and run create() once.
	 */
	private static MyselfMoodsCacheInfoDao instance = null;

	public synchronized static MyselfMoodsCacheInfoDao getInstance() {
		if (instance == null) {
			instance = new MyselfMoodsCacheInfoDao();
		}
		return instance;
	}

	private MyselfMoodsCacheInfoDao() {
		create();
	}

	/**
	 * Runs only once per instance, from the constructor, so after deleteTable() this instance will
	 * not rebuild the table. Every column is declared varchar, so SQLite gives it TEXT affinity
	 * and stores numbers as text; getMoodsList converts them back with getInt/getLong.
	 */
	private void create() {
		String sqlcache = "";
		try {
			sqlcache = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
					+ "(" + 
					"userId varchar(200),"
					+ "id varchar(100),"+
					"eventId varchar(200),"+
					"eventType varchar(20),"+
					"createAt varchar(200),"+ 
					"mood varchar(20),"+ 
					"content varchar(500)," +
					"visibility varchar(20),"+ 
					"numOfResponse varchar(200),"
					+ "allowedToApply varchar(200),"+ 
					"broadcasted varchar(200),"+
					"numOfComment varchar(200),"
					+ "publishingAddress varchar(200),"+
					"isFriend varchar(200),"+ 
					"viewPrivilege varchar(200),"+
					"authorNickName varchar(200),"+
					"authorAvatar varchar(200),"+
					"block varchar(20),"+
					"numOfConfused varchar(200),"+
					"title varchar(500),"+
					"anonymous varchar(20),"+
					"visible varchar(20),"+
					"primary key (userId,id))";
			SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
			db.execSQL(sqlcache);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 判断数据是否存在
	 * @param mTimeLineInfo
	 */
	public boolean RecordIsExist(TimeLineInfo mTimeLineInfo) {
		Cursor cursor = null;
		try {
			String sql_time = "SELECT count(*) from " + TABLE_NAME
					+ " where id=?" + " and userId = ? ";
			String[] params_time = new String[] {
					mTimeLineInfo.getId() + "",
					mTimeLineInfo.getUserId() + ""};
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql_time, params_time);
			// count(*) always yields exactly one row, so column 0 can be read straight after
			// moveToFirst.
			cursor.moveToFirst();
			long num = cursor.getLong(0);
			if (num > 0) {
				return true;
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
	 * 保存心情动态
	 * 
	 * @param mTimeLineInfo
	 */
	public void save(TimeLineInfo mTimeLineInfo) {
		try {
			boolean b = RecordIsExist(mTimeLineInfo);
			if (b) {
				String sql = "UPDATE "
						+ TABLE_NAME
						+ " SET "
						+ " userId =?,id=?,eventId =?, eventType=?,createAt =?, mood =?,content =?,visibility =?,numOfResponse =?,allowedToApply =?,broadcasted=? , numOfComment=?, publishingAddress =?,isFriend =?, viewPrivilege =?,authorNickName =?,authorAvatar =?, block =?,numOfConfused=? ,title =?,anonymous=? ,visible=? WHERE userId=?"
						+ " and id=?";
				// The bind values follow the column order in the SET clause, followed by userId
				// and id for the WHERE clause. A field added to one list must be added to the
				// other at the same position.
				Object[] objs = new Object[] { mTimeLineInfo.getUserId(),
						mTimeLineInfo.getId(), mTimeLineInfo.getEventId(),
						mTimeLineInfo.getEventType(),
						mTimeLineInfo.getCreateAt(), mTimeLineInfo.getMood(),
						mTimeLineInfo.getContent(),
						mTimeLineInfo.getVisibility(),
						mTimeLineInfo.getNumOfResponse(),
						mTimeLineInfo.getAllowedToApply(),
						mTimeLineInfo.getBroadcasted(), mTimeLineInfo.getNumOfComment(),
						mTimeLineInfo.getPublishingAddress(),
						mTimeLineInfo.isFriend(), mTimeLineInfo.getViewPrivilege(),
						mTimeLineInfo.getAuthorNickName(),
						mTimeLineInfo.getAuthorAvatar(),mTimeLineInfo.getBlock(),
						mTimeLineInfo.getNumOfConfused(),mTimeLineInfo.getTitle(),
						mTimeLineInfo.getAnonymous(),mTimeLineInfo.getVisible(),
						mTimeLineInfo.getUserId(),mTimeLineInfo.getId() };
				SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
				db.execSQL(sql, objs);
			} else {
				ContentValues values = new ContentValues();
				values.put("userId",mTimeLineInfo.getUserId());//保存的是登录的用户ID
				values.put("id", mTimeLineInfo.getId());//这个是自己消息的ID
				values.put("eventId",mTimeLineInfo.getEventId());
				values.put("eventType",mTimeLineInfo.getEventType());
				values.put("createAt",mTimeLineInfo.getCreateAt());
				values.put("mood",mTimeLineInfo.getMood());
				values.put("content", mTimeLineInfo.getContent());
				values.put("visibility",mTimeLineInfo.getVisibility());
				values.put("numOfResponse",mTimeLineInfo.getNumOfResponse());
				values.put("allowedToApply",mTimeLineInfo.getAllowedToApply());
				values.put("broadcasted",mTimeLineInfo.getBroadcasted());
				values.put("numOfComment",mTimeLineInfo.getNumOfComment());
				values.put("publishingAddress",mTimeLineInfo.getPublishingAddress());
				// Stored from a boolean; getMoodsList turns 0 into false and any other value into
				// true.
				values.put("isFriend",mTimeLineInfo.isFriend());
				values.put("viewPrivilege",mTimeLineInfo.getViewPrivilege());
				values.put("authorNickName",mTimeLineInfo.getAuthorNickName());
				values.put("authorAvatar",mTimeLineInfo.getAuthorAvatar());
				values.put("block",mTimeLineInfo.getBlock());
				values.put("numOfConfused",mTimeLineInfo.getNumOfConfused());
				values.put("title",mTimeLineInfo.getTitle());
				values.put("anonymous",mTimeLineInfo.getAnonymous());
				values.put("visible",mTimeLineInfo.getVisible());
				HomiDbHelper.getInstance().getWritableDatabase()
						.insert(TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns up to pagenumber posts for ownUserId, newest createAt first, skipping offsetStart
	 * rows. For example, pagenumber 20 and offsetStart 40 yields rows 41 to 60. On error it
	 * returns whatever was read before the failure, possibly an empty list.
	 */
	public ArrayList<TimeLineInfo> getMoodsList(int ownUserId, int pagenumber,int offsetStart) {
		Cursor cursor =null;
		ArrayList<TimeLineInfo> itemlist = new ArrayList<TimeLineInfo>();
		try {
			String sql = "SELECT "+
					"userId ," +
					"id,"+
					"eventId ,"+
					"eventType," +
					"createAt ," +
					"mood ," +
					"content ," +
					"visibility ," +
					"numOfResponse ," +
					"allowedToApply ," +
					"broadcasted ," +
					"numOfComment," +
					"publishingAddress ," +
					"isFriend " +
					", viewPrivilege ," +
					"authorNickName ," +
					"authorAvatar ," +
					"block ," +
					"numOfConfused ," +
					"title ," +
					"anonymous ," +
					"visible " +
					"FROM " + TABLE_NAME +
					" WHERE userId=? "+
					"order by createAt desc limit ? offset ?";
			String[] params = new String[] { ownUserId+ "",pagenumber + "",offsetStart+"" };
			cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, params);
			cursor.moveToFirst();
			// The loop stops once the cursor has moved past the last row. An empty result leaves
			// position and count both 0 after moveToFirst, so the loop body never runs.
			while (cursor.getPosition() != cursor.getCount()) {
				TimeLineInfo mTimeLineInfo = new TimeLineInfo();
				// The column indexes must match the order of the SELECT list above.
				mTimeLineInfo.setUserId(cursor.getInt(0));
				mTimeLineInfo.setId(cursor.getInt(1));
				mTimeLineInfo.setEventId(cursor.getLong(2));
				mTimeLineInfo.setEventType(cursor.getInt(3));
				mTimeLineInfo.setCreateAt(cursor.getLong(4));
				mTimeLineInfo.setMood(cursor.getInt(5));
				mTimeLineInfo.setContent(cursor.getString(6));
				mTimeLineInfo.setVisibility(cursor.getInt(7));
				mTimeLineInfo.setNumOfResponse(cursor.getInt(8));
				
				mTimeLineInfo.setAllowedToApply(cursor.getInt(9));
				mTimeLineInfo.setBroadcasted(cursor.getInt(10));
				mTimeLineInfo.setNumOfComment(cursor.getInt(11));
				
				mTimeLineInfo.setPublishingAddress(cursor.getString(12));
				int  isFriend = cursor.getInt(13);
				if (isFriend == 0) {
					mTimeLineInfo.setFriend(false);
				} else {
					mTimeLineInfo.setFriend(true);
				}
				int viewPrivilege = cursor.getInt(14);
				if (viewPrivilege == 0) {
					mTimeLineInfo.setViewPrivilege(false);
				} else {
					mTimeLineInfo.setViewPrivilege(true);
				}
				mTimeLineInfo.setAuthorNickName(cursor.getString(15));
				mTimeLineInfo.setAuthorAvatar(cursor.getString(16));
				mTimeLineInfo.setBlock(cursor.getInt(17));
				mTimeLineInfo.setNumOfConfused(cursor.getInt(18));
				mTimeLineInfo.setTitle(cursor.getString(19));
				mTimeLineInfo.setAnonymous(cursor.getInt(20));
				mTimeLineInfo.setVisible(cursor.getInt(21));
				itemlist.add(mTimeLineInfo);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return itemlist;
	}


	/**
	 * 删除指定条数据
	 * @param id
	 */
	public void delete(int userId,long id) {
		try{
		    
		    UtilComm.log("点击这里  mWorldMoodInfo 删除ID="+id);
		    UtilComm.log("点击这里  mWorldMoodInfo 删除userId="+userId);
			String sql = "DELETE FROM " + TABLE_NAME + " WHERE userId=? and id=?";
			Object[] objs = new Object[] { userId,id };
			SQLiteDatabase db = HomiDbHelper.getInstance().getWritableDatabase();
			db.execSQL(sql, objs);
			
		}catch(Exception e){
		    UtilComm.log("点击这里  mWorldMoodInfo 删除ID出错="+e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * 删除指定用户的所有数据
	 */
	public void delelteAllForUser(int userId) {
		try{
			String sql = "DELETE FROM " + TABLE_NAME + " where userId="+userId;
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 删除所有数据
	 */
	public void delelteAll() {
		try{
			String sql = "DELETE FROM " + TABLE_NAME;
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * 删除表
	 */
	public void deleteTable() {
		try{
			String sql = "drop table "+TABLE_NAME;
			SQLiteDatabase db = HomiDbHelper.getInstance().getReadableDatabase();
			db.execSQL(sql);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
