package com.privario;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The picker activity presents a dialog of choices to the user.
 * Results are returned to the calling activity through an intent.
 */
public class Picker extends Activity
{
	//The list of available actions
	public static final String ACTION_SIZE = "PrivaRio.Picker.Size";
	public static final String ACTION_ORDER = "PrivaRio.Picker.Order";
	public static final String ACTION_FORMAT = "PrivaRio.Picker.Format";
	public static final String ACTION_SOURCE = "PrivaRio.Picker.Source";
	public static final String ACTION_RESTART = "PrivaRio.Picker.Restart";
	public static final String ACTION_CONTEXT = "PrivaRio.Picker.Context";
	
	private TextView TheTextView;
	private ListView TheListView;
	private CheckBox TheCheckBox;
	
	/**
	 * Creates the user interface and presents the dialog.
	 * @param sis - The saved instance state.
	 */
	@Override
	public void onCreate(Bundle sis)
	{
		super.onCreate(sis);
		
		//Sets canceled
		setResult(RESULT_CANCELED);
		// The result is set to canceled first, so leaving the picker without choosing an item
		// reports RESULT_CANCELED.
		setContentView(R.layout.picker);
		
		//Get the layout controls
		TheTextView = (TextView)findViewById(R.id.textView1);
		TheListView = (ListView)findViewById(R.id.listView1);
		TheCheckBox = (CheckBox)findViewById(R.id.checkbox1);
		
		//Get the action from the starter
		String TheAction = getIntent().getAction();
		
		if ( ACTION_SIZE.equals(TheAction) )
		{
			//Set size title
			TheTextView.setText(R.string.picker_title_size);
			
			//Get the list of sizes
			final PhotoStrip.Size TheArray[] = PhotoStrip.Size.values();
			
			//Create an array adapter to display the data
			TheListView.setAdapter(new ArrayAdapter<PhotoStrip.Size>(this, R.layout.item, R.id.text1, TheArray)
			{
			    // ArrayAdapter shows each item's toString(), which for an enum is its constant
			    // name. This override shows the localized label resource instead.
			    @Override
			    public View getView(int position, View convertView, ViewGroup parent)
			    {
			        View view = super.getView(position, convertView, parent);
	
			        if ( view != null && view instanceof TextView )
			        {
			        	((TextView)view).setText(getResources().getString(TheArray[position].label));
			        }
	
			        return view;
			    }
			});
			
			// For size, order and format, the checkbox lets the user keep the choice as a
			// preference.
			TheCheckBox.setVisibility(View.VISIBLE);
			TheCheckBox.setText(R.string.picker_preference_set);
		}
		else if ( ACTION_ORDER.equals(TheAction) )
		{
			//Set order title
			TheTextView.setText(R.string.picker_title_order);
			
			//Get the list of orders
			final PhotoStrip.Order TheArray[] = PhotoStrip.Order.values();

			//Create an arrays adapter to display the data
			TheListView.setAdapter(new ArrayAdapter<PhotoStrip.Order>(this, R.layout.item, R.id.text1, TheArray)
			{
			    @Override
			    public View getView(int position, View convertView, ViewGroup parent)
			    {
			        View view = super.getView(position, convertView, parent);
	
			        if ( view != null && view instanceof TextView )
			        {
			        	((TextView)view).setText(getResources().getString(TheArray[position].label));
			        }
	
			        return view;
			    }
			});
			
			TheCheckBox.setVisibility(View.VISIBLE);
			TheCheckBox.setText(R.string.picker_preference_set);
		}
		else if ( ACTION_FORMAT.equals(TheAction) )
		{
			//Set format title
			TheTextView.setText(R.string.picker_title_format);
			
			//Get the list of formats
			final PhotoStrip.Format TheArray[] = PhotoStrip.Format.values();
			
			//Create an array adapter to display the data
			TheListView.setAdapter(new ArrayAdapter<PhotoStrip.Format>(this, R.layout.item, R.id.text1, TheArray)
			{
			    @Override
			    public View getView(int position, View convertView, ViewGroup parent)
			    {
			        View view = super.getView(position, convertView, parent);
	
			        if ( view != null && view instanceof TextView )
			        {
			        	((TextView)view).setText(getResources().getString(TheArray[position].label));
			        }
	
			        return view;
			    }
			});
			
			TheCheckBox.setVisibility(View.VISIBLE);
			TheCheckBox.setText(R.string.picker_preference_set);
		}
		else if ( ACTION_SOURCE.equals(TheAction) )
		{
			//Set source title
			TheTextView.setText(R.string.picker_title_source);
			
			// Get the list of sources
			final String TheArray[] = getResources().getStringArray(R.array.sources);

			// Create an arrays adapter to display the data
			TheListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item, R.id.text1, TheArray)
			{
			    @Override
			    public View getView(int position, View convertView, ViewGroup parent)
			    {
			        View view = super.getView(position, convertView, parent);

			        if ( view != null && view instanceof TextView )
			        {
			        	((TextView)view).setText(TheArray[position]);
			        }
	
			        return view;
			    }
			});
			
			TheCheckBox.setVisibility(View.VISIBLE);
			// For the source picker, the checkbox uses the per-session preference caption.
			TheCheckBox.setText(R.string.picker_preference_set_session);
		}
		else if ( ACTION_CONTEXT.equals(TheAction) )
		{
			//Set context title
			TheTextView.setText(R.string.picker_title_context);

			// Get the list of context actions
			final String TheArray[] = getResources().getStringArray(R.array.actions);

			// Create an arrays adapter to display the data
			TheListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item, R.id.text1, TheArray)
			{
			    @Override
			    public View getView(int position, View convertView, ViewGroup parent)
			    {
			        View view = super.getView(position, convertView, parent);
	
			        if ( view != null && view instanceof TextView )
			        {
			        	((TextView)view).setText(TheArray[position]);
			        }
	
			        return view;
			    }
			});
			
			// The caption is still set even though the checkbox is hidden for this action.
			TheCheckBox.setVisibility(View.GONE);
			TheCheckBox.setText(R.string.picker_preference_always);
		}
		else if ( ACTION_RESTART.equals(TheAction) )
		{
			//Set the title
			TheTextView.setText(R.string.picker_title_restart);

			// Get the list of restart actions
			final String TheArray[] = getResources().getStringArray(R.array.restart);

			// Create an arrays adapter to display the data
			TheListView.setAdapter(new ArrayAdapter<String>(this, R.layout.item, R.id.text1, TheArray)
			{
			    @Override
			    public View getView(int position, View convertView, ViewGroup parent)
			    {
			        View view = super.getView(position, convertView, parent);
	
			        if ( view != null && view instanceof TextView )
			        {
			        	((TextView)view).setText(TheArray[position]);
			        }
	
			        return view;
			    }
			});
			
			TheCheckBox.setVisibility(View.VISIBLE);
			TheCheckBox.setText(R.string.picker_preference_always);
			// The restart checkbox starts from the caller's Checked extra and defaults to checked
			// when the extra is absent.
			TheCheckBox.setChecked(getIntent().getBooleanExtra("Checked", true));
		}
		else
		{
			finish();
		}
		
		TheListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	        {
				// Selection is the row position. For the enum pickers it indexes values(), so the
				// caller relies on the declaration order of the constants.
				Intent intent = new Intent().putExtra("Selection", position);
				
				// Sticky is sent only when the checkbox is visible. The context picker hides it,
				// so its result never carries Sticky.
				if ( TheCheckBox.getVisibility() == View.VISIBLE )
				{
					intent.putExtra("Sticky", TheCheckBox.isChecked());
				}
				
				Bundle TheExtras = getIntent().getExtras();
				
				// The photo extra is copied from the starting intent so the caller can tell which
				// photo the choice applies to.
				if ( TheExtras != null && TheExtras.containsKey("photo") )
				{
					intent.putExtra("photo", getIntent().getExtras().getString("photo"));
				}
				
				// The picker closes right after the first tap, so it returns exactly one
				// selection.
				setResult(Activity.RESULT_OK, intent);
				
				//Close the picker
				finish();
	        }
        });
	}
}
