package com.privario.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.android.ExifInterfaceWrapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Stand-in for the device's media store, which Robolectric lacks: a provider for the authority
 * "media" that answers MediaStore's scan call by recording the file and handing back a content Uri
 * for it, opens that Uri's file for reading, and answers the ORIENTATION column from the file's
 * EXIF. Register it with Robolectric.setupContentProvider(MediaStoreStub.class, "media").
 */
public class MediaStoreStub extends ContentProvider
{
	private final ArrayList<File> TheFiles = new ArrayList<File>();

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras)
	{
		Bundle TheResult = new Bundle();
		File TheFile = new File(arg);
		if ("scan_file".equals(method) && TheFile.isFile())
		{
			TheFiles.add(TheFile);
			TheResult.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TheFiles.size()));
		}
		return TheResult;
	}

	private synchronized File getFile(Uri uri) throws FileNotFoundException
	{
		int TheIndex = (int)ContentUris.parseId(uri) - 1;
		if (TheIndex < 0 || TheIndex >= TheFiles.size())
			throw new FileNotFoundException(uri.toString());
		return TheFiles.get(TheIndex);
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		return ParcelFileDescriptor.open(getFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// Projection, selection and order are ignored, unlike the device's media store: the only
		// column is ORIENTATION, and an unknown id gives no row.
		MatrixCursor TheCursor = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.ORIENTATION });
		try
		{
			TheCursor.addRow(new Object[] { ExifInterfaceWrapper.getExifInterfaceWrapper(getFile(uri).getPath()).getOrientation() });
		}
		catch (FileNotFoundException e)
		{
		}
		return TheCursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}
