/*
 * Starts the game. onCreate builds the shared framework objects and wires them into one GameScene,
 * but nothing runs until onResume posts the frame runnable. Each frame advances the scene, copies
 * the finished frame bitmap into the shown one and invalidates the view, whose onDraw paints that
 * shown bitmap. Touches are mapped from device pixels into design units before they reach the
 * scene. Keys go to the scene first, and a share activity's result returns to the scene with the
 * id of the share that started it.
 */
package app.game;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import jp.akunososhiki_globalClass.AdManager;
import jp.akunososhiki_globalClass.AppMain;
import jp.akunososhiki_globalClass.GameHelper;
import jp.akunososhiki_globalClass.Graphics;
import jp.akunososhiki_globalClass.ScoreBoard;
import jp.akunososhiki_globalClass.SoundPlayer;
import jp.akunososhiki_globalClass.Viewport;

import play_billing.purchase.PurchaseUtil;

/** The start: builds the framework and the scene, runs the 60 fps loop and hands on touches and results. */
public class MainActivity extends Activity {
	GameScene scene;
	AppMain config;
	Graphics graphics;
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Runs on the main looper and reposts itself 16 ms after each pass, which gives close to 60
	 * frames a second; onPause removes it, so it only runs while the activity is resumed.
	 */
	final Runnable frame = new Runnable() {
		@Override
		public void run() {
			PlayStandIn.step(scene);
			scene.update();
			// endFrame must follow update, so that the frame drawn in this pass is the one copied
			// into the shown bitmap that onDraw paints.
			graphics.endFrame();
			config.stage.refresh();
			handler.postDelayed(this, 16);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout layout = new FrameLayout(this);
		View view = new View(this) {
			@Override
			protected void onDraw(Canvas canvas) {
				canvas.drawBitmap(graphics.shown, 0.0F, 0.0F, null);
			}
		};
		view.setOnTouchListener((v, event) -> touch(event));
		layout.addView(view);
		setContentView(layout);
		// AppMain must come first: its constructor sizes the viewport, and Graphics allocates its
		// bitmaps from that size.
		config = new AppMain(this, layout, view);
		graphics = new Graphics(config.viewport);
		scene = new GameScene();
		scene.config = config;
		scene.utility = config.utility;
		scene.utility.screen = graphics.shown;
		scene.graphics = graphics;
		scene.audio = new SoundPlayer(this);
		scene.adManager = new AdManager();
		scene.purchase = new PurchaseUtil(this);
		scene.purchase.listener = scene::scrollToStage;
		scene.scoreBoard = new ScoreBoard(graphics, config.utility);
		scene.gameHelper = new GameHelper(this, graphics, scene.scoreBoard, scene.purchase, config.utility);
		// The scene and the helper hold the same array object, so a choice raised by the share
		// menu is seen by the scene.
		scene.gameHelper.shareRequests = scene.shareRequests;
		scene.setupScene();
	}

	boolean touch(MotionEvent event) {
		Viewport viewport = config.viewport;
		// Device pixels become design units: with offsetX 150 and scale 3.375, a touch at x 630
		// becomes (630 - 150) / 3.375 = 142.
		int x = (int) ((event.getX() - viewport.offsetX) / viewport.scale);
		int y = (int) ((event.getY() - viewport.offsetY) / viewport.scale);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			scene.setTouchStart(x, y);
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			scene.onTouchMove(x, y);
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			scene.onTouchEnd(x, y);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		scene.onResume();
		scene.onResume2();
		// Posts the first frame; after that the runnable keeps reposting itself.
		handler.post(frame);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(frame);
		scene.onPause();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The scene sees the key first; the default handling runs only when the scene returns
		// false.
		return scene.onKey(keyCode, false) || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == jp.akunososhiki_globalClass.Utility.SHARE_REQUEST) {
			scene.onSocialResult(config.utility.shareId, resultCode);
		}
	}
}
