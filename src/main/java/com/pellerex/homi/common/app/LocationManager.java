/*
 * Wraps the map SDK in a lazily built singleton that keeps the last device location and the last
 * reverse-geocoded address, and passes SDK callbacks on to registered general, location and search
 * listeners. Each fix is stored, handed to location listeners, then sent for reverse geocoding.
 * The address result is stored, handed to search listeners and, outside map mode, stops the SDK.
 * Outside map mode, startLocation runs a scheduler that restarts the SDK every 15 minutes.
 * startMap instead cancels the scheduler and keeps the SDK running until stopMap. The instance
 * lock guards the add and remove methods and the dispatch loops.
 */
package com.pellerex.homi.common.app;

import android.location.Location;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.pellerex.homi.common.util.UtilComm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class LocationManager {
	private static LocationManager instance = null;

	private BMapManager mBDMapManager = null;
	private MKSearch mMKSearch = null;
	private Location mLocation = null;
	private MKAddrInfo mAddrInfo = null;
	/**
	 * True while the map screen keeps the SDK running; then the timer is off and address results
	 * do not stop the SDK.
	 */
	private boolean bIsOpenMap = false;

	List<MKGeneralListener> listGeneralListener = new ArrayList<MKGeneralListener>();
	/**
	 * Forwards permission and network state to each registered listener while holding the instance
	 * lock, so the add and remove methods cannot change the list mid-loop.
	 */
	private MKGeneralListener mGeneralListener = new MKGeneralListener() {
		public void onGetPermissionState(int iError) {
			synchronized(LocationManager.this)
			{
				for (MKGeneralListener generalListener : listGeneralListener) {
					if (generalListener != null) {
						generalListener.onGetPermissionState(iError);
					}
				}
			}
		}
		
		public void onGetNetworkState(int iError) {
			synchronized(LocationManager.this)
			{
				for (MKGeneralListener generalListener : listGeneralListener) {
					if (generalListener != null) {
						generalListener.onGetNetworkState(iError);
					}
				}
			}
		}
	};
	
	List<LocationListener> listLocationListener = new ArrayList<LocationListener>();
	LocationListener mLocationListener = new LocationListener(){
		public void onLocationChanged(Location location) {
			Log.d("MapManager", "onLocationChanged");
			if(location!=null){
		        // Stored before the listeners run, so getLocation already returns the new fix
		        // inside their callbacks.
		        mLocation = location;
		        synchronized(LocationManager.this)
				{
		        	try{
						if (listLocationListener != null) {
							// a copy, as a listener may remove itself while it is called
							for (LocationListener locationListener : new ArrayList<LocationListener>(listLocationListener)) {
								if (locationListener != null) {
									locationListener.onLocationChanged(location);
								}
							}
						}
		        	}catch(Exception e){
		        		e.printStackTrace();
		        	}
				}
				// The SDK takes microdegrees: a latitude of 31.2304 times 1e6, truncated to int,
				// gives 31230400.
				mMKSearch.reverseGeocode(new GeoPoint((int)(location.getLatitude()*1e6), (int)(location.getLongitude()* 1e6)));
			}
	      
		}
	};
	
	List<MKSearchListener> listSearchListener = new ArrayList<MKSearchListener>();
	MKSearchListener mKSearchListener = new MKSearchListener(){

		@Override
		public void onGetAddrResult(MKAddrInfo result, int arg1) {
			Log.d("MapManager", "onGetAddrResult");
			if (result != null) {
		        // A null result keeps the previous address, but listeners still receive the null.
		        mAddrInfo = result;
			}
			synchronized(LocationManager.this)
			{
				for (MKSearchListener searchListener : listSearchListener) {
					if (searchListener != null) {
						searchListener.onGetAddrResult(result,arg1);
					}
				}
			}
			// Outside the map screen, every address result stops the SDK, ending this location cycle
			// until the scheduler starts it again.
			if (!bIsOpenMap) {
				mBDMapManager.stop() ;
			}
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {}

		@Override
		public void onGetRGCShareUrlResult(String arg0, int arg1) {}

		@Override
		public void onGetPoiDetailSearchResult(int arg0, int arg1) {}
	};

	private LocationManager() {
	}

	public BMapManager getBDMapManager() {
		return mBDMapManager;
	}

	public Location getLocation() {
		return mLocation;
	}

	public MKAddrInfo getAddrInfo() {
		return mAddrInfo;
	}

	
	
	public void addGeneralListener(MKGeneralListener generalListener) {	
		synchronized(LocationManager.this)
		{
			if (generalListener != null) {
				listGeneralListener.add(generalListener);
			}
		}
	}
	
	public void removeGeneralListener(MKGeneralListener generalListener) {
		synchronized(LocationManager.this)
		{
			if (generalListener != null && listGeneralListener.contains(generalListener)) {
				// Removes only the first equal entry, so a listener added twice stays registered
				// once.
				listGeneralListener.remove(generalListener);
			}
		}
	}
	
	public void addLocationListener(LocationListener locationListener) {	
		synchronized(LocationManager.this)
		{
			if (locationListener != null) {
				listLocationListener.add(locationListener);
			}
		}
	}
	
	public void removeLocationListener(LocationListener locationListener) {	
		synchronized(LocationManager.this)
		{
			if (locationListener !=null && listLocationListener.contains(locationListener)) {
				listLocationListener.remove(locationListener);
			}
		}
	}
	
	public void addSearchListener(MKSearchListener searchListener) {	
		synchronized(LocationManager.this)
		{
			if (searchListener != null) {
				listSearchListener.add(searchListener);
			}
		}
	}
	
	public void removeSearchListener(MKSearchListener searchListener) {	
		synchronized(LocationManager.this)
		{
			if (searchListener !=null && listSearchListener.contains(searchListener)) {
				listSearchListener.remove(searchListener);
			}
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls build and initialise only one instance; init
	 * reads the context through ApplicationData.getInstance.
	 */
	public synchronized static LocationManager getInstance() {
		if (instance == null) {
			instance = new LocationManager();
			instance.init();
		}
		return instance;
	}

	private void init() {
		if (mBDMapManager == null) {
			mBDMapManager = new BMapManager(ApplicationData.getInstance().getApplicationContext());
			// The general listener gets permission and network state; MKSearch is then bound to
			// this manager, and location updates go to mLocationListener.
			mBDMapManager.init("YOUR_BAIDU_MAP_KEY", mGeneralListener);
			
			mMKSearch = new MKSearch();
			UtilComm.log("mMKSearch  ="+mMKSearch);
			UtilComm.log("mBDMapManager  ="+mBDMapManager);
			UtilComm.log("mKSearchListener  ="+mKSearchListener);
			mMKSearch.init(mBDMapManager, mKSearchListener);
		    //注册定位事件  
			mBDMapManager.getLocationManager().requestLocationUpdates(mLocationListener);
		}
	}
	public void startLocation(){
		Log.d("MapManager", "startLocation");
		if(!bIsOpenMap){
			// With zero delay, the first SDK restart runs at once.
			startTimer(0L);
		} 
	}
	
	public void stopLocation(){
		Log.d("MapManager", "stopLocation");
		// With the map open the timer is already off and the SDK must keep running, so nothing is
		// stopped.
		if(!bIsOpenMap) 
		{
			shutdownTimer();
		}
	}
	
	public void startMap(){
		Log.d("MapManager", "startMap");
		bIsOpenMap = true;
		// shutdownTimer also stops the SDK, which is started again here for continuous updates.
		shutdownTimer();
		mBDMapManager.start() ;
	}
	
	public void stopMap(){
		Log.d("MapManager", "stopMap");
		bIsOpenMap = false ;
		// No timer is restarted; periodic location resumes only on the next startLocation.
		mBDMapManager.stop() ;
	}
	
	private ScheduledExecutorService scheduler = null;
    private void startTimer(long initialDelay) {
    	try{
	    	// Any existing scheduler is shut down first, so at most one restart task is ever
	    	// scheduled.
	    	if(scheduler != null){
	    		shutdownTimer();
	    	}
	      // The single-thread scheduler runs StartLocationThread after initialDelay, then again
	      // 15*60 = 900 seconds (15 minutes) after each run ends.
	      scheduler = Executors.newScheduledThreadPool(1);
	      //添加调度任务
	      scheduler.scheduleWithFixedDelay(new StartLocationThread(), initialDelay, 15*60, TimeUnit.SECONDS);
	   	}catch (Exception e) {  
			e.printStackTrace();
		}
    }
    	
    private void shutdownTimer() {
    	try{
    		// Stops the SDK, then shutdownNow interrupts a running restart and drops any queued
    		// runs.
    		if(mBDMapManager!=null)
    		mBDMapManager.stop();
    		if(scheduler != null){
    			scheduler.shutdownNow();
    			scheduler = null;
    		}
    	   	}catch (Exception e) {  
    			e.printStackTrace();
    		}
      
    }
    /**
     * Used only as a Runnable: the scheduler thread calls run, and this thread is never started.
     */
    class StartLocationThread extends Thread{
    	public void run() {
            //重新启动定位
    		mBDMapManager.stop();
    		// The stop before the start ends any fix still in progress, so each tick begins a
    		// fresh cycle.
    		mBDMapManager.start();
        }
    }
	
}
