/*
 * Replays a text script against one app session: each line is split on whitespace, its first word
 * picks a command, and the command drives Host or prints what the activity shows. Every command
 * shares one Host, so restarts keep GameScene statics and saved files. Blank lines and lines
 * starting with # are skipped, and unknown commands are printed and ignored. A missing argument or
 * a bad number throws and fails the run.
 */
package app.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Runs the app on the script named by the system property "script", one command a line:
 * tap X Y, drag X1 Y1 X2 Y2, frames N, shot FILE.png, dialog, press positive|negative|neutral,
 * choose N (a list item), intents, video done, share ok|cancel, back, restart, promo (restart
 * with the promo scene on), state. Coordinates are design units (480 x 320 plus the side margins).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class ScriptHost {
	@Test
	public void run() throws Exception {
		Host host = new Host().start();
		ShadowActivity.IntentForResult share = null;
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			// A blank line splits to a single empty word, which the next check skips.
			String[] w = line.trim().split("\\s+");
			if (w[0].isEmpty() || w[0].startsWith("#")) {
				continue;
			}
			// Echoes each command so printed output can be matched to its line.
			System.out.println("> " + line.trim());
			switch (w[0]) {
				case "tap": host.tap(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
				case "drag": host.drag(Float.parseFloat(w[1]), Float.parseFloat(w[2]), Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
				case "frames": host.frames(Integer.parseInt(w[1])); break;
				case "shot":
					try (FileOutputStream out = new FileOutputStream(w[1])) {
						// Writes the last shown frame; PNG is lossless, so the quality value has
						// no effect.
						host.activity.graphics.shown.compress(Bitmap.CompressFormat.PNG, 100, out);
					}
					break;
				case "dialog":
					AlertDialog dialog = Host.dialog();
					if (dialog == null) {
						System.out.println("no dialog");
						break;
					}
					ShadowAlertDialog shadow = shadowOf(dialog);
					System.out.println("dialog: " + shadow.getTitle() + " | " + shadow.getMessage());
					// Only buttons that exist and have text are printed.
					for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
						if (dialog.getButton(which) != null && dialog.getButton(which).getText().length() > 0) {
							System.out.println("  button " + which + ": " + dialog.getButton(which).getText());
						}
					}
					for (int k = 0; dialog.getListView() != null && k < dialog.getListView().getCount(); k++) {
						System.out.println("  item " + k + ": " + dialog.getListView().getItemAtPosition(k));
					}
					break;
				case "press":
					// Any word other than positive or negative presses the neutral button.
					host.press(w[1].equals("positive") ? AlertDialog.BUTTON_POSITIVE : w[1].equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL);
					break;
				case "choose":
					shadowOf(Host.dialog()).clickOnItem(Integer.parseInt(w[1]));
					host.frames(1);
					break;
				case "intents":
					// Drains every started intent; when a chooser wraps one in EXTRA_INTENT, the
					// wrapped intent is printed in its place.
					for (Intent intent; (intent = shadowOf(host.activity).getNextStartedActivity()) != null; ) {
						Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
						System.out.println("intent: " + (inner == null ? intent : inner) + " " + (inner == null ? intent : inner).getExtras());
					}
					break;
				case "video":
					VideoView video = host.scene().videoView;
					// Fires the completion listener as if the clip had ended, so a promo video
					// must be on screen.
					shadowOf(video).getOnCompletionListener().onCompletion(null);
					host.frames(1);
					break;
				case "share":
					// Answers the next activity started for a result: OK for ok, CANCELED for
					// anything else.
					share = shadowOf(host.activity).getNextStartedActivityForResult();
					shadowOf(host.activity).receiveResult(share.intent, w[1].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
					host.frames(1);
					break;
				case "back":
					// Only a key-down is sent.
					host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					host.frames(1);
					break;
				case "restart": host.restart(); break;
				case "promo":
					// restart does not run Host's constructor, so the flag stays set for the new
					// activity.
					GameScene.showPromoOnStart = true;
					host.restart();
					break;
				case "state":
					GameScene s = host.scene();
					System.out.println("state=" + GameScene.state + " charIndex=" + GameScene.charIndex + " shopState=" + s.shopState
							+ " scores=" + s.score1 + "," + s.score2 + "," + s.score3 + " moveCount=" + s.moveCount + " activeMode=" + s.activeMode
							+ " continues=" + s.continues);
					break;
				default:
					System.out.println("unknown command: " + w[0]);
			}
		}
	}
}
