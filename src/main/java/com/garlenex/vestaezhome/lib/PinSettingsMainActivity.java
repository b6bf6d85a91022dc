/*
 * Edits a panel's PIN users, SMS keyword and SMS code, and sends each change to the panel by SMS.
 * A spinner picks the item, and its listener swaps a single inflated editor into a container. The
 * listener fills that editor from app.currentSelectedPanel and attaches watchers that cap the text
 * length. The save action checks the current editor, builds a command from the panel's current
 * keyword and code, stores the new values in the panel and then texts the command to the panel's
 * SIM. The slot layout depends on app.customer_sel. By default positions 0–3 are users, 4 is the
 * keyword and 5 is the code; when customer_sel is 11, positions 0–5 are users, 6 is the keyword
 * and 7 is the code.
 */
package com.garlenex.vestaezhome.lib;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.Locale;

public class PinSettingsMainActivity extends SMS_Activity {
	/**
	 * Holds the editor currently inserted into linearLayout9, so the next selection can remove it.
	 * It is null until the first selection.
	 */
	private View changeableView;

	@Override
	protected void onPause() {
		super.onPause();

		// Release the blocked UI if we are leaving
		MyApplication app = (MyApplication) getApplication();
		if (app.blockUI) {
			// The flag is cleared and the originator notified only when an originator is recorded;
			// otherwise blockUI stays set.
			if (app.originatorActivity != null) {
				app.blockUI = false;
				app.originatorActivity.smsUIDone();
			}
		}
	}

	/**
	 * Rebuilds the spinner and its selection listener. The entries in the chosen string array must
	 * line up with the pin_max, key_word_idx and sms_code_idx positions used here and in
	 * onOptionsItemSelected.
	 */
	@Override
	public void recreateUI() {
		final MyApplication app = (MyApplication) getApplication();
		Spinner spinner = (Spinner) findViewById(R.id.spinner1);

		ArrayAdapter<CharSequence> adapter;
		// customer_sel 11 uses a longer array, which matches the shift to six user slots below.
		if (app.customer_sel == 11) {
			adapter = ArrayAdapter.createFromResource(this,
					R.array.pin_settings_spinner_array_blaupunkt,
					R.layout.main_menu_spinner_textview);
		} else {
			adapter = ArrayAdapter.createFromResource(this,
					R.array.pin_settings_spinner_array,
					R.layout.main_menu_spinner_textview);
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, final View view,
					final int position, long id) {

				// Remove all the pre-existing widgets
				int pin_max = 3;
				int key_word_idx = 4;
				int sms_code_idx = 5;

				LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout9);
				LayoutInflater inflater = LayoutInflater
						.from(PinSettingsMainActivity.this);

				// Removing the previous editor first keeps exactly one editor in the container.
				// The activity-wide findViewById calls in the save path depend on this to reach
				// the current fields.
				if (changeableView != null)
					linearLayout.removeView(changeableView);

				// With customer_sel 11 the user range grows to 0–5, which is still inside the six
				// slots that Panel.init() creates.
				if (app.customer_sel == 11) {
					pin_max = 5;
					key_word_idx = 6;
					sms_code_idx = 7;
				}
				
				// Positions up to pin_max index pinUsers directly. Position 1, for example, edits
				// pinUsers[1], the second user.
				if (position <= pin_max) {

					// customer_sel 12 and 10 use a different user-editor layout, which must still
					// contain editText1, editText2 and textView3.
					if (app.customer_sel == 12 || app.customer_sel == 10) {
						changeableView = inflater.inflate(
								R.layout.pin_settings_edit_pin_users_1059,
								null);
					} else {
						changeableView = inflater.inflate(
								R.layout.pin_settings_edit_pin_users,
								null);
					}
					linearLayout.addView(changeableView);

					// Change the warning text color for Yale
					if (app.customer_sel == 7) {
						TextView textView3 = (TextView) changeableView
								.findViewById(R.id.textView3);
						textView3
								.setTextColor(getResources()
										.getColor(
												R.color.yellow_dark));
					}

					final EditText usernameEditText = (EditText) changeableView
							.findViewById(R.id.editText1);
					final EditText pincodeEditText = (EditText) changeableView
							.findViewById(R.id.editText2);

					TextView warningTextView = (TextView) changeableView
							.findViewById(R.id.textView3);
					// The warning text stays visible only for the first user.
					if (position > 0) {
						warningTextView
								.setVisibility(View.GONE);
					}

					if (usernameEditText != null && pincodeEditText != null) {
						Panel.PinUser pinuser = app.currentSelectedPanel.pinUsers[position];
						// For customer_sel 2 or 11 in a German locale, the default first-user name
						// is renamed in the panel object itself, not only in the field, so the new
						// name stays with the panel.
						if ((app.customer_sel == 2 || app.customer_sel == 11) && Locale.getDefault().getLanguage().equals("de")
								&& position == 0 && pinuser.name.equals("user1")) {
							pinuser.name = "Benutzer 1";
						}

						usernameEditText.setText(pinuser.name);
						pincodeEditText.setText(pinuser.code);
					}

					// The name is capped at 10 characters. Once the text grows past 10, the
					// watcher deletes from one before the cursor to the selection end, which
					// removes the character just typed. With the cursor at 11 after an 11th
					// character, the range 10–11 is deleted.
					usernameEditText
							.addTextChangedListener(new TextWatcher() {
								private CharSequence temp;
								private int editStart, editEnd;

								@Override
								public void onTextChanged(
										CharSequence s,
										int start, int before,
										int count) {
								}

								@Override
								public void beforeTextChanged(
										CharSequence s,
										int start, int count,
										int after) {
									temp = s;
								}

								@Override
								public void afterTextChanged(
										Editable s) {
									editStart = usernameEditText
											.getSelectionStart();
									editEnd = usernameEditText
											.getSelectionEnd();
									if (temp.length() > 10) {
										long currentTime = java.util.Calendar
												.getInstance()
												.getTimeInMillis();
										// app.toastTime is shared, so all fields together show at
										// most one warning every 2000 ms.
										if (currentTime
												- app.toastTime > 2000) {
											Toast.makeText(
													PinSettingsMainActivity.this,
													R.string.toast_edittext_warning1, Toast.LENGTH_SHORT)
													.show();
											app.toastTime = currentTime;
										}
										s.delete(editStart - 1,
												editEnd);
										int tempSelection = editStart;
										// Setting the trimmed text fires this watcher again, but
										// the length is now 10, so the trim does not repeat.
										usernameEditText.setText(s);
										usernameEditText
												.setSelection(tempSelection);
									}
								}
							});

					// Copied into a final local so the anonymous watcher below can read the
					// selected position.
					final int pos = position;
					pincodeEditText
							.addTextChangedListener(new TextWatcher() {
								private CharSequence temp;
								private int editStart, editEnd;

								@Override
								public void onTextChanged(
										CharSequence s,
										int start, int before,
										int count) {
								}

								@Override
								public void beforeTextChanged(
										CharSequence s,
										int start, int count,
										int after) {
									temp = s;
								}

								@Override
								public void afterTextChanged(
										Editable s) {
									editStart = pincodeEditText
											.getSelectionStart();
									editEnd = pincodeEditText
											.getSelectionEnd();
									// PINs use the same trim as the name, but with a limit of 4
									// characters.
									if (temp.length() > 4) {
										long currentTime = java.util.Calendar
												.getInstance()
												.getTimeInMillis();
										if (currentTime
												- app.toastTime > 2000) {
											if (pos == 0)
												Toast.makeText(
														PinSettingsMainActivity.this,
														R.string.toast_edittext_warning2, Toast.LENGTH_SHORT)
														.show();
											else
												Toast.makeText(
														PinSettingsMainActivity.this,
														R.string.toast_edittext_warning2, Toast.LENGTH_SHORT)
														.show();
											app.toastTime = currentTime;
										}
										s.delete(editStart - 1,
												editEnd);
										int tempSelection = editStart;
										pincodeEditText.setText(s);
										pincodeEditText
												.setSelection(tempSelection);
									}
								}
							});
				}
				// Sms keyword
				else if (position == key_word_idx) {
					changeableView = inflater.inflate(
							R.layout.pin_settings_edit_sms_keyword, null);
					linearLayout.addView(changeableView);

					final EditText keywordEditText = (EditText) changeableView
							.findViewById(R.id.editText1);

					if (keywordEditText != null) {
						keywordEditText.setText(app.currentSelectedPanel.keyword);
					}

					keywordEditText
							.addTextChangedListener(new TextWatcher() {
								private CharSequence temp;
								private int editStart, editEnd;

								@Override
								public void onTextChanged(
										CharSequence s,
										int start, int before,
										int count) {
								}

								@Override
								public void beforeTextChanged(
										CharSequence s,
										int start, int count,
										int after) {
									temp = s;
								}

								@Override
								public void afterTextChanged(
										Editable s) {
									editStart = keywordEditText
											.getSelectionStart();
									editEnd = keywordEditText
											.getSelectionEnd();
									if (temp.length() > 10) {
										long currentTime = java.util.Calendar
												.getInstance()
												.getTimeInMillis();
										if (currentTime
												- app.toastTime > 2000) {
											Toast.makeText(
													PinSettingsMainActivity.this,
													R.string.toast_edittext_warning4, Toast.LENGTH_SHORT)
													.show();
											app.toastTime = currentTime;
										}
										s.delete(editStart - 1,
												editEnd);
										int tempSelection = editStart;
										keywordEditText.setText(s);
										keywordEditText
												.setSelection(tempSelection);
									}
								}
							});
				}
				/*
				 * Sms code
				 */
				else if (position == sms_code_idx) {
					changeableView = inflater.inflate(
							R.layout.pin_settings_edit_sms_code, null);
					linearLayout.addView(changeableView);

					final EditText codeEditText = (EditText) changeableView
							.findViewById(R.id.editText1);

					if (codeEditText != null) {
						codeEditText.setText(app.currentSelectedPanel.code);
					}

					codeEditText
							.addTextChangedListener(new TextWatcher() {
								private CharSequence temp;
								private int editStart, editEnd;

								@Override
								public void onTextChanged(
										CharSequence s,
										int start, int before,
										int count) {
								}

								@Override
								public void beforeTextChanged(
										CharSequence s,
										int start, int count,
										int after) {
									temp = s;
								}

								@Override
								public void afterTextChanged(
										Editable s) {
									editStart = codeEditText
											.getSelectionStart();
									editEnd = codeEditText
											.getSelectionEnd();
									if (temp.length() > 4) {
										long currentTime = java.util.Calendar
												.getInstance()
												.getTimeInMillis();
										if (currentTime
												- app.toastTime > 2000) {
											Toast.makeText(
													PinSettingsMainActivity.this,
													R.string.toast_edittext_warning2, Toast.LENGTH_SHORT)
													.show();
											app.toastTime = currentTime;
										}
										s.delete(editStart - 1,
												editEnd);
										int tempSelection = editStart;
										codeEditText.setText(s);
										codeEditText
												.setSelection(tempSelection);
									}
								}
							});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		MyApplication app = (MyApplication) getApplication();

		/*
		 * Check for yale theme
		 */
		if (app.customer_sel == 7) {
			// The theme is chosen before super.onCreate() because it has to be in place before any
			// views are created.
			if (app.level_api < Build.VERSION_CODES.HONEYCOMB) {
				setTheme(R.style.Theme_YaleAPI10);
			} else {
				setTheme(R.style.Theme_Yale);
			}
		}

		super.onCreate(savedInstanceState);

		setContentView(R.layout.pin_settings_main_spinner);

		// This must run after setContentView(), because recreateUI() looks up spinner1 and
		// linearLayout9 in that layout.
		recreateUI();

		ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setTitle(R.string.panel_activity_pin_settings);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.action_bar_save, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		MyApplication app = (MyApplication) getApplication();
		String phoneNo = app.currentSelectedPanel.sim;
		String message = "";
		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.RelativeLayout9);

		switch (item.getItemId()) {
		case R.id.menu_sync: {
			// Sync does nothing while simulateItem is nonzero. Otherwise it is set to 4 before
			// syncPanel() runs.
			if (app.simulateItem != 0) {
				return true;
			}

			// With the defaults this builds "PROG 1234 PIN?:".
			message = app.currentSelectedPanel.keyword + " "
					+ app.currentSelectedPanel.code + " PIN?:";

			// Nothing is sent while the panel has no SIM number.
			if (phoneNo.length() > 0 && message.length() > 0) {
				app.simulateItem = 4;
				syncPanel(mainLayout, phoneNo, message);
			}
			return true;
		}
		case R.id.action_bar_save: {
			int pin_max = 3;
			int key_word_idx = 4;
			int sms_code_idx = 5;

			if (app.customer_sel == 11) {
				pin_max = 5;
				key_word_idx = 6;
				sms_code_idx = 7;
			}

			RelativeLayout layout = (RelativeLayout) findViewById(R.id.RelativeLayout9);

			Spinner spinner = (Spinner) findViewById(R.id.spinner1);
			int itemIndex = spinner.getSelectedItemPosition();

			// These lookups reach the fields in the current editor. et2 may be null when that
			// editor has no editText2, so every check guards it.
			EditText et1 = (EditText) findViewById(R.id.editText1);
			EditText et2 = (EditText) findViewById(R.id.editText2);

			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (et1 != null) {
				imm.hideSoftInputFromWindow(et1.getWindowToken(), 0);
			}
			if (et2 != null) {
				imm.hideSoftInputFromWindow(et2.getWindowToken(), 0);
			}

			// Each failed check below shows a toast at most once every 2000 ms and returns without
			// changing the panel or sending anything. User 1 needs a non-empty name and a PIN of
			// exactly 4 characters. Other users need an empty PIN or one of 4 characters. The
			// keyword must be 1–10 characters, and the code exactly 4.
			if (itemIndex == 0) /* Initial User Code */
			{
				if ((et1 != null) && (et2 != null)
						&& ((et1.length() == 0) || (et2.length() != 4))) {
					long currentTime = java.util.Calendar.getInstance()
							.getTimeInMillis();
					if (currentTime - app.toastTime > 2000) {
						Toast.makeText(PinSettingsMainActivity.this,
								R.string.toast_edittext_warning6, Toast.LENGTH_SHORT).show();
						app.toastTime = currentTime;
					}
					return true;
				}
			} else if (itemIndex <= pin_max) /* User Pin Code */
			{
				if ((et1 != null) && (et2 != null) && (et2.length() != 0)
						&& (et2.length() != 4)) {
					long currentTime = java.util.Calendar.getInstance()
							.getTimeInMillis();
					if (currentTime - app.toastTime > 2000) {
						Toast.makeText(PinSettingsMainActivity.this,
								R.string.toast_edittext_warning2, Toast.LENGTH_SHORT).show();
						app.toastTime = currentTime;
					}
					return true;
				}
			} else if (itemIndex == key_word_idx) /* Key Word */
			{
				if (et1 != null
						&& (et1.length() > 10 || et1.length() < 1)) {
					long currentTime = java.util.Calendar.getInstance()
							.getTimeInMillis();
					if (currentTime - app.toastTime > 2000) {
						Toast.makeText(PinSettingsMainActivity.this,
								R.string.toast_edittext_warning4, Toast.LENGTH_SHORT).show();
						app.toastTime = currentTime;
					}
					return true;
				}
			} else if (itemIndex == sms_code_idx) /* SMS Code */
			{
				if (et1 != null && et1.length() != 4) {
					long currentTime = java.util.Calendar.getInstance()
							.getTimeInMillis();
					if (currentTime - app.toastTime > 2000) {
						Toast.makeText(PinSettingsMainActivity.this,
								R.string.toast_edittext_warning2, Toast.LENGTH_SHORT).show();
						app.toastTime = currentTime;
					}
					return true;
				}
			}

			if (itemIndex <= pin_max) {
				EditText username = (EditText) layout
						.findViewById(R.id.editText1);
				EditText pincode = (EditText) layout
						.findViewById(R.id.editText2);

				// The command carries the panel's current keyword and code, and the stored values
				// change only afterwards. Example: keyword PROG, code 1234, second slot, PIN 5678
				// and name Bob give "PROG 1234 PINU:2,5678,Bob".
				message = app.currentSelectedPanel.keyword + " "
						+ app.currentSelectedPanel.code + " PINU:"
						+ (itemIndex + 1) + "," + pincode.getText()
						+ "," + username.getText();

				app.currentSelectedPanel.pinUsers[itemIndex].code = pincode.getText().toString();
				app.currentSelectedPanel.pinUsers[itemIndex].name = username.getText().toString();

				// User 1's PIN also becomes the panel code, so later commands carry it.
				if (itemIndex == 0) {
					app.currentSelectedPanel.code = pincode.getText().toString();
				}
			} else if (itemIndex == key_word_idx) {
				EditText smskeyword = (EditText) layout
						.findViewById(R.id.editText1);
				message = app.currentSelectedPanel.keyword + " "
						+ app.currentSelectedPanel.code + " PINK:"
						+ smskeyword.getText();
				// The new keyword is stored only after the command is built with the old one, so
				// the old keyword goes out in this message.
				app.currentSelectedPanel.keyword = smskeyword.getText().toString();

			} else if (itemIndex == sms_code_idx) {
				EditText smscode = (EditText) layout
						.findViewById(R.id.editText1);
				message = app.currentSelectedPanel.keyword + " "
						+ app.currentSelectedPanel.code + " PINC:"
						+ smscode.getText();
				// The new code is stored only after the command is built with the old code, so the
				// old code goes out in this message.
				app.currentSelectedPanel.code = smscode.getText().toString();
			}

			// With no SIM number the panel object is still updated, but no SMS is sent.
			if (phoneNo.length() > 0 && message.length() > 0) {
				sendSMS_Command(layout, phoneNo, message);
			}
			return true;
		}
		default:
			break;
		}

		// Menu items other than sync and save fall through to the superclass.
		return super.onOptionsItemSelected(item);
	}
}
