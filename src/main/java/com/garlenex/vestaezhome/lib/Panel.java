/*
 * Holds one alarm panel's configuration as a serializable object: its name, SIM number, mode,
 * access code, keyword, six PIN users, alarm timings, six reporting slots, thirty device slots and
 * the automation rules. init() fills only the fields that are still null, so it works on a new
 * object and on one read back with fields missing, and it leaves loaded values alone. Each nested
 * settings class sets its own defaults in its constructor. When haSettings does not hold 20 rules,
 * a 20-rule array replaces it, with the old rules copied to the front.
 */
package com.garlenex.vestaezhome.lib;

import java.io.Serializable;

public class Panel implements Serializable {
	/**
	 * Changing this value makes Panels serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 11200001L;

	public String name;
	public String sim;
	public String mode;
	public String code;
	public String keyword;
	public PinUser pinUsers[];
	public AlarmSettings alarmSettings;
	public ReportingSettings reportingSettings[];
	public DeviceSettings deviceSettings[];
	public HASettingsRule haSettings[];

	public Panel() {
		init();
	}

	public void init() {
		if (name == null) {
			name = "";
		}
		if (sim == null) {
			sim = "";
		}
		if (mode == null) {
			mode = "D";
		}
		if (code == null) {
			code = "1234";
		}
		if (keyword == null) {
			keyword = "PROG";
		}
		if (pinUsers == null) {
			pinUsers = new PinUser[6];
			for (int i = 0; i < 6; i++) {
				pinUsers[i] = new PinUser();
			}
			// Only slot 0 gets preset values. Its PIN copies the panel code as it stands here, so
			// a code set before init() is kept, and otherwise the PIN is "1234".
			pinUsers[0].name = "user1";
			pinUsers[0].code = code;
		}
		if (alarmSettings == null) {
			alarmSettings = new AlarmSettings();
		}
		if (reportingSettings == null) {
			reportingSettings = new ReportingSettings[6];
			for (int i = 0; i < 6; i++) {
				reportingSettings[i] = new ReportingSettings();
			}
		}
		if (deviceSettings == null) {
			deviceSettings = new DeviceSettings[30];
			for (int i = 0; i < 30; i++) {
				deviceSettings[i] = new DeviceSettings();
			}
		}
		// A fresh panel first gets 6 rules here, and the length check below then widens the array
		// to 20. New panels therefore end up with rules indexed "1" to "20".
		if (haSettings == null) {
			haSettings = new HASettingsRule[6];
			for (int i = 0; i < 6; i++) {
				haSettings[i] = new HASettingsRule(String.valueOf(i + 1));
			}
		}
		// Example: an older object holding 6 rules gets a 20-slot array. Slots 0–5 hold its old
		// rules, and slots 6–19 hold fresh rules indexed "7" to "20".
		if (haSettings.length != 20) {
			HASettingsRule temp[] = new HASettingsRule[20];
			for (int i = 0; i < 20; i++) {
				temp[i] = new HASettingsRule(String.valueOf(i + 1));
			}
			System.arraycopy(haSettings, 0, temp, 0, haSettings.length);
			haSettings = temp;
		}

	}

	@Override
	public String toString() {
		// Only the name is returned, so an unnamed panel renders as an empty string.
		return name;
	}

	static class PinUser implements Serializable {
		String name;
		String code;

		public PinUser() {
			name = "";
			code = "";
		}
	}

	static class AlarmSettings implements Serializable {
		String exitDelayTimer;
		String exitDelayVolume;
		String entryDelayTimer;
		String entryDelayVolume;
		String alarmLength;
		String doorChimeVolume;
		String jammingFunction;
		String highTempAlarmEnabled;
		String highTempAlarm;
		String lowTempAlarmEnabled;
		String lowTempAlarm;

		public AlarmSettings() {
			init();
		}

		public void init() {
			exitDelayTimer = "30";
			exitDelayVolume = "1";
			entryDelayTimer = "20";
			entryDelayVolume = "1";
			alarmLength = "3";
			doorChimeVolume = "0";
			jammingFunction = "0";
			highTempAlarmEnabled = "0";
			highTempAlarm = "040";
			lowTempAlarmEnabled = "0";
			lowTempAlarm = "105";
		}
	}

	static class ReportingSettings implements Serializable {
		String phoneNumber;
		String type;
		String events;
		String accountNumber;

		public ReportingSettings() {
			init();
		}

		public void init() {
			phoneNumber = "";
			type = "s";
			events = "a";
			accountNumber = "";
		}
	}

	static class DeviceSettings implements Serializable {
		String attribute;
		String name;
		String type;

		public DeviceSettings() {
			init();
		}

		public void init() {
			attribute = "0";
			name = "";
			type = "";
		}
	}

	static class HASettingsRule implements Serializable {
		String pssChannel, switchStatus, duration, action, param, index;

		/**
		 * index is the rule's 1-based position as text, and init() uses it to choose the presets.
		 */
		public HASettingsRule(String index) {
			pssChannel = "";
			switchStatus = "";
			duration = "";
			action = "";
			param = "";
			this.index = index;
			init();
		}

		public void init() {
			// Only indexes "1" to "7" get presets. Rules 1–3 share one preset, and rules 4–7
			// differ in channel or param. Any other index keeps the empty strings set by the
			// constructor.
			if (index.equalsIgnoreCase("1") || index.equalsIgnoreCase("2")
					|| index.equalsIgnoreCase("3")) {
				action = "0";
				pssChannel = "1";
				switchStatus = "0";
				duration = "0";
				param = "0";
			} else if (index.equalsIgnoreCase("4")) {
				action = "0";
				pssChannel = "2";
				switchStatus = "0";
				duration = "0";
				param = "050";
			} else if (index.equalsIgnoreCase("5")) {
				action = "0";
				pssChannel = "3";
				switchStatus = "0";
				duration = "0";
				param = "105";
			} else if (index.equalsIgnoreCase("6")) {
				action = "0";
				pssChannel = "4";
				switchStatus = "0";
				duration = "0";
				param = "0900";
			} else if (index.equalsIgnoreCase("7")) {
				action = "0";
				pssChannel = "4";
				switchStatus = "0";
				duration = "0";
				param = "0";
			}
		}
	}
}
