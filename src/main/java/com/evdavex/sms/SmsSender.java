/*
 * Sends a text to several numbers through a platform manager located by reflection. Send status is
 * reported later through a broadcast receiver that forwards to the callback from the most recent
 * sendSms call. sendSms returns a failure result at once if the SIM is not ready, no manager can
 * be obtained, or a reflective call throws. Otherwise it returns null and the outcome arrives
 * through the callback. The receiver stays registered until release, which also drops the content
 * observer.
 */
package com.evdavex.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.evdavex.common.system.SystemUtil;
import com.evdavex.common.util.ReflectUtil;
import com.evdavex.core.util.StringUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 
 * 发送短信
 * 
 */
public class SmsSender {

	private Context context;
	private BroadcastReceiver receiver;
	private ContentObserver observer;
	private SmsCallback callback;

	public SmsSender(Context context) {
		// Keeps only the application context, so an Activity passed in is not retained here.
		this.context = context.getApplicationContext();
	}

	/**
	 * 调用系统默认的短信软件发送短信
	 * 
	 * @param number 发送给的号码
	 * @param body   发送的文本内容
	 * @return 包名为null
	 */
	public static Intent createSendIntent(String number, String body) {
		if (body == null) {
			body = "";
		}
		// The number goes into the smsto: URI as given, and a null body becomes an empty sms_body
		// extra.
		Uri uri = Uri.parse("smsto:" + number);
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", body);

		return it;
	}

	private void dispatchResult(int resultCode, Intent intent, SmsCallback callback) {
		// Nothing is reported without both an intent and a callback.
		if (intent == null || callback == null) {
			return;
		}

		boolean success = true;
		String message;
		switch (resultCode) {
		case Activity.RESULT_OK:
			message = "success";
			break;
		case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
			message = "generic failure";
			success = false;
			break;
		case SmsManager.RESULT_ERROR_RADIO_OFF:
			message = "radio off";
			success = false;
			break;
		case SmsManager.RESULT_ERROR_NO_SERVICE:
			message = "no serice";
			success = false;
			break;
		case SmsManager.RESULT_ERROR_NULL_PDU:
			message = "";
			success = false;
			break;
		default:
			message = "unkonwn error";
			success = false;
			break;
		}

		String action = intent.getAction();

		// Only the sent action produces an SmsResult for the callback.
		if (ACTION_SMS_SEND.equals(action)) {
			SmsResult res = new SmsResult();
			res.success = success;
			res.message = message;
			callback.onResult(res);
		} else if (ACTION_SMS_DELIVERED.equals(action)) {

		}
	}

	public static final boolean isSimReady(Context context) {
		TelephonyManager tm = SystemUtil.getTelephonyManager(context);

		int simState = tm.getSimState();
		boolean ready = false;

		// Ready only for SIM_STATE_READY or any state not listed here. Absent, network locked,
		// PIN, PUK and unknown all count as not ready.
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			break;
		case TelephonyManager.SIM_STATE_READY:
			ready = true;
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			break;
		default:
			ready = true;
			break;
		}

		return ready;
	}

	private void unregisterObserver() {
		if (observer != null) {
			context.getContentResolver().unregisterContentObserver(observer);
		}

		observer = null;
	}

	public SmsResult sendSms(String[] numbers, String content, final SmsCallback callback) {
		SmsResult res;
		String message = "";
		boolean error = false;

		// A SIM failure is recorded, but the manager lookup still runs. If both fail, the message
		// ends up as the manager one.
		if (!isSimReady(context)) {
			message = "SIM card do not work";
			error = true;
		}

		String typeName = StringUtil.decode("");
		Object manager = null;
		Class<?> clsType = null;

		// resolve the platform manager by reflection
		try {
			// Resolves the class by name and calls its static getDefault. Any exception leaves
			// manager null, which is handled below.
			clsType = ReflectUtil.forName(typeName);
			manager = clsType.getMethod("getDefault").invoke(null);

		} catch (Exception e) {

		}

		if (manager == null) {

			message = "can not get device smsManager";
			error = true;
		}

		if (error) {
			res = new SmsResult();
			res.success = false;
			res.message = message;

			return res;
		}

		this.callback = callback;
		// One receiver is reused across calls. It reads the callback field when a broadcast
		// arrives, so a newer sendSms call redirects the results of earlier sends.
		if (receiver == null) {
			receiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					dispatchResult(getResultCode(), intent, SmsSender.this.callback);
				}
			};
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SMS_SEND);
		filter.addAction(ACTION_SMS_DELIVERED);

		// Registered on each sendSms call; release unregisters it.
		context.registerReceiver(receiver, filter);

		Intent send = new Intent(ACTION_SMS_SEND);
		String pkgName = context.getPackageName();
		// Setting the package limits these broadcasts to this app.
		send.setPackage(pkgName);

		PendingIntent sentIntent;

		int sdk = Build.VERSION.SDK_INT;
		// From API 23 the PendingIntents are immutable; before that, FLAG_UPDATE_CURRENT refreshes
		// an existing one with request code 0.
		if (sdk >= Build.VERSION_CODES.M) {
			sentIntent = PendingIntent.getBroadcast(context, 0, send, PendingIntent.FLAG_IMMUTABLE);
		} else {
			sentIntent = PendingIntent.getBroadcast(context, 0, send, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		Intent delivered = new Intent(ACTION_SMS_DELIVERED);
		delivered.setPackage(pkgName);

		PendingIntent deliveredIntent;

		if (sdk >= Build.VERSION_CODES.M) {
			deliveredIntent = PendingIntent.getBroadcast(context, 0, delivered, PendingIntent.FLAG_IMMUTABLE);
		} else {
			deliveredIntent = PendingIntent.getBroadcast(context, 0, delivered, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		ArrayList<String> texts = new ArrayList<String>();
		boolean exception = false;

		// split the content into the parts that are sent one by one
		try {
			String partsMethodName = StringUtil.decode("");
			Method partsMethod = clsType.getMethod(partsMethodName, String.class);

			// If splitting fails, texts stays empty. Nothing is then sent to any number, and the
			// call reports failure.
			texts = (ArrayList<String>) partsMethod.invoke(manager, content);

		} catch (Exception e) {
			exception = true;
		}

		// Empty numbers are skipped. A failure for one number is printed and the remaining numbers
		// are still tried.
		for (String number : numbers) {
			if (StringUtil.isEmpty(number)) {
				continue;
			}

			try {
				String sendMethodName = StringUtil.decode("");
				Method sendMethod = clsType.getMethod(sendMethodName, String.class, String.class, String.class,
						PendingIntent.class, PendingIntent.class);

				// Each part is sent on its own, with the same sent and delivered intents for every
				// part and every number.
				for (String text : texts) {
					sendMethod.invoke(manager, number, null, text, sentIntent, deliveredIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				exception = true;
			}
		}

		if (exception) {
			res = new SmsResult();
			res.success = false;
			res.message = "";

			return res;
		}

		// null means the sends were handed off; their outcome comes through the callback.
		return null;
	}

	public void release() {
		// Unregistering a receiver that is not registered throws, so errors here are swallowed.
		if (receiver != null && context != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception e) {

			}
		}

		receiver = null;

		unregisterObserver();
	}

	/**
	 * A non-static inner class, so each instance is tied to an enclosing SmsSender.
	 */
	public class SmsResult {

		public boolean success;
		public String message;

	}

	public interface SmsCallback {

		public void onResult(SmsResult res);

	}

	private static final String ACTION_SMS_SEND = "APICLOUD.SMS.SEND";
	private static final String ACTION_SMS_DELIVERED = "APICLOUD.SMS.DELIVERED";

}
