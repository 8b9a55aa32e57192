/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.norvavio.qing.app;

class Placeholder {
}
