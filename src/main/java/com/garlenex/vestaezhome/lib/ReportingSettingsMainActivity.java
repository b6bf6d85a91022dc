/*
 * Lets the user pick one of the selected panel's reporting entries from the top spinner, edit its
 * phone number, type, events and account number in a freshly inflated form, and send the result to
 * the panel by SMS. Each top-spinner selection records its index in editingReportingSettingsIndex,
 * swaps in a new form and fills it from app.currentSelectedPanel.reportingSettings at that index.
 * The save action reads the form back into the same entry, builds an RPTN command and hands it to
 * sendSMS_Command in SMS_Activity, which blocks touches until smsUIDone runs. onPause ends that
 * blocked state if a send is still pending when the screen is left.
 */
package com.garlenex.vestaezhome.lib;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

public class ReportingSettingsMainActivity extends SMS_Activity {
	/**
	 * Form view inflated for the currently chosen entry; kept so the next selection can remove it
	 * first, leaving one form in linearLayout9 at a time.
	 */
	private View changeableView;
    /**
     * Index into reportingSettings of the entry on screen; the top spinner sets it and the save
     * action writes to it, so saving always targets the last selected entry. Starts at 0, the
     * spinner's initial position.
     */
    private int editingReportingSettingsIndex = 0;
    
    @Override
    protected void onPause() {
        super.onPause();
        MyApplication app = (MyApplication) getApplication();      
        // If the screen is left while a send still blocks the UI, clear the flag and let the
        // originating activity drop its progress wheel and timeout callback, so touches are not
        // swallowed after this screen is gone.
        if (app.blockUI && app.originatorActivity != null) {
        	app.blockUI = false;
        	app.originatorActivity.smsUIDone();
        }
    }
    
    /**
     * Overrides the empty hook in SMS_Activity; onCreate calls it after setContentView because
     * every lookup here needs the layout in place.
     */
    @Override
    public void recreateUI() {
        MyApplication app = (MyApplication) getApplication();
        Spinner spinner = (Spinner) findViewById(R.id.spinner1);      
        
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.reporting_settings_spinner_array, R.layout.main_menu_spinner_textview);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
        	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
        	{  
                editingReportingSettingsIndex = position;
            	
                LinearLayout layout = (LinearLayout) findViewById(com.garlenex.vestaezhome.lib.R.id.linearLayout9);
        		LayoutInflater inflater = LayoutInflater.from(ReportingSettingsMainActivity.this);

                // Removing the previous form first stops forms stacking up as the user switches
                // entries.
                if (changeableView != null) {
                	layout.removeView(changeableView);
                }
                changeableView = inflater.inflate(R.layout.reporting_settings_edit_reporting, null);
        		layout.addView(changeableView);
        		
        		// Looked up on the whole activity; the spinners below are looked up inside
        		// changeableView instead, because the top spinner in the activity also has the id
        		// spinner1.
        		EditText et = (EditText) findViewById(R.id.editText1);
                et.addTextChangedListener(new TextWatcher() {
                    private CharSequence temp;//監聽前的文字
                    private int editStart; //光標開始位置
                    private int editEnd; //光標結束位置

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                            int count, int after) {
                        // Kept so afterTextChanged can check the length of the text.
                        temp = s;
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                            int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        editStart = et.getSelectionStart();// 在監聽後獲取指針的位置，再刪除掉
                        editEnd = et.getSelectionEnd();
                         
                        // Above 20 characters the input is trimmed: the range from one before the
                        // selection start to the selection end is deleted, the text is reapplied
                        // and the cursor is put back at the old start position.
                        if (temp.length() > 20) {
                        	//show toast msg
                    		Calendar cal = Calendar.getInstance();
                    		long currentTime = cal.getTimeInMillis();
                    		// app.toastTime is shared app-wide, so the warning shows at most once
                    		// per 2000 ms however many over-long keystrokes arrive.
                    		if (currentTime - app.toastTime > 2000) {                      			
                            	Toast.makeText(ReportingSettingsMainActivity.this, com.garlenex.vestaezhome.lib.R.string.toast_edittext_warning7, Toast.LENGTH_SHORT).show();
                            	app.toastTime = currentTime;
                    		}
                    		
                            s.delete(editStart - 1, editEnd);
                            int tempSelection = editStart;
                            et.setText(s);
                            et.setSelection(tempSelection); 
                        }
                    }
                });
                        		
        		Spinner typeSpinner = (Spinner) changeableView.findViewById(R.id.spinner1);        		
        		ArrayAdapter<CharSequence> adapter;
                // customer_sel values 1, 2, 9, 10, 11 and 12 get
                // reporting_settings_spinner_type_array_1, all others the default list; the
                // restore and save code treat positions the same way for both lists (0 S, 1 V, 2
                // C, 3 D).
                if (app.customer_sel == 1 ||  app.customer_sel == 2 ||  app.customer_sel == 11 ||
                	app.customer_sel == 9 ||  app.customer_sel == 10 ||  app.customer_sel == 12) {
        			// Create an ArrayAdapter using the string array and a default spinner layout
                	adapter = ArrayAdapter.createFromResource(ReportingSettingsMainActivity.this, R.array.reporting_settings_spinner_type_array_1, R.layout.spinner_textview);
        		}        		
                else {
                	// Create an ArrayAdapter using the string array and a default spinner layout
                	adapter = ArrayAdapter.createFromResource(ReportingSettingsMainActivity.this, R.array.reporting_settings_spinner_type_array, R.layout.spinner_textview);
        		}                                            
                // Specify the layout to use when the list of choices appears
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Apply the adapter to the spinner
                typeSpinner.setAdapter(adapter);
                typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                	{  
                    	Spinner spinner = (Spinner) changeableView.findViewById(R.id.spinner2);
                    	// Position 1 (type V) disables the events spinner; any other type enables
                    	// it.
                    	if (position == 1) {
                        	spinner.setEnabled(false);                        	
                    	}
                    	else {
                    		spinner.setEnabled(true);
                    	}
                    	
                    	View tv4 = findViewById(R.id.textView4);
                    	EditText et4 = (EditText) findViewById(R.id.editText4);
                    	
                    	// The account number label and field appear only for positions 2 and 3
                    	// (types C and D), the same types whose account number the save action
                    	// adds to the command; INVISIBLE keeps their space in the layout.
                    	if ((position == 0) || (position == 1)) {
                        	tv4.setVisibility(View.INVISIBLE);
                        	et4.setVisibility(View.INVISIBLE);                        		
                    	}
                    	else {
                        	tv4.setVisibility(View.VISIBLE);
                        	et4.setVisibility(View.VISIBLE);
                    	}                		
                	}
                	
                    @Override
                	public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                
                Spinner eventsSpinner = (Spinner) changeableView.findViewById(R.id.spinner2);
    			// Create an ArrayAdapter using the string array and a default spinner layout
    			adapter = ArrayAdapter.createFromResource(ReportingSettingsMainActivity.this, R.array.reporting_settings_spinner_events_array, R.layout.spinner_textview);
    			// Specify the layout to use when the list of choices appears
    			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    			// Apply the adapter to the spinner
    			eventsSpinner.setAdapter(adapter);
                // No action on selection; the events choice is only read when saving.
                eventsSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
                    {                      	
                    }
                	
                    @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                    		
                //Restore setting...
                EditText phoneNoEditText = (EditText) changeableView.findViewById(R.id.editText1);
                
                // position here equals editingReportingSettingsIndex. Type letters match
                // case-insensitively, S to 0, V to 1, C to 2, D to 3; any other letter leaves the
                // spinner on its first item. The two if-chains are separate, but as the letters
                // differ at most one selection applies.
                phoneNoEditText.setText(app.currentSelectedPanel.reportingSettings[position].phoneNumber);
                if (app.currentSelectedPanel.reportingSettings[position].type.equalsIgnoreCase("S")) {
                	typeSpinner.setSelection(0);
                }
                else if (app.currentSelectedPanel.reportingSettings[position].type.equalsIgnoreCase("V")) {
                	typeSpinner.setSelection(1);
                }
                
                if (app.currentSelectedPanel.reportingSettings[position].type.equalsIgnoreCase("C")) {
                	typeSpinner.setSelection(2);
                }
                else if (app.currentSelectedPanel.reportingSettings[position].type.equalsIgnoreCase("D")) {
                	typeSpinner.setSelection(3);
                }
                
                // Events letters map A to 0, S to 1, X to 2; anything else leaves the first item
                // selected.
                if (app.currentSelectedPanel.reportingSettings[position].events.equalsIgnoreCase("A")) {
                	eventsSpinner.setSelection(0);
                }
                else if (app.currentSelectedPanel.reportingSettings[position].events.equalsIgnoreCase("S")) {
                	eventsSpinner.setSelection(1);
                }
                else if (app.currentSelectedPanel.reportingSettings[position].events.equalsIgnoreCase("X")) {
                	eventsSpinner.setSelection(2);
                }
                
                EditText accountNumberEditText = (EditText) changeableView.findViewById(R.id.editText4);
                accountNumberEditText.setText(app.currentSelectedPanel.reportingSettings[position].accountNumber);               
        	}       
            @Override
        	public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
        
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //set theme
        MyApplication  app = (MyApplication) getApplication();       
		// customer_sel 7 gets the Yale theme, the API10 variant below Honeycomb; setTheme must
		// come before super.onCreate and setContentView for the inflated views to use it.
		if (app.customer_sel == 7) {
			if (app.level_api < Build.VERSION_CODES.HONEYCOMB) {
	        	setTheme(R.style.Theme_YaleAPI10);
			}
			else {
	        	setTheme(R.style.Theme_Yale);
			}
		}

        super.onCreate(savedInstanceState);
        setContentView(R.layout.reporting_settings_main_activity);
        this.recreateUI();
        
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayShowTitleEnabled(true);
        actionbar.setDisplayShowHomeEnabled(false);  
        actionbar.setTitle(R.string.panel_activity_reporting_settings);   
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The inflated menu supplies the action_bar_save item handled in onOptionsItemSelected.
        this.getSupportMenuInflater().inflate(R.menu.reporting_settings_sync, menu);
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	boolean ret = false;
    	MyApplication  app = (MyApplication) getApplication();
    	// The SMS goes to the panel's SIM; if that string is empty the settings are still saved in
    	// memory but nothing is sent.
    	String phoneNo = app.currentSelectedPanel.sim; //Send to the panel's own SIM
    	// RelativeLayout9 is the layout sendSMS_Command attaches its progress wheel to.
    	RelativeLayout currentLayout = (RelativeLayout) findViewById(com.garlenex.vestaezhome.lib.R.id.RelativeLayout9);

    	if (item.getItemId() == com.garlenex.vestaezhome.lib.R.id.action_bar_save)
        {    
    		RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayout_changeable);        			
    		EditText mEditText = (EditText) findViewById(R.id.editText1);    	
    		// Hide the soft keyboard before the progress wheel covers the screen.
    		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

    		//Save Phone No..
    		EditText phoneNumberEditText = (EditText) layout.findViewById(R.id.editText1);
    		app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].phoneNumber = phoneNumberEditText.getText().toString();
           	
    		int selectedPos = 0;
    		Spinner spinner = (Spinner) layout.findViewById(R.id.spinner1);        	
       		selectedPos = spinner.getSelectedItemPosition();
            // Inverse of the restore mapping in recreateUI; a position outside 0 to 3 leaves the
            // stored type unchanged.
            if (selectedPos == 0) {
            	app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].type = "S";
            }
            else if (selectedPos == 1) {
            	app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].type = "V";
            }
            else if (selectedPos == 2) {
            	app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].type = "C";
            }
            else if (selectedPos == 3) {
            	app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].type = "D";
            }
            
			spinner = (Spinner) layout.findViewById(R.id.spinner2);
	   		int eventsSelectedPos = spinner.getSelectedItemPosition();
	        // Same for events: 0 A, 1 S, 2 X; any other position leaves the stored value as it
	        // was.
	        if (eventsSelectedPos == 0) {
	        	app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].events = "A";
	        }
	        else if (eventsSelectedPos == 1) {
	        	app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].events = "S";
	        }
	        else if (eventsSelectedPos == 2) {
	        	app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].events = "X";
	        }
            
    		EditText accountNumberEditText = (EditText) layout.findViewById(R.id.editText4);
    		app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].accountNumber = accountNumberEditText.getText().toString();	    
	        
    		String command = "";        		

	        // Entries are numbered from 1 in the command. Example: keyword K, code 1234, first
	        // entry, phone 123, type S, events A gives "K 1234 RPTN:1,123,S,A"; with type C and
	        // account 77 it gives "K 1234 RPTN:1,77@123,C,A".
	        command = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " " + "RPTN:" + String.valueOf(this.editingReportingSettingsIndex+1) + ",";
	        // Decided by the spinner position just read, which for positions 0 to 3 matches the
	        // type letter stored above.
	        if ((selectedPos == 2) || (selectedPos == 3)) { //Types C and D also carry the account number
	        	command += (app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].accountNumber + "@");
	        }	            
	        command += (app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].phoneNumber + ",");
	        command += (app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].type + "," + app.currentSelectedPanel.reportingSettings[this.editingReportingSettingsIndex].events);
	                
            if ((phoneNo.length() > 0) && (command.length() > 0)) {
                this.sendSMS_Command(currentLayout, phoneNo, command);
            }            
            
            // The save item counts as handled even when no SMS was sent.
            ret = true;
        }
        else {
        	// Any other item is left to the base class.
        	ret = super.onOptionsItemSelected(item);
        }
        
        return ret;
    }
}
