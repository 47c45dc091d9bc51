/*
 * Keeps statistics as ints appended, with no separator, to one text file named statistical under
 * /homi/ in UtilRes's root path. save() reads the whole file and writes back the old text plus the
 * new digits. find() looks for the digits as a substring and returns the negated result.
 */
package com.pellerex.homi.common.db;

import com.pellerex.homi.common.util.UtilRes;

import java.io.File;

/**
* @Description: 存储统计信息  
*
 */

public class StatisticalInfoDao {

	
	private static StatisticalInfoDao instance = null;

	public synchronized static StatisticalInfoDao getInstance() {
		if (instance == null) {
			instance = new StatisticalInfoDao();
		}
		return instance;
	}

	public void save(int content) {
		File file=new File(UtilRes.getRootPath()+"/homi/"+"statistical");
		if (file.exists()) {
			String statistical = UtilRes.readFile(UtilRes.getRootPath()+"/homi/"+"statistical");
			// The whole file is rewritten with the old text plus the new digits; for example, "12"
			// followed by save(3) gives "123".
			UtilRes.writeDataToSdcard((statistical+content).getBytes(), "/homi/", "statistical", false);
		} else {
			String statistical=content+"";
			UtilRes.writeDataToSdcard(statistical.getBytes(), "/homi/", "statistical", false);
		}
	}			
	
	public boolean find(int content) {
		File file=new File(UtilRes.getRootPath()+"/homi/"+"statistical");
		boolean flag;
		if (file.exists()) {
			String statistical = UtilRes.readFile(UtilRes.getRootPath()+"/homi/"+"statistical");
			// This is a substring match on the joined digits, so after saving 12 and 3 the text
			// "123" also contains 23.
			if(statistical.indexOf(content+"")!=-1){
				flag = true;
			}else{
				flag = false;
			}
		} else {
			flag = false;
		}

		// Negated, so the method returns true when the value is absent or the file does not exist,
		// and false when it is found.
		return !(flag);
	}

}
