/*
 * Reads an image file's EXIF orientation tag through Android's ExifInterface and turns it into a
 * rotation of 0, 90, 180 or 270 degrees.
 */
package com.android;

import android.media.ExifInterface;

import java.io.IOException;

public class ExifInterfaceWrapperPostEclair extends ExifInterfaceWrapper {

	private ExifInterface TheExifInterface;
	
	/**
	 * If the file cannot be opened, TheExifInterface stays null and getOrientation reads 0 degrees.
	 */
	protected ExifInterfaceWrapperPostEclair(String filename) {
		super(filename);
		try {
			TheExifInterface = new ExifInterface(filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getOrientation() {
		int theorientation = 0;

		if (TheExifInterface == null)
			return theorientation;

		// A missing tag reads as ORIENTATION_NORMAL. Flipped or transposed values match no case
		// and fall to default, so they also give 0.
		int theexiforientation = TheExifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		switch (theexiforientation){
		case ExifInterface.ORIENTATION_ROTATE_180:
			theorientation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			theorientation = 270;
			break;
		case ExifInterface.ORIENTATION_ROTATE_90:
			theorientation = 90;
			break;
		case ExifInterface.ORIENTATION_NORMAL:
		default:
			theorientation = 0;
			break;
		}
			
		return theorientation;
	};
	
	@Override
	public void copy(ExifInterfaceWrapper otherexif){
	}
	
}
