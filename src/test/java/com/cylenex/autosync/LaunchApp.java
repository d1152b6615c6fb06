package com.cylenex.autosync;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** Starts the app under Robolectric (see LaunchScreen) and says where the picture of its screen is. */
public class LaunchApp {
    /**
     * Runs LaunchScreen outside a test runner. Failures go to stderr, and the exit code is 0 only
     * if it passed, so scripts can check it.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LaunchScreen.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
