/*
 * A Parcelable pair of image URLs. writeToParcel writes smallImage and then largeImage, and the
 * private constructor reads them back in that order, so swapping one side swaps the two URLs. Null
 * URLs come back as null.
 */
package com.pellerex.homi.view.adapter;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图片地址 (the small and large URL of one image, handed to the photo viewer in a Parcelable list).
 */
public class ChatImageInfo implements Parcelable {

	private String smallImage;
	private String largeImage;

	public ChatImageInfo() {
	}

	private ChatImageInfo(Parcel in) {
		smallImage = in.readString();
		largeImage = in.readString();
	}

	/**
	 * Android uses CREATOR to rebuild each entry when a list of these is read back from an Intent.
	 */
	public static final Parcelable.Creator<ChatImageInfo> CREATOR = new Parcelable.Creator<ChatImageInfo>() {
		@Override
		public ChatImageInfo createFromParcel(Parcel in) {
			return new ChatImageInfo(in);
		}

		@Override
		public ChatImageInfo[] newArray(int size) {
			return new ChatImageInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(smallImage);
		dest.writeString(largeImage);
	}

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
}
