// Stand-in for the Baidu map SDK's reverse-geocoding result.
package com.baidu.mapapi;

public class MKAddrInfo {
	public String strAddr;
	public MKGeocoderAddressComponent addressComponents;
}
