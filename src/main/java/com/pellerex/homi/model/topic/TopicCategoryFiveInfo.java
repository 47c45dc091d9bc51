package com.pellerex.homi.model.topic;

import java.io.Serializable;

/**
 * 话题分类 (a topic category title of TopicCategoryInfo).
 */
public class TopicCategoryFiveInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
