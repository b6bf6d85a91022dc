/*
 * Entry screen that lists the saved panels from the shared MyApplication and sends the user to the
 * other screens. onCreate maps the activity title to app.customer_sel. That value then picks the
 * theme, a locale override, whether LinearLayout2 is shown, and whether a list tap must first pass
 * a PIN check against the panel's code. A tap stores the panel in app.currentSelectedPanel and its
 * index in app.edit_panel_sel, then opens PanelActivity. The add menu item sets edit_panel_sel to
 * -1 instead, which MakeNewPanelActivity reads as creating a new panel.
 */
package com.garlenex.vestaezhome.lib;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;
import java.util.Locale;

public class MainActivity extends SMS_Activity {

	public static final int PERMISSION_REQUEST_SEND_SMS = 200;
	public static final int PERMISSION_REQUEST_PHONE_STATUS = 201;

	/**
	 * Rebuilds the adapter over app.panels on every call, so the list shows panels changed on
	 * other screens. The click handler uses the list position as an index into app.panels, so the
	 * adapter's data and that list must stay the same.
	 */
	void loadListView() {
		final MyApplication app = (MyApplication) getApplication();

		final ListView lv = (ListView) findViewById(R.id.listView1);
		ArrayAdapter<Panel> adapter = new ArrayAdapter<Panel>(this,
				android.R.layout.simple_list_item_1, app.panels);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// For customer_sel 2 and 11 a tap opens a numeric PIN dialog. Every other value opens
			// the panel straight away.
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long id) {

				// these customers must enter the panel's SMS code first
				if (app.customer_sel != 11 && app.customer_sel != 2) {
					app.currentSelectedPanel = app.panels.get(position);
					app.edit_panel_sel = position;
					Intent intent = new Intent(view.getContext(),
							PanelActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
				} else {
					final AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
					alertDialog.setTitle(R.string.alertdialog_pincode);
					alertDialog.setMessage(R.string.alertdialog_enter_pinCode);

					final EditText input = new EditText(MainActivity.this);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT);
					input.setLayoutParams(lp);
					input.setInputType(InputType.TYPE_CLASS_NUMBER);
					input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
					final InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					// Forces the soft keyboard open for the PIN field. The OK handler toggles it
					// again to close it, and Cancel hides it through the window's soft input mode.
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					alertDialog.setView(input);
					alertDialog.setPositiveButton(R.string.alertdialog_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								imm.toggleSoftInput(0, 0);
								String pwd = input.getText().toString();

								// The typed PIN must equal the panel's stored code exactly as a
								// string. For example, code "1234" with input "1234" opens
								// PanelActivity, while "0123" only shows the toast.
								// currentSelectedPanel is set even on a mismatch.
								app.currentSelectedPanel = app.panels.get(position);
								if (pwd.equals(app.currentSelectedPanel.code)) {
									app.edit_panel_sel = position;
									input.setKeyListener(null);
									Intent intent = new Intent(view.getContext(),
											PanelActivity.class);
									intent.addFlags(
											Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								} else {
									Toast.makeText(
											MainActivity.this.getApplicationContext(),
											"pin error",
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					);
					alertDialog.setNegativeButton(R.string.alertdialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									getWindow().setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								}
					});

					alertDialog.show();
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Runs when the activity comes back after being stopped, so panel changes made in the
		// meantime appear in the list.
		loadListView();
	}

	@Override
	public void onResume() {
		super.onResume();

		ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		final MyApplication app = (MyApplication) getApplication();
		// The title string is the only input to the customer_sel choice below, and a title that
		// matches nothing falls through to 4.
		String str = getTitle().toString();

		app.level_api = Build.VERSION.SDK_INT;
		if (str.equals("Neostar Alarm")) app.customer_sel = 1;
		else if (str.equals("Connect2Home")) {
            app.customer_sel = 2;
        }
		else if (str.equals("Connect2Alarm")) app.customer_sel = 11;
		else if (str.equals("El Matic GSM")) app.customer_sel = 3;
		else if (str.equals("TrueGuard Pro+")) app.customer_sel = 5;
		else if (str.equals("AMG-Aris")) app.customer_sel = 6;
		else if (str.equals("GSM Control")) app.customer_sel = 7;
		else if (str.equals("VTouch"))	app.customer_sel = 8;
		else if (str.equals("SiHAWO Alarmanlage SA2900+")) app.customer_sel = 13;
		else if (str.equals("Indom Center")) {
			app.customer_sel = 9;
			// Only when the device language is Spanish is the default locale pinned to country ES.
			// The base context's resources are updated before setContentView, so layouts inflate
			// with that locale.
			String languageToLoad  = Locale.getDefault().getLanguage();
			if (languageToLoad.equals("es")) {
				Locale locale = new Locale(languageToLoad, "ES");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
			}
		} else if (str.equals("My1059") || str.equals("Elkron")) {
			// Both titles share the Italian locale handling; customer_sel becomes 10 or 12
			// depending on which one matched.
			if (str.equals("Elkron"))
				app.customer_sel = 10;
			else
				app.customer_sel = 12;
			String languageToLoad  = Locale.getDefault().getLanguage();
			if (languageToLoad.equals("it")) {
				Locale locale = new Locale(languageToLoad, "IT");
				Locale.setDefault(locale);
				Configuration config = new Configuration();
				config.locale = locale;
				getBaseContext().getResources().updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
			}
		}
		else app.customer_sel = 4;

		// setTheme has to run before super.onCreate and setContentView to affect the views, which
		// is why customer_sel is settled first. For value 7, API levels below HONEYCOMB get the
		// API10 variant of the theme.
		if (app.customer_sel == 7) {
			if (app.level_api < Build.VERSION_CODES.HONEYCOMB) setTheme(R.style.Theme_YaleAPI10);
			else setTheme(R.style.Theme_Yale);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_panel_list);

		loadListView();

		// LinearLayout2 stays visible only when customer_sel is 2 or 11 and the device language is
		// da, de, es, fi or fr. Every other case hides it.
		if ((app.customer_sel == 2) || (app.customer_sel == 11)) {
			LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout2);
			String lang = Locale.getDefault().getLanguage();
			if (lang.equals("da") || lang.equals("de") ||
					lang.equals("es") || lang.equals("fi") || lang.equals("fr")) {

			}
			else ll.setVisibility(View.GONE);
		} else {
			LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout2);
			ll.setVisibility(View.GONE);

		}
		
        ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayShowTitleEnabled(true);
		actionbar.setDisplayShowHomeEnabled(true);
		actionbar.setTitle(R.string.main_activity_title);

		// Looks up every broadcast receiver registered for incoming SMS and logs each one's name
		// and priority. Nothing else uses the result.
		final Intent SMSIntent = new Intent("android.provider.Telephony.SMS_RECEIVED");

		final List<ResolveInfo> receivers = getPackageManager().queryBroadcastReceivers(SMSIntent, 0);
		for(final ResolveInfo receiver : receivers){
			Log.e("panelapp", "Receiver name:" + receiver.activityInfo.name + "; priority=" + receiver.priority);
		}

		// Terms of Service link
		String text = "<a href=" + getString(R.string.tos_link) + ">" + getString(R.string.v2_terms_and_conditions) + "</a>";

		// LinkMovementMethod makes the anchor tappable. On API N and later, fromHtml takes a mode
		// flag, and legacy mode matches the older one-argument parsing.
		TextView mToS = (TextView) findViewById(R.id.tos_label);
		mToS.setMovementMethod(LinkMovementMethod.getInstance());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			mToS.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
		} else {
			mToS.setText(Html.fromHtml(text));
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The add item resets edit_panel_sel to -1 so the form opens empty with the new-panel
	    // title. Any other item goes to the superclass.
	    int id = item.getItemId();
	    if (id == R.id.actionbar_add_new_panel) {
	    	MyApplication app = (MyApplication) getApplication();
	    	app.edit_panel_sel = -1;
        	Intent intent = new Intent(this, MakeNewPanelActivity.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent);
        	return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	

}
