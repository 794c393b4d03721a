// Stand-in for Google Cloud Messaging's client library, which can't be had here. There is no
// push service on this machine: register makes the registration id itself.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {
	static final String PREFS = "com.google.android.gcm";
	static final String REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The stored registration id, "" when there is none. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFS, 0).getString(REG_ID, "");
	}

	/** Hands the app's GCMIntentService a registration intent carrying a newly made id. */
	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
		intent.putExtra("registration_id", UUID.randomUUID().toString());
		GCMBroadcastReceiver.toService(context, intent);
	}

	static void setRegistrationId(Context context, String regId) {
		context.getSharedPreferences(PREFS, 0).edit().putString(REG_ID, regId).commit();
	}
}
