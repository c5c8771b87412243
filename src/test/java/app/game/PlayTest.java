/*
 * Plays the app end to end through Host, from the title's pages through a round, its result
 * screen, a continue and a restart, and checks the scene's fields and the drawn bitmap.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Title pages, a play, its result and continue, and saving, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayTest {
	@Test
	public void pagingEntersOnlyUnlockedPagesAndBlendsTheirColours() {
		Host host = new Host().start().frames(10);
		// A left swipe at the title keeps page 0 while the next page is still locked.
		host.drag(400, 120, 200, 120).frames(30);
		assertEquals(0, GameScene.charIndex);
		host.play(3).tap(100, 250).frames(30);
		// x -30 lies in the left side margin, outside the 480-unit play area.
		host.tap(-30, 121);
		assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());
		// Completing hell_mode unlocks the next page, and within 40 frames the title moves to it.
		host.scene().purchase.completePurchase("hell_mode");
		host.frames(40);
		assertEquals(1, GameScene.charIndex);
		host.touch(MotionEvent.ACTION_DOWN, 200, 120);
		// A partial 60-unit swipe, sampled mid-motion: the corner pixel's green lies between the
		// two pages' colours, then settles above 250 back on page 0.
		host.frames(1).touch(MotionEvent.ACTION_MOVE, 260, 120);
		host.frames(3).touch(MotionEvent.ACTION_UP, 260, 120);
		int middle = host.activity.graphics.shown.getPixel(2, 2);
		assertTrue(Color.green(middle) > 30 && Color.green(middle) < 225);
		host.frames(30);
		assertEquals(0, GameScene.charIndex);
		assertTrue(Color.green(host.activity.graphics.shown.getPixel(2, 2)) > 250);
	}

	@Test
	public void aPlayStoresItsBestAndShowsTheResult() {
		Host host = new Host().start().frames(10).play(10);
		GameScene scene = host.scene();
		assertEquals(3, GameScene.state);
		assertEquals(10, scene.score1);
		assertTrue(scene.newRecord);
		assertEquals(10, scene.totalScore1);
		// Ten taps from defaults make a new record of 10, and the scoreboard stores it as the
		// string "10".
		assertEquals(5, scene.bestTime1);
		assertEquals("10", scene.scoreBoard.values.get("score1"));
		assertEquals(2, scene.goodChimeIndex);
		assertEquals(3, scene.badChimeIndex);
	}

	@Test
	public void aTapAfterTheExplosionSkipsTheClearAnimation() {
		// 320 frames without a tap bring the round to state 2; a tap 30 frames later jumps
		// straight to the result, state 3.
		Host host = new Host().start().frames(10).tap(100, 250).frames(320);
		assertEquals(2, GameScene.state);
		host.frames(30).tap(240, 160);
		assertEquals(3, GameScene.state);
	}

	@Test
	public void aContinueRestartsTheRoundAndEndsWithOneLess() {
		Host host = new Host().start().frames(10);
		GameScene scene = host.scene();
		scene.purchase.completePurchase("heart1");
		host.play(2);
		assertEquals(1, scene.continues);
		// The result's continue button at (240, 130) spends heart1's one continue and restarts the
		// round in state 1; the next end has none left.
		host.tap(240, 130).frames(60);
		assertEquals(1, GameScene.state);
		assertEquals(0, scene.continues);
		host.play(0);
		assertEquals(3, GameScene.state);
		assertEquals(0, scene.continues);
	}

	@Test
	public void theResultButtonsGoToTheTitleOrTheMoreAppsPage() {
		Host host = new Host().start().frames(10).play(1);
		// (380, 250) on the result opens the more-apps page, and (100, 250) returns to the title's
		// first page.
		host.tap(380, 250);
		assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());
		host.frames(10).tap(100, 250).frames(2);
		assertEquals(0, GameScene.state);
		assertEquals(0, GameScene.currentPage);
	}

	@Test
	public void bestScoresAndCountersSurviveARestart() {
		Host host = new Host().start().frames(10).play(4).tap(100, 250).frames(10).restart().frames(10);
		GameScene scene = host.scene();
		assertEquals(4, scene.score1);
		assertEquals(1, scene.playCount);
		assertEquals(1, scene.playCount1);
		host.play(2).restart().frames(10);
		assertEquals(4, host.scene().score1);
		assertEquals(2, host.scene().playCount);
		// Thirty taps earn the unlock, whose dialog is accepted; activeMode 1 is then read back
		// after the restart.
		host.play(30).tap(100, 250).frames(30).press(AlertDialog.BUTTON_POSITIVE).restart().frames(10);
		assertEquals(1, host.scene().activeMode);
	}
}
