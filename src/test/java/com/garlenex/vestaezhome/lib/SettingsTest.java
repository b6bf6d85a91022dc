/*
 * Tests the settings screens that the panel screen opens: PIN users, alarm settings, reporting,
 * devices and HA rules. Each test picks an entry in the top spinner (RelativeLayout9), edits the
 * entry's fields in the editor (linearLayout9) and saves from the action bar. It then checks the
 * exact SMS sent, the panel fields changed and, for some, the stored file. Rejected input shows a
 * warning and sends nothing. Tests that send more than once end the wait with timeout() before
 * each further send.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The settings screens that PanelActivity opens. */
public class SettingsTest extends AppTestBase {

	/** Opens a settings screen as the user does, with its button on the panel screen. */
	<T extends Activity> T open(int buttonId, Class<T> type) throws Exception {
		// Going through the panel screen checks that the button starts the right screen before the
		// screen is started directly.
		PanelActivity panelScreen = start(PanelActivity.class);
		panelScreen.findViewById(buttonId).performClick();
		assertEquals(type, next(panelScreen));
		return start(type);
	}

	static View editor(Activity activity) {
		return activity.findViewById(R.id.linearLayout9);
	}

	static int selected(View root, int spinnerId) {
		return ((Spinner) root.findViewById(spinnerId)).getSelectedItemPosition();
	}

	@Test
	public void pinUserSaveSendsPinuAndChangesCode() throws Exception {
		PinSettingsMainActivity screen = open(R.id.Button01, PinSettingsMainActivity.class);
		assertEquals("user1", ((EditText) editor(screen).findViewById(R.id.editText1)).getText().toString());
		type(editor(screen), R.id.editText1, "Ann");
		type(editor(screen), R.id.editText2, "4321");
		menu(screen, R.id.action_bar_save);
		// Saving user 1 sends PINU with the entry number, new code and name, and also makes the
		// new code the panel's code.
		assertEquals(SIM + ": PROG 1234 PINU:1,4321,Ann", sent());
		assertEquals("Ann", panel.pinUsers[0].name);
		assertEquals("4321", panel.code);
	}

	void rejected(Activity screen, int position, String text1, String text2, int warning) {
		// The last SMS is kept so the check below shows that a rejected save sent nothing new.
		String before = sent();
		// Resetting toastTime lets the warning show even if a toast came just before.
		app.toastTime = 0;
		select(screen.findViewById(R.id.RelativeLayout9), R.id.spinner1, position);
		type(editor(screen), R.id.editText1, text1);
		if (text2 != null) {
			type(editor(screen), R.id.editText2, text2);
		}
		menu(screen, R.id.action_bar_save);
		assertEquals(string(warning), toast());
		assertEquals(before, sent());
	}

	@Test
	public void pinRulesAndOldCredentialsInCommand() {
		PinSettingsMainActivity screen = start(PinSettingsMainActivity.class);
		// User 1 needs a name; for user 2, a two-digit code is rejected but an empty code is sent
		// as an empty field.
		rejected(screen, 0, "", "1234", R.string.toast_edittext_warning6);
		rejected(screen, 1, "Bob", "12", R.string.toast_edittext_warning2);
		type(editor(screen), R.id.editText2, "");
		menu(screen, R.id.action_bar_save);
		assertEquals(SIM + ": PROG 1234 PINU:2,,Bob", sent());
		timeout();
		// Position 4 edits the keyword and position 5 the code; an empty keyword and a two-digit
		// code are rejected.
		rejected(screen, 4, "", null, R.string.toast_edittext_warning4);
		type(editor(screen), R.id.editText1, "NEWKEY");
		menu(screen, R.id.action_bar_save);
		assertEquals(SIM + ": PROG 1234 PINK:NEWKEY", sent());
		timeout();
		rejected(screen, 5, "12", null, R.string.toast_edittext_warning2);
		type(editor(screen), R.id.editText1, "9999");
		menu(screen, R.id.action_bar_save);
		// After PINK, the new keyword replaces the leading PROG, while the stored code 1234 still
		// goes with PINC, and the new code then becomes the panel's code.
		assertEquals(SIM + ": NEWKEY 1234 PINC:9999", sent());
		assertEquals("9999", panel.code);
	}

	@Test
	@Config(qualifiers = "de")
	public void germanDefaultNameReplacesOnlyUser1Default() {
		// In German with this customer value, only user 1's default name is translated; a name the
		// user set is kept.
		app.customer_sel = 2;
		panel.pinUsers[1].name = "Bob";
		PinSettingsMainActivity screen = start(PinSettingsMainActivity.class);
		assertEquals("Benutzer 1", panel.pinUsers[0].name);
		select(screen.findViewById(R.id.RelativeLayout9), R.id.spinner1, 1);
		assertEquals("Bob", ((EditText) editor(screen).findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void pinSyncReplyFillsUsers() {
		PinSettingsMainActivity screen = start(PinSettingsMainActivity.class);
		menu(screen, R.id.menu_sync);
		assertEquals(SIM + ": PROG 1234 PIN?:", sent());
		receive(SIM, "PROG 1234 Confirm PIN?:1,1234,user1;2,8888,Bob");
		assertEquals("Bob", panel.pinUsers[1].name);
		// User 2's code from the reply fills the code field.
		select(screen.findViewById(R.id.RelativeLayout9), R.id.spinner1, 1);
		assertEquals("8888", ((EditText) editor(screen).findViewById(R.id.editText2)).getText().toString());
	}

	static Spinner row(Activity screen, int index) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// getChildAt counts the rows now on screen, not list positions, so after a scroll index 0
		// is the first visible row.
		return (Spinner) list.getChildAt(index).findViewById(R.id.spinner1);
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void alarmSettingsSendCfgaAndHata() throws Exception {
		AlarmSettingsMainListActivity screen = open(R.id.Button02, AlarmSettingsMainListActivity.class);
		assertEquals(3, row(screen, 0).getSelectedItemPosition());
		// The first row starts at position 3 ("30"); position 4 sends 40. CFGA and HATA go in one
		// SMS, joined by ';'.
		row(screen, 0).setSelection(4);
		idle();
		menu(screen, R.id.action_bar_save);
		assertEquals(SIM + ": PROG 1234 CFGA:40,1,20,1,3,0,0;HATA:0,040,0,105", sent());
		assertEquals("40", panel.alarmSettings.exitDelayTimer);
	}

	@Test
	public void alarmSettingsSaveRowsScrolledOutOfView() {
		AlarmSettingsMainListActivity screen = start(AlarmSettingsMainListActivity.class);
		row(screen, 0).setSelection(4);
		idle();
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// On a short screen the list is scrolled so rows 0 and 8 are not both shown; the save
		// still sends row 0's 40 and the low temperature from the last visible row.
		list.setSelection(8);
		idle();
		assertTrue(list.getFirstVisiblePosition() > 0);
		row(screen, list.getChildCount() - 1).setSelection(20);
		idle();
		menu(screen, R.id.action_bar_save);
		// Choosing a low temperature also enables it, so HATA changes from 0,105 to 1,031.
		assertEquals(SIM + ": PROG 1234 CFGA:40,1,20,1,3,0,0;HATA:0,040,1,031", sent());
	}

	@Test
	@Config(qualifiers = "h1200dp")
	public void temperaturesStayFourApartAndDisableKeepsThreshold() {
		AlarmSettingsMainListActivity screen = start(AlarmSettingsMainListActivity.class);
		// With the low temperature at position 20 (031), position 17 for the high one is refused
		// with a warning and reset to Disable, while 16 (035) is accepted.
		row(screen, 8).setSelection(20);
		idle();
		row(screen, 7).setSelection(17);
		idle();
		assertEquals(string(R.string.toast_temp_warning), toast());
		assertEquals(0, row(screen, 7).getSelectedItemPosition());
		row(screen, 7).setSelection(16);
		idle();
		menu(screen, R.id.action_bar_save);
		assertTrue(sent().endsWith("HATA:1,035,1,031"));
		timeout();
		// Disabling the high temperature sends 0 but keeps its threshold 035.
		row(screen, 7).setSelection(0);
		idle();
		menu(screen, R.id.action_bar_save);
		assertTrue(sent().endsWith("HATA:0,035,1,031"));
	}

	@Test
	public void reportingSendsRptn() throws Exception {
		ReportingSettingsMainActivity screen = open(R.id.Button03, ReportingSettingsMainActivity.class);
		// Entry 2 with type position 2 (C), account 12 and events position 1 (S) gives
		// 2,12@5550777,C,S.
		select(screen.findViewById(R.id.RelativeLayout9), R.id.spinner1, 1);
		type(editor(screen), R.id.editText1, "5550777");
		select(editor(screen), R.id.spinner1, 2);
		type(editor(screen), R.id.editText4, "12");
		select(editor(screen), R.id.spinner2, 1);
		menu(screen, R.id.action_bar_save);
		assertEquals(SIM + ": PROG 1234 RPTN:2,12@5550777,C,S", sent());
		assertEquals("C", panel.reportingSettings[1].type);
	}

	@Test
	public void onlyTypesCAndDCarryAccount() {
		ReportingSettingsMainActivity screen = start(ReportingSettingsMainActivity.class);
		type(editor(screen), R.id.editText1, "5550777");
		type(editor(screen), R.id.editText4, "12");
		// Type positions 0 to 3 send S, V, C and D; only C and D put the account and '@' before
		// the phone.
		String[] expected = {"1,5550777,S,A", "1,5550777,V,A", "1,12@5550777,C,A", "1,12@5550777,D,A"};
		for (int type = 0; type < 4; type++) {
			select(editor(screen), R.id.spinner1, type);
			menu(screen, R.id.action_bar_save);
			assertEquals(SIM + ": PROG 1234 RPTN:" + expected[type], sent());
			timeout();
		}
	}

	@Test
	public void editDeviceSendsDeve() throws Exception {
		panel.deviceSettings[2].type = "1";
		DeviceSettingsMainActivity screen = open(R.id.Button04, DeviceSettingsMainActivity.class);
		// spinner2 is disabled for device 1 and enabled for device 3, whose type was set to "1"
		// above.
		assertFalse(editor(screen).findViewById(R.id.spinner2).isEnabled());
		select(editor(screen), R.id.spinner1, 2);
		assertTrue(editor(screen).findViewById(R.id.spinner2).isEnabled());
		type(editor(screen), R.id.editText1, "Door");
		select(editor(screen), R.id.spinner2, 1);
		menu(screen, R.id.action_bar_save);
		// DEVE carries the device number, the spinner2 position and the name, and the name is
		// stored.
		assertEquals(SIM + ": PROG 1234 DEVE:3,1,Door", sent());
		assertEquals("Door", stored().get(0).deviceSettings[2].name);
	}

	@Test
	public void deviceDeleteSirenPssAndCaptureCommands() {
		panel.deviceSettings[2].name = "Door";
		DeviceSettingsMainActivity screen = start(DeviceSettingsMainActivity.class);
		select(editor(screen), R.id.spinner1, 2);
		editor(screen).findViewById(R.id.button1).performClick();
		// Confirming the delete sends DEVD with the device number and clears its name.
		answer(true, null);
		assertEquals(SIM + ": PROG 1234 DEVD:3", sent());
		assertEquals("", panel.deviceSettings[2].name);
		timeout();
		View top = screen.findViewById(R.id.RelativeLayout9);
		// Top-spinner menus 1 and 2 each send one letter for each spinner2 position: T, C, E, L
		// for the first and 1, 0, L for the second.
		String[][] menus = {{"TCEL", "SRTX:%s,1"}, {"10L", "PSSX:2,%s"}};
		for (int m = 0; m < 2; m++) {
			select(top, R.id.spinner1, m + 1);
			select(editor(screen), R.id.spinner1, 1);
			for (int i = 0; i < menus[m][0].length(); i++) {
				select(editor(screen), R.id.spinner2, i);
				menu(screen, R.id.action_bar_save);
				assertEquals(SIM + ": PROG 1234 " + String.format(menus[m][1], menus[m][0].charAt(i)), sent());
				timeout();
			}
		}
		// Menu 3 with spinner2 at position 4 sends 5 as the last field.
		select(top, R.id.spinner1, 3);
		select(editor(screen), R.id.spinner1, 1);
		select(editor(screen), R.id.spinner2, 4);
		menu(screen, R.id.action_bar_save);
		assertEquals(SIM + ": PROG 1234 RQMD:2,5", sent());
	}

	@Test
	public void haRuleSendsHarnWithTemperature() throws Exception {
		HASettingsMainActivity screen = open(R.id.Button05, HASettingsMainActivity.class);
		select(screen.findViewById(R.id.RelativeLayout9), R.id.spinner1, 3);
		select(editor(screen), R.id.spinner0, 1);
		// The temperature spinner starts at 0; position 5 sends 045 for rule 4 and stores it as
		// the rule's parameter.
		assertEquals(0, selected(editor(screen), R.id.spinner4));
		select(editor(screen), R.id.spinner4, 5);
		menu(screen, R.id.action_bar_save);
		assertEquals(SIM + ": PROG 1234 HARN:4,G,045,P,2,0,0", sent());
		assertEquals("045", panel.haSettings[3].param);
	}

	@Test
	public void haLettersTemperatureTimeAndCheckboxes() {
		panel.haSettings[5].param = "0715";
		panel.haSettings[0].duration = "7"; // in no duration array: the first duration is shown
		HASettingsMainActivity screen = start(HASettingsMainActivity.class);
		// Actions A, H and D send parameter 0. G and L send their temperatures, T the stored time
		// 0715, and rule 7 sends 5 with checkboxes 1 and 3 set.
		String[] expected = {"1,A,0,P,1", "2,H,0,P,1", "3,D,0,P,1", "4,G,050,P,2", "5,L,105,P,3", "6,T,0715,P,4",
				"7,E,5,P,4"};
		for (int rule = 0; rule < 7; rule++) {
			select(screen.findViewById(R.id.RelativeLayout9), R.id.spinner1, rule);
			select(editor(screen), R.id.spinner0, 1);
			if (rule == 6) {
				((CheckBox) editor(screen).findViewById(R.id.checkBox1)).setChecked(true);
				((CheckBox) editor(screen).findViewById(R.id.checkBox3)).setChecked(true);
			}
			menu(screen, R.id.action_bar_save);
			// Every rule ends in 0,0, so rule 1 with its stored duration of 7 sends the first
			// duration as 0.
			assertEquals(SIM + ": PROG 1234 HARN:" + expected[rule] + ",0,0", sent());
			timeout();
		}
	}

	@Test
	public void haSyncReplyFillsRules() {
		HASettingsMainActivity screen = start(HASettingsMainActivity.class);
		menu(screen, R.id.menu_sync);
		assertEquals(SIM + ": PROG 1234 HAR?:", sent());
		// simulateItem is 14 during the HAR?: wait and back to 0 after the reply.
		assertEquals(14, app.simulateItem);
		receive(SIM, "PROG 1234 Confirm HAR?:1,A,0,P,1,1,5;2,H,0,P,1,0,0");
		assertEquals("A", panel.haSettings[0].action);
		assertEquals("H", panel.haSettings[1].action);
		// The editor, still on rule 1, shows the values from the reply's first entry.
		assertEquals(1, selected(editor(screen), R.id.spinner0));
		assertEquals(1, selected(editor(screen), R.id.spinner2));
		assertEquals(5, selected(editor(screen), R.id.spinner3));
		assertEquals(0, app.simulateItem);
		assertFalse(app.blockUI);
		assertNull(screen.findViewById(R.id.textView1));
	}
}
