/*
 * Tests the panel list and the form that adds or edits a panel. Each test builds on the Home panel
 * from the base setup. Each test drives the screens through their menus and dialogs, then checks
 * the next started activity, the latest toast and both the in-memory and stored panel lists.
 */
package com.garlenex.vestaezhome.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The panel list and the panel form. */
public class MainActivityTest extends AppTestBase {

	/**
	 * The fields are filled in form order: name, SIM, code, keyword.
	 */
	void fill(View form, String name, String sim, String code, String keyword) {
		type(form, R.id.editText1, name);
		type(form, R.id.editText2, sim);
		type(form, R.id.editText3, code);
		type(form, R.id.editText4, keyword);
	}

	@Test
	public void startListsStoredPanels() {
		Panel shop = new Panel();
		shop.name = "Shop";
		LocalPersistence.writeObjectToFile(app, new ArrayList<Panel>(Arrays.asList(panel, shop)), MyApplication.OBJECT_FILE_PANELS);
		// onCreate reloads the panels from storage, replacing the list built in setup, so the list
		// shows the two stored panels and not three.
		app.onCreate();
		MainActivity main = start(MainActivity.class);
		ListView list = (ListView) main.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Shop", list.getAdapter().getItem(1).toString());
		assertEquals(4, app.customer_sel);
		TextView terms = (TextView) main.findViewById(R.id.tos_label);
		assertEquals(string(R.string.v2_terms_and_conditions), terms.getText().toString());
		assertTrue(terms.isShown());
	}

	@Test
	public void addPanelAppendsAndStores() throws Exception {
		MainActivity main = start(MainActivity.class);
		// Setup left edit_panel_sel at 0, yet the save below appends a second panel, so going
		// through this add action puts the form in new-panel mode.
		menu(main, R.id.actionbar_add_new_panel);
		assertEquals(MakeNewPanelActivity.class, next(main));
		// Robolectric does not launch the next activity from the intent, so each test starts it
		// itself after checking next().
		MakeNewPanelActivity form = start(MakeNewPanelActivity.class);
		fill(form.getWindow().getDecorView(), "Shop", "5550999", "4321", "KEY");
		menu(form, R.id.action_bar_save);
		assertEquals(MainActivity.class, next(form));
		assertEquals(string(R.string.saved), toast());
		assertEquals(2, app.panels.size());
		Panel saved = stored().get(1);
		assertEquals("Shop 5550999 4321 KEY", saved.name + " " + saved.sim + " " + saved.code + " " + saved.keyword);
	}

	@Test
	public void formChecksInOrderAndSavesNothing() {
		app.edit_panel_sel = -1;
		MakeNewPanelActivity form = start(MakeNewPanelActivity.class);
		View root = form.getWindow().getDecorView();
		// Each row makes one more field valid, so each toast shows the first check that still
		// fails: empty name, empty SIM, a code of three digits ("123"), then an empty keyword.
		Object[][] cases = {
				{"", "", "", "", R.string.toast_edittext_warning10},
				{"N", "", "", "", R.string.toast_edittext_warning11},
				{"N", "5", "123", "", R.string.toast_edittext_warning2},
				{"N", "5", "1234", "", R.string.toast_edittext_warning4}};
		for (Object[] c : cases) {
			// The form holds back a toast that comes soon after the last one; resetting toastTime
			// lets each case show its own.
			app.toastTime = 0;
			fill(root, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
			menu(form, R.id.action_bar_save);
			assertEquals(string((Integer) c[4]), toast());
		}
		assertEquals(1, app.panels.size());
		assertNull(stored());
	}

	@Test
	public void typedCharacterPastCapIsCutWithOneToastIn2s() {
		app.edit_panel_sel = -1;
		MakeNewPanelActivity form = start(MakeNewPanelActivity.class);
		// The caps are: name 20, SIM 20, code 4, keyword 10 characters. One more typed character
		// is removed and the field's warning is shown.
		int[][] fields = {
				{R.id.editText1, 20, R.string.toast_edittext_warning9},
				{R.id.editText2, 20, R.string.toast_edittext_warning7},
				{R.id.editText3, 4, R.string.toast_edittext_warning2},
				{R.id.editText4, 10, R.string.toast_edittext_warning4}};
		for (int[] f : fields) {
			app.toastTime = 0;
			EditText field = (EditText) form.findViewById(f[0]);
			String full = "7".repeat(f[1]);
			field.setText(full);
			field.setSelection(f[1]);
			field.getText().append("9");
			assertEquals(full, field.getText().toString());
			assertEquals(string(f[2]), toast());
		}
		// A second character past the cap, typed within 2 seconds of the last toast, is cut
		// without a new toast.
		ShadowToast.reset();
		((EditText) form.findViewById(R.id.editText4)).getText().append("9");
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void tappingPanelOpensItTitled() throws Exception {
		MainActivity main = start(MainActivity.class);
		// Clearing the selection first shows that the tap itself sets currentSelectedPanel.
		app.currentSelectedPanel = null;
		shadowOf((ListView) main.findViewById(R.id.listView1)).performItemClick(0);
		assertEquals(PanelActivity.class, next(main));
		assertSame(panel, app.currentSelectedPanel);
		PanelActivity opened = start(PanelActivity.class);
		assertEquals("Home", opened.getSupportActionBar().getTitle());
	}

	@Test
	public void codeDialogOpensPanelOnlyOnRightCode() throws Exception {
		MainActivity main = start(MainActivity.class);
		// With this value, a tap asks for the code before opening the panel.
		app.customer_sel = 11; // as the title "Connect2Alarm" sets it
		ListView list = (ListView) main.findViewById(R.id.listView1);
		shadowOf(list).performItemClick(0);
		answer(true, "9999");
		assertNull(next(main));
		assertEquals("pin error", toast());
		shadowOf(list).performItemClick(0);
		// 1234 is the panel's default code, as in the PROG 1234 commands of the other tests.
		answer(true, "1234");
		assertEquals(PanelActivity.class, next(main));
	}

	@Test
	public void editOverwritesSamePanelAndStores() throws Exception {
		PanelActivity opened = start(PanelActivity.class);
		// edit_panel_sel is 0 from setup, so the form loads Home with the edit title and saving
		// overwrites it in place.
		menu(opened, R.id.action_bar_edit);
		assertEquals(MakeNewPanelActivity.class, next(opened));
		MakeNewPanelActivity form = start(MakeNewPanelActivity.class);
		assertEquals(string(R.string.edit_panel_activity_title), form.getSupportActionBar().getTitle());
		EditText name = (EditText) form.findViewById(R.id.editText1);
		assertEquals("Home", name.getText().toString());
		name.setText("Office");
		menu(form, R.id.action_bar_save);
		assertEquals(PanelActivity.class, next(form));
		assertEquals("Office", panel.name);
		assertEquals(1, app.panels.size());
		assertEquals("Office", stored().get(0).name);
	}

	@Test
	public void deleteAsksThenRemovesAndStores() throws Exception {
		PanelActivity opened = start(PanelActivity.class);
		menu(opened, R.id.action_bar_delete);
		// Declining leaves the list as it was; confirming removes the panel, stores the empty list
		// and returns to the list screen.
		answer(false, null);
		assertEquals(1, app.panels.size());
		menu(opened, R.id.action_bar_delete);
		answer(true, null);
		assertTrue(app.panels.isEmpty());
		assertTrue(stored().isEmpty());
		assertEquals(MainActivity.class, next(opened));
	}
}
