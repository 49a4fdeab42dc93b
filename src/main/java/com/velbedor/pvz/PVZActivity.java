package com.velbedor.pvz;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.velbedor.pvz.level.Board;
import com.velbedor.pvz.level.ScreenMetrics;
import com.velbedor.pvz.level.SoundPlayer;
import com.velbedor.pvz.util.ResourceUtil;

/**
 * The game's launcher activity: full screen, one view the current screen draws on, and a frame
 * every FRAME_MS on the main looper. Touches go to the current screen; BACK and the right soft key
 * are key 102, the left soft key is 101. Messages 17 to 20 from the level play a sound. The game finishes when the main menu asks for screen 16.
 */
public class PVZActivity extends Activity {
	private static final int FRAME_MS = 50;

	/** The sounds of messages 17 to 20: level lost, a zombie bites, a blast, level won. */
	private static final int[] SOUNDS = { R.raw.lost, R.raw.bite, R.raw.explosion, R.raw.won };

	private final SoundPlayer soundPlayer = new SoundPlayer("pvz");
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 17 && msg.what <= 20) {
				soundPlayer.play(PVZActivity.this, SOUNDS[msg.what - 17]);
			}
		}
	};
	private View view;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			Board.frame();
			if (Board.getState() == 16) {
				finish();
				return;
			}
			view.invalidate();
			handler.postDelayed(this, FRAME_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The metrics first: screens, the level and the field read them when their classes load.
		ScreenMetrics.init(this);
		try {
			ResourceUtil.versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// The SDK's screens run on the game's context: the game calls no SDK set-up of its own.
		com.wiyun.game.AppContext.setContext(this);
		view = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				Board.paint(canvas);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				Board.touch(event);
				return true;
			}
		};
		setContentView(view);
		Board.start(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(frame);
		soundPlayer.stop();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = -1;
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT) {
			key = 102;
		} else if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT) {
			key = 101;
		}
		if (key >= 0 && Board.key(key)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public Handler getHandler() {
		return handler;
	}

	public SoundPlayer getSoundPlayer() {
		return soundPlayer;
	}
}
