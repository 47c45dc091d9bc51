package com.pellerex.homi.model.topic;

/**
 * 话题分类 (a topic category title of TopicCategoryInfo).
 */
public class TopicCategoryFiveInfo {

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
