/*
 * A photo record that carries its owner, image URLs, comment and like counts, a block value, a
 * creation time and the users who joined it. It can travel either as Serializable or as
 * Parcelable. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order, and CREATOR is how Android reaches that constructor when it rebuilds an instance.
 */
package com.pellerex.homi.model.space;

import java.io.Serializable;
import java.util.List;

import android.os.Parcel;
import android.os.Parcelable;

import com.pellerex.homi.model.mood.JoinUserInfo;

/**
 * 相片 (a photo of an album / the world photos, with its counts and the users who joined it).
 * Passed in Intents both as a Parcelable list and as a Serializable extra.
 */
public class PictureInfo implements Serializable, Parcelable {

	/**
	 * A fixed UID keeps Java serialization from rejecting older streams on a UID mismatch, as long
	 * as the field layout stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long pictureId;
	private int userId;
	private String nickName;
	private String userHeadUrl;
	private String smallImageUrl;
	private String largeImageUrl;
	private int numOfComments;
	private int numOfLike;
	private int block;
	private long createTime;
	private List<JoinUserInfo> joinUser;

	public PictureInfo() {
	}

	/**
	 * Needed because Parcel.readArrayList returns a raw ArrayList, which is assigned to the typed
	 * list.
	 */
	@SuppressWarnings("unchecked")
	private PictureInfo(Parcel in) {
		pictureId = in.readLong();
		userId = in.readInt();
		nickName = in.readString();
		userHeadUrl = in.readString();
		smallImageUrl = in.readString();
		largeImageUrl = in.readString();
		numOfComments = in.readInt();
		numOfLike = in.readInt();
		block = in.readInt();
		createTime = in.readLong();
		// JoinUserInfo's class loader lets the list elements be rebuilt from their Serializable
		// form. A list written as null reads back as null, not as an empty list.
		joinUser = in.readArrayList(JoinUserInfo.class.getClassLoader());
	}

	public static final Parcelable.Creator<PictureInfo> CREATOR = new Parcelable.Creator<PictureInfo>() {
		@Override
		public PictureInfo createFromParcel(Parcel in) {
			return new PictureInfo(in);
		}

		@Override
		public PictureInfo[] newArray(int size) {
			return new PictureInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(pictureId);
		dest.writeInt(userId);
		dest.writeString(nickName);
		dest.writeString(userHeadUrl);
		dest.writeString(smallImageUrl);
		dest.writeString(largeImageUrl);
		dest.writeInt(numOfComments);
		dest.writeInt(numOfLike);
		dest.writeInt(block);
		dest.writeLong(createTime);
		// JoinUserInfo is not Parcelable, so writeList stores each element through Java
		// serialization. Every element must therefore be Serializable.
		dest.writeList(joinUser);
	}

	public long getPictureId() {
		return pictureId;
	}

	public void setPictureId(long pictureId) {
		this.pictureId = pictureId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserHeadUrl() {
		return userHeadUrl;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getLargeImageUrl() {
		return largeImageUrl;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}

	public int getNumOfComments() {
		return numOfComments;
	}

	public void setNumOfComments(int numOfComments) {
		this.numOfComments = numOfComments;
	}

	public int getNumOfLike() {
		return numOfLike;
	}

	public void setNumOfLike(int numOfLike) {
		this.numOfLike = numOfLike;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public List<JoinUserInfo> getJoinUser() {
		return joinUser;
	}

	public void setJoinUser(List<JoinUserInfo> joinUser) {
		this.joinUser = joinUser;
	}
}
