/*
 * Keeps a local SQLite table of mood configuration entries keyed by id, and caches each entry's
 * large icon as a file under /homi/moodIcon/. A single lazily built instance creates the table
 * through HomiDbHelper before any query runs. save() asks check() whether to UPDATE or INSERT. On
 * update it first reads the stored row with find(), so the number in the old and new largeIcon
 * names can be compared. Every method catches and prints its own exceptions, so callers get an
 * empty, default or false result instead of an error.
 */
package com.pellerex.homi.common.db;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.util.UtilComm;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.mood.MoodConfigureInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MoodConfigInfoDao {
    private static final String TABLE_NAME = "moodConfigureInfo";
    /**
     * Assigned once by getInstance(); the method is synchronized so concurrent first calls cannot
     * each build an instance.
     */
    private static MoodConfigInfoDao instance = null;

    public static synchronized MoodConfigInfoDao getInstance() {
        if (instance == null) {
            instance = new MoodConfigInfoDao();
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance(); the table is ensured here, before any
     * read or write.
     */
    private MoodConfigInfoDao() {
        create();
    }

    private void create() {
        UtilComm.log("创建心情配置信息表");
        try {
            // IF NOT EXISTS makes this a no-op once the table exists; id is the primary key, so at
            // most one row can hold a given id.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + "id varchar(10),"
                            + "name varchar(100)," + "describes varchar(200)," + "prompt integer(200),"
                            + "smallIcon varchar(200)," + "largeIcon varchar(200),"
                            + "category carchar(20)," + "primary key (id))";
            HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Upserts one entry. The row is written before any icon work starts, so a failure while
     * fetching or parsing the icon still leaves the row stored.
     */
    public void save(MoodConfigureInfo moodConfigureInfo) {
        try {
            if (check(moodConfigureInfo)) {
                // read the stored record before it is overwritten, to compare icon timestamps
                MoodConfigureInfo oldMoodConfigureInfo = find(moodConfigureInfo.getId());
                String sql = "UPDATE " + TABLE_NAME
                                + " SET name=?,describes=?,prompt=?,largeIcon=? ,smallIcon = ?,category=?  WHERE id=?";
                Object[] bindArgs = {moodConfigureInfo.getName(), moodConfigureInfo.getDescribes(),
                                moodConfigureInfo.getPrompt(), moodConfigureInfo.getLargeIcon(),
                                moodConfigureInfo.getSmallIcon(), moodConfigureInfo.getCategory(),
                                moodConfigureInfo.getId()};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
                // The icon step runs only when both names are non-empty. The text between the last
                // '/' and the last '.' is parsed as a long, e.g. a/b/1400000000000.png gives
                // 1400000000000. find() never returns null, so the old getters are callable here.
                if (!TextUtils.isEmpty(oldMoodConfigureInfo.getLargeIcon())
                                && !TextUtils.isEmpty(moodConfigureInfo.getLargeIcon())) {
                    long oldTime = Long.parseLong(oldMoodConfigureInfo.getLargeIcon().substring(
                                    oldMoodConfigureInfo.getLargeIcon().lastIndexOf("/") + 1,
                                    oldMoodConfigureInfo.getLargeIcon().lastIndexOf(".")));
                    long newTime = Long.parseLong(moodConfigureInfo.getLargeIcon().substring(
                                    moodConfigureInfo.getLargeIcon().lastIndexOf("/") + 1,
                                    moodConfigureInfo.getLargeIcon().lastIndexOf(".")));
                    // Only a strictly larger number triggers a download; an equal or smaller one
                    // keeps the file already cached.
                    if (newTime > oldTime) {
                        // The file is named by the MD5 of the full largeIcon string, as in the
                        // insert branch, so one icon string always maps to one cached file name.
                        String fileName = UtilComm.getMD5Str(moodConfigureInfo.getLargeIcon());
                        UtilRes.downLoadFileToSdcard(ApplicationData.getInstance(), moodConfigureInfo.getLargeIcon(),
                                        "/homi/moodIcon/", fileName);
                    }
                }
            } else {
                String sql = "INSERT INTO " + TABLE_NAME
                                + "(name,describes,prompt,id,largeIcon,smallIcon,category) VALUES (?,?,?,?,?,?,?)";
                Object[] bindArgs = {moodConfigureInfo.getName(), moodConfigureInfo.getDescribes(),
                                moodConfigureInfo.getPrompt(), moodConfigureInfo.getId(),
                                moodConfigureInfo.getLargeIcon(), moodConfigureInfo.getSmallIcon(),
                                moodConfigureInfo.getCategory(),};
                HomiDbHelper.getInstance().getWritableDatabase().execSQL(sql, bindArgs);
                if (!TextUtils.isEmpty(moodConfigureInfo.getLargeIcon())) {
                    // A differently shaped largeIcon throws here, which ends save() with the row
                    // already inserted.
                    long time = Long.parseLong(moodConfigureInfo.getLargeIcon().substring(
                                    moodConfigureInfo.getLargeIcon().lastIndexOf("/") + 1,
                                    moodConfigureInfo.getLargeIcon().lastIndexOf(".")));
                    // older built-in icons are copied from the assets instead of downloaded
                    if (Integer.parseInt(moodConfigureInfo.getId()) < 10 && 1380417883535L > time) {
                        // Reached only when the numeric id is below 10 and the parsed number is
                        // below the fixed cutoff. A non-numeric id makes parseInt throw, which
                        // ends save() through the outer catch.
                        AssetManager asm = ApplicationData.getInstance().getAssets();
                        // The asset name follows the id, e.g. id "3" opens mood_icon_3.png.
                        InputStream inputstream = asm.open("mood_icon_" + moodConfigureInfo.getId() + ".png");
                        // The finally closes the asset stream even when the write to the card
                        // fails; that exception still reaches the outer catch.
                        try {
                            String fileName = UtilComm.getMD5Str(moodConfigureInfo.getLargeIcon());
                            UtilRes.writeDataToSdcard(UtilRes.readBytes(inputstream), "/homi/moodIcon/", fileName, false);
                        } finally {
                            inputstream.close();
                        }
                    } else {
                        // Otherwise the icon is downloaded from its largeIcon address under the
                        // same MD5 file name.
                        String fileName = UtilComm.getMD5Str(moodConfigureInfo.getLargeIcon());
                        UtilRes.downLoadFileToSdcard(ApplicationData.getInstance(), moodConfigureInfo.getLargeIcon(),
                                        "/homi/moodIcon/", fileName);

                    }
                }

            }

        } catch (Exception e) {
            // Every failure, including number parsing, is only printed; the caller gets no signal
            // that the row or icon step failed.
            e.printStackTrace();

        }
    }

    /**
     * Returns true when a row with this id exists. Any query error is printed and reported as
     * false, which sends save() down the INSERT path.
     */
    public boolean check(MoodConfigureInfo moodConfigureInfo) {
        Cursor cursor = null;
        try {
            String sql = "SELECT count(*) FROM " + TABLE_NAME + " WHERE id=? ";
            String[] bindArgs = {moodConfigureInfo.getId()};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, bindArgs);
            // count(*) always yields one row, so reading column 0 is valid even for an unknown id,
            // where the count is 0.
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
                cursor = null;
            }
        }

        return false;
    }

    /**
     * Never returns null: it gives every stored entry, or whatever was collected before an error.
     */
    public List<MoodConfigureInfo> getMoodList() {
        List<MoodConfigureInfo> list = new ArrayList<MoodConfigureInfo>();
        Cursor cursor = null;
        MoodConfigureInfo moodConfigureInfo = null;
        try {
            String sql = "SELECT id,name," + "describes,prompt,largeIcon,smallIcon,category FROM " + TABLE_NAME;
            String[] bindArgs = null;
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, bindArgs);
            cursor.moveToFirst();
            // With no rows, moveToFirst leaves the position at 0, equal to the count of 0, so the
            // body never runs and an empty list is returned.
            while (cursor.getPosition() != cursor.getCount()) {
                moodConfigureInfo = new MoodConfigureInfo();
                moodConfigureInfo.setId(cursor.getString(0));
                moodConfigureInfo.setName(cursor.getString(1));
                moodConfigureInfo.setDescribes(cursor.getString(2));
                moodConfigureInfo.setPrompt(cursor.getString(3));
                moodConfigureInfo.setLargeIcon(cursor.getString(4));
                moodConfigureInfo.setSmallIcon(cursor.getString(5));
                // category is read back with getInt, so it always comes out as a number.
                moodConfigureInfo.setCategory(cursor.getInt(6));
                list.add(moodConfigureInfo);
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Always returns a non-null object: filled in when the id is found, otherwise (or after a
     * query error) a fresh empty MoodConfigureInfo, which save() relies on.
     */
    public MoodConfigureInfo find(String id) {
        Cursor cursor = null;
        MoodConfigureInfo moodConfigureInfo = new MoodConfigureInfo();
        try {
            String sql = "SELECT id,name," + "describes,prompt,largeIcon,smallIcon,category FROM " + TABLE_NAME
                            + " WHERE id=?";
            String[] bindArgs = {id};
            cursor = HomiDbHelper.getInstance().getReadableDatabase().rawQuery(sql, bindArgs);
            if (cursor.moveToFirst()) {
                moodConfigureInfo.setId(cursor.getString(0));
                moodConfigureInfo.setName(cursor.getString(1));
                moodConfigureInfo.setDescribes(cursor.getString(2));
                moodConfigureInfo.setPrompt(cursor.getString(3));
                moodConfigureInfo.setLargeIcon(cursor.getString(4));
                moodConfigureInfo.setSmallIcon(cursor.getString(5));
                moodConfigureInfo.setCategory(cursor.getInt(6));
            } else {
                return moodConfigureInfo;
            }
        } catch (Exception e) {
            UtilComm.log("心情配置数据库查找失败了 ＝" + e.getMessage());
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return moodConfigureInfo;
    }

    /**
     * Removes all rows but keeps the table. deleteTable() drops it, and this instance does not
     * recreate it, because create() runs only in the constructor.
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
