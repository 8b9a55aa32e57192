/*
 * Names which path prefix an InviteLink matched, /l/ or /join/.
 */
package cn.norvavio.qing.journal;

public enum LinkType {
    /**
     * A类型：路径以/l/开头
     */
	LIGHTLINK, 
	/**
     * B类型：路径以/join/开头
     */
	JOINGROUP

}
