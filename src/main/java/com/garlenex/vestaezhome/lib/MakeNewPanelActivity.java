/*
 * Form screen that creates a new panel or edits an existing one, depending on app.edit_panel_sel
 * as set by the caller. A value of -1 means new; any other value is the panel's index in
 * app.panels. Its fields are read from app.currentSelectedPanel, so both must refer to the same
 * panel. Each of the four EditTexts gets a watcher that cuts input past a fixed length and shows a
 * warning. The save menu item validates the fields, writes them into app.panels, stores the whole
 * list with LocalPersistence and opens the next screen.
 */
package com.garlenex.vestaezhome.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Calendar;

public class MakeNewPanelActivity extends SherlockActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		final MyApplication app = (MyApplication)getApplication();
        
		// The theme must be set before super.onCreate, using the same customer_sel and API-level
		// rule as the list screen.
		if (app.customer_sel == 7) {
        	if (app.level_api < Build.VERSION_CODES.HONEYCOMB) setTheme(R.style.Theme_YaleAPI10);
        	else setTheme(R.style.Theme_Yale);
        }
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_new_panel_activity);
		
        ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		// Fields are filled from the current panel before their watchers are attached, so
		// prefilled text is not trimmed by them.
		if (app.edit_panel_sel > -1)
			actionbar.setTitle(R.string.edit_panel_activity_title);
		else
			actionbar.setTitle(R.string.make_new_panel_activity_title);
		
		final EditText panelNameET = (EditText) findViewById(R.id.editText1);
		if (app.edit_panel_sel > -1)
			panelNameET.setText(app.currentSelectedPanel.name);
		// Caps the name at 20 characters. When the text grows past that, the watcher deletes the
		// character just before the cursor, writes the text back and restores the cursor. For
		// example, typing a 21st character at the end gives editStart 21 and removes range 20 to
		// 21. setText fires this watcher again on the shortened text.
		panelNameET.addTextChangedListener(new TextWatcher() {
			 private CharSequence temp;
			 private int editStart;
			 private int editEnd;

			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count,
			            int after) {
			        temp = s;
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {

			    }

			    @Override
			    public void afterTextChanged(Editable s) {
				    editStart = panelNameET.getSelectionStart();
				    editEnd = panelNameET.getSelectionEnd();
					if (temp.length() > 20) {
						long curTime = Calendar.getInstance().getTimeInMillis();
						// Every watcher and save check in this screen shares app.toastTime, so at
						// most one warning shows per 2000 ms. For example, a warning at 10000 ms
						// blocks another at 11500 ms. The trimming itself still happens.
						if (curTime - app.toastTime > 2000) {
							Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning9, Toast.LENGTH_SHORT)
								.show();
							app.toastTime = curTime;
						}
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						panelNameET.setText(s);
						panelNameET.setSelection(tempSelection);						
					}
			    }			
		});
		
		final EditText phoneET = (EditText) findViewById(R.id.editText2);
		if (app.edit_panel_sel > -1)
			phoneET.setText(app.currentSelectedPanel.sim);
		// Same trimming as the name field, with a 20-character cap on the phone number and its own
		// warning text.
		phoneET.addTextChangedListener(new TextWatcher() {
			 private CharSequence temp;
			 private int editStart;
			 private int editEnd;

			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count,
			            int after) {
			        temp = s;
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {

			    }

			    @Override
			    public void afterTextChanged(Editable s) {
				    editStart = phoneET.getSelectionStart();
				    editEnd = phoneET.getSelectionEnd();
					if (temp.length() > 20) {
						long curTime = Calendar.getInstance().getTimeInMillis();
						if (curTime - app.toastTime > 2000) {
							Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning7, Toast.LENGTH_SHORT)
								.show();
							app.toastTime = curTime;
						}
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						phoneET.setText(s);
						phoneET.setSelection(tempSelection);						
					}
			    }			
		});
		
		final EditText smsCodeET = (EditText) findViewById(R.id.editText3);
		if (app.edit_panel_sel > -1)
			smsCodeET.setText(app.currentSelectedPanel.code);
		// Caps the SMS code at 4 characters; typing a fifth digit with the cursor at 5 deletes
		// range 4 to 5. The save check demands exactly 4.
		smsCodeET.addTextChangedListener(new TextWatcher() {
			 private CharSequence temp;
			 private int editStart;
			 private int editEnd;

			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count,
			            int after) {
			        temp = s;
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {

			    }

			    @Override
			    public void afterTextChanged(Editable s) {
				    editStart = smsCodeET.getSelectionStart();
				    editEnd = smsCodeET.getSelectionEnd();
					if (temp.length() > 4) {
						long curTime = Calendar.getInstance().getTimeInMillis();
						if (curTime - app.toastTime > 2000) {
							Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning2, Toast.LENGTH_SHORT)
								.show();
							app.toastTime = curTime;
						}
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						smsCodeET.setText(s);
						smsCodeET.setSelection(tempSelection);						
					}
			    }			
		});
		
		final EditText smsKeywordET = (EditText) findViewById(R.id.editText4);
		if (app.edit_panel_sel > -1)
			smsKeywordET.setText(app.currentSelectedPanel.keyword);
		// Caps the keyword at 10 characters, matching the 1 to 10 range the save check enforces.
		smsKeywordET.addTextChangedListener(new TextWatcher() {
			 private CharSequence temp;
			 private int editStart;
			 private int editEnd;

			    @Override
			    public void beforeTextChanged(CharSequence s, int start, int count,
			            int after) {
			        temp = s;
			    }

			    @Override
			    public void onTextChanged(CharSequence s, int start, int before, int count) {

			    }

			    @Override
			    public void afterTextChanged(Editable s) {
				    editStart = smsKeywordET.getSelectionStart();
				    editEnd = smsKeywordET.getSelectionEnd();
					if (temp.length() > 10) {
						long curTime = Calendar.getInstance().getTimeInMillis();
						if (curTime - app.toastTime > 2000) {
							Toast.makeText(MakeNewPanelActivity.this, R.string.toast_edittext_warning4, Toast.LENGTH_SHORT)
								.show();
							app.toastTime = curTime;
						}
						s.delete(editStart - 1, editEnd);
						int tempSelection = editStart;
						smsKeywordET.setText(s);
						smsKeywordET.setSelection(tempSelection);						
					}
			    }			
		});
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.make_new_panel, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    if (id == R.id.action_bar_save) {
        	final MyApplication app = (MyApplication)getApplication();
	    	EditText editText = (EditText)findViewById(R.id.editText1);
	    	EditText editText2 = (EditText)findViewById(R.id.editText2);
	    	EditText editText3 = (EditText)findViewById(R.id.editText3);
	    	EditText editText4 = (EditText)findViewById(R.id.editText4);
	    	
	    	// Closes the soft keyboard for each found field before any toast or navigation.
	    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	    	if (editText != null)
	    		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	    	if (editText2 != null)
	    		imm.hideSoftInputFromWindow(editText2.getWindowToken(), 0);
	    	if (editText3 != null)
	    		imm.hideSoftInputFromWindow(editText3.getWindowToken(), 0);
	    	if (editText4 != null)
	    		imm.hideSoftInputFromWindow(editText4.getWindowToken(), 0);
	    	
	    	
	    	// Checks run in order: name non-empty, phone non-empty, code exactly 4 characters,
	    	// keyword 1 to 10. Only the first failure shows a throttled toast, and in that case
	    	// nothing is written or saved.
	    	if (editText.length() == 0) {
        		long curTime = Calendar.getInstance().getTimeInMillis();
        		if (curTime - app.toastTime > 2000) {
        			Toast.makeText(this,
        				R.string.toast_edittext_warning10, Toast.LENGTH_SHORT)
        				.show();
        			app.toastTime = curTime;
        		}
        	} else if (editText2.length() == 0) {
        		long curTime = Calendar.getInstance().getTimeInMillis();
        		if (curTime - app.toastTime > 2000) {
        			Toast.makeText(this,
        				R.string.toast_edittext_warning11, Toast.LENGTH_SHORT)
        				.show();
        			app.toastTime = curTime;
        		}
        	} else if (editText3.length() != 4) {
        		long curTime = Calendar.getInstance().getTimeInMillis();
        		if (curTime - app.toastTime > 2000) {
        			Toast.makeText(this,
        				R.string.toast_edittext_warning2, Toast.LENGTH_SHORT)
        				.show();
        			app.toastTime = curTime;
        		}	    		
	    	} else if ((editText4.length() < 1) || (editText4.length() > 10)) {
        		long curTime = Calendar.getInstance().getTimeInMillis();
        		if (curTime - app.toastTime > 2000) {
        			Toast.makeText(this,
        				R.string.toast_edittext_warning4, Toast.LENGTH_SHORT)
        				.show();
        			app.toastTime = curTime;
        		}
	    	} else {
        		// Editing overwrites the four fields of the existing Panel in place and goes to
        		// PanelActivity. Creating appends a new Panel to the end of app.panels and goes to
        		// the list screen.
        		if (app.edit_panel_sel > -1) {
        			app.panels.get(app.edit_panel_sel).name 
        				= editText.getText().toString();

        			app.panels.get(app.edit_panel_sel).sim 
        				= editText2.getText().toString();

        			app.panels.get(app.edit_panel_sel).code 
        				= editText3.getText().toString();

        			app.panels.get(app.edit_panel_sel).keyword 
        				= editText4.getText().toString();

        			
	            	Intent intent = new Intent(this, PanelActivity.class);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	startActivity(intent); 			
        		} else {
        			Panel aPanel = new Panel();
        			aPanel.name = editText.getText().toString();
        			aPanel.sim = editText2.getText().toString();
        			aPanel.code = editText3.getText().toString();
        			aPanel.keyword = editText4.getText().toString();
	            	
	            	app.panels.add(aPanel);
	            	Intent intent = new Intent(this, MainActivity.class);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            	startActivity(intent);
        		}

        		// Runs on both paths after startActivity has been called and replaces the stored
        		// file with the whole current list. A write failure is only printed, so the saved
        		// toast shows regardless.
        		LocalPersistence.writeObjectToFile(this, app.panels, MyApplication.OBJECT_FILE_PANELS);
                Toast.makeText(
                    getApplicationContext(),
                    getApplicationContext().getString(R.string.saved),
                    Toast.LENGTH_SHORT).show();
	    	}
			// Returning true marks the save item as handled, even when a check failed and the form
			// stays open.
			return true;
		}
        return super.onOptionsItemSelected(item);
	}
}
