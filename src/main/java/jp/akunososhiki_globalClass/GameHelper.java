/*
 * Gathers the helpers the scene calls for assets, popups, score menus and share menus. Texture
 * sets are plain arrays: loadImages ties an array to an asset prefix, loadTexture, loadTextures
 * and reloadTextures decode slots by that prefix, and releaseTextures recycles them. Each frame,
 * updatePopups follows the score board's ticker and eases the popup toward its target, while
 * drawPopups and drawResult draw through the shared Graphics. The constructor also records that
 * Graphics for the static prepareText and decodes the icon sheet.
 */
package jp.akunososhiki_globalClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.IdentityHashMap;
import java.util.Map;

import play_billing.purchase.PurchaseUtil;

/**
 * Texture sets from the assets, the score board and share menus, the popup that slides the
 * score board's ticker in, and small helpers.
 */
public class GameHelper {
	/** {x, y, w, h} of the icons in iconTexture. */
	public static final int[][] iconRects = {{0, 0, 48, 48}, {50, 0, 48, 48}, {100, 0, 48, 48}, {150, 0, 48, 48}, {200, 0, 48, 48},
			{250, 0, 48, 48}, {300, 0, 48, 48}, {350, 0, 48, 48}, {400, 0, 48, 48}};
	/**
	 * Set to the Graphics given to the most recent constructor; prepareText does nothing until one
	 * has run.
	 */
	static Graphics textCache;

	final Activity activity;
	final Graphics graphics;
	final ScoreBoard scoreBoard;
	final PurchaseUtil purchase;
	final Utility utility;
	/**
	 * Keyed by array identity, so two arrays with the same contents stay separate sets; a set
	 * needs loadImages before any of its slots is loaded.
	 */
	final Map<Texture[], String> prefixes = new IdentityHashMap<>();
	public final Texture[] sharedTextures = new Texture[1];
	public final Texture[] titleTextures = new Texture[1];
	public final Texture iconTexture;
	public final Texture[] sheets;
	public final Texture[] textures;
	public final Account account = new Account();
	public final boolean lineEnabled;
	/** Where the scene's share choices (Twitter, Facebook, other) are raised; set by the host. */
	public boolean[] shareRequests;
	public boolean gameStarted;
	public boolean reloadRequested;
	public boolean texturesLost;
	public boolean bannerAllowed = true;
	public boolean refreshRequested;
	public int menuSound;
	int mode;
	float slideFromX, slideFromY, slideToX, slideToY;
	float popupX, popupY;
	String popupText;

	public GameHelper(Activity activity, Graphics graphics, ScoreBoard scoreBoard, PurchaseUtil purchase, Utility utility) {
		this.activity = activity;
		this.graphics = graphics;
		this.scoreBoard = scoreBoard;
		this.purchase = purchase;
		this.utility = utility;
		textCache = graphics;
		// The icon sheet is the only sheet, and textures is the same array object as sheets.
		iconTexture = decode("icons.png");
		sheets = new Texture[]{iconTexture};
		textures = sheets;
		boolean line;
		try {
			// Only whether the lookup succeeds matters: a missing package throws, which leaves
			// lineEnabled false.
			activity.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
			line = true;
		} catch (PackageManager.NameNotFoundException e) {
			line = false;
		}
		lineEnabled = line;
	}

	public static String concat(Object... parts) {
		StringBuilder text = new StringBuilder();
		// Each part goes through StringBuilder.append, so a null part appears as "null".
		for (Object part : parts) {
			text.append(part);
		}
		return text.toString();
	}

	public static void trace(String s) {
		Log.d("GameHelper", String.valueOf(s));
	}

	public static float sin(float radians) {
		return (float) Math.sin(radians);
	}

	/** Renders text ahead of its first draw. */
	public static void prepareText(String s) {
		if (textCache != null) {
			textCache.prepareText(s, null);
		}
	}

	public static int digitCount(int value) {
		// Counts characters, so a minus sign counts too: -42 gives 3.
		return String.valueOf(value).length();
	}

	Texture decode(String name) {
		try (InputStream in = activity.getAssets().open(name)) {
			// A missing asset is logged and gives null, and drawImage skips a null texture.
			return new Texture(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			trace(name + ": " + e);
			return null;
		}
	}

	/** Names slot i of set as the asset prefix + i + ".png"; loadTextures decodes them. */
	public void loadImages(Texture[] set, int count, String prefix) {
		prefixes.put(set, prefix);
	}

	public void loadTexture(Texture[] set, int index) {
		// The file name is the prefix, then the slot index, then .png: prefix "bg" and slot 2 give
		// bg2.png.
		set[index] = decode(prefixes.get(set) + index + ".png");
	}

	/** Decodes the slots of set that are not loaded. */
	public void loadTextures(Texture[] set) {
		for (int index = 0; index < set.length; index++) {
			if (set[index] == null) {
				loadTexture(set, index);
			}
		}
	}

	public void releaseTexture(Texture[] set, int index) {
		if (set[index] != null) {
			// The bitmap is recycled, so the old Texture must not be drawn again; the emptied slot
			// is one that loadTextures refills.
			set[index].bitmap.recycle();
			set[index] = null;
		}
	}

	public void releaseTextures(Texture[] set) {
		for (int index = 0; index < set.length; index++) {
			releaseTexture(set, index);
		}
	}

	/** Decodes again every slot that is loaded. */
	public void reloadTextures() {
		// Only sets registered by loadImages are visited, and only slots already loaded are
		// decoded again.
		for (Texture[] set : prefixes.keySet()) {
			for (int index = 0; index < set.length; index++) {
				if (set[index] != null) {
					loadTexture(set, index);
				}
			}
		}
	}

	public int pieceRect(int sheet, int index, int field) {
		// field picks x, y, w or h (0 to 3) of iconRects[index]; the sheet argument does not
		// change the result.
		return iconRects[index][field];
	}

	public int blockRect(int sheet, int index, int field) {
		return pieceRect(sheet, index, field);
	}

	/** The popup slides from (fromX, fromY) to (toX, toY). */
	public void setSlideRange(float fromX, float fromY, float toX, float toY) {
		slideFromX = fromX;
		slideFromY = fromY;
		slideToX = toX;
		slideToY = toY;
		// reset clears the text and moves the popup to the new start point.
		reset();
	}

	public void reset() {
		popupText = null;
		popupX = slideFromX;
		popupY = slideFromY;
	}

	public void setButtonSound(int id) {
		menuSound = id;
	}

	/** The mode that the next score board or share is for. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** -1 when no popup shows. */
	public int getPopupState() {
		return popupText == null ? -1 : 0;
	}

	/** Follows the score board's ticker: a new text slides in, a cleared one is gone. */
	public void updatePopups() {
		if (refreshRequested) {
			refreshRequested = false;
			purchase.refresh();
		}
		// A changed ticker, or a null one, restarts the slide from the start point; while the
		// ticker is null the popup stays hidden.
		if (scoreBoard.ticker == null || !scoreBoard.ticker.equals(popupText)) {
			reset();
			popupText = scoreBoard.ticker;
		}
		// Each frame closes a quarter of the remaining distance: going from 0 toward 100, x runs
		// 25, 43.75, 57.8 and so on, never quite arriving.
		popupX += (slideToX - popupX) / 4.0F;
		popupY += (slideToY - popupY) / 4.0F;
	}

	public void drawPopups() {
		if (popupText != null) {
			graphics.fontSize = 14;
			int index = graphics.prepareText(popupText, null);
			Texture label = graphics.textTextures[index];
			graphics.setColor(0.0F, 0.0F, 0.0F, 160.0F);
			// Draws a dark box 8 units wider and 4 taller than the label, measured from the left
			// screen edge, so the label sits 4 and 2 units inside it.
			graphics.fillRect(AppMain.left + popupX, popupY, label.getWidth() + 8, label.getHeight() + 4);
			graphics.setColor(255.0F, 255.0F, 255.0F, 255.0F);
			graphics.drawImage(label, AppMain.left + popupX + 4, popupY + 2, label.getWidth(), label.getHeight(), 0, 0, label.getWidth(), label.getHeight());
		}
	}

	/** The board rank of the mode whose score was submitted last. */
	public void drawResult() {
		// A negative rank means there is none, and nothing is drawn.
		int rank = scoreBoard.ranks[scoreBoard.lastMode];
		if (rank >= 0) {
			graphics.fontSize = 14;
			int index = graphics.prepareText(concat("RANK ", rank), null);
			Texture label = graphics.textTextures[index];
			graphics.drawImage(label, AppMain.right - label.getWidth() - 4, AppMain.top + 26, label.getWidth(), label.getHeight(), 0, 0, label.getWidth(), label.getHeight());
		}
	}

	public void submitScores(String[] keyValues) {
		scoreBoard.submitValues(keyValues);
	}

	public void openScoreBoard() {
		utility.showMessage("RANKING", scoreBoard.describe(mode));
	}

	/** Twitter, Facebook or other: the choice raises shareRequests[0], [1] or [2]. */
	public void openShareMenu() {
		// which is 0, 1 or 2 in item order and names the flag to raise, so shareRequests must be
		// set before the menu opens.
		new AlertDialog.Builder(activity).setTitle("SHARE").setItems(new String[]{"Twitter", "Facebook", "other"},
				(d, which) -> shareRequests[which] = true).show();
	}

	/** Shares text through LINE; given none, the app's own text, as Utility.shareText does. */
	public void shareLine(String text) {
		// Only an empty string falls back to the default text.
		activity.startActivity(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("jp.naver.line.android")
				.putExtra(Intent.EXTRA_TEXT, text.isEmpty() ? utility.defaultText() : text));
	}

	public void clearScene() {
		graphics.resetState();
	}

	/**
	 * Keeps the share flow's state: with none in memory (0) the saved one comes back, otherwise the
	 * one in memory is what gets saved.
	 */
	public int processSave(int current, Utility.SaveInfo info, Utility.SaveKey key) {
		// With current 0 and a saved value of 7, the method returns 7; with current 5, info.value
		// becomes 5 and 5 is returned. key is not used.
		if (current == 0) {
			return info.value;
		}
		info.value = current;
		return current;
	}

	/** While the store is still setting up, the purchase flags are not final. */
	public boolean isPurchaseSyncBlocked() {
		return purchase.setupPending;
	}

	public boolean isItemCheckBlocked() {
		return purchase.setupPending;
	}

	public boolean isItemListBlocked() {
		return purchase.setupPending;
	}
}
