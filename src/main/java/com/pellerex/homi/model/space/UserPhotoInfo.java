/*
 * A thumbnail record of a user's photo, with its block value and comment and like counts, sent
 * between screens as a Parcelable. The private constructor and writeToParcel both use the order
 * photoId, smallImage, block, numOfComment, numOfLike.
 */
package com.pellerex.homi.model.space;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户相片 (a photo thumbnail of a user's HoWorld page, with its counts).
 * Passed in Intents as a Parcelable list.
 */
public class UserPhotoInfo implements Parcelable {

	private long photoId;
	private String smallImage;
	private int block;
	private int numOfComment;
	private int numOfLike;

	public UserPhotoInfo() {
	}

	/**
	 * If this order drifts from writeToParcel, later values are read from the wrong slots. For
	 * example, swapping block and numOfComment silently swaps the two numbers.
	 */
	private UserPhotoInfo(Parcel in) {
		photoId = in.readLong();
		smallImage = in.readString();
		block = in.readInt();
		numOfComment = in.readInt();
		numOfLike = in.readInt();
	}

	/**
	 * Android looks up this public static CREATOR to rebuild instances. newArray backs the typed
	 * arrays that lists of this class are read into.
	 */
	public static final Parcelable.Creator<UserPhotoInfo> CREATOR = new Parcelable.Creator<UserPhotoInfo>() {
		@Override
		public UserPhotoInfo createFromParcel(Parcel in) {
			return new UserPhotoInfo(in);
		}

		@Override
		public UserPhotoInfo[] newArray(int size) {
			return new UserPhotoInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(photoId);
		dest.writeString(smallImage);
		dest.writeInt(block);
		dest.writeInt(numOfComment);
		dest.writeInt(numOfLike);
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public int getNumOfComment() {
		return numOfComment;
	}

	public void setNumOfComment(int numOfComment) {
		this.numOfComment = numOfComment;
	}

	public int getNumOfLike() {
		return numOfLike;
	}

	public void setNumOfLike(int numOfLike) {
		this.numOfLike = numOfLike;
	}
}
