/*
 * Wraps one file id from a batch success list; it does not extend BaseEntity.
 */
package cn.norvavio.qing.sync.model;

public class SuccessItem {
    public final Long fileId;

    public SuccessItem(Long fileId) {
        this.fileId = fileId;
    }
}
