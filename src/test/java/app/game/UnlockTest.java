/*
 * Drives unlocks and the title's prompts from a fresh start through Host: reaching scores, sharing
 * through the share menu or for a result, the follow and tweet prompts, the shop notice, and the
 * result screen's menu icons. Each step reads the dialog's message or the intent the activity
 * started, then checks the scene's fields.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Unlocks, the title's prompts, sharing and the menu icons, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class UnlockTest {
	static String message() {
		return String.valueOf(shadowOf(Host.dialog()).getMessage());
	}

	@Test
	public void aNormalBestOfUnlockScore1UnlocksHellAndScrollsToIt() {
		// Thirty taps and a return to the title show the unlock notice, set mode 1, scroll to page
		// 1 and make its badge blink.
		Host host = new Host().start().frames(10).play(30).tap(100, 250).frames(30);
		GameScene scene = host.scene();
		assertEquals("available now!!", message());
		assertEquals(1, scene.activeMode);
		assertEquals(1, GameScene.charIndex);
		assertEquals(2, scene.modeBadge1);
	}

	@Test
	public void sharingThroughTheShareMenuUnlocksHellOnReturn() {
		Host host = new Host().start().frames(10).play(15).tap(100, 250).frames(10);
		GameScene scene = host.scene();
		assertEquals(11, scene.unlockProgress1);
		assertTrue(message().startsWith("Share with SNS"));
		// Accepting opens the share menu at (402, 193); item 1 starts a web page view, and the
		// pause and resume that follow count as the share's return.
		host.press(AlertDialog.BUTTON_POSITIVE).frames(20).tap(402, 193);
		shadowOf(Host.dialog()).clickOnItem(1);
		host.frames(2);
		assertEquals("https://ja-jp.facebook.com/", shadowOf(host.activity).getNextStartedActivity().getDataString());
		host.controller.pause().resume();
		host.frames(2);
		assertEquals(1, scene.activeMode);
	}

	@Test
	public void theRankCardTweetUnlocksSHell() {
		Host host = new Host().start().frames(10);
		GameScene scene = host.scene();
		scene.purchase.completePurchase("hell_mode");
		scene.altUnlockRoute = 1;
		host.frames(40).play(15).tap(100, 250).frames(10);
		assertEquals(51, scene.unlockProgress2);
		host.press(AlertDialog.BUTTON_POSITIVE);
		// The RESULT_OK from the started share is what unlocks mode 2.
		ShadowActivity.IntentForResult share = shadowOf(host.activity).getNextStartedActivityForResult();
		shadowOf(host.activity).receiveResult(share.intent, Activity.RESULT_OK, null);
		assertEquals(2, scene.activeMode);
	}

	@Test
	public void theFollowAndTweetPromptsAndTheShopNotice() {
		Host host = new Host().start().frames(10);
		GameScene scene = host.scene();
		scene.playCount = 50;
		// At 50 plays the follow prompt shows, and its neutral button defers it to 100 plays.
		host.frames(2).press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(100, scene.followPromptPlays);
		host.restart().frames(2);
		// No prompt shows on the title after a restart.
		assertEquals(null, Host.dialog());
		scene = host.scene();
		scene.playCount = 100;
		host.frames(2).press(AlertDialog.BUTTON_POSITIVE);
		// At 100 plays accepting opens the follow link and retires the prompt as -1.
		assertEquals("https://twitter.com/sample_studio_en", shadowOf(host.activity).getNextStartedActivity().getDataString());
		assertEquals(-1, scene.followPromptPlays);
		scene.playCount = 120;
		host.frames(2).press(AlertDialog.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult share = shadowOf(host.activity).getNextStartedActivityForResult();
		shadowOf(host.activity).receiveResult(share.intent, Activity.RESULT_OK, null);
		// At 120 plays the tweet prompt's share, answered OK, gives a bonus point and marks the
		// prompt -2.
		assertEquals(1, scene.bonusPoints);
		assertEquals(-2, scene.tweetPromptState);
		host.press(AlertDialog.BUTTON_POSITIVE);
		scene.config.purchaseState.isPremium = true;
		scene.shopState = 0;
		scene.score1 = 10;
		host.frames(2);
		// Premium with shopState 0 and a score raises the shop notice, and after OK no dialog
		// remains.
		assertEquals("[SHOP] is Open!!", message());
		host.press(AlertDialog.BUTTON_POSITIVE).frames(2);
		assertFalse(Host.dialog() != null);
	}

	@Test
	public void theMenuIconsOpenTheSettingsBoardShareAndLine() {
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		// Installing the jp.naver.line.android package lets the icon at (349, 193) send to it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
		Host host = new Host().start().frames(10).play(5).tap(100, 250).frames(10);
		host.tap(477, 72);
		// The settings icon lists three entries, and recordFlags[0] is still off.
		assertEquals(3, ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().getCount());
		assertFalse(host.scene().recordFlags[0]);
		Host.dialog().dismiss();
		host.frames(2).tap(508, 193);
		// The icon at (508, 193) opens a list whose item 4 shows the privacy policy dialog.
		shadowOf(Host.dialog()).clickOnItem(4);
		assertEquals("[ Privacy Policy ]", shadowOf(Host.dialog()).getTitle());
		Host.dialog().dismiss();
		host.frames(2).tap(455, 193);
		assertTrue(message().startsWith("BEST 5"));
		Host.dialog().dismiss();
		host.frames(2).tap(349, 193);
		Intent sent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals("jp.naver.line.android", sent.getPackage());
		// The text is "Game " followed by the store prefix and the package name app.game.
		assertEquals("Game " + host.scene().config.storeUrlPrefix + "app.game", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertNotNull(host.scene().labels[1]);
		host.restart().frames(10).tap(455, 193);
		// The board's RANK 1 line survives the restart.
		assertTrue(message().startsWith("BEST 5\nRANK 1"));
	}

	@Test
	public void aResumeTurnsAPendingNoticeIntoOneTheTitleShowsAfterTheBadgeDelay() {
		Host host = new Host().start().frames(10);
		GameScene scene = host.scene();
		scene.unlockProgress1 = 100;
		scene.warningTimer = 20;
		host.controller.pause().resume();
		// Resume turns the pending code 100 into 101.
		assertEquals(101, scene.unlockProgress1);
		host.frames(5);
		assertEquals(null, Host.dialog());
		host.frames(20);
		// The notice waits out warningTimer: none after 5 frames, shown after 25.
		assertEquals("available now!!", message());
		assertEquals(1, scene.activeMode);
	}
}
