/*
 * Static helpers for a photo strip app: they resolve media content URIs to file paths, fetch mini
 * thumbnails, download or copy files, and build paths under external storage. Thumbnail requests
 * go through the two static getMiniThumbnail methods, which create one ThumbnailRetriever on first
 * use, keep it in a shared static field, and let obtain pick the subclass by SDK level. The path
 * helpers return null when external storage is not mounted. Download and copy failures are printed
 * and reported as false rather than thrown.
 */
package com.privario;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Utils {

	/**
	 * Reads the MediaStore data column of the first row the URI resolves to; the result is null
	 * when the query yields no cursor or no rows, and any returned cursor is closed either way.
	 */
	public static String getFilePathFromURI( Context inContext, Uri inContentUri )
	{
		String  theFilePath = null;
		ContentResolver  resolver = inContext.getContentResolver();
		String [] projection = { MediaStore.Images.Media.DATA };
		Cursor  cursor = resolver.query( inContentUri, projection, null, null,  null );

		if( cursor != null )
		{
			if( cursor.moveToFirst() )
			{
				theFilePath = cursor.getString( 0 );
			}
			else
			{
				System.out.println( "No results..." );
			}
			cursor.close();
		}

		return theFilePath;
	}

	/**
	 * Retriever shared by both static getMiniThumbnail methods; null until the first of them runs.
	 */
	static ThumbnailRetriever        ThumbRetriever;

	/**
	 * Base retriever: its URI lookup answers null and its file lookup decodes the image itself,
	 * and each subclass replaces only the URI lookup.
	 */
	public static class ThumbnailRetriever
	{
		private         ThumbnailRetriever() {}

		/**
		 * FROYO and later use the direct thumbnail call; older levels query the thumbnail table.
		 */
		public static ThumbnailRetriever	obtain() {

			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
				return new ThumbnailRetrieverPostFroyo();
			else
				return new ThumbnailRetrieverPreFroyo();

		}

		public Bitmap	getMiniThumbnail( Context inContext, Uri inUri )
		{
			return null;
		}

		public Bitmap	getMiniThumbnail( Context inContext, String inFileName )
		{
			// A sample size of 4 keeps every fourth pixel in each direction, so a 2048 by 1536
			// file comes back as 512 by 384.
			BitmapFactory.Options   options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			return BitmapFactory.decodeFile( inFileName, options );
		}
	}

	public static class ThumbnailRetrieverPostFroyo extends ThumbnailRetriever
	{
		public ThumbnailRetrieverPostFroyo()
		{
			super();
		}

		@Override
		public Bitmap	getMiniThumbnail( Context inContext, Uri inUri )
		{
			ContentResolver         resolver = inContext.getContentResolver();
			Bitmap                  currentbitmap = null;
			BitmapFactory.Options   options = new BitmapFactory.Options();
			options.inSampleSize = 1;

			try
			{
				// The last path segment is taken as the image row id, e.g. 42 from a URI ending in
				// /media/42; a segment that is not a number throws and sends control to the file
				// fallback.
				currentbitmap = MediaStore.Images.Thumbnails.getThumbnail( resolver, Long.valueOf( inUri.getLastPathSegment() ), MediaStore.Images.Thumbnails.MINI_KIND, options );
			} catch( Exception e )
			{
				// not a media store id: decode the file directly and scale it down
				options.inSampleSize = 4;
				Bitmap original = BitmapFactory.decodeFile( inUri.toString(), options );
				// The decoded image is scaled and center-cropped to exactly 512 by 384.
				currentbitmap = ThumbnailUtils.extractThumbnail( original, 512, 384 );
			}

			return currentbitmap;
		}
	}

	public static class ThumbnailRetrieverPreFroyo extends ThumbnailRetriever
	{
		public ThumbnailRetrieverPreFroyo()
		{
			super();
		}

		@Override
		public Bitmap	getMiniThumbnail( Context inContext, Uri inUri )
		{
			ContentResolver         resolver = inContext.getContentResolver();
			Bitmap                  currentbitmap = null;

			Uri                     theThumbnailUri = null;

			// A thumbnail row has an id of its own: it is found by the image id, the last segment.
			Cursor                  cursor = resolver.query( MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Thumbnails._ID }, MediaStore.Images.Thumbnails.IMAGE_ID + " = ? AND " + MediaStore.Images.Thumbnails.KIND + " = ?", new String[] { inUri.getLastPathSegment(), String.valueOf( MediaStore.Images.Thumbnails.MINI_KIND ) }, null );
			if( cursor != null )
			{
				if( cursor.moveToFirst() )
					theThumbnailUri = ContentUris.withAppendedId( MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, cursor.getLong( 0 ) );
				cursor.close();
			}

			try
			{
				// Load errors are printed, and null is returned, also when the image has no thumbnail.
				if( theThumbnailUri != null )
					currentbitmap = MediaStore.Images.Media.getBitmap( resolver, theThumbnailUri );
			} catch( FileNotFoundException e )
			{
				e.printStackTrace();
			} catch( IOException e )
			{
				e.printStackTrace();
			}

			return currentbitmap;
		}
	}

	public static boolean IsInMediaStore( Context inContext, Uri inUri )
	{
		return false;
	}

	/**
	 * Integer-divides the longer side by the desired size, using the width for squares: 4000 by
	 * 3000 or 3000 by 4000 with 1000 both give 4. A longer side below the desired size gives 0,
	 * and a desired size of 0 throws ArithmeticException.
	 */
	public static int getSamplingSize( int theWidth, int theHeight, int theDesiredSize )
	{
		int TheSamplingSize = 0;
		if( theWidth > theHeight )
		{
			TheSamplingSize = theWidth / theDesiredSize;

		} else if( theWidth < theHeight )
		{
			TheSamplingSize = theHeight / theDesiredSize;
		} else
		{
			TheSamplingSize = theWidth / theDesiredSize;
		}
		return TheSamplingSize;
	}

	/**
	 * Streams the URI's content into the file through 1 KB buffers and returns true only when
	 * connecting, every read and write, and the final closes all succeed.
	 */
	public static boolean DownloadUri( Uri inUri, File inFile )
	{
		try
		{
			URL downloadurl = new URL( inUri.toString() );
			URLConnection con = downloadurl.openConnection();
			con.setDoInput( true );
			con.setDoOutput( false );
			con.setUseCaches( false );
			con.connect();

			int size = con.getContentLength();
			int current_percentage = -1;
			int auxsize = 0;

			FileOutputStream output;
			BufferedOutputStream bout = null;
			BufferedInputStream input = null;

			try
			{
				input = new BufferedInputStream( con.getInputStream() );

				output = new FileOutputStream( inFile );
				bout = new BufferedOutputStream( output, 1024 );

				byte[] data = new byte[ 1024 ];

				int len = 0;

				while( (len = input.read( data, 0, 1024 )) >= 0 )
				{
					auxsize += len;

					bout.write( data, 0, len );

					int new_per = (auxsize * 100) / size;

					if( new_per != current_percentage )
					{
						current_percentage = new_per;
					}
				}

			} catch( Exception e1 )
			{
				e1.printStackTrace();
				return false;
			} finally
			{
				// If the input stream never opened, input or bout is still null here, so the close
				// throws and the method reports false.
				try
				{
					input.close();
					bout.flush();
					bout.close();
				} catch( Exception e2 )
				{
					e2.printStackTrace();
					return false;
				}

			}

		} catch( Exception e )
		{
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Copies in 1 KB chunks until read reports end of stream; an existing destination is
	 * overwritten.
	 */
	public static boolean CopyFile( File sourceFile, File destFile )
	{

		InputStream in = null;
		OutputStream out = null;

		try
		{
			in = new FileInputStream( sourceFile );
			out = new FileOutputStream( destFile );

			byte[] buf = new byte[ 1024 ];
			int len;

			while( (len = in.read( buf )) > 0 )
			{
				out.write( buf, 0, len );
			}

			in.close();
			out.close();
		} catch( Exception e )
		{
			e.printStackTrace();
			// Streams left open by the failure are closed; a missing one ends the closing quietly.
			try
			{
				in.close();
				out.close();
			} catch( Exception e2 )
			{
			}
			return false;
		}
		return true;
	}

	/**
	 * Gives the same photostrip.jpg path under android/data/<package>/strips on every call, so
	 * each strip written there replaces the previous one.
	 */
	static public String getStripFilePath( Context inContext )
	{
		File    directory;
		String  state = Environment.getExternalStorageState();
		String  filename = null;
		File    sampleFile;


		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			directory = Environment.getExternalStorageDirectory();
			directory = new File( directory, "android/data/" + inContext.getPackageName() + "/strips" );

			directory.mkdirs();
			sampleFile = new File( directory, "photostrip.jpg" );
			filename = sampleFile.getAbsolutePath();
		}

		return filename;
	}

	/**
	 * Names the file after the current time in milliseconds, so two calls within the same
	 * millisecond yield the same path.
	 */
	static public String getTempFilePath( Context inContext )
	{
		File    directory;
		String  state = Environment.getExternalStorageState();
		String  filename = null;
		File    sampleFile;

		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			directory = Environment.getExternalStorageDirectory();
			directory = new File( directory, "android/data/" + inContext.getPackageName() );

			directory.mkdirs();
			sampleFile = new File( directory, System.currentTimeMillis() + ".jpg" );
			filename = sampleFile.getAbsolutePath();
		}

		return filename;
	}
	
	/**
	 * Places the caller's name in the package folder as given, so an existing file of that name is
	 * not avoided.
	 */
	static public String getTempFilePath( Context inContext, String filename )
	{
		File    directory;
		String  state = Environment.getExternalStorageState();
		String  tempfilename = null;
		File    sampleFile;

		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			directory = Environment.getExternalStorageDirectory();
			directory = new File( directory, "android/data/" + inContext.getPackageName() );

			directory.mkdirs();
			sampleFile = new File( directory, filename );
			tempfilename = sampleFile.getAbsolutePath();
		}

		return tempfilename;
	}
	

	/**
	 * The date is read once before the loop, so every candidate shares it:
	 * photostrip-<yyyy-MM-dd>-1.jpg, then -2 if that exists, and so on. The file itself is not
	 * created here.
	 */
	static public File getSaveFilePath()
	{
		File    directory;
		String  state = Environment.getExternalStorageState();
		File    sampleFile;

		if( Environment.MEDIA_MOUNTED.equals( state ) )
		{
			directory = Environment.getExternalStorageDirectory();
			directory = new File( directory, "photostrips" );
			directory.mkdirs();

			Calendar  TheCalendar = GregorianCalendar.getInstance();
			int       filenumber = 1;

			// first free numbered file name for today's date
			while( true )
			{
				sampleFile = new File( directory, "photostrip-" + new SimpleDateFormat( "yyyy-MM-dd" ).format(TheCalendar.getTime()) + "-" + filenumber + ".jpg" );
				if( sampleFile.exists() == false )
					break;

				filenumber += 1;
			}
			return sampleFile;
		}
		return null;
	}

	/**
	 * Ends in the base class's file decode whichever retriever is chosen, since no subclass
	 * overrides the string version.
	 */
	static Bitmap getMiniThumbnail( Context inContext, String inFile )
	{

		if( ThumbRetriever == null )
			ThumbRetriever = ThumbnailRetriever.obtain();
		return ThumbRetriever.getMiniThumbnail( inContext, inFile );

	}

	static Bitmap getMiniThumbnail( Context inContext, Uri inUri )
	{
		if( ThumbRetriever == null )
			ThumbRetriever = ThumbnailRetriever.obtain();
		return ThumbRetriever.getMiniThumbnail( inContext, inUri );
	}
}
