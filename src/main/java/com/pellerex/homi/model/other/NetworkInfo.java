/*
 * Holds connectivity and proxy details as a mutable bean: an online flag, a proxy flag, and the
 * proxy's name, host and port. Values are stored with no checks.
 */
package com.pellerex.homi.model.other;

/**
 * 网络状态 (whether the device is online and the proxy to use, from UtilComm.getNetworkInfo).
 */
public class NetworkInfo {

	private boolean connectToNetwork;
	/**
	 * An independent boolean. The host and port may be set while it is false, so read them only
	 * when it is true.
	 */
	private boolean proxy;
	private String proxyName;
	private String proxyHost;
	/**
	 * Stays 0 until setProxyPort runs. No range is enforced.
	 */
	private int proxyPort;

	public boolean isConnectToNetwork() {
		return connectToNetwork;
	}

	public void setConnectToNetwork(boolean connectToNetwork) {
		this.connectToNetwork = connectToNetwork;
	}

	public boolean isProxy() {
		return proxy;
	}

	public void setProxy(boolean proxy) {
		this.proxy = proxy;
	}

	public void setProxyName(String proxyName) {
		this.proxyName = proxyName;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public void setProxyHost(String proxyHost) {
		this.proxyHost = proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public void setProxyPort(int proxyPort) {
		this.proxyPort = proxyPort;
	}
}
