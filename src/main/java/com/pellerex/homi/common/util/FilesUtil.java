/*
 * Keeps small text files in the app's private storage, each stored under the given name with
 * "personal" put in front, so callers pass only the bare name to write, read, test and delete.
 */
package com.pellerex.homi.common.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 关于手机个人信息文件保存到手机上操作
 */
public class FilesUtil {
	/**
	 * 保存数据到手机数据目录下
	 * @throws Exception
	 */
	public static void writeFiles(Context context,String fileName,String content)throws Exception{
		
		String personalName =  "personal" + fileName;
		UtilComm.log("文件的名字  fileName="+personalName);
		UtilComm.log("文件的名字  content="+content);
		// MODE_PRIVATE replaces any existing file of that name rather than appending to it.
		FileOutputStream fos = context.openFileOutput(personalName, Context.MODE_PRIVATE);
		fos.write(content.getBytes());
		fos.close();
	}
	
	/**
	 * 读取数据内容
	 * @param context
	 * @param fileName
	 * @return 文件内容
	 * @throws Exception
	 */
	public static String readFiles(Context context,String fileName)throws Exception{
		
		String personalName =  "personal" + fileName;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// Throws FileNotFoundException when the file is absent, so isFile can be checked first.
		FileInputStream fis = context.openFileInput(personalName);
		byte [] buffer = new byte[1024];
		int len = -1;																
		while( (len = fis.read(buffer)) != -1){
			baos.write(buffer, 0, len);
		}
		
		// The text is decoded with the platform default charset, the same one getBytes used when
		// it was written.
		String content = baos.toString();
		fis.close();
		baos.close();
		
		return content;
	}
	
	/**
	 * 判断文件是否存在
	 * @param FileName
	 * @param context
	 * @return 是否存在
	 */
	public static boolean isFile(String FileName,Context context){
		
		String personalName =  "personal" + FileName;
		
		String [] fileNames = context.fileList();
		for(int i=0;i<fileNames.length;i++){
			if(fileNames[i].equals(personalName)){
				return true;
			}
		}
		return false;
	}
	/**
	 * 删除文件
	 * @param context
	 */
	public static void deleteFiles(Context context){
		String [] fileNames = context.fileList();
		UtilComm.log("--------------- ="+fileNames.length);
		for(int i=0;i<fileNames.length;i++){
			UtilComm.log("--------------- ="+fileNames[i].contains("personal"));
			// Matches "personal" anywhere in the name, not only as a prefix, so a file named
			// "mypersonal.txt" is removed too.
			if(fileNames[i].contains("personal")){
				context.deleteFile(fileNames[i]);
			}
		}
	}
	/**
	 * 删除文件
	 * @param context
	 * @param id
	 */
	public static void deleteFiles(Context context,String id){
		String [] fileNames = context.fileList();
		for(int i=0;i<fileNames.length;i++){
			// Exact match on the prefixed name, the same test isFile uses.
			if(fileNames[i].equals("personal"+id)){
				UtilComm.log("删除文件成功－－－－－－");
				context.deleteFile(fileNames[i]);
			}
		}
	}
}
