/*
 * Caches users matched by mood in the MacthMoodInfo table, one row per pair of viewer myId and
 * user id, and reads them back as UserInfo objects one page at a time. The table is created when
 * an instance is built, on the database shared through HomiDbHelper. save finds out with check
 * whether the pair exists and then updates or inserts it. Every query stores its cursor in one
 * shared field, which closeDatabases also closes. Errors are logged or printed and become false,
 * zero or null instead of being thrown.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.UserInfo;

import java.util.ArrayList;

/**
 * 匹配心情用户信息数据操作类.
 */
public class MacthMoodInfoDao {
    /**
     * The Cursor.
     */
    private Cursor cursor;


    /**
     * The constant table name.
     */
    private static final String tableName = "MacthMoodInfo";

    /**
     * The constant instance.
     */
    private static MacthMoodInfoDao instance = null;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public synchronized static MacthMoodInfoDao getInstance() {
        if (instance == null) {
            instance = new MacthMoodInfoDao();
        }
        return instance;
    }

    /**
     * Instantiates a new MacthMoodInfo dao.
     */
    public MacthMoodInfoDao() {
        // The constructor is public, so each new instance runs create again; CREATE TABLE IF NOT
        // EXISTS makes that repeat a no-op.
        create();
    }

    /**
     * 初始化匹配心情表
     */
    private void create() {
        try {
            // The table declares no key, so at most one row per (myId, id) holds only as long as
            // rows are written through save, which checks before it inserts.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + "("
                    + "myId varchar(100),"
                    + "gender varchar(50),"
                    + "nickName varchar(200),"
                    + "mood varchar(200),"
                    + "distance varchar(50),"
                    + "avatar varchar(200),"
                    + "id varchar(50),"
                    + "createAtTime varchar(200),"
                    + "moodContent varchar(500),"
                    + "macth varchar(50),"
                    + "idxf varchar(100),"
                    + "lastLoginTime varchar(200),"
                    + "moodProtected varchar(200))";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            UtilComm.log( "数据库创建失败。。。＝" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 插入新用户或更新已有用户.
     *
     * @param userInfo
     *            对象实体类。
     */
    public void save(int myId, UserInfo userInfo) {
        // Hand-made upsert: check looks for a row with this user id and myId, then the UPDATE
        // branch changes it or the INSERT branch adds it. gender is written only on insert, so
        // later saves keep the gender stored the first time. moodProtected is stored as the string
        // form of getMoodProtected(), which findUserInfo parses back with Boolean.parseBoolean.
        try {

            UtilComm.log( "userInfo.getMoodProtected()dd  ="+ userInfo.getMoodProtected());
            if (check(userInfo.getUserId(), myId)) {
                String sql = "UPDATE "
                        + tableName
                        + " SET nickName=?,mood=?,distance=?,avatar=?,moodContent=?,macth=?,lastLoginTime=?,moodProtected=?,createAtTime=? ,idxf=? "
                        + "WHERE myId=? and id=?";
                // The bind order follows the placeholders: the nine SET values first, then myId
                // and the user id for the WHERE clause.
                Object[] bindArgs = { userInfo.getNickName(), userInfo.getMoodId(),
                        userInfo.getDistance(), userInfo.getUserIconUrl(),
                        userInfo.getMoodContent(), userInfo.getMatch(),
                        userInfo.getLastLoginTime(),
                        userInfo.getMoodProtected() + "", userInfo.getCreateAt(), userInfo.getPointInTime(), myId,
                        userInfo.getUserId()};

                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                String sql = "INSERT INTO "
                        + tableName
                        + "(gender,nickName,mood,distance,avatar,moodContent,macth,lastLoginTime,moodProtected,id,createAtTime,idxf,myId) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // Thirteen values in the column order of the INSERT list; the user id goes into id
                // and the viewer's id goes last, into myId.
                Object[] bindArgs = { userInfo.getGender(), userInfo.getNickName(), userInfo.getMoodId(),
                        userInfo.getDistance(), userInfo.getUserIconUrl(),
                        userInfo.getMoodContent(), userInfo.getMatch(),
                        userInfo.getLastLoginTime(),
                        userInfo.getMoodProtected() + "", userInfo.getUserId(), userInfo.getCreateAt(), userInfo.getPointInTime(), myId };
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            UtilComm.log( "数据库baocun出错。。。" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * userInfo list<userInfo> all code.
     *
     * @param myId  我的userId
     * @return the list
     */
    public ArrayList<UserInfo> findUserInfo(int myId, int start, int end) {
        try {
            ArrayList<UserInfo> userUserInfoList = new ArrayList<UserInfo>();
            // LIMIT ?,? takes an offset and then a row count, so end is a number of rows, not a
            // last index. For example, start 20 and end 10 return the 21st to 30th rows ordered by
            // createAtTime ascending.
            cursor = HomiDbHelper
                    .getInstance()
                    .getReadableDatabase()
                    .rawQuery("SELECT id, gender,nickName,mood,distance,avatar,moodContent,macth,lastLoginTime,moodProtected,idxf,createAtTime,myId"
                                    + " FROM "
                                    + tableName
                                    + " WHERE myId=? order by createAtTime asc limit ?,?",
                            new String[] { String.valueOf(myId), String.valueOf(start), String.valueOf(end) });
            // Loops until the position equals the count. On an empty result moveToFirst leaves the
            // position at 0, which equals the count, so an empty list is returned.
            for (cursor.moveToFirst(); cursor.getPosition() != cursor.getCount(); cursor
                    .moveToNext()) {
                UserInfo userUserInfo = new UserInfo();
                userUserInfo.setUserId(cursor.getInt(0));

                try {

                    // Falls back to gender 1 if reading the column as an int throws.
                    userUserInfo.setGender(cursor.getInt(1));

                }catch(Exception e){
                    userUserInfo.setGender(1);
                }

                userUserInfo.setNickName(cursor.getString(2));
                userUserInfo.setMoodId(cursor.getInt(3));
                userUserInfo.setDistance(cursor.getString(4));
                userUserInfo.setUserIconUrl(cursor.getString(5));
                userUserInfo.setMoodContent(cursor.getString(6));
                userUserInfo.setMatch(cursor.getInt(7));
                userUserInfo.setLastLoginTime(cursor.getLong(8));
                // Parses the stored text, so only "true", in any letter case, gives true; NULL or
                // any other text gives false.
                userUserInfo.setMoodProtected(Boolean.parseBoolean(cursor
                        .getString(9)));
                userUserInfo.setPointInTime(cursor.getString(10));
                userUserInfo.setCreateAt(cursor.getLong(11));

                userUserInfoList.add(userUserInfo);
            }

            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            return userUserInfoList;
        } catch (Exception e) {
            UtilComm.log( "数据库查找失败。。。＝" + e.getMessage());
            e.printStackTrace();
            // Callers get null instead of a list whenever the query or the row mapping throws, so
            // they must handle both a list and null.
            return null;
        }
    }

    /**
     * 检查这个userId 是否已存在
     *
     * @param id
     *            userId.
     * @param myId  我的userId
     * @return true 已存在；false 没有。
     */
    public boolean check(int id, int myId) {
        // Counts rows for this (id, myId) pair and returns true when at least one exists. Any
        // exception gives false, which sends save down the INSERT branch.
        try {
            String sql = "SELECT count(*) FROM " + tableName + " WHERE id=? and myId=? ";
            String[] bindArgs = { "" + id , ""+myId};

            cursor = HomiDbHelper.getInstance().getReadableDatabase()
                    .rawQuery(sql, bindArgs);
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            if (count > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes and clears the shared cursor on both the found and
            // not-found paths.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return false;
    }

    /**
     * 检查number
     *
     * @return int count;
     */
    public int checkCount() {
        // Counts every row in the table regardless of myId, and returns 0 if the query throws.
        int num = 0;
        try {
            String sql = "SELECT count(*) FROM " + tableName ;

            cursor = HomiDbHelper.getInstance().getReadableDatabase()
                    .rawQuery(sql, null);
            cursor.moveToFirst();
            num = cursor.getInt(0);
            return num;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return num;
    }
    /**
     * 删除所有记录
     */
    public void delelteAll() {
        // Clears rows for every viewer; delelteAllById below limits the delete to one myId.
        try {
            String sql = "DELETE FROM " + tableName;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除我所有的
     */
    public void delelteAllById(int myId) {
        try {
            String sql = "DELETE FROM " + tableName+" WHERE myId=? "  ;
            String[] bindArgs = { "" + myId };
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除表
     */
    public void deleteTable() {
        // After the drop, the other methods fail until create runs again, which happens only when
        // a new instance is constructed.
        try {
            String sql = "drop table " + tableName;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes any open shared cursor, then the helper's database. HomiDbHelper is shared, so this
     * closes the connection for every DAO that uses it; the next getWritableDatabase or
     * getReadableDatabase call opens it again.
     */
    public void closeDatabases()
    {
        try {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            HomiDbHelper.getInstance().getWritableDatabase().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
