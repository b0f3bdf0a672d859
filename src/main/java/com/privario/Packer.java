/*
 * Composes a PhotoStrip's photos into one JPEG laid out in a single row (H) or column (V).
 * getPacker returns a LinearPacker for those two formats. pack reorders a copy of the photo list
 * and sizes each photo so its side across the strip equals the strip size, summing lengths and
 * borders. It then allocates a border-colored bitmap, decodes each photo subsampled, scales and
 * rotates it into its slot, and compresses the result to the strip's file path. The first loop
 * writes each PhotoInfo's pack fields and the drawing loop reads them, so both must walk the same
 * list in the same order.
 */
package com.privario;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.acra.ErrorReporter;

public abstract class Packer {
	
	/**
	 * Returns true once the strip file is written; false when a photo can't be read or the file
	 * can't be written.
	 */
	abstract boolean pack();
	
	/**
	 * Returns null for any format other than H or V, so callers must check before calling pack.
	 */
	public static Packer getPacker(PhotoStrip thephotostrip){
		Packer ThePacker = null;
		
		switch (thephotostrip.getFormat()){
		case H:
		case V:
			ThePacker = new LinearPacker(thephotostrip);
			break;
		default:
			break;		
		}
		
		return ThePacker;
		
	}
	
	public static class LinearPacker extends Packer{

		PhotoStrip ThePhotoStrip;
		
		private LinearPacker(PhotoStrip thephotostrip){
			ThePhotoStrip = thephotostrip;
		}
		
		@Override
		boolean pack() {
			if (ThePhotoStrip != null) {
				// The copy lets reversing or shuffling leave the strip's own list untouched.
				ArrayList<PhotoInfo> ThePhotos = new ArrayList<PhotoInfo>();
				ThePhotos.addAll(ThePhotoStrip.getPhotos());
				PhotoStrip.Size TheSize = ThePhotoStrip.getSize();
				PhotoStrip.Order TheOrder = ThePhotoStrip.getOrder();
				PhotoStrip.Format TheFormat = ThePhotoStrip.getFormat();
				int TheBorderColor = ThePhotoStrip.TheBorderColor;
				int TheBorderThickness = ThePhotoStrip.TheBorderThickness;
								
				Bitmap ThePackedBitmap = null;
				
				// Running length along the strip, seeded with the leading border. Each photo adds
				// its length and one trailing border, so n photos give n+1 borders.
				int OutSize = TheBorderThickness;
				
				// D reverses the order, R shuffles it, and any other order keeps the strip's
				// sequence.
				switch (TheOrder){
				case D:
					Collections.reverse(ThePhotos);
					break;
				case R:
					Collections.shuffle(ThePhotos);
					break;
				default: 
					break;
				}
				
				for (PhotoInfo ThePhoto : ThePhotos){
					ThePhoto.PackWidth = ThePhoto.Width;
					ThePhoto.PackHeight = ThePhoto.Height;
					
					int TheRotation = ThePhoto.getRotation();
					
					switch (TheFormat){
					case H:
						// PackWidth and PackHeight describe the slot after rotation, so at 90 or
						// 270 the width uses the inverse ratio. For example, a 4000x3000 source at
						// size 400 packs 533 wide unrotated and 300 wide turned.
						float TheRatioH = (float)ThePhoto.Width / ThePhoto.Height;
						ThePhoto.PackHeight = TheSize.value;
						switch (TheRotation){
						case 90:
						case 270:
							ThePhoto.PackWidth = (int) (ThePhoto.PackHeight / TheRatioH);
							break;
						case 0:
						case 180:
						default:
							ThePhoto.PackWidth = (int) (ThePhoto.PackHeight * TheRatioH);
							break;
						}
						OutSize += ThePhoto.PackWidth;
						break;
					case V:
						// Mirror of the H case: the width is fixed and the height comes from the
						// ratio. For example, a 3000x4000 source at size 400 gives 533 tall
						// unrotated and 300 tall turned.
						float TheRatioV = (float)ThePhoto.Width / ThePhoto.Height;
						ThePhoto.PackWidth = TheSize.value;
						switch (TheRotation){
						case 90:
						case 270:
							ThePhoto.PackHeight = (int) (ThePhoto.PackWidth * TheRatioV);
							break;
						case 0:
						case 180:
						default:
							ThePhoto.PackHeight = (int) (ThePhoto.PackWidth / TheRatioV);
							break;
						}
						OutSize += ThePhoto.PackHeight;
						break;
					default:
						break;
					
					}
					
					OutSize += TheBorderThickness;
				}
				
				// Create the packed bitmap
				
				BitmapFactory.Options theoptions = new BitmapFactory.Options();
				theoptions.inSampleSize = 2;
				
				int theoversampling = 0;
				
				switch (TheFormat){
				case H:
					// The format and final size are recorded with the crash reporter before
					// allocation, so any report sent after this point carries the strip
					// dimensions.
					ErrorReporter.getInstance().putCustomData("Format", "H" );
					ErrorReporter.getInstance().putCustomData("FinalSize", new StringBuilder().append(OutSize).append(",").append(TheSize.value+TheBorderThickness*2).toString());
					// The height is the strip size plus a border on each side; the width is the
					// summed length from the first pass.
					ThePackedBitmap = Bitmap.createBitmap(OutSize, TheSize.value+TheBorderThickness*2, Bitmap.Config.ARGB_8888);
					
					Canvas TheCanvas = new Canvas(ThePackedBitmap);
					// Filling the whole canvas makes every gap left between and around the photos
					// show as border.
					TheCanvas.drawColor(TheBorderColor);
					
					int TheX = TheBorderThickness;
					int TheY = TheBorderThickness;
					
					
					for (PhotoInfo ThePhoto : ThePhotos){	
						
						// Load the bitmap
						// Picks a power-of-two decode subsampling from how many times larger the
						// source height is than the target, capped at 8; e.g. 1800 / 400 = 4.
						theoversampling = ThePhoto.Height / TheSize.value;
						
						// Rounding down keeps the source height divided by the sample at or above
						// the strip size, so scaling only shrinks. For example, 2400 / 400 = 6
						// rounds to 4, which decodes 600 rows.
						if (theoversampling >= 8) theoversampling = 8;
						else if (theoversampling >= 4) theoversampling = 4;
						else if (theoversampling >= 2) theoversampling = 2;
						else theoversampling = 1;
						
						theoptions.inSampleSize = theoversampling;
						
						Uri imageuri = ThePhoto.getUri();
				        String scheme = imageuri.getScheme();
				        Bitmap TheBitmap = null;
				        // Only content and file URIs are decoded; any other scheme leaves
				        // TheBitmap null, and the pack fails below.
				        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				            InputStream stream = null;
				            try {
				                stream = ThePhotoStrip.TheContext.getContentResolver().openInputStream(imageuri);
				                TheBitmap = BitmapFactory.decodeStream(stream, null, theoptions);
				            } catch (Exception ee) {
				            	
				            } finally {
				                // The finally block closes the stream whether or not decoding
				                // threw; a swallowed exception leaves TheBitmap null.
				                if (stream != null) {
				                    try {
				                        stream.close();
				                    } catch (Exception ee) {
				                    }
				                }
				            }
				        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				        	TheBitmap = BitmapFactory.decodeFile(ThePhoto.getUri().getPath(), theoptions);
				        }
				        if (TheBitmap == null) {
				        	// The partly drawn strip is released before failing; bitmaps of photos
				        	// already drawn were recycled right after drawing.
				        	ThePackedBitmap.recycle();
				        	return false;
				        }

						// Compute rotation and resizing
	
						
						switch (ThePhoto.getRotation()){
						case 90:
						case 270:
							// The bitmap is scaled with its sides swapped because it is still in
							// source orientation; turning it fills the PackWidth by PackHeight
							// slot.
							TheBitmap = Bitmap.createScaledBitmap(TheBitmap, ThePhoto.PackHeight, ThePhoto.PackWidth, true);
							Matrix TheMatrix = new Matrix();
							// Rotating about the centre leaves the turned image offset by half the
							// side difference, and the translation cancels it. For example,
							// 400x300 turned about (200,150) spans x 50..350 and y -50..350, and
							// shifting by (-50, +50) puts it at TheX..TheX+300, TheY..TheY+400.
							TheMatrix.postRotate(ThePhoto.getRotation(), ThePhoto.PackHeight/2.0F, ThePhoto.PackWidth/2.0F);
							TheMatrix.postTranslate(TheX-(ThePhoto.PackHeight - ThePhoto.PackWidth)/2.0F, TheY+(ThePhoto.PackHeight - ThePhoto.PackWidth)/2.0F);
							TheCanvas.drawBitmap(TheBitmap, TheMatrix, null);
							// This advances by the slot width only; the separating border is added
							// after the switch.
							TheX+=ThePhoto.PackWidth;
							TheBitmap.recycle();
							break;
						case 0:
						case 180:
							TheBitmap = Bitmap.createScaledBitmap(TheBitmap, ThePhoto.PackWidth, ThePhoto.PackHeight, true);
							Matrix TheMatrix2 = new Matrix();
							// The slot matches the bitmap here, so turning 0 or 180 about its
							// centre keeps it in place and only the offset is needed.
							TheMatrix2.postRotate(ThePhoto.getRotation(), ThePhoto.PackWidth/2.0F, ThePhoto.PackHeight/2.0F);
							TheMatrix2.postTranslate(TheX, TheY);
							TheCanvas.drawBitmap(TheBitmap, TheMatrix2, null);
							TheX+=ThePhoto.PackWidth;
							TheBitmap.recycle();
							break;
						// A rotation other than 0, 90, 180 or 270 draws nothing and does not
						// advance TheX.
						default:
							break;
						}
						TheX+=TheBorderThickness;
					}
					
					break;
				case V:

					// Same as the H branch with the axes swapped: the width is the strip size plus
					// two borders, the height is the summed length, and each photo advances TheY.
					ErrorReporter.getInstance().putCustomData("Format", "V" );
					ErrorReporter.getInstance().putCustomData("FinalSize", new StringBuilder().append(TheSize.value+TheBorderThickness*2).append(",").append(OutSize).toString());
					ThePackedBitmap = Bitmap.createBitmap(TheSize.value+TheBorderThickness*2, OutSize, Bitmap.Config.ARGB_8888);
					
					TheCanvas = new Canvas(ThePackedBitmap);
					TheCanvas.drawColor(TheBorderColor);
					
					TheX = TheBorderThickness;
					TheY = TheBorderThickness;
					
					for (PhotoInfo ThePhoto : ThePhotos){
						
						// The subsample is chosen from the source width against the strip width,
						// with the same power-of-two rounding.
						theoversampling = ThePhoto.Width / TheSize.value;
						if (theoversampling >= 8) theoversampling = 8;
						else if (theoversampling >= 4) theoversampling = 4;
						else if (theoversampling >= 2) theoversampling = 2;
						else theoversampling = 1;
						
						theoptions.inSampleSize = theoversampling;
						
						Uri imageuri = ThePhoto.getUri();
				        String scheme = imageuri.getScheme();
				        Bitmap TheBitmap = null;
				        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
				            try {
				                InputStream stream = ThePhotoStrip.TheContext.getContentResolver().openInputStream(imageuri);
				                // Any exception here is printed and leaves TheBitmap null, which
				                // fails the pack just below.
				                TheBitmap = BitmapFactory.decodeStream(stream, null, theoptions);
				                stream.close();
				            } catch (Exception e) {
				                e.printStackTrace();
				            }
				        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
				        	
				        	TheBitmap = BitmapFactory.decodeFile(ThePhoto.getUri().getPath(), theoptions);
				        }
				        if (TheBitmap == null) {
				        	ThePackedBitmap.recycle();
				        	return false;
				        }
						// Compute rotation and resizing
	
						
						switch (ThePhoto.getRotation()){
						case 90:
						case 270:
							TheBitmap = Bitmap.createScaledBitmap(TheBitmap, ThePhoto.PackHeight, ThePhoto.PackWidth, true);
							Matrix TheMatrix = new Matrix();
							TheMatrix.postRotate(ThePhoto.getRotation(), ThePhoto.PackHeight/2.0F, ThePhoto.PackWidth/2.0F);
							// This uses the same centring translation as the H branch, placing the
							// turned image's top-left at (TheX, TheY).
							TheMatrix.postTranslate(TheX-(ThePhoto.PackHeight - ThePhoto.PackWidth)/2.0F, TheY+(ThePhoto.PackHeight - ThePhoto.PackWidth)/2.0F);
							TheCanvas.drawBitmap(TheBitmap, TheMatrix, null);
							TheY+=ThePhoto.PackHeight;
							TheBitmap.recycle();
							break;
						case 0:
						case 180:
							TheBitmap = Bitmap.createScaledBitmap(TheBitmap, ThePhoto.PackWidth, ThePhoto.PackHeight, true);
							Matrix TheMatrix2 = new Matrix();
							TheMatrix2.postRotate(ThePhoto.getRotation(), ThePhoto.PackWidth/2.0F, ThePhoto.PackHeight/2.0F);
							TheMatrix2.postTranslate(TheX, TheY);
							TheCanvas.drawBitmap(TheBitmap, TheMatrix2, null);
							TheY+=ThePhoto.PackHeight;
							TheBitmap.recycle();
							break;
						default:
							break;
						}
						
						TheY+=TheBorderThickness;
					}
					break;
				default:
					// getPacker only builds a LinearPacker for H or V, so this branch returns
					// false for any other format.
					return false;
				}
				
				try
				{
					File TheFile = new File(ThePhotoStrip.getFilePath());
					// Writes at maximum JPEG quality to the strip's path.
					FileOutputStream TheStream = new FileOutputStream(TheFile);
					// The compress result is returned; an exception while opening or writing is
					// printed and falls through to false.
					boolean TheResult = ThePackedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, TheStream);
					TheStream.close();
					ThePackedBitmap.recycle();
					return TheResult;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// This is also the result when the strip is null.
			return false;
		}
		
	}
}
