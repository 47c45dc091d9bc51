/*
 * Bundles one TopicViewInfo with a page of comments on it, the total comment count and the page
 * index, as a serializable holder with plain accessors.
 */
package com.pellerex.homi.model.topic;

import com.pellerex.homi.model.other.CommentInfo;

import java.io.Serializable;
import java.util.List;

/**
  *类名：TopicViewCommentList.java
  *功能：主题评论列表
  */

public class TopicViewCommentList implements Serializable {
    /**
     * commentInfoList holds com.pellerex.homi.model.other.CommentInfo. That is a different type from
     * the CommentInfo used inside TopicViewInfo.
     */
    private static final long serialVersionUID = 1L;
    /**
     * topicViewInfo and commentInfoList are null until set, and the setters store the references
     * as given.
     */
    private TopicViewInfo topicViewInfo;
    private  List<CommentInfo> commentInfoList;
    private int totalSize = 0;
    /**
     * pageIdx is a String that starts as "0", so callers compare or parse it as text; totalSize
     * starts at 0 and is kept apart from the list's size.
     */
    private  String pageIdx = "0";

    public TopicViewInfo getTopicViewInfo() {
        return topicViewInfo;
    }
    public void setTopicViewInfo(TopicViewInfo topicViewInfo) {
        this.topicViewInfo = topicViewInfo;
    }
    public List<CommentInfo> getCommentInfoList() {
        return commentInfoList;
    }
    public void setCommentInfoList(List<CommentInfo> commentInfoList) {
        this.commentInfoList = commentInfoList;
    }

    public int getTotalSize() {
        return totalSize;
    }
    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }


    public String getPageIdx() {
        return pageIdx;
    }
    public void setPageIdx(String pageIdx) {
        this.pageIdx = pageIdx;
    }
}
