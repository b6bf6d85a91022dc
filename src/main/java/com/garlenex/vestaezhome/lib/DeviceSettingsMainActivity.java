/*
 * Shows a screen for editing device settings on the currently selected panel, with one of up to
 * four forms chosen from a top spinner. Each time the spinner's selection changes, the previous
 * form is removed and the matching layout is inflated into a container and wired up. When the Save
 * action is pressed, the fields of whichever form is showing are read into a text command of the
 * form "keyword code PREFIX:args". That command is passed to sendSMS_Command with the panel's SIM
 * number. Two fields tie the spinner to the Save handler: changeableView holds the attached form
 * and editingDeviceSettingsIndex records which form it is.
 */
package com.garlenex.vestaezhome.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Each form reads and writes state on the shared application object, such as currentSelectedPanel,
 * simulateItem and toastTime, rather than keeping its own copy.
 */
public class DeviceSettingsMainActivity extends SMS_Activity {
	/**
	 * Holds the form currently attached to linearLayout9, and stays null until the first spinner
	 * selection. Each new selection removes it from the container before inflating the next form,
	 * so the container never holds more than one form.
	 */
	private View changeableView;
	/**
	 * Holds the position chosen in the top spinner, which is 0 to 3, or 0 to 2 when only three
	 * entries are listed. onOptionsItemSelected uses it to choose which command to build. Its
	 * starting value of 0 matches the edit-device form.
	 */
	private int editingDeviceSettingsIndex = 0;
    
    @Override
    protected void onPause()
    {
        // When this screen leaves the foreground with app.blockUI still set, the flag is cleared
        // and smsUIDone is called on app.originatorActivity. The null check keeps that call from
        // failing when no originator was recorded.
        super.onPause();
        final MyApplication app = (MyApplication)getApplication();
        
    	if(app.blockUI && (app.originatorActivity!=null)){
        	// The flag is cleared before smsUIDone runs, so the hand-off cannot be triggered a
        	// second time by a later pause.
        	app.blockUI = false;
        	app.originatorActivity.smsUIDone();
        }
    }
    
    @SuppressWarnings("unchecked")
	@Override
	public void recreateUI()
	{
		// Declared final because the anonymous listeners below capture it.
		final MyApplication app = (MyApplication)getApplication();
        
		Spinner spinner = (Spinner)findViewById(R.id.spinner1);
		ArrayList<String> myList = new ArrayList<String>();
		int max;
		// The number of page entries depends on the locale language and the activity title
		// together.
		Locale current = Locale.getDefault();
		String lang = current.getLanguage();
		
		String str1 = getTitle().toString();
		
		// With language "nl" and this exact title, only the first three entries are listed, so the
		// capture-image page cannot be chosen. In every other case all four entries are listed.
		// The string array must hold at least max entries, or the loop below throws.
		if(lang.equals("nl")&&str1.equals("Connect2Home")){
			max = 3;
		}
		else
			max = 4;
		
		String[] menuItems = getResources().getStringArray(R.array.device_settings_spinner_menu_array);
		 for ( int i = 0; i < max; i++ )
		 {
		     myList.add(menuItems[i]);
		 }
		 
		 
		
		
		
		// The closed spinner draws its entries with the app's own text layout, while its drop-down
		// list uses the platform's standard row.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.main_menu_spinner_textview, myList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		// A Spinner reports its initial selection through onItemSelected once it is laid out, so
		// position 0's form is built without any user action.
		spinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
					{
						// Saved so that Save builds the command for the form that is actually
						// showing.
						editingDeviceSettingsIndex = position;
						
						LinearLayout layout = (LinearLayout)findViewById(R.id.linearLayout9);
		   				LayoutInflater inflater = LayoutInflater.from(DeviceSettingsMainActivity.this);
		   				// Removing the old form first keeps the forms from stacking up in the
		   				// layout.
		   				if(changeableView!=null)
		   					layout.removeView(changeableView);
						 
		   				if(position==0){
		   					changeableView = inflater.inflate(R.layout.device_settings_edit_device, null);
		   					layout.addView(changeableView);
		   					
		   					
		   					Button deleteButton = (Button)changeableView.findViewById(R.id.button1);
		   			        // Customer selection 7 keeps the layout's button background and only
		   			        // sets black text. Every other customer gets the platform's default
		   			        // button background.
		   			        if(app.customer_sel != 7)
		   			        	deleteButton.setBackgroundResource(android.R.drawable.btn_default);
		   			        else
		   			        	deleteButton.setTextColor(Color.BLACK);
		   					
		   					deleteButton.setOnClickListener(
		  			      		new View.OnClickListener() {
		  	      				public void onClick(View v) {	
		  	      					
		  	      					// The delete confirmation appears only while simulateItem is
		  	      					// 0, and confirming it sets the value to 13. While
		  	      					// simulateItem holds any other value, the button does nothing.
		  	      					if(app.simulateItem==0){
		  	      					
			  	      					AlertDialog.Builder builder = new AlertDialog.Builder(DeviceSettingsMainActivity.this);
			      						builder.setMessage(R.string.delete_device_sure)
			      							.setPositiveButton(R.string.delete_panel_yes, new DialogInterface.OnClickListener() 
			      							{
			      								public void onClick(DialogInterface dialog, int id) 
			      								{	
			      									
			      									app.simulateItem = 13;
			      									Spinner zoneSpinner = (Spinner)changeableView.findViewById(R.id.spinner1);
			      									
			      									RelativeLayout root = (RelativeLayout) findViewById(R.id.RelativeLayout9);
			      									
			    							        // The zone comes from the spinner's item text. For
			    							        // example, keyword "KW", code "1234" and zone item
			    							        // "5" produce "KW 1234 DEVD:5".
			    							        String zone = (String) zoneSpinner.getSelectedItem();
			    							        
			    							        String phoneNo=app.currentSelectedPanel.sim;
			    							        String message = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code 
			    							        		+ " " + "DEVD:" + zone;
			    							        
			    							        // The local record for the chosen zone is found by
			    							        // spinner position and reset with init(). This
			    							        // happens before the send check below, so the record
			    							        // is reset even when no message goes out.
			    							        Panel.DeviceSettings setting = app.currentSelectedPanel.deviceSettings[zoneSpinner.getSelectedItemPosition()];	
			    							        setting.init();
			    							        
			    							        // A command is sent only when both the panel's SIM
			    							        // number and the message are non-empty.
			    							        if (phoneNo.length()>0 && message.length()>0) 
			    							        	sendSMS_Command(root, phoneNo, message);
			    							        
			      								}
			      							})
			      						   .setNegativeButton(R.string.delete_panel_no, new DialogInterface.OnClickListener() 
			      							{
			      								public void onClick(DialogInterface dialog, int id) 
			      								{}
			      						    });
		  	      					
			      						Dialog d = builder.create();
						        	    d.show();
		  	      					
			      					}
		  	      				}
		  	      				});
		   		        	
		   		        	
		   				// The zone spinner of the edit-device form. RelativeLayout4 is hidden on
		   				// this form.
		   				Spinner spinner = (Spinner)changeableView.findViewById(R.id.spinner1);
		   				View v = changeableView.findViewById(R.id.RelativeLayout4);
		   		        v.setVisibility(View.GONE);
		   		        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		 						DeviceSettingsMainActivity.this, R.array.device_settings_spinner_zone_array,	R.layout.spinner_textview);
		 				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		 				
		 				spinner.setAdapter(adapter);
		 				spinner.setOnItemSelectedListener(
		 						new AdapterView.OnItemSelectedListener() {
		 							@Override
		 							public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		 							{
		 								// These lookups go through the activity, which searches
		 								// the whole window, including the form just attached. The
		 								// layout local is not used afterwards.
		 								LinearLayout layout = (LinearLayout)findViewById(R.id.LinearLayout1);
		 								EditText name = (EditText)findViewById(R.id.editText1);
		 								
		 								Spinner attribute = (Spinner)findViewById(R.id.spinner2);
		 								name.setText(app.currentSelectedPanel.deviceSettings[position].name);
		 								 
		 								// The stored attribute is a numeric string used directly
		 								// as the attribute spinner's position, for example "2"
		 								// selects the third entry. A non-numeric value would throw
		 								// here.
		 								int attrInd = Integer.valueOf(app.currentSelectedPanel.deviceSettings[position].attribute);
		 								attribute.setSelection(attrInd);
		 								// The spinner is disabled first, and only the type
		 								// branches below turn it back on.
		 								attribute.setEnabled(false);
		 								
		 								TextView typeTextView = (TextView)findViewById(R.id.textView5);
		 								String typeString = app.currentSelectedPanel.deviceSettings[position].type;
		 								// An empty type shows the unknown label, and "0" to "28"
		 								// each show their matching label. Any other value leaves
		 								// the label's previous text in place. Only types 1, 3, 23 and
		 								// 24 enable the attribute spinner.
		 								if(typeString.equalsIgnoreCase(""))
		 									typeTextView.setText(R.string.device_settings_unknown);
		 								else{
			 								if(typeString.equalsIgnoreCase("0"))
				 								typeTextView.setText(R.string.device_settings_type_0);
			 								else if(typeString.equalsIgnoreCase("1"))
			 								{
			 									typeTextView.setText(R.string.device_settings_type_1);
			 									attribute.setEnabled(true);
			 								}
			 								
			 								else if(typeString.equalsIgnoreCase("2"))
				 								typeTextView.setText(R.string.device_settings_type_2);
			 								else if(typeString.equalsIgnoreCase("3")){
			 									typeTextView.setText(R.string.device_settings_type_3);
			 									attribute.setEnabled(true);
			 								}
			 								else if(typeString.equalsIgnoreCase("4"))
				 								typeTextView.setText(R.string.device_settings_type_4);
			 								else if(typeString.equalsIgnoreCase("5"))
				 								typeTextView.setText(R.string.device_settings_type_5);
			 								else if(typeString.equalsIgnoreCase("6"))
				 								typeTextView.setText(R.string.device_settings_type_6);
			 								else if(typeString.equalsIgnoreCase("7"))
				 								typeTextView.setText(R.string.device_settings_type_7);
			 								else if(typeString.equalsIgnoreCase("8"))
				 								typeTextView.setText(R.string.device_settings_type_8);
			 								else if(typeString.equalsIgnoreCase("9"))
				 								typeTextView.setText(R.string.device_settings_type_9);
			 								else if(typeString.equalsIgnoreCase("10"))
				 								typeTextView.setText(R.string.device_settings_type_10);
			 								else if(typeString.equalsIgnoreCase("11"))
				 								typeTextView.setText(R.string.device_settings_type_11);
			 								else if(typeString.equalsIgnoreCase("12"))
				 								typeTextView.setText(R.string.device_settings_type_12);
			 								else if(typeString.equalsIgnoreCase("13"))
				 								typeTextView.setText(R.string.device_settings_type_13);
			 								else if(typeString.equalsIgnoreCase("14"))
				 								typeTextView.setText(R.string.device_settings_type_14);
			 								else if(typeString.equalsIgnoreCase("15"))
				 								typeTextView.setText(R.string.device_settings_type_15);
			 								else if(typeString.equalsIgnoreCase("16"))
				 								typeTextView.setText(R.string.device_settings_type_16);
			 								else if(typeString.equalsIgnoreCase("17"))
				 								typeTextView.setText(R.string.device_settings_type_17);
			 								else if(typeString.equalsIgnoreCase("18"))
				 								typeTextView.setText(R.string.device_settings_type_18);
			 								else if(typeString.equalsIgnoreCase("19"))
				 								typeTextView.setText(R.string.device_settings_type_19);
			 								else if(typeString.equalsIgnoreCase("20"))
				 								typeTextView.setText(R.string.device_settings_type_20);
			 								else if(typeString.equalsIgnoreCase("21"))
				 								typeTextView.setText(R.string.device_settings_type_21);
			 								else if(typeString.equalsIgnoreCase("22"))
				 								typeTextView.setText(R.string.device_settings_type_22);
			 								else if(typeString.equalsIgnoreCase("23"))
			 								{
			 									typeTextView.setText(R.string.device_settings_type_23);
			 									attribute.setEnabled(true);
			 								}
			 								else if(typeString.equalsIgnoreCase("24")){
			 									typeTextView.setText(R.string.device_settings_type_24);
			 									attribute.setEnabled(true);
			 								}
			 								else if(typeString.equalsIgnoreCase("25"))
				 								typeTextView.setText(R.string.device_settings_type_25);
			 								else if(typeString.equalsIgnoreCase("26"))
				 								typeTextView.setText(R.string.device_settings_type_26);
			 								else if(typeString.equalsIgnoreCase("27"))
				 								typeTextView.setText(R.string.device_settings_type_27);
			 								else if(typeString.equalsIgnoreCase("28"))
				 								typeTextView.setText(R.string.device_settings_type_28);
			 								
		 								}
		 									
		 							}
		 							@Override
		 							public void onNothingSelected(AdapterView<?> arg0) {}
		 						});
		 				
		   		        // The position chosen here becomes the attribute number in the DEVE
		   		        // command when Save is pressed.
		   		        Spinner attributeSpinner = (Spinner)changeableView.findViewById(R.id.spinner2);
		 		        ArrayAdapter<CharSequence> attributeAdapter = ArrayAdapter.createFromResource(
		 						DeviceSettingsMainActivity.this, R.array.device_settings_spinner_attribute_array,	R.layout.spinner_textview);
		 				attributeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		 				
		 				attributeSpinner.setAdapter(attributeAdapter);
		 				attributeSpinner.setOnItemSelectedListener(
		 						new AdapterView.OnItemSelectedListener() {
		 							@Override
		 							public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		 							{	
		 								
		 							}
		 							@Override
		 							public void onNothingSelected(AdapterView<?> arg0) {}
		 						});
		 				      				
		   					// Limits the device name to 10 characters while the user types.
		   					final EditText et = (EditText)findViewById(R.id.editText1);
		   					et.addTextChangedListener(new TextWatcher() {
		   						private CharSequence temp;
		   						private int editStart ;
		   						private int editEnd ;

		                			@Override
		                			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		                				// Keeps a reference to the text before the edit, and
		                				// afterTextChanged checks its length.
		                				temp = s;
		                    			}

		                			@Override
		                			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {}

		                			@Override
		                			public void afterTextChanged(Editable s) {
		                				    editStart = et.getSelectionStart();
		                   					editEnd  = et.getSelectionEnd();
		   								// Once the text exceeds 10 characters, the character just
		   								// before the cursor is deleted. For example, typing an
		   								// eleventh character at the end gives editStart 11, and
		   								// delete(10, 11) removes it.
		   								if (temp.length()>10){
		   										long t = Calendar.getInstance().getTimeInMillis();  
		   										
		   										// app.toastTime is shared across the app, so this
		   										// warning appears at most once every 2000 ms,
		   										// however fast the user types.
		   										if(t-app.toastTime>2000){
		   												Toast.makeText(DeviceSettingsMainActivity.this, R.string.toast_edittext_warning8, Toast.LENGTH_SHORT).show();
		   												app.toastTime = t;
		   										}
		   										s.delete(editStart - 1, editEnd);
		   										int tempSelection = editStart;
		   										// setText moves the cursor, so the saved position is
		   										// restored right after it.
		   										et.setText(s);
		   										et.setSelection(tempSelection);
		   								}
		                			}
		   					});//end et.addTextChangedListener
		   				}//end if(position==0){
		   				else if(position==1){
		   					
		   					// The siren form has an enable-rule spinner and an attribute spinner.
		   					// Save turns them into an SRTX command.
		   					changeableView = inflater.inflate(R.layout.device_settings_siren_control, null);
		   					layout.addView(changeableView);
		   				
		   				Spinner spinner = (Spinner)changeableView.findViewById(R.id.spinner1);
		   				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		 						DeviceSettingsMainActivity.this, R.array.ha_settings_spinner_enablerule_array,	R.layout.spinner_textview);
		 				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		 				
		 				spinner.setAdapter(adapter);
		 				
		 				
		   		        Spinner attributeSpinner = (Spinner)changeableView.findViewById(R.id.spinner2);
		 		        ArrayAdapter<CharSequence> attributeAdapter = ArrayAdapter.createFromResource(
		 						DeviceSettingsMainActivity.this, R.array.device_settings_spinner_siren_attribute_array,	R.layout.spinner_textview);
		 				attributeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		 				
		 				attributeSpinner.setAdapter(attributeAdapter);
		 				attributeSpinner.setOnItemSelectedListener(
		 						new AdapterView.OnItemSelectedListener() {
		 							@Override
		 							public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		 							{
		 								Spinner spinner = (Spinner)changeableView.findViewById(R.id.spinner1);
		 								TextView tv = (TextView)changeableView.findViewById(R.id.textView2);
		 								
		 								// When the fourth attribute is chosen, the enable spinner
		 								// and its label are hidden. Save still reads that
		 								// spinner's position even while it is hidden.
		 								if(position==3){
		 									spinner.setVisibility(View.GONE);
		 									tv.setVisibility(View.GONE);
		 								}
		 								else{
		 									spinner.setVisibility(View.VISIBLE);
		 									tv.setVisibility(View.VISIBLE);
		 								}
		 							}
		 							@Override
		 							public void onNothingSelected(AdapterView<?> arg0) {}
		 						});
		 				
		   				}//end else if(position==1){
		   				else if(position==2){
		   					// The PSS form has a channel spinner and an action spinner. Save turns
		   					// them into a PSSX command.
		   					changeableView = inflater.inflate(R.layout.device_settings_pss_control, null);
		   					layout.addView(changeableView);
		   				
		   				Spinner spinner = (Spinner)changeableView.findViewById(R.id.spinner1);
		   				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		 						DeviceSettingsMainActivity.this, R.array.device_settings_spinner_pss_channel_array,	R.layout.spinner_textview);
		 				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		 				
		 				spinner.setAdapter(adapter);
		 				
		 				
		   		        Spinner actionSpinner = (Spinner)changeableView.findViewById(R.id.spinner2);
		 		        ArrayAdapter<CharSequence> actionAdapter = ArrayAdapter.createFromResource(
		 						DeviceSettingsMainActivity.this, R.array.device_settings_spinner_pss_action_array,	R.layout.spinner_textview);
		 				actionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		 				
		 				actionSpinner.setAdapter(actionAdapter);		 				
		   				}//end else if(position==2){
		   				else if(position==3){
		   					// The capture-image form has an area spinner and a zone spinner. Save
		   					// sends their positions, each plus one, as an RQMD command.
		   					changeableView = inflater.inflate(R.layout.device_settings_capture_image, null);
		   					layout.addView(changeableView);
		   				
		   				Spinner spinner = (Spinner)changeableView.findViewById(R.id.spinner1);
		   				ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		 						DeviceSettingsMainActivity.this, R.array.device_settings_spinner_area,	R.layout.spinner_textview);
		 				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		 				
		 				spinner.setAdapter(adapter);
		 				
		 				
		   		        Spinner zoneSpinner = (Spinner)changeableView.findViewById(R.id.spinner2);
		 		        ArrayAdapter<CharSequence> zoneAdapter = ArrayAdapter.createFromResource(
		 						DeviceSettingsMainActivity.this, R.array.device_settings_spinner_zone_array,	R.layout.spinner_textview);
		 				zoneAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		 				
		 				zoneSpinner.setAdapter(zoneAdapter);
		 				zoneSpinner.setOnItemSelectedListener(
		 						new AdapterView.OnItemSelectedListener() {
		 							@Override
		 							public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
		 							{	
		 								
		 							}
		 							@Override
		 							public void onNothingSelected(AdapterView<?> arg0) {}
		 						});
		   				}//end else if(position==3){
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {}
				});
		
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
    	MyApplication app = (MyApplication)getApplication();		        
        // The theme has to be set before super.onCreate for it to take effect. Customer 7 gets one
        // of two themes, chosen by whether the API level is below Honeycomb.
        if(app.customer_sel==7){
        	if(app.level_api<Build.VERSION_CODES.HONEYCOMB)
        		setTheme(R.style.Theme_YaleAPI10);
        	else
        		setTheme(R.style.Theme_Yale);
        }
        
    	super.onCreate(savedInstanceState);
    	
    	setContentView(R.layout.device_settings_main_activity);
    	
    	// Runs after setContentView because recreateUI looks up spinner1 and the container in the
    	// inflated layout.
    	recreateUI();
    	
    	// The action bar shows the settings title but no home icon.
    	ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
        
		actionbar.setTitle(R.string.panel_activity_device_settings);
	}

	
    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu_device_sync, menu);
		// Returning true makes the menu, including the Save item, appear.
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		// Only the Save item is handled here. Any other item is passed to the superclass.
		MyApplication app = (MyApplication)getApplication();

    	// Handle presses on the action bar items
        boolean result=false;
        
        // The SIM number is read before the item is checked, so currentSelectedPanel must be set
        // even when the item is not Save.
        String phoneNo=app.currentSelectedPanel.sim;
        String message = "";
        
        RelativeLayout root = (RelativeLayout) findViewById(R.id.RelativeLayout9);
        
        if (item.getItemId() == R.id.action_bar_save)
        {
    		// Every branch below reads its spinners from RelativeLayout_changeable, so each
    		// inflated form must contain a view with that id.
    		RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout_changeable);
    		
    		if(editingDeviceSettingsIndex==0){
    		
			//remove keyboard
			EditText et = (EditText)findViewById(R.id.editText1);
			// Hides the soft keyboard before the command is sent.
			InputMethodManager imm=(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
			  			
			
    		String name = et.getText().toString();
    		String zone = (String)((Spinner)layout.findViewById(R.id.spinner1)).getSelectedItem();
    		int attributeSpinnerSelectedIndex = ((Spinner)layout.findViewById(R.id.spinner2)).getSelectedItemPosition();
    		
    		String attribute = String.valueOf(attributeSpinnerSelectedIndex);
    		
    		// The zone item text is parsed and reduced by one to get the array index. For example,
    		// "3" updates deviceSettings[2]. The local record is changed before the SMS is sent.
    		int zoneIndex = Integer.valueOf(zone)-1;
    		app.currentSelectedPanel.deviceSettings[zoneIndex].name = name;
    		app.currentSelectedPanel.deviceSettings[zoneIndex].attribute = attribute;
			// The message carries the zone text, the attribute position and the name. For example,
			// zone "3", attribute 1 and name "Door" give "KW 1234 DEVE:3,1,Door".
			message = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + "DEVE:" + zone + "," + attribute + "," + name;
    		}//end if(editingDeviceSettingsIndex==0){
    		else if(editingDeviceSettingsIndex==1){
    			
    			
    			//"TCEL"
    			String enable = String.valueOf(((Spinner)layout.findViewById(R.id.spinner1)).getSelectedItemPosition());
    			// Attribute positions 0 to 3 map to the letters T, C, E and L. Any other position
    			// leaves the letter empty.
    			int attributeSpinnerSelectedIndex = ((Spinner)layout.findViewById(R.id.spinner2)).getSelectedItemPosition();
    			String attribute = "";
    			if(attributeSpinnerSelectedIndex==0)
    				attribute = "T";
    			else if(attributeSpinnerSelectedIndex==1)
    				attribute = "C";
    			else if(attributeSpinnerSelectedIndex==2)
    				attribute = "E";
    			else if(attributeSpinnerSelectedIndex==3)
    				attribute = "L";
    			
    			// For example, attribute position 1 and enable position 0 give "KW 1234 SRTX:C,0".
    			message = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + "SRTX:" + attribute + "," + enable;
    			
    		}//end else if(editingDeviceSettingsIndex==1){
    		else if(editingDeviceSettingsIndex==2){
    			
    			//"PSSX:channel,action"
    			
    			String channel = (String)((Spinner)layout.findViewById(R.id.spinner1)).getSelectedItem();
    			// Action positions 0, 1 and 2 map to "1", "0" and "L", so the first entry sends 1
    			// and the second sends 0.
    			int actionSpinnerSelectedIndex = ((Spinner)layout.findViewById(R.id.spinner2)).getSelectedItemPosition();
    			String action = "";
    			if(actionSpinnerSelectedIndex==0)
    				action = "1";
    			else if(actionSpinnerSelectedIndex==1)
    				action = "0";
    			else if(actionSpinnerSelectedIndex==2)
    				action = "L";
    			
    			// The channel is sent as the spinner's item text, not its position. For example,
    			// channel item "2" with action position 2 gives "KW 1234 PSSX:2,L".
    			message = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + "PSSX:" + channel + "," + action;
    		}//end else if(editingDeviceSettingsIndex==2){	
    		else if(editingDeviceSettingsIndex==3){
    			// Both numbers are one-based spinner positions. For example, positions 0 and 4
    			// give "RQMD:1,5".
    			int area = ((Spinner)layout.findViewById(R.id.spinner1)).getSelectedItemPosition() + 1;
    			int zone = ((Spinner)layout.findViewById(R.id.spinner2)).getSelectedItemPosition() + 1;
    			message = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + "RQMD:" + area + "," + zone;
    		}//end else if(editingDeviceSettingsIndex==3){
    		
			// An SMS is sent only when both the SIM number and the message are non-empty. An index
			// outside 0 to 3 leaves the message empty, so nothing is sent.
			if (phoneNo.length()>0 && message.length()>0) 
				sendSMS_Command(root, phoneNo, message);
	        
    		// Returning true marks the Save press as handled, even when no SMS was sent.
    		result=true;
        }
        else
        {
    		result=super.onOptionsItemSelected(item);
        }
    	return result;
    }

}
