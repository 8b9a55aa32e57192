/*
 * Declares an empty package-private class that has no fields or methods.
 */
package cn.norvavio.qing.ui.details;

class DetailsPlaceholder {
}
