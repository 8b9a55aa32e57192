/*
 * Holds the metadata of one cached download and converts it to and from an eight-line text record.
 * toString writes a fixed header, a format number of 1, then file name, create time, size, last
 * access time, check time and source. parse reads the same layout back by position.
 */
package cn.norvavio.qing.cache;

import cn.norvavio.qing.log.QingLog;

public class DownloadConfigItem {

    private String fileName;
    private long createTime;
    private long size;
    private long lastAccessTime;
    private long checkTime;
    private  String source;

    /**
     * Returns null when fewer than eight lines are present or any numeric line fails to parse. The
     * header and format lines are never checked. content must not be null, because the split runs
     * before the try.
     */
    static public DownloadConfigItem parse(String content) {
        DownloadConfigItem item = null;

        // String.split drops trailing empty strings. So a record whose source line is empty yields
        // seven elements and is rejected.
        String[] args = content.split("\n");
        try {
            if (args.length >= 8) {
                String fileName = args[2];
                long createTime = Long.parseLong(args[3]);
                long size = Long.parseLong(args[4]);
                long lastAccessTime = Long.parseLong(args[5]);
                long checkTime = Long.parseLong(args[6]);
                String source = args[7];
                item = new DownloadConfigItem(fileName, createTime, size,
                        lastAccessTime, checkTime, source);
            }
        } catch (Exception e) {
            QingLog
                    .debug("DLConfigItem.parse() : parse content fail : %s", content);
            item = null;
        }

        return item;
    }

    public DownloadConfigItem(String fileName, long createTime, long size,
            long lastAccessTime, long checkTime, String source) {
        super();
        this.fileName = fileName;
        this.createTime = createTime;
        this.size = size;
        this.lastAccessTime = lastAccessTime;
        this.checkTime = checkTime;
        this.source = source;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("qing.norvavio.cn.dl.cache\n");
        // Format number written as the second line; parse skips it along with the header.
        buffer.append(1 + "\n");
        buffer.append(fileName + "\n");
        buffer.append(createTime + "\n");
        buffer.append(size + "\n");
        buffer.append(lastAccessTime + "\n");
        buffer.append(checkTime + "\n");
        // No newline follows the source. A null source is written as the text null and reads back
        // as that string.
        buffer.append(source);

        return buffer.toString();
    }

    /**
     * @return the fileName
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * @param fileName
     *            the fileName to set
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * @return the createTime
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * @param createTime
     *            the createTime to set
     */
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * @param size
     *            the size to set
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * @return the lastAccessTime
     */
    public long getLastAccessTime() {
        return lastAccessTime;
    }

    /**
     * @param lastAccessTime
     *            the lastAccessTime to set
     */
    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

    /**
     * @param checkTime
     *            the checkTime to set
     */
    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    /**
     * @param source
     *            the source to set
     */
    public void setSource(String source) {
        this.source = source;
    }
}
