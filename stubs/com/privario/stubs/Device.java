package com.privario.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privario.App;
import com.privario.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the device under Robolectric, the app's host here: mounts external storage, registers the
 * media-store stand-in and starts App from its launcher intent. With image files named in
 * -Dphotos it shares them into App as a gallery app does, runs the background work until the
 * strip is built, taps Save and prints the saved strip's path and pixel size; with none it prints
 * the main screen's three labels.
 * Run: mvn -q test -Dtest=Device -Dphotos=a.jpg,b.jpg
 */
@RunWith(RobolectricTestRunner.class)
public class Device
{
	@Test
	public void run() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		Intent TheLauncher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.privario");
		ActivityController<App> TheController = Robolectric.buildActivity(App.class, TheLauncher).setup();
		Activity TheApp = TheController.get();

		String ThePhotos = System.getProperty("photos", "");
		if (ThePhotos.isEmpty())
		{
			for (int id : new int[] { R.id.MainSize, R.id.MainOrder, R.id.MainFormat })
				System.out.println(((TextView)TheApp.findViewById(id)).getText());
			return;
		}

		ArrayList<Uri> TheUris = new ArrayList<Uri>();
		for (String name : ThePhotos.split(","))
			TheUris.add(Uri.fromFile(new File(name).getAbsoluteFile()));
		TheController.newIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, TheUris));
		until(() -> TheApp.findViewById(R.id.MainPhotos).getVisibility() == View.GONE);

		// The strip's updates run one after another; this runs once they are all done.
		AtomicBoolean ThePacked = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> ThePacked.set(true));
		until(ThePacked::get);
		until(() -> TheApp.findViewById(R.id.PreviewMyStrip).getVisibility() == View.VISIBLE);

		TheApp.findViewById(R.id.FootSave).performClick();
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		String ThePath = ShadowToast.getTextOfLatestToast().substring("Saved to:\n".length());
		BitmapFactory.Options TheOptions = new BitmapFactory.Options();
		TheOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(ThePath, TheOptions);
		System.out.println(ThePath + " " + TheOptions.outWidth + "x" + TheOptions.outHeight);
	}

	/** Runs the main looper, while the background threads work, until the condition holds. */
	public static void until(BooleanSupplier condition) throws InterruptedException
	{
		for (int d = 0; d < 6000 && !condition.getAsBoolean(); d++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		if (!condition.getAsBoolean())
			throw new IllegalStateException("The app did not get there in time.");
	}
}
