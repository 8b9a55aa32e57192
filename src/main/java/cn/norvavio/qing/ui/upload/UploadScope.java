/*
 * Two-valued enum with constants INSIDE and OUTSIDE and no other members.
 */
package cn.norvavio.qing.ui.upload;

public enum UploadScope {
	INSIDE, OUTSIDE
}
