/*
 * Plays sound resources through queued requests. play and stop add a PlayRequest to a shared list
 * under its lock and start a PlayerThread if none is running. The static helpers let other code
 * swap, clear or release the player's MediaPlayer, thread and wake lock. state records the last
 * queued command: 1 for play, 2 for stop.
 */
package com.velbedor.pvz.level;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import java.util.LinkedList;

public final class SoundPlayer {
	PowerManager.WakeLock wakeLock;
	PlayerThread playerThread;
	String tag;
	LinkedList queue = new LinkedList();
	MediaPlayer mediaPlayer;
	/**
	 * Starts at 2, so a stop before any play queues nothing.
	 */
	private int state = 2;

	public SoundPlayer(String tag) {
		if (tag != null)
			this.tag = tag;
		else
			this.tag = "AsyncPlayer";

	}

	static void startSound(SoundPlayer player, PlayRequest request) {
		try {
			// MediaPlayer.create returns null when it fails. The catch below absorbs the resulting
			// error along with any others, and the old player stays in place.
			MediaPlayer newPlayer = MediaPlayer.create(request.context, request.resId);
			newPlayer.setLooping(request.looping);
			newPlayer.start();
			// The new sound starts before the previous player is released, so the field never goes
			// null between the two players.
			if (player.mediaPlayer != null) {
				player.mediaPlayer.release();
			}
			player.mediaPlayer = newPlayer;
		} catch (Exception e) {
			Log.w(player.tag, "IllegalStateException (content provider died?) " + request.resId, e);
		}
	}

	static void clearMediaPlayer(SoundPlayer player) {
		player.mediaPlayer = null;
	}

	static void clearThread(SoundPlayer player) {
		player.playerThread = null;
	}

	static void releaseWakeLock(SoundPlayer player) {
		if (player.wakeLock != null) {
			player.wakeLock.release();
		}
	}

	public final void play(Context context, int resId) {
		// a sound that is already queued is not queued again
		for (int i = 0; i < this.queue.size(); i++) {
			if (((PlayRequest) this.queue.get(i)).resId == resId)
				return;
		}
		PlayRequest request = new PlayRequest();
		request.time = SystemClock.uptimeMillis();
		request.code = 1;
		request.context = context;
		request.resId = resId;
		enqueue(request, 1);
	}

	/**
	 * Stops the sound that is playing, if play was the last command.
	 */
	public final void stop() {
		if (this.state == 1) {
			PlayRequest request = new PlayRequest();
			request.time = SystemClock.uptimeMillis();
			request.code = 2;
			enqueue(request, 2);
		}
	}

	private void enqueue(PlayRequest request, int newState) {
		synchronized (this.queue) {
			this.queue.add(request);
			// clearThread sets this field to null, which lets the next enqueue start a fresh
			// thread. The wake lock, when set, is acquired once for each thread started.
			if (this.playerThread == null) {
				if (this.wakeLock != null)
					this.wakeLock.acquire();
				this.playerThread = new PlayerThread(this);
				this.playerThread.start();
			}
			this.state = newState;
		}
	}
}
