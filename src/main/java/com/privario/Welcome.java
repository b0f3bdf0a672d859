package com.privario;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

public class Welcome extends Activity implements View.OnClickListener
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v)
	{
		SharedPreferences prefs;

		prefs = getSharedPreferences( "photostrip", 0 );

		// Stores the Welcomed flag in the photostrip preferences. commit writes it synchronously
		// before the activity finishes.
		prefs.edit().putBoolean( "Welcomed", true ).commit();

		finish();
	}
}
