/*
 * Wraps a serializable list of TopicCategoryInfo entries; the accessors, named after options, read
 * and write that one list reference directly, and it stays null until set.
 */
package com.pellerex.homi.model.topic;

import java.io.Serializable;
import java.util.List;

/**
 * 类名：TopicCategoryInfoList.java
 * 功能：主题分类数据
 */
public class TopicCategoryInfoList implements Serializable {

    private static final long serialVersionUID = 1L;
    private List<TopicCategoryInfo> topicCategoryInfo;

    public List<TopicCategoryInfo> getTopicOptionInfoList() {
        return topicCategoryInfo;
    }

    public void setTopicOptionInfoList(List<TopicCategoryInfo> topicCategoryInfo) {
        this.topicCategoryInfo = topicCategoryInfo;
    }


}
