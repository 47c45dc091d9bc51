/*
 * Answers province and city lookups from a SQLite file named province.db3 under the app's data
 * root path. On first use the file is copied from a bundled raw resource. It is then opened once
 * and held in a static field that every instance shares. closeDatabase closes it and clears both
 * the handle and the singleton, so the next getInstance reopens it. Queries return AreaInfo lists
 * or a single name, and errors give an empty list or an empty string instead of an exception.
 */
package com.pellerex.homi.common.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.model.other.AreaInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AreaDao {
	private static final String DB_NAME = "province.db3";
	/**
	 * Read once, when the class loads.
	 */
	private static final String DB_PATH = ApplicationData
			.getDataRootPath();
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Null until opened and again after closeDatabase. It also stays null if opening fails, and
	 * then every query drops into its catch block and returns its empty default.
	 */
	private static SQLiteDatabase database = null;
	private static AreaDao instance = null;

	public static synchronized AreaDao getInstance() {
		if (instance == null) {
			instance = new AreaDao();
		}
		return instance;
	}

	/**
	 * Opens the file only if no earlier instance did. closeDatabase() resets the field, so a new
	 * instance reopens it.
	 */
	public AreaDao() {
		if (AreaDao.database == null) {
			AreaDao.openDatabase(DB_PATH + "/" + DB_NAME);
		}
	}

	private static void openDatabase(String dbfile) {
		try {
			File myFile = new File(dbfile);
			// copy the bundled database out of the raw resources on first use
			if (!myFile.exists()) {
				InputStream iStream = ApplicationData.getInstance()
						.getResources().openRawResource(R.raw.province);
				FileOutputStream fos = new FileOutputStream(dbfile);
				byte[] buffer = new byte[BUFFER_SIZE];
				int count = 0;
				// read returns -1 at end of stream, which ends the copy, up to BUFFER_SIZE bytes
				// per pass.
				while ((count = iStream.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
					fos.flush();
				}
				fos.close();
				iStream.close();
			}
			// If the file is still missing, this creates an empty database, and queries then fail
			// on the absent tables.
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}
	}

	/**
	 * Builds one AreaInfo per T_Province row, taking id from ProSort and name from ProName. On
	 * error, whatever was collected so far is returned.
	 */
	public List<AreaInfo> getProvince() {
		List<AreaInfo> reslut = new ArrayList<AreaInfo>();
		try {
			String sql = "select * from T_Province";
			Cursor cursor = database.rawQuery(sql, null);
			cursor.moveToFirst();
			while (true) {
				if (cursor.getPosition() == cursor.getCount()) {
					break;
				}
				String id = cursor.getString(cursor.getColumnIndex("ProSort"));
				String name = cursor.getString(cursor
						.getColumnIndex("ProName"));

				AreaInfo areaInfo = new AreaInfo();
				areaInfo.setId(id);
				areaInfo.setName(name);
				reslut.add(areaInfo);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
			return reslut;
		} catch (Exception e) {
		}
		return reslut;
	}

	/**
	 * Substring match: "abc" becomes the pattern "%abc%". It returns the ProName of the first row
	 * the query yields, or "" when nothing matches or the query fails.
	 */
	public String getProvinceName(String conditions) {
		String proName = "";
		try {
			String sql = "select * from T_Province where ProName like ?";
			Cursor cursor = database.rawQuery(sql,
					new String[] { "%" + conditions + "%" });
			if (cursor.moveToFirst()) {
				proName = cursor.getString(cursor.getColumnIndex("ProName"));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return proName;
	}

	/**
	 * Works like getProvinceName but searches city names across all provinces in T_City.
	 */
	public String getCityName(String conditions) {
		String cityName = "";
		try {
			String sql = "select * from T_City where CityName like ?";
			Cursor cursor = database.rawQuery(sql,
					new String[] { "%" + conditions + "%" });
			if (cursor.moveToFirst()) {
				cityName = cursor.getString(cursor.getColumnIndex("CityName"));
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
		}
		return cityName;
	}

	/**
	 * Lists the cities whose ProID equals pcode. Each entry gets CitySort as its id, CityName as
	 * its name and ProID as its parent id.
	 */
	public List<AreaInfo> getCity(String pcode) {
		List<AreaInfo> reslut = new ArrayList<AreaInfo>();
		try {
			String sql = "select * from T_City where ProID=?";
			Cursor cursor = database.rawQuery(sql, new String[] { pcode });
			cursor.moveToFirst();
			while (true) {
				if (cursor.getPosition() == cursor.getCount()) {
					break;
				}
				String id = cursor.getString(cursor.getColumnIndex("CitySort"));
				String name = cursor.getString(cursor
						.getColumnIndex("CityName"));
				String pId = cursor.getString(cursor.getColumnIndex("ProID"));

				AreaInfo areaInfo = new AreaInfo();
				areaInfo.setId(id);
				areaInfo.setName(name);
				areaInfo.setpId(pId);
				reslut.add(areaInfo);
				cursor.moveToNext();
			}
			if (cursor != null) {
				cursor.close();
			}
			return reslut;
		} catch (Exception e) {
		}
		return reslut;
	}

	/**
	 * Clearing instance makes the next getInstance build a new AreaDao, whose constructor reopens
	 * the file. Objects obtained earlier share the static handle, so their queries fail until that
	 * happens.
	 */
	public static void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
		instance = null;
	}
}
