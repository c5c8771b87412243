/*
 * Plays MainActivity under Robolectric as a user would. start builds and resumes it, frames
 * advances the main looper 16 ms at a time, and touch maps design coordinates through the
 * activity's viewport into dispatched MotionEvents. tap, drag and play combine the two, so the
 * scene gets frames between events. The constructor resets GameScene's statics but restart does
 * not, so statics and saved files carry across a restart.
 */
package app.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import jp.akunososhiki_globalClass.Viewport;

/** The host's part: starts MainActivity and plays it as a user would, in design units. */
class Host {
	ActivityController<MainActivity> controller;
	MainActivity activity;

	/** A new process: the scene's statics start from their defaults. */
	Host() {
		GameScene.state = 0;
		GameScene.charIndex = 0;
		GameScene.currentPage = 0;
		GameScene.roundResult = 0;
		GameScene.continueActive = false;
		GameScene.showPromoOnStart = false;
		GameScene.touchSuppressed = false;
		GameScene.inputEnabled = true;
	}

	Host start() {
		// setup() takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		return this;
	}

	Host restart() {
		controller.pause().stop().destroy();
		return start();
	}

	GameScene scene() {
		return activity.scene;
	}

	Host frames(int count) {
		for (int k = 0; k < count; k++) {
			// Runs whatever the main looper has due within the next 16 ms, one frame's worth.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
		}
		return this;
	}

	void touch(int action, float x, float y) {
		Viewport viewport = activity.config.viewport;
		// Design to pixels: with scale 2 and offsetX 40, design x 100 lands at pixel 240.
		MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, viewport.offsetX + x * viewport.scale, viewport.offsetY + y * viewport.scale, 0);
		activity.getWindow().getDecorView().dispatchTouchEvent(event);
		event.recycle();
	}

	Host tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames(1);
		touch(MotionEvent.ACTION_UP, x, y);
		return frames(1);
	}

	Host drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		for (int step = 1; step <= 5; step++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 5, y1 + (y2 - y1) * step / 5);
			frames(1);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		return frames(1);
	}

	/** From the title: START, a round scoring taps points, then on to the result. */
	Host play(int taps) {
		tap(100, 250).frames(2);
		for (int k = 0; k < taps; k++) {
			tap(240, 160);
		}
		// Gives up after 600 frames if state 3 never comes, and returns without failing.
		for (int k = 0; k < 600 && GameScene.state != 3; k++) {
			frames(1);
		}
		return frames(60);
	}

	static AlertDialog dialog() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Presses a button (AlertDialog.BUTTON_POSITIVE ...) of the dialog that shows. */
	Host press(int which) {
		// Needs a showing dialog, since dialog() returns null otherwise.
		dialog().getButton(which).performClick();
		return frames(1);
	}
}
