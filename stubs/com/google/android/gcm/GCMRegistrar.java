package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the GCM client library's registrar, playing the GCM service's part too (Google's
 * push service cannot be reached here): register answers with a REGISTRATION broadcast to the
 * app, in its package category, carrying a registration id made for this app, device and sender.
 */
public final class GCMRegistrar {

	private GCMRegistrar() {
	}

	public static void register(Context context, String... senderIds) {
		String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String registrationId = UUID.nameUUIDFromBytes((context.getPackageName() + "|" + device + "|"
				+ String.join(",", senderIds)).getBytes(StandardCharsets.UTF_8)).toString();
		Intent intent = new Intent(GCMBaseIntentService.INTENT_FROM_GCM_REGISTRATION_CALLBACK)
				.addCategory(context.getPackageName()).setPackage(context.getPackageName())
				.putExtra("registration_id", registrationId);
		context.sendBroadcast(intent);
	}
}
