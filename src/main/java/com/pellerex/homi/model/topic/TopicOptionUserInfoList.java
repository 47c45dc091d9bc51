/*
 * Gathers the users listed under one option of a topic, together with the category icon URL, topic
 * title, option text, a selected count and a total size. It has plain accessors only and does not
 * implement Serializable.
 */
package com.pellerex.homi.model.topic;

import com.pellerex.homi.model.other.UserInfo;

import java.util.List;

/**
  *类名：TopicOptionUserInfoList.java
  *功能：每个主题中的不同Option下面用户的信息
  */
public class TopicOptionUserInfoList {
    /**
     * totalSize is set separately from userInfoList, so it need not match the list's size; the
     * list itself is null until setUserInfoList is called.
     */
    private int totalSize = 0;

    private List<UserInfo> userInfoList;

    private String cateogryIconUrl = "";

    private  String topicTitle ="";

    private  String optionContent = "";

    /**
     * The selected count is held as a String that defaults to empty, not as a number, so callers
     * must format or parse it themselves.
     */
    private  String optionSelectedNum = "";

    public List<UserInfo> getUserInfoList() {
        return userInfoList;
    }

    public void setUserInfoList(List<UserInfo> userInfoList) {
        this.userInfoList = userInfoList;
    }

    public int getTotalSize() {
        return totalSize;
    }
    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }


    public String getCateogryIconUrl() {
        return cateogryIconUrl;
    }

    public void setCateogryIconUrl(String cateogryIconUrl) {
        this.cateogryIconUrl = cateogryIconUrl;
    }


    public  String getTopicTitle(){
        return  topicTitle;
    }
    public  void setTopicTitle(String topicTitle){
        this.topicTitle = topicTitle;
    }

    public String getOptionContent() {
        return optionContent;
    }

    public void setOptionContent(String optionContent) {
        this.optionContent = optionContent;
    }


    public String getOptionSelectedNum() {
        return optionSelectedNum;
    }

    public void setOptionSelectedNum(String optionSelectedNum) {
        this.optionSelectedNum = optionSelectedNum;
    }
}
