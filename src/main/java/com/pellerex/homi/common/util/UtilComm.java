/*
 * Static helpers for an Android app: file and Logcat logging, MD5 hashing, string checks, date and
 * relative-time text, network and proxy status, system intents (camera, gallery, crop, share, APK
 * install), the exit dialog, notifications, mood lookups and distance formatting. Most methods
 * stand alone, but the date helpers feed each other: formatDate turns millisecond text into a
 * pattern, and countDays counts days between two strings parsed with ConstantsDate.DF_NORMAL_DATE.
 * The static nm field is set by showNotification and read by closeNotification, so
 * closeNotification cancels nothing until a notification has been shown. Mood helpers read each
 * mood's record through MoodConfigInfoDao.
 */
package com.pellerex.homi.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Proxy;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pellerex.homi.R;
import com.pellerex.homi.common.app.ApplicationData;
import com.pellerex.homi.common.app.CurrentUserInfo;
import com.pellerex.homi.common.constants.ConstantsDate;
import com.pellerex.homi.common.db.ChatFriendInfoDao;
import com.pellerex.homi.common.db.CommonInfoDao;
import com.pellerex.homi.common.db.MoodConfigInfoDao;
import com.pellerex.homi.common.db.TalkInfoDao;
import com.pellerex.homi.common.db.UpdataTimeInfoDao;
import com.pellerex.homi.common.db.UserSettingInfoDao;
import com.pellerex.homi.common.http.HttpRequestManager;
import com.pellerex.homi.common.socket.SocketServer;
import com.pellerex.homi.model.chat.ChatFriendInfo;
import com.pellerex.homi.model.chat.TalkInfo;
import com.pellerex.homi.model.other.NetworkInfo;
import com.pellerex.homi.model.other.UserSettingInfo;
import com.pellerex.homi.view.StartActivity;
import com.pellerex.homi.view.chat.ChatMsgActivity;
import com.pellerex.homi.view.dialog.CustomDialog;
import com.pellerex.homi.view.dialog.CustomProgressdialog;
import com.pellerex.homi.view.message.MessageCenterActivity;
import com.pellerex.homi.view.message.ReceivingMoodActivity;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilComm {
	/**
	 * Used only by getMD5; MD5() and getMD5Str pass the algorithm name as a literal instead.
	 */
	private static final String HASH_ALGORITHM = "MD5";
	/**
	 * Base 36 uses every digit and lowercase letter, so generate() produces short alphanumeric
	 * keys.
	 */
	private static final int RADIX = 10 + 26; // 10 digits + 26 letters
	/**
	 * Radius in kilometres, so the haversine results in getDistanceStr and Count2m are kilometres
	 * before any scaling.
	 */
	private static double EARTH_RADIUS = 6378.137;
	/**
	 * Holds the manager from the most recent showNotification call; closeNotification checks it
	 * for null, so it does nothing before the first notification.
	 */
	static NotificationManager nm = null;
	/**
	 * Replaced with a fresh instance on every showNotification call.
	 */
	static Notification notification = null;

	/**
	 * The body is empty, so messages passed here are discarded, although callers still build the
	 * message strings; use LogCat or DLog for output you can see.
	 */
	public static void log(String message) {
	}

	/**
	 * 将日志追加写入hominglog文件
	 */
	public static void DLog(String tag, String Message) {
		// Any failure, such as an unwritable directory, is printed and swallowed, so logging never
		// throws to the caller.
		try {
			File file;
			// SD卡可写时写入SD卡，否则写入内部存储
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
					&& Environment.getExternalStorageDirectory().canWrite()) {
				// The file sits in the root of external storage and is shared by every call.
				file = new File(Environment.getExternalStorageDirectory(), "hominglog");
			} else {
				// Used when external storage is not mounted or cannot be written.
				file = new File(ApplicationData.getDataRootPath(), "hominglog");
			}
			// The true flag opens the file in append mode, so entries pile up across runs; nothing
			// here trims the file.
			FileOutputStream outStream = new FileOutputStream(file, true);
			try {
				// Each entry is a timestamp, the tag and the message joined by " - " and ended
				// with CRLF.
				String strLog = DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date()).toString()
						+ " - " + tag + " - " + Message + "\r\n";
				// getBytes() with no argument encodes with the platform default charset.
				outStream.write(strLog.getBytes());
			} finally {
				// The finally block closes the stream even when the write throws.
				outStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void log(String TAG, String message) {
	}

	/**
	 * 输出到Logcat
	 */
	public static void LogCat(String tag, String msg) {
		// Everything goes out at info level, whatever the message.
		android.util.Log.i(tag, msg);
	}

	/**
	 * toast
	 * 
	 * @param context
	 * @param content
	 */
	public static void showToast(Context context, String content,
			boolean longTime) {
		// A null message is ignored, but an empty string still shows an empty toast.
		if (content != null) {
			Toast.makeText(context, content,
					longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Returns null when the charset name is not supported, because encoded keeps its initial
	 * value.
	 */
	public static String base64encode(String str, String charset) {
		String encoded = null;
		try {
			encoded = Base64.encode(str.getBytes(charset));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return encoded;
	}



	/**
	 * Each char is narrowed to a byte by a cast, so only chars below 256 hash as themselves: 'A'
	 * (0x41) stays 0x41, while U+4E2D keeps just its low byte 0x2D. Returns 32 lowercase hex
	 * digits, or "" if MD5 cannot be obtained.
	 */
	public static String MD5(String inStr) {
		MessageDigest md5 = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		char[] charArray = inStr.toCharArray();
		byte[] byteArray = new byte[charArray.length];

		for (int i = 0; i < charArray.length; i++)
			byteArray[i] = (byte) charArray[i];
		byte[] md5Bytes = md5.digest(byteArray);
		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			// Masking with 0xff turns a signed byte such as -1 into 255, and the zero pad keeps
			// two digits per byte, e.g. 0x0a gives "0a" rather than "a".
			int val = ((int) md5Bytes[i]) & 0xff;
			if (val < 16)
				hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}

	/**
	 * Hashes the UTF-8 bytes and returns 16 uppercase hex characters taken from the middle of the
	 * 32-digit digest; null or empty input returns null.
	 */
	public static String getMD5Str(String str) {
		if (!TextUtils.isEmpty(str)) {
			MessageDigest messageDigest = null;
			try {
				messageDigest = MessageDigest.getInstance("MD5");
				messageDigest.reset();
				messageDigest.update(str.getBytes("UTF-8"));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
				// A missing MD5 implementation ends the whole process.
				System.exit(-1);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			byte[] byteArray = messageDigest.digest();
			StringBuffer md5StrBuff = new StringBuffer();

			for (int i = 0; i < byteArray.length; i++) {
				// toHexString drops leading zeros, so single-digit values get a "0" in front to
				// keep every byte at two characters.
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
					md5StrBuff.append("0").append(
							Integer.toHexString(0xFF & byteArray[i]));
				else
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
			// substring(8,24) keeps characters 8 through 23, which are digest bytes 4 to 11;
			// uppercasing only changes the letters a-f.
			return md5StrBuff.substring(8,24).toString().toUpperCase(Locale.getDefault());
		}
		return null;
	}

	public static boolean limitSpecialCharacters(String str) {
		// matches() must cover the whole string: one or more ASCII letters, digits, underscores or
		// CJK ideographs in U+4E00–U+9FA5. So true means the string has no other characters, and
		// "" returns false.
		String regEx = "[a-zA-Z0-9_\\u4e00-\\u9fa5]+$"; // 表示字母,数字,下划线,汉字
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.matches();
	}

	public static boolean EmailFormat(String eMail) {
		Pattern pattern = Pattern
				.compile("[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-zA-Z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z0-9](?:[a-zA-Z0-9-]*[a-zA-Z0-9])?");
		Matcher mc = pattern.matcher(eMail);
		return mc.matches();
	}

	/**
	 * 验证是否有中文
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isHaveChina(String str) {
		// Checks one char at a time and stops at the first CJK ideograph in U+4E00–U+9FA5; an
		// empty string returns false.
		for (int i = 0; i < str.length(); i++) {
			char ss = str.charAt(i);
			boolean s = String.valueOf(ss).matches("[\u4E00-\u9FA5]");
			if (s) {
				return true;
			}
		}
		return false;
	}

	public static boolean checkBlank(String str) {
		Pattern pattern = Pattern.compile("[\\s]+");
		Matcher matcher = pattern.matcher(str);
		boolean flag = false;
		// Only the first find() affects the result; the loop just uses up the remaining matches.
		// "a b" gives true and "" gives false.
		while (matcher.find())
			flag = true;
		return flag;
	}

	public static boolean isHtmlLink(String s) {
		String s1 = s.toLowerCase(Locale.getDefault());
		return s1.length() >= 10 && (s1.indexOf("http://") != -1 || s1.indexOf("https://") != -1);
	}

	public static boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isNum(String ss) {
		for (int i = 0; i < ss.length(); i++) {
			char ch = ss.charAt(i);
			// Only ASCII '0'–'9' (48–57) pass, so signs, decimal points and full-width digits
			// fail. An empty string returns true because the loop never runs.
			if (!(ch >= 48 && ch <= 57))
				return false;
		}

		return true;
	}

	public static boolean isNotOnlyLineFeeds(String ss) {
		// Only '\n' and ' ' are removed, so tabs and '\r' count as content: "\r\n" returns true
		// and " \n " returns false.
		String s = ss.replace("\n", "");
		s = s.replace(" ", "");
		if (s.length() == 0)
			return false;
		return true;
	}

	/**
	 * 是否只有空白字符
	 */
	public static boolean isBlank(String str) {
		// trim() drops every char up to U+0020, so tabs and CR count as blank here, unlike in
		// isNotOnlyLineFeeds; null input throws.
		return str.trim().length() == 0;
	}

	/**
	 * 是否只有换行（和空格）
	 */
	public static boolean isNewline(String str) {
		// Also true for "", since isNotOnlyLineFeeds returns false for empty input.
		return !isNotOnlyLineFeeds(str);
	}

	/**
	 * 获取当前版本的VersionCode
	 * 
	 * @param _context
	 * @return
	 */
	public static int getVersionCode(Context _context) {
		// -1 is returned when the package info cannot be read.
		int code = -1;
		try {
			PackageInfo pinfo = _context.getPackageManager().getPackageInfo(
					_context.getPackageName(), 0);
			code = pinfo.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	public static String getVersionName(Context _context) {
		// Stays "" if reading the package info throws.
		String versionName = "";
		try {
			PackageInfo pinfo = _context.getPackageManager().getPackageInfo(
					_context.getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 获取当前年月日时分秒
	 * 
	 * @return
	 */
	public static String getCurrentDateTime() {
		// 获取当前日期
		Date date = new Date();
		// Builds a new Date on every call; the pattern comes from ConstantsDate.
		String current_time = ConstantsDate.DF_NORMAL.format(date);
		return current_time;
	}

	public static String getCurrentTime() {
		// 获取当前日期
		Date date = new Date();
		// 24-hour "HH:mm" in the device locale, with a new formatter on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm",Locale.getDefault());
		String current_time = sdf.format(date);
		return current_time;
	}

	public static String getCurrentDate() {
		// 获取当前日期
		Date date = new Date();
		String current_time = ConstantsDate.DF_NORMAL_DATE.format(date);
		return current_time;
	}

	/**
	 * 获取网络设置 连接方式 端口
	 * 
	 * @return
	 */
	public static NetworkInfo getNetworkInfo() {
		// Returned even when an exception is caught, holding whatever it had been set to before
		// the failure.
		NetworkInfo myNetworkInfo = new NetworkInfo();
		try {
			ConnectivityManager manager = (ConnectivityManager) ApplicationData
					.getInstance().getApplicationContext()
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			android.net.NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			// Counts as connected only when an active network exists and is both available and
			// connected; otherwise just the connected flag is set, to false.
			if (networkInfo != null && networkInfo.isAvailable()
					&& networkInfo.isConnected()) {
				myNetworkInfo.setConnectToNetwork(true);
				if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					// Wi-Fi
					myNetworkInfo.setProxy(false);
					// For Wi-Fi the proxy name field gets the network type name, and no proxy is
					// recorded.
					myNetworkInfo.setProxyName(networkInfo.getTypeName());
				} else {
					// 判断是否用代理访问网络, 除Wi-Fi外的所有方式都有可能使用代理访问网络.
					// 使用代理时, 通过getDefaultHost返回代理服务器的主机名或IP地址.
					String proxyHost = Proxy.getDefaultHost();
					// Proxy.getDefaultHost is the device-wide proxy setting; null means no proxy
					// is configured.
					if (proxyHost != null) {
						// 使用代理.
						myNetworkInfo.setProxy(true);
						myNetworkInfo.setProxyHost(proxyHost);
						myNetworkInfo.setProxyPort(Proxy.getDefaultPort());
					} else {
						// 不使用代理.
						myNetworkInfo.setProxy(false);
					}
					// On non-Wi-Fi networks the proxy name holds the network's extra info string,
					// whether or not a proxy is used.
					myNetworkInfo.setProxyName(networkInfo.getExtraInfo());
				}
			} else {
				myNetworkInfo.setConnectToNetwork(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myNetworkInfo;
	}



	/**
	 * 重新计算ListView的高度(解决ScrollerView内置ListView)高度出现空白或卡顿
	 * 说明：前提条件是ListView以外的控件高度已固定，ListView只显示每个Item的高度
	 * @param listView
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView,Context mContext) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Nothing happens without an adapter. Each row is built fresh through getView with no
		// convertView, and measure(0,0) passes UNSPECIFIED specs, so each row reports its natural
		// height.
		if (listAdapter != null) {
			int num  = listAdapter.getCount();
			int totalHeight = 0;
			for (int i = 0; i < num; i++) {
				View listItem = listAdapter.getView(i, null, listView);
				// 计算子项View 的宽高
				listItem.measure(0, 0);
				// 统计所有子项的总高度
				totalHeight += listItem.getMeasuredHeight();
				UtilComm.log("计算ListView的高度params.height   ＝" + totalHeight);
			}

			// The final height is the sum of the rows plus one divider between each pair: 3 rows
			// of 100px with 2px dividers give 300 + 2*2 = 304.
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
			UtilComm.log("计算ListView的高度params.height   ＝" + params.height);
			listView.setLayoutParams(params);

		}
	}
	
	/**
	 * 转换文件大小
	 * @param fileS
	 * @return
	 */
	public static String formetFileSize(long fileS) {
		// Always two decimals, even for bytes: 512 gives "512.00 B".
		DecimalFormat df = new DecimalFormat("0.00");
		String fileSizeString = "";
		// Zero or negative sizes give "0 KB". The limits are binary, so 1024 gives "1.00 KB", 1536
		// gives "1.50 KB" and 1048576 gives "1.00 M".
		if (fileS <= 0) {
			fileSizeString = "0 KB";
		} else if (fileS < 1024) {
			fileSizeString = df.format((double) fileS) + " B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024) + " KB";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576) + " M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824) + " G";
		}
		return fileSizeString;
	}
	
	public static void installApk(Activity activity, String saveFile){		
	    File file = new File(saveFile);	    
	    if(file.exists()){	    	
	    	Intent intent = new Intent();
	        // NEW_TASK lets the installer open in its own task.
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        intent.setAction(android.content.Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.fromFile(file),
	                "application/vnd.android.package-archive");
	        activity.startActivity(intent);
	    }else{
	    	UtilComm.showToast(activity, activity.getString(R.string.download_fail),false);
	    }
	}
	/**
	 * 切换全屏状态
	 * 
	 * @param _activity
	 * @param isFullScreen
	 *            当前是否全屏，true则退出全屏，false则进入全屏
	 */
	public static void setFullScreen(Activity _activity, boolean isFullScreen) {
		try {
			// The flag says whether the window is full screen now: true leaves full screen, false
			// enters it. Each branch clears the opposite flag before adding its own, so the two
			// flags are never set together.
			if (isFullScreen) {
				_activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				_activity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			} else {
				_activity.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				_activity.getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			_activity.getMenuInflater();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	public static void hiadActivity(Context activity) {
		// 返回桌面
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Opens the home screen. NEW_TASK is required because the Context passed in need not be an
		// Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		activity.startActivity(intent);
	}

	public static void exitDialog(final Activity activity) {
		String str = "是否退出软件？";
		// When an app update is downloading, the prompt warns that exiting will cancel the update.
		if (CurrentUserInfo.isDownLoadApp) {
			str = "退出将取消软件更新";
		}
		final CustomDialog dialog = new CustomDialog(activity);
		View view = View.inflate(activity, R.layout.dialog_mood_user_layout,
				null);
		final TextView tv_content = (TextView) view
				.findViewById(R.id.dialog_mood_user_layout_tv_description);
		tv_content.setText(str);
		final Button b_space = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_space);
		b_space.setText(R.string.yes);
		// Yes tears down in order: notifications, the SocketServer service, login state, the
		// stored user record, download notifications, the exit_normal flag, then finish() and
		// killing the process. Nothing after killProcess runs, so state that must persist has to
		// be saved before it.
		b_space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancels only the ids 100000 and 10000, and only if a notification has been shown
				// in this process.
				UtilComm.closeNotification();
				Intent intent = new Intent(activity, SocketServer.class);
				activity.stopService(intent);
				CurrentUserInfo.getInstance().setLogin(false);
				CommonInfoDao commonDatabase = CommonInfoDao.getInstance();
				// The stored record is deleted only when a user is loaded; the id is passed as
				// text.
				if (CurrentUserInfo.getInstance().getUserInfo() != null) {
					int strUserId = CurrentUserInfo.getInstance().getUserInfo()
							.getUserId();
					commonDatabase.delete(strUserId + "", "yes", "email",
							strUserId + "");
				}
				if (CurrentUserInfo.isDownLoadApp) {
					NotificationManager notificationManager = (NotificationManager) activity
							.getSystemService(Context.NOTIFICATION_SERVICE);
					// Clears every notification from this app, including the download progress
					// one.
					notificationManager.cancelAll();
				}
				SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(ApplicationData.getInstance());

				// Saved before the process is killed further down in this handler.
				helper.saveBoolean("exit_normal",true);


				activity.finish();
				ActivityManager activityManager = (ActivityManager) activity
						.getSystemService(Context.ACTIVITY_SERVICE);
				// The activity is finished first, then the process ends by killing its own pid.
				activityManager.restartPackage(activity.getPackageName());
				android.os.Process.killProcess(android.os.Process.myPid());

			}
		});
		final Button b_cancel = (Button) view
				.findViewById(R.id.dialog_mood_user_layout_b_cancel);
		b_cancel.setText(R.string.no);
		b_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No just closes the dialog and leaves the app running.
				dialog.dismiss();
			}
		});
		dialog.setView(view);
		dialog.show();
	}


	

	/**
	 * edittext填写的输入时所携带的文件类型 将其变为标准的html格式 <img src='xxx'/>
	 * 
	 * @param dataStr
	 * @return
	 */
	public static String toHtml(Spanned dataStr) {
		// Html.toHtml output has every tag removed except ones beginning with "br" or "img".
		// Decimal numeric entities are then turned back into characters, for example "&#20320;"
		// becomes the single character it encodes. Named entities stay as text. Any exception
		// returns "".
		try {
			String str = Html
					.toHtml(dataStr)
					.replaceAll("<(?!br|img)[^>]+>", "").trim();
			
			int start = 0;
			int end = 0;

			StringBuffer buffer = new StringBuffer();

			// Each pass finds the first "&#" left in str, copies the text before it, parses the
			// digits up to ";" in base 10 and appends the char. A hex entity such as "&#x41;"
			// fails parseInt, so the whole method returns "". Example: "a&#66;c" appends "a" then
			// 'B', leaves "c", and the next pass appends "c", giving "aBc".
			while (start != -1) {

				start = str.indexOf("&#", 0);
				if (start != -1) {
					end = str.indexOf(";", start) + 1;
					if (start != 0) {
						buffer.append(str.substring(0, start));
					}
					int letter = Integer.parseInt(
							str.substring(start + 2, end - 1), 10);
					// The cast to char keeps only the low 16 bits of the parsed number.
					buffer.append(Character.valueOf((char) letter).toString());
					// When the entity ends the string, the loop stops; otherwise str is cut down
					// to the rest for the next pass.
					if (end != str.length()) {
						str = str.substring(end, str.length());
					} else {
						start = -1;
					}

				} else {
					// With no entity left, the remainder is appended, and start is already -1, so
					// the loop ends.
					if (str.length() > 0) {
						buffer.append(str);
					}
				}
			}


			return buffer.toString();
		} catch (Exception e) {

			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 将带有html样式的字符串，转换为imageloader 显示的spanned<img />型
	 * 
	 * @param activity
	 * @param str
	 * @return Spanned
	 */
	public static Spanned fromHtml(Activity activity, String str) {
		// The reverse of toHtml: every char above 0xFF becomes a decimal entity, so "中" (20013)
		// becomes "&#20013;". Html.fromHtml then sees only Latin-1 text, and img tags are resolved
		// by getImageGetter. Any exception returns null.
		try {
			char[] utfBytes = str.toCharArray();
			StringBuffer buffer = new StringBuffer();
			for (int byteIndex = 0; byteIndex < utfBytes.length; byteIndex++) {
				char charByte = utfBytes[byteIndex];
				if (charByte > 0xFF || charByte < 0) {
					// Despite its name, hexB holds the decimal value of the char.
					String hexB = Integer.toString(utfBytes[byteIndex]);
					if (hexB.length() <= 2) {
						hexB = "00" + hexB;
					}
					buffer.append("&#" + hexB + ";");
				} else {
					buffer.append(charByte);
				}
			}
			String content = buffer.toString();
			return Html.fromHtml(content, getImageGetter(activity), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * 根据img的source中"/"之前的资源id获取Drawable
	 *
	 * @return
	 */
	public static Html.ImageGetter getImageGetter(final Activity activity) {
		Html.ImageGetter imageGetter = new Html.ImageGetter() {
			public Drawable getDrawable(String source) {
				// The img source must start with a decimal resource id followed by "/", e.g.
				// "123/x" loads drawable 123. A source with no "/" throws inside Html.fromHtml,
				// which makes fromHtml return null.
				int start = source.indexOf("/");
				String s = source.substring(0, start);
				int id = Integer.parseInt(s);
				Drawable d = activity.getResources().getDrawable(id);
				// Bounds set to the intrinsic size make the image span draw at its natural size.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		};
		return imageGetter;
	}
	/**
	 * 获取系统相机
	 * @param activity 用于启动图片选择Activity
	 * @param code 不能小于0
	 */
	public static void getSystemCamera(final Activity activity,	final int code) {
		// 启动相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		// The result comes back to the activity's onActivityResult under this request code.
		activity.startActivityForResult(intent, code);
	}

	public static void chooseMapType(final Activity activity, final int code,
			String title) {
		final int requestCode = code;
		// The items are album, camera and cancel. Album uses requestCode and camera uses
		// requestCode+1, so the caller's onActivityResult must handle both codes; cancel just
		// closes the dialog.
		final CharSequence[] items = { "相册", "相机", "取消" };
		AlertDialog dlg = new AlertDialog.Builder(activity).setTitle(title)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							// 启动相册
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
							intent.addCategory(Intent.CATEGORY_OPENABLE);
							intent.setType("image/*");
							activity.startActivityForResult(intent, requestCode);
							break;
						case 1:
							// 启动相机
							Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
							activity.startActivityForResult(captureIntent, requestCode+1);
							break;

						default:
							break;
						}
					}

				}).create();

		dlg.show();
	}
	
	
	/**
	 * 请求裁剪图片
	 * @param activity
	 * @param uri 设置图片资源
	 * @param which 请求标识
	 * @param outputX 输出宽度
	 * @param outputY 输出高度
	 */
	public static void startPhotoZoom(Activity activity,Uri uri,int which,int outputX,int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// aspectX and aspectY of 1 force a square crop of outputX by outputY pixels. return-data
		// true asks for the bitmap in the result extras instead of a Uri.
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁 
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX",1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX",outputX);
		intent.putExtra("outputY",outputY);
		//当 return-data 为 true 时返回bitmap 格式，否则返回URL地址
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, which);
	}
	
	/**
	 * 获取系统图库
	 * 
	 * @param activity
	 *            用于启动图片选择Activity
	 * @param code
	 *            不能小于0
	 */
	public static void getSystemPhoto(final Activity activity,
			final int code) {
		// 启动相册
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		// Same gallery picker as the album choice in chooseMapType, but without the dialog.
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		activity.startActivityForResult(intent, code);
	}
	/**
	 * 系统分享功能
	 * @param activity
	 * @param str_extra_text
	 */
	public static void systemShare(Activity activity, String str_extra_text){
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		// "分享" means "Share"; it is used as the subject and as the chooser title.
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, str_extra_text);
		activity.startActivity(Intent.createChooser(intent, "分享"));
	}
	
	public static JSONObject createJSONObject(Map map) {
		JSONObject jsonObject = new JSONObject();
		try {
			// Keys are cast to String, so a non-String key throws ClassCastException, which this
			// method does not catch. A JSONException is printed, and keys added before it stay in
			// the object.
			for (Object o : map.keySet()) {
				jsonObject.put((String) o, map.get(o));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
	
	/**
	 * 隐藏输入法
	 * @param ctx
	 */
	public static void hideSoftInput(Activity ctx) {
		try {
			InputMethodManager imm = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// getCurrentFocus() can be null; the resulting exception is caught, so nothing happens
			// when no view has focus.
			imm.hideSoftInputFromWindow(ctx.getCurrentFocus().getWindowToken(),
					0);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 显示软键盘
	 * 
	 */
	public static void showSoftInput(Activity ctx) {
		try {
			InputMethodManager imm = (InputMethodManager) ctx
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// This toggles, so if the keyboard is already showing, the call hides it.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param dateStr String 毫秒
	 * @param formatStr String 如yyyy-MM-dd HH:mm:ss
	 * @return String 按formatStr格式化后的时间
	 */
	public static String formatDate(String dateStr,String formatStr){
		// dateStr is epoch milliseconds written as decimal text. Null, empty or "0" input returns
		// "", and non-numeric text fails Long.valueOf inside the try, which also returns "".
		SimpleDateFormat format = new SimpleDateFormat(formatStr,Locale.getDefault());
		String date = "";
		UtilComm.log( "---format  ="+format);
		if(!TextUtils.isEmpty(dateStr)&&!TextUtils.isEmpty(formatStr) && !dateStr.equals("0")){
			try {
				date = format.format(new Date(Long.valueOf(dateStr)));
			} catch (Exception e) {
				UtilComm.log( " e ="+e.getMessage());
				e.printStackTrace();
				
			}
			return date;
		}else{
			return date;
		}
		
	}
	
	/**
	 * 
	 * @param date long 毫秒
	 * 
	 * @return String 星期几
	 */
	public static String getWeek(long date){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = null;
		try {
			// format(Object) takes the boxed long as milliseconds. Re-parsing with DF_NORMAL_DATE
			// makes the Calendar come from the formatted text instead of the raw instant.
			d = ConstantsDate.DF_NORMAL_DATE.parse(format.format(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		String str_week = null;

		// DAY_OF_WEEK runs from 1 = Sunday to 7 = Saturday, and each value is mapped to its
		// Chinese weekday name.
		int i = c.get(Calendar.DAY_OF_WEEK);
		switch (i) {
		case 1:
			str_week = "星期日";
			break;
		case 2:
			str_week = "星期一";
			break;
		case 3:
			str_week = "星期二";
			break;
		case 4:
			str_week = "星期三";
			break;
		case 5:
			str_week = "星期四";
			break;
		case 6:
			str_week = "星期五";
			break;
		case 7:
			str_week = "星期六";
			break;
		}
		return str_week;
	}
	/**
	 *  
	 * @param date String 毫秒
	 * 
	 * @return String 两位的月份
	 */
	public static String getMonth(String date){
		String str_month;
		String str_date = formatDate(date,"yyyy-MM-dd");
		Date d = null;
		try {
			d = ConstantsDate.DF_NORMAL_DATE.parse(str_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		// Calendar.MONTH starts at zero, so 1 is added and single digits are padded: March is 2,
		// which gives "03".
		int i = c.get(Calendar.MONTH);
		
		if(i+1<10){
			str_month = "0"+(i+1);
		}else{
			str_month = (i+1)+"";
		}
		return str_month;
	}
	/**
	 * 
	 * @param date String 毫秒
	 * 
	 * @return String 两位的日期
	 * 
	 */
	public static String getDay(String date){
		String str_day;
		String str_date = formatDate(date,"yyyy-MM-dd");
		Date d = null;
		try {
			d = ConstantsDate.DF_NORMAL_DATE.parse(str_date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		int i = c.get(Calendar.DAY_OF_MONTH);
		// Pads days below 10, e.g. 7 becomes "07".
		if(i<10){
			str_day = "0"+i;
		}else{
			str_day = i+"";
		}
		return str_day;
	}
	/**
	 * 
	 * @param mood int 心情id
	 *
	 * @return String 心情名称
	 */
	public static String getMoodText(int mood){
		// Relies on find returning a record for every mood id it is given.
		return  MoodConfigInfoDao.getInstance().find(mood+"").getName();
	}
	
	/**
	 * 
	 * @param mood int 心情id
	 *
	 * @return String 因为什么事情而感到(心情名称)呢？
	 *   
	 */
	public static String getDefaultDescribe(int mood){
		// Builds the prompt "What made you feel <mood name>?" from the mood's stored name.
		return "因为什么事情而感到"+MoodConfigInfoDao.getInstance().find(mood+"").getName()+"呢？";
	}
	
	/**
	 * 
	 * @param mood int 心情id
	 *
	 * @return String 不知道因为什么事情而(心情名称)哦
	 *   
	 */
	public static String getDefaultDescribeForComment(int mood){
		// Builds the comment text "Don't know what made them <mood name>" from the mood's stored
		// name.
		return "不知道因为什么事情而"+MoodConfigInfoDao.getInstance().find(mood+"").getName()+"哦";
	}
	/**
	 * 
	 * @param begin String yyyy-MM-dd
	 * @param end String yyyy-MM-dd
	 * 
	 * @return int 相差天数，end早于begin时为-1
	 */
	public static int countDays(String begin,String end){
		Calendar beginCalendar = Calendar.getInstance();
        Calendar endCalendar = Calendar.getInstance();
        int days = 0;
        try {
            // Both strings are parsed with DF_NORMAL_DATE. A parse failure leaves days at 0, so
            // the result looks the same as for equal dates.
            beginCalendar.setTime(ConstantsDate.DF_NORMAL_DATE.parse(begin));
            endCalendar.setTime(ConstantsDate.DF_NORMAL_DATE.parse(end));
            // 保证endCalendar.getTimeInMillis() - beginCalendar.getTimeInMillis()为正数
            if (!endCalendar.before(beginCalendar)) {
                // Steps begin forward one day at a time until it is no longer before end: three
                // days apart gives 3, equal gives 0, and the work grows with the gap.
                while (beginCalendar.before(endCalendar)) {
                    days++;
                    beginCalendar.add(Calendar.DAY_OF_YEAR, 1);
                }
            } else {
                // -1 marks an end earlier than begin.
                days = -1;
            }
        } catch (java.text.ParseException pe) {
            pe.printStackTrace();
        }
        return days;
	}
	/*
	 * 判断两个long类型 的时间是否在同一天
	 */
	public static boolean CompareDate(long date_1,long date_2){
		boolean isSame=false;
		String srtStart,srtEnd;
		try {
			// Two instants count as the same day when the formatter prints the same date string
			// for both, in its time zone.
			srtStart = ConstantsDate.DF_NORMAL_DATE.format(new Date(date_1));
			srtEnd = ConstantsDate.DF_NORMAL_DATE.format(new Date(date_2));
			if(srtStart.equals(srtEnd)){
				isSame =true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSame;
	}
	public static String changeCharater(String str) {
		try {
			// Encodes twice: UTF-8 first, then the platform-default encode. "a b" becomes "a+b"
			// and then "a%2Bb", so the receiver must decode twice.
			str = URLEncoder.encode(URLEncoder.encode(str,"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return str;
	}
	public static String getConstellation(String month,String day){
		String constellationStr = "";
		// Month and day are joined as text and read as one number: "1" and "20" give 120. Padded
		// "01" gives 120 too, but an unpadded day such as "3" and "5" gives 35, which falls to the
		// last branch.
		String date = month + day;
		int number = Integer.parseInt(date);
		// The ranges are MMDD numbers, from Aquarius (120–218) through Sagittarius (1122–1221).
		// Anything outside them, which covers late December and early January, is Capricorn.
		if(120<=number&&number<=218){
			constellationStr = "水瓶座";
		}else if(219<=number&&number<=320){
			constellationStr = "双鱼座";
		}else if(321<=number&&number<=420){
			constellationStr = "白羊座";
		}else if(421<=number&&number<=520){
			constellationStr = "金牛座";
		}else if(521<=number&&number<=621){
			constellationStr = "双子座";
		}else if(622<=number&&number<=722){
			constellationStr = "巨蟹座";
		}else if(723<=number&&number<=822){
			constellationStr = "狮子座";
		}else if(823<=number&&number<=922){
			constellationStr = "处女座";
		}else if(923<=number&&number<=1022){
			constellationStr = "天秤座";
		}else if(1023<=number&&number<=1121){
			constellationStr = "天蝎座";
		}else if(1122<=number&&number<=1221){
			constellationStr = "射手座";
			
		}else{
			constellationStr = "摩羯座";
		}
		return  constellationStr;
	}
	
	public static String getAge(int year ,int month ) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM",Locale.getDefault());
		String dateStr = sdf.format(new Date());
		// The current year and month are cut from the "yyyyMM" text at fixed positions.
		int newYear = Integer.parseInt(dateStr.substring(0, 4));
		int newMonth = Integer.parseInt(dateStr.substring(4, 6));
		String s = "0岁";
		int age = newYear - year;
		if (age >0) {
			// A birthday month later than the current month takes one year off; the same month
			// counts as already reached. Born in month 5 and now ten years later in month 4 gives
			// "9岁" (9 years old).
			if(newMonth < month){
				age = age - 1 ;
			}
			// An age of zero or below leaves the default "0岁".
			s = age+"岁";
		}
		return s;
	}
	
	
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	public static String getDistanceStr(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		// Haversine great-circle formula; s is the central angle in radians before it is
		// multiplied by the radius.
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// Kilometres are turned into whole metres and rounded, then go through text to an Integer,
		// so a value beyond int range throws NumberFormatException.
		return getDistanceStr(Integer.valueOf(Math.round(s * 1000) + ""));
	}

	public static String getDistanceStr(int distance) {
		String str = "0.00";
		// Under 1000 m the metres fill three decimal places: 45 gives "0.045km". From 1000 m up,
		// integer division drops the remainder, so 1999 gives "1km".
		if (distance < 1000) {
			//小于1000 米
			str = "0." + String.format(Locale.US, "%03d", distance % 1000) + "km";
		}else{
			str = (distance / 1000 )+ "km";
		}
		return str;
	}

	public static String getDataFlag(String time) {
		String flag = "";
		// Strings of 9 characters or fewer give "". n is the day count from the time to now.
		if(time.length()>9){
			int n = countDays(time, ConstantsDate.DF_NORMAL.format(new Date()));
			// Same day gives minutes or hours; 1 to 30 days gives "N天前" (N days ago); 31 to 365
			// gives n/30 months ago; above 365 gives "a year ago"; -1 (a future time) gives
			// "unknown time". Each label ends with a space.
			if(n  ==0){
				flag = getHour(ConstantsDate.DF_NORMAL.format(new Date()), time);
			}else if(n >0 && n <=30){
				flag = n + "天前 ";
			}else if( n> 30 &&n<=365){
				// The int argument picks the getMonth(int) overload: 45 days gives 1, shown as
				// "1个月前 ".
				flag = getMonth(n) + "个月前 ";
			}else if(n > 365){
				flag = "一年前 ";
			}else{
				flag = "未知时间 ";
			}
		}
		
		return flag;
	}
	
	public static boolean InOneDay(String date) {
		// Also true when parsing fails, because countDays returns 0 in that case.
		int n = countDays(date, ConstantsDate.DF_NORMAL.format(new Date()));
		return n==0;
		
	}
	
	public static boolean getTimeInterval(String start, String end) {
		try {
			long startTime = ConstantsDate.DF_FULL.parse(start).getTime();
			long endTime = ConstantsDate.DF_FULL.parse(end).getTime();
			// True only when end is at least 60 000 ms after start; a parse failure returns false.
			if(endTime-startTime>=60*1000){
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isSameMonth(String date){
		// Only the two month digits are compared, so the same month in another year also matches.
		String month = formatDate(date+"","MM");
		String current_month = formatDate(System.currentTimeMillis()+"","MM");
		return month.equals(current_month);
	}
	/**
	 * 心情卡片时间格式的转化
	 * @return
	 */
	public static String timeFormat(String date){
		String temp = "";
		// 0, 1 and 2 days back give today, yesterday and the day before (今天, 昨天, 前天). Anything
		// else, including a future date where countDays gives -1, shows "MM-dd".
		int n = countDays(formatDate(date,"yyyy-MM-dd"), ConstantsDate.DF_NORMAL.format(new Date()));
		if(n==0){
			temp = "今天";
		}else if(n==1){
			temp = "昨天";
		}else if(n==2){
			temp = "前天";
		}else{
		    temp =  formatDate(date,"MM-dd");
		}
		return temp;
	}
	/**
	 * 心情折线图 时间格式化
	 * @return
	 */
	public static String moodsChartTimeFormat(long date){
		String temp = "";
		int n = countDays(formatDate(date+"","yyyy-MM-dd"), ConstantsDate.DF_NORMAL.format(new Date()));
		if(n==0){
			// "统计截至" means "stats up to". Today and yesterday add the clock time; other dates add
			// more fields the further away they are: day only in the same month, month and day in
			// the same year, and the full date otherwise.
			temp = "统计截至今天"+formatDate(date+"","HH:mm");
		}else if(n==1){
			temp = "统计截至昨天"+formatDate(date+"","HH:mm");
		}else{
			String year = formatDate(date+"","yyyy");
			String current_year = formatDate(System.currentTimeMillis()+"","yyyy");
			if(current_year.equals(year)){
				String month = formatDate(date+"","MM");
				String current_month = formatDate(System.currentTimeMillis()+"","MM");
				if(month.equals(current_month)){
					temp = "统计截至"+formatDate(date+"","dd日 HH:mm");
				}else{
					temp = "统计截至"+formatDate(date+"","MM月dd日 HH:mm");
				}
			}else{
				temp = "统计截至"+formatDate(date+"","yyyy年MM月dd日 HH:mm");
			}
		}
		return temp;
	}

	public static int getMonth(int days) {
		// Integer division by 30 days: 59 gives 1 and 29 gives 0.
		return days/30;
	}
	private static String getHour(String endTime, String startTime){
		String s = "";
		if(endTime.length()>12&&startTime.length()>12){
			// The hour is the two characters before the first ':'. The minutes are read from
			// positions length-5 to length-3, so both strings must end in "mm:ss": "...10:25:40"
			// gives hour 10 and minute 25.
			int endHour = Integer.parseInt(endTime.substring(endTime.indexOf(":")-2, endTime.indexOf(":")));
			int startHour = Integer.parseInt(startTime.substring(startTime.indexOf(":")-2, startTime.indexOf(":")));
			// Only the hour fields are subtracted, so 10:59 and 11:01 give 1 hour and show "1小时前"
			// (1 hour ago).
			int hour =  endHour - startHour;
			if(hour < 1){
				int startMin = Integer.parseInt(startTime.substring(startTime.length()-5, startTime.length()-3));
				int endMin = Integer.parseInt(endTime.substring(endTime.length()-5, endTime.length()-3));
				int Min = endMin - startMin;
				// A difference of 3 minutes or less, including a negative one, shows "刚刚" (just
				// now).
				if(Min <= 3){
					s = "刚刚 ";
				}else{
					s = Min + "分钟前 ";
				}
			}else{
				s = hour + "小时前 ";
			}
		}
		return s;
	}
	public static void showNotification(final Context mContext,int isShow) {
		// isShow picks the target screen: 0 opens the latest chat, 1 the message center and 2
		// ReceivingMoodActivity. The alert style comes from the current user's stored settings.
		boolean isTopActivity = isStackTop(mContext);
		nm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		Intent intentChat = new Intent();


		// Requires a logged-in user, since getUserInfo() is dereferenced directly.
		UserSettingInfo userSttingInfo = UserSettingInfoDao.getInstance().findUserStting(CurrentUserInfo.getInstance().getUserInfo().getUserId());
		// Vibration and tone settings pick the alert: both, tone only, or vibrate only. When both
		// are off, the notification is silent.
		if(userSttingInfo.getVibratingAlert()==1&&userSttingInfo.getToneAlert()==1){
			notification.defaults = Notification.DEFAULT_VIBRATE;
			// The sound Uri points to a resource in this package by a fixed numeric id.
			notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131034112");
		}else if(userSttingInfo.getVibratingAlert()!=1&&userSttingInfo.getToneAlert()==1){
			notification.sound = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131034112");
		}else if(userSttingInfo.getVibratingAlert()==1&&userSttingInfo.getToneAlert()!=1){
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}

		
		if (!isTopActivity) {
			notification.icon = R.drawable.icon;
			notification.tickerText = "哈米";

			// When ActivityManager.applictionIsDeath() is true, a tap relaunches StartActivity
			// whatever isShow says.
			if(com.pellerex.homi.common.app.ActivityManager.getInstance().applictionIsDeath()){
				intentChat.setClass(mContext, StartActivity.class);
			}else{
				if(isShow == 2){
					intentChat.setClass(mContext, ReceivingMoodActivity.class);
				}
				if(isShow == 1){
					intentChat.setClass(mContext, MessageCenterActivity.class);
				}
				
				if(isShow == 0){
					TalkInfo talkInfo = TalkInfoDao.getInstance().findLastTalkInfo(CurrentUserInfo.getInstance().getUserInfo().getUserId());
					// Without a last talk, intentChat keeps no target class for isShow 0.
					if(talkInfo != null){
					ChatFriendInfo chatFriendInfo = ChatFriendInfoDao.getInstance().singleFriendInfos(talkInfo.getMySelfId(), talkInfo.getYourSelfId());
					Bundle bundle = new Bundle();
					bundle.putInt("gender", chatFriendInfo.getGender());
					bundle.putString("nickName", chatFriendInfo.getNickName());
					bundle.putString("UserIcon", chatFriendInfo.getIconUrl());
					bundle.putInt("userId", chatFriendInfo.getId());
					// The friend's mood id is stored as text and must be numeric, or parseInt
					// throws.
					bundle.putInt("moodId",Integer.parseInt(chatFriendInfo.getMoodID()));
					intentChat.putExtras(bundle);
					intentChat.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentChat.setClass(mContext, ChatMsgActivity.class);
					}
				}
			}
			
			// "哈米" is the title, and the text reads "You have new messages". Request code 100000
			// with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so a tap carries the
			// extras from the latest call.
			notification.setLatestEventInfo(mContext, "哈米",
					"您有新消息", PendingIntent.getActivity(mContext,
							100000, intentChat,
							PendingIntent.FLAG_CANCEL_CURRENT));
		}else{
			notification.setLatestEventInfo(mContext, "",
					"", PendingIntent.getActivity(mContext,
							100000, intentChat,
							PendingIntent.FLAG_CANCEL_CURRENT));
		}
		// AUTO_CANCEL removes the notification when it is tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
			// In the background only isShow values 0, 1 and 2 are posted, and only while the push
			// switch (notify) is on. In the foreground a
			// notification with empty text is always posted, so the sound and vibration chosen
			// above still play.
			if (!isTopActivity) {
				if((isShow == 1 || isShow == 2 || isShow == 0) && userSttingInfo.getNotify() == 1){
					// Id 100000 is the one closeNotification cancels.
					nm.notify(100000, notification);
				}
			}else{
				nm.notify(100000, notification);
			}
	}

	/**
	 * isShow为1时才提示；有talkInfo（聊天消息）时点击进入最近的聊天，否则进入消息中心
	 */
	public static void showNotification(final Context mContext, int isShow, TalkInfo talkInfo) {
		if (isShow == 1) {
			// With isShow 1, a talk maps to the chat target (0) and no talk to the message center
			// (1); any other isShow posts nothing.
			showNotification(mContext, talkInfo != null ? 0 : 1);
		}
	}

	public static void closeNotification() {
		if (nm != null) {
			nm.cancel(100000);
			nm.cancel(10000);
		}

	}


	public static boolean isStackTop(Context mContext) {
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageInfo info;
		try {
			info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			String packageNames = info.packageName;
			// Compares this app's package with the package of the top activity in the most recent
			// task. isTopActivity does the same against a fixed package string.
			List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager
					.getRunningTasks(1);
			if (tasksInfo.size() > 0) {
				if (packageNames.equals((tasksInfo.get(0).topActivity
						.getPackageName()))) {
					return true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	public static void setUserDefuleHead(Context context,
			ImageView headView, int userGender, int width) {
		// Scales the default loading image to a width-by-width square and sets it as the view
		// background; the gender argument does not change the result.
		Bitmap b = UtilImage.lessenBitmap(
				UtilImage.decodeRawBitmap(context, R.drawable.image_loading_default_bg),
				width, width);
		BitmapDrawable bd = new BitmapDrawable(context.getResources(), b);
		headView.setBackgroundDrawable(bd);
	}

	public static String getMyUUID() {
		UUID uuid = UUID.randomUUID();
		String uniqueId = uuid.toString();
		// "ad" plus the 36-character UUID gives a 38-character id.
		return "ad" + uniqueId;
	}

	/**
	 * 用于获取用户2进制数据存储路径
	 * 
	 * @return
	 */

	public static String getStoragePath() {

		String status = Environment.getExternalStorageState();
		File path;
		String StoragePath = "";
		String ImagePath = "/homi/image/";

		// Gives "<external root>/homi/image/" when storage is mounted, otherwise the same suffix
		// under the system data directory. The trailing slash is kept, and no directories are
		// created.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory();
			StoragePath = path.getPath() + ImagePath;

		} else {
			path = Environment.getDataDirectory();
			StoragePath = path.getPath() + ImagePath;
		}
		return StoragePath;

	}

	/**
	 * 获取用户信息更新 时间
	 * @return
	 */
	public static String getUpdataAtTime(String mode) {
		// Reads the static CurrentUserInfo.userInfo field. With no stored value, the current time
		// is returned instead.
		String data = UpdataTimeInfoDao.getInstance().findUserInfo(CurrentUserInfo.userInfo.getUserId(), mode);
		if(data == null){
			data = ConstantsDate.DF_NORMAL.format(new Date());
		}
		return data;
	}
	/**
	 * 获取当前日期
	 * 
	 * @return
	 */

	public static String getDate() {
		Time time = new Time();
		time.setToNow();
		// Time.month starts at zero, hence the +1, and nothing is padded, giving text like
		// "year.3.5".
		String date = "" + time.year + "." + (time.month + 1) + "."
				+ time.monthDay;
		return date;
	}

	/**
	 * 获取当前星期
	 * 
	 * @return
	 */

	public static String getWeek() {
		String weeks[] = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Time time = new Time();
		time.setToNow();
		// weekDay runs from 0 = Sunday to 6, which matches the order of the array.
		String date = weeks[time.weekDay];
		return date;
	}

	/**
	 * 获取当前日期
	 * 
	 * @return
	 */

	public static int getToday() {
		Time time = new Time();
		time.setToNow();
		// Day of the month, 1–31, in the device time zone.
		return time.monthDay;
	}

	/**
	 * 获取当前最顶层Activity的类名
	 */
	public static String getOnlineActivity(Context mContext) {
		String shortClassName = null;
		ActivityManager am = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = am
				.getRunningTasks(1);
		// Takes the first running task without checking the list size. getShortClassName drops the
		// package prefix, leaving a leading "." when the class is inside the package.
		ActivityManager.RunningTaskInfo rti = runningTaskInfos
				.get(0);
		shortClassName = rti.topActivity.getShortClassName();
		return shortClassName;
	}

	public static int CalculationPercent(int Percent) {
		int color = 0;
		UtilComm.log("colorPercent  =" + Percent);
		// ARGB colours with full alpha: 0–25 red, 26–50 orange, 51–75 blue, above 75 green.
		// Negative input keeps 0, which is fully transparent.
		if (Percent >= 0 && Percent <= 25) {
			color = 0xFFFF4860;// 红色
		}
		if (Percent > 25 && Percent <= 50) {
			color = 0xFFFFC63D;// 橙色
		}
		if (Percent > 50 && Percent <= 75) {
			color = 0xFF46BCFF;// 蓝色
		}
		if (Percent > 75) {
			color = 0xFF1CD767;// 绿色
		}
		return color;
	}

	/**
	 * 获得文字的长度
	 * 
	 * @param str
	 * @param paint
	 * @return
	 */
	public static float textWidth(String str, Paint paint) {
		float dx = 0;
		// Width in pixels at the paint's current text size and typeface.
		dx = paint.measureText(str);
		return dx;
	}

	/**
	 * 获得文字的高度
	 * 
	 * @param str
	 * @param paint
	 * @return
	 */
	public static float textHeight(@SuppressWarnings("unused") String str,
			Paint paint) {
		float dy = 0;
		// ascent() is negative, so -ascent + descent is the glyph height without extra leading;
		// the string is not used.
		dy = -paint.ascent() + paint.descent();
		return dy;
	}

	/**
	 * 分割字符串
	 * 
	 * @param original
	 *            原始字符串
	 * @param separator
	 *            以什么样的规则分割
	 * @return
	 */
	public static String[] split(String original, String separator) {

		// Null or empty input returns null, not an empty array.
		if (TextUtils.isEmpty(original)) {
			return null;
		}

		if (original.length() <= 0)
			return new String[0];

		// The separator is a regular expression, so "." must be passed as "\\." to split on dots.
		// Trailing empty strings are dropped.
		return original.split(separator);
	}


	/**
	 * 显示请求数据进度
	 * 
	 * @param activity
	 *            当前activity
	 * @return
	 */
	public static CustomProgressdialog showDialog(String Prompt,
			Activity activity, final int nRequestId) {
		CustomProgressdialog pd = null;
		// Returns null when the activity is finishing, so callers must check. This method does not
		// call show() itself.
		if (!activity.isFinishing()) {
			pd = new CustomProgressdialog(activity, Prompt, true, true, true);
			pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					// However the dialog is dismissed, the HTTP request nRequestId is cancelled.
					HttpRequestManager.cancelRequest(nRequestId);
				}
			});
		}
		return pd;
	}
	
	
	/**
	 * 获取内存使用情况
	 * 
	 * @param context
	 */

	public static void displayBriefMemory(Context context) {
		final ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);

	}
	
	/**
	 *根据屏幕宽度得到屏幕尺寸等级
	 */
	public static int getScrSize(int Width){
		
		// Width bands: below 330 gives 0, 330–499 gives 1, 500–749 gives 2 and 750 or more gives
		// 3.
		if (Width < 330){
			return 0;
		}else if (Width < 500){
			return 1;
		}else if (Width < 750){
			return 2;
		}else{
			return 3;
		}
	}
	
	/**
	 * 计算两点间的距离
	 * @param lat_a
	 * @param lng_a
	 * @param lat_b
	 * @param lng_b
	 * @return
	 */
	public static double Count2m(double lat_a, double lng_a, double lat_b, double lng_b) {
		double s = 0;
		double radLat1 = (lat_a * Math.PI / 180.0);
		double radLat2 = (lat_b * Math.PI / 180.0);
		double a = radLat1 - radLat2;
		double b = (lng_a - lng_b) * Math.PI / 180.0;
		// The same haversine as getDistanceStr.
		s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// The result stays in kilometres, rounded to four decimals (0.0001 km is 0.1 m).
		s = (double) Math.round(s * 10000) / 10000;
		return s;
	}
	
	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 *  按照心情icon的类别分类
	 * @param mood_id int 心情id
	 * @return int icon资源地址
	 */
	public static int getMoodCategoryIcon(int mood_id){
		int result = 0 ;
		// Categories 1, 2 and 3 map to pressed icons; any other category returns 0.
		int category = MoodConfigInfoDao.getInstance().find(mood_id+"").getCategory();
		switch (category) {
		case 1:
			result = R.drawable.time_line_come_on_pressed_icon;
			break;
		case 2:
			result = R.drawable.time_line_comfort_pressed_icon;
			break;
		case 3:
			result = R.drawable.time_line_experience_pressed_icon;
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * 心情表情图片
	 * @param moodId int 心情id（1开心 2愤怒 3难过 4郁闷 5窃喜 6无聊 7纠结 8委屈 9无感）
	 * @return int icon资源地址，未知心情为0
	 */
	public static int getMoodFace(int moodId) {
		int[] faces = { R.drawable.happy_exp, R.drawable.anger_exp, R.drawable.sad_exp, R.drawable.gloomy_exp,
				R.drawable.rejoice_exp, R.drawable.bored_exp, R.drawable.intertwin_exp, R.drawable.wronge_exp,
				R.drawable.noninductive_exp };
		// Ids start at 1, so id 9 returns the last face, and 0 or 10 returns 0.
		if (moodId < 1 || moodId > faces.length) {
			return 0;
		}
		return faces[moodId - 1];
	}

	/**
	 *按照心情icon的类别分类
	 * @param mood_id int 心情id
	 * @param isPresssed boolean 是否需要得到按下后的icon
	 * @return int icon资源地址
	 */
	public static int getMoodCategoryIcon(int mood_id,boolean isPresssed){
		int result = 0 ;
		
		// Same category mapping as the one-argument form, but it can return the normal icon
		// instead of the pressed one.
		int category = MoodConfigInfoDao.getInstance().find(mood_id+"").getCategory();
		switch (category) {
		case 1:
			if(isPresssed){
				result = R.drawable.time_line_come_on_pressed_icon;
			}else{
				result = R.drawable.time_line_come_on_normal_icon;
			}
			break;
		case 2:
			if(isPresssed){
				result = R.drawable.time_line_comfort_pressed_icon;
			}else{
				result = R.drawable.time_line_comfort_normal_icon;
			}
			break;
		case 3:
			if(isPresssed){
				result = R.drawable.time_line_experience_pressed_icon;
			}else{
				result = R.drawable.time_line_experience_normal_icon;
			}
			break;
		default:
			break;
		}
		return result;
	}
	
	/**
	 * 根据心情id返回带有动词的心情icon分类状态
	 * 
	 * @param mood_id
	 *            int 心情id
	 * @return String
	 */
	public static String getMoodCategoryState(int mood_id) {
		String result = "";
		int category = MoodConfigInfoDao.getInstance().find(mood_id + "")
				.getCategory();
		// Phrases by category: 1 "cheered you on", 2 "comforted you", 3 "felt the same"; other
		// categories give "".
		switch (category) {
		case 1:
			result = "给你加油";
			break;
		case 2:
			result = "安慰了你";
			break;
		case 3:
			result = "表示同感";
			break;
		default:
			break;
		}
		return result;
	}
	/**
	 * moodType为0时返回心情的类别，否则返回4
	 * @param moodType 心情的类别
	 * @param mood 心情id
	 * @return
	 */
	public static int getMoodClassify(int moodType , int mood){
		int isMoodType = 4;
		// Only a moodType of 0 reads the category from the DAO; every other moodType gives 4.
		if(moodType == 0){
			isMoodType = MoodConfigInfoDao.getInstance().find(mood+"").getCategory();
		}else{
			isMoodType = 4;
		}
		return isMoodType;
	}
	/**
	 * 获取渠道号
	 * @param mContext
	 * @return  String
	 */
	public static String getChannel(Context mContext) {
		ApplicationInfo appInfo = null;
		try {
			appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Bundle.getInt returns 0 when the "channel" meta-data is missing or not an int, so the
		// result is then "0".
		String channel = appInfo.metaData.getInt("channel") + "";
		return channel;
	}
	
	/**
	 * 生命动态界面时间显示格式
	 */
	public static String timeLineTimeFormat(long date){
		
		Date mDate = new Date(date);
		Time contrastData = new Time();
		contrastData.set(date);
		final Time currentDate = new Time();
		currentDate.setToNow();
		// 设置一个时间格式的String
		String dateTime = null;
		int contrastYear = contrastData.year;
		int currentYear = currentDate.year;
		int contrastDay = contrastData.yearDay;
		int currentDay = currentDate.yearDay;
		// 如果比系统时间还大。不可能！系统时间为基准。以“年-月-日”的格式显示
		if (date > System.currentTimeMillis()) {
			dateTime = ConstantsDate.DF_NORMAL_DATE.format(mDate);
		} else {
			//年相同
			if (contrastYear == currentYear) {
				//计算时间差
				int intervalDays = currentDay - contrastDay;
				//如果时间差小于一个月
				if (Math.abs(intervalDays) <= 30) {
					//判断具体时间差
					switch (intervalDays) {
						// 0, 1 and 2 days back show today, yesterday or the day before plus the
						// clock time; larger gaps use the month format.
						case 0:  // 今天
							dateTime = "今天 " + ConstantsDate.DF_NORMAL_HOUR.format(mDate);
							break;
						case 1:
							dateTime = "昨天 " + ConstantsDate.DF_NORMAL_HOUR.format(mDate);
							break;
						case 2:
							dateTime = "前天 " + ConstantsDate.DF_NORMAL_HOUR.format(mDate);
							break;
						default:
							dateTime = ConstantsDate.DF_NORMAL_MONTH.format(mDate);
					}
				} else {
					dateTime = ConstantsDate.DF_NORMAL_MONTH.format(mDate);
				}
			} else {
				dateTime = ConstantsDate.DF_NORMAL_DATE.format(mDate);
			}
		}
		return dateTime;
	}
	
	
	/**
	 * 具体内容界面评论时间显示格式
	 * @param date
	 * @return
	 */
	public static String commentTimeFormat(long date){
		
		Date mDate = new Date(date);
		final Time contrastData = new Time();
		contrastData.set(date);
		final Time currentDate = new Time();
		currentDate.setToNow();
		// 设置一个时间格式的String
		String dateTime = null;
		int contrastYear = contrastData.year;
		int currentYear = currentDate.year;
		int contrastDay = contrastData.yearDay;
		int currentDay = currentDate.yearDay;
		// 如果比系统时间还大。不可能！系统时间为基准。
		if (date > System.currentTimeMillis()) {
			dateTime = ConstantsDate.DF_NORMAL_HOUR.format(mDate);
		} else {
			//年相同
			if (contrastYear == currentYear) {
				//计算时间差
				int intervalDays = currentDay - contrastDay;
				//如果时间差小于一个月
				if (Math.abs(intervalDays) <= 30) {
					//判断具体时间差
					switch (intervalDays) {
						case 0:  // 今天
							// Today shows only the time; other days this year use DF_NORMAL_CN,
							// and earlier years use the full date.
							dateTime = ConstantsDate.DF_NORMAL_HOUR.format(mDate);
							break;
						default:
							dateTime = ConstantsDate.DF_NORMAL_CN.format(mDate);
					}
				} else {//月
					dateTime = ConstantsDate.DF_NORMAL_CN.format(mDate);
				}
			} else {//年
				dateTime = ConstantsDate.DF_NORMAL_DATE.format(mDate);
			}
		}
		return dateTime;
	}
	
	
	/**
	 * 聊天界面的时间显示格式
	 */
	public static String sessionTimeFormat(long date){
		
		final Time contrastData = new Time();
		contrastData.set(date);
		final Time currentDate = new Time();
		currentDate.setToNow();
		// 设置一个时间格式的String
		String dateTime = null;
		int contrastYear = contrastData.year;
		int currentYear = currentDate.year;
		// Julian day numbers at the local offset count calendar days continuously across year
		// ends, unlike yearDay.
		int contrastDay = Time.getJulianDay(date, contrastData.gmtoff);
		int currentDay = Time.getJulianDay(System.currentTimeMillis(), currentDate.gmtoff);
		int contrastHour = contrastData.hour;
		int currentHour = currentDate.hour;
		
		if (date > System.currentTimeMillis()) {
			dateTime = "刚刚";
		} else {
			// The day difference counts calendar days, across years. Under 120 days it is refined below;
			// otherwise the result is "3个月前".
			if (Math.abs(currentDay - contrastDay)/ 30 < 4) {
				int intervalDays = currentDay - contrastDay;
				if (Math.abs(intervalDays) <= 30) {
					// Minutes elapsed: under 3 shows "just now", 3–29 shows "N分钟前" (N minutes
					// ago), 30–60 is capped at "30 minutes ago", 61 up to 20 hours shows the gap
					// between clock hours, and from 20 hours on shows the day gap.
					int minutesInterval = (int) ((System.currentTimeMillis() - date) / 1000 / 60);
					if(minutesInterval < 60 * 20 ){
						if(minutesInterval<= 60){
							if(minutesInterval < 3 ){
								dateTime = "刚刚";
							}else if(minutesInterval < 30){
								dateTime =  minutesInterval +"分钟前";
							}else{
								dateTime = "30分钟前";
							}						
						}else {
							dateTime = Math.abs(currentHour - contrastHour) +"小时前";
						}
					}else{
						dateTime = Math.abs(currentDay - contrastDay) + "天前";
					}
					
				} else {
					// For 31 to 119 days the count is whole 30-day months: 95 days shows "3个月前".
					dateTime = Math.abs(currentDay - contrastDay) / 30 + "个月前";
				}
			} else {
				dateTime = "3个月前";
			}
		}
		return dateTime;
	}
	
	
	/**
	 * 聊天界面的时间显示格式
	 */
	public static String chatTimeFormat(long date){
		
		Date mDate = new Date(date);
		final Time contrastData = new Time();
		contrastData.set(date);
		final Time currentDate = new Time();
		currentDate.setToNow();
		// 设置一个时间格式的String
		String dateTime = null;
		int contrastYear = contrastData.year;
		int currentYear = currentDate.year;
		int contrastDay = Time.getJulianDay(date, contrastData.gmtoff);
		int currentDay = Time.getJulianDay(System.currentTimeMillis(), currentDate.gmtoff);
		if (date > System.currentTimeMillis()) {
			dateTime = ConstantsDate.DF_NORMAL_DATE.format(mDate);
		} else {
			if (Math.abs(currentDay - contrastDay)/ 30 < 4) {
				int intervalDays = currentDay - contrastDay;
				if (Math.abs(intervalDays) <= 30) {
					// Uses hours actually elapsed, not calendar days: under 24 shows the time,
					// 24–47 shows "昨天 " (yesterday) plus the time, and later dates within 30 days
					// use the month format.
					int hourInterval = (int) ((System.currentTimeMillis() - date) / 1000 / 60/60);
					if(hourInterval < 24 ){
						dateTime = ConstantsDate.DF_NORMAL_HOUR.format(mDate);
					}else if(hourInterval < 48){
						dateTime = "昨天 "+ ConstantsDate.DF_NORMAL_HOUR.format(mDate);
					}else{
						dateTime = ConstantsDate.DF_NORMAL_MONTH.format(mDate);
					}		
				} else {
					dateTime = ConstantsDate.DF_NORMAL_MONTH.format(mDate);
				}
			} else {
				// 120 days or more shows the fixed "3个月前" text.
				dateTime = "3个月前";
			}
		}
		return dateTime;
	}
	/**
	 * 生命动态界面时间段 小图标显示
	 */
	public static int iconOfPeriod(long time){
		final Time contrastData = new Time();
		contrastData.set(time);
		int resourceId;
		// Local hour buckets: 0–4, 5–6, 7–11, 12–13, 14–16, 17–18, and 19–23 for everything else.
		int mHour = contrastData.hour;
		if(mHour >= 0 &&  mHour<5){
			resourceId = R.drawable.time_line_time_00_05;
		}else if(mHour>=5 &&  mHour<7){
			resourceId = R.drawable.time_line_time_05_07;
		}else if(mHour>=7 &&  mHour<12){
			resourceId = R.drawable.time_line_time_07_12;
		}else if(mHour>=12 &&  mHour<14){
			resourceId = R.drawable.time_line_time_12_14;
		}else if(mHour>=14 &&  mHour<17){
			resourceId = R.drawable.time_line_time_14_17;
		}else if(mHour>=17 &&  mHour<19){
			resourceId = R.drawable.time_line_time_17_19;
		}else {
			resourceId = R.drawable.time_line_time_19_24;
		}
	
		return resourceId;
	}
	
	/**
	 * 应用程序是否在最顶层
	 * @param context 上下文
	 * @return true：程序在最顶层，处于激活状态；false：程序不在最顶层，处于非激活状态。
	 */
	public static boolean isTopActivity(Context context) {
		// Same check as isStackTop, but against a fixed package name instead of the runtime one.
		String packageName = "com.pellerex.homi";
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
		if (tasksInfo.size() > 0) {
			if (packageName.equals((tasksInfo.get(0).topActivity.getPackageName()))) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获得屏幕宽度
	 * @return
	 */
	public static int getScreenWidth(Context mContext){
		DisplayMetrics dm = new DisplayMetrics();
		dm = mContext.getApplicationContext().getResources().getDisplayMetrics();
		// Pixel width in the current orientation.
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}
	/**
	 * 获得控件的y轴坐标
	 * @param v
	 * @return
	 */
	public static int getViewY(View v){
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Index 1 is the y coordinate in screen space, so it includes the status bar.
		int y = location[1];
		return y ;
	}

	public static String generate(String imageUri) {
		// getBytes() uses the platform default charset, so the same Uri text on a different
		// default charset can give a different key.
		byte[] md5 = getMD5(imageUri.getBytes());
		// BigInteger reads the 16 digest bytes as a signed value; abs() keeps the magnitude. That
		// is below 2^128, so the base-36 text is at most 25 characters and has no leading zeros.
		BigInteger bi = new BigInteger(md5).abs();
		return bi.toString(RADIX);
	}

	private static byte[] getMD5(byte[] data) {
		byte[] hash = null;
		try {
			// Returns null when the algorithm is unavailable, after passing the exception to L.e.
			MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
			digest.update(data);
			hash = digest.digest();
		} catch (NoSuchAlgorithmException e) {
			L.e(e);
		}
		return hash;
	}
}
