/*
 * Base activity for screens that send SMS commands to a panel: it lays a progress wheel over a
 * caller-given layout and swallows every touch while app.blockUI is set. sendSMS_Command and
 * syncPanel both set the flag, attach the wheel, set a timeout (15 s or 60 s) and pass the text,
 * passed through sms_encrypt for customer_sel 11 or 13, to app.sendSMS. smsUIDone removes the
 * wheel, clears originatorActivity and the timer callback; it leaves blockUI alone, so its caller
 * clears that flag, as ReportingSettingsMainActivity.onPause does. recreateUI is an empty hook for
 * subclasses.
 */
package com.garlenex.vestaezhome.lib;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class SMS_Activity extends SherlockActivity {
    /**
     * Layout the wheel was last added to; set only by the two send methods, so smsUIDone needs one
     * of them to have run first.
     */
    private RelativeLayout currentLayout;
    private View progressWheel;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {       
        super.onCreate(savedInstanceState);
        
    	LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Inflated once with no parent; FILL_PARENT size plus CENTER_IN_PARENT lets it cover and
    	// center within whatever RelativeLayout it is added to.
    	progressWheel = inflater.inflate(R.layout.custom_progress_wheel, null);
    	LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    	
    	params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    	progressWheel.setLayoutParams(params);    	
    }

    public void recreateUI() {
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        MyApplication  app = (MyApplication) getApplication();
        
        if (!app.blockUI) {
            return super.dispatchTouchEvent(ev);
        }
        else {
            // Returns true here, so the touch counts as consumed and never reaches the views.
            return app.blockUI;
        }
    }
        
    public void smsUIDone() {
        currentLayout.removeView(progressWheel);
        
       	MyApplication  app = (MyApplication) getApplication();       	
       	app.originatorActivity = null;
		app.mHandlerTime.removeCallbacks(app.timerRun);
		app.simulateItem = 0;
    }
    
    public void setProgressWheelText(String command) {
    	TextView textView = (TextView) progressWheel.findViewById(R.id.textView1);
    	textView.setText(command);
    }
    
    /**
     * Applied only when the title is one of the two names below. The command is split on spaces;
     * each digit d of the second token becomes encrypt_key[d + r1], then key[r1] and key[r2]
     * follow, with r1 and r2 random from 0 to 9. Example: token "12", r1 = 3, r2 = 5 gives key[4],
     * key[5], key[3], key[5]. For digits the index stays within 0 to 18.
     */
    String sms_encrypt(String command) {
    	String encrypt = "";

    	String deviceName = getTitle().toString();
    	if (deviceName.equals("Connect2Alarm") || deviceName.equals("SiHAWO Alarmanlage SA2900+")) {     		
    		char encrypt_key[] = "KEY_PLACEHOLDER_0000".toCharArray();
        	
    		String[] split_str = command.split(" ");
        	int r1_rand = (int) (Math.random() * 10);
        	int r2_rand = (int) (Math.random() * 10);
        	
        	char[] c_array = split_str[1].toCharArray();
        	for (int i = 0; i < c_array.length; i++) {
        		encrypt += (encrypt_key[c_array[i] - 48 + r1_rand]);
        	}
        	encrypt += encrypt_key[r1_rand];
        	encrypt += encrypt_key[r2_rand];
        	
        	// For a PINU token the second comma field is encoded the same way with fresh random
        	// values, then the result is rebuilt as first field, encoded field and, if present,
        	// the third field.
        	if (split_str[2].contains("PINU")) {
        		String encrypt1 = "";
        		
        		String[] split_str1 = split_str[2].split(",");
        		r1_rand = (int) (Math.random() * 10);
            	r2_rand = (int) (Math.random() * 10);
    	    	c_array = split_str1[1].toCharArray();
        		for (int i = 0; i < c_array.length; i++) {
            		encrypt1 += (encrypt_key[c_array[i] - 48 + r1_rand]);
            	}
    	    	encrypt1 += encrypt_key[r1_rand];
            	encrypt1 += encrypt_key[r2_rand];
            	
            	encrypt = split_str[0] + " " + encrypt + " " + split_str1[0] + "," + encrypt1 + ",";
            	if (split_str1.length > 2) {
            		encrypt += split_str1[2];
            	}        		
        	}
        	else {	
        		// Otherwise the result is the first token, the encoded code and the third token
        		// unchanged.
        		encrypt = split_str[0] + " " + encrypt + " " + split_str[2];
        	}
    	}
    	else {
    		encrypt = command;
    	}
		return encrypt;
	}
    
	public void sendSMS_Command(RelativeLayout layout, String phoneNo, String command) {
		MyApplication  app = (MyApplication) getApplication();
		app.blockUI = true;
		currentLayout = layout;
		
    	TextView textView = (TextView) progressWheel.findViewById(R.id.textView1);
    	textView.setText(com.garlenex.vestaezhome.lib.R.string.progressive_wheel_sending_command);
		
        layout.addView(progressWheel);

       	// Ordinary commands get a 15 s timeout; syncPanel below allows 60 s.
       	app.blockUI_Timeout = 15000*1; //15 sec
        
        String encrypt = command;
        if ((app.customer_sel == 11) || (app.customer_sel == 13)) {
        	encrypt = sms_encrypt(command);
        }
        app.sendSMS(this, phoneNo, encrypt);
	}
	
	public void syncPanel(RelativeLayout layout, String phoneNo, String command) {
		MyApplication  app = (MyApplication) getApplication();
		app.blockUI = true;
		currentLayout = layout;
		
    	TextView textView = (TextView) progressWheel.findViewById(R.id.textView1);
    	textView.setText(com.garlenex.vestaezhome.lib.R.string.syncing);
				
        layout.addView(progressWheel);

        String encrypt = command;
        if ((app.customer_sel == 11) || (app.customer_sel == 13)) {
        	encrypt = sms_encrypt(command);
        }
        
       	app.blockUI_Timeout = 1000*60; //60 sec
		app.sendSMS(this, phoneNo, encrypt);
	}	
}
