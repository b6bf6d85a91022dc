/*
 * Gives the Robolectric tests a shared setup and helpers. Before each test, one panel named Home
 * with the SIM number is added in memory and made current, and edit_panel_sel points at it.
 * Helpers start screens, set spinners and fields, click menu items and dialog buttons, and drain
 * the main looper so posted work runs. They also read back the last SMS sent and the stored panel
 * file, and deliver an inbound SMS as a system broadcast. Tests that send several commands call
 * timeout() between sends so the wait for a reply ends first.
 */
package com.garlenex.vestaezhome.lib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** What the tests share: the app, a selected panel, the SMS sent and an SMS received. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * Replies count only from this number: RepliesTest sends the same reply from another number
	 * and sees nothing change.
	 */
	static final String SIM = "5550123";
	MyApplication app;
	Panel panel;

	@Before
	public void selectPanel() {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		panel = new Panel();
		panel.name = "Home";
		panel.sim = SIM;
		// The panel is only added in memory; the panel file stays absent until a screen writes it,
		// which is how stored() returning null shows that nothing was saved.
		app.panels.add(panel);
		app.currentSelectedPanel = panel;
		app.edit_panel_sel = 0;
		app.customer_sel = 4; // as MainActivity sets it for this app's title
		// Clearing makes sent() return null until this test sends something.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	<T extends Activity> T start(Class<T> type) {
		// setup() takes the activity through create, start and resume, so its layout exists and
		// its views can be found at once.
		return Robolectric.buildActivity(type).setup().get();
	}

	static void idle() {
		// Spinner selections, broadcast receivers and other posted work run only when the looper
		// is drained; before that, listeners have not fired.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the longest wait for a reply run out. */
	static void timeout() {
		// PanelActivityTest still finds blockUI set at 59 seconds, so 61 seconds passes the end of
		// that wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
	}

	static void select(View root, int spinnerId, int position) {
		((Spinner) root.findViewById(spinnerId)).setSelection(position);
		idle();
	}

	/**
	 * Unlike select(), no idle follows: setText runs the field's text watchers at once.
	 */
	static void type(View root, int editTextId, String text) {
		((EditText) root.findViewById(editTextId)).setText(text);
	}

	static void menu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idle();
	}

	/** The activity that the given one started last, or null. */
	static Class<?> next(Activity activity) throws ClassNotFoundException {
		// Robolectric removes each intent as it returns it, so a second call gives the next one or
		// null.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : Class.forName(intent.getComponent().getClassName());
	}

	@SuppressWarnings("unchecked")
	List<Panel> stored() {
		// Null when no screen has written the panel file yet.
		return (List<Panel>) LocalPersistence.readObjectFromFile(app, MyApplication.OBJECT_FILE_PANELS);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String string(int id) {
		return app.getString(id);
	}

	static void answer(boolean yes, String typed) {
		// The typed text goes into the dialog's custom view, so this works only for dialogs whose
		// view is an EditText.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (typed != null) {
			((EditText) shadowOf(dialog).getView()).setText(typed);
		}
		dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
	}

	/** The last SMS sent, as "number: text", or null. */
	static String sent() {
		ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		return p == null ? null : p.getDestinationAddress() + ": " + p.getText();
	}

	/** Delivers an SMS as the phone does: an SMS_RECEIVED broadcast of UCS-2 SMS-DELIVER PDUs. */
	void receive(String from, String text) {
		// The text is cut into pieces of 60 characters, each its own PDU in one broadcast: a
		// 75-character reply gives PDUs of 60 and 15 characters, which the receiver must join. 60
		// UCS-2 characters take 120 bytes, within the 140 of one SMS.
		List<byte[]> pdus = new ArrayList<>();
		for (int i = 0; i < text.length(); i += 60) {
			pdus.add(pdu(from, text.substring(i, Math.min(text.length(), i + 60))));
		}
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", pdus.toArray());
		// The format extra tells the platform how to parse each PDU when the receiver reads the
		// broadcast.
		intent.putExtra("format", "3gpp");
		app.sendBroadcast(intent);
		idle();
	}

	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0); // no service centre
		out.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes: SIM gives 7.
		out.write(from.length());
		out.write(0x81); // national number
		// An odd digit count is padded with F so the digits fill whole bytes: "5550123" becomes
		// "5550123F", four bytes.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			// Each pair is written low digit first: the pairs of "5550123F" become 0x55, 0x05,
			// 0x21 and 0xF3.
			out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		out.write(0); // protocol
		out.write(0x08); // UCS-2
		// Seven fixed bytes fill the timestamp field that SMS-DELIVER carries before the user data
		// length.
		out.writeBytes(new byte[] {0x62, 0x21, 0x21, 0x21, 0x21, 0x21, 0});
		byte[] data = text.getBytes(StandardCharsets.UTF_16BE);
		// For UCS-2 this length is in bytes, two per character.
		out.write(data.length);
		out.writeBytes(data);
		return out.toByteArray();
	}
}
