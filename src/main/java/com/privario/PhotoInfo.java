/*
 * Holds one photo's source URI, rotation, thumbnail bitmap and pixel size, plus layout fields that
 * Packer fills. Instances move between components as Parcelables, written and read in a fixed
 * field order.
 */
package com.privario;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfo implements Parcelable{
	private Uri TheUri;
	private String TheFilePath;
	private int TheRotation;
	private Bitmap TheMiniature;
	/**
	 * Source pixel dimensions; Packer reads them.
	 */
	int Height;
	int Width;
	/**
	 * Layout outputs written by Packer; nothing sets PackSampleSize.
	 */
	int PackSampleSize, PackWidth, PackHeight;
	
	public Uri getUri() {return TheUri;}
	public void setUri(Uri theuri) { TheUri = theuri; }
	
	public String getFilePath() {return TheFilePath;}
	public void setFilePath(String thefilepath) { TheFilePath = thefilepath; }
	
	public int getRotation() {return TheRotation;}
	public void setRotation(int theRotation) {TheRotation = theRotation;}
	
	public Bitmap getMiniature() {return TheMiniature;}
	public void setMiniature(Bitmap theMiniature) {TheMiniature = theMiniature; }
	
	public void rotateLeft(){
		// Keeps a rotation that starts as a multiple of 90 within 0..270; for example, 0 becomes
		// -90 and wraps to 270.
		TheRotation -= 90;
		if (TheRotation < 0) TheRotation += 360;
	}
	
	public void rotateRight(){
		TheRotation += 90;
		// For example, 270 + 90 = 360 wraps back to 0.
		if (TheRotation >= 360) TheRotation -= 360;
	}
	
	public PhotoInfo() {	
	}
	
	/**
	 * Read order must match writeToParcel: uri string, rotation, miniature, width, height. The file
	 * path is not restored.
	 */
	public PhotoInfo(Parcel in) {
		TheUri = Uri.parse(in.readString());
		TheRotation = in.readInt();
		TheMiniature = in.readParcelable(Bitmap.class.getClassLoader());
		Width = in.readInt();
		Height = in.readInt();
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// TheUri must be set before parceling, because toString is called on it.
		dest.writeString(TheUri.toString());
		dest.writeInt(TheRotation);
		dest.writeParcelable(TheMiniature, 0);
		dest.writeInt(Width);
		dest.writeInt(Height);
	}
	
	/**
	 * Lets Parcel rebuild single PhotoInfo objects through the Parcel constructor and size arrays
	 * of them.
	 */
	public static final Parcelable.Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>(){

		@Override
		public PhotoInfo createFromParcel(Parcel source) {
			return new PhotoInfo(source);
		}

		@Override
		public PhotoInfo[] newArray(int size) {
			return new PhotoInfo[size];
		}
		
	};
	
}
