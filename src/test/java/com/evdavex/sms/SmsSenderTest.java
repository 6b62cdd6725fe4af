/*
 * Tests SmsSender under Robolectric in four areas. It checks the send intent SmsSender builds and
 * SIM readiness read from the telephony service. It also checks the answer sendSms gives when no
 * SMS manager is found, and how the private dispatchResult maps broadcast results to callbacks.
 * SIM states are set on the shadow TelephonyManager before each check.
 */
package com.evdavex.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SmsSenderTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private void setSim(int state) {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Shadows.shadowOf(tm).setSimState(state);
	}

	@Test
	public void sendIntentCarriesNumberAndBody() {
		Intent it = SmsSender.createSendIntent("10086", "hello");
		assertEquals(Intent.ACTION_SENDTO, it.getAction());
		assertEquals("smsto:10086", it.getDataString());
		assertEquals("hello", it.getStringExtra("sms_body"));
		// A null body still yields an empty sms_body extra.
		assertEquals("", SmsSender.createSendIntent("1", null).getStringExtra("sms_body"));
	}

	@Test
	public void simStateDecidesReadiness() {
		setSim(TelephonyManager.SIM_STATE_READY);
		assertTrue(SmsSender.isSimReady(app));
		setSim(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(SmsSender.isSimReady(app));
		// Only SIM_STATE_READY counts as ready; a SIM that needs a PIN does not.
		setSim(TelephonyManager.SIM_STATE_PIN_REQUIRED);
		assertFalse(SmsSender.isSimReady(app));
	}

	/** The platform type is hidden, so no manager is found and nothing is sent, SIM or not. */
	@Test
	public void hiddenManagerAnswersWithoutSending() {
		for (int state : new int[] { TelephonyManager.SIM_STATE_READY, TelephonyManager.SIM_STATE_ABSENT }) {
			setSim(state);
			SmsSender sender = new SmsSender(app);
			// Counting receivers before and after the send shows that a failed send leaves no
			// receiver registered.
			int receivers = Shadows.shadowOf(app).getRegisteredReceivers().size();
			SmsSender.SmsResult res = sender.sendSms(new String[] { "10086" }, "hi", null);
			assertFalse(res.success);
			assertEquals("can not get device smsManager", res.message);
			assertEquals(receivers, Shadows.shadowOf(app).getRegisteredReceivers().size());
		}
	}

	@Test
	public void resultCodesOfTheSentBroadcast() throws Exception {
		SmsSender sender = new SmsSender(app);
		// dispatchResult is private, so the test reaches it through reflection.
		Method dispatch = SmsSender.class.getDeclaredMethod("dispatchResult", int.class, Intent.class,
				SmsSender.SmsCallback.class);
		dispatch.setAccessible(true);
		final List<SmsSender.SmsResult> got = new ArrayList<SmsSender.SmsResult>();
		SmsSender.SmsCallback cb = new SmsSender.SmsCallback() {
			@Override
			public void onResult(SmsSender.SmsResult res) {
				got.add(res);
			}
		};
		Intent sent = new Intent("APICLOUD.SMS.SEND");
		dispatch.invoke(sender, Activity.RESULT_OK, sent, cb);
		dispatch.invoke(sender, SmsManager.RESULT_ERROR_RADIO_OFF, sent, cb);
		// An unmatched result code gets the fallback error message.
		dispatch.invoke(sender, 12345, sent, cb);
		// A result on the delivered action produces no callback, which is why four calls give only
		// three results.
		dispatch.invoke(sender, Activity.RESULT_OK, new Intent("APICLOUD.SMS.DELIVERED"), cb);
		assertEquals(3, got.size());
		assertTrue(got.get(0).success);
		assertEquals("success", got.get(0).message);
		assertFalse(got.get(1).success);
		assertEquals("radio off", got.get(1).message);
		assertEquals("unkonwn error", got.get(2).message);
	}
}
