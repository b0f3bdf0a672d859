/*
 * Button drawn in the shared asset font; the first themed widget constructed loads it into
 * Theme.font and later ones reuse it.
 */
package com.privario.theme;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ThemeButton extends Button
{
	public ThemeButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if( Theme.font == null )
		{
			Theme.font = Typeface.createFromAsset( context.getAssets(), "DIN-Regular.otf" );
		}

		this.setTypeface( Theme.font );

	}
}
