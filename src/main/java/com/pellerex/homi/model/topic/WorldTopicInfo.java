/*
 * Summarises one topic for listing: its id, event id, title, the creator's nickname, avatar,
 * gender and user id, the participation, opinion and confused counts, the caller's own choice,
 * visibility and anonymity flags, and the options as both a list of TopicOptionInfo and a
 * TopicOptionInfoList. Every member is a plain accessor that stores what it is given. The String
 * and object fields have no initialisers, so they read null until set.
 */
package com.pellerex.homi.model.topic;

import java.io.Serializable;
import java.util.List;

/**
 * 类名：WorldTopicInfo.java
 * 功能：主题概要信息
 */
public class WorldTopicInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    //主题编号
    private long id;
    //创建者昵称
    private String nickName;
    //事件编号
    private long EventId;

    //主题标题
    private String topicTitle;
    //选项编号
    private int optionId;

    /**
     * optionOfMine is text while optionIdOfMineChoice is an int id; the two are set independently,
     * so nothing here ties the chosen id to the text.
     */
    private String optionOfMine;

    /**
     * options and topicOptionInfoList are two separate holders of option data, and this class does
     * not keep them in sync; filling one leaves the other null.
     */
    private List<TopicOptionInfo> options;

    //所有参加的人数
    private int numOfParticipate;
    private int optionIdOfMineChoice;
    private int numOfConfused;
    //主题观点人数
    private int numOfOpinion;

    //用户ID
    private int userId;


    /**
     * own, anonymous and isVisible are int flags that default to 0, and no values are checked.
     */
    private int own;
    //anonymous
    private int anonymous;
    //性别
    private int Gender;
    private  int isVisible;


    private String userAvatar;

    private TopicOptionInfoList topicOptionInfoList;


    public int getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(int anonymous) {
        this.anonymous = anonymous;
    }

    public int getIsVisible() {
        return isVisible;
    }

    /**
     * Writes the isVisible field that getIsVisible reads.
     */
    public void setIsVisiable(int isVisiable) {
        this.isVisible = isVisiable;
    }


    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public long getEventId() {
        return EventId;
    }

    /**
     * The parameter shares the field's name, so this is needed for the assignment to reach the
     * field.
     */
    public void setEventId(long EventId) {
        this.EventId = EventId;
    }


    public int getGender() {
        return Gender;
    }

    public void setGender(int Gender) {
        this.Gender = Gender;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    /**
     * numOfParticipate is set directly, not computed from the numOfChoices values in options, so
     * the two can differ.
     */
    public int getNumOfParticipate() {
        return numOfParticipate;
    }

    public void setNumOfParticipate(int numOfParticipate) {
        this.numOfParticipate = numOfParticipate;
    }


    public int getOptionId() {
        return optionId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getOwn() {
        return own;
    }

    public void setOwn(int own) {
        this.own = own;
    }

    public int getNumOfOpinion() {
        return numOfOpinion;
    }

    public void setNumOfOpinion(int numOfOpinion) {
        this.numOfOpinion = numOfOpinion;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }


    public String getOptionOfMine() {
        return optionOfMine;
    }

    public void setOptionOfMine(String optionOfMine) {
        this.optionOfMine = optionOfMine;
    }


    public List<TopicOptionInfo> getOptions() {
        return options;
    }

    public void setOptions(List<TopicOptionInfo> options) {
        this.options = options;
    }


    public int getNumOfConfused() {
        return numOfConfused;
    }

    public void setNumOfConfused(int numOfConfused) {
        this.numOfConfused = numOfConfused;
    }


    public int getOptionIdOfMineChoice() {
        return optionIdOfMineChoice;
    }

    public void setOptionIdOfMineChoice(int optionIdOfMineChoice) {
        this.optionIdOfMineChoice = optionIdOfMineChoice;
    }


    public TopicOptionInfoList getTopicOptionInfoList() {
        return topicOptionInfoList;
    }

    public void setTopicOptionInfoList(TopicOptionInfoList topicOptionInfoList) {
        this.topicOptionInfoList = topicOptionInfoList;
    }


}
