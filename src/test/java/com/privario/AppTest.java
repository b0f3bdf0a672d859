package com.privario;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privario.stubs.MediaStoreStub;
import com.privario.theme.Theme;
import com.privario.theme.ThemeButton;
import com.privario.theme.ThemeCheckBox;
import com.privario.theme.ThemeTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	@Before
	public void device()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		RuntimeEnvironment.getApplication().getSharedPreferences("photostrip", 0).edit().putBoolean("Welcomed", true).commit();
	}

	static Intent launcher()
	{
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.privario");
	}

	static App start(Intent intent)
	{
		return Robolectric.buildActivity(App.class, intent).setup().get();
	}

	static Intent share(File... files)
	{
		ArrayList<Uri> TheUris = new ArrayList<Uri>();
		for (File f : files)
			TheUris.add(Uri.fromFile(f));
		return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg").putParcelableArrayListExtra(Intent.EXTRA_STREAM, TheUris);
	}

	/** Writes a JPEG of one colour, with an EXIF orientation tag unless it is 0. */
	static File photo(String name, int width, int height, int color, int exif) throws Exception
	{
		Bitmap TheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		TheBitmap.eraseColor(color);
		File TheFile = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(TheFile))
		{
			TheBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (exif != 0)
		{
			ExifInterface TheExif = new ExifInterface(TheFile.getPath());
			TheExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exif));
			TheExif.saveAttributes();
		}
		return TheFile;
	}

	/** Runs the main looper, while the background threads work, until the condition holds. */
	static void until(BooleanSupplier condition) throws InterruptedException
	{
		for (int d = 0; d < 1000 && !condition.getAsBoolean(); d++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	static int[] size(String path)
	{
		BitmapFactory.Options TheOptions = new BitmapFactory.Options();
		TheOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, TheOptions);
		return new int[] { TheOptions.outWidth, TheOptions.outHeight };
	}

	/** Waits until the strip file has the given size and its preview is shown. */
	static void built(App app, int width, int height) throws InterruptedException
	{
		until(() -> Arrays.equals(new int[] { width, height }, size(app.TheStrip.getFilePath())) && app.TheStrip.Generated);
		until(() -> app.findViewById(R.id.PreviewMyStrip).getVisibility() == View.VISIBLE);
	}

	/** Answers the picker that the app started last, as the user does, and hands its result back. */
	static Picker pick(Activity app, String action, int position, Boolean tick)
	{
		IntentForResult TheRequest = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(action, TheRequest.intent.getAction());
		Picker ThePicker = Robolectric.buildActivity(Picker.class, TheRequest.intent).setup().get();
		if (tick != null)
			((CheckBox)ThePicker.findViewById(R.id.checkbox1)).setChecked(tick);
		ListView TheList = (ListView)ThePicker.findViewById(R.id.listView1);
		TheList.performItemClick(TheList.getAdapter().getView(position, null, TheList), position, position);
		assertTrue(ThePicker.isFinishing());
		shadowOf(app).receiveResult(TheRequest.intent, shadowOf(ThePicker).getResultCode(), shadowOf(ThePicker).getResultIntent());
		return ThePicker;
	}

	/** The strip's pixel at x, y; 0 while the file can't be read. */
	static int pixel(App app, int x, int y)
	{
		Bitmap TheBitmap = BitmapFactory.decodeFile(app.TheStrip.getFilePath());
		return TheBitmap == null ? 0 : TheBitmap.getPixel(x, y);
	}

	static boolean reddish(int color)
	{
		return Color.red(color) > 200 && Color.blue(color) < 60;
	}

	static boolean bluish(int color)
	{
		return Color.blue(color) > 200 && Color.red(color) < 60;
	}

	static String text(Activity activity, int id)
	{
		return ((TextView)activity.findViewById(id)).getText().toString();
	}

	static ArrayList<String> items(Picker picker)
	{
		ListView TheList = (ListView)picker.findViewById(R.id.listView1);
		ArrayList<String> TheItems = new ArrayList<String>();
		for (int d = 0; d < TheList.getAdapter().getCount(); d++)
			TheItems.add(((TextView)TheList.getAdapter().getView(d, null, TheList)).getText().toString());
		return TheItems;
	}

	@Test
	public void startShowsLabels()
	{
		App app = start(launcher());
		assertEquals("Medium", text(app, R.id.MainSize));
		assertEquals("In order", text(app, R.id.MainOrder));
		assertEquals("Top to bottom", text(app, R.id.MainFormat));
		assertNotNull(Theme.font);
		assertSame(Theme.font, ((TextView)app.findViewById(R.id.MainSize)).getTypeface());
	}

	@Test
	public void sizeChoiceRebuildsStripAndIsKeptOnlyWhenTicked() throws Exception
	{
		App app = start(share(photo("a.jpg", 200, 100, Color.RED, 0)));
		built(app, 272, 144);
		app.findViewById(R.id.MainSizeArrow).performClick();
		Picker picker = pick(app, Picker.ACTION_SIZE, 2, false);
		assertEquals("Strip size", text(picker, R.id.textView1));
		assertEquals(Arrays.asList("Small", "Medium", "Large"), items(picker));
		assertEquals("Large", text(app, R.id.MainSize));
		built(app, 528, 272);
		assertEquals("Medium", text(start(launcher()), R.id.MainSize));

		app.findViewById(R.id.MainSizeIcon).performClick();
		pick(app, Picker.ACTION_SIZE, 0, true);
		assertEquals("Small", text(start(launcher()), R.id.MainSize));
	}

	@Test
	public void orderChoiceReversesPhotos() throws Exception
	{
		App app = start(share(photo("r.jpg", 200, 100, Color.RED, 0), photo("b.jpg", 200, 100, Color.BLUE, 0)));
		built(app, 272, 280);
		assertTrue(reddish(pixel(app, 136, 40)));
		app.findViewById(R.id.MainOrder).performClick();
		Picker picker = pick(app, Picker.ACTION_ORDER, 1, false);
		assertEquals("Photo order", text(picker, R.id.textView1));
		assertEquals(Arrays.asList("In order", "Reversed", "Shuffled"), items(picker));
		assertEquals("Reversed", text(app, R.id.MainOrder));
		until(() -> bluish(pixel(app, 136, 40)) && reddish(pixel(app, 136, 240)));
	}

	@Test
	public void formatChoicePacksSideBySide() throws Exception
	{
		App app = start(share(photo("a.jpg", 200, 100, Color.RED, 0)));
		built(app, 272, 144);
		app.findViewById(R.id.MainFormatIcon).performClick();
		Picker picker = pick(app, Picker.ACTION_FORMAT, 0, false);
		assertEquals("Strip format", text(picker, R.id.textView1));
		assertEquals(Arrays.asList("Side by side", "Top to bottom"), items(picker));
		assertEquals("Side by side", text(app, R.id.MainFormat));
		built(app, 528, 272);
	}

	@Test
	public void restartEmptiesStripAndAsksOnlyWhileTicked() throws Exception
	{
		App app = start(share(photo("a.jpg", 200, 100, Color.RED, 0)));
		built(app, 272, 144);
		app.findViewById(R.id.HeadRestart).performClick();
		Picker picker = pick(app, Picker.ACTION_RESTART, 0, false);
		assertEquals("Start over?", text(picker, R.id.textView1));
		assertEquals(Arrays.asList("Yes", "No"), items(picker));
		assertEquals(0, app.TheStrip.getCount());
		assertEquals(View.VISIBLE, app.findViewById(R.id.MainPhotos).getVisibility());
		assertEquals(View.GONE, ((ViewGroup)app.findViewById(R.id.MainPhotosTray)).getChildAt(1).getVisibility());
		assertEquals("0.0 KB", text(app, R.id.PreviewDetails));

		app.TheStrip.addPhoto(app.createPhotoInfo(Uri.fromFile(photo("b.jpg", 200, 100, Color.BLUE, 0))));
		app.findViewById(R.id.HeadRestart).performClick();
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		assertEquals(0, app.TheStrip.getCount());
		app.findViewById(R.id.HeadRestart).performLongClick();
		assertEquals(Picker.ACTION_RESTART, shadowOf(app).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void magnifyShowsLargeStripAndDoneReturns() throws Exception
	{
		App app = start(share(photo("a.jpg", 200, 100, Color.RED, 0)));
		built(app, 272, 144);
		app.findViewById(R.id.PreviewMagnify).performClick();
		assertEquals(View.GONE, app.Main.getVisibility());
		assertEquals(View.VISIBLE, app.Rotator.getVisibility());
		assertNotNull(((ImageView)app.findViewById(R.id.PreviewMyStripLarge)).getDrawable());
		app.findViewById(R.id.RotatorDone).performClick();
		assertEquals(View.VISIBLE, app.Main.getVisibility());
		assertEquals(View.GONE, app.Rotator.getVisibility());
	}
}
