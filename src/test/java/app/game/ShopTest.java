/*
 * Opens the shop from the title and checks its listing, swipes, labels, purchases, restore,
 * offline error, closing and the smartPass edition. Purchases go through scene.purchase: a buy tap
 * only records the product in requested, and nothing is granted until completePurchase is called.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The shop, from the title's SHOP button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class ShopTest {
	static Host openShop() {
		// SHOP sits at (380, 250) on the title, and five frames let the shop open.
		return new Host().start().frames(10).tap(380, 250).frames(5);
	}

	@Test
	public void theShopListsWhatFitsAndSwipesBetweenItems() {
		Host host = openShop();
		GameScene scene = host.scene();
		assertEquals(3, scene.shopState);
		assertNotNull(scene.smallSprites[0]);
		assertArrayEquals(new int[]{0, 2, 3, 8, 12, 14, 15}, Arrays.copyOf(scene.itemIds, scene.listedItemCount));
		// A 200-unit left swipe moves the selection from 0 to 1.
		host.drag(300, 150, 100, 150).frames(20);
		assertEquals(1, scene.selectedItem);
		assertEquals("NO ADS", scene.itemLabels[0]);
		assertEquals("$1.99", scene.itemLabels[1]);
		host.tap(240, 262);
		scene.purchase.completePurchase("no_ads");
		host.frames(20);
		// Once no_ads is paid, the third label reads SOLD OUT.
		assertEquals("SOLD OUT", scene.itemLabels[2]);
	}

	@Test
	public void offlineTheShopShowsTheNetworkErrorWhoseOkResetsIt() {
		Host host = new Host().start().frames(10);
		// With no active network the shop opens in state 5 with a Network Error dialog.
		shadowOf((ConnectivityManager) host.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		host.tap(380, 250).frames(2);
		GameScene scene = host.scene();
		assertEquals(5, scene.shopState);
		assertEquals("Network Error", String.valueOf(shadowOf(Host.dialog()).getTitle()));
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(-1, scene.loadingIndicator);
		// OK clears both the loading indicator and the utility's loading count.
		assertEquals(0, scene.utility.loadingIndicatorCount());
	}

	@Test
	public void buyingAsksTheStoreAndOnlyAPaidPurchaseGrants() {
		Host host = openShop();
		GameScene scene = host.scene();
		host.tap(240, 262);
		assertEquals(Arrays.asList("hell_mode"), scene.purchase.requested);
		assertEquals(0, scene.activeMode);
		scene.purchase.completePurchase("hell_mode");
		assertEquals(1, scene.activeMode);
		assertEquals(0, scene.selectedItem);
		// The list is rebuilt on payment: slot 1 now holds item 1 and the selection stays at 0.
		assertEquals(1, scene.itemIds[1]);
		host.drag(300, 150, 100, 150).frames(20).drag(300, 150, 100, 150).frames(20).drag(300, 150, 100, 150).frames(20);
		assertEquals(3, scene.itemIds[scene.selectedItem]);
		host.tap(240, 262);
		scene.purchase.completePurchase("heart1");
		assertEquals(1, scene.bonusPoints);
		// Paying heart1 for item 3 adds a bonus point and moves the selection to item 4.
		assertEquals(4, scene.itemIds[scene.selectedItem]);
	}

	@Test
	public void restoreAsksFirstAndRestoresOnTheNextFrame() {
		Host host = openShop();
		GameScene scene = host.scene();
		scene.purchase.completePurchase("shell_mode");
		// shell_mode is paid but item 1's flag is cleared, so only the restore can set it back.
		scene.purchase.purchased[1] = false;
		// The top of the left margin is the restore corner, and it asks before restoring.
		host.tap(-30, 10);
		assertEquals("Do you want to RESTORE?", String.valueOf(shadowOf(Host.dialog()).getMessage()));
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(scene.purchase.purchased[1]);
		assertEquals(2, scene.activeMode);
	}

	@Test
	public void theCloseCornerReturnsToTheTitleAndHoldsInputUntilRelease() {
		Host host = openShop();
		GameScene scene = host.scene();
		host.touch(android.view.MotionEvent.ACTION_DOWN, 515, 10);
		// The close acts on touch-down; touchSuppressed then blocks input until the finger lifts.
		host.frames(2);
		assertEquals(1, scene.shopState);
		assertNull(scene.smallSprites[0]);
		assertNotNull(scene.gameHelper.titleTextures[0]);
		assertTrue(GameScene.touchSuppressed);
		host.touch(android.view.MotionEvent.ACTION_UP, 515, 10);
		host.frames(2);
		assertFalse(GameScene.touchSuppressed);
	}

	@Test
	public void theSmartPassEditionGrantsTheItemForFree() {
		Host host = new Host().start();
		GameScene scene = host.scene();
		// Set before any frame runs, so the buy tap already sees the smartPass edition.
		scene.config.settings.smartPass = true;
		host.frames(10).tap(380, 250).frames(5).tap(240, 262);
		assertEquals("ジゴクモード", String.valueOf(shadowOf(Host.dialog()).getTitle()));
		host.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(scene.purchase.purchased[0]);
		assertEquals(1, (int) scene.utility.getNumber("tmphell_mode"));
		// The free grant stores 1 under tmphell_mode and 2 under tmphell_modetmp.
		assertEquals(2, (int) scene.utility.getNumber("tmphell_modetmp"));
	}
}
