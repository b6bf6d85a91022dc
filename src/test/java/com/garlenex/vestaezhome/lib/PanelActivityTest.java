package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class PanelActivityTest extends AppTestBase {

	static int topIcon(Button button) {
		return shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId();
	}

	@Test
	public void modeButtonSendsModeAndShowsIt() {
		PanelActivity activity = start(PanelActivity.class);
		Button arm = (Button) activity.findViewById(R.id.button1);
		arm.performClick();
		assertEquals(SIM + ": PROG 1234 MODE:A", sent());
		assertEquals("A", panel.mode);
		assertEquals(R.drawable.arm01a, topIcon(arm));
		assertEquals(R.drawable.disarm03, topIcon((Button) activity.findViewById(R.id.button3)));
		assertTrue(app.blockUI);
		TextView wheel = (TextView) activity.findViewById(R.id.textView1);
		assertEquals("Sending command...", wheel.getText().toString());
	}

	@Test
	public void syncReplySetsMode() {
		PanelActivity activity = start(PanelActivity.class);
		shadowOf(activity).clickMenuItem(R.id.menu_sync);
		assertEquals(SIM + ": PROG 1234 MOD?:", sent());
		receive(SIM, "PROG 1234 Confirm MOD?:H");
		assertEquals("H", panel.mode);
		assertEquals(R.drawable.home02a, topIcon((Button) activity.findViewById(R.id.button2)));
		assertFalse(app.blockUI);
		assertNull(activity.findViewById(R.id.textView1));
	}
}
