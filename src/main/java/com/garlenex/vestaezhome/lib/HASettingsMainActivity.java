/*
 * Shows an editor for one home-automation rule of the selected panel, chosen from a top spinner,
 * and sends the edited rule to the panel by SMS. Choosing a rule stores its position in
 * editingHASettingsIndex, inflates a new edit view into changeableView and loads the stored
 * Panel.HASettingsRule fields into its spinners and checkboxes. The save action later reads the
 * same index and view back, writes the fields into the rule, and builds a "HARN:" command from
 * them. The sync action sends a "HAR?:" query instead. onPause releases a UI block held in
 * MyApplication by calling back the activity that set it.
 */
package com.garlenex.vestaezhome.lib;

import android.app.TimePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

/**
 * Rule positions 0 to 6 each have their own extra field: 3 and 4 use a temperature list, 5 a time
 * picked in a dialog, 6 a set of five checkboxes, and the rest store "0".
 */
public class HASettingsMainActivity extends SMS_Activity{
	/**
	 * The edit view for the current rule; it is replaced on every selection and read back by the
	 * save action.
	 */
	private View changeableView;
	/**
	 * Set by the rule spinner and read by the save action, so both always work on the same entry
	 * of haSettings.
	 */
	private int editingHASettingsIndex = 0;	//default '0'
	
	@Override
	protected void onPause() {
	    super.onPause();
	    // The notice is sent only when blockUI is set and an originator exists, and the flag is
	    // cleared before the call so it fires once per block.
	    MyApplication app = (MyApplication)getApplication();
	    
	    if(app.blockUI){
	    	if(app.originatorActivity!=null){
	    		app.blockUI = false;
	    		app.originatorActivity.smsUIDone();
	    	}
	    }
	}
	
    @Override
    public void recreateUI(){
        // The listeners below read currentSelectedPanel each time they run, so they always see the
        // panel selected at that moment.
        final MyApplication app = (MyApplication)getApplication();
        		
        Spinner spinner = (Spinner) this.findViewById(R.id.spinner1);
        
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.ha_settings_spinner_array, R.layout.main_menu_spinner_textview);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        
        // Each selection rebuilds the whole edit view from the stored rule, so unsaved changes to
        // the previous rule are dropped.
        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				editingHASettingsIndex = pos;
				Panel.HASettingsRule edit = app.currentSelectedPanel.haSettings[editingHASettingsIndex];
		        
		        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout9);
		        
		        LayoutInflater inflater = LayoutInflater.from(HASettingsMainActivity.this);
		        // A fresh view is inflated each time rather than reused, so old listeners,
		        // selections and checkbox states never carry over between rules.
		        if(changeableView==null){
			        changeableView = inflater.inflate(R.layout.ha_settings_edit, null);
			        linearLayout.addView(changeableView);
		        }else{
		        	linearLayout.removeView(changeableView);
			        changeableView = inflater.inflate(R.layout.ha_settings_edit, null);
			        linearLayout.addView(changeableView);
		        }
		        
		        Spinner spinner0 = (Spinner) changeableView.findViewById(R.id.spinner0);
				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(HASettingsMainActivity.this, R.array.ha_settings_spinner_enablerule_array, R.layout.spinner_textview);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner0.setAdapter(adapter);
		        // Position 0 of this spinner means the rule is off: the other spinners and all
		        // checkboxes are disabled. Any other position enables them and loads the
		        // checkboxes from the stored param.
		        spinner0.setOnItemSelectedListener(new OnItemSelectedListener() {
					ScrollView scrollview = (ScrollView)((ViewGroup)changeableView).getChildAt(0);
					LinearLayout child = (LinearLayout)scrollview.getChildAt(0);
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {				
						if(pos==0){
					        Spinner spinner1 = (Spinner) changeableView.findViewById(R.id.spinner1);
					        Spinner spinner2 = (Spinner) changeableView.findViewById(R.id.spinner2);
					        Spinner spinner3 = (Spinner) changeableView.findViewById(R.id.spinner3);
					        Spinner spinner4 = (Spinner) changeableView.findViewById(R.id.spinner4);
					        spinner1.setEnabled(false);
					        spinner2.setEnabled(false);
					        spinner3.setEnabled(false);
					        spinner4.setEnabled(false);
					        
					        CheckBox checkbox1 = (CheckBox) changeableView.findViewById(R.id.checkBox1);
					        CheckBox checkbox2 = (CheckBox) changeableView.findViewById(R.id.checkBox2);
					        CheckBox checkbox3 = (CheckBox) changeableView.findViewById(R.id.checkBox3);
					        CheckBox checkbox4 = (CheckBox) changeableView.findViewById(R.id.checkBox4);
					        CheckBox checkbox5 = (CheckBox) changeableView.findViewById(R.id.checkBox5);
					        checkbox1.setEnabled(false);
					        checkbox2.setEnabled(false);
					        checkbox3.setEnabled(false);
					        checkbox4.setEnabled(false);
					        checkbox5.setEnabled(false);
					    }else{
					        Spinner spinner1 = (Spinner) changeableView.findViewById(R.id.spinner1);
					        Spinner spinner2 = (Spinner) changeableView.findViewById(R.id.spinner2);
					        Spinner spinner3 = (Spinner) changeableView.findViewById(R.id.spinner3);
					        Spinner spinner4 = (Spinner) changeableView.findViewById(R.id.spinner4);
					        spinner1.setEnabled(true);
					        spinner2.setEnabled(true);
					        spinner3.setEnabled(true);
					        spinner4.setEnabled(true);
					        
					        CheckBox checkbox1 = (CheckBox) changeableView.findViewById(R.id.checkBox1);
					        CheckBox checkbox2 = (CheckBox) changeableView.findViewById(R.id.checkBox2);
					        CheckBox checkbox3 = (CheckBox) changeableView.findViewById(R.id.checkBox3);
					        CheckBox checkbox4 = (CheckBox) changeableView.findViewById(R.id.checkBox4);
					        CheckBox checkbox5 = (CheckBox) changeableView.findViewById(R.id.checkBox5);
					        checkbox1.setEnabled(true);
					        checkbox2.setEnabled(true);
					        checkbox3.setEnabled(true);
					        checkbox4.setEnabled(true);
					        checkbox5.setEnabled(true);
					        
					    	// param is read as a bit mask, one bit per checkbox: for example "5"
					    	// (0x01|0x04) checks boxes 1 and 3. Because the view is newly
					    	// inflated, boxes only ever need to be set, never cleared.
					    	int emergency = Integer.valueOf(edit.param);
	
					    	if((emergency & 0x01)!=0){
					    		checkbox1.setChecked(true);
							} 
					    	if((emergency & 0x02)!=0){
					    		checkbox2.setChecked(true);
							} 
					    	if((emergency & 0x04)!=0){
					    		checkbox3.setChecked(true);
							} 
					    	if((emergency & 0x08)!=0){
					    		checkbox4.setChecked(true);
							} 
					    	if((emergency & 0x10)!=0){
					    		checkbox5.setChecked(true);
							}
					        
						}
					}
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		        
				// Only the exact value "0" (any case) counts as off, so a stored letter such as
				// "G" selects position 1.
				if(edit.action.equalsIgnoreCase("0")){
					spinner0.setSelection(0);
				}else{
					spinner0.setSelection(1);
				}		        
				
		        final Spinner spinner1 = (Spinner) changeableView.findViewById(R.id.spinner1);
		        
		        String[] s1 = null;
		        // The first three rules offer only channel "1", except when customer_sel is 11 or
		        // 2, which get the full channel list from resources.
		        if(pos<=2 && app.customer_sel!=11 && app.customer_sel!=2){
		        	s1 = new String[]{"1"};
		        }else{
		            s1 = getResources().getStringArray(R.array.ha_settings_spinner_psschannel_array);
		        }
		        ArrayAdapter<String> spinnerArrayAdapter1 =new ArrayAdapter<String>(HASettingsMainActivity.this, R.layout.spinner_textview, s1);
		        spinnerArrayAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        spinner1.setAdapter(spinnerArrayAdapter1);
		        spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					}
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		        
		        // The stored channel is restored only for rules at position 3 and above; other
		        // rules, and any value other than "1" to "4", keep the spinner on its first entry.
		        // For example, "3" selects position 2.
		        if(pos>=3){
		        	if(edit.pssChannel.equalsIgnoreCase("1")){
		        		spinner1.setSelection(0);
		        	}else if(edit.pssChannel.equalsIgnoreCase("2")){
		        		spinner1.setSelection(1);
		        	}else if(edit.pssChannel.equalsIgnoreCase("3")){
		        		spinner1.setSelection(2);
		        	}else if(edit.pssChannel.equalsIgnoreCase("4")){
		        		spinner1.setSelection(3);
		        	}
		        }
		        
		        Spinner spinner2 = (Spinner) changeableView.findViewById(R.id.spinner2);
		        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(HASettingsMainActivity.this, R.array.ha_settings_spinner_switch_array, R.layout.spinner_textview);
		        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        spinner2.setAdapter(adapter2);
		        spinner2.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					}
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		        // A stored "0" selects position 0 and any other value position 1; the save action
		        // writes the position back as its digit.
		        if(edit.switchStatus.equalsIgnoreCase("0")){
		        	spinner2.setSelection(0);
		        }else{
		        	spinner2.setSelection(1);
		        }
		        
		        Spinner spinner3 = (Spinner) changeableView.findViewById(R.id.spinner3);
		        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(HASettingsMainActivity.this, R.array.ha_settings_spinner_duration_array, R.layout.spinner_textview);
		        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        spinner3.setAdapter(adapter3);
		        spinner3.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					}
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		        
		        // The display list in spinner3 and this SMS-value list are matched by index, which
		        // is how the save action turns a position back into a duration string.
		        String[] durationSMSArray = getResources().getStringArray(R.array.ha_settings_spinner_duration_sms_array);
		        int idx = 0;
		        // If edit.duration matches no entry, the spinner shows the first duration.
		        for(idx=0;idx<durationSMSArray.length;idx++){
		        	if(durationSMSArray[idx].equalsIgnoreCase(edit.duration))break;
		        }
		        spinner3.setSelection(idx < durationSMSArray.length ? idx : 0);
		        
		        //For some HAs, there is a 5th row which is for temperature/time etc
		        if(pos==3 || pos==4) {
		        	TextView textview = (TextView) changeableView.findViewById(R.id.textView5);
		        	textview.setText(R.string.ha_settings_temperature);
		        	
		        	final Spinner spinner4 = (Spinner) changeableView.findViewById(R.id.spinner4);      	
		        	
		        	String[] s = getResources().getStringArray(R.array.alarm_settings_temperature_spinner_array);
		        	// The shortened list leaves out the first entry of the temperature array. On
		        	// save the position is raised by one again to index the SMS-value array, so
		        	// position 0 stores entry 1.
		        	String[] ss = new String[s.length-1];
		        	for(int idx1=0;idx1<ss.length;idx1++){
		        		ss[idx1] = s[idx1+1];
		        	}
		        	
		        	ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(HASettingsMainActivity.this, R.layout.spinner_textview, ss);
		        	spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		        	spinner4.setAdapter(spinnerArrayAdapter);
		        	
			        // The translated index is lowered by one to match the shortened list, which no
			        // longer has the first entry.
			        int index = app.translateSmsStringToSpinnerIndex(9, ss, edit.param, "1") - 1;
			        spinner4.setSelection(index);
		        	
		        }else if(pos==5){		//this HA requires 'setting time' ('T' option)
		        	TextView textview = (TextView) changeableView.findViewById(R.id.textView5);
		        	textview.setText(R.string.ha_settings_current_time);
		        	
		    		final Spinner spinner4 = (Spinner) changeableView.findViewById(R.id.spinner4);
		    		
		    		spinner4.getBackground();
		        	
		    		// The touch listener returns true for every event, so the spinner's own
		    		// dropdown never opens and a release inside its bounds opens the time picker
		    		// instead.
		    		spinner4.setOnItemSelectedListener(new OnItemSelectedListener() {
		    			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		    			}
		    			public void onNothingSelected(AdapterView<?> parent) {
		    				
		    			}
		    		});
		        	
		        	spinner4.setOnTouchListener(new OnTouchListener() {
		    			public boolean onTouch(View view, MotionEvent event) {
		    		    	if(event.getAction()==MotionEvent.ACTION_UP){
		    		            //determine whether the pointer was released inside the button.
		    		    		final int[] location = new int[2];
		    		    		view.getLocationOnScreen(location);
		    		    		final int x = location[0], y = location[1];
		    		    		final int width = view.getWidth();
		    		    		final int height = view.getHeight();

		    		    		final float localX = event.getX();
		    		    		final float localY = event.getY();
		    		    		// The release point is in view-local coordinates, so it is inside
		    		    		// the spinner when it lies between 0 and the view's width and
		    		    		// height.
		    		    		if (!(localX < 0 || localX > width || localY < 0 || localY > height)) {
		    		    			final Calendar c = Calendar.getInstance();
		    		    			int hour = c.get(Calendar.HOUR_OF_DAY);
		    		    			int minute = c.get(Calendar.MINUTE);
		    		    			
		    		    			// The picker starts at the device's current time in 24-hour
		    		    			// mode. The chosen time replaces the spinner's adapter with a
		    		    			// single "HH:mm" entry, which the save action then reads.
		    		    			TimePickerDialog timePickerDialog = new TimePickerDialog(HASettingsMainActivity.this,
		    		    					new TimePickerDialog.OnTimeSetListener(){

		    		    				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		    		    					String tempValueHour = String.valueOf(hourOfDay);
		    		    					// Single digits are zero-padded so the text always has
		    		    					// five characters: 9:05 becomes "09:05", which the
		    		    					// save action's fixed substrings need.
		    		    					if(tempValueHour.length()==1){
		    		    						tempValueHour = "0" + tempValueHour;
		    		    					}
		    		    					String tempValueMin = String.valueOf(minute);
		    		    					if(tempValueMin.length()==1){
		    		    						tempValueMin = "0" + tempValueMin;
		    		    					}
		    		    					String timeValue = tempValueHour + ":" + tempValueMin;
		    		    	
		    		    			        Spinner spinner4 = (Spinner) changeableView.findViewById(R.id.spinner4);
		    		    			        String[] ss = new String[]{timeValue};
		    		    			        
		    		    			        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(HASettingsMainActivity.this, R.layout.spinner_textview, ss);
		    		    			        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    		    			        spinner4.setAdapter(spinnerArrayAdapter);
		    		    	
		    		    				}}, hour, minute,true);
		    		    			
		    		    			timePickerDialog.show();
		    		    		}
		    		    		
		    				}else if(event.getAction()==MotionEvent.ACTION_DOWN){
		    				}
		    				return true;
		    			}

		    		});
		        	String[] ss = new String[1];
		        	String timeSMSValue = app.currentSelectedPanel.haSettings[editingHASettingsIndex].param;
		        	// A four-character param is split into hours and minutes, so "0930" shows as
		        	// "09:30"; any other length shows "09:00".
		        	if(timeSMSValue.length()==4){
		        		ss[0] = timeSMSValue.substring(0, 2) + ":" + timeSMSValue.substring(2, 4);
		        	}else{
		        		ss[0] = "09:00";
		        	}
			        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(HASettingsMainActivity.this, R.layout.spinner_textview, ss);
			        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			        spinner4.setAdapter(spinnerArrayAdapter);
		        }else if(pos==6){		//this HA requires 'CHECK BOX' ('E' option)
		        	RelativeLayout checkboxLayout1= (RelativeLayout) changeableView.findViewById(R.id.RelativeLayout5);
		        	checkboxLayout1.setVisibility(View.GONE);
		        	
		        	RelativeLayout checkboxLayout2 = (RelativeLayout) changeableView.findViewById(R.id.RelativeLayout6);
		        	checkboxLayout2.setVisibility(View.VISIBLE);
		        }else{
		        	RelativeLayout tempLayout= (RelativeLayout) changeableView.findViewById(R.id.RelativeLayout5);
		        	tempLayout.setVisibility(View.GONE);
		        }
			}

			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication app = (MyApplication)getApplication();
		
		// The theme is set before super.onCreate and setContentView so the views are inflated with
		// it; handsets with an API level below Honeycomb get the API 10 variant.
		if(app.customer_sel==7){
			if(app.level_api<Build.VERSION_CODES.HONEYCOMB){	//for Android API 2.3.3 handsets
				setTheme(R.style.Theme_YaleAPI10);
			}else{
				setTheme(R.style.Theme_Yale);
			}
		}
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ha_settings_main_activity);
		// recreateUI runs after setContentView because it looks up views in that layout.
		recreateUI();   

        ActionBar actionbar = this.getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setTitle(R.string.panel_activity_home_automation_settings);		

	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.action_bar_save, m);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false only on the paths where the superclass handles the item.
		boolean result = false;
		
		final MyApplication app = (MyApplication)getApplication();
		String phoneNo = app.currentSelectedPanel.sim;
    	String msgBody;
    	RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.RelativeLayout9);
    	
        int itemId = item.getItemId();
        if (itemId == R.id.menu_sync) {
        	// A nonzero simulateItem makes a sync a no-op that still reports the item as handled;
        	// otherwise it is set to 14 before syncPanel is called.
        	if(app.simulateItem!=0){
        		result = true;
        	}else{
	        	// The query has the form "<keyword> <code> HAR?:".
	        	msgBody = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " HAR?:";

				// msgBody is never empty here, so a panel with no SIM number is the case that
				// skips sending.
				if((phoneNo.length() > 0) && (msgBody.length() > 0)){
					app.simulateItem=14;
					syncPanel(mainLayout, phoneNo, msgBody);
				}
				
				result = true;
        	}
        } else if (itemId == R.id.action_bar_save) {
        	//save data
	    	RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_changeable);
	    	
	    	//determine which HA(R) it is now
	    	String HAR = "";
	    	// Maps the rule's position to its command letter: 0 to 6 give A, H, D, G, L, T and E.
	    	if(editingHASettingsIndex==0){
	    		HAR = "A";
	    	}else if(editingHASettingsIndex==1){
	    		HAR = "H";
	    	}else if(editingHASettingsIndex==2){
	    		HAR = "D";
	    	}else if(editingHASettingsIndex==3){
	    		HAR = "G";
	    	}else if(editingHASettingsIndex==4){
	    		HAR = "L";
	    	}else if(editingHASettingsIndex==5){
	    		HAR = "T";
	    	}else if(editingHASettingsIndex==6){
	    		HAR = "E";
	    	}
	    	
	        //Enable Rule
	        final Spinner spinner0 = (Spinner) linearLayout.findViewById(R.id.spinner0);
	        // A disabled rule stores "0" as its action and an enabled one stores its letter, which
	        // is the reverse of the mapping used when loading.
	        int selectedIndex0 = spinner0.getSelectedItemPosition();
	        if(selectedIndex0==0){
	        	app.currentSelectedPanel.haSettings[editingHASettingsIndex].action = "0";
	        }else if(selectedIndex0==1){
	        	app.currentSelectedPanel.haSettings[editingHASettingsIndex].action = HAR;
	        }
	        
	        final Spinner spinner1 = (Spinner) linearLayout.findViewById(R.id.spinner1);

			//Get the 'String' that is currently selected in the spinner.
			String pssChannel = (String)spinner1.getSelectedItem();
			// The channel is stored as the spinner's text, such as "2", not as its position.
			app.currentSelectedPanel.haSettings[editingHASettingsIndex].pssChannel = pssChannel;
	        
	        Spinner spinner2 = (Spinner) linearLayout.findViewById(R.id.spinner2);
	        int selectedIndex2 = spinner2.getSelectedItemPosition();
	        app.currentSelectedPanel.haSettings[editingHASettingsIndex].switchStatus = String.valueOf(selectedIndex2);
	        
	        Spinner spinner3 = (Spinner) linearLayout.findViewById(R.id.spinner3);
	        int selectedIndex3 = spinner3.getSelectedItemPosition();
			String[] ss = getResources().getStringArray(R.array.ha_settings_spinner_duration_sms_array);
			
	        // The spinner position indexes the SMS-value array; for example, position 2 stores the
	        // third duration string.
	        app.currentSelectedPanel.haSettings[editingHASettingsIndex].duration = ss[selectedIndex3];
	        
	        if(editingHASettingsIndex==3 || editingHASettingsIndex==4) {
	        	Spinner spinner4 = (Spinner) linearLayout.findViewById(R.id.spinner4);
	        	int selectedIndex4 = spinner4.getSelectedItemPosition();
	        	String[] temperatureSMSValueArray = getResources().getStringArray(R.array.alarm_settings_temperature_array);
	        	
		        // The +1 undoes the first entry left out of the displayed list when the rule was
		        // loaded.
		        app.currentSelectedPanel.haSettings[editingHASettingsIndex].param = temperatureSMSValueArray[selectedIndex4+1];
			
	        }else if(editingHASettingsIndex==5){	//current time
	        	Spinner spinner4 = (Spinner) linearLayout.findViewById(R.id.spinner4);
	        	String timeSpinner = (String)spinner4.getSelectedItem();
	        	
	        	// The spinner text "HH:mm" loses its colon, so "09:30" is stored as "0930", the
	        	// four-character form the loader splits again.
	        	String timeValue = timeSpinner.substring(0, 2) + timeSpinner.substring(3, 5);
	        	
	        	app.currentSelectedPanel.haSettings[editingHASettingsIndex].param = timeValue;
		
	        }else if(editingHASettingsIndex==6){	//HA('E')
				// The checkboxes are found through changeableView, the view inflated for this
				// rule, while the spinners above are looked up under RelativeLayout_changeable.
				CheckBox cb1 = (CheckBox) changeableView.findViewById(R.id.checkBox1);
				CheckBox cb2 = (CheckBox) changeableView.findViewById(R.id.checkBox2);
				CheckBox cb3 = (CheckBox) changeableView.findViewById(R.id.checkBox3);
				CheckBox cb4 = (CheckBox) changeableView.findViewById(R.id.checkBox4);
				CheckBox cb5 = (CheckBox) changeableView.findViewById(R.id.checkBox5);
				
				// This packs the checkboxes into the same bits that are decoded when loading. For
				// example, boxes 1 and 3 checked gives 1|4 = 5, which is stored as "5".
				// A disabled rule never loaded its checkboxes, so it keeps the stored bits.
				int emergency = ((cb1.isChecked()? 1:0) | (cb2.isChecked()? 2:0) |
						(cb3.isChecked()? 4:0) | (cb4.isChecked()? 8:0) | (cb5.isChecked()? 16:0));
				if(selectedIndex0!=0)
		        	app.currentSelectedPanel.haSettings[editingHASettingsIndex].param = String.valueOf(emergency);
	        	
	        }else{	//no temperature selection, no current time selection
		        // Rules without an extra field store "0" as their param.
		        app.currentSelectedPanel.haSettings[editingHASettingsIndex].param = "0";
	        }
		
	    	// Fields are sent in a fixed order: a 1-based rule number, action, param, a literal
	    	// "P", channel, switch status and duration. For example, rule position 3 enabled sends
	    	// "<keyword> <code> HARN:4,G,<param>,P,<channel>,<switch>,<duration>".
	    	msgBody = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " HARN:" + 
					String.valueOf(editingHASettingsIndex+1) + "," +
					app.currentSelectedPanel.haSettings[editingHASettingsIndex].action + "," +
	        		app.currentSelectedPanel.haSettings[editingHASettingsIndex].param + "," +
	        		"P" + "," +
	        		app.currentSelectedPanel.haSettings[editingHASettingsIndex].pssChannel + "," +
	        		app.currentSelectedPanel.haSettings[editingHASettingsIndex].switchStatus + "," +
	        		app.currentSelectedPanel.haSettings[editingHASettingsIndex].duration;
	        
			// The rule is updated in memory before this check, so a panel with no SIM number keeps
			// the edit even though no SMS is sent.
			if((phoneNo.length() > 0) && (msgBody.length() > 0)){
				sendSMS_Command(mainLayout, phoneNo, msgBody);
			}
        	
        	result = true;
        } else {
            // Any other item, including the home button, goes to the superclass.
            result = super.onOptionsItemSelected(item);
        }

        return result;
	}
    
	
}
