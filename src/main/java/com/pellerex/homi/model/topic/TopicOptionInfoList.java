/*
 * A Serializable wrapper around a list of topic options. The setter stores the list it is given
 * and the getter hands back that same list, so callers share it.
 */
package com.pellerex.homi.model.topic;

import java.io.Serializable;
import java.util.List;

/**
 * 话题选项列表 (the options of a topic).
 */
public class TopicOptionInfoList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<TopicOptionInfo> topicOptionInfoList;

	public List<TopicOptionInfo> getTopicOptionInfoList() {
		return topicOptionInfoList;
	}

	public void setTopicOptionInfoList(List<TopicOptionInfo> topicOptionInfoList) {
		this.topicOptionInfoList = topicOptionInfoList;
	}
}
