/*
 * Stores comment and reply notifications in the table commentMessage, keyed by notifyId and tagged
 * with the owning user in ownUserId. save calls checkRecord to choose between UPDATE and INSERT.
 * findRecord rebuilds a CommentReplyMessageInfo from a single row, and getAllRecordIdForUser lists
 * the notifyIds that belong to one owner. Every value is written as a string, and the readers
 * convert it back with the cursor's typed getters. Failures are caught inside each method, which
 * then returns a default result.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;

import com.pellerex.homi.model.message.CommentReplyMessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * TODO 评论数据dao
 */
public class CommentReplyMessageInfoDao {
    private static final String TABLE_NAME = "commentMessage";
    /**
     * field_1 to field_3 are created here, but no method in this class reads or writes them.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(" + "notifyId varchar(100)," + "createAt varchar(100)," + "content varchar(200),"
            + "category varchar(20)," + "eventId varchar(20)," + "referId varchar(20),"
            + "reviewerNickName varchar(200)," + "reviewerAvatar varchar(200),"
            + "reviewerMood varchar(20)," + "reviewerMoodUpdateAt varchar(200),"
            + "reviewer varchar(200), " + "ownUserId varchar(100),"
            + "field_1 varchar(200)," + "field_2 varchar(200)," + "field_3 varchar(200)" + ")";

    private static CommentReplyMessageInfoDao instance = null;

    public static synchronized CommentReplyMessageInfoDao getInstance() {
        if (instance == null) {
            instance = new CommentReplyMessageInfoDao();
        }
        return instance;
    }

    /**
     * Runs create on every construction. Once getInstance has cached an instance, create is not
     * called again by that path.
     */
    public CommentReplyMessageInfoDao() {
        create();
    }

    /**
     * TODO 创建评论和回复数据库表
     */
    private void create() {
        try {
            // A failure is silently ignored, so later queries against a missing table fail inside
            // their own catch blocks.
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(CREATE_TABLE_SQL);
        } catch (Exception e) {
            // do nothing...
        }
    }

    /**
     * TODO 根据登录用户/own user id返回数据库的notifyId
     */
    public List<String> getAllRecordIdForUser(int userId) {
        Cursor c = null;
        List<String> list = new ArrayList<String>();
        try {
            // The userId is embedded as a quoted literal, so it is compared as text with the
            // stored ownUserId, for example ownUserId='42'.
            String sql = "select notifyId from " + TABLE_NAME + " where ownUserId='" + userId
                    + "'";
            c = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
            c.moveToFirst();
            // The loop ends when moveToNext moves past the last row and the position reaches the
            // count. An empty result skips the loop entirely.
            while (c.getPosition() != c.getCount()) {
                list.add(c.getString(0));
                c.moveToNext();
            }
        } catch (Exception e) {
            // On an error this returns whatever ids were collected before the failure: an empty
            // list or a partial one.
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /**
     * TODO 从数据库表中查询满足notifyId的数据是否存在
     */
    public boolean checkRecord(String notifyId) {
        Cursor c = null;
        try {
            String sql = "select * from " + TABLE_NAME + " where notifyId=?";
            c = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{notifyId});
            // Any matching row counts as existing. The row's contents are never read.
            if (c.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * TODO 根据notifiId查找评论回复信息中数据
     */
    public CommentReplyMessageInfo findRecord(String notifyId) {
        Cursor c = null;
        // When no row matches or the query fails, the caller gets this freshly constructed object
        // with no fields set from the database.
        CommentReplyMessageInfo item = new CommentReplyMessageInfo();
        try {
            String sql = "select notifyId,createAt,content,category,eventId,referId,reviewerNickName "
                    + ",reviewerAvatar "
                    + ",reviewerMood,reviewerMoodUpdateAt,reviewer from "
                    + TABLE_NAME + " where notifyId=?";
            c = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{notifyId});
            if (c.moveToFirst()) {
                item.setNotifyId(c.getString(0));
                // The column is stored as text, and getLong, getInt and similar getters convert it
                // back, so for example "1500" becomes 1500L.
                item.setCreateAt(c.getLong(1));
                item.setContent(c.getString(2));
                item.setCategory(c.getInt(3));
                item.setEventId(c.getLong(4));
                item.setReferId(c.getInt(5));
                item.setReviewerNickName(c.getString(6));
                item.setReviewerAvatar(c.getString(7));
                item.setReviewerMood(c.getInt(8));
                item.setReviewerMoodUpdateAt(c.getString(9));
                item.setReviewer(c.getInt(10));
            }
        } catch (Exception e) {
            return item;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return item;
    }

    /**
     * TODO 添加评论数据
     */
    public void save(CommentReplyMessageInfo item) {
        try {
            // Rows are keyed by notifyId alone. An update therefore also overwrites ownUserId with
            // the item's value.
            if (checkRecord(item.getNotifyId())) {
                String sql = "update " + TABLE_NAME
                        + " set createAt=?,content=?,category=?,eventId=?,referId=? "
                        + ",reviewerNickName=? ,reviewerAvatar=? "
                        + ",reviewerMood=?,reviewerMoodUpdateAt=?,reviewer=?,ownUserId=? where notifyId=?";
                // notifyId is placed last because it fills the WHERE placeholder. Numeric getters
                // are turned into strings by appending "".
                String[] bindArgs = {item.getCreateAt() + "", item.getContent(),
                        item.getCategory() + "", item.getEventId() + "", item.getReferId() + "",
                        item.getReviewerNickName(), item.getReviewerAvatar(),
                        item.getReviewerMood() + "", item.getReviewerMoodUpdateAt(),
                        item.getReviewer() + "", item.getOwnUserId() + "", item.getNotifyId()};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            } else {
                String sql = "insert into " + TABLE_NAME
                        + "(notifyId,createAt,content,category,eventId,referId,reviewerNickName "
                        + ",reviewerAvatar "
                        + ",reviewerMood,reviewerMoodUpdateAt,reviewer,ownUserId) "
                        + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
                // The order must match the twelve-column list above, with notifyId first.
                String[] bindArgs = {item.getNotifyId(), item.getCreateAt() + "",
                        item.getContent(), item.getCategory() + "", item.getEventId() + "",
                        item.getReferId() + "", item.getReviewerNickName(),
                        item.getReviewerAvatar(), item.getReviewerMood() + "",
                        item.getReviewerMoodUpdateAt(), item.getReviewer() + "",
                        item.getOwnUserId() + ""};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
            }
        } catch (Exception e) {
            // do nothing
        }
    }

    /**
     * TODO 根据notifyId 删除表中的数据
     */
    public void deleteRecord(String notifyId) {
        try {
            String sql = "delete from " + TABLE_NAME + " where notifyId=?";
            // Removes every row that has this notifyId, so duplicate rows are removed together.
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, new Object[]{notifyId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TODO 根据ownUserId 删除表中数据
     */
    public void delelteAllForUser(int userId) {
        try {
            String sql = "DELETE FROM " + TABLE_NAME
                    + " where ownUserId='" + userId + "'";
            // This delete goes through the readable database handle. The userId is matched as a
            // quoted text literal, just as in getAllRecordIdForUser.
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * TODO
     * 删除表
     */
    public void deleteTable() {
        try {
            // After the drop, only a new construction recreates the table. Calls on the cached
            // instance fail inside their catch blocks until then.
            String sql = "drop table " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
