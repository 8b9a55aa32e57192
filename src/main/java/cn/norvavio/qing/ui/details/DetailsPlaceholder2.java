/*
 * Declares an empty package-private class with no members.
 */
package cn.norvavio.qing.ui.details;

class DetailsPlaceholder2 {
}
