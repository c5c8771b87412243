/*
 * Bundles the activity-bound services the game needs: integer preferences, binary records of ints
 * in the app's files directory, alert dialogs and list menus, loading spinners over the game
 * layout, share intents and links. openRecord reads a record whole, and readNumber walks through
 * it. Writes build up in memory through a Writer and replace the file in closeWriter. The last
 * dialog shown is kept so that closeMessage and isDialogShowing can act on it, and share stores
 * the id that the host hands back with the share result.
 */
package jp.akunososhiki_globalClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Preferences, the saved records, dialogs, the loading indicator, sharing and links. */
public class Utility {
	/** Request code of the share activities; the host hands their result back with shareId. */
	public static final int SHARE_REQUEST = 1;
	final AppMain config;
	final Activity activity;
	final Random random = new Random();
	final List<View> indicators = new ArrayList<>();
	/**
	 * Rows of the list message; row i matches item i of rowLabels.
	 */
	final List<Popup.Row> rows = new ArrayList<>();
	ArrayAdapter<String> rowLabels;
	AlertDialog dialog;
	SaveInfo pendingInfo;
	boolean enabled = true;
	/** The frame that shareScreen sends; set by the host. */
	public Bitmap screen;
	/** Names the share that ran last: "twitter" for the screen, "twitterImage" for an image, "text". */
	public String shareId;

	public Utility(AppMain config) {
		this.config = config;
		this.activity = config.activity;
	}

	public int randomInt(int bound) {
		return random.nextInt(bound);
	}

	public float randomFloat(float bound) {
		return random.nextFloat() * bound;
	}

	SharedPreferences preferences(String file) {
		return activity.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	public void saveInt(String file, String key, int value) {
		// commit writes before it returns, so the value is on disk once this call ends.
		preferences(file).edit().putInt(key, value).commit();
	}

	public int loadInt(String file, String key) {
		return preferences(file).getInt(key, 0);
	}

	public int loadIntOrDefault(String file, String key, int value) {
		return preferences(file).getInt(key, value);
	}

	public void putInt(String key, int value) {
		saveInt("values", key, value);
	}

	public Number getNumber(String key) {
		// Returns null when the key was never saved, which tells it apart from a saved 0.
		return preferences("values").contains(key) ? loadInt("values", key) : null;
	}

	/** A saved list of numbers, read whole when opened. */
	public static class Record {
		public boolean empty;
		final List<Integer> values = new ArrayList<>();
		int position;
	}

	public static class Writer {
		final String name;
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);

		Writer(String name) {
			this.name = name;
		}
	}

	/** The record saved under name, or null when there is none. */
	public Record openRecord(String name) {
		File file = new File(activity.getFilesDir(), name);
		if (!file.exists()) {
			return null;
		}
		Record record = new Record();
		try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
			// Reads whole 4-byte ints, leaving 1 to 3 trailing bytes unread; on a read error the
			// numbers read so far are kept.
			while (in.available() >= 4) {
				record.values.add(in.readInt());
			}
		} catch (IOException e) {
			GameHelper.trace(e.toString());
		}
		record.empty = record.values.isEmpty();
		return record;
	}

	/** The next number of the record, or null past its end. */
	public Number readNumber(Record record) {
		// Each call moves position on by one, so a record is read once from front to back.
		return record.position < record.values.size() ? record.values.get(record.position++) : null;
	}

	public void closeRecord(Record record) {
		// After this, readNumber returns null for the record.
		record.values.clear();
	}

	public Writer openWriter(String name) {
		return new Writer(name);
	}

	public void writeInt(int value, Writer writer) {
		try {
			writer.out.writeInt(value);
		} catch (IOException e) {
			GameHelper.trace(e.toString());
		}
	}

	/** Replaces the record with what was written. */
	public void closeWriter(Writer writer) {
		// Writing goes to name.new first, so when the write fails the record saved under name is
		// left as it was.
		File file = new File(activity.getFilesDir(), writer.name + ".new");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(writer.bytes.toByteArray());
		} catch (IOException e) {
			GameHelper.trace(e.toString());
			return;
		}
		file.renameTo(new File(activity.getFilesDir(), writer.name));
	}

	/** A value kept under a name. */
	public static class SaveInfo {
		public final String name;
		public int value;

		SaveInfo(String name, int value) {
			this.name = name;
			this.value = value;
		}
	}

	/** Another name to keep a SaveInfo's value under. */
	public static class SaveKey {
		public String name;
	}

	public SaveInfo loadInfo(String name) {
		return new SaveInfo(name, loadInt("save", name));
	}

	public void applyInfo(SaveInfo info) {
		// applyKey stores the value of pendingInfo, so this must be called first.
		pendingInfo = info;
	}

	/** Stores the info given to applyInfo, under key's name or, with no key, its own. */
	public void applyKey(SaveKey key) {
		// With info named "best" holding 120, a null key saves 120 under best in the save file,
		// and a key named alt saves it under alt.
		saveInt("save", key == null ? pendingInfo.name : key.name, pendingInfo.value);
	}

	/** A dialog: up to three buttons, labelled positive, negative and neutral, call the matching method. */
	public static class Popup {
		final String title;
		final String message;
		final String positive;
		final String negative;
		final String neutral;

		public Popup(String title, String message, String positive, String negative, String neutral) {
			this.title = title;
			this.message = message;
			this.positive = positive;
			this.negative = negative;
			this.neutral = neutral;
		}

		public void onPositive() {
		}

		public void onNegative() {
		}

		public void onNeutral() {
		}

		/** A line of a list message; a tap calls onTap. */
		public static class Row {
			final String label;

			public Row(String label) {
				this.label = label;
			}

			public void onTap() {
			}
		}
	}

	public void showDialog(final Popup popup) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(popup.title).setMessage(popup.message);
		if (popup.positive != null) {
			// Only buttons with a label are added, so a null label leaves that button out.
			builder.setPositiveButton(popup.positive, (d, which) -> popup.onPositive());
		}
		if (popup.negative != null) {
			builder.setNegativeButton(popup.negative, (d, which) -> popup.onNegative());
		}
		if (popup.neutral != null) {
			builder.setNeutralButton(popup.neutral, (d, which) -> popup.onNeutral());
		}
		// The dialog is kept so that closeMessage can dismiss the newest one.
		dialog = builder.show();
	}

	/** A message with an OK button; with no message, an empty list that addRow fills. */
	public void showMessage(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title);
		if (message == null) {
			rows.clear();
			rowLabels = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new ArrayList<>());
			// which is the row's position; it lines up because addRow grows rows and rowLabels
			// together.
			builder.setAdapter(rowLabels, (d, which) -> rows.get(which).onTap());
		} else {
			builder.setMessage(message).setPositiveButton("OK", null);
		}
		dialog = builder.show();
	}

	public void addRow(Popup.Row row) {
		rows.add(row);
		// Needs a list message opened first by showMessage with a null message, which creates
		// rowLabels.
		rowLabels.add(row.label);
	}

	public void closeMessage() {
		dialog.dismiss();
	}

	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	public boolean isOnline() {
		NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network counts as offline.
		return network != null && network.isConnected();
	}

	public void showOfflineError() {
		if (AppMain.isJapanese) {
			showMessage("通信エラー", "ネットワークに接続できません");
		} else {
			showMessage("Network Error", "Please check your network connection.");
		}
	}

	public boolean canShare() {
		return isOnline();
	}

	public void showShareUnavailable() {
		showMessage("SHARE", AppMain.isJapanese ? "シェアできません" : "Sharing is not available now.");
	}

	/** Sends image (may be null) and text with ACTION_SEND; the result comes back to the host under id. */
	public void share(String id, Bitmap image, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND).setType(image == null ? "text/plain" : "image/png").putExtra(Intent.EXTRA_TEXT, text);
		if (image != null) {
			// The image goes to one fixed file in the external cache, which every share with an
			// image overwrites.
			File file = new File(activity.getExternalCacheDir(), "share.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				image.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				GameHelper.trace(e.toString());
			}
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		}
		// Set before the chooser starts, so the result the host receives can be matched to this
		// share.
		shareId = id;
		activity.startActivityForResult(Intent.createChooser(intent, null), SHARE_REQUEST);
	}

	public void shareScreen() {
		// Sends the shown frame, which the host gives as screen.
		share("twitter", screen, defaultText());
	}

	String defaultText() {
		return GameHelper.concat(activity.getApplicationInfo().loadLabel(activity.getPackageManager()), " ", config.storeUrlPrefix, activity.getPackageName());
	}

	/** Shares s as text, or the app's own link when s is null. */
	public void shareText(String s) {
		share("text", null, s == null ? defaultText() : s);
	}

	public void openUrl(String url) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void openMoreApps() {
		openUrl("https://play.google.com/store/apps/developer?id=Sample+Studio");
	}

	/** Shows the asset name.html in a dialog titled title. */
	public void openDocument(String title, String name, boolean cancelable) {
		WebView page = new WebView(activity);
		page.loadUrl("file:///android_asset/" + name + ".html");
		dialog = new AlertDialog.Builder(activity).setTitle(title).setView(page).setCancelable(cancelable).setPositiveButton("OK", null).show();
	}

	/** Installed packages named name, or starting with it when exact is false. */
	public List<String> findPackages(String name, boolean exact) {
		List<String> found = new ArrayList<>();
		for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) {
			// With exact false, prefixes match: "com.a" finds com.a and com.ab alike.
			if (exact ? info.packageName.equals(name) : info.packageName.startsWith(name)) {
				found.add(info.packageName);
			}
		}
		return found;
	}

	/** Shows a loading indicator and returns its index. */
	public int showLoadingIndicator() {
		ProgressBar indicator = new ProgressBar(activity);
		config.layout.addView(indicator, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		indicators.add(indicator);
		// Entries are never taken out of the list, so each index stays tied to its own indicator.
		return indicators.size() - 1;
	}

	/** Removes the indicator with that index; -1 or a removed one is ignored. */
	public void hideLoadingIndicator(int index) {
		if (index >= 0 && index < indicators.size() && indicators.get(index) != null) {
			config.layout.removeView(indicators.get(index));
			// Setting the slot to null instead of removing it keeps every later index pointing at
			// the same indicator.
			indicators.set(index, null);
		}
	}

	public int loadingIndicatorCount() {
		int count = 0;
		for (View indicator : indicators) {
			if (indicator != null) {
				count++;
			}
		}
		return count;
	}

	/** Shows or hides the indicators. */
	public void setIndicatorsVisible(boolean visible) {
		for (View indicator : indicators) {
			if (indicator != null) {
				indicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	public void showLoadingIndicators() {
		setIndicatorsVisible(true);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isReady() {
		// False after setEnabled(false), or once the activity is finishing.
		return enabled && !activity.isFinishing();
	}

	public void refresh() {
		config.refresh();
	}
}
