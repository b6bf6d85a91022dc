/*
 * Tests how replies from the panel update the selected panel and its storage. It covers replies to
 * each query, messages that must change nothing, the spinner translations for alarm rows, and the
 * upgrade of stored panels when the app starts. Replies are delivered through receive(), as the
 * phone would deliver them.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** Replies from the panel and the rules under them. */
public class RepliesTest extends AppTestBase {

	@Test
	public void deviceReplyStoresRedrawsAndEndsWait() {
		DeviceSettingsMainActivity screen = start(DeviceSettingsMainActivity.class);
		View editor = screen.findViewById(R.id.linearLayout9);
		type(editor, R.id.editText1, "Hall");
		menu(screen, R.id.action_bar_save);
		assertTrue(app.blockUI);
		// "3,2,Door,5" goes to device index 2 with attribute 2, name Door and type 5; "4,0,Gate,1"
		// goes to index 3.
		receive(SIM, "PROG 1234 Confirm DEV?:3,2,Door,5;4,0,Gate,1");
		assertEquals("Door", panel.deviceSettings[2].name);
		assertEquals("1", stored().get(0).deviceSettings[3].type);
		assertFalse(app.blockUI);
		assertNull(screen.findViewById(R.id.textView1));
		select(screen.findViewById(R.id.linearLayout9), R.id.spinner1, 2);
		// The type label shows the stored type of the chosen device, here 5 from the reply.
		assertEquals("Type 5", ((TextView) screen.findViewById(R.id.textView5)).getText().toString());
	}

	@Test
	public void alarmAndReportingRepliesFillTheirFields() {
		// No screen is open, yet each reply is still written into the panel and stored.
		receive(SIM, "PROG 1234 Confirm CFG?:10,2,40,3,5,1,1");
		receive(SIM, "PROG 1234 Confirm HAT?:1,045,1,101");
		// An RPT entry without '@' gets an empty account and the whole field as phone;
		// "12@5550888" splits at position 2 into account 12 and phone 5550888.
		receive(SIM, "PROG 1234 Confirm RPT?:1,5550777,V,S;2,12@5550888,C,X");
		Panel.AlarmSettings a = stored().get(0).alarmSettings;
		assertEquals("10,2,40,3,5,1,1", String.join(",", a.exitDelayTimer, a.exitDelayVolume, a.entryDelayTimer,
				a.entryDelayVolume, a.alarmLength, a.doorChimeVolume, a.jammingFunction));
		assertEquals("1,045,1,101", String.join(",", a.highTempAlarmEnabled, a.highTempAlarm, a.lowTempAlarmEnabled, a.lowTempAlarm));
		Panel.ReportingSettings r = panel.reportingSettings[1];
		assertEquals("12 5550888 C X", r.accountNumber + " " + r.phoneNumber + " " + r.type + " " + r.events);
		assertEquals("", panel.reportingSettings[0].accountNumber);
		assertEquals("5550777", panel.reportingSettings[0].phoneNumber);
	}

	@Test
	public void otherMessagesChangeNothing() {
		// Each message differs from a valid reply in one part: sender, code, leading word, missing
		// Confirm, unknown query. None of them changes the mode or writes the file.
		receive("5559999", "PROG 1234 Confirm MOD?:A");
		receive(SIM, "PROG 9999 Confirm MOD?:A");
		receive(SIM, "OTHER 1234 Confirm MOD?:A");
		receive(SIM, "PROG 1234 MOD?:A");
		receive(SIM, "PROG 1234 Confirm XYZ?:A");
		assertEquals("D", panel.mode);
		assertNull(LocalPersistence.readObjectFromFile(app, MyApplication.OBJECT_FILE_PANELS));
		// "2,2222" has too few fields and "x" is no number, so user 2 keeps its empty code.
		receive(SIM, "PROG 1234 Confirm PIN?:9,1111,x;2,2222;x,3333,y");
		// Entry 0 maps to index -1, which is no entry, so device 1 is untouched.
		receive(SIM, "PROG 1234 Confirm DEV?:0,1,Door,5");
		assertEquals("", panel.pinUsers[1].code);
		assertEquals("", panel.deviceSettings[0].name);
	}

	@Test
	public void translateEachKindOfRow() {
		String[] timers = app.getResources().getStringArray(R.array.alarm_settings_delay_timer_spinner_array);
		String[] volumes = app.getResources().getStringArray(R.array.alarm_settings_delay_volume_spinner_array);
		String[] temperatures = app.getResources().getStringArray(R.array.alarm_settings_temperature_spinner_array);
		// Rows 0, 2 and 4 send the timer entry itself, position 3 being "30"; "35" is in no entry,
		// so it falls back to 0.
		assertEquals("30", app.translateSpinnerIndexToSmsString(0, timers, 3));
		assertEquals(3, app.translateSmsStringToSpinnerIndex(2, timers, "30", null));
		assertEquals(0, app.translateSmsStringToSpinnerIndex(4, timers, "35", null));
		// Volume rows send the position; "4" matches no position of the volume array, so it reads
		// back as 0.
		assertEquals("2", app.translateSpinnerIndexToSmsString(1, volumes, 2));
		assertEquals(3, app.translateSmsStringToSpinnerIndex(6, volumes, "3", null));
		assertEquals(0, app.translateSmsStringToSpinnerIndex(5, volumes, "4", null));
		// For rows 7 and up the passed array is ignored: position 56 sends the temperature code
		// "105" from another array. An enabled flag of "0" selects Disable, and an unknown code
		// reads back as position 1.
		assertEquals("0", app.translateSpinnerIndexToSmsString(7, temperatures, 0));
		assertEquals("105", app.translateSpinnerIndexToSmsString(8, temperatures, 56));
		assertEquals(56, app.translateSmsStringToSpinnerIndex(8, temperatures, "105", "1"));
		assertEquals(0, app.translateSmsStringToSpinnerIndex(7, temperatures, "105", "0"));
		assertEquals(1, app.translateSmsStringToSpinnerIndex(9, temperatures, "999", "1"));
	}

	@Test
	public void startInitsStoredPanelsAndEmptyStorageGivesNoPanels() {
		assertNull(LocalPersistence.readObjectFromFile(app, MyApplication.OBJECT_FILE_PANELS));
		app.onCreate();
		assertTrue(app.panels.isEmpty());

		Panel old = new Panel();
		old.name = "Old";
		// A panel as an older version stored it: 6 HA rules and no alarm settings.
		old.haSettings = Arrays.copyOf(old.haSettings, 6);
		old.haSettings[0].param = "7";
		old.alarmSettings = null;
		LocalPersistence.writeObjectToFile(app, new ArrayList<Panel>(Arrays.asList(old)), MyApplication.OBJECT_FILE_PANELS);
		// onCreate's init pass grows the rules to 20, keeps rule 1's value, numbers the new ones
		// up to "20", and creates alarm settings with their defaults.
		app.onCreate();
		Panel read = app.panels.get(0);
		assertEquals("Old", read.name);
		assertEquals(20, read.haSettings.length);
		assertEquals("7", read.haSettings[0].param);
		assertEquals("20", read.haSettings[19].index);
		assertEquals("040", read.alarmSettings.highTempAlarm);
	}
}
