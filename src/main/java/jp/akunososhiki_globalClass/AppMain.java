/*
 * Holds the application's shared state: the activity and layout, the static screen geometry, and
 * the services the scene reaches through one AppMain. The constructor creates the services, reads
 * the version and the tablet flag, then calls refresh. refresh fits the fixed 480 x 320 design
 * area into the device's landscape size and fills both the static bounds and the viewport that
 * Graphics and touch mapping read.
 */
package jp.akunososhiki_globalClass;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Locale;

/**
 * The application: the activity and its content layout, the screen geometry in design units
 * (a 480 x 320 landscape design widened on the device's longer side), the language and the
 * shared services the scene reaches through config.
 */
public class AppMain {
	/**
	 * These are static, so every reader sees the values set by the latest refresh.
	 */
	public static boolean isJapanese;
	public static boolean isKorean;
	public static float screenWidth = 480.0F;
	public static float screenHeight = 320.0F;
	public static float sideMargin;
	public static float topMargin;
	public static float left;
	public static float right;
	public static float top;
	public static float bottom;
	public static float viewWidth;
	public static float viewHeight;
	/** Plays so far, and the plays before the banner may show. */
	public static int playCount;
	public static int adFreePlays = 3;

	public final Activity activity;
	public final FrameLayout layout;
	public final Viewport viewport = new Viewport();
	public final Utility utility;
	public final Settings settings = new Settings();
	public final PurchaseState purchaseState = new PurchaseState();
	public final Profile profile;
	public final Fade screenFade = new Fade();
	public final Stage stage;
	public final StageList stageList = new StageList();
	public final AdManager rewardAd = new AdManager();
	public String appVersion;
	public String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";
	public boolean isTablet;
	public boolean bannerEnabled;
	public boolean classicLayout = true;
	public boolean modernLayout;
	public boolean limitedMode;
	public boolean tallScreen;

	public AppMain(Activity activity, FrameLayout layout, View gameView) {
		this.activity = activity;
		this.layout = layout;
		this.stage = new Stage(gameView);
		utility = new Utility(this);
		// Profile values live in their own preferences file, apart from the files Utility writes.
		profile = new Profile(activity.getSharedPreferences("profile", Context.MODE_PRIVATE));
		try {
			appVersion = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// When the package's own info cannot be found, the version reads as "?".
			appVersion = "?";
		}
		// A device counts as a tablet when its smallest width is at least 600 dp.
		isTablet = activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
		refresh();
	}

	/** Reads the language and lays the design area over the current size of the screen. */
	public void refresh() {
		String language = Locale.getDefault().getLanguage();
		isJapanese = language.equals("ja");
		isKorean = language.equals("ko");
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// The longer side is taken as the width, so the layout is landscape whichever way the
		// device is held.
		float deviceWidth = Math.max(width, height);
		float deviceHeight = Math.min(width, height);
		// The smaller ratio keeps the whole design area on screen, and the other axis gets
		// margins; on 1920 x 1080, scale = min(4, 3.375) = 3.375.
		viewport.scale = Math.min(deviceWidth / screenWidth, deviceHeight / screenHeight);
		// Margins are in design units on each side: (1920 / 3.375 - 480) / 2 = 44.4, so left is
		// -44.4, right is 524.4, viewWidth is 568.9 and topMargin is 0.
		sideMargin = (deviceWidth / viewport.scale - screenWidth) / 2.0F;
		topMargin = (deviceHeight / viewport.scale - screenHeight) / 2.0F;
		left = -sideMargin;
		right = screenWidth + sideMargin;
		top = -topMargin;
		bottom = screenHeight + topMargin;
		viewWidth = right - left;
		viewHeight = bottom - top;
		// The same margin in device pixels: 44.4 x 3.375 = 150, which is where design x 0 lands on
		// the screen.
		viewport.offsetX = sideMargin * viewport.scale;
		viewport.offsetY = topMargin * viewport.scale;
		viewport.width = (int) deviceWidth;
		viewport.height = (int) deviceHeight;
	}

	/** The player's age group (0 up to 12, 1 for 13 to 17, 2 for 18 and over) and whether it was confirmed. */
	public static class Profile {
		final SharedPreferences preferences;

		Profile(SharedPreferences preferences) {
			this.preferences = preferences;
		}

		public int getAgeGroup() {
			// With no saved value the age group reads as 2, the adult group.
			return preferences.getInt("ageGroup", 2);
		}

		public void setAgeConfirmed(boolean confirmed) {
			// apply writes in the background, and the confirmation is not read back here.
			preferences.edit().putBoolean("ageConfirmed", confirmed).apply();
		}
	}

	/** A fade over the whole screen: its current alpha and how far it has run, in percent. */
	public static class Fade {
		public float alpha;
		public float percent;

		public float value() {
			return alpha;
		}

		public float progress() {
			return percent;
		}
	}

	/** The view the game is drawn into. */
	public static class Stage {
		final View view;

		Stage(View view) {
			this.view = view;
		}

		public void refresh() {
			// postInvalidate may be called from any thread; the view redraws later on the main
			// thread.
			view.postInvalidate();
		}
	}

	/** The game's modes (stages). */
	public static class StageList {
		public int size = 3;
	}
}
