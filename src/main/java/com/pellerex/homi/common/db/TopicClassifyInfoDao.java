/*
 * Keeps topic categories in a local SQLite table, one row per category id and user id, through a
 * single shared instance. The first getInstance call builds the instance, whose constructor
 * creates the table if it is absent, so later calls reach an existing table through HomiDbHelper.
 * save asks check whether the pair already has a row and then runs an UPDATE or an INSERT, and
 * find reads one row back into a TopicCategoryInfo. Errors from the database are caught inside the
 * methods and logged or printed, so callers see them only as false, null or no change.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.topic.TopicCategoryInfo;

/**
 * 话题分类 Dao
 */
public class TopicClassifyInfoDao {

    private static final String TABLE_NAME = "topicClassify";//话题分类 本地表名

    /**
     * Built lazily by getInstance; once set, the shown code never resets it.
     */
    private static TopicClassifyInfoDao instance = null;

    /**
     * Synchronized so two threads calling at once cannot both see null and build two instances,
     * which would run create twice.
     */
    public synchronized static TopicClassifyInfoDao getInstance() {
        if (instance == null) {
            instance = new TopicClassifyInfoDao();
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance and the table is set up before any other
     * method of the instance can run.
     */
    private TopicClassifyInfoDao() {
        this.create();
    }

    private void create() {
        UtilComm.log("创建话题分类信息表");
        try {
            // IF NOT EXISTS leaves an existing table and its rows untouched. The varchar columns
            // get TEXT affinity in SQLite, so the numeric ids bound by save are stored as text and
            // compared with the string arguments used in check and find.
            String sql = "CREATE TABLE IF NOT EXISTS " +
                    TABLE_NAME +
                    "(" +
                    "id varchar(200)," +
                    "userId varchar(200)," +
                    "className varchar(50)," +
                    "describes varchar(200)," +
                    "icon varchar(200)," +
                    "image varchar(200)," +
                    "topicList varchar(1000)" +
                    ")";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);

        } catch (SQLException ex) {
            // Only logged, so getInstance still returns an instance even when the table could not
            // be made.
            UtilComm.log("创建话题分类信息表 出错了  =" + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Upserts one category for userId, keyed by the pair of userId and category id; the category's
     * five-title string goes into the topicList column.
     */
    public void save(final TopicCategoryInfo topicCategoryInfo, final int userId) {
        try {
            UtilComm.log("New topicCategoryInfo.getFiveTitle() =" + topicCategoryInfo.getCategoryId());
            UtilComm.log("New topicCategoryInfo.getFiveTitle() =" + topicCategoryInfo.getFiveTitle());
            // If check hits an error it returns false, so this path then inserts, even when a row
            // may already exist.
            if (this.check(userId, topicCategoryInfo.getCategoryId())) {
                // The SET list rewrites id and userId with the same values the WHERE clause
                // matches, so the row keeps its key and only the other five columns change.
                String sql = "UPDATE " + TABLE_NAME + " SET" +
                        " id=?," +
                        "userId=?" +
                        " ," +
                        "className=?" +
                        " ," +
                        "describes=?," +
                        "icon=?," +
                        "image=?" +
                        " ," +
                        "topicList=?" +
                        " WHERE " +
                        "userId=?" +
                        " and " +
                        "id=?";

                // Order must follow the placeholders: seven SET values, then userId and category
                // id for the WHERE. For user 3 and category 12 the row matched is userId '3' and
                // id '12'.
                Object[] bindArgs = new Object[]{
                        topicCategoryInfo.getCategoryId(),
                        userId,
                        topicCategoryInfo.getName(),
                        topicCategoryInfo.getDescribes(),
                        topicCategoryInfo.getCategoryIconUrl(),
                        topicCategoryInfo.getCategoryImageUrl(),
                        topicCategoryInfo.getFiveTitle(),
                        userId,
                        topicCategoryInfo.getCategoryId()
                };
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                // Seven columns and seven placeholders; the array below must stay in this order.
                String sql = "INSERT INTO " + TABLE_NAME + "(" +
                        "id" +
                        "," +
                        "userId" +
                        "," +
                        "className" +
                        "," +
                        "describes" +
                        "," +
                        "icon" +
                        "," +
                        "image" +
                        "," +
                        "topicList" +
                        ") VALUES (?,?,?,?,?,?,?)";
                Object[] bindArgs = new Object[]{
                        topicCategoryInfo.getCategoryId(),
                        userId,
                        topicCategoryInfo.getName(),
                        topicCategoryInfo.getDescribes(),
                        topicCategoryInfo.getCategoryIconUrl(),
                        topicCategoryInfo.getCategoryImageUrl(),
                        topicCategoryInfo.getFiveTitle()
                };
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            // Any failure, including a null topicCategoryInfo, is swallowed here, so the caller
            // cannot tell whether anything was stored.
            UtilComm.log("保存话题分类信息出错  =" + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Returns whether a row exists for this user and category id.
     */
    public boolean check(int userId, int id) {
        Cursor c = null;
        try {
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE " + "userId=?" + " and " + "id=? ";
            String[] selectionArgs = new String[]{userId + "", id + ""};

            c = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            // count(*) always yields exactly one row, so moveToFirst succeeds and column 0 holds
            // the number of matches, such as 0 or 2.
            c.moveToFirst();
            long ret = c.getLong(0);
            if (ret > 0) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached only after an exception, so any query error reads as no row.
        return false;
    }


    /**
     * Returns the first row for this id and user, or null when none exists or the query throws;
     * userId is used only to filter and is not read back.
     */
    public TopicCategoryInfo find(int userId, int id) {

        Cursor c = null;
        try {
            String sql = "SELECT id,className,describes,icon,image,topicList FROM " + TABLE_NAME + " WHERE " + "id=? and userId=?";

            // Argument order follows the SQL text: id first, then userId, the reverse of check.
            String[] selectionArgs = new String[]{id + "", userId + ""};
            c = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);

            TopicCategoryInfo topicCategoryInfo = new TopicCategoryInfo();
            boolean finded = false;
            // The break makes this loop run at most once, like an if: moveToFirst returns false on
            // an empty result, and otherwise only the first row is read.
            while (c.moveToFirst()) {

                // getInt converts the id stored as text back to a number.
                topicCategoryInfo.setCategoryId(c.getInt(0));
                topicCategoryInfo.setName(c.getString(1));
                topicCategoryInfo.setDescribes(c.getString(2));
                topicCategoryInfo.setCategoryIconUrl(c.getString(3));
                topicCategoryInfo.setCategoryImageUrl(c.getString(4));
                topicCategoryInfo.setFiveTitle(c.getString(5));
                finded = true;
                break;
            }
            if (!finded) {
                return null;
            }
            return topicCategoryInfo;

        } catch (Exception e) {
            UtilComm.log("分类 查找数据库 出错 =" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * 按 id 删除话题分类
     *
     * @param id
     */
    public void deleteById( final int id) {
        try {
            UtilComm.log("删除指点用户ID的Content   =" + id);
            // Matches on id alone, so the category's rows for every user are removed.
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE " +  "id=? ";

            Object[] bindArgs = new Object[]{id + ""};
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            UtilComm.log("删除指点用户ID的 出错 Content   =" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void delete() {
        try {
            // Clears the rows of every user but keeps the table.
            String sql = "DELETE FROM " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTable() {
        try {
            // Drops the table itself; an error, such as the table not existing, is only printed.
            String sql = "drop table " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
