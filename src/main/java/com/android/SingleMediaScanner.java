package com.android;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

/**
 * Scans one file into the media store. The listener gets a null Uri when the file could not be
 * scanned.
 */
public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

	public interface Listener {
		void onScanCompleted(String Path, Uri Uri);
	}

	private MediaScannerConnection TheConnection;
	private File TheFile;
	private Listener TheListener;

	public SingleMediaScanner(Context context, File file, Listener listener) {
		TheFile = file;
		TheListener = listener;
		TheConnection = new MediaScannerConnection(context, this);
		// connect returns before the service is bound, so the scan starts later in
		// onMediaScannerConnected.
		TheConnection.connect();
	}

	@Override
	public void onMediaScannerConnected() {
		// A null MIME type lets the scanner infer it from the file.
		TheConnection.scanFile(TheFile.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Disconnecting first releases the connection even if the listener throws.
		TheConnection.disconnect();
		TheListener.onScanCompleted(path, uri);
	}

}
