package jp.akunososhiki_globalClass;

import android.content.SharedPreferences;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the online ranking and share service. It keeps the scores and values submitted
 * on this device, over a restart too; with only this player's scores on the board, a mode that
 * has a score ranks 1.
 * Shares are real ACTION_SEND intents, whose result the host hands back to the scene.
 */
public class ScoreBoard {
	public final int[] ranks = {-1, -1, -1};
	public final int[] postedScores = new int[3];
	public final Texture[] images = new Texture[3];
	public final float[][] iconPositions = new float[3][3];
	public final Map<String, String> values = new LinkedHashMap<>();
	public String ticker;
	public boolean highlight;
	public boolean active = true;
	public int lastMode;
	final Graphics graphics;
	final Utility utility;

	/** Starts from the values this device submitted before, as the service keeps them. */
	public ScoreBoard(Graphics graphics, Utility utility) {
		this.graphics = graphics;
		this.utility = utility;
		List<String> kept = new ArrayList<>();
		for (Map.Entry<String, ?> entry : utility.preferences("score_board").getAll().entrySet()) {
			kept.add(entry.getKey());
			kept.add((String) entry.getValue());
		}
		kept.add(null);
		submitValues(kept.toArray(new String[0]));
		lastMode = 0;
	}

	public void submitScore(int score, int mode) {
		lastMode = mode;
		if (score > postedScores[mode]) {
			postedScores[mode] = score;
		}
		if (postedScores[mode] > 0) {
			ranks[mode] = 1;
		}
	}

	/** Keeps key/value pairs, posting the "score1" to "score3" ones; a null key ends the list. */
	public void submitValues(String[] keyValues) {
		SharedPreferences.Editor kept = utility.preferences("score_board").edit();
		for (int k = 0; keyValues[k] != null; k += 2) {
			values.put(keyValues[k], keyValues[k + 1]);
			kept.putString(keyValues[k], keyValues[k + 1]);
			if (keyValues[k].startsWith("score")) {
				submitScore(Integer.parseInt(keyValues[k + 1]), keyValues[k].charAt(5) - '1');
			}
		}
		kept.commit();
	}

	public String describe(int mode) {
		return GameHelper.concat("BEST ", postedScores[mode], "\nRANK ", ranks[mode] < 0 ? "-" : ranks[mode],
				"\nTIME ", values.get("pt" + (mode + 1)), "s");
	}

	/** Keeps the frame on screen as the mode's share image; true once it is ready to share. */
	public boolean prepareShare(int mode, String text, boolean auto) {
		images[mode] = new Texture(graphics.shown.copy(Bitmap.Config.ARGB_8888, false));
		return true;
	}

	public void tweetImage(int mode) {
		utility.share("twitterImage", images[mode].bitmap, GameHelper.concat("SCORE ", postedScores[mode]));
	}

	/** Shares the mode's rank card: its rank and best score, with its share image when there is one. */
	public void shareRank(int mode) {
		utility.share("twitterImage", images[mode] == null ? utility.screen : images[mode].bitmap,
				GameHelper.concat("RANK ", ranks[mode], " SCORE ", postedScores[mode]));
	}

	public void setTicker(String text) {
		ticker = text;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setIconPosition(int index, float x, float y, int z) {
		iconPositions[index][0] = x;
		iconPositions[index][1] = y;
		iconPositions[index][2] = z;
	}
}
