/*
 * Static helpers that read device and environment facts through Android system services and
 * perform a few small device actions. getIdentifyInfo builds a hashed device identity once and
 * caches it in a file under the UtilRes root path, so later calls read that file instead of
 * recomputing. Several telephony, package and settings lookups catch exceptions, print them and
 * return a default such as an empty string, while the ringtone, vibrator, screen-size and network
 * helpers do not catch. PageCount builds on getScreenWidth, and isRoot builds on getPackageInfo.
 */
package com.pellerex.homi.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.pellerex.homi.common.app.ApplicationData;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class UtilDevice {

	/**
     * 由多个标识加密生成
     */
    public static String getIdentifyInfo(Context context) {
		String strDeviceIdentity = "";
		
		// A cached identity file takes precedence, so once it is written the value stays fixed
		// even if the MAC, IMEI or screen size later change.
		File file = new File(UtilRes.getRootPath() + "/homi/" + "device");
		if (file.exists()) {
			strDeviceIdentity = UtilRes.readFile(UtilRes.getRootPath() + "/homi/" + "device");
			
		} else{
		    WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	        
	        WifiInfo info = (wm == null) ? null : wm.getConnectionInfo();

	        String strMac = ((info == null) ? "" : info.getMacAddress());

	        if (strMac == null) {
	        	strMac = "";
	        }
	        TelephonyManager mTm = (TelephonyManager) context
	                .getSystemService(Context.TELEPHONY_SERVICE);
	        
	        String strImei = ((mTm == null) ? "" : mTm.getDeviceId());

	        if (mTm != null) {
	        	mTm.getSimSerialNumber();
	        }
	        if (strImei == null) {
	        	strImei = "";
	        }

	        String strSecureId = Settings.Secure.getString(context.getContentResolver(),
	                Settings.Secure.ANDROID_ID);

	        if (strSecureId == null) {
	        	strSecureId = "";
	        }
	        
	        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
	        WindowManager localWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	        localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
	        
	        String strScreenSize = localDisplayMetrics.widthPixels + "x" + localDisplayMetrics.heightPixels;
	        
	        String strModel = android.os.Build.MODEL;
	        
	        String strPersonProp = "";
	        
	        // Chooses one identifier in priority order: the Wi-Fi MAC when non-empty, else the
	        // IMEI, else the secure Android ID, which may itself be empty.
	        if (!TextUtils.isEmpty(strMac)) {
	        	strPersonProp = strMac;
	        } else if (!TextUtils.isEmpty(strImei)) {
	        	strPersonProp = strImei;
	        } else {
	        	strPersonProp = strSecureId;
	        }
	        
	        // The hash input joins the chosen identifier, the screen size such as 1080x1920, and
	        // the model string with no separators between them.
	        strDeviceIdentity = UtilComm.MD5(strPersonProp + strScreenSize + Build.MODEL);
	        
	        byte[] bs = strDeviceIdentity.getBytes();
	        
	        // Persists the hash so the file branch above returns it on every later call.
	        UtilRes.writeDataToSdcard(bs, "/homi/", "device", false);
		}
		
		return strDeviceIdentity;
	}
	
	/**
	 * 获取本机号码
	 * @return  null or ""   获取失败
	 */
	public static String getPhoneNumber(Context context){
		
		// Stays empty only if the lookup throws; a null from getLine1Number is passed back as is.
		String phoneNumber = "";
		
		     try {
		          TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   
		          
		          phoneNumber = tm.getLine1Number(); 
		    }catch (Exception e) {
		        e.printStackTrace();
		    }   
		     
		    return phoneNumber;
	}
	
	public static String getIMEI(Context context){
		
		String phoneIMEI = "";
		
		     try {
		          TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   
		          
		          phoneIMEI = tm.getDeviceId(); 
		    }catch (Exception e) {
		        e.printStackTrace();
		    }   
		     
		    return phoneIMEI;
	}
	
	public static String getIMSI(Context context){
		
		String phoneIMSI = "";
		
		    try {
		          TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);   
		          
		          phoneIMSI = tm.getSubscriberId(); 
		    }catch (Exception e) {
		        e.printStackTrace();
		    }   
		     
		    return phoneIMSI;
	}
	
	public static String getPhoneModel(){
		
		String phoneModel = "";
		
		try {
			 phoneModel = Build.BRAND + Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return phoneModel;
	}
	
	public static String getSDK(){
		
		String sdkVer = "";
		
		try {
			sdkVer = android.os.Build.VERSION.RELEASE; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sdkVer;
	}
	
	public static String getVersionCode(Context mContext) {
        String versionCode = "";
        // A null context returns the empty string without touching the package manager.
        if (mContext == null) return versionCode;
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packInfo;
            packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            // The result is the versionName string, not the integer version code.
            versionCode = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
	
	public static void setBackLight(Activity activity,int percent){
		
		try {
			WindowManager.LayoutParams lp = activity.getWindow().getAttributes();  
			// Maps a percentage onto the window brightness range 0 to 1, so 50 becomes 0.5; only
			// this activity's window changes, not the system setting.
			lp.screenBrightness =  (float) (percent * 0.01);
			
			activity.getWindow().setAttributes(lp); 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static int getSystemBrightness(Context context){
		
		// The default of 5 is returned only when the brightness setting cannot be found.
		int p = 5;
		
		try {
			p = android.provider.Settings.System.getInt(
					context.getContentResolver(), 
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
			// Scales the 0 to 255 system value to a percentage with integer division, e.g. 128 *
			// 100 / 255 = 50.
			p = p  * 100 / 255;
		} catch (Settings.SettingNotFoundException ex) {
			ex.printStackTrace();
		}
		
		return p;
		
	}
	
	public static int getScreenWidth(Context context){
		
		int screenWidth = 0;
		
		DisplayMetrics dm = new DisplayMetrics();
		
        dm = context.getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		
		return screenWidth;
	}
	
	public static int getScreenHeight(Context context){
		
		int screenHeight = 0;
		
		DisplayMetrics dm = new DisplayMetrics();
		dm = context.getApplicationContext().getResources().getDisplayMetrics();
		screenHeight = dm.heightPixels;
		
		return screenHeight;
	}
	
	public static int getPixel(Context context, int dip) {
		
		  float scale = context.getResources().getDisplayMetrics().density;
		  // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 3 dip at density 1.5
		  // gives 4.5 + 0.5 = 5.
		  return (int) (dip * scale + 0.5);
	 }
	
	public static void playSystemRingtone(Context context){
		
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(context, notification);
		r.play();
	}
	
	public static void playVibrator(Context context, long milliseconds){
		
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); 
		vibrator.vibrate(milliseconds);
	}
	
	/**
	 * 获得运营商信息
	 */
	 public static String getProvidersName(Context context){
		 
		 // This default name is kept when there is no telephony service, the subscriber ID is
		 // empty, or it starts with none of the four checked prefixes.
		 String strProvidersName = "无";
 		
			try {
				TelephonyManager mTm = (TelephonyManager) context
				        .getSystemService(Context.TELEPHONY_SERVICE);
				
				if(mTm != null) {
					String strImsi = mTm.getSubscriberId();
					if(!TextUtils.isEmpty(strImsi)) {
						// Two prefixes map to the same carrier name; each of the other two maps to
						// its own name.
						if(strImsi.startsWith("46000") || strImsi.startsWith("46002")){
							   strProvidersName = "中国移动";
						}else if(strImsi.startsWith("46001")){
							   strProvidersName = "中国联通";
						}else if(strImsi.startsWith("46003")){
							   strProvidersName = "中国电信";
						}
					}
				
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		   return strProvidersName;
	}
	 
	 public static String getMac(Context context) {
		 WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    	 WifiInfo info = (wm == null) ? null : wm.getConnectionInfo();
	     String strMac = ((info == null) ? "" : info.getMacAddress());
	     if (strMac == null) {
		        	strMac = "";
		 	}
	     return strMac;
	 }

	 /**
	  * Reports root when any of a fixed list of four package names is installed, or else when a
	  * file can be created under /data/data; a successfully created probe file is deleted at once.
	  */
	 public static boolean isRoot(Context paramContext) {
		 boolean bIsRoot = false;
		 File localFile = new File("/data/data/root");
		 try {
			 ArrayList<String> listPkg = new ArrayList<String>();
			 listPkg.add("eu.chainfire.supersu");
			 listPkg.add("eu.chainfire.supersu.pro");
			 listPkg.add("com.noshufou.android.su");
			 listPkg.add("com.miui.uac");
			 for ( int i = 0 ; i < listPkg.size() ; i++ ) {
				 if (getPackageInfo(paramContext, listPkg.get(i)) != null) {
					 bIsRoot = true;
					 break;
				 }
			 }
			 if (!bIsRoot) {
				 // Creating this file is expected to fail without elevated rights; a thrown
				 // exception or a missing file leaves the result false.
				 localFile.createNewFile();
				 if (localFile.exists()) {
					 localFile.delete();
					 bIsRoot = true;
				 }
			 }
		 } catch (Exception e) {
			 e.printStackTrace();
		 }
		 return bIsRoot;
	 }
	 
	 public static PackageInfo getPackageInfo(Context paramContext, String paramString) {
		 PackageInfo packageInfo = null;
		 try {
			 // The lookup exception is caught, so an uninstalled package yields null; isRoot
			 // relies on that null to mean not present.
			 packageInfo = paramContext.getPackageManager().getPackageInfo(paramString, PackageManager.GET_SIGNATURES);
		 } catch ( Exception e ) {
			 e.printStackTrace();
		 }
		 return packageInfo;
	 }
	 
	 public static int PageCount(Context mContext){
			 int PageCount;
				// Picks a page size from screen width in pixels: above 480 gives 32, 301 to 480
				// gives 24, and 300 or less gives 18.
				if(UtilDevice.getScreenWidth(mContext) > 480){
					PageCount = 32;
				}else if(UtilDevice.getScreenWidth(mContext) > 300){
					PageCount = 24;
				}else{
					PageCount = 18;
				}
			return PageCount;
		}
	 
	 public static boolean isWifiActive(Context icontext) {
			Context context = icontext.getApplicationContext();
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity != null) {
				NetworkInfo[] info = connectivity.getAllNetworkInfo();
				if (info != null) {
					for (int i = 0; i < info.length; i++) {
						// Matches on the type name text WIFI and requires that network to be
						// connected, not merely available.
						if (info[i].getTypeName().equals("WIFI")
								&& info[i].isConnected()) {
							return true;
						}
					}
				}
			}
			return false;
		}
	 
	 public static boolean hasSDCard() {
			String status = Environment.getExternalStorageState();
			if (status.equals(Environment.MEDIA_MOUNTED)) {
				return true;
			} else
				return false;
		}
	 
		public static String getNetWorkType() {
	 
			String Type;
			// Uses the global application context, so callers need no context of their own.
			Context context = ApplicationData.getInstance().getApplicationContext();
			ConnectivityManager connectMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInf = connectMgr.getActiveNetworkInfo();
			// Any active network whose type is not Wi-Fi, including ethernet, is reported with the
			// mobile network label.
			if (networkInf.getType() == ConnectivityManager.TYPE_WIFI) {
				Type = "WIFI";
			} else {
				Type = "移动网络";
			}
	 
			return Type;
		}
}
