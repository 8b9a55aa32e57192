/*
 * Mutable result of buildTimeLabel: label text and a resolved colour value.
 */
package cn.norvavio.qing.widget.pulltorefresh;

public class TimeLabel {
	public String text;
	public int color;
}
