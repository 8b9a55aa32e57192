/*
 * Declares a public final class with no fields or methods.
 */
package cn.norvavio.qing.ui.reusable;

public final class Constants {
}
