package com.privario;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.privario.theme.Theme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	@Before
	public void mount()
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void startShowsLabels()
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.privario");
		App app = Robolectric.buildActivity(App.class, launcher).setup().get();
		TextView size = (TextView)app.findViewById(R.id.MainSize);
		assertEquals("Medium", size.getText().toString());
		assertEquals("In order", ((TextView)app.findViewById(R.id.MainOrder)).getText().toString());
		assertEquals("Top to bottom", ((TextView)app.findViewById(R.id.MainFormat)).getText().toString());
		assertNotNull(Theme.font);
		assertSame(Theme.font, size.getTypeface());
	}
}
