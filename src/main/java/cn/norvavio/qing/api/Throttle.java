package cn.norvavio.qing.api;

/**
 * 带宽控制
 */
public abstract class Throttle {

    /**
     * 上传或者下载时进行带宽控制
     * @param bytes 上传或者下载数据量
     * @param millis 上传或者下载耗时
     * @return 需要下载，返回true，否则返回false
     */
    public abstract boolean allow(long bytes, long millis);

    /**
     * 带宽控制周期
     */
    public long getIntervalMillis() {
        // The default period is 500 ms; subclasses override it to check more or less often.
        return 500;
    }

}
