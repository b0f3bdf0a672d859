/*
 * Text view that paints its own compound drawables and label instead of calling the TextView
 * drawing, in the shared asset font. Drawables keep their intrinsic sizes, sit against their
 * edge's padding and are centered on the other axis. The label is drawn in white, offset by one
 * pixel, then in the state color on top, unless that color is pure black or white.
 */
package com.privario.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class ThemeTextView extends TextView
{
	static public Typeface font;
	/**
	 * Last resolved text color; mid-grey until the first draw, and the fallback when the color
	 * list has no entry for the current state.
	 */
	int TextColor = Color.argb( 255, 127, 127, 127 );

	public ThemeTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		if( Theme.font == null )
		{
			Theme.font = Typeface.createFromAsset( context.getAssets(), "DIN-Regular.otf" );
		}

		this.setTypeface( Theme.font );

	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		TextColor = getTextColors().getColorForState( getDrawableState(), TextColor );

		int theHeight = getHeight();
		int theWidth = getWidth();

		Drawable drawables[] = getCompoundDrawables();

		// draw left drawable
		if( drawables[ 0 ] != null)
		{
			Drawable drawable = drawables[ 0 ];

			int drawablewidth = drawable.getIntrinsicWidth();
			int drawableheight = drawable.getIntrinsicHeight();

			int left = getPaddingLeft();
			// Centered vertically: a 24-pixel drawable in a 48-pixel view gets top 12.
			int top = (theHeight / 2) - (drawableheight / 2);

			drawable.setBounds( left, top, left + drawablewidth, top + drawableheight );

			drawable.draw( canvas );

		}
		
		// draw top drawable
		
		if( drawables[ 1 ] != null)
		{
			Drawable drawable = drawables[ 1 ];

			int drawablewidth = drawable.getIntrinsicWidth();
			int drawableheight = drawable.getIntrinsicHeight();

			int left = (theWidth / 2) - (drawablewidth / 2) ;
			int top = getPaddingTop();

			drawable.setBounds( left, top, left + drawablewidth, top + drawableheight );

			drawable.draw( canvas );

		}
		
		// draw right drawable
		if( drawables[ 2 ] != null )
		{
			Drawable drawable = drawables[ 2 ];

			int drawablewidth = drawable.getIntrinsicWidth();
			int drawableheight = drawable.getIntrinsicHeight();

			int left = theWidth - getPaddingRight() - drawablewidth;
			int top = (theHeight / 2) - (drawableheight / 2);

			drawable.setBounds( left, top, left + drawablewidth, top + drawableheight );

			drawable.draw( canvas );

		}
		
		// draw bottom drawable
		if( drawables[ 3 ] != null)
		{
			Drawable drawable = drawables[ 3 ];

			int drawablewidth = drawable.getIntrinsicWidth();
			int drawableheight = drawable.getIntrinsicHeight();

			int left = (theWidth / 2) - (drawablewidth / 2) ;
			int top = theHeight - getPaddingBottom() - drawableheight;

			drawable.setBounds( left, top, left + drawablewidth, top + drawableheight );

			drawable.draw( canvas );

		}

		String label = getText().toString();

		TextPaint textpaint = getPaint();

		// Copied before the color change, so the white copy keeps the view's font and size but
		// gets its own color.
		TextPaint Background = new TextPaint( textpaint );

		textpaint.setColor( TextColor );
		Background.setColor( Color.WHITE );

		float TextX, TextY;
		float BackgroundX, BackgroundY;

		int compoundpaddingleft = getCompoundPaddingLeft();
		int paddingleft = getPaddingLeft();

		// The white copy sits one pixel right of and one pixel below the main text. Background X is
		// one more than Text X, and Background Y is one more than Text Y.
		BackgroundX = ((compoundpaddingleft > paddingleft ? paddingleft : 0) + compoundpaddingleft + 1);
		// When the compound padding exceeds the plain padding, as with a left drawable, the plain
		// padding is added again: padding 10 with compound 50 gives x 60; otherwise x is the
		// compound padding alone.
		TextX = ((compoundpaddingleft > paddingleft ? paddingleft : 0) + compoundpaddingleft);

		BackgroundY = ((theHeight / 2) + (Background.getTextSize() / 2));
		// The baseline sits half the text size below the middle: height 40 and size 20 give 29 for
		// the text and 30 for the white copy.
		TextY = ((theHeight / 2) + (textpaint.getTextSize() / 2)) - 1;

		if( TextColor != Color.BLACK && TextColor != Color.WHITE)
			canvas.drawText( label, BackgroundX, BackgroundY, Background );

		canvas.drawText( label, TextX, TextY, textpaint  );

	}
}
