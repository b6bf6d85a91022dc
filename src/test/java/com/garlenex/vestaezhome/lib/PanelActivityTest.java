/*
 * Tests the panel screen. Mode buttons, with or without a PIN dialog, send a PROG MODE command and
 * highlight the chosen mode at once. Sync sends a MOD?: query whose reply ends the wait and
 * removes the progress text. A timeout or pausing the screen also ends the wait. For some
 * customers, codes are sent in a coded form that codedFrom checks.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The panel screen: mode, sync, the wait for a reply and coded commands. */
public class PanelActivityTest extends AppTestBase {

	static int topIcon(PanelActivity activity, int buttonId) {
		Button button = (Button) activity.findViewById(buttonId);
		// Compound drawables are left, top, right and bottom, so index 1 is the top icon; its
		// resource id tells the highlighted icon (suffix a) from the plain one.
		return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	static String wheel(PanelActivity activity) {
		TextView text = (TextView) activity.findViewById(R.id.textView1);
		// The progress text exists only while a reply is awaited, so null means the wait has
		// ended.
		return text == null ? null : text.getText().toString();
	}

	@Test
	public void modeButtonAsksPinThenSendsAndShowsMode() {
		PanelActivity activity = start(PanelActivity.class);
		activity.findViewById(R.id.button2).performClick();
		// The typed PIN, not the stored code, goes into the command, and the mode is set and shown
		// as the command is sent, before any reply.
		answer(true, "4321");
		assertEquals(SIM + ": PROG 4321 MODE:H", sent());
		assertEquals("H", panel.mode);
		assertEquals(R.drawable.home02a, topIcon(activity, R.id.button2));
		assertEquals(R.drawable.arm01, topIcon(activity, R.id.button1));
		assertTrue(app.blockUI);
		assertEquals(string(R.string.progressive_wheel_sending_command), wheel(activity));
	}

	@Test
	public void modeWithoutPinDialogUsesStoredCode() {
		// With this customer value no PIN dialog opens and the stored code is sent.
		app.customer_sel = 1;
		PanelActivity activity = start(PanelActivity.class);
		activity.findViewById(R.id.button1).performClick();
		assertEquals(SIM + ": PROG 1234 MODE:A", sent());
		assertEquals(R.drawable.arm01a, topIcon(activity, R.id.button1));
	}

	@Test
	public void cancelledPinSendsNothingAndCustomer10ShowsNoHighlight() {
		app.customer_sel = 10;
		PanelActivity activity = start(PanelActivity.class);
		activity.findViewById(R.id.button1).performClick();
		// Cancelling sends nothing and leaves the default mode D.
		answer(false, "4321");
		assertNull(sent());
		assertEquals("D", panel.mode);
		activity.findViewById(R.id.button1).performClick();
		answer(true, "4321");
		assertEquals(SIM + ": PROG 4321 MODE:A", sent());
		// For this customer the chosen mode stays unhighlighted and Button04 is disabled.
		assertEquals(R.drawable.arm01, topIcon(activity, R.id.button1));
		assertFalse(activity.findViewById(R.id.Button04).isEnabled());
	}

	@Test
	public void syncReplySetsMode() {
		PanelActivity activity = start(PanelActivity.class);
		menu(activity, R.id.menu_sync);
		assertEquals(SIM + ": PROG 1234 MOD?:", sent());
		assertEquals(string(R.string.syncing), wheel(activity));
		// A reply counts only with the "PROG <code> Confirm " prefix from SIM, as RepliesTest
		// shows; the reply's query part sets the mode and redraws the icons.
		receive(SIM, "PROG 1234 Confirm MOD?:A");
		assertEquals("A", panel.mode);
		assertEquals(R.drawable.arm01a, topIcon(activity, R.id.button1));
		assertFalse(app.blockUI);
		assertNull(wheel(activity));
		assertEquals(0, app.simulateItem);
	}

	@Test
	public void timeoutOrLeavingEndsTheWait() {
		ActivityController<PanelActivity> controller = Robolectric.buildActivity(PanelActivity.class).setup();
		PanelActivity activity = controller.get();
		menu(activity, R.id.menu_sync);
		// At 59 seconds the wait is still on; after timeout() it is over, the progress text is
		// gone and originatorActivity is cleared.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(59));
		assertTrue(app.blockUI);
		timeout();
		assertFalse(app.blockUI);
		assertNull(wheel(activity));
		assertNull(app.originatorActivity);
		menu(activity, R.id.menu_sync);
		// Pausing the screen during a new wait also ends it.
		controller.pause();
		assertFalse(app.blockUI);
		assertNull(wheel(activity));
	}

	/** The code is coded as the digits plus r1 then key[r1], key[r2]; true if some r1 fits. */
	static boolean codedFrom(String plain, String coded) {
		char[] key = "KEY_PLACEHOLDER_0000".toCharArray();
		// The coded form is two characters longer than the plain code: "1234" gives 6 characters.
		if (coded.length() != plain.length() + 2) {
			return false;
		}
		// Only the digits and the character after them are checked, for each shift r1 from 0 to 9;
		// the last character is not checked.
		for (int r1 = 0; r1 < 10; r1++) {
			boolean fits = coded.charAt(plain.length()) == key[r1];
			for (int i = 0; i < plain.length(); i++) {
				// Digit d with shift r1 must be coded as key[d + r1]: with r1 = 3, '2' must be
				// key[5].
				fits &= coded.charAt(i) == key[plain.charAt(i) - '0' + r1];
			}
			if (fits) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void codedCustomersCodeTheCodeAndPinuPin() {
		app.customer_sel = 11;
		PanelActivity activity = start(PanelActivity.class);
		// Setting this title together with customer_sel 11 makes commands carry the coded code;
		// button3 sends mode D with no PIN dialog.
		activity.setTitle("Connect2Alarm");
		activity.findViewById(R.id.button3).performClick();
		String[] parts = sent().split(" ");
		assertEquals(SIM + ": PROG", parts[0] + " " + parts[1]);
		assertTrue(codedFrom("1234", parts[2]));
		assertEquals("MODE:D", parts[3]);
		// The wait must end before the PIN screen can send.
		timeout();

		PinSettingsMainActivity pins = start(PinSettingsMainActivity.class);
		pins.setTitle("Connect2Alarm");
		select(pins.findViewById(R.id.RelativeLayout9), R.id.spinner1, 1);
		type(pins.findViewById(R.id.linearLayout9), R.id.editText1, "bob");
		type(pins.findViewById(R.id.linearLayout9), R.id.editText2, "5678");
		menu(pins, R.id.action_bar_save);
		// Splitting on spaces and commas separates the coded old code, the user number, the coded
		// new code and the name.
		parts = sent().split("[ ,]");
		assertTrue(codedFrom("1234", parts[2]));
		assertEquals("PINU:2", parts[3]);
		assertTrue(codedFrom("5678", parts[4]));
		assertEquals("bob", parts[5]);
	}
}
