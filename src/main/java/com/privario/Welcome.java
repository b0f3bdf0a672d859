/*
 * Welcome screen showing only the app name in the themed text view; a tap on it records the
 * welcome as seen in the private "photostrip" preferences and closes the activity.
 */
package com.privario;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.privario.theme.ThemeTextView;

public class Welcome extends Activity implements View.OnClickListener
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		TextView TheView = new ThemeTextView(this, null);
		TheView.setText(R.string.app_name);
		TheView.setOnClickListener(this);
		setContentView(TheView);
	}

	@Override
	public void onClick(View v)
	{
		SharedPreferences prefs;

		prefs = getSharedPreferences( "photostrip", Context.MODE_PRIVATE );

		// commit writes synchronously, so the flag is stored before finish runs.
		prefs.edit().putBoolean( "Welcomed", true ).commit();

		finish();
	}
}
