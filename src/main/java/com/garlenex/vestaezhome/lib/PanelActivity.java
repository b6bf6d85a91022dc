/*
 * Shows one alarm panel, held as currentSelectedPanel on the application object, with three mode
 * buttons, five settings buttons and an action-bar menu to edit, delete or query the panel. Shared
 * fields on MyApplication drive the screen: customer_sel picks the theme, the icon set and whether
 * a PIN is typed for each command; blockUI and originatorActivity tie into the SMS flow;
 * simulateItem gates the sync query. onCreate sets the theme before inflating the layout, styles
 * the buttons, and then calls recreateUI to paint icons from the stored mode. A mode press
 * repaints the icons and stores the new mode letter, then builds "keyword pin MODE:X" and hands it
 * to sendSMS_Command, either at once or after a PIN dialog.
 */
package com.garlenex.vestaezhome.lib;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Expects currentSelectedPanel to be set before the activity starts; onCreate, recreateUI and
 * every command path read it without a null check.
 */
@SuppressLint("NewApi") public class PanelActivity extends SMS_Activity 
{
	
	/**
	 * The theme has to be set before super.onCreate and setContentView, because views inflated
	 * earlier would not take it on.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		MyApplication app = (MyApplication)getApplication();
		
		//---Determine theme---
		if (app.customer_sel == 7)
		{
			// HONEYCOMB is API level 11, so when customer_sel is 7 and level_api is below 11 the
			// API10 theme variant is used instead.
			if (app.level_api < Build.VERSION_CODES.HONEYCOMB)
				setTheme(R.style.Theme_YaleAPI10);
			else
				setTheme(R.style.Theme_Yale);
		}
		//------------
		
		super.onCreate(savedInstanceState);
		// The layout must hold RelativeLayout2 and every button and LinearLayout1 looked up below,
		// or the casts and calls fail.
		setContentView(R.layout.panel_activity);
		
		// The title shows the panel's name and the home icon is hidden, so the action bar shows
		// only the name and the menu.
		ActionBar actionbar = this.getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setTitle(app.currentSelectedPanel.name);
		
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout2);

		//----------ACTIVATE/DEACTIVATE SETTINGS!----
		Button b1 = (Button)layout.findViewById(R.id.button1);
		Button b2 = (Button)layout.findViewById(R.id.button2);
		Button b3 = (Button)layout.findViewById(R.id.button3);
		Button b01 = (Button)layout.findViewById(R.id.Button01);
		Button b02 = (Button)layout.findViewById(R.id.Button02);
		Button b03 = (Button)layout.findViewById(R.id.Button03);
		Button b04 = (Button)layout.findViewById(R.id.Button04);
		Button b05 = (Button)layout.findViewById(R.id.Button05);
		
		// When customer_sel is 10 or 12, Button04 and Button05 are disabled, so
		// settingsButtonClicked never receives clicks from them for those customers.
		if ((app.customer_sel == 10) || (app.customer_sel == 12))
		{
			b04.setEnabled(false);
			b05.setEnabled(false);
		}
		
		// When customer_sel is anything but 7, every button falls back to the platform default
		// background and the mode buttons get black text. LinearLayout1 is set to GONE, so it
		// takes no space in the layout.
		if (app.customer_sel != 7)
		{
			b1.setBackgroundResource(android.R.drawable.btn_default);
			b1.setTextColor(Color.BLACK);
			b2.setBackgroundResource(android.R.drawable.btn_default);
			b2.setTextColor(Color.BLACK);
			b3.setBackgroundResource(android.R.drawable.btn_default);
			b3.setTextColor(Color.BLACK);
			b01.setBackgroundResource(android.R.drawable.btn_default);
			b02.setBackgroundResource(android.R.drawable.btn_default);
			b03.setBackgroundResource(android.R.drawable.btn_default);
			b04.setBackgroundResource(android.R.drawable.btn_default);
			b05.setBackgroundResource(android.R.drawable.btn_default);
			LinearLayout linearLayout1 = (LinearLayout)layout.findViewById(R.id.LinearLayout1);
			linearLayout1.setVisibility(View.GONE);
		}
		// Runs last so that the icons reflect the stored mode once all the views exist.
		recreateUI();
	}
	
	/**
	 * Repaints the top icons of the three mode buttons from currentSelectedPanel.mode, compared
	 * case-insensitively. The active mode's button gets the "a"-suffixed drawable (for example
	 * mode "h" gives b2 home02a, or home0222a when customer_sel is 7), and the other two get plain
	 * ones. A mode matching none of A, H or D, the empty string included, leaves the icons
	 * untouched. A null mode throws on equalsIgnoreCase. The same icon choices are repeated in
	 * modeButtonClicked, so both places must change together.
	 */
	@Override
	public void recreateUI()
	{
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout2);
		
			Button b1 = (Button)layout.findViewById(R.id.button1);
			Button b2 = (Button)layout.findViewById(R.id.button2);
			Button b3 = (Button)layout.findViewById(R.id.button3);
			Button b01 = (Button)layout.findViewById(R.id.Button01);
			Button b02 = (Button)layout.findViewById(R.id.Button02);
			Button b03 = (Button)layout.findViewById(R.id.Button03);
			Button b04 = (Button)layout.findViewById(R.id.Button04);
			Button b05 = (Button)layout.findViewById(R.id.Button05);
			
			  	MyApplication app = (MyApplication)getApplication();
				if (app.currentSelectedPanel.mode.equalsIgnoreCase("A"))
				{
					//SET ARM MODE
					Drawable icon2 = b2.getContext().getResources().getDrawable(R.drawable.home02);
					// Throughout this file, customer_sel 7 gets its own drawable set in every
					// branch.
					if (app.customer_sel == 7)
						icon2 = b2.getContext().getResources().getDrawable(R.drawable.home0222);
					b2.setCompoundDrawablesWithIntrinsicBounds(null, icon2, null, null);

				    final Drawable icon1;
				    if (app.customer_sel == 7)
				    	icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm0111a);
				    else
				    {	
				    	// For customer_sel 10 or 12 the active arm button keeps the plain arm01
				    	// icon, so no active highlight is shown for those customers.
				    	if ((app.customer_sel == 10) || (app.customer_sel == 12))
				    		icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01);
				    	else
				    		icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01a);
				    }
				    b1.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
				    
				    Drawable icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm03);
					if (app.customer_sel == 7)
						icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm0333);
				    b3.setCompoundDrawablesWithIntrinsicBounds(null, icon3, null, null);
				}

				else if (app.currentSelectedPanel.mode.equalsIgnoreCase("H"))
				{
					//SET HOME MODE
					Drawable icon2 = b2.getContext().getResources().getDrawable(R.drawable.home02a);
					if (app.customer_sel == 7)
						icon2 = b2.getContext().getResources().getDrawable(R.drawable.home0222a);
					else
					{
						// For 10 or 12 the active home button gets plain home02, which matches the
						// inactive icon, as in the arm case.
						if ((app.customer_sel == 10) || (app.customer_sel == 12))
				    		icon2 = b1.getContext().getResources().getDrawable(R.drawable.home02);
					}	
					b2.setCompoundDrawablesWithIntrinsicBounds(null, icon2, null, null);

				    Drawable icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01);
					if (app.customer_sel == 7)
						icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm0111);
			    	b1.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
			    	
			    	Drawable icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm03);
					if (app.customer_sel == 7)
						icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm0333);
					b3.setCompoundDrawablesWithIntrinsicBounds(null, icon3, null, null);
				}

				else if (app.currentSelectedPanel.mode.equalsIgnoreCase("D"))
				{
					//SET DISARM MODE
					Drawable icon3;
					if (app.customer_sel == 7)
						icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm0333a);
					else
					{
						// For 10 or 12 the active disarm button also stays plain disarm03.
						if ((app.customer_sel == 10) || (app.customer_sel == 12))
				    		icon3 = b1.getContext().getResources().getDrawable(R.drawable.disarm03);
				    	else
				    		icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm03a);				    	
					}	
					b3.setCompoundDrawablesWithIntrinsicBounds(null, icon3, null, null);

				    Drawable icon2 = b2.getContext().getResources().getDrawable(R.drawable.home02);
					if (app.customer_sel == 7)
						icon2 = b2.getContext().getResources().getDrawable(R.drawable.home0222);
					b2.setCompoundDrawablesWithIntrinsicBounds(null, icon2, null, null);

				    Drawable icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01);
					if (app.customer_sel == 7)
						icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm0111);
			    	b1.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
				}
	}
	
	/**
	 * If blockUI is still set and an originator is registered, leaving this screen clears the flag
	 * and calls smsUIDone on the originator. That way the block does not outlive the screen that
	 * set it.
	 */
	@Override
	protected void onPause() {
	    super.onPause();
		MyApplication app = (MyApplication)getApplication();
		if ((app.blockUI) && (app.originatorActivity != null))
		{
			app.blockUI = false;
			app.originatorActivity.smsUIDone();
		}
	}
	
	/**
	 * Click handler for the three mode buttons. It identifies the pressed button by comparing the
	 * view with lookups inside RelativeLayout2, and a view matching none of them falls through
	 * each branch.
	 */
	public void modeButtonClicked(View view)
	{
		//SET GLOBAL
		MyApplication app = (MyApplication)getApplication();
		final RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout2);
		
		//--Activate PIN functionality---------------------
		//For these customers the PIN is entered with each mode command instead of the stored one
		if ((app.customer_sel == 4) || (app.customer_sel == 10) || (app.customer_sel == 12))
		{
			app.blockUI = false;
			// All three PIN branches build the same dialog; only the mode letter and the icon set
			// differ.
			if (view == layout.findViewById (R.id.button1))
			{
				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				 
		        // Setting Dialog Title
		        alertDialog.setTitle(R.string.alertdialog_pincode);
		 
		        // Setting Dialog Message
		        alertDialog.setMessage(R.string.alertdialog_enter_pinCode);
		        
		        // Digits only are accepted through DigitsKeyListener. An empty entry is still
		        // accepted: keyword "ABC" with no PIN gives "ABC  MODE:A" with two spaces, and
		        // "1234" gives "ABC 1234 MODE:A".
		        final EditText input = new EditText(this); 
		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		        input.setLayoutParams(lp);
		        input.setInputType(InputType.TYPE_CLASS_NUMBER);
		        input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		        
		        InputMethodManager imm = (InputMethodManager)getSystemService(
			            Context.INPUT_METHOD_SERVICE);
			    // Forces the soft keyboard up before the dialog appears; the cancel listener later
			    // asks the window to keep it hidden.
			    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		        
		        alertDialog.setView(input);
		        
		        // On pressing yes button
		        alertDialog.setPositiveButton(R.string.alertdialog_yes,
		                new DialogInterface.OnClickListener() {
		            // On confirm, the icons are repainted and the mode is stored before the SMS is
		            // built. The mode is stored even when the send is skipped by the length check.
		            public void onClick(DialogInterface dialog,int which) 
		            {
		            	MyApplication app = (MyApplication)getApplication();
		    			RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout2); 
		    			Button b1 = (Button)layout.findViewById(R.id.button1);
		    			Button b2 = (Button)layout.findViewById(R.id.button2);
		    			Button b3 = (Button)layout.findViewById(R.id.button3);
		    			String tempModeString = "A";
		    			//SET ARM MODE
		    		    Drawable icon2 = b2.getContext().getResources().getDrawable(R.drawable.home02);
		    		    if (app.customer_sel == 7) 
		    		    	icon2 = b2.getContext().getResources().getDrawable(R.drawable.home0222);
		    		    b2.setCompoundDrawablesWithIntrinsicBounds(null, icon2, null, null);
		    		    
		    		    final Drawable icon1;
		    		    if (app.customer_sel == 7) 
		    		    	icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm0111a);
		    		    else
		    		    {
		    		    	if ((app.customer_sel == 10) || (app.customer_sel == 12))
		    		    		icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01);
		    		    	else
		    		    		icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01a);
		    		    }
		    		    b1.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
		    		    
		    		    Drawable icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm03);
		    		    if (app.customer_sel == 7) 
		    		    	icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm0333);
		    		    b3.setCompoundDrawablesWithIntrinsicBounds(null, icon3, null, null);
		            	// The mode is changed only in memory; nothing in this method writes the
		            	// panel list to disk.
		            	app.currentSelectedPanel.mode = tempModeString;
		            	String tempPinCode = input.getText().toString();
		            	String tempSimNumber = app.currentSelectedPanel.sim;
		    			String tempCommandString = app.currentSelectedPanel.keyword + " " + tempPinCode + " MODE:" + tempModeString;
		    			// tempCommandString always contains " MODE:", so it is never empty. Only
		    			// an empty sim stops the send, and the icons and mode have changed by
		    			// then.
		    			if (tempSimNumber.length () > 0 && tempCommandString.length () > 0)
		    			{
		    				sendSMS_Command (layout, tempSimNumber, tempCommandString);
		    			}
		            }
		        });
		        // on pressing cancel button
		        alertDialog.setNegativeButton(R.string.alertdialog_no, 
		                new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            // Cancelling leaves both the icons and the stored mode as they were, and keeps
		            // the keyboard hidden for the window.
		            dialog.cancel();
		            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		            }
		        });
		        
		        // show returns at once, so modeButtonClicked returns before any command exists;
		        // the SMS is sent later from the positive listener.
		        alertDialog.show();
		        
			}
			else if (view == layout.findViewById (R.id.button2))
			{
				
				// Same PIN dialog as for button1, but confirming stores and sends mode H.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				 
		        // Setting Dialog Title
		        alertDialog.setTitle(R.string.alertdialog_pincode);
		 
		        // Setting Dialog Message
		        alertDialog.setMessage(R.string.alertdialog_enter_pinCode);
		        
		        final EditText input = new EditText(this); 
		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		        input.setLayoutParams(lp);
		        input.setInputType(InputType.TYPE_CLASS_NUMBER);
		        input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
		        // Here the view is attached before the keyboard toggle. The order does not matter
		        // because nothing is shown until the show call below.
		        alertDialog.setView(input);
		        
		        InputMethodManager imm = (InputMethodManager)getSystemService(
			            Context.INPUT_METHOD_SERVICE);
			    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		        
		        // On pressing yes button
		        alertDialog.setPositiveButton(R.string.alertdialog_yes,
		                new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int which) 
		            {
		            	MyApplication app = (MyApplication)getApplication();
		    			RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout2);
		    			Button b1 = (Button)layout.findViewById(R.id.button1);
		    			Button b2 = (Button)layout.findViewById(R.id.button2);
		    			Button b3 = (Button)layout.findViewById(R.id.button3);
		    			// H is the letter placed after "MODE:" in the command and stored as the
		    			// panel mode that recreateUI reads back.
		    			String tempModeString = "H";
		    			//SET HOME MODE
		    		    Drawable icon2 = b2.getContext().getResources().getDrawable(R.drawable.home02a);
		    		    if (app.customer_sel == 7) 
		    		    	icon2 = b2.getContext().getResources().getDrawable(R.drawable.home0222a);
		    		    else
		    		    {
		    		    	if ((app.customer_sel == 10) || (app.customer_sel == 12))
		    		    		icon2 = b2.getContext().getResources().getDrawable(R.drawable.home02);
		    		    }
		    		    b2.setCompoundDrawablesWithIntrinsicBounds(null, icon2, null, null);
		    		    
		    		    Drawable icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01);
		    		    if (app.customer_sel == 7) 
		    		    	icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm0111);
		    		    b1.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
		    		    
		    		    Drawable icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm03);
		    		    if (app.customer_sel == 7) 
		    		    	icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm0333);
		    		    b3.setCompoundDrawablesWithIntrinsicBounds(null, icon3, null, null);	 
		            	app.currentSelectedPanel.mode = tempModeString;
		            	String tempPinCode = input.getText().toString();
		            	String tempSimNumber = app.currentSelectedPanel.sim;
		    			String tempCommandString = app.currentSelectedPanel.keyword + " " + tempPinCode + " MODE:" + tempModeString;
		    			if (tempSimNumber.length () > 0 && tempCommandString.length () > 0)
		    			{
		    				sendSMS_Command (layout, tempSimNumber, tempCommandString);
		    			}
		            }
		        });
		        // on pressing cancel button
		        alertDialog.setNegativeButton(R.string.alertdialog_no, 
		                new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            dialog.cancel();
		            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		            }
		        });
		        
		        alertDialog.show();
		        
			}
			else if (view == layout.findViewById (R.id.button3))
			{
				
				// Same PIN dialog again, this time confirming mode D.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
				 
		        // Setting Dialog Title
		        alertDialog.setTitle(R.string.alertdialog_pincode);
		 
		        // Setting Dialog Message
		        alertDialog.setMessage(R.string.alertdialog_enter_pinCode);
		        
		        final EditText input = new EditText(this); 
		        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		        input.setLayoutParams(lp);
		        input.setInputType(InputType.TYPE_CLASS_NUMBER);
		        input.setKeyListener(DigitsKeyListener.getInstance("0123456789")); 
		        alertDialog.setView(input);
		        
		        InputMethodManager imm = (InputMethodManager)getSystemService(
			            Context.INPUT_METHOD_SERVICE);
			    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		        
		        // On pressing yes button
		        alertDialog.setPositiveButton(R.string.alertdialog_yes,
		                new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog,int which) 
		            {
		            	MyApplication app = (MyApplication)getApplication();
		    			RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout2);
		    			Button b1 = (Button)layout.findViewById(R.id.button1);
		    			Button b2 = (Button)layout.findViewById(R.id.button2);
		    			Button b3 = (Button)layout.findViewById(R.id.button3);
		    			// D is stored and sent in the same way as A and H above.
		    			String tempModeString = "D";
		    			//SET DISARM MODE
		    		    Drawable icon3;
		    		    if (app.customer_sel == 7) 
		    		    	icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm0333a);
		    		    else
		    		    {
		    		    	if ((app.customer_sel == 10) || (app.customer_sel == 12))
		    		    		icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm03);
		    		    	else
		    		    		icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm03a);
		    		    }
		    		    b3.setCompoundDrawablesWithIntrinsicBounds(null, icon3, null, null);
		    		    
		    		    Drawable icon2 = b2.getContext().getResources().getDrawable(R.drawable.home02);
		    		    if (app.customer_sel == 7) 
		    		    	icon2 = b2.getContext().getResources().getDrawable(R.drawable.home0222);
		    		    b2.setCompoundDrawablesWithIntrinsicBounds(null, icon2, null, null);
		    		    
		    		    Drawable icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01);
		    		    if (app.customer_sel == 7) 
		    		    	icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm0111);
		    		    b1.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
		    		    app.currentSelectedPanel.mode = tempModeString;
		            	String tempPinCode = input.getText().toString();
		            	String tempSimNumber = app.currentSelectedPanel.sim;
		    			String tempCommandString = app.currentSelectedPanel.keyword + " " + tempPinCode + " MODE:" + tempModeString;
		    			if (tempSimNumber.length () > 0 && tempCommandString.length () > 0)
		    			{
		    				sendSMS_Command (layout, tempSimNumber, tempCommandString);
		    			}
		            }
		        });
		        // on pressing cancel button
		        alertDialog.setNegativeButton(R.string.alertdialog_no, 
		                new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            dialog.cancel();
		            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		            }
		        });
		        
		        // Showing Alert Message
		        alertDialog.show();
			}
		}
		//-----------------
		else
		{
			// Stored-code path: blockUI is set before the send, and onPause clears it later if an
			// originator is registered.
			app.blockUI = true;
			// Stays empty when the view matches none of the three buttons. The mode is then
			// overwritten with "" and the command ends in "MODE:", which recreateUI matches to no
			// branch.
			String tempModeString = "";
			Button b1 = (Button)layout.findViewById(R.id.button1);
			Button b2 = (Button)layout.findViewById(R.id.button2);
			Button b3 = (Button)layout.findViewById(R.id.button3);
	        if (view == layout.findViewById (R.id.button1))
			{
				tempModeString = "A";
				//SET ARM MODE
			    Drawable icon2 = b2.getContext().getResources().getDrawable(R.drawable.home02);
			    if (app.customer_sel == 7) 
			    	icon2 = b2.getContext().getResources().getDrawable(R.drawable.home0222);
			    b2.setCompoundDrawablesWithIntrinsicBounds(null, icon2, null, null);
			    
			    final Drawable icon1;
			    if (app.customer_sel == 7) 
			    	icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm0111a);
			    else
			    {
			    	if ((app.customer_sel == 10) || (app.customer_sel == 12))
			    		icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01);
			    	else
			    		icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01a);
			    }
			    b1.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
			    
			    Drawable icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm03);
			    if (app.customer_sel == 7) 
			    	icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm0333);
			    b3.setCompoundDrawablesWithIntrinsicBounds(null, icon3, null, null);
	        	
			}
			else if (view == layout.findViewById (R.id.button2))
			{
				tempModeString = "H";
				//SET HOME MODE
			    Drawable icon2 = b2.getContext().getResources().getDrawable(R.drawable.home02a);
			    if (app.customer_sel == 7) 
			    	icon2 = b2.getContext().getResources().getDrawable(R.drawable.home0222a);
			    else
			    {
			    	if ((app.customer_sel == 10) || (app.customer_sel == 12))
		    			icon2 = b2.getContext().getResources().getDrawable(R.drawable.home02);
			    }
			    b2.setCompoundDrawablesWithIntrinsicBounds(null, icon2, null, null);
			    
			    Drawable icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01);
			    if (app.customer_sel == 7) 
			    	icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm0111);
			    b1.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
			    
			    Drawable icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm03);
			    if (app.customer_sel == 7) 
			    	icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm0333);
			    b3.setCompoundDrawablesWithIntrinsicBounds(null, icon3, null, null);	
			}
			else if (view == layout.findViewById (R.id.button3))
			{
				tempModeString = "D";
				//SET DISARM MODE
			    Drawable icon3;
			    if (app.customer_sel == 7) 
			    	icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm0333a);
			    else
			    {
			    	if ((app.customer_sel == 10) || (app.customer_sel == 12))
		    			icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm03);
		    		else
		    			icon3 = b3.getContext().getResources().getDrawable(R.drawable.disarm03a);
			    }
			    b3.setCompoundDrawablesWithIntrinsicBounds(null, icon3, null, null);
			    
			    Drawable icon2 = b2.getContext().getResources().getDrawable(R.drawable.home02);
			    if (app.customer_sel == 7) 
			    	icon2 = b2.getContext().getResources().getDrawable(R.drawable.home0222);
			    b2.setCompoundDrawablesWithIntrinsicBounds(null, icon2, null, null);
			    
			    Drawable icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm01);
			    if (app.customer_sel == 7) 
			    	icon1 = b1.getContext().getResources().getDrawable(R.drawable.arm0111);
			    b1.setCompoundDrawablesWithIntrinsicBounds(null, icon1, null, null);
			}
			// The mode is stored before building the command, so the icons and the stored mode
			// agree whether or not the send happens.
			app.currentSelectedPanel.mode = tempModeString;
			//MAKE COMMAND
			String tempSimNumber = app.currentSelectedPanel.sim;
			// Uses the panel's saved code instead of a typed PIN: keyword "ABC", code "1234" and
			// button2 give "ABC 1234 MODE:H".
			String tempCommandString = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " MODE:" + tempModeString;
			// As in the dialog paths, only an empty sim number can skip the send.
			if (tempSimNumber.length () > 0 && tempCommandString.length () > 0)
			{
				sendSMS_Command (layout, tempSimNumber, tempCommandString);
			}
		}
	}
	
	/**
	 * Opens one settings screen per button. Views are compared with lookups on the whole activity
	 * rather than RelativeLayout2. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
	 * instance of the target instead of stacking a second copy.
	 */
	public void settingsButtonClicked(View view)
	{
		if (view == findViewById (R.id.Button01))
		{
			//ENTER PIN-SETTINGS
			Intent intent = new Intent(view.getContext(), PinSettingsMainActivity.class);
			// Nothing about the panel is put in the intent, so the target screen gets no panel
			// data from it.
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
		}
		else if (view == findViewById (R.id.Button02))
		{
			//ENTER ALARM-SETTINGS
			Intent intent = new Intent(view.getContext(), AlarmSettingsMainListActivity.class);
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
		}
		else if (view == findViewById (R.id.Button03))
		{
			//ENTER REPORTING-SETTINGS
			Intent intent = new Intent(view.getContext(), ReportingSettingsMainActivity.class);
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
		}
		else if (view == findViewById (R.id.Button04))
		{
			//ENTER DEVICE-SETTINGS
			Intent intent = new Intent(view.getContext(), DeviceSettingsMainActivity.class);
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
		}
		else if (view == findViewById (R.id.Button05))
		{
			//ENTER HA-SETTINGS
			Intent intent = new Intent(view.getContext(), HASettingsMainActivity.class);
			intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
		}
	}
	
	/**
	 * The inflated menu must hold the edit, delete and sync ids that onOptionsItemSelected checks.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.action_bar_delete, menu);
		
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
	    // Handle item selection
	    int itemId = item.getItemId();
	    // Opens MakeNewPanelActivity with CLEAR_TOP and no extras.
	    if (itemId == R.id.action_bar_edit) {
	        	//EDIT PANEL
	        	Intent intent = new Intent(this, MakeNewPanelActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
	            ret = true;
	    }
	    else if (itemId == R.id.action_bar_delete) {
	        	//DELETE PANEL with confirmation
	        	
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        	// Deletion waits for confirmation; the negative button does nothing, and the
	        	// dialog dismisses itself on either button.
	        	builder.setMessage(R.string.delete_panel_sure)
					   .setPositiveButton(R.string.delete_panel_yes, new DialogInterface.OnClickListener() 
			    	   			   {
			        			   public void onClick(DialogInterface dialog, int id)
			        			   {
			        				   	// The panel is removed from the list, the selection is
			        				   	// nulled, and the shortened list is written to disk in
			        				   	// that order, so the saved file matches the list without
			        				   	// the panel. Because any later use of currentSelectedPanel
			        				   	// here would throw, control moves straight to
			        				   	// MainActivity.
			        				   	MyApplication app = (MyApplication)getApplication();
			        				   	app.panels.remove (app.currentSelectedPanel);
			        				   	app.currentSelectedPanel = null;
			        				   	//PERSIST PANEL LIST TO DISK
										LocalPersistence.writeObjectToFile (PanelActivity.this, app.panels, MyApplication.OBJECT_FILE_PANELS);
			        				   	
			        				   	Intent intent = new Intent(PanelActivity.this, MainActivity.class);
										// CLEAR_TOP closes this activity and anything above
										// MainActivity if it is already in the back stack.
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(intent);
										
			        			   }
			    	   			   })
					   .setNegativeButton(R.string.delete_panel_no, new DialogInterface.OnClickListener() 
			    	   			   {
			        			   public void onClick(DialogInterface dialog, int id) 
			        			   {
			        			   }
			    	   			   });
	        				   // Create the AlertDialog
	        				   Dialog d = builder.create();
	        				   
	        				   d.show();
	            ret = true;
	    }
	    else if (itemId == R.id.menu_sync) {
	        	//SYNC PANEL
	        	MyApplication app = (MyApplication)getApplication();
				RelativeLayout layout = (RelativeLayout)findViewById(R.id.RelativeLayout2);
				// simulateItem must be 0 for the query to start. It is set to 1 just before
				// syncPanel, and this method never resets it, so a second sync is ignored until
				// something else clears it.
				if (app.simulateItem == 0) //Proceed only if no other simulation/listener on-going
				{
					String tempSimNumber = app.currentSelectedPanel.sim;
					// Sends a query instead of a mode: keyword "ABC" and code "1234" give "ABC
					// 1234 MOD?:".
					String tempCommandString = app.currentSelectedPanel.keyword + " " + app.currentSelectedPanel.code + " MOD?:";
					// As with mode commands, only an empty sim number skips the query, and in that
					// case simulateItem stays 0.
					if (tempSimNumber.length () > 0 && tempCommandString.length () > 0)
					{
						app.simulateItem = 1;
						syncPanel (layout, tempSimNumber, tempCommandString);
					}
				}
	            ret = true;
	    }
	    else {
	        	// Any other item, such as the home button, is passed on to the superclass, whose
	        	// answer is returned.
	        	ret = super.onOptionsItemSelected(item);
	    }
	    return ret;
	}
}
