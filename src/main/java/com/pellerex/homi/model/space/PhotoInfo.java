/*
 * Describes one photo shown in a user's space, with its owner's identity fields, the mood it came
 * from, its image URLs, text, counts and album data. statusCode says how much of the owner's
 * identity may be shown (0 all hidden, 1 anonymous name only, 2 all shown). The class itself
 * applies no masking, and every getter returns its stored field whatever the status. Most strings
 * default to empty, while idx and block start null.
 */
package com.pellerex.homi.model.space;

import java.io.Serializable;

public class PhotoInfo implements Serializable {
	/**
	 * Fixed at 1L, so serialized copies stay readable after fields are added or removed.
	 */
	private static final long serialVersionUID = 1L;
	// 状态码 :0－用户信息全部隐藏 ,1 －用户信息只显示匿名信息 , 2 －用户信息全部显示
	private int statusCode;
	// 用户 ID
	private int userId;
	// 匿名用户名
	private String username = "";
	// 用户真实名字
	private String nickname = "";
	// 用户头像
	private String userIconUrl = "";
	// 相册的索引
	private String idx;
	// 心情ID
	private long moodId = 1;
	// 心情分享时间
	private String moodShareTime = "";
	// 图片ID
	private long photoId;
	// 图片缩略图url
	private String smallImage = "";
	// 图片原图url
	private String largeImage = "";
	// 图片标题
	private String photoTitle = "";
	// 图片介绍
	private String photoIntro = "";
	// 图片上传时间
	private String photoTime = "";
	// 评论数
	private int photoCommentCount = 0;
	// “赞”数
	private int photoLikeCount = 0;

	// 相册的描述
	private String albumDescribes = "";
	/**
	 * Album id kept as a long; 0 is only the default before setAlbum is called.
	 */
	private long album = 0;
	/**
	 * The name starts with a capital letter, so setAlbumCount assigns it without this.
	 */
	private int AlbumCount = 0;
	/**
	 * Starts null, unlike most strings in this class, and no method here reads or checks it.
	 */
	private String block;

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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

	/**
	 * Returned even when statusCode is 0 or 1; hiding the icon is left to whoever reads it.
	 */
	public String getUserIconUrl() {
		return userIconUrl;
	}

	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}

	/**
	 * idx is a String that starts null, so an unset index reads as null, not as an empty string.
	 */
	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}

	/**
	 * Defaults to 1 and is a long, while MoodInfo keeps its mood id as an int that defaults to 7.
	 */
	public long getMoodId() {
		return moodId;
	}

	public void setMoodId(long moodId) {
		this.moodId = moodId;
	}

	public String getMoodShareTime() {
		return moodShareTime;
	}

	public void setMoodShareTime(String moodShareTime) {
		this.moodShareTime = moodShareTime;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	/**
	 * Holds the thumbnail URL; largeImage holds the full-size one, and the two are set
	 * independently.
	 */
	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getLargeImage() {
		return largeImage;
	}

	public void setLargeImage(String largeImage) {
		this.largeImage = largeImage;
	}

	public String getPhotoTitle() {
		return photoTitle;
	}

	public void setPhotoTitle(String photoTitle) {
		this.photoTitle = photoTitle;
	}

	public String getPhotoIntro() {
		return photoIntro;
	}

	public void setPhotoIntro(String photoIntro) {
		this.photoIntro = photoIntro;
	}

	public String getPhotoTime() {
		return photoTime;
	}

	public void setPhotoTime(String photoTime) {
		this.photoTime = photoTime;
	}

	/**
	 * Both counts are set from outside and are not kept in step with any list of comments or
	 * likes.
	 */
	public int getPhotoCommentCount() {
		return photoCommentCount;
	}

	public void setPhotoCommentCount(int photoCommentCount) {
		this.photoCommentCount = photoCommentCount;
	}

	public int getPhotoLikeCount() {
		return photoLikeCount;
	}

	public void setPhotoLikeCount(int photoLikeCount) {
		this.photoLikeCount = photoLikeCount;
	}

	public String getAlbumDescribes() {
		return albumDescribes;
	}

	public void setAlbumDescribes(String albumDescribes) {
		this.albumDescribes = albumDescribes;
	}

	public long getAlbum() {
		return album;
	}

	public void setAlbum(long album) {
		this.album = album;
	}

	public int getAlbumCount() {
		return AlbumCount;
	}

	public void setAlbumCount(int albumCount) {
		AlbumCount = albumCount;
	}

	public String getBlock() {
		return block;
	}

	public void setBlock(String block) {
		this.block = block;
	}

}
