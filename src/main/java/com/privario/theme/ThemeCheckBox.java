/*
 * Check box using the same shared asset font as the other themed widgets, loaded into Theme.font
 * by whichever themed widget is built first.
 */
package com.privario.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class ThemeCheckBox extends CheckBox
{
	static public Typeface font; 

	public ThemeCheckBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if( Theme.font == null )
		{
			Theme.font = Typeface.createFromAsset( context.getAssets(), "DIN-Regular.otf" );
		}

		this.setTypeface( Theme.font );

	}
}
