/*
 * Stores one-to-one chat messages in a SQLite table keyed by chatId and answers the queries the
 * chat screens need. One lazily built instance creates the table once, and every call then goes
 * through the shared database helper. save inserts a row when its chatId is new and otherwise
 * overwrites that row. The update methods change read state, send status or media paths. Reads and
 * deletes are scoped by the owner id (mySelfId) and, for one conversation, the partner id
 * (yourSelfId). Unread rows carry isRead "0" until an update method or findUnreadChatIdList sets
 * "1", and database calls sit in try blocks that print the stack trace and fall back to a default
 * value.
 */
package com.pellerex.homi.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.model.chat.TalkInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * Holds no per-call state, so the single shared instance serves every caller; all state lives in
 * the talkInfo table.
 */
public class TalkInfoDao {
    /**
     * Set once by getInstance and kept for the life of the process, so the constructor, and with
     * it the table creation, runs at most once.
     */
    private static TalkInfoDao instance = null;
    /**
     * Every query here builds its SQL from this name except getStangerMsgCount, which spells the
     * table name out literally, so a rename must also change that query.
     */
    private static final String TABLE_NAME = "talkInfo";

    /**
     * Synchronized so two threads asking at the same moment cannot both see null and build two
     * instances.
     */
    public synchronized static TalkInfoDao getInstance() {
        if (instance == null) instance = new TalkInfoDao();
        return instance;
    }

    /**
     * Creating the table here ensures it exists before any other method of this class can run a
     * query.
     */
    private TalkInfoDao() {
        create();
    }

    /**
     * Because of IF NOT EXISTS, running this against a database that already has the table changes
     * nothing; only SQLException is caught, so other runtime errors still reach getInstance.
     */
    private void create() {
        UtilComm.log("创建用户对话表");
        try {
            // All columns are declared as varchar, so SQLite gives them text affinity: comparisons
            // and ORDER BY on chatTime and createTime are text comparisons, and getInt calls
            // elsewhere convert the stored text.
            String sql = " CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(";
            sql += "type" + " varchar(200),";
            sql += "chatId" + " varchar(200),";
            sql += "yourSelfId" + " varchar(200),";
            sql += "mySelfId" + " varchar(200),";
            sql += "notename" + " varchar(200),";
            sql += "content" + " varchar(200),";
            sql += "chatTime" + " varchar(200),";
            sql += "mode" + " varchar(200),";
            sql += "counter" + " varchar(200),";
            sql += "isRead" + " varchar(2),";
            sql += "isSendSuccess" + " varchar(2),";
            sql += "createTime" + " varchar(200),";
            sql += "largeImage" + " varchar(200),";
            sql += "smallImage" + " varchar(200),";
            sql += "contentLength" + " varchar(50),";
            sql += "hint" + " varchar(50),";
            sql += "field_1" + " varchar(200),";
            sql += "field_2" + " varchar(200),";
            sql += "field_3" + " varchar(200),";
            // chatId is the primary key, so a second row with the same chatId cannot be inserted;
            // save relies on check to choose between insert and update for that reason.
            sql += "primary key (" + "chatId" + ")";
            sql += ")";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as an upsert: a new chatId gets a full insert, while an existing chatId gets every
     * column rewritten except type and chatId. In both branches createTime is reset to the current
     * time, so the retention age used by deleteOverdueTalkInfo counts from the last save.
     */
    public void save(TalkInfo talkInfo) {
        try {
            // Uses check, which also returns false after a failed lookup; in that case an insert
            // is attempted, and a duplicate key then fails inside insert.
            if (!check(talkInfo.getChatId())) {
                ContentValues values = new ContentValues();
                values.put("type", talkInfo.getType());
                values.put("chatId", talkInfo.getChatId());
                values.put("yourSelfId", talkInfo.getYourSelfId());
                values.put("mySelfId", talkInfo.getMySelfId());
                values.put("notename", talkInfo.getNotename());
                values.put("content", talkInfo.getContent());
                values.put("chatTime", talkInfo.getChatTime());
                values.put("mode", talkInfo.getMode());
                values.put("counter", talkInfo.getCounter());
                values.put("isRead", talkInfo.getIsRead());
                values.put("isSendSuccess", talkInfo.getIsSendSuccess());
                values.put("smallImage", talkInfo.getSmallImage());
                values.put("largeImage", talkInfo.getLargeImage());
                // createTime comes from the clock at save time, not from the message; chatTime
                // keeps the message's own time.
                values.put("createTime", ConstantsDate.DF_NORMAL_DATE.format(new Date()));
                values.put("contentLength", talkInfo.getLength());
                values.put("hint", talkInfo.getHint());
                // SQLiteDatabase.insert reports a constraint failure by returning -1 rather than
                // throwing, and the return value is ignored here.
                HomiDbHelper.getInstance().getWritableDatabase().insert(TABLE_NAME, null, values);
            } else {
                // The bound values follow the placeholder order exactly, ending with chatId for
                // the WHERE clause; adding a column means inserting its value at the matching
                // position in the array below.
                String sql = "UPDATE " + TABLE_NAME
                        + " SET mySelfId=?,yourSelfId=?,notename=?,content=?,chatTime=?,mode=?,counter=?,isRead=?,isSendSuccess=?,smallImage=?,largeImage=?,createTime=?,contentLength=?,hint=? WHERE chatId=?";
                Object obj[] = new Object[]{talkInfo.getMySelfId(), talkInfo.getYourSelfId(),
                        talkInfo.getNotename(), talkInfo.getContent(), talkInfo.getChatTime(),
                        talkInfo.getMode(), talkInfo.getCounter(), talkInfo.getIsRead(),
                        talkInfo.getIsSendSuccess(),talkInfo.getSmallImage(), talkInfo.getLargeImage(), ConstantsDate.DF_NORMAL_DATE.format(new Date()), talkInfo.getLength(), talkInfo.getHint(), talkInfo.getChatId()};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, obj);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the stored message as read only when the given message has mode "2" and a row with its
     * chatId exists; otherwise nothing is written.
     */
    public void update(TalkInfo talkInfo) {
        try {
            // The mode is read from the passed object, not from the stored row, so the stored mode
            // does not affect the outcome.
            if ("2".equals(talkInfo.getMode())) {
                if (check(talkInfo.getChatId())) {
                    String sql = "UPDATE " + TABLE_NAME + " SET isRead=? WHERE chatId=?";
                    Object obj[] = new Object[]{"1", talkInfo.getChatId()};
                    HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, obj);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks one message as read without checking mode or existence; an unknown chatId simply
     * updates zero rows.
     */
    public void update(String chatId) {
        try {
            String sql = "UPDATE " + TABLE_NAME + " SET isRead=? WHERE chatId=?";
            Object obj[] = new Object[]{"1", chatId};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Writes only the send status and chat time, leaving content and every other column as they
     * were.
     */
    public void updateMySendMsg(TalkInfo talkInfo) {
        try {
            String sql = "UPDATE " + TABLE_NAME + " SET isSendSuccess=?,chatTime=? WHERE chatId=?";
            Object obj[] = new Object[]{talkInfo.getIsSendSuccess(), talkInfo.getChatTime(), talkInfo.getChatId()};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Counts unread rows owned by the current user whose partner appears in chatFriendInfo with
     * isFriend 0 and visible 1; it returns 0 when there are none or when the query fails.
     */
    public int getStangerMsgCount() {
        Cursor cursor = null;
        int count = 0;
        try {
            int userId = CurrentUserInfo.getInstance().getUserInfo().getUserId();
            // The user id is written into the SQL text rather than bound, and the subquery reads
            // the chatFriendInfo table, which this class neither creates nor fills.
            String sql = "select count(*) from talkInfo where isRead=0 and mySelfId=" + userId + " and yourSelfId in(select id from chatFriendInfo  where isFriend =0 and visible=1)";
            // Empty because the statement has no placeholders.
            String selectionArgs[] = new String[]{};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Never returns null: when no row matches or the query fails, the result is a fresh TalkInfo
     * with neither id set.
     */
    public TalkInfo findTalk(String chatId) {
        Cursor cursor = null;
        TalkInfo info = new TalkInfo();
        try {
            String sql = "SELECT yourSelfId,mySelfId FROM " + TABLE_NAME + " WHERE chatId=?";
            String selectionArgs[] = new String[]{chatId};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            // Only the two ids are read; every other field of the returned object stays at its
            // default.
            if (cursor.getCount() > 0) {
                info.setYourSelfId(cursor.getInt(0));
                info.setMySelfId(cursor.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return info;
    }

    /**
     * Tells whether a row with this chatId exists, answering false both when none does and when
     * the query throws.
     */
    public boolean check(String chatId) {
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE chatId=?";
            String selectionArgs[] = new String[]{chatId};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            if (count > 0)
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            // This return runs before the finally block, so the cursor is still closed on the
            // error path.
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Reports whether any message exists between the owner and the partner, in either direction,
     * since rows are stored per owner.
     */
    public boolean checkTalk(String myId, String yourSelfId) {
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE yourSelfId=? and mySelfId=?";
            // The array holds yourSelfId first because the placeholders in the SQL appear in that
            // order, which is the reverse of the parameter order.
            String selectionArgs[] = new String[]{yourSelfId, myId};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            long count = cursor.getLong(0);
            if (count > 0)
                return true;
            else
                return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null)
                cursor.close();
        }

    }

    /**
     * Returns the type, content and time of the newest message with one partner, or an empty
     * TalkInfo when there is none.
     */
    public TalkInfo findLastTalkInfoByUser(int mySelfId, int yourSelfId) {
        Cursor cursor = null;
        TalkInfo talkInfo = new TalkInfo();
        try {
            // "Newest" means greatest chatTime as text, which matches real time only if all stored
            // chatTime strings share one sortable format.
            String sql = "SELECT type,content,chatTime FROM " + TABLE_NAME + " WHERE mySelfId=? and yourSelfId=? order by chatTime desc limit 1";
            String selectionArgs[] = new String[]{mySelfId + "", yourSelfId + ""};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                talkInfo.setType(cursor.getString(0));
                talkInfo.setContent(cursor.getString(1));
                talkInfo.setChatTime(cursor.getString(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return talkInfo;
    }

    /**
     * Finds the partner of the owner's most recent message by chatTime; unlike the other finders
     * this returns null when no row exists, but an empty TalkInfo if the query throws.
     */
    public TalkInfo findLastTalkInfo(int mySelfId) {
        Cursor cursor = null;
        TalkInfo talkInfo = new TalkInfo();
        try {
            String sql = "SELECT yourSelfId,mySelfId FROM " + TABLE_NAME + " WHERE mySelfId=? order by chatTime desc limit 1";
            String selectionArgs[] = new String[]{mySelfId + ""};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                talkInfo.setYourSelfId(cursor.getInt(0));
                talkInfo.setMySelfId(cursor.getInt(1));
            } else {
                // The finally block still runs, so the cursor is closed before the null is
                // returned.
                return null;
            }
        } catch (Exception e) {
            // After an exception, talkInfo is still the blank object created above, so callers
            // receive it rather than null.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return talkInfo;
    }

    /**
     * Loads the whole conversation with one partner, oldest first by chatTime, with ids passed as
     * strings.
     */
    public ArrayList<TalkInfo> findTalkInfo(String mySelfId, String yourSelfId) {
        Cursor cursor = null;
        ArrayList<TalkInfo> userTalkList = new ArrayList<TalkInfo>();
        try {
            String sql = "SELECT type,chatId,yourSelfId,notename,content,chatTime,smallImage,isSendSuccess,mode,largeImage,contentLength,hint FROM " + TABLE_NAME + " WHERE mySelfId=? and yourSelfId=? order by chatTime asc";
            String selectionArgs[] = new String[]{mySelfId, yourSelfId};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            // On an empty cursor, moveToFirst leaves the position equal to the count (0 == 0), so
            // the loop body never runs. On a non-empty cursor, moveToNext after the last row moves
            // the position to the count, which ends the loop.
            while (cursor.getPosition() != cursor.getCount()) {
                TalkInfo talkInfo = new TalkInfo();
                talkInfo.setType(cursor.getString(0));
                talkInfo.setChatId(cursor.getString(1));
                talkInfo.setYourSelfId(cursor.getInt(2));
                talkInfo.setNotename(cursor.getString(3));
                talkInfo.setContent(cursor.getString(4));
                talkInfo.setChatTime(cursor.getString(5));
                talkInfo.setSmallImage(cursor.getString(6));
                talkInfo.setIsSendSuccess(cursor.getString(7));
                talkInfo.setMode(cursor.getString(8));
                talkInfo.setLargeImage(cursor.getString(9));
                talkInfo.setLength(cursor.getInt(10));
                talkInfo.setHint(cursor.getString(11));
                userTalkList.add(talkInfo);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userTalkList;
    }


    /**
     * Lists the chatIds of unread messages with one partner; unlike getUnreadChatMgsCount, it does
     * not filter on mode.
     */
    public ArrayList<String> unreadMessages(int myid, int yourid) {
        Cursor cursor = null;
        ArrayList<String> userTalkList = new ArrayList<String>();
        try {
            String sql = "SELECT chatId FROM " + TABLE_NAME + " WHERE mySelfId=? and yourSelfId=? and isRead=0";
            String selectionArgs[] = new String[]{myid + "", yourid + ""};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            while (cursor.getPosition() != cursor.getCount()) {
                userTalkList.add(cursor.getString(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userTalkList;
    }

    /**
     * Lists the chatIds of every unread message the owner has, across all partners and modes.
     */
    public ArrayList<String> allUnreadMessages(int myid) {
        Cursor cursor = null;
        ArrayList<String> userTalkList = new ArrayList<String>();
        try {
            String sql = "SELECT chatId FROM " + TABLE_NAME + " WHERE mySelfId=? and isRead=0";
            String selectionArgs[] = new String[]{myid + ""};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            while (cursor.getPosition() != cursor.getCount()) {
                userTalkList.add(cursor.getString(0));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userTalkList;
    }

    /**
     * Returns one page of a conversation, oldest first. An empty oldtime gives the newest count
     * messages, and any other value gives the count messages just before it. For example, with 50
     * messages and count 20, the first call returns messages 31–50, and passing message 31's
     * chatTime as oldtime then returns 11–30.
     */
    public ArrayList<TalkInfo> findTalkInfo(int mySelfId, int yourSelfId, String oldtime, int count) {
        Cursor cursor = null;
        ArrayList<TalkInfo> userTalkList = new ArrayList<TalkInfo>();
        try {
            String sql = "";
            String selectionArgs[];
            // The comparison is strict, so the message whose time equals oldtime is excluded and
            // is not repeated on the next page.
            if (!("".equals(oldtime))) {
                // count is an int and is appended to the SQL text; limit 0,N takes N rows from
                // offset 0, and SQLite treats a negative N as no limit.
                sql = "SELECT type,chatId,yourSelfId,notename,content,chatTime,smallImage,isSendSuccess,mode,largeImage,contentLength,hint FROM " + TABLE_NAME + " WHERE mySelfId=? and yourSelfId=? and chatTime  < ? order by chatTime desc limit 0," + count;
                selectionArgs = new String[]{mySelfId + "", yourSelfId + "", String.valueOf(oldtime)};
            } else {
                sql = "SELECT type,chatId,yourSelfId,notename,content,chatTime,smallImage,isSendSuccess,mode,largeImage,contentLength,hint FROM " + TABLE_NAME + " WHERE mySelfId=? and yourSelfId=?  order by chatTime desc limit 0," + count;
                selectionArgs = new String[]{mySelfId + "", yourSelfId + ""};
            }
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            while (cursor.getPosition() != cursor.getCount()) {
                TalkInfo talkInfo = new TalkInfo();
                talkInfo.setType(cursor.getString(0));
                talkInfo.setChatId(cursor.getString(1));
                talkInfo.setYourSelfId(cursor.getInt(2));
                talkInfo.setNotename(cursor.getString(3));
                talkInfo.setContent(cursor.getString(4));
                talkInfo.setChatTime(cursor.getString(5));
                talkInfo.setSmallImage(cursor.getString(6));
                talkInfo.setIsSendSuccess(cursor.getString(7));
                talkInfo.setMode(cursor.getString(8));
                talkInfo.setLargeImage(cursor.getString(9));
                talkInfo.setLength(cursor.getInt(10));
                talkInfo.setHint(cursor.getString(11));
                userTalkList.add(talkInfo);
                cursor.moveToNext();
            }
            // The query sorts descending so that LIMIT keeps the newest rows; reversing afterwards
            // gives the caller ascending order.
            Collections.reverse(userTalkList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userTalkList;
    }



    /**
     * Counts unread messages with mode "2" from one partner; isRead and mode are bound as the
     * strings "0" and "2" to match the text columns.
     */
    public long getUnreadChatMgsCount(int myId, int yourId) {
        Cursor cursor = null;
        long count = 0;
        try {
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE mySelfId=? and yourSelfId=? and isRead=? and mode=?";
            String selectionArgs[] = new String[]{myId + "", yourId + "", "0", "2"};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            count = cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Same count as getUnreadChatMgsCount but across all partners of the owner; the owner id
     * arrives already as a string.
     */
    public long getUnreadMgsCount(String myId) {
        Cursor cursor = null;
        long count = 0;
        try {
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE mySelfId=?  and isRead=? and mode=?";
            String selectionArgs[] = new String[]{myId, "0", "2"};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            count = cursor.getLong(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

    /**
     * Returns the chatId and type of each unread mode-"2" message from one partner, oldest first,
     * and marks each one read as it goes. A second call for the same pair therefore returns an
     * empty list unless new unread messages have been saved in between.
     */
    public ArrayList<TalkInfo> findUnreadChatIdList(int myId, int yourId) {
        Cursor cursor = null;
        ArrayList<TalkInfo> idList = new ArrayList<TalkInfo>();
        try {
            String sql = "SELECT chatId,type FROM " + TABLE_NAME + " WHERE mySelfId=? and yourSelfId=? and isRead=? and mode=? order by chatTime asc";
            String selectionArgs[] = new String[]{myId + "", yourId + "", "0", "2"};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, selectionArgs);
            cursor.moveToFirst();
            while (cursor.getPosition() != cursor.getCount()) {
                TalkInfo talk = new TalkInfo();
                talk.setChatId(cursor.getString(0));
                talk.setType(cursor.getString(1));
                // Each update is its own write through update(String); if a later row throws, the
                // rows already visited stay marked as read, and the list keeps the items collected
                // so far.
                update(cursor.getString(0));
                idList.add(talk);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return idList;
    }

    /**
     * Deletes one message by its key; an unknown chatId deletes nothing.
     */
    public void deleteTalkInfoById(String chatId) {
        try {
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE chatId=?";
            Object obj[] = new Object[]{chatId};
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears one whole conversation by removing every row for this owner and partner pair.
     */
    public void deleteOneTalkInfo(int mySelfId, int yourSelfId) {
        try {
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE mySelfId=? and yourSelfId=?";
            Object obj[] = new Object[]{mySelfId, yourSelfId};
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes every message owned by this user across all partners, leaving other users' rows in
     * place.
     */
    public void deleteAllTalkInfo(int mySelfId) {
        try {
            String sql = "DELETE FROM " + TABLE_NAME + " WHERE mySelfId=?";
            Object obj[] = new Object[]{mySelfId};
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除超过保存期限的数据
     * @return void
     */
    public void deleteOverdueTalkInfo() {
        // The retention period, in days, comes from the current user's settings; this lookup is
        // outside the try, so its exceptions reach the caller.
        int cycle = UserSettingInfoDao.getInstance().findUserStting(CurrentUserInfo.getInstance().getUserInfo().getUserId()).getChatRecordLifeCycle();
        // -1 skips deletion entirely, so messages are kept indefinitely.
        if(cycle != -1){
            try {
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());
                // Subtracting from the day of the month relies on Calendar's default lenient mode.
                // On day 3 with a cycle of 7, DATE becomes -4, which resolves to seven days
                // earlier in the previous month.
                cal.set(Calendar.DATE, cal.get(Calendar.DATE) - cycle);
                // The cutoff is formatted like createTime and compared as text, so the rows
                // removed are those whose text sorts before it; a cycle of 0 puts the cutoff at
                // the present moment.
                String sql = "DELETE FROM " + TABLE_NAME + " WHERE mySelfId=? and createTime  < '" + ConstantsDate.DF_NORMAL_DATE.format(cal.getTime()) + "'";
                Object obj[] = new Object[]{CurrentUserInfo.getInstance().getUserInfo().getUserId()};
                UtilComm.log(sql);
                HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql, obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Empties the table for all users, leaving the table itself in place.
     */
    public void delelteAll() {
        try {
            String sql = "DELETE FROM " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Because create runs only in the constructor and the single instance is kept, this class does
     * not recreate the table after the drop within the same process; later queries fail and fall
     * into their catch blocks.
     */
    public void deleteTable() {
        try {
            String sql = "drop table " + TABLE_NAME;
            HomiDbHelper.getInstance().getReadableDatabase().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces only the two image paths of one message and leaves everything else untouched.
     */
    public void upDateImagePath(TalkInfo talkInfo) {
        try {
            String sql = "UPDATE " + TABLE_NAME + " SET smallImage=?,largeImage=? WHERE chatId=?";
            Object obj[] = new Object[]{talkInfo.getSmallImage(), talkInfo.getLargeImage(), talkInfo.getChatId()};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The audio path is stored in the content column, so this overwrites whatever content the
     * message held.
     */
    public void upDateAudioPath(TalkInfo talkInfo) {
        try {
            String sql = "UPDATE " + TABLE_NAME + " SET content=? WHERE chatId=?";
            Object obj[] = new Object[]{talkInfo.getContent(), talkInfo.getChatId()};
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, obj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
