/*
 * Stores one mood-content line per user in a local table; the one-row-per-user rule is kept in
 * code rather than by a schema key. save() asks check() whether the user already has a row, then
 * updates or inserts. find() rebuilds a partial UserInfo from that row, and deleteById() blanks
 * only its content. A lazily created single instance ensures the table in its constructor, and
 * every method catches and logs its own errors.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.other.UserInfo;

public class MoodContentInfoDao {

    private static final String TABLE_NAME = "moodContent";
    private static MoodContentInfoDao instance = null;

    public static synchronized MoodContentInfoDao getInstance() {
        if (instance == null) {
            instance = new MoodContentInfoDao();
        }
        return instance;
    }

    private MoodContentInfoDao() {
        create();
    }

    private void create() {
        try {
            // No primary key is declared, so one row per userId depends on save() running check()
            // before it writes.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + "userId varchar(200),"
                            + "content varchar(300)," + "UpdataAtTime varchar(200),"
                            + "moodId integer(11)" + ")";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The content comes from the argument, while the mood id and update time come from userInfo.
     * For example, user 42 saving twice leaves one row holding the second call's values.
     */
    public void save(UserInfo userInfo, String content) {
        try {
            if (check(userInfo)) {
                String sql = "UPDATE " + TABLE_NAME + " SET content=?,moodId=? ,UpdataAtTime=? WHERE userId=?";
                Object[] bindArgs = {content, userInfo.getMoodId(), userInfo.getMoodUpdateAt(), userInfo.getUserId()};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                String sql = "INSERT INTO " + TABLE_NAME + "(userId,content,moodId,UpdataAtTime) VALUES (?,?,?,?)";
                Object[] bindArgs = {userInfo.getUserId(), content, userInfo.getMoodId(),
                                userInfo.getMoodUpdateAt()};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            UtilComm.log("保存心情内容出错 reqShareMood.getContent()  =" + e.getMessage());
            e.printStackTrace();

        }
    }

    public boolean check(UserInfo userInfo) {
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE userId=?";
            // The id is bound in its string form; any query error yields false.
            String[] bindArgs = {"" + userInfo.getUserId()};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, bindArgs);
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            if (count > 0) {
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
     * Returns null both when the user has no row and when the query fails, so callers cannot tell
     * the two apart. Only the userId, content, moodId and time fields are filled.
     */
    public UserInfo find(int userId) {
        Cursor cursor = null;
        UserInfo userInfo = null;
        try {
            String sql = "SELECT userId,content,moodId," + "UpdataAtTime FROM " + TABLE_NAME
                            + " WHERE userId=?";
            String[] bindArgs = {userId + ""};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, bindArgs);
            if (cursor.moveToFirst()) {
                userInfo = new UserInfo();
            } else {
                return null;
            }
            userInfo.setUserId(cursor.getInt(0));
            userInfo.setMoodContent(cursor.getString(1));
            userInfo.setMoodId(cursor.getInt(2));
            // The UpdataAtTime column, written from getMoodUpdateAt(), is read back into
            // setMoodContentTime().
            userInfo.setMoodContentTime(cursor.getString(3));
        } catch (Exception e) {
            UtilComm.log("CurrentUserInfo.getInstance(). 查找数据库 出错 =" + e.getMessage());
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userInfo;
    }

    /**
     * Keeps the row and only sets content to an empty string; moodId and the time stay as they
     * were.
     */
    public void deleteById(int userId) {
        try {

            String sql = "UPDATE " + TABLE_NAME + " SET content=? WHERE userId=?";
            Object[] bindArgs = {"", userId};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            UtilComm.log("删除指点用户ID的 出错 Content   =" + e.getMessage());
            e.printStackTrace();

        }
    }

    /**
     * Clears every user's row but keeps the table; deleteTable() drops it instead.
     */
    public void delete() {
        try {
            String sql = "DELETE FROM " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void deleteTable() {
        try {
            String sql = "drop table " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
