/*
 * Describes one choice within a topic: a numeric option id, a string topic option id, the option
 * text and how many people chose it, all through plain serializable accessors.
 */
package com.pellerex.homi.model.topic;

import java.io.Serializable;

/**
  *类名：TopicOptionInfo.java
  *功能：主题选项数据
  */
public class TopicOptionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    //option id
    private int optionId;
    //主题option id
    private String topicOptionId = "";
    //主题Option内容
    private String topicOptionContent = "";
    //选择这个option的人数
    private int numOfChoices = 0;

    public int getNumOfChoices() {
        return numOfChoices;
    }
    public void setNumOfChoices(int numOfChoices) {
        this.numOfChoices = numOfChoices;
    }


    /**
     * Reads the field optionId although the accessor says ChoiceOptionId, so JavaBeans
     * introspection exposes this value as the property choiceOptionId, not optionId; the setter
     * below writes the same field.
     */
    public int getChoiceOptionId() {
        return optionId;
    }
    public void setChoiceOptionId(int choiceOptionId) {
        this.optionId = choiceOptionId;
    }

    public String getTopicOptionId() {
        return topicOptionId;
    }
    public void setTopicOptionId(String topicOptionId) {
        this.topicOptionId = topicOptionId;
    }

    public String getTopicOptionContent() {
        return topicOptionContent;
    }
    public void setTopicOptionContent(String topicOptionContent) {
        this.topicOptionContent = topicOptionContent;
    }
}
