// Stand-in for the Baidu map SDK's driving route result (never produced; only named by the search callback).
package com.baidu.mapapi;

public class MKDrivingRouteResult {
}
