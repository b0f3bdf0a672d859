package com.privario;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Represents the photo data.
 */
public class PhotoStrip
{
	/**
	 * Defines the listener interface.
	 */
	public interface Listener
	{
		/**
		 * Occurs after the preview update started.
		 */
		void onPhotoStripPreviewUpdateStarted();
		
		/**
		 * Occurs after the preview update completed.
		 */
		void onPhotoStripPreviewUpdateCompleted();
		
		/**
		 * Occurs after a photo was added.
		 * @param photo - The photo.
		 */
		void onPhotoAdded(PhotoInfo photo);
		
		/**
		 * Occurs after a photo was removed.
		 * @param photo - The photo.
		 */
		void onPhotoRemoved(PhotoInfo photo);

		/**
		 * Occurs after the size changed.
		 */
		void onSizeChanged();
		
		/**
		 * Occurs after the order changed.
		 */
		void onOrderChanged();
		
		/**
		 * Occurs after the format changed.
		 */
		void onFormatChanged();

		/**
		 * Occurs after the border color changed.
		 */
		void onBorderColorChanged();
		
		/**
		 * Occurs after the border thickness changed.
		 */
		void onBorderThicknessChanged();
	}

	/**
	 * Defines the level interface.
	 */
	public interface Level
	{
		/**
		 * Gets the level.
		 * @return The level.
		 */
		public int getLevel();
	}
	
	/**
	 * Defines size.
	 */
	public enum Size implements Level
	{
		/**
		 * Sets the size.
		 */
		S(R.string.label_size_s, 192, 1),
		/**
		 * Sets the size.
		 */
		M(R.string.label_size_m, 256, 1),
		/**
		 * Sets the size.
		 */
		L(R.string.label_size_l, 512, 1);
		
		public final int label;
		public final int value;
		public final int level;
		
		private Size(int _label, int _value, int _level)
		{
			label = _label;
			value = _value;
			level = _level;
		}
		
		/**
		 * Gets the level.
		 * @return The level.
		 */
		public int getLevel() 
		{
			return level;
		}
	}
	
	/**
	 * Defines order.
	 */
	public enum Order implements Level
	{
		/**
		 * Sets the order
		 */
		A(com.privario.R.string.label_order_a, 1),
		/**
		 * Sets the order.
		 */
		D(com.privario.R.string.label_order_d, 1),
		/**
		 * Sets the order.
		 */
		R(com.privario.R.string.label_order_r, 1);
		
		public final int label;
		public final int level;
		
		private Order(int _label, int _level)
		{
			label = _label;
			level = _level;
		}
		
		/**
		 * Gets the level.
		 * @return The level.
		 */
		public int getLevel() 
		{
			return level;
		}
	}
	
	/**
	 * Gets the available formats for the strip.
	 */
	public enum Format implements Level
	{
		/**
		 * Sets the format.
		 */
		H(R.string.label_format_h, 1),
		/**
		 * Sets the format.
		 */
		V(R.string.label_format_v, 1);
		
		public final int label;
		public final int level;
		
		private Format(int _label, int _level)
		{
			label = _label;
			level = _level;
		}
		
		/**
		 * Gets the level.
		 * @return The level.
		 */
		public int getLevel() 
		{
			return level;
		}
	}

	/**
	 * Represents the asynchronous task class.
	 */
	private class UpdateTask extends AsyncTask<PhotoStrip, Void, Boolean>
	{
		/**
		 * Activities prior to execution.
		 */
		@Override
		protected void onPreExecute()
		{
			// onPreExecute and onPostExecute run on the UI thread, so listener callbacks are
			// always delivered there.
			if ( TheListener != null )
			{
				TheListener.onPhotoStripPreviewUpdateStarted();
			}
		}

		/**
		 * Activities post execution.
		 * @param result The result.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			//Enable use of the strip buttons once the strip file is written
			Generated = result;
			
			if ( TheListener != null )
			{
				TheListener.onPhotoStripPreviewUpdateCompleted();
			}
		}
		
		/**
		 * Execute the task.
		 * @param strips - The photo strips.
		 */
		@Override
		protected Boolean doInBackground(PhotoStrip... strips)
		{
			if ( strips.length == 1 )
			{
	        	// pack() runs on the background thread and receives only the one strip passed to
	        	// execute().
	        	return Packer.getPacker(strips[0]).pack();
	        }
        	
        	return true;
		}
	}
		
	/**
	 * Gets the strip size.
	 * @return The strip size.
	 */
	public Size getSize()
	{
		return TheSize;
	}
	
	/**
	 * Sets the strip size.
	 * @param value - The strip size.
	 */
	public void setSize(Size value)
	{
		// A null current value always counts as a change, so the first call from the constructor
		// notifies the listener. Enum constants are singletons, so equals here is identity.
		if ( TheSize == null || !TheSize.equals(value) )
		{
			TheSize = value;
		
			if ( TheListener != null )
			{
				TheListener.onSizeChanged();
			}
		
			// This runs after the listener is notified. A preview is built only if photos exist;
			// see update().
			update();
		}
	}

	/**
	 * Gets the strip order.
	 * @return The strip order.
	 */
	public Order getOrder()
	{
		return TheOrder;
	}

	/**
	 * Sets the strip order.
	 * @param value - The strip order.
	 */
	public void setOrder(Order value)
	{
		if ( TheOrder == null || !TheOrder.equals(value) )
		{
			TheOrder = value;
		
			if ( TheListener != null )
			{
				TheListener.onOrderChanged();
			}
		
			update();
		}
	}

	/**
	 * Gets the strip format.
	 * @return The strip format.
	 */
	public Format getFormat()
	{
		return TheFormat;
	}

	/**
	 * Sets the strip format.
	 * @param value - The strip format.
	 */
	public void setFormat(Format value)
	{
		if ( TheFormat == null || !TheFormat.equals(value) )
		{
			TheFormat = value;
			
			if ( TheListener != null )
			{
				TheListener.onFormatChanged();
			}
			
			update();
		}
	}

	/**
	 * Gets the border color.
	 * @return The border color.
	 */
	public int getBorderColor()
	{
		return TheBorderColor;
	}
	
	/**
	 * Sets the border color.
	 * @param value - The border color.
	 */
	public void setBorderColor(int value)
	{
		// The border setters compare ints directly. Setting the same color again fires no event
		// and builds no preview.
		if ( TheBorderColor != value )
		{
			TheBorderColor = value;
			
			if ( TheListener != null )
			{
				TheListener.onBorderColorChanged();
			}
			
			update();
		}
	}
	
	/**
	 * Gets the border width.
	 * @return The border width.
	 */
	public int getBorderWidth()
	{
		return TheBorderThickness;
	}
	
	/**
	 * Sets the border thickness.
	 * @param value - The border thickness.
	 */
	public void setBorderThickness(int value)
	{
		if ( TheBorderThickness != value )
		{
			TheBorderThickness = value;
			
			if ( TheListener != null )
			{
				TheListener.onBorderThicknessChanged();
			}
			
			update();
		}
	}
	
	/**
	 * Adds a photo to the strip.
	 * Ignore photo of same URI.
	 * @param photo - The photo.
	 */
	public void addPhoto(PhotoInfo photo)
	{
		// Photos are matched by URI. A duplicate is dropped silently, with no listener event and
		// no update.
		int j = ThePhotos.size();
	
		for ( int i = 0; i < j; i++ )
		{
			PhotoInfo ThePhoto = ThePhotos.get(i);
		
			if ( ThePhoto.getUri().equals(photo.getUri()) )
			{
				return;
			}
		}
		
		// During a bulk add the listener is still notified for each photo, but the preview is
		// built only once, in finishBulkAdd().
		ThePhotos.add(photo);
		
		if ( TheListener != null )
		{
			TheListener.onPhotoAdded(photo);
		}
		
		if ( !Restoring )
		{
			update();
		}
	}
	
	/**
	 * Removes the photo from the strip.
	 * @param uri - The uri of the photo.
	 */
	public void removePhoto(Uri uri)
	{
		int j = ThePhotos.size();
	
		for ( int i = 0; i < j; i++ )
		{
			PhotoInfo ThePhoto = ThePhotos.get(i);
			
			if ( ThePhoto.getUri().equals(uri) )
			{
				// Removing by index and then breaking keeps the loop index valid. Only the first
				// photo with a matching URI is removed.
				ThePhotos.remove(i);

				//Clean up the miniature
				Bitmap mini = ThePhoto.getMiniature(); 

				if ( mini != null )
				{
					// The miniature is recycled before the listener runs. A listener must not draw
					// the miniature of the removed photo.
					mini.recycle();
				}
				
				if ( TheListener != null )
				{
					TheListener.onPhotoRemoved(ThePhoto);
				}
				
				update();
				
				break;
			}
		}
	}
	
	/**
	 * Removes all photos from the strip.
	 */
	public void removeAllPhotos()
	{
		// Iterating backwards keeps the remaining indexes valid while elements are removed.
		for ( int i = ThePhotos.size() - 1; i >= 0; i-- )
		{
			PhotoInfo ThePhoto = ThePhotos.get(i);
			
			ThePhotos.remove(i);
			
			//Clean up the miniature
			Bitmap mini = ThePhoto.getMiniature(); 

			if ( mini != null )
			{
				mini.recycle();
			}
			
			if ( TheListener != null )
			{
				TheListener.onPhotoRemoved(ThePhoto);
			}
		}
		
		// The list is empty here, so update() starts no task. The preview is not rebuilt for an
		// empty strip.
		update();
	}
	
	/**
	 * Gets the list of photos.
	 * @return The list of photos.
	 */
	public ArrayList<PhotoInfo> getPhotos()
	{
		// This returns the live list, not a copy. Callers that change it bypass the duplicate
		// check and the listener.
		return ThePhotos;
	}
	
	/**
	 * Gets the photo.
	 * @param uri - The URI of the photo.
	 * @return The photo.
	 */
	public PhotoInfo getPhoto(Uri uri)
	{
		PhotoInfo TheResult = null;
		
		int j = ThePhotos.size();
	
		for ( int i = 0; i < j; i++ )
		{
			PhotoInfo ThePhoto = ThePhotos.get(i);
			
			if ( ThePhoto.getUri().equals(uri) )
			{
				TheResult = ThePhoto;
				
				break;
			}
		}
		
		return TheResult;
	}
	
	/**
	 * Gets the file path.
	 * @return The file path.
	 */
	public String getFilePath()
	{
		return TheFilePath;
	}
	
	/**
	 * Sets the file path.
	 * @param value - The file path.
	 */
	public void setFilePath(String value)
	{
		TheFilePath = value;
	}
	
	/**
	 * Sets the listener.
	 * @param value The listener.
	 */
	public void setListener(Listener value)
	{
		TheListener = value;
	}
	
	/**
	 * Defines the listener.
	 */
	Listener TheListener;
	
	/**
	 * Defines the size.
	 */
	Size TheSize;

	/**
	 * Defines the order.
	 */
	Order TheOrder;
	
	/**
	 * Defines the format.
	 */
	Format TheFormat;
	
	/**
	 * Defines the border color.
	 */
	int TheBorderColor;

	/**
	 * Defines the border thickness range.
	 */
	int TheBorderThickness;
	
	/**
	 * Defines the photos.
	 */
	ArrayList<PhotoInfo> ThePhotos = new ArrayList<PhotoInfo>();
	
	/**
	 * Defines the bulk add flag.
	 */
	boolean Restoring;

	/**
	 * Defines the generated flag.
	 */
	boolean Generated;
	
	/**
	 * Defines the file path.
	 */
	String TheFilePath;
	
	/**
	 * Defines the max photo count.
	 */
	int TheMax;

	/**
	 * Defines the context.
	 */
	Context TheContext;
	
	/**
	 * Constructor.
	 */
	public PhotoStrip()
	{
		//Set default border color and thickness
		setBorderColor(Color.WHITE);
		// The border is set first while size, order and format are still null. No setter here can
		// start a task, because there are no photos yet.
		setBorderThickness(8);
		
		//Set default size, order, and format
		setSize(Size.M);
		setOrder(Order.A);
		setFormat(Format.V);
	}
	
	/**
	 * Gets the number of photos in the strip.
	 * @return The count.
	 */
	public int getCount()
	{
		return ThePhotos.size();
	}
	
	/**
	 * Gets the number of picture frames remaining.
	 * @return The count.
	 */
	public int getRemaining()
	{
		// For example, a TheMax of 6 with 4 photos leaves 2. The result goes negative if the list
		// grows past TheMax.
		return TheMax - ThePhotos.size();
	}
	
	/**
	 * Prepares the photo strip.
	 */
	private void update()
	{
		// Each qualifying call starts a new UpdateTask. Earlier tasks are not cancelled, so
		// several packs can run at once.
		if ( ThePhotos.size() > 0 && TheSize != null && TheOrder != null && TheFormat != null )
		{
	        new UpdateTask().execute(this);
		}
	}
	
	/**
	 * Begins a bulk add.
	 * Prevents updating at each add.
	 */
	public void beginBulkAdd()
	{
		Restoring = true;
	}
	
	/**
	 * Finishes a bulk add.
	 */
	public void finishBulkAdd()
	{
		Restoring = false;

		update();
	}
	
	/**
	 * Refreshes the preview pane.
	 */
	public void refresh()
	{
		update();
	}
	
    /**
     * Saves the applications state.
     * @param bundle - The application state.
     */
	public void storeInstanceState(Bundle bundle)
	{
        //Save the selected size
        if ( TheSize != null )
        {
        	// Enums are stored by name(). If a constant is renamed, Size.valueOf in restore throws
        	// IllegalArgumentException on old saved state.
        	bundle.putString("PhotoStrip.TheSize", TheSize.name());
        }
        
        //Save the selected order
        if ( TheOrder != null )
        {
        	bundle.putString("PhotoStrip.TheOrder", TheOrder.name());
        }
        
        //Save the selected format
        if ( TheFormat != null )
        {
        	bundle.putString("PhotoStrip.TheFormat", TheFormat.name());
        }
		
        //Save the array of photos
        if ( ThePhotos != null )
        {
        	bundle.putParcelableArrayList("PhotoStrip.ThePhotos", ThePhotos);
        }

        //Save the generated flag
        bundle.putBoolean("Generated", Generated);
        
        //Save the file path
        bundle.putString("PhotoStrip.TheFilePath", TheFilePath);
	}
	
    /**
     * Restores the applications state.
     * @param bundle - The application state.
     */
	public void restoreInstanceState(Bundle bundle)
	{
        // The settings are restored before the photos. The single update in finishBulkAdd then
        // packs with the restored size, order and format.
        String TheSizeString = bundle.getString("PhotoStrip.TheSize");
		
        if ( TheSizeString != null )
        {
        	// Each setter still notifies the listener. With no photos added yet, it starts no
        	// task.
        	setSize(Size.valueOf(TheSizeString));
        }
        
        String TheOrderString = bundle.getString("PhotoStrip.TheOrder");
        
        if ( TheOrderString != null )
        {
        	setOrder(Order.valueOf(TheOrderString));
        }

        String TheFormatString = bundle.getString("PhotoStrip.TheFormat");
        
        if ( TheFormatString != null )
        {
        	setFormat(Format.valueOf(TheFormatString));
        }
        
        ArrayList<PhotoInfo> ThePhotosArrayList = bundle.getParcelableArrayList("PhotoStrip.ThePhotos");
    	
        if ( ThePhotosArrayList != null )
        {
	        // The bulk-add flag makes the restore produce one pack instead of one per photo.
	        beginBulkAdd();
	        
	        //Restore the photos
	        int j = ThePhotosArrayList.size();
	        
	        for ( int i = 0; i < j; i++ )
	        {
	        	// addPhoto drops URIs already in ThePhotos, so restoring into a strip that already
	        	// holds photos does not duplicate them.
	        	addPhoto(ThePhotosArrayList.get(i));
	        }
	        
	        finishBulkAdd();
        }

        //Get the file path
        TheFilePath = bundle.getString("PhotoStrip.TheFilePath");
        
    	//Get the generated flag
    	Generated = bundle.getBoolean("Generated", false);
    	
        // Only the completed event is replayed, and only when a preview had been generated before
        // the state was saved.
        if ( TheListener != null )
        {
        	if ( Generated )
        	{
        		//Strip is generated
        		TheListener.onPhotoStripPreviewUpdateCompleted();
        	}
        }
	}
	
	/**
	 * Disposes the photo strip.
	 */
	public void dispose()
	{
		removeAllPhotos();
	}
}
