// Stand-in for the Baidu map SDK's point, in microdegrees.
package com.baidu.mapapi;

public class GeoPoint {
	final int nLatitudeE6;
	final int nLongitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		nLatitudeE6 = latitudeE6;
		nLongitudeE6 = longitudeE6;
	}
}
