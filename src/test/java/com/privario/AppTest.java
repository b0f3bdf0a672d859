package com.privario;

import static org.junit.Assert.*;
import static com.privario.stubs.Device.until;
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
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.ExifInterfaceWrapper;
import com.privario.stubs.MediaStoreStub;
import com.privario.theme.Theme;
import com.privario.theme.ThemeButton;
import com.privario.theme.ThemeCheckBox;
import com.privario.theme.ThemeTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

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

/**
 * Strip building runs off the main thread, so each test waits with until rather than reading
 * results at once.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	@Before
	public void device()
	{
		// Saving writes to external storage, which must read as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// MediaStoreStub answers the media authority, so scans, content Uris and orientation
		// queries work without a device.
		Robolectric.setupContentProvider(MediaStoreStub.class, "media");
		// Welcomed keeps App from opening Welcome on launch; welcomeShowsUntilTapped clears it to
		// reach that screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("photostrip", 0).edit().putBoolean("Welcomed", true).commit();
	}

	static Intent launcher()
	{
		return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.privario");
	}

	static App start(Intent intent)
	{
		// setup runs create, start and resume, so the views exist on return.
		return Robolectric.buildActivity(App.class, intent).setup().get();
	}

	static Intent share(File... files)
	{
		ArrayList<Uri> TheUris = new ArrayList<Uri>();
		for (File f : files)
			TheUris.add(Uri.fromFile(f));
		// Sends the photos the way a gallery shares several: ACTION_SEND_MULTIPLE with a list of
		// file Uris under EXTRA_STREAM.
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
		// 0 is ORIENTATION_UNDEFINED, so it means write no tag; saveAttributes writes the tag back
		// into the JPEG.
		if (exif != 0)
		{
			ExifInterface TheExif = new ExifInterface(TheFile.getPath());
			TheExif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exif));
			TheExif.saveAttributes();
		}
		return TheFile;
	}

	static int[] size(String path)
	{
		BitmapFactory.Options TheOptions = new BitmapFactory.Options();
		// Only the bounds are read; no bitmap is allocated.
		TheOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, TheOptions);
		return new int[] { TheOptions.outWidth, TheOptions.outHeight };
	}

	/** Starts App with one red 200x100 photo shared in, and waits for its strip. */
	static App startWithPhoto() throws Exception
	{
		App app = start(share(photo("a.jpg", 200, 100, Color.RED, 0)));
		// Medium scales the photo to 256 wide: 200x100 becomes 256x128, plus an 8-pixel border, so
		// 272 x 144.
		built(app, 272, 144);
		return app;
	}

	/** Waits until the strip file has the given size and its preview is shown. */
	static void built(App app, int width, int height) throws InterruptedException
	{
		// The size check keeps an earlier strip file still on disk from passing; Generated and the
		// shown preview must hold as well.
		until(() -> Arrays.equals(new int[] { width, height }, size(app.TheStrip.getFilePath())) && app.TheStrip.Generated);
		until(() -> app.findViewById(R.id.PreviewMyStrip).getVisibility() == View.VISIBLE);
	}

	/** Answers the picker that the app started last, as the user does, and hands its result back. */
	static Picker pick(Activity app, String action, int position, Boolean tick)
	{
		IntentForResult TheRequest = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(action, TheRequest.intent.getAction());
		Picker ThePicker = Robolectric.buildActivity(Picker.class, TheRequest.intent).setup().get();
		// null leaves the box as the picker opens it; true or false sets it before the choice.
		if (tick != null)
			((CheckBox)ThePicker.findViewById(R.id.checkbox1)).setChecked(tick);
		ListView TheList = (ListView)ThePicker.findViewById(R.id.listView1);
		// performItemClick needs a row view, so the adapter's view for that position plays the
		// tapped row.
		TheList.performItemClick(TheList.getAdapter().getView(position, null, TheList), position, position);
		// A choice must finish the picker; its result is then delivered to the app as
		// onActivityResult would get it.
		assertTrue(ThePicker.isFinishing());
		shadowOf(app).receiveResult(TheRequest.intent, shadowOf(ThePicker).getResultCode(), shadowOf(ThePicker).getResultIntent());
		return ThePicker;
	}

	/** The strip's pixel at x, y; 0 while the file can't be read. */
	static int pixel(String path, int x, int y)
	{
		Bitmap TheBitmap = BitmapFactory.decodeFile(path);
		// Colour 0 has red and blue at 0, so reddish and bluish are false and an until on them
		// keeps waiting.
		return TheBitmap == null ? 0 : TheBitmap.getPixel(x, y);
	}

	static boolean reddish(int color)
	{
		// The margins leave room for JPEG compression shifting a pure colour.
		return Color.red(color) > 200 && Color.blue(color) < 60;
	}

	static boolean bluish(int color)
	{
		return Color.blue(color) > 200 && Color.red(color) < 60;
	}

	/** Every text view under view is drawn by a theme class with the theme font. */
	static void themed(View view)
	{
		if (view instanceof TextView)
		{
			assertTrue(view instanceof ThemeTextView || view instanceof ThemeButton || view instanceof ThemeCheckBox);
			assertSame(Theme.font, ((TextView)view).getTypeface());
		}
		if (view instanceof ViewGroup)
			for (int d = 0; d < ((ViewGroup)view).getChildCount(); d++)
				themed(((ViewGroup)view).getChildAt(d));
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
		App app = startWithPhoto();
		app.findViewById(R.id.MainSizeArrow).performClick();
		// Unticked, Large rebuilds this strip (512 + 16 = 528 wide, 256 + 16 = 272 high), but a
		// new launch still shows Medium.
		Picker picker = pick(app, Picker.ACTION_SIZE, 2, false);
		assertEquals("Strip size", text(picker, R.id.textView1));
		assertEquals(Arrays.asList("Small", "Medium", "Large"), items(picker));
		assertEquals("Large", text(app, R.id.MainSize));
		built(app, 528, 272);
		assertEquals("Medium", text(start(launcher()), R.id.MainSize));

		// Ticked, Small is stored and read by the next launch; the icon opens the same picker as
		// the arrow.
		app.findViewById(R.id.MainSizeIcon).performClick();
		pick(app, Picker.ACTION_SIZE, 0, true);
		assertEquals("Small", text(start(launcher()), R.id.MainSize));
	}

	@Test
	public void orderChoiceReversesPhotos() throws Exception
	{
		App app = start(share(photo("r.jpg", 200, 100, Color.RED, 0), photo("b.jpg", 200, 100, Color.BLUE, 0)));
		// Two 200x100 photos: 8 + 128 + 8 + 128 + 8 = 280. y 40 lies in the first (8 to 136), y
		// 240 in the second (144 to 272).
		built(app, 272, 280);
		assertTrue(reddish(pixel(app.TheStrip.getFilePath(), 136, 40)));
		app.findViewById(R.id.MainOrder).performClick();
		Picker picker = pick(app, Picker.ACTION_ORDER, 1, false);
		assertEquals("Photo order", text(picker, R.id.textView1));
		assertEquals(Arrays.asList("In order", "Reversed", "Shuffled"), items(picker));
		assertEquals("Reversed", text(app, R.id.MainOrder));
		// Reversing rebuilds in the background, so both pixels are polled until the new file reads
		// right.
		until(() -> bluish(pixel(app.TheStrip.getFilePath(), 136, 40)) && reddish(pixel(app.TheStrip.getFilePath(), 136, 240)));
	}

	@Test
	public void formatChoicePacksSideBySide() throws Exception
	{
		App app = startWithPhoto();
		app.findViewById(R.id.MainFormatIcon).performClick();
		Picker picker = pick(app, Picker.ACTION_FORMAT, 0, false);
		assertEquals("Strip format", text(picker, R.id.textView1));
		assertEquals(Arrays.asList("Side by side", "Top to bottom"), items(picker));
		assertEquals("Side by side", text(app, R.id.MainFormat));
		// Side by side, one photo is scaled to 256 high and 512 wide, giving 528 x 272.
		built(app, 528, 272);
	}

	@Test
	public void restartEmptiesStripAndAsksOnlyWhileTicked() throws Exception
	{
		App app = startWithPhoto();
		app.findViewById(R.id.HeadRestart).performClick();
		// Yes with the box unticked empties the strip and stops later restarts from asking.
		Picker picker = pick(app, Picker.ACTION_RESTART, 0, false);
		assertEquals("Start over?", text(picker, R.id.textView1));
		assertEquals(Arrays.asList("Yes", "No"), items(picker));
		assertEquals(0, app.TheStrip.getCount());
		assertEquals(View.VISIBLE, app.findViewById(R.id.MainPhotos).getVisibility());
		// Tray child 1 is the first photo slot, hidden while the strip is empty.
		assertEquals(View.GONE, ((ViewGroup)app.findViewById(R.id.MainPhotosTray)).getChildAt(1).getVisibility());
		assertEquals("0.0 KB", text(app, R.id.PreviewDetails));

		// With asking off, restart empties the strip at once; a long click asks regardless.
		app.TheStrip.addPhoto(app.createPhotoInfo(Uri.fromFile(photo("b.jpg", 200, 100, Color.BLUE, 0))));
		app.findViewById(R.id.HeadRestart).performClick();
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		assertEquals(0, app.TheStrip.getCount());
		app.findViewById(R.id.HeadRestart).performLongClick();
		assertEquals(Picker.ACTION_RESTART, shadowOf(app).getNextStartedActivityForResult().intent.getAction());

		// Started with no extras, the restart picker ticks its box.
		Picker bare = Robolectric.buildActivity(Picker.class, new Intent(Picker.ACTION_RESTART)).setup().get();
		assertTrue(((CheckBox)bare.findViewById(R.id.checkbox1)).isChecked());
	}

	@Test
	public void magnifyShowsLargeStripAndDoneReturns() throws Exception
	{
		App app = startWithPhoto();
		app.findViewById(R.id.PreviewMagnify).performClick();
		assertEquals(View.GONE, app.Main.getVisibility());
		assertEquals(View.VISIBLE, app.Rotator.getVisibility());
		assertNotNull(((ImageView)app.findViewById(R.id.PreviewMyStripLarge)).getDrawable());
		app.findViewById(R.id.RotatorDone).performClick();
		assertEquals(View.VISIBLE, app.Main.getVisibility());
		assertEquals(View.GONE, app.Rotator.getVisibility());
	}

	@Test
	public void galleryPhotosFillTrayAndStripWithTheirRotation() throws Exception
	{
		App app = start(launcher());
		app.findViewById(R.id.MainPhotosArrow).performClick();
		// Ticked, the gallery stays the session's source, so the tray's add slot later opens the
		// gallery directly, this time with ACTION_PICK.
		Picker picker = pick(app, Picker.ACTION_SOURCE, 0, true);
		assertEquals("Add photos from", text(picker, R.id.textView1));
		assertEquals(Arrays.asList("Gallery", "Camera"), items(picker));
		IntentForResult gallery = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		shadowOf(app).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("a.jpg", 300, 100, Color.RED, 0))));
		// 300x100 at 256 wide is 85.3 high, drawn as 85: 85 + 16 = 101.
		built(app, 272, 101);
		ViewGroup tray = (ViewGroup)app.findViewById(R.id.MainPhotosTray);
		assertNotNull(((ImageView)tray.getChildAt(1)).getDrawable());
		assertEquals(View.GONE, app.findViewById(R.id.MainPhotos).getVisibility());
		assertEquals(View.VISIBLE, tray.getChildAt(2).getVisibility());
		// The size is shown in whole KB, by integer division by 1024.
		assertEquals(new File(app.TheStrip.getFilePath()).length() / 1024 + " KB", text(app, R.id.PreviewDetails));

		// The scan gives a content Uri whose ORIENTATION column reads 90 from the tag written
		// here.
		Uri turned = RuntimeEnvironment.getApplication().getContentResolver().call("media", "scan_file", photo("t.jpg", 300, 100, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90).getPath(), null).getParcelable(Intent.EXTRA_STREAM);
		tray.getChildAt(2).performClick();
		gallery = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(app).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(turned));
		// The turned photo counts as 100x300, so 256 x 768: 8 + 85 + 8 + 768 + 8 = 877.
		built(app, 272, 877);

		// A photo that can't be read is not added.
		assertNull(app.createPhotoInfo(Uri.fromFile(new File(app.getCacheDir(), "gone/missing.jpg"))));
	}

	@Test
	public void cameraPhotoIsScannedAndAddedOrTheFailureShown() throws Exception
	{
		App app = start(launcher());
		app.findViewById(R.id.MainPhotos).performClick();
		pick(app, Picker.ACTION_SOURCE, 1, false);
		IntentForResult camera = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Nothing was written at EXTRA_OUTPUT, so there is no photo to add and a toast says so.
		shadowOf(app).receiveResult(camera.intent, Activity.RESULT_OK, null);
		until(() -> "The photo could not be added.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, app.TheStrip.getCount());

		app.findViewById(R.id.MainPhotosIcon).performClick();
		pick(app, Picker.ACTION_SOURCE, 1, false);
		camera = shadowOf(app).getNextStartedActivityForResult();
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The copy plays the camera writing to the app's output Uri; the app then scans it and
		// adds it by its content Uri.
		Files.copy(photo("c.jpg", 200, 100, Color.RED, 0).toPath(), new File(output.getPath()).toPath());
		shadowOf(app).receiveResult(camera.intent, Activity.RESULT_OK, null);
		built(app, 272, 144);
		assertEquals("content", app.TheStrip.getPhotos().get(0).getUri().getScheme());
	}

	@Test
	public void sharedPhotosAndLinksAreAddedUpToTheFreeSlots() throws Exception
	{
		byte[] body = Files.readAllBytes(photo("l.jpg", 200, 100, Color.RED, 0).toPath());
		// Port 0 takes a free local port; the handler serves the same JPEG for any path.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try
		{
			Uri link = Uri.parse("http://127.0.0.1:" + server.getAddress().getPort() + "/linked.jpg");
			ActivityController<App> controller = Robolectric.buildActivity(App.class, new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, link)).setup();
			App app = controller.get();
			built(app, 272, 144);
			assertTrue(app.TheStrip.getPhotos().get(0).getUri().getPath().endsWith("/linked.jpg"));

			// Sharing the strip file back into App is refused with a toast, and the strip keeps
			// its one photo.
			controller.newIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(app.TheStrip.getFilePath()))));
			assertEquals("Unable to share a Photostrip to Privario.", ShadowToast.getTextOfLatestToast());
			assertEquals(1, app.TheStrip.getCount());
		}
		finally
		{
			server.stop(0);
		}

		App app = start(share(photo("1.jpg", 200, 100, Color.RED, 0), photo("2.jpg", 200, 100, Color.RED, 0), photo("3.jpg", 200, 100, Color.RED, 0), photo("4.jpg", 200, 100, Color.RED, 0)));
		built(app, 272, 416);
		// Of four shared photos only three are taken: 8 + 3 x 128 + 3 x 8 + 8 = 416.
		assertEquals(3, app.TheStrip.getCount());
	}

	@Test
	public void contextMenuTurnsAndRemovesPhotos() throws Exception
	{
		App app = start(share(photo("r.jpg", 200, 100, Color.RED, 0), photo("g.jpg", 200, 100, Color.GREEN, 0), photo("b.jpg", 200, 100, Color.BLUE, 0)));
		built(app, 272, 416);
		ViewGroup tray = (ViewGroup)app.findViewById(R.id.MainPhotosTray);
		tray.getChildAt(1).performClick();
		Picker picker = pick(app, Picker.ACTION_CONTEXT, 1, null);
		assertEquals("Photo", text(picker, R.id.textView1));
		assertEquals(Arrays.asList("Rotate left", "Rotate right", "Remove"), items(picker));
		// Rotate right turns the first photo to 100x200, 256 x 512: 8 + 512 + 8 + 128 + 8 + 128 +
		// 8 = 800.
		built(app, 272, 800);

		tray.getChildAt(1).performClick();
		pick(app, Picker.ACTION_CONTEXT, 2, null);
		built(app, 272, 280);
		assertEquals(2, app.TheStrip.getCount());
		// Removing the first photo leaves two (280 high); child 3, the slot after them, opens the
		// source picker.
		View free = tray.getChildAt(3);
		assertEquals(View.VISIBLE, free.getVisibility());
		free.performClick();
		assertEquals(Picker.ACTION_SOURCE, shadowOf(app).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void shareSendsScannedCopyOfStrip() throws Exception
	{
		App app = startWithPhoto();
		app.findViewById(R.id.FootShare).performClick();
		// The copy for sharing is made in the background, so the chooser is awaited.
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File strip = new File(app.TheStrip.getFilePath());
		File[] copies = strip.getParentFile().listFiles((dir, name) -> name.matches("photostrip-\\d+\\.jpg"));
		assertEquals(1, copies.length);
		assertArrayEquals(Files.readAllBytes(strip.toPath()), Files.readAllBytes(copies[0].toPath()));
		Uri sent = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The Uri sent is read back through the content resolver, not as a file path.
		assertEquals(272, BitmapFactory.decodeStream(app.getContentResolver().openInputStream(sent)).getWidth());
	}

	@Test
	public void saveCopiesStripToNextFreeNumber() throws Exception
	{
		App app = startWithPhoto();
		File dir = new File(Environment.getExternalStorageDirectory(), "photostrips");
		String name = "photostrip-" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "-";
		dir.mkdirs();
		// With number 1 taken, Save must use the next free number, 2.
		assertTrue(new File(dir, name + "1.jpg").createNewFile());
		app.findViewById(R.id.FootSave).performClick();
		File saved = new File(dir, name + "2.jpg");
		until(() -> ("Saved to:\n" + saved.getPath()).equals(ShadowToast.getTextOfLatestToast()));
		assertArrayEquals(new int[] { 272, 144 }, size(saved.getPath()));

		// A strip that can't be written is not offered to Save.
		app.TheStrip.setFilePath(new File(app.getCacheDir(), "gone/photostrip.jpg").getPath());
		// The directory gone does not exist, so the rebuild cannot write and Generated turns
		// false.
		app.TheStrip.refresh();
		until(() -> !app.TheStrip.Generated);
	}

	@Test
	public void recreationRestoresPhotosSettingsAndSession() throws Exception
	{
		ActivityController<App> controller = Robolectric.buildActivity(App.class, share(photo("a.jpg", 200, 100, Color.RED, 0), photo("b.jpg", 100, 200, Color.BLUE, 0))).setup();
		App app = controller.get();
		built(app, 272, 664);
		app.findViewById(R.id.MainSize).performClick();
		pick(app, Picker.ACTION_SIZE, 0, false);
		// Small is 192 wide: 200x100 becomes 96 high, 100x200 becomes 384: 8 + 96 + 8 + 384 + 8 =
		// 504. Medium gave 8 + 128 + 8 + 512 + 8 = 664.
		built(app, 208, 504);
		app.findViewById(R.id.MainPhotosArrow).performClick();
		pick(app, Picker.ACTION_SOURCE, 1, true);
		Bundle state = new Bundle();
		// Writing the state through a Parcel and reading it back requires every saved value to be
		// parcelable, as on a real recreation.
		controller.saveInstanceState(state);
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(state);
		parcel.setDataPosition(0);
		Bundle restored = parcel.readBundle(App.class.getClassLoader());
		// With the strip file deleted, the restored App must rebuild it, and built waits for that.
		assertTrue(new File(app.TheStrip.getFilePath()).delete());

		App second = Robolectric.buildActivity(App.class, launcher()).setup(restored).get();
		assertEquals(2, second.TheStrip.getCount());
		assertEquals("Small", text(second, R.id.MainSize));
		// Source 1 is the camera, ticked for the session; its temp file must carry over as well.
		assertEquals(1, second.SessionSource);
		assertEquals(app.TheTempFile, second.TheTempFile);
		built(second, 208, 504);
	}

	@Test
	public void welcomeShowsUntilTapped() throws Exception
	{
		// Cleared preferences make the next launch open Welcome.
		RuntimeEnvironment.getApplication().getSharedPreferences("photostrip", 0).edit().clear().commit();
		Intent next = shadowOf(start(launcher())).getNextStartedActivity();
		assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
		Welcome welcome = Robolectric.buildActivity(Welcome.class, next).setup().get();
		View view = ((ViewGroup)welcome.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("Privario", ((TextView)view).getText().toString());
		view.performClick();
		assertTrue(welcome.isFinishing());
		assertTrue(welcome.getSharedPreferences("photostrip", 0).getBoolean("Welcomed", false));
		// Tapping stored Welcomed, so a later launch starts nothing.
		assertNull(shadowOf(start(launcher())).getNextStartedActivity());
	}

	@Test
	public void layoutTextUsesThemeFont() throws Exception
	{
		App app = start(launcher());
		// The main screen, the rotator layout, the picker's content and a list row are each
		// inflated separately, so each is checked.
		themed(app.Main);
		themed(app.getLayoutInflater().inflate(R.layout.rotator, null));
		app.findViewById(R.id.MainPhotos).performClick();
		Picker picker = pick(app, Picker.ACTION_SOURCE, 0, false);
		themed(((ViewGroup)picker.findViewById(android.R.id.content)).getChildAt(0));
		ListView list = (ListView)picker.findViewById(R.id.listView1);
		themed(list.getAdapter().getView(0, null, list));
	}

	@Test
	public void packerSizesTurnedPhotosAndReversesOrder() throws Exception
	{
		PhotoStrip strip = new PhotoStrip();
		strip.TheContext = RuntimeEnvironment.getApplication();
		strip.setFilePath(new File(RuntimeEnvironment.getApplication().getCacheDir(), "strip.jpg").getPath());
		File turned = photo("t.jpg", 200, 100, Color.RED, ExifInterface.ORIENTATION_ROTATE_90);
		for (File file : new File[] { turned, photo("b.jpg", 200, 100, Color.BLUE, 0) })
		{
			PhotoInfo ThePhoto = new PhotoInfo();
			ThePhoto.setUri(Uri.fromFile(file));
			ThePhoto.Width = 200;
			ThePhoto.Height = 100;
			// Width and Height stay the unturned size; the rotation comes from the EXIF tag.
			ThePhoto.setRotation(ExifInterfaceWrapper.getExifInterfaceWrapper(file.getPath()).getOrientation());
			strip.getPhotos().add(ThePhoto);
		}
		assertEquals(90, strip.getPhotos().get(0).getRotation());
		Packer.getPacker(strip).pack();
		// Turned 90, the red photo counts as 100x200, 256 x 512: 8 + 512 + 8 + 128 + 8 = 664.
		assertArrayEquals(new int[] { 272, 664 }, size(strip.getFilePath()));
		strip.TheFormat = PhotoStrip.Format.H;
		Packer.getPacker(strip).pack();
		// Side by side, photos are 256 high: red 128 wide, blue 512, so 664. x 70 is in red (8 to
		// 136), x 400 in blue (144 to 656).
		assertArrayEquals(new int[] { 664, 272 }, size(strip.getFilePath()));
		assertTrue(reddish(pixel(strip.getFilePath(), 70, 136)) && bluish(pixel(strip.getFilePath(), 400, 136)));
		strip.TheOrder = PhotoStrip.Order.D;
		Packer.getPacker(strip).pack();
		// Reversed, blue spans 8 to 520 and red 528 to 656.
		assertTrue(bluish(pixel(strip.getFilePath(), 260, 136)) && reddish(pixel(strip.getFilePath(), 590, 136)));

		// A photo gone from the media store fails the pack, side by side and top to bottom.
		strip.getPhotos().get(1).setUri(Uri.parse("content://media/external/images/media/99"));
		// No file has been scanned in this test, so id 99 is unknown and opening it fails.
		assertFalse(Packer.getPacker(strip).pack());
		strip.TheFormat = PhotoStrip.Format.V;
		assertFalse(Packer.getPacker(strip).pack());
	}
}
