/*
 * Checked storage failure, built bare or with a detail message.
 */
package cn.norvavio.qing.g.exception;

public class StorageException extends QingException {
    public StorageException() {
    }

    public StorageException(String detailMessage) {
        super(detailMessage);
    }
}
