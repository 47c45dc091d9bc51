/*
 * Carries one timeline entry: the post's ids and type, the author's id, nickname and avatar
 * address, the text, creation time, area, counts of responses and comments, and an offset. It only
 * stores values through getters and setters. Implementing Serializable lets a whole entry pass
 * through Java object streams, and ListenMindList groups these entries into one list.
 */
package com.pellerex.homi.model.mood;

import java.io.Serializable;

public class ListenMindInfo implements Serializable{
	/**
	 * 每一个时间轴
	 */
	private static final long serialVersionUID = 1L;
	private String userHeadUrl; // 用户头像
    private int timelineId;
    private int MoodId;
    private int moodType;
    private int userId;
    private int numOfResponse; //响应数目
    private int numOfComment;  //评论数目
    /**
     * The class only stores offset and never reads it; it starts at 0 until a caller sets it.
     */
    private int offset;//偏移量
    private String authorNickName; //主贴人昵称
    private String content;
    private long createAt;
    private String area;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getUserHeadUrl() {
        return userHeadUrl;
    }

    public void setUserHeadUrl(String userHeadUrl) {
        this.userHeadUrl = userHeadUrl;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getTimelineId() {
		return timelineId;
	}
	public void setTimelineId(int timelineId) {
		this.timelineId = timelineId;
	}
	/**
	 * The accessor is spelled getuserId while the setter is setUserId, so code that looks up the
	 * getter by its exact name must use this spelling.
	 */
	public int getuserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getMoodId() {
		return MoodId;
	}
	public void setMoodId(int MoodId) {
		this.MoodId = MoodId;
	}
	public long getCreateAt() {
		return createAt;
	}
	public void setCreateAt(long createAt) {
		this.createAt = createAt;
	}
	public int getMoodType() {
		return moodType;
	}
	public void setMoodType(int moodType) {
		this.moodType = moodType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getNumOfResponse() {
		return numOfResponse;
	}
	public void setNumOfResponse(int numOfResponse) {
		this.numOfResponse = numOfResponse;
	}
	public int getNumOfComment() {
		return numOfComment;
	}
	public void setNumOfComment(int numOfComment) {
		this.numOfComment = numOfComment;
	}
	public String getAuthorNickName() {
		return authorNickName;
	}
	public void setAuthorNickName(String authorNickName) {
		this.authorNickName = authorNickName;
	}
}
