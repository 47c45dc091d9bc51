/*
 * Opens the app's single SQLite database through one lazily built helper and migrates its schema
 * when the stored version differs from DB_VERSION. Tables are not created here: the data-access
 * classes issue their own CREATE TABLE IF NOT EXISTS, so onCreate is empty. On upgrade, onUpgrade
 * walks DB_VERSION_ARR from the stored version and runs each numbered step in ascending order.
 * Each step checks a table with isTableExist before it drops, rebuilds or alters that table.
 * onDowngrade sends downgrades through the same method, which skips the step loop and instead
 * drops the tables listed in TABLE_NAMES.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pellerex.homi.common.app.ApplicationData;

/**
 * SQL辅助类
 */
public class HomiDbHelper extends SQLiteOpenHelper {

    /**
     * The constant DB NAME.
     */
    private static final String DB_NAME = "homi";
    /**
     * The constant DB VERSION.
     */
    private static final int DB_VERSION = 11;
    /**
     * Prefix for the drops in the downgrade branch; the table name is appended directly after the
     * trailing space.
     */
    private static final String DROP_TABLE = "DROP TABLE ";
    /**
     * Tables dropped when the stored version is newer than DB_VERSION. Names touched by the steps
     * below but absent here, such as messageCenter, goodFriendInfo or MacthMoodInfo, survive that
     * drop.
     */
    private static final String[] TABLE_NAMES = new String[]
            {
                    "talkInfo",
                    "chatFriendInfo",
                    "commonMessage",
                    "friendMessageInfo",
                    "noticeMessageInfo",
                    "moodConfigureInfo",
                    "MoodInfo",
                    "MoodMacthInfo",
                    "privacyMessageInfo",
                    "systemMessageInfo",
                    "UpdataTime",
                    "userInfo"
            };

    // 数据库版本表
    private static int[] DB_VERSION_ARR = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    /**
     * The constant instance.
     */
    private static HomiDbHelper instance = null;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public synchronized static HomiDbHelper getInstance() {
        // Builds the helper on first use only; because the method is synchronized, two threads
        // calling it together cannot end up with two helpers over the same database file.
        if (instance == null) {
            instance = new HomiDbHelper();
        }
        return instance;
    }

    private HomiDbHelper() {
        // The context comes from ApplicationData at the moment of first use, so ApplicationData
        // must already hold an application context before getInstance is first called; the null
        // factory selects the default cursor factory.
        super(ApplicationData.getInstance().getApplicationContext()
                , DB_NAME
                , null
                , DB_VERSION);
    }

    /**
     * Left empty, so a fresh database gets no tables here; each DAO creates its own table when it
     * is constructed.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    // 升级数据库
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 从旧版本起逐个版本执行升级步骤
        int count = TABLE_NAMES.length;//数据库表的个数
        // Runs every step whose number is at least oldVersion, up to 10. For example, oldVersion 8
        // starts at index 7 and runs steps 8, 9 and 10, while oldVersion 1 starts at index 0,
        // whose value 1 matches no branch. When oldVersion is above 10, as on a downgrade, the
        // start index is already past the array and no step runs.
        for (int j = oldVersion - 1; j < DB_VERSION_ARR.length; j++) {
            // Step 2 drops the old message tables and goodFriendInfo, then rebuilds chatFriendInfo
            // and talkInfo with the column lists shown.
            if (DB_VERSION_ARR[j] == 2) {

                // This local prefix hides the class constant inside this branch.
                String DROP_TABLE = "drop table ";

                // 1、删除表
                String TABLE_NAME_FRIEND_MESSAGE_INFO = "friendMessageInfo";
                // Each drop is guarded, so a database that never created the table does not make
                // execSQL throw and abort the whole upgrade.
                if (isTableExist(TABLE_NAME_FRIEND_MESSAGE_INFO, db)) {
                    db.execSQL(DROP_TABLE + TABLE_NAME_FRIEND_MESSAGE_INFO);
                }

                String TABLE_NAME_NOTICE_MESSAGE_INFO = "noticeMessageInfo";
                if (isTableExist(TABLE_NAME_NOTICE_MESSAGE_INFO, db)) {
                    db.execSQL(DROP_TABLE + TABLE_NAME_NOTICE_MESSAGE_INFO);
                }

                String TABLE_NAME_PRIVACY_MESSAGE_INFO = "privacyMessageInfo";
                if (isTableExist(TABLE_NAME_PRIVACY_MESSAGE_INFO, db)) {
                    db.execSQL(DROP_TABLE + TABLE_NAME_PRIVACY_MESSAGE_INFO);
                }

                String TABLE_NAME_SYSTEM_MESSAGE_INFO = "systemMessageInfo";
                if (isTableExist(TABLE_NAME_SYSTEM_MESSAGE_INFO, db)) {
                    db.execSQL(DROP_TABLE + TABLE_NAME_SYSTEM_MESSAGE_INFO);
                }

                String TABLE_GOOD_FRIEND_INFO = "goodFriendInfo";
                if (isTableExist(TABLE_GOOD_FRIEND_INFO, db)) {
                    db.execSQL(DROP_TABLE + TABLE_GOOD_FRIEND_INFO);
                }

                // 2、升级表
                String TABLE_NAME_CHAT_FRIEND_INFO = "chatFriendInfo";
                // Rebuild pattern: rename the old table aside, create the new layout under the
                // original name, copy the rows back, then drop the renamed copy. The rename must
                // come first because the new table reuses the original name.
                if (isTableExist(TABLE_NAME_CHAT_FRIEND_INFO, db)) {

                    // 1、改名称
                    String CREATE_TABLE_TEMP = "ALTER TABLE chatFriendInfo RENAME TO _temp_chatFriendInfo";
                    db.execSQL(CREATE_TABLE_TEMP);

                    // 2、建表
                    String CREATE_TEABE = "CREATE TABLE IF NOT EXISTS chatFriendInfo("
                            + "userId varchar(200),"
                            + "id varchar(200),"
                            + "nickname varchar(100),"
                            + "iconUrl varchar(200),"
                            + "lastLoginTime varchar(50),"
                            + "lastLoginLon varchar(50),"
                            + "lastLoginLat varchar(50),"
                            + "moodID varchar(50),"
                            + "isShield varchar(2),"
                            + "moodAtTime varchar(200),"
                            + "isFriend varchar(10),"
                            + "gender varchar(2),"
                            //不同版本的扩展
                            + "field_1 varchar(200),"
                            + "field_2 varchar(200),"
                            + "field_3 varchar(200),"
                            + "primary key (userId,id))";
                    // The composite key on (userId, id) makes the copy below fail if the old rows
                    // repeat a pair.
                    db.execSQL(CREATE_TEABE);

                    // 3、 插入数据
                    String INSERT_DATE = "INSERT INTO chatFriendInfo SELECT * FROM _temp_chatFriendInfo";
                    // SELECT * copies by column position, so the old table must have exactly
                    // fifteen columns in the same order as the new layout; with a different count
                    // SQLite rejects the insert.
                    db.execSQL(INSERT_DATE);

                    // 4、删除缓存数据
                    String DROP_TEMP_TABLE = "DROP TABLE _temp_chatFriendInfo";
                    // Dropping the copy frees the _temp name, which step 3 uses again for its own
                    // rebuild.
                    db.execSQL(DROP_TEMP_TABLE);
                }

                // talkInfo goes through the same four-step rebuild as chatFriendInfo.
                String TABLE_NAME_CHAT_TALK_INFO = "talkInfo";
                if (isTableExist(TABLE_NAME_CHAT_TALK_INFO, db)) {
                    // 1、改名称
                    String CREATE_TABLE_TEMP = "ALTER TABLE talkInfo RENAME TO _temp_talkInfo";
                    db.execSQL(CREATE_TABLE_TEMP);

                    // 2、建表
                    String CREATE_TEABE = "CREATE TABLE IF NOT EXISTS talkInfo("
                            + "type varchar(200),"
                            + "chatId varchar(200),"
                            + "yourSelfId varchar(200),"
                            + "mySelfId varchar(200),"
                            + "notename varchar(200),"
                            + "content varchar(200),"
                            + "chatTime varchar(200),"
                            + "mode varchar(200),"
                            + "counter varchar(200),"
                            + "isRead varchar(2),"
                            + "isSendSuccess varchar(2),"
                            + "createTime varchar(200),"
                            + "largeImage varchar(200),"
                            + "smallImage varchar(200),"
                            + "contentLength varchar(50),"
                            //不同版本的扩展
                            + "field_1 varchar(200),"
                            + "field_2 varchar(200),"
                            + "field_3 varchar(200),"
                            + "primary key (chatId))";
                    // talkInfo is keyed on chatId alone, so repeated chatId values in the old rows
                    // would fail the copy.
                    db.execSQL(CREATE_TEABE);

                    // 3、 插入数据
                    String INSERT_DATE = "INSERT INTO talkInfo SELECT * FROM _temp_talkInfo";
                    // Same positional copy: the old talkInfo must have eighteen columns in
                    // matching order.
                    db.execSQL(INSERT_DATE);

                    // 4、删除缓存数据
                    String DROP_TEMP_TABLE = "DROP TABLE _temp_talkInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }

            } else if (DB_VERSION_ARR[j] == 3) {

                // 1.重新建立心情配置信息
                String TABLE_CONFIURE_INFO = "moodConfigureInfo";
                // Step 3 drops moodConfigureInfo and userPushSetting, then repeats the step-2
                // rebuild of chatFriendInfo and talkInfo with identical layouts.
                if (isTableExist(TABLE_CONFIURE_INFO, db)) {
                    String DROP_TEMP_TABLE = "DROP TABLE moodConfigureInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }

                // 1.1 userPushSetting 表清掉
                String TABLE_USER_PUSH = "userPushSetting";
                if (isTableExist(TABLE_USER_PUSH, db)) {
                    String DROP_TEMP_TABLE = "DROP TABLE userPushSetting";
                    db.execSQL(DROP_TEMP_TABLE);
                }

                // 2 升级表
                String TABLE_NAME_CHAT_FRIEND_INFO = "chatFriendInfo";
                if (isTableExist(TABLE_NAME_CHAT_FRIEND_INFO, db)) {

                    // 1、改名称
                    String CREATE_TABLE_TEMP = "ALTER TABLE chatFriendInfo RENAME TO _temp_chatFriendInfo";
                    db.execSQL(CREATE_TABLE_TEMP);

                    // 2、建表
                    String CREATE_TEABE = "CREATE TABLE IF NOT EXISTS chatFriendInfo("
                            + "userId varchar(200),"
                            + "id varchar(200),"
                            + "nickname varchar(100),"
                            + "iconUrl varchar(200),"
                            + "lastLoginTime varchar(50),"
                            + "lastLoginLon varchar(50),"
                            + "lastLoginLat varchar(50),"
                            + "moodID varchar(50),"
                            + "isShield varchar(2),"
                            + "moodAtTime varchar(200),"
                            + "isFriend varchar(10),"
                            + "gender varchar(2),"
                            //不同版本的扩展
                            + "field_1 varchar(200),"
                            + "field_2 varchar(200),"
                            + "field_3 varchar(200),"
                            + "primary key (userId,id))";
                    db.execSQL(CREATE_TEABE);

                    // 3、 插入数据
                    String INSERT_DATE = "INSERT INTO chatFriendInfo SELECT * FROM _temp_chatFriendInfo";
                    db.execSQL(INSERT_DATE);

                    // 4、删除缓存数据
                    String DROP_TEMP_TABLE = "DROP TABLE _temp_chatFriendInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }

                String TABLE_NAME_CHAT_TALK_INFO = "talkInfo";
                if (isTableExist(TABLE_NAME_CHAT_TALK_INFO, db)) {
                    // 1、改名称
                    String CREATE_TABLE_TEMP = "ALTER TABLE talkInfo RENAME TO _temp_talkInfo";
                    db.execSQL(CREATE_TABLE_TEMP);

                    // 2、建表
                    String CREATE_TEABE = "CREATE TABLE IF NOT EXISTS talkInfo("
                            + "type varchar(200),"
                            + "chatId varchar(200),"
                            + "yourSelfId varchar(200),"
                            + "mySelfId varchar(200),"
                            + "notename varchar(200),"
                            + "content varchar(200),"
                            + "chatTime varchar(200),"
                            + "mode varchar(200),"
                            + "counter varchar(200),"
                            + "isRead varchar(2),"
                            + "isSendSuccess varchar(2),"
                            + "createTime varchar(200),"
                            + "largeImage varchar(200),"
                            + "smallImage varchar(200),"
                            + "contentLength varchar(50),"
                            //不同版本的扩展
                            + "field_1 varchar(200),"
                            + "field_2 varchar(200),"
                            + "field_3 varchar(200),"
                            + "primary key (chatId))";
                    db.execSQL(CREATE_TEABE);

                    // 3、 插入数据
                    String INSERT_DATE = "INSERT INTO talkInfo SELECT * FROM _temp_talkInfo";
                    db.execSQL(INSERT_DATE);

                    // 4、删除缓存数据
                    String DROP_TEMP_TABLE = "DROP TABLE _temp_talkInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }

            } else if (DB_VERSION_ARR[j] == 4) {
                // 1.重新建立心情配置信息
                String TABLE_CONFIURE_INFO = "moodConfigureInfo";
                // Step 4 drops moodConfigureInfo again and rebuilds messageCenter, keyed on
                // (notifyId, userId).
                if (isTableExist(TABLE_CONFIURE_INFO, db)) {
                    String DROP_TEMP_TABLE = "DROP TABLE moodConfigureInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }

                String TABLE_NAME_MESSAGE_CENTER = "messageCenter";

                if (isTableExist(TABLE_NAME_MESSAGE_CENTER, db)) {

                    // 1、改名称
                    String CREATE_TABLE_TEMP = "ALTER TABLE messageCenter RENAME TO _temp_messageCenter";
                    db.execSQL(CREATE_TABLE_TEMP);

                    // 2、建表
                    String CREATE_TEABE = "CREATE TABLE IF NOT EXISTS messageCenter("
                            + "notifyId varchar(100),"
                            + "isRead varchar(20),"
                            + "createAt varchar(100),"
                            + "type varchar(20),"
                            + "userId varchar(20),"
                            + "isDeal varchar(20),"
                            + "isDelete varchar(20),"
                            //不同版本的扩展
                            + "field_1 varchar(200),"
                            + "field_2 varchar(200),"
                            + "field_3 varchar(200),"
                            + "primary key (notifyId,userId))";
                    db.execSQL(CREATE_TEABE);

                    // 3、 插入数据
                    String INSERT_DATE = "INSERT INTO messageCenter SELECT * FROM _temp_messageCenter";
                    // Positional copy: the old messageCenter must have ten columns, in the order
                    // of the new table.
                    db.execSQL(INSERT_DATE);

                    // 4、删除缓存数据
                    String DROP_TEMP_TABLE = "DROP TABLE _temp_messageCenter";
                    db.execSQL(DROP_TEMP_TABLE);
                }

            } else if (DB_VERSION_ARR[j] == 5) {

                // 删除配置表
                String TABLE_CONFIURE_INFO = "moodConfigureInfo";
                // Step 5 drops moodConfigureInfo, MacthMoodInfo and MoodLookInfo, and adds a hint
                // column to talkInfo.
                if (isTableExist(TABLE_CONFIURE_INFO, db)) {
                    String DROP_TEMP_TABLE = "DROP TABLE moodConfigureInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }

                // 增加数据类型
                String TABLE_NAME_CHAT_TALK_INFO = "talkInfo";

                if (isTableExist(TABLE_NAME_CHAT_TALK_INFO, db)) {
                    // No default is given, so rows already in talkInfo hold NULL in hint.
                    String sqlStr = "ALTER TABLE talkInfo  ADD hint NVARCHAR (50) NULL";
                    db.execSQL(sqlStr);
                }

                String TABLE_MAM = "MacthMoodInfo";

                // MacthMoodInfoDao creates this table again with CREATE TABLE IF NOT EXISTS when
                // it is constructed, so dropping it here only clears the cached rows.
                if (isTableExist(TABLE_MAM, db)) {
                    String DROP_TEMP_TABLE = "DROP TABLE MacthMoodInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }

                String TABLE_MLM = "MoodLookInfo";

                if (isTableExist(TABLE_MLM, db)) {
                    String DROP_TEMP_TABLE = "DROP TABLE MoodLookInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }

            } else if (DB_VERSION_ARR[j] == 6) {

                // 删除配置表
                String TABLE_CONFIURE_INFO = "moodConfigureInfo";
                // Step 6 repeats the step-5 drops but leaves talkInfo alone; a database that has
                // just run step 5 finds these tables already gone and skips each drop.
                if (isTableExist(TABLE_CONFIURE_INFO, db)) {
                    String DROP_TEMP_TABLE = "DROP TABLE moodConfigureInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }

                String TABLE_MAM = "MacthMoodInfo";
                if (isTableExist(TABLE_MAM, db)) {
                    String DROP_TEMP_TABLE = "DROP TABLE MacthMoodInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }

                String TABLE_MLM = "MoodLookInfo";
                if (isTableExist(TABLE_MLM, db)) {
                    String DROP_TEMP_TABLE = "DROP TABLE MoodLookInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }
            } else if (DB_VERSION_ARR[j] == 7) {
                // Step 7 drops the two mood tables once more and adds a nullable eventId column to
                // Macthtopic.
                String TABLE_MAM = "MacthMoodInfo";
                if (isTableExist(TABLE_MAM, db)) {
                    String DROP_TEMP_TABLE = "DROP TABLE MacthMoodInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }
                String TABLE_MLM = "MoodLookInfo";
                if (isTableExist(TABLE_MLM, db)) {
                    String DROP_TEMP_TABLE = "DROP TABLE MoodLookInfo";
                    db.execSQL(DROP_TEMP_TABLE);
                }

                String TABLE_TOPIC_TOPIC_INFO = "Macthtopic";
                if (isTableExist(TABLE_TOPIC_TOPIC_INFO, db)) {
                    String sqlStr = "ALTER TABLE Macthtopic  ADD eventId NVARCHAR (50) NULL";
                    db.execSQL(sqlStr);

                }
            } else if (DB_VERSION_ARR[j] == 8) {

                String TABLE_RECEIVTNGTHEMOOD_INFO = "receivingTheMood";
                if (isTableExist(TABLE_RECEIVTNGTHEMOOD_INFO, db)) {
                    // Step 8 adds isReply and then sets it to 1 on every row already stored, so
                    // all rows from before the upgrade carry 1, while rows inserted later hold
                    // NULL unless their writer fills the column.
                    String sqlStr = "ALTER TABLE receivingTheMood  ADD isReply NVARCHAR (2) NULL";
                    db.execSQL(sqlStr);
                    sqlStr = "update receivingTheMood set isReply = 1";
                    db.execSQL(sqlStr);
                }

            } else if (DB_VERSION_ARR[j] == 9) {

                String TABLE_CHATFRIENDINFO_INFO = "chatFriendInfo";
                if (isTableExist(TABLE_CHATFRIENDINFO_INFO, db)) {
                    // Step 9 adds visible and sets it to 1 on every existing chatFriendInfo row,
                    // just as step 8 does for isReply.
                    String sqlStr = "ALTER TABLE chatFriendInfo  ADD visible NVARCHAR (2) NULL";
                    db.execSQL(sqlStr);
                    sqlStr = "update chatFriendInfo set visible = 1";
                    db.execSQL(sqlStr);
                }

                String TABLE_GOODFRIENDINFO_INFO = "goodFriendInfo";
                if (isTableExist(TABLE_GOODFRIENDINFO_INFO, db)) {
                    // goodFriendInfo rows already present get NULL in the new moodContent column.
                    String sqlStr = "ALTER TABLE goodFriendInfo  ADD moodContent NVARCHAR (500) NULL";
                    db.execSQL(sqlStr);
                }

            } else if (DB_VERSION_ARR[j] == 10) {

                String TABLE_GOODFRIENDINFO_INFO = "goodFriendInfo";
                if (isTableExist(TABLE_GOODFRIENDINFO_INFO, db)) {
                    // Step 10 is the last value in DB_VERSION_ARR. A step for a stored version of
                    // 11 would need 11 appended to the array, a matching branch here, and
                    // DB_VERSION raised above 11.
                    String sqlStr = "ALTER TABLE goodFriendInfo  ADD moodVisibility NVARCHAR (2) NULL";
                    db.execSQL(sqlStr);
                }
            }
        }

        // This branch runs only when the stored version is newer than DB_VERSION, which reaches
        // here through onDowngrade. It drops the listed tables so that the DAOs recreate them
        // empty.
        if (oldVersion > newVersion) {
            // The try wraps the whole loop, so the first DROP that throws, for example on a table
            // that does not exist, ends the loop and leaves the later names in place. The
            // exception is discarded.
            try {
                for (int i = 0; i < count; i++) {
                    db.execSQL(DROP_TABLE + TABLE_NAMES[i]);
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Routes downgrades into onUpgrade; without this override, SQLiteOpenHelper's default
     * onDowngrade throws and the database cannot be opened.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * 判断某张表是否存在
     *
     * @param tabName
     *            表名
     * @return 是否存在
     */
    public boolean isTableExist(String tabName, SQLiteDatabase db) {
        // Counts sqlite_master rows of type table whose name equals the trimmed argument, so "
        // talkInfo " matches talkInfo, but the comparison is case-sensitive. A null name, no row,
        // or any exception from the query gives false, so callers treat an unreadable schema as a
        // missing table and skip that step.
        boolean result = false;
        if (tabName == null) {
            return false;
        }
        try {
            String sql = "select count(1) from sqlite_master where type ='table' and name =?";
            Cursor cursor = db.rawQuery(sql, new String[]{tabName.trim()});
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    result = true;
                }
            }
            cursor.close();
        } catch (Exception e) {
        }
        return result;
    }
}
