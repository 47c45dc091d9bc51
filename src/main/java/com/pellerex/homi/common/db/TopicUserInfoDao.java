/*
 * Keeps one shared instance that owns the Usertopic table in the HomiDbHelper database and maps
 * TopicInfo objects to and from its rows. The constructor creates the table if it is missing, so
 * the table is in place before any save or query made through getInstance. save asks check whether
 * the id is already stored and then updates or inserts. find and findTopic rebuild TopicInfo
 * objects column by column and turn the stored option text back into a list through
 * DataParseTopic. The query and write methods catch their own failures and log or print them
 * rather than throwing.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.parse.DataParseTopic;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.topic.TopicInfo;

import java.util.ArrayList;

/**
 * 话题信息操作类
 */
public class TopicUserInfoDao {

    /**
     * Built lazily by getInstance on first use and kept for the life of the process.
     */
    private static TopicUserInfoDao instance = null;
    private static final String TABLE_NAME = "Usertopic";

    /**
     * Synchronized so that two threads calling this for the first time cannot build two instances
     * and run create twice.
     */
    public static synchronized TopicUserInfoDao getInstance() {
        if (null == instance) {
            instance = new TopicUserInfoDao();
        }
        return instance;
    }

    /**
     * 构造函数
     */
    private TopicUserInfoDao() {
        // Running create in the constructor ensures the table exists before any method on the
        // instance touches it.
        create();
    }


    /**
     * 创建信息表
     */
    private void create() {
        UtilComm.log("创建匹配话题分类信息表");
        try {
            // Every column is declared varchar, so ids and counts are stored with text affinity.
            // find and findTopic read them back with getLong and getInt, and SQLite converts text
            // such as "12" to 12.
            String sql = "CREATE TABLE IF NOT EXISTS "
                    + TABLE_NAME
                    + "(id varchar(200),userId varchar(200),sex varchar(50),userName varchar(50),describes varchar(200),icon varchar(200),joinNum varchar(200),commentNum varchar(200),option varchar(1000))";
            // IF NOT EXISTS lets create run again safely, as deleteTable does after its drop.
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
        } catch (SQLException ex) {
            UtilComm.log("创建匹配话题分类信息表 出错了  =" + ex.getMessage());
            ex.printStackTrace();

        }

    }


    /**
     * 保存信息内容
     *
     * @param topicMacthInfo
     * @param Id
     */
    public void save(TopicInfo topicMacthInfo, long Id) {

        try {

            // Existence is tested by topic id alone. check returns false on any query error, so a
            // failed lookup leads to the INSERT branch.
            if (check(Id)) {
                // The SET list rewrites every column, including id, on rows that match both the
                // author id and the given Id.
                String sql = "UPDATE Usertopic SET id=?,userId=?, sex=? ,userName=? ,describes=?,icon=?,joinNum=? ,commentNum=? , option=? WHERE userId=? and id=?";
                // The order must follow the placeholders: the nine column values, then authorId
                // and Id for the WHERE clause.
                Object[] bindArgs = {
                        topicMacthInfo.getTopicId(),
                        topicMacthInfo.getAuthorId(),
                        topicMacthInfo.getAuthorGender(),
                        topicMacthInfo.getAuthorNickName(),
                        topicMacthInfo.getTopicTitle(),
                        topicMacthInfo.getAuthorAvatar(),
                        topicMacthInfo.getNumOfparticipate(),
                        topicMacthInfo.getNumOfOpinion(),
                        topicMacthInfo.getOption(),
                        topicMacthInfo.getAuthorId(),
                        Id
                };
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                // The nine bind values below follow this column list in the same order.
                String sql = "INSERT INTO Usertopic(id,userId,sex,userName,describes,icon,joinNum,commentNum,option) VALUES (?,?,?,?,?,?,?,?,?)";
                Object[] bindArgs = {

                        topicMacthInfo.getTopicId(),
                        topicMacthInfo.getAuthorId(),
                        topicMacthInfo.getAuthorGender(),
                        topicMacthInfo.getAuthorNickName(),
                        topicMacthInfo.getTopicTitle(),
                        topicMacthInfo.getAuthorAvatar(),
                        topicMacthInfo.getNumOfparticipate(),
                        topicMacthInfo.getNumOfOpinion(),
                        topicMacthInfo.getOption()
                };
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            UtilComm.log("保存匹配话题分类信息出错  =" + e.getMessage());
            e.printStackTrace();
        }

    }


    /**
     * 判断是否已经存在
     *
     * @param Id
     * @return
     */
    public boolean check(long Id) {
        // The starting true is always overwritten, either by the count test or by the catch block.
        boolean mark = true;
        Cursor cursor = null;
        try {
            // count(*) always yields exactly one row, so moveToFirst and getLong(0) read a count
            // even when nothing matches. For example, two rows with id 7 give 2, which returns
            // true.
            String sql = "SELECT count(*) FROM Usertopic WHERE id=?";
            // The id is bound as decimal text to match the text stored in the id column.
            String[] bindArgs = new String[]{Id + ""};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, bindArgs);
            cursor.moveToFirst();
            long ret = cursor.getLong(0);
            if (ret > 0) {
                mark = true;
            } else {
                mark = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // A query failure is reported as "not present".
            mark = false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return mark;

    }

    /**
     * 查找所有的内容
     *
     * @return 出错时返回 null
     */
    public ArrayList<TopicInfo> find(int topicId, int start, int end) {
        Cursor cursor = null;
        // The list is created before the query, so an empty table returns an empty list; null is
        // returned only on error.
        ArrayList<TopicInfo> topicInfoList = new ArrayList<TopicInfo>();
        try {
            // Reads every row of the table with no WHERE clause, in the order the cursor returns
            // them.
            String sql = "SELECT id,userId,sex,userName,describes,icon,joinNum,commentNum,option FROM Usertopic";
            String[] bindArgs = new String[]{};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, bindArgs);
            cursor.moveToFirst();
            String optionString = null;
            TopicInfo topicMacthInfo = null;
            // The loop advances until the position equals the row count, which is one step past
            // the last row. With an empty result, moveToFirst leaves the position at 0, which
            // equals the count, so the body never runs.
            for (; cursor.getPosition() != cursor.getCount(); cursor.moveToNext()) {
                topicMacthInfo = new TopicInfo();
                // The column indexes follow the SELECT list: 0 id, 1 userId, 2 sex, 3 userName, 4
                // describes, 5 icon, 6 joinNum, 7 commentNum, 8 option.
                topicMacthInfo.setTopicId(cursor.getLong(0));
                topicMacthInfo.setAuthorId(cursor.getInt(1));
                topicMacthInfo.setAuthorGender(cursor.getInt(2));
                topicMacthInfo.setAuthorNickName(cursor.getString(3));
                topicMacthInfo.setTopicTitle(cursor.getString(4));
                topicMacthInfo.setAuthorAvatar(cursor.getString(5));
                topicMacthInfo.setNumOfparticipate(cursor.getInt(6));
                topicMacthInfo.setNumOfOpinion(cursor.getInt(7));
                optionString = cursor.getString(8);
                // The stored option text is turned back into an option list by DataParseTopic.
                topicMacthInfo.setTopicOptionInfoList(DataParseTopic.parseTopicOptionInfoList(optionString));
                topicInfoList.add(topicMacthInfo);
            }
            UtilComm.log("分类匹配 查找匹配数据库 topicInfoList =" + (topicInfoList.size()));

        } catch (Exception ex) {
            UtilComm.log("分类匹配 查找匹配数据库 出错 =" + ex.getMessage());
            ex.printStackTrace();
            // On any error the rows read so far are dropped and null is returned, so callers must
            // check for null.
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return topicInfoList;
    }


    public TopicInfo findTopic(long topicId) {
        Cursor cursor = null;
        // Created before the query, so a missing id and a failed query both return a TopicInfo
        // with default fields rather than null.
        TopicInfo topicInfo = new TopicInfo();
        try {
            String sql = "SELECT id,userId,sex,userName,describes,icon,joinNum,commentNum,option FROM Usertopic where id =?";
            String[] bindArgs = new String[]{"" + topicId};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, bindArgs);
            cursor.moveToFirst();
            String optionString = null;
            // Only the first matching row is used if several rows share the id.
            if (cursor.moveToFirst()) {
                topicInfo.setTopicId(cursor.getLong(0));
                topicInfo.setAuthorId(cursor.getInt(1));
                topicInfo.setAuthorGender(cursor.getInt(2));
                topicInfo.setAuthorNickName(cursor.getString(3));
                topicInfo.setTopicTitle(cursor.getString(4));
                topicInfo.setAuthorAvatar(cursor.getString(5));
                topicInfo.setNumOfparticipate(cursor.getInt(6));
                topicInfo.setNumOfOpinion(cursor.getInt(7));
                optionString = cursor.getString(8);
                topicInfo.setTopicOptionInfoList(DataParseTopic.parseTopicOptionInfoList(optionString));
            }
        } catch (Exception ex) {
            UtilComm.log("分类匹配 查找匹配数据库 出错 =" + ex.getMessage());
            ex.printStackTrace();
            return topicInfo;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return topicInfo;
    }

    /**
     * 删除指定ID的记录
     */
    public void deleteById(int id) {
        try {
            UtilComm.log("删除指匹配点用户ID的Content   =" + id);
            String sql = "DELETE FROM Usertopic WHERE id=? ";
            // The id is bound as text to match the text-stored id column.
            Object[] bindArgs = new Object[]{"" + id};

            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            UtilComm.log("删除指匹配点用户ID的 出错 Content   =" + e.getMessage());
            e.printStackTrace();

        }

    }

    /**
     * 删除所有<br>
     */
    public void delete() {
        try {
            // Removes every row but keeps the table, so later saves need no create.
            String sql = "DELETE FROM Usertopic";
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteTable() {
        try {
            // The table is recreated empty right after this drop, so later saves and finds still work.
            String sql = "drop table " + "Usertopic";
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
            create();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
