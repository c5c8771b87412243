/*
 * Starts the app with the promo scene on and walks it through its clip, the music fade-in, the
 * store link, the texture reload on resume and the close corner.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.akunososhiki_globalClass.Texture;

/** The promo page, opened at the start when showPromoOnStart is set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class PromoTest {
	@Test
	public void thePromoPlaysItsClipThenFadesInItsMusicAndLinksToTheStore() {
		Host host = new Host();
		// Set after new Host(), whose constructor clears it, and before start.
		GameScene.showPromoOnStart = true;
		GameScene scene = host.start().frames(2).scene();
		assertEquals(4, GameScene.state);
		VideoView video = scene.videoView;
		assertEquals("android.resource://app.game/" + R.raw.promo_en, shadowOf(video).getVideoPath());
		// Width 486 and x near 77 are what the 640x360dp landscape config yields.
		assertEquals(486, video.getLayoutParams().width);
		assertEquals(77.0F, video.getX(), 1.0F);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertNull(scene.videoView);
		host.frames(10);
		// Ten frames after the clip ends, track 1009's volume has climbed to about 20.
		assertEquals(20.0F, scene.audio.getVolume(1009), 2.0F);
		host.tap(240, 10);
		assertEquals("https://play.google.com/store/apps/details?id=akunososhiki.app.starVanisherBR",
				shadowOf(host.activity).getNextStartedActivity().getDataString());
		Texture art = scene.bigSprites[0];
		host.controller.pause().resume();
		host.frames(1);
		// Pause and resume reload the big sprites into new Texture objects.
		assertNotSame(art, scene.bigSprites[0]);
		host.tap(515, 10);
		assertEquals(0, GameScene.state);
		assertNull(shadowOf(host.activity).getNextStartedActivity());
		// The close corner returns to the title without starting an intent and leaves an input
		// cooldown running.
		assertTrue(scene.inputCooldown > 0);
	}
}
