/*
 * Looks up the start sound by name at run time, creates a player for it on the first start, and
 * stops the service when playback completes or no player could be made; onDestroy releases the
 * player.
 */
package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the app's start sound, the raw resource "appstart", once; an app without one plays nothing.
 */
public class AppStartAudioService extends Service {

	private MediaPlayer m_player = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// getIdentifier returns 0 when the package has no raw resource by that name, so 0 means
		// there is nothing to play.
		int sound = getResources().getIdentifier("appstart", "raw", getPackageName());
		// A later start reuses the player this service already holds instead of creating another.
		if (m_player == null && sound != 0) {
			m_player = MediaPlayer.create(this, sound);
		}
		if (m_player == null) {
			stopSelf();
		} else {
			// stopSelf on completion leads to onDestroy, which releases the player.
			m_player.setOnCompletionListener(player -> stopSelf());
			m_player.start();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
