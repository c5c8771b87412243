package app.game;

import jp.akunososhiki_globalClass.AppMain;

/**
 * Stand-in for the play itself, which these sources do not hold. While a round runs (state 1,
 * roundResult 0) each short tap scores a point; after ROUND_FRAMES frames the character stands in
 * the middle of the view and the round ends with a clear (roundResult 1).
 */
class PlayStandIn {
	static final int ROUND_FRAMES = 300;

	static void step(GameScene scene) {
		if (GameScene.state != 1 || GameScene.roundResult != 0) {
			return;
		}
		if (scene.touchReleased) {
			scene.moveCount++;
		}
		if (GameScene.sceneFrame >= ROUND_FRAMES) {
			GameScene.centerX = AppMain.left + AppMain.viewWidth / 2.0F;
			GameScene.centerY = AppMain.top + AppMain.viewHeight / 2.0F;
			GameScene.roundResult = 1;
		}
	}
}
