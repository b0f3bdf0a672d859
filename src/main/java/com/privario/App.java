package com.privario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ExifInterfaceWrapper;
import com.android.SingleMediaScanner;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import org.acra.ErrorReporter;

public class App extends Activity implements View.OnClickListener, View.OnLongClickListener, PhotoStrip.Listener
{
	public static final int REQUEST_SIZE = 1;
	public static final int REQUEST_ORDER = 2;
	public static final int REQUEST_FORMAT = 3;
	public static final int REQUEST_SOURCE = 4;
	public static final int REQUEST_PHOTO = 5;
	public static final int REQUEST_RESTART = 6;
	public static final int REQUEST_CONTEXT = 7;
	
	public static int LEVEL;
	
	View Main;
	
	Animation SlideIn, SlideOut, FadeIn, FadeOut;
	
	TextView MainSize;
	TextView MainOrder;
	TextView MainFormat;
	TextView MainPhotos;
	LinearLayout MainPhotosTray;
		
	PhotoStrip TheStrip;
	
	ArrayList<Uri> TempImageUris = new ArrayList<Uri>(); 
	int SessionSource = -1;
	boolean ConfirmRestart = true;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		App.LEVEL = 1;
		
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.app);
	    
	    FadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
	    FadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
	    
	    SlideIn = AnimationUtils.loadAnimation(this, R.anim.slide_in);
	    SlideOut = AnimationUtils.loadAnimation(this, R.anim.slide_out);
	    
	    setup();  
	    
	    // setup() must come first, because restart() uses MainPhotosTray. restart() must come
	    // before the intent is handled, because the shared photos are added to TheStrip.
	    restart();
	    
	    if (!getSharedPreferences("photostrip", Context.MODE_PRIVATE).contains("Welcomed"))
	    	startActivity(new Intent(this, Welcome.class));
	    
	    Intent TheIntent = getIntent();
	    
	    String TheAction = TheIntent.getAction();
	    
	    if (Intent.ACTION_SEND.equals(TheAction))
		{
	    	Bundle TheExtras = TheIntent.getExtras();
		    
		    if (TheExtras.containsKey(Intent.EXTRA_STREAM))
		    {
		        Uri uri = TheExtras.getParcelable(Intent.EXTRA_STREAM);
		        // Unlike onNewIntent, this path does not compare the URI with the strip file,
		        // because a new strip has just been created.
		        if (TheStrip.getRemaining() > 0 && uri != null)
				{
		        	// This tags crash reports with where the task was started. onPostExecute
		        	// removes the tag.
		        	ErrorReporter.getInstance().putCustomData("PutPhotoTaskSource", "onCreate->ACTION_SEND");
		        	Task = new PutPhotoTask();
		        	Task.execute(uri);
				}
		    }
		}
		else if (Intent.ACTION_SEND_MULTIPLE.equals(TheAction))
		{
	        Bundle TheExtras = TheIntent.getExtras();
	        TempImageUris = TheExtras.getParcelableArrayList(Intent.EXTRA_STREAM);
	        if (TempImageUris != null && TempImageUris.size() > 0)
			{
	        	ErrorReporter.getInstance().putCustomData("PutPhotoTaskSource", "onCreate->ACTION_SEND_MULTIPLE");
	        	Task = new PutPhotoTask();
	        	Task.execute(TempImageUris.toArray(new Uri[TempImageUris.size()]));
			}
	    }      
	}
	
	@Override
    protected void onNewIntent(Intent intent)
	{
	    super.onNewIntent(intent);
	    
	    String TheAction = intent.getAction();
	    
	    if (Intent.ACTION_SEND.equals(TheAction))
		{
	    	Bundle TheExtras = intent.getExtras();
		    
		    if (TheExtras.containsKey(Intent.EXTRA_STREAM))
		    {
		        Uri uri = TheExtras.getParcelable(Intent.EXTRA_STREAM);
		        if (TheStrip.getRemaining() > 0)
				{
		        	// A share whose path equals the strip's own output file is refused, so the
		        	// strip cannot be added to itself. A null URI gets the same toast.
		        	if (uri != null && !Uri.parse(TheStrip.TheFilePath).getPath().equals(uri.getPath()))
					{
		        		ErrorReporter.getInstance().putCustomData("PutPhotoTaskSource", "onNewIntent->ACTION_SEND");
			        	Task = new PutPhotoTask();
			        	Task.execute(uri);
					}
		        	else
		        	{
		        		Toast.makeText(this, "Unable to share a Photostrip to Privario." , Toast.LENGTH_SHORT).show();
		        	}
				}
		    }
		}
		else if (Intent.ACTION_SEND_MULTIPLE.equals(TheAction))
		{
	        Bundle TheExtras = intent.getExtras();
	        TempImageUris = TheExtras.getParcelableArrayList(Intent.EXTRA_STREAM);
	        if (TempImageUris != null && TempImageUris.size() > 0)
			{
	        	ErrorReporter.getInstance().putCustomData("PutPhotoTaskSource", "onNewIntent->ACTION_SEND_MULTIPLE");
	        	Task = new PutPhotoTask();
	        	Task.execute(TempImageUris.toArray(new Uri[TempImageUris.size()]));
			}
	    }      
	}

	public void onClick(View sender)
	{
		switch (sender.getId())
		{
		case R.id.MainSizeIcon:
		case R.id.MainSize:
		case R.id.MainSizeArrow:
			startActivityForResult(new Intent().setClass(this, Picker.class).setAction(Picker.ACTION_SIZE), REQUEST_SIZE);
			break;
		case R.id.MainOrderIcon:
		case R.id.MainOrder:
		case R.id.MainOrderArrow:
			startActivityForResult(new Intent().setClass(this, Picker.class).setAction(Picker.ACTION_ORDER), REQUEST_ORDER);
			break;
		case R.id.MainFormatIcon:
		case R.id.MainFormat:
		case R.id.MainFormatArrow:
			startActivityForResult(new Intent().setClass(this, Picker.class).setAction(Picker.ACTION_FORMAT), REQUEST_FORMAT);
			break;
		case R.id.MainPhotosIcon:
		case R.id.MainPhotos:
		case R.id.MainPhotosArrow:
			if (TheStrip.getRemaining() > 0)
			{
				switch (SessionSource)
				{
				case -1:
					startActivityForResult(new Intent().setClass(this, Picker.class).setAction(Picker.ACTION_SOURCE), REQUEST_SOURCE);
					break;
				case 0:
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").putExtra(Intent.EXTRA_LOCAL_ONLY, true), REQUEST_PHOTO);
					break;
				case 1:
					// The camera writes to TheTempFile. insert() scans that file when the result
					// carries no URI, so this field must hold the latest capture target.
					TheTempFile = new File(Utils.getTempFilePath(this));
					TheTempUri = Uri.fromFile(TheTempFile);
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, TheTempUri), REQUEST_PHOTO);
					break;
				default:
					break;
				}
			}
			break;
		case R.id.HeadRestart:
			// With confirmation turned off, a tap restarts at once. A long press (see onLongClick)
			// always shows the dialog so confirmation can be turned back on.
			if (ConfirmRestart)
			{
				startActivityForResult(new Intent().setClass(this, Picker.class).setAction(Picker.ACTION_RESTART).putExtra("Checked", ConfirmRestart), REQUEST_RESTART);
			}
			else
			{
				restart();
			}
			break;
		case R.id.PreviewMagnify:
			// Magnify, share and save act only once the strip has photos and has been generated.
			if (TheStrip.getCount() > 0 && TheStrip.Generated)
			{
				if (Rotator == null)
				{
					Rotator = (RelativeLayout)getLayoutInflater().inflate(R.layout.rotator, null);
					// The rotator is inflated once and laid over the content. Later taps reuse it
					// and only swap the image.
					addContentView(Rotator, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
					Rotator.findViewById(R.id.RotatorDone).setOnClickListener(this);
				}
				
				String ThePath = TheStrip.getFilePath();
				ImageView ThePreview = (ImageView)Rotator.findViewById(R.id.PreviewMyStripLarge);
				// ImageView ignores setImageURI with the URI it already shows. Clearing it first
				// forces a reload of the strip file, which keeps the same path after each
				// regeneration.
				ThePreview.setImageURI(null);
				ThePreview.setImageURI(Uri.parse(ThePath));

				Rotator.setVisibility(View.VISIBLE);
				Rotator.startAnimation(SlideIn);
				Main.setVisibility(View.GONE);
			}
			break;
		case R.id.RotatorDone:
			Rotator.startAnimation(SlideOut);
			Rotator.setVisibility(View.GONE);
			Main.setVisibility(View.VISIBLE);
			break;
		case R.id.FootShare:
			if (TheStrip.getCount() > 0 && TheStrip.Generated)
			{
				File ThePath = new File(TheStrip.getFilePath());
				// Each share copies the strip to a new timestamped file, so the shared copy is
				// separate from the strip file. The media scan supplies the content URI that is
				// sent.
				final File TheOut = new File(ThePath.getParent(), "photostrip-" + System.currentTimeMillis() + ".jpg");
				if (Utils.CopyFile(ThePath, TheOut))
				{
					new SingleMediaScanner(this, TheOut, new SingleMediaScanner.Listener()
					{
						public void onScanCompleted(String Path, Uri Uri)
						{
							if (Uri != null)
							{
								startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("image/media").putExtra(Intent.EXTRA_STREAM, Uri), "Send PhotoStrip"));
							}
						}
					});
				}
			}
			break;
		case R.id.FootSave:
			if (TheStrip.getCount() > 0 && TheStrip.Generated)
			{
				File ThePath = new File(TheStrip.getFilePath());
				final File TheOut = Utils.getSaveFilePath();
				if (Utils.CopyFile(ThePath, TheOut))
				{
					new SingleMediaScanner(this, TheOut, new SingleMediaScanner.Listener()
					{
						public void onScanCompleted(String Path, Uri Uri)
						{
							if (Uri != null)
							{
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										Toast.makeText(getApplicationContext(), "Saved to:\n" + TheOut.getPath(), Toast.LENGTH_SHORT).show();
									}
								});
							}
						}
					});
				}
			}
			break;
		default:
			if (sender.getTag() != null)
			{
				startActivityForResult(new Intent().setClass(this, Picker.class).setAction(Picker.ACTION_CONTEXT).putExtra("photo", ((PhotoInfo)sender.getTag()).getUri().toString()), REQUEST_CONTEXT);
			}
			else
			{
				switch (SessionSource)
				{
				case -1:
					startActivityForResult(new Intent().setClass(this, Picker.class).setAction(Picker.ACTION_SOURCE), REQUEST_SOURCE);
					break;
				case 0:
					startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PHOTO);	
					break;
				case 1:
					TheTempFile = new File(Utils.getTempFilePath(this));
					TheTempUri = Uri.fromFile(TheTempFile);
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, TheTempUri), REQUEST_PHOTO);
					break;
				default:
					break;
				}
			}
			break;
		}
	}
	
	public boolean onLongClick(View sender)
	{
		if (sender.getId() == R.id.HeadRestart)
		{
			startActivityForResult(new Intent().setClass(this, Picker.class).setAction(Picker.ACTION_RESTART).putExtra("Checked", ConfirmRestart), REQUEST_RESTART);
		}
		else
		{
			if (TheStrip.getRemaining() > 0)
			{
				startActivityForResult(new Intent().setClass(this, Picker.class).setAction(Picker.ACTION_SOURCE), REQUEST_SOURCE);
			}
		}
		return true;
	}
	
	public void onSizeChanged()
	{
		MainSize.setText(getResources().getString(TheStrip.getSize().label));
	}
	
	public void onOrderChanged()
	{
		MainOrder.setText(getResources().getString(TheStrip.getOrder().label));
	}
	
	public void onFormatChanged()
	{
		MainFormat.setText(getResources().getString(TheStrip.getFormat().label));
	}
	
	public void onBorderColorChanged()
	{
	}
	
	public void onBorderThicknessChanged()
	{
	}
	
	public void onPhotoAdded(PhotoInfo Photo)
	{
		MainPhotos.setVisibility(View.GONE);
		// The slot index follows getCount(). It must stay in step with onPhotoRemoved, which looks
		// for photos from child 1 upward.
		ImageView TheView = (ImageView)MainPhotosTray.getChildAt(TheStrip.getCount());
		TheView.setOnClickListener(this);
		TheView.setOnLongClickListener(null);
		TheView.setImageBitmap(Photo.getMiniature());
		TheView.setVisibility(View.VISIBLE);
		TheView.startAnimation(FadeIn);
		TheView.setTag(Photo);
		
		if (TheStrip.getRemaining() > 0)
		{
			// The next empty slot is revealed only while the strip still has room and the tray has
			// a child for it.
			int Index = TheStrip.getCount() + 1;
			if (Index < MainPhotosTray.getChildCount())
			{
				TheView = (ImageView)MainPhotosTray.getChildAt(Index);
				TheView.setVisibility(View.VISIBLE);
				TheView.startAnimation(FadeIn);
				TheView.setOnLongClickListener(this);
			}
		}
	}
	
	public void onPhotoRemoved(PhotoInfo Photo)
	{
		int Count = TheStrip.getCount();
		// Count is read after the photo has left the strip, so the loop runs one past it to still
		// reach the removed photo's slot. Photo slots start at child 1.
		for (int d = 0; d <= Count; d++)
		{
			ImageView TheView = (ImageView)MainPhotosTray.getChildAt(d + 1);
			PhotoInfo ThePhoto = (PhotoInfo)TheView.getTag();
			if (ThePhoto == Photo)
			{
				TheView.setImageResource(R.drawable.icon_photos);
				TheView.setTag(null);
				// Removing and re-adding the view moves it to the end of the tray. The photos
				// after it shift left, and empty slots stay at the tail.
				MainPhotosTray.removeView(TheView);
				TheView.setVisibility(View.GONE);
				MainPhotosTray.addView(TheView);
				
				if (TheStrip.getCount() == 0)
				{
					// After the shift, child d + 1 is the empty "add" slot. With no photos left it
					// is hidden and the MainPhotos label takes its place.
					MainPhotosTray.getChildAt(d + 1).setVisibility(View.GONE);
					MainPhotos.setVisibility(View.VISIBLE);
					
					PreviewSpinner.setVisibility(View.GONE);
					ImageView preview = (ImageView)findViewById(R.id.PreviewMyStrip);
					preview.setImageURI(null);
					preview.setVisibility(View.GONE);
					PreviewDetails.setText("0.0 KB");
				}
				else
				{
					// After the shift, the first empty slot sits at getCount() + 1, and it becomes
					// the visible "add" target.
					int Index = TheStrip.getCount() + 1;
					TheView = (ImageView)MainPhotosTray.getChildAt(Index);
					TheView.setVisibility(View.VISIBLE);
					TheView.setOnLongClickListener(this);
				}
				
				break;
			}
		}
	}
	
	TextView PreviewDetails;
	PutPhotoTask Task;
	ProgressBar PreviewSpinner;
	RelativeLayout Rotator;
	ExifInterfaceWrapper TheExifInterfaceWrapper;
	
	public void onPhotoStripPreviewUpdateStarted()
	{
		if (PreviewSpinner != null)
			PreviewSpinner.setVisibility(View.VISIBLE);
	}
	
	public void onPhotoStripPreviewUpdateCompleted()
	{
		if (PreviewSpinner != null)
			PreviewSpinner.setVisibility(View.GONE);
		
		final ImageView preview = (ImageView)findViewById(R.id.PreviewMyStrip);
		// The old preview is cleared while the new one decodes in the background.
		preview.setImageBitmap(null);
		String ThePath = TheStrip.getFilePath();
		File TheFile = new File(ThePath);
		if (TheFile.exists())
		{
			new AsyncTask<Uri, Void, Bitmap>()
			{

				@Override
				protected void onPostExecute(Bitmap result)
				{
					preview.setImageBitmap(result);
					preview.setVisibility(View.VISIBLE);			
				}

				@Override
				protected Bitmap doInBackground(Uri... params)
				{
					Bitmap TheBitmap = null;
					try
					{
						if (params.length == 1)
						{
							Uri uri = params[0];
							
							if ("file".equals(uri.getScheme()))
							{
								BitmapFactory.Options TheOptions = new BitmapFactory.Options();
					            TheOptions.inJustDecodeBounds = true;
					            
					        	BitmapFactory.decodeFile(uri.getPath(), TheOptions);
					        	
					        	TheOptions.inJustDecodeBounds = false;
					        	TheOptions.inSampleSize = Utils.getSamplingSize(TheOptions.outWidth, TheOptions.outHeight, 512);
					        	
					        	TheBitmap = BitmapFactory.decodeFile(uri.getPath(), TheOptions);
							}
							else if ("content".equals(uri.getScheme()))
							{
								BitmapFactory.Options TheOptions = new BitmapFactory.Options();
					            TheOptions.inJustDecodeBounds = true;
					            
					        	// Two streams are opened because the bounds-only decode consumes
					        	// the first one.
					        	BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, TheOptions);
					        					        	
					        	TheOptions.inJustDecodeBounds = false;
					        	TheOptions.inSampleSize = Utils.getSamplingSize(TheOptions.outWidth, TheOptions.outHeight, 512);
					        	
					        	TheBitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, TheOptions);
							}
						}
					}
					catch (Exception ex) { }
					return TheBitmap;
				}			
			}.execute(Uri.fromFile(TheFile));
			// Integer division gives whole kilobytes, for example 150000 bytes shows as "146 KB".
			PreviewDetails.setText(TheFile.length() / 1024 + " KB");
		}
	}
	
	File TheTempFile; Uri TheTempUri;
	
	@Override
	protected void onActivityResult(int RequestCode, int ResultCode, Intent Data)
	{
		if (ResultCode == Activity.RESULT_OK)
		{
			if (Data != null)
			{
				Bundle TheExtras = Data.getExtras();
				if (TheExtras != null)
				{
					switch (RequestCode)
					{
						case REQUEST_SIZE:
							if (TheExtras.containsKey("Selection"))
							{
								int TheSelection = TheExtras.getInt("Selection");
								if (TheStrip != null)
								{
									// Selection is used as an index into values(), so the picker's
									// list order must match the enum's declaration order.
									TheStrip.setSize(PhotoStrip.Size.values()[TheSelection]);
								}
								if (TheExtras.containsKey("Sticky") && TheExtras.getBoolean("Sticky"))
								{
									// The value is stored by name(), and restart() reads it back
									// with valueOf. Renaming an enum constant makes valueOf throw
									// for settings saved under the old name.
									getSharedPreferences("photostrip", Context.MODE_PRIVATE).edit().putString("Size", TheStrip.getSize().name()).commit();
								}
							}
							break;
						case REQUEST_ORDER:
							if (TheExtras.containsKey("Selection"))
							{
								int TheSelection = TheExtras.getInt("Selection");
								if (TheStrip != null)
								{
									TheStrip.setOrder(PhotoStrip.Order.values()[TheSelection]);
								}
								if (TheExtras.containsKey("Sticky") && TheExtras.getBoolean("Sticky"))
								{
									getSharedPreferences("photostrip", Context.MODE_PRIVATE).edit().putString("Order", TheStrip.getOrder().name()).commit();
								}
							}
							break;
						case REQUEST_FORMAT:
							if (TheExtras.containsKey("Selection"))
							{
								int TheSelection = TheExtras.getInt("Selection");
								if (TheStrip != null)
								{
									TheStrip.setFormat(PhotoStrip.Format.values()[TheSelection]);
								}
								if (TheExtras.containsKey("Sticky") && TheExtras.getBoolean("Sticky"))
								{
									getSharedPreferences("photostrip", Context.MODE_PRIVATE).edit().putString("Format", TheStrip.getFormat().name()).commit();
								}
							}
							break;
						case REQUEST_SOURCE:
							if (TheExtras.containsKey("Selection"))
							{
								int TheSelection = TheExtras.getInt("Selection");
								switch (TheSelection)
								{
								case 0:
									startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PHOTO);
									break;
								case 1:
									TheTempFile = new File(Utils.getTempFilePath(this));
									TheTempUri = Uri.fromFile(TheTempFile);
									startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, TheTempUri), REQUEST_PHOTO);
									break;
								default:
									break;
								}
								if (TheExtras.containsKey("Sticky") && TheExtras.getBoolean("Sticky"))
								{
									// SessionSource is changed only when the choice is sticky.
									// Later photo taps then skip the source picker and go straight
									// to the gallery (0) or the camera (1). -1 means ask each
									// time.
									SessionSource = TheExtras.getInt("Selection");
								}
							}
							break;
						case REQUEST_PHOTO:
							Uri TheUri = Data.getData();
							if (TheUri != null)
							{
								ErrorReporter.getInstance().putCustomData("PutPhotoTaskSource", "onActivityResult->hasData->hasExtras->REQUEST_PHOTO");
								Task = new PutPhotoTask();
								Task.execute(TheUri);
							}
							else
							{
								// A result with extras but no URI is treated as a camera capture
								// written to TheTempFile.
								insert();
							}
							break;
						case REQUEST_RESTART:
							if (TheExtras.containsKey("Selection"))
							{
								int TheSelection = TheExtras.getInt("Selection");
								switch (TheSelection)
								{
								case 0:
									if (TheExtras.containsKey("Sticky"))
									{
										// Here "Sticky" carries whether to keep asking for
										// confirmation, and it defaults to true.
										ConfirmRestart = TheExtras.getBoolean("Sticky", true);
										getSharedPreferences("photostrip", Context.MODE_PRIVATE).edit().putBoolean("ConfirmRestart", ConfirmRestart).commit();
									}
									restart();
									break;
								default:
									break;
								}
							}
							break;
						case REQUEST_CONTEXT:
							if (TheExtras.containsKey("Selection"))
							{
								int TheSelection = TheExtras.getInt("Selection");
								switch (TheSelection)
								{
								case 0:
									if (TheStrip != null)
									{
										PhotoInfo ThePhoto = TheStrip.getPhoto(Uri.parse(TheExtras.getString("photo")));
										if (ThePhoto != null)
										{
											ThePhoto.rotateLeft();
											TheStrip.refresh();
										}
									}
									break;
								case 1:
									if (TheStrip != null)
									{
										PhotoInfo ThePhoto = TheStrip.getPhoto(Uri.parse(TheExtras.getString("photo")));
										if (ThePhoto != null)
										{
											ThePhoto.rotateRight();
											TheStrip.refresh();
										}
									}
									break;
								case 2:
									if (TheStrip != null)
									{
										TheStrip.removePhoto(Uri.parse(TheExtras.getString("photo")));
									}
									break;
								default:
									break;
								}
								if (TheExtras.containsKey("Sticky"))
								{
									SessionSource = TheExtras.getInt("Selection");
								}
							}
							break;
					}
				}
				else
				{
					switch (RequestCode)
					{
						case REQUEST_PHOTO:
							Uri TheUri = Data.getData();
							if (TheUri != null)
							{
								ErrorReporter.getInstance().putCustomData("PutPhotoTaskSource", "onActivityResult->hasData->noExtras->REQUEST_PHOTO");
								Task = new PutPhotoTask();
								Task.execute(TheUri);
							}
							else
							{
								insert();								
							}
							break;
					}
				}
			}
			else
			{
				// A camera given EXTRA_OUTPUT may return no Intent at all, so a missing Data also
				// means the photo is in TheTempFile.
				insert();
			}
		}
	}
	
	public void insert()
	{
		// The scan turns the captured file into a content URI before it is added, and a failed
		// scan shows an error instead.
		new SingleMediaScanner(this, TheTempFile, new SingleMediaScanner.Listener()
		{
			public void onScanCompleted(String Path, final Uri Uri)
			{
				if (Uri != null)
				{
					// Scanner callbacks are not assumed to arrive on the UI thread, so the task is
					// started and the toast shown through runOnUiThread.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							ErrorReporter.getInstance().putCustomData("PutPhotoTaskSource", "onActivityResult->hasFile->REQUEST_PHOTO");
							Task = new PutPhotoTask();
							Task.execute(Uri);
						}
					});
				}
				else
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_inserting), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		});
	}
	
	public void restart()
	{
		if (TheStrip != null)
			TheStrip.dispose();
		TheStrip = new PhotoStrip();
		TheStrip.TheMax = 3;
		TheStrip.TheContext = this;
		TheStrip.setFilePath(Utils.getStripFilePath(this));
		SharedPreferences Prefs = getSharedPreferences("photostrip", Context.MODE_PRIVATE);
		if (Prefs.contains("Size"))
			TheStrip.setSize(PhotoStrip.Size.valueOf(Prefs.getString("Size", null)));
		if (Prefs.contains("Order"))
			TheStrip.setOrder(PhotoStrip.Order.valueOf(Prefs.getString("Order", null)));
		if (Prefs.contains("Format"))
			TheStrip.setFormat(PhotoStrip.Format.valueOf(Prefs.getString("Format", null)));
		if (Prefs.contains("ConfirmRestart"))
			ConfirmRestart = Prefs.getBoolean("ConfirmRestart", true);

		// Every tray child gets the click listener. onClick's default branch tells a filled slot
		// (tagged with a PhotoInfo, which opens the context picker) from an empty one (which picks
		// a source).
		for (int d = 0, count = MainPhotosTray.getChildCount(); d < count; d++)
			MainPhotosTray.getChildAt(d).setOnClickListener(this);
		if (TheStrip.getSize() != null)
			onSizeChanged();
		if (TheStrip.getOrder() != null)
			onOrderChanged();
		if (TheStrip.getFormat() != null)
			onFormatChanged();
		if (PreviewDetails != null)
			PreviewDetails.setText("0.0 KB");
		// The listener is attached only after the stored settings are applied, so the labels are
		// refreshed by the direct calls above.
		TheStrip.setListener(this);
		// A new strip always asks for the photo source again.
		SessionSource = -1;
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		// onCreate has already run restart(), so TheStrip exists when state is restored into it.
		SessionSource = state.getInt("SessionSource");
		if (state.containsKey("TheTempFile"))
		{
			TheTempFile = new File(state.getString("TheTempFile"));
		}
		if (TheStrip != null)
		{
			TheStrip.restoreInstanceState(state);
		}
		super.onRestoreInstanceState(state);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putInt("SessionSource", SessionSource);
		if (TheTempFile != null)
		{
			// TheTempFile is saved because the activity may be recreated while the camera runs.
			// Without it, insert() would have no file to scan.
			outState.putString("TheTempFile", TheTempFile.getAbsolutePath());
		}
		if (TheStrip != null)
		{
			TheStrip.storeInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}
	
	
	public void setup()
	{
		View TheView = findViewById(R.id.Main);
		if (TheView != null)
		{
			Main = TheView;
		}
		TheView = findViewById(R.id.HeadRestart);
		if (TheView != null)
		{
			TheView.setOnLongClickListener(this);
			TheView.setOnClickListener(this);
		}
		TheView = findViewById(R.id.MainSizeIcon);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
		}
		TheView = findViewById(R.id.MainOrderIcon);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
		}
		TheView = findViewById(R.id.MainFormatIcon);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
		}
		TheView = findViewById(R.id.MainPhotosIcon);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
			TheView.setOnLongClickListener(this);
		}
		TheView = findViewById(R.id.MainSize);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
			MainSize = (TextView)TheView;
		}
		TheView = findViewById(R.id.MainSizeArrow);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
		}
		TheView = findViewById(R.id.MainOrder);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
			MainOrder = (TextView)TheView;
		}
		TheView = findViewById(R.id.MainOrderArrow);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
		}
		TheView = findViewById(R.id.MainOrder);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
			MainOrder = (TextView)TheView;
		}
		TheView = findViewById(R.id.MainOrderArrow);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
		}
		TheView = findViewById(R.id.MainFormat);
		if (TheView != null)
		{
			TheView.setOnLongClickListener(this);
			TheView.setOnClickListener(this);
			MainFormat = (TextView)TheView;
		}
		TheView = findViewById(R.id.MainFormatArrow);
		if (TheView != null)
		{
			TheView.setOnLongClickListener(this);
			TheView.setOnClickListener(this);
		}
		TheView = findViewById(R.id.MainPhotos);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
			MainPhotos = (TextView)TheView;
		}
		TheView = findViewById(R.id.MainPhotosArrow);
		if (TheView != null)
		{
			TheView.setOnLongClickListener(this);
			TheView.setOnClickListener(this);
		}
		TheView = findViewById(R.id.MainPhotosTray);
		if (TheView != null)
		{
			MainPhotosTray = (LinearLayout)TheView;
		}
		TheView = findViewById(R.id.PreviewMagnify);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
		}
		TheView = findViewById(R.id.PreviewDetails);
		if (TheView != null)
		{
			PreviewDetails = (TextView)TheView;
		}
		TheView = findViewById(R.id.PreviewSpinner);
		if (TheView != null)
		{
			PreviewSpinner = (ProgressBar)TheView;
		}
		TheView = findViewById(R.id.FootShare);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
		}
		TheView = findViewById(R.id.FootSave);
		if (TheView != null)
		{
			TheView.setOnClickListener(this);
		}
	}
	
	private class PutPhotoTask extends AsyncTask<Uri, Void, PhotoInfo[]>
	{

		@Override
		protected void onPreExecute() { }

		@Override
		protected void onPostExecute(PhotoInfo[] result)
		{
			ErrorReporter.getInstance().removeCustomData("PutPhotoTaskSource");
			// Entries left null by failed decodes or null URIs are skipped.
			if (result.length > 0)
			{
				for (PhotoInfo thePhotoInfo : result)
				{
					if (thePhotoInfo != null)
					{
						TheStrip.addPhoto(thePhotoInfo);
					}
				}
			}			
		}

		@Override
		protected PhotoInfo[] doInBackground(Uri... params)
		{
			if (params.length > 0)
			{
				// Only as many URIs as the strip has free slots are processed, and any beyond that
				// are dropped. For example, five shared images with two slots left give an array
				// of two.
				PhotoInfo[] TheArray = new PhotoInfo[Math.min(params.length, TheStrip.getRemaining())];
				for (int d = 0, count = TheArray.length; d < count; d ++)
				{
					Uri uri = params[d];
					
					if (uri != null)
					{
						String scheme = uri.getScheme();
						if ("https".equals(scheme))
						{
							File TheFile = new File(Utils.getTempFilePath(getApplicationContext(), uri.getLastPathSegment()));
							if (Utils.DownloadUri(uri, TheFile))
								params[d] = (Uri.fromFile(TheFile));
						}
						else if ("http".equals(scheme))
						{
							File TheFile = new File(Utils.getTempFilePath(getApplicationContext(), uri.getLastPathSegment()));
							if (Utils.DownloadUri(uri, TheFile))
								params[d] = (Uri.fromFile(TheFile));
						}
						TheArray[d] = createPhotoInfo(params[d]);
					}
					else
					{
						// A null URI leaves its array slot null. onPostExecute skips null slots,
						// so it is only reported and not added.
						ErrorReporter.getInstance().handleSilentException(new RuntimeException("Uri is null... " + d + " of " + count));
					}
				}
				return TheArray;
			}
			return null;
		}
	}
	
	public PhotoInfo createPhotoInfo(Uri uri)
	{
		PhotoInfo ThePhotoInfo = null;
		
		if (uri != null)
		{
			BitmapFactory.Options TheOptions = new BitmapFactory.Options();
			TheOptions.inJustDecodeBounds = true;
			                  
			ThePhotoInfo = new PhotoInfo();
			ThePhotoInfo.setUri(uri);
			ThePhotoInfo.setRotation(0);
			
			String scheme = uri.getScheme();
			
			if ("content".equals(scheme))
			{
				InputStream stream = null;
				try
				{
					stream = getContentResolver().openInputStream(uri);
					if (stream != null)
					{
			        	BitmapFactory.decodeStream(stream, null, TheOptions);

			        	ThePhotoInfo.Width = TheOptions.outWidth;
			        	ThePhotoInfo.Height = TheOptions.outHeight;
			        	 
			        	TheOptions.inJustDecodeBounds = false;
			        	
			        	// Round the sample size down to a power of two, at most 16
			        	int TheSampleSize = TheOptions.outWidth / 512;
			        	// For example, a 3000 px wide image gives 3000 / 512 = 5, which becomes 4,
			        	// so the miniature is about 750 px wide. Images narrower than 1024 px are
			        	// decoded at full size.
			        	if (TheSampleSize >= 16)
			        		TheSampleSize = 16;
			        	else if (TheSampleSize >= 8)
			        		TheSampleSize = 8;
			        	else if (TheSampleSize >= 4)
			        		TheSampleSize = 4;
			        	else if (TheSampleSize >= 2)
			        		TheSampleSize = 2;
			        	else
			        		TheSampleSize = 1;
			        	TheOptions.inSampleSize = TheSampleSize;
			        	
			        	// The bounds pass has already consumed the stream, and a content stream
			        	// cannot be rewound, so a fresh one is opened for the real decode.
			        	stream.close();
			        	stream = getContentResolver().openInputStream(uri);
			        	if (stream != null)
						{
			        		ThePhotoInfo.setMiniature(BitmapFactory.decodeStream(stream, null, TheOptions));
			        		// Content URIs take their rotation from the MediaStore orientation
			        		// column. Only 0, 90, 180 and 270 are accepted, and any other value,
			        		// an empty cursor or a missing cursor keeps the 0 set earlier.
			        		String[] projection = new String[] { MediaStore.Images.ImageColumns.ORIENTATION };
			    			Cursor cur = getContentResolver().query(uri, projection, null, null, null);
			    			if (cur != null && cur.moveToFirst())
			    			{
			    				int orientation = cur.getInt(0);
			    				
				    			switch(orientation)
			    				{
				    				case 0:
				    					ThePhotoInfo.setRotation(0);
				    					break;
				    				case 90:
				    					ThePhotoInfo.setRotation(90);
				    					break;
				    				case 180:
				    					ThePhotoInfo.setRotation(180);
				    					break;
				    				case 270:
				    					ThePhotoInfo.setRotation(270);
				    					break;
				    				default:
					    				break;
			    				}
			    			}
			    			if (cur != null)
			    				cur.close();
			    			stream.close();
						}
			        	
					}
				}
				catch (Exception ex)
				{
				}
			}
			else if ("file".equals(scheme))
			{
				String ThePath = uri.getPath();
	        	// Only bounds are decoded here, because inJustDecodeBounds is still true.
	        	BitmapFactory.decodeFile(ThePath, TheOptions);

	        	ThePhotoInfo.Width = TheOptions.outWidth;
	        	ThePhotoInfo.Height = TheOptions.outHeight;
	        	 
	        	TheOptions.inJustDecodeBounds = false;
	        	
	        	// Round the sample size down to a power of two, at most 16
	        	int TheSampleSize = TheOptions.outWidth / 512;
	        	if (TheSampleSize >= 16)
	        		TheSampleSize = 16;
	        	else if (TheSampleSize >= 8)
	        		TheSampleSize = 8;
	        	else if (TheSampleSize >= 4)
	        		TheSampleSize = 4;
	        	else if (TheSampleSize >= 2)
	        		TheSampleSize = 2;
	        	else
	        		TheSampleSize = 1;
	        	TheOptions.inSampleSize = TheSampleSize;
			
				ThePhotoInfo.setMiniature(BitmapFactory.decodeFile(ThePath, TheOptions));

				// File URIs have no MediaStore row, so rotation comes from the file's EXIF data
				// instead.
				ExifInterfaceWrapper TheExifInterfaceWrapper = ExifInterfaceWrapper.getExifInterfaceWrapper(ThePath);
				if (TheExifInterfaceWrapper != null)
				{
					ThePhotoInfo.setRotation(TheExifInterfaceWrapper.getOrientation());
				}
			}
		}
		// A photo that could not be read or decoded has no miniature, and is not added
		if (ThePhotoInfo != null && ThePhotoInfo.getMiniature() == null)
			ThePhotoInfo = null;
		return ThePhotoInfo;
	}
}
