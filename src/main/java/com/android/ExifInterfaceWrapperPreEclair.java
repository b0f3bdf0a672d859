/*
 * Supplies an EXIF wrapper that reports a fixed orientation and whose copy does nothing.
 */
package com.android;

public class ExifInterfaceWrapperPreEclair extends ExifInterfaceWrapper {

	protected ExifInterfaceWrapperPreEclair(String filename) {super(filename);}
	
	@Override
	public int getOrientation() {
		// EXIF orientation 1 means the image is stored upright.
		return 1;
	}

	@Override
	public void copy(ExifInterfaceWrapper otherexif) {
	}
	
}
