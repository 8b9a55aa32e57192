package cn.norvavio.qing.log;

/**
 * Subclasses receive the level, tag and a fully formatted message.
 */
public abstract class Logger {

    // level: 0 verbose, 1 debug, 2 error, 3 wtf
    public abstract void log(int level, String tag, String msg);

}
