/*
 * Chooses an EXIF reader by platform level: on Eclair or later it returns the ExifInterface-backed
 * subclass, otherwise null, so callers must check the result before use.
 */
package com.android;

import android.os.Build;

public abstract class ExifInterfaceWrapper {
	
	protected ExifInterfaceWrapper(String filename) {
		
	}
	
	abstract public int getOrientation();
	abstract public void copy(ExifInterfaceWrapper otherexif);
	
	public static ExifInterfaceWrapper getExifInterfaceWrapper(String filename) {
		ExifInterfaceWrapper theinstance = null;
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ECLAIR){
			theinstance = new ExifInterfaceWrapperPostEclair(filename);
		}
		return theinstance;
	}

}
