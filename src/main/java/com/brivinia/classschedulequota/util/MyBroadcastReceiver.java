/*
 * Starts ClassNotifierService whenever a broadcast reaches this receiver, adding an ON_BOOT extra
 * set to true to the starting intent.
 */
package com.brivinia.classschedulequota.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivinia.classschedulequota.ClassNotifierService;

public class MyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
	// start service in background
	Intent i = new Intent(context, ClassNotifierService.class);
	i.putExtra("ON_BOOT", true);
	context.startService(i);
    }

}
