/*
 * Declares an empty package-private class with no fields or methods.
 */
package cn.norvavio.qing.ui.topic;

class TopicPlaceholder  {

}
