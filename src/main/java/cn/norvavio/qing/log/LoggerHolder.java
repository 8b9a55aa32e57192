/*
 * Holds the fallback Logger that QingLog uses while its own logger field is null.
 */
package cn.norvavio.qing.log;

class LoggerHolder {

    public static Logger defaultLogger = new AndroidLogger();
}
