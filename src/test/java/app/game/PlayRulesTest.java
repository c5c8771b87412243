/*
 * Checks scoring, trial and saving rules by seeding GameScene fields directly, driving the app
 * through Host, and reading the fields or saved records back.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The rules a play's end, the trials and the saved record rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class PlayRulesTest {
	@Test
	public void aLowerScoreIsNoRecordAndTotalsStopAtTheirCap() {
		Host host = new Host().start().frames(10);
		GameScene scene = host.scene();
		scene.score1 = 100;
		// One below the cap: three more taps would make 2140000002, but the total stops at
		// 2140000000.
		scene.totalScore1 = 2139999999;
		host.play(3);
		// The preset best of 100 beats the round's 3, so there is no record and score1 stays 100.
		assertFalse(scene.newRecord);
		assertEquals(100, scene.score1);
		assertEquals(2140000000, scene.totalScore1);
	}

	@Test
	public void aStarLightsFromItsThresholdOn() {
		GameScene scene = new Host().start().frames(10).play(9).scene();
		// Nine taps give chime indices 1 and 4, where ten taps in PlayTest give 2 and 3.
		assertEquals(1, scene.goodChimeIndex);
		assertEquals(4, scene.badChimeIndex);
	}

	@Test
	public void aTrialCountsDownPerPlayAndItsExpiryReturnsToTheFreeMode() {
		Host host = new Host().start().frames(10);
		GameScene scene = host.scene();
		GameScene.charIndex = 1;
		scene.activeMode = 1;
		// A trial of two plays: the first leaves 1, the second expires it to -1 and drops
		// activeMode to 0, and going back to the title then marks -2 and returns charIndex to 0.
		scene.cardTimerA = 2;
		host.frames(10).play(0);
		assertEquals(1, scene.cardTimerA);
		assertEquals(1, scene.activeMode);
		host.tap(100, 250).frames(10).play(0);
		assertEquals(-1, scene.cardTimerA);
		assertEquals(0, scene.activeMode);
		host.tap(100, 250).frames(30);
		assertEquals(-2, scene.cardTimerA);
		assertEquals(0, GameScene.charIndex);
	}

	@Test
	public void saveProgressKeepsTheHigherSavedScoresAndTheirHighWaterKeys() {
		GameScene scene = new Host().start().frames(10).scene();
		scene.score1 = 10;
		scene.saveProgress();
		scene.score1 = 4;
		scene.score2 = 3;
		scene.saveProgress();
		assertEquals(10, scene.score1);
		assertEquals(3, scene.score2);
		// The s1tmp key and the timer record both keep the highest score1, 10, after the lower 4
		// is saved.
		assertEquals(10, scene.utility.loadInt("data", "s1tmp"));
		assertEquals(10, scene.utility.readNumber(scene.utility.openRecord("timer")).intValue());
	}

	@Test
	public void loadProgressZeroesOnAnEmptyRecordAndKeepsValuesWithoutOne() throws Exception {
		Host host = new Host().start().frames(10);
		GameScene scene = host.scene();
		File record = new File(host.activity.getFilesDir(), "timer");
		record.delete();
		scene.score1 = 7;
		// With no timer file loadProgress leaves score1 at 7; an empty file zeroes the values.
		scene.loadProgress();
		assertEquals(7, scene.score1);
		record.createNewFile();
		scene.loadProgress();
		assertEquals(0, scene.score1);
		assertEquals(0, scene.playCount);
	}
}
