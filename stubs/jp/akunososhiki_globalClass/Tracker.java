package jp.akunososhiki_globalClass;

import android.util.Log;

/** Stand-in for the analytics service: events are only written to the log. */
public class Tracker {
	public static void track(String event) {
		Log.i("Tracker", event);
	}

	public static void trackScores(int score1, int score2, int score3) {
		Log.i("Tracker", "scores " + score1 + " " + score2 + " " + score3);
	}

	public static void setScreenSize(float width, float height) {
		Log.i("Tracker", "screen " + width + "x" + height);
	}
}
