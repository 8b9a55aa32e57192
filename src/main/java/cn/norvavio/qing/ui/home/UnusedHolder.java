/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.norvavio.qing.ui.home;

class UnusedHolder {
}
