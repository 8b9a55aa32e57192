/*
 * Static logging front end that writes under the tag "qingsdk" and prefixes each message with the
 * thread id and the calling method, file and line. Every public method goes through print, which
 * picks the configured logger or the LoggerHolder default. formatMessage then finds the caller in
 * a fresh stack trace.
 */
package cn.norvavio.qing.log;

import android.util.Log;

import java.util.Locale;

public class QingLog {

    private static volatile Logger logger;

    public static void verbose(String message, Object... args) {
        print(0, message, args, null);
    }

    public static void debug(String message, Object... args) {
        print(1, message, args, null);
    }

    public static void error(String message, Object... args) {
        print(2, message, args, null);
    }

    public static void errorWithCause(Throwable e, String message, Object... args) {
        print(2, message, args, e);
    }

    private static void print(int level, String message, Object[] args, Throwable throwable) {
        // The volatile field is read once into a local, so the null check and the call use the
        // same logger.
        Logger instance = logger;
        if (instance == null) {
            instance = LoggerHolder.defaultLogger;
        }
        instance.log(level, "qingsdk", formatMessage(message, args, throwable));
    }

    private static String formatMessage(String message, Object[] args, Throwable throwable) {
        if (args != null) {
            // The public methods always pass an array, even with no arguments, so every message
            // goes through String.format; a literal '%' must be written as "%%".
            message = String.format(Locale.US, message, args);
        }

        String callerMethodName = "<unknown>";
        String callerFileName = "<unknown>";
        int callerLineNumber = -1;

        StackTraceElement[] elements = new Throwable().fillInStackTrace().getStackTrace();
        // Index 3 skips formatMessage, print and the public method; any further QingLog frames are
        // skipped too, so the first frame from another class is reported.
        for (int i = 3; i < elements.length; i++) {
            String fullClsName = elements[i].getClassName();
            if (QingLog.class.getName().equals(fullClsName)) {
                continue;
            }
            String callerClassName = fullClsName.substring(fullClsName.lastIndexOf('.') + 1);
            // for an inner class keep only the part after '$'
            callerClassName = callerClassName.substring(callerClassName.lastIndexOf('$') + 1);
            callerMethodName = elements[i].getMethodName();
            callerMethodName = callerClassName + "." + callerMethodName;
            callerLineNumber = elements[i].getLineNumber();
            callerFileName = elements[i].getFileName();
            break;
        }

        // This gives, for example, "[12] Foo.bar(Foo.java:40): msg"; if no caller frame is found,
        // the fields stay "<unknown>" and -1.
        message = String.format(Locale.US, "[%d] %s(%s:%d): %s", Thread.currentThread().getId(),
                callerMethodName, callerFileName, callerLineNumber, message);

        if (throwable != null) {
            // The cause's full stack trace is appended on a new line.
            message += "\n" + Log.getStackTraceString(throwable);
        }
        return message;
    }

}
