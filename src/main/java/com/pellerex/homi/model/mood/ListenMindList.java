package com.pellerex.homi.model.mood;

import java.util.List;

/**
 * Wraps a list of ListenMindInfo entries; the setter keeps the exact list it is given, and the
 * getter returns that same reference.
 */
public class ListenMindList{
	/**
	 * 同心圆基本回复
	 */
	private List<ListenMindInfo> listenMindList;

	public List<ListenMindInfo> getlistenMindList() {
		return listenMindList;
	}

	public void setListenMindInfoList(List<ListenMindInfo> listenMindList) {
		this.listenMindList = listenMindList;
	}
}
