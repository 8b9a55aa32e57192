/*
 * Empty package-private class with no members.
 */
package cn.norvavio.qing.ui.reusable;

class Placeholder {
}
