/*
 * Runs the AppSession tests through JUnit from a plain main method. It prints each failure's
 * header and stack trace to standard error, then ends the JVM with status 0 when every test passed
 * and 1 otherwise.
 */
package com.valrabex.eliteskins;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** The start (README): runs AppSession under Robolectric outside `mvn test`. */
public class Launcher {
    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(AppSession.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTestHeader() + ": " + failure.getTrace());
        // Robolectric's and the analytics library's threads are not daemons
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
