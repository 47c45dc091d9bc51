// Stand-in for the Baidu map SDK's search service: reverseGeocode answers onGetAddrResult on the main thread with the
// province and city of the nearest place in a small table.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

/**
 * Maps any point, even one far from China, to the nearest of eleven fixed cities, measuring
 * distance with longitude scaled by cos(latitude), and always reports error 0, so no street
 * address or lookup failure ever comes back.
 */
public class MKSearch {
	private static final String[][] PLACES = {
			{ "北京市", "北京市" }, { "上海市", "上海市" }, { "天津市", "天津市" }, { "重庆市", "重庆市" },
			{ "广东省", "广州市" }, { "广东省", "深圳市" }, { "浙江省", "杭州市" }, { "江苏省", "南京市" },
			{ "四川省", "成都市" }, { "湖北省", "武汉市" }, { "陕西省", "西安市" } };
	// Latitude and longitude of each place above, in degrees.
	private static final double[][] COORDS = {
			{ 39.904, 116.407 }, { 31.230, 121.474 }, { 39.084, 117.201 }, { 29.563, 106.551 },
			{ 23.129, 113.264 }, { 22.543, 114.058 }, { 30.274, 120.155 }, { 32.060, 118.797 },
			{ 30.573, 104.067 }, { 30.593, 114.306 }, { 34.342, 108.940 } };

	private MKSearchListener mListener;

	public void init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
	}

	public void reverseGeocode(GeoPoint point) {
		double latitude = point.nLatitudeE6 / 1e6;
		double longitude = point.nLongitudeE6 / 1e6;
		double cos = Math.cos(Math.toRadians(latitude));
		int nearest = 0;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < COORDS.length; i++) {
			double dLat = COORDS[i][0] - latitude;
			double dLon = (COORDS[i][1] - longitude) * cos;
			if (dLat * dLat + dLon * dLon < best) {
				best = dLat * dLat + dLon * dLon;
				nearest = i;
			}
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.addressComponents = new MKGeocoderAddressComponent();
		info.addressComponents.province = PLACES[nearest][0];
		info.addressComponents.city = PLACES[nearest][1];
		info.strAddr = PLACES[nearest][0].equals(PLACES[nearest][1]) ? PLACES[nearest][1]
				: PLACES[nearest][0] + PLACES[nearest][1];
		final MKSearchListener listener = mListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onGetAddrResult(info, 0);
				}
			}
		});
	}
}
