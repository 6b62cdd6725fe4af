/*
 * Exercises DialogUtils and PickerDialogs in a plain Robolectric Activity. Dialogs come from the
 * static helpers, are fetched through ShadowAlertDialog's latest dialog, clicked, and the main
 * looper is idled so click handlers run before asserts. Results from the js-style dialogs are
 * recorded in got as "index:result" strings, while the api-style dialogs answer a page by
 * evaluating script through a JsBridge. The tests also cover refusing to show without a live
 * activity, and the date and time pickers' callback values.
 */
package com.uzmap.pkg.uzcore.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.evdavex.UiStrings;
import com.uzmap.pkg.uzcore.bridge.JsBridge;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzcore.uzmodule.params.JsCallback;
import com.uzmap.pkg.uzcore.web.PlainWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogUtilsTest {

	private Activity activity;
	/**
	 * Collects each onResult in order; its toString gives the "[-1:null]" form the tests compare.
	 */
	private final List<String> got = new ArrayList<String>();
	private final DialogUtils.ResultCallback callback = new DialogUtils.ResultCallback() {
		@Override
		public void onResult(int index, String result) {
			// index is the DialogInterface button constant (BUTTON_POSITIVE -1, BUTTON_NEGATIVE
			// -2); result is null except for prompts, where it is the typed text.
			got.add(index + ":" + result);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static AlertDialog shown() {
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idles the main looper so the queued click handling and the dismissal run before the
		// caller asserts.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alertShowsTextAndReportsOk() {
		DialogUtils.showJsAlert(activity, "hello", callback);
		AlertDialog dialog = shown();
		assertTrue(dialog.isShowing());
		assertEquals(UiStrings.ALERT_TITLE, Shadows.shadowOf(dialog).getTitle().toString());
		assertEquals("hello", Shadows.shadowOf(dialog).getMessage().toString());
		assertEquals(UiStrings.OK, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// -1 is BUTTON_POSITIVE; an alert reports no text and is dismissed after the press.
		assertEquals("[-1:null]", got.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void confirmReportsWhichButton() {
		DialogUtils.showJsConfirm(activity, "sure?", callback);
		AlertDialog dialog = shown();
		assertEquals(UiStrings.CANCEL, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[-2:null]", got.toString());
	}

	@Test
	public void promptReportsTypedText() {
		DialogUtils.showJsPrompt(activity, "name?", "uz", callback);
		AlertDialog dialog = shown();
		// The prompt's content view is the EditText, prefilled with the default text passed in.
		EditText input = (EditText) Shadows.shadowOf(dialog).getView();
		assertEquals("uz", input.getText().toString());
		input.setText("map");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[-1:map]", got.toString());
	}

	/** A page's api.confirm / api.prompt: the pressed label's 1-based index (and the text) go back to the page. */
	@Test
	public void apiDialogsAnswerThePage() {
		// The JsBridge wraps this page, so an api dialog's answer is evaluated as script on it and
		// read back from its shadow.
		PlainWebView page = new PlainWebView(7, activity, null);
		JsBridge bridge = new JsBridge(page);
		DialogUtils.showApiConfirm(new JsCallback(new UZModuleContext(
				"{\"cbId\":3,\"arg\":{\"title\":\"T\",\"msg\":\"M\",\"buttons\":[\"No\",\"Later\",\"Yes\"]}}", bridge)));
		AlertDialog dialog = shown();
		assertEquals("M", Shadows.shadowOf(dialog).getMessage().toString());
		// The three labels map to the negative, neutral and positive buttons in order, so "Later"
		// is neutral; pressing positive ("Yes") reports buttonIndex 3, its 1-based place, and a
		// confirm carries no text.
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		String script = Shadows.shadowOf(page).getLastEvaluatedJavascript();
		assertTrue(script, script.contains("\"buttonIndex\":3") && !script.contains("text"));

		JsCallback prompt = new JsCallback(new UZModuleContext(
				"{\"cbId\":4,\"arg\":{\"text\":\"a\",\"buttons\":[\"Cancel\",\"OK\"]}}", bridge));
		// type is set to 2 before showing; with it the answer below carries the typed text.
		prompt.type = 2;
		DialogUtils.showApiPrompt(prompt);
		dialog = shown();
		EditText input = (EditText) Shadows.shadowOf(dialog).getView();
		assertEquals("a", input.getText().toString());
		input.setText("typed");
		// With two labels, neutral holds the second, so it reports buttonIndex 2 together with the
		// field's current text.
		press(dialog, DialogInterface.BUTTON_NEUTRAL);
		script = Shadows.shadowOf(page).getLastEvaluatedJavascript();
		assertTrue(script, script.contains("\"buttonIndex\":2") && script.contains("\"text\":\"typed\""));
	}

	@Test
	public void noDialogWithoutLiveActivity() {
		// An Application context is not an Activity, so no dialog is shown; a finishing activity
		// makes alertOrConfirm return null.
		DialogUtils.showJsAlert(RuntimeEnvironment.getApplication(), "x", callback);
		assertNull(ShadowAlertDialog.getLatestDialog());
		activity.finish();
		assertNull(DialogUtils.alertOrConfirm(activity, DialogUtils.newOptions("t", "m"), callback));
	}

	@Test
	public void pickersReportPickedDateAndTime() {
		final List<String> picked = new ArrayList<String>();
		PickerDialogs.DateTimeCallback cb = new PickerDialogs.DateTimeCallback() {
			@Override
			public void onDateTimeSet(int y, int M, int d, int h, int m) {
				picked.add(y + "-" + M + "-" + d + " " + h + ":" + m);
			}
		};
		// The date picker (type 0) changes only the date and keeps the calendar's 8:30; the time
		// picker (type 1) keeps the calendar's date. The month reaches the callback 1-based (MARCH
		// gives 3), and minutes are not padded (7). An unknown type, 5, yields no dialog.
		Calendar cal = Calendar.getInstance();
		cal.set(2020, Calendar.JANUARY, 1, 8, 30);
		DatePickerDialog date = (DatePickerDialog) PickerDialogs.createPickerDialog(activity, 0, cal, cb);
		date.show();
		assertEquals(UiStrings.CANCEL, date.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		date.getDatePicker().updateDate(2024, Calendar.MARCH, 5);
		press(date, DialogInterface.BUTTON_POSITIVE);

		TimePickerDialog time = (TimePickerDialog) PickerDialogs.createPickerDialog(activity, 1, cal, cb);
		time.show();
		time.updateTime(21, 7);
		press(time, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[2024-3-5 8:30, 2020-1-1 21:7]", picked.toString());
		assertNull(PickerDialogs.createPickerDialog(activity, 5, cal, cb));
	}
}
