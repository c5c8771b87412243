/*
 * Runs ScriptHost through JUnit, prints each failure's trace, and exits with 0 on success and 1
 * otherwise.
 */
package app.game;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start command's entry: runs ScriptHost on the script file given as the first argument. */
public final class RunScript {
	public static void main(String[] args) {
		// Kept if already set, so the command line can override it.
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		// JUnit takes classes, not arguments, so the path goes through a property.
		System.setProperty("script", args[0]);
		Result result = JUnitCore.runClasses(ScriptHost.class);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED: " + failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}
