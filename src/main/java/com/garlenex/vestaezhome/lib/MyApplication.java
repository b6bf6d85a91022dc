package com.garlenex.vestaezhome.lib;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * State shared by every screen: the saved panels, the one being worked on, and the SMS exchange
 * that blocks the UI until the panel replies or blockUI_Timeout runs out.
 */
public class MyApplication extends Application {
	/**
	 * Tests read and write the same file through this name, so renaming it moves where the panels
	 * are kept.
	 */
	public static final String OBJECT_FILE_PANELS = "panels.dat";

	public ArrayList<Panel> panels;
	public Panel currentSelectedPanel;
	public int edit_panel_sel = -1;
	public int customer_sel;
	public int level_api;
	public int simulateItem;
	public boolean blockUI;
	public int blockUI_Timeout;
	public long toastTime;
	public SMS_Activity originatorActivity;
	/**
	 * Main looper, so timerRun runs on the UI thread, where smsUIDone changes views.
	 */
	public Handler mHandlerTime = new Handler(Looper.getMainLooper());

	// No reply came in time: the wait ends and the screen that sent is freed.
	public Runnable timerRun = new Runnable() {
		@Override
		public void run() {
			blockUI = false;
			if (originatorActivity != null) {
				originatorActivity.smsUIDone();
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate() {
		super.onCreate();
		// Null when nothing has been stored yet; the app then starts with no panels.
		panels = (ArrayList<Panel>) LocalPersistence.readObjectFromFile(this, OBJECT_FILE_PANELS);
		if (panels == null) {
			panels = new ArrayList<Panel>();
		}
		// A panel stored by an older version gets the fields it lacks.
		for (Panel panel : panels) {
			panel.init();
		}
	}

	/**
	 * Sends the command and waits blockUI_Timeout for the reply. The settings screens change
	 * currentSelectedPanel just before they send, so the panels are written to storage here.
	 */
	public void sendSMS(SMS_Activity activity, String phoneNo, String message) {
		originatorActivity = activity;
		SmsManager.getDefault().sendTextMessage(phoneNo, null, message, null, null);
		LocalPersistence.writeObjectToFile(this, panels, OBJECT_FILE_PANELS);
		// Cancelling first makes a second send restart the full wait, instead of being ended early
		// by the first send's timer.
		mHandlerTime.removeCallbacks(timerRun);
		mHandlerTime.postDelayed(timerRun, blockUI_Timeout);
	}

	/**
	 * Stores a reply of the selected panel, such as "MOD?:A" or "PIN?:1,1234,user1;2,5678,user2".
	 * Each entry holds the fields of the command that sets them, in the same order.
	 */
	public void receiveSyncMessage(String msg) {
		// The query is the first five characters, such as "PIN?:". A shorter msg makes substring
		// throw.
		String query = msg.substring(0, 5);
		Panel panel = currentSelectedPanel;
		for (String entry : msg.substring(5).split(";")) {
			// Limit -1 keeps empty fields: "2,,Bob" gives three fields, so an empty PIN still
			// reaches f[2].
			String[] f = entry.split(",", -1);
			int i;
			// An empty reply ("MOD?:" alone) splits to one empty entry and leaves the mode as it
			// was.
			if (query.equals("MOD?:") && entry.length() > 0) {
				panel.mode = entry;
			} else if (query.equals("CFG?:") && f.length >= 7) {
				Panel.AlarmSettings a = panel.alarmSettings;
				a.exitDelayTimer = f[0];
				a.exitDelayVolume = f[1];
				a.entryDelayTimer = f[2];
				a.entryDelayVolume = f[3];
				a.alarmLength = f[4];
				a.doorChimeVolume = f[5];
				a.jammingFunction = f[6];
			} else if (query.equals("HAT?:") && f.length >= 4) {
				Panel.AlarmSettings a = panel.alarmSettings;
				a.highTempAlarmEnabled = f[0];
				a.highTempAlarm = f[1];
				a.lowTempAlarmEnabled = f[2];
				a.lowTempAlarm = f[3];
			} else if (query.equals("PIN?:") && f.length >= 3 && (i = entryIndex(f[0], panel.pinUsers.length)) >= 0) {
				panel.pinUsers[i].code = f[1];
				panel.pinUsers[i].name = f[2];
			} else if (query.equals("RPT?:") && f.length >= 4 && (i = entryIndex(f[0], panel.reportingSettings.length)) >= 0) {
				Panel.ReportingSettings r = panel.reportingSettings[i];
				// The field splits at '@': "12@5550888" gives "12" and "5550888". With no '@', at
				// is -1, the account is empty and the whole field is the number.
				int at = f[1].indexOf('@');
				r.accountNumber = at < 0 ? "" : f[1].substring(0, at);
				r.phoneNumber = f[1].substring(at + 1);
				r.type = f[2];
				r.events = f[3];
			} else if (query.equals("DEV?:") && f.length >= 4 && (i = entryIndex(f[0], panel.deviceSettings.length)) >= 0) {
				panel.deviceSettings[i].attribute = f[1];
				panel.deviceSettings[i].name = f[2];
				panel.deviceSettings[i].type = f[3];
			} else if (query.equals("HAR?:") && f.length >= 7 && (i = entryIndex(f[0], panel.haSettings.length)) >= 0) {
				Panel.HASettingsRule h = panel.haSettings[i];
				h.action = f[1];
				h.param = f[2];
				h.pssChannel = f[4];
				h.switchStatus = f[5];
				h.duration = f[6];
			}
		}
		// Written even when no entry matched.
		LocalPersistence.writeObjectToFile(this, panels, OBJECT_FILE_PANELS);
		if (originatorActivity != null) {
			// Only a screen that sent is released and redrawn.
			blockUI = false;
			originatorActivity.recreateUI();
			originatorActivity.smsUIDone();
		}
	}

	/** The 0-based index of a 1-based entry number, or -1 when it is no entry of the array. */
	private static int entryIndex(String number, int length) {
		try {
			// For example, "3" gives 2, and "9" with length 4 gives -1.
			int i = Integer.parseInt(number) - 1;
			return i < length ? i : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * The SMS value of a spinner position in a row of the alarm settings (0-8), or of the HA
	 * temperature (9). Delay timers and alarm length send the entry itself, volumes and jamming
	 * the position, temperatures the code at that position ("0" for Disable).
	 */
	public String translateSpinnerIndexToSmsString(int row, String[] spinnerArray, int index) {
		// Rows 0, 2 and 4: position 3 of the timer array sends "30".
		if (row == 0 || row == 2 || row == 4) {
			return spinnerArray[index];
		} else if (row >= 7) {
			// Codes come from alarm_settings_temperature_array, not spinnerArray: position 56
			// sends "105".
			return index == 0 ? "0" : getResources().getStringArray(R.array.alarm_settings_temperature_array)[index];
		}
		return String.valueOf(index);
	}

	/** The reverse of translateSpinnerIndexToSmsString; enabled "0" selects Disable. */
	public int translateSmsStringToSpinnerIndex(int row, String[] spinnerArray, String smsValue, String enabled) {
		if (row == 0 || row == 2 || row == 4) {
			// A value not in the array, such as "35", falls back to position 0.
			return Math.max(0, Arrays.asList(spinnerArray).indexOf(smsValue));
		} else if (row >= 7) {
			if ("0".equals(enabled)) {
				return 0;
			}
			int index = Arrays.asList(getResources().getStringArray(R.array.alarm_settings_temperature_array)).indexOf(smsValue);
			// Position 0 is Disable, so a code that is not found (-1) or that matches it gives 1,
			// the first temperature: "999" gives 1.
			return index > 0 ? index : 1;
		}
		// A value that is no position, such as "4" in an array of four entries, gives 0.
		for (int index = 0; index < spinnerArray.length; index++) {
			if (String.valueOf(index).equals(smsValue)) {
				return index;
			}
		}
		return 0;
	}
}
