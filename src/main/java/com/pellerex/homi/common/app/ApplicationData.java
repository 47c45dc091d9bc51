/*
 * Holds process-wide state: static lists and flags that other code reads and writes, plus the
 * login email, token and upgrade source. When the process starts, onCreate sets up the image
 * loader, records the instance for getInstance, makes name lookups prefer IPv4, installs the error
 * handler and tunes the VM heap. It then loads emotion, emoji and animation resources through
 * UtilRes. getDataRootPath goes through getInstance, so it resolves against the running
 * Application once onCreate has run.
 */
package com.pellerex.homi.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.pellerex.homi.common.util.ErrorCatch;
import com.pellerex.homi.common.util.UtilRes;
import com.pellerex.homi.model.other.Emotion;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import dalvik.system.VMRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ApplicationData extends Application
{
	public static List<Emotion> listEmotion = new ArrayList<Emotion>();
	public static ArrayList<HashMap<String, Object>> emojiData = new ArrayList<HashMap<String, Object>>();
	public static ArrayList<HashMap<String, Object>> animationData = new ArrayList<HashMap<String, Object>>();
    public static List<Activity> listAtivity = new ArrayList<Activity>(); 
    
    public static int newFriendId ;
    
    public static boolean  searchFrined = false;//判断是否是首页点击"查找附近好友"进入到搜索好友的页面
    
    public static boolean hasNewFriend=false;//判断是否有新好友
	/**
	 * The share of the heap the VM aims to keep in use after a collection; onCreate passes it to
	 * setTargetHeapUtilization.
	 */
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	/**
	 * Minimum heap size in bytes: 6 * 1024 * 1024 = 6,291,456, which is 6 MB.
	 */
	private static final int CWJ_HEAP_SIZE = 6* 1024* 1024 ;
    private static ApplicationData instance = null;
    
    /**广播来源是否是网络状态改变*/
    public static  boolean   isBroadcastConnent = true;
    
    /**关闭软件时候，是否是超时**/
    public static  boolean   isTimeOut = false;
    
    /**是不是从二次心情页面跳转过来的**/
    public static  boolean   isTwoSharpMood = false;
    
    /**是不是第三方自动登录**/
    public static  boolean   isAutoLogin = false;
    
    @Override
	public void onCreate()
	{
		super.onCreate();
		initImageLoader(getApplicationContext());
		// Set before the UtilRes calls, so any getInstance call made from here on gets the running
		// Application.
		instance = this;
		System.setProperty("java.net.preferIPv6Addresses", "false");
		ErrorCatch.onError(this);
		
		// 内存堆栈
		VMRuntime.getRuntime().setMinimumHeapSize(CWJ_HEAP_SIZE);
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);

		UtilRes.initEmotionArr(getApplicationContext());
		UtilRes.initEmojiData(this);
		UtilRes.initAnimationData(getApplicationContext());
	}
	
	public static void initImageLoader(Context context)
	{
		// Loader threads run at NORM_PRIORITY - 2 = 3. Memory keeps one cached size per image,
		// disc cache files are named by MD5, and the newest request is served first (LIFO).
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.build();
		
		// The library requires this init on its shared instance before any image is displayed.
		ImageLoader.getInstance().init(config);
	}
	
	public static ApplicationData getInstance()
	{
		if(instance == null)
		{
			instance = new ApplicationData();
		}
		
		return instance ;
	}
	
	public static String getDataRootPath()
	{
		return getInstance().getApplicationContext().getFilesDir().getAbsolutePath() ;
	}

	/**
	 * Static, so all ApplicationData objects share one value even though the setter and getter are
	 * instance methods; Token below works the same way.
	 */
	private static String Email;

	public void setEmail(String email) {
		this.Email = email;
	}

	public String getEmail() {
		return this.Email;
	}

	private static String Token;

	public void setToken(String token) {
		this.Token = token;
	}

	public String getToken() {
		return this.Token;
	}

	/**
	 * An instance field, unlike Email and Token.
	 */
	private String upgradeSource;

	public String getUserUpgradeSource() {
		return this.upgradeSource;
	}

	public void setUserUpgradeSource(String upgradeSource) {
		this.upgradeSource = upgradeSource;
	}

}
