/*
 * Represents one user's view posted on a topic: who posted it (id, icon, username, nickname,
 * gender), its text, place, creation time, picture, comment count, block flags, support count and
 * mark, and the comments under it. Every member is a plain getter or setter that stores values as
 * given. A few accessor names differ from their fields, and two accessor pairs share one field, as
 * noted below.
 */
package com.pellerex.homi.model.topic;

import com.pellerex.homi.model.mood.CommentInfo;

import java.io.Serializable;
import java.util.List;

/**
  *类名：TopicViewInfo.java
  *功能：主题用户观点
  */

public class TopicViewInfo implements Serializable {
    /**
     * Comments under a view use com.pellerex.homi.model.mood.CommentInfo, unlike
     * TopicViewCommentList.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Gender starts at 1 rather than 0, so an instance whose setter is never called reports 1.
     */
    private int Gender = 1;

    private  int receiver;

    /**
     * pageIdx is text that defaults to "0", in the same form as the same-named field of
     * TopicViewCommentList.
     */
    private  String pageIdx ="0";


    //用户ID
    private int userId;
    //用户图像
    private String userIconUrl = "";
    //用户名称
    private String username = "";
    //用户昵称
    private String nickname = "";

    //主题观点发送的内容
    private  String topicViewContent = "";
    //参加地点
    private String topicViewAddress = "";
    //参加创建的时间
    private String topicViewCreateTime = "";
    //观点部分的图片
    private String topicViewPicUrl = "";
    //主题View所显示的评论数目
    private int topicViewCommentCount;
    //观点封禁标志
    private String topicViewBlock = "0";
    /**
     * topicViewId and the two ids below are long while userId is int; all of them default to 0.
     */
    private long topicViewId;
    //评论ID
    private long CommentId;
    //被赞的目标ID
    private long targetId;
    private int supportCount;
    /**
     * Marked is reached only through getSupportMarked and setSupportMarked, and it defaults to 0.
     */
    private int Marked;
    /**
     * Holds the comments under this view and is exposed as getTopicCommentViewList and
     * setTopicCommentViewList; it is null until set and is stored by reference.
     */
    private List<CommentInfo> info;
    /**
     * block is a separate int flag that defaults to 0; it has no link in code to the String
     * topicViewBlock, and setting one leaves the other unchanged.
     */
    private  int block ;

    public  int getBlock() {
        return block;
    }public void setBlock(int block) {
        this.block = block;
    }


    public int getGender() {
        return Gender;
    }

    public void setGender(int gender) {
        Gender = gender;
    }


    public int getReceiver() {
        return receiver;
    }

    public void setReceiver(int receiver) {
        this.receiver = receiver;
    }


    public String getPageIdx() {
        return pageIdx;
    }

    public void setPageIdx(String pageIdx) {
        this.pageIdx = pageIdx;
    }




    public int getUserId() {
        return userId;
    }
    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * getUserBlock and setUserBlock read and write topicViewBlock, the same field as
     * getTopicViewBlock and setTopicViewBlock, so a write through either pair is seen by both.
     */
    public String getUserBlock() {
        return topicViewBlock;
    }
    public void setUserBlock(String userblock) {
        this.topicViewBlock = userblock;
    }


    public String getUserIconUrl() {
        return userIconUrl;
    }
    public void setUserIconUrl(String userIconUrl) {
        this.userIconUrl = userIconUrl;
    }

    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }


    public String getTopicViewContent() {
        return topicViewContent;
    }
    public void setTopicViewContent(String topicViewContent) {
        this.topicViewContent = topicViewContent;
    }

    public String getTopicViewAddress() {
        return topicViewAddress;
    }
    public void setTopicViewAddress(String topicViewAddress) {
        this.topicViewAddress = topicViewAddress;
    }

    public String getTopicViewCreateTime() {
        return topicViewCreateTime;
    }
    public void setTopicViewCreateTime(String topicViewCreateTime) {
        this.topicViewCreateTime = topicViewCreateTime;
    }

    /**
     * The stored comment count is independent of the size of info; nothing here keeps the two in
     * step.
     */
    public int getTopicViewCommentCount() {
        return topicViewCommentCount;
    }
    public void setTopicViewCommentCount(int topicViewCommentCount) {
        this.topicViewCommentCount = topicViewCommentCount;
    }

    public String getTopicViewPicUrl() {
        return topicViewPicUrl;
    }
    public void setTopicViewPicUrl(String topicViewPicUrl) {
        this.topicViewPicUrl = topicViewPicUrl;
    }

    public String getTopicViewBlock() {
        return topicViewBlock;
    }
    public void setTopicViewBlock(String topicViewBlock) {
        this.topicViewBlock = topicViewBlock;
    }

    public long getTopicViewId() {
        return topicViewId;
    }
    public void setTopicViewId(long topicViewId) {
        this.topicViewId = topicViewId;
    }

    public long getCommentId() {
        return CommentId;
    }
    /**
     * The parameter shadows the field of the same name, so this is needed for the assignment to
     * reach the field.
     */
    public void setCommentId(long CommentId) {
        this.CommentId = CommentId;
    }


    public long getTargetId() {
        return targetId;
    }
    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }


    public int getSupportCount() {
        return supportCount;
    }
    public void setSupportCount(int supportCount) {
        this.supportCount = supportCount;
    }


    public int getSupportMarked() {
        return Marked;
    }
    public void setSupportMarked(int Marke) {
        this.Marked = Marke;
    }



    public void setTopicCommentViewList(List<CommentInfo> Commentlist) {
        this.info = Commentlist;
    }

    public List<CommentInfo> getTopicCommentViewList() {
        return info;
    }


}
