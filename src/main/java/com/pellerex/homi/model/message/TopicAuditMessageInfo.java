/*
 * Carries one topic audit notification: the topic's id, title, tag and summary, a reason, and a
 * category. It is a Serializable bean whose private fields each have one getter and one setter
 * that only read or write the field. Unset String fields read null and unset numeric fields read
 * 0.
 */
package com.pellerex.homi.model.message;

import java.io.Serializable;

/**
 * 文章审核
 *
 */
public class TopicAuditMessageInfo implements Serializable{
    /**
     * 默认序列化id
     */
    private static final long serialVersionUID = 1L;

    /**
     * notify_id 主键
     */
    private String notifyId;

    /**
     * category
     */
    private int catetory;

    /**
     * created_at
     */
    private long createAt ;


    /**
     * topic_title
     */
    private String topicTitle ;

    /**
     * reason
     */
    private String reason;

    /**
     * topic_id
     */
    private long topicId;


    /**
     * 消息接受用户id
     */
    private int ownUserId;

    /**
     * topic_tag
     */
    private String topicTag;

    /**
     * 文章简介
     */
    private String topicOptions;





    public int getOwnUserId() {
        return ownUserId;
    }
    public void setOwnUserId(int ownUserId) {
        this.ownUserId = ownUserId;
    }
    public String getNotifyId() {
        return notifyId;
    }
    public void setNotifyId(String notifyId) {
        this.notifyId = notifyId;
    }
    public long getCreateAt() {
        return createAt;
    }
    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }
    public String getTopicTitle() {
        return topicTitle;
    }
    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }
    public String getReason() {
        return reason;
    }
    public void setReason(String reason) {
        this.reason = reason;
    }
    /**
     * The accessors follow the field's spelling, catetory, so callers must use getCatetory and
     * setCatetory.
     */
    public int getCatetory() {
        return catetory;
    }
    public void setCatetory(int catetory) {
        this.catetory = catetory;
    }
    /**
     * topicId is a long here, while NewTopicMessageInfo and TopicViewMessasgeInfo hold it as an
     * int.
     */
    public long getTopicId() {
        return topicId;
    }
    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
    public String getTopicTag() {
        return topicTag;
    }
    public void setTopicTag(String topicTag) {
        this.topicTag = topicTag;
    }
    public String getTopicOptions() {
        return topicOptions;
    }
    public void setTopicOptions(String topicOptions) {
        this.topicOptions = topicOptions;
    }






}
