/*
 * Stores friend-invitation notifications in the table friendMessageInfo, keyed by notifyId and
 * tagged with the owning user in ownUserId. save calls the private check to choose between
 * updating the existing row and inserting a new one. findMessageInfo maps a single row back into a
 * FriendMessageInfo, and getAllRecordIdForUser lists a user's notifyIds for use with the other
 * lookup methods. Each method catches its own exceptions and returns a default or does nothing.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.model.message.FriendMessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * TODO 朋友邀请消息数据dao
 */
public class FriendInfoDao {

    // 数据库table名
    private static final String TABLE_NAME = "friendMessageInfo";
    /**
     * Lazily created by the synchronized getInstance; the constructor is private.
     */
    private static FriendInfoDao instance = null;

    public static synchronized FriendInfoDao getInstance() {
        if (instance == null) {
            instance = new FriendInfoDao();
        }
        return instance;
    }

    private FriendInfoDao() {
        create();
    }

    /**
     * TODO 创建数据库表
     */
    private void create() {
        try {
            // Every column is varchar. field_1 to field_3 are created here but never read or
            // written by this class.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
                    + "( " + "category varchar(20),"
                    + "userId varchar(20)," + "mood varchar(20)," + "gender varchar(20),"
                    + "nickName varchar(200)," + "avatar varchar(200),"
                    + "moodUpdateAt varchar(200)," + "province varchar(50)," + "city varchar(50),"
                    + "createAt varchar(200)," + "notifyId varchar(200),"
                    + "ownUserId varchar(100)," + "field_1 varchar(200)," + "field_2 varchar(200),"
                    + "field_3 varchar(200)" + ")";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * TODO 添加朋友邀请记录到朋友通知数据表中
     */
    public void save(FriendMessageInfo friendMessageInfo) {
        try {
            // The upsert is keyed by notifyId alone. An existing row with a different ownUserId is
            // taken over by the new owner.
            if (check(friendMessageInfo)) {
                String sql = "UPDATE " + TABLE_NAME + " SET "
                        + "category =?," + "userId=? ,"
                        + "mood =?," + "gender=? ,"
                        + "nickName =?," + "avatar =?," + "moodUpdateAt=? ,"
                        + "province=? ," + "city =?,"
                        + "createAt =?," + "ownUserId=? "
                        + "where notifyId=? ";
                // The order follows the SET list, with notifyId last for the WHERE placeholder.
                // Only ownUserId is explicitly turned into a string; the other values are bound as
                // the getters return them.
                Object[] bindArgs = new Object[] {
                        friendMessageInfo.getCategory(),
                        friendMessageInfo.getUserId(), friendMessageInfo.getMood(),
                        friendMessageInfo.getGender(), friendMessageInfo.getNickName(),
                        friendMessageInfo.getAvatar(), friendMessageInfo.getMoodUpdateAt(),
                        friendMessageInfo.getProvince(), friendMessageInfo.getCity(),
                        friendMessageInfo.getCreateAt(),
                        friendMessageInfo.getOwnUserId() + "", friendMessageInfo.getNotifyId()};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                String sql = "INSERT INTO " + TABLE_NAME + "( "
                        + "category ," + "userId," + "mood ," + "gender,"
                        + "nickName," + "avatar ," + "moodUpdateAt,"
                        + "province," + "city ," + "createAt , " + "notifyId,"
                        + "ownUserId" + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
                // The order must match the INSERT column list, where notifyId comes before
                // ownUserId.
                Object[] bindArgs = new Object[] {
                        friendMessageInfo.getCategory(),
                        friendMessageInfo.getUserId(), friendMessageInfo.getMood(),
                        friendMessageInfo.getGender(), friendMessageInfo.getNickName(),
                        friendMessageInfo.getAvatar(), friendMessageInfo.getMoodUpdateAt(),
                        friendMessageInfo.getProvince(), friendMessageInfo.getCity(),
                        friendMessageInfo.getCreateAt(), friendMessageInfo.getNotifyId(),
                        friendMessageInfo.getOwnUserId() + ""};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TODO 根据ownUserId 查找notifyId
     */
    public List<String> getAllRecordIdForUser(int userId) {
        Cursor c = null;
        List<String> list = new ArrayList<String>();
        try {
            // The userId is embedded as a quoted literal and compared as text with the stored
            // ownUserId.
            String sql = "select notifyId from " + TABLE_NAME + " where ownUserId='" + userId
                    + "'";
            c = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
            c.moveToFirst();
            // The loop stops once moveToNext passes the last row and the position equals the
            // count. An empty result skips it.
            while (c.getPosition() != c.getCount()) {
                list.add(c.getString(0));
                c.moveToNext();
            }
        } catch (Exception e) {
            // On an error this returns the ids gathered so far, which may be none or only some of
            // them.
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * TODO 数据库表操作方法类，从数据库表中查询某条数据是否存在
     */
    private boolean check(FriendMessageInfo fInfo) {
        Cursor cursor = null;
        try {
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE notifyId=?";
            String[] selectionArgs = {
                    fInfo.getNotifyId()
            };
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            // Existence only: moveToFirst succeeds if at least one row has this notifyId.
            if (cursor.moveToFirst()) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failed lookup reports false, which makes save insert a new row.
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * TODO 通过notifyId查找对应朋友邀请信息
     */
    public FriendMessageInfo findMessageInfo(String nofityId) {
        Cursor cursor = null;
        // Returned with default fields when nothing matches or the query fails.
        FriendMessageInfo friendMessage = new FriendMessageInfo();
        try {
            String sql = "SELECT " + "category ," + "userId," + "mood ,"
                    + "gender," + "nickName," + "avatar ,"
                    + "moodUpdateAt," + "province," + "city ,"
                    + "createAt," + "notifyId" + " FROM " + TABLE_NAME
                    + " WHERE notifyId=?";
            String[] selectionArgs = {
                    nofityId
            };
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            // The column indexes follow the SELECT list. ownUserId is not selected, so this method
            // never sets it on the returned object.
            if (cursor.moveToFirst()) {
                friendMessage.setCategory((cursor.getInt(0)));
                friendMessage.setUserId(cursor.getInt(1));
                friendMessage.setMood(cursor.getInt(2));
                friendMessage.setGender(cursor.getInt(3));
                friendMessage.setNickName(cursor.getString(4));
                friendMessage.setAvatar(cursor.getString(5));
                // moodUpdateAt and createAt are stored as text and read back as longs, for example
                // "1700" becomes 1700L.
                friendMessage.setMoodUpdateAt(cursor.getLong(6));
                friendMessage.setProvince(cursor.getString(7));
                friendMessage.setCity(cursor.getString(8));
                friendMessage.setCreateAt(cursor.getLong(9));
                friendMessage.setNotifyId(cursor.getString(10));
            }
        } catch (Exception e) {
            return friendMessage;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return friendMessage;
    }

    /**
     * TODO 数据库操作方法
     * 删除一条朋友邀请记录
     */
    public void deleteOneMessageInfo(String notifyId) {
        try {
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE notifyId=?";
            Object[] bindArgs = new Object[] {notifyId};
            // Deletes every row that has this notifyId, through the readable database handle.
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TODO 根据ownUserId 删除对应表中数据
     */
    public void delelteAllForUser(int userId) {
        try {
            // Removes all invitations owned by this user, matching ownUserId as a quoted text
            // literal.
            String sql = "DELETE FROM " + TABLE_NAME + " where ownUserId='" + userId + "'";
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TODO 删除表
     */
    public void deleteTable() {
        try {
            // Drops the table. The cached instance does not recreate it, so its later calls fail
            // inside their catch blocks.
            String sql = "drop table " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
