/*
 * Writes debug and info messages to the Android log under one fixed tag, skipping any call whose
 * level is below a shared threshold, and flattens the varargs into one space-separated message.
 */
package app.logging;

import android.util.Log;

import app.text.StringHelper;

import java.util.concurrent.atomic.AtomicInteger;

public class Logger {
    /**
     * Shared by every caller and readable from any thread; the default VERBOSE lets both levels
     * through, and raising it above DEBUG or INFO silences those calls.
     */
    public static AtomicInteger logLevel = new AtomicInteger(Log.VERBOSE);

    public static void debug(Object... args) {
        if (logLevel.get() > Log.DEBUG) {
            return;
        }
        Log.d("Squeaky", joinArgs(args));
    }

    public static void info(Object... args) {
        if (logLevel.get() > Log.INFO) {
            return;
        }
        Log.i("Squeaky", joinArgs(args));
    }

    public static String joinArgs(Object... args) {
        StringBuilder result = new StringBuilder();
        
        for (Object arg : args) {
            // An array argument prints as its bracketed, comma-separated elements, e.g. {1, 2}
            // gives "[1, 2] ".
            if (arg instanceof Object[]) {
                StringBuilder builder = StringHelper.newBuilder("[");
                boolean first = true;
                for (Object obj : (Object[]) arg) {
                    if (!first) {
                        builder.append(", ");
                    }
                    builder.append(obj);
                    first = false;
                }
                result.append(builder.append("] "));
            } else {
                // Every argument, the last included, is followed by a space, so the message always
                // ends in one.
                result.append(arg).append(" ");
            }
        }

        return result.toString();
    }
}
