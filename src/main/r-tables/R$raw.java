/*
 * Three raw-resource id constants whose values run from 0x7f070000 to 0x7f070002.
 */
package cn.norvavio.qing;

public final class R$raw {
    public static final int beep = 0x7f070000;
    public static final int pulltorefresh_pulling = 0x7f070001;
    public static final int pulltorefresh_refreshing = 0x7f070002;
}
