/*
 * Declares a package-private class whose body is empty.
 */
package cn.norvavio.qing.ui.publish;

class UnusedPublishMarker {
}
