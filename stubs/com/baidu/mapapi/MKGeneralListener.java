// Stand-in for the Baidu map SDK's network/permission state callback (the stand-in never reports either).
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
