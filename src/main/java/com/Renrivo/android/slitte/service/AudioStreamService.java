/*
 * Each START intent replaces any current player with a new one that prepares asynchronously;
 * onPrepared starts playback and posts true, and stopStream releases the player and posts false.
 * Any other action, a blank url, a failed setup or a player error stops the service, and onDestroy
 * releases whatever player is left.
 */
package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.text.TextUtils;

import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.tobit.utilities.logger.Log;

/**
 * Plays the location's web radio: START_STREAM plays the stream at INTENT_EXTRA_STREAM_URL,
 * STOP_STREAM stops it. Each change of playing is posted on the bus.
 */
public class AudioStreamService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	private static final String TAG = AudioStreamService.class.getSimpleName();

	static final String ACTION_START_STREAM = "com.Renrivo.android.slitte.START_STREAM";
	static final String ACTION_STOP_STREAM = "com.Renrivo.android.slitte.STOP_STREAM";
	static final String EXTRA_STREAM_URL = "INTENT_EXTRA_STREAM_URL";

	private MediaPlayer m_player = null;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.v(TAG, "onStartCommand");
		// A null intent yields a null action, which takes the stop branch.
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_START_STREAM.equals(action)) {
			startStream(intent.getStringExtra(EXTRA_STREAM_URL));
		} else {
			stopStream();
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	private void startStream(String url) {
		// Stopping first lets a second START replace a running stream; listeners get false for the
		// old stream before the new one prepares.
		stopStream();
		if (TextUtils.isEmpty(url)) {
			stopSelf();
			return;
		}
		m_player = new MediaPlayer();
		m_player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA)
				.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
		m_player.setOnPreparedListener(this);
		m_player.setOnErrorListener(this);
		try {
			m_player.setDataSource(url);
			// prepareAsync returns at once; playback begins only in onPrepared, so the stream is
			// not buffered on the calling thread.
			m_player.prepareAsync();
		} catch (Exception e) {
			Log.v(TAG, "startStream failed: " + e.getMessage());
			stopStream();
			stopSelf();
		}
	}

	private void stopStream() {
		if (m_player != null) {
			m_player.release();
			m_player = null;
			// Posted only when a player existed, so a repeated stop posts false once.
			EventBus.getInstance().post(new OnAudioStreamStatusChangedEvent(false));
		}
	}

	@Override
	public void onPrepared(MediaPlayer player) {
		player.start();
		// True is posted only once playback has actually started, not when START was received.
		EventBus.getInstance().post(new OnAudioStreamStatusChangedEvent(true));
	}

	@Override
	public boolean onError(MediaPlayer player, int what, int extra) {
		Log.v(TAG, "onError " + what);
		stopStream();
		stopSelf();
		// Returning true marks the error as handled, so the player does not go on to report
		// completion.
		return true;
	}

	@Override
	public void onDestroy() {
		// Destroying the service while it streams still releases the player and posts false.
		stopStream();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
