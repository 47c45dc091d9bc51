/*
 * onError builds the single instance once, and its constructor chains itself in front of the
 * previous default uncaught-exception handler, caches the package name, version and a device
 * description, creates the crash directory and starts a background uploader. Both
 * uncaughtException and reportError go through writeErrorInfo, which wraps the text together with
 * those cached strings and a digest-based identifier into one JSON object per file. The uploader
 * posts each stored file with a synchronous request, pausing a second after each, and deletes a
 * file once the server acknowledges it or when it is empty or unreadable.
 */
package com.pellerex.homi.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.http.RequestBeanSys;
import com.pellerex.homi.model.other.ResponseInfo;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.security.MessageDigest;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Stores error reports (and, as the default uncaught-exception handler, crashes) as JSON files
 * under files/crash/. Building the single instance uploads any files left from earlier runs.
 */
public class ErrorCatch implements Thread.UncaughtExceptionHandler { 
    
    public static final String TAG = "TAG"; 
   
    
    /**
     * 实例类对象
     */
    private static ErrorCatch errorCatch;
    
    /**
     * 系统默认的UncaughtException处理类 
     */
    private Thread.UncaughtExceptionHandler defaultHander; 
    
    /**
     * Context,系统级上下文
     */
    private Context mContext;
    
    /**
     * These four fields are set once in the constructor, and writeErrorInfo refuses to write while
     * any of them is empty.
     */
    private String 		strPkgName		= 	null;
    
    private String 		strPkgVer		= 	null;
    
    private String 		strDeviceInfo	=	null;
    
    /**
     * Absolute path under the app's private files directory, ending in a slash; the uploader scans
     * this same directory.
     */
    private String 		strCrashPath	=	null;
    
    private ErrorCatch(Context context){
    	try{
    		
    		mContext 	 = context;
    		// The previous handler is read before this object replaces it, so uncaughtException
    		// can still hand the crash on to it.
    		defaultHander = Thread.getDefaultUncaughtExceptionHandler();
    		Thread.setDefaultUncaughtExceptionHandler(this);
    		
    		// These fields are filled only after the handler is installed, so a crash in between
    		// is dropped by writeErrorInfo's emptiness check.
    		strPkgName		= 	getAppPackageName();
    		strPkgVer		= 	getAppVersionInfo();
    		strDeviceInfo	=	getDeviceInfo();
    		strCrashPath	=	mContext.getFilesDir().getAbsolutePath() + "/crash/";
    		
    		//创建目录
    		File file = new File(strCrashPath);
    		if(!file.exists()){
    			file.mkdirs();
    		}
    		
    		new Thread(){
    			@Override
    			public void run() {
    				// Files are handled in listFiles order, and any exception ends the whole pass,
    				// leaving the remaining files for the next start.
    				try{
    					File f = new File(strCrashPath);
    					if(f.exists()){
    						File[] files = f.listFiles();
    						
    						int nFileCount = files.length;
    						for(int i = 0; i < nFileCount ; i++){
    							if(files[i].isFile()){
    								
    								String strErrorInfo	=	readErrorInfo(files[i]);
    								
    								Log.d(TAG, "strCrashPath =" + strCrashPath );
    								Log.d(TAG, files[i].getName() );
    								Log.d(TAG, "进行反馈" + (i + 1) + "/" + nFileCount  );
    								Log.d(TAG, strErrorInfo );
    								
    								int nRequestId;
    								ResponseInfo responseInfo;
    								// readErrorInfo returns null when a read fails, so an
    								// unreadable file is treated like an empty one and deleted at
    								// once without being sent.
    								if(!TextUtils.isEmpty(strErrorInfo)){
    									
    									//执行一个同步请求,注意此时不能在UI线程中执行请求,否则会弹出不允许存取网络Exception
    									nRequestId	=	RequestBeanSys.doPostReportCrash(strErrorInfo, false, null);
    									responseInfo =	HttpRequestManager.getSyncResponse(nRequestId);
    									
        								Log.d(TAG, "responseInfo  =" + responseInfo );
        								if(responseInfo!=null){
        									Log.d(TAG, "responseInfo.getStatus()  =" + responseInfo.getStatus() );
        								}
        								
    									// Only a response whose status equals 200001 counts as
    									// delivered; a null response or any other status keeps the
    									// file, so it is sent again on the next launch.
    									if(responseInfo!=null && responseInfo.getStatus() == 200001){
    										//发送到umeng
    										MobclickAgent.reportError(mContext, strErrorInfo);
    							            files[i].delete();
    									}
    								
    								}else{
    									files[i].delete();
    								}
    								
    						        // The pause runs after every file, deleted empty ones
    						        // included, so N stored files take at least N seconds.
    						        Thread.sleep(1000);
    						        
    						        Log.d(TAG, "反馈" + (i + 1) + "/" + nFileCount + "结束" );
    							}
    						}
    					}
    				}catch(Exception ex){
    					Log.d(TAG, ex.toString() );
    				}
    			}
    		}.start();
    		
    	}catch(Exception ex){
    		Log.d(TAG, ex.toString() );
    	}
    }
    
   
    /**
     * 调用初始化ErrorCathch类,单例模式ErrorCathch的单例
     * @param content
     */
    public synchronized static void onError(Context content){
    	// Later calls keep the first instance whatever context they pass, and synchronized stops
    	// two threads from both building one and installing a handler.
    	if(errorCatch==null){
    		errorCatch =	new ErrorCatch(content);
    	}
    }
    
    /**
     * 未捕获的异常:写入文件(下次启动时上报),再交给系统默认的处理类
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
    	// The report is written to disk before delegating, since on Android the default handler
    	// ends the process and nothing after it would run.
    	writeErrorInfo(getExceptionContent(ex));
    	if (defaultHander != null) {
    		defaultHander.uncaughtException(thread, ex);
    	} else {
    		// 没有系统默认的处理类时(非Android主机)照常打印
    		ex.printStackTrace();
    	}
    }

    /**
     * 将错误信息写入文件
     * @param strError
     */
    public static void  reportError(String strError){
    	// Before onError has run there is no instance, and the text is dropped.
    	if(errorCatch!=null){
    		errorCatch.writeErrorInfo(strError);
    	}
    }
   
    
    
    /**
     * 自定义错误处理. 
     *  @param ex
     *  @return true:处理了该异常信息;否则返回false.
     */
    private boolean handleException(final Throwable ex) {
    	
    	
        if (ex == null) {
            return false;
        }else{
        	
        	new Thread(){
        		public void run() {
        		      // Toast needs a Looper on the calling thread, so this helper thread prepares
        		      // one and then loops, which keeps the thread alive to show the message.
        		      Looper.prepare();
        		      Toast.makeText(ApplicationData.getInstance().getApplicationContext(), "很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
        		      Looper.loop();
        		}
        	}.start();
        	
        	return true;
        }
		
    }
    
    /**
     * 将应用异常信息写入文件
     *  1,组装应用信息,读取当前包名+版本信息,硬件信息
     *  2,将异常信息封装成json写入文件
     *  @param strErrInfo
     */
    private void writeErrorInfo(String strErrInfo) {
    	
    	try{
    		
        	
        	if(TextUtils.isEmpty(strErrInfo)){
        		return;
        	}
        	
        	// Texts of 200 and 300 characters that share their first 149 after trimming get the
        	// same identifier, while a 150-character text is hashed whole.
        	String strExIdentifier	=	getExceptionIdentifier(strErrInfo);
        	
        	// getAppVersionInfo falls back to "Unknown" and getDeviceInfo always starts with
        	// "Android|", so in practice only an empty package name or an empty identifier stops
        	// the write.
        	if(TextUtils.isEmpty(strPkgName) || TextUtils.isEmpty(strPkgVer) || TextUtils.isEmpty(strDeviceInfo) || TextUtils.isEmpty(strExIdentifier)){
        		return;
        	}
        	
        	
        	//错误信息JSON对象
        	JSONObject param = new JSONObject();
        	param.put("appPackName",        strPkgName);
        	param.put("appVersion",         strPkgVer);
        	param.put("deviceInfo",         strDeviceInfo);
        	param.put("errorIdentifier",    strExIdentifier);//错误唯一标识
        	param.put("errorInfo",          strErrInfo);
        	
    		
            try {
                //当前文件名使用时间戳标识
                File file        =  new File(strCrashPath, System.currentTimeMillis()+".log");
                FileOutputStream outStream = new FileOutputStream(file,true);
                // getBytes uses the platform default charset, the same one the InputStreamReader
                // in readErrorInfo decodes with.
                outStream.write(param.toString().getBytes());
                outStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
    		
    		
    	}catch(Exception ex){
    		Log.d(TAG, ex.toString() );
    	}
    	
    	
    }
    
    /**
     * Reads a whole file in 4096-character chunks and returns null, never partial text, if opening
     * or reading throws.
     */
    public static String readErrorInfo(File file){
    	
    	String strRet	=	null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            StringBuilder builder = new StringBuilder();
            char[] data = new char[4096];
            int readSize = 0;
            while((readSize=reader.read(data))>0){
            	builder.append(data, 0, readSize);
            }
            strRet	=	builder.toString();
        } catch (Exception ex) {
        	Log.d(TAG, ex.toString() );
        }finally{
            try {
                if(reader!=null){
                    reader.close();
                }
            } catch (Exception ex) {
            	Log.d(TAG, ex.toString() );
            }
        }
        return strRet;
    }
    
    
    /**
     * Collects into one string the stack trace of ex and then, walking getCause, the trace of each
     * cause in turn.
     */
    private String getExceptionContent(Throwable ex){
    	Throwable cause	=	null;
        final Writer result     = new StringWriter();
        final PrintWriter printWriter   =   new PrintWriter(result);
        ex.printStackTrace(printWriter);
        cause   =   ex.getCause();
        while(cause!=null){
            cause.printStackTrace(printWriter);
            cause   = cause.getCause();
        }
        String strContent = result.toString();
        printWriter.close();
        return strContent;
    }
    
    /**
     * 取得异常的唯一标识,算法是:异常信息(去掉首尾空白后,超过150个字符时取前149个字符)的MD5摘要
     * @param strContent
     * @return
     */
    private String getExceptionIdentifier(String strContent){
    	
    	
    	String strIdentifier	=	"";
    	
    	// Because of the trim, leading or trailing whitespace does not change the identifier, and
    	// text of whitespace only gives the empty identifier, which writeErrorInfo rejects.
    	strContent	=	strContent.trim();
    	
    	if(TextUtils.isEmpty(strContent)){
    		return strIdentifier;
    	}
    	
    	if(strContent.length()>150){
    		strContent	=	strContent.substring(0, 149);
    	}
    	
        //计算摘要部分
        MessageDigest m;
        // If MD5 is unavailable the exception is ignored and the empty identifier is returned.
        try {
            m = MessageDigest.getInstance("MD5");
            m.reset();
            m.update(strContent.getBytes());
            StringBuilder strHex		=	new StringBuilder();
            for(byte b:m.digest()){
            	// 0x100 | (0xff & b) forces three hex digits so the leading one can be dropped: b
            	// = 0x0A gives 0x10A, then "10a", then "0A". The sixteen digest bytes make a
            	// 32-character uppercase identifier.
            	strHex.append(Integer.toHexString(0x100 | (0xff & b)).substring(1).toUpperCase(Locale.getDefault())); 
            }
            strIdentifier	=	strHex.toString();
            
        } catch (Exception ex) {
        	
        }
        
        Log.d(TAG, strIdentifier);
        
        return strIdentifier;
        
    }
    
    /**
     * Returns "" if the lookup throws, and that empty name then blocks every writeErrorInfo call.
     */
    private String getAppPackageName(){
    	String strPkgName	=	"";
    	try{
    		PackageManager pm	= mContext.getPackageManager();
            PackageInfo 	pi	= pm.getPackageInfo(mContext.getPackageName(), 0);
            strPkgName	=	pi.packageName;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return strPkgName;
    }
    
    private String getAppVersionInfo(){
    	String strVersionInfo	=	"Unknown";
		try {
			PackageManager pm	= mContext.getPackageManager();
		    PackageInfo 	pi	= pm.getPackageInfo(mContext.getPackageName(), 0);
		    strVersionInfo	=	pi.versionCode + "|" + pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strVersionInfo;
    }
    
    private  String getDeviceInfo(){
    	
    	
    	
    	String strScreenSize	=	null;
    	String strMac			=	null;
    	String strImei			=	null;
    	String strSimNum		=	null; 
    	String strSecureId		=	null; 
    	
    	// If one service query throws, the values gathered before it are kept, those after it stay
    	// null, and null values are simply left out below.
    	try{
    		
    		DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            strScreenSize	=	dm.widthPixels + "x" + dm.heightPixels;
            
    		WifiManager wifiMgr = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = (wifiMgr == null) ? null : wifiMgr.getConnectionInfo();  
            if (null != info) {  
            	strMac =  info.getMacAddress();   
            }  
            
            TelephonyManager mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);  
            if(mTm!=null){
            	strImei = mTm.getDeviceId();       
            	strSimNum = mTm.getSimSerialNumber();
            }
            strSecureId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

    	}catch(Exception ex){
    		Log.d(TAG, ex.toString() );
    	}
    	
    	// Fields are joined with "|" and each optional value is appended only when non-empty, so
    	// positions after the release are not fixed: on a device without a SIM serial, ANDROID_ID
    	// moves one place left.
    	StringBuilder builderName		=	new StringBuilder();
    	
    	//系统名称|品牌|主板|型号|系统版本
        builderName.append("Android" + "|" + Build.BRAND + "|" +  Build.BOARD +  "|" + Build.MODEL
    					+ "|" + Build.VERSION.RELEASE);
        
    	//屏幕尺寸
    	if(!TextUtils.isEmpty(strScreenSize)){
    		builderName.append("|" + strScreenSize);
    	}
    	
    	//IMEI
    	if(!TextUtils.isEmpty(strImei)){
    		builderName.append("|" + strImei);
    	}
    	//SimNum
    	if(!TextUtils.isEmpty(strSimNum)){
    		builderName.append("|" + strSimNum);
    	}
    	//ANDROID_ID
    	if(!TextUtils.isEmpty(strSecureId)){
    		builderName.append("|" + strSecureId);
    	}
    	//Mac
    	if(!TextUtils.isEmpty(strMac)){
    		builderName.append("|" + strMac);
    	}
    	
    	return builderName.toString();
    }
    
}
