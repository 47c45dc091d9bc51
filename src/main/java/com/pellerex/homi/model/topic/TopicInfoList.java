/*
 * Carries one page of TopicInfo entries with a total count, a tip string and a long pointInTime
 * value; it has plain accessors only and, unlike most classes here, does not implement
 * Serializable.
 */
package com.pellerex.homi.model.topic;

import java.util.List;

/**
  *类名：TopicInfoList.java
  *功能：主题列表
  */
public class TopicInfoList {
    /**
     * Starts at 0 and is set separately from the list, so it need not equal the list's size.
     */
    private int totalSize = 0;

    private List<TopicInfo> topicInfoList;
    private String addTopicTip = "";

    private  long pointInTime;
    public int getTotalSize() {
        return totalSize;
    }
    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }


    public List<TopicInfo> getTopicInfoList() {
        return topicInfoList;
    }
    public void setTopicInfoList(List<TopicInfo> topicInfoList) {
        this.topicInfoList = topicInfoList;
    }


    public String getAddTopicTip() {
        return addTopicTip;
    }
    public void setAddTopicTip(String addTopicTip) {
        this.addTopicTip = addTopicTip;
    }

    public void setPointInTime(long pointInTime) {
        this.pointInTime = pointInTime;
    }

    public long getPointInTime() {
        return pointInTime;
    }
}
