/*
 * Shows one list row per alarm setting of the currently selected panel, each with a spinner of
 * allowed values, and on Save writes the picks back into that panel's alarmSettings and sends them
 * as one SMS command. recreateUI builds a fresh MyListAdapter, which preselects each spinner by
 * turning the panel's stored strings into indexes with translateSmsStringToSpinnerIndex and then
 * records the user's picks in selectedIndexes. onOptionsItemSelected reads those indexes, turns
 * them back into strings with translateSpinnerIndexToSmsString, and assembles the CFGA and HATA
 * sections. Rows are tied to settings only by list position 0 to 8, so the label array order,
 * getView and the save loop must agree.
 */
package com.garlenex.vestaezhome.lib;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * State is shared through MyApplication: currentSelectedPanel is both the source of the
 * preselected values and the target of the save.
 */
public class AlarmSettingsMainListActivity extends SMS_Activity {
		
	@Override
	protected void onPause() {
		super.onPause();
		MyApplication application = ((MyApplication)this.getApplication());
       	// Both conditions must hold before the screen that started the blocking is told through
       	// smsUIDone; clearing blockUI first means a later pause with no new blocking does nothing.
       	if (application.blockUI && application.originatorActivity != null)
       	{
       		application.blockUI=false;
       		application.originatorActivity.smsUIDone();
       	}
	}

	@Override
	public void recreateUI() {
		MyApplication application = ((MyApplication)this.getApplication());
		ListView listView = (ListView) findViewById(R.id.listView1);
		String[] values = getResources().getStringArray(R.array.alarm_settings_spinner_array);
		// A new adapter is built on each call, so earlier picks in selectedIndexes are dropped and
		// the temperature rows reread their start indexes from the panel's current settings.
		MyListAdapter adapter = new MyListAdapter(this, R.id.list_row_textView1, values); 
		listView.setAdapter(adapter); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		MyApplication application = ((MyApplication)this.getApplication());
		
		// The theme is chosen before super.onCreate and setContentView because it must be in place
		// before any view is inflated; when customer_sel equals 7 the level_api check picks one of
		// two styles, and other values keep the default theme.
		if (application.customer_sel == 7)
    	{ 
    	   	if (application.level_api < Build.VERSION_CODES.HONEYCOMB)
    	   		setTheme(R.style.Theme_YaleAPI10);
    	   	else
    	   		setTheme(R.style.Theme_Yale);   	    
    	}
		
		super.onCreate(savedInstanceState);
				
		setContentView(R.layout.alarm_settings_main_list);
		// recreateUI looks up listView1, so it needs the layout set just above.
		this.recreateUI();
		
	    ActionBar actionbar = getSupportActionBar();
	    actionbar.setDisplayShowTitleEnabled(true);
	    actionbar.setDisplayShowHomeEnabled(false);
	    actionbar.setTitle(R.string.panel_activity_alarm_settings);
	       
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
       com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
       // The inflated menu supplies action_bar_save, the only item onOptionsItemSelected handles
       // itself; any other item goes to the superclass.
       inflater.inflate(R.menu.alarm_settings_menu, menu);
       return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Boolean res = false;
    	MyApplication application = ((MyApplication)this.getApplication());
    	RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        if (item.getItemId() == R.id.action_bar_save) {
        	
        	res = true;
        	RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayout1);
        	ListView listView = (ListView) layout.findViewById(R.id.listView1);
        	// The cast holds because recreateUI installs a MyListAdapter on this list.
        	MyListAdapter adapter = (MyListAdapter) listView.getAdapter();
        	
    		// The adapter keeps each row's pick by list position, so a row scrolled out of view is
    		// saved too. A row that was never shown leaves its setting unchanged.
    		for (int i=0; i<adapter.getCount(); i++)
    		{
    			int selectedItemIndex = adapter.selectedIndexes[i];
    			if (selectedItemIndex < 0)
    				continue;
    			
    			// Each position maps to one setting and one spinner array, and the first argument
    			// to translateSpinnerIndexToSmsString repeats that position; the array used here
    			// must be the one getView gave that row, or the index translates to the wrong
    			// string.
    			if (i==0)
    			{
    				String[] spinnerArray = getResources().getStringArray(R.array.alarm_settings_delay_timer_spinner_array);
    				String selectedValue = application.translateSpinnerIndexToSmsString(0, spinnerArray, selectedItemIndex);
    				application.currentSelectedPanel.alarmSettings.exitDelayTimer = selectedValue;
    			}
    			else if (i==1)
    			{
    				String[] spinnerArray = getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array);
    				String selectedValue = application.translateSpinnerIndexToSmsString(1, spinnerArray, selectedItemIndex);
    				application.currentSelectedPanel.alarmSettings.exitDelayVolume = selectedValue;
    			}
    			else if (i==2)
    			{
    				String[] spinnerArray = getResources().getStringArray(R.array.alarm_settings_delay_timer_spinner_array);
    				String selectedValue = application.translateSpinnerIndexToSmsString(2, spinnerArray, selectedItemIndex);
    				application.currentSelectedPanel.alarmSettings.entryDelayTimer = selectedValue;
    			}
    			else if (i==3)
    			{
    				String[] spinnerArray = getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array);
    				String selectedValue = application.translateSpinnerIndexToSmsString(3, spinnerArray, selectedItemIndex);
    				application.currentSelectedPanel.alarmSettings.entryDelayVolume = selectedValue;
    			}
    			else if (i==4)
    			{
    				String[] spinnerArray = getResources().getStringArray(R.array.alarm_settings_alarm_length_spinner_array);
    				String selectedValue = application.translateSpinnerIndexToSmsString(4, spinnerArray, selectedItemIndex);
    				application.currentSelectedPanel.alarmSettings.alarmLength = selectedValue;
    			}
    			else if (i==5)
    			{
    				String[] spinnerArray = getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array);
    				String selectedValue = application.translateSpinnerIndexToSmsString(5, spinnerArray, selectedItemIndex);
    				application.currentSelectedPanel.alarmSettings.doorChimeVolume = selectedValue;
    			}
    			else if (i==6)
    			{
    				String[] spinnerArray = getResources().getStringArray(R.array.alarm_settings_jamming_spinner_array);
    				String selectedValue = application.translateSpinnerIndexToSmsString(6, spinnerArray, selectedItemIndex);
    				application.currentSelectedPanel.alarmSettings.jammingFunction = selectedValue;
    			}			
    			else if (i==7) //high temperature index
    			{
    				String[] spinnerArray = getResources().getStringArray(R.array.alarm_settings_temperature_spinner_array);
    				String selectedValue = application.translateSpinnerIndexToSmsString(7, spinnerArray, selectedItemIndex);
    				// A translated value of "0" only clears highTempAlarmEnabled and leaves
    				// highTempAlarm as stored, so the command below still carries the old
    				// threshold after the 0 flag.
    				if(selectedValue.equalsIgnoreCase("0")){
    					application.currentSelectedPanel.alarmSettings.highTempAlarmEnabled = "0";
    				}else{
    					application.currentSelectedPanel.alarmSettings.highTempAlarmEnabled = "1";
    					application.currentSelectedPanel.alarmSettings.highTempAlarm = selectedValue;
    				}
    			}
    			else if (i==8){ //low temperature index
    				String[] spinnerArray = getResources().getStringArray(R.array.alarm_settings_temperature_spinner_array);
    				String selectedValue = application.translateSpinnerIndexToSmsString(8, spinnerArray, selectedItemIndex);
    				// Same handling as the high row: "0" clears only lowTempAlarmEnabled and keeps
    				// the stored lowTempAlarm.
    				if(selectedValue.equalsIgnoreCase("0")){
    					application.currentSelectedPanel.alarmSettings.lowTempAlarmEnabled = "0";
    				}else{
    					application.currentSelectedPanel.alarmSettings.lowTempAlarmEnabled = "1";
    					application.currentSelectedPanel.alarmSettings.lowTempAlarm = selectedValue;
    				}
    			}

    		}
        	
            String command = "";
            String simNum = "";
            
            simNum = application.currentSelectedPanel.sim;
            
            // The text is keyword, space, code, space, then CFGA: with seven comma-separated
            // fields, a semicolon, and HATA: with four. With fields a to g and h to k it reads
            // "keyword code CFGA:a,b,c,d,e,f,g;HATA:h,i,j,k". Fields come from the panel, so
            // settings whose rows were never shown are sent with their stored values.
            command = application.currentSelectedPanel.keyword;
            command += " ";
            command += application.currentSelectedPanel.code;
            command += " ";
            command += "CFGA:";
            command += application.currentSelectedPanel.alarmSettings.exitDelayTimer;
            command += ",";
            command += application.currentSelectedPanel.alarmSettings.exitDelayVolume;
            command += ",";
            command += application.currentSelectedPanel.alarmSettings.entryDelayTimer;
            command += ",";
            command += application.currentSelectedPanel.alarmSettings.entryDelayVolume;
            command += ",";
            command += application.currentSelectedPanel.alarmSettings.alarmLength;
            command += ",";
            command += application.currentSelectedPanel.alarmSettings.doorChimeVolume;
            command += ",";
            command += application.currentSelectedPanel.alarmSettings.jammingFunction;
            command += ";";
            command += "HATA:";
                        
            command += application.currentSelectedPanel.alarmSettings.highTempAlarmEnabled;
            command += ",";
            command += application.currentSelectedPanel.alarmSettings.highTempAlarm;
            command += ",";
            command += application.currentSelectedPanel.alarmSettings.lowTempAlarmEnabled;
            command += ",";
            command += application.currentSelectedPanel.alarmSettings.lowTempAlarm;
            	                    
            // The keyword and separators are always appended, so the command check never
            // fails. In practice only a missing SIM number stops the send.
            if (simNum.length()>0 && command.length()>0)
            {
            	// The settings were already written into currentSelectedPanel above, so they stay
            	// changed in memory even when no SIM number is set and nothing is sent.
            	sendSMS_Command(relativeLayout, simNum, command);	    	
            }
        	
        } else {
            res=super.onOptionsItemSelected(item);
        }
        return res;
    }
    
    /**
     * Backs the list with the row labels and builds a spinner per row in getView; it also holds
     * the live high and low temperature indexes that the two temperature rows check against each
     * other.
     */
    private class MyListAdapter extends ArrayAdapter<String>
	{		
		/**
		 * Current index of the high temperature row, seeded in the constructor and changed only by
		 * an accepted pick; the low row's check reads it.
		 */
		private int highTempSpinnerIndex=0;
		/**
		 * Current index of the low temperature row, seeded in the constructor and changed only by
		 * an accepted pick; the high row's check reads it.
		 */
		private int lowTempSpinnerIndex=0;
		
		/** The pick of each row by list position, kept while the row is out of view; -1 until shown. */
		private int[] selectedIndexes;
		
		public MyListAdapter(Context context, int textViewResourceId, String[] values) {
			super(context, textViewResourceId, values);
			// Sized from the label array, giving one slot per row.
			selectedIndexes = new int[values.length];
			Arrays.fill(selectedIndexes, -1);
			
			MyApplication application = ((MyApplication)AlarmSettingsMainListActivity.this.getApplication());
			
			// Both temperature indexes are computed once here, passing each enabled flag as the
			// last argument, so the spacing check has a partner value even when only one of the
			// two rows has been shown.
			highTempSpinnerIndex = application.translateSmsStringToSpinnerIndex(7, getContext().getResources().getStringArray(R.array.alarm_settings_temperature_spinner_array), application.currentSelectedPanel.alarmSettings.highTempAlarm, application.currentSelectedPanel.alarmSettings.highTempAlarmEnabled);
			lowTempSpinnerIndex = application.translateSmsStringToSpinnerIndex(8, getContext().getResources().getStringArray(R.array.alarm_settings_temperature_spinner_array), application.currentSelectedPanel.alarmSettings.lowTempAlarm, application.currentSelectedPanel.alarmSettings.lowTempAlarmEnabled);
		}

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	
        	MyApplication application = ((MyApplication)AlarmSettingsMainListActivity.this.getApplication());
        	
			LayoutInflater inflater = (LayoutInflater) getContext()
		            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    
		    // A recycled row keeps its view, but its spinner gets a new adapter, selection and
		    // listener below, so nothing from the earlier position carries over.
		    View rowView = convertView;
		    if(rowView ==null)
		    	rowView = inflater.inflate(R.layout.alarm_settings_main_list_row, parent, false);
		    		    	
		    String[] values = getContext().getResources().getStringArray(R.array.alarm_settings_spinner_array);
		    		    
		    TextView textView = (TextView) rowView.findViewById(R.id.list_row_textView1);
		    // Labels come from the same array that sized the adapter, so position indexes it
		    // directly.
		    textView.setText(values[position]);
		    
		    final Spinner spinner = (Spinner) rowView.findViewById(R.id.spinner1);
		    ArrayAdapter<CharSequence> spinnerArrayAdapter = null;
		    // The spinner's choices depend on position, and the save loop must use the same array
		    // for each position so indexes translate back correctly.
		    if (position == 0 || position == 2)
		    	spinnerArrayAdapter = ArrayAdapter.createFromResource(
			    		getContext(), R.array.alarm_settings_delay_timer_spinner_array, R.layout.spinner_textview);
		    else if (position == 1 || position == 3 || position == 5){
		    	spinnerArrayAdapter = ArrayAdapter.createFromResource(
			    		getContext(), R.array.alarm_settings_delay_volume_spinner_array, R.layout.spinner_textview);
		    }
		    else if ( position == 4)
		    	spinnerArrayAdapter = ArrayAdapter.createFromResource(
			    		getContext(), R.array.alarm_settings_alarm_length_spinner_array, R.layout.spinner_textview);
		    else if (position == 6)
		    	spinnerArrayAdapter = ArrayAdapter.createFromResource(
			    		getContext(), R.array.alarm_settings_jamming_spinner_array, R.layout.spinner_textview);
		    else if (position == 7 || position == 8)
		    	spinnerArrayAdapter = ArrayAdapter.createFromResource(
			    		getContext(), R.array.alarm_settings_temperature_spinner_array, R.layout.spinner_textview);
		    		    		    
		    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    spinner.setAdapter(spinnerArrayAdapter);
		    
		    //set default value, unless the row was shown before and holds the user's pick
		    if (selectedIndexes[position] >= 0)
		    	spinner.setSelection(selectedIndexes[position]);
		    else if( position == 0 )
		    {
		    	// A row shown for the first time falls back to the panel's stored string turned
		    	// into an index; these rows pass null where the temperature rows pass an enabled
		    	// flag.
		    	int spinnerDefaultSelectedIndex = application.translateSmsStringToSpinnerIndex(0, getContext().getResources().getStringArray(R.array.alarm_settings_delay_timer_spinner_array), application.currentSelectedPanel.alarmSettings.exitDelayTimer, null);
		    	spinner.setSelection(spinnerDefaultSelectedIndex);
		    }
		    else if( position == 1 )
		    {
		    	int spinnerDefaultSelectedIndex = application.translateSmsStringToSpinnerIndex(1, getContext().getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array), application.currentSelectedPanel.alarmSettings.exitDelayVolume, null);
		    	spinner.setSelection(spinnerDefaultSelectedIndex);
		    }
		    else if( position == 2 )
		    {
		    	int spinnerDefaultSelectedIndex = application.translateSmsStringToSpinnerIndex(2, getContext().getResources().getStringArray(R.array.alarm_settings_delay_timer_spinner_array), application.currentSelectedPanel.alarmSettings.entryDelayTimer, null);
		    	spinner.setSelection(spinnerDefaultSelectedIndex);
		    }
		    else if( position == 3 )
		    {
		    	int spinnerDefaultSelectedIndex = application.translateSmsStringToSpinnerIndex(3, getContext().getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array), application.currentSelectedPanel.alarmSettings.entryDelayVolume, null);
		    	spinner.setSelection(spinnerDefaultSelectedIndex);
		    }
		    else if( position == 4 )
		    {
		    	int spinnerDefaultSelectedIndex = application.translateSmsStringToSpinnerIndex(4, getContext().getResources().getStringArray(R.array.alarm_settings_alarm_length_spinner_array), application.currentSelectedPanel.alarmSettings.alarmLength, null);
		    	spinner.setSelection(spinnerDefaultSelectedIndex);
		    }
		    else if( position == 5 )
		    {
		    	int spinnerDefaultSelectedIndex = application.translateSmsStringToSpinnerIndex(5, getContext().getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array), application.currentSelectedPanel.alarmSettings.doorChimeVolume, null);
		    	spinner.setSelection(spinnerDefaultSelectedIndex);
		    }
		    else if( position == 6 )
		    {
		    	int spinnerDefaultSelectedIndex = application.translateSmsStringToSpinnerIndex(6, getContext().getResources().getStringArray(R.array.alarm_settings_jamming_spinner_array), application.currentSelectedPanel.alarmSettings.jammingFunction, null);
		    	spinner.setSelection(spinnerDefaultSelectedIndex);
		    }
		    else if (position == 7 )
		    	spinner.setSelection(this.highTempSpinnerIndex);
		    else if (position == 8 )
		    	spinner.setSelection(this.lowTempSpinnerIndex);
		    
		    // keep the high and low temperature selections at least 4 steps apart
		    final int posInList = position;
		    // A spinner reports its initial selection through onItemSelected once laid out, so
		    // showing a row records its index in selectedIndexes; this is how the save loop tells
		    // shown rows from unshown ones.
		    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> listView,
                        View convertView, int positionInTempSpinner, long id) {
															
					if(posInList == 7){
						// An index of 0 on either side skips the check. Otherwise a high pick must
						// be at most the low index minus 4: with low at 10, picking 7 gives
						// 10-4=6<7, so it is refused, a toast shows and the spinner goes back to
						// the old high index, while picking 6 is accepted.
						if (lowTempSpinnerIndex == 0 || positionInTempSpinner == 0)
							highTempSpinnerIndex = positionInTempSpinner; //accept value in case selection dosent require comparison
						else if ((lowTempSpinnerIndex - 4) < positionInTempSpinner) //Do not accept selection, fallback to previous selected value
						{
							Toast.makeText(getBaseContext(), R.string.toast_temp_warning, Toast.LENGTH_SHORT ).show();
							// The selection change this causes comes back through onItemSelected
							// with the old index, which met the rule when it was accepted, so it
							// is kept.
							spinner.setSelection(highTempSpinnerIndex);
						}
						else //accept value in case selection IS met
							highTempSpinnerIndex = positionInTempSpinner;
							
					}
					else if(posInList == 8){
						// Mirror of the high rule: a low pick must be at least the high index plus
						// 4. With high at 3, picking 6 gives 3+4=7>6 and is refused, while picking
						// 7 is accepted.
						if (highTempSpinnerIndex == 0 || positionInTempSpinner == 0)
							lowTempSpinnerIndex = positionInTempSpinner;
						else if ((highTempSpinnerIndex) + 4 > positionInTempSpinner)
						{
							Toast.makeText(getBaseContext(), R.string.toast_temp_warning, Toast.LENGTH_SHORT ).show();
							spinner.setSelection(lowTempSpinnerIndex);
						}
						else
							lowTempSpinnerIndex = positionInTempSpinner;
							
					}
					// For the temperature rows the accepted index is stored, not the raw one, so a
					// refused choice never reaches the save loop; other rows store the spinner
					// index as given.
					selectedIndexes[posInList] = posInList == 7 ? highTempSpinnerIndex : posInList == 8 ? lowTempSpinnerIndex : positionInTempSpinner;
				}

				@Override
				public void onNothingSelected(AdapterView<?> listView) {                        
				}
			});
		    
		    return rowView;
        }
	};
}
