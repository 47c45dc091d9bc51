/*
 * Stores new-topic notifications in a local SQLite table, keyed in practice by notifyId and
 * grouped by the owning user. save() calls checkRecord() to choose between UPDATE and INSERT.
 * findRecord() and getAllRecordIdForUser() read the rows back. Every value is written as a string,
 * so ownUserId is matched in quoted form, for example '42'. Most methods swallow exceptions and
 * return a default result: an empty list, false, or an empty info object.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellerex.homi.model.message.NewTopicMessageInfo;

import java.util.ArrayList;
import java.util.List;

public class NewTopicInfoDao {
    private final static String TABLE_NAME="newTopic";
    
    /**
     * The table has no primary key, so notifyId is unique only because save() updates an existing
     * row instead of inserting another.
     */
    private final static String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME+ "(" + "notifyId varchar(100),createAt varchar(100),"+
            "friendId varchar(20),friendNickName varchar(200),"+
            "friendAvatar varchar(200),friendGender varchar(20),friendMood varchar(20),"+
            "friendMoodUpdateAt varchar(200),topicId varchar(20),topicTitle varchar(200),"+
            "ownUserId varchar(100),"+ "field_1 varchar(200),field_2 varchar(200),field_3 varchar(200))";
    private static NewTopicInfoDao instance = null;
    
    /**
     * Synchronized lazy singleton. The constructor is also public, and each direct construction
     * reruns the CREATE TABLE IF NOT EXISTS statement, which has no effect once the table exists.
     */
    public synchronized static NewTopicInfoDao getInstance(){
        if(instance==null){
            instance = new NewTopicInfoDao();
        }
        return instance;
    }
    
    public NewTopicInfoDao(){
        create();
    }
    
    private void create() {
        try {
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(CREATE_TABLE_SQL);
        } catch (Exception e) {
           
        }
    }
    
    /**
     * Matches ownUserId against the quoted text form, because save() stores it as getOwnUserId() +
     * "". For example, user 42 becomes where ownUserId='42'. Returns an empty list when there are
     * no rows or the query fails.
     */
    public List<String> getAllRecordIdForUser(int ownUserId){
        List<String> notifyIds = new ArrayList<String>();
        String sql = "select notifyId from "+TABLE_NAME+" where ownUserId='"+ownUserId+"'";
        Cursor cursor = null;
        try{
            cursor=HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, null);
            cursor.moveToFirst();
            while(cursor.getPosition()!=cursor.getCount()){
                notifyIds.add(cursor.getString(0));
                cursor.moveToNext();
            }
        }catch(Exception e){
            
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return notifyIds;
    }
    
    /**
     * True if at least one row has this notifyId. A query failure is swallowed and reported as
     * false, which sends save() down the insert path.
     */
    public boolean checkRecord(String notifyId){
        boolean result=false;
        Cursor cursor =null ;
        try{
            String sql = "select * from "+TABLE_NAME+" where notifyId=?";
            cursor  = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{notifyId});
            if(cursor.moveToFirst()){
                result=true;
            }
        }catch(Exception e){
            
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * Never returns null. If no row matches, or the query fails, the caller gets a freshly
     * constructed NewTopicMessageInfo with no fields set from the table. ownUserId is not
     * selected, so it is never filled here.
     */
    public NewTopicMessageInfo findRecord(String notifyId){
        Cursor cursor = null;
        NewTopicMessageInfo info = new NewTopicMessageInfo();
        try{
            String sql = "select notifyId ,createAt,friendId,friendNickName,friendAvatar,friendGender,friendMood ," +
                    "friendMoodUpdateAt,topicId,topicTitle"+" from "+TABLE_NAME+" where notifyId=?";
            cursor  = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, new String[]{notifyId});
            if(cursor.moveToFirst()){
                info.setNotifyId(cursor.getString(0));
                info.setCreateAt(cursor.getLong(1));
                info.setFriendId(cursor.getInt(2));
                info.setFriendNickName(cursor.getString(3));
                info.setFriendAvatar(cursor.getString(4));
                info.setFriendGender(cursor.getInt(5));
                info.setFriendMood(cursor.getInt(6));
                info.setFriendMoodUpdateAt(cursor.getString(7));
                info.setTopicId(cursor.getInt(8));
                info.setTopicTitle(cursor.getString(9));
            }
        }catch(Exception e){
            
        }finally{
            if(cursor!=null){
                cursor.close();
            }
        }
        return info;
    }
    
    /**
     * Upsert by notifyId. Numeric fields are converted with + "" before binding, so a friendId of
     * 7 is stored as "7". The update also rewrites ownUserId, which moves an existing notification
     * to whichever user saved it last.
     */
    public void save(NewTopicMessageInfo info){
        try{
            boolean b = checkRecord(info.getNotifyId());
            if(b){
                String sql = "update "+TABLE_NAME+" set " +
                        "createAt=?,friendId=?,friendNickName=?,friendAvatar=?,friendGender=?,friendMood=?," +
                        "friendMoodUpdateAt=?,topicId=?,topicTitle=?,ownUserId=?"+" where notifyId=?";
                // These values follow the order of the SET placeholders, with notifyId last for
                // the WHERE clause.
                String[] args = new String[]{info.getCreateAt()+"",info.getFriendId()+"",info.getFriendNickName(),
                        info.getFriendAvatar(),info.getFriendGender()+"",
                        info.getFriendMood()+"",info.getFriendMoodUpdateAt(),info.getTopicId()+"",info.getTopicTitle()
                        ,info.getOwnUserId()+"",info.getNotifyId()};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, args);
            }else{
                String sql = "insert into "+TABLE_NAME+"(notifyId,createAt,friendId,friendNickName,friendAvatar,friendGender,friendMood ,friendMoodUpdateAt,topicId,topicTitle,ownUserId) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
                String[] args = new String[]{info.getNotifyId(),info.getCreateAt()+"",info.getFriendId()+"",info.getFriendNickName(),
                        info.getFriendAvatar(),info.getFriendGender()+"",
                        info.getFriendMood()+"",info.getFriendMoodUpdateAt(),info.getTopicId()+"",info.getTopicTitle(),info.getOwnUserId()+""};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, args);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    

    
    /**
     * Removes every row with this notifyId; errors are ignored.
     */
    public void deleteRecord(String notifyId){
        try{
            String sql = "delete from "+TABLE_NAME+" where notifyId=?";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql,new Object[]{notifyId});
        }catch(Exception e){
           
        }
    }

    /**
     * Quotes ownUserId so it matches the text form written by save(), the same way
     * getAllRecordIdForUser() does.
     */
    public void delelteAllForUser(int ownUserId) {
        try{
            
            String sql = "DELETE FROM " + TABLE_NAME + " where ownUserId="+"'"+ownUserId+"'";
            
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
