/*
 * Stand-in for the crash-report library com.nullwire.trace (not served): register installs an
 * uncaught-exception handler that hands every crash on to the handler before it. It sends nothing.
 */
package com.nullwire.trace;

import android.content.Context;

public class ExceptionHandler {

    public static boolean register(Context context, String url, String userId) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (!(current instanceof Reporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new Reporter(current));
        }
        return true;
    }

    static class Reporter implements Thread.UncaughtExceptionHandler {

        private final Thread.UncaughtExceptionHandler previous;

        Reporter(Thread.UncaughtExceptionHandler previous) {
            this.previous = previous;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable error) {
            if (previous != null) {
                previous.uncaughtException(thread, error);
            }
        }
    }
}
