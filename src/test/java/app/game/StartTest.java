/*
 * Checks that the app starts on a drawn title and that START begins a play.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartTest {
	@Test
	public void startShowsTheTitleAndStartBeginsAPlay() {
		Host host = new Host().start().frames(10);
		assertEquals(0, GameScene.state);
		int page = host.activity.graphics.shown.getPixel(320, 20);
		// A non-zero pixel at (320, 20) of the shown bitmap means something was drawn there.
		assertNotEquals(0, page);
		host.tap(100, 250).frames(1);
		// State 1 follows START's tap after a single frame.
		assertEquals(1, GameScene.state);
	}
}
