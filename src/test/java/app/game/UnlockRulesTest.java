/*
 * Checks unlock bookkeeping by setting GameScene fields and calling its methods directly: progress
 * codes from scores and filters, the mode badges, and what each social result grants.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The unlock progress codes, the mode badges and the share results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class UnlockRulesTest {
	@Test
	public void theProgressCodesFollowScoresFiltersAndRoutes() {
		Host host = new Host().start().frames(10);
		GameScene scene = host.scene();
		scene.filterMode = 2;
		scene.score1 = 40;
		host.frames(2);
		// Under filterMode 2 a score of 40 sets no progress; under filter 0 a score of 20 gives
		// code 11.
		assertEquals(0, scene.unlockProgress1);
		scene.filterMode = 0;
		scene.score1 = 20;
		host.frames(2);
		assertEquals(11, scene.unlockProgress1);
		GameScene.charIndex = 1;
		// Entering the still-locked page 1 makes update3 fall back to the title, state 0, with a
		// dialog open.
		scene.update3();
		assertEquals(0, GameScene.state);
		scene.score1 = 30;
		Host.dialog().dismiss();
		host.frames(2);
		// A score of 30 completes the unlock, and the code becomes -1.
		assertEquals(-1, scene.unlockProgress1);
		Host.dialog().dismiss();
		scene.purchase.completePurchase("no_ads");
		scene.totalScore1 = 30000;
		scene.totalScore2 = 20000;
		host.frames(2);
		// Totals of 30000 and 20000 with no_ads paid finish the second unlock and set activeMode
		// 2.
		assertEquals(-1, scene.unlockProgress2);
		assertEquals(2, scene.activeMode);
	}

	@Test
	public void theRankCardWaitsOnTheSHellPageUntilItIsUsed() {
		Host host = new Host().start().frames(10);
		GameScene scene = host.scene();
		scene.purchase.completePurchase("hell_mode");
		scene.altUnlockRoute = 1;
		scene.score2 = 15;
		host.frames(40);
		// Through altUnlockRoute 1, a score2 of 15 with hell owned gives code 51.
		assertEquals(51, scene.unlockProgress2);
		Host.dialog().dismiss();
		GameScene.charIndex = 2;
		scene.update3();
		assertEquals(0, GameScene.state);
		assertTrue(Host.dialog() != null);
	}

	@Test
	public void aBadgeGoesFromNewToBlinkingToDoneWithTheNextPlay() {
		Host host = new Host().start().frames(10);
		GameScene scene = host.scene();
		scene.startNormalMode();
		// startNormalMode marks badge 1 as new; 30 frames later it blinks (2), and the next play
		// marks it done (-1).
		assertEquals(1, scene.modeBadge1);
		Host.dialog().dismiss();
		host.frames(30);
		assertEquals(2, scene.modeBadge1);
		host.play(0);
		assertEquals(-1, scene.modeBadge1);
	}

	@Test
	public void socialResultsGiveAHeartUnlockSHellOrFinishAShare() {
		Host host = new Host().start().frames(10);
		GameScene scene = host.scene();
		scene.tweetPromptState = 10;
		// tweetPromptState 10 makes a text result grant a bonus point and item 3.
		assertTrue(scene.onSocialResult("text", -1));
		assertEquals(1, scene.bonusPoints);
		assertTrue(scene.purchase.purchased[3]);
		scene.shareState = 1;
		assertTrue(scene.onSocialResult("twitter", -1));
		assertEquals(3, scene.shareState);
		assertEquals(1, scene.holdIndex);
		scene.scoreBoard.ranks[1] = 1;
		scene.unlockProgress2 = 51;
		GameScene.charIndex = 1;
		// With rank 1 and code 51 on page 1 the image result unlocks mode 2, and repeating it
		// returns false.
		assertTrue(scene.onSocialResult("twitterImage", -1));
		assertEquals(2, scene.activeMode);
		assertEquals(false, scene.onSocialResult("twitterImage", -1));
	}
}
