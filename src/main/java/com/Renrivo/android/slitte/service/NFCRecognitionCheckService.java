package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.os.Vibrator;

import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.utils.events.EventBus;

/**
 * Recognises cards a page waits for: the card in INTENT_EXTRA_NFC_DATA is posted on the bus,
 * unless the same card was recognised less than INTENT_EXTRA_INTERVAL milliseconds before, and
 * the device vibrates when INTENT_EXTRA_VIBRATE asks for it.
 */
public class NFCRecognitionCheckService extends Service {

	private static String LastRFID = null;
	private static long LastRecognition = 0;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent nfcIntent = intent != null ? intent.getParcelableExtra("INTENT_EXTRA_NFC_DATA") : null;
		String rfid = NFCManager.getInstance().getRFID(nfcIntent, true);
		if (rfid != null) {
			Object interval = intent.getExtras().get("INTENT_EXTRA_INTERVAL");
			long now = SystemClock.elapsedRealtime();
			if (!rfid.equals(LastRFID) || !(interval instanceof Number) || now - LastRecognition >= ((Number) interval).longValue()) {
				LastRFID = rfid;
				LastRecognition = now;
				if (intent.getBooleanExtra("INTENT_EXTRA_VIBRATE", false)) {
					Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
					if (vibrator != null) {
						vibrator.vibrate(150);
					}
				}
				EventBus.getInstance().post(new OnProCardEvent(rfid));
			}
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
