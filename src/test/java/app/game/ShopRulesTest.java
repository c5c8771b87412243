/*
 * Checks the shop's unlock and listing rules by marking items owned in purchase.purchased,
 * rebuilding the buttons and reading GameScene fields; only the last test drives the shop through
 * taps.
 */
package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** What owned items unlock, which items the shop lists, and which show as sold out. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class ShopRulesTest {
	/**
	 * Runs no frames; initButtons recomputes the derived modes and counts from the flags set just
	 * before it.
	 */
	static GameScene owning(int... items) {
		GameScene scene = new Host().start().scene();
		for (int item : items) {
			scene.purchase.purchased[item] = true;
		}
		scene.initButtons();
		return scene;
	}

	static int[] listed(GameScene scene) {
		scene.updateOptions();
		// Only the first listedItemCount ids are valid, so the rest of itemIds is cut off.
		return Arrays.copyOf(scene.itemIds, scene.listedItemCount);
	}

	@Test
	public void ownedItemsUnlockTheirGroupsAndBonusPointsStopAtFive() {
		// Owning 10 also marks 0 and 2 owned, saves Ads as 1, removes ads and gives two bonus
		// points.
		GameScene scene = owning(10);
		assertEquals(1, scene.activeMode);
		assertTrue(scene.purchase.purchased[0] && scene.purchase.purchased[2] && !scene.purchase.purchased[1]);
		assertEquals(1, (int) scene.utility.getNumber("Ads"));
		assertTrue(scene.adManager.adsRemoved);
		assertEquals(2, scene.bonusPoints);
		assertEquals(2, owning(13).activeMode);
		// Items 9, 12 and 15 together reach 5, the cap.
		assertEquals(5, owning(9, 12, 15).bonusPoints);
		assertEquals(0, owning(3).activeMode);
	}

	@Test
	public void theListFollowsTheFilterWhatIsOwnedAndTheRoomForBonusPoints() {
		GameScene scene = owning();
		scene.filterMode = 3;
		assertArrayEquals(new int[]{2, 3, 14, 15}, listed(scene));
		assertArrayEquals(new int[]{0, 1, 2, 3, 9, 13, 14, 15}, listed(owning(0)));
		// With 3, 4 and 5 owned, 3, 13, 14 and 15 drop out of owning(0)'s list and 6 appears.
		assertArrayEquals(new int[]{0, 1, 2, 6, 9}, listed(owning(0, 3, 4, 5)));
	}

	@Test
	public void soldOutCoversOwnedUnlocksFullHeartsAndAdRemovalBundles() {
		GameScene scene = owning(14);
		scene.itemIds[0] = 2;
		scene.selectedItem = 0;
		// checkItemAvailable reads itemIds[selectedItem]; with 14 owned, item 2 is sold out but
		// item 0 is not.
		scene.checkItemAvailable();
		assertTrue(scene.soldOut);
		scene.itemIds[0] = 0;
		scene.checkItemAvailable();
		assertFalse(scene.soldOut);
		scene = owning(9, 12);
		scene.itemIds[0] = 5;
		scene.selectedItem = 0;
		// With 9 and 12 owned, both item 5 and item 0 show as sold out.
		scene.checkItemAvailable();
		assertTrue(scene.soldOut);
		scene.itemIds[0] = 0;
		scene.checkItemAvailable();
		assertTrue(scene.soldOut);
	}

	@Test
	public void aRestoreAfterAnUnpaidBundleKeepsAListedItemSelected() {
		Host host = new Host().start().frames(10).tap(380, 250).frames(5);
		GameScene scene = host.scene();
		// Three left swipes reach item 8, whose purchase is requested and never paid; the restore
		// confirmed afterwards must still leave the selection inside the rebuilt list.
		host.drag(300, 150, 100, 150).frames(20).drag(300, 150, 100, 150).frames(20).drag(300, 150, 100, 150).frames(20);
		assertEquals(8, scene.itemIds[scene.selectedItem]);
		host.tap(240, 262);
		scene.purchase.completePurchase("hell_mode");
		host.tap(-30, 10).press(AlertDialog.BUTTON_POSITIVE).frames(5);
		assertEquals(3, scene.shopState);
		assertTrue(scene.selectedItem < scene.listedItemCount);
	}
}
