/*
 * Kind of transfer a TypedRequest performs; none by default.
 */
package cn.norvavio.qing.task;

public enum RequestType {
    RequestType_none,
    RequestType_download,
    RequestType_upload,
    RequestType_edit_upload,
}
