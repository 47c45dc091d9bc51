// Stand-in for the Baidu map SDK's location manager: holds the listener that BMapManager reports fixes to.
package com.baidu.mapapi;

import android.location.Location;

public class MKLocationManager {
	private LocationListener mListener;

	public void requestLocationUpdates(LocationListener listener) {
		mListener = listener;
	}

	void onLocation(Location location) {
		if (mListener != null) {
			mListener.onLocationChanged(location);
		}
	}
}
