/*
 * Wraps android.util.Log so each message is prefixed with the calling method, file and line. The
 * tag is a fixed prefix plus either the given tag or the caller's simple class name. Every public
 * overload funnels into log(), which filters by CURRENT_LOG_LEVEL. With that threshold at
 * Log.ASSERT, each level these methods pass, VERBOSE through ERROR, is lower, so the check rejects
 * every call.
 */
package com.seltevo.motortpms.utils;

import android.support.annotation.Nullable;
import android.util.Log;

public class LogUtil {

    private static final int CURRENT_LOG_LEVEL = Log.ASSERT;
    private static final String PREFIX = "SELTEVO_";

    public static void v(@Nullable String tag, String msg, @Nullable Throwable tr) {
        log(Log.VERBOSE, tag, msg, tr);
    }

    public static void v(String msg) {
        log(Log.VERBOSE, null, msg, null);
    }

    public static void d(@Nullable String tag, String msg, @Nullable Throwable tr) {
        log(Log.DEBUG, tag, msg, tr);
    }

    public static void d(String msg) {
        log(Log.DEBUG, null, msg, null);
    }

    public static void i(@Nullable String tag, String msg, @Nullable Throwable tr) {
        log(Log.INFO, tag, msg, tr);
    }

    public static void i(String msg) {
        log(Log.INFO, null, msg, null);
    }

    public static void w(@Nullable String tag, String msg, @Nullable Throwable tr) {
        log(Log.WARN, tag, msg, tr);
    }

    public static void w(String msg) {
        log(Log.WARN, null, msg, null);
    }

    public static void e(@Nullable String tag, String msg, @Nullable Throwable tr) {
        log(Log.ERROR, tag, msg, tr);
    }

    public static void e(String msg) {
        log(Log.ERROR, null, msg, null);
    }

    private static void log(int logLevel, String tag, String msg, Throwable tr) {

        if (logLevel >= CURRENT_LOG_LEVEL) {
            // Index 4 skips the stack-walk's own frames, log() and the public wrapper, and lands
            // on the code that called v/d/i/w/e. Adding another wrapper layer would shift it to
            // the wrong frame.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[4];
            String caller_method = caller.getMethodName();
            String caller_class = caller.getFileName();
            int caller_line = caller.getLineNumber();
            String localTag;
            String localMsg = caller_method + "(" + caller_class + ":" + caller_line + ")" + msg;

            // A null, empty or whitespace-only tag falls back to the caller's class name, so
            // a.b.Foo becomes SELTEVO_Foo.
            if (tag == null || tag.length() == 0 || tag.trim().length() == 0) {
                String clazz = caller.getClassName();
                int lastIndex = clazz.lastIndexOf('.') + 1;
                clazz = clazz.substring(lastIndex);
                localTag = PREFIX + clazz;
            } else {
                localTag = PREFIX + tag;
            }

            // Only these five levels are handled; any other value logs nothing.
            switch (logLevel) {
                case Log.VERBOSE:
                    Log.v(localTag, localMsg, tr);
                    break;
                case Log.DEBUG:
                    Log.d(localTag, localMsg, tr);
                    break;
                case Log.INFO:
                    Log.i(localTag, localMsg, tr);
                    break;
                case Log.WARN:
                    Log.w(localTag, localMsg, tr);
                    break;
                case Log.ERROR:
                    Log.e(localTag, localMsg, tr);
                    break;

            }
        }
    }
}
