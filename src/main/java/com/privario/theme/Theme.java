/*
 * Shared typeface for the themed widgets, loaded by the first one built.
 */
package com.privario.theme;

import android.graphics.Typeface;

public class Theme
{
	static public Typeface font;
}
