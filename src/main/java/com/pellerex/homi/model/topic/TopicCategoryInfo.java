/*
 * Holds one topic category as a plain serializable bean: its numeric id, image and icon URLs,
 * description, name, two title strings, a title count and a list of TopicCategoryFiveInfo entries.
 * Each getter returns the field as stored and each setter overwrites it with no checks or copying,
 * so callers share any list instance they pass in.
 */
package com.pellerex.homi.model.topic;

import java.io.Serializable;
import java.util.List;

/**
  *类名：TopicCategoryInfo.java
  *功能：主题分类数据
  */
public class TopicCategoryInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    //主题分类标题数量
    private int titleNum;


    public int getTitleNum() {
        return titleNum;
    }

    public void setTitleNum(int titleNum) {
        this.titleNum = titleNum;
    }



    private int CategoryId;
    /**
     * CategoryImageUrl, CategoryIconUrl, describes and name start as empty strings rather than
     * null, so reading an unset instance yields "".
     */
    private String CategoryImageUrl = "";
    private String CategoryIconUrl = "";
    private String describes = "";

    //分类名称
    private  String name = "";

    //分类下面的option列表
    List<TopicCategoryFiveInfo> topicCategoryInfoList;




    /**
     * Fivetitle and title have no initialiser, so their getters return null until set, unlike the
     * empty-string defaults above.
     */
    private  String Fivetitle;

    private  String title;


    public int getCategoryId() {
        return CategoryId;
    }
    public void setCategoryId(int categoryId) {
        CategoryId = categoryId;
    }
    public String getCategoryImageUrl() {
        return CategoryImageUrl;
    }
    public void setCategoryImageUrl(String categoryImageUrl) {
        CategoryImageUrl = categoryImageUrl;
    }
    public String getCategoryIconUrl() {
        return CategoryIconUrl;
    }
    public void setCategoryIconUrl(String categoryIconUrl) {
        CategoryIconUrl = categoryIconUrl;
    }

    public String getDescribes() {
        return describes;
    }
    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public  String getName(){
        return name;
    }

    public  void  setName(String name){
        this.name = name;
    }

    public List<TopicCategoryFiveInfo> getTopicCategoryInfoList() {
        return topicCategoryInfoList;
    }
    /**
     * Writes the same field that getTopicCategoryInfoList reads; the reference is stored as given,
     * so null stays null and later changes to the caller's list show through.
     */
    public void setTopicCategoryFiveInfo(List<TopicCategoryFiveInfo> topicOptionList) {
        topicCategoryInfoList = topicOptionList;
    }


    public  String getFiveTitle(){
        return  Fivetitle;
    }
    public  void setFiveTitle(String fivetitle){
        Fivetitle = fivetitle;
    }


    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }



}
