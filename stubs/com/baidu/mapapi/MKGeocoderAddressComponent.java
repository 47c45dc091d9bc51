// Stand-in for the Baidu map SDK's address parts of a reverse-geocoding result.
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String province;
	public String city;
}
