// Stand-in for the Baidu map SDK's BMapManager (device location service). Each start() reports one fix to the
// LocationListener registered on getLocationManager(), on the main thread, taken from the system properties
// homi.location.latitude / homi.location.longitude (read when the fix is delivered; unset: no fix). stop() cancels
// a fix not yet delivered. No key is checked and no network or permission state is reported.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	private final MKLocationManager mLocationManager = new MKLocationManager();
	private int nRun = 0;
	private boolean bStarted = false;

	public BMapManager(Context context) {
	}

	public void init(String key, MKGeneralListener listener) {
	}

	public MKLocationManager getLocationManager() {
		return mLocationManager;
	}

	public synchronized void start() {
		bStarted = true;
		final int run = ++nRun;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				deliver(run);
			}
		});
	}

	public synchronized void stop() {
		bStarted = false;
	}

	private void deliver(int run) {
		synchronized (this) {
			// Only the run still going delivers, so a stop() or a newer start() drops this fix.
			if (!bStarted || run != nRun) {
				return;
			}
		}
		String latitude = System.getProperty("homi.location.latitude");
		String longitude = System.getProperty("homi.location.longitude");
		if (latitude == null || longitude == null) {
			return;
		}
		Location location = new Location("homi");
		location.setLatitude(Double.parseDouble(latitude));
		location.setLongitude(Double.parseDouble(longitude));
		location.setTime(System.currentTimeMillis());
		mLocationManager.onLocation(location);
	}
}
