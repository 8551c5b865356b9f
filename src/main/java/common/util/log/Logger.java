/*
 * Static logging facade over android.util.Log with a shared tag and a debug flag; the flag starts
 * true, so debug output shows until init turns it off. Each method turns its message into text
 * with String.valueOf, so a null message logs as "null" rather than reaching Log as null. init may
 * run at any time, and a null tag keeps the current one.
 */
package common.util.log;

import android.util.Log;

/**
 * The app's one logger over android.util.Log: one tag, set by init, or "Logger" before it.
 */
public final class Logger {

    private static String sTag = "Logger";
    /**
     * Gates the verbose and debug levels, and so also trace, which logs through debug.
     */
    private static boolean sDebug = true;

    private Logger() {
    }

    /** debug false drops the verbose and debug levels. */
    public static void init(boolean debug, String tag) {
        sDebug = debug;
        if (tag != null) {
            sTag = tag;
        }
    }

    /** Logs the calling method. */
    public static void trace() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length > 1) {
            debug(stack[1].getClassName() + "." + stack[1].getMethodName() + ":" + stack[1].getLineNumber());
        }
    }

    public static void verbose(String msg) {
        if (sDebug) {
            Log.v(sTag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (sDebug) {
            Log.d(sTag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        Log.i(sTag, String.valueOf(msg));
    }

    public static void info(Object obj) {
        info(String.valueOf(obj));
    }

    public static void warn(String msg) {
        Log.w(sTag, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(sTag, String.valueOf(msg));
    }

    public static void v(String msg) {
        verbose(msg);
    }

    public static void d(String msg) {
        debug(msg);
    }

    public static void i(String msg) {
        info(msg);
    }
}
