/*
 * Carries one comment-reply notification: the reviewer's id, nickname, avatar and mood, the reply
 * content, and the ids and category that link it to its event. It is a Serializable bean whose
 * private fields each have one getter and one setter that only read or write the field. The fixed
 * serialVersionUID lets earlier serialized copies still load as long as later field changes stay
 * compatible.
 */
package com.pellerex.homi.model.message;

import java.io.Serializable;

/**
 * 评论回复消息
 *
 *
 */
public class CommentReplyMessageInfo implements Serializable{
    /**
     * 默认序列化id
     */
    private static final long serialVersionUID = 1L;

    /**
     * 消息接受用户id
     */
    private int ownUserId;

    /**
     * reviewer
     */
    private int reviewer;

    /**
     * reviewer_nick_name
     */
    private String reviewerNickName;

    /**
     * reviewer_avatar
     */
    private String reviewerAvatar;

    /**
     * reviewer_mood
     */
    private int reviewerMood ;

    /**
     * reviewer_mood_update_at
     */
    private String reviewerMoodUpdateAt;
    /**
     * notify_id  主键
     */
    private String notifyId;

    /**
     * created_at
     */
    private long createAt ;

    /**
     * event content
     */
    private String content ;

    /**
     * event_id
     */
    private long eventId;

    /**
     *类型: 1 文章评论回复   2 分享评论回复  3 意图评论回复
     */
    private int category;

    /**
     * refer_id
     */
    private int referId;

    /**
     * String fields start as null and numeric fields start at 0 until set.
     */
    public int getOwnUserId() {
        return ownUserId;
    }

    public void setOwnUserId(int ownUserId) {
        this.ownUserId = ownUserId;
    }

    public int getReviewer() {
        return reviewer;
    }

    public void setReviewer(int reviewer) {
        this.reviewer = reviewer;
    }

    public String getReviewerNickName() {
        return reviewerNickName;
    }

    public void setReviewerNickName(String reviewerNickName) {
        this.reviewerNickName = reviewerNickName;
    }

    public String getReviewerAvatar() {
        return reviewerAvatar;
    }

    public void setReviewerAvatar(String reviewerAvatar) {
        this.reviewerAvatar = reviewerAvatar;
    }

    public int getReviewerMood() {
        return reviewerMood;
    }

    public void setReviewerMood(int reviewerMood) {
        this.reviewerMood = reviewerMood;
    }

    public String getReviewerMoodUpdateAt() {
        return reviewerMoodUpdateAt;
    }

    public void setReviewerMoodUpdateAt(String reviewerMoodUpdateAt) {
        this.reviewerMoodUpdateAt = reviewerMoodUpdateAt;
    }

    public String getNotifyId() {
        return notifyId;
    }

    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }

    /**
     * createAt is a long, while reviewerMoodUpdateAt is a String, so comparing them needs a
     * conversion.
     */
    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * eventId is a long while referId is an int, so a value copied into referId must fit the int
     * range.
     */
    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /**
     * Nothing here limits category to the listed values; any int is stored as given.
     */
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getReferId() {
        return referId;
    }

    public void setReferId(int referId) {
        this.referId = referId;
    }

}
