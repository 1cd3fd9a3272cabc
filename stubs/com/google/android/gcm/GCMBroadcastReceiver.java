package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

/**
 * Stand-in for the GCM client library's broadcast receiver: hands each GCM intent it gets to the
 * app's service named GCMIntentService (found in the app's manifest), which dispatches it.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			for (ServiceInfo service : context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SERVICES).services) {
				if (service.name.endsWith(".GCMIntentService")) {
					context.startService(new Intent(intent).setClassName(context, service.name));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Not reached: the app's own package is always known.
		}
	}
}
