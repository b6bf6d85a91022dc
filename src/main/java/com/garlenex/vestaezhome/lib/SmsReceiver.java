/*
 * Handles incoming SMS broadcasts: it joins the bodies of all PDUs in the intent and, if the first
 * part's sender matches the selected panel's SIM and the text looks like a confirmation reply,
 * strips line breaks and whitespace and passes the text from its three-letter tag onward to
 * app.receiveSyncMessage.
 */
package com.garlenex.vestaezhome.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //---get the SMS message passed in---
        Bundle bundle = intent.getExtras();        
        SmsMessage[] msgs = null;
        String str = "";
   		MyApplication  app = (MyApplication) context.getApplicationContext();
        
        if (bundle != null)
        {
            //---retrieve the SMS message received---
            Object[] pdus = (Object[]) bundle.get("pdus");
            // A long message can arrive as several PDUs; their bodies are joined in order into
            // str.
            msgs = new SmsMessage[pdus.length];            
            String phoneNumber = null;
            for (int i=0; i<msgs.length; i++){
                msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
                str += msgs[i].getMessageBody().toString();
                
                if (i == 0) { // Sender of the first message part
                	phoneNumber = msgs[i].getOriginatingAddress();
                }
            }
            
            // Needs at least 6 characters and a sender; PhoneNumberUtils.compare matches loosely,
            // so different formats of the same number can match.
            if (str.length() >= 6 && phoneNumber != null &&
                PhoneNumberUtils.compare(phoneNumber, app.currentSelectedPanel.sim)) {
                // Every condition must hold: Confirm or Conferma, the "?:" marker, the panel's
                // code and keyword, and one of the seven tags MOD, CFG, HAT, PIN, RPT, DEV or HAR.
                if ((str.contains("Confirm") == true || str.contains("Conferma") == true) && 
                    (str.contains("?:") == true) && 
                    (str.contains(app.currentSelectedPanel.code) == true) &&
                    (str.contains(app.currentSelectedPanel.keyword) == true) &&
                    ((str.contains("MOD?:") == true) ||
                     (str.contains("CFG?:") == true) ||
                     (str.contains("HAT?:") == true) ||
                     (str.contains("PIN?:") == true) ||
                     (str.contains("RPT?:") == true) ||
                     (str.contains("DEV?:") == true) ||
                     (str.contains("HAR?:") == true))
                    ) {
                	char ctrlM = 0x0D;
                	String msg = str.replace(String.valueOf(ctrlM), ""); //remove [0D]
                	char ctrlJ = 0x0A;
                	msg = msg.replace(String.valueOf(ctrlJ), ""); //remove [0A]
                	// With all whitespace gone, the tag sits directly before the first "?:".
                	msg = msg.replaceAll("\\s", ""); //remove spaces..
                	
                    // Example: "Confirm K 1234 RPT?: 1,X" becomes "ConfirmK1234RPT?:1,X"; the
                    // first "?:" minus 3 points at "RPT", so "RPT?:1,X" is passed on.
                    int idxCFG = msg.indexOf("?:") - 3; // start of the three-letter command before "?:"
                    msg = msg.substring(idxCFG);
                    
                    app.receiveSyncMessage(msg);
                }
            }            
        }                         
    }
}
