/*
 * A bare Service whose onBind returns null, so clients cannot bind to it.
 */
package com.jaltania.jcsaler.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
	private static final String TAG = "PushService";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}



}
